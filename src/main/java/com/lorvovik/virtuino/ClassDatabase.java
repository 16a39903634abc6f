/*
 * Keeps a whole project in one SQLite file through SQLiteOpenHelper. onCreate builds the project,
 * settings and widget tables and seeds the single-row settings tables, and most later calls go
 * through a few private helpers that open a handle, run one statement and close it again. Objects
 * go in through the *Values builders, which turn each field into a ContentValues entry with
 * bitmaps as blobs and lists as JSON text. They come out through the cursorTo* readers, which walk
 * a row by column position into the data class's full constructor. Errors inside the database
 * calls are caught, so reads fall back to empty lists, null or defaults, and writes change
 * nothing.
 */
package com.lorvovik.virtuino;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project database. ActivityLoadSave saves a project by copying this file and loads one by
 * copying a project file over it, so every table of the project lives here. Every public method
 * opens and closes its own database handle.
 *
 * Widget tables keep their columns in the order of the data class's full constructor, so the
 * loaders read them by position (column 0 is ID). Lists are kept as JSON text and bitmaps as blobs.
 */
public class ClassDatabase extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper, which opens it in the app's database directory;
     * another name would make the helper open, and on first use create, a different and empty
     * project file.
     */
    static String databaseFilename = "virtuino2.db";
    /**
     * 1,048,576 (1024 × 1024); putBitmap passes it with every bitmap to
     * PublicVoids.getBitmapAsByteArray.
     */
    public static int megabyte = 1024 * 1024;
    Context context;

    public ClassDatabase(Context applicationcontext) {
        // Schema version is fixed at 1 and onUpgrade is empty, so a loaded project file must
        // already hold every table below.
        super(applicationcontext, databaseFilename, null, 1);
        context = applicationcontext;
    }

    /**
     * SQLiteOpenHelper calls this only when the file does not yet exist, on the first
     * getWritableDatabase or getReadableDatabase call. A file that already exists, such as a
     * copied project, never comes here, so its tables are used as they stand.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each CREATE TABLE fixes the column order that SELECT * returns and that the matching
        // cursor reader walks by position. A column added to a widget table must sit at the same
        // place in the table, the values builder and the reader's argument list.
        String query;
        //---------------------------------------------- project
        query = "CREATE TABLE panel ( ID INTEGER PRIMARY KEY, name TEXT, backgroundID int, refreshState int, backgroudType int, image blob, repeatState int, backgroundColor int, panelOrder int)";
        // ID is INTEGER PRIMARY KEY, so it is SQLite's rowid. No values builder in this class puts
        // an ID, so every insert takes max(ID)+1, and 1 in an empty table.
        database.execSQL(query);
        // cmdStart, cmdEnd and cmdQuestion come after the 26 columns that serverValues writes.
        // Only getServerCommandCharacters reads them, and an insert from insertServer leaves them
        // NULL, which getText turns into "".
        query = "CREATE TABLE server ( ID INTEGER PRIMARY KEY, type int, ip TEXT, port int, password TEXT, name TEXT, boardID int, refreshTime int, status int, channel TEXT, writeKey TEXT, bluetoothRefreshSec real, extraStatus int, alternativeIP TEXT, alternativePort int, boardID2 int, serverAtemptsPin int, serverConnectionPin int, serverConnectionValueConnect real, serverConnectionValueDisconnect real, connectionType int, allowUserSelect int, connectionMode int, closeDevice int, confirmation int, protocol int, boardV5_ID int, cmdStart TEXT, cmdEnd TEXT, cmdQuestion TEXT)";
        database.execSQL(query);
        // Rows are found by pinType, pin and serverID together in getOnePinSettings; delay holds
        // seconds and is turned into delayMills there.
        query = "CREATE TABLE serverPinSettings ( ID INTEGER PRIMARY KEY, pinType int, pin int, rec int, info TEXT, decimals int, serverID int, delay real)";
        database.execSQL(query);
        // memoryIndex is the V memory number. updateServerRetentiveValue finds rows by
        // memoryIndex, not by ID, and date is a long that ClassStartingPinInfo does not carry.
        query = "CREATE TABLE memoryInfo ( ID INTEGER PRIMARY KEY, memoryIndex int, type int, nicName TEXT, value real, date long, text TEXT, retentive int, allowUser int, userIntro TEXT, limitDown real, limitUP real, step real, digits int, maxChars int)";
        database.execSQL(query);
        // updateProjectSensors rewrites this table as a whole each time, so its IDs restart from 1
        // on every save.
        query = "CREATE TABLE projectSensor ( ID INTEGER PRIMARY KEY, type int, enable int, name TEXT)";
        database.execSQL(query);
        // A single row seeded with ID 1 by createFirstSettings. The app fields and the creator
        // fields share it, and each getter selects its own named columns, so the order of these
        // columns does not matter to them.
        query = "CREATE TABLE settings ( ID INTEGER PRIMARY KEY, createSortcut int, appName TEXT, projectName TEXT, appImage blob, welcomeMessage TEXT, orientation int, hideUnlock int, activationCheckStatus int, emptyViewer int, projectCreatorState int, projectTitle TEXT, creatorName TEXT, creatorInfo TEXT, creatorEmail TEXT, creatorURL TEXT, creatorImage blob)";
        database.execSQL(query);
        // A single row, ID 1, read and written by getUserSettings and updateUserSettings.
        query = "CREATE TABLE userSettings ( ID INTEGER PRIMARY KEY, keepScreenON int, autoConnectOnStartup int)";
        database.execSQL(query);
        // Key-value store for main-screen settings. One key can hold an int, a text or both in the
        // same row, since setSetting updates the row of an existing key and leaves the other value
        // column alone.
        query = "CREATE TABLE mainSettings ( ID INTEGER PRIMARY KEY, settingKey TEXT, valueInt int, valueText TEXT)";
        database.execSQL(query);
        // createFirstSettings seeds two rows, for levels 1 and 2; nothing in this class inserts or
        // deletes password rows afterwards.
        query = "CREATE TABLE password ( ID INTEGER PRIMARY KEY, password TEXT, level int, type int, status int)";
        database.execSQL(query);
        // Phone contacts; receive, send and receiveCalls are stored as ints.
        query = "CREATE TABLE people ( ID INTEGER PRIMARY KEY, name TEXT, number TEXT, receive int, send int, receiveCalls int)";
        database.execSQL(query);
        // E-mail recipients, read and written through cursorToEmailUser and emailUserValues.
        query = "CREATE TABLE emailUser ( ID INTEGER PRIMARY KEY, name TEXT, email TEXT, receive int, send int)";
        database.execSQL(query);
        // A single row, ID 1, seeded with three empty strings.
        query = "CREATE TABLE emailSettings ( ID INTEGER PRIMARY KEY, emailAccount TEXT, emailPassword TEXT, emailTheme TEXT)";
        database.execSQL(query);
        // date is a long, passed as given by insertEmailMessage; deleteAllEmailMessages empties
        // the table.
        query = "CREATE TABLE emailMessage ( ID INTEGER PRIMARY KEY, message TEXT, date long, status int)";
        database.execSQL(query);
        //---------------------------------------------- widgets
        query = "CREATE TABLE button ( ID INTEGER PRIMARY KEY, serverID int, pin int, pinMode int, panelID int, imageNormal blob, imagePushed blob, imageDisabled blob, imageNormalOn blob, x real, y real, size int, actionDownParams TEXT, actionUpParams TEXT, actionLongClickParams TEXT, disabledPinMode int, disabledPin int, command TEXT, returnInfo int, reference TEXT, limitDown real, limitUp real, decimal int, description TEXT, pushDelay real, viewOrder int, disabledServerID int, type int, value_ON real, value_OFF real, systemButtonAction int, link TEXT, selectedPanelID int, commandsList TEXT, popUpID int, passwordLevel int, passwordON int, passwordOFF int, passwordLong int, packageRun TEXT)";
        // Three ClassButtonActionParams go into actionDownParams, actionUpParams and
        // actionLongClickParams as JSON text, and commandsList holds a JSON array.
        database.execSQL(query);
        // Besides the two JSON lists, commandsList and ledStatesList, this row holds seven image
        // blobs, so digital-input rows are among the largest in the file.
        query = "CREATE TABLE digitalInput ( ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue int, x real, y real, size int, colorSet int, panelID int, off_to_on int, on_to_off int, delayON int, delayOFF int, returnInfo int, pinMode int, animation int, revert int, serverID int, alarmSwitch int, alarmState int, alarmDescription TEXT, alarmTheme int, alarmSystemTime int, alarmTime int, alarmOptions int, commandsList TEXT, ledStatesList TEXT, imageOFF blob, imageON blob, imageDisable blob, imageAnimation1 blob, imageAnimation2 blob, imageAnimation3 blob, imageAnimation4 blob, animationDelay int, description TEXT, alarmDisableOnConnect int, smsDisableOnConnect int, sendSmsState int, sendEmailState int, viewOrder int, hideServerID int, hidePinMode int, hidePin int, hideValue real)";
        database.execSQL(query);
        // tempValue is real here, while the digitalInput table keeps it as int; the readers follow
        // each table with getDouble or getInt.
        query = "CREATE TABLE analogOutput ( ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue real, x real, y real, sizeX int, sizeY int, startValue real, endValue real, symbol TEXT, decimal int, colorSet int, border int, minDiv real, maxDiv real, textDiv real, middleDiv real, scaleDecimal int, returnInfo int, panelID int, command TEXT, showSetValue int, showScale int, pinMode int, serverID int, description TEXT, convert int, hideText int, hideEffe int, viewOrder int)";
        database.execSQL(query);
        // The last four columns are chart settings that are not fields of ClassComponentChart.
        query = "CREATE TABLE chart ( ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue real, x real, y real, sizeX int, sizeY int, startValue real, endValue real, symbol TEXT, decimal int, color int, border int, minDiv real, maxDiv real, textDiv real, middleDiv real, scaleDecimal int, panelID int, readTime int, pinMode int, serverID int, textSize int, storedTime real, description TEXT, convert int, viewOrder int, color1 int, color2 int, color3 int, color4 int, color5 int, color6 int, color7 int, color8 int, color9 int, storePerMillis long, storeIfChanged int, filename TEXT, recStatus int, multiplier real, filter int, minStoredValue real, maxStoredValue real, heightStatus int, chartType int, average int, timeWidth long)";
        // The chart reader stops at maxStoredValue, so the last four columns are reached only
        // through the single-column get and update methods of the chart section.
        database.execSQL(query);
        // The time counter has inputPin and inputMem in place of the pin and virtualMemory columns
        // the other widget tables use.
        query = "CREATE TABLE timeCounter ( ID INTEGER PRIMARY KEY, name TEXT, type int, inputPin int, inputMem int, anDig int, startValue real, endValue real, analogValue real, analogLowHigh int, digitalOnOff int, x real, y real, sizeX int, sizeY int, color int, border int, panelID int, showReset int, serverID int, description TEXT, viewOrder int)";
        database.execSQL(query);
        // count, startPosition and angle are ints that come straight from
        // ClassComponentSwitchSelector.
        query = "CREATE TABLE switchSelector ( ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, x real, y real, sizeX int, sizeY int, colorSet int, returnInfo int, panelID int, command TEXT, pinMode int, serverID int, count int, startPosition int, angle int, description TEXT, viewOrder int)";
        database.execSQL(query);
        // time1 and time2 are long columns; updateTime1 and updateTime2 write them one at a time.
        query = "CREATE TABLE timer ( ID INTEGER PRIMARY KEY, pin int, virtualMemory int, name TEXT, type int, tempValue int, x real, y real, size int, colorSet int, panelID int, command TEXT, returnInfo int, pinMode int, serverID int, activationOnStart int, time1 long, time2 long, description TEXT, viewOrder int)";
        database.execSQL(query);
        // programList holds a JSON array of program items, written by programListToString.
        query = "CREATE TABLE progTimer ( ID INTEGER PRIMARY KEY, pin int, name TEXT, type int, x real, y real, size int, colorSet int, panelID int, command TEXT, returnInfo int, pinMode int, serverID int, programList TEXT, disabledPinMode int, disabledPin int, buttonType int, programButtonTime int, modeButtonTime int, mode int, description TEXT, viewOrder int, disabledServerID int)";
        database.execSQL(query);
        // The picture itself is stored as a blob next to imgFilename, and loadImage can read that
        // blob alone.
        query = "CREATE TABLE image ( ID INTEGER PRIMARY KEY, x real, y real, width int, height int, panelID int, imgFilename TEXT, viewOrder int, image blob, visiblePinMode int, visiblePin int, visibleServerID int, compareState int, value1 real, value2 real)";
        database.execSQL(query);
        // Two bitmaps, the background and the button, are kept as blobs.
        query = "CREATE TABLE slider ( ID INTEGER PRIMARY KEY, pin int, pinMode int, type int, panelID int, serverID int, x real, y real, sizeX int, sizeY int, routeLength real, routeX real, routeY real, routeWidth real, routeColorDeactive int, routeColorActive int, buttonDX real, startValue real, endValue real, symbol TEXT, decimal int, backgroundBmp blob, buttonBmp blob, smsCommand TEXT, referenceState int, referenceText TEXT, description TEXT, disabledPinMode int, disabledPin int, viewOrder int, disabledServerID int)";
        database.execSQL(query);
        // time1 and time2 are real here, unlike the long columns of the timer table, so fractions
        // of a second survive.
        query = "CREATE TABLE timerAdvanced ( ID INTEGER PRIMARY KEY, panelID int, type int, x real, y real, sizeX int, sizeY int, textColor int, align int, textFormat int, inputPinServerID int, inputPinMode int, inputPin int, inputPinOnState int, inputPinValue1 real, inputPinValue2 real, outputPinServerID int, outputPinMode int, outputPin int, disableServerID int, disablePinMode int, disablePin int, pauseServerID int, pausePinMode int, pausePin int, time1 real, time2 real, allowUserTimer1 int, allowUserTimer1Text TEXT, allowUserTimer2 int, allowUserTimer2Text TEXT, userDialogShowState int, userDialogServerID int, userDialogPinMode int, userDialogPin int, commandsList TEXT, viewOrder int)";
        database.execSQL(query);
        // x and y are int columns, and cursorToSecurityButton reads them with getInt.
        query = "CREATE TABLE securityButton ( ID INTEGER PRIMARY KEY, serverID int, pin int, pinMode int, panelID int, imageNormal blob, imagePushed blob, imageDisabled blob, imageNormalOn blob, x int, y int, size int, disabledPinMode int, disabledPin int, disabledServerID int, password TEXT, type int, changePasswordState int, returnInfo int, reference TEXT, commandsList TEXT, viewOrder int)";
        database.execSQL(query);
        // Value displays and text displays share this table; widgetType tells them apart.
        query = "CREATE TABLE valueDisplay ( ID INTEGER PRIMARY KEY, serverID int, pin int, pinMode int, panelID int, widgetType int, type int, x real, y real, sizeX real, sizeY real, startValue real, endValue real, refreshTime int, symbol TEXT, decimal int, useValueCustomFormat int, valueCustomFormat TEXT, dateFormat int, textHeight real, textX real, textY real, textColor int, textType int, fontID int, align int, borderSize real, borderColor int, borderCorner real, backgroundColor int, clickAction int, clickDelay real, passwordLevel int, multiplier real, hideServerID int, hidePinMode int, hidePin int, hideValue real, commandsList TEXT, userTextType int, userValueLimitUp real, userValueLimitDown real, userValueStep real, userValueDecimals int, userValueDialogIntro TEXT, textLength int, serverType int, viewOrder int)";
        // One table for two views means one loader, getAllValueDisplays; callers split the list by
        // widgetType.
        database.execSQL(query);
        // The pop-up editor has sizeX only and no sizeY column.
        query = "CREATE TABLE popUpValueEditor ( ID INTEGER PRIMARY KEY, panelID int, type int, popUpID int, x real, y real, sizeX real, serverID int, pinMode int, pin int, serverType int, multiplier real, hourCorrection int, userTextType int, userValueDialogIntro TEXT, userValueLimitUp real, userValueLimitDown real, userValueStep real, userValueDecimals int, textLength int, viewOrder int)";
        database.execSQL(query);
        // One output pin and three input pins, each with its own server, pin mode, pin and refresh
        // time.
        query = "CREATE TABLE function ( ID INTEGER PRIMARY KEY, panelID int, x real, y real, sizeX int, functionText TEXT, serverID int, pinMode int, pin int, decimal int, input1ServerID int, input1PinMode int, input1Pin int, refreshTime1 int, input2ServerID int, input2PinMode int, input2Pin int, refreshTime2 int, input3ServerID int, input3PinMode int, input3Pin int, refreshTime3 int, viewOrder int)";
        database.execSQL(query);

        // Seeding runs inside onCreate, so it happens once per new file and not for a project file
        // copied in later.
        createFirstSettings(database);
    }

    /**
     * Seeds the single-row tables (each row gets ID 1, which the updates rely on) and the two
     * password levels, since nothing else inserts those rows.
     */
    private void createFirstSettings(SQLiteDatabase database) {
        // A fresh ContentValues for each table, since insert writes every key the map holds as a
        // column of that table.
        ContentValues values = new ContentValues();
        values.put("createSortcut", 0);
        values.put("appName", "");
        values.put("projectName", "");
        values.putNull("appImage");
        values.put("welcomeMessage", "");
        values.put("orientation", -1);          // ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        values.put("hideUnlock", 0);
        values.put("activationCheckStatus", 0);
        // 1 makes isEmpryViewer true until disableEmptyViewer writes 0.
        values.put("emptyViewer", 1);
        values.put("projectCreatorState", 0);
        values.put("projectTitle", "");
        values.put("creatorName", "");
        values.put("creatorInfo", "");
        values.put("creatorEmail", "");
        values.put("creatorURL", "");
        values.putNull("creatorImage");
        // The settings table is empty here, so this row gets ID 1, which every row-1 getter and
        // update uses. If it were absent, the getters return their defaults and the updates change
        // nothing.
        database.insert("settings", null, values);

        values = new ContentValues();
        values.put("keepScreenON", 0);
        values.put("autoConnectOnStartup", 0);
        // Also the first row of its table, so ID 1, as getUserSettings and updateUserSettings
        // expect.
        database.insert("userSettings", null, values);

        values = new ContentValues();
        values.put("emailAccount", "");
        values.put("emailPassword", "");
        values.put("emailTheme", "");
        // ID 1, the row getEmailUserSettings and updateEmailUserSettings read and write.
        database.insert("emailSettings", null, values);

        // The password table is empty, so level 1 gets ID 1 and level 2 gets ID 2; each row starts
        // with an empty password, type 0 and status 0.
        for (int level = 1; level <= 2; level++) {
            values = new ContentValues();
            values.put("password", "");
            values.put("level", level);
            values.put("type", 0);
            values.put("status", 0);
            database.insert("password", null, values);
        }
    }

    /**
     * With the version fixed at 1 this runs only for an opened file whose stored version is lower,
     * and then it changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    //==============================================================================================
    //  private helpers
    //==============================================================================================

    /**
     * Text column read as "" when it holds NULL.
     */
    private String getText(Cursor cursor, int index) {
        // Cursor.getString gives null for a NULL column. Readers pass text straight into
        // constructors, so this keeps NULL text, for example a column an insert never set, from
        // reaching the objects as null.
        String s = cursor.getString(index);
        if (s == null) return "";
        return s;
    }

    /**
     * A null bitmap becomes NULL rather than an empty blob, so getBitmap gives null back and the
     * round trip keeps "no image".
     */
    private void putBitmap(ContentValues values, String column, Bitmap bitmap) {
        if (bitmap == null) values.putNull(column);
        else values.put(column, PublicVoids.getBitmapAsByteArray(bitmap, megabyte));
    }

    /**
     * Cursor.getBlob gives null for a NULL column, so PublicVoids.getImage is called only when
     * bytes are stored.
     */
    private Bitmap getBitmap(Cursor cursor, int index) {
        byte[] blob = cursor.getBlob(index);
        if (blob == null) return null;
        return PublicVoids.getImage(blob);
    }

    /**
     * Selection arguments are always strings. SQLite applies the INTEGER affinity of columns such
     * as ID, panelID, type and memoryIndex to the bound text, so "5" matches the stored integer 5.
     */
    private static String[] idArgs(int ID) {
        return new String[]{String.valueOf(ID)};
    }

    /**
     * Returns the new row ID, -1 when SQLiteDatabase.insert fails, 0 when an exception is caught.
     */
    private long insertRow(String table, ContentValues values) {
        // Starts at 0 so a caught exception returns 0. Row IDs handed out by insert start at 1, so
        // a result below 1 means no row was added.
        long rowId = 0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            rowId = database.insert(table, null, values);
            // Each helper closes its handle; the next call opens one again through the same
            // SQLiteOpenHelper.
            database.close();
        } catch (Exception e) {}
        return rowId;
    }

    /**
     * Only the columns present in values change, which is how the single-column helpers below
     * leave the rest of the row alone. An ID with no row changes nothing and raises nothing.
     */
    private void updateRow(String table, ContentValues values, int ID) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.update(table, values, "ID = ?", idArgs(ID));
            database.close();
        } catch (Exception e) {}
    }

    /**
     * Deleting a row that is already gone changes nothing, so a second call is harmless.
     */
    private void deleteRow(String table, int ID) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.delete(table, "ID = ?", idArgs(ID));
            database.close();
        } catch (Exception e) {}
    }

    /**
     * The four typed helpers differ only in the ContentValues.put overload: int and long reach
     * SQLite as INTEGER, double as REAL and String as TEXT.
     */
    private void updateIntColumn(String table, int ID, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, values, ID);
    }

    private void updateLongColumn(String table, int ID, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, values, ID);
    }

    private void updateDoubleColumn(String table, int ID, String column, double value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, values, ID);
    }

    private void updateTextColumn(String table, int ID, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        updateRow(table, values, ID);
    }

    /**
     * Floats from a drag are written to x and y as given. Most widget readers read them back with
     * getDouble; cursorToSecurityButton uses getInt.
     */
    private void updatePosition(String table, int ID, float x, float y) {
        ContentValues values = new ContentValues();
        values.put("x", x);
        values.put("y", y);
        updateRow(table, values, ID);
    }

    /**
     * Reads one int column of one row; defaultValue when there is no such row or the value is NULL.
     */
    private int getIntColumn(String table, int ID, String column, int defaultValue) {
        // table and column are joined into the SQL text and only the ID is bound, so callers pass
        // fixed names from this class.
        int value = defaultValue;
        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT " + column + " FROM " + table + " WHERE ID = ?", idArgs(ID));
            // moveToFirst is false for a missing row, and isNull covers a column an insert never
            // set. A chart's heightStatus right after insert_chart is such a column, so
            // getChartHeightStatus returns the default 0.
            if (cursor.moveToFirst() && !cursor.isNull(0)) value = cursor.getInt(0);
            cursor.close();
            database.close();
        } catch (Exception e) {}
        return value;
    }

    private long getLongColumn(String table, int ID, String column, long defaultValue) {
        // Same steps as getIntColumn with a long, used for columns such as timeWidth that may
        // exceed the int range.
        long value = defaultValue;
        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT " + column + " FROM " + table + " WHERE ID = ?", idArgs(ID));
            if (cursor.moveToFirst() && !cursor.isNull(0)) value = cursor.getLong(0);
            cursor.close();
            database.close();
        } catch (Exception e) {}
        return value;
    }

    /**
     * No default argument: a missing row, a NULL value and a stored "" all give "".
     */
    private String getTextColumn(String table, int ID, String column) {
        String value = "";
        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT " + column + " FROM " + table + " WHERE ID = ?", idArgs(ID));
            if (cursor.moveToFirst()) value = getText(cursor, 0);
            cursor.close();
            database.close();
        } catch (Exception e) {}
        return value;
    }

    /**
     * Builds one object from the current cursor row.
     */
    private interface RowReader<T> {
        /**
         * An implementation reads only the current row and must not move the cursor; getRows does
         * the moving.
         */
        T read(Cursor cursor);
    }

    /**
     * Every row of the query, in its order. Rows read before an exception stay in the list.
     */
    private <T> ArrayList<T> getRows(String query, String[] args, RowReader<T> reader) {
        // Reading runs in an inner try, so an exception thrown by a reader still lets cursor.close
        // and database.close run before the outer catch.
        ArrayList<T> list = new ArrayList<>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery(query, args);
            try {
                // moveToFirst is false for an empty result, which leaves the list empty but never
                // null.
                if (cursor.moveToFirst()) {
                    do {
                        list.add(reader.read(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {}
            cursor.close();
            database.close();
        } catch (Exception e) {}
        return list;
    }

    /**
     * The widget rows of one panel, ordered by viewOrder then ID.
     */
    private <T> ArrayList<T> getPanelRows(String table, int panelID, RowReader<T> reader) {
        // Rows with equal viewOrder fall back to ID order. For example, rows (ID 7, viewOrder 0),
        // (ID 3, viewOrder 0) and (ID 2, viewOrder 1) come back as 3, 7, 2.
        return getRows("SELECT * FROM " + table + " WHERE panelID = ? ORDER BY viewOrder, ID", idArgs(panelID), reader);
    }

    /**
     * The first row of the query, or null.
     */
    private <T> T getOneRow(String query, String[] args, RowReader<T> reader) {
        // Every row of the query is read before the first is taken. The queries by ID match at
        // most one row, since ID is the primary key.
        ArrayList<T> list = getRows(query, args, reader);
        if (list.size() > 0) return list.get(0);
        return null;
    }

    //---------------------------------------------- JSON lists

    /**
     * transfer array list ClassCommand to String ("[]" for an empty or null list)
     */
    private String commandsListToString(ArrayList<ClassCommand> commandsList) {
        // Each command becomes one JSON object with the 13 keys below, in list order. For example,
        // a list of two commands gives a two-element array, which jsonStringToCommandsList turns
        // back into two commands.
        JSONArray array = new JSONArray();
        if (commandsList == null) return array.toString();
        for (int i = 0; i < commandsList.size(); i++) {
            ClassCommand command = commandsList.get(i);
            JSONObject obj = new JSONObject();
            // JSONObject.put throws for a NaN or infinite double, so such a command is left out of
            // the array while the others are kept.
            try {
                // These key names must match the ones jsonStringToCommandsList reads; renaming a
                // key on one side only drops every command at load.
                obj.put("serverID", command.serverID);
                obj.put("pinMode", command.pinMode);
                obj.put("pin", command.pin);
                obj.put("commandValue", command.commandValue);
                obj.put("compareState", command.compareState);
                obj.put("compareValue1", command.compareValue1);
                obj.put("compareValue2", command.compareValue2);
                obj.put("serverType", command.serverType);
                obj.put("valueSetState", command.valueSetState);
                obj.put("limitUp", command.limitUp);
                obj.put("limitDown", command.limitDown);
                obj.put("type", command.type);
                obj.put("timeIndex", command.timeIndex);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * transfer string to array ClassCommand (never null)
     */
    private ArrayList<ClassCommand> jsonStringToCommandsList(String jsonString) {
        ArrayList<ClassCommand> list = new ArrayList<>();
        if (PublicVoids.isJSONValid(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // getInt and getDouble throw when a key is missing or is not a number. The
                    // catch below then returns the commands built so far, so in a three-item array
                    // whose second item lacks timeIndex only the first command survives.
                    list.add(new ClassCommand(obj.getInt("serverID"), obj.getInt("pinMode"), obj.getInt("pin"),
                            obj.getDouble("commandValue"), obj.getInt("compareState"), obj.getDouble("compareValue1"),
                            obj.getDouble("compareValue2"), obj.getInt("serverType"), obj.getInt("valueSetState"),
                            obj.getDouble("limitUp"), obj.getDouble("limitDown"), obj.getInt("type"), obj.getInt("timeIndex")));
                }
            } catch (JSONException e) {
                return list;
            }
        }
        return list;
    }

    /**
     * transfer ClassButtonActionParams to String ("" for null)
     */
    private String actionParamsToString(ClassButtonActionParams params) {
        // "" for null. The reader gives null for text it cannot parse as an object, so a missing
        // params object survives the round trip as null.
        if (params == null) return "";
        JSONObject obj = new JSONObject();
        try {
            // The six keys written here are all required by jsonStringToActionParams.
            obj.put("actionType", params.actionType);
            obj.put("value", params.value);
            obj.put("step", params.step);
            obj.put("delay", params.delay);
            obj.put("decimal", params.decimal);
            obj.put("title", params.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * transfer string to ClassButtonActionParams (null when the text holds none)
     */
    private ClassButtonActionParams jsonStringToActionParams(String jsonString) {
        if (!PublicVoids.isJSONValid(jsonString)) return null;
        try {
            JSONObject obj = new JSONObject(jsonString);
            // All six keys must be present and of the right kind; if one is missing the whole
            // params object comes back as null rather than with a default.
            return new ClassButtonActionParams(obj.getInt("actionType"), obj.getDouble("value"), obj.getDouble("step"),
                    obj.getInt("delay"), obj.getInt("decimal"), obj.getString("title"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * transfer array list ClassLedState to String
     */
    private String ledStatesListToString(ArrayList<ClassLedState> states) {
        // Four keys per state, in list order; a null list gives "[]".
        JSONArray array = new JSONArray();
        if (states == null) return array.toString();
        for (int i = 0; i < states.size(); i++) {
            ClassLedState state = states.get(i);
            JSONObject obj = new JSONObject();
            // A NaN or infinite compare value makes put throw, and only that state is left out.
            try {
                obj.put("stateType", state.stateType);
                obj.put("compareType", state.compareType);
                obj.put("compareValue1", state.compareValue1);
                obj.put("compareValue2", state.compareValue2);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * transfer string to array ClassLedState (never null)
     */
    private ArrayList<ClassLedState> jsonStringToLedStatesList(String jsonString) {
        ArrayList<ClassLedState> list = new ArrayList<>();
        if (PublicVoids.isJSONValid(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // A missing or non-numeric key throws and the catch below returns the states
                    // read before it.
                    list.add(new ClassLedState(obj.getInt("stateType"), obj.getInt("compareType"),
                            obj.getDouble("compareValue1"), obj.getDouble("compareValue2")));
                }
            } catch (JSONException e) {
                return list;
            }
        }
        return list;
    }

    /**
     * transfer array list ClassProgTimerProgramItem to String (time is computed at run time)
     */
    private String programListToString(ArrayList<ClassProgTimerProgramItem> programList) {
        // The program items become objects with hour, minute, second, event and a days array. A
        // null list gives "[]", as updateProgTimerProgram relies on.
        JSONArray array = new JSONArray();
        if (programList == null) return array.toString();
        for (int i = 0; i < programList.size(); i++) {
            ClassProgTimerProgramItem item = programList.get(i);
            JSONObject obj = new JSONObject();
            try {
                obj.put("hour", item.hour);
                obj.put("minute", item.minute);
                obj.put("second", item.second);
                obj.put("event", item.event);
                JSONArray days = new JSONArray();
                // Every entry of item.days is written, whatever its length; the reader keeps only
                // the first seven.
                for (int d = 0; d < item.days.length; d++) days.put(item.days[d]);
                obj.put("days", days);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * transfer string to array ClassProgTimerProgramItem (never null)
     */
    private ArrayList<ClassProgTimerProgramItem> jsonStringToProgramList(String jsonString) {
        ArrayList<ClassProgTimerProgramItem> list = new ArrayList<>();
        if (PublicVoids.isJSONValid(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    JSONArray daysArray = obj.getJSONArray("days");
                    // Seven slots, all 0 at first. A stored [1, 1, 0] becomes {1, 1, 0, 0, 0, 0,
                    // 0}, and entries past the seventh are ignored.
                    int[] days = new int[]{0, 0, 0, 0, 0, 0, 0};
                    for (int d = 0; d < 7 && d < daysArray.length(); d++) days[d] = daysArray.getInt(d);
                    // A missing key in any item throws and ends the loop; the catch returns the
                    // items read before it.
                    list.add(new ClassProgTimerProgramItem(obj.getInt("hour"), obj.getInt("minute"), obj.getInt("second"),
                            obj.getInt("event"), days));
                }
            } catch (JSONException e) {
                return list;
            }
        }
        return list;
    }

    //==============================================================================================
    //  panels
    //==============================================================================================

    private ContentValues panelValues(ClassPanel panel) {
        // No ID is put, so an insert takes a new rowid and an update keeps the row's ID.
        ContentValues values = new ContentValues();
        values.put("name", panel.name);
        values.put("backgroundID", panel.backgroundID);
        values.put("refreshState", panel.refreshState);
        values.put("backgroudType", panel.backgroudType);
        putBitmap(values, "image", panel.image);
        values.put("repeatState", panel.repeatState);
        values.put("backgroundColor", panel.backgroundColor);
        values.put("panelOrder", panel.panelOrder);
        return values;
    }

    private ClassPanel cursorToPanel(Cursor c) {
        // Column 0 is ID, read directly, and i starts at 1. Java evaluates the arguments left to
        // right, so each i++ moves one column on: name 1, backgroundID 2, refreshState 3,
        // backgroudType 4, image 5, repeatState 6, backgroundColor 7, which leaves i at 8.
        int i = 1;
        ClassPanel panel = new ClassPanel(c.getInt(0), getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getBitmap(c, i++), c.getInt(i++), c.getInt(i++));
        // The constructor takes seven values after ID, so panelOrder, column 8, is set afterwards.
        panel.panelOrder = c.getInt(i);
        return panel;
    }

    public ArrayList<ClassPanel> getAllPanels() {
        // Panels come in panelOrder; equal panelOrder values fall back to ID order.
        return getRows("SELECT * FROM panel ORDER BY panelOrder, ID", null, this::cursorToPanel);
    }

    public long insertPanel(ClassPanel panel) {
        // A null panel returns 0 without opening the database.
        if (panel == null) return 0;
        return insertRow("panel", panelValues(panel));
    }

    public void updatePanel(ClassPanel panel) {
        if (panel == null) return;
        // The row is chosen by panel.ID, so a panel that was never inserted changes no row.
        updateRow("panel", panelValues(panel), panel.ID);
    }

    /**
     * Deletes the panel and every widget row of that panel.
     */
    public void deletePanel(int panelID) {
        // These are the 15 widget tables created in onCreate. A new widget table has to be added
        // here, or its rows stay behind after their panel is deleted.
        String[] tables = {"button", "digitalInput", "analogOutput", "chart", "timeCounter", "switchSelector", "timer",
                "progTimer", "image", "slider", "timerAdvanced", "securityButton", "valueDisplay", "popUpValueEditor", "function"};
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.delete("panel", "ID = ?", idArgs(panelID));
            // One handle serves the panel row and all widget deletes; a table with no rows for the
            // panel changes nothing.
            for (String table : tables) database.delete(table, "panelID = ?", idArgs(panelID));
            database.close();
        } catch (Exception e) {}
    }

    //==============================================================================================
    //  servers and server-side data
    //==============================================================================================

    private ContentValues serverValues(ClassServer s) {
        // The three cmd columns are not written here, so updateServer leaves them as they are and
        // insertServer leaves them NULL.
        ContentValues values = new ContentValues();
        values.put("type", s.type);
        values.put("ip", s.ip);
        values.put("port", s.port);
        values.put("password", s.password);
        values.put("name", s.name);
        values.put("boardID", s.boardID);
        values.put("refreshTime", s.refreshTime);
        values.put("status", s.status);
        values.put("channel", s.channel);
        values.put("writeKey", s.writeKey);
        values.put("bluetoothRefreshSec", s.bluetoothRefreshSec);
        values.put("extraStatus", s.extraStatus);
        values.put("alternativeIP", s.alternativeIP);
        values.put("alternativePort", s.alternativePort);
        values.put("boardID2", s.boardID2);
        values.put("serverAtemptsPin", s.serverAtemptsPin);
        values.put("serverConnectionPin", s.serverConnectionPin);
        values.put("serverConnectionValueConnect", s.serverConnectionValueConnect);
        values.put("serverConnectionValueDisconnect", s.serverConnectionValueDisconnect);
        values.put("connectionType", s.connectionType);
        values.put("allowUserSelect", s.allowUserSelect);
        values.put("connectionMode", s.connectionMode);
        values.put("closeDevice", s.closeDevice);
        values.put("confirmation", s.confirmation);
        values.put("protocol", s.protocol);
        values.put("boardV5_ID", s.boardV5_ID);
        return values;
    }

    /**
     * A plain record built with the 27-argument constructor (which needs ActivityMain.appContext).
     */
    private ClassServer cursorToServer(Cursor c) {
        // Columns 1 to 26 are read in table order; for example column 11, bluetoothRefreshSec, is
        // the first getDouble. The cmd columns, 27 to 29, are not read.
        int i = 1;
        return new ClassServer(c.getInt(0), c.getInt(i++), getText(c, i++), c.getInt(i++), getText(c, i++), getText(c, i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), getText(c, i++), getText(c, i++), c.getDouble(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++));
    }

    public long insertServer(ClassServer record) {
        // A null record returns 0 without opening the database.
        if (record == null) return 0;
        return insertRow("server", serverValues(record));
    }

    public void updateServer(ClassServer record) {
        if (record == null) return;
        updateRow("server", serverValues(record), record.ID);
    }

    public void deleteServer(int ID) {
        // Only the server row is removed. Widget rows that name this server keep their serverID
        // until one of the clear methods writes -1.
        deleteRow("server", ID);
    }

    /**
     * The server record with this ID, or null.
     */
    public ClassServer getOneServer(int serverID) {
        // The first row of the query, which for an ID match is the only one.
        return getOneRow("SELECT * FROM server WHERE ID = ?", idArgs(serverID), this::cursorToServer);
    }

    /**
     * listType 5 gives only the servers of type 5; any other list type gives every server.
     */
    public ArrayList<ClassServer> getAllServers(int listType) {
        // The type is bound as the string "5" through idArgs, which the INTEGER affinity of the
        // type column turns back into 5.
        if (listType == 5)
            return getRows("SELECT * FROM server WHERE type = ? ORDER BY ID", idArgs(5), this::cursorToServer);
        return getRows("SELECT * FROM server ORDER BY ID", null, this::cursorToServer);
    }

    /**
     * The server's type, 0 when there is no such server.
     */
    public int getServerType(int serverID) {
        return getIntColumn("server", serverID, "type", 0);
    }

    /**
     * The server's name, "" when there is no such server.
     */
    public String getServerName(int serverID) {
        return getTextColumn("server", serverID, "name");
    }

    /**
     * Never null; an empty string keeps the app's default character.
     */
    public ClassCommandSpecialChars getServerCommandCharacters(int serverID) {
        // The three columns are selected by name, so they are indexes 0 to 2 here, and NULL
        // becomes "".
        ClassCommandSpecialChars chars = getOneRow("SELECT cmdStart, cmdEnd, cmdQuestion FROM server WHERE ID = ?", idArgs(serverID),
                c -> new ClassCommandSpecialChars(getText(c, 0), getText(c, 1), getText(c, 2)));
        // A missing server also gives three empty strings rather than null.
        if (chars == null) chars = new ClassCommandSpecialChars("", "", "");
        return chars;
    }

    /**
     * Stores the paired Bluetooth device's name and address in the server record.
     */
    public void updateServerBluetoothUserSettings(int ID, String name, String ip) {
        // Only name and ip change; every other server column keeps its value.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("ip", ip);
        updateRow("server", values, ID);
    }

    /**
     * One entry per server record with serverConnectionPin >= 0.
     */
    public ArrayList<ClassServerConnectionPinData> getAllServerConnectionPins() {
        // The filter serverConnectionPin >= 0 leaves out servers with a negative pin, for example
        // -1.
        return getRows("SELECT ID, serverConnectionPin, serverConnectionValueConnect, serverConnectionValueDisconnect FROM server WHERE serverConnectionPin >= 0 ORDER BY ID", null,
                c -> new ClassServerConnectionPinData(c.getInt(0), c.getInt(1), c.getDouble(2), c.getDouble(3)));
    }

    /**
     * Stores the value and date of a retentive analog memory. May run on a server thread, so every
     * exception is swallowed.
     */
    public void updateServerRetentiveValue(int pin, double value, long date) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("value", value);
            values.put("date", date);
            // Every row whose memoryIndex equals pin is updated; when no row has that index
            // nothing changes and nothing is inserted.
            database.update("memoryInfo", values, "memoryIndex = ?", idArgs(pin));
            database.close();
        } catch (Exception e) {}
    }

    /**
     * One unit per memory index without gaps: list index i is memory V i. Indexes with no row get
     * value 0.
     */
    public ArrayList<ClassValueUnit> getServerStartingValues() {
        ArrayList<ClassValueUnit> list = new ArrayList<>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            // Rows come in memoryIndex order, and for a repeated index the lowest ID comes first,
            // which is the row that is kept.
            Cursor cursor = database.rawQuery("SELECT ID, memoryIndex, value, date, retentive FROM memoryInfo WHERE memoryIndex >= 0 ORDER BY memoryIndex, ID", null);
            if (cursor.moveToFirst()) {
                do {
                    // Gaps are filled before the row is placed. For rows with indexes 0, 2, 2 and
                    // 5 the list gets: 0 from its row, 1 as filler, 2 from the first of its rows,
                    // the second 2 skipped, 3 and 4 as fillers, 5 from its row, six units in all.
                    int memoryIndex = cursor.getInt(1);
                    while (list.size() < memoryIndex) list.add(new ClassValueUnit(0.0, 0));
                    // A second row for the same index is skipped.
                    if (list.size() == memoryIndex) {
                        // ID and isRetentive are set only on units built from a row; the filler
                        // units keep what the two-argument constructor gives them.
                        ClassValueUnit unit = new ClassValueUnit(cursor.getDouble(2), cursor.getLong(3));
                        unit.ID = cursor.getInt(0);
                        unit.isRetentive = cursor.getInt(4);
                        list.add(unit);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.close();
        } catch (Exception e) {}
        return list;
    }

    private ClassStartingPinInfo cursorToStartingPinInfo(Cursor c) {
        ClassStartingPinInfo info = new ClassStartingPinInfo();
        // Column 0, the row ID, goes to ID_, which saveStartingPinInfo tests to choose between
        // insert and update.
        info.ID_ = c.getInt(0);
        info.memoryIndex = c.getInt(1);
        info.type = c.getInt(2);
        info.nicName = getText(c, 3);
        info.value = c.getDouble(4);
        // column 5 is date, which ClassStartingPinInfo does not hold
        info.text = getText(c, 6);
        info.retentive = c.getInt(7);
        info.allowUser = c.getInt(8);
        info.userIntro = getText(c, 9);
        info.limitDown = c.getDouble(10);
        info.limitUP = c.getDouble(11);
        info.step = c.getDouble(12);
        info.digits = c.getInt(13);
        info.maxChars = c.getInt(14);
        return info;
    }

    /**
     * The memory start-value rows, ordered by memory index.
     */
    public ArrayList<ClassStartingPinInfo> getAllStartingPinInfo() {
        // Rows with a negative memoryIndex are left out, as in getServerStartingValues.
        return getRows("SELECT * FROM memoryInfo WHERE memoryIndex >= 0 ORDER BY memoryIndex, ID", null, this::cursorToStartingPinInfo);
    }

    /**
     * Inserts the row when ID_ <= 0, else updates it. The stored date is kept on update.
     */
    public void saveStartingPinInfo(ClassStartingPinInfo info) {
        // A null argument returns without opening the database.
        if (info == null) return;
        ContentValues values = new ContentValues();
        values.put("memoryIndex", info.memoryIndex);
        values.put("type", info.type);
        values.put("nicName", info.nicName);
        values.put("value", info.value);
        values.put("text", info.text);
        values.put("retentive", info.retentive);
        values.put("allowUser", info.allowUser);
        values.put("userIntro", info.userIntro);
        values.put("limitDown", info.limitDown);
        values.put("limitUP", info.limitUP);
        values.put("step", info.step);
        values.put("digits", info.digits);
        values.put("maxChars", info.maxChars);
        // ID_ 0 or below inserts a new row; a positive ID_, say 12, rewrites row 12 with these
        // values.
        if (info.ID_ <= 0) {
            // A new row starts with date 0; updates do not put date, so the stored one stays.
            values.put("date", 0L);
            insertRow("memoryInfo", values);
        } else updateRow("memoryInfo", values, info.ID_);
    }

    public void deleteStartingPinInfo(int ID) {
        deleteRow("memoryInfo", ID);
    }

    /**
     * The project's phone sensors; the filter argument (-1 at the only caller) does not narrow the
     * list.
     */
    public ArrayList<ClassDeviceSensor> getAllProjectSensors(int filter) {
        // Columns 1 to 3 (type, enable, name) are read; the row ID is not passed to
        // ClassDeviceSensor.
        return getRows("SELECT * FROM projectSensor ORDER BY ID", null,
                c -> new ClassDeviceSensor(c.getInt(1), c.getInt(2), getText(c, 3)));
    }

    /**
     * Replaces the project's phone sensors with the list.
     */
    public void updateProjectSensors(ArrayList<ClassDeviceSensor> list) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            // All rows go before the new ones are inserted. Row IDs then restart at 1 and follow
            // the list order, which is the order getAllProjectSensors returns.
            database.delete("projectSensor", null, null);
            // With a null list the loop throws after the delete, so the table is left empty and
            // the exception is caught.
            for (ClassDeviceSensor sensor : list) {
                ContentValues values = new ContentValues();
                values.put("type", sensor.type);
                values.put("enable", sensor.enable);
                values.put("name", sensor.name);
                database.insert("projectSensor", null, values);
            }
            database.close();
        } catch (Exception e) {}
    }

    /**
     * The recording settings of one server pin; never null (a default object when there is no row).
     * delayMills and dbFilename are filled from the row.
     */
    public ClassVirtuinoServerPinSettings getOnePinSettings(int pinType, int pin, int serverID, int boardID, int boardID2) {
        // The three values are bound in the order of the placeholders: pinType, pin, serverID.
        // With several matching rows the first returned is used.
        ClassVirtuinoServerPinSettings settings = getOneRow(
                "SELECT * FROM serverPinSettings WHERE pinType = ? AND pin = ? AND serverID = ?",
                new String[]{String.valueOf(pinType), String.valueOf(pin), String.valueOf(serverID)},
                c -> new ClassVirtuinoServerPinSettings(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), getText(c, 4),
                        c.getInt(5), c.getInt(6), c.getDouble(7)));
        // No row gives ID -1, rec 0, empty info, decimals 0 and delay 0 for the pin asked about.
        if (settings == null) settings = new ClassVirtuinoServerPinSettings(-1, pinType, pin, 0, "", 0, serverID, 0);
        // delay in seconds becomes milliseconds, and the cast drops the fraction: 1.5 gives 1500,
        // 0.0004 gives 0.
        settings.delayMills = (long) (settings.delay * 1000);
        // dbFilename is computed each time from the five arguments and is never stored in this
        // table.
        settings.dbFilename = ActivityMain.getStorageFilename(pinType, pin, serverID, boardID, boardID2);
        return settings;
    }

    //==============================================================================================
    //  project and application settings (row 1)
    //==============================================================================================

    /**
     * Never null; projectName is at least "".
     */
    public ClassAppSettings getAppSettings() {
        // The five columns are selected by name, so indexes 0 to 4 follow this list and not the
        // table order.
        ClassAppSettings settings = getOneRow("SELECT createSortcut, appName, projectName, appImage, welcomeMessage FROM settings WHERE ID = ?", idArgs(1),
                c -> new ClassAppSettings(c.getInt(0), getText(c, 1), getText(c, 2), getBitmap(c, 3), getText(c, 4)));
        // A missing row gives a zero, empty-text object with no image.
        if (settings == null) settings = new ClassAppSettings(0, "", "", null, "");
        return settings;
    }

    public void updateAppSettings(ClassAppSettings settings) {
        if (settings == null) return;
        ContentValues values = new ContentValues();
        values.put("createSortcut", settings.createSortcut);
        values.put("appName", settings.appName);
        values.put("projectName", settings.projectName);
        // A null appImage is stored as NULL, clearing any earlier image.
        putBitmap(values, "appImage", settings.appImage);
        values.put("welcomeMessage", settings.welcomeMessage);
        updateRow("settings", values, 1);
    }

    public int getOrientation() {
        // -1 as the default matches the value seeded by createFirstSettings.
        return getIntColumn("settings", 1, "orientation", -1);
    }

    public int gethideUnlock() {
        // 0 when the row is missing or the column is NULL.
        return getIntColumn("settings", 1, "hideUnlock", 0);
    }

    public void updatehideUnlock(int hideUnlock) {
        // Writes row 1 only; no other settings column changes.
        updateIntColumn("settings", 1, "hideUnlock", hideUnlock);
    }

    public void setActivationCheckStatus(int status) {
        // activationCheckStatus has no getter in this class; this writes row 1 only.
        updateIntColumn("settings", 1, "activationCheckStatus", status);
    }

    /**
     * True while no project has been loaded into a viewer (seeded true).
     */
    public boolean isEmpryViewer() {
        // The default 1 also makes this true when row 1 is missing.
        return getIntColumn("settings", 1, "emptyViewer", 1) == 1;
    }

    public void disableEmptyViewer() {
        // Writes 0, so isEmpryViewer is false from then on for this file.
        updateIntColumn("settings", 1, "emptyViewer", 0);
    }

    /**
     * Never null.
     */
    public ClassCreatorSettings getCreatorSettings() {
        // Seven columns by name, indexes 0 to 6; creatorImage is the only bitmap.
        ClassCreatorSettings settings = getOneRow("SELECT projectCreatorState, projectTitle, creatorName, creatorInfo, creatorEmail, creatorURL, creatorImage FROM settings WHERE ID = ?", idArgs(1),
                c -> new ClassCreatorSettings(c.getInt(0), getText(c, 1), getText(c, 2), getText(c, 3), getText(c, 4), getText(c, 5), getBitmap(c, 6)));
        // A missing row gives state 0, five empty strings and no image.
        if (settings == null) settings = new ClassCreatorSettings(0, "", "", "", "", "", null);
        return settings;
    }

    /**
     * Writes the fields that About shows: title, creator name, creator info and logo.
     */
    public void updateCreatorSettings(ClassCreatorSettings settings) {
        // There is no null test here, so the argument must not be null. projectCreatorState,
        // creatorEmail and creatorURL keep their stored values.
        ContentValues values = new ContentValues();
        values.put("projectTitle", settings.projectTitle);
        values.put("creatorName", settings.creatorName);
        values.put("creatorInfo", settings.creatorInfo);
        putBitmap(values, "creatorImage", settings.creatorImage);
        updateRow("settings", values, 1);
    }

    /**
     * Never null (0/0 when the row is missing).
     */
    public ClassUserSettings getUserSettings() {
        // Two columns by name; a missing row gives 0 for both.
        ClassUserSettings settings = getOneRow("SELECT keepScreenON, autoConnectOnStartup FROM userSettings WHERE ID = ?", idArgs(1),
                c -> new ClassUserSettings(c.getInt(0), c.getInt(1)));
        if (settings == null) settings = new ClassUserSettings(0, 0);
        return settings;
    }

    public void updateUserSettings(ClassUserSettings settings) {
        // A null argument returns without opening the database.
        if (settings == null) return;
        ContentValues values = new ContentValues();
        values.put("keepScreenON", settings.keepScreenON);
        values.put("autoConnectOnStartup", settings.autoConnectOnStartup);
        updateRow("userSettings", values, 1);
    }

    /**
     * Main-screen settings kept by key; defaultValue when the key has no int value.
     */
    public int getSettingInt(String key, int defaultValue) {
        // ORDER BY ID picks the earliest row of the key. The reader returns null for a NULL
        // valueInt, so a key set only through setSettingText also gives defaultValue.
        Integer value = getOneRow("SELECT valueInt FROM mainSettings WHERE settingKey = ? ORDER BY ID", new String[]{key},
                c -> c.isNull(0) ? null : c.getInt(0));
        // null means either no row for the key or a NULL value; both end here.
        if (value == null) return defaultValue;
        return value;
    }

    public void setSettingInt(String key, int value) {
        ContentValues values = new ContentValues();
        // Only valueInt is put, so an existing row keeps its valueText.
        values.put("valueInt", value);
        setSetting(key, values);
    }

    /**
     * defaultValue when the key has no text value.
     */
    public String getSettingText(String key, String defaultValue) {
        // getString is null for NULL, which gives defaultValue; a stored "" comes back as "", not
        // as the default.
        String value = getOneRow("SELECT valueText FROM mainSettings WHERE settingKey = ? ORDER BY ID", new String[]{key},
                c -> c.getString(0));
        if (value == null) return defaultValue;
        return value;
    }

    public void setSettingText(String key, String value) {
        ContentValues values = new ContentValues();
        // Only valueText is put, so an existing row keeps its valueInt.
        values.put("valueText", value);
        setSetting(key, values);
    }

    /**
     * Updates the key's row, or inserts one when the key is new.
     */
    private void setSetting(String key, ContentValues values) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            // update returns the number of rows changed. The first setSettingInt("a", 3) finds
            // none and inserts; the next call for "a" updates that row.
            int rows = database.update("mainSettings", values, "settingKey = ?", new String[]{key});
            if (rows == 0) {
                // The key is put only for the insert, so an update never rewrites settingKey.
                values.put("settingKey", key);
                database.insert("mainSettings", null, values);
            }
            database.close();
        } catch (Exception e) {}
    }

    //==============================================================================================
    //  passwords, people, e-mail
    //==============================================================================================

    /**
     * Every password row (levels 1 and 2 exist from creation), by level. The list is the same in
     * edit and run mode.
     */
    public ArrayList<ClassPassword> getAllPasswords(boolean editMode) {
        // Rows come by level, then ID; in a new file that is the level 1 row, then the level 2
        // row.
        return getRows("SELECT * FROM password ORDER BY level, ID", null,
                c -> new ClassPassword(c.getInt(0), getText(c, 1), c.getInt(2), c.getInt(3), c.getInt(4)));
    }

    public void updatePassword(ClassPassword ps) {
        // A null argument returns without opening the database.
        if (ps == null) return;
        ContentValues values = new ContentValues();
        values.put("password", ps.password);
        // level is written too, so a changed level moves the row in the order getAllPasswords
        // returns.
        values.put("level", ps.level);
        values.put("type", ps.type);
        values.put("status", ps.status);
        updateRow("password", values, ps.ID);
    }

    private ClassPeople cursorToPeople(Cursor c) {
        // Columns in table order: ID, name, number, receive, send, receiveCalls.
        return new ClassPeople(c.getInt(0), getText(c, 1), getText(c, 2), c.getInt(3), c.getInt(4), c.getInt(5));
    }

    private ContentValues peopleValues(ClassPeople p) {
        // No ID is put; the ID chooses the row in updatePeople.
        ContentValues values = new ContentValues();
        values.put("name", p.name);
        values.put("number", p.number);
        values.put("receive", p.receive);
        values.put("send", p.send);
        values.put("receiveCalls", p.receiveCalls);
        return values;
    }

    /**
     * Every person; the filter argument (-1 at the only caller) does not narrow the list.
     */
    public ArrayList<ClassPeople> getAllPeople(int filter) {
        // Rows come in ID order, which is the order they were inserted.
        return getRows("SELECT * FROM people ORDER BY ID", null, this::cursorToPeople);
    }

    /**
     * Never null: an empty person when the row is missing.
     */
    public ClassPeople getOnePeople(int ID) {
        ClassPeople person = getOneRow("SELECT * FROM people WHERE ID = ?", idArgs(ID), this::cursorToPeople);
        // The empty person keeps the ID asked for; passing it to updatePeople changes no row,
        // since none has that ID.
        if (person == null) person = new ClassPeople(ID, "", "", 0, 0, 0);
        return person;
    }

    public long insertPeople(ClassPeople person) {
        // A null person returns 0 without opening the database.
        if (person == null) return 0;
        return insertRow("people", peopleValues(person));
    }

    public void updatePeople(ClassPeople person) {
        if (person == null) return;
        // The row is chosen by person.ID; the ID column itself is not written.
        updateRow("people", peopleValues(person), person.ID);
    }

    private ClassEmailUser cursorToEmailUser(Cursor c) {
        // Columns in table order: ID, name, email, receive, send.
        return new ClassEmailUser(c.getInt(0), getText(c, 1), getText(c, 2), c.getInt(3), c.getInt(4));
    }

    private ContentValues emailUserValues(ClassEmailUser u) {
        // No ID is put, as with the other builders.
        ContentValues values = new ContentValues();
        values.put("name", u.name);
        values.put("email", u.email);
        values.put("receive", u.receive);
        values.put("send", u.send);
        return values;
    }

    /**
     * Every e-mail recipient; the filter argument (-1 at the only caller) does not narrow the list.
     */
    public ArrayList<ClassEmailUser> getAllEmailUsers(int filter) {
        // Rows in ID order, that is, insertion order.
        return getRows("SELECT * FROM emailUser ORDER BY ID", null, this::cursorToEmailUser);
    }

    /**
     * Never null: an empty recipient when the row is missing.
     */
    public ClassEmailUser getOneEmailUser(int ID) {
        ClassEmailUser user = getOneRow("SELECT * FROM emailUser WHERE ID = ?", idArgs(ID), this::cursorToEmailUser);
        // The empty recipient keeps the asked ID, as getOnePeople does.
        if (user == null) user = new ClassEmailUser(ID, "", "", 0, 0);
        return user;
    }

    public long insertEmailUser(ClassEmailUser user) {
        if (user == null) return 0;
        // A null recipient returns 0 without opening the database.
        return insertRow("emailUser", emailUserValues(user));
    }

    public void updateEmailuser(ClassEmailUser user) {
        if (user == null) return;
        // The row is chosen by user.ID.
        updateRow("emailUser", emailUserValues(user), user.ID);
    }

    /**
     * Never null; "" fields when the row is missing.
     */
    public ClassEmailUserSettings getEmailUserSettings() {
        // Three columns by name, indexes 0 to 2, each NULL read as "".
        ClassEmailUserSettings settings = getOneRow("SELECT emailAccount, emailPassword, emailTheme FROM emailSettings WHERE ID = ?", idArgs(1),
                c -> new ClassEmailUserSettings(getText(c, 0), getText(c, 1), getText(c, 2)));
        if (settings == null) settings = new ClassEmailUserSettings("", "", "");
        return settings;
    }

    public void updateEmailUserSettings(ClassEmailUserSettings settings) {
        if (settings == null) return;
        ContentValues values = new ContentValues();
        values.put("emailAccount", settings.emailAccount);
        values.put("emailPassword", settings.emailPassword);
        values.put("emailTheme", settings.emailTheme);
        // Row 1 is the only row of emailSettings, seeded by createFirstSettings.
        updateRow("emailSettings", values, 1);
    }

    /**
     * Every sent-mail record; the filter argument (-1 at the only caller) does not narrow the list.
     */
    public ArrayList<ClassEmailInfo> getAllEmailMessages(int filter) {
        // Columns in table order: ID, message, date as long, status.
        return getRows("SELECT * FROM emailMessage ORDER BY ID", null,
                c -> new ClassEmailInfo(c.getInt(0), getText(c, 1), c.getLong(2), c.getInt(3)));
    }

    public long insertEmailMessage(ClassEmailInfo info) {
        if (info == null) return 0;
        // No ID is put, so each message takes the next rowid.
        ContentValues values = new ContentValues();
        values.put("message", info.message);
        values.put("date", info.date);
        values.put("status", info.status);
        return insertRow("emailMessage", values);
    }

    public void deleteAllEmailMessages() {
        try {
            SQLiteDatabase database = getWritableDatabase();
            // A null where-clause deletes every row of emailMessage.
            database.delete("emailMessage", null, null);
            database.close();
        } catch (Exception e) {}
    }

    //==============================================================================================
    //  widgets
    //  Each type: values builder (every column but ID), cursor reader (full constructor), loader,
    //  insert, whole-row update, delete, position, viewOrder and clear server.
    //==============================================================================================

    //---------------------------------------------- button (1500)
    private ContentValues buttonValues(ClassComponentButton io) {
        // Keys follow the button table's column order, so this builder and cursorToButton can be
        // checked against each other entry by entry; ContentValues itself does not depend on the
        // order.
        ContentValues values = new ContentValues();
        values.put("serverID", io.serverID);
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("panelID", io.panelID);
        putBitmap(values, "imageNormal", io.imageNormal);
        putBitmap(values, "imagePushed", io.imagePushed);
        putBitmap(values, "imageDisabled", io.imageDisabled);
        putBitmap(values, "imageNormalOn", io.imageNormalOn);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        // A null params object is stored as "", which jsonStringToActionParams does not turn into
        // an object.
        values.put("actionDownParams", actionParamsToString(io.actionDownParams));
        values.put("actionUpParams", actionParamsToString(io.actionUpParams));
        values.put("actionLongClickParams", actionParamsToString(io.actionLongClickParams));
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("reference", io.reference);
        values.put("limitDown", io.limitDown);
        values.put("limitUp", io.limitUp);
        values.put("decimal", io.decimal);
        values.put("description", io.description);
        values.put("pushDelay", io.pushDelay);
        values.put("viewOrder", io.viewOrder);
        values.put("disabledServerID", io.disabledServerID);
        values.put("type", io.type);
        values.put("value_ON", io.value_ON);
        values.put("value_OFF", io.value_OFF);
        values.put("systemButtonAction", io.systemButtonAction);
        values.put("link", io.link);
        values.put("selectedPanelID", io.selectedPanelID);
        // Stored as a JSON array; a null list gives "[]".
        values.put("commandsList", commandsListToString(io.commandsList));
        values.put("popUpID", io.popUpID);
        values.put("passwordLevel", io.passwordLevel);
        values.put("passwordON", io.passwordON);
        values.put("passwordOFF", io.passwordOFF);
        values.put("passwordLong", io.passwordLong);
        values.put("packageRun", io.packageRun);
        return values;
    }

    private ClassComponentButton cursorToButton(Cursor c) {
        // Worked positions: columns 5 to 8 are the four bitmaps, 9 and 10 are x and y read with
        // getDouble, 11 is size, and 12 to 14 are the three action params.
        int i = 1;
        return new ClassComponentButton(c.getInt(0), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++),
                c.getDouble(i++), c.getDouble(i++), c.getInt(i++),
                jsonStringToActionParams(c.getString(i++)), jsonStringToActionParams(c.getString(i++)), jsonStringToActionParams(c.getString(i++)),
                c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++),
                getText(c, i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++),
                getText(c, i++),
                c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++),
                jsonStringToCommandsList(c.getString(i++)), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getText(c, i++));
    }

    public ArrayList<ClassComponentButton> getAllButtons(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("button", panelID, this::cursorToButton);
    }

    public long insertButton(ClassComponentButton io) {
        if (io == null) return 0;
        // A null button returns 0 without opening the database.
        return insertRow("button", buttonValues(io));
    }

    public void updateButton(ClassComponentButton io) {
        if (io == null) return;
        // Every column but ID is rewritten from the object, bitmaps included.
        updateRow("button", buttonValues(io), io.ID);
    }

    public void deleteButton(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("button", ID);
    }

    public void updateButtonPosition(int ID, float x, float y) {
        // Writes x and y only; the rest of the row stays.
        updatePosition("button", ID, x, y);
    }

    public void updateButton_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only; getAllButtons uses it to order the panel's buttons.
        updateIntColumn("button", ID, "viewOrder", viewOrder);
    }

    public void clearButtonServerID(int ID) {
        // Only serverID becomes -1; pin, pinMode and disabledServerID keep their values.
        updateIntColumn("button", ID, "serverID", -1);
    }

    //---------------------------------------------- digital input / LED (100)
    private ContentValues digIOValues(ClassComponentDigitalInput io) {
        // Seven bitmaps and two JSON lists, commandsList and ledStatesList, make up most of this
        // row's size.
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("colorSet", io.colorSet);
        values.put("panelID", io.panelID);
        values.put("off_to_on", io.off_to_on);
        values.put("on_to_off", io.on_to_off);
        values.put("delayON", io.delayON);
        values.put("delayOFF", io.delayOFF);
        values.put("returnInfo", io.returnInfo);
        values.put("pinMode", io.pinMode);
        values.put("animation", io.animation);
        values.put("revert", io.revert);
        values.put("serverID", io.serverID);
        values.put("alarmSwitch", io.alarmSwitch);
        values.put("alarmState", io.alarmState);
        values.put("alarmDescription", io.alarmDescription);
        values.put("alarmTheme", io.alarmTheme);
        values.put("alarmSystemTime", io.alarmSystemTime);
        values.put("alarmTime", io.alarmTime);
        values.put("alarmOptions", io.alarmOptions);
        values.put("commandsList", commandsListToString(io.commandsList));
        values.put("ledStatesList", ledStatesListToString(io.ledStatesList));
        putBitmap(values, "imageOFF", io.imageOFF);
        putBitmap(values, "imageON", io.imageON);
        putBitmap(values, "imageDisable", io.imageDisable);
        putBitmap(values, "imageAnimation1", io.imageAnimation1);
        putBitmap(values, "imageAnimation2", io.imageAnimation2);
        putBitmap(values, "imageAnimation3", io.imageAnimation3);
        putBitmap(values, "imageAnimation4", io.imageAnimation4);
        values.put("animationDelay", io.animationDelay);
        values.put("description", io.description);
        values.put("alarmDisableOnConnect", io.alarmDisableOnConnect);
        values.put("smsDisableOnConnect", io.smsDisableOnConnect);
        values.put("sendSmsState", io.sendSmsState);
        values.put("sendEmailState", io.sendEmailState);
        values.put("viewOrder", io.viewOrder);
        values.put("hideServerID", io.hideServerID);
        values.put("hidePinMode", io.hidePinMode);
        values.put("hidePin", io.hidePin);
        values.put("hideValue", io.hideValue);
        return values;
    }

    private ClassComponentDigitalInput cursorToDigIO(Cursor c) {
        int i = 1;
        // tempValue, column 5, is read with getInt, and x and y, columns 6 and 7, with getDouble,
        // following the column types of the digitalInput table.
        return new ClassComponentDigitalInput(c.getInt(0), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++),
                c.getInt(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++),
                c.getInt(i++),
                c.getInt(i++), c.getInt(i++),
                c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++),
                c.getInt(i++),
                c.getInt(i++), getText(c, i++),
                c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++),
                jsonStringToCommandsList(c.getString(i++)), jsonStringToLedStatesList(c.getString(i++)),
                getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++),
                c.getInt(i++), getText(c, i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++));
    }

    public ArrayList<ClassComponentDigitalInput> getAllDigIO(int panelID) {
        // Only rows of this panel, ordered by viewOrder then ID.
        return getPanelRows("digitalInput", panelID, this::cursorToDigIO);
    }

    /**
     * Stores the whole object, bitmaps included, whatever the flag (both callers pass 1).
     */
    public long insertDigIO(ClassComponentDigitalInput io, int flag) {
        if (io == null) return 0;
        return insertRow("digitalInput", digIOValues(io));
    }

    public void updateDigIO(ClassComponentDigitalInput io) {
        if (io == null) return;
        // Every column but ID is rewritten, bitmaps included.
        updateRow("digitalInput", digIOValues(io), io.ID);
    }

    public void deleteDigIo(int ID) {
        // Removes only this row; its bitmaps go with it.
        deleteRow("digitalInput", ID);
    }

    public void updateDigIOPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("digitalInput", ID, x, y);
    }

    public void updateDigIO_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("digitalInput", ID, "viewOrder", viewOrder);
    }

    public void clearDigitalInputServerID(int ID) {
        // Only serverID becomes -1; hideServerID keeps its value.
        updateIntColumn("digitalInput", ID, "serverID", -1);
    }

    //---------------------------------------------- regulator AO_400 (400)
    private ContentValues analogOutputValues(ClassComponentAnalogOutput io) {
        // Builds every column but ID from the object, in table order.
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        values.put("colorSet", io.colorSet);
        values.put("border", io.border);
        values.put("minDiv", io.minDiv);
        values.put("maxDiv", io.maxDiv);
        values.put("textDiv", io.textDiv);
        values.put("middleDiv", io.middleDiv);
        values.put("scaleDecimal", io.scaleDecimal);
        values.put("returnInfo", io.returnInfo);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("showSetValue", io.showSetValue);
        values.put("showScale", io.showScale);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("description", io.description);
        values.put("convert", io.convert);
        values.put("hideText", io.hideText);
        values.put("hideEffe", io.hideEffe);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentAnalogOutput cursorToAnalogOutput(Cursor c) {
        int i = 1;
        // tempValue, column 5, is read with getDouble here, because this table keeps it as real.
        return new ClassComponentAnalogOutput(c.getInt(0), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentAnalogOutput> getAll_AO_400(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("analogOutput", panelID, this::cursorToAnalogOutput);
    }

    public long insert_AO_400(ClassComponentAnalogOutput io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("analogOutput", analogOutputValues(io));
    }

    public void update_AO_400(ClassComponentAnalogOutput io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("analogOutput", analogOutputValues(io), io.ID);
    }

    public void delete_AO_400(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("analogOutput", ID);
    }

    public void update_AO_400_position(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("analogOutput", ID, x, y);
    }

    public void update_AO_400_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("analogOutput", ID, "viewOrder", viewOrder);
    }

    public void clearAnalogOutputServerID(int ID) {
        // Only serverID becomes -1.
        updateIntColumn("analogOutput", ID, "serverID", -1);
    }

    //---------------------------------------------- chart (600)
    /**
     * The four chart settings outside ClassComponentChart (heightStatus, chartType, average,
     * timeWidth) are not part of these values, so a whole-row update keeps them.
     */
    private ContentValues chartValues(ClassComponentChart io) {
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        values.put("color", io.color);
        values.put("border", io.border);
        values.put("minDiv", io.minDiv);
        values.put("maxDiv", io.maxDiv);
        values.put("textDiv", io.textDiv);
        values.put("middleDiv", io.middleDiv);
        values.put("scaleDecimal", io.scaleDecimal);
        values.put("panelID", io.panelID);
        values.put("readTime", io.readTime);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("textSize", io.textSize);
        values.put("storedTime", io.storedTime);
        values.put("description", io.description);
        values.put("convert", io.convert);
        values.put("viewOrder", io.viewOrder);
        values.put("color1", io.color1);
        values.put("color2", io.color2);
        values.put("color3", io.color3);
        values.put("color4", io.color4);
        values.put("color5", io.color5);
        values.put("color6", io.color6);
        values.put("color7", io.color7);
        values.put("color8", io.color8);
        values.put("color9", io.color9);
        values.put("storePerMillis", io.storePerMillis);
        values.put("storeIfChanged", io.storeIfChanged);
        values.put("filename", io.filename);
        values.put("recStatus", io.recStatus);
        values.put("multiplier", io.multiplier);
        values.put("filter", io.filter);
        values.put("minStoredValue", io.minStoredValue);
        values.put("maxStoredValue", io.maxStoredValue);
        return values;
    }

    private ClassComponentChart cursorToChart(Cursor c) {
        int i = 1;
        // Columns 1 to 46 are read, up to maxStoredValue; storePerMillis, column 39, is the only
        // getLong.
        return new ClassComponentChart(c.getInt(0), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++),
                getText(c, i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getLong(i++), c.getInt(i++), getText(c, i++), c.getInt(i++), c.getDouble(i++),
                c.getInt(i++), c.getDouble(i++), c.getDouble(i++));
    }

    public ArrayList<ClassComponentChart> getAllCharts(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("chart", panelID, this::cursorToChart);
    }

    public long insert_chart(ClassComponentChart io) {
        if (io == null) return 0;
        // The four extra columns start NULL, so their getters return 0 until they are written.
        return insertRow("chart", chartValues(io));
    }

    public void updateChart(ClassComponentChart io) {
        if (io == null) return;
        // A whole-row update keeps the four extra columns, since chartValues leaves them out.
        updateRow("chart", chartValues(io), io.ID);
    }

    public void deleteChart(int ID) {
        // The extra columns go with the row.
        deleteRow("chart", ID);
    }

    public void updateChartPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("chart", ID, x, y);
    }

    public void update_chart_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("chart", ID, "viewOrder", viewOrder);
    }

    public void clearChartServerID(int ID) {
        // Only serverID becomes -1.
        updateIntColumn("chart", ID, "serverID", -1);
    }

    /**
     * 0 = range from the settings, 1 = automatic (default 0).
     */
    public int getChartHeightStatus(int ID) {
        return getIntColumn("chart", ID, "heightStatus", 0);
    }

    public void updateChartHeightStatus(int ID, int heightStatus) {
        updateIntColumn("chart", ID, "heightStatus", heightStatus);
    }

    public int getChartType(int ID) {
        // 0 when the row is missing or chartType was never written.
        return getIntColumn("chart", ID, "chartType", 0);
    }

    public void updateChartType(int ID, int chartType) {
        updateIntColumn("chart", ID, "chartType", chartType);
    }

    public int getChartAverage(int ID) {
        // 0 when the row is missing or average was never written.
        return getIntColumn("chart", ID, "average", 0);
    }

    public void updateChartAverage(int ID, int average) {
        updateIntColumn("chart", ID, "average", average);
    }

    public long getChartTimeWidth(int ID) {
        // 0 when the row is missing or timeWidth was never written.
        return getLongColumn("chart", ID, "timeWidth", 0);
    }

    public void updateChartTimeWidth(int ID, long timeWidth) {
        updateLongColumn("chart", ID, "timeWidth", timeWidth);
    }

    public void updateChartFilename(int ID, String filename) {
        // Writes the text column filename only.
        updateTextColumn("chart", ID, "filename", filename);
    }

    public void updateChartRecStatus(int ID, int recStatus) {
        // Writes recStatus only.
        updateIntColumn("chart", ID, "recStatus", recStatus);
    }

    public void updateChartStorePerMillis(int ID, long storePerMillis) {
        // Writes storePerMillis only, as a long.
        updateLongColumn("chart", ID, "storePerMillis", storePerMillis);
    }

    //---------------------------------------------- time counter (800)
    private ContentValues timeCounterValues(ClassComponentTimeCounter io) {
        // Builds every column but ID from the object; there is no pin or pinMode column, only
        // inputPin and inputMem.
        ContentValues values = new ContentValues();
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("inputPin", io.inputPin);
        values.put("inputMem", io.inputMem);
        values.put("anDig", io.anDig);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("analogValue", io.analogValue);
        values.put("analogLowHigh", io.analogLowHigh);
        values.put("digitalOnOff", io.digitalOnOff);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("color", io.color);
        values.put("border", io.border);
        values.put("panelID", io.panelID);
        values.put("showReset", io.showReset);
        values.put("serverID", io.serverID);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTimeCounter cursorToTimeCounter(Cursor c) {
        int i = 1;
        // name is column 1 here, read before type, unlike most widget readers, which start with
        // pin.
        return new ClassComponentTimeCounter(c.getInt(0), getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentTimeCounter> getAllTimeCounters(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("timeCounter", panelID, this::cursorToTimeCounter);
    }

    public long insertTimeCounter(ClassComponentTimeCounter io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("timeCounter", timeCounterValues(io));
    }

    public void updateTimeCounter(ClassComponentTimeCounter io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("timeCounter", timeCounterValues(io), io.ID);
    }

    public void deleteTimeCounter(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("timeCounter", ID);
    }

    public void updateTimeCounter_position(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("timeCounter", ID, x, y);
    }

    public void updateTimeCounter_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("timeCounter", ID, "viewOrder", viewOrder);
    }

    public void clearTimeCounterServerID(int ID) {
        // Only serverID becomes -1.
        updateIntColumn("timeCounter", ID, "serverID", -1);
    }

    //---------------------------------------------- switch selector (900)
    private ContentValues switchSelectorValues(ClassComponentSwitchSelector io) {
        // Builds every column but ID from the object, in table order.
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("colorSet", io.colorSet);
        values.put("returnInfo", io.returnInfo);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("count", io.count);
        values.put("startPosition", io.startPosition);
        values.put("angle", io.angle);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentSwitchSelector cursorToSwitchSelector(Cursor c) {
        int i = 1;
        // x and y are columns 5 and 6 here, since this table has no tempValue column.
        return new ClassComponentSwitchSelector(c.getInt(0), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentSwitchSelector> getAllSwitchSelectors(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("switchSelector", panelID, this::cursorToSwitchSelector);
    }

    public long insert_switchSelector(ClassComponentSwitchSelector io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("switchSelector", switchSelectorValues(io));
    }

    public void updateSwitchSelector(ClassComponentSwitchSelector io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("switchSelector", switchSelectorValues(io), io.ID);
    }

    public void deleteSwitchSelector(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("switchSelector", ID);
    }

    public void updateSwitchSelectorPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("switchSelector", ID, x, y);
    }

    public void update_switchSelector_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("switchSelector", ID, "viewOrder", viewOrder);
    }

    public void clearSwitchSelectorServerID(int ID) {
        // Only serverID becomes -1.
        updateIntColumn("switchSelector", ID, "serverID", -1);
    }

    //---------------------------------------------- timer (1000)
    private ContentValues timerValues(ClassComponentTimer io) {
        // Builds every column but ID from the object, with time1 and time2 as they are held.
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("virtualMemory", io.virtualMemory);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("tempValue", io.tempValue);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("colorSet", io.colorSet);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("activationOnStart", io.activationOnStart);
        values.put("time1", io.time1);
        values.put("time2", io.time2);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTimer cursorToTimer(Cursor c) {
        int i = 1;
        // time1 and time2 are read with getLong, following their long columns.
        return new ClassComponentTimer(c.getInt(0), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getLong(i++), c.getLong(i++), getText(c, i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentTimer> getAllTimers(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("timer", panelID, this::cursorToTimer);
    }

    public long insertTimerComponent(ClassComponentTimer io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("timer", timerValues(io));
    }

    public void updateTimerComponent(ClassComponentTimer io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("timer", timerValues(io), io.ID);
    }

    public void deleteTimer(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("timer", ID);
    }

    public void updateTimerPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("timer", ID, x, y);
    }

    public void updateTimerComponent_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("timer", ID, "viewOrder", viewOrder);
    }

    public void clearTimerServerID(int ID) {
        // Only serverID becomes -1.
        updateIntColumn("timer", ID, "serverID", -1);
    }

    public void updateTime1(int ID, long time1) {
        // Writes time1 only, as a long.
        updateLongColumn("timer", ID, "time1", time1);
    }

    public void updateTime2(int ID, long time2) {
        // Writes time2 only, as a long.
        updateLongColumn("timer", ID, "time2", time2);
    }

    public void updateActivationOnStart(int ID, int activationOnStart) {
        // Writes activationOnStart only.
        updateIntColumn("timer", ID, "activationOnStart", activationOnStart);
    }

    //---------------------------------------------- program timer (1001)
    private ContentValues progTimerValues(ClassComponentProgTimer io) {
        // The program list is stored as one JSON text column through programListToString.
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("name", io.name);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("colorSet", io.colorSet);
        values.put("panelID", io.panelID);
        values.put("command", io.command);
        values.put("returnInfo", io.returnInfo);
        values.put("pinMode", io.pinMode);
        values.put("serverID", io.serverID);
        values.put("programList", programListToString(io.programList));
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("buttonType", io.buttonType);
        values.put("programButtonTime", io.programButtonTime);
        values.put("modeButtonTime", io.modeButtonTime);
        values.put("mode", io.mode);
        values.put("description", io.description);
        values.put("viewOrder", io.viewOrder);
        values.put("disabledServerID", io.disabledServerID);
        return values;
    }

    private ClassComponentProgTimer cursorToProgTimer(Cursor c) {
        int i = 1;
        // The program list, column 13, goes back through jsonStringToProgramList, so a damaged
        // text gives the items read before the damage.
        return new ClassComponentProgTimer(c.getInt(0), c.getInt(i++), getText(c, i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                jsonStringToProgramList(c.getString(i++)), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), getText(c, i++), c.getInt(i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentProgTimer> getAllProgTimers(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("progTimer", panelID, this::cursorToProgTimer);
    }

    public long insertProgTimerComponent(ClassComponentProgTimer io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("progTimer", progTimerValues(io));
    }

    public void updateProgTimerComponent(ClassComponentProgTimer io) {
        if (io == null) return;
        // The row is chosen by io.ID; programList is rewritten too.
        updateRow("progTimer", progTimerValues(io), io.ID);
    }

    public void deleteProgTimer(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("progTimer", ID);
    }

    public void updateProgTimerPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("progTimer", ID, x, y);
    }

    public void updateProgTimerComponent_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("progTimer", ID, "viewOrder", viewOrder);
    }

    public void clearProgTimerServerID(int ID) {
        // Only serverID becomes -1; disabledServerID keeps its value.
        updateIntColumn("progTimer", ID, "serverID", -1);
    }

    public void updateProgTimerMode(int ID, int mode) {
        // Writes mode only.
        updateIntColumn("progTimer", ID, "mode", mode);
    }

    /**
     * Replaces the whole program list (it may be empty).
     */
    public void updateProgTimerProgram(int ID, ArrayList<ClassProgTimerProgramItem> programList) {
        updateTextColumn("progTimer", ID, "programList", programListToString(programList));
    }

    //---------------------------------------------- image (1200)
    private ContentValues imageValues(ClassComponentImage io) {
        // The picture goes in as a blob next to imgFilename; a null image is stored as NULL.
        ContentValues values = new ContentValues();
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("width", io.width);
        values.put("height", io.height);
        values.put("panelID", io.panelID);
        values.put("imgFilename", io.imgFilename);
        values.put("viewOrder", io.viewOrder);
        putBitmap(values, "image", io.image);
        values.put("visiblePinMode", io.visiblePinMode);
        values.put("visiblePin", io.visiblePin);
        values.put("visibleServerID", io.visibleServerID);
        values.put("compareState", io.compareState);
        values.put("value1", io.value1);
        values.put("value2", io.value2);
        return values;
    }

    private ClassComponentImage cursorToImage(Cursor c) {
        int i = 1;
        // The picture, column 8, is decoded here, so every loaded image widget brings its bitmap
        // with it.
        return new ClassComponentImage(c.getInt(0), c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++), getBitmap(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++));
    }

    /**
     * The image field of each object holds the stored picture.
     */
    public ArrayList<ClassComponentImage> getAllImages(int panelID) {
        return getPanelRows("image", panelID, this::cursorToImage);
    }

    public long insertImage(ClassComponentImage io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("image", imageValues(io));
    }

    public void updateImage(ClassComponentImage io) {
        if (io == null) return;
        // The row is chosen by io.ID; the picture blob is rewritten too.
        updateRow("image", imageValues(io), io.ID);
    }

    public void deleteImage(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("image", ID);
    }

    public void updateImagePosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("image", ID, x, y);
    }

    public void updateImage_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("image", ID, "viewOrder", viewOrder);
    }

    /**
     * The stored picture of that image widget, or null.
     */
    public Bitmap loadImage(int ID) {
        // Only the image column is selected, so the other columns are not read. A missing row and
        // a NULL blob both give null.
        return getOneRow("SELECT image FROM image WHERE ID = ?", idArgs(ID), c -> getBitmap(c, 0));
    }

    //---------------------------------------------- slider (2100)
    private ContentValues sliderValues(ClassComponentSlider io) {
        // Two bitmaps, backgroundBmp and buttonBmp, go in as blobs; null ones as NULL.
        ContentValues values = new ContentValues();
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("type", io.type);
        values.put("panelID", io.panelID);
        values.put("serverID", io.serverID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("routeLength", io.routeLength);
        values.put("routeX", io.routeX);
        values.put("routeY", io.routeY);
        values.put("routeWidth", io.routeWidth);
        values.put("routeColorDeactive", io.routeColorDeactive);
        values.put("routeColorActive", io.routeColorActive);
        values.put("buttonDX", io.buttonDX);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        putBitmap(values, "backgroundBmp", io.backgroundBmp);
        putBitmap(values, "buttonBmp", io.buttonBmp);
        values.put("smsCommand", io.smsCommand);
        values.put("referenceState", io.referenceState);
        values.put("referenceText", io.referenceText);
        values.put("description", io.description);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("viewOrder", io.viewOrder);
        values.put("disabledServerID", io.disabledServerID);
        return values;
    }

    private ClassComponentSlider cursorToSlider(Cursor c) {
        int i = 1;
        // The bitmaps are columns 22 and 23, after decimal at column 21.
        return new ClassComponentSlider(c.getInt(0), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++), c.getDouble(i++),
                c.getDouble(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++), c.getDouble(i++),
                getText(c, i++), c.getInt(i++), getBitmap(c, i++), getBitmap(c, i++),
                getText(c, i++), c.getInt(i++), getText(c, i++), getText(c, i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentSlider> getAllSliders(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("slider", panelID, this::cursorToSlider);
    }

    public long insertSlider(ClassComponentSlider io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("slider", sliderValues(io));
    }

    public void updateSlider(ClassComponentSlider io) {
        if (io == null) return;
        // The row is chosen by io.ID; both bitmaps are rewritten too.
        updateRow("slider", sliderValues(io), io.ID);
    }

    public void deleteSlider(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("slider", ID);
    }

    public void updateSliderPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("slider", ID, x, y);
    }

    public void updateSlider_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("slider", ID, "viewOrder", viewOrder);
    }

    public void clearSliderServerID(int ID) {
        // Only serverID becomes -1; disabledServerID keeps its value.
        updateIntColumn("slider", ID, "serverID", -1);
    }

    //---------------------------------------------- advanced timer (2400)
    private ContentValues timerAdvancedValues(ClassComponentTimerAdvanced io) {
        // time1 and time2 go in as doubles, so a time of 2.5 seconds is kept with its fraction.
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("textColor", io.textColor);
        values.put("align", io.align);
        values.put("textFormat", io.textFormat);
        values.put("inputPinServerID", io.inputPinServerID);
        values.put("inputPinMode", io.inputPinMode);
        values.put("inputPin", io.inputPin);
        values.put("inputPinOnState", io.inputPinOnState);
        values.put("inputPinValue1", io.inputPinValue1);
        values.put("inputPinValue2", io.inputPinValue2);
        values.put("outputPinServerID", io.outputPinServerID);
        values.put("outputPinMode", io.outputPinMode);
        values.put("outputPin", io.outputPin);
        values.put("disableServerID", io.disableServerID);
        values.put("disablePinMode", io.disablePinMode);
        values.put("disablePin", io.disablePin);
        values.put("pauseServerID", io.pauseServerID);
        values.put("pausePinMode", io.pausePinMode);
        values.put("pausePin", io.pausePin);
        values.put("time1", io.time1);
        values.put("time2", io.time2);
        values.put("allowUserTimer1", io.allowUserTimer1);
        values.put("allowUserTimer1Text", io.allowUserTimer1Text);
        values.put("allowUserTimer2", io.allowUserTimer2);
        values.put("allowUserTimer2Text", io.allowUserTimer2Text);
        values.put("userDialogShowState", io.userDialogShowState);
        values.put("userDialogServerID", io.userDialogServerID);
        values.put("userDialogPinMode", io.userDialogPinMode);
        values.put("userDialogPin", io.userDialogPin);
        values.put("commandsList", commandsListToString(io.commandsList));
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentTimerAdvanced cursorToTimerAdvanced(Cursor c) {
        int i = 1;
        // x and y are read with getDouble and sizeX and sizeY with getInt; time1 and time2 are
        // columns 26 and 27.
        return new ClassComponentTimerAdvanced(c.getInt(0), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), getText(c, i++), c.getInt(i++), getText(c, i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                jsonStringToCommandsList(c.getString(i++)), c.getInt(i++));
    }

    public ArrayList<ClassComponentTimerAdvanced> getAllTimersAdvanced(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("timerAdvanced", panelID, this::cursorToTimerAdvanced);
    }

    public long insertTimerAdvanced(ClassComponentTimerAdvanced io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("timerAdvanced", timerAdvancedValues(io));
    }

    public void updateTimerAdvanced(ClassComponentTimerAdvanced io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("timerAdvanced", timerAdvancedValues(io), io.ID);
    }

    public void deleteTimerAdvanced(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("timerAdvanced", ID);
    }

    public void updateTimerAdvancedPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("timerAdvanced", ID, x, y);
    }

    public void updateTimerAdvanced_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("timerAdvanced", ID, "viewOrder", viewOrder);
    }

    /**
     * Clears inputPinServerID, the server the widget's clearServer tests.
     */
    public void clearTimerAdvancedServerID(int ID) {
        updateIntColumn("timerAdvanced", ID, "inputPinServerID", -1);
    }

    /**
     * time1 in seconds.
     */
    public void updateTime1_advanced(int ID, double time1) {
        updateDoubleColumn("timerAdvanced", ID, "time1", time1);
    }

    public void updateTime2_advanced(int ID, double time2) {
        // Writes time2 only, as a double in seconds.
        updateDoubleColumn("timerAdvanced", ID, "time2", time2);
    }

    //---------------------------------------------- security button (2600)
    private ContentValues securityButtonValues(ClassComponentSecurityButton io) {
        // Builds every column but ID; the four bitmaps go in as blobs or NULL.
        ContentValues values = new ContentValues();
        values.put("serverID", io.serverID);
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("panelID", io.panelID);
        putBitmap(values, "imageNormal", io.imageNormal);
        putBitmap(values, "imagePushed", io.imagePushed);
        putBitmap(values, "imageDisabled", io.imageDisabled);
        putBitmap(values, "imageNormalOn", io.imageNormalOn);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("size", io.size);
        values.put("disabledPinMode", io.disabledPinMode);
        values.put("disabledPin", io.disabledPin);
        values.put("disabledServerID", io.disabledServerID);
        values.put("password", io.password);
        values.put("type", io.type);
        values.put("changePasswordState", io.changePasswordState);
        values.put("returnInfo", io.returnInfo);
        values.put("reference", io.reference);
        values.put("commandsList", commandsListToString(io.commandsList));
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentSecurityButton cursorToSecurityButton(Cursor c) {
        int i = 1;
        // x, y and size, columns 9 to 11, are read with getInt; the password is column 15.
        return new ClassComponentSecurityButton(c.getInt(0), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++), getBitmap(c, i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), getText(c, i++),
                jsonStringToCommandsList(c.getString(i++)), c.getInt(i++));
    }

    public ArrayList<ClassComponentSecurityButton> getAllSecurityButtons(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("securityButton", panelID, this::cursorToSecurityButton);
    }

    public long insertSecurityButton(ClassComponentSecurityButton io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("securityButton", securityButtonValues(io));
    }

    public void updateSecurityButton(ClassComponentSecurityButton io) {
        if (io == null) return;
        // The row is chosen by io.ID; the password is rewritten from the object too.
        updateRow("securityButton", securityButtonValues(io), io.ID);
    }

    public void deleteSecurityButton(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("securityButton", ID);
    }

    public void updateSecurityButtonPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("securityButton", ID, x, y);
    }

    public void updateSecurityButton_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("securityButton", ID, "viewOrder", viewOrder);
    }

    public void clearSecurityButtonServerID(int ID) {
        // Only serverID becomes -1; disabledServerID keeps its value.
        updateIntColumn("securityButton", ID, "serverID", -1);
    }

    public void updateSecutityButtonPassword(int ID, String password) {
        // Writes the password text as given, and no other column.
        updateTextColumn("securityButton", ID, "password", password);
    }

    //---------------------------------------------- value display and text display (3300)
    private ContentValues valueDisplayValues(ClassComponentValueDisplay io) {
        // widgetType is written from the object, so a text display's 3300 survives every whole-row
        // update.
        ContentValues values = new ContentValues();
        values.put("serverID", io.serverID);
        values.put("pin", io.pin);
        values.put("pinMode", io.pinMode);
        values.put("panelID", io.panelID);
        values.put("widgetType", io.widgetType);
        values.put("type", io.type);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("sizeY", io.sizeY);
        values.put("startValue", io.startValue);
        values.put("endValue", io.endValue);
        values.put("refreshTime", io.refreshTime);
        values.put("symbol", io.symbol);
        values.put("decimal", io.decimal);
        values.put("useValueCustomFormat", io.useValueCustomFormat);
        values.put("valueCustomFormat", io.valueCustomFormat);
        values.put("dateFormat", io.dateFormat);
        values.put("textHeight", io.textHeight);
        values.put("textX", io.textX);
        values.put("textY", io.textY);
        values.put("textColor", io.textColor);
        values.put("textType", io.textType);
        values.put("fontID", io.fontID);
        values.put("align", io.align);
        values.put("borderSize", io.borderSize);
        values.put("borderColor", io.borderColor);
        values.put("borderCorner", io.borderCorner);
        values.put("backgroundColor", io.backgroundColor);
        values.put("clickAction", io.clickAction);
        values.put("clickDelay", io.clickDelay);
        values.put("passwordLevel", io.passwordLevel);
        values.put("multiplier", io.multiplier);
        values.put("hideServerID", io.hideServerID);
        values.put("hidePinMode", io.hidePinMode);
        values.put("hidePin", io.hidePin);
        values.put("hideValue", io.hideValue);
        values.put("commandsList", commandsListToString(io.commandsList));
        values.put("userTextType", io.userTextType);
        values.put("userValueLimitUp", io.userValueLimitUp);
        values.put("userValueLimitDown", io.userValueLimitDown);
        values.put("userValueStep", io.userValueStep);
        values.put("userValueDecimals", io.userValueDecimals);
        values.put("userValueDialogIntro", io.userValueDialogIntro);
        values.put("textLength", io.textLength);
        values.put("serverType", io.serverType);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentValueDisplay cursorToValueDisplay(Cursor c) {
        int i = 1;
        // widgetType is column 5 and type column 6; the commands list, column 38, goes through
        // jsonStringToCommandsList.
        return new ClassComponentValueDisplay(c.getInt(0), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getDouble(i++), c.getDouble(i++),
                c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++), getText(c, i++), c.getInt(i++),
                c.getInt(i++), getText(c, i++), c.getInt(i++), c.getDouble(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getInt(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getDouble(i++), c.getInt(i++), c.getDouble(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getDouble(i++), jsonStringToCommandsList(c.getString(i++)), c.getInt(i++),
                c.getDouble(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++),
                getText(c, i++), c.getInt(i++), c.getInt(i++), c.getInt(i++));
    }

    /**
     * Value displays and text displays (widgetType tells them apart).
     */
    public ArrayList<ClassComponentValueDisplay> getAllValueDisplays(int panelID) {
        return getPanelRows("valueDisplay", panelID, this::cursorToValueDisplay);
    }

    public long insertValueDisplay(ClassComponentValueDisplay io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("valueDisplay", valueDisplayValues(io));
    }

    public void updateValueDisplay(ClassComponentValueDisplay io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("valueDisplay", valueDisplayValues(io), io.ID);
    }

    public void deleteValueDisplay(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("valueDisplay", ID);
    }

    public void updateValueDisplay_position(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("valueDisplay", ID, x, y);
    }

    public void updateValueDiasplay_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("valueDisplay", ID, "viewOrder", viewOrder);
    }

    public void clearValueDisplayServerID(int ID) {
        // Only serverID becomes -1; hideServerID keeps its value.
        updateIntColumn("valueDisplay", ID, "serverID", -1);
    }

    //---------------------------------------------- pop-up value editor (3400)
    private ContentValues popUpValueEditorValues(ClassComponentPopUpValueEditor io) {
        // Builds every column but ID; there is only sizeX, no sizeY.
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("type", io.type);
        values.put("popUpID", io.popUpID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("serverID", io.serverID);
        values.put("pinMode", io.pinMode);
        values.put("pin", io.pin);
        values.put("serverType", io.serverType);
        values.put("multiplier", io.multiplier);
        values.put("hourCorrection", io.hourCorrection);
        values.put("userTextType", io.userTextType);
        values.put("userValueDialogIntro", io.userValueDialogIntro);
        values.put("userValueLimitUp", io.userValueLimitUp);
        values.put("userValueLimitDown", io.userValueLimitDown);
        values.put("userValueStep", io.userValueStep);
        values.put("userValueDecimals", io.userValueDecimals);
        values.put("textLength", io.textLength);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentPopUpValueEditor cursorToPopUpValueEditor(Cursor c) {
        int i = 1;
        // x, y and sizeX, columns 4 to 6, are read with getDouble.
        return new ClassComponentPopUpValueEditor(c.getInt(0), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++),
                c.getDouble(i++), c.getDouble(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), getText(c, i++), c.getDouble(i++), c.getDouble(i++), c.getDouble(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentPopUpValueEditor> getAllPopUpValueEditors(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("popUpValueEditor", panelID, this::cursorToPopUpValueEditor);
    }

    public long insertPopUpValueEditorValueDisplay(ClassComponentPopUpValueEditor io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("popUpValueEditor", popUpValueEditorValues(io));
    }

    public void updatePopUpValueEditor(ClassComponentPopUpValueEditor io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("popUpValueEditor", popUpValueEditorValues(io), io.ID);
    }

    public void deletePopUpValueEditor(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("popUpValueEditor", ID);
    }

    public void updatePopUpValueEditor_position(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("popUpValueEditor", ID, x, y);
    }

    public void updatePopUpValueEditor_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("popUpValueEditor", ID, "viewOrder", viewOrder);
    }

    //---------------------------------------------- function (3900)
    private ContentValues functionValues(ClassComponentFunction io) {
        // Builds every column but ID: one output and three inputs, each input with its own refresh
        // time.
        ContentValues values = new ContentValues();
        values.put("panelID", io.panelID);
        values.put("x", io.x);
        values.put("y", io.y);
        values.put("sizeX", io.sizeX);
        values.put("functionText", io.functionText);
        values.put("serverID", io.serverID);
        values.put("pinMode", io.pinMode);
        values.put("pin", io.pin);
        values.put("decimal", io.decimal);
        values.put("input1ServerID", io.input1ServerID);
        values.put("input1PinMode", io.input1PinMode);
        values.put("input1Pin", io.input1Pin);
        values.put("refreshTime1", io.refreshTime1);
        values.put("input2ServerID", io.input2ServerID);
        values.put("input2PinMode", io.input2PinMode);
        values.put("input2Pin", io.input2Pin);
        values.put("refreshTime2", io.refreshTime2);
        values.put("input3ServerID", io.input3ServerID);
        values.put("input3PinMode", io.input3PinMode);
        values.put("input3Pin", io.input3Pin);
        values.put("refreshTime3", io.refreshTime3);
        values.put("viewOrder", io.viewOrder);
        return values;
    }

    private ClassComponentFunction cursorToFunction(Cursor c) {
        int i = 1;
        // x and y are read with getDouble and sizeX with getInt; functionText is column 5.
        return new ClassComponentFunction(c.getInt(0), c.getInt(i++), c.getDouble(i++), c.getDouble(i++), c.getInt(i++), getText(c, i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++), c.getInt(i++),
                c.getInt(i++), c.getInt(i++));
    }

    public ArrayList<ClassComponentFunction> getAllFunctions(int panelID) {
        // Only rows of this panel, in viewOrder then ID order.
        return getPanelRows("function", panelID, this::cursorToFunction);
    }

    public long insertFunction(ClassComponentFunction io) {
        if (io == null) return 0;
        // A null object returns 0 without opening the database.
        return insertRow("function", functionValues(io));
    }

    public void updateFunction(ClassComponentFunction io) {
        if (io == null) return;
        // The row is chosen by io.ID.
        updateRow("function", functionValues(io), io.ID);
    }

    public void deleteFunction(int ID) {
        // Deleting an ID that is already gone changes nothing.
        deleteRow("function", ID);
    }

    public void updateFunctionPosition(int ID, float x, float y) {
        // Writes x and y only.
        updatePosition("function", ID, x, y);
    }

    public void updateFunction_viewOrder(int ID, int viewOrder) {
        // Writes viewOrder only.
        updateIntColumn("function", ID, "viewOrder", viewOrder);
    }

    public void clearFunctionServerID(int ID) {
        // Only the output serverID becomes -1; input1ServerID, input2ServerID and input3ServerID
        // keep their values.
        updateIntColumn("function", ID, "serverID", -1);
    }
}
