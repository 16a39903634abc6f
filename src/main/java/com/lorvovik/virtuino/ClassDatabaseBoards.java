/*
 * Stores board pin maps in an SQLite table named board, one row per board, with the list of pin
 * items saved as a JSON array string in the pinMapList column. insertBoard and updateBoard turn
 * the list into text with pinMapListToString. getAllBoards and getOneBoard read columns by
 * position and rebuild the list with jsonStringToPinMapList. Each public method opens its own
 * database handle and closes it on its normal path, so callers need no open or close order. Most
 * errors are caught and give a default: row id 0, the list as filled so far, an empty name or a
 * null board.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDatabaseBoards extends SQLiteOpenHelper {
    static String databaseFilename = "virtuinoBoards.db";
    Context context;



    /**
     * The login argument becomes the database file name, so each distinct value opens a separate
     * database file. The version is fixed at 1, so the empty onUpgrade has nothing to run.
     */
    public ClassDatabaseBoards(Context applicationcontext,String login) {
        super(applicationcontext, login, null, 1);
        context = applicationcontext;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // Column order matters: the readers use cursor indexes 0 to 4 in this order (ID,
        // boardCode, name, info, pinMapList). Adding or moving a column ahead of pinMapList would
        // shift every read.
        query = "CREATE TABLE board (ID INTEGER PRIMARY KEY,  boardCode int, name TEXT, info TEXT,pinMapList TEXT)";
        database.execSQL(query);

    }


    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {

    }

    /**
     * transfer array list ClassPinItem to String
     */
    private String pinMapListToString(ArrayList<ClassSelectorPinMap.ClassPinItem> items){
        JSONObject obj;
        JSONArray array=new JSONArray();
        // Each item becomes one JSON object with six named keys. If a put throws, only that item
        // is left out and the loop goes on, so the array can be shorter than the list.
        for(int i=0;i<items.size();i++){
            obj = new JSONObject();
            ClassSelectorPinMap.ClassPinItem item=items.get(i);
            try{
                obj.put("pin",item.pin);
                obj.put("pinName",item.pinName);
                obj.put("pinInfo",item.pinInfo);
                obj.put("isPWM",item.isPWM);
                obj.put("isAnalog",item.isAnalog);
                obj.put("isDigital",item.isDigital);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * transfer string to array ClassPinItem
     */
    private  ArrayList<ClassSelectorPinMap.ClassPinItem>  jsonStringToPinMapList(String pinMapListString){
        ArrayList<ClassSelectorPinMap.ClassPinItem> items=new ArrayList<>();
        // A string that fails PublicVoids.isJSONValid yields an empty list rather than an
        // exception.
        if(PublicVoids.isJSONValid(pinMapListString)) {
            JSONArray array;
            try {
                array = new JSONArray(pinMapListString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ClassSelectorPinMap.ClassPinItem item = new ClassSelectorPinMap.ClassPinItem();
                    item.pin = obj.getInt("pin");
                    item.pinName = obj.getString("pinName");
                    item.pinInfo = obj.getString("pinInfo");
                    // The three flags are read by key name, so the order here need not match the
                    // order they were written in. They must be stored as ints.
                    item.isPWM = obj.getInt("isPWM");
                    item.isDigital = obj.getInt("isDigital");
                    item.isAnalog = obj.getInt("isAnalog");
                    items.add(item);
                }
            } catch (JSONException e) {
                // A missing key or wrong type stops parsing and returns the items read so far. For
                // example, if the third object lacks pinInfo, the list holds only the first two
                // pins.
                return items;
            }
        }
        return items;
    }




    public long insertBoard(ClassSelectorPinMap.ClassPinMapOfBoard board){
        // The method returns the new row id from insert, which is -1 if SQLite rejects the row. It
        // stays 0 when board is null or an exception is caught.
        long rowId=0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            // With a null board nothing is inserted, but the database is still opened and closed.
            if (board != null) {
                values.put("boardCode", board.boardCode);
                values.put("name", board.boardName);
                values.put("info", board.boardInfo);
                values.put("pinMapList", pinMapListToString(board.pinsOfMapList));
                rowId = database.insert("board", null, values);
            }
            database.close();
        }catch (Exception e){}
        return rowId;
    }


    /**
     * The row is matched by board.ID, and ID is not put into values, so the primary key never
     * changes. The result is 0 in every case, so callers cannot tell whether a row was updated.
     */
    public long updateBoard(ClassSelectorPinMap.ClassPinMapOfBoard board){
        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            if (board != null) {
                values.put("boardCode", board.boardCode);
                values.put("name", board.boardName);
                values.put("info", board.boardInfo);
                values.put("pinMapList", pinMapListToString(board.pinsOfMapList));
                database.update("board", values, "ID = ?", new String[]{String.valueOf(board.ID)});
            }
            database.close();
        }catch (Exception e){}
        return 0;
    }

    public void deleteBoard(int ID) {
        SQLiteDatabase database = this.getWritableDatabase();
        // ID is an int, so the quoted value is always a plain number. If no row matches, nothing
        // is deleted and no error is raised.
        String deleteQuery = "DELETE FROM board where ID='" + ID + "'";
        try{database.execSQL(deleteQuery);}catch (Exception e){}
        database.close();
    }




    /**
     * Boards are appended to the given list, not put in its place, so a non-empty list keeps its
     * old entries. Passing null starts a new list.
     */
    public ArrayList<ClassSelectorPinMap.ClassPinMapOfBoard> getAllBoards(ArrayList<ClassSelectorPinMap.ClassPinMapOfBoard> ioList) {
        if(ioList==null) ioList=new ArrayList<>();
        SQLiteDatabase database=null;
        try {
            database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT  * FROM board", null);
            database.beginTransaction();
            // If any read throws, the catch returns the list with the boards added up to that
            // point.
            if (cursor.moveToFirst()) {
                do {
                    ClassSelectorPinMap.ClassPinMapOfBoard icon = new ClassSelectorPinMap.ClassPinMapOfBoard();
                    icon.ID=cursor.getInt(0);
                    icon.boardCode=cursor.getInt(1);
                    icon.boardName=cursor.getString(2);
                    icon.boardInfo=cursor.getString(3);
                    icon.pinsOfMapList=jsonStringToPinMapList(cursor.getString(4));
                    ioList.add(icon);
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {  }
         return ioList;
    }

    public String getBoardName(int ID){
        String name="";
        // Only the name column (index 2) is read. The method returns an empty string when no row
        // has this ID.
        String query="SELECT  * FROM board where ID ='"+ID+"'";
        SQLiteDatabase database=this.getWritableDatabase();
        try {
            Cursor cursor=database.rawQuery(query,null);
            if(cursor.moveToFirst()){
                name=cursor.getString(2);
            }
            cursor.close();
        }catch (Exception e){}
        database.close();
       return name;
    }

    /**
     * Returns null when no row has this ID or when reading fails. Otherwise it rebuilds the board
     * the same way getAllBoards does.
     */
    public ClassSelectorPinMap.ClassPinMapOfBoard getOneBoard(int ID) {
        String query = "SELECT  * FROM board where ID ='" + ID + "'";
        ClassSelectorPinMap.ClassPinMapOfBoard icon = null;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                icon = new ClassSelectorPinMap.ClassPinMapOfBoard();
                icon.ID = cursor.getInt(0);
                icon.boardCode = cursor.getInt(1);
                icon.boardName = cursor.getString(2);
                icon.boardInfo = cursor.getString(3);
                icon.pinsOfMapList = jsonStringToPinMapList(cursor.getString(4));
            }
            cursor.close();
            database.close();
        } catch (Exception e) {}
        return icon;
    }



}
