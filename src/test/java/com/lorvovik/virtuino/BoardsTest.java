/*
 * Walks a custom board from the servers screen into a widget's pin picker. A new server form picks
 * the board spinner's last entry, which opens a board editor. Three digital pins are added there,
 * one with PWM, and the board's name becomes the spinner's selection. A widget's settings then
 * select that server, and its pin list must show exactly those pins, in order, with their names
 * and PWM flags.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom board pin maps. */
public class BoardsTest extends AppTest {

    @Test
    public void theServersCustomBoardGivesThePinSelectorItsPins() {
        startApp();
        menu(ActivityMain.MENU_SERVERS);
        ActivityServers servers = nextActivity(main, ActivityServers.class);
        click(servers, R.id.IV_add);
        Dialog form = latestDialog();
        type(form, R.id.ET_name, "Greenhouse board");
        Spinner board = (Spinner) form.findViewById(R.id.SP_board);
        // The last spinner entry opens the board editor, which latestDialog() finds after the
        // pause.
        board.setSelection(board.getCount() - 1);
        idle(100);
        Dialog editor = latestDialog();
        click(editor, R.id.IV_OK);
        // OK with the name still empty must leave the editor open. Only after a name is typed does
        // the second OK close it.
        assertTrue("a board without a name is refused", editor.isShowing());
        type(editor, R.id.ET_name, "Greenhouse");
        addPin(editor, "2", "Fan", false);
        addPin(editor, "3", "Pump", true);
        addPin(editor, "7", "Lamp", false);
        click(editor, R.id.IV_OK);
        assertEquals("Greenhouse", board.getSelectedItem());
        click(form, R.id.IV_OK);
        servers.finish();

        addWidget(0);
        Dialog settings = latestDialog();
        click(settings, R.id.TV_server);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 0);
        click(settings, R.id.TV_pin);
        ((Spinner) latestDialog().findViewById(R.id.SP_pinMode)).setSelection(0); // digital pins
        idle(100);
        ListView pins = (ListView) latestDialog().findViewById(R.id.LV_list);
        shadowOf(pins).populateItems();
        ArrayList<String> listed = new ArrayList<>();
        for (int i = 0; i < pins.getCount(); i++) {
            ClassPin pin = (ClassPin) pins.getItemAtPosition(i);
            // Each entry joins pin, name and PWM text with spaces, so a pin without PWM ends in a
            // space: "2" + " " + "Fan" + " " + "" gives "2 Fan ".
            listed.add(pin.pin + " " + pin.pinInfo + " " + pin.pwm);
        }
        assertEquals(Arrays.asList("2 Fan ", "3 Pump PWM", "7 Lamp "), listed);
    }

    /**
     * Each pin gets its own dialog, opened from the editor's add icon. Every pin is marked
     * digital, and PWM is ticked only when asked.
     */
    private static void addPin(Dialog editor, String pin, String name, boolean pwm) {
        click(editor, R.id.IV_add);
        Dialog dialog = latestDialog();
        type(dialog, R.id.ET_pin, pin);
        type(dialog, R.id.ET_pinName, name);
        click(dialog, R.id.CB_digital);
        if (pwm) click(dialog, R.id.CB_pwm);
        click(dialog, R.id.IV_OK);
    }
}
