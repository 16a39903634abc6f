/*
 * Writes two one-colour PNG pictures into the images folder, then builds an LED image set in the
 * LED creator from those pictures and saves it as "lamp" with the creator name "Ann". It checks
 * the saved file, its listing with that name when the creator is reopened, and the bytes sent by
 * e-mail. Last, an LED widget's settings pick that set from the image-set list. The creator screen
 * is started twice through the main menu. Each time, the list is awaited because the folder is
 * read in the background.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Custom LED, button and animation creator, and picking those sets in widget settings. */
public class ImageCreatorTest extends AppTest {

    @Test
    public void anLedMadeInTheCreatorIsPickedInTheLedSettings() throws Exception {
        // The pictures are written before startApp, so they are on disk by the time the image
        // picker lists the folder.
        File images = new File(storage, ActivityMain.images_folder);
        images.mkdirs();
        picture(new File(images, "red.png"), Color.RED);
        picture(new File(images, "green.png"), Color.GREEN);
        startApp();
        menu(ActivityMain.MENU_CREATOR_LEDS);
        ActivityButtonsCreator creator = nextActivity(main, ActivityButtonsCreator.class);
        ListView files = (ListView) creator.findViewById(R.id.LV_list);
        waitForList(files);
        click(creator, R.id.IV_add);
        Dialog dialog = latestDialog();
        click(dialog, R.id.IV_image1);
        pick("red.png");
        click(dialog, R.id.IV_image2);
        pick("green.png");
        type(dialog, R.id.ET_creator, "Ann");
        click(dialog, R.id.IV_save);
        Dialog save = latestDialog();
        click(save, R.id.IV_save);
        // A save with an empty file name leaves the save dialog open and writes nothing.
        assertTrue("a file needs a name", save.isShowing());
        type(save, R.id.ET_filename, "lamp");
        click(save, R.id.IV_save);
        // The saved path is the custom components folder, then the name, then the LED extension.
        File lamp = new File(storage, ActivityMain.custom_components_folder + "lamp" + ActivityMain.custom_leds_extention);
        assertTrue(lamp.exists());
        assertFalse(dialog.isShowing());
        creator.finish();
        menu(ActivityMain.MENU_CREATOR_LEDS);
        creator = nextActivity(main, ActivityButtonsCreator.class);
        files = (ListView) creator.findViewById(R.id.LV_list);
        waitForList(files);
        assertEquals("the file is listed again with its creator", "Ann", ((ClassCustomButtons) files.getAdapter().getItem(0)).creatorName);
        installMailApp();
        // Entry 0 of the file item's menu sends the file by e-mail. sentFile then gives the
        // attached bytes, which must equal the saved file.
        files.getAdapter().getView(0, null, files).findViewById(R.id.IV_menu).performClick();
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 0);
        assertArrayEquals("the file goes with the e-mail", Files.readAllBytes(lamp.toPath()), sentFile(creator));

        // Widget kind 0 is the LED view, whose io holds the chosen images.
        CustomView_digital_input led = (CustomView_digital_input) addWidget(0);
        Dialog settings = latestDialog();
        click(settings, R.id.IV_image);
        ListView sets = (ListView) latestDialog().findViewById(R.id.LV_list);
        // The last entry of the image-set list is picked. After OK, colorSet is -1 and both the
        // OFF and ON images are loaded.
        tapItem(sets, sets.getAdapter().getCount() - 1);
        click(settings, R.id.IV_OK);
        assertEquals(-1, led.io.colorSet);
        assertNotNull(led.io.imageOFF);
        assertNotNull(led.io.imageON);
    }

    private static void picture(File file, int color) throws IOException {
        // The picture is 16x16 in a single colour. PNG is lossless, so the quality argument of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps that picture file in the open image dialog. */
    private static void pick(String name) {
        // Items in the picker list are File objects matched by name. If none matches, nothing is
        // tapped and later asserts fail.
        ListView list = (ListView) latestDialog().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) tapItem(list, i);
    }

    /** The creator reads its folder in the background. */
    private static void waitForList(ListView list) throws InterruptedException {
        // Checks every 100 ms, for at most 5 s, that the adapter has been set.
        assertTrue(await(() -> list.getAdapter() != null, 5000, 100));
    }
}
