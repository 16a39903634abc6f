/*
 * Seeds a recorded-values database in the charts folder before the app starts. The test then
 * drives the value viewer through its menu to open the file, edit one value, delete another and
 * export to an Excel sheet. The sheet is read back with jxl, and the database is checked to keep
 * the edit. viewerMenu finds menu entries by item id rather than by list position.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;

/** Value viewer of a recorded-values file: edit and delete values, Excel export. */
public class ValueViewerTest extends AppTest {

    @Test
    public void valuesAreEditedDeletedAndExportedToExcel() throws Exception {
        File charts = new File(storage, ActivityMain.charts_folder);
        charts.mkdirs();
        ClassDatabaseStat data = new ClassDatabaseStat(RuntimeEnvironment.getApplication(), new File(charts, "t" + ActivityMain.chart_extention).getAbsolutePath());
        long now = System.currentTimeMillis();
        // Five values 10 to 50, one minute apart, with times ending one minute ago. i = 5 gives 50
        // at now − 60000, and i = 1 gives 10 at now − 300000.
        for (int i = 1; i <= 5; i++) data.insertEmulatorStatUnit(i * 10, now - (6 - i) * 60000L);
        startApp();
        menu(ActivityMain.MENU_VALUE_VIEWER);
        ActivityValueViewer viewer = nextActivity(main, ActivityValueViewer.class);
        // Export before any file is open only shows a toast.
        viewerMenu(viewer, 4);
        assertEquals("nothing to export yet", viewer.getString(R.string.fileViewer_empty_list), ShadowToast.getTextOfLatestToast());

        viewerMenu(viewer, 1);
        tapItem((ListView) latestDialog().findViewById(R.id.list), 0);
        assertEquals("5", ((TextView) viewer.findViewById(R.id.TV_fileValues)).getText().toString());
        ListView values = (ListView) viewer.findViewById(R.id.list);
        viewerMenu(viewer, 6); // unlock editing
        // The list runs newest first: 50, 40, 30, 20, 10. Index 3 is 20 here, and after the edit
        // index 0 is still 50.
        tapItem(values, 3); // 20 (newest first)
        type(latestDialog(), R.id.ET_value, "25");
        click(latestDialog(), R.id.IV_OK);
        tapItem(values, 0); // 50
        click(latestDialog(), R.id.IV_del);
        click(latestDialog(), R.id.TV_YES);
        assertEquals("4", ((TextView) viewer.findViewById(R.id.TV_fileValues)).getText().toString());

        viewerMenu(viewer, 4);
        type(latestDialog(), R.id.ET_filename, "x");
        click(latestDialog(), R.id.IV_save);
        Dialog progress = latestDialog();
        // The export runs behind a progress dialog, so the file is read only once that dialog
        // closes.
        await(() -> !progress.isShowing(), 5000, 100);
        Sheet sheet = Workbook.getWorkbook(new File(storage, ActivityMain.excel_backup_folder + "x" + ActivityMain.excel_extention)).getSheet(0);
        // Headers are in row 1 and data starts at row 2. Index sits in column 1 and value in
        // column 3, numbered from 1. Four values give 2 + 4 = 6 rows.
        assertEquals("INDEX", sheet.getCell(1, 1).getContents());
        assertEquals("VALUE", sheet.getCell(3, 1).getContents());
        String[] expected = {"40", "30", "25", "10"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("" + (i + 1), sheet.getCell(1, 2 + i).getContents());
            assertEquals(expected[i], sheet.getCell(3, 2 + i).getContents());
        }
        assertEquals(2 + expected.length, sheet.getRows());
        // The database itself, not only the sheet, holds 25.
        assertEquals("the file keeps the edit", 25, data.getStatsWithLimit(10, 0, 0, 0).get(2).value, 0);
    }

    /** Taps the entry with that id in the viewer's menu. */
    private static void viewerMenu(ActivityValueViewer viewer, int id) {
        click(viewer, R.id.IV_menu);
        ListView list = (ListView) latestDialog().findViewById(R.id.LV_list);
        // Taps every entry with a matching id and does nothing if none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ClassIconTextListItem) list.getAdapter().getItem(i)).id == id) tapItem(list, i);
    }
}
