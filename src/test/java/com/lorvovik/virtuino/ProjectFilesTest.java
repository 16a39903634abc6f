/*
 * Saves a project holding one LED, its title and its shortcut details, then changes the project
 * and loads the file back through the load screen. The file list is newest first, so a
 * hand-written non-project file with a later modified time becomes row 0. Tapping it must give an
 * error toast and keep the screen open. Loading the real file ends the load screen with the
 * shortcut result code, which is handed to the main activity to pin a shortcut. The same rows'
 * menu then shares the file's bytes and deletes it after a yes.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.pm.ShortcutManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save the project to a file, load it back (shortcut when asked), share and delete files. */
public class ProjectFilesTest extends AppTest {

    @Test
    public void aSavedProjectLoadsBackWithItsWidgetsAndFilesAreSharedAndDeleted() throws Exception {
        startApp();
        addWidget(0);
        click(latestDialog(), R.id.IV_OK);
        menu(ActivityMain.MENU_SETTINGS);
        Dialog details = latestDialog();
        type(details, R.id.ET_projectTitle, "Greenhouse");
        // performClick toggles the check box as a tap would; the second settings visit below taps
        // it again.
        details.findViewById(R.id.CB_createShortcut).performClick();
        type(details, R.id.ET_shortcutName, "Pumps");
        click(details, R.id.IV_OK);

        menu(ActivityMain.MENU_SAVE);
        ActivityLoadSave save = nextActivity(main, ActivityLoadSave.class);
        File folder = new File(storage, ActivityMain.projects_folder);
        // Two spaces must count as blank: the error dialog shows the no-valid-filename text and no
        // file named only by the extension appears.
        type(save.findViewById(android.R.id.content), R.id.ET_filename, "  ");
        click(save, R.id.IV_save);
        assertEquals("a blank name is refused", save.getString(R.string.load_save_no_valid_filename),
                ((TextView) latestDialog().findViewById(R.id.body)).getText().toString());
        assertFalse(new File(folder, ".vrt").exists());
        type(save.findViewById(android.R.id.content), R.id.ET_filename, "pump");
        click(save, R.id.IV_save);
        assertTrue(new File(folder, "pump.vrt").exists());
        File bad = new File(folder, "bad.vrt");
        new FileWriter(bad).append("not a project").close();
        // 60 s ahead of now puts this file at row 0, ahead of pump.vrt, whatever the clock gives
        // the saved file.
        bad.setLastModified(System.currentTimeMillis() + 60000); // listed first: newest

        menu(ActivityMain.MENU_SETTINGS);
        details = latestDialog();
        type(details, R.id.ET_projectTitle, "Other");
        // The title changes and the LED is deleted, so the title and widget checked later can only
        // come from the loaded file.
        details.findViewById(R.id.CB_createShortcut).performClick();
        click(details, R.id.IV_OK);
        ActivityMain.getAllWidgets().get(0).onDelete();
        assertEquals(0, ActivityMain.controller.getAllDigIO(ActivityMain.getActivePanelID()).size());
        menu(ActivityMain.MENU_LOAD);
        ActivityLoadSave load = nextActivity(main, ActivityLoadSave.class);
        ListView files = (ListView) load.findViewById(R.id.list);
        // The bad file must give the file-type error toast and leave the load screen open.
        tapItem(files, 0); // newest first: bad.vrt
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_save_error_file_type), ShadowToast.getTextOfLatestToast());
        assertFalse(load.isFinishing());
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Pinning is reported as supported before the good file is tapped, so the shortcut result
        // code and the pinned shortcut can be checked.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        tapItem(files, 1);
        assertTrue(load.isFinishing());
        assertEquals(ActivityMain.RESULT_CODE_CREATE_SHORTCUT, shadowOf(load).getResultCode());
        assertEquals("the LED is back", 100, ActivityMain.getAllWidgets().get(0).getType());
        // The load screen's intent and result code are handed to the main activity by hand, and
        // that call is what pins the "Pumps" shortcut checked next.
        shadowOf(main).receiveResult(load.getIntent(), shadowOf(load).getResultCode(), null);
        assertEquals("a shortcut was asked for", "Pumps", shortcuts.getPinnedShortcuts().get(0).getShortLabel());
        menu(ActivityMain.MENU_ABOUT);
        assertEquals("Greenhouse", ((TextView) nextActivity(main, ActivityAboutCreator.class).findViewById(R.id.TV_project_info)).getText().toString());

        installMailApp();
        menu(ActivityMain.MENU_LOAD);
        load = nextActivity(main, ActivityLoadSave.class);
        files = (ListView) load.findViewById(R.id.list);
        // Row 1 is pump.vrt because bad.vrt stays at row 0; in the row menu, entry 0 shares the
        // file and entry 1 deletes it after a yes.
        rowMenu(files, 1);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 0);
        assertArrayEquals(Files.readAllBytes(new File(folder, "pump.vrt").toPath()), sentFile(load));
        rowMenu(files, 1);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1);
        Dialog yesNo = latestDialog();
        click(yesNo, R.id.TV_YES);
        assertFalse(new File(folder, "pump.vrt").exists());
        // One row remains, bad.vrt.
        assertEquals(1, files.getAdapter().getCount());
    }

    @Test
    public void aSaveThatCannotWriteTheFileSaysSoAndStaysOpen() {
        startApp();
        // A folder at the file's path makes the write fail; because the name is already taken, the
        // save first asks to replace it.
        new File(storage, ActivityMain.projects_folder + "pump.vrt").mkdirs(); // a folder takes the file's name
        menu(ActivityMain.MENU_SAVE);
        ActivityLoadSave save = nextActivity(main, ActivityLoadSave.class);
        type(save.findViewById(android.R.id.content), R.id.ET_filename, "pump");
        click(save, R.id.IV_save);
        click(latestDialog(), R.id.TV_YES); // replace
        assertEquals(save.getString(R.string.load_save_error_save), ((TextView) latestDialog().findViewById(R.id.body)).getText().toString());
        assertFalse(save.isFinishing());
    }

    /**
     * A fresh row view from the adapter, with no view to reuse, gets its delete icon clicked; the
     * 100 ms idle lets the dialog it opens become the latest one.
     */
    private static void rowMenu(ListView files, int position) {
        files.getAdapter().getView(position, null, files).findViewById(R.id.IV_delete).performClick();
        idle(100);
    }
}
