/*
 * Tests two settings kept in the app's settings dialog. One test sends the system boot broadcast
 * before and after ticking "start at boot", and checks whether the main activity is launched each
 * time. The other test fills the project title and creator fields and picks a logo image from
 * storage. It then checks that the About screen shows all four.
 */
package com.lorvovik.virtuino;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start at boot, about the creator. */
public class BootAndAboutTest extends AppTest {

    @Test
    public void theBootStartsTheAppOnlyWhenTheSettingAsks() {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        // Forgets the launches recorded so far, so the main activity started by startApp() is not
        // taken for one started by the boot broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        assertNull("off by default: the boot starts nothing", shadowOf(app).getNextStartedActivity());

        menu(ActivityMain.MENU_SETTINGS);
        Dialog settings = latestDialog();
        settings.findViewById(R.id.CB_startAtBoot).performClick();
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_SETTINGS);
        // Reopening the dialog checks that the choice outlived OK, not only the checkbox's own
        // state.
        assertTrue("the dialog shows the kept setting", ((CheckBox) latestDialog().findViewById(R.id.CB_startAtBoot)).isChecked());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        // A launch from a broadcast receiver has no activity task to join, so Android requires
        // FLAG_ACTIVITY_NEW_TASK on it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aboutShowsTheProjectsCreator() throws Exception {
        // The 40 x 30 PNG is written before startApp(), so it already lies in the images folder
        // when the logo picker lists it. It is the only file written there, so the tap on item 0
        // picks it.
        File images = new File(storage, ActivityMain.images_folder);
        images.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(images, "logo.png"));
        startApp();
        menu(ActivityMain.MENU_SETTINGS);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_projectTitle, "Greenhouse");
        type(settings, R.id.ET_creatorName, "Alice");
        type(settings, R.id.ET_creatorInfo, "Pumps and vents");
        click(settings, R.id.IV_logo);
        tapItem((ListView) latestDialog().findViewById(R.id.list), 0);
        click(settings, R.id.IV_OK);

        menu(ActivityMain.MENU_ABOUT);
        ActivityAboutCreator about = nextActivity(main, ActivityAboutCreator.class);
        assertEquals("Greenhouse", ((TextView) about.findViewById(R.id.TV_project_info)).getText().toString());
        assertEquals("Alice", ((TextView) about.findViewById(R.id.TV_creator_name)).getText().toString());
        assertEquals("Pumps and vents", ((TextView) about.findViewById(R.id.TV_creator_info)).getText().toString());
        assertNotNull("the logo", ((ImageView) about.findViewById(R.id.IV_app_icon)).getDrawable());
    }
}
