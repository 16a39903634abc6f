package com.lorvovik.virtuino;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

/**
 * Widget jobs against the phone as a board (server type 3): its record is the project's first
 * server, so the widgets' default server 1 is bound to it.
 */
public abstract class WidgetJobTest extends AppTest {

    /** Stores the phone-as-a-board record and connects it from the main menu; the running server. */
    protected ClassServer connectPhoneBoard() {
        ActivityMain.controller.insertServer(new ClassServer(-1, ActivityServers.SERVER_TYPE_EMULATOR, "", 8000, "", "Phone", 1, 15000, 1,
                "", "", 0.2, 0, "", 80, 0, -1, -1, 1, 2, 0, 1, 0, 0, 1, ClassServer.PROTOCOL_VIRTUINO_LIBRARY, 1));
        menu(ActivityMain.MENU_CONNECT);
        return ActivityMain.getServerByID(1);
    }

    /** A finger down and up at (x, y) of the view. */
    protected static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** In a settings dialog: a tap on the pin field, then pin mode and pin by their list positions. */
    protected static void pickPin(Dialog dialog, int pinViewID, int modePosition, int pinPosition) {
        click(dialog, pinViewID);
        Dialog pins = latestDialog();
        ((Spinner) pins.findViewById(R.id.SP_pinMode)).setSelection(modePosition);
        idle(100);
        tapItem((ListView) pins.findViewById(R.id.LV_list), pinPosition);
    }
}
