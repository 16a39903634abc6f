package com.lorvovik.virtuino;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the launcher starts it: ActivityMain with the permissions a user grants and a fresh
 * external storage, and the user's ways through it (the main menu, dialogs, fields, clicks, pin
 * pickers, finger gestures, what a widget draws).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected ActivityMain main;
    protected ActivityController<ActivityMain> app;
    protected File storage;

    @Before
    public void grantAndResetApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH_CONNECT);
        storage = temp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // the app's static state lives as long as the test JVM: start each test as a fresh app start
        ActivityMain.serversList.clear();
        ActivityMain.connectionState = 0;
        ActivityMain.editMode = false;
        ActivityMain.version_licence = 0;
        // FileProvider keeps the folders it read for the process; each test has its own storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts ActivityMain as the launcher does and lets it tick. */
    protected ActivityMain startApp() {
        main = (app = Robolectric.buildActivity(ActivityMain.class).setup()).get();
        idle(300);
        return main;
    }

    /** Lets the main looper run for that many milliseconds of ticks and delayed posts. */
    protected static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits in real time (widgets time taps and pulses with the system clock), then idles. */
    protected static void waitReal(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle(100);
    }

    /** Waits in real time in steps of stepMillis (idling the main looper) until the condition holds or maxMillis passed: whether it holds. */
    protected static boolean await(BooleanSupplier condition, long maxMillis, long stepMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += stepMillis) waitReal(stepMillis);
        return condition.getAsBoolean();
    }

    /** Opens the main menu and taps the entry with that ActivityMain.MENU_* id. */
    protected void menu(int menuID) {
        main.findViewById(R.id.IV_menu).performClick();
        ListView list = (ListView) latestDialog().findViewById(R.id.LV_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ClassIconTextListItem) adapter.getItem(i)).id == menuID) {
                tapItem(list, i);
                return;
            }
        }
        fail("no menu entry " + menuID);
    }

    /** Edit mode on, then the widget of that add-widget list position (subtype 0): the new view, its settings dialog open. */
    protected CustomView_base addWidget(int position) {
        return addWidget(position, 0);
    }

    /** As addWidget(position); where a list of the kind's subtypes opens, it picks that subtype position. */
    protected CustomView_base addWidget(int position, int subtype) {
        if (!ActivityMain.editMode) menu(ActivityMain.MENU_EDIT_MODE);
        RelativeLayout panel = ActivityMain.panelLayouts.get(ActivityMain.activePanelIndex);
        int before = panel.getChildCount();
        menu(ActivityMain.MENU_ADD_WIDGET);
        Dialog types = latestDialog();
        tapItem((ListView) types.findViewById(R.id.LV_list), position);
        if (panel.getChildCount() == before && latestDialog() != types && latestDialog().findViewById(R.id.LV_list) != null)
            tapItem((ListView) latestDialog().findViewById(R.id.LV_list), subtype);
        assertTrue("widget added", panel.getChildCount() > before);
        return (CustomView_base) panel.getChildAt(panel.getChildCount() - 1);
    }

    protected static void tapItem(AdapterView<?> list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle(100);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is open", dialog);
        return dialog;
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(100);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** The activity that from started last, built and shown as the system would. */
    protected static <T extends Activity> T nextActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Installs an e-mail app that answers mailto: addresses (SENDTO) and files to send (SEND), as a
     * phone's mail app does.
     */
    protected static void installMailApp() throws Exception {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addIntentFilterForActivity(mail, filter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addIntentFilterForActivity(mail, send);
    }

    /** The bytes of the file that the activity sent last (SEND), read through its stream as the mail app reads it. */
    protected static byte[] sentFile(Activity from) throws IOException {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        try (InputStream in = from.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
        }
    }

    /** In a settings dialog: picks the server, then the pin mode and the pin, as a user taps them. */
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

    /** In a settings dialog: a tap on that pin field, then pin mode and pin by their list positions (the server stays). */
    protected static void pickPinAt(Dialog settings, int pinViewID, int modePosition, int pinPosition) {
        click(settings, pinViewID);
        Dialog pins = latestDialog();
        ((Spinner) pins.findViewById(R.id.SP_pinMode)).setSelection(modePosition);
        idle(100);
        tapItem((ListView) pins.findViewById(R.id.LV_list), pinPosition);
    }

    /** One finger event at (x, y) of the view. */
    protected static void touch(View view, int action, double x, double y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (float) x, (float) y, 0));
    }

    /** A finger down and up at (x, y). */
    protected static void tap(View view, double x, double y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    /** A finger down at (5, 5), held that long, and up. */
    protected static void press(View view, long millis) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        idle(millis);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle(100);
    }

    /** The texts the view draws, joined. */
    protected static String shown(View view) {
        final StringBuilder texts = new StringBuilder();
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text);
            }
        });
        return texts.toString();
    }
}
