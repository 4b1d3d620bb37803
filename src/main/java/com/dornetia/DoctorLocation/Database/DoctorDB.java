/*
 * Keeps a local SQLite store of areas and doctors and tracks which doctors have map coordinates. A
 * doctor whose Lat and Lng are both 0 counts as unlocated; UpdateDoctorloc stores new coordinates
 * and sets the UpdSw flag to 1. getUpdatedDoctors returns the flagged rows, and ResetDoctor clears
 * the flag while keeping the coordinates. The area and doctor queries come in pairs: one lists
 * unlocated doctors, the other lists located ones. Each query returns a Cursor, or null if the
 * query throws.
 */
package com.dornetia.DoctorLocation.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DoctorDB extends SQLiteOpenHelper {
    /**
     * Raising this version makes the platform call onUpgrade, which drops both tables and every
     * stored row.
     */
    static final int dbVersion = 1;

    public static final String[] AreaHeader = { "AreaCode", "AreaName" };
    /**
     * Lists the Doctor columns in table order, leaving out UpdSw, which is the same column list
     * every doctor query selects.
     */
    public static final String[] DoctorHeader = { "DoctorCode", "DoctorName", "Area", "Special", "Kind", "Lat", "Lng" };


    public  DoctorDB(Context context) {
        super(context,"DoctorLocation",null,dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL("CREATE TABLE Area " +
                    " ( AreaCode TEXT PRIMARY KEY , " +
                    " AreaName TEXT " +
                    ")");

            // UpdSw defaults to 0, so inserted rows start unflagged unless the ContentValues set
            // it.
            db.execSQL(" CREATE TABLE Doctor" +
                    " ( DoctorCode TEXT PRIMARY KEY , " +
                    " DoctorName TEXT, " +
                    " Area TEXT,  " +
                    " Special TEXT , " +
                    " Kind TEXT , " +
                    " Lat TEXT,  " +
                    " Lng TEXT , " +
                    " UpdSw Integer default 0 "+
                    ")");

        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The data is discarded whatever the old and new versions are, and onCreate then rebuilds
        // empty tables.
        db.execSQL("DROP TABLE IF EXISTS Area ");
        db.execSQL("DROP TABLE IF EXISTS Doctor ");

        // Create Table Again
        onCreate(db);
    }

    /**
     * Performs the same drop and rebuild on demand through a writable connection; any failure is
     * only printed.
     */
    public void Upgrade(){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS Area ");
            db.execSQL("DROP TABLE IF EXISTS Doctor ");

            // Create Table Again
            onCreate(db);

        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
    }

     public void InsertRow(String TableName, ContentValues initialValues) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.insert(TableName, null, initialValues);
            // The connection is closed after each successful insert; if insert throws, the close
            // is skipped and the exception is swallowed.
            db.close();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public Cursor getAreas() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = null;
        try {
            // Returns areas that have at least one unlocated doctor. Lat and Lng are TEXT columns,
            // so SQLite compares them with 0 as text, and only values stored exactly as "0" match.
            String sql = "SELECT *" +
                    " FROM Area where AreaCode in " +
                    "(select distinct Area from Doctor where lat = 0 and lng = 0) ";
            cur = db.rawQuery(sql,new String[] {});
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }
        // The result is null when rawQuery throws, so callers must check before reading it.
        return cur;
    }

    public Cursor getAreaUpdate() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = null;
        try {
            // Returns areas with at least one doctor whose Lat and Lng are both non-zero, using
            // the same text comparison as getAreas.
            String sql = "SELECT *" +
                    " FROM Area where AreaCode in " +
                    "(select distinct Area from Doctor where lat != 0 and lng != 0) ";
            cur = db.rawQuery(sql,new String[] {});
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }
        return cur;
    }

    public Cursor getDoctorByArea(String param) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = null;
        try {
            // Besides having zero coordinates, the doctor must also be unflagged, and results are
            // sorted by name. Setting coordinates through UpdateDoctorloc therefore removes the
            // doctor from this list.
            String sql = "SELECT DoctorCode,DoctorName,Area,Special,Kind,Lat,Lng " +
                    " FROM Doctor " +
                    " Where Area = ? And lat = 0 " +
                    " And lng = 0 " +
                    " And UpdSw = 0 " +
                    " order by DoctorName";

            cur = db.rawQuery(sql,new String[] {param});


        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }

        return cur;
    }

    public Cursor getDoctorByAreaUpdate(String param) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = null;
        try {
            // This query has no UpdSw filter, so it returns doctors located earlier as well as
            // those just updated.
            String sql = "SELECT DoctorCode,DoctorName,Area,Special,Kind,Lat,Lng " +
                    " FROM Doctor " +
                    " Where Area = ? And lat != 0 " +
                    " And lng != 0 " +
                    " order by DoctorName";

            cur = db.rawQuery(sql,new String[] {param});

        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }

        return cur;
    }


    public Cursor getDoctor(String param) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = null;
        try {
            // DoctorCode is the primary key, so the cursor holds at most one row.
            String sql = "SELECT DoctorCode,DoctorName,Area,Special,Kind,Lat,Lng " +
                    " FROM Doctor" +
                    " Where DoctorCode = ?";

            cur = db.rawQuery(sql,new String[] {param});


        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }

        return cur;
    }

    public Cursor getUpdatedDoctors() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = null;
        try {
            // Returns every doctor whose coordinates were set by UpdateDoctorloc and not yet
            // cleared by ResetDoctor.
            String sql = "SELECT DoctorCode,DoctorName,Area,Special,Kind,Lat,Lng " +
                    " FROM Doctor" +
                    " Where UpdSw = 1 ";

            cur = db.rawQuery(sql,new String[] {});

        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }

        return cur;
    }

    public void DeleteDoctor(String DoctorCode){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String sql = "Delete From Doctor where DoctorCode = ?";
            db.execSQL(sql, new Object[] {DoctorCode});
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }
    }

    public void UpdateDoctorloc(String DoctorCode, String lat, String lng) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // For example, calling UpdateDoctorloc("D1", "30.1", "31.2") stores both values and
            // sets UpdSw to 1. D1 then leaves getDoctorByArea and appears in getUpdatedDoctors.
            String sql = "update Doctor set lat = ? , lng = ? , UpdSw = 1 " +
                    " where DoctorCode = ?";
            db.execSQL(sql, new Object[] {lat, lng, DoctorCode});

        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }
    }

    public void ResetDoctor(String DoctorCode){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Only the flag is cleared, so the doctor stays in the located-doctor queries but
            // drops out of getUpdatedDoctors.
            String sql = " update Doctor set  UpdSw = 0 " +
                            " where DoctorCode = ?";
            db.execSQL(sql, new Object[] {DoctorCode});
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.i("MAH",ex.toString());
        }
    }


}
