/*
 * Reads lookup data from an SQLite database opened through DictionaryHelper. The table sjntab
 * holds a three-level category dictionary, and cityinfo holds a province, city and county
 * hierarchy. Every method shares one handle, mDb: a query opens a readable database into it when
 * it is null, and getSQLDBForRead or getSQLDBForWrite replace it. Each query follows the same
 * steps: begin a transaction, run rawQuery (with ? parameters when the method takes an argument),
 * copy rows into DictionaryItem or CityInfo objects or one string, close the cursor, mark the
 * transaction successful, and end it in finally. An exception is caught, and most methods log its
 * message. The method then returns whatever it had gathered, which may be an empty list or "".
 */
package com.fendelor.fmapgstdt.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Description 数据字典表的访问获取 <br>
 */

public class DictionaryDao {
    /**
     * Holds the open logic for the database file named in the constructor; built once and reused
     * for every handle.
     */
    private DictionaryHelper mHelper;
    /**
     * Cached handle shared by all methods; it is null until a getter or query runs.
     */
    private SQLiteDatabase mDb;

    /**
     * 构造函数
     */
    public DictionaryDao(Context context, String sqlName){
        // Only builds the helper. No database is opened until a getter or query method is called.
        mHelper = new DictionaryHelper(context, sqlName );
    }

    /**
     * 获取读数据库
     * */
    public SQLiteDatabase getSQLDBForRead(){
        // Each call replaces mDb, so a later closeSQLDB closes whichever handle was obtained last.
        mDb = mHelper.getReadableDatabase();
        return mDb;
    }

    /**
     * 获取写数据库
     * */
    public SQLiteDatabase getSQLDBForWrite(){
        // After this call the query methods run on the writable handle, because they reuse mDb
        // whenever it is non-null.
        mDb = mHelper.getWritableDatabase();
        return mDb;
    }

    /**
     * 关闭数据库
     * */
    public void closeSQLDB(){
        // mDb must already be set. If no getter or query has run yet, mDb is null and this throws
        // NullPointerException. After closing, mDb still holds the closed handle, so the null
        // check in the queries will not reopen it. Call getSQLDBForRead again before the next
        // query.
        mDb.close();
    }

    /**
     * 获取一级字典
     * */
    public ArrayList<DictionaryItem> getGrade01(){
        // 字典项的列表
        ArrayList<DictionaryItem> dicItems = new ArrayList<>();

        // Opens lazily: an existing handle, read or write, is reused as is.
        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        // endTransaction in finally commits only if setTransactionSuccessful was reached, meaning
        // the loop finished without throwing. Otherwise it rolls back.
        mDb.beginTransaction();

        try{
            // %s takes the table name. The default locale has no effect on a plain string
            // argument.
            String sql = String.format(Locale.getDefault(), "select distinct(name) from %s ","sjntab" );
            Cursor cs = mDb.rawQuery(sql, null);
            // Each row becomes one item. With no rows the list stays empty.
            while (cs.moveToNext()){
                DictionaryItem item = new DictionaryItem();
                // Top-level rows supply no separate code column here, so both code and name hold
                // the name value.
                item.setCode(cs.getString(cs.getColumnIndex("name")));
                item.setName(cs.getString(cs.getColumnIndex("name")));

                dicItems.add(item);
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            // An error stops the loop early. Items added before it are still returned.
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return dicItems;
    }

    /**
     * 获取二级字典
     * */
    public ArrayList<DictionaryItem> getGrade02( String parentName ){
        // 字典项的列表
        ArrayList<DictionaryItem> dicItems = new ArrayList<>();

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // DISTINCT covers the pair (subname, subsubcode). One subname that appears with two
            // different subsubcode values therefore gives two items.
            String sql = String.format(Locale.getDefault(),"select distinct(subname),subsubcode from %s where name = ?","sjntab");
            // parentName is bound to the ? placeholder rather than pasted into the SQL, so quotes
            // in it are matched literally.
            String[] params = {parentName};
            Cursor cs = mDb.rawQuery(sql, params);
            while (cs.moveToNext()){
                DictionaryItem item = new DictionaryItem();
                // The second-level item's code comes from the subsubcode column.
                item.setCode(cs.getString(cs.getColumnIndex("subsubcode")));
                item.setName(cs.getString(cs.getColumnIndex("subname")));
                dicItems.add(item);
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return dicItems;
    }

    /**
     * 获取三级字典
     * */
    public ArrayList<DictionaryItem> getGrade03( String parentName ){
        // 字典项的列表
        ArrayList<DictionaryItem> dicItems = new ArrayList<>();

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // Filters on subname only. If the same subname appears under two top-level names, rows
            // from both are returned. DISTINCT again applies to the (subsubname, code) pair.
            String sql = String.format(Locale.getDefault(),"select distinct(subsubname),code from %s where subname = ?","sjntab");
            String[] params = {parentName};
            Cursor cs = mDb.rawQuery(sql, params);
            while (cs.moveToNext()){
                DictionaryItem item = new DictionaryItem();
                // The third-level code is the code column, the same value that getLbCode returns
                // for a subsubname.
                item.setCode(cs.getString(cs.getColumnIndex("code")));
                item.setName(cs.getString(cs.getColumnIndex("subsubname")));
                dicItems.add(item);
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return dicItems;
    }

    /**
     * 根据小类名称获取编号
     * */

    public String getLbCode( String parentName ){
        String lbcode = "";
        if(null == mDb){
            mDb = getSQLDBForRead();
        }
        mDb.beginTransaction();
        try{
            // With no arguments, String.format returns this text unchanged because it holds no %
            // specifier.
            String sql = String.format(Locale.getDefault(),"select code from sjntab where subsubname=? ");
            String[] params = {parentName};
            Cursor cs = mDb.rawQuery(sql, params);
            // Only the first matching row is read. With no ORDER BY, SQLite decides which row
            // comes first when several share the name. If nothing matches, "" is returned.
            if (cs.moveToNext()){
                lbcode=cs.getString(cs.getColumnIndex("code"));
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return lbcode;
    }
    /**
     * 获取省信息
     */
    public ArrayList<CityInfo> getProvinces(){
        // 字典项的列表
        ArrayList<CityInfo> dicItems = new ArrayList<>();

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // DISTINCT over (provincecode, provincename) gives one item per distinct pair, however
            // many cityinfo rows share it.
            String sql = String.format(Locale.getDefault(),"select distinct(provincecode) ,provincename from cityinfo ");
            Cursor cs = mDb.rawQuery(sql, null);
            while (cs.moveToNext()){
                CityInfo item = new CityInfo();
                item.setCode(cs.getString(cs.getColumnIndex("provincecode")));
                item.setName(cs.getString(cs.getColumnIndex("provincename")));
                dicItems.add(item);
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return dicItems;
    }
    /**
     * 获取市信息
     */
    public ArrayList<CityInfo> getCitys( String provinceCode ){
        // 字典项的列表
        ArrayList<CityInfo> dicItems = new ArrayList<>();

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // Cities are filtered by province code, so the caller must pass a code such as one
            // from getProvinces, not a name.
            String sql = String.format(Locale.getDefault(),"select distinct(citycode) ,cityname from cityinfo where provincecode=?");
            String[] params = {provinceCode};
            Cursor cs = mDb.rawQuery(sql, params);
            while (cs.moveToNext()){
                CityInfo item = new CityInfo();
                item.setCode(cs.getString(cs.getColumnIndex("citycode")));
                item.setName(cs.getString(cs.getColumnIndex("cityname")));
                dicItems.add(item);
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return dicItems;
    }

    /**
     * 获得区县信息
     */

    public ArrayList<CityInfo> getCountys( String citycode ){
        // 字典项的列表
        ArrayList<CityInfo> dicItems = new ArrayList<>();

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // Counties are filtered by city code, so the argument must be a code such as one
            // returned by getCitys.
            String sql = String.format(Locale.getDefault(),"select distinct(countycode) ,countyname from cityinfo where citycode=?");
            String[] params = {citycode};
            Cursor cs = mDb.rawQuery(sql, params);
            while (cs.moveToNext()){
                CityInfo item = new CityInfo();
                item.setCode(cs.getString(cs.getColumnIndex("countycode")));
                item.setName(cs.getString(cs.getColumnIndex("countyname")));
                dicItems.add(item);
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
        }finally {
            mDb.endTransaction();
        }

        return dicItems;
    }

    /**
     * 根据区县名称获取区县编号
     */
    public String getCountyCode( String countyName ){
        String countyCode = "";

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // Turns a name into a code. If two rows with this countyname hold different codes,
            // only the first row's code is returned.
            String sql = String.format(Locale.getDefault(),"select countycode from cityinfo where countyname=?");
            String[] params = {countyName};
            Cursor cs = mDb.rawQuery(sql, params);
            if (cs.moveToNext()){
                countyCode = cs.getString(cs.getColumnIndex("countycode"));
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return countyCode;
    }

    /**
     * 根据区县编号获取区县名称
     */
    public String getCountyName( String countyCode ){
        String countyName = "";

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // The reverse of getCountyCode: a code goes in and the first matching countyname comes
            // out, or "" if there is none.
            String sql = String.format(Locale.getDefault(),"select countyname from cityinfo where countycode=?");
            String[] params = {countyCode};
            Cursor cs = mDb.rawQuery(sql, params);
            if (cs.moveToNext()){
                countyName = cs.getString(cs.getColumnIndex("countyname"));
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return countyName;
    }

    /**
     * 根据市名称获取所属省信息
     */
    public ArrayList<CityInfo> getProvinces(String cityname){
        // 字典项的列表
        ArrayList<CityInfo> dicItems = new ArrayList<>();

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // This overload of getProvinces filters by city name. A city name that occurs under
            // two provinces gives one item for each.
            String sql = String.format(Locale.getDefault(),"select distinct(provincecode) ,provincename from cityinfo where cityname = ?");
            String[] params = {cityname};
            Cursor cs = mDb.rawQuery(sql, params);
            while (cs.moveToNext()){
                CityInfo item = new CityInfo();
                item.setCode(cs.getString(cs.getColumnIndex("provincecode")));
                item.setName(cs.getString(cs.getColumnIndex("provincename")));
                dicItems.add(item);
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return dicItems;
    }

    /**
     * 根据省编号获取省名称
     */
    public String getName( String provinceCode ){
        String provincename = "";

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // Many rows can share a provincecode; the first one's provincename is returned.
            String sql = String.format(Locale.getDefault(),"select provincename from cityinfo where provincecode=?");
            String[] params = {provinceCode};
            Cursor cs = mDb.rawQuery(sql, params);
            if (cs.moveToNext()){
                provincename = cs.getString(cs.getColumnIndex("provincename"));
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return provincename;
    }

    /**
     * 根据省名称获取省编号（仅countycode为'4'的记录）
     */
    public String getCode( String provincename){
        String provinceCode ="";

        if(null == mDb){
            mDb = getSQLDBForRead();
        }

        mDb.beginTransaction();

        try{
            // Only rows whose countycode is the literal text '4' are searched. A province name
            // with no such row returns "", even though the name exists in the table.
            String sql = String.format(Locale.getDefault(),"select provincecode from cityinfo where provincename=? and countycode='4'");
            String[] params = {provincename};
            Cursor cs = mDb.rawQuery(sql, params);
            if (cs.moveToNext()){
                provinceCode = cs.getString(cs.getColumnIndex("provincecode"));
            }
            cs.close();
            mDb.setTransactionSuccessful();
        }catch (Exception e){
            Log.d("TAG", e.getMessage() );
        }finally {
            mDb.endTransaction();
        }

        return provinceCode;
    }


}
