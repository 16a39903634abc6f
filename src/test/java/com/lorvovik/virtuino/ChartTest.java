/*
 * Tests a chart widget end to end. Two tests use the phone board from ServerJobTest. The first
 * records its V1 pin into the chart's data file, exports an .xls sheet, refuses to overwrite it,
 * saves a copy, stops recording and loads the copy back. The other exports hourly averages of two
 * rows written straight into the data file. A third test starts a local IotCloud HTTP server,
 * posts two field values, and checks that the chart downloads and shows them.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;
import standin.IotCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Chart: record and view a pin, export to Excel, save and load its data file, import from the IoT cloud. */
public class ChartTest extends ServerJobTest {

    @Test
    public void chartRecordsThePinAndItsFileIsExportedSavedAndLoadedBack() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_chart chart = (CustomView_chart) addWidget(9);
        Dialog settings = latestDialog();
        pickPin(settings, board.ID, 1001, 1);
        click(settings, R.id.CB_record);
        // 0.001 seconds between stored values is 1 ms, hence storePerMillis 1 in the check below.
        type(settings, R.id.ET_storeSeconds, "0.001");
        click(settings, R.id.IV_OK);
        assertEquals("a new pin and Record in one OK", 1, chart.io.recStatus);
        ClassComponentChart row = ActivityMain.controller.getAllCharts(ActivityMain.getActivePanelID()).get(0);
        assertEquals("1 1", row.recStatus + " " + row.storePerMillis);

        menu(ActivityMain.MENU_EDIT_MODE);
        record(board, 12.5);
        record(board, 20);
        assertEquals("the chart shows what it recorded", "12.5 20", values(ReflectionHelpers.getField(chart, "statList")));

        chartMenu(chart, 3);
        type(latestDialog(), R.id.ET_fileName, "pin0");
        click(latestDialog(), R.id.IV_OK);
        Sheet sheet = Workbook.getWorkbook(new File(storage, ActivityMain.excel_backup_folder + "pin0.xls")).getSheet(0);
        // Column 3 holds the values: row 1 has its "VALUE" heading, and rows 2 and 3 have the two
        // recorded values.
        assertEquals("VALUE 12.5 20.0", sheet.getCell(3, 1).getContents() + " " + sheet.getCell(3, 2).getContents() + " " + sheet.getCell(3, 3).getContents());
        chartMenu(chart, 3);
        Dialog export = latestDialog();
        type(export, R.id.ET_fileName, "pin0");
        click(export, R.id.IV_OK);
        // A second export under the same name leaves the file alone and shows a toast. The dialog
        // stays open, so the test dismisses it itself.
        assertEquals("an existing file is kept", main.getString(R.string.io_type_display_dlg_export_file_is_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(export.isShowing());
        export.dismiss();

        chartMenu(chart, 4);
        type(latestDialog(), R.id.ET_fileName, "copy");
        click(latestDialog(), R.id.IV_OK);
        // The saved copy is a separate file. Recording carries on into the chart's own file, which
        // now holds three values.
        record(board, 30);
        assertEquals(3, new ClassDatabaseStat(main, chart.io.filename).getValuesCount());
        chartMenu(chart, 0);
        assertEquals("recording off", 0, ActivityMain.controller.getAllCharts(ActivityMain.getActivePanelID()).get(0).recStatus);
        chartMenu(chart, 5);
        tapItem((ListView) latestDialog().findViewById(R.id.list), 0);
        click(latestDialog(), R.id.TV_YES);
        // Loading the copy (the list's first file, confirmed with yes) replaces the chart file's
        // three values with the copy's two.
        assertEquals("the saved copy replaced the data", "12.5 20", values(new ClassDatabaseStat(main, chart.io.filename).getStats(0, Long.MAX_VALUE)));
    }

    @Test
    public void chartImportsItsFieldsHistoryFromTheIotChannel() throws Exception {
        IotCloud cloud = new IotCloud();
        cloud.addChannel("1", "W1", "");
        cloud.start(0);
        try {
            // post() writes with key W1, the same value given to addChannel above and to the
            // server row below.
            post(cloud, "field1=1.5");
            Thread.sleep(1000);
            post(cloud, "field1=2.5");
            startApp();
            ActivityMain.controller.insertServer(new ClassServer(-1, ActivityServers.SERVER_TYPE_THINGSPEAK, "http://127.0.0.1:" + cloud.port(), 80, "",
                    "Cloud", 0, 15000, 1, "1", "W1", 1, 0, "", 80, 0, -1, -1, 1, 2, 0, 1, 0, 0, 1, ClassServer.PROTOCOL_VIRTUINO_LIBRARY, 1));
            CustomView_chart chart = (CustomView_chart) addWidget(9);
            Dialog settings = latestDialog();
            pickPinAt(settings, R.id.TV_pin, 0, 0);
            click(settings, R.id.IV_OK);
            assertEquals("field 1", 100, chart.io.pinMode);
            assertEquals("100 0", ActivityMain.controller.getAllCharts(ActivityMain.getActivePanelID()).get(0).pinMode + " " + chart.io.pin);

            menu(ActivityMain.MENU_EDIT_MODE);
            chartMenu(chart, 9);
            // Before MENU_CONNECT, this chart menu entry answers with the no-server message
            // instead of a download dialog. Its OK closes it.
            assertEquals("not connected yet", main.getString(R.string.chart_no_server_enabled),
                    ((TextView) latestDialog().findViewById(R.id.body)).getText().toString());
            click(latestDialog(), R.id.IV_ok);
            menu(ActivityMain.MENU_CONNECT);
            chartMenu(chart, 9);
            Dialog download = latestDialog();
            ((Spinner) download.findViewById(R.id.SP_average)).setSelection(8);
            click(download, R.id.IV_OK);
            ClassDatabaseStat data = new ClassDatabaseStat(main, chart.io.filename);
            // The download completes at its own pace, so the test polls every 100 ms for up to 5
            // s. It then waits again for the chart's own list to fill.
            await(() -> data.getValuesCount() >= 2, 5000, 100);
            assertEquals("1.5 2.5", values(data.getStats(0, Long.MAX_VALUE)));
            await(() -> !values(ReflectionHelpers.getField(chart, "statList")).isEmpty(), 2000, 100);
            assertEquals("the chart shows what it imported", "1.5 2.5", values(ReflectionHelpers.getField(chart, "statList")));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void anHourlyExportStartingAtMidnightKeepsTheFirstHourAndItsExactValues() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_chart chart = (CustomView_chart) addWidget(9);
        Dialog settings = latestDialog();
        pickPin(settings, board.ID, 1001, 1);
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        Calendar midnight = Calendar.getInstance();
        midnight.set(2024, Calendar.JANUARY, 15, 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ClassDatabaseStat data = new ClassDatabaseStat(main, chart.io.filename);
        // Both rows, at 00:00 and 00:20, fall in the hour from 00:00 to 01:00. So the hourly
        // export writes one data row, (0.1 + 0.3) / 2 = 0.2, at row 2 after the two rows that come
        // before the data.
        data.insertEmulatorStatUnit(0.1, midnight.getTimeInMillis());
        data.insertEmulatorStatUnit(0.3, midnight.getTimeInMillis() + 20 * 60000L);
        chartMenu(chart, 3);
        Dialog export = latestDialog();
        type(export, R.id.ET_fileName, "hours");
        ((Spinner) export.findViewById(R.id.SP_values_Type)).setSelection(5); // average per hour
        click(export, R.id.IV_OK);
        Sheet sheet = Workbook.getWorkbook(new File(storage, ActivityMain.excel_backup_folder + "hours.xls")).getSheet(0);
        assertEquals("one row for 00:00 to 01:00", 3, sheet.getRows());
        assertEquals("0.2", sheet.getCell(3, 2).getContents());
    }

    /** A write to the channel, as a board sends it. */
    private static void post(IotCloud cloud, String fields) throws Exception {
        // Sends the write as a POST to /update, with the key and fields in the query, and requires
        // a 200 answer.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.port() + "/update?key=W1&" + fields).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** The board's V1 takes the value; the chart records it on its next ticks. */
    private static void record(ClassServer board, double value) throws InterruptedException {
        // The 5 ms pause is longer than the 1 ms store interval set in the first test, so each new
        // value can be stored as its own entry.
        Thread.sleep(5);
        board.set_V_value(1, value);
        idle(200);
    }

    /** A tap on the chart's menu icon (top right), then the menu entry at that position. */
    static void chartMenu(CustomView_chart chart, int entry) {
        // The tap lands 5 px left of the chart's right edge, using its laid-out width, and 5 px
        // below its top.
        tap(chart, chart.getLayoutParams().width - 5, 5);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), entry);
    }

    static String values(Object statUnits) {
        String text = "";
        // Values are joined with single spaces through doubleToString, which the tests expect to
        // print 20 as "20". An empty list gives "".
        for (ClassStatUnit unit : (ArrayList<ClassStatUnit>) statUnits) text += (text.length() > 0 ? " " : "") + ActivityMain.doubleToString(unit.value);
        return text;
    }
}
