/*
 * Stores and loads map point records and field-capture records in an SQLite database reached
 * through mHelper, mapping rows to MarkerItem and CaptureItem objects. Marker records use two
 * fixed tables, MarkerLayer and MarkerServiceLayer, with the same 27 columns. Capture records go
 * to a table the caller names, and addItem and updateItem choose a column set by matching that
 * name. All calls share the one mDb handle, which most methods open lazily and then reuse. Every
 * write, and every read that builds items, runs inside a transaction; failures are caught and
 * reported as false, null or an empty list instead of being thrown.
 */
package com.fendelor.fmapgstdt.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each instance owns its own helper and database handle. Methods reuse the handle across calls, so
 * calls on one instance run against whichever connection was opened first.
 */
public class MarkerDBDao {

    /**
     * Opens the database named in the constructor; every connection this class uses comes from it.
     */
    private MarkerDBHelper mHelper;
    /**
     * Shared handle reused by every method once set. Most methods open it only when it is null, so
     * whichever of read or write access came first serves all later calls.
     */
    private SQLiteDatabase mDb;


    /**
     * Only builds the helper; no connection is opened until the first query or one of the getSQLDB
     * methods.
     */
    public MarkerDBDao(Context context, String dbName) {
        mHelper = new MarkerDBHelper(context, dbName);
    }

    /**
     * Replaces the shared handle, so later methods that skip opening when mDb is non-null will use
     * this connection.
     */
    public SQLiteDatabase getSQLDBForRead() {
        mDb = mHelper.getReadableDatabase();
        return mDb;
    }

    /**
     * Like getSQLDBForRead, but stores the writable connection in mDb for all later calls.
     */
    public SQLiteDatabase getSQLDBForWrite() {
        mDb = mHelper.getWritableDatabase();
        return mDb;
    }

    /**
     * Requires that a connection was opened first, because mDb is null until then. mDb keeps
     * pointing at the closed handle, so methods that check for null will not reopen it; call a
     * getSQLDB method to get a fresh connection.
     */
    public void closeSQLDB() {
        mDb.close();
    }

    /**
     * SQL 绑定参数，null 值按文本 "null" 写入
     */
    private static Object[] toArgs(Object... values) {
        // Builds a parallel array for execSQL bindings. For example, toArgs(null, 5) yields
        // {"null", 5}, so a null field is stored as the four-letter text and a later match on it
        // must use that text.
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = values[i] == null ? "null" : values[i];
        }
        return args;
    }

    /**
     * 添加标注标点
     *
     * @param item 待添加记录
     */
    public boolean add(MarkerItem item) {
        // Opens a writable connection only if none exists yet; if a read connection was opened
        // earlier, the insert runs on it.
        if (mDb == null)
            mDb = getSQLDBForWrite();
        // The transaction commits only if setTransactionSuccessful is reached. An exception skips
        // it, so endTransaction in the finally block rolls the insert back.
        mDb.beginTransaction();
        try {
            // The table name cannot be a bound parameter, so it is formatted into the SQL text.
            // The 27 column names line up one-to-one with the 27 placeholders and with the order
            // of the getters below.
            String sql = String.format(Locale.getDefault(), "insert into '%s'(sid,lon,lat,name,address,type2018,pac,stacode,prodate,elemid,nid,poi_id,classid," +
                            "othername,oldname,ename,telephone,zipcode,fax,tag,url,email,brand,abbre,pa_poi_nid,importance,jpgpath) values (?,  ?, ?,  ?,?,?,  " +
                            "?,?,?,?, ?,?,?,  ?,?,?,?,?,?,?,?,  " +
                            "?,?,?,?,?,?)",
                    "MarkerLayer");
            // Argument order must match the column list above: sid, lon, lat, name, address,
            // type2018, pac, and so on through jpgpath. Swapping two getters would silently store
            // values in the wrong columns.
            mDb.execSQL(sql, toArgs(item.getSid(), item.getLon(), item.getLat(), item.getName(), item.getAddress(), item.getType2018(),
                    item.getPac(), item.getStacode(), item.getProdate(), item.getElemid(), item.getNid(), item.getPoi_id(), item.getClassid(),
                    item.getOthername(), item.getOldname(), item.getEname(), item.getTelephone(), item.getZipcode(), item.getFax(), item.getTag(),
                    item.getUrl(), item.getEmail(), item.getBrand(), item.getAbbre(), item.getPa_poi_nid(), item.getImportance(), item.getJpgpath()));
            // The finally block runs before true reaches the caller, so the insert is already
            // committed when add returns.
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on every path, success or failure, so no transaction is left open on the shared
            // handle.
            mDb.endTransaction();
        }
    }




    /**
     * 获取第一条标点信息
     */
    public MarkerItem getMarkerItem() {
        // Reads still open a transaction on the shared handle. The same connection-reuse rule as
        // add applies.
        if (mDb == null)
            mDb = getSQLDBForRead();
        // The transaction wraps only the query. It is marked successful once the cursor is closed,
        // and it is always ended in finally.
        mDb.beginTransaction();
        MarkerItem item = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "MarkerLayer");
            Cursor cursor = mDb.rawQuery(sql, null);
            // The loop body runs at most once because of the break below. On an empty table item
            // stays null, which is what the caller receives.
            while (cursor.moveToNext()) {
                item = new MarkerItem();
                item.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                item.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                item.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                item.setPac(cursor.getString(cursor.getColumnIndex("pac")));
                item.setType2018(cursor.getString(cursor.getColumnIndex("type2018")));
                item.setStacode(cursor.getString(cursor.getColumnIndex("stacode")));
                item.setProdate(cursor.getString(cursor.getColumnIndex("prodate")));
                item.setElemid(cursor.getString(cursor.getColumnIndex("elemid")));
                item.setNid(cursor.getString(cursor.getColumnIndex("nid")));
                item.setPoi_id(cursor.getString(cursor.getColumnIndex("poi_id")));
                item.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                item.setOthername(cursor.getString(cursor.getColumnIndex("othername")));
                item.setOldname(cursor.getString(cursor.getColumnIndex("oldname")));
                item.setEname(cursor.getString(cursor.getColumnIndex("ename")));
                item.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
                item.setZipcode(cursor.getString(cursor.getColumnIndex("zipcode")));
                item.setFax(cursor.getString(cursor.getColumnIndex("fax")));
                item.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                item.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
                item.setAbbre(cursor.getString(cursor.getColumnIndex("abbre")));
                item.setPa_poi_nid(cursor.getString(cursor.getColumnIndex("pa_poi_nid")));
                item.setImportance(cursor.getString(cursor.getColumnIndex("importance")));
                item.setJpgpath(cursor.getString(cursor.getColumnIndex("jpgpath")));
                // Stops after the first row that the table returns, with no ORDER BY, so which row
                // comes back depends on the table's stored order.
                break;
            }
            // The cursor is closed here only on the normal path. If a column read throws, control
            // jumps straight to the catch block.
            if (null != cursor && !cursor.isClosed())
                cursor.close();

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
        // Returns null on an empty table or when the query or a column read fails, because the
        // catch block swallows the exception.
        return item;
    }

    /**
     * 获取所有标点信息
     */
    public ArrayList<MarkerItem> getMarkerItems() {
        // Created before the query, so the caller gets an empty list, never null, when the table
        // is empty or the read fails.
        ArrayList<MarkerItem> items = new ArrayList<>();
        if (mDb == null)
            mDb = getSQLDBForRead();
        mDb.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "MarkerLayer");
            Cursor cursor = mDb.rawQuery(sql, null);
            // Maps each row into a new MarkerItem using the same 27 column names that add writes.
            // Rows read before a failure stay in the list.
            while (cursor.moveToNext()) {
                MarkerItem item = new MarkerItem();
                item.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                item.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                item.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                item.setPac(cursor.getString(cursor.getColumnIndex("pac")));
                item.setType2018(cursor.getString(cursor.getColumnIndex("type2018")));
                item.setStacode(cursor.getString(cursor.getColumnIndex("stacode")));
                item.setProdate(cursor.getString(cursor.getColumnIndex("prodate")));
                item.setElemid(cursor.getString(cursor.getColumnIndex("elemid")));
                item.setNid(cursor.getString(cursor.getColumnIndex("nid")));
                item.setPoi_id(cursor.getString(cursor.getColumnIndex("poi_id")));
                item.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                item.setOthername(cursor.getString(cursor.getColumnIndex("othername")));
                item.setOldname(cursor.getString(cursor.getColumnIndex("oldname")));
                item.setEname(cursor.getString(cursor.getColumnIndex("ename")));
                item.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
                item.setZipcode(cursor.getString(cursor.getColumnIndex("zipcode")));
                item.setFax(cursor.getString(cursor.getColumnIndex("fax")));
                item.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                item.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
                item.setAbbre(cursor.getString(cursor.getColumnIndex("abbre")));
                item.setPa_poi_nid(cursor.getString(cursor.getColumnIndex("pa_poi_nid")));
                item.setImportance(cursor.getString(cursor.getColumnIndex("importance")));
                item.setJpgpath(cursor.getString(cursor.getColumnIndex("jpgpath")));
                items.add(item);
            }
            if (null != cursor && !cursor.isClosed())
                cursor.close();

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
        // May be partially filled if an exception was caught partway through the cursor.
        return items;
    }



    /**
     * 添加标注标点
     *
     * @param item 待添加记录
     */
    public boolean addServiceItem(MarkerItem item) {
        // Same insert as add, but it targets MarkerServiceLayer. The two tables are written
        // separately, and nothing here copies records between them.
        if (mDb == null)
            mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {
            // The column and placeholder layout is identical to add. Only the table name differs,
            // so a schema change must be made in both statements.
            String sql = String.format(Locale.getDefault(), "insert into '%s'(sid,lon,lat,name,address,type2018,pac,stacode,prodate,elemid,nid,poi_id,classid," +
                            "othername,oldname,ename,telephone,zipcode,fax,tag,url,email,brand,abbre,pa_poi_nid,importance,jpgpath) values (?,  ?, ?,  ?,?,?,  " +
                            "?,?,?,?, ?,?,?,  ?,?,?,?,?,?,?,?,  " +
                            "?,?,?,?,?,?)",
                    "MarkerServiceLayer");
            // Bound through toArgs, so a null sid is stored as the text "null", which
            // getServiceMarkerItem and IsExistServiceItem can still match through String.valueOf.
            mDb.execSQL(sql, toArgs(item.getSid(), item.getLon(), item.getLat(), item.getName(), item.getAddress(), item.getType2018(),
                    item.getPac(), item.getStacode(), item.getProdate(), item.getElemid(), item.getNid(), item.getPoi_id(), item.getClassid(),
                    item.getOthername(), item.getOldname(), item.getEname(), item.getTelephone(), item.getZipcode(), item.getFax(), item.getTag(),
                    item.getUrl(), item.getEmail(), item.getBrand(), item.getAbbre(), item.getPa_poi_nid(), item.getImportance(), item.getJpgpath()));
            // Commits when endTransaction runs in finally. Any exception from execSQL, such as a
            // constraint failure, returns false and rolls back.
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }


    }


    /**
     * Overwrites every column of the rows whose sid matches item's sid. It returns true even when
     * no row matched, because execSQL does not report affected rows.
     */
    public boolean updateServiceItem(MarkerItem item) {
        if (mDb == null)
            mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {

            // Sets 26 columns and filters on sid, which gives 27 placeholders in total. sid itself
            // is never changed by this statement.
            String sql = String.format(Locale.getDefault(), "update %s set " +
                            "lon = ?,lat=?,name=?,address=?," +
                            "type2018=?,pac=?,stacode=?,prodate=?," +
                            "elemid=?,nid=?,poi_id=?,classid=?," +
                            "othername=?,oldname=?,ename=?,telephone=?," +
                            "zipcode=?,fax=?,tag=?,url=?,email=?," +
                            "brand=?,abbre=?,pa_poi_nid=?,importance=?,jpgpath=? " +
                            "where " +
                            "sid=?",
                    "MarkerServiceLayer");
            // The last argument is the sid, matching the WHERE clause; the first 26 follow the SET
            // order. For example, moving getSid to the front would bind it to lon.
            mDb.execSQL(sql, toArgs(
                    item.getLon(), item.getLat(), item.getName(), item.getAddress(),
                    item.getType2018(), item.getPac(), item.getStacode(), item.getProdate(),
                    item.getElemid(), item.getNid(), item.getPoi_id(), item.getClassid(),
                    item.getOthername(), item.getOldname(), item.getEname(), item.getTelephone(),
                    item.getZipcode(), item.getFax(), item.getTag(), item.getUrl(), item.getEmail(),
                    item.getBrand(), item.getAbbre(), item.getPa_poi_nid(), item.getImportance(), item.getJpgpath(),
                    item.getSid()));
            // Commits the update once the finally block ends the transaction.
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }


    }



    /**
     * 获取所有服务标点信息
     */
    public ArrayList<MarkerItem> getServiceMarkerItems() {
        // Returned as is, so callers see an empty list rather than null on an empty table or a
        // swallowed error.
        ArrayList<MarkerItem> items = new ArrayList<>();
        if (mDb == null)
            mDb = getSQLDBForRead();
        mDb.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s", "MarkerServiceLayer");
            Cursor cursor = mDb.rawQuery(sql, null);
            // Builds one MarkerItem per row with the same column mapping as getMarkerItems.
            while (cursor.moveToNext()) {
                MarkerItem item = new MarkerItem();
                item.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                item.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                item.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                item.setPac(cursor.getString(cursor.getColumnIndex("pac")));
                item.setType2018(cursor.getString(cursor.getColumnIndex("type2018")));
                item.setStacode(cursor.getString(cursor.getColumnIndex("stacode")));
                item.setProdate(cursor.getString(cursor.getColumnIndex("prodate")));
                item.setElemid(cursor.getString(cursor.getColumnIndex("elemid")));
                item.setNid(cursor.getString(cursor.getColumnIndex("nid")));
                item.setPoi_id(cursor.getString(cursor.getColumnIndex("poi_id")));
                item.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                item.setOthername(cursor.getString(cursor.getColumnIndex("othername")));
                item.setOldname(cursor.getString(cursor.getColumnIndex("oldname")));
                item.setEname(cursor.getString(cursor.getColumnIndex("ename")));
                item.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
                item.setZipcode(cursor.getString(cursor.getColumnIndex("zipcode")));
                item.setFax(cursor.getString(cursor.getColumnIndex("fax")));
                item.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                item.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
                item.setAbbre(cursor.getString(cursor.getColumnIndex("abbre")));
                item.setPa_poi_nid(cursor.getString(cursor.getColumnIndex("pa_poi_nid")));
                item.setImportance(cursor.getString(cursor.getColumnIndex("importance")));
                item.setJpgpath(cursor.getString(cursor.getColumnIndex("jpgpath")));
                items.add(item);
            }
            if (null != cursor && !cursor.isClosed())
                cursor.close();

            // Reached only if every row was read without error.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
        return items;
    }









    /**
     * 根据sid获取服务标点信息
     */
    public MarkerItem getServiceMarkerItem(String sid) {
        // Uses the shared handle, opening a read connection only if none exists.
        if (mDb == null)
            mDb = getSQLDBForRead();
        mDb.beginTransaction();
        MarkerItem item = null;
        try {
            // The sid is bound as a parameter, while the table name is formatted into the SQL
            // text.
            String sql = String.format(Locale.getDefault(), "select * from %s where sid = ?", "MarkerServiceLayer");
            // String.valueOf turns a null sid into "null", which matches rows stored through
            // toArgs with a null sid.
            Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(sid)});
            // Takes only the first matching row; if several rows share the sid, the rest are
            // ignored.
            while (cursor.moveToNext()) {
                item = new MarkerItem();
                item.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                item.setLon(cursor.getDouble(cursor.getColumnIndex("lon")));
                item.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                item.setPac(cursor.getString(cursor.getColumnIndex("pac")));
                item.setType2018(cursor.getString(cursor.getColumnIndex("type2018")));
                item.setStacode(cursor.getString(cursor.getColumnIndex("stacode")));
                item.setProdate(cursor.getString(cursor.getColumnIndex("prodate")));
                item.setElemid(cursor.getString(cursor.getColumnIndex("elemid")));
                item.setNid(cursor.getString(cursor.getColumnIndex("nid")));
                item.setPoi_id(cursor.getString(cursor.getColumnIndex("poi_id")));
                item.setClassid(cursor.getString(cursor.getColumnIndex("classid")));
                item.setOthername(cursor.getString(cursor.getColumnIndex("othername")));
                item.setOldname(cursor.getString(cursor.getColumnIndex("oldname")));
                item.setEname(cursor.getString(cursor.getColumnIndex("ename")));
                item.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
                item.setZipcode(cursor.getString(cursor.getColumnIndex("zipcode")));
                item.setFax(cursor.getString(cursor.getColumnIndex("fax")));
                item.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                item.setBrand(cursor.getString(cursor.getColumnIndex("brand")));
                item.setAbbre(cursor.getString(cursor.getColumnIndex("abbre")));
                item.setPa_poi_nid(cursor.getString(cursor.getColumnIndex("pa_poi_nid")));
                item.setImportance(cursor.getString(cursor.getColumnIndex("importance")));
                item.setJpgpath(cursor.getString(cursor.getColumnIndex("jpgpath")));
                break;
            }
            if (null != cursor && !cursor.isClosed())
                cursor.close();

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
        // Null when no row has this sid, or when the lookup failed and the exception was
        // swallowed.
        return item;
    }



    /**
     * 根据sid判断服务标点是否存在
     *
     * @param sid sid
     */
    public boolean IsExistServiceItem(String sid) {
        // Always replaces mDb with a readable connection, unlike the lazy methods, and runs
        // without a transaction.
        mDb = mHelper.getReadableDatabase();
        String sql = String.format(Locale.getDefault(), "select * from %s where  sid = ?", "MarkerServiceLayer");
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(sid)});
        boolean result = false;
        if (cursor != null) {
            // moveToNext is true exactly when at least one row matched, so the result is the
            // existence test.
            result = cursor.moveToNext();
            cursor.close();
        }
        // False both when no row matches and when rawQuery returned no cursor.
        return result;
    }



    /**
     * 删除记录
     *
     * @param sid 删除的sid
     */
    public boolean deleteServiceItem(String sid) {
        // Always fetches a writable connection and stores it in mDb, so later lazy calls reuse
        // this writable handle.
        mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {
            // Removes every row whose sid matches, not just one. Deleting a sid that is absent
            // still returns true.
            String sql = String.format(Locale.getDefault(), "delete  from %s where  sid = ?",
                    "MarkerServiceLayer");
            // A null sid is bound as the text "null", so it deletes rows stored with a null sid by
            // addServiceItem.
            mDb.execSQL(sql, toArgs(sid));
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }

    }
    /**
     * 删除记录
     *
     * @param sid 删除的sid
     */
    public boolean Delete(String sid) {
        // Opens a writable connection only when mDb is null. A previously opened read connection
        // is reused as is.
        if (mDb == null)
            mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {
            // Fixed to MarkerLayer; the overload below takes the table name from the caller.
            String sql = String.format(Locale.getDefault(), "delete from '%s' where  sid =  ?",
                    "MarkerLayer");
            mDb.execSQL(sql, toArgs(sid));
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * 删除记录
     *
     * @param sid 删除的sid
     */
    public boolean Delete(String tableName, String sid) {
        // Same flow as the one-argument Delete, but the table comes from the caller. tableName
        // must name an existing table, or execSQL throws and false is returned.
        if (mDb == null)
            mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {
            // tableName is placed into the SQL text inside quotes, because table names cannot be
            // bound as parameters.
            String sql = String.format(Locale.getDefault(), "delete from '%s' where  sid =  ?",
                    tableName);
            mDb.execSQL(sql, toArgs(sid));
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
    }
    /**
     * 根据SID判断是否存在
     * @param sid sid
     * @return bool
     */
    public boolean IsExist(String tableName, String sid) {
        // Replaces the shared handle with a readable one on each call, and runs outside any
        // transaction.
        mDb = mHelper.getReadableDatabase();
        // The table name is formatted in unquoted, so it must be a plain identifier that exists in
        // the database, or rawQuery throws out of this method.
        String sql = String.format(Locale.getDefault(), "select * from %s where  sid = ?", tableName);
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(sid)});
        boolean result = false;
        if (cursor != null) {
            // True when the first row exists, meaning at least one record has this sid.
            result = cursor.moveToNext();
            cursor.close();
        }
        return result;
    }
    /**
     * 根据sid获取采集记录
     */
    public CaptureItem getItem(String tableName, String _sid) {
        // Reads a capture record through the lazily opened shared handle.
        if (mDb == null)
            mDb = getSQLDBForRead();
        mDb.beginTransaction();
        CaptureItem item = null;
        try {
            String sql = String.format(Locale.getDefault(), "select * from %s where sid = ?", tableName);
            // String.valueOf makes a null _sid search for the text "null", matching how toArgs
            // stores a null id.
            Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(_sid)});
            while (cursor.moveToNext()) {
                item = new CaptureItem();
                // The sid, USERID, CLASID, NAME, STACODE and WKT columns are read without a check,
                // so every capture table is expected to have them. UPLOAD is not read here, unlike
                // in getItems.
                item.setId(cursor.getString(cursor.getColumnIndex("sid")));
                item.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));
                item.setClasid(cursor.getString(cursor.getColumnIndex("CLASID")));
                item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                item.setStacode(cursor.getString(cursor.getColumnIndex("STACODE")));
                item.setWkt(cursor.getString(cursor.getColumnIndex("WKT")));

                // getColumnIndex returns -1 for a column the table lacks. Each optional field is
                // read only for tables that have it, so one method serves every capture table
                // layout.
                if (cursor.getColumnIndex("TYPE") != -1) {
                    item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                }

                if (cursor.getColumnIndex("OPEN") != -1) {
                    item.setOpen(cursor.getString(cursor.getColumnIndex("OPEN")));
                }

                if (cursor.getColumnIndex("TRANS") != -1) {
                    item.setTrans(cursor.getString(cursor.getColumnIndex("TRANS")));
                }

                if (cursor.getColumnIndex("ISHS") != -1) {
                    item.setIshs(cursor.getString(cursor.getColumnIndex("ISHS")));
                }
                if (cursor.getColumnIndex("NAME1") != -1) {
                    item.setName1(cursor.getString(cursor.getColumnIndex("NAME1")));
                }
                if (cursor.getColumnIndex("NAME2") != -1) {
                    item.setName2(cursor.getString(cursor.getColumnIndex("NAME2")));
                }
                if (cursor.getColumnIndex("WIDTH") != -1) {
                    item.setWidth(cursor.getString(cursor.getColumnIndex("WIDTH")));
                }

                if (cursor.getColumnIndex("DIRECTION") != -1) {
                    item.setDirection(cursor.getString(cursor.getColumnIndex("DIRECTION")));
                }

                if (cursor.getColumnIndex("ROUTENUM") != -1) {
                    item.setRoutenum(cursor.getString(cursor.getColumnIndex("ROUTENUM")));
                }

                if (cursor.getColumnIndex("FORM") != -1) {
                    item.setForm(cursor.getString(cursor.getColumnIndex("FORM")));
                }
                if (cursor.getColumnIndex("ADDRESS") != -1) {
                    item.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                }

                // PAC exists only in tables that have been through onUpgrade or were created with
                // it. Without the check, tables lacking the column would fail here.
                if (cursor.getColumnIndex("PAC") != -1) {
                    item.setPac(cursor.getString(cursor.getColumnIndex("PAC")));
                }

                // Reads TYPE a second time. The value is the same as the earlier read, so the item
                // ends up unchanged.
                if (cursor.getColumnIndex("TYPE") != -1) {
                    item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                }


                // Only the first matching row is mapped.
                break;
            }
            if (null != cursor && !cursor.isClosed())
                cursor.close();

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
        // Null when no row has this sid or the read failed.
        return item;
    }


    /**
     * 获取表中所有采集记录
     */
    public ArrayList<CaptureItem> getItems(String tableName) {
        // Always non-null; it is empty for an empty table or a caught failure.
        ArrayList<CaptureItem> items = new ArrayList<>();
        if (mDb == null)
            mDb = getSQLDBForRead();
        mDb.beginTransaction();
        try {
            // The table name is interpolated, so it must name an existing capture table.
            String sql = String.format(Locale.getDefault(), "select * from %s ", tableName);
            Cursor cursor = mDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CaptureItem item = new CaptureItem();
                item.setId(cursor.getString(cursor.getColumnIndex("sid")));
                item.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));
                item.setClasid(cursor.getString(cursor.getColumnIndex("CLASID")));
                item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                item.setStacode(cursor.getString(cursor.getColumnIndex("STACODE")));
                item.setWkt(cursor.getString(cursor.getColumnIndex("WKT")));
                // Unlike getItem, the UPLOAD column is read here too, and unconditionally, so the
                // table must have it.
                item.setUpload(cursor.getString(cursor.getColumnIndex("UPLOAD")));

                // The optional columns use the same -1 checks as in getItem, so tables with fewer
                // columns still produce items.
                if (cursor.getColumnIndex("TYPE") != -1) {
                    item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                }

                if (cursor.getColumnIndex("OPEN") != -1) {
                    item.setOpen(cursor.getString(cursor.getColumnIndex("OPEN")));
                }
                if (cursor.getColumnIndex("TRANS") != -1) {
                    item.setTrans(cursor.getString(cursor.getColumnIndex("TRANS")));
                }

                if (cursor.getColumnIndex("ISHS") != -1) {
                    item.setIshs(cursor.getString(cursor.getColumnIndex("ISHS")));
                }
                if (cursor.getColumnIndex("NAME1") != -1) {
                    item.setName1(cursor.getString(cursor.getColumnIndex("NAME1")));
                }
                if (cursor.getColumnIndex("NAME2") != -1) {
                    item.setName2(cursor.getString(cursor.getColumnIndex("NAME2")));
                }
                if (cursor.getColumnIndex("WIDTH") != -1) {
                    item.setWidth(cursor.getString(cursor.getColumnIndex("WIDTH")));
                }

                if (cursor.getColumnIndex("DIRECTION") != -1) {
                    item.setDirection(cursor.getString(cursor.getColumnIndex("DIRECTION")));
                }

                if (cursor.getColumnIndex("ROUTENUM") != -1) {
                    item.setRoutenum(cursor.getString(cursor.getColumnIndex("ROUTENUM")));
                }

                if (cursor.getColumnIndex("FORM") != -1) {
                    item.setForm(cursor.getString(cursor.getColumnIndex("FORM")));
                }
                if (cursor.getColumnIndex("ADDRESS") != -1) {
                    item.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                }
                if (cursor.getColumnIndex("PAC") != -1) {
                    item.setPac(cursor.getString(cursor.getColumnIndex("PAC")));
                }

                if (cursor.getColumnIndex("TYPE") != -1) {
                    item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                }
                // The item is added only after all of its fields are read, so a row that fails
                // partway is not added.
                items.add(item);
            }
            if (null != cursor && !cursor.isClosed())
                cursor.close();

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
        return items;
    }


    /**
     * 按上传状态获取一条采集记录
     *
     * @param category 数据类型
     */
    public CaptureItem getItemForUpload(String category, String upload) {
        // Returns the first record in table category whose UPLOAD column equals upload, tagged
        // with that category.
        if (mDb == null)
            mDb = getSQLDBForRead();

        // Returns null without querying when this thread already holds the database lock, for
        // example inside a transaction still open on this handle.
        if (mDb.isDbLockedByCurrentThread())
            return null;
        mDb.beginTransaction();
        CaptureItem item = null;
        try {
            // The table name comes from category, while the upload state is bound as a parameter.
            // With no ORDER BY, the order in which rows come back decides which one is picked.
            String sql = String.format(Locale.getDefault(), "select * from %s where UPLOAD = ?", category);
            Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(upload)});
            while (cursor.moveToNext()) {
                item = new CaptureItem();
                // Records the source table on the item, which getItem and getItems do not do.
                item.setCategory(category);
                item.setId(cursor.getString(cursor.getColumnIndex("sid")));
                item.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));
                item.setClasid(cursor.getString(cursor.getColumnIndex("CLASID")));
                item.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                item.setStacode(cursor.getString(cursor.getColumnIndex("STACODE")));
                item.setWkt(cursor.getString(cursor.getColumnIndex("WKT")));
                item.setUpload(cursor.getString(cursor.getColumnIndex("UPLOAD")));

                if (cursor.getColumnIndex("TYPE") != -1) {
                    item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                }

                if (cursor.getColumnIndex("OPEN") != -1) {
                    item.setOpen(cursor.getString(cursor.getColumnIndex("OPEN")));
                }

                if (cursor.getColumnIndex("TRANS") != -1) {
                    item.setTrans(cursor.getString(cursor.getColumnIndex("TRANS")));
                }

                if (cursor.getColumnIndex("ISHS") != -1) {
                    item.setIshs(cursor.getString(cursor.getColumnIndex("ISHS")));
                }
                if (cursor.getColumnIndex("NAME1") != -1) {
                    item.setName1(cursor.getString(cursor.getColumnIndex("NAME1")));
                }
                if (cursor.getColumnIndex("NAME2") != -1) {
                    item.setName2(cursor.getString(cursor.getColumnIndex("NAME2")));
                }
                if (cursor.getColumnIndex("WIDTH") != -1) {
                    item.setWidth(cursor.getString(cursor.getColumnIndex("WIDTH")));
                }

                if (cursor.getColumnIndex("DIRECTION") != -1) {
                    item.setDirection(cursor.getString(cursor.getColumnIndex("DIRECTION")));
                }

                if (cursor.getColumnIndex("ROUTENUM") != -1) {
                    item.setRoutenum(cursor.getString(cursor.getColumnIndex("ROUTENUM")));
                }

                if (cursor.getColumnIndex("FORM") != -1) {
                    item.setForm(cursor.getString(cursor.getColumnIndex("FORM")));
                }
                if (cursor.getColumnIndex("ADDRESS") != -1) {
                    item.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                }
                if (cursor.getColumnIndex("PAC") != -1) {
                    item.setPac(cursor.getString(cursor.getColumnIndex("PAC")));
                }

                if (cursor.getColumnIndex("TYPE") != -1) {
                    item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                }
                // One record per call; callers that walk a backlog must call again after changing
                // the UPLOAD value of this record.
                break;
            }
            if (null != cursor && !cursor.isClosed())
                cursor.close();

            mDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            mDb.endTransaction();
        }
        // Null when no record has this upload state, when the lock check fired, or when the read
        // failed.
        return item;
    }


    /**
     * Updates the editable attributes of the record whose sid equals item.getId(). The table name
     * picks which extra columns are written, and it returns true even if no row matched.
     */
    public boolean updateItem(String tableName, CaptureItem item) {
        if (mDb == null)
            mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {

            // The default covers any table not matched below, writing only NAME, STACODE and PAC.
            // Every statement here assumes the table has a PAC column, which onUpgrade adds.
            String sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=?  ,PAC=?  where sid=?", tableName);
            // The argument order follows the placeholders: name, stacode, pac, then the id for the
            // WHERE clause.
            Object[] args = toArgs(item.getName(), item.getStacode(), item.getPac(), item.getId());

            // Table names are compared after upper-casing with Locale.ROOT, so "hydln" and "HydLn"
            // both match. These three tables get the same update as the default.
            if (tableName.toUpperCase(Locale.ROOT).equals("HYDLN") || tableName.toUpperCase(Locale.ROOT).equals("HCTLN") || tableName.toUpperCase(Locale.ROOT).equals("HYDPL")) {
                sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=? ,PAC=?  where sid=?", tableName);
                args = toArgs(item.getName(), item.getStacode(), item.getPac(), item.getId());

            }

            // The branches below replace sql and args together. The two must stay in step, because
            // the count and order of arguments must match that branch's placeholders.
            if (tableName.toUpperCase(Locale.ROOT).equals("RESPL")) {
                sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=? ,PAC=? ,TYPE=?  where sid=?", tableName);
                args = toArgs(item.getName(), item.getStacode(), item.getPac(), item.getType(), item.getId());
            }

            // Adds OPEN between STACODE and PAC, matching getOpen's position in args.
            if (tableName.toUpperCase(Locale.ROOT).equals("SUBPL") || tableName.toUpperCase(Locale.ROOT).equals("SUBLN")) {
                sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=? ,OPEN=?,PAC=?  where sid=?", tableName);
                args = toArgs(item.getName(), item.getStacode(), item.getOpen(), item.getPac(), item.getId());
            }

            if (tableName.toUpperCase(Locale.ROOT).equals("SUBPT")) {
                // SUBPT writes both OPEN and TRANS. Its six arguments end with pac and then the
                // id.
                sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=? ,OPEN=?,TRANS=?,PAC=?   where sid=?",
                        tableName);
                args = toArgs(item.getName(), item.getStacode(), item.getOpen(), item.getTrans(), item.getPac(), item.getId());
            }

            if (tableName.toUpperCase(Locale.ROOT).equals("PLACE")) {
                // PLACE writes ADDRESS and TYPE. For example, a table named "place" gets six bound
                // values: name, stacode, address, type, pac, id.
                sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=? ,ADDRESS=?,TYPE=?,PAC=?  where sid=?", tableName);
                args = toArgs(item.getName(), item.getStacode(), item.getAddress(), item.getType(), item.getPac(), item.getId());
            }

            if (tableName.toUpperCase(Locale.ROOT).equals("RAILN")) {
                sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=? ,ISHS=?,PAC=?  where sid=?", tableName);
                args = toArgs(item.getName(), item.getStacode(), item.getIshs(), item.getPac(), item.getId());
            }

            if (tableName.toUpperCase(Locale.ROOT).equals("ROALN")) {
                // ROALN writes the most columns: eight attribute values plus PAC, then the sid.
                // That gives ten placeholders, matched by the ten arguments below.
                sql = String.format(Locale.getDefault(), "update %s set NAME=?,STACODE=? ,NAME1=? ,NAME2=?,WIDTH=?,DIRECTION=? ," +
                                " ROUTENUM=?,FORM=? ,PAC=?   where sid=?", tableName);
                args = toArgs(item.getName(), item.getStacode(), item.getName1(), item.getName2(), item.getWidth(), item.getDirection(), item.getRoutenum(), item.getForm(), item.getPac(), item.getId());
            }


            // Runs whichever sql and args the last matching branch left. The names do not overlap,
            // so at most one branch applies.
            mDb.execSQL(sql, args);
            // Commits when finally ends the transaction; on an exception, false is returned and
            // the update is rolled back.
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
    }


    /**
     * Marks a record as uploaded: UPLOAD becomes the literal '1', the sid is replaced by _newsid,
     * and USERID is set. For example, sid "a" becomes "b", so later lookups must use "b".
     */
    public boolean updateItem(String tableName, String _sid, String _newsid, String _userid) {
        if (mDb == null)
            mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {
            String sql = String.format(Locale.getDefault(), "update %s set UPLOAD='1', sid=? ,USERID=?  where sid=?",
                    tableName);
            // Argument order matches the placeholders: new sid, user id, then the old sid in the
            // WHERE clause.
            mDb.execSQL(sql, toArgs(_newsid, _userid, _sid));
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Inserts a capture record, choosing the column list by table name in the same way as
     * updateItem.
     */
    public boolean addItem(String tableName, CaptureItem item) {
        if (mDb == null)
            mDb = getSQLDBForWrite();
        mDb.beginTransaction();
        try {

            // The default column set is used for any table not listed below, and the table must
            // have all eight columns, including PAC and UPLOAD.
            String sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,PAC,UPLOAD) values (?, ?,?,?,  " +
                            "?,?,?,?)",
                    tableName);
            // Eight values in column order; a null getter is stored as the text "null".
            Object[] args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getPac(), item.getUpload());

            // These three table names use the same eight columns as the default.
            if (tableName.toUpperCase(Locale.ROOT).equals("HYDLN") || tableName.toUpperCase(Locale.ROOT).equals("HCTLN") || tableName.toUpperCase(Locale.ROOT).equals("HYDPL")) {
                sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,PAC,UPLOAD) values (?, ?,?,?,  " +
                                "?,?,?,?)",
                        tableName);
                args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getPac(), item.getUpload());

            }

            // From here on, UPLOAD comes before the table-specific columns. Each args list follows
            // its own column order, not the default's.
            if (tableName.toUpperCase(Locale.ROOT).equals("RESPL")) {
                sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,UPLOAD,PAC,TYPE) values (?, ?,?,?,  " +
                                "?,?,?,?,?)",
                        tableName);
                args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getUpload(), item.getPac(), item.getType());

            }

            // Appends OPEN as the ninth column.
            if (tableName.toUpperCase(Locale.ROOT).equals("SUBPL") || tableName.toUpperCase(Locale.ROOT).equals("SUBLN")) {
                sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,UPLOAD,PAC,OPEN) values (?, ?,?,?,  " +
                                "?,?,?,?,?)",
                        tableName);
                args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getUpload(), item.getPac(), item.getOpen());

            }

            // SUBPT and PLACE also store JPGPATH, with the value coming from getJpgPath. That
            // gives 11 columns and 11 placeholders each.
            if (tableName.toUpperCase(Locale.ROOT).equals("SUBPT")) {
                sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,UPLOAD,OPEN,TRANS,PAC,JPGPATH) values (?, ?,?,?,  " +
                                "?,?,?,?,?,?,?)",
                        tableName);
                args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getUpload(), item.getOpen(), item.getTrans(), item.getPac(), item.getJpgPath());

            }

            // PLACE stores ADDRESS and TYPE ahead of PAC and JPGPATH, and args lists them in that
            // same order.
            if (tableName.toUpperCase(Locale.ROOT).equals("PLACE")) {
                sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,UPLOAD,ADDRESS,TYPE,PAC,JPGPATH) values (?, ?,?,?,  " +
                                "?,?,?,?,?,?,?)",
                        tableName);
                args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getUpload(), item.getAddress(), item.getType(), item.getPac(), item.getJpgPath());

            }

            // RAILN stores ISHS after PAC.
            if (tableName.toUpperCase(Locale.ROOT).equals("RAILN")) {
                sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,UPLOAD,PAC,ISHS) values (?, ?,?,?,  " +
                                "?,?,?,?,?)",
                        tableName);
                args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getUpload(), item.getPac(), item.getIshs());

            }

            // ROALN has 14 columns. Its 14 placeholders and 14 arguments keep PAC just before
            // FORM, matching the column list.
            if (tableName.toUpperCase(Locale.ROOT).equals("ROALN")) {
                sql = String.format(Locale.getDefault(), "insert into '%s'(sid,USERID,CLASID,NAME,STACODE,WKT,UPLOAD,NAME1,NAME2,WIDTH,DIRECTION,ROUTENUM," +
                                "PAC,FORM) values (?, ?,?,?,  ?,?,?,?,?,?,  ?,?,?,?)",
                        tableName);
                args = toArgs(item.getId(), item.getUserId(), item.getClasid(), item.getName(), item.getStacode(), item.getWkt(), item.getUpload(), item.getName1(), item.getName2(), item.getWidth(),
                        item.getDirection(), item.getRoutenum(), item.getPac(), item.getForm());

            }


            // Executes the statement chosen above. A missing table or column throws, which is
            // caught and returned as false with the insert rolled back.
            mDb.execSQL(sql, args);
            mDb.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
    }





    /**
     * 检测表的某字段是否存在
     *
     * @param tableName  表名
     * @param columnName 列名
     * @return true存在 false不存在
     */
    private boolean checkColumnExist(String tableName, String columnName) {
        // Stays false unless the column is found, which also covers a failed query.
        boolean result = false;
        // Returns false without touching the database when external storage is not mounted.
        // onUpgrade then treats PAC as missing and attempts the ALTER.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        // Replaces the shared handle with a readable connection.
        mDb = mHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            //不取数据行，只读取列信息
            cursor = mDb.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            // LIMIT 0 returns no rows but still carries the table's column names, so
            // getColumnIndex can test for the column.
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
        } finally {
            // The cursor is closed here on both success and failure.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }



    /**
     * Adds a PAC column to tableName when checkColumnExist does not find it, so the PAC reads and
     * writes elsewhere in this class work on older tables.
     */
    public void onUpgrade(String tableName) {

        // If the check wrongly reports the column missing, for example because storage is not
        // mounted, the ALTER below fails on the existing column. The catch block then swallows the
        // error and the transaction rolls back.
        boolean check = checkColumnExist(tableName, "PAC");// 如果字段不存在,返回是false
        if (!check) {
            // Needs a writable connection for the schema change, and leaves it in mDb for later
            // calls.
            mDb = mHelper.getWritableDatabase();
            mDb.beginTransaction();
            try {
                // tableName is concatenated into the statement, so it must be an existing table
                // name. CHAR(255) gives the new column text affinity in SQLite.
                String sql = "Alter table " + tableName + " add column PAC CHAR(255)";
                mDb.execSQL(sql);
                mDb.setTransactionSuccessful();
            }catch (Exception e){

            }finally {
                // Commits the new column only if setTransactionSuccessful ran; otherwise the table
                // is left unchanged.
                mDb.endTransaction();
            }


        }
    }
}
