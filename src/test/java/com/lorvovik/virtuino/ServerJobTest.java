package com.lorvovik.virtuino;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The user's ways through the servers screen and the pin pickers, shared by the server jobs. */
public abstract class ServerJobTest extends AppTest {
    protected ActivityServers servers;

    /** Main menu, servers entry: the servers screen. */
    protected ActivityServers openServers() {
        menu(ActivityMain.MENU_SERVERS);
        servers = nextActivity(main, ActivityServers.class);
        return servers;
    }

    /** Taps add on the servers screen, picks the type and types the name: the open form. */
    protected Dialog newServerForm(int type, String name) {
        click(servers, R.id.IV_add);
        Dialog form = latestDialog();
        ((Spinner) form.findViewById(R.id.SP_type)).setSelection(type - 1);
        idle(100);
        type(form, R.id.ET_name, name);
        return form;
    }

    /** OK on the form: the ID of the record the screen saved last. */
    protected int save(Dialog form) {
        click(form, R.id.IV_OK);
        ArrayList<ClassServer> all = ActivityMain.controller.getAllServers(1);
        return all.get(all.size() - 1).ID;
    }

    /** A new value display bound to that server pin (edit mode stays on). */
    protected CustomView_base display(int serverID, int pinMode, int pin) {
        CustomView_base display = addWidget(2);
        Dialog settings = latestDialog();
        pickPin(settings, serverID, pinMode, pin);
        click(settings, R.id.IV_OK);
        return display;
    }

    /** A new ON/OFF switch button (OFF 0, ON 1) bound to that server pin (edit mode stays on). */
    protected CustomView_base switchButton(int serverID, int pinMode, int pin) {
        CustomView_base button = addWidget(1);
        Dialog settings = latestDialog();
        pickPin(settings, serverID, pinMode, pin);
        click(settings, R.id.TV_type);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 1);
        click(settings, R.id.IV_OK);
        return button;
    }

    /** In a widget's settings dialog: picks the server, then the pin mode and the pin, as a user taps them. */
    protected static void pickPin(Dialog settings, int serverID, int pinMode, int pin) {
        settings.findViewById(R.id.TV_server).performClick();
        idle(100);
        ListView list = (ListView) latestDialog().findViewById(R.id.LV_list);
        tapItem(list, indexOf(list, serverID, true));
        settings.findViewById(R.id.TV_pin).performClick();
        idle(100);
        Dialog pins = latestDialog();
        Spinner modes = (Spinner) pins.findViewById(R.id.SP_pinMode);
        String modeName = ClassSelectorPinVer5.getPinModeName(settings.getContext().getResources(), pinMode);
        for (int i = 0; i < modes.getAdapter().getCount(); i++) if (modeName.equals(modes.getAdapter().getItem(i))) modes.setSelection(i);
        idle(100);
        list = (ListView) pins.findViewById(R.id.LV_list);
        tapItem(list, indexOf(list, pin, false));
    }

    private static int indexOf(ListView list, int id, boolean server) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (server ? ((ClassServer) item).ID == id : ((ClassPin) item).pin == id) return i;
        }
        fail("not in the list: " + id);
        return -1;
    }

    /** Taps the running server's status icon: the text of its error log. */
    protected static String errorLog(int serverID) {
        ActivityMain.getServerByID(serverID).IV_statusIcon.performClick();
        idle(100);
        return ((TextView) latestDialog().findViewById(R.id.TV_errors)).getText().toString();
    }

    /** A finger down on the view, held that long, and up. */
    protected static void press(View view, long millis) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
    }

    /** The texts the view draws. */
    protected static String shown(View view) {
        final StringBuilder texts = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text);
            }
        };
        view.draw(canvas);
        return texts.toString();
    }

    /** Lets the server threads work (real time) and the main looper tick until done holds, at most 10 s. */
    protected static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) waitReal(100);
        assertTrue(what, done.getAsBoolean());
    }
}
