/*
 * Builds the SQLite schema for a local database of map layers: two point tables that store
 * longitude and latitude as numbers, and eleven feature tables that store geometry as WKT text.
 * SQLiteOpenHelper calls onCreate once, when the database file does not exist yet, and calls
 * onOpen every time a connection is opened. onOpen repeats every table definition with IF NOT
 * EXISTS, so a database file that lacks any of these tables gains it on the next open. Each table
 * definition appears twice, once in each method, and the two copies must stay identical.
 */
package com.fendelor.fmapgstdt.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***********************************************************
 *图层建表类
 **********************************************************/
public  class MarkerDBHelper extends SQLiteOpenHelper {

    /**
     * The schema version handed to SQLiteOpenHelper by the first two constructors. onUpgrade is
     * empty, so raising this number on an existing file only records the new version. Tables added
     * to the schema reach older files through onOpen instead.
     */
    private  static  final  int VERSION=1;
    /**
     * The database file name used by the one-argument constructor. It is resolved under the app's
     * private database directory, so every helper built that way shares one file.
     */
    private  static  final  String DBNAME="test.db";

    /**
     * Opens the default file at the fixed version. No SQL runs here, because the helper opens or
     * creates the file lazily on the first getReadableDatabase or getWritableDatabase call.
     */
    public MarkerDBHelper(Context context) {
        super(context, DBNAME,null, VERSION);
    }

    /**
     * Lets the caller choose the file while keeping version 1. With a null name, SQLiteOpenHelper
     * creates an in-memory database, which onCreate fills again for every new helper.
     */
    public MarkerDBHelper(Context context, String name){
        super(context,name,null,VERSION);
    }

    /**
     * Passes the caller's version straight through. If the version is higher than the one stored
     * in the file, the empty onUpgrade runs and nothing changes. If it is lower, the default
     * onDowngrade of SQLiteOpenHelper throws and the open fails.
     */
    public MarkerDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
    }

    /**
     * Runs only for a brand-new file, inside the transaction that SQLiteOpenHelper opens for it.
     * If any statement throws, the whole creation rolls back and the version is not stored, so the
     * next open tries again from scratch.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Square brackets quote identifiers in SQLite. CHAR(255) gets TEXT affinity and the 255 is
        // not enforced, so longer strings are stored whole. DOUBLE gets REAL affinity, which suits
        // lon and lat. With AUTOINCREMENT, SQLite never reuses an _ID after a delete; it records
        // the highest value in the sqlite_sequence table.
        String createMarkerLayer = "CREATE TABLE [MarkerLayer]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [lon] DOUBLE, "
                + "    [lat] DOUBLE, "
                + "    [name] CHAR(255),"
                + "    [address] CHAR(255),"
                + "    [type2018] CHAR(255),"
                + "    [pac] CHAR(255),"
                + "    [stacode] CHAR(255),"
                + "    [prodate] CHAR(255),"
                + "    [elemid] CHAR(255),"
                + "    [nid] CHAR(255),"
                + "    [poi_id] CHAR(255),"
                + "    [classid] CHAR(255),"
                + "    [othername] CHAR(255),"
                + "    [oldname] CHAR(255),"
                + "    [ename] CHAR(255),"
                + "    [telephone] CHAR(255),"
                + "    [zipcode] CHAR(255),"
                + "    [fax] CHAR(255),"
                + "    [tag] CHAR(255),"
                + "    [url] CHAR(255),"
                + "    [email] CHAR(255),"
                + "    [brand] CHAR(255),"
                + "    [abbre] CHAR(255),"
                + "    [pa_poi_nid] CHAR(255)," + "    [importance] CHAR(255)," + "    [jpgpath] text "
                + ")";
        // A plain CREATE TABLE fails if the table already exists. That cannot happen here, because
        // onCreate only runs on an empty file.
        db.execSQL(createMarkerLayer);

        // The column list is the same as in MarkerLayer, so rows can be copied between the two
        // tables column for column. Any change to one table should be made to the other, in both
        // methods.
        String createMarkerServiceLayer =  "CREATE TABLE  [MarkerServiceLayer]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [lon] DOUBLE, "
                + "    [lat] DOUBLE, "
                + "    [name] CHAR(255),"
                + "    [address] CHAR(255),"
                + "    [type2018] CHAR(255),"
                + "    [pac] CHAR(255),"
                + "    [stacode] CHAR(255),"
                + "    [prodate] CHAR(255),"
                + "    [elemid] CHAR(255),"
                + "    [nid] CHAR(255),"
                + "    [poi_id] CHAR(255),"
                + "    [classid] CHAR(255),"
                + "    [othername] CHAR(255),"
                + "    [oldname] CHAR(255),"
                + "    [ename] CHAR(255),"
                + "    [telephone] CHAR(255),"
                + "    [zipcode] CHAR(255),"
                + "    [fax] CHAR(255),"
                + "    [tag] CHAR(255),"
                + "    [url] CHAR(255),"
                + "    [email] CHAR(255),"
                + "    [brand] CHAR(255),"
                + "    [abbre] CHAR(255),"
                + "    [pa_poi_nid] CHAR(255)," + "    [importance] CHAR(255)," + "    [jpgpath] text "
                + ")";
        db.execSQL(createMarkerServiceLayer);

        // This line table holds its geometry as WKT text rather than lon/lat numbers. WIDTH,
        // DIRECTION, ROUTENUM and FORM are declared with small lengths such as 1, 6, 10 and 60.
        // SQLite does not check those lengths, so any limit has to be kept by the code that writes
        // the rows.
        String createROALN = "CREATE TABLE  [ROALN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [NAME1] CHAR(255), "
                + "    [NAME2] CHAR(255), "
                + "    [WIDTH] CHAR(10),"
                + "    [DIRECTION] CHAR(1),"
                + "    [ROUTENUM] CHAR(60),"
                + "    [FORM] CHAR(6),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createROALN);

        // Has the shared feature columns plus ISHS. The shared columns are _ID, sid, USERID,
        // CLASID, NAME, STACODE, UPLOAD, PAC and WKT.
        String createRAILN = "CREATE TABLE  [RAILN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [ISHS] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createRAILN);

        // Adds OPEN, TRANS and JPGPATH to the shared feature columns. JPGPATH is declared text, so
        // it has no declared length.
        String createSUBPT = "CREATE TABLE  [SUBPT]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [OPEN] CHAR(1),"
                + "    [TRANS] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [JPGPATH] text,"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createSUBPT);

        // Here PAC comes before STACODE, unlike the other feature tables, and ADDRESS and TYPE are
        // added. Any INSERT that gives no column list has to follow this order.
        String createPLACE = "CREATE TABLE  [PLACE]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [ADDRESS] CHAR(255),"
                + "    [TYPE] CHAR(255),"
                + "    [PAC] CHAR(255),"
                + "    [STACODE] CHAR(1),"
                + "    [JPGPATH] text,"
                + "    [UPLOAD] CHAR(1),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createPLACE);

        // Has the same columns as SUBPL, including OPEN.
        String createSUBLN = "CREATE TABLE  [SUBLN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [OPEN] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createSUBLN);

        // Has the same columns as SUBLN.
        String createSUBPL = "CREATE TABLE  [SUBPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [OPEN] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createSUBPL);

        // HYDLN, HYDPL, HCTLN and VEGPL have exactly the shared feature columns and no extras.
        String createHYDLN = "CREATE TABLE  [HYDLN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createHYDLN);

        String createHYDPL = "CREATE TABLE  [HYDPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createHYDPL);

        String createHCTLN = "CREATE TABLE  [HCTLN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createHCTLN);

        // TYPE is CHAR(6) here but CHAR(255) in PLACE. Neither length is enforced.
        String createRESPL = "CREATE TABLE  [RESPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [TYPE] CHAR(6),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createRESPL);

        String createVEGPL = "CREATE TABLE  [VEGPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        // If any statement before this one throws, none of the thirteen tables survives, because
        // of the rolled-back transaction.
        db.execSQL(createVEGPL);
    }

    /**
     * Left empty, so a higher version number does not drop, alter or migrate any table. Columns
     * added later to these definitions would not appear in existing files, because IF NOT EXISTS
     * in onOpen skips tables that are already there.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Called after onCreate on a new file and on every later open. On a new file all thirteen
     * statements below find their tables already present and do nothing.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // Calls the base implementation first, before any statement below runs.
        super.onOpen(db);
        // IF NOT EXISTS makes each statement harmless when the table is present. It checks only
        // the table name, not the columns, so an existing MarkerLayer with an older column set is
        // left as it is.
        String createMarkerLayer = "CREATE TABLE IF NOT EXISTS [MarkerLayer]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [lon] DOUBLE, "
                + "    [lat] DOUBLE, "
                + "    [name] CHAR(255),"
                + "    [address] CHAR(255),"
                + "    [type2018] CHAR(255),"
                + "    [pac] CHAR(255),"
                + "    [stacode] CHAR(255),"
                + "    [prodate] CHAR(255),"
                + "    [elemid] CHAR(255),"
                + "    [nid] CHAR(255),"
                + "    [poi_id] CHAR(255),"
                + "    [classid] CHAR(255),"
                + "    [othername] CHAR(255),"
                + "    [oldname] CHAR(255),"
                + "    [ename] CHAR(255),"
                + "    [telephone] CHAR(255),"
                + "    [zipcode] CHAR(255),"
                + "    [fax] CHAR(255),"
                + "    [tag] CHAR(255),"
                + "    [url] CHAR(255),"
                + "    [email] CHAR(255),"
                + "    [brand] CHAR(255),"
                + "    [abbre] CHAR(255),"
                + "    [pa_poi_nid] CHAR(255)," + "    [importance] CHAR(255)," + "    [jpgpath] text "
                + ")";
        // These statements run in autocommit mode with no enclosing transaction. If one throws,
        // the tables created before it stay, and the exception propagates out of the open call.
        db.execSQL(createMarkerLayer);

        // Must stay identical to the MarkerServiceLayer definition in onCreate. Otherwise a new
        // file and an older file repaired by onOpen would end up with different columns.
        String createMarkerServiceLayer =  "CREATE TABLE IF NOT EXISTS [MarkerServiceLayer]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [lon] DOUBLE, "
                + "    [lat] DOUBLE, "
                + "    [name] CHAR(255),"
                + "    [address] CHAR(255),"
                + "    [type2018] CHAR(255),"
                + "    [pac] CHAR(255),"
                + "    [stacode] CHAR(255),"
                + "    [prodate] CHAR(255),"
                + "    [elemid] CHAR(255),"
                + "    [nid] CHAR(255),"
                + "    [poi_id] CHAR(255),"
                + "    [classid] CHAR(255),"
                + "    [othername] CHAR(255),"
                + "    [oldname] CHAR(255),"
                + "    [ename] CHAR(255),"
                + "    [telephone] CHAR(255),"
                + "    [zipcode] CHAR(255),"
                + "    [fax] CHAR(255),"
                + "    [tag] CHAR(255),"
                + "    [url] CHAR(255),"
                + "    [email] CHAR(255),"
                + "    [brand] CHAR(255),"
                + "    [abbre] CHAR(255),"
                + "    [pa_poi_nid] CHAR(255)," + "    [importance] CHAR(255)," + "    [jpgpath] text "
                + ")";
        db.execSQL(createMarkerServiceLayer);

        // Must stay identical to the ROALN definition in onCreate.
        String createROALN = "CREATE TABLE IF NOT EXISTS [ROALN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [NAME1] CHAR(255), "
                + "    [NAME2] CHAR(255), "
                + "    [WIDTH] CHAR(10),"
                + "    [DIRECTION] CHAR(1),"
                + "    [ROUTENUM] CHAR(60),"
                + "    [FORM] CHAR(6),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createROALN);

        // Must stay identical to the RAILN definition in onCreate.
        String createRAILN = "CREATE TABLE IF NOT EXISTS [RAILN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [ISHS] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createRAILN);

        // Must stay identical to the SUBPT definition in onCreate.
        String createSUBPT = "CREATE TABLE IF NOT EXISTS [SUBPT]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [OPEN] CHAR(1),"
                + "    [TRANS] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [JPGPATH] text,"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createSUBPT);

        // Must stay identical to the PLACE definition in onCreate, including PAC placed before
        // STACODE.
        String createPLACE = "CREATE TABLE IF NOT EXISTS [PLACE]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [ADDRESS] CHAR(255),"
                + "    [TYPE] CHAR(255),"
                + "    [PAC] CHAR(255),"
                + "    [STACODE] CHAR(1),"
                + "    [JPGPATH] text,"
                + "    [UPLOAD] CHAR(1),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createPLACE);

        // Must stay identical to the SUBLN definition in onCreate.
        String createSUBLN = "CREATE TABLE IF NOT EXISTS [SUBLN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [OPEN] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createSUBLN);

        // Must stay identical to the SUBPL definition in onCreate.
        String createSUBPL = "CREATE TABLE IF NOT EXISTS [SUBPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [OPEN] CHAR(1),"
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createSUBPL);

        // Must stay identical to the HYDLN definition in onCreate.
        String createHYDLN = "CREATE TABLE IF NOT EXISTS [HYDLN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createHYDLN);

        // Must stay identical to the HYDPL definition in onCreate.
        String createHYDPL = "CREATE TABLE IF NOT EXISTS [HYDPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createHYDPL);

        // Must stay identical to the HCTLN definition in onCreate.
        String createHCTLN = "CREATE TABLE IF NOT EXISTS [HCTLN]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createHCTLN);

        // Must stay identical to the RESPL definition in onCreate, including TYPE as CHAR(6).
        String createRESPL = "CREATE TABLE IF NOT EXISTS [RESPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [TYPE] CHAR(6),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        db.execSQL(createRESPL);

        // Must stay identical to the VEGPL definition in onCreate.
        String createVEGPL = "CREATE TABLE IF NOT EXISTS [VEGPL]("
                + "    [_ID] INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "    [sid] CHAR(255),"
                + "    [USERID] CHAR(255),"
                + "    [CLASID] CHAR(255), "
                + "    [NAME] CHAR(255), "
                + "    [STACODE] CHAR(1),"
                + "    [UPLOAD] CHAR(1),"
                + "    [PAC] CHAR(255),"
                + "    [WKT] text "
                + ")";
        // After this line all thirteen tables exist, whichever path opened the file. A table added
        // to onCreate but not here would be missing from older files.
        db.execSQL(createVEGPL);
    }
}
