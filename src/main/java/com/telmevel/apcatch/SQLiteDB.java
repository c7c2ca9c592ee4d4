/*
 * Opens the WiFiDB.db file, which holds one wifidb table whose columns store text. onCreate runs
 * only when the file has no schema yet. Any change of version, up or down, drops the table and
 * builds it again, so all stored rows are lost.
 */
package com.telmevel.apcatch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteDB extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "WiFiDB.db";
    private static final String TABLE_NAME = "wifidb";

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + "DB_NO INTEGER PRIMARY KEY ,"
                    + "DB_SSID TEXT , "
                    + "DB_BSSID TEXT , "
                    + "DB_CAPABILITIES TEXT , "
                    + "DB_FREQUENCY TEXT , "
                    + "DB_LEVEL TEXT , "
                    + "DB_LATITUDE TEXT , "
                    + "DB_LONGTUDE TEXT , "
                    + "DB_TIME TEXT )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    SQLiteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        Log.d("debug", "onCreate(SQLiteDatabase db)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, the helper would throw when the version goes down, so a downgrade
        // also drops and rebuilds the table.
        onUpgrade(db, oldVersion, newVersion);
    }
}
