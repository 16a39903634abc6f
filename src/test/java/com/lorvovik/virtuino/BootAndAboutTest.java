package com.lorvovik.virtuino;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 start at boot, J29 about the creator. */
public class BootAndAboutTest extends AppTest {

    @Test
    public void theBootStartsTheAppOnlyWhenTheSettingAsks() {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertNull("off by default: the boot starts nothing", shadowOf(app).getNextStartedActivity());

        menu(ActivityMain.MENU_SETTINGS);
        Dialog settings = latestDialog();
        settings.findViewById(R.id.CB_startAtBoot).performClick();
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_SETTINGS);
        assertTrue("the dialog shows the kept setting", ((CheckBox) latestDialog().findViewById(R.id.CB_startAtBoot)).isChecked());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aboutShowsTheProjectsCreator() {
        startApp();
        // the creator's page comes with a project file; here the project's settings row holds it
        SQLiteDatabase db = ActivityMain.controller.getWritableDatabase();
        db.execSQL("UPDATE settings SET projectTitle = ?, creatorName = ?, creatorInfo = ? WHERE ID = 1",
                new Object[]{"Greenhouse", "Alice", "Pumps and vents"});
        db.close();

        menu(ActivityMain.MENU_ABOUT);
        ActivityAboutCreator about = nextActivity(main, ActivityAboutCreator.class);
        assertEquals("Greenhouse", ((TextView) about.findViewById(R.id.TV_project_info)).getText().toString());
        assertEquals("Alice", ((TextView) about.findViewById(R.id.TV_creator_name)).getText().toString());
        assertEquals("Pumps and vents", ((TextView) about.findViewById(R.id.TV_creator_info)).getText().toString());
    }
}
