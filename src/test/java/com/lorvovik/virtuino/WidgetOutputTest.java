/*
 * Drives the output widgets (button, regulator, slider and switch selector) against a running
 * board. Each test adds one widget, fills its settings dialog, checks the stored row, connects,
 * and then feeds touch events to the view, reading back what the board holds on the chosen pin.
 * The button test also puts a level-one password on the button and checks that the keypad stands
 * between a tap and the write. Drags go through the needle or slider-button centre that centre()
 * reads from the view's own fields.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The widgets that write to the board: button, regulator, slider, switch selector. */
public class WidgetOutputTest extends LanBoardWidgetTest {

    @Test
    public void buttonPressReleaseAndLongClickReachTheBoardAndItsPasswordGuardsThePress() throws Exception {
        startAppWithBoard();
        CustomView_button button = (CustomView_button) addWidget(1);
        Dialog settings = latestDialog();
        pickPin(settings, server, 1001, 7);
        type(settings, R.id.ET_downValue, "5");
        choose(settings, R.id.TV_longAction, 1); // set a value on a long click
        type(settings, R.id.ET_longValue, "9");
        click(settings, R.id.IV_OK);
        ClassComponentButton row = ActivityMain.controller.getAllButtons(ActivityMain.getActivePanelID()).get(0);
        assertEquals(7, row.pin);
        assertEquals(5, row.actionDownParams.value, 0);
        assertEquals(9, row.actionLongClickParams.value, 0);

        connect();
        // The touches land in the middle of the view, so they hit the button wherever it is drawn.
        double x = button.getWidth() / 2.0, y = button.getHeight() / 2.0;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        assertEquals("5", awaitBoard("V07", "5"));
        touch(button, MotionEvent.ACTION_UP, x, y);
        assertEquals("0", awaitBoard("V07", "0"));
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        // The wait runs 100 ms past the long-click delay, so the long-click value has time to
        // replace the press value.
        idle(ActivityMain.longClickButtonMillis + 100);
        assertEquals("9", awaitBoard("V07", "9"));
        touch(button, MotionEvent.ACTION_UP, x, y);
        assertEquals("0", awaitBoard("V07", "0"));
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        // The `<<` operator binds tighter than `|`, so this is ACTION_POINTER_DOWN (5) with
        // pointer index 1 in the index bits: 5 | 1 << 8 = 261.
        touch(button, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y); // a second finger
        idle(ActivityMain.longClickButtonMillis + 100);
        // The pin still holds the press value 5, not the long-click value 9.
        assertEquals("a second finger takes back the long click", 5, ActivityMain.getPinValue(server, 1001, 7), 0);
        touch(button, MotionEvent.ACTION_UP, x, y);
        assertEquals("0", awaitBoard("V07", "0"));

        // The first entry of the list is used as the level-one password; the button is then given
        // that level.
        ClassPassword level1 = ActivityMain.controller.getAllPasswords(true).get(0);
        level1.password = "1234";
        ActivityMain.controller.updatePassword(level1);
        // The menu item switches mode. After this switch a tap opens the widget's settings, and
        // after the switch back a tap runs the widget.
        menu(ActivityMain.MENU_EDIT_MODE);
        tap(button, x, y);
        settings = latestDialog();
        choose(settings, R.id.TV_passwordLevel, 1);
        check(settings, R.id.CB_passwordOn);
        click(settings, R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        tap(button, x, y);
        Dialog keypad = latestDialog();
        type(keypad, R.id.ET_password, "4321"); // a wrong code: the press is not sent
        click(keypad, R.id.IV_OK);
        assertEquals(0, ActivityMain.getPinValue(server, 1001, 7), 0);
        // The same keypad dialog is used again, so it must still be open after the wrong code.
        type(keypad, R.id.ET_password, "1234");
        click(keypad, R.id.IV_OK); // the press and, the finger being up, its release
        idle(ActivityMain.longClickButtonMillis + 100);
        assertEquals("no long click without a finger on the button", 0, ActivityMain.getPinValue(server, 1001, 7), 0);
    }

    @Test
    public void regulatorShowsTheBoardsValueAndWritesByDragAndByItsValueDialog() throws Exception {
        startAppWithBoard();
        CustomView_analog_output_400 regulator = (CustomView_analog_output_400) addWidget(4);
        Dialog settings = latestDialog();
        pickPin(settings, server, 1001, 2);
        choose(settings, R.id.TV_type, 0); // vertical slider
        type(settings, R.id.ET_endValue, "100");
        check(settings, R.id.CB_showSetValue);
        click(settings, R.id.IV_OK);
        ClassComponentAnalogOutput row = ActivityMain.controller.getAll_AO_400(ActivityMain.getActivePanelID()).get(0);
        assertEquals(0, row.type);
        assertEquals(100, row.endValue, 0);

        // The value is put on the board before connecting, so the widget can only show 30 by
        // reading it from the board. The second argument selects URL-encoded texts.
        board.process("!V02=30$", true);
        connect();
        assertTrue(await(() -> shown(regulator).contains("30"), 6000, 200));
        double[] needle = centre(regulator);
        touch(regulator, MotionEvent.ACTION_DOWN, needle[0], needle[1]);
        // The drag goes 2000 px up, far past the top of the widget, so the value ends at the end
        // value; the board is then expected to hold 100.
        touch(regulator, MotionEvent.ACTION_MOVE, needle[0], needle[1] - 2000);
        touch(regulator, MotionEvent.ACTION_UP, needle[0], needle[1] - 2000);
        assertEquals("100", awaitBoard("V02", "100"));

        tap(regulator, 1, regulator.getHeight() - 1); // beside the needle: the value dialog
        Dialog value = latestDialog();
        type(value, R.id.ET_analogValue, "42");
        click(value, R.id.TV_set);
        assertEquals("42", awaitBoard("V02", "42"));
        tap(regulator, 1, regulator.getHeight() - 1);
        value = latestDialog();
        type(value, R.id.ET_analogValue, "150"); // past the end value: refused
        click(value, R.id.TV_set);
        // The board keeps the last accepted value, 42.
        assertEquals(42, ActivityMain.getPinValue(server, 1001, 2), 0);
    }

    @Test
    public void sliderWritesTheValueOfItsButtonsPlace() throws Exception {
        startAppWithBoard();
        CustomView_slider slider = (CustomView_slider) addWidget(5);
        Dialog settings = latestDialog();
        pickPin(settings, server, 1001, 4);
        type(settings, R.id.ET_endValue, "255");
        click(settings, R.id.IV_OK);
        assertEquals(255, ActivityMain.controller.getAllSliders(ActivityMain.getActivePanelID()).get(0).endValue, 0);

        connect();
        double[] button = centre(slider);
        touch(slider, MotionEvent.ACTION_DOWN, button[0], button[1]);
        // The drag overshoots the top of the widget just as the regulator drag does, so the
        // written value is the end value 255.
        touch(slider, MotionEvent.ACTION_MOVE, button[0], button[1] - 2000);
        touch(slider, MotionEvent.ACTION_UP, button[0], button[1] - 2000);
        assertEquals("255", awaitBoard("V04", "255"));
        touch(slider, MotionEvent.ACTION_DOWN, 1, 1); // off the button: no drag
        touch(slider, MotionEvent.ACTION_MOVE, 1, 2000);
        touch(slider, MotionEvent.ACTION_UP, 1, 2000);
        // The earlier 255 is unchanged because the drag did not start on the button.
        assertEquals(255, ActivityMain.getPinValue(server, 1001, 4), 0);
    }

    @Test
    public void switchSelectorWritesTheTappedPositionAndShowsTheBoardsPosition() throws Exception {
        startAppWithBoard();
        CustomView_switchSelector selector = (CustomView_switchSelector) addWidget(6);
        Dialog settings = latestDialog();
        pickPin(settings, server, 1001, 6);
        choose(settings, R.id.TV_angle, 0); // 45 degrees
        type(settings, R.id.ET_count, "8");
        click(settings, R.id.IV_OK);
        assertEquals(8, ActivityMain.controller.getAllSwitchSelectors(ActivityMain.getActivePanelID()).get(0).count);

        connect();
        double w = selector.getWidth(), h = selector.getHeight();
        // The tap is half-way across and 1 px from the top edge; with these settings that is
        // position 2.
        tap(selector, w / 2, 1); // top: position 2
        assertEquals("2", awaitBoard("V06", "2"));
        touch(selector, MotionEvent.ACTION_DOWN, w / 2, 1); // the current position again: nothing to write
        // An empty command buffer right after the press shows that no write was queued for the
        // position already set.
        assertTrue(ActivityMain.getServerByID(server).commandsBufferList.isEmpty());
        touch(selector, MotionEvent.ACTION_UP, w / 2, 1);
        // The tap is at the right edge, half-way down; that is position 4.
        tap(selector, w - 1, h / 2); // right: position 4
        assertEquals("4", awaitBoard("V06", "4"));

        board.process("!V06=9$", true); // no such position: the error icon instead of the needle
        assertTrue(await(() -> {
            boolean error = false;
            // The error icon is recognised only by its size: a bitmap whose width is the widget
            // width divided by 5 in integer division. The `|=` keeps the flag set once any image
            // matches.
            for (Bitmap image : images(selector)) error |= image.getWidth() == selector.getWidth() / 5;
            return error;
        }, 6000, 200));
    }

    /** The centre of the needle (regulator) or button (slider) that the widget draws. */
    private static double[] centre(View view) throws Exception {
        // The fields hold x, y, width and height, in that order, of the drawn needle or button.
        // getDeclaredField looks only at the concrete class, and getDouble needs fields that widen
        // to double.
        double[] at = new double[4];
        String[] names = {"x_master", "y_master", "dx_master", "dy_master"};
        for (int i = 0; i < 4; i++) {
            Field field = view.getClass().getDeclaredField(names[i]);
            field.setAccessible(true);
            at[i] = field.getDouble(view);
        }
        // The result is the top-left corner plus half the size; for example x 10 and width 40 give
        // 30.
        return new double[]{at[0] + at[2] / 2, at[1] + at[3] / 2};
    }
}
