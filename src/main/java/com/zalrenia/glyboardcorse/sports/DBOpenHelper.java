/*
 * Creates and opens the local SQLite database of recorded GPS activities, which holds one table,
 * gpsinfo, whose measurement columns are all stored as text.
 */
package com.zalrenia.glyboardcorse.sports;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库操作帮助类
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    public DBOpenHelper(Context context) {
        // Database version 1; the framework calls onUpgrade only when this number rises above the
        // version already stored on the device.
        super(context, "gps_twodots.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS gpsinfo (gpsinfoid integer primary key autoincrement, " +
                "location varchar, timeInterval varchar,distance varchar,time varchar," +
                "topspeed varchar,avgspeed varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
