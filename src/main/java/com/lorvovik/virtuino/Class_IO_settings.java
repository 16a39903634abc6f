/*
 * Builds and runs the settings dialogs of the panel widgets. Each public show method inflates a
 * layout through newDialog and binds each field of the widget's io to a row helper (pinRow,
 * editRow, checkRow, listRow, colorRow, timeRow, commandsRow). The helpers return selectors,
 * fields, one-slot arrays or a copied command list, which hold the edits while the dialog is open,
 * so io is not written before OK. The OK callback given to showWithOkBack copies those values into
 * io, falling back to io's current number where a field holds none. It then saves the row through
 * the shared ClassDatabase controller and calls the view's setSettings and invalidate, in that
 * order. Command lists are copied first, edited through CommandsDialogs or showDialogCommandValue,
 * and written back whole on OK.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The settings dialogs of the widgets. A widget in edit mode builds one after a short tap and calls
 * the method of its kind. The dialog shows the fields of the view's io in its own views, so back
 * leaves io unchanged; OK writes them to io, saves the whole row and lets the view rebuild from io.
 */
public class Class_IO_settings {
    /**
     * The Context that owns every dialog built here; the selectors, pickers and adapters receive
     * it as well.
     */
    Context context;
    /**
     * Resources read once in the constructor; every string, string array and drawable lookup in
     * the class goes through it.
     */
    Resources res;
    /**
     * One database object per instance: each OK saves through it, and the pin selectors, button
     * image selector and command editors receive the same object.
     */
    ClassDatabase controller;

    /**
     * Pin modes offered for pins a widget writes, and for pins it only reads (hide, disable,
     * inputs).
     */
    static final int[] PIN_MODES_WRITE = {300, 500, 1001, 1002, 100};
    /**
     * Differs from PIN_MODES_WRITE in its second entry only. These arrays reach pinRow as
     * pinModes, so they decide which modes the pin selector offers for that row.
     */
    static final int[] PIN_MODES_READ = {300, 400, 1001, 1002, 100};
    /**
     * Text memories (text display, text editor) and times (date editor).
     */
    static final int[] PIN_MODES_TEXT = {2001};
    /**
     * A one-entry array, so the date pop-up's pin selector offers a single mode.
     */
    static final int[] PIN_MODES_DATE = {1001};

    /**
     * The command editors of commandsRow: CommandsDialogs.showDialogCommandLed,
     * showDialogCommandSecurity and showDialogTimeCommand, and showDialogCommandValue.
     */
    static final int COMMANDS_LED = 0;
    /**
     * commandsRow and editCommand compare the editor kind against these values; any other int
     * falls through to the LED editor and the plain ListAdapterCommands.
     */
    static final int COMMANDS_SECURITY = 1;
    static final int COMMANDS_TIME = 2;
    static final int COMMANDS_VALUE = 3;

    /**
     * The input rule of an advanced timer (inputPinOnState 0 =, 1 >=, 2 <, 3 in range, 4 out of
     * range) edited with ClassInputPinStateDialog (compareType 0 =, 1 !=, 2 >=, 3 <=, 4 >, 5 <, 6 in
     * range, 7 out of range); -1: the timer has no such rule.
     */
    static final int[] TIMER_STATE_OF_COMPARE_TYPE = {0, -1, 1, -1, -1, 2, 3, 4};
    /**
     * Maps a stored timer state back to a compare type. For each supported compare type c,
     * COMPARE_TYPE_OF_TIMER_STATE[TIMER_STATE_OF_COMPARE_TYPE[c]] is c again: compare type 5 (<)
     * gives timer state 2, and index 2 here gives 5. A stored inputPinOnState outside 0 to 4
     * throws an ArrayIndexOutOfBoundsException when the advanced timer dialog opens.
     */
    static final int[] COMPARE_TYPE_OF_TIMER_STATE = {0, 2, 5, 6, 7};

    /**
     * Opaque start colours for a chart's own colour set, in the order the chart reads color1 to
     * color9. The chart turns each colour into "#" + hex, which needs the alpha byte, so an unset
     * colour (0) must not reach it.
     */
    static final int[] CHART_COLORS = {0xFF10121A, 0xFF0A0A2A, 0xFF7584C3, 0xFF7584C3, 0xFF3E4B7A, 0xFFE8DB4D, 0xFF7584C3, 0xFF04B404, 0xFFCECEF6};

    /**
     * The context must be able to show dialogs, because every show method builds a Dialog on it.
     */
    public Class_IO_settings(Context context) {
        this.context = context;
        // Fetched once here; it serves every getString and getStringArray in the dialogs.
        res = context.getResources();
        // A new ClassDatabase is created for each settings instance. The dialogs opened from this
        // instance all save through it.
        controller = new ClassDatabase(context);
    }

    //==============================================================================================
    //  Button (1500)
    //==============================================================================================
    public void showDialogButtonSetting(final CustomView_button view) {
        // io is the view's own component object; the dialog reads from it now and only writes it
        // back inside onOK.
        final ClassComponentButton io = view.io;
        // newDialog applies the no-title, no-outside-cancel and hidden-keyboard settings shared by
        // all settings dialogs.
        final Dialog dialog = newDialog(R.layout.dialog_settings_button);
        // The button's own output pin, offered the write modes; false means the row has no "no
        // pin" choice.
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_WRITE, false);
        // normal, pushed, disabled, ON: the order of ClassButtonsSelector's callback
        final Bitmap[] images = {io.imageNormal, io.imagePushed, io.imageDisabled, io.imageNormalOn};
        final ImageView IV_image = (ImageView) dialog.findViewById(R.id.IV_image);
        // The preview shows the normal image only, even though all four images are kept and
        // written back.
        IV_image.setImageBitmap(images[0]);
        IV_image.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // A tap opens the image set chooser; its pick replaces all four images in one go, so the
        // set stays consistent.
        IV_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClassButtonsSelector(context, controller, io.pinMode, new ClassButtonsSelector.ButtonCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap normal, Bitmap pushed, Bitmap disabled, Bitmap on) {
                        // Writing into the local array rather than io means back leaves the stored
                        // images unchanged.
                        images[0] = normal;
                        images[1] = pushed;
                        images[2] = disabled;
                        images[3] = on;
                        IV_image.setImageBitmap(normal);
                    }
                }).show();
            }
        });
        // Size is shown as plain integer text and read back with getInt on OK.
        final EditText ET_size = editRow(dialog, R.id.ET_size, "" + io.size);

        // 0 push button, 1 ON/OFF switch, 2 web link, 3 system action: each type shows its group
        final View[] typeGroups = {dialog.findViewById(R.id.LL_push), dialog.findViewById(R.id.LL_switch),
                dialog.findViewById(R.id.LL_link), dialog.findViewById(R.id.LL_system)};
        // The callback fires on each pick and switches the visible group to match the chosen type.
        final ClassSelectorText type = listRow(dialog, R.id.TV_type, io.type, R.array.ios_button_types, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                showOnly(typeGroups, index);
            }
        });
        // The callback does not run for the initial value, so the group for the starting type is
        // shown here once by hand, using the selector's own index.
        showOnly(typeGroups, type.index);
        // Each of the three actions (press, release, long press) has a type selector plus value
        // and step fields; actionParams merges them back on OK.
        final ClassSelectorText downAction = listRow(dialog, R.id.TV_downAction, io.actionDownParams.actionType, R.array.ios_button_actions, null);
        final EditText ET_downValue = editRow(dialog, R.id.ET_downValue, ActivityMain.doubleToString(io.actionDownParams.value));
        final EditText ET_downStep = editRow(dialog, R.id.ET_downStep, ActivityMain.doubleToString(io.actionDownParams.step));
        final ClassSelectorText upAction = listRow(dialog, R.id.TV_upAction, io.actionUpParams.actionType, R.array.ios_button_actions, null);
        final EditText ET_upValue = editRow(dialog, R.id.ET_upValue, ActivityMain.doubleToString(io.actionUpParams.value));
        final EditText ET_upStep = editRow(dialog, R.id.ET_upStep, ActivityMain.doubleToString(io.actionUpParams.step));
        final ClassSelectorText longAction = listRow(dialog, R.id.TV_longAction, io.actionLongClickParams.actionType, R.array.ios_button_actions, null);
        final EditText ET_longValue = editRow(dialog, R.id.ET_longValue, ActivityMain.doubleToString(io.actionLongClickParams.value));
        final EditText ET_longStep = editRow(dialog, R.id.ET_longStep, ActivityMain.doubleToString(io.actionLongClickParams.step));
        // The delay and the ON and OFF values are doubles, shown through doubleToString so the
        // fields hold the same text form as elsewhere in the app.
        final EditText ET_pushDelay = editRow(dialog, R.id.ET_pushDelay, ActivityMain.doubleToString(io.pushDelay));
        final EditText ET_valueOn = editRow(dialog, R.id.ET_valueOn, ActivityMain.doubleToString(io.value_ON));
        final EditText ET_valueOff = editRow(dialog, R.id.ET_valueOff, ActivityMain.doubleToString(io.value_OFF));
        final EditText ET_link = editRow(dialog, R.id.ET_link, io.link);
        // The system action is stored as the selected index of ios_system_actions.
        final ClassSelectorText systemAction = listRow(dialog, R.id.TV_systemAction, io.systemButtonAction, R.array.ios_system_actions, null);
        // The panel index and pop-up ID are plain integers, read back with getInt so a blank field
        // keeps the stored number.
        final EditText ET_panelIndex = editRow(dialog, R.id.ET_panelIndex, "" + io.selectedPanelID);
        final EditText ET_popUpID = editRow(dialog, R.id.ET_popUpID, "" + io.popUpID);
        final EditText ET_packageRun = editRow(dialog, R.id.ET_packageRun, io.packageRun);

        // The decimal count and the up and down limits; limits are doubles, the decimal count an
        // int.
        final EditText ET_decimal = editRow(dialog, R.id.ET_decimal, "" + io.decimal);
        final EditText ET_limitDown = editRow(dialog, R.id.ET_limitDown, ActivityMain.doubleToString(io.limitDown));
        final EditText ET_limitUp = editRow(dialog, R.id.ET_limitUp, ActivityMain.doubleToString(io.limitUp));
        // The optional disabled pin: true lets the user clear it, so a button may have no disabled
        // pin at all.
        final ClassSelectorPinVer5 disabledPin = pinRow(dialog, R.id.TV_disabledServer, R.id.TV_disabledPin, io.disabledServerID, io.disabledPinMode, io.disabledPin, PIN_MODES_READ, true);
        // The password level is an index into ios_password_levels; the three check boxes pick
        // which events ask for the password.
        final ClassSelectorText passwordLevel = listRow(dialog, R.id.TV_passwordLevel, io.passwordLevel, R.array.ios_password_levels, null);
        final CheckBox CB_passwordOn = checkRow(dialog, R.id.CB_passwordOn, io.passwordON);
        final CheckBox CB_passwordOff = checkRow(dialog, R.id.CB_passwordOff, io.passwordOFF);
        final CheckBox CB_passwordLong = checkRow(dialog, R.id.CB_passwordLong, io.passwordLong);
        // compareState 0 press, 1 release, 2 long press: the security editor's mode 0
        final ArrayList<ClassCommand> commands = commandsRow(dialog, io.commandsList, COMMANDS_SECURITY, 0);
        // The description is read back untrimmed, unlike the link and package fields.
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        // Everything below runs only when OK is tapped; back dismisses the dialog and none of
        // these assignments happen.
        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                // The pin selector's current values, which are the stored ones unless the user
                // picked another pin.
                io.serverID = pin.serverID;
                io.pinMode = pin.pinMode;
                io.pin = pin.pin;
                io.imageNormal = images[0];
                io.imagePushed = images[1];
                io.imageDisabled = images[2];
                io.imageNormalOn = images[3];
                // getInt falls back to io.size, so a blank or non-numeric field leaves the size as
                // it was; for example, an empty field with size 40 stays 40.
                io.size = getInt(ET_size, io.size);
                io.type = type.index;
                // Each action becomes a new ClassButtonActionParams built from its row, not an
                // edit of the old object.
                io.actionDownParams = actionParams(downAction, ET_downValue, ET_downStep, io.actionDownParams);
                io.actionUpParams = actionParams(upAction, ET_upValue, ET_upStep, io.actionUpParams);
                io.actionLongClickParams = actionParams(longAction, ET_longValue, ET_longStep, io.actionLongClickParams);
                io.pushDelay = getDouble(ET_pushDelay, io.pushDelay);
                io.value_ON = getDouble(ET_valueOn, io.value_ON);
                io.value_OFF = getDouble(ET_valueOff, io.value_OFF);
                // The link and package name are trimmed, so stray spaces around a typed URL or
                // package are dropped before saving.
                io.link = ET_link.getText().toString().trim();
                io.systemButtonAction = systemAction.index;
                io.selectedPanelID = getInt(ET_panelIndex, io.selectedPanelID);
                io.popUpID = getInt(ET_popUpID, io.popUpID);
                io.packageRun = ET_packageRun.getText().toString().trim();
                io.decimal = getInt(ET_decimal, io.decimal);
                io.limitDown = getDouble(ET_limitDown, io.limitDown);
                io.limitUp = getDouble(ET_limitUp, io.limitUp);
                io.disabledServerID = disabledPin.serverID;
                io.disabledPinMode = disabledPin.pinMode;
                io.disabledPin = disabledPin.pin;
                io.passwordLevel = passwordLevel.index;
                io.passwordON = checked(CB_passwordOn);
                io.passwordOFF = checked(CB_passwordOff);
                io.passwordLong = checked(CB_passwordLong);
                // The working copy built by commandsRow becomes io's list; edits made in the
                // command editors land in io only at this point.
                io.commandsList = commands;
                io.description = ET_description.getText().toString();
                // The row is saved before the view rebuilds, then setSettings re-reads io and
                // invalidate redraws it.
                controller.updateButton(io);
                view.setSettings();
                view.invalidate();
                // Returning true lets showWithOkBack dismiss the dialog.
                return true;
            }
        });
    }

    /**
     * A button action from its row; delay, decimals and the value dialog's title are kept.
     */
    private ClassButtonActionParams actionParams(ClassSelectorText action, EditText ET_value, EditText ET_step, ClassButtonActionParams old) {
        // Only the action type, value and step come from the dialog; delay, decimal and title are
        // copied from old. A field that holds no number keeps the old value: with old value 5 and
        // the field "abc", the new value is still 5.
        return new ClassButtonActionParams(action.index, getDouble(ET_value, old.value), getDouble(ET_step, old.step), old.delay, old.decimal, old.title);
    }

    //==============================================================================================
    //  LED / digital input (100)
    //==============================================================================================
    public void showDialogDigitalInput_setting(final CustomView_digital_input view) {
        // The same in-place pattern as the button: io is edited only in onOK, then saved and
        // applied to the view.
        final ClassComponentDigitalInput io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_digital_input);
        // The name comes first in this layout and is read back untrimmed.
        final EditText ET_name = editRow(dialog, R.id.ET_name, io.name);
        // The LED reads its pin, so it is offered the read modes and cannot be cleared.
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_READ, false);
        // A built-in colour set (row of ClassImages.leds), or -1 with the images of a custom LED
        // file: off, on, disabled, animation frames 1 to 4.
        final int[] colorSet = {io.colorSet};
        // Seven slots in the order the editor later copies a custom file's images into: off, on,
        // disabled, then four animation frames.
        final Bitmap[] images = {io.imageOFF, io.imageON, io.imageDisable, io.imageAnimation1, io.imageAnimation2, io.imageAnimation3, io.imageAnimation4};
        final ImageView IV_image = (ImageView) dialog.findViewById(R.id.IV_image);
        // showLedImage picks the built-in set's ON image when colorSet is a valid row, otherwise
        // the custom ON image.
        showLedImage(IV_image, colorSet[0], images);
        IV_image.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes straight into colorSet and images, which onOK copies to io
                // later.
                showLedImagesDialog(colorSet, images, IV_image);
            }
        });
        // Size, animation switch and animation delay in milliseconds as stored; all three are
        // ints.
        final EditText ET_size = editRow(dialog, R.id.ET_size, "" + io.size);
        final CheckBox CB_animation = checkRow(dialog, R.id.CB_animation, io.animation);
        final EditText ET_animationDelay = editRow(dialog, R.id.ET_animationDelay, "" + io.animationDelay);

        // the ON, OFF and hidden rules, in the order of ledStatesList
        final int[] stateTypes = {ClassLedState.LED_ON, ClassLedState.LED_OFF, ClassLedState.LED_HIDE};
        final int[] compareIDs = {R.id.TV_onCompare, R.id.TV_offCompare, R.id.TV_hiddenCompare};
        final int[] value1IDs = {R.id.ET_onValue1, R.id.ET_offValue1, R.id.ET_hiddenValue1};
        final int[] value2IDs = {R.id.ET_onValue2, R.id.ET_offValue2, R.id.ET_hiddenValue2};
        // Three parallel arrays hold the selector and the two value fields of each rule, indexed
        // like stateTypes.
        final ClassSelectorText[] compare = new ClassSelectorText[3];
        final EditText[] value1 = new EditText[3];
        final EditText[] value2 = new EditText[3];
        // Reads the first three entries of ledStatesList, so the list must hold at least three
        // states or get(i) throws.
        for (int i = 0; i < 3; i++) {
            ClassLedState state = io.ledStatesList.get(i);
            // The compare type picks from ios_compare_led; value2 is the second bound, used by
            // range compares.
            compare[i] = listRow(dialog, compareIDs[i], state.compareType, R.array.ios_compare_led, null);
            value1[i] = editRow(dialog, value1IDs[i], ActivityMain.doubleToString(state.compareValue1));
            value2[i] = editRow(dialog, value2IDs[i], ActivityMain.doubleToString(state.compareValue2));
        }
        // The optional hide pin, clearable; ET_hideValue is the value it is compared against.
        final ClassSelectorPinVer5 hidePin = pinRow(dialog, R.id.TV_hideServer, R.id.TV_hidePin, io.hideServerID, io.hidePinMode, io.hidePin, PIN_MODES_READ, true);
        final EditText ET_hideValue = editRow(dialog, R.id.ET_hideValue, ActivityMain.doubleToString(io.hideValue));

        // The email switch and its two direction flags, plus the ON and OFF delays as ints.
        final CheckBox CB_email = checkRow(dialog, R.id.CB_email, io.sendEmailState);
        final CheckBox CB_emailOn = checkRow(dialog, R.id.CB_emailOn, io.off_to_on);
        final CheckBox CB_emailOff = checkRow(dialog, R.id.CB_emailOff, io.on_to_off);
        final EditText ET_delayOn = editRow(dialog, R.id.ET_delayOn, "" + io.delayON);
        final EditText ET_delayOff = editRow(dialog, R.id.ET_delayOff, "" + io.delayOFF);
        // The alarm switch, the state that raises it (index into ios_led_alarm_states) and the
        // alarm text.
        final CheckBox CB_alarm = checkRow(dialog, R.id.CB_alarm, io.alarmSwitch);
        final ClassSelectorText alarmState = listRow(dialog, R.id.TV_alarmState, io.alarmState, R.array.ios_led_alarm_states, null);
        final EditText ET_alarmText = editRow(dialog, R.id.ET_alarmText, io.alarmDescription);
        // one switch for both waits after a connect (emails and alarms)
        final CheckBox CB_waitOnConnect = checkRow(dialog, R.id.CB_waitOnConnect, io.alarmDisableOnConnect | io.smsDisableOnConnect);
        // compareState 0 ON, 1 OFF, 2 hidden, 3 disabled
        final ArrayList<ClassCommand> commands = commandsRow(dialog, io.commandsList, COMMANDS_LED, 0);
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        // OK copies every row back; the three LED rules are rebuilt as new objects.
        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.name = ET_name.getText().toString();
                io.serverID = pin.serverID;
                io.pinMode = pin.pinMode;
                io.pin = pin.pin;
                // colorSet is -1 when a custom LED file was picked, and then the seven images
                // below are the ones that matter.
                io.colorSet = colorSet[0];
                io.imageOFF = images[0];
                io.imageON = images[1];
                io.imageDisable = images[2];
                io.imageAnimation1 = images[3];
                io.imageAnimation2 = images[4];
                io.imageAnimation3 = images[5];
                io.imageAnimation4 = images[6];
                io.size = getInt(ET_size, io.size);
                io.animation = checked(CB_animation);
                io.animationDelay = getInt(ET_animationDelay, io.animationDelay);
                // A fresh list of exactly three states replaces ledStatesList, each with its fixed
                // type from stateTypes; any entries past the third are not carried over.
                ArrayList<ClassLedState> states = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    ClassLedState old = io.ledStatesList.get(i);
                    // A blank value field keeps the old rule's value, looked up in the unchanged
                    // io list by the same index.
                    states.add(new ClassLedState(stateTypes[i], compare[i].index, getDouble(value1[i], old.compareValue1), getDouble(value2[i], old.compareValue2)));
                }
                io.ledStatesList = states;
                io.hideServerID = hidePin.serverID;
                io.hidePinMode = hidePin.pinMode;
                io.hidePin = hidePin.pin;
                io.hideValue = getDouble(ET_hideValue, io.hideValue);
                io.sendEmailState = checked(CB_email);
                io.off_to_on = checked(CB_emailOn);
                io.on_to_off = checked(CB_emailOff);
                io.delayON = getInt(ET_delayOn, io.delayON);
                io.delayOFF = getInt(ET_delayOff, io.delayOFF);
                io.alarmSwitch = checked(CB_alarm);
                io.alarmState = alarmState.index;
                io.alarmDescription = ET_alarmText.getText().toString();
                // One check box drives both flags, so after OK the two are always equal.
                io.alarmDisableOnConnect = checked(CB_waitOnConnect);
                io.smsDisableOnConnect = io.alarmDisableOnConnect;
                io.commandsList = commands;
                io.description = ET_description.getText().toString();
                // Saved before the view re-reads io in setSettings.
                controller.updateDigIO(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    /**
     * The ON image of a built-in colour set, or of the custom images.
     */
    private void showLedImage(ImageView preview, int colorSet, Bitmap[] images) {
        // Valid indexes are 0 to ClassImages.leds.length - 1; for -1 or any larger number the
        // custom images are used. Column 0 of a built-in row is the image shown as ON here.
        if (colorSet >= 0 && colorSet < ClassImages.leds.length) preview.setImageResource(ClassImages.leds[colorSet][0]);
        else preview.setImageBitmap(images[1]);
    }

    /**
     * Lists the built-in LED colour sets, then the custom LED files of the components folder; "+"
     * creates a new file (CommandsDialogs.showCustomledDialog adds it to the list). A pick sets
     * colorSet[0] to the built-in row, or to -1 with the file's images in images, and the preview.
     */
    private void showLedImagesDialog(final int[] colorSet, final Bitmap[] images, final ImageView preview) {
        // Built directly rather than through newDialog, so it does not get the outside-tap and
        // hidden-keyboard settings of the settings dialogs.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_leds_custom_list);
        ((TextView) dialog.findViewById(R.id.TV_windowTitle)).setText(res.getString(R.string.ios_led_images));
        final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
        // Built-in sets are added first and in order, so for those rows the list position equals
        // the row index in ClassImages.leds; the click handler relies on that.
        final ArrayList<ClassThreeImages> list = new ArrayList<>();
        for (int i = 0; i < ClassImages.leds.length; i++) {
            int[] set = ClassImages.leds[i];
            // Three 64 by 64 thumbnails per built-in row: column 1, column 0, and column 6 when
            // the row has more than six entries, otherwise column 1 again.
            list.add(new ClassThreeImages(null, PublicVoids.decodeSampledBitmapFromResource(res, set[1], 64, 64),
                    PublicVoids.decodeSampledBitmapFromResource(res, set[0], 64, 64),
                    PublicVoids.decodeSampledBitmapFromResource(res, set.length > 6 ? set[6] : set[1], 64, 64)));
        }
        // The custom folder sits under external storage; listFiles returns null when the folder is
        // missing or cannot be read, which the next check allows for.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ActivityMain.custom_components_folder).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only files ending in the custom LED extension are listed; other component files
                // in the folder are skipped.
                if (!file.getName().endsWith(ActivityMain.custom_leds_extention)) continue;
                // ActivityButtonsCreator's LED files hold off and on only: disabled is then the off image
                ArrayList<Bitmap> three = new ClassDatabaseCustomButton(context, file.getAbsolutePath()).loadThreeImages();
                // Files that load fewer than two images are left out of the list. For a file with
                // three images the third becomes the disabled thumbnail.
                if (three != null && three.size() >= 2) list.add(new ClassThreeImages(file, three.get(0), three.get(1), three.size() > 2 ? three.get(2) : three.get(0)));
            }
        }
        LV_list.setAdapter(new ListAdapterLedIconsCustom(context, list));
        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A null imagesFile marks a built-in row; its position is stored as the colour
                // set.
                ClassThreeImages item = list.get(position);
                if (item.imagesFile == null) colorSet[0] = position;
                else {
                    // The full image list is loaded here, not the three thumbnails, so all seven
                    // slots can be filled.
                    ArrayList<Bitmap> all = new ClassDatabaseCustomButton(context, item.imagesFile.getAbsolutePath()).loadCustomButtonImages();
                    // With fewer than two images the pick is ignored: the dialog stays open and
                    // neither colorSet nor images change.
                    if (all == null || all.size() < 2) return;
                    colorSet[0] = -1;
                    // Copies up to seven images in order and sets the rest to null; a file with
                    // two images fills off and on, and slots 2 to 6 become null.
                    for (int i = 0; i < images.length; i++) images[i] = i < all.size() ? all.get(i) : null;
                    // A missing disabled image falls back to the off image, matching the thumbnail
                    // rule above.
                    if (images[2] == null) images[2] = images[0];
                }
                // The preview is refreshed before the list dialog closes; the settings dialog
                // underneath stays open.
                showLedImage(preview, colorSet[0], images);
                dialog.dismiss();
            }
        });
        ImageView IV_add = (ImageView) dialog.findViewById(R.id.IV_add);
        IV_add.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the LED creator with an empty image list and the ListView it updates.
                CommandsDialogs.showCustomledDialog(context, new ArrayList<Bitmap>(), LV_list);
            }
        });
        dialog.show();
    }

    //==============================================================================================
    //  Regulator (400)
    //==============================================================================================
    public void showDialog_AO_400_setting(final CustomView_analog_output_400 view) {
        // The regulator writes values, so its pin row gets its own mode list below rather than one
        // of the shared arrays.
        final ClassComponentAnalogOutput io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_analog_output);
        // the modes the regulator's sendCommand writes
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, new int[]{500, 1001, 1002, 100}, false);
        // the scale is drawn by the vertical slider (type 0) only
        final View LL_scale = dialog.findViewById(R.id.LL_scale);
        // The type is an index into ios_regulator_types; each pick re-evaluates whether the scale
        // group is shown.
        final ClassSelectorText type = listRow(dialog, R.id.TV_type, io.type, R.array.ios_regulator_types, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                setVisible(LL_scale, index == 0);
            }
        });
        // Applied once for the starting type, since the callback only fires on later picks.
        setVisible(LL_scale, type.index == 0);
        // The look is stored in io.border as an index into ios_regulator_looks.
        final ClassSelectorText look = listRow(dialog, R.id.TV_look, io.border, R.array.ios_regulator_looks, null);
        // The size field edits sizeX only.
        final EditText ET_size = editRow(dialog, R.id.ET_size, "" + io.sizeX);
        // The start and end values of the regulator's range, and its decimal count and unit
        // symbol.
        final EditText ET_startValue = editRow(dialog, R.id.ET_startValue, ActivityMain.doubleToString(io.startValue));
        final EditText ET_endValue = editRow(dialog, R.id.ET_endValue, ActivityMain.doubleToString(io.endValue));
        final EditText ET_decimal = editRow(dialog, R.id.ET_decimal, "" + io.decimal);
        final EditText ET_symbol = editRow(dialog, R.id.ET_symbol, io.symbol);
        // The display switches are ints shown as check boxes and written back as 1 or 0.
        final CheckBox CB_showSetValue = checkRow(dialog, R.id.CB_showSetValue, io.showSetValue);
        final CheckBox CB_hideText = checkRow(dialog, R.id.CB_hideText, io.hideText);
        final CheckBox CB_hideEffe = checkRow(dialog, R.id.CB_hideEffe, io.hideEffe);
        final CheckBox CB_showScale = checkRow(dialog, R.id.CB_showScale, io.showScale);
        // The four scale spacings: step, middle mark, separator and text interval, all doubles,
        // plus the scale's own decimal count.
        final EditText ET_scaleStep = editRow(dialog, R.id.ET_scaleStep, ActivityMain.doubleToString(io.minDiv));
        final EditText ET_scaleMiddle = editRow(dialog, R.id.ET_scaleMiddle, ActivityMain.doubleToString(io.middleDiv));
        final EditText ET_scaleSeparator = editRow(dialog, R.id.ET_scaleSeparator, ActivityMain.doubleToString(io.maxDiv));
        final EditText ET_scaleText = editRow(dialog, R.id.ET_scaleText, ActivityMain.doubleToString(io.textDiv));
        final EditText ET_scaleDecimal = editRow(dialog, R.id.ET_scaleDecimal, "" + io.scaleDecimal);
        final EditText ET_name = editRow(dialog, R.id.ET_name, io.name);
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        // OK writes the rows back, saves with update_AO_400 and rebuilds the view.
        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.serverID = pin.serverID;
                io.pinMode = pin.pinMode;
                io.pin = pin.pin;
                io.type = type.index;
                io.border = look.index;
                // A blank size keeps the old sizeX.
                io.sizeX = getInt(ET_size, io.sizeX);
                io.startValue = getDouble(ET_startValue, io.startValue);
                io.endValue = getDouble(ET_endValue, io.endValue);
                io.decimal = getInt(ET_decimal, io.decimal);
                io.symbol = ET_symbol.getText().toString();
                io.showSetValue = checked(CB_showSetValue);
                io.hideText = checked(CB_hideText);
                io.hideEffe = checked(CB_hideEffe);
                io.showScale = checked(CB_showScale);
                io.minDiv = getDouble(ET_scaleStep, io.minDiv);
                io.middleDiv = getDouble(ET_scaleMiddle, io.middleDiv);
                io.maxDiv = getDouble(ET_scaleSeparator, io.maxDiv);
                io.textDiv = getDouble(ET_scaleText, io.textDiv);
                io.scaleDecimal = getInt(ET_scaleDecimal, io.scaleDecimal);
                io.name = ET_name.getText().toString();
                io.description = ET_description.getText().toString();
                // Saved before setSettings so the view and the stored row agree.
                controller.update_AO_400(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  Chart (600)
    //==============================================================================================
    public void showDialog_chart_setting(final CustomView_chart view) {
        // The chart's pin is read, so it is offered the read modes without a clear option.
        final ClassComponentChart io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_chart);
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_READ, false);
        // Width and height are separate ints for the chart.
        final EditText ET_sizeX = editRow(dialog, R.id.ET_sizeX, "" + io.sizeX);
        final EditText ET_sizeY = editRow(dialog, R.id.ET_sizeY, "" + io.sizeY);
        final EditText ET_startValue = editRow(dialog, R.id.ET_startValue, ActivityMain.doubleToString(io.startValue));
        final EditText ET_endValue = editRow(dialog, R.id.ET_endValue, ActivityMain.doubleToString(io.endValue));
        final EditText ET_symbol = editRow(dialog, R.id.ET_symbol, io.symbol);
        final EditText ET_decimal = editRow(dialog, R.id.ET_decimal, "" + io.decimal);
        final EditText ET_scaleDecimal = editRow(dialog, R.id.ET_scaleDecimal, "" + io.scaleDecimal);
        final EditText ET_textSize = editRow(dialog, R.id.ET_textSize, "" + io.textSize);
        // The multiplier is a double and keeps its old value when the field holds no number.
        final EditText ET_multiplier = editRow(dialog, R.id.ET_multiplier, ActivityMain.doubleToString(io.multiplier));
        // theme 7 is the chart's own colour set color1 to color9
        final int[] colorIDs = {R.id.TV_color1, R.id.TV_color2, R.id.TV_color3, R.id.TV_color4, R.id.TV_color5, R.id.TV_color6, R.id.TV_color7, R.id.TV_color8, R.id.TV_color9};
        final int[] colors = {io.color1, io.color2, io.color3, io.color4, io.color5, io.color6, io.color7, io.color8, io.color9};
        final ClassColorSelector[] colorSelectors = new ClassColorSelector[9];
        // A stored colour of 0 is replaced by the start colour of the same slot: if color3 is 0,
        // the selector opens with 0xFF7584C3. OK writes the selector's colour back, so after OK an
        // unset colour holds that start colour.
        for (int i = 0; i < 9; i++) colorSelectors[i] = colorRow(dialog, colorIDs[i], colors[i] != 0 ? colors[i] : CHART_COLORS[i]);
        final View LL_colors = dialog.findViewById(R.id.LL_colors);
        // The theme is stored in io.border; a pick shows the colour rows only for theme 7.
        final ClassSelectorText theme = listRow(dialog, R.id.TV_theme, io.border, R.array.ios_chart_themes, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                setVisible(LL_colors, index == 7);
            }
        });
        // Initial visibility, since the callback only fires on picks.
        setVisible(LL_colors, theme.index == 7);
        final CheckBox CB_record = checkRow(dialog, R.id.CB_record, io.recStatus);
        // The record interval is shown in seconds: a stored storePerMillis of 5000 shows as 5.
        final EditText ET_storeSeconds = editRow(dialog, R.id.ET_storeSeconds, ActivityMain.doubleToString(io.storePerMillis / 1000.0));
        final CheckBox CB_storeIfChanged = checkRow(dialog, R.id.CB_storeIfChanged, io.storeIfChanged);
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                // Another pin gets its own data file: with no file name setSettings binds the
                // chart to the new pin's storage and takes that pin's stored record settings, so
                // the record settings of this dialog are set after it.
                if (pin.serverID != io.serverID || pin.pinMode != io.pinMode || pin.pin != io.pin) io.filename = "";
                // The pin fields are copied after the comparison above, which needs the old
                // values.
                io.serverID = pin.serverID;
                io.pinMode = pin.pinMode;
                io.pin = pin.pin;
                io.sizeX = getInt(ET_sizeX, io.sizeX);
                io.sizeY = getInt(ET_sizeY, io.sizeY);
                io.startValue = getDouble(ET_startValue, io.startValue);
                io.endValue = getDouble(ET_endValue, io.endValue);
                io.symbol = ET_symbol.getText().toString();
                io.decimal = getInt(ET_decimal, io.decimal);
                io.scaleDecimal = getInt(ET_scaleDecimal, io.scaleDecimal);
                io.textSize = getInt(ET_textSize, io.textSize);
                io.multiplier = getDouble(ET_multiplier, io.multiplier);
                io.border = theme.index;
                // The nine selector colours go back to color1 to color9 in order.
                io.color1 = colorSelectors[0].color;
                io.color2 = colorSelectors[1].color;
                io.color3 = colorSelectors[2].color;
                io.color4 = colorSelectors[3].color;
                io.color5 = colorSelectors[4].color;
                io.color6 = colorSelectors[5].color;
                io.color7 = colorSelectors[6].color;
                io.color8 = colorSelectors[7].color;
                io.color9 = colorSelectors[8].color;
                // Settings that setSettings may rely on are written before it runs.
                io.storeIfChanged = checked(CB_storeIfChanged);
                io.description = ET_description.getText().toString();
                // Runs before the record settings below, so that values it loads for a new pin are
                // then overwritten by the dialog's.
                view.setSettings();
                io.recStatus = checked(CB_record);
                // Seconds are converted back to milliseconds and truncated: "2.5" gives 2500, and
                // "0.0015" gives 1.5 cast to 1. A blank field keeps the old interval.
                io.storePerMillis = (long) (getDouble(ET_storeSeconds, io.storePerMillis / 1000.0) * 1000);
                // Saved after the record settings, so the stored row holds the dialog's values
                // rather than ones setSettings may have loaded.
                controller.updateChart(io);
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  Time counter (800)
    //==============================================================================================
    public void showDialog_time_counter(final CustomView_time_counter view) {
        // Edits the time counter's input rule and look; its pin fields use the names anDig and
        // inputPin instead of pinMode and pin.
        final ClassComponentTimeCounter io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_time_counter);
        // the input pin's mode is anDig
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.anDig, io.inputPin, PIN_MODES_READ, false);
        // The digital ON or OFF choice and the analog above or below choice with its threshold;
        // both rules are kept whatever pin mode is chosen.
        final ClassSelectorText digitalOnOff = listRow(dialog, R.id.TV_digitalOnOff, io.digitalOnOff, R.array.ios_digital_values, null);
        final ClassSelectorText analogLowHigh = listRow(dialog, R.id.TV_analogLowHigh, io.analogLowHigh, R.array.ios_above_below, null);
        final EditText ET_analogValue = editRow(dialog, R.id.ET_analogValue, ActivityMain.doubleToString(io.analogValue));
        // The look goes to io.border; width, height and the reset button switch follow.
        final ClassSelectorText look = listRow(dialog, R.id.TV_look, io.border, R.array.ios_time_counter_looks, null);
        final EditText ET_sizeX = editRow(dialog, R.id.ET_sizeX, "" + io.sizeX);
        final EditText ET_sizeY = editRow(dialog, R.id.ET_sizeY, "" + io.sizeY);
        final CheckBox CB_showReset = checkRow(dialog, R.id.CB_showReset, io.showReset);
        final EditText ET_name = editRow(dialog, R.id.ET_name, io.name);
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.serverID = pin.serverID;
                // The selector's pin mode goes back into anDig.
                io.anDig = pin.pinMode;
                io.inputPin = pin.pin;
                io.digitalOnOff = digitalOnOff.index;
                io.analogLowHigh = analogLowHigh.index;
                io.analogValue = getDouble(ET_analogValue, io.analogValue);
                io.border = look.index;
                io.sizeX = getInt(ET_sizeX, io.sizeX);
                io.sizeY = getInt(ET_sizeY, io.sizeY);
                io.showReset = checked(CB_showReset);
                io.name = ET_name.getText().toString();
                io.description = ET_description.getText().toString();
                // Saved before the view's request is rebuilt and setSettings runs.
                controller.updateTimeCounter(io);
                // the view builds its request only in its constructor
                view.infoCommand = ActivityMain.getInfoCommandByPinMode(io.anDig, io.inputPin);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  Switch selector (900). No drawing or run-time code reads io.type, so every type shows the
    //  same fields.
    //==============================================================================================
    public void showDialog_SwitchSelector_setting(final CustomView_switchSelector view, int type) {
        // The type parameter is not read anywhere in this method.
        final ClassComponentSwitchSelector io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_switch_selector);
        // the position number is written as a value
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, new int[]{1001, 1002, 500, 100}, false);
        // The colour set and angle are indexes into ios_color_sets and ios_switch_angles.
        final ClassSelectorText colorSet = listRow(dialog, R.id.TV_colorSet, io.colorSet, R.array.ios_color_sets, null);
        // The size field edits sizeX.
        final EditText ET_size = editRow(dialog, R.id.ET_size, "" + io.sizeX);
        final ClassSelectorText angle = listRow(dialog, R.id.TV_angle, io.angle, R.array.ios_switch_angles, null);
        // count is the number of positions and startPosition the one to begin at; both are ints.
        final EditText ET_count = editRow(dialog, R.id.ET_count, "" + io.count);
        final EditText ET_startPosition = editRow(dialog, R.id.ET_startPosition, "" + io.startPosition);
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.serverID = pin.serverID;
                io.pinMode = pin.pinMode;
                io.pin = pin.pin;
                io.colorSet = colorSet.index;
                io.sizeX = getInt(ET_size, io.sizeX);
                io.angle = angle.index;
                io.count = getInt(ET_count, io.count);
                io.startPosition = getInt(ET_startPosition, io.startPosition);
                io.description = ET_description.getText().toString();
                // Saved before the view re-reads io.
                controller.updateSwitchSelector(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  Timer (1000). type: 0 delay on and 1 delay off use time1; 2 pulse (ON time, OFF time) and
    //  3 random (shortest, longest time) use time1, time2 and the start state.
    //==============================================================================================
    public void showDialogTimer_setting(final CustomView_timer view, final int type) {
        // type is passed in by the caller rather than read from io, and decides which times and
        // labels the dialog shows.
        final ClassComponentTimer io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_timer);
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_WRITE, false);
        // Each holder's slot 0 carries the picked seconds until OK.
        final long[] time1 = timeRow(dialog, R.id.TV_time1, io.time1);
        final long[] time2 = timeRow(dialog, R.id.TV_time2, io.time2);
        final CheckBox CB_startState = checkRow(dialog, R.id.CB_startState, io.activationOnStart);
        TextView TV_time1_intro = (TextView) dialog.findViewById(R.id.TV_time1_intro);
        TextView TV_time2_intro = (TextView) dialog.findViewById(R.id.TV_time2_intro);
        // The intro texts name what each time means for this type; 0 and any unknown type use the
        // delay-on text.
        switch (type) {
            case 1: TV_time1_intro.setText(res.getString(R.string.timer_delay_off_info)); break;
            case 2: TV_time1_intro.setText(res.getString(R.string.timer_pulse_on_info)); TV_time2_intro.setText(res.getString(R.string.timer_pulse_off_info)); break;
            case 3: TV_time1_intro.setText(res.getString(R.string.timer_random_min)); TV_time2_intro.setText(res.getString(R.string.timer_random_max)); break;
            default: TV_time1_intro.setText(res.getString(R.string.timer_delay_on_info)); break;
        }
        // Only pulse and random timers use a second time and a start state; for other types the
        // second time's row is hidden.
        final boolean twoTimes = type == 2 || type == 3;
        setVisible(dialog.findViewById(R.id.LL_time2), twoTimes);
        // The colour set is an index into ios_color_sets; size, name and description follow.
        final ClassSelectorText colorSet = listRow(dialog, R.id.TV_colorSet, io.colorSet, R.array.ios_color_sets, null);
        final EditText ET_size = editRow(dialog, R.id.ET_size, "" + io.size);
        final EditText ET_name = editRow(dialog, R.id.ET_name, io.name);
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                // as in the timer's own dialog: the random minimum must be below the maximum
                if (type == 3 && time1[0] >= time2[0]) {
                    PublicVoids.showInfoDialog(context, res.getString(R.string.timer_min_max_error));
                    return false;
                }
                // Pin fields are written only after the check above passes, so a refused OK leaves
                // io untouched.
                io.serverID = pin.serverID;
                io.pinMode = pin.pinMode;
                io.pin = pin.pin;
                // as in the timer's own dialogs: a total of 0 is kept as 1 s
                io.time1 = Math.max(1, time1[0]);
                // For types 0 and 1, time2 and activationOnStart keep their stored values even if
                // the hidden rows were changed.
                if (twoTimes) {
                    io.time2 = Math.max(1, time2[0]);
                    io.activationOnStart = checked(CB_startState);
                }
                io.colorSet = colorSet.index;
                io.size = getInt(ET_size, io.size);
                io.name = ET_name.getText().toString();
                io.description = ET_description.getText().toString();
                // Saved before the view's own copies of the times are refreshed.
                controller.updateTimerComponent(io);
                // the view copies the times only in its constructor
                view.setTime1 = io.time1;
                view.setTime2 = io.time2;
                view.activationOnStart = io.activationOnStart == 1;
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  Program timer (1001). The program itself is edited on the widget (long press in auto mode).
    //==============================================================================================
    public void showDialogProgTimer_setting(final CustomView_progTimer view) {
        // Only the pin, look, timing and disabled pin are edited here.
        final ClassComponentProgTimer io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_prog_timer);
        final ClassSelectorPinVer5 pin = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_WRITE, false);
        // The colour set and button type are indexes into their string arrays.
        final ClassSelectorText colorSet = listRow(dialog, R.id.TV_colorSet, io.colorSet, R.array.ios_color_sets, null);
        final EditText ET_size = editRow(dialog, R.id.ET_size, "" + io.size);
        final ClassSelectorText buttonType = listRow(dialog, R.id.TV_buttonType, io.buttonType, R.array.ios_prog_button_types, null);
        // The program and mode button times are ints, kept when the field holds no number.
        final EditText ET_programButtonTime = editRow(dialog, R.id.ET_programButtonTime, "" + io.programButtonTime);
        final EditText ET_modeButtonTime = editRow(dialog, R.id.ET_modeButtonTime, "" + io.modeButtonTime);
        // The optional disabled pin, clearable and offered the read modes.
        final ClassSelectorPinVer5 disabledPin = pinRow(dialog, R.id.TV_disabledServer, R.id.TV_disabledPin, io.disabledServerID, io.disabledPinMode, io.disabledPin, PIN_MODES_READ, true);
        final EditText ET_description = editRow(dialog, R.id.ET_description, io.description);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.serverID = pin.serverID;
                io.pinMode = pin.pinMode;
                io.pin = pin.pin;
                io.colorSet = colorSet.index;
                io.size = getInt(ET_size, io.size);
                io.buttonType = buttonType.index;
                io.programButtonTime = getInt(ET_programButtonTime, io.programButtonTime);
                io.modeButtonTime = getInt(ET_modeButtonTime, io.modeButtonTime);
                io.disabledServerID = disabledPin.serverID;
                io.disabledPinMode = disabledPin.pinMode;
                io.disabledPin = disabledPin.pin;
                io.description = ET_description.getText().toString();
                // Saved before the view's two requests are rebuilt below.
                controller.updateProgTimerComponent(io);
                // the view builds its requests only in its constructor
                view.infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
                // The disabled pin's request is rebuilt the same way as the main pin's, from the
                // values just written.
                view.infoCommandDisabled = ActivityMain.getInfoCommandByPinMode(io.disabledPinMode, io.disabledPin);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  Image (1200)
    //==============================================================================================
    public void showDialogImageSetting(final CustomView_image view) {
        // The image widget has no main pin; its visibility pin and compare rule decide when it
        // shows.
        final ClassComponentImage io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_image);
        // the whole row is saved, so the stored picture is kept when io holds none
        final Bitmap[] image = {io.image != null ? io.image : controller.loadImage(io.ID)};
        // The preview starts with whatever picture was found, from io or from the database.
        final ImageView IV_image = (ImageView) dialog.findViewById(R.id.IV_image);
        IV_image.setImageBitmap(image[0]);
        IV_image.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader's callback replaces the working picture; io.image changes only on OK.
                new ClassSelectorLoadImageDialog(context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap bitmap) {
                        image[0] = bitmap;
                        IV_image.setImageBitmap(bitmap);
                    }
                });
            }
        });
        // Width and height are separate ints.
        final EditText ET_width = editRow(dialog, R.id.ET_width, "" + io.width);
        final EditText ET_height = editRow(dialog, R.id.ET_height, "" + io.height);
        // The optional visibility pin with the compare rule from ios_compare_image and its two
        // values.
        final ClassSelectorPinVer5 visiblePin = pinRow(dialog, R.id.TV_visibleServer, R.id.TV_visiblePin, io.visibleServerID, io.visiblePinMode, io.visiblePin, PIN_MODES_READ, true);
        final ClassSelectorText compare = listRow(dialog, R.id.TV_compare, io.compareState, R.array.ios_compare_image, null);
        final EditText ET_value1 = editRow(dialog, R.id.ET_value1, ActivityMain.doubleToString(io.value1));
        final EditText ET_value2 = editRow(dialog, R.id.ET_value2, ActivityMain.doubleToString(io.value2));

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                // When the user picked nothing, this is the picture shown at open, so saving the
                // whole row keeps it.
                io.image = image[0];
                io.width = getInt(ET_width, io.width);
                io.height = getInt(ET_height, io.height);
                io.visibleServerID = visiblePin.serverID;
                io.visiblePinMode = visiblePin.pinMode;
                io.visiblePin = visiblePin.pin;
                io.compareState = compare.index;
                io.value1 = getDouble(ET_value1, io.value1);
                io.value2 = getDouble(ET_value2, io.value2);
                // Saved, then setSettings re-reads io.
                controller.updateImage(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  slider
    //==============================================================================================
    public void showDialogSliderSetting(final CustomView_slider view) {
        // The slider writes its pin and can be disabled by an optional read pin.
        final ClassComponentSlider io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_slider);
        final ClassSelectorPinVer5 pinSelector = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_WRITE, false);
        final ClassSelectorPinVer5 disabledSelector = pinRow(dialog, R.id.TV_disabledServer, R.id.TV_disabledPin, io.disabledServerID, io.disabledPinMode, io.disabledPin, PIN_MODES_READ, true);
        // The slider's type is chosen from the orientation list.
        final ClassSelectorText typeSelector = listRow(dialog, R.id.TV_type, io.type, R.array.settings_b_orientations, null);
        final EditText ET_sizeX = editRow(dialog, R.id.ET_sizeX, "" + io.sizeX);
        // The value range and decimal count, then the route geometry as doubles.
        final EditText ET_startValue = editRow(dialog, R.id.ET_startValue, ActivityMain.doubleToString(io.startValue));
        final EditText ET_endValue = editRow(dialog, R.id.ET_endValue, ActivityMain.doubleToString(io.endValue));
        final EditText ET_decimal = editRow(dialog, R.id.ET_decimal, "" + io.decimal);
        final EditText ET_routeLength = editRow(dialog, R.id.ET_routeLength, ActivityMain.doubleToString(io.routeLength));
        final EditText ET_routeX = editRow(dialog, R.id.ET_routeX, ActivityMain.doubleToString(io.routeX));
        final EditText ET_routeY = editRow(dialog, R.id.ET_routeY, ActivityMain.doubleToString(io.routeY));
        final EditText ET_routeWidth = editRow(dialog, R.id.ET_routeWidth, ActivityMain.doubleToString(io.routeWidth));
        final EditText ET_buttonDX = editRow(dialog, R.id.ET_buttonDX, ActivityMain.doubleToString(io.buttonDX));
        // The active and inactive route colours are read from the selectors on OK.
        final ClassColorSelector colorActive = colorRow(dialog, R.id.TV_colorActive, io.routeColorActive);
        final ClassColorSelector colorDeactive = colorRow(dialog, R.id.TV_colorDeactive, io.routeColorDeactive);
        // Holders keep the picked bitmaps until OK; imageRow wires each preview to its holder.
        final ClassImageHolder background = new ClassImageHolder(io.backgroundBmp);
        final ClassImageHolder button = new ClassImageHolder(io.buttonBmp);
        imageRow((ImageView) dialog.findViewById(R.id.IV_background), background);
        imageRow((ImageView) dialog.findViewById(R.id.IV_button), button);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                // Both pin rows are copied back, then the remaining fields in the order they
                // appear.
                io.serverID = pinSelector.serverID;
                io.pinMode = pinSelector.pinMode;
                io.pin = pinSelector.pin;
                io.disabledServerID = disabledSelector.serverID;
                io.disabledPinMode = disabledSelector.pinMode;
                io.disabledPin = disabledSelector.pin;
                io.type = typeSelector.index;
                io.sizeX = getInt(ET_sizeX, io.sizeX);
                io.startValue = getDouble(ET_startValue, io.startValue);
                io.endValue = getDouble(ET_endValue, io.endValue);
                io.decimal = getInt(ET_decimal, io.decimal);
                io.routeLength = getDouble(ET_routeLength, io.routeLength);
                io.routeX = getDouble(ET_routeX, io.routeX);
                io.routeY = getDouble(ET_routeY, io.routeY);
                io.routeWidth = getDouble(ET_routeWidth, io.routeWidth);
                io.buttonDX = getDouble(ET_buttonDX, io.buttonDX);
                io.routeColorActive = colorActive.color;
                io.routeColorDeactive = colorDeactive.color;
                io.backgroundBmp = background.bmp;
                io.buttonBmp = button.bmp;
                // Saved before the view rebuilds.
                controller.updateSlider(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  advanced timer: type is the subtype; time 2 is used by 2, 7, 8 and 9, no time by 10
    //==============================================================================================
    public void showDialogTimerAdvanced_setting(final CustomView_timerAdvanced view, int type) {
        // type is the subtype passed in by the caller; it only chooses which rows are visible.
        final ClassComponentTimerAdvanced io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_timer_advanced);
        // Subtype 10 uses no time, so both its time row and its user dialog row are hidden.
        setVisible(dialog.findViewById(R.id.LL_time1), type != 10);
        setVisible(dialog.findViewById(R.id.LL_time2), (type == 2) || (type == 7) || (type == 8) || (type == 9));
        setVisible(dialog.findViewById(R.id.LL_userDialog), type != 10);

        // The input: a working ClassInputPinState, replaced by the one the input dialog returns.
        final ClassInputPinState[] input = {new ClassInputPinState()};
        // The stored input fields are copied into the working state that the input dialog edits.
        input[0].serverID = io.inputPinServerID;
        input[0].pinMode = io.inputPinMode;
        input[0].pin = io.inputPin;
        // The stored timer state is turned into a compare type for the dialog: state 1 (>=)
        // becomes compare type 2.
        input[0].compareType = COMPARE_TYPE_OF_TIMER_STATE[io.inputPinOnState];
        input[0].compareValue1 = io.inputPinValue1;
        input[0].compareValue2 = io.inputPinValue2;
        final TextView TV_input = (TextView) dialog.findViewById(R.id.TV_input);
        // The input is shown as one summary line; getInputStateText builds it.
        TV_input.setText(getInputStateText(input[0]));
        TV_input.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input dialog starts from the current working state and reports its choice
                // through onSelect.
                new ClassInputPinStateDialog(context, controller, input[0], new ClassInputPinStateDialog.InputStateCallbackInterface() {
                    @Override
                    public void onSelect(ClassInputPinState inputPinState) {
                        // Compare types 1, 3 and 4 (!=, <=, >) map to -1 and are refused with a
                        // message; the previous input then stays in place.
                        if (TIMER_STATE_OF_COMPARE_TYPE[inputPinState.compareType] < 0) {
                            PublicVoids.showInfoDialog(context, res.getString(R.string.settings_b_timer_rule_unsupported));
                            return;
                        }
                        // The returned state replaces the working one; io is still untouched until
                        // OK.
                        input[0] = inputPinState;
                        TV_input.setText(getInputStateText(inputPinState));
                    }
                });
            }
        });

        // The output pin is written, so it gets the write modes; the user dialog, disable and
        // pause pins are optional reads.
        final ClassSelectorPinVer5 outputSelector = pinRow(dialog, R.id.TV_outputServer, R.id.TV_outputPin, io.outputPinServerID, io.outputPinMode, io.outputPin, PIN_MODES_WRITE, false);
        final ClassSelectorPinVer5 userDialogSelector = pinRow(dialog, R.id.TV_userDialogServer, R.id.TV_userDialogPin, io.userDialogServerID, io.userDialogPinMode, io.userDialogPin, PIN_MODES_READ, true);
        final ClassSelectorPinVer5 disableSelector = pinRow(dialog, R.id.TV_disableServer, R.id.TV_disablePin, io.disableServerID, io.disablePinMode, io.disablePin, PIN_MODES_READ, true);
        final ClassSelectorPinVer5 pauseSelector = pinRow(dialog, R.id.TV_pauseServer, R.id.TV_pausePin, io.pauseServerID, io.pausePinMode, io.pausePin, PIN_MODES_READ, true);
        // The advanced timer keeps its times as doubles, unlike the plain timer's seconds.
        final EditText ET_time1 = editRow(dialog, R.id.ET_time1, ActivityMain.doubleToString(io.time1));
        final EditText ET_time2 = editRow(dialog, R.id.ET_time2, ActivityMain.doubleToString(io.time2));
        // The texts and switches that let the user change time 1 and time 2 at run time.
        final EditText ET_user1Text = editRow(dialog, R.id.ET_user1Text, io.allowUserTimer1Text);
        final EditText ET_user2Text = editRow(dialog, R.id.ET_user2Text, io.allowUserTimer2Text);
        final CheckBox CB_allowUser1 = checkRow(dialog, R.id.CB_allowUser1, io.allowUserTimer1);
        final CheckBox CB_allowUser2 = checkRow(dialog, R.id.CB_allowUser2, io.allowUserTimer2);
        // When the user dialog shows, the text colour, alignment and time format come next.
        final ClassSelectorText userDialogShowSelector = listRow(dialog, R.id.TV_userDialogShow, io.userDialogShowState, R.array.settings_b_user_dialog_show, null);
        final ClassColorSelector textColor = colorRow(dialog, R.id.TV_textColor, io.textColor);
        final ClassSelectorText alignSelector = listRow(dialog, R.id.TV_align, io.align, R.array.settings_b_align, null);
        final ClassSelectorText formatSelector = listRow(dialog, R.id.TV_textFormat, io.textFormat, R.array.settings_b_time_formats, null);
        final EditText ET_sizeX = editRow(dialog, R.id.ET_sizeX, "" + io.sizeX);
        final EditText ET_sizeY = editRow(dialog, R.id.ET_sizeY, "" + io.sizeY);
        // Time commands, opened with mode 0 here.
        final ArrayList<ClassCommand> commands = commandsRow(dialog, io.commandsList, COMMANDS_TIME, 0);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                // The working input state is unpacked back into io's separate input fields.
                ClassInputPinState in = input[0];
                io.inputPinServerID = in.serverID;
                io.inputPinMode = in.pinMode;
                io.inputPin = in.pin;
                // The check in onSelect keeps -1 out of input[0], so this stores one of the states
                // 0 to 4.
                io.inputPinOnState = TIMER_STATE_OF_COMPARE_TYPE[in.compareType];
                io.inputPinValue1 = in.compareValue1;
                io.inputPinValue2 = in.compareValue2;
                io.outputPinServerID = outputSelector.serverID;
                io.outputPinMode = outputSelector.pinMode;
                io.outputPin = outputSelector.pin;
                io.userDialogServerID = userDialogSelector.serverID;
                io.userDialogPinMode = userDialogSelector.pinMode;
                io.userDialogPin = userDialogSelector.pin;
                io.disableServerID = disableSelector.serverID;
                io.disablePinMode = disableSelector.pinMode;
                io.disablePin = disableSelector.pin;
                io.pauseServerID = pauseSelector.serverID;
                io.pausePinMode = pauseSelector.pinMode;
                io.pausePin = pauseSelector.pin;
                // A blank time field keeps the stored time.
                io.time1 = getDouble(ET_time1, io.time1);
                io.time2 = getDouble(ET_time2, io.time2);
                io.allowUserTimer1 = checked(CB_allowUser1);
                io.allowUserTimer2 = checked(CB_allowUser2);
                io.allowUserTimer1Text = ET_user1Text.getText().toString();
                io.allowUserTimer2Text = ET_user2Text.getText().toString();
                io.userDialogShowState = userDialogShowSelector.index;
                io.textColor = textColor.color;
                io.align = alignSelector.index;
                io.textFormat = formatSelector.index;
                io.sizeX = getInt(ET_sizeX, io.sizeX);
                io.sizeY = getInt(ET_sizeY, io.sizeY);
                io.commandsList = commands;
                // Saved before the view rebuilds.
                controller.updateTimerAdvanced(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    /**
     * The input pin and its rule as one line, e.g. "V memory 3  >= 1".
     */
    private String getInputStateText(ClassInputPinState state) {
        // Labels come from ios_compare_image indexed by compareType, so that array needs an entry
        // for each compare type in use, 0 to 7.
        String[] operators = res.getStringArray(R.array.ios_compare_image);
        String text = ClassSelectorPinVer5.getPinModeName(res, state.pinMode) + " " + state.pin + "  "
                + operators[state.compareType] + " " + ActivityMain.doubleToString(state.compareValue1);
        // Compare types 6 and 7 (in and out of range) add the second bound: values 1 and 5 end the
        // line with "1 - 5".
        if (state.compareType >= 6) text += " - " + ActivityMain.doubleToString(state.compareValue2);
        return text;
    }

    //==============================================================================================
    //  security switch
    //==============================================================================================
    public void showDialogSecurityButtonSetting(final CustomView_securityButton view) {
        // The security switch writes its pin, has an optional disabled pin, a code and a command
        // list.
        final ClassComponentSecurityButton io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_security_button);
        final ClassSelectorPinVer5 pinSelector = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_WRITE, false);
        final ClassSelectorPinVer5 disabledSelector = pinRow(dialog, R.id.TV_disabledServer, R.id.TV_disabledPin, io.disabledServerID, io.disabledPinMode, io.disabledPin, PIN_MODES_READ, true);
        final EditText ET_size = editRow(dialog, R.id.ET_size, "" + io.size);
        // The type comes from settings_b_ask_code.
        final ClassSelectorText typeSelector = listRow(dialog, R.id.TV_type, io.type, R.array.settings_b_ask_code, null);
        final CheckBox CB_changePassword = checkRow(dialog, R.id.CB_changePassword, io.changePasswordState);
        final CheckBox CB_returnInfo = checkRow(dialog, R.id.CB_returnInfo, io.returnInfo);
        final EditText ET_reference = editRow(dialog, R.id.ET_reference, io.reference);
        // Security commands opened with mode 1, where the button dialog uses mode 0.
        final ArrayList<ClassCommand> commands = commandsRow(dialog, io.commandsList, COMMANDS_SECURITY, 1);

        // The four images in the order of ClassButtonsSelector: normal, pushed, disabled, on.
        final Bitmap[] images = {io.imageNormal, io.imagePushed, io.imageDisabled, io.imageNormalOn};
        // Two previews, off and on, share one chooser; either tap replaces all four images.
        final ImageView IV_imageOff = (ImageView) dialog.findViewById(R.id.IV_imageOff);
        final ImageView IV_imageOn = (ImageView) dialog.findViewById(R.id.IV_imageOn);
        IV_imageOff.setImageBitmap(images[0]);
        IV_imageOn.setImageBitmap(images[3]);
        // One listener serves both previews, so it is created once and set on each.
        View.OnClickListener imagesListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClassButtonsSelector(context, controller, io.pinMode, new ClassButtonsSelector.ButtonCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap a, Bitmap b, Bitmap c, Bitmap d) {
                        // The selector's arguments arrive as normal, pushed, disabled and on,
                        // filling the slots in that order.
                        images[0] = a;
                        images[1] = b;
                        images[2] = c;
                        images[3] = d;
                        IV_imageOff.setImageBitmap(a);
                        IV_imageOn.setImageBitmap(d);
                    }
                }).show();
            }
        };
        IV_imageOff.setOnClickListener(imagesListener);
        IV_imageOn.setOnClickListener(imagesListener);
        IV_imageOff.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_imageOn.setOnTouchListener(PublicVoids.imageViewTouchListener);

        // The code is changed on the switch's keypad: the current code first, then the new one twice.
        final ClassStringHolder password = new ClassStringHolder(io.password);
        final TextView TV_password = (TextView) dialog.findViewById(R.id.TV_password);
        // io.password must not be null here, since length() is called on it; a non-empty code
        // shows the "set" text.
        TV_password.setText(res.getString(password.value.length() > 0 ? R.string.settings_b_code_set : R.string.settings_b_code_none));
        TV_password.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keypad receives the working code, not io.password, so a code changed twice
                // in one session is checked against the latest one.
                ClassEnterPasswordOld keypad = new ClassEnterPasswordOld(context, password.value, new ClassEnterPasswordOld.PasswordCallbackInterface() {
                    @Override
                    public void onCorrectCode(String newCode) {
                        // The new code stays in the holder; io.password is replaced only on OK.
                        password.value = newCode;
                        TV_password.setText(res.getString(R.string.settings_b_code_set));
                    }
                });
                // Switches the keypad into its change-code flow before it is shown.
                keypad.changePassword = true;
                keypad.show();
            }
        });

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                // Pins, size, type and switches are copied back, then the code, images and
                // commands.
                io.serverID = pinSelector.serverID;
                io.pinMode = pinSelector.pinMode;
                io.pin = pinSelector.pin;
                io.disabledServerID = disabledSelector.serverID;
                io.disabledPinMode = disabledSelector.pinMode;
                io.disabledPin = disabledSelector.pin;
                io.size = getInt(ET_size, io.size);
                io.type = typeSelector.index;
                io.changePasswordState = checked(CB_changePassword);
                io.returnInfo = checked(CB_returnInfo);
                io.reference = ET_reference.getText().toString();
                // The holder's value, which is still io.password when the keypad was not used.
                io.password = password.value;
                io.imageNormal = images[0];
                io.imagePushed = images[1];
                io.imageDisabled = images[2];
                io.imageNormalOn = images[3];
                io.commandsList = commands;
                // Saved before setSettings.
                controller.updateSecurityButton(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  value display and text display (one layout, one row type)
    //==============================================================================================
    public void showDialogValueDisplaySetting(CustomView_valueDisplay view) {
        // The value display opens the shared dialog in number mode.
        showDialogDisplaySetting(view, view.io, false);
    }

    public void showDialogTextDisplaySetting(CustomView_textDisplay view) {
        // The text display opens the same dialog with isText true; both views store their fields
        // in a ClassComponentValueDisplay.
        showDialogDisplaySetting(view, view.io, true);
    }

    /**
     * The text display shows text memory T, edits it as text and has no number, date, editor
     * limit or command settings.
     */
    private void showDialogDisplaySetting(final CustomView_base view, final ClassComponentValueDisplay io, final boolean isText) {
        // One layout serves both displays; the groups below are switched by isText.
        final Dialog dialog = newDialog(R.layout.dialog_settings_display);
        ((TextView) dialog.findViewById(R.id.TV_title)).setText(res.getString(isText ? R.string.settings_b_text_display_title : R.string.settings_b_value_display_title));
        // The number-only, editor-limit and command groups are hidden for text, and the text-only
        // group is hidden for values.
        setVisible(dialog.findViewById(R.id.LL_valueOnly), !isText);
        setVisible(dialog.findViewById(R.id.LL_valueEditor), !isText);
        setVisible(dialog.findViewById(R.id.LL_commands), !isText);
        setVisible(dialog.findViewById(R.id.LL_textOnly), isText);

        // The text display may only pick a text memory; the value display is offered the read
        // modes.
        final ClassSelectorPinVer5 pinSelector = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, isText ? PIN_MODES_TEXT : PIN_MODES_READ, false);
        // The optional hide pin, clearable, compared against ET_hideValue.
        final ClassSelectorPinVer5 hideSelector = pinRow(dialog, R.id.TV_hideServer, R.id.TV_hidePin, io.hideServerID, io.hidePinMode, io.hidePin, PIN_MODES_READ, true);
        // The refresh time is an int, kept when the field holds no number.
        final EditText ET_refreshTime = editRow(dialog, R.id.ET_refreshTime, "" + io.refreshTime);
        // The display type, decimal count, unit symbol and custom format switch follow.
        final ClassSelectorText typeSelector = listRow(dialog, R.id.TV_type, io.type, R.array.settings_b_shows, null);
        final EditText ET_decimal = editRow(dialog, R.id.ET_decimal, "" + io.decimal);
        final EditText ET_symbol = editRow(dialog, R.id.ET_symbol, io.symbol);
        final CheckBox CB_customFormat = checkRow(dialog, R.id.CB_customFormat, io.useValueCustomFormat);
        final EditText ET_customFormat = editRow(dialog, R.id.ET_customFormat, io.valueCustomFormat);
        // The multiplier and the value range are doubles.
        final EditText ET_multiplier = editRow(dialog, R.id.ET_multiplier, ActivityMain.doubleToString(io.multiplier));
        final EditText ET_startValue = editRow(dialog, R.id.ET_startValue, ActivityMain.doubleToString(io.startValue));
        final EditText ET_endValue = editRow(dialog, R.id.ET_endValue, ActivityMain.doubleToString(io.endValue));
        // dateFormat 0 is the relative time, 1 to 6 the formats of the main screen.
        ArrayList<String> dateFormats = new ArrayList<>();
        dateFormats.add(res.getString(R.string.settings_b_date_relative));
        // The patterns are appended in the order of ActivityMain.instrumentDateFormat, so list
        // position 1 is that array's first entry, matching the stored dateFormat index.
        for (SimpleDateFormat format : ActivityMain.instrumentDateFormat) dateFormats.add(format.toPattern());
        // Built directly because its texts come from code, not from a string array resource.
        final ClassSelectorText dateFormatSelector = new ClassSelectorText(context, io.dateFormat, (TextView) dialog.findViewById(R.id.TV_dateFormat), dateFormats, ClassSelectorText.MODE_CHANGE_TEXT, null);
        // Size and text position are doubles in this component, unlike the int sizes of most other
        // widgets.
        final EditText ET_sizeX = editRow(dialog, R.id.ET_sizeX, ActivityMain.doubleToString(io.sizeX));
        final EditText ET_sizeY = editRow(dialog, R.id.ET_sizeY, ActivityMain.doubleToString(io.sizeY));
        final EditText ET_textHeight = editRow(dialog, R.id.ET_textHeight, ActivityMain.doubleToString(io.textHeight));
        final EditText ET_textX = editRow(dialog, R.id.ET_textX, ActivityMain.doubleToString(io.textX));
        final EditText ET_textY = editRow(dialog, R.id.ET_textY, ActivityMain.doubleToString(io.textY));
        final ClassColorSelector textColor = colorRow(dialog, R.id.TV_textColor, io.textColor);
        final ClassSelectorText textTypeSelector = listRow(dialog, R.id.TV_textType, io.textType, R.array.settings_b_text_styles, null);
        // The font selector keeps the chosen font ID for OK.
        final ClassSelectorFont fontSelector = new ClassSelectorFont(context, io.fontID, (TextView) dialog.findViewById(R.id.TV_font), null);
        final ClassSelectorText alignSelector = listRow(dialog, R.id.TV_align, io.align, R.array.settings_b_align, null);
        final EditText ET_borderSize = editRow(dialog, R.id.ET_borderSize, ActivityMain.doubleToString(io.borderSize));
        final ClassColorSelector borderColor = colorRow(dialog, R.id.TV_borderColor, io.borderColor);
        final EditText ET_borderCorner = editRow(dialog, R.id.ET_borderCorner, ActivityMain.doubleToString(io.borderCorner));
        final ClassColorSelector backgroundColor = colorRow(dialog, R.id.TV_backgroundColor, io.backgroundColor);
        // Set on the background colour only.
        backgroundColor.showClearColor = true;
        // Text and value displays offer different click actions from different arrays.
        final ClassSelectorText clickActionSelector = listRow(dialog, R.id.TV_clickAction, io.clickAction, isText ? R.array.settings_b_text_click_actions : R.array.settings_b_value_click_actions, null);
        final EditText ET_clickDelay = editRow(dialog, R.id.ET_clickDelay, ActivityMain.doubleToString(io.clickDelay));
        final ClassSelectorText passwordSelector = listRow(dialog, R.id.TV_passwordLevel, io.passwordLevel, R.array.ios_password_levels, null);
        // The user input type comes from the text or number type array, matching the display kind.
        final ClassSelectorText userTextTypeSelector = listRow(dialog, R.id.TV_userTextType, io.userTextType, isText ? R.array.settings_b_text_types : R.array.settings_b_number_types, null);
        final EditText ET_intro = editRow(dialog, R.id.ET_intro, io.userValueDialogIntro);
        // The limits, step and decimal count of the user value editor; for text only the text
        // length applies.
        final EditText ET_limitUp = editRow(dialog, R.id.ET_limitUp, ActivityMain.doubleToString(io.userValueLimitUp));
        final EditText ET_limitDown = editRow(dialog, R.id.ET_limitDown, ActivityMain.doubleToString(io.userValueLimitDown));
        final EditText ET_step = editRow(dialog, R.id.ET_step, ActivityMain.doubleToString(io.userValueStep));
        final EditText ET_userDecimals = editRow(dialog, R.id.ET_userDecimals, "" + io.userValueDecimals);
        final EditText ET_textLength = editRow(dialog, R.id.ET_textLength, "" + io.textLength);
        final EditText ET_hideValue = editRow(dialog, R.id.ET_hideValue, ActivityMain.doubleToString(io.hideValue));

        // The command list is built for the text display too, while hidden, so OK writes back an
        // unchanged copy of its commands.
        final ArrayList<ClassCommand> commands = commandsRow(dialog, io.commandsList, COMMANDS_VALUE, 0);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.serverID = pinSelector.serverID;
                io.pinMode = pinSelector.pinMode;
                io.pin = pinSelector.pin;
                // serverType is copied here as well, as in the pop-up editor dialog.
                io.serverType = pinSelector.serverType;
                io.hideServerID = hideSelector.serverID;
                io.hidePinMode = hideSelector.pinMode;
                io.hidePin = hideSelector.pin;
                io.refreshTime = getInt(ET_refreshTime, io.refreshTime);
                io.type = typeSelector.index;
                io.decimal = getInt(ET_decimal, io.decimal);
                io.symbol = ET_symbol.getText().toString();
                io.useValueCustomFormat = checked(CB_customFormat);
                io.valueCustomFormat = ET_customFormat.getText().toString();
                io.multiplier = getDouble(ET_multiplier, io.multiplier);
                io.startValue = getDouble(ET_startValue, io.startValue);
                io.endValue = getDouble(ET_endValue, io.endValue);
                io.dateFormat = dateFormatSelector.index;
                // Read back with getDouble, matching how these fields were shown.
                io.sizeX = getDouble(ET_sizeX, io.sizeX);
                io.sizeY = getDouble(ET_sizeY, io.sizeY);
                io.textHeight = getDouble(ET_textHeight, io.textHeight);
                io.textX = getDouble(ET_textX, io.textX);
                io.textY = getDouble(ET_textY, io.textY);
                io.textColor = textColor.color;
                io.textType = textTypeSelector.index;
                io.fontID = fontSelector.fontID;
                io.align = alignSelector.index;
                io.borderSize = getDouble(ET_borderSize, io.borderSize);
                io.borderColor = borderColor.color;
                io.borderCorner = getDouble(ET_borderCorner, io.borderCorner);
                // The background colour is taken from the selector as it stands at OK.
                io.backgroundColor = backgroundColor.color;
                io.clickAction = clickActionSelector.index;
                io.clickDelay = getDouble(ET_clickDelay, io.clickDelay);
                io.passwordLevel = passwordSelector.index;
                io.userTextType = userTextTypeSelector.index;
                io.userValueDialogIntro = ET_intro.getText().toString();
                io.userValueLimitUp = getDouble(ET_limitUp, io.userValueLimitUp);
                io.userValueLimitDown = getDouble(ET_limitDown, io.userValueLimitDown);
                io.userValueStep = getDouble(ET_step, io.userValueStep);
                io.userValueDecimals = getInt(ET_userDecimals, io.userValueDecimals);
                io.textLength = getInt(ET_textLength, io.textLength);
                io.hideValue = getDouble(ET_hideValue, io.hideValue);
                // The copied list replaces io's list.
                io.commandsList = commands;
                // Saved before setSettings; the same call saves both display kinds.
                controller.updateValueDisplay(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    /**
     * Editor of one value display command, in the way of CommandsDialogs: a command with serverID 0
     * is new and is added to the list on OK, any other is changed in place.
     */
    private void showDialogCommandValue(final ClassCommand command, final ListView LV_list) {
        // A new command is recognised by serverID 0 and marked here, before its fields are edited.
        final boolean addToList = (command.serverID == 0);
        // From here on the object no longer reads as new, and the pin row opens with server 1.
        if (addToList) command.serverID = 1;
        final Dialog dialog = newDialog(R.layout.dialog_command_value);
        // The compare state and the action come from the value command arrays;
        // valueCommandsAdapter shows them with the same arrays.
        final ClassSelectorText stateSelector = listRow(dialog, R.id.TV_actionState, command.compareState, R.array.settings_b_value_command_states, null);
        final ClassSelectorText actionSelector = listRow(dialog, R.id.TV_valueState, command.valueSetState, R.array.settings_b_value_command_actions, null);
        final EditText ET_compareValue1 = editRow(dialog, R.id.ET_compareValue1, ActivityMain.doubleToString(command.compareValue1));
        final EditText ET_compareValue2 = editRow(dialog, R.id.ET_compareValue2, ActivityMain.doubleToString(command.compareValue2));
        final EditText ET_commandValue = editRow(dialog, R.id.ET_commandValue, ActivityMain.doubleToString(command.commandValue));
        final EditText ET_increaseValue = editRow(dialog, R.id.ET_increaseValue, ActivityMain.doubleToString(command.limitUp));
        final EditText ET_decreaseValue = editRow(dialog, R.id.ET_decreaseValue, ActivityMain.doubleToString(command.limitDown));
        // The command's target pin is written, so the write modes are offered.
        final ClassSelectorPinVer5 pinSelector = pinRow(dialog, R.id.TV_server, R.id.TV_pin, command.serverID, command.pinMode, command.pin, PIN_MODES_WRITE, false);
        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                command.compareState = stateSelector.index;
                command.valueSetState = actionSelector.index;
                // The fallbacks are fixed numbers, not the command's previous values: a blank
                // increase field gives limitUp 10000 and every other blank numeric field gives 0.
                command.compareValue1 = getDouble(ET_compareValue1, 0);
                command.compareValue2 = getDouble(ET_compareValue2, 0);
                command.commandValue = getDouble(ET_commandValue, 0);
                command.limitUp = getDouble(ET_increaseValue, 10000);
                command.limitDown = getDouble(ET_decreaseValue, 0);
                command.serverID = pinSelector.serverID;
                command.pinMode = pinSelector.pinMode;
                command.pin = pinSelector.pin;
                // The list's adapter must be a ListAdapterCommands, as valueCommandsAdapter
                // returns.
                ListAdapterCommands adapter = (ListAdapterCommands) LV_list.getAdapter();
                // Only a new command is appended; an edited one is already in the list and just
                // needs the refresh.
                if (addToList) adapter.listData.add(command);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    //==============================================================================================
    //  pop-up editors: value, text and date (one layout)
    //==============================================================================================
    public void showDialogPopUpValueWindowSetting(CustomView_PopUpValueEditor view) {
        // Each wrapper passes its title, allowed pin modes and type list to one shared dialog.
        showDialogPopUpSetting(view, R.string.settings_b_popup_value_title, PIN_MODES_WRITE, R.array.settings_b_number_types);
    }

    public void showDialogPopUpTextWindowSetting(CustomView_PopUpValueEditor view) {
        showDialogPopUpSetting(view, R.string.settings_b_popup_text_title, PIN_MODES_TEXT, R.array.settings_b_text_types);
    }

    public void showDialogPopUpDateWindowSetting(CustomView_PopUpValueEditor view) {
        showDialogPopUpSetting(view, R.string.settings_b_popup_date_title, PIN_MODES_DATE, R.array.settings_b_date_types);
    }

    /**
     * userTextType is the number keyboard (value), the text keyboard (text) or the picker mode
     * (date); the multiplier is used by values and dates.
     */
    private void showDialogPopUpSetting(final CustomView_PopUpValueEditor view, int titleID, int[] pinModes, int typesArrayID) {
        final ClassComponentPopUpValueEditor io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_popup);
        ((TextView) dialog.findViewById(R.id.TV_title)).setText(res.getString(titleID));
        // The groups are chosen by io.type, not by which wrapper was called; the multiplier shows
        // for every type except text.
        setVisible(dialog.findViewById(R.id.LL_multiplier), io.type != ClassComponentPopUpValueEditor.TYPE_TEXT);
        setVisible(dialog.findViewById(R.id.LL_value), io.type == ClassComponentPopUpValueEditor.TYPE_VALUE);
        setVisible(dialog.findViewById(R.id.LL_text), io.type == ClassComponentPopUpValueEditor.TYPE_TEXT);
        setVisible(dialog.findViewById(R.id.LL_date), io.type == ClassComponentPopUpValueEditor.TYPE_DATE);

        // The pin modes come from the wrapper, so a text editor can only pick a text memory.
        final ClassSelectorPinVer5 pinSelector = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, pinModes, false);
        // The pop-up ID and size come first, then the intro text shown above the input.
        final EditText ET_popUpID = editRow(dialog, R.id.ET_popUpID, "" + io.popUpID);
        final EditText ET_sizeX = editRow(dialog, R.id.ET_sizeX, ActivityMain.doubleToString(io.sizeX));
        final EditText ET_intro = editRow(dialog, R.id.ET_intro, io.userValueDialogIntro);
        // userTextType picks from the caller's array, so the same index means different things for
        // each editor type.
        final ClassSelectorText typeSelector = listRow(dialog, R.id.TV_userTextType, io.userTextType, typesArrayID, null);
        final EditText ET_multiplier = editRow(dialog, R.id.ET_multiplier, ActivityMain.doubleToString(io.multiplier));
        final EditText ET_limitUp = editRow(dialog, R.id.ET_limitUp, ActivityMain.doubleToString(io.userValueLimitUp));
        final EditText ET_limitDown = editRow(dialog, R.id.ET_limitDown, ActivityMain.doubleToString(io.userValueLimitDown));
        final EditText ET_step = editRow(dialog, R.id.ET_step, ActivityMain.doubleToString(io.userValueStep));
        final EditText ET_decimals = editRow(dialog, R.id.ET_decimals, "" + io.userValueDecimals);
        final EditText ET_textLength = editRow(dialog, R.id.ET_textLength, "" + io.textLength);
        // hourCorrection is an int, kept when the field holds no number.
        final EditText ET_hourCorrection = editRow(dialog, R.id.ET_hourCorrection, "" + io.hourCorrection);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.serverID = pinSelector.serverID;
                io.pinMode = pinSelector.pinMode;
                io.pin = pinSelector.pin;
                // The server type is copied with the pin.
                io.serverType = pinSelector.serverType;
                io.popUpID = getInt(ET_popUpID, io.popUpID);
                io.sizeX = getDouble(ET_sizeX, io.sizeX);
                io.userValueDialogIntro = ET_intro.getText().toString();
                io.userTextType = typeSelector.index;
                io.multiplier = getDouble(ET_multiplier, io.multiplier);
                io.userValueLimitUp = getDouble(ET_limitUp, io.userValueLimitUp);
                io.userValueLimitDown = getDouble(ET_limitDown, io.userValueLimitDown);
                io.userValueStep = getDouble(ET_step, io.userValueStep);
                io.userValueDecimals = getInt(ET_decimals, io.userValueDecimals);
                io.textLength = getInt(ET_textLength, io.textLength);
                io.hourCorrection = getInt(ET_hourCorrection, io.hourCorrection);
                // Saved before setSettings.
                controller.updatePopUpValueEditor(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    //==============================================================================================
    //  function: inputs x, y, z on one server, one output pin
    //==============================================================================================
    public void showDialogFunctionSettings(final CustomView_function view) {
        // The function's text is trimmed on OK; its three inputs share one server.
        final ClassComponentFunction io = view.io;
        final Dialog dialog = newDialog(R.layout.dialog_settings_function);
        final EditText ET_function = editRow(dialog, R.id.ET_function, io.functionText);
        // One selector edits the server and the three input pins X, Y and Z together.
        final ClassSelectorPinOneServerTreePinMode_Ver5 inputSelector = new ClassSelectorPinOneServerTreePinMode_Ver5(context,
                (TextView) dialog.findViewById(R.id.TV_inputServer), (TextView) dialog.findViewById(R.id.TV_pinX),
                (TextView) dialog.findViewById(R.id.TV_pinY), (TextView) dialog.findViewById(R.id.TV_pinZ), controller);
        inputSelector.setServerPin(io.input1ServerID, 1, io.input1PinMode, io.input2PinMode, io.input3PinMode, io.input1Pin, io.input2Pin, io.input3Pin, PIN_MODES_READ);
        // Each input pin can be cleared, so a function may use fewer than three inputs.
        inputSelector.clearState = true;
        // One refresh time per input, as ints.
        final EditText ET_refreshX = editRow(dialog, R.id.ET_refreshX, "" + io.refreshTime1);
        final EditText ET_refreshY = editRow(dialog, R.id.ET_refreshY, "" + io.refreshTime2);
        final EditText ET_refreshZ = editRow(dialog, R.id.ET_refreshZ, "" + io.refreshTime3);
        // The output pin is written, so the write modes are offered and it cannot be cleared.
        final ClassSelectorPinVer5 outputSelector = pinRow(dialog, R.id.TV_server, R.id.TV_pin, io.serverID, io.pinMode, io.pin, PIN_MODES_WRITE, false);
        final EditText ET_decimal = editRow(dialog, R.id.ET_decimal, "" + io.decimal);
        final EditText ET_sizeX = editRow(dialog, R.id.ET_sizeX, "" + io.sizeX);

        showWithOkBack(dialog, new OkCallbackInterface() {
            @Override
            public boolean onOK() {
                io.functionText = ET_function.getText().toString().trim();
                // An input without a pin has pin mode 0 in the function (the selector clears to -1).
                io.input1ServerID = io.input2ServerID = io.input3ServerID = inputSelector.serverID;
                // A cleared input's -1 becomes 0: Math.max(-1, 0) is 0, and any valid mode passes
                // unchanged.
                io.input1PinMode = Math.max(inputSelector.pinMode1, 0);
                io.input2PinMode = Math.max(inputSelector.pinMode2, 0);
                io.input3PinMode = Math.max(inputSelector.pinMode3, 0);
                io.input1Pin = inputSelector.pin1;
                io.input2Pin = inputSelector.pin2;
                io.input3Pin = inputSelector.pin3;
                io.refreshTime1 = getInt(ET_refreshX, io.refreshTime1);
                io.refreshTime2 = getInt(ET_refreshY, io.refreshTime2);
                io.refreshTime3 = getInt(ET_refreshZ, io.refreshTime3);
                io.serverID = outputSelector.serverID;
                io.pinMode = outputSelector.pinMode;
                io.pin = outputSelector.pin;
                io.decimal = getInt(ET_decimal, io.decimal);
                io.sizeX = getInt(ET_sizeX, io.sizeX);
                // Saved before setSettings.
                controller.updateFunction(io);
                view.setSettings();
                view.invalidate();
                return true;
            }
        });
    }

    /**
     * The rows of a value display's command list: the value rule, and "send the shown value" for
     * valueSetState 3.
     */
    private ListAdapterCommands valueCommandsAdapter(ArrayList<ClassCommand> list) {
        // The labels are read once and captured by the adapter's overrides.
        final String[] states = res.getStringArray(R.array.settings_b_value_command_states);
        return new ListAdapterCommands(context, list) {
            @Override
            String getStateText(ClassCommand command) {
                // An unknown compare state shows an empty text instead of throwing.
                if ((command.compareState < 0) || (command.compareState >= states.length)) return "";
                String text = states[command.compareState] + ": " + ActivityMain.doubleToString(command.compareValue1);
                // States 3 to 5 show the second bound: state 4 with values 2 and 8 reads "label: 2
                // - 8".
                if ((command.compareState >= 3) && (command.compareState <= 5)) text += " - " + ActivityMain.doubleToString(command.compareValue2);
                return text;
            }

            @Override
            String getActionText(ClassCommand command) {
                // Other action types use the text of the base adapter.
                if (command.valueSetState == 3) return res.getString(R.string.settings_b_send_shown_value);
                return super.getActionText(command);
            }
        };
    }

    /**
     * A tap on the image view picks a file of the images folder into the holder; read holder.bmp
     * on OK.
     */
    void imageRow(final ImageView imageView, final ClassImageHolder holder) {
        // The preview starts with the holder's bitmap.
        imageView.setImageBitmap(holder.bmp);
        imageView.setOnTouchListener(PublicVoids.imageViewTouchListener);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClassSelectorLoadImageDialog(context, new ClassSelectorLoadImageDialog.LoadImageSelectorCallbackInterface() {
                    @Override
                    public void onSelect(Bitmap image) {
                        // Only the holder changes here; the caller copies holder.bmp into io on
                        // OK.
                        holder.bmp = image;
                        imageView.setImageBitmap(image);
                    }
                });
            }
        });
    }

    //==============================================================================================
    //  Shared rows of the settings dialogs (generic; every dialog of this class may use them)
    //==============================================================================================

    /**
     * The OK action of a settings dialog: write the dialog's values to io, save the row and apply
     * it to the view. Return true to close the dialog, false to keep it open (after a message).
     */
    public interface OkCallbackInterface {
        /**
         * Called on each OK tap; false leaves the dialog open, so it may run more than once for
         * one dialog.
         */
        boolean onOK();
    }

    /**
     * A settings dialog with the given layout: no title bar, not closed by a tap outside, and the
     * keyboard hidden until a field is tapped.
     */
    private Dialog newDialog(int layoutID) {
        // The dialog is created on the stored context.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutID);
        // A stray tap outside cannot close the dialog and drop the edits; only OK or back does.
        dialog.setCanceledOnTouchOutside(false);
        // The keyboard stays hidden when the dialog opens, even though the first row may be a text
        // field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }

    /**
     * Wires the dialog's IV_OK and IV_back and shows it. Back (and the system back key) closes it
     * and changes nothing; OK runs callBack.onOK() and closes the dialog when that returns true.
     */
    private void showWithOkBack(final Dialog dialog, final OkCallbackInterface callBack) {
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result keeps the dialog on screen, as the random timer's min and max
                // check does.
                if (callBack.onOK()) dialog.dismiss();
            }
        });
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only dismisses: the working selectors and copies are dropped and io keeps
                // its values.
                dialog.dismiss();
            }
        });
        // Shown last, after both buttons are wired.
        dialog.show();
    }

    /**
     * Server and pin: binds the dialog's TextViews serverViewID and pinViewID to a
     * ClassSelectorPinVer5 that shows serverID, pinMode and pin and offers the given pin modes.
     * clear lets the user choose "no pin" (pinMode -1), for optional pins such as hide and
     * disable pins. Read the selector's serverID, pinMode and pin on OK.
     */
    private ClassSelectorPinVer5 pinRow(Dialog dialog, int serverViewID, int pinViewID, int serverID, int pinMode, int pin, int[] pinModes, boolean clear) {
        ClassSelectorPinVer5 selector = new ClassSelectorPinVer5(context, (TextView) dialog.findViewById(serverViewID),
                (TextView) dialog.findViewById(pinViewID), controller, false);
        // Starts the selector on the stored server, mode and pin with the allowed modes.
        selector.setServerPin(serverID, 1, pinMode, pin, pinModes);
        // Set after setServerPin, once the starting pin is in place.
        selector.clearState = clear;
        return selector;
    }

    /**
     * A text or number field showing text (null shows nothing). Read it on OK with getText(),
     * getDouble or getInt, which keep the old value when the field holds no number.
     */
    private EditText editRow(Dialog dialog, int viewID, String text) {
        EditText editText = (EditText) dialog.findViewById(viewID);
        // The field shows the given text; OK reads it back through getText, getDouble or getInt.
        editText.setText(text);
        return editText;
    }

    private static double getDouble(EditText editText, double oldValue) {
        // The parse is done by PublicVoids; the old value is the fallback.
        return PublicVoids.getDoubleFromEditText(editText, oldValue);
    }

    private static int getInt(EditText editText, int oldValue) {
        // Same fallback rule as getDouble, for int fields.
        return PublicVoids.getIntFromEditText(editText, oldValue);
    }

    /**
     * A CheckBox showing an int switch (1 checked, anything else not). Read it with checked().
     */
    private CheckBox checkRow(Dialog dialog, int viewID, int value) {
        CheckBox checkBox = (CheckBox) dialog.findViewById(viewID);
        // Only 1 ticks the box: a stored 2 shows unchecked, and OK then writes 0.
        checkBox.setChecked(value == 1);
        return checkBox;
    }

    private static int checked(CheckBox checkBox) {
        // Turns the box back into the 1 or 0 that the components store.
        return checkBox.isChecked() ? 1 : 0;
    }

    /**
     * A TextView that picks one text of the string array arrayID; selection is the stored index
     * (out of range shows nothing and counts as 0). callBack (may be null) hears every pick. Read
     * the selector's index on OK.
     */
    private ClassSelectorText listRow(Dialog dialog, int viewID, int selection, int arrayID, ClassSelectorText.TextSelectorCallbackInterface callBack) {
        // Arrays.asList gives a fixed-size view, so the strings are copied into a real ArrayList
        // for ClassSelectorText.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(res.getStringArray(arrayID)));
        return new ClassSelectorText(context, selection, (TextView) dialog.findViewById(viewID), list, ClassSelectorText.MODE_CHANGE_TEXT, callBack);
    }

    /**
     * A TextView painted with color; a tap opens ClassColorSelector. Read its color on OK.
     */
    private ClassColorSelector colorRow(Dialog dialog, int viewID, int color) {
        // The selector owns the colour; OK reads its color field.
        return new ClassColorSelector(context, (TextView) dialog.findViewById(viewID), color);
    }

    /**
     * A TextView showing a time in seconds as h:mm:ss; a tap opens MyTimePickerDialog (24 hours,
     * with seconds). Returns the holder whose [0] keeps the chosen seconds; read it on OK.
     */
    private long[] timeRow(Dialog dialog, int viewID, long seconds) {
        // A one-slot array lets the listener below change the value, since an anonymous class can
        // only capture final locals.
        final long[] holder = {seconds};
        final TextView TV_time = (TextView) dialog.findViewById(viewID);
        // The current time is shown as text at once.
        TV_time.setText(timeText(seconds));
        TV_time.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the held time split into hours, minutes and seconds: 3723 s
                // opens at 1, 2, 3.
                new MyTimePickerDialog(context, new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hour, int minute, int second) {
                        // 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723 seconds; hour * 3600L is a
                        // long multiplication.
                        holder[0] = hour * 3600L + minute * 60 + second;
                        TV_time.setText(timeText(holder[0]));
                    }
                }, (int) (holder[0] / 3600), (int) (holder[0] % 3600 / 60), (int) (holder[0] % 60), true).show();
            }
        });
        // The same array the listener writes, so OK sees the last pick.
        return holder;
    }

    private static String timeText(long seconds) {
        // Hours do not wrap at 24: 90000 s reads "25:00:00", and 3723 s reads "1:02:03". Locale.US
        // keeps ASCII digits.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Commands: the dialog's LV_commands lists a working copy of commands and IV_addCommand adds a
     * new one, both through the project's command editor of kind editor (COMMANDS_LED,
     * COMMANDS_SECURITY with the editor's mode, COMMANDS_TIME with mode 1 for a counter, COMMANDS_VALUE). A tap on
     * a row edits it, a long tap removes it. Write the returned list to io.commandsList on OK.
     */
    private ArrayList<ClassCommand> commandsRow(Dialog dialog, ArrayList<ClassCommand> commands, final int editor, final int mode) {
        // The editors work on copies, so a command edited or removed here leaves io unchanged
        // until OK writes the list back.
        final ArrayList<ClassCommand> list = copyCommands(commands);
        final ListView LV_commands = (ListView) dialog.findViewById(R.id.LV_commands);
        final ListAdapterCommands adapter;
        // The adapter matches the editor: the security adapter receives the mode, time and value
        // commands have their own, and anything else uses the plain adapter.
        if (editor == COMMANDS_SECURITY) {
            ListAdapterCommandsSecurity securityAdapter = new ListAdapterCommandsSecurity(context, list);
            securityAdapter.mode = mode;
            adapter = securityAdapter;
        } else if (editor == COMMANDS_TIME) adapter = new ListAdapterCommandsTime(context, list);
        else if (editor == COMMANDS_VALUE) adapter = valueCommandsAdapter(list);
        else adapter = new ListAdapterCommands(context, list);
        // The adapter keeps a reference to list, so changes made through the editors and the long
        // press show after a notify.
        LV_commands.setAdapter(adapter);
        LV_commands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Edits the command object at this position in place; the editor refreshes the
                // same ListView.
                editCommand(list.get(position), editor, mode, LV_commands);
            }
        });
        LV_commands.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long tap removes the command at once, with no confirmation.
                list.remove(position);
                adapter.notifyDataSetChanged();
                // Returning true consumes the long tap.
                return true;
            }
        });
        ImageView IV_addCommand = (ImageView) dialog.findViewById(R.id.IV_addCommand);
        IV_addCommand.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_addCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // serverID 0 tells the editors to append the command on OK
                editCommand(new ClassCommand(), editor, mode, LV_commands);
            }
        });
        // The caller must keep this list and write it to io on OK; it is the one the adapter
        // shows.
        return list;
    }

    private void editCommand(ClassCommand command, int editor, int mode, ListView LV_commands) {
        // Security editors receive the mode as is, and time editors receive it as a boolean that
        // is true for mode 1. Value commands use showDialogCommandValue; anything else opens the
        // LED editor.
        if (editor == COMMANDS_SECURITY) CommandsDialogs.showDialogCommandSecurity(context, controller, command, mode, LV_commands);
        else if (editor == COMMANDS_TIME) CommandsDialogs.showDialogTimeCommand(context, controller, command, LV_commands, mode == 1);
        else if (editor == COMMANDS_VALUE) showDialogCommandValue(command, LV_commands);
        else CommandsDialogs.showDialogCommandLed(context, command, controller, LV_commands);
    }

    /**
     * A list of new ClassCommand objects with the stored fields of commands (null gives an empty
     * list), so the editors change nothing in io before OK.
     */
    private static ArrayList<ClassCommand> copyCommands(ArrayList<ClassCommand> commands) {
        // An empty list rather than null, so the adapter and io.commandsList are never null after
        // OK.
        ArrayList<ClassCommand> copy = new ArrayList<>();
        if (commands == null) return copy;
        for (ClassCommand c : commands) {
            // Each copy carries exactly the fields passed to this constructor, thirteen of them
            // from serverID to timeIndex.
            copy.add(new ClassCommand(c.serverID, c.pinMode, c.pin, c.commandValue, c.compareState, c.compareValue1, c.compareValue2,
                    c.serverType, c.valueSetState, c.limitUp, c.limitDown, c.type, c.timeIndex));
        }
        return copy;
    }

    /**
     * Shows views[index] and hides the others (GONE).
     */
    private static void showOnly(View[] views, int index) {
        // An index outside 0 to views.length - 1 hides every view; with four groups, index 4
        // leaves all of them GONE.
        for (int i = 0; i < views.length; i++) setVisible(views[i], i == index);
    }

    private static void setVisible(View view, boolean visible) {
        // GONE also removes the view from the layout, so hidden groups leave no empty space in the
        // dialog.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
