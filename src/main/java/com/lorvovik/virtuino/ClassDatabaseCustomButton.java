/*
 * Keeps one custom button's data in its own SQLite file: image blobs in the images table and the
 * descriptive fields in the info table. getInfo reads the info row and then calls
 * loadCustomButtonImages to attach the stored images. updateInfo writes the fields and adds every
 * bitmap in the list as a new images row. Bitmaps go into the database through
 * PublicVoids.getBitmapAsByteArray with ClassDatabase.megabyte, and come back through
 * PublicVoids.getImage or getImageSample. Each method opens and closes the database itself.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Helper for a custom-button database file: the images table and the info table with its row 1,
 * which getInfo and updateInfo read and write.
 */
public class ClassDatabaseCustomButton extends  SQLiteOpenHelper{
Context context;
    /**
     * The login argument is used as the database file name, so each custom button can live in a
     * separate file.
     */
    public ClassDatabaseCustomButton(Context applicationcontext,String login) {
        super(applicationcontext, login, null, 1);
        context=applicationcontext;
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        query = "CREATE TABLE images ( ID INTEGER PRIMARY KEY, image blob)";
        database.execSQL(query);
        database.execSQL("CREATE TABLE info ( ID INTEGER PRIMARY KEY, uniqueCode int, type int, category int, creatorName TEXT, description TEXT, animationDelay int)");
        // Only ID is given, so every other info column starts as NULL. On a new file, getInfo
        // therefore returns 0 for the int fields and null for the strings.
        ContentValues values = new ContentValues();
        values.put("ID", 1);
        database.insert("info", null, values);
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
    }




    /**
     * Returns the id SQLite assigns to the new images row, or -1 if the insert fails.
     */
    public long insertImage(Bitmap image) {
        long rowId=0;
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("image", PublicVoids.getBitmapAsByteArray(image,ClassDatabase.megabyte));
        rowId = database.insert("images", null, values);
        database.close();
        return rowId;
    }

    public ClassCustomButtons getInfo() {
        ClassCustomButtons info=null;
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM info",null);
        try {
            // The object is created before the cursor is read. If the info table is empty, it
            // keeps ClassCustomButtons' default field values.
            info = new ClassCustomButtons();
            if (cursor.moveToFirst()) {
                info.uniqueCode=cursor.getInt(1);
                info.type = cursor.getInt(2);
                info.category=cursor.getInt(3);
                info.creatorName=cursor.getString(4);
                info.description=cursor.getString(5);
                info.animationDelay=cursor.getInt(6);
            }
        } catch (Exception e) {  }
        cursor.close();
        database.close();
        // Images are loaded after this database handle is closed; loadCustomButtonImages opens its
        // own.
        if(info!=null)  info.imagesList=loadCustomButtonImages();
        return info;
    }

    public void updateInfo(ClassCustomButtons cb) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", cb.type);
        values.put("creatorName", cb.creatorName);
        values.put("uniqueCode", cb.uniqueCode);
        values.put("category", cb.category);
        values.put("description", cb.description);
        values.put("animationDelay",cb.animationDelay);
        // A failed update is swallowed, and the image inserts below still run.
        try {
            database.update("info", values, "ID = ?", new String[]{"1"});
        }catch (Exception e){}
        // One ContentValues is reused: each put replaces the image key, so every insert carries
        // one bitmap. Images are appended and never replaced, so calling this twice with the same
        // three-image list leaves six rows. cb.imagesList must not be null.
        ContentValues v = new ContentValues();
        for(int i=0;i<cb.imagesList.size();i++){
            v.put("image", PublicVoids.getBitmapAsByteArray(cb.imagesList.get(i),ClassDatabase.megabyte));
            database.insert("images", null, v);
        }
        database.close();
    }

    public ArrayList<Bitmap> loadCustomButtonImages() {
        String query="SELECT  * FROM images";
        ArrayList<Bitmap> imagesList=new ArrayList<>();
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,null);
            if (cursor.moveToFirst()) {
                do {
                    Bitmap bmpImg = null;
                    // Column 1 is the image blob from the schema. A row adds null when the cursor
                    // has no image column, so list positions still line up with the rows read.
                    if(cursor.getColumnIndex("image")!=-1) bmpImg = PublicVoids.getImage(cursor.getBlob(1));
                    imagesList.add(bmpImg);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            // On an SQLiteException the caller gets null, not a partial list.
            imagesList = null;
        } finally {
            if(cursor!=null) cursor.close();
        }
        database.close();
        return imagesList;
    }

    public ArrayList<Bitmap> loadCustomButtonImagesSamples() {
        String query="SELECT  * FROM images";
        ArrayList<Bitmap> imagesList=new ArrayList<>();
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,null);
            if (cursor.moveToFirst()) {
                do {
                    Bitmap bmpImg = null;
                    // Same as loadCustomButtonImages, except each blob goes to
                    // PublicVoids.getImageSample with 64 instead of getImage.
                    if(cursor.getColumnIndex("image")!=-1) bmpImg = PublicVoids.getImageSample(cursor.getBlob(1),64);
                    imagesList.add(bmpImg);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            imagesList = null;
        } finally {
            if(cursor!=null) cursor.close();
        }
        database.close();
        return imagesList;
    }

    public ArrayList<Bitmap> loadThreeImages() {
        // Only rows with IDs 1, 2 and 3 qualify, so at most three images come back. If the stored
        // IDs are 2, 5 and 6, the list holds just one.
        String query="SELECT  * FROM images where ID<4";
        ArrayList<Bitmap> imagesList=new ArrayList<>();
        SQLiteDatabase database=this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query,null);
            if (cursor.moveToFirst()) {
                do {
                    Bitmap bmpImg = null;
                    if(cursor.getColumnIndex("image")!=-1) bmpImg = PublicVoids.getImage(cursor.getBlob(1));
                    imagesList.add(bmpImg);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            imagesList = null;
        } finally {
            if(cursor!=null) cursor.close();
        }
        database.close();
        return imagesList;
    }



}
