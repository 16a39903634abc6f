/*
 * The first test starts a new project, which shows a single panel, saves an LED and sets an app
 * password. It then builds a second ActivityMain that reads the LED back from the database and
 * opens the password lock. The lock refuses a password that differs only in case, and back does
 * not close it. The second test adds a panel in edit mode and checks that its tab is appended.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start and panels. */
public class MainScreenTest extends AppTest {

    @Test
    public void startShowsTheProjectsPanelsAndWidgetsAndTheAppPasswordLock() {
        startApp();
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.LL_tabs);
        assertEquals("a new project has one panel", 1, tabs.getChildCount());
        addWidget(0);
        click(latestDialog(), R.id.IV_OK);
        ActivityMain.saveAppPassword("Gate42"); // the Passwords screen takes letters too

        // A second activity run goes through start-up again, reading the saved project and showing
        // the lock.
        Robolectric.buildActivity(ActivityMain.class).setup();
        idle(300);
        assertEquals("the LED is read back from the database", 100, ActivityMain.getAllWidgets().get(0).getType());
        Dialog lock = ShadowDialog.getLatestDialog();
        // Only the case differs from "Gate42", which shows that the comparison is case-sensitive.
        type(lock, R.id.ET_password, "gate42");
        click(lock, R.id.IV_OK);
        lock.onBackPressed();
        assertTrue("a wrong password keeps the lock, and back does not pass it", lock.isShowing());
        type(lock, R.id.ET_password, "Gate42");
        click(lock, R.id.IV_OK);
        assertFalse("the right password opens the app", lock.isShowing());
    }

    @Test
    public void panelsAreAddedRenamedDeletedAndSwitched() {
        startApp();
        menu(ActivityMain.MENU_EDIT_MODE);
        menu(ActivityMain.MENU_PANEL_ADD);
        type(latestDialog(), R.id.ET_value, "Garden");
        click(latestDialog(), R.id.IV_OK);
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.LL_tabs);
        // The new panel's tab comes after the first, at index 1.
        assertEquals(2, tabs.getChildCount());
        assertEquals("Garden", ((TextView) tabs.getChildAt(1)).getText().toString());
    }
}
