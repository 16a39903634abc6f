/*
 * Starts the app, connects the phone board and adds an LED whose alarm box is checked, then drives
 * the board's V0 between 0 and 1 while the settings switch alarms off and then on. With alarms
 * off, a turn-on must leave the main screen's alarm text hidden and the alarm history empty. With
 * alarms on, one stored alarm must appear whose text starts with the board's name and ends with
 * the pin's ON state, and that same text is shown until a tap hides it.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Alarms: an LED raises an alarm, shown on the main screen and kept in the alarm history. */
public class AlarmTest extends ServerJobTest {

    @Test
    public void anLedRaisesAnAlarmShownOnTheMainScreenAndKeptInTheHistory() {
        startApp();
        ClassServer board = connectPhoneBoard();
        alarms(false);
        addWidget(0); // an LED on the phone board's V0, alarm when it turns on
        Dialog led = latestDialog();
        ((CheckBox) led.findViewById(R.id.CB_alarm)).setChecked(true);
        click(led, R.id.IV_OK);
        // addWidget left edit mode on, so this tap leaves it and the LED runs.
        menu(ActivityMain.MENU_EDIT_MODE);
        View alarm = main.findViewById(R.id.TV_alarm);
        ClassDatabaseAlarm history = new ClassDatabaseAlarm(main);

        board.set_V_value(0, 1);
        idle(300);
        assertEquals("alarms switched off in the settings: none", View.GONE, alarm.getVisibility());
        assertEquals(0, history.getAllAlarmStored(-1).size());
        // V0 goes back to 0 first, so the later 1 is again a change to ON once alarms are on.
        board.set_V_value(0, 0);
        idle(300);
        alarms(true);
        board.set_V_value(0, 1);
        idle(300);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        ArrayList<ClassAlarmStored> stored = history.getAllAlarmStored(-1);
        assertEquals(1, stored.size());
        String text = stored.get(0).name;
        assertTrue(text, text.startsWith("Phone\n") && text.endsWith("0 = ON"));
        assertEquals(text, ((TextView) alarm).getText().toString());
        click(main, R.id.TV_alarm);
        assertEquals("a tap hides it", View.GONE, alarm.getVisibility());
    }

    /**
     * Ticks or clears the alarms box in the settings dialog and confirms it with OK.
     */
    void alarms(boolean on) {
        menu(ActivityMain.MENU_SETTINGS);
        Dialog settings = latestDialog();
        ((CheckBox) settings.findViewById(R.id.CB_alarms)).setChecked(on);
        click(settings, R.id.IV_OK);
    }
}
