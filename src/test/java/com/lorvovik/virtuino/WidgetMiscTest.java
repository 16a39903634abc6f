/*
 * Runs several widgets against the phone acting as its own board. A test adds a widget, picks V
 * memory pins with pickPinAt, confirms and checks the stored row. It then toggles edit mode off
 * and writes V or DV values to watch what the widget does. The image test writes a real 200×150
 * PNG and a text file named .png into the images folder before the app starts. The bitmap decoder
 * is set to reject invalid data, so the text file fails to load. enterCode presses keypad digits,
 * and pickImage taps a file in the picker by name.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Time counter, function, image, security button, pop-up value editor. */
public class WidgetMiscTest extends ServerJobTest {
    /** The list position of V memories (pin mode 1001) in the pin selector of the phone as a board. */
    static final int V_MEMORY = 2;

    /**
     * Inputs are x on V1 and y on V2, and the result goes to V0. With V1 = 3 and V2 = 0.5, 3 * 2 /
     * 0.5 = 12. With y at 0 the written result is 0. Reopening the x pin dialog and backing out
     * after changing the mode must keep V1.
     */
    @Test
    public void functionWritesItsResultWhenAnInputChanges() {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_function function = (CustomView_function) addWidget(15);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_function, "x*2/y");
        pickPinAt(settings, R.id.TV_pinX, V_MEMORY, 1);
        pickPinAt(settings, R.id.TV_pinY, V_MEMORY, 2);
        click(settings, R.id.TV_pinX); // another mode looked at, no pin picked
        ((Spinner) latestDialog().findViewById(R.id.SP_pinMode)).setSelection(0);
        latestDialog().onBackPressed();
        click(settings, R.id.IV_OK);
        assertEquals("x*2/y", function.io.functionText);
        ClassComponentFunction row = ActivityMain.controller.getAllFunctions(ActivityMain.getActivePanelID()).get(0);
        assertEquals("x*2/y V1 V2", row.functionText + " V" + row.input1Pin + " V" + row.input2Pin);

        menu(ActivityMain.MENU_EDIT_MODE);
        board.set_V_value(1, 3);
        board.set_V_value(2, 0.5);
        idle(200);
        assertEquals(12, board.get_V_valueUnit(0).value, 0);
        board.set_V_value(2, 0);
        idle(200);
        assertEquals("a division by zero writes 0", 0, board.get_V_valueUnit(0).value, 0);
    }

    /**
     * The LED reads V1 and hides at the value 5. Its hide pin is V2 with value 1. V1 = 5 hides it.
     * Then V2 becomes 1, V1 becomes 1 and V2 goes back to 0. Once V2 no longer matches, the LED
     * must be shown again.
     */
    @Test
    public void ledHiddenByItsStateStaysHiddenWhileItsHidePinDoesNotMatch() {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_base led = addWidget(0);
        Dialog settings = latestDialog();
        pickPinAt(settings, R.id.TV_pin, V_MEMORY, 1);
        type(settings, R.id.ET_hiddenValue1, "5");
        pickPinAt(settings, R.id.TV_hidePin, V_MEMORY, 2);
        type(settings, R.id.ET_hideValue, "1");
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        board.set_V_value(1, 5);
        idle(1000);
        assertEquals(View.INVISIBLE, led.getVisibility());
        board.set_V_value(2, 1);
        board.set_V_value(1, 1);
        idle(300);
        board.set_V_value(2, 0);
        idle(300);
        assertEquals("shown again once the hide pin lets go", View.VISIBLE, led.getVisibility());
    }

    /**
     * Counts while DV0 is on. About 1.2 s on gives a total in milliseconds, accepted from 1000 up
     * to 3000 for timing slack. It must not grow after the input stops. The reset dialog's seconds
     * field is total / 1000 % 60, with a leading zero dropped: a total of 1234 gives "01",
     * compared as "1". Hours cannot go below 0, and TV_resetTime zeroes memTime + runTime.
     */
    @Test
    public void timeCounterCountsWhileTheInputIsOnAndResets() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_time_counter counter = (CustomView_time_counter) addWidget(10);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_name, "Pump");
        click(settings, R.id.IV_OK);
        assertEquals("Pump", counter.io.name);
        assertEquals("Pump", ActivityMain.controller.getAllTimeCounters(ActivityMain.getActivePanelID()).get(0).name);

        menu(ActivityMain.MENU_EDIT_MODE);
        board.set_DV_value(0, 1);
        idle(100);
        waitReal(1100);
        board.set_DV_value(0, 0);
        idle(100);
        long total = counter.memTime + counter.runTime;
        assertTrue("counted about 1 s: " + total, total >= 1000 && total < 3000);
        waitReal(200);
        assertEquals("stopped with the input", total, counter.memTime + counter.runTime);

        counter.performClick();
        Dialog reset = latestDialog();
        assertEquals("Pump", ((TextView) reset.findViewById(R.id.TV_title)).getText().toString());
        assertEquals("" + total / 1000 % 60, ((TextView) reset.findViewById(R.id.TV_time3)).getText().toString().replaceFirst("^0", ""));
        click(reset, R.id.IV_arrow_down1);
        assertEquals("hours stop at 0", "0", ((TextView) reset.findViewById(R.id.TV_time1)).getText().toString());
        click(reset, R.id.TV_resetTime);
        assertEquals(0, counter.memTime + counter.runTime);
    }

    @Test
    public void timeCounterKeepsTheTimeCountedWhenTheValueFallsToItsLimit() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_time_counter counter = (CustomView_time_counter) addWidget(10);
        Dialog settings = latestDialog();
        pickPinAt(settings, R.id.TV_pin, V_MEMORY, 0);
        type(settings, R.id.ET_analogValue, "5"); // counts while above 5
        click(settings, R.id.IV_OK);

        menu(ActivityMain.MENU_EDIT_MODE);
        board.set_V_value(0, 10);
        idle(100);
        waitReal(1100);
        // 5 is not above the limit, so counting stops here. The time run so far must stay in
        // memTime when counting starts again.
        board.set_V_value(0, 5);
        idle(100);
        board.set_V_value(0, 10);
        idle(100);
        assertTrue("about 1 s kept: " + counter.memTime, counter.memTime >= 1000);
    }

    @Test
    public void imageShowsThePickedPictureWhileItsPinRuleHolds() throws Exception {
        // Robolectric then fails to decode notes.png instead of accepting any bytes as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File folder = new File(storage, ActivityMain.images_folder);
        folder.mkdirs();
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "photo.png"));
        Files.write(new File(folder, "notes.png").toPath(), "not a picture".getBytes());
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_image image = (CustomView_image) addWidget(8);
        Dialog settings = latestDialog();
        pickImage(settings, "notes.png");
        assertEquals("a file that is no picture is refused", main.getString(R.string.image_load_images_error),
                ((TextView) latestDialog().findViewById(R.id.body)).getText().toString());
        click(latestDialog(), R.id.IV_ok);
        pickImage(settings, "photo.png");
        type(settings, R.id.ET_width, "100");
        type(settings, R.id.ET_height, "0");
        pickPinAt(settings, R.id.TV_visiblePin, V_MEMORY, 4);
        click(settings, R.id.TV_compare);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 2);
        type(settings, R.id.ET_value1, "10");
        click(settings, R.id.IV_OK);
        // The height is left at 0, so it follows the picture's aspect: 100 * 150 / 200 = 75.
        assertEquals("100x75", image.getLayoutParams().width + "x" + image.getLayoutParams().height);
        ClassComponentImage row = ActivityMain.controller.getAllImages(ActivityMain.getActivePanelID()).get(0);
        // List item 2 of the compare list is ≥. V4 = 5 hides the image and V4 = 12 shows it.
        assertEquals("200x150 V4 ≥ 10", row.image.getWidth() + "x" + row.image.getHeight() + " V" + row.visiblePin
                + " " + main.getResources().getStringArray(R.array.ios_compare_image)[row.compareState] + " " + ActivityMain.doubleToString(row.value1));

        menu(ActivityMain.MENU_EDIT_MODE);
        board.set_V_value(4, 5);
        idle(100);
        assertEquals(View.INVISIBLE, image.getVisibility());
        board.set_V_value(4, 12);
        idle(100);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    /**
     * The code is entered twice to set it. The unlock command sets digital output 2 to 1. In use,
     * the state is on V0. A wrong code only shows a toast and leaves V0 at 0. The right code sets
     * V0 to 1 and runs the command. A second tap locks without a code.
     */
    @Test
    public void securityButtonUnlocksOnlyWithItsCodeAndLocksAgain() {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_securityButton button = (CustomView_securityButton) addWidget(13);
        Dialog settings = latestDialog();
        click(settings, R.id.TV_password);
        Dialog keypad = latestDialog();
        enterCode(keypad, "1234");
        enterCode(keypad, "1234");
        type(settings, R.id.ET_size, "0"); // below the least width of 10
        click(settings, R.id.IV_addCommand);
        Dialog command = latestDialog();
        pickPin(command, 1, 500, 2); // on unlocking: digital output 2 = 1
        type(command, R.id.ET_commandValue, "1");
        click(command, R.id.IV_OK);
        click(settings, R.id.IV_OK);
        assertEquals("1234", button.io.password);
        assertEquals("1234", ActivityMain.controller.getAllSecurityButtons(ActivityMain.getActivePanelID()).get(0).password);

        menu(ActivityMain.MENU_EDIT_MODE);
        tap(button, 10, 10);
        keypad = latestDialog();
        enterCode(keypad, "9999");
        assertEquals("a wrong code", main.getString(R.string.dialog_password_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals("still locked", 0, board.get_V_valueUnit(0).value, 0);
        enterCode(keypad, "1234");
        assertEquals("unlocked", 1, board.get_V_valueUnit(0).value, 0);
        assertEquals("its command sent", 1, board.getDigitalIOValue(2), 0);
        tap(button, 10, 10);
        assertEquals("locking asks no code", 0, board.get_V_valueUnit(0).value, 0);
    }

    @Test
    public void popUpEditorOpenedByAButtonWritesTheScaledValueInItsLimits() {
        startApp();
        ClassServer board = connectPhoneBoard();
        // V0 = 250 with a multiplier of 0.1 shows 25 in the editor. An entry of 300 is held at the
        // limit 100 and written as 100 / 0.1 = 1000. An entry of 30 is written as 300.
        board.set_V_value(0, 250);
        CustomView_PopUpValueEditor editor = (CustomView_PopUpValueEditor) addWidget(14);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_popUpID, "7");
        type(settings, R.id.ET_multiplier, "0.1");
        click(settings, R.id.IV_OK);
        assertEquals(7, editor.io.popUpID);
        ClassComponentPopUpValueEditor row = ActivityMain.controller.getAllPopUpValueEditors(ActivityMain.getActivePanelID()).get(0);
        assertEquals("7 0.1", row.popUpID + " " + ActivityMain.doubleToString(row.multiplier));
        CustomView_button button = (CustomView_button) addWidget(1);
        settings = latestDialog();
        click(settings, R.id.TV_type);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 3);
        // Button type item 3 with system action item 8 and popUpID 7 makes this button open the
        // editor with the same ID.
        click(settings, R.id.TV_systemAction);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 8);
        type(settings, R.id.ET_popUpID, "7");
        click(settings, R.id.IV_OK);

        menu(ActivityMain.MENU_EDIT_MODE);
        tap(button, 10, 10);
        Dialog value = latestDialog();
        assertEquals("the pin value times the multiplier", "25", ((TextView) value.findViewById(R.id.ET_analogValue)).getText().toString());
        type(value, R.id.ET_analogValue, "300");
        click(value, R.id.IV_OK);
        assertEquals("above the limit 100: 100 / 0.1", 1000, board.get_V_valueUnit(0).value, 0);
        tap(button, 10, 10);
        type(latestDialog(), R.id.ET_analogValue, "30");
        click(latestDialog(), R.id.IV_OK);
        assertEquals(300, board.get_V_valueUnit(0).value, 0);

        tap(button, 10, 10);
        Dialog left = latestDialog(); // still open when the main screen is destroyed
        // Destroying the activity leaves the old editor dialog behind. After a restart and
        // reconnect, the rebuilt button must open a new editor.
        app.pause().stop().destroy();
        startApp();
        menu(ActivityMain.MENU_CONNECT);
        // Views are rebuilt on restart, so the button is looked up again.
        for (CustomView_base widget : ActivityMain.getAllWidgets()) if (widget instanceof CustomView_button) button = (CustomView_button) widget;
        tap(button, 10, 10);
        assertTrue("a new editor opens", latestDialog() != left && latestDialog().findViewById(R.id.ET_analogValue) != null);
    }

    /** On the keypad: the digits, then OK. */
    private static void enterCode(Dialog keypad, String code) {
        int[] keys = {R.id.IV_number0, R.id.IV_number1, R.id.IV_number2, R.id.IV_number3, R.id.IV_number4,
                R.id.IV_number5, R.id.IV_number6, R.id.IV_number7, R.id.IV_number8, R.id.IV_number9};
        // digit - '0' maps '0'..'9' to indexes 0..9. Any other character falls outside the array
        // and throws.
        for (char digit : code.toCharArray()) click(keypad, keys[digit - '0']);
        click(keypad, R.id.IV_ok);
    }

    /**
     * Opens the image picker, whose rows are File objects, and taps each one with that name.
     */
    private static void pickImage(Dialog settings, String name) {
        click(settings, R.id.IV_image);
        ListView files = (ListView) latestDialog().findViewById(R.id.list);
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if (((File) files.getAdapter().getItem(i)).getName().equals(name)) tapItem(files, i);
    }
}
