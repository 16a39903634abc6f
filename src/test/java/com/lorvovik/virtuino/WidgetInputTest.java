/*
 * Checks the display widgets against the emulated LAN board and server set up by
 * LanBoardWidgetTest. Each test picks a pin in the settings dialog, confirms it and checks the
 * stored row. It then writes a value on the board with a !<pin>=<value>$ command and waits for the
 * widget to show it. The LED test also turns on e-mail in the app settings to check the alarm text
 * and the queued mail. The value and text displays send values back, and awaitBoard checks those.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The widgets that show what the board holds: LED, value display, text display. */
public class WidgetInputTest extends LanBoardWidgetTest {

    /**
     * V5 is picked first. Reopening the pin dialog, moving the mode spinner and backing out must
     * keep V5. "big" is no number, so the size keeps its default of 60. The info command asks the
     * board for the pin with the number padded to two digits, as in !V05=?$.
     */
    @Test
    public void ledShowsTheBoardsPinAndRaisesItsAlarmAndMail() throws Exception {
        startAppWithBoard();
        menu(ActivityMain.MENU_SETTINGS);
        check(latestDialog(), R.id.CB_email);
        click(latestDialog(), R.id.IV_OK);
        CustomView_digital_input led = (CustomView_digital_input) addWidget(0);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_name, "Pump");
        pickPin(settings, server, 1001, 5);
        click(settings, R.id.TV_pin); // another mode looked at, no pin picked
        ((Spinner) latestDialog().findViewById(R.id.SP_pinMode)).setSelection(0);
        latestDialog().onBackPressed();
        check(settings, R.id.CB_alarm);
        check(settings, R.id.CB_email);
        check(settings, R.id.CB_emailOn);
        type(settings, R.id.ET_size, "big"); // not a number: the size stays
        click(settings, R.id.IV_OK);
        ClassComponentDigitalInput row = ActivityMain.controller.getAllDigIO(ActivityMain.getActivePanelID()).get(0);
        assertEquals("Pump", row.name);
        assertEquals(5, row.pin);
        assertEquals(1, row.alarmSwitch);
        assertEquals(60, row.size);
        assertEquals("!V05=?$", led.getInfoCommand(server, 0).get(0));

        connect();
        // The LED shows OFF before the board reports anything other than 0. After !V05=1$ it must
        // switch to ON, show the alarm ending in "V5 = ON" and queue exactly one mail made of the
        // name and state.
        assertTrue("off while the board holds 0", images(led).contains(led.bitmap_OFF));
        board.process("!V05=1$", true);
        assertTrue("on when the board holds 1", await(() -> images(led).contains(led.bitmap_ON), 6000, 200));
        assertEquals(View.VISIBLE, ActivityMain.TV_alarm.getVisibility());
        assertTrue(ActivityMain.TV_alarm.getText().toString().endsWith("V5 = ON"));
        assertTrue(await(() -> ActivityMain.controller.getAllEmailMessages(-1).size() > 0, 6000, 200));
        ArrayList<ClassEmailInfo> mails = ActivityMain.controller.getAllEmailMessages(-1);
        assertEquals(1, mails.size());
        assertEquals("Pump= ON", mails.get(0).message);
    }

    /**
     * One decimal turns 23.456 into "23.5" followed by the symbol. The command fires when the
     * value falls below 30. The first value, 23.5, already counts, so V06 becomes 1. The values
     * 23.5, 18 and 20 give a minimum of 18.0 and a maximum of 23.5, and a 1200 ms press opens the
     * dialog showing both. A quick tap opens nothing, checked by comparing the latest dialog
     * before and after.
     */
    @Test
    public void valueDisplayShowsTheBoardsValueKeepsItsMinMaxAndShowsItsDate() throws Exception {
        startAppWithBoard();
        CustomView_valueDisplay display = (CustomView_valueDisplay) addWidget(2);
        Dialog settings = latestDialog();
        pickPin(settings, server, 1001, 5);
        type(settings, R.id.ET_decimal, "1");
        type(settings, R.id.ET_symbol, "\u00b0C");
        choose(settings, R.id.TV_clickAction, 1); // minimum and maximum on a long press
        click(settings, R.id.IV_addCommand);
        Dialog command = latestDialog();
        choose(command, R.id.TV_actionState, 2); // falls below 30: the first value counts as one
        type(command, R.id.ET_compareValue1, "30");
        type(command, R.id.ET_commandValue, "1");
        pickPin(command, server, 1001, 6);
        click(command, R.id.IV_OK);
        click(settings, R.id.IV_OK);
        ClassComponentValueDisplay row = ActivityMain.controller.getAllValueDisplays(ActivityMain.getActivePanelID()).get(0);
        assertEquals("\u00b0C", row.symbol);
        assertEquals(1, row.clickAction);

        board.process("!V05=23.456$", true);
        connect();
        assertEquals("23.5\u00b0C", awaitShown(display, "23.5\u00b0C"));
        assertEquals("the first value's command", "1", awaitBoard("V06", "1"));
        board.process("!V05=18$", true);
        assertEquals("18.0\u00b0C", awaitShown(display, "18.0\u00b0C"));
        board.process("!V05=20$", true);
        assertEquals("20.0\u00b0C", awaitShown(display, "20.0\u00b0C"));
        touch(display, MotionEvent.ACTION_DOWN, 10, 10);
        touch(display, MotionEvent.ACTION_UP, 10, 10); // too short: no dialog
        Dialog before = ShadowDialog.getLatestDialog();
        idle(1200);
        assertSame(before, ShadowDialog.getLatestDialog());
        touch(display, MotionEvent.ACTION_DOWN, 10, 10);
        idle(1200);
        Dialog minMax = latestDialog();
        String min = ((TextView) minMax.findViewById(R.id.TV_min)).getText().toString(), max = ((TextView) minMax.findViewById(R.id.TV_max)).getText().toString();
        assertTrue(min + max, min.endsWith("18.0\u00b0C"));
        assertTrue(min + max, max.endsWith("23.5\u00b0C"));
        touch(display, MotionEvent.ACTION_UP, 10, 10);
        click(minMax, R.id.IV_OK);

        // Edit mode on, so the tap opens the settings. The expected text is the date of the
        // board's V5 value formatted with instrumentDateFormat[1].
        menu(ActivityMain.MENU_EDIT_MODE);
        tap(display, 10, 10);
        settings = latestDialog();
        choose(settings, R.id.TV_type, 1); // the date of the value
        choose(settings, R.id.TV_dateFormat, 2);
        click(settings, R.id.IV_OK);
        String date = ActivityMain.instrumentDateFormat[1].format(ActivityMain.getPinValueUnit(server, 1001, 5).date);
        assertEquals(date, shown(display));
    }

    /**
     * A text display is stored in the value display table with widgetType 3300. A 1200 ms press
     * opens the editor. Input longer than the text length of 5 is cut to "a b!c". The text is sent
     * URL-encoded as "a+b%21c", while the widget shows the plain text.
     */
    @Test
    public void textDisplayShowsTheBoardsTextAndSendsTheEditedText() throws Exception {
        startAppWithBoard();
        CustomView_textDisplay display = (CustomView_textDisplay) addWidget(3);
        Dialog settings = latestDialog();
        pickPin(settings, server, 2001, 3);
        choose(settings, R.id.TV_clickAction, 1); // edit the text on a long press
        type(settings, R.id.ET_textLength, "5");
        click(settings, R.id.IV_OK);
        ClassComponentValueDisplay row = ActivityMain.controller.getAllValueDisplays(ActivityMain.getActivePanelID()).get(0);
        assertEquals(3300, row.widgetType);
        assertEquals(3, row.pin);
        assertEquals(5, row.textLength);

        board.process("!T03=Hello$", true);
        connect();
        assertEquals("Hello", awaitShown(display, "Hello"));
        touch(display, MotionEvent.ACTION_DOWN, 10, 10);
        idle(1200);
        touch(display, MotionEvent.ACTION_UP, 10, 10);
        Dialog editor = latestDialog();
        type(editor, R.id.ET_value, "a b!c d"); // longer than 5: cut
        click(editor, R.id.IV_OK);
        String sent = URLEncoder.encode("a b!c", "UTF-8");
        assertEquals(sent, awaitBoard("T03", sent));
        assertEquals("a b!c", shown(display));
    }
}
