/*
 * Stores time-stamped numeric readings in one SQLite table, statUnit, whose rows hold an
 * auto-assigned ID, a double value, a millisecond date and an sID, and offers insert, delete,
 * update and range queries over it. Almost every method opens the database through the helper,
 * runs one or a few SQL statements built by string concatenation, closes the database and swallows
 * exceptions. Callers therefore see failures only as a 0 id, an empty list or a default date.
 * Query methods map cursor columns by position (0 ID, 1 value, 2 date, 3 sID) into ClassStatUnit
 * objects. The averaging method reads a range through getStats and collapses it into one mean
 * value per time bucket, and addListValues hands a bulk insert to a background task that shares
 * the progress dialog field with this helper.
 */
package com.lorvovik.virtuino;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ClassDatabaseStat extends SQLiteOpenHelper {
    /**
     * HOUR and MINUTE are computed in int arithmetic and fit easily; DAY and WEEK multiply with
     * long literals, so their products are done in long.
     */
    public static final long HOUR_IN_MILLS = 1000 * 60 * 60;
    public static final long MINUTE_IN_MILLS = 1000 * 60;
    public static final long DAY_IN_MILLS = 24L * HOUR_IN_MILLS;
    public static final long WEEK_IN_MILLS = 7L * 24L * HOUR_IN_MILLS;
    /**
     * Dialog shown by addListValues and dismissed by the inner task when it finishes or is
     * cancelled; it is kept as a field so a second call can dismiss the first.
     */
    private ProgressDialog progress;
    /**
     * Used only to format bucket dates in the log output of createAverageListVer5.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM d, HH:mm:ss");
    Context context;


    public ClassDatabaseStat(Context applicationcontext, String databasePath) {
        // Opens the file at databasePath as schema version 1 with the default cursor factory; with
        // the version fixed at 1, the empty onUpgrade has nothing to migrate.
        super(applicationcontext, databasePath, null, 1);
        context = applicationcontext;

    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String query;
        // ID INTEGER PRIMARY KEY makes ID the SQLite rowid, so inserts that leave it out get a new
        // ID automatically; the other methods read columns by position in this declared order.
        query = "CREATE TABLE statUnit ( ID INTEGER PRIMARY KEY, value double , date long, sID long)";
        database.execSQL(query);
    }

    //insert one value into the database
    public long insertEmulatorStatUnit(double value, long date) {
        // Returns the new row ID from insert, -1 if insert reports a failure, or 0 when opening
        // the database throws; sID is not set here, so it stays NULL.
        long id = 0;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("value", value);
                values.put("date", date);
                id = database.insert("statUnit", null, values);
                database.close();
            } catch (SQLException e) {
            }
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Inserts only when the reading differs from the row that the unordered SELECT returns last:
     * mode 0 requires a later date, mode 1 a different value, and any other mode inserts nothing.
     * Returns the new ID, or 0 when nothing is inserted.
     */
    public long insertEmulatorStatUnitIfChanged(double value, long date, int mode) {
        long id = 0;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            try {
                // Defaults used when the table is empty: with date 0, mode 0 inserts any positive
                // date; with 0.0000001, mode 1 inserts any value except exactly 0.0000001.
                double lastest_value = 0.0000001;
                long lastest_date = 0;

                Cursor cursor = null;
                try {
                    String selectQuery = "SELECT  * FROM statUnit";
                    cursor = database.rawQuery(selectQuery, null);
                    if (cursor.moveToLast()) {
                        lastest_value = cursor.getDouble(1);
                        lastest_date = cursor.getLong(2);
                    }
                } catch (Exception e) {
                }
                // The cursor stays null if rawQuery threw, hence the check before closing.
                if (cursor != null) cursor.close();
                if ((mode == 0 && date > lastest_date) || (mode == 1 && value != lastest_value))
                {
                    ContentValues values = new ContentValues();
                    values.put("value", value);
                    values.put("date", date);
                    id = database.insert("statUnit", null, values);
                    database.close();
                }

            } catch (SQLException e) {
            }
        } catch (Exception e) {
        }
        return id;
    }

    /**
     * Inserts each unit including its sID, without a transaction, so each insert commits
     * separately; an empty list returns before the database is opened.
     */
    public void insertListStatUnit(ArrayList<ClassStatUnit> saveValues) {
        if (saveValues.size() == 0) return;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            try {


                // One ContentValues is reused: every put replaces the previous unit's entry for
                // the same three keys, so nothing carries over between rows.
                ContentValues values = new ContentValues();
                for (int i = 0; i < saveValues.size(); i++) {
                    ClassStatUnit su = saveValues.get(i);
                    values.put("value", su.value);
                    values.put("date", su.date);
                    values.put("sID", su.sID);
                    database.insert("statUnit", null, values);
                }
                database.close();

            } catch (SQLException e) {
            }
        } catch (Exception e) {
        }
    }


    public void deleteAllValues() {
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            database.execSQL("DELETE FROM statUnit");
            database.close();
        } catch (Exception e) {
        }
    }




    //delete values for date>= sDate and date<eDate
    public void deleteValues(long sDate, long eDate, int mode, double conditionValue1, double conditionValue2) {

        // The range is sDate inclusive and eDate exclusive. Mode 1 also requires value below
        // conditionValue1, mode 2 value above conditionValue2, and mode 3 both, so it deletes only
        // values strictly between conditionValue2 and conditionValue1; any other mode deletes the
        // whole range. Example: mode 3 with 10 and 2 deletes 5 but keeps 1 and 12.
        String query = "DELETE FROM statUnit where date>='" + sDate + "' and date<'" + eDate + "'";
        switch (mode) {
            case 1:
                query = "DELETE FROM statUnit where date>='" + sDate + "' and date<'" + eDate + "' and value<'" + conditionValue1 + "'";
                break;
            case 2:
                query = "DELETE FROM statUnit where date>='" + sDate + "' and date<'" + eDate + "' and value>'" + conditionValue2 + "'";
                break;
            case 3:
                query = "DELETE FROM statUnit where date>='" + sDate + "' and date<'" + eDate + "' and value<'" + conditionValue1 + "' and value>'" + conditionValue2 + "'";
                break;
        }
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            try {
                database.execSQL(query);
                database.close();
            } catch (SQLException e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the single row with this ID; an absent ID deletes nothing. If getWritableDatabase
     * throws, the method returns without running the delete.
     */
    public void deleteValue(int id) {
        SQLiteDatabase database;
        try {
            database = this.getWritableDatabase();
        } catch (Exception e) {
            return;
        }
        try {
            database.execSQL("DELETE FROM statUnit where ID='" + id + "'");
        } catch (Exception e) {
        }
        database.close();
    }

    //get all values between sDate and eDate
    public ArrayList<ClassStatUnit> getStats(long sDate, long eDate) {
        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            try {
                // Both ends are inclusive here, unlike deleteValues, which excludes eDate.
                String selectQuery = "SELECT  * FROM statUnit where date>='" + sDate + "' and date<='" + eDate + "'";
                Cursor cursor = database.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        // Constructor arguments are sID, value and date, taken from columns 3, 1
                        // and 2; ID is set separately afterwards.
                        ClassStatUnit su = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                        su.ID = cursor.getInt(0);
                        // Rows with a date of 0 or below are left out of the result.
                        if (su.date > 0)
                            list.add(su);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                database.close();
            } catch (SQLException e) {
            }
        } catch (Exception e) {
        }
        return list;

    }

    /**
     * Returns the in-range rows, inclusive at both ends, preceded by one row dated before sDate
     * and followed by one row dated after eDate when such rows exist, so the list extends one step
     * past each edge.
     */
    public ArrayList<ClassStatUnit> getStats_PreviousNextVer5(long sDate, long eDate) {// includes the previous & next value
        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        SQLiteDatabase database;
        try {
            database = this.getWritableDatabase();
        } catch (Exception e) {
            return list;
        }
        try {
            String selectQuery = "SELECT  * FROM statUnit where date>='" + sDate + "' and date<='" + eDate + "'";
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ClassStatUnit su = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                    su.ID = cursor.getInt(0);
                    if (su.date > 0)
                        list.add(su);
                } while (cursor.moveToNext());
            }
            cursor.close();

            //for next & previous values
            selectQuery = "SELECT  * FROM statUnit where date<'" + sDate + "' order by ID DESC LIMIT 1";
            cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                ClassStatUnit su = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                su.ID = cursor.getInt(0);
                list.add(0, su);
            }
            cursor.close();

            // The later neighbour is simply the first row this unordered query returns.
            selectQuery = "SELECT  * FROM statUnit where date>'" + eDate + "'";
            cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                ClassStatUnit su = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                su.ID = cursor.getInt(0);
                list.add(su);
            }
            cursor.close();


            database.close();
        } catch (SQLException e) {
        } catch (Exception e) {
        }


        return list;
    }

    public long getFirstDate() {// get date of first value
        // Falls back to one hour before now when the table is empty or reading fails; otherwise
        // takes the date of the first row an unordered SELECT returns.
        long date = System.currentTimeMillis() - HOUR_IN_MILLS;
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            try {
                Cursor cursor = null;
                String selectQuery = "SELECT  * FROM statUnit";
                cursor = database.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    date = cursor.getLong(2);
                }
                if (cursor != null) cursor.close();
                database.close();
            } catch (SQLException e) {
            }
        } catch (Exception e) {
        }
        return date;
    }


    public long getLastDate() {// get date of last value
        // Falls back to the current time; otherwise takes the date of the row the unordered SELECT
        // returns last.
        long date = System.currentTimeMillis();
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            try {
                Cursor cursor = null;
                String selectQuery = "SELECT  * FROM statUnit";
                cursor = database.rawQuery(selectQuery, null);
                if (cursor.moveToLast()) {
                    date = cursor.getLong(2);
                }
                if (cursor != null) cursor.close();
                database.close();
            } catch (SQLException e) {
            }
        } catch (Exception e) {
        }
        return date;
    }


    /**
     * Returns at once while the inserts run in the background. It shows a ProgressDialog on
     * ActivityMain.appContext and calls AsyncTask.execute, so it is meant for the main thread. Any
     * dialog left from an earlier call is dismissed first.
     */
    public void addListValues(ArrayList<ClassStatUnit> saveValues) {

        if (progress != null) {progress.dismiss(); progress =null;}
        progress =  ProgressDialog.show(ActivityMain.appContext, "Saving values...", ActivityMain.appContext.getResources().getString(R.string.public_please_wait), true);

        HttpRequestAsyncTaskInportListData task_connection =new HttpRequestAsyncTaskInportListData(saveValues);
        task_connection.execute();
    }

    /**
     * Inserts the list on an AsyncTask background thread, then closes its database and dismisses
     * the outer dialog on the main thread.
     */
    class HttpRequestAsyncTaskInportListData extends AsyncTask<Void, Void, Void> {// inserts a list of values in the background
        /**
         * Opened when the task object is constructed, on the calling thread before execute; the
         * same connection is then used from the background thread and closed in onPostExecute or
         * onCancelled.
         */
        SQLiteDatabase db = getWritableDatabase();
        /**
         * Reused for every row, with each put overwriting the previous row's keys.
         */
        ContentValues values =  new ContentValues();
        ArrayList<ClassStatUnit> oldList;
        ArrayList<ClassStatUnit> saveValues;

        public HttpRequestAsyncTaskInportListData(ArrayList<ClassStatUnit> saveVal) {
            saveValues= saveVal;
        }
        @Override
        protected void onPreExecute() {
            if (oldList != null) oldList.clear();

        }


        @Override
        protected Void doInBackground(Void... params) {
            // Inserts run without a transaction, so each row commits on its own, and rows written
            // before a failure stay.
            for (int i = 0; i < saveValues.size(); i++) {
                ClassStatUnit su = saveValues.get(i);
                values.put("value", su.value);
                values.put("date", su.date);
                values.put("sID", su.sID);
                db.insert("statUnit", null, values);
            }
            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            try{db.close();}catch (Exception e){}
            // progress refers to the outer field, so if a newer addListValues call replaced it,
            // the task that finishes first dismisses the newer dialog.
            if (progress != null) progress.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progress != null) progress.dismiss();
            try{db.close();}catch (Exception e){}
        }

    }


    /**
     * Keeps rows with sDate <= date <= eDate and deletes all others in two statements; if the
     * first throws, the second is skipped. Unlike most methods, an exception from
     * getWritableDatabase reaches the caller.
     */
    public void deleteOutRange(long sDate, long eDate) {
        String query = "DELETE FROM statUnit where date<'" + sDate + "'";
        String query2 = "DELETE FROM statUnit where date>'" + eDate + "'";
        SQLiteDatabase database = this.getWritableDatabase();
        try {
            database.execSQL(query);
            database.execSQL(query2);

        } catch (Exception e) {
        }
        database.close();

    }

    /**
     * Same shape as getStats_PreviousNextVer5, but it also fills minmaxValues with the smallest
     * and largest in-range values. Nothing is caught, so database errors reach the caller.
     */
    public ArrayList<ClassStatUnit> getStats_PreviousNext_(long sDate, long eDate, ClassMinMax minmaxValues) {
        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM statUnit where date>='" + sDate + "' and date<='" + eDate + "'";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // Both bounds start at the first value, which is why the else-if is enough afterwards;
            // with no row in range, minmaxValues is left as passed in. Example: 5, 3 and 8 give
            // min 3 and max 8.
            minmaxValues.max = minmaxValues.min = cursor.getDouble(1);
            do {
                double val = cursor.getDouble(1);
                ClassStatUnit su = new ClassStatUnit(cursor.getLong(3), val, cursor.getLong(2));
                su.ID = cursor.getInt(0);
                list.add(su);
                if (val < minmaxValues.min) minmaxValues.min = val;
                else if (val > minmaxValues.max) minmaxValues.max = val;
            } while (cursor.moveToNext());
        }
        cursor.close();

        //for next & previous values
        selectQuery = "SELECT  * FROM statUnit where date<'" + sDate + "'";
        cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToLast()) {
            ClassStatUnit su = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
            su.ID = cursor.getInt(0);
            list.add(0, su);
        }
        cursor.close();

        selectQuery = "SELECT  * FROM statUnit where date>'" + eDate + "'";
        cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            ClassStatUnit su = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
            su.ID = cursor.getInt(0);
            list.add(su);
        }
        cursor.close();


        database.close();
        return list;

    }

    public long getValuesCount() {// get number of stored values
        SQLiteDatabase database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM statUnit";
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Counts by running SELECT * and reading the cursor's row count.
        long count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }


    /**
     * startIndex and stopIndex are compared with the date column, so they are dates, not
     * positions, and results come newest first. Filter 0 includes stopIndex, while filters 1 to 6
     * exclude it; codes outside 1 to 6 fall back to filter 0. Example: filter 5 with 10 and 20
     * keeps values from 10 to 20 inclusive; filter 6 with the same bounds keeps values below 10 or
     * above 20.
     */
    public ArrayList<ClassStatUnit> getPartOfStatsWithFilter(long startIndex, long stopIndex, int filter_v1, double filter_val1, double filter_val2) {// get Stats for date>= sDate and date<eDate
        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM statUnit where date>='" + startIndex + "' and date<='" + stopIndex + "' ORDER BY date DESC";
            switch (filter_v1) {// 0-none , 1- <= val , 2- < val , 3- >= val , 4- > val , 5- >=val1 and <=val2 , 6- <val1 OR >val2
                case 1:
                    selectQuery = "SELECT  * FROM statUnit where date>='" + startIndex + "' and date<'" + stopIndex + "' and value<='" + filter_val1 + "' ORDER BY date DESC";
                    break;
                case 2:
                    selectQuery = "SELECT  * FROM statUnit where date>='" + startIndex + "' and date<'" + stopIndex + "' and value<'" + filter_val1 + "' ORDER BY date DESC";
                    break;
                case 3:
                    selectQuery = "SELECT  * FROM statUnit where date>='" + startIndex + "' and date<'" + stopIndex + "' and value>='" + filter_val1 + "' ORDER BY date DESC";
                    break;
                case 4:
                    selectQuery = "SELECT  * FROM statUnit where date>='" + startIndex + "' and date<'" + stopIndex + "' and value>'" + filter_val1 + "' ORDER BY date DESC";
                    break;
                case 5:
                    selectQuery = "SELECT  * FROM statUnit where date>='" + startIndex + "' and date<'" + stopIndex + "' and value>='" + filter_val1 + "' and value<='" + filter_val2 + "' ORDER BY date DESC";
                    break;
                case 6:
                    selectQuery = "SELECT  * FROM statUnit where date>='" + startIndex + "' and date<'" + stopIndex + "' and (value<'" + filter_val1 + "' or value>'" + filter_val2 + "') ORDER BY date DESC";
                    break;
            }
            Cursor cursor = database.rawQuery(selectQuery, null);
            // The transaction wraps only the cursor reading and is always marked successful; any
            // exception returns whatever the list holds at that point.
            database.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ClassStatUnit val = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                    val.ID = cursor.getInt(0);
                    list.add(val);
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {
        }
        return list;

    }


    /**
     * Returns at most limit rows, newest date first, with the same filter codes as
     * getPartOfStatsWithFilter but no date range.
     */
    public ArrayList<ClassStatUnit> getStatsWithLimit(int limit, int filter_v1, double filter_val1, double filter_val2) {
        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM statUnit ORDER BY date DESC LIMIT'" + limit + "'";
            switch (filter_v1) {// 0-none , 1- <= val , 2- < val , 3- >= val , 4- > val , 5- >=val1 and <=val2 , 6- <val1 OR >val2
                case 1:
                    selectQuery = "SELECT  * FROM statUnit where value<='" + filter_val1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 2:
                    selectQuery = "SELECT  * FROM statUnit where value<'" + filter_val1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 3:
                    selectQuery = "SELECT  * FROM statUnit where value>='" + filter_val1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 4:
                    selectQuery = "SELECT  * FROM statUnit where value>'" + filter_val1 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 5:
                    selectQuery = "SELECT  * FROM statUnit where value>='" + filter_val1 + "' and value<='" + filter_val2 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
                case 6:
                    // Without parentheses the OR still forms the whole WHERE condition, because
                    // ORDER BY and LIMIT apply to the result as a whole.
                    selectQuery = "SELECT  * FROM statUnit where value<'" + filter_val1 + "' or value>'" + filter_val2 + "' ORDER BY date DESC LIMIT'" + limit + "'";
                    break;
            }
            Cursor cursor = database.rawQuery(selectQuery, null);
            database.beginTransaction();
            if (cursor.moveToFirst()) {
                do {
                    ClassStatUnit val = new ClassStatUnit(cursor.getLong(3), cursor.getDouble(1), cursor.getLong(2));
                    val.ID = cursor.getInt(0);
                    list.add(val);
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();

            database.close();
        } catch (Exception e) {
        }
        return list;

    }


    /**
     * Changes only the value of the row whose ID matches su.ID; date and sID stay. Returns the
     * number of rows updated, or 0 when the ID is absent or an error occurs.
     */
    public long updateStatUnit(ClassStatUnit su) {
        long numberOfRowsUpdated = 0;
        try {
            SQLiteDatabase database = this.getWritableDatabase();
            try {

                ContentValues valuesPinMode = new ContentValues();
                valuesPinMode.put("value", su.value);

                numberOfRowsUpdated = database.update("statUnit", valuesPinMode, "ID = ?", new String[]{String.valueOf(su.ID)});
            } catch (Exception e) {
            }
            database.close();
        } catch (Exception e) {
        }
        return numberOfRowsUpdated;//return >0 if updated or 0 if nothing updated
    }


    /**
     * Deletes the rows whose IDs appear in the list, 100 IDs per DELETE statement, each in its own
     * transaction. A failure in one slice is shown as a toast, and the remaining slices still run.
     */
    public void deleteListValuesPart(ArrayList<ClassStatUnit> delete_list) {//Delete list by parts if list is too long.
        if (delete_list == null || delete_list.size() == 0) return;
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
            return;
        }

        final int sliceSize = 100;
        String[] deleteId = new String[sliceSize];
        int delCounter = 0;
        for (int i = 0; i < delete_list.size(); i++) {

            deleteId[delCounter] = delete_list.get(i).ID + "";
            delCounter++;
            if (delCounter == sliceSize || i == delete_list.size() - 1) {
                // TextUtils.join writes every slot of the array, so in a last, partial slice the
                // unfilled slots become the word null, which matches no ID. Example: 250 units
                // give slices of 100, 100 and 50, the last joined with 50 null entries.
                String deleteIDs = TextUtils.join(", ", deleteId);
                try {
                    db.beginTransaction();
                    db.execSQL(String.format("DELETE FROM statUnit WHERE " + "ID" + " IN (%s);", deleteIDs));
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (SQLException e) {
                    PublicVoids.showToast(ActivityMain.appContext, e.getMessage());
                } catch (Exception e) {
                    PublicVoids.showToast(ActivityMain.appContext, e.getMessage());
                }

                // A fresh array clears the previous slice's IDs before the next slice is filled.
                deleteId = new String[sliceSize];
                delCounter = 0;
            }
        }
        db.close();
    }

    /**
     * Only non-null units dated after the row that the unordered SELECT returns last are inserted,
     * all in one transaction. Returns -1 for a null list, 0 for an empty list or when the database
     * cannot be opened, and otherwise the number of rows whose insert returned a positive ID.
     */
    public int insertStatUnitList(ArrayList<ClassStatUnit> list) {//insert values newer than the last stored date and return number of inserted values
        if (list == null) return -1;
        if (list.size() == 0) return 0;

        int insert_counter = 0;
        SQLiteDatabase database;
        try {
            database = this.getWritableDatabase();
        } catch (Exception e) {
            return 0;
        }
        // With an empty table, maxDate stays 0, so every unit with a positive date is inserted.
        long maxDate = 0;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM statUnit";
            cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToLast()) {
                maxDate = cursor.getLong(2);
            }
        } catch (Exception e) {
        }


        try {
            if (cursor != null) cursor.close();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (int i = 0; i < list.size(); i++) {
                ClassStatUnit su = list.get(i);
                // Example: with maxDate 1000 and units dated 900, 1000 and 1100, only the 1100
                // unit is inserted.
                if (su != null && su.date > maxDate) {
                    values.put("value", su.value);
                    values.put("date", su.date);
                    values.put("sID", su.sID);
                    long id = database.insert("statUnit", null, values);
                    if (id > 0) {
                        insert_counter++;
                    }

                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {
            return insert_counter;
        }
        return insert_counter;
    }


    /**
     * Groups the readings between sDate and eDate into fixed buckets and returns one unit per
     * bucket, holding the mean value and the bucket start date. Modes 1 to 4 use 10, 15, 20 and 30
     * minute buckets, mode 5 hourly, 6 four-hour, 7 twelve-hour and 8 daily ones. Mode 0 returns
     * the raw rows of the range.
     */
    public ArrayList<ClassStatUnit> createAverageListVer5(int avgMode, long sDate, long eDate) {
        Calendar calStart = Calendar.getInstance();
        calStart.setTimeInMillis(sDate);
        // The start is floored to a whole minute and the end raised to its last millisecond before
        // the mode widens them.
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTimeInMillis(eDate);
        calEnd.set(Calendar.SECOND, 59);
        calEnd.set(Calendar.MILLISECOND, 999);
        // align the date range to the averaging interval
        switch (avgMode) {
            case 1:
                // Example for mode 1: start 14:07:30 becomes 14:00:00.000; end 14:07:30 becomes
                // 14:00:59.999, and adding 19 minutes gives 14:19:59.999, which takes in the whole
                // following 10-minute bucket as well. Modes 2 to 4 add 29, 39 and 59 minutes in
                // the same way.
                calStart.set(Calendar.MINUTE, calStart.get(Calendar.MINUTE) / 10 * 10);
                calEnd.set(Calendar.MINUTE, calEnd.get(Calendar.MINUTE) / 10 * 10);
                calEnd.add(Calendar.MINUTE, 19);
                break;
            case 2:
                calStart.set(Calendar.MINUTE, calStart.get(Calendar.MINUTE) / 15 * 15);
                calEnd.set(Calendar.MINUTE, calEnd.get(Calendar.MINUTE) / 15 * 15);
                calEnd.add(Calendar.MINUTE, 29);
                break;
            case 3:
                calStart.set(Calendar.MINUTE, calStart.get(Calendar.MINUTE) / 20 * 20);
                calEnd.set(Calendar.MINUTE, calEnd.get(Calendar.MINUTE) / 20 * 20);
                calEnd.add(Calendar.MINUTE, 39);
                break;
            case 4:
                calStart.set(Calendar.MINUTE, calStart.get(Calendar.MINUTE) / 30 * 30);
                calEnd.set(Calendar.MINUTE, calEnd.get(Calendar.MINUTE) / 30 * 30);
                calEnd.add(Calendar.MINUTE, 59);
                break;
            case 5:
                calStart.set(Calendar.MINUTE, 0);
                // Mode 5 moves the start to the top of its hour and the end to minute 59 of its
                // hour.
                calEnd.set(Calendar.MINUTE, 59);
                break;
            case 6:
                calStart.set(Calendar.MINUTE, 0);
                // Example for mode 6: start 13:25 becomes 12:00; end 13:25 becomes 12:59:59.999,
                // and adding 7 hours gives 19:59:59.999.
                calStart.set(Calendar.HOUR_OF_DAY, calStart.get(Calendar.HOUR_OF_DAY) / 4 * 4);
                calEnd.set(Calendar.MINUTE, 59);
                calEnd.set(Calendar.HOUR_OF_DAY, calEnd.get(Calendar.HOUR_OF_DAY) / 4 * 4);
                calEnd.add(Calendar.HOUR_OF_DAY, 7);
                break;
            case 7:
                calStart.set(Calendar.MINUTE, 0);
                calStart.set(Calendar.HOUR_OF_DAY, calStart.get(Calendar.HOUR_OF_DAY) / 12 * 12);
                calEnd.set(Calendar.MINUTE, 59);
                calEnd.set(Calendar.HOUR_OF_DAY, calEnd.get(Calendar.HOUR_OF_DAY) / 12 * 12);
                calEnd.add(Calendar.HOUR_OF_DAY, 23);
                break;
            case 8:
                calStart.set(Calendar.MINUTE, 0);
                calStart.set(Calendar.HOUR_OF_DAY, 0);
                calEnd.set(Calendar.MINUTE, 59);
                calEnd.set(Calendar.HOUR_OF_DAY, 23);
                // Mode 8 runs from midnight of the start day to 23:59:59.999 of the day after the
                // end day.
                calEnd.add(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        ArrayList<ClassStatUnit> stats = getStats(calStart.getTimeInMillis(), calEnd.getTimeInMillis());
        if (avgMode == 0) return stats;

        ArrayList<ClassStatUnit> list = new ArrayList<ClassStatUnit>();
        // Only modes 1 to 8 set interval above 0.
        long interval;// milliseconds for modes 1-5, hours for modes 6-8
        switch (avgMode) {
            case 1:
                interval = 600000;
                break;
            case 2:
                interval = 900000;
                break;
            case 3:
                interval = 1200000;
                break;
            case 4:
                interval = 1800000;
                break;
            case 5:
                interval = 3600000;
                break;
            case 6:
                interval = 4;
                break;
            case 7:
                interval = 12;
                break;
            case 8:
                interval = 24;
                break;
            default:
                interval = 0;
                break;
        }

        // round every date down to the start of its interval
        Calendar cal = Calendar.getInstance();
        if (avgMode < 6) {
            for (int i = 0; i < stats.size(); i++) {
                ClassStatUnit su = stats.get(i);
                // Integer division floors the epoch milliseconds to a multiple of the interval,
                // counted from the epoch rather than from local midnight. Example with 600000:
                // 1000000123 becomes 999600000.
                su.date = su.date / interval * interval;
            }
        } else {
            for (int i = 0; i < stats.size(); i++) {
                ClassStatUnit su = stats.get(i);
                cal.setTimeInMillis(su.date);
                // Floors the local hour to a multiple of interval and clears the smaller fields;
                // with interval 24 every hour becomes 0, which is midnight of the same day.
                // Example with interval 4: 15:42 becomes 12:00.
                cal.set(Calendar.HOUR_OF_DAY, (int) ((int) (cal.get(Calendar.HOUR_OF_DAY) / interval) * interval));
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                su.date = cal.getTimeInMillis();
            }
        }

        // average the values that share the same rounded date
        ClassStatUnit avgUnit = null;
        // Units are merged only while consecutive rows share a rounded date; getStats does not
        // sort, so equal buckets that are not adjacent produce separate entries.
        int counter = 1;
        long lastDate = 0;
        for (int i = 0; i < stats.size(); i++) {
            ClassStatUnit su = stats.get(i);
            // Example: rounded dates A, A and B with values 2, 4 and 9 give A with 3 and B with 9.
            if (su.date != lastDate) {
                if (avgUnit != null) {
                    avgUnit.value = avgUnit.value / counter;
                    list.add(avgUnit);
                }
                // Averaged units get sID 1 and copy the bucket start date; the source units
                // themselves are not added to the result.
                avgUnit = new ClassStatUnit(1L, su.value, su.date);
                lastDate = avgUnit.date;
                counter = 1;
            } else {
                counter++;
                avgUnit.value += su.value;
            }
        }
        // Closes the last group, for which the loop never sees a date change.
        if (avgUnit != null) {
            avgUnit.value = avgUnit.value / counter;
            list.add(avgUnit);
        }

        for (int i = 0; i < list.size(); i++) {
            ClassStatUnit su = list.get(i);
            // Logs each bucket start date at error level under the tag statlog.
            Log.e("statlog", "===" + i + "    " + dateFormat.format(su.date));
        }
        // Empties the list returned by getStats, whose units had their dates rewritten above.
        stats.clear();
        return list;
    }


    /**
     * Empty because the constructor always passes version 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }


}
