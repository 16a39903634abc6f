/*
 * Stores alarm records in a local SQLite table, alarmStored, opened through SQLiteOpenHelper.
 * Records are added one at a time, deleted by ID or all together, and read back newest first,
 * either for one alarm view or for all of them. Each method opens its own database handle and
 * closes it before returning.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Database of the stored alarms
 */
public class ClassDatabaseAlarm extends SQLiteOpenHelper {
    static String alarmFilename="virtuinoAlarms.db";
    Context context;
    public ClassDatabaseAlarm(Context applicationcontext) {
        super(applicationcontext, alarmFilename, null, 1);
        this.context=applicationcontext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indices 0 to 8 read in getAllAlarmStored, so adding or
        // moving a column needs matching changes there.
        db.execSQL("CREATE TABLE alarmStored (ID INTEGER PRIMARY KEY,  alarmViewID int, name TEXT, message TEXT,symbol TEXT, alarmTime real, compareState int, alarmValueAsText TEXT, alarmValueType TEXT)");
    }

    public void onUpgrade(SQLiteDatabase db, int version_old, int current_version) {
    }










    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 on failure, or 0 when the
     * component is null and nothing is written. ID is left out so that SQLite assigns it.
     */
    public long insertAlarmStored(ClassAlarmStored component_)
    {
                    long flag=0;
                    SQLiteDatabase db=this.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    if (component_!=null)
                    {
                            cv.put("alarmViewID", component_.alarmViewID);
                            cv.put("name", component_.name);
                            cv.put("message", component_.message);
                            cv.put("symbol", component_.symbol);
                            cv.put("alarmTime", component_.alarmTime);
                            cv.put("compareState", component_.compareState);
                            cv.put("alarmValueAsText", component_.valueAsText);
                            cv.put("alarmValueType", component_.alarmValueType);


                        flag=db.insert("alarmStored",null,cv);
                    }

                    db.close();
                    return flag;
    }
    public  void deleteAlarmStored(int ID_)
    {
                    String sql="";
                    SQLiteDatabase mydatabase = getWritableDatabase();
                    // An ID of 0 or below deletes every stored alarm; for example,
                    // deleteAlarmStored(0) empties the table.
                    if (ID_>0) sql="DELETE FROM alarmStored where ID='"+ID_+"'";
                    else sql="DELETE FROM alarmStored";
                    try {
                            mydatabase.execSQL(sql);
                    } catch (Exception ex) {
                    }
                    mydatabase.close();
    }
    public ArrayList<ClassAlarmStored> getAllAlarmStored(int alarmViewID)
    {
        ArrayList<ClassAlarmStored> info_list = new ArrayList<ClassAlarmStored>();
        String selectQuery="";
        // As with delete, an alarmViewID of 0 or below selects alarms of all views. The descending
        // alarmTime order puts the latest alarm first.
        if (alarmViewID>0)  selectQuery = "SELECT  * FROM alarmStored where alarmViewID='" + alarmViewID + "' order by alarmTime DESC";
        else  selectQuery = "SELECT  * FROM alarmStored order by alarmTime DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor data = db.rawQuery(selectQuery, null);
        db.beginTransaction();
        if (data.moveToFirst()) {
            do {
                // A row that fails to read is skipped rather than ending the loop.
                try {
                    ClassAlarmStored componentInfo = new ClassAlarmStored();
                    componentInfo.ID = data.getInt(0);
                    componentInfo.alarmViewID = data.getInt(1);
                    componentInfo.name = data.getString(2);
                    componentInfo.message = data.getString(3);
                    componentInfo.symbol = data.getString(4);
                    // alarmTime sits in a REAL column and is read back with getLong, so any
                    // fraction is dropped.
                    componentInfo.alarmTime = data.getLong(5);
                    componentInfo.compareState = data.getInt(6);
                    componentInfo.valueAsText = data.getString(7);
                    componentInfo.alarmValueType = data.getInt(8);
                    info_list.add(componentInfo);
                } catch (java.lang.Exception ex) {
                }
            } while (data.moveToNext());
        }
        data.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return info_list;
    }

}
