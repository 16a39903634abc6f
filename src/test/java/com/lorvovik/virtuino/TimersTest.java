/*
 * Runs three timer widgets under Robolectric: the simple timer, the advanced timer and the program
 * timer. Each is set up through its dialogs, and each test checks the stored row and the V memory
 * the widget switches. Every test starts the app, connects the phone itself as a board, adds the
 * widget by its position in the widget list and confirms its settings. The same menu entry then
 * toggles edit mode so that taps drive the widget instead of opening its settings. Real-time waits
 * cover each delay with a margin of 100 to 300 ms. hold opens the program dialog, and
 * addProgramItem fills in one entry of that dialog.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Timer, advanced timer, program timer. */
public class TimersTest extends ServerJobTest {

    /**
     * The delay is set to 2 s in the time picker. The settings show it as h:mm:ss, and OK stores
     * it on the view's io and in the database row. V memory 0 is the pin under test, since no pin
     * is picked. It must still be 0 right after the start and 1 about 2.1 s later.
     */
    @Test
    public void timerSwitchesItsPinOnAfterTheDelaySetInItsSettings() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_timer timer = (CustomView_timer) addWidget(7);
        Dialog settings = latestDialog();
        click(settings, R.id.TV_time1);
        Dialog picker = latestDialog();
        ((TimePicker) picker.findViewById(R.id.TP_time)).setCurrentSecond(2);
        click(picker, R.id.IV_OK);
        assertEquals("0:00:02", ((TextView) settings.findViewById(R.id.TV_time1)).getText().toString());
        click(settings, R.id.IV_OK);
        assertEquals(2, timer.io.time1);
        assertEquals(2, ActivityMain.controller.getAllTimers(ActivityMain.getActivePanelID()).get(0).time1);

        // Still in edit mode, so this tap opens a fresh settings dialog and leaves timerStatus at
        // 0. The back button closes that dialog unsaved.
        tap(timer, 1, 1);
        assertTrue("in edit mode a tap opens the settings, not the timer", latestDialog() != settings && timer.timerStatus == 0);
        click(latestDialog(), R.id.IV_back);
        // Toggles edit mode off, so the next tap starts the timer.
        menu(ActivityMain.MENU_EDIT_MODE);
        tap(timer, 1, 1);
        assertEquals("started, not yet on", 0, board.get_V_valueUnit(0).value, 0);
        waitReal(2100);
        assertEquals("on after 2 s", 1, board.get_V_valueUnit(0).value, 0);
    }

    /**
     * Outside edit mode, a tap midway between hoursX and secondsX lands on the shown digits and
     * opens the delay dialog instead of starting the timer. TV_setTime applies the delay typed
     * there. A zero delay is run as 1 s, so V0 is 1 after 2.1 s. The copy made afterwards must
     * carry that time1 of 1, not the value from the settings.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the digits have their width, so a tap on the time finds them
    public void timerSetToZeroInItsOwnDialogSwitchesOnAndItsCopyKeepsTheTime() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_timer timer = (CustomView_timer) addWidget(7);
        click(latestDialog(), R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        tap(timer, (timer.hoursX + timer.secondsX) / 2, 5);
        Dialog delay = latestDialog();
        // The test relies on ten presses of the seconds down arrow ending at "00".
        for (int i = 0; i < 10; i++) click(delay, R.id.IV_arrow_down3);
        assertEquals("00", ((TextView) delay.findViewById(R.id.TV_time3)).getText().toString());
        click(delay, R.id.TV_setTime);
        tap(timer, 1, 1);
        waitReal(2100);
        assertEquals("a delay of 0 is 1 s: on", 1, board.get_V_valueUnit(0).value, 0);

        // Back into edit mode so the widget can be selected and copied. The original is row 0 and
        // the copy is row 1.
        menu(ActivityMain.MENU_EDIT_MODE);
        EditModeTest.select(timer);
        menu(ActivityMain.MENU_WIDGET_COPY);
        assertEquals("the copy takes the time set in the dialog", 1, ActivityMain.controller.getAllTimers(ActivityMain.getActivePanelID()).get(1).time1);
    }

    /**
     * Sets a 1 s delay. The test then tries an input rule: the true state, then list item 1. OK
     * refuses it with a message naming the allowed comparisons, and the settings keep the rule
     * text read into rule beforehand. With the default pins, input V0 = 1 raises output V1 only
     * after 1 s, and V1 drops with the input without waiting.
     */
    @Test
    public void advancedTimerSwitchesItsOutputAfterTheInputStaysOn() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_timerAdvanced timer = (CustomView_timerAdvanced) addWidget(12);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_time1, "1");
        String rule = ((TextView) settings.findViewById(R.id.TV_input)).getText().toString();
        click(settings, R.id.TV_input);
        Dialog input = latestDialog();
        click(input, R.id.TV_stateTrue);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1);
        click(input, R.id.IV_OK);
        // The refusal is a message dialog. Its close button is IV_ok, not the settings' IV_OK.
        String refusal = ((TextView) latestDialog().findViewById(R.id.body)).getText().toString();
        assertTrue("the rule != is refused with the whole list: " + refusal, refusal.endsWith("=, ≥, <, in the range or outside the range."));
        assertEquals(rule, ((TextView) settings.findViewById(R.id.TV_input)).getText().toString());
        click(latestDialog(), R.id.IV_ok);
        click(settings, R.id.IV_OK);
        assertEquals(1, timer.io.time1, 0);
        assertEquals(1, ActivityMain.controller.getAllTimersAdvanced(ActivityMain.getActivePanelID()).get(0).time1, 0);

        menu(ActivityMain.MENU_EDIT_MODE);
        board.set_V_value(0, 1);
        idle(100);
        assertEquals("input on, output not yet", 0, board.get_V_valueUnit(1).value, 0);
        waitReal(1100);
        assertEquals("output on after 1 s", 1, board.get_V_valueUnit(1).value, 0);
        board.set_V_value(0, 0);
        idle(100);
        assertEquals("output off with the input", 0, board.get_V_valueUnit(1).value, 0);
    }

    /**
     * Pulse length 3 s. Timeline from the first rising edge: on at about 0.1 s, input low, a
     * second rising edge at about 1.1 s, check at about 3.4 s. A restarted pulse would run to
     * about 4.1 s and still be on at the check. The original pulse ended at 3 s, so the output
     * must be 0.
     */
    @Test
    public void advancedTimersFullPulseIsNotRestartedByARisingEdgeDuringIt() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        addWidget(12, 4);
        type(latestDialog(), R.id.ET_time1, "3");
        click(latestDialog(), R.id.IV_OK);

        menu(ActivityMain.MENU_EDIT_MODE);
        board.set_V_value(0, 1);
        idle(100);
        assertEquals("on at the rising edge", 1, board.get_V_valueUnit(1).value, 0);
        board.set_V_value(0, 0);
        waitReal(1000);
        board.set_V_value(0, 1);
        waitReal(2300);
        assertEquals("off 3 s after the first edge", 0, board.get_V_valueUnit(1).value, 0);
    }

    /**
     * The program dialog is opened with a long press at x = 20. The first entry is 2 s ahead with
     * today's weekday clicked off, so V0 stays 0 when its time passes. The same time entered again
     * is refused with prog_time_exist. A second entry 4 s ahead, made with the day spinner on
     * today, must switch V0 to 1. The checks come at about 2.1 s and 4.2 s plus looper time.
     */
    @Test
    public void programTimerSetsItsPinAtTheProgramTime() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_progTimer timer = (CustomView_progTimer) addWidget(11, 1);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_programButtonTime, "1");
        click(settings, R.id.IV_OK);
        assertEquals(1, timer.io.programButtonTime);
        assertEquals(1, ActivityMain.controller.getAllProgTimers(ActivityMain.getActivePanelID()).get(0).programButtonTime);

        menu(ActivityMain.MENU_EDIT_MODE);
        hold(timer, 20);
        Dialog program = latestDialog();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 2);
        // The weekday views are named TV_week_day_ followed by the Calendar.DAY_OF_WEEK number, so
        // the id is looked up by name.
        int today = main.getResources().getIdentifier("TV_week_day_" + at.get(Calendar.DAY_OF_WEEK), "id", main.getPackageName());
        Dialog notToday = addProgramItem(program, at);
        assertTrue("a timer of days of the week lets the days be picked", notToday.findViewById(today).isEnabled());
        click(notToday, today);
        click(notToday, R.id.IV_OK);
        Dialog again = addProgramItem(program, at);
        click(again, R.id.IV_OK);
        assertEquals("the same time twice is refused", main.getString(R.string.prog_time_exist),
                ((TextView) latestDialog().findViewById(R.id.body)).getText().toString());
        click(latestDialog(), R.id.IV_ok);
        // The refused entry's dialog stays open after the message, so it is dismissed here.
        again.dismiss();
        ((Spinner) program.findViewById(R.id.SP_days)).setSelection(at.get(Calendar.DAY_OF_WEEK));
        // The spinner was just set to position DAY_OF_WEEK, which filters the list by day. The new
        // entry's time is 2 s after the first one's.
        at.add(Calendar.SECOND, 2);
        click(addProgramItem(program, at), R.id.IV_OK);
        // The first entry leaves today out, so row 0 of today's list is the second entry. The
        // dialog that opens must show that entry's time as HH:mm:ss.
        tapItem((ListView) program.findViewById(R.id.LV_list), 0);
        assertEquals("a tap in the day's list opens that day's entry, not the whole list's first", String.format("%02d:%02d:%02d",
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)), ((TextView) latestDialog().findViewById(R.id.TV_time)).getText().toString());
        latestDialog().dismiss();
        program.dismiss();
        // Two entries stored: the duplicate never reached the list.
        assertEquals(2, ActivityMain.controller.getAllProgTimers(ActivityMain.getActivePanelID()).get(0).programList.size());
        waitReal(2100);
        idle(1000);
        assertEquals("not on a day the time is not set for", 0, board.get_V_valueUnit(0).value, 0);
        waitReal(2100);
        idle(1000);
        assertEquals("on at the time set for today", 1, board.get_V_valueUnit(0).value, 0);
    }

    /**
     * The default zone is UTC−12. The time in UTC+14 is 26 hours later by the clock, so its
     * weekday always differs. The first entry, 3 s ahead in local time, gets that later weekday
     * clicked. The second entry takes the UTC+14 time 6 s ahead. The default zone then jumps east,
     * changing the weekday after the entries exist. The timer must still fire the second entry,
     * and the first must not switch V0 on the day it leaves out.
     */
    @Test
    public void programTimerGoesOnAfterTheWeekdayChangedPastAnItem() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            startApp();
            ClassServer board = connectPhoneBoard();
            CustomView_progTimer timer = (CustomView_progTimer) addWidget(11, 1);
            Dialog settings = latestDialog();
            type(settings, R.id.ET_programButtonTime, "1");
            click(settings, R.id.IV_OK);
            menu(ActivityMain.MENU_EDIT_MODE);
            hold(timer, 20);
            Dialog program = latestDialog();
            Calendar at = Calendar.getInstance();
            at.add(Calendar.SECOND, 3);
            // 26 hours east: always a later weekday
            Calendar next = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-14"));
            next.add(Calendar.SECOND, 6);
            Dialog first = addProgramItem(program, at);
            click(first, main.getResources().getIdentifier("TV_week_day_" + next.get(Calendar.DAY_OF_WEEK), "id", main.getPackageName()));
            click(first, R.id.IV_OK);
            click(addProgramItem(program, next), R.id.IV_OK);
            program.dismiss();
            TimeZone.setDefault(next.getTimeZone());
            waitReal(3100);
            idle(1000);
            assertEquals("the first item's time passed on a day it is not set for", 0, board.get_V_valueUnit(0).value, 0);
            waitReal(3100);
            idle(1000);
            assertEquals("the next item still switches the pin", 1, board.get_V_valueUnit(0).value, 0);
        } finally {
            // Restores the JVM-wide default zone so later tests run in their usual zone.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * List item 1 of the button type gives a push output with a mode time of 1. A long press 5 px
     * in from the right edge sets the mode. A press at x = 20 drives V0 to 1 while held.
     * ACTION_CANCEL, which a scrolling parent sends when it takes over the gesture, must drop V0
     * back to 0 just as ACTION_UP would.
     */
    @Test
    public void programTimerReleasesAPushedOutputWhenThePanelTakesTheTouch() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_progTimer timer = (CustomView_progTimer) addWidget(11, 1);
        Dialog settings = latestDialog();
        click(settings, R.id.TV_buttonType);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1);
        type(settings, R.id.ET_modeButtonTime, "1");
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        int modeX = timer.getLayoutParams().width - 5;
        hold(timer, modeX);
        touch(timer, MotionEvent.ACTION_DOWN, 20, 5);
        idle(300);
        assertEquals("manual push: on while pressed", 1, board.get_V_valueUnit(0).value, 0);
        touch(timer, MotionEvent.ACTION_CANCEL, 20, 5);
        idle(300);
        assertEquals("off when the scrolling panel takes the touch", 0, board.get_V_valueUnit(0).value, 0);
    }

    /** A finger held 1.1 s at (x, 5) of the program timer, where its buttons are. */
    private static void hold(View timer, int x) {
        touch(timer, MotionEvent.ACTION_DOWN, x, 5);
        // 1.1 s of looper time, long enough to count as a long press.
        idle(1100);
        touch(timer, MotionEvent.ACTION_UP, x, 5);
    }

    /** In the program dialog: a new item at that time with event ON; its dialog, not yet confirmed. */
    private static Dialog addProgramItem(Dialog program, Calendar at) {
        click(program, R.id.IV_add);
        Dialog item = latestDialog();
        click(item, R.id.TV_time);
        // The same-package TimePicker, which has a seconds field as well.
        TimePicker time = (TimePicker) latestDialog().findViewById(R.id.TP_time);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        time.setCurrentSecond(at.get(Calendar.SECOND));
        // Confirms the time picker, the newest dialog. The entry dialog itself stays open.
        click(latestDialog(), R.id.IV_OK);
        click(item, R.id.TV_on);
        // Left unconfirmed so the caller can change the days or expect a refusal before pressing
        // OK.
        return item;
    }
}
