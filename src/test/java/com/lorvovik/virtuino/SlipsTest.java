/*
 * Three separate checks run against the started app: an advanced timer's increase and decrease
 * commands, a button's stored position after the main activity is built again, and the buy
 * screen's result handling.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The mended slips that no job test reaches. */
public class SlipsTest extends AppTest {

    @Test
    public void anAdvancedTimersIncreaseAndDecreaseCommandsStartFromTheirOwnPinsValue() throws Exception {
        startApp();
        // the phone as a board, without its LAN server
        int serverID = (int) ActivityMain.controller.insertServer(new ClassServer(0, 3, "", 0, "", "Phone", 1, 1000, 1, "", "",
                1, 0, "", 0, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        // Connecting makes the record a running server that getServerByID can return.
        ActivityMain.connectServer(serverID);
        ClassServer board = ActivityMain.getServerByID(serverID);
        CustomView_timerAdvanced timer = (CustomView_timerAdvanced) addWidget(12);
        click(latestDialog(), R.id.IV_OK);
        menu(ActivityMain.MENU_EDIT_MODE);
        // delay-on timer on V1 = 1; 10 ms into the run: V4 += 2 (up to 100), V5 -= 3 (down to 0)
        ClassComponentTimerAdvanced io = timer.io;
        io.type = 0;
        io.time1 = 60;
        io.inputPinServerID = serverID;
        io.inputPinMode = 1001;
        io.inputPin = 1;
        io.inputPinOnState = 0;
        io.inputPinValue1 = 1;
        io.outputPinServerID = serverID;
        io.outputPin = 2;
        io.commandsList = new ArrayList<>();
        io.commandsList.add(new ClassCommand(serverID, 1001, 4, 2, 1, 0.01, 0, 3, 1, 100, 0, 0, 0));
        io.commandsList.add(new ClassCommand(serverID, 1001, 5, 3, 1, 0.01, 0, 3, 2, 100, 0, 0, 0));
        // The io fields were changed directly, so setSettings is called to apply them.
        timer.setSettings();
        board.set_V_value(4, 10);
        board.set_V_value(5, 10);
        // V1 is set last so the timer starts only after V4 and V5 hold 10.
        board.set_V_value(1, 1);
        idle(100);
        // The timer needs both main-looper ticks and real time to pass.
        waitReal(200);
        // 12 = 10 + 2 and 7 = 10 - 3, each from that command's own pin.
        assertEquals(12, board.get_V_value(4), 1e-9);
        assertEquals(7, board.get_V_value(5), 1e-9);
    }

    @Test
    public void aButtonIsPlacedAtItsStoredPlaceAfterARestart() {
        startApp();
        CustomView_button button = (CustomView_button) addWidget(1);
        click(latestDialog(), R.id.IV_OK);
        // where a drag in edit mode leaves it
        ActivityMain.controller.updateButtonPosition(button.io.ID, 120, 240);

        // Building a second main activity reloads the widgets from storage; the 300 ms idle lets
        // that finish before the first widget is read.
        Robolectric.buildActivity(ActivityMain.class).setup();
        idle(300);
        CustomView_base restored = ActivityMain.getAllWidgets().get(0);
        assertEquals(1500, restored.getType());
        // The restored view must stand at the stored 120, 240.
        assertEquals(120f, restored.getX(), 0);
        assertEquals(240f, restored.getY(), 0);
    }

    @Test
    public void theBuyScreensPurchaseEndsUnpaidAndForeignResultsAreIgnored() {
        startApp();
        menu(ActivityMain.MENU_BUY);
        ActivityBuy buy = nextActivity(main, ActivityBuy.class);
        click(buy, R.id.RL_virtuinoPro);
        assertEquals("the billing flow ran", "Purchase finished", ShadowToast.getTextOfLatestToast());
        // A request code this screen did not start must leave the licence at 0 even with
        // RESULT_OK.
        buy.onActivityResult(4242, Activity.RESULT_OK, new Intent());
        assertEquals("still the free version", 0, ActivityMain.version_licence);
    }
}
