/*
 * Checks three subtypes picked from the add-widget list: the text editor, the date editor and the
 * pulse timer, each on a board connected through the phone. Both editors are opened by a
 * system-action button carrying the editor's pop-up ID, which addPopUpButton builds. The checks
 * read the board's text buffer or memory value 0. The timer test waits in real time across its two
 * periods.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The subtypes picked in the add-widget list: text and date editors, pulse timer. */
public class WidgetSubtypesTest extends ServerJobTest {
    /**
     * The first two numbers are positions in the add-widget list, and PULSE is a subtype inside
     * the timer entry. The editor subtypes come from the editor class.
     */
    static final int TIMER = 7, POPUP_EDITOR = 14, PULSE = 2, DATE = ClassComponentPopUpValueEditor.TYPE_DATE,
            TEXT = ClassComponentPopUpValueEditor.TYPE_TEXT;

    @Test
    public void textEditorOpenedByAButtonWritesTheTextCutToItsLength() {
        startApp();
        ClassServer board = connectPhoneBoard();
        addWidget(POPUP_EDITOR, TEXT);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_popUpID, "3");
        type(settings, R.id.ET_textLength, "5");
        // Pin 2 in mode 2001 is stored, as the assertion below shows.
        pickPinAt(settings, R.id.TV_pin, 0, 2);
        click(settings, R.id.IV_OK);
        ClassComponentPopUpValueEditor row = ActivityMain.controller.getAllPopUpValueEditors(ActivityMain.getActivePanelID()).get(0);
        // All five fields are joined into one string, so a failing check shows every one of them
        // at once.
        assertEquals("text editor 3 on T2, 5 characters", TEXT + " 3 2001 2 5", row.type + " " + row.popUpID + " " + row.pinMode + " " + row.pin + " " + row.textLength);
        CustomView_button button = addPopUpButton("3");

        menu(ActivityMain.MENU_EDIT_MODE);
        tap(button, 10, 10);
        Dialog text = latestDialog();
        type(text, R.id.ET_value, "Hello world");
        // The editor field itself cuts the text to the 5-character length while it is typed,
        // before OK is pressed.
        assertEquals("a longer text is cut", "Hello", ((EditText) text.findViewById(R.id.ET_value)).getText().toString());
        click(text, R.id.IV_OK);
        // The pause gives the write time to reach the board's text buffer at index 2, the chosen
        // pin.
        idle(500);
        assertEquals("Hello", board.terminalBufferList[2]);
    }

    @Test
    public void dateEditorOpenedByAButtonWritesThePickedDayInSeconds() {
        startApp();
        ClassServer board = connectPhoneBoard();
        addWidget(POPUP_EDITOR, DATE);
        Dialog settings = latestDialog();
        type(settings, R.id.ET_popUpID, "4");
        type(settings, R.id.ET_multiplier, "1000");
        click(settings, R.id.TV_userTextType);
        // Item 1 of the list dialog is chosen.
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1);
        click(settings, R.id.IV_OK);
        assertEquals(DATE, ActivityMain.controller.getAllPopUpValueEditors(ActivityMain.getActivePanelID()).get(0).type);
        CustomView_button button = addPopUpButton("4");

        menu(ActivityMain.MENU_EDIT_MODE);
        tap(button, 10, 10);
        Dialog picker = latestDialog();
        ((DatePicker) picker.findViewById(R.id.DP_date)).updateDate(2024, 1, 29);
        click(picker, R.id.IV_OK);
        // DatePicker counts months from zero, so month 1 is the second month. The board value is
        // in seconds and is multiplied by 1000 because Date takes milliseconds.
        assertEquals("2024-02-29", new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) board.get_V_valueUnit(0).value * 1000)));

        // Switching the connection off leaves no server, so the button tap only shows a toast.
        menu(ActivityMain.MENU_CONNECT);
        Dialog before = latestDialog();
        tap(button, 10, 10);
        assertEquals("no server: no picker", main.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the same object, so no date picker was opened.
        assertSame(before, latestDialog());
    }

    @Test
    public void pulseTimerStartingOnTogglesItsPinWithItsTwoTimes() throws Exception {
        startApp();
        ClassServer board = connectPhoneBoard();
        CustomView_timer timer = (CustomView_timer) addWidget(TIMER, PULSE);
        Dialog settings = latestDialog();
        setSeconds(settings, R.id.TV_time1, 2);
        setSeconds(settings, R.id.TV_time2, 2);
        ((CheckBox) settings.findViewById(R.id.CB_startState)).setChecked(true);
        click(settings, R.id.IV_OK);
        ClassComponentTimer row = ActivityMain.controller.getAllTimers(ActivityMain.getActivePanelID()).get(0);
        // The start state is stored as 1 in activationOnStart.
        assertEquals("pulse 2 s on, 2 s off, starting on", PULSE + " 2 2 1", row.type + " " + row.time1 + " " + row.time2 + " " + row.activationOnStart);

        menu(ActivityMain.MENU_EDIT_MODE);
        // In run mode the tap starts the timer, and the pin goes to 1 at once because the start
        // state is on.
        tap(timer, 1, 1);
        assertEquals("on at the start", 1, board.get_V_valueUnit(0).value, 0);
        // This waits in real time, 100 ms past each 2-second period, so the timer has switched
        // before the check.
        waitReal(2100);
        assertEquals("off after the ON time", 0, board.get_V_valueUnit(0).value, 0);
        waitReal(2100);
        assertEquals("on again after the OFF time", 1, board.get_V_valueUnit(0).value, 0);
    }

    /** A system-action button that shows the pop-up editor with that ID. */
    private CustomView_button addPopUpButton(String popUpID) {
        // Items 3 and 8 of the two list dialogs are the type and the system action chosen for the
        // button; the pop-up ID then links the button to the editor.
        CustomView_button button = (CustomView_button) addWidget(1);
        Dialog settings = latestDialog();
        click(settings, R.id.TV_type);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 3);
        click(settings, R.id.TV_systemAction);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 8);
        type(settings, R.id.ET_popUpID, popUpID);
        click(settings, R.id.IV_OK);
        return button;
    }

    /**
     * Sets only the seconds of the time picker that the given field opens, then confirms the
     * picker.
     */
    private static void setSeconds(Dialog settings, int timeViewID, int seconds) {
        click(settings, timeViewID);
        Dialog picker = latestDialog();
        ((TimePicker) picker.findViewById(R.id.TP_time)).setCurrentSecond(seconds);
        click(picker, R.id.IV_OK);
    }
}
