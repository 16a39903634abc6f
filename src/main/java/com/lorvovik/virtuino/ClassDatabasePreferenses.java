/*
 * Holds a licence value and an activation value in a one-row licence table in pref.db. When the
 * file is created, the row is seeded from the version_licence entry in the CommonPrefs shared
 * preferences (0 if missing), with activation 0. After that, the update methods change row 1 and
 * the getters read the first row, returning 0 when no row is found.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassDatabasePreferenses extends SQLiteOpenHelper {
    public static String filename="pref.db";
    Context context;


    public ClassDatabasePreferenses(Context applicationcontext) {
        super(applicationcontext,filename, null, 1);
        context=applicationcontext;
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        query = "CREATE TABLE licence ( ID INTEGER PRIMARY KEY, licence int, activation int)";
        database.execSQL(query);
        // The handle given to onCreate is passed on, because calling the helper's own
        // getWritableDatabase inside onCreate is not allowed.
        createFirstSettings(database);
    }

    public void createFirstSettings(SQLiteDatabase database) {
        SharedPreferences sp = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        int licence = sp.getInt("version_licence", 0);
        ContentValues values = new ContentValues();
        values.put("licence",licence);
        values.put("activation",0);
        // No ID is given, so SQLite assigns one. In the empty new table that id is 1, the row
        // updateLicence and updateActivation target.
        database.insert("licence", null, values);

    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {}


    public long updateLicence(int licence){
        long rowId=0;
        SQLiteDatabase database = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("licence",licence);
            // update returns the number of changed rows, so the result is 1 when row 1 exists and
            // 0 when it does not or on error.
            rowId = database.update("licence", values, "ID = ?", new String[]{"1"});
        }catch (Exception e){}
        database.close();
        return rowId;
    }

    public long updateActivation(int activation){
        long rowId=0;
        SQLiteDatabase database = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("activation",activation);
            rowId = database.update("licence", values, "ID = ?", new String[]{"1"});
        }catch (Exception e){}
        database.close();
        return rowId;
    }

    public int getVersionLicence(){
        int licence=0;
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM licence",null);
        try {
            if(cursor.moveToFirst()){
                // Column 1 is licence. The row is found as the first row returned, not by ID.
                licence=cursor.getInt(1);
            }
        }catch (SQLException ex){}
        cursor.close();
        database.close();
        return licence;
    }

    public int getActivationStatus(){
        int act=0;
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM licence",null);
        try {
            if(cursor.moveToFirst()){
                // Column 2 is activation. The method returns 0 if the table is empty.
                act=cursor.getInt(2);
            }
        }catch (SQLException ex){}
        cursor.close();
        database.close();
        return act;
    }




}
