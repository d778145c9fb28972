/*
 * Opens the dictionary database as an SQLiteOpenHelper without creating or changing any schema,
 * because onCreate and onUpgrade are empty. A new file is therefore left with no tables. The
 * two-argument constructor takes the file name and fixes the version at 2.
 */
package com.fendelor.fmapgstdt.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description 专题图字典仓库 <br>
 */

public class DictionaryHelper extends SQLiteOpenHelper {
    private static final String DBNAME = "test1.db";
    /**
     * On open, a file marked with an older version goes through the empty onUpgrade and is then
     * stamped as version 2 with its tables unchanged.
     */
    private static final int VERSION = 2;

    public DictionaryHelper( Context context ) {
        super( context, DBNAME, null, VERSION );
    }

    public DictionaryHelper( Context context, String name ) {
        super( context, name, null, VERSION );
    }

    public DictionaryHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
        super( context, name, factory, version );
    }

    @Override
    public void onOpen( SQLiteDatabase db ) {
        super.onOpen( db );
    }

    @Override
    public void onCreate( SQLiteDatabase db ) {
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {

    }
}
