/*
 * Runs the main screen of a panel-and-widget control app. onCreate builds the views, reads licence
 * state and calls restart, which loads panels, widgets, settings and contact lists from
 * ClassDatabase and stacks one hidden RelativeLayout per panel in a FrameLayout, with one tab per
 * panel. A Handler on the UI thread reposts a tick every 100 ms that calls serverTick on each
 * connected server and lifePulse on each loaded widget. Static fields hold the shared state
 * (panels, connected servers, local memory, settings) that the static helpers read and write, so
 * onCreate must run before any of them. Pin values travel as text commands of the form
 * "!<type><pin>=<value>$" queued on a ClassServer, and the main menu dispatches to edit
 * operations, panel management, other activities and a settings dialog that writes back to the
 * database.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The main screen: the panels of the project with their widgets, the server status icons and the
 * main menu. Its static members are the state every other class reads.
 */
public class ActivityMain extends Activity implements SensorEventListener {

    //------------------------------------ settings types
    public static class ClassMoreSettings {
        /**
         * Integer options with their defaults; a single shared instance of this type is created in
         * the moreSettings field.
         */
        public int supportDV = 1, supportVer4Widgets = 1, bluetoothConnectionAttempts = 99, communicationAttempts = 3;
    }

    public static class ClassProjectSettings {
        /**
         * Read by showErrorsLog: the value 1 turns the error log off, and any other value,
         * including this default 0, keeps it on.
         */
        public int disbleErrors = 0;
    }

    //------------------------------------ core state
    public static Context appContext;
    /**
     * Assigned in onCreate; static helpers that reach the database go through it, so none of them
     * may run before the activity has been created.
     */
    public static ClassDatabase controller;
    /**
     * Also works as the visibility flag of the edit entries in getMainMenuItems; restart and
     * setEditMode reset it.
     */
    public static boolean editMode = false;
    /**
     * Child index of the selected widget inside the active panel's RelativeLayout, -1 for none. It
     * is a position, not an ID, so it points at another widget once children are removed or
     * reordered; restart, setEditMode, selectPanelByIndex and widget deletion therefore reset it.
     */
    public static int selectedView = -1;
    /**
     * Assigned in onCreate; selectPanelByIndex scrolls it back to the top, and addWidget places a
     * new widget at its current vertical scroll offset.
     */
    public static ScrollView SV_panels;
    public static int gridSize = 10;
    /**
     * These start values are replaced in onCreate by 30 dp converted to pixels. minViewDY is also
     * the empty margin reCalculatePanelHeight leaves below the lowest widget.
     */
    public static int minViewDX = 30, minViewDY = 30;
    public static int widgetEditFrameWidth = 1;
    /**
     * Both are scaled from the same server-error drawable in onCreate: noServerBitmap to 16 dp
     * square, bitmapOutOfMemory to bitmapoutOfMemory_DX by bitmapoutOfMemory_DY raw pixels.
     */
    public static Bitmap noServerBitmap, bitmapOutOfMemory;
    public static int bitmapoutOfMemory_DX = 50, bitmapoutOfMemory_DY = 50;
    public static int longClickButtonMillis = 1000;
    public static boolean isDialogShown = false;
    /**
     * 1 after connectServer adds a server, back to 0 when disconnectServer removes the last one or
     * disconnect runs; getMainMenuItems labels the connect entry from it and onMainMenuSelect
     * chooses between connecting and disconnecting.
     */
    public static int connectionState = 0;
    /**
     * Framing characters of every command built by getCommand; the question character is the value
     * that getInfoCommandByPinMode sends to ask for a pin's state.
     */
    public static final char COMMAND_START_CHAR = '!', COMMAND_END_CHAR = '$', COMMAND_QUESTION_CHAR = '?';
    /**
     * numberOfAnalogMemoryValues is taken from ClassArduinoBoardSettings.V_MEMORY_PINS_COUNT when
     * the class loads, so it follows that constant.
     */
    public static int terminalsCount = 100, numberOfAnalogMemoryValues = ClassArduinoBoardSettings.V_MEMORY_PINS_COUNT, numberOfDigitalMemoryValues = 100;
    /**
     * Replaced by a fresh list from the database through reloadServerConnectionPins on each
     * restart.
     */
    public static ArrayList<ClassServerConnectionPinData> serverConnectionPinsList = new ArrayList<>();
    /**
     * Connected servers, at most one per server ID because connectServer returns early for an ID
     * already listed. The tick iterates a copy, so a server may be removed while ticks are
     * running.
     */
    public static ArrayList<ClassServer> serversList = new ArrayList<>();
    public static boolean useDeviceSensors = true;
    public static BatteryManager batteryManager;
    public static ClassMoreSettings moreSettings = new ClassMoreSettings();
    public static ClassProjectSettings projectSettings = new ClassProjectSettings();
    public static float projectVersion = 5f;
    public static final int EVENT_SHOW_POPUP = 1;
    /**
     * Patterns here and below are built with the device's default locale when the class loads.
     */
    public static SimpleDateFormat TheDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat TheTimeFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat timeWithSecsFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Six display patterns chosen by index: 0 date with time and seconds, 1 date with time, 2 date
     * only, 3 time with seconds, 4 time only, 5 weekday, day, month name and year.
     */
    public static SimpleDateFormat[] instrumentDateFormat = {new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"), new SimpleDateFormat("dd/MM/yyyy HH:mm"),
            new SimpleDateFormat("dd/MM/yyyy"), new SimpleDateFormat("HH:mm:ss"), new SimpleDateFormat("HH:mm"), new SimpleDateFormat("EEE dd MMM yyyy")};
    /**
     * Folder paths that start with a slash, each paired with the extension of the files stored
     * there.
     */
    public static String projects_folder = "/BoardPanels/projects/", projects_extention = ".vrt";
    public static String charts_folder = "/BoardPanels/charts/", chartsFolder = "", chart_extention = ".chart";
    public static String excel_backup_folder = "/BoardPanels/excel/", excel_extention = ".xls";
    public static String custom_components_folder = "/BoardPanels/components/", custom_buttons_extention = ".vbt",
            custom_leds_extention = ".vld", custom_animation_extention = ".van";
    public static String images_folder = "/BoardPanels/images/";

    //------------------------------------ licence
    public static int version_licence = 0;
    /**
     * 1 hides the activation entry of the main menu; loaded from the preferences store in onCreate
     * and changed through saveActivationStatus.
     */
    public static int activationStatus = 0;
    // free version: [0] widgets of each basic type, [1] widgets of each advanced type
    public static int[] widgetAvailableCount_free = {10, 2};
    /**
     * version_licence, just above, is 0 for the free version and set to 1 by
     * check_buy_or_activation_code; addWidget and copyWidget check the allowances only while it is
     * 0, and the buy entry hides once it is 1.
     */
    public static int appType = 0;
    public static final int APP_TYPE_VIEWER = 1;
    public static String base64EncodedPublicKey = "PLACEHOLDER_PUBLIC_KEY";
    public static String SKU_virtuino_pro_product_id_act = "placeholder_activation";
    public static String projectTableName = "placeholder_projects";
    /**
     * onActivityResult compares the result code, not the request code, with this value before
     * pinning a launcher shortcut.
     */
    public static final int RESULT_CODE_CREATE_SHORTCUT = 101;

    //------------------------------------ settings keys (ClassDatabase getSetting.../setSetting...)
    public static final String SETTING_ALARMS = "alarmSendState", SETTING_EMAIL = "emailSendState",
            SETTING_MAIL_HOST = "mailServerHost", SETTING_MAIL_PORT = "mailServerPort";

    //------------------------------------ main menu ids
    public static final int MENU_EDIT_MODE = 0, MENU_ADD_WIDGET = 1, MENU_WIDGET_SETTINGS = 2, MENU_WIDGET_COPY = 3,
            MENU_WIDGET_DELETE = 4, MENU_WIDGET_FORWARD = 5, MENU_WIDGET_BACK = 6, MENU_WIDGET_SAVE_TO_PANEL = 7,
            MENU_PANEL_ADD = 8, MENU_PANEL_RENAME = 9, MENU_PANEL_DELETE = 10, MENU_SERVERS = 11, MENU_CONNECT = 12,
            MENU_LOAD = 13, MENU_SAVE = 14, MENU_PASSWORDS = 15, MENU_PEOPLE = 16, MENU_EMAIL_USERS = 17,
            MENU_EMAIL_HISTORY = 18, MENU_VALUE_VIEWER = 19, MENU_CREATOR_LEDS = 20, MENU_CREATOR_BUTTONS = 21,
            MENU_CREATOR_ANIMATIONS = 22, MENU_ABOUT = 23, MENU_BUY = 24, MENU_ACTIVATION = 25, MENU_SETTINGS = 26, MENU_EXIT = 27;
    /**
     * Request code with which the load and save screen is started.
     */
    static final int REQUEST_LOAD_SAVE = 1;
    /**
     * Delay in milliseconds between two runs of the tick, so servers and widgets get at most ten
     * calls a second.
     */
    static final int TICK_MILLIS = 100;

    //------------------------------------ panels, widgets, alarms, e-mail
    static ArrayList<ClassPanel> panelsList = new ArrayList<>();
    /**
     * panelsList, panelLayouts and the children of LL_tabs are parallel: index i of each describes
     * the same panel. restart, addPanel and deleteActivePanel change them in step, and
     * selectPanelByIndex casts LL_tabs child i for each layout index, so a mismatch breaks it.
     */
    static ArrayList<RelativeLayout> panelLayouts = new ArrayList<>();
    /**
     * Position in the parallel lists, not a panel ID; getActivePanelID turns it into the database
     * ID.
     */
    static int activePanelIndex = 0;
    static LinearLayout LL_tabs, LL_serverIcons;
    static TextView TV_alarm, TV_editMode;
    /**
     * The ringtone last started by addAlarmNew; it is stopped before a new one replaces it and
     * when hideAlarm runs.
     */
    static Ringtone alarmRingtone;
    /**
     * Replaced from the database by restart and by the settings dialog's OK button.
     */
    static ClassUserSettings userSettings = new ClassUserSettings(0, 0);
    /**
     * 1 means on; restart reloads both from the settings table with defaults 1 and 0, and the
     * settings dialog writes them back.
     */
    static int alarmSendState = 1, emailSendState = 0;
    static ArrayList<ClassEmailUser> emailUsersList = new ArrayList<>();
    static ArrayList<ClassPeople> peopleList = new ArrayList<>();
    /**
     * Local memory values reached with pin mode 1010, independent of any server; one slot per
     * ClassArduinoBoardSettings.MEMORY_PINS_COUNT.
     */
    static ClassValueUnit[] memory_M = new ClassValueUnit[ClassArduinoBoardSettings.MEMORY_PINS_COUNT];

    static {
        // Each slot starts at 1e-07, the value getPinValueUnit also returns to mean that no value
        // exists, with date 0.
        for (int i = 0; i < memory_M.length; i++) memory_M[i] = new ClassValueUnit(1e-07, 0);
    }

    /**
     * Resources of this activity, set in onCreate and used for strings, drawables and string
     * arrays.
     */
    Resources res;
    /**
     * Holds the panel layouts; only one of its children is visible at a time.
     */
    FrameLayout FL_panels;
    /**
     * Runs the tick on the UI thread; created in onCreate before the first post.
     */
    Handler handler;

    /**
     * Builds the screen, reads licence state, loads the project through restart and starts the
     * tick; when an app password is stored, a lock dialog covers the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the widgets created in restart and the static helpers reach the
        // activity through appContext.
        appContext = this;
        controller = new ClassDatabase(this);
        setTitle("");
        // A window feature has to be requested before setContentView, otherwise Android throws;
        // the fullscreen flag hides the status bar as well.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        res = getResources();

        // Converted here, where display metrics are available, so the minimum sizes keep the same
        // physical size on any screen density.
        minViewDX = PublicVoids.dpToPx(30);
        minViewDY = PublicVoids.dpToPx(30);
        noServerBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.icon_server_error), PublicVoids.dpToPx(16), PublicVoids.dpToPx(16), false);
        bitmapOutOfMemory = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.icon_server_error), bitmapoutOfMemory_DX, bitmapoutOfMemory_DY, false);
        // Kept static so other classes can read the battery state without a context of their own.
        batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        // Licence and activation come from the preferences store, not the project database, so
        // restart and a project load leave them as they are.
        ClassDatabasePreferenses preferenses = new ClassDatabasePreferenses(this);
        version_licence = preferenses.getVersionLicence();
        activationStatus = preferenses.getActivationStatus();

        SV_panels = (ScrollView) findViewById(R.id.SV_panels);
        FL_panels = (FrameLayout) findViewById(R.id.FL_panels);
        LL_tabs = (LinearLayout) findViewById(R.id.LL_tabs);
        LL_serverIcons = (LinearLayout) findViewById(R.id.LL_serverIcons);
        TV_editMode = (TextView) findViewById(R.id.TV_editMode);
        TV_alarm = (TextView) findViewById(R.id.TV_alarm);
        // Tapping the alarm banner hides it at once and stops its sound, without waiting for the
        // delayed hide.
        TV_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlarm.run();
            }
        });
        ImageView IV_menu = (ImageView) findViewById(R.id.IV_menu);
        IV_menu.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainMenu();
            }
        });

        handler = new Handler();
        // Panels and widgets are built before the first tick is posted, so the tick finds the
        // layouts ready; true lets restart auto-connect when the user settings ask for it.
        restart(true);
        // Starts the self-reposting tick loop; onDestroy removes its callbacks.
        handler.postDelayed(tick, TICK_MILLIS);
        // An empty stored password means no lock at all.
        String password = loadAppPassword(this);
        if (password.length() > 0) {
            // the start lock: the app password's prompt, which only the right password closes
            Dialog lock = new ClassEnterPassword(this, controller, 100, true, null).show();
            // Not cancelable and with its back icon hidden, the lock can't be closed by the back
            // key, an outside tap or that icon.
            lock.setCancelable(false);
            lock.findViewById(R.id.IV_back).setVisibility(View.GONE);
        }
    }

    // every widget pulse and every running server tick, on the UI thread
    Runnable tick = new Runnable() {
        // Servers tick before widgets, so a widget's lifePulse sees values the servers set in the
        // same tick.
        @Override
        public void run() {
            // A copy of the list, so a server's tick can disconnect and remove servers without
            // breaking this loop.
            for (ClassServer server : new ArrayList<>(serversList)) server.serverTick();
            // getAllWidgets returns a new list each time, so widgets removed during a pulse don't
            // disturb the iteration.
            for (CustomView_base widget : getAllWidgets()) widget.lifePulse();
            // Posted again after the work, so the next run starts 100 ms after this one ends: runs
            // never overlap, but the period grows with the time spent here.
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    /**
     * Stops the tick before disconnecting so no pulse reaches a destroyed widget or a removed
     * server.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        disconnect();
        // Each loaded widget gets onDestroy to release what it holds, after the servers are
        // already disconnected.
        for (CustomView_base widget : getAllWidgets()) widget.onDestroy();
        ClassServerEmulator.destroyLocationManager();
        // a value editor left open by this screen can't close now: later editors may open again
        ClassSelectorValueEditor.dialogIsShown = false;
        super.onDestroy();
    }

    /**
     * The language is applied again on every configuration change delivered to the running
     * activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ClassLocale.initLanguage(this);
    }

    /**
     * Any result code other than RESULT_CODE_CREATE_SHORTCUT, such as one from the load and save
     * screen, is ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_CREATE_SHORTCUT) createShortcut();
    }

    /**
     * Request code 3001 with a first grant result of PERMISSION_GRANTED is the only case handled;
     * a denial changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // location permission asked by the emulator: its settings are applied again to start the updates
        if (requestCode == 3001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only servers of type 3 get settingsChanged again.
            for (ClassServer server : serversList) if (server.type == 3) server.settingsChanged();
        }
    }

    /**
     * Rebuilds panels and widgets from the database (also after a project load) and applies the
     * settings. connect: connect the enabled servers when the user settings ask for it.
     */
    public void restart(boolean connect) {
        // Edit state and selection are reset first because selectedView indexes children of the
        // layouts about to be cleared.
        editMode = false;
        selectedView = -1;
        // The old widgets release what they hold before their views leave the frame.
        for (CustomView_base widget : getAllWidgets()) widget.onDestroy();
        // Clears FL_panels and panelLayouts; panelsList is replaced just below, so all three lists
        // start again from the database.
        FL_panels.removeAllViews();
        panelLayouts.clear();
        // Server pins, e-mail users and people are re-read so they match the database, including
        // one just loaded from a project file.
        reloadServerConnectionPins();
        reloadUsersEmail();
        getAllPhoneNumbers();
        userSettings = controller.getUserSettings();
        // Default 1 keeps alarms on and default 0 keeps e-mail off when the settings table has no
        // entry yet.
        alarmSendState = controller.getSettingInt(SETTING_ALARMS, 1);
        emailSendState = controller.getSettingInt(SETTING_EMAIL, 0);
        // Orientation and keep-screen-on take effect before the panels are built.
        applyUserSettings();

        panelsList = controller.getAllPanels();
        // A project always has at least one panel: an empty database gets one named from the
        // default string plus " 1", and the list is read again so the panel carries its database
        // ID.
        if (panelsList.size() == 0) {
            controller.insertPanel(new ClassPanel(0, res.getString(R.string.main_panel_default_name) + " 1", 0, 0, 0, null, 0, 0));
            panelsList = controller.getAllPanels();
        }
        // Layouts are created in the order of panelsList, keeping index i of the parallel lists
        // paired; each panel's widgets load into its own layout.
        for (ClassPanel panel : panelsList) {
            RelativeLayout layout = createPanelLayout(panel);
            panelLayouts.add(layout);
            loadWidgets(layout, panel.ID);
        }
        // Tabs are made after the layouts because selectPanelByIndex styles one tab for each
        // layout index.
        createTabs();
        TV_editMode.setVisibility(View.GONE);
        // Shows the first panel and sizes it to its lowest widget.
        selectPanelByIndex(0);
        // Servers connect automatically only when restart is called with true and the user setting
        // is 1.
        if (connect && userSettings.autoConnectOnStartup == 1) ActivityServers.autoConnect(this);
    }

    /**
     * Orientation -2 leaves the requested orientation untouched; other values go straight to
     * setRequestedOrientation. Keep-screen-on is added or cleared, so turning the setting off
     * takes effect at once.
     */
    void applyUserSettings() {
        int orientation = controller.getOrientation();
        if (orientation != -2) setRequestedOrientation(orientation);
        if (userSettings.keepScreenON == 1) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //=============================================== PANELS ==================================================

    RelativeLayout createPanelLayout(ClassPanel panel) {
        // Returns a hidden, full-size layout already attached to FL_panels; selectPanelByIndex is
        // what makes it visible.
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Colour 0 means no colour was set; an image, when present, replaces this colour
        // background because setBackground overrides it.
        if (panel.backgroundColor != 0) layout.setBackgroundColor(panel.backgroundColor);
        if (panel.image != null) {
            BitmapDrawable background = new BitmapDrawable(res, panel.image);
            // repeatState 1 tiles the image over the panel; otherwise the drawable is stretched to
            // the layout's bounds.
            if (panel.repeatState == 1) background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            layout.setBackground(background);
        }
        layout.setVisibility(View.GONE);
        FL_panels.addView(layout);
        return layout;
    }

    /**
     * Rebuilds every tab from panelsList. Each listener captures its index, so after a panel is
     * added, removed or renamed the tabs are rebuilt to keep index and panel paired.
     */
    void createTabs() {
        LL_tabs.removeAllViews();
        for (int i = 0; i < panelsList.size(); i++) {
            TextView TV_tab = new TextView(this);
            TV_tab.setText(panelsList.get(i).name);
            TV_tab.setPadding(PublicVoids.dpToPx(12), PublicVoids.dpToPx(8), PublicVoids.dpToPx(12), PublicVoids.dpToPx(8));
            // A final copy of the loop index, as the anonymous listener requires.
            final int index = i;
            TV_tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPanelByIndex(index);
                }
            });
            LL_tabs.addView(TV_tab);
        }
    }

    /**
     * Returns 0 when the index is past the list; 0 is also the panel ID whose widgets
     * showAddWidgetList offers as saved ones.
     */
    public static int getActivePanelID() {
        if (activePanelIndex < panelsList.size()) return panelsList.get(activePanelIndex).ID;
        return 0;
    }

    /**
     * index: position of the panel in the panel list (0 = first), also for a button's selectedPanelID.
     */
    public static void selectPanelByIndex(int index) {
        // Out-of-range indexes do nothing: selectNextPanel on the last panel and
        // selectPreviousPanel on the first leave the view as it is.
        if (index < 0 || index >= panelLayouts.size()) return;
        activePanelIndex = index;
        // The selection belongs to the previous panel's children, so it is dropped.
        selectedView = -1;
        // Shows exactly one layout and gives its tab the active background and text colour; the
        // other tabs get the inactive style.
        for (int i = 0; i < panelLayouts.size(); i++) {
            panelLayouts.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            TextView TV_tab = (TextView) LL_tabs.getChildAt(i);
            TV_tab.setBackgroundResource(i == index ? R.drawable.border_background_tab_active2 : R.drawable.border_background_tab_no_active2);
            TV_tab.setTextColor(appContext.getResources().getColor(i == index ? R.color.textcolor_tab_active : R.color.textcolor_tab_inactive));
        }
        // A new panel starts at its top instead of at the previous panel's scroll offset.
        SV_panels.scrollTo(0, 0);
        // Resizes the newly shown panel to cover its own widgets.
        reCalculatePanelHeight(-1);
    }

    /**
     * No wrap-around: past the last panel nothing happens.
     */
    public static void selectNextPanel() {
        selectPanelByIndex(activePanelIndex + 1);
    }

    public static void selectPreviousPanel() {
        selectPanelByIndex(activePanelIndex - 1);
    }

    public static void selectFirstPanel() {
        selectPanelByIndex(0);
    }

    /**
     * With no layouts the index is -1, which selectPanelByIndex ignores.
     */
    public static void selectLastPanel() {
        selectPanelByIndex(panelLayouts.size() - 1);
    }

    /**
     * height -1: the active panel grows or shrinks to cover its lowest widget.
     */
    public static void reCalculatePanelHeight(int height) {
        // Sets the minimum height of the active panel, which lets the scroll view reach every
        // widget below the screen edge.
        if (activePanelIndex >= panelLayouts.size()) return;
        RelativeLayout panel = panelLayouts.get(activePanelIndex);
        // The larger of measured height and layout-params height counts, so a widget added but not
        // yet laid out still counts; a widget at y 400 with params height 120 and measured height
        // 0 reaches 520, and the panel becomes 520 plus minViewDY.
        if (height < 0) {
            height = 0;
            for (int i = 0; i < panel.getChildCount(); i++) {
                View view = panel.getChildAt(i);
                int bottom = (int) view.getY() + Math.max(view.getHeight(), view.getLayoutParams().height);
                if (bottom > height) height = bottom;
            }
            height += minViewDY;
        }
        // Only a minimum is set, so the panel still fills the screen when its widgets end higher.
        panel.setMinimumHeight(height);
        panel.requestLayout();
    }

    /**
     * The new panel gets the next order number and its database ID, joins the parallel lists and
     * gets an empty layout; after the tabs are rebuilt it is shown as the last panel.
     */
    void addPanel(String name) {
        ClassPanel panel = new ClassPanel(0, name, 0, 0, 0, null, 0, 0);
        panel.panelOrder = panelsList.size();
        panel.ID = (int) controller.insertPanel(panel);
        panelsList.add(panel);
        panelLayouts.add(createPanelLayout(panel));
        createTabs();
        selectLastPanel();
    }

    /**
     * The menu only offers this when at least two panels exist. The database ID is read before the
     * lists shrink, because getActivePanelID depends on activePanelIndex still pointing at this
     * panel.
     */
    void deleteActivePanel() {
        for (CustomView_base widget : getAllWidgets(panelLayouts.get(activePanelIndex))) widget.onDestroy();
        controller.deletePanel(getActivePanelID());
        FL_panels.removeView(panelLayouts.get(activePanelIndex));
        panelLayouts.remove(activePanelIndex);
        panelsList.remove(activePanelIndex);
        createTabs();
        // After removal activePanelIndex may point past the list; selecting the first panel sets
        // it to a valid value again.
        selectFirstPanel();
    }

    //=============================================== WIDGETS =================================================

    void loadWidgets(RelativeLayout layout, int panelID) {
        // One query per widget kind collects the panel's widgets into one list, which is then
        // sorted by view order before the views are added.
        ArrayList<CustomView_base> views = new ArrayList<>();
        for (ClassComponentDigitalInput io : controller.getAllDigIO(panelID)) views.add(new CustomView_digital_input(this, io));
        for (ClassComponentAnalogOutput io : controller.getAll_AO_400(panelID)) views.add(new CustomView_analog_output_400(this, io));
        for (ClassComponentChart io : controller.getAllCharts(panelID)) views.add(new CustomView_chart(this, io));
        for (ClassComponentTimeCounter io : controller.getAllTimeCounters(panelID)) views.add(new CustomView_time_counter(this, io));
        for (ClassComponentSwitchSelector io : controller.getAllSwitchSelectors(panelID)) views.add(new CustomView_switchSelector(this, io));
        for (ClassComponentTimer io : controller.getAllTimers(panelID)) views.add(new CustomView_timer(this, io));
        for (ClassComponentProgTimer io : controller.getAllProgTimers(panelID)) views.add(new CustomView_progTimer(this, io));
        for (ClassComponentImage io : controller.getAllImages(panelID)) views.add(new CustomView_image(this, io));
        for (ClassComponentButton io : controller.getAllButtons(panelID)) views.add(new CustomView_button(this, io));
        for (ClassComponentSlider io : controller.getAllSliders(panelID)) views.add(new CustomView_slider(this, io));
        for (ClassComponentTimerAdvanced io : controller.getAllTimersAdvanced(panelID)) views.add(new CustomView_timerAdvanced(this, io));
        for (ClassComponentSecurityButton io : controller.getAllSecurityButtons(panelID)) views.add(new CustomView_securityButton(this, io));
        for (ClassComponentValueDisplay io : controller.getAllValueDisplays(panelID)) {
            // Value displays and text displays come from the same query; widgetType 3300 selects
            // the text display view.
            if (io.widgetType == 3300) views.add(new CustomView_textDisplay(this, io));
            else views.add(new CustomView_valueDisplay(this, io));
        }
        for (ClassComponentPopUpValueEditor io : controller.getAllPopUpValueEditors(panelID)) views.add(new CustomView_PopUpValueEditor(this, io));
        for (ClassComponentFunction io : controller.getAllFunctions(panelID)) views.add(new CustomView_function(this, io));
        // Sorted ascending so a lower view order is added first and drawn underneath; the sort is
        // stable, so equal orders keep the order of the queries.
        Collections.sort(views, new Comparator<CustomView_base>() {
            @Override
            public int compare(CustomView_base v1, CustomView_base v2) {
                return Integer.compare(v1.getViewOrder(), v2.getViewOrder());
            }
        });
        for (CustomView_base view : views) layout.addView(view);
    }

    /**
     * Casts every child, so a panel layout must contain only CustomView_base views.
     */
    static ArrayList<CustomView_base> getAllWidgets(RelativeLayout panel) {
        ArrayList<CustomView_base> list = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) list.add((CustomView_base) panel.getChildAt(i));
        return list;
    }

    /**
     * A new list with every loaded widget of every panel, so callers may delete widgets while iterating.
     */
    public static ArrayList<CustomView_base> getAllWidgets() {
        // Covers the layouts in panelLayouts; widgets of a layout outside that list, such as the
        // one built for the saved-widget list, are not included.
        ArrayList<CustomView_base> list = new ArrayList<>();
        for (RelativeLayout panel : panelLayouts) list.addAll(getAllWidgets(panel));
        return list;
    }

    /**
     * The previously selected child is invalidated so its edit frame redraws as unselected, then
     * the new one is invalidated to draw as selected. The view's parent must be a RelativeLayout.
     */
    public static void setSelectedView(View view) {
        RelativeLayout panel = (RelativeLayout) view.getParent();
        if (selectedView >= 0 && selectedView < panel.getChildCount()) panel.getChildAt(selectedView).invalidate();
        selectedView = panel.indexOfChild(view);
        view.invalidate();
    }

    /**
     * Returns null after a toast when no widget of the active panel is selected; callers check for
     * null before using the result.
     */
    static CustomView_base getSelectedWidget() {
        RelativeLayout panel = panelLayouts.get(activePanelIndex);
        if (selectedView >= 0 && selectedView < panel.getChildCount()) return (CustomView_base) panel.getChildAt(selectedView);
        PublicVoids.showToast(appContext, appContext.getResources().getString(R.string.main_select_widget));
        return null;
    }

    /**
     * Each loaded widget is told about the change and the selection is cleared; the edit banner
     * shows only while the mode is on.
     */
    public static void setEditMode(boolean state) {
        editMode = state;
        selectedView = -1;
        for (CustomView_base widget : getAllWidgets()) widget.onEditModeChanged();
        TV_editMode.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts from 0, so the maximum is at least 0 and the minimum at most 0: orders 3, 5 and 7
     * give 7 for the maximum and 0 for the minimum.
     */
    static int getViewOrderLimit(boolean max) {
        int order = 0;
        for (CustomView_base widget : getAllWidgets(panelLayouts.get(activePanelIndex))) {
            if (max) order = Math.max(order, widget.getViewOrder());
            else order = Math.min(order, widget.getViewOrder());
        }
        return order;
    }

    /**
     * Forward gives the widget one more than the panel's highest order and moves it to the last
     * child; back gives it one less than the lowest and re-inserts it as child 0. The order is
     * saved through setViewOrder so a reload sorts it the same way, and the selection is set again
     * because the child index changed.
     */
    void bringSelectedWidget(boolean forward) {
        CustomView_base widget = getSelectedWidget();
        if (widget == null) return;
        RelativeLayout panel = panelLayouts.get(activePanelIndex);
        if (forward) {
            widget.setViewOrder(getViewOrderLimit(true) + 1, controller);
            widget.bringToFront();
        } else {
            widget.setViewOrder(getViewOrderLimit(false) - 1, controller);
            panel.removeView(widget);
            panel.addView(widget, 0);
        }
        setSelectedView(widget);
        panel.invalidate();
    }

    /**
     * A copy of the widget (the selected one, or one saved on panel 0) on the active panel.
     */
    void copyWidget(CustomView_base widget) {
        // Null, from getSelectedWidget with nothing selected, does nothing.
        if (widget == null) return;
        // a copy is one more widget of its type: the free version's allowance holds as for a new one
        for (Class_IO_type type : getWidgetTypes()) {
            // The count spans every loaded panel, and the limit applies only while version_licence
            // is 0.
            if (type.type == widget.getType() && version_licence == 0 && countWidgets(type.type) >= type.giftCount) {
                new ClassSelectorShowProVersionIntro(this, type.giftCount, type.type, null);
                return;
            }
        }
        // The clone comes back as a view ready to add; a null result adds nothing.
        View copy = widget.cloneOfWidget(controller);
        if (copy == null) return;
        panelLayouts.get(activePanelIndex).addView(copy);
        setSelectedView(copy);
    }

    /**
     * Counts widgets of that type code across every layout in panelLayouts, not only the active
     * panel.
     */
    public static int countWidgets(int type) {
        int count = 0;
        for (CustomView_base widget : getAllWidgets()) if (widget.getType() == type) count++;
        return count;
    }

    /**
     * The widget catalogue of the add-widget list; giftCount is the free version's allowance per type.
     */
    ArrayList<Class_IO_type> getWidgetTypes() {
        // The first nine entries take the basic allowance and the last seven the advanced one.
        // List positions in showAddWidgetList are indexes into this list, so reordering entries
        // changes what each row adds.
        int basic = widgetAvailableCount_free[0], advanced = widgetAvailableCount_free[1];
        ArrayList<Class_IO_type> list = new ArrayList<>();
        list.add(new Class_IO_type(100, res.getString(R.string.main_widget_led), ClassImages.leds[0][0], "", basic, 5));
        list.add(new Class_IO_type(1500, res.getString(R.string.main_widget_button), ClassImages.buttons[0][1], "", basic, 5));
        list.add(new Class_IO_type(300, res.getString(R.string.main_widget_value_display), R.drawable.border_background_view, "", basic, 5));
        list.add(new Class_IO_type(3300, res.getString(R.string.main_widget_text_display), R.drawable.border_background_edit, "", basic, 5));
        list.add(new Class_IO_type(400, res.getString(R.string.main_widget_regulator), R.drawable.volume_frame_gray, "", basic, 5));
        list.add(new Class_IO_type(2100, res.getString(R.string.main_widget_slider), R.drawable.icon_ao_slider_scale_ver_2, "", basic, 5));
        list.add(new Class_IO_type(900, res.getString(R.string.main_widget_switch_selector), R.drawable.switch_selector_frame_gray, "", basic, 5));
        list.add(new Class_IO_type(1000, res.getString(R.string.main_widget_timer), R.drawable.timer_frame_gray, "", basic, 5));
        list.add(new Class_IO_type(1200, res.getString(R.string.main_widget_image), R.drawable.icon_load_project, "", basic, 5));
        list.add(new Class_IO_type(600, res.getString(R.string.main_widget_chart), R.drawable.icon_chart_start, "", advanced, 5));
        list.add(new Class_IO_type(800, res.getString(R.string.main_widget_time_counter), R.drawable.icon_time_counter_1, "", advanced, 5));
        list.add(new Class_IO_type(1001, res.getString(R.string.main_widget_prog_timer), R.drawable.timer_frame_gray_prog, "", advanced, 5));
        list.add(new Class_IO_type(2400, res.getString(R.string.main_widget_timer_advanced), R.drawable.timer_button_mode_gray_on, "", advanced, 5));
        list.add(new Class_IO_type(2600, res.getString(R.string.main_widget_security_button), ClassImages.securityButtons[0][0], "", advanced, 5));
        list.add(new Class_IO_type(3400, res.getString(R.string.main_widget_popup_editor), R.drawable.modify_icon, "", advanced, 5));
        list.add(new Class_IO_type(3900, res.getString(R.string.main_widget_function), R.drawable.icon_chart_menu, "", advanced, 5));
        return list;
    }

    /**
     * The top-level add list, with no type chosen yet.
     */
    void showAddWidgetList() {
        showAddWidgetList(null, 0);
    }

    /**
     * With kind null the list of widget types; a timer, program timer, advanced timer or pop-up editor then opens
     * the list of its subtypes (the string-array subtypesArrayID), whose position becomes the new component's io.type.
     * After the widget types come the widgets saved on panel 0 ("Save to panel"), each as its type "(saved)" with its
     * description: a pick copies one onto the active panel.
     */
    void showAddWidgetList(final Class_IO_type kind, int subtypesArrayID) {
        // In the top-level list a pick either adds a type directly, opens that type's subtype
        // list, or copies a saved widget; in a subtype list a pick adds the chosen kind with the
        // row position as subtype.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_string_list_selector);
        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
        TV_title.setText(kind == null ? res.getString(R.string.main_menu_add_widget) : kind.description);
        final ArrayList<Class_IO_type> types = getWidgetTypes();
        // A layout that never joins the screen; it holds the saved widgets' views only while the
        // dialog is open.
        final RelativeLayout saved = new RelativeLayout(this);
        ArrayList<ClassIconTextListItem> list = new ArrayList<>();
        // Top-level row i carries index i into types; a subtype row carries its position in the
        // string array, which addWidget receives as the subtype.
        if (kind == null) for (int i = 0; i < types.size(); i++) list.add(new ClassIconTextListItem(types.get(i).description, types.get(i).icon_sample, i));
        else for (String subtype : res.getStringArray(subtypesArrayID)) list.add(new ClassIconTextListItem(subtype, kind.icon_sample, list.size()));
        // Saved widgets load only for the top-level list; in a subtype list this layout stays
        // empty.
        if (kind == null) loadWidgets(saved, 0);
        // A saved widget whose type is in the catalogue gets a row after the types, in child
        // order, labelled as a saved copy of its type plus its description when it has one.
        for (CustomView_base widget : getAllWidgets(saved)) for (Class_IO_type type : types)
            if (type.type == widget.getType()) list.add(new ClassIconTextListItem(res.getString(R.string.main_widget_saved, type.description)
                    + (TextUtils.isEmpty(widget.getDescription()) ? "" : ": " + widget.getDescription()), type.icon_sample, list.size()));
        ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
        LV_list.setAdapter(new ListAdapterIconText(this, list));
        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (kind != null) {
                    addWidget(kind, position);
                    return;
                }
                // Rows after the catalogue map to saved widgets: with 16 types, position 17 copies
                // saved child 1.
                if (position >= types.size()) {
                    copyWidget(getAllWidgets(saved).get(position - types.size()));
                    return;
                }
                int type = types.get(position).type;
                // Only timers (1000), program timers (1001), advanced timers (2400) and pop-up
                // editors (3400) have a subtype list; other types are added at once with subtype
                // 0.
                int subtypes = type == 1000 ? R.array.main_timer_types : type == 1001 ? R.array.main_prog_timer_types
                        : type == 2400 ? R.array.main_timer_advanced_types
                        : type == 3400 ? R.array.main_popup_editor_types : 0;
                if (subtypes == 0) addWidget(types.get(position), 0);
                else showAddWidgetList(types.get(position), subtypes);
            }
        });
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // the saved widgets' views only serve the list: their ticks stop with it
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                for (CustomView_base widget : getAllWidgets(saved)) widget.onDestroy();
            }
        });
        // The dismiss listener runs for both a pick and the back icon, so the saved widgets are
        // destroyed in either case.
        dialog.show();
    }

    /**
     * Decodes a drawable at full size for storage in a new component.
     */
    Bitmap decode(int drawableID) {
        return BitmapFactory.decodeResource(res, drawableID);
    }

    /**
     * Inserts a new widget of that type on the active panel, adds its view and opens its settings.
     * In the free version a type past its allowance shows the pro-version dialog and adds nothing.
     * subtype is io.type of a timer, program timer, advanced timer or pop-up editor.
     */
    public CustomView_base addWidget(Class_IO_type widgetType, int subtype) {
        // With allowance 10 and ten LEDs already loaded, the free version shows the pro dialog and
        // returns null before anything is inserted.
        if (version_licence == 0 && countWidgets(widgetType.type) >= widgetType.giftCount) {
            new ClassSelectorShowProVersionIntro(this, widgetType.giftCount, widgetType.type, null);
            return null;
        }
        int panelID = getActivePanelID();
        // One above the highest order on the active panel, so the new widget is drawn on top.
        int order = getViewOrderLimit(true) + 1;
        // x 0 and the current scroll offset place the widget at the left edge of the visible area,
        // whatever the panel's scroll position.
        double x = 0, y = SV_panels.getScrollY();
        CustomView_base view = null;
        switch (widgetType.type) {
            case 100: {
                ClassComponentDigitalInput io = new ClassComponentDigitalInput(-1, 0, -1, "", 0, 0, x, y, 60, 0, panelID, 0, 0, 60, 60, 0, 1001, 0, 0, 1,
                        0, 0, "", 0, 1, -1, 0, new ArrayList<ClassCommand>(), ClassLedState.getLedDefaultStates(), null, null, null, null, null, null, null,
                        100, "", 0, 0, 0, 0, order, 1, -1, 0, 1);
                // The insert returns the new row ID; only a positive ID leads to a view, otherwise
                // view stays null and the method returns null without adding anything.
                if ((io.ID = (int) controller.insertDigIO(io, 1)) > 0) view = new CustomView_digital_input(this, io);
                break;
            }
            case 400: {
                ClassComponentAnalogOutput io = new ClassComponentAnalogOutput(-1, 0, 0, "", 2, 0, x, y, 200, 200, 0, 255, "", 0, 0, 0,
                        10, 50, 50, 25, 0, 0, panelID, "", 1, 1, 1001, 1, "", 0, 0, 0, order);
                if ((io.ID = (int) controller.insert_AO_400(io)) > 0) view = new CustomView_analog_output_400(this, io);
                break;
            }
            case 600: {
                ClassComponentChart io = new ClassComponentChart(-1, 0, -1, "", 0, 0, x, y, 0, 300, 0, 100, "", 1, 0, 0, 0, 0, 0, 0, 0, panelID,
                        1, 1001, 1, 12, 5, "", 0, order, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, 1, 0, 0, 0);
                if ((io.ID = (int) controller.insert_chart(io)) > 0) view = new CustomView_chart(this, io);
                break;
            }
            case 800: {
                ClassComponentTimeCounter io = new ClassComponentTimeCounter(-1, "", 0, 0, 0, 1002, 0, 100, 50, 0, 1, x, y, 300, 80, 0, 1, panelID, 1, 1, "", order);
                if ((io.ID = (int) controller.insertTimeCounter(io)) > 0) view = new CustomView_time_counter(this, io);
                break;
            }
            case 900: {
                ClassComponentSwitchSelector io = new ClassComponentSwitchSelector(-1, 0, 0, "", 0, x, y, 200, 200, 0, 0, panelID, "", 1001, 1, 4, 0, 0, "", order);
                if ((io.ID = (int) controller.insert_switchSelector(io)) > 0) view = new CustomView_switchSelector(this, io);
                break;
            }
            case 1000: {
                // The chosen subtype becomes the timer's type field.
                ClassComponentTimer io = new ClassComponentTimer(-1, 0, 0, "", subtype, 0, x, y, 200, 0, panelID, "", 0, 1001, 1, 0, 10, 10, "", order);
                if ((io.ID = (int) controller.insertTimerComponent(io)) > 0) view = new CustomView_timer(this, io);
                break;
            }
            case 1001: {
                // The program timer starts with an empty program list and the chosen subtype.
                ClassComponentProgTimer io = new ClassComponentProgTimer(-1, 0, "", subtype, x, y, 300, 0, panelID, "", 0, 1001, 1,
                        new ArrayList<ClassProgTimerProgramItem>(), -1, 0, 0, 0, 0, 0, "", order, 1);
                if ((io.ID = (int) controller.insertProgTimerComponent(io)) > 0) view = new CustomView_progTimer(this, io);
                break;
            }
            case 1200: {
                ClassComponentImage io = new ClassComponentImage(-1, x, y, 200, 0, panelID, "", order, decode(R.drawable.icon_load_project), -1, 0, 1, 0, 0, 0);
                if ((io.ID = (int) controller.insertImage(io)) > 0) view = new CustomView_image(this, io);
                break;
            }
            case 1500: {
                // Built from its constructor's defaults, then given position, order and the four
                // images of the first built-in button set.
                ClassComponentButton io = new ClassComponentButton(this);
                io.x = x;
                io.y = y;
                io.viewOrder = order;
                io.imageNormalOn = decode(ClassImages.buttons[0][0]);
                io.imageNormal = decode(ClassImages.buttons[0][1]);
                io.imagePushed = decode(ClassImages.buttons[0][2]);
                io.imageDisabled = decode(ClassImages.buttons[0][3]);
                if ((io.ID = (int) controller.insertButton(io)) > 0) view = new CustomView_button(this, io);
                break;
            }
            case 2100: {
                ClassComponentSlider io = new ClassComponentSlider(-1, 0, 1001, 0, panelID, 1, x, y, 100, 400, 0.8, 0.5, 0.5, 0.1, 0xFF808080, 0xFF2196F3,
                        0.2, 0, 100, "", 0, null, decode(R.drawable.icon_ao_button_2), "", 0, "", "", -1, 0, order, 1);
                if ((io.ID = (int) controller.insertSlider(io)) > 0) view = new CustomView_slider(this, io);
                break;
            }
            case 2400: {
                // Constructor defaults apply, then the chosen subtype and the active panel's ID.
                ClassComponentTimerAdvanced io = new ClassComponentTimerAdvanced(this);
                io.type = subtype;
                io.panelID = panelID;
                io.x = x;
                io.y = y;
                io.viewOrder = order;
                if ((io.ID = (int) controller.insertTimerAdvanced(io)) > 0) view = new CustomView_timerAdvanced(this, io);
                break;
            }
            case 2600: {
                ClassComponentSecurityButton io = new ClassComponentSecurityButton(this);
                io.panelID = panelID;
                // Position fields of this component are integers, so the scroll offset is
                // truncated.
                io.x = (int) x;
                io.y = (int) y;
                io.viewOrder = order;
                if ((io.ID = (int) controller.insertSecurityButton(io)) > 0) view = new CustomView_securityButton(this, io);
                break;
            }
            case 300:
            case 3300: {
                ClassComponentValueDisplay io = new ClassComponentValueDisplay();
                // One component class for both display kinds; the type code decides which view is
                // built here and later in loadWidgets.
                io.widgetType = widgetType.type;
                io.panelID = panelID;
                io.x = x;
                io.y = y;
                io.viewOrder = order;
                if ((io.ID = (int) controller.insertValueDisplay(io)) > 0) {
                    if (io.widgetType == 3300) view = new CustomView_textDisplay(this, io);
                    else view = new CustomView_valueDisplay(this, io);
                }
                break;
            }
            case 3400: {
                ClassComponentPopUpValueEditor io = new ClassComponentPopUpValueEditor();
                io.type = subtype;
                if (subtype == ClassComponentPopUpValueEditor.TYPE_TEXT) io.pinMode = 2001; // a text editor writes a text memory
                io.panelID = panelID;
                io.x = x;
                io.y = y;
                io.viewOrder = order;
                if ((io.ID = (int) controller.insertPopUpValueEditorValueDisplay(io)) > 0) view = new CustomView_PopUpValueEditor(this, io);
                break;
            }
            case 3900: {
                ClassComponentFunction io = new ClassComponentFunction();
                io.panelID = panelID;
                io.x = x;
                io.y = y;
                io.viewOrder = order;
                if ((io.ID = (int) controller.insertFunction(io)) > 0) view = new CustomView_function(this, io);
                break;
            }
        }
        // Nothing is added when the insert failed or the type code has no case.
        if (view == null) return null;
        // Added to the active panel, selected, the panel resized so the new widget is reachable,
        // then its settings window opened for the first edit.
        panelLayouts.get(activePanelIndex).addView(view);
        setSelectedView(view);
        reCalculatePanelHeight(-1);
        view.showSettingsWindow();
        return view;
    }

    /**
     * Each loaded widget handles the server and mode itself.
     */
    public static void clearServer(int serverID, int mode) {
        for (CustomView_base widget : getAllWidgets()) widget.clearServer(serverID, mode);
    }

    /**
     * Asks each loaded widget to remove its extra data.
     */
    public static void deleteComponentsExtra() {
        for (CustomView_base widget : getAllWidgets()) widget.onDeleteExtra();
    }

    /**
     * Broadcast to each loaded widget, which decides itself whether the event ID concerns it.
     */
    public static void sentEvent(int eventID, int value) {
        for (CustomView_base widget : getAllWidgets()) widget.executeEvent(eventID, value);
    }

    /**
     * 600 is the chart type code of the catalogue.
     */
    public static boolean isChartComponentExist() {
        return countWidgets(600) > 0;
    }

    //=============================================== SERVERS =================================================

    public static ClassServer getServerByID(int serverID) {
        // Linear search of the connected servers; null means the server with that ID is not
        // connected.
        for (ClassServer server : serversList) if (server.ID == serverID) return server;
        return null;
    }

    /**
     * Does nothing when the server is already connected, has no database record, or createServer
     * returns null. The 32 dp status icon goes into the icon row before the server is configured;
     * widgets get onConnect only after the server joins serversList, so they can find it by ID.
     */
    public static void connectServer(int serverID) {
        if (getServerByID(serverID) != null) return;
        ClassServer record = controller.getOneServer(serverID);
        if (record == null) return;
        ClassServer server = ActivityServers.createServer(record);
        if (server == null) return;
        ImageView IV_statusIcon = new ImageView(appContext);
        IV_statusIcon.setLayoutParams(new LinearLayout.LayoutParams(PublicVoids.dpToPx(32), PublicVoids.dpToPx(32)));
        LL_serverIcons.addView(IV_statusIcon);
        server.IV_statusIcon = IV_statusIcon;
        server.settingsChanged();
        server.setOnClickEvent();
        server.setStatusIconImage(0);
        serversList.add(server);
        for (CustomView_base widget : getAllWidgets()) widget.onConnect();
        connectionState = 1;
    }

    /**
     * Unknown IDs are ignored; otherwise the server is told to disconnect and loses its icon, and
     * widgets learn which server left.
     */
    public static void disconnectServer(int serverID) {
        ClassServer server = getServerByID(serverID);
        if (server == null) return;
        server.disconnect(0);
        LL_serverIcons.removeView(server.IV_statusIcon);
        serversList.remove(server);
        for (CustomView_base widget : getAllWidgets()) widget.onDisconnect(serverID);
        // The connection state drops to 0 only with the last server.
        if (serversList.size() == 0) connectionState = 0;
    }

    /**
     * Each connected server is told to disconnect, then the list and icon row are cleared and
     * widgets are notified with server ID 0.
     */
    public static void disconnect() {
        for (ClassServer server : serversList) server.disconnect(0);
        serversList.clear();
        // The null check lets this static method run before onCreate has assigned the icon row.
        if (LL_serverIcons != null) LL_serverIcons.removeAllViews();
        for (CustomView_base widget : getAllWidgets()) widget.onDisconnect(0);
        connectionState = 0;
    }

    /**
     * Replaces the list with a fresh one from the database.
     */
    public static void reloadServerConnectionPins() {
        serverConnectionPinsList = controller.getAllServerConnectionPins();
    }

    /**
     * Each loaded widget contributes its query commands for this server and mode to the server's
     * command buffer.
     */
    public static void addInfoCommandsToServerBuffer(ClassServer server, int mode) {
        for (CustomView_base widget : getAllWidgets()) server.addMultiCommandBuffer(widget.getInfoCommand(server.ID, mode), false);
    }

    /**
     * True unless the project setting is exactly 1.
     */
    public static boolean showErrorsLog() {
        return projectSettings.disbleErrors != 1;
    }

    //=============================================== VALUES ==================================================

    static String getCommandType(int pinMode) {
        // Maps a pin mode to its command letter: 100 and 1001 share V, 300 Q, 400 A, 500 O, 1002
        // D, 2001 T. Other modes, including 1010 local memory, give "", which callers treat as no
        // command.
        switch (pinMode) {
            case 100:
            case 1001: return "V";
            case 300: return "Q";
            case 400: return "A";
            case 500: return "O";
            case 1002: return "D";
            case 2001: return "T";
        }
        return "";
    }

    static String getCommand(String type, int pin, String value) {
        // Pins below 10 get a leading zero: type "V", pin 5, value "12.5" gives "!V05=12.5$", and
        // pin 12 gives "!V12=12.5$".
        return COMMAND_START_CHAR + type + (pin < 10 ? "0" : "") + pin + "=" + value + COMMAND_END_CHAR;
    }

    /**
     * Pin mode 1002 and pin 3 give "!D03=?$"; a mode with no letter gives "".
     */
    public static String getInfoCommandByPinMode(int pinMode, int pin) {
        String type = getCommandType(pinMode);
        if (type.length() == 0) return "";
        return getCommand(type, pin, "" + COMMAND_QUESTION_CHAR);
    }

    /**
     * 1e-07 comes back when the server isn't connected or the pin has no value.
     */
    public static double getPinValue(int serverID, int pinMode, int pin) {
        return getPinValueUnit(serverID, pinMode, pin).value;
    }

    /**
     * A copy of the value and its date; value 1e-07 means no value.
     */
    public static ClassValueUnit getPinValueUnit(int serverID, int pinMode, int pin) {
        // Mode 1010 reads local memory and ignores the server ID; other modes look up the
        // connected server: 300 and 500 digital I/O, 400 analog, 100 and 1001 V memory, 1002 DV
        // memory. Mode 2001 and unknown modes give the no-value result.
        ClassValueUnit unit = null;
        if (pinMode == 1010) {
            if (pin >= 0 && pin < memory_M.length) unit = memory_M[pin];
        } else {
            ClassServer server = getServerByID(serverID);
            if (server != null) {
                switch (pinMode) {
                    case 300:
                    case 500: unit = server.getDigitalIOValueUnit(pin); break;
                    case 400: unit = server.getAnalogValueUnit(pin); break;
                    case 100:
                    case 1001: unit = server.get_V_valueUnit(pin); break;
                    case 1002: unit = server.get_DV_valueUnit(pin); break;
                }
            }
        }
        // A fresh unit in both cases, so callers may change the result without touching stored
        // values.
        if (unit == null) return new ClassValueUnit(1e-07, 0);
        return new ClassValueUnit(unit.value, unit.date);
    }

    /**
     * Mode 1010 writes local memory with the current time and sends nothing. Other modes queue a
     * command first, then update the server's cached value: setPinValue(id, 1001, 7, 1.0, "1")
     * queues "!V07=1$" and sets V7 to 1.0. Modes 400 and 2001 send their command but update no
     * cache.
     */
    public static void setPinValue(int serverID, int pinMode, int pin, double value, String valueText) {
        if (pinMode == 1010) {
            if (pin >= 0 && pin < memory_M.length) {
                memory_M[pin].value = value;
                memory_M[pin].date = Calendar.getInstance().getTimeInMillis();
            }
            return;
        }
        ClassServer server = getServerByID(serverID);
        String type = getCommandType(pinMode);
        if (server == null || type.length() == 0) return;
        ArrayList<String> commands = new ArrayList<>();
        commands.add(getCommand(type, pin, valueText));
        server.addMultiCommandBuffer(commands, false);
        switch (pinMode) {
            case 300:
            case 500: server.setDigitalIOValue(pin, value); break;
            case 100:
            case 1001: server.set_V_value(pin, value); break;
            case 1002: server.set_DV_value(pin, value); break;
        }
    }

    /**
     * Queues one command built from the letter, pin and text; unlike setPinValue it updates no
     * cached value. Nothing happens when the server isn't connected.
     */
    public static void sendCommandToArduino(char type, int pin, String value, int serverID) {
        ClassServer server = getServerByID(serverID);
        if (server == null) return;
        ArrayList<String> commands = new ArrayList<>();
        commands.add(getCommand("" + type, pin, value));
        server.addMultiCommandBuffer(commands, false);
    }

    /**
     * pin indexes the server's terminal buffer directly, so it must be a valid index of
     * terminalBufferList; "" when the server isn't connected.
     */
    public static String getTextValue(int pin, int serverID) {
        ClassServer server = getServerByID(serverID);
        if (server == null) return "";
        return server.terminalBufferList[pin];
    }

    /**
     * Changes only the server's local text buffer; no command is sent.
     */
    public static void setTextValue(int pin, int serverID, String text) {
        ClassServer server = getServerByID(serverID);
        if (server != null) server.terminalBufferList[pin] = text;
    }

    /**
     * Writes only the cached V value; nothing is sent to the board.
     */
    public static void setArduinoAnalogVirtualMemoryValue(int pin, double value, int serverID) {
        ClassServer server = getServerByID(serverID);
        if (server != null) server.set_V_value(pin, value);
    }

    /**
     * Shortcut for pin mode 400.
     */
    public static double getArduinoAnalogValue(int pin, int serverID) {
        return getPinValue(serverID, 400, pin);
    }

    /**
     * Shortcut for pin mode 1001.
     */
    public static double getArduinoAnalogVirtualmemoryValue(int pin, int serverID) {
        return getPinValue(serverID, 1001, pin);
    }

    /**
     * Shortcut for pin mode 300.
     */
    public static double getArduinoDigitalPinValue(int pin, int serverID) {
        return getPinValue(serverID, 300, pin);
    }

    /**
     * Shortcut for pin mode 1002.
     */
    public static double getArduinoDigitalVirtualMemoryValue(int pin, int serverID) {
        return getPinValue(serverID, 1002, pin);
    }

    /**
     * Plain text of a number, without exponent and without a needless ".0" (1.0 gives "1").
     */
    public static String doubleToString(double value) {
        // NaN and infinities are returned as Java text, since BigDecimal can't hold them.
        // Otherwise 1.0 gives "1", 1500.0 gives "1500" (stripTrailingZeros makes 1.5E+3 and
        // toPlainString expands it) and 0.000001 gives "0.000001" instead of "1.0E-6".
        if (Double.isNaN(value) || Double.isInfinite(value)) return "" + value;
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public static String getDefaultStorageLocation() {
        // The external storage root with a trailing slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * The stat file of one server pin, shared by the charts and the pin recorder.
     */
    public static String getStorageFilename(int pinType, int pin, int serverID, int boardID, int boardID2) {
        // pinType 1001, pin 4, server 2 and boards 0 and 1 give "server2_1001_4_0_1.chart".
        return "server" + serverID + "_" + pinType + "_" + pin + "_" + boardID + "_" + boardID2 + chart_extention;
    }

    //=============================================== SENSORS =================================================

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings only go into the emulator's static fields: vector sensors copy into their
        // arrays, scalar sensors keep values[0]. Sensor types without a case are ignored.
        float[] v = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER: copyValues(v, ClassServerEmulator.sensorValue_accelerometer); break;
            case Sensor.TYPE_MAGNETIC_FIELD: copyValues(v, ClassServerEmulator.sensorValue_magetometer); break;
            case Sensor.TYPE_GYROSCOPE: copyValues(v, ClassServerEmulator.sensorValue_gyroscope); break;
            case Sensor.TYPE_ORIENTATION: copyValues(v, ClassServerEmulator.sensorValue_orientation); break;
            case Sensor.TYPE_GRAVITY: copyValues(v, ClassServerEmulator.sensorValue_gravity); break;
            case Sensor.TYPE_LINEAR_ACCELERATION: copyValues(v, ClassServerEmulator.sensorValue_linearAccelerator); break;
            case Sensor.TYPE_PRESSURE: ClassServerEmulator.sensorValue_pressure = v[0]; break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE: ClassServerEmulator.sensorValue_ambientTemperature = v[0]; break;
            case Sensor.TYPE_RELATIVE_HUMIDITY: ClassServerEmulator.sensorValue_relativeHumidity = v[0]; break;
            case Sensor.TYPE_PROXIMITY: ClassServerEmulator.sensorValue_proximity = v[0]; break;
            case Sensor.TYPE_LIGHT: ClassServerEmulator.sensorValue_light = v[0]; break;
            case Sensor.TYPE_TEMPERATURE: ClassServerEmulator.sensorValue_temperature = v[0]; break;
        }
    }

    /**
     * Copies up to the shorter length: extra readings are dropped and slots past the reading keep
     * their old values.
     */
    static void copyValues(float[] from, double[] to) {
        for (int i = 0; i < to.length && i < from.length; i++) to[i] = from[i];
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //=============================================== ALARMS, E-MAIL, PEOPLE ==================================

    public static boolean getAlarmSendState() {
        // True only for the stored value 1.
        return alarmSendState == 1;
    }

    /**
     * True only for the stored value 1.
     */
    public static boolean getEmailSendState() {
        return emailSendState == 1;
    }

    /**
     * Static so the banner's click listener and the delayed hide in addAlarmNew share the same
     * runnable, which removeCallbacks can then cancel.
     */
    static Runnable hideAlarm = new Runnable() {
        @Override
        public void run() {
            TV_alarm.setVisibility(View.GONE);
            if (alarmRingtone != null) alarmRingtone.stop();
        }
    };

    /**
     * Shows the alarm on the main screen for its duration in seconds (until tapped when the
     * duration is not positive), plays the alarm sound when it has a theme, and stores it.
     */
    public static void addAlarmNew(ClassAlarmInfo alarm) {
        // The alarm is stored before it is shown, so it is recorded even when its banner is
        // replaced at once.
        new ClassDatabaseAlarm(appContext).insertAlarmStored(new ClassAlarmStored(0, alarm.alarmViewID, alarm.name, alarm.alarmTime,
                alarm.message, alarm.symbol, alarm.valueAsText, 0, alarm.alarmValueType));
        // A pending hide from an earlier alarm is cancelled, so it can't cut this alarm's display
        // short.
        TV_alarm.removeCallbacks(hideAlarm);
        TV_alarm.setText(alarm.name);
        TV_alarm.setVisibility(View.VISIBLE);
        // Any theme ID above 0 plays the system default alarm ringtone after stopping the previous
        // one; a null ringtone plays nothing.
        if (alarm.alarmThemeID > 0) {
            if (alarmRingtone != null) alarmRingtone.stop();
            alarmRingtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (alarmRingtone != null) alarmRingtone.play();
        }
        // A duration of 5 hides the banner after 5000 ms; 0 or less keeps it until tapped.
        if (alarm.alarmDuration > 0) TV_alarm.postDelayed(hideAlarm, alarm.alarmDuration * 1000);
    }

    /**
     * Sends text by SMTP to every recipient with receive on, off the UI thread, and records it in
     * the e-mail history with status 1 (sent) or 0 (not sent). subject "" = the stored subject.
     */
    public static void sendWidgetEmail(String subject, final String text) {
        // Settings and recipients are read on the calling thread; the recipients are copied into a
        // new list, so the background thread doesn't read emailUsersList, which restart may
        // replace.
        final ClassEmailUserSettings account = controller.getEmailUserSettings();
        final String host = controller.getSettingText(SETTING_MAIL_HOST, "");
        final int port = controller.getSettingInt(SETTING_MAIL_PORT, 25);
        // An empty subject falls back to the stored subject.
        final String mailSubject = subject.length() > 0 ? subject : account.emailTheme;
        final ArrayList<String> recipients = new ArrayList<>();
        for (ClassEmailUser user : emailUsersList) if (user.receive == 1) recipients.add(user.email);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // status stays 0 unless sending completes.
                int status = 0;
                // An empty host skips the attempt entirely; the message is still recorded with
                // status 0.
                if (host.length() > 0) try {
                    Properties properties = new Properties();
                    properties.put("mail.smtp.host", host);
                    properties.put("mail.smtp.port", "" + port);
                    // Authentication is requested only with a non-empty password, and STARTTLS is
                    // enabled in both cases.
                    properties.put("mail.smtp.auth", "" + (account.emailPassword.length() > 0));
                    properties.put("mail.smtp.starttls.enable", "true");
                    MimeMessage message = new MimeMessage(Session.getInstance(properties));
                    message.setFrom(new InternetAddress(account.emailAccount));
                    for (String recipient : recipients) message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
                    message.setSubject(mailSubject);
                    message.setText(text);
                    // With a password, Transport.send logs in with the account and password;
                    // without one it sends unauthenticated.
                    if (account.emailPassword.length() > 0) Transport.send(message, account.emailAccount, account.emailPassword);
                    else Transport.send(message);
                    // Reached only when send returned; any exception along the way leaves status
                    // at 0.
                    status = 1;
                } catch (Exception e) {
                }
                // A final copy for the UI-thread runnable; the database insert goes through
                // runOnUiThread, which needs appContext to be the activity.
                final int sendStatus = status;
                ((Activity) appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ID -1 for a new history entry, stamped with the time the attempt ended.
                        controller.insertEmailMessage(new ClassEmailInfo(-1, text, Calendar.getInstance().getTimeInMillis(), sendStatus));
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces the list with the stored e-mail users; -1 is passed as the query argument.
     */
    public void reloadUsersEmail() {
        emailUsersList = controller.getAllEmailUsers(-1);
    }

    /**
     * Replaces peopleList with the stored people.
     */
    public void getAllPhoneNumbers() {
        peopleList = controller.getAllPeople(-1);
    }

    /**
     * The password lives in the private "CommonPrefs" preferences, not in the project database, so
     * a project load doesn't change it; "" means no password.
     */
    public static String loadAppPassword(Context context) {
        return context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("appPassword", "");
    }

    public static void saveAppPassword(String password) {
        // commit writes synchronously and returns only after the value is stored.
        appContext.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("appPassword", password).commit();
    }

    //=============================================== LICENCE =================================================

    public static void saveVersionLicence(int licence) {
        // Persists the licence; the in-memory version_licence is left as it is.
        new ClassDatabasePreferenses(appContext).updateLicence(licence);
    }

    public static void saveActivationStatus(int status) {
        // Updates memory and the preferences store together.
        activationStatus = status;
        new ClassDatabasePreferenses(appContext).updateActivation(status);
    }

    /**
     * True only for a code that passes the offline check of ActivityBuy; the pro licence is then set and saved.
     */
    public static boolean check_buy_or_activation_code(String code) {
        // A code that fails ActivityBuy's check returns false and changes nothing; a passing one
        // turns on the pro licence in memory and in storage.
        if (!ActivityBuy.isCodeCorrect(code)) return false;
        version_licence = 1;
        saveVersionLicence(1);
        return true;
    }

    public static void showBuyVirtuinoWindow() {
        appContext.startActivity(new Intent(appContext, ActivityBuy.class));
    }

    /**
     * Returns silently when the launcher can't pin shortcuts. The name falls back to the app name
     * and the icon to a built-in drawable; the fixed ID "project" makes a repeated request refer
     * to the same shortcut, which opens this activity.
     */
    void createShortcut() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) return;
        ClassAppSettings settings = controller.getAppSettings();
        String name = settings.appName;
        if (name == null || name.length() == 0) name = res.getString(R.string.app_name);
        Icon icon = settings.appImage != null ? Icon.createWithBitmap(settings.appImage) : Icon.createWithResource(this, R.drawable.icon_load_project);
        Intent intent = new Intent(this, ActivityMain.class).setAction(Intent.ACTION_MAIN);
        shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(this, "project").setShortLabel(name).setIcon(icon).setIntent(intent).build(), null);
    }

    /**
     * Finishes the activity kept in appContext.
     */
    public static void exitApp() {
        ((Activity) appContext).finish();
    }

    //=============================================== MAIN MENU ===============================================

    ArrayList<ClassMainMenuItem> getMainMenuItems() {
        // A visible state of 1 shows an item; the edit entries take editMode's value, so they
        // appear only in edit mode.
        int edit = editMode ? 1 : 0;
        ArrayList<ClassMainMenuItem> list = new ArrayList<>();
        list.add(new ClassMainMenuItem(res.getString(editMode ? R.string.main_menu_edit_off : R.string.main_menu_edit_on), R.drawable.modify_icon, MENU_EDIT_MODE, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_add_widget), R.drawable.ui_add, MENU_ADD_WIDGET, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_widget_settings), R.drawable.modify_icon, MENU_WIDGET_SETTINGS, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_widget_copy), R.drawable.icon_save_list, MENU_WIDGET_COPY, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_widget_delete), R.drawable.icon_delete, MENU_WIDGET_DELETE, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_widget_forward), R.drawable.ui_arrow_up, MENU_WIDGET_FORWARD, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_widget_back), R.drawable.ui_arrow_down, MENU_WIDGET_BACK, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_widget_save_to_panel), R.drawable.icon_save_project, MENU_WIDGET_SAVE_TO_PANEL, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_panel_add), R.drawable.ui_add, MENU_PANEL_ADD, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_panel_rename), R.drawable.modify_icon, MENU_PANEL_RENAME, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_panel_delete), R.drawable.icon_delete, MENU_PANEL_DELETE, edit));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_servers), R.drawable.icon_server_ok, MENU_SERVERS, 1));
        list.add(new ClassMainMenuItem(res.getString(connectionState == 1 ? R.string.main_menu_disconnect : R.string.main_menu_connect), R.drawable.icon_server_wait, MENU_CONNECT, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_2), R.drawable.icon_load_project, MENU_LOAD, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_save), R.drawable.icon_save_project, MENU_SAVE, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_passwords), R.drawable.icon_lock_list, MENU_PASSWORDS, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_people), R.drawable.icon_save_list, MENU_PEOPLE, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_email_users), R.drawable.icon_email, MENU_EMAIL_USERS, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_email_history), R.drawable.icon_email, MENU_EMAIL_HISTORY, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_value_viewer), R.drawable.excel_save, MENU_VALUE_VIEWER, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_creator_leds), ClassImages.leds[0][0], MENU_CREATOR_LEDS, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_creator_buttons), ClassImages.buttons[0][1], MENU_CREATOR_BUTTONS, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_creator_animations), ClassImages.leds[0][2], MENU_CREATOR_ANIMATIONS, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_about), R.drawable.icon_chart_menu, MENU_ABOUT, 1));
        // Buy hides once the licence is 1, activation once its status is 1.
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_buy), R.drawable.icon_unlock_list, MENU_BUY, version_licence == 1 ? 0 : 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_activation), R.drawable.icon_unlock_list, MENU_ACTIVATION, activationStatus == 1 ? 0 : 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_settings), R.drawable.modify_icon, MENU_SETTINGS, 1));
        list.add(new ClassMainMenuItem(res.getString(R.string.main_menu_exit), R.drawable.ui_back, MENU_EXIT, 1));
        return list;
    }

    void showMainMenu() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_connections_menu);
        final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<ClassIconTextListItem> list = new ArrayList<>();
        // Hidden items are left out and each row carries its menu ID, so the click handler reads
        // the ID from the item instead of relying on the row position.
        for (ClassMainMenuItem item : getMainMenuItems()) if (item.visibleState == 1) list.add(new ClassIconTextListItem(item.text, item.icon, item.menuID));
        LV_list.setAdapter(new ListAdapterIconText(this, list));
        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassIconTextListItem item = (ClassIconTextListItem) LV_list.getItemAtPosition(position);
                dialog.dismiss();
                // The menu closes before the action runs, so dialogs opened by the action don't
                // stack on top of it.
                onMainMenuSelect(item.id);
            }
        });
        dialog.show();
    }

    /**
     * Runs the action of a main menu ID; IDs without a case do nothing.
     */
    public void onMainMenuSelect(int menuID) {
        CustomView_base widget;
        switch (menuID) {
            case MENU_EDIT_MODE:
                setEditMode(!editMode);
                break;
            case MENU_ADD_WIDGET:
                showAddWidgetList();
                break;
            case MENU_WIDGET_SETTINGS:
                if ((widget = getSelectedWidget()) != null) widget.showSettingsWindow();
                break;
            case MENU_WIDGET_COPY:
                copyWidget(getSelectedWidget());
                break;
            case MENU_WIDGET_DELETE:
                if ((widget = getSelectedWidget()) != null) {
                    // The selection is cleared before deletion because its index would point at
                    // another child afterwards.
                    selectedView = -1;
                    widget.onDelete();
                }
                break;
            case MENU_WIDGET_FORWARD:
                bringSelectedWidget(true);
                break;
            case MENU_WIDGET_BACK:
                bringSelectedWidget(false);
                break;
            case MENU_WIDGET_SAVE_TO_PANEL:
                if ((widget = getSelectedWidget()) != null) {
                    widget.saveToPanel(controller);
                    // The copy goes to saved panel 0, from which showAddWidgetList offers it on
                    // any panel.
                    PublicVoids.showToast(this, res.getString(R.string.main_widget_saved_to_panel));
                }
                break;
            case MENU_PANEL_ADD:
                new ClassSelectorMultipleValueEditor(this, "", 30, 0, res.getString(R.string.main_panel_name), new ClassSelectorMultipleValueEditor.callbackInterface() {
                    @Override
                    public void onClose(String value) {
                        // The name is trimmed, and a blank one adds no panel.
                        if (value.trim().length() > 0) addPanel(value.trim());
                    }
                });
                break;
            case MENU_PANEL_RENAME:
                new ClassSelectorMultipleValueEditor(this, panelsList.get(activePanelIndex).name, 30, 0, res.getString(R.string.main_panel_name), new ClassSelectorMultipleValueEditor.callbackInterface() {
                    @Override
                    public void onClose(String value) {
                        if (value.trim().length() == 0) return;
                        // A blank name keeps the old one; after saving, the tabs are rebuilt and
                        // the panel selected again so its new tab gets the active style.
                        panelsList.get(activePanelIndex).name = value.trim();
                        controller.updatePanel(panelsList.get(activePanelIndex));
                        createTabs();
                        selectPanelByIndex(activePanelIndex);
                    }
                });
                break;
            case MENU_PANEL_DELETE:
                // The last remaining panel can't be deleted; a toast explains and no question is
                // asked.
                if (panelsList.size() < 2) {
                    PublicVoids.showToast(this, res.getString(R.string.main_panel_last));
                    break;
                }
                new ClassSelectorYesNo(this, res.getString(R.string.main_panel_delete_question) + " " + panelsList.get(activePanelIndex).name + "?", new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                    @Override
                    public void onSelect(int result) {
                        if (result == ClassSelectorYesNo.ID_OK) deleteActivePanel();
                    }
                });
                break;
            case MENU_SERVERS:
                startActivity(new Intent(this, ActivityServers.class));
                break;
            case MENU_CONNECT:
                // Toggles: connected servers are all disconnected, otherwise the auto-connect
                // routine of ActivityServers runs.
                if (connectionState == 1) disconnect();
                else ActivityServers.autoConnect(this);
                break;
            case MENU_LOAD:
            case MENU_SAVE:
                // One screen for both, told by TYPE: 0 loads and 1 saves.
                startActivityForResult(new Intent(this, ActivityLoadSave.class).putExtra("TYPE", menuID == MENU_LOAD ? 0 : 1), REQUEST_LOAD_SAVE);
                break;
            case MENU_PASSWORDS:
                startActivity(new Intent(this, ActivityPasswords.class));
                break;
            case MENU_PEOPLE:
                startActivity(new Intent(this, ActivityPeople.class));
                break;
            case MENU_EMAIL_USERS:
                startActivity(new Intent(this, ActivityEmailUsers.class));
                break;
            case MENU_EMAIL_HISTORY:
                startActivity(new Intent(this, ActivityEmailHistory.class));
                break;
            case MENU_VALUE_VIEWER:
                startActivity(new Intent(this, ActivityValueViewer.class).putExtra("ENABLE_LOAD_FILE", 1));
                break;
            case MENU_CREATOR_LEDS:
            case MENU_CREATOR_BUTTONS:
            case MENU_CREATOR_ANIMATIONS:
                // TYPE is the offset from MENU_CREATOR_LEDS: 0 LEDs, 1 buttons, 2 animations.
                startActivity(new Intent(this, ActivityButtonsCreator.class).putExtra("TYPE", menuID - MENU_CREATOR_LEDS));
                break;
            case MENU_ABOUT:
                startActivity(new Intent(this, ActivityAboutCreator.class));
                break;
            case MENU_BUY:
                showBuyVirtuinoWindow();
                break;
            case MENU_ACTIVATION:
                startActivity(new Intent(this, ActivityBuyActivation.class));
                break;
            case MENU_SETTINGS:
                showSettingsDialog();
                break;
            case MENU_EXIT:
                exitApp();
                break;
        }
    }

    //=============================================== SETTINGS ================================================

    void showSettingsDialog() {
        // Fields are filled from the database and memory; nothing is stored until OK, and the back
        // icon discards the edits.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main_settings);
        final CheckBox CB_startAtBoot = (CheckBox) dialog.findViewById(R.id.CB_startAtBoot);
        final CheckBox CB_keepScreenOn = (CheckBox) dialog.findViewById(R.id.CB_keepScreenOn);
        final CheckBox CB_autoConnect = (CheckBox) dialog.findViewById(R.id.CB_autoConnect);
        final CheckBox CB_alarms = (CheckBox) dialog.findViewById(R.id.CB_alarms);
        final CheckBox CB_email = (CheckBox) dialog.findViewById(R.id.CB_email);
        final EditText ET_emailAccount = (EditText) dialog.findViewById(R.id.ET_emailAccount);
        final EditText ET_emailPassword = (EditText) dialog.findViewById(R.id.ET_emailPassword);
        final EditText ET_emailSubject = (EditText) dialog.findViewById(R.id.ET_emailSubject);
        final EditText ET_mailHost = (EditText) dialog.findViewById(R.id.ET_mailHost);
        final EditText ET_mailPort = (EditText) dialog.findViewById(R.id.ET_mailPort);
        final EditText ET_projectTitle = (EditText) dialog.findViewById(R.id.ET_projectTitle);
        final EditText ET_creatorName = (EditText) dialog.findViewById(R.id.ET_creatorName);
        final EditText ET_creatorInfo = (EditText) dialog.findViewById(R.id.ET_creatorInfo);
        final CheckBox CB_createShortcut = (CheckBox) dialog.findViewById(R.id.CB_createShortcut);
        final EditText ET_shortcutName = (EditText) dialog.findViewById(R.id.ET_shortcutName);
        ClassEmailUserSettings account = controller.getEmailUserSettings();
        final ClassCreatorSettings creator = controller.getCreatorSettings();
        final ClassAppSettings appSettings = controller.getAppSettings();
        // the logo is also the shortcut's icon
        final ClassImageHolder logo = new ClassImageHolder(creator.creatorImage);
        CB_startAtBoot.setChecked(BootUpReceiver.loadStartUpStatus(this) == 1);
        CB_keepScreenOn.setChecked(userSettings.keepScreenON == 1);
        CB_autoConnect.setChecked(userSettings.autoConnectOnStartup == 1);
        CB_alarms.setChecked(getAlarmSendState());
        CB_email.setChecked(getEmailSendState());
        ET_emailAccount.setText(account.emailAccount);
        ET_emailPassword.setText(account.emailPassword);
        ET_emailSubject.setText(account.emailTheme);
        ET_mailHost.setText(controller.getSettingText(SETTING_MAIL_HOST, ""));
        ET_mailPort.setText("" + controller.getSettingInt(SETTING_MAIL_PORT, 25));
        ET_projectTitle.setText(creator.projectTitle);
        ET_creatorName.setText(creator.creatorName);
        ET_creatorInfo.setText(creator.creatorInfo);
        new Class_IO_settings(this).imageRow((ImageView) dialog.findViewById(R.id.IV_logo), logo);
        CB_createShortcut.setChecked(appSettings.createSortcut == 1);
        ET_shortcutName.setText(appSettings.appName);

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BootUpReceiver.saveStartUpState(ActivityMain.this, CB_startAtBoot.isChecked() ? 1 : 0);
                // The two check boxes build a new user settings object, which replaces the static
                // one and is saved.
                userSettings = new ClassUserSettings(CB_keepScreenOn.isChecked() ? 1 : 0, CB_autoConnect.isChecked() ? 1 : 0);
                controller.updateUserSettings(userSettings);
                alarmSendState = CB_alarms.isChecked() ? 1 : 0;
                emailSendState = CB_email.isChecked() ? 1 : 0;
                controller.setSettingInt(SETTING_ALARMS, alarmSendState);
                controller.setSettingInt(SETTING_EMAIL, emailSendState);
                // The account is trimmed but the password and subject are kept as typed.
                controller.updateEmailUserSettings(new ClassEmailUserSettings(ET_emailAccount.getText().toString().trim(),
                        ET_emailPassword.getText().toString(), ET_emailSubject.getText().toString()));
                controller.setSettingText(SETTING_MAIL_HOST, ET_mailHost.getText().toString().trim());
                // The port falls back to 25 when the field can't give a number.
                controller.setSettingInt(SETTING_MAIL_PORT, PublicVoids.getIntFromEditText(ET_mailPort, 25));
                creator.projectTitle = ET_projectTitle.getText().toString();
                creator.creatorName = ET_creatorName.getText().toString();
                creator.creatorInfo = ET_creatorInfo.getText().toString();
                creator.creatorImage = logo.bmp;
                controller.updateCreatorSettings(creator);
                appSettings.createSortcut = CB_createShortcut.isChecked() ? 1 : 0;
                appSettings.appName = ET_shortcutName.getText().toString().trim();
                appSettings.appImage = logo.bmp;
                controller.updateAppSettings(appSettings);
                // Applied after saving, so orientation and keep-screen-on change without a
                // restart.
                applyUserSettings();
                dialog.dismiss();
            }
        });
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
