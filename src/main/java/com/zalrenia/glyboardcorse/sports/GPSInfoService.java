/*
 * Stores, removes and reads GPS activity records in the gpsinfo table through the open helper. The
 * constructor opens a writable database once and keeps it in db, which every later method uses;
 * the paging list method and select reassign that field before querying. The list and single-row
 * readers map each row's columns by name into GPSInfo objects and close their cursors, while the
 * two cursor-returning methods hand the open cursor to the caller.
 */
package com.zalrenia.glyboardcorse.sports;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS记录数据库业务类
 */
public class GPSInfoService {
    private DBOpenHelper dbOpenHelper;
    /**
     * Shared handle for all queries; getScrollData and select replace it, so later calls use
     * whichever handle was fetched last.
     */
    private SQLiteDatabase db;
    public GPSInfoService(Context context) {
        this.dbOpenHelper = new DBOpenHelper(context);
        db = dbOpenHelper.getWritableDatabase();
    }

    /**
     * 保存
     * @param gpsinfo
     */
    public void insert(GPSInfo gpsinfo) {
        // Prefixing each value with an empty string turns a null getter result into the text null,
        // so none of these six columns is stored as SQL NULL; the key column is left out so SQLite
        // assigns it.
        ContentValues contentValues = new ContentValues();
        contentValues.put("location", "" + gpsinfo.getLocation());
        contentValues.put("timeInterval", "" + gpsinfo.getTimeInterval());
        contentValues.put("distance", "" + gpsinfo.getDistance());
        contentValues.put("time", "" + gpsinfo.getTime());
        contentValues.put("topspeed", "" + gpsinfo.getTopspeed());
        contentValues.put("avgspeed", "" + gpsinfo.getAvgspeed());
        db.insert("gpsinfo", null, contentValues);
    }

    /**
     * 删除
     * @param id
     */
    public void delete(Integer id) {
        db.execSQL("delete from gpsinfo where gpsinfoid=?",
                new Object[] { id });
    }

    /**
     * 根据位置删除
     */
    public void delete(GPSInfo gpsInfo) {
        // Removes every row whose location text equals this object's location, so all rows sharing
        // that location go; a null location matches rows stored as the text null.
        db.delete("gpsinfo", "location=?",
                new String[] { "" + gpsInfo.getLocation() });
    }
    /**
     * 根据时间删除
     */
    public void deleteByTime(GPSInfo gpsInfo) {
        // Matches on the time column in the same way, removing every row with an equal time
        // string.
        db.delete("gpsinfo", "time=?",
                new String[] { "" + gpsInfo.getTime() });
    }

    /**
     * 查询
     * @param id
     * @return
     */
    public GPSInfo find(Integer id) {
        Cursor cursor = db.rawQuery("select * from gpsinfo where gpsinfoid=?",
                new String[] { String.valueOf(id) });
        // Stays null when no row has this key, so callers must handle a null result.
        GPSInfo gpsinfo = null;
        if (cursor.moveToFirst()) {
            int gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
            String location = cursor.getString(cursor.getColumnIndex("location"));
            String timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
            String distance = cursor.getString(cursor.getColumnIndex("distance"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
            String avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));
            gpsinfo = new GPSInfo(gpsinfoid, location, timeInterval, distance, time,topspeed,avgspeed);
        }
        cursor.close();
        return gpsinfo;
    }

    /**
     * 分页获取数据
     * @param offset
     * @param maxResult
     * @return
     */
    public List<GPSInfo> getScrollData(int offset, int maxResult) {
        List<GPSInfo> gpsinfos = new ArrayList<GPSInfo>();
        db = dbOpenHelper.getWritableDatabase();
        // SQLite reads LIMIT a,b as skip a rows and return at most b; offset 20 with maxResult 10
        // gives the 21st through 30th rows, and an offset past the end gives an empty list.
        Cursor cursor = db.rawQuery("select * from gpsinfo limit ?,?",
                new String[] {String.valueOf(offset), String.valueOf(maxResult) });
        while (cursor.moveToNext()) {
            int gpsinfoid = cursor.getInt(cursor.getColumnIndex("gpsinfoid"));
            String location = cursor.getString(cursor.getColumnIndex("location"));
            String timeInterval = cursor.getString(cursor.getColumnIndex("timeInterval"));
            String distance = cursor.getString(cursor.getColumnIndex("distance"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String topspeed = cursor.getString(cursor.getColumnIndex("topspeed"));
            String avgspeed = cursor.getString(cursor.getColumnIndex("avgspeed"));
            GPSInfo gpsinfo = new GPSInfo(gpsinfoid, location, timeInterval, distance,time,topspeed,avgspeed);
            gpsinfos.add(gpsinfo);
        }
        cursor.close();
        return gpsinfos;
    }

    public Cursor getCursorScrollData(int offset, int maxResult){
        // Renames the key to _id because Android cursor adapters require that column; avgspeed is
        // not selected. The cursor stays open and the caller must close it.
        Cursor cursor = db.rawQuery("select gpsinfoid as _id,location,timeInterval,distance,time,topspeed from gpsinfo limit ?,?",
                new String[] {String.valueOf(offset), String.valueOf(maxResult) });
        return cursor;
    }


    public Cursor select() {
        db = dbOpenHelper.getReadableDatabase();
        // Null projection and selection return every column of every row; the caller owns the
        // cursor and must close it.
        Cursor cursor = db.query("gpsinfo", null, null, null, null, null, null,null);
        return cursor;
    }
}
