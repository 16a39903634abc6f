/*
 * Renders one configurable button widget on a panel and turns touches into pin writes and
 * follow-up commands through ActivityMain. setSettings copies the position, images and size from
 * the ClassComponentButton held in io, scales the bitmaps and picks the button type. onDraw then
 * chooses an image from isDisabled, isPushed, pushIsActive and buttonValue. Outside edit mode,
 * ACTION_DOWN passes through an optional password prompt to buttonClicked, and ACTION_UP goes to
 * buttonReleased; both update buttonValue via getButtonClickValue, write it with sendCommand and
 * fire listed commands through checkCommands. In edit mode, touches drag the view on a grid, and
 * lifePulse keeps toggle and disabled/hidden state in step with polled pin values.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Button widget whose persistent settings live in io. The flags isPushed, pushIsActive and
 * pressWaitsForPassword are shared between the touch handler, the delayed runnables and the
 * password callback, so a change to one path must respect how the others read them.
 */
public class CustomView_button extends CustomView_base implements View.OnClickListener {

    /**
     * In edit mode, a touch shorter than this many milliseconds from ACTION_DOWN to ACTION_UP
     * opens the settings dialog; a longer touch only moves the widget.
     */
    private final static int MAX_CLICK_DURATION = 300;
    public ClassComponentButton io;

    Bitmap bitmap_ON;
    Bitmap bitmap_OFF;
    Bitmap bitmap_push;
    Bitmap bitmap_disabled;
    Bitmap bitmap_no_server;
    private Paint paint;
    /**
     * Value that sendCommand writes. For toggles it mirrors the pin and is compared with
     * io.value_OFF in onDraw and buttonClicked.
     */
    private double buttonValue = 0;
    private double buttonValueOld = -1;

    /**
     * x0/y0 hold the finger position inside the view at ACTION_DOWN; dX/dY are the grid-snapped
     * view position computed while dragging.
     */
    private double x0, y0, dX, dY;
    Paint paintFrame;
    boolean isPushed = false;
    private Context context_;
    long lastDownButtonTime = 0;
    int downButtonDelay = 500;
    boolean pushUpActive = false;
    boolean pushDownActive = false;
    boolean drawFrame = false;
    boolean isDialogShown = false;
    double tempValue;
    int servertype = 0;
    boolean isDisabled = false;
    /**
     * Starts at a value lifePulse can never store, because lifePulse maps 0.0000001 to 0. The
     * first pulse therefore always sees a change and applies the disabled/hidden state.
     */
    double disabledValueOld = 0.0000001;
    /**
     * True while a timed push (io.pushDelay > 0) runs. It keeps the pushed image drawn, makes
     * ACTION_DOWN ignore new presses and stops buttonReleased from acting until pushButtonUP
     * clears it.
     */
    boolean pushIsActive = false;
    /**
     * Set on ACTION_DOWN when a non-toggle press needs a password. ACTION_UP then skips
     * buttonReleased, and onCorrectCode clears the flag and replays the press.
     */
    boolean pressWaitsForPassword = false;
    int disabledServertype = 0;
    ClassDatabase controller = null;
    Resources res;
    /**
     * Copy of io.type, except that an action-down type of 5 forces toggle handling (1). The click
     * handlers branch on this field, while onDraw and the password check in onTouchEvent read
     * io.type directly.
     */
    int buttonType = 0;
    /**
     * Runs longClickRunnable after a hold. Every ACTION_UP and every second-finger down or up
     * removes it, so only an uninterrupted single-finger hold of longClickButtonMillis fires it.
     */
    private final Handler longClickHandler = new Handler();
    String infoCommand = "";
    String infoCommandDisabled = "";
    long startClickTime = 0;

    /**
     * Ends a timed push that buttonClicked posts after io.pushDelay seconds. If the finger is
     * still down, it only clears pushIsActive and leaves the release to ACTION_UP, which then
     * passes the pushIsActive check in buttonReleased. Otherwise it applies the action-up
     * parameters, sends them and fires the state-1 commands itself.
     */
    public Runnable pushButtonUP = new Runnable() {
        @Override
        public void run() {
            pushIsActive = false;
            if (isPushed) {
                return;
            }
            if (getButtonClickValue(io.actionUpParams)) {
                sendCommand();
            }
            checkCommands(1);
            invalidate();
        }
    };

    // LONG CLICK -----------------------------------------------------------------------
    public Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            // A password-protected long click opens the prompt with type 2, and the action then
            // runs only from the prompt's callback.
            if (io.passwordLevel > 0 & io.passwordLong == 1) {
                showKeyboard(2);
            } else {
                boolean on = false;
                // This runnable is posted only from the type-0 branch of buttonClicked, so on is
                // true there. A successful long-click action sends buttonValue and fires the
                // state-2 commands.
                if (buttonType == 0) on = true;
                if (on & getButtonClickValue(io.actionLongClickParams)) {
                    sendCommand();
                    checkCommands(2);
                }
                invalidate();
            }
        }
    };

    public Runnable longClickRunnableOld = new Runnable() {
        @Override
        public void run() {
            boolean on = false;
            if (buttonType == 0) on = true;
            if (on & getButtonClickValue(io.actionLongClickParams)) {
                sendCommand();
                checkCommands(2);
            }
            invalidate();
        }
    };
    // ----------------------------------------------------------------------------------

    public CustomView_button(Context context, ClassComponentButton io_) {
        // Loads the no-server icon before setSettings, which scales it; setSettings must run after
        // controller and res are set here because it reads both.
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        io = io_;
        context_ = context;
        res = getResources();
        controller = ActivityMain.controller;
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        setSettings();
    }

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        // Each call starts from the images stored in io, not from the last scaled copies, so
        // repeated setSettings calls do not degrade or compound the scaling.
        bitmap_ON = io.imageNormalOn;
        bitmap_OFF = io.imageNormal;
        bitmap_push = io.imagePushed;
        bitmap_disabled = io.imageDisabled;
        double aspectRatio = 1;
        // The width-to-height ratio of the OFF image sets the height for all images; without an
        // OFF image the ratio is 1. Example: a 200x100 OFF image with io.size 80 gives newX 80 and
        // newY 40.
        if (bitmap_OFF != null) aspectRatio = ((double) bitmap_OFF.getWidth() / (double) bitmap_OFF.getHeight());
        int newX = io.size;
        // The width is clamped to at least 10, and the height follows the clamped width.
        if (newX < 10) newX = 10;
        int newY = (int) ((double) newX / aspectRatio);

        // the view is never smaller than the minimum size, the images keep their own size
        int viewDX = newX;
        int viewDY = newY;
        // Only the view's layout size is raised to the minimum; the bitmaps keep newX x newY and
        // are drawn from the top-left corner.
        if (viewDX < ActivityMain.minViewDX) viewDX = ActivityMain.minViewDX;
        if (viewDY < ActivityMain.minViewDY) viewDY = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewDX, viewDY);
        setLayoutParams(layoutParams);
        // The frame flag is also set when a side naturally equals the minimum, because the test is
        // equality after clamping.
        if (viewDX == ActivityMain.minViewDX || viewDY == ActivityMain.minViewDY) drawFrame = true;
        else drawFrame = false;

        // Each image is scaled in its own try block. Running out of memory drops only that image,
        // and onDraw skips null images. Any other exception leaves the field holding the unscaled
        // image from io.
        try {
            bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON, newX, newY, false);
        } catch (OutOfMemoryError e) {
            bitmap_ON = null;
        } catch (Exception e) {
        }
        try {
            bitmap_OFF = Bitmap.createScaledBitmap(bitmap_OFF, newX, newY, false);
        } catch (OutOfMemoryError e) {
            bitmap_OFF = null;
        } catch (Exception e) {
        }

        try {
            bitmap_push = Bitmap.createScaledBitmap(bitmap_push, newX, newY, false);
        } catch (OutOfMemoryError e) {
            bitmap_push = null;
        } catch (Exception e) {
        }

        try {
            bitmap_disabled = Bitmap.createScaledBitmap(bitmap_disabled, newX, newY, false);
        } catch (OutOfMemoryError e) {
            bitmap_disabled = null;
        } catch (Exception e) {
        }

        try {
            // The no-server badge is a square a quarter of the button width plus one pixel: a
            // width of 80 gives 80/4+1 = 21.
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, newX / 4 + 1, newX / 4 + 1, false);
        } catch (OutOfMemoryError e) {
            bitmap_no_server = null;
        } catch (Exception e) {
        }

        servertype = controller.getServerType(io.serverID);
        disabledServertype = controller.getServerType(io.disabledServerID);
        initPaints();
        buttonType = io.type;
        // An action-down type of 5 makes the click handlers treat the button as a toggle even when
        // io.type is not 1.
        if (io.actionDownParams.actionType == 5) {
            buttonType = 1;
        }
        // A hidden button stays visible in edit mode so it can still be selected and moved.
        if (isHidden & !ActivityMain.editMode) setVisibility(View.INVISIBLE);
        else setVisibility(View.VISIBLE);
        // Only toggles get an info command for their own pin. The disabled pin gets one whenever
        // disabledPinMode is non-negative. getInfoCommand hands these strings out per server.
        if (buttonType == 1) {
            infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        } else {
            infoCommand = "";
        }
        if (io.disabledPinMode >= 0) {
            infoCommandDisabled = ActivityMain.getInfoCommandByPinMode(io.disabledPinMode, io.disabledPin);
        } else {
            infoCommandDisabled = "";
        }
    }

    public void initPaints() {
        // The frame width is given in dp and converted to pixels; onDraw recolours this paint on
        // every draw in edit mode.
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void openWebLink(String address) {
        String url = address;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        try {
            Uri webpage = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
            context_.startActivity(webIntent);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Images are chosen by priority: disabled first, then pushed (finger down or timed push
        // running), then ON or OFF. A null bitmap for the chosen state draws nothing.
        if (isDisabled) {
            if (bitmap_disabled != null) canvas.drawBitmap(bitmap_disabled, 0, 0, paint);
        } else {
            if (isPushed | pushIsActive) {
                if (bitmap_push != null) canvas.drawBitmap(bitmap_push, 0, 0, paint);
            } else {
                boolean on = true;
                // Only io.type 1 can show the ON image. Any buttonValue other than value_OFF
                // counts as on, not just value_ON.
                if ((io.type == 1) & (buttonValue != io.value_OFF)) on = true;
                else on = false;
                if (on) {
                    if (bitmap_ON != null) canvas.drawBitmap(bitmap_ON, 0, 0, paint);
                } else {
                    if (bitmap_OFF != null) canvas.drawBitmap(bitmap_OFF, 0, 0, paint);
                }
            }
        }
        // clearServer sets serverID to -1, and the button then carries the no-server badge in its
        // top-left corner.
        if (io.serverID < 1) {
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        }
        if (ActivityMain.editMode) {
            // The selection is compared by this view's index in its parent layout, so reordering
            // children changes which index marks it selected.
            final int resID = ((RelativeLayout) getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == resID) {
                paintFrame.setColor(Color.parseColor("#FF0000"));
            } else {
                paintFrame.setColor(Color.parseColor("#FFFFFF"));
            }

            // The four lines trace the view's edges, and the right and bottom ones are inset by
            // one pixel so they stay inside the canvas.
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ActivityMain.editMode) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down time gates both the drag delay and the short-tap test on ACTION_UP.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) isPushed = true;
                    x0 = ev.getX();
                    y0 = ev.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long clickTime = Calendar.getInstance().getTimeInMillis();
                    // Moving starts only after startMoveDelay ms from the down event, so a quick
                    // tap does not nudge the widget.
                    if ((clickTime - startClickTime) > CustomView_base.startMoveDelay) {
                        // New position is the current view position plus the finger's offset from
                        // the down point, truncated to the grid. Example: gridSize 10, getX 100,
                        // ev.getX 37, x0 20 gives 117, snapped to 110.
                        dX = getX() + ev.getX() - x0;
                        dY = getY() + ev.getY() - y0;
                        //  GRID ******************************
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        // ***********************************
                        if (dX < 0) dX = 0;
                        // If the right edge would pass the parent's width, the position is pulled
                        // back by dividing by and multiplying by the grid size. Vertically only
                        // negative positions are clamped, and reCalculatePanelHeight runs on
                        // ACTION_UP.
                        if ((dX + getWidth()) > ((View) getParent()).getWidth()) {
                            dX = (((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize;
                            dX *= ActivityMain.gridSize;
                        }
                        if (dY < 0) dY = 0;
                        // io.x/io.y follow the drag immediately, while the database row is written
                        // only on ACTION_UP through updateButtonPosition.
                        io.x = (int) dX;
                        io.y = (int) dY;
                        animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateButtonPosition(io.ID, getX(), getY());
                    long elapsedTime = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    // A release within MAX_CLICK_DURATION counts as a tap and opens the settings
                    // dialog. A slower release only saves the new position.
                    if (elapsedTime < MAX_CLICK_DURATION) {
                        new Class_IO_settings(context_).showDialogButtonSetting(this);
                    }
                    break;
                default:
            }// end switch(ev.getAction())
            // Stops the panel's scroll container from intercepting the gesture in both modes, so
            // drags and holds reach this view.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            // A disabled button still consumes the touch but performs no action.
            if (!isDisabled) {
                Log.e("jdoe", "=============event.getAction()=" + ev.getAction());
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // A down that arrives while a timed push runs is ignored entirely,
                        // including the password prompt.
                        if (!pushIsActive) {
                            isPushed = true;
                            lastDownButtonTime = Calendar.getInstance().getTimeInMillis();
                            // This test reads io.type, so a button made a toggle only through
                            // action-down type 5 follows the non-toggle password rule.
                            if (io.type != 1) {
                                // Non-toggles ask for the password on every press when passwordON
                                // is set. Toggles ask with passwordON when switching from OFF and
                                // with passwordOFF when switching from ON. A press that waits
                                // for its password also holds back its release.
                                pressWaitsForPassword = io.passwordLevel > 0 & io.passwordON == 1;
                                if (pressWaitsForPassword) showKeyboard(1);
                                else buttonClicked();
                            } else if (io.passwordLevel > 0 & io.passwordON == 1 & buttonValue == io.value_OFF)
                                showKeyboard(1);
                            else if (io.passwordLevel > 0 & io.passwordOFF == 1 & buttonValue == io.value_ON)
                                showKeyboard(1);
                            else buttonClicked();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isPushed = false;
                        longClickHandler.removeCallbacks(longClickRunnable);
                        // A press waiting for its password skips the release here; onCorrectCode
                        // calls buttonReleased itself if the finger is already up.
                        if (!pressWaitsForPassword) buttonReleased();
                        invalidate();
                        break;
                    // A second finger cancels the pending long click but does not release the
                    // button.
                    case MotionEvent.ACTION_POINTER_UP:
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                    default:
                }// end switch(event.getAction())
            }
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
    }

    /**
     * Only simple push buttons have a release action. It fires the state-1 commands before sending
     * the action-up value. While a timed push runs, both steps are skipped because pushButtonUP
     * performs them later.
     */
    private void buttonReleased() {
        if (buttonType == 0) {// simple push button
            if (!pushIsActive) checkCommands(1);
            if (getButtonClickValue(io.actionUpParams) && !pushIsActive)
                sendCommand();
        }
    }

    private void buttonClicked() {
        if (buttonType == 1) {//io.type==1   push button ON - OFF
            // A toggle flips to value_ON only from value_OFF; any other current value, such as one
            // read by lifePulse, flips to value_OFF.
            if (buttonValue == io.value_OFF) buttonValue = io.value_ON;
            else buttonValue = io.value_OFF;
            sendCommand();
            // Switching to OFF fires the state-1 commands, and switching to ON fires the state-0
            // commands.
            if (buttonValue == io.value_OFF) checkCommands(1);
            else checkCommands(0);
        } else if (buttonType == 2) { //io.type==2   weblink
            if (io.link.length() > 0) {
                openWebLink(io.link);
                checkCommands(0);
            }
        } else if (buttonType == 3) {//io.type==3   system action
            checkSystemAction();
            checkCommands(0);
        } else if (buttonType == 0) {//io.type==0   simple push button
            // The long click is armed before the down action runs, so it fires even when the down
            // action sends nothing.
            longClickHandler.postDelayed(longClickRunnable, ActivityMain.longClickButtonMillis);  // LONG CLICK -----------------------------------------------------------------------
            if (getButtonClickValue(io.actionDownParams)) {
                sendCommand();
                checkCommands(0);
                // A positive pushDelay in seconds makes a successful press a timed push. Example:
                // 1.5 posts pushButtonUP after 1500 ms, and the pushed image stays until then.
                if (io.pushDelay > 0) {
                    pushIsActive = true;
                    new Handler().postDelayed(pushButtonUP, (int) (io.pushDelay * 1000));
                }
            }
        }
        invalidate();
    }

    private void checkSystemAction() {
        // Maps io.systemButtonAction to a panel, popup, connection or app-launch call; values
        // outside 0 to 9 do nothing.
        switch (io.systemButtonAction) {
            case 0:
                ActivityMain.selectNextPanel();
                break;
            case 1:
                ActivityMain.selectPreviousPanel();
                break;
            case 2:
                ActivityMain.selectLastPanel();
                break;
            case 3:
                ActivityMain.selectFirstPanel();
                break;
            case 4:
                ActivityMain.selectPanelByIndex(io.selectedPanelID);
                break;
            case 5:
                ActivityMain.exitApp();
                break;
            case 6:
                ActivityMain.disconnect();
                break;
            case 7:
                ActivityServers.autoConnect(context_);
                break;
            case 8:
                ActivityMain.sentEvent(ActivityMain.EVENT_SHOW_POPUP, io.popUpID);
                break;
            case 9:
                runApp();
                break;
        }
    }

    void runApp() {
        try {
            // Launches io.packageRun in a new task because context_ may not be an activity. It
            // shows a toast when the package has no launch intent and ignores any exception.
            Intent launchIntent = context_.getPackageManager().getLaunchIntentForPackage(io.packageRun);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context_.startActivity(launchIntent);
            } else {
                PublicVoids.showToast(context_, res.getString(R.string.not_found_app));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns one action definition into the next buttonValue and returns true when that value
     * should be sent now. Type 4 opens the value dialog and returns false because the dialog sends
     * on Set; unknown types also return false.
     */
    private boolean getButtonClickValue(ClassButtonActionParams myActionParams) {
        switch (myActionParams.actionType) {
            case 1:
                buttonValue = myActionParams.value;
                // With pinMode 300 a fixed non-zero value is sent as 1; for example, 5 becomes 1
                // and 0 stays 0.
                if (buttonValue != 0 && io.pinMode == 300) {
                    buttonValue = 1;
                }
                break;
            case 2:
                // With pinMode 300, types 2, 3 and 4 leave buttonValue unchanged yet return true,
                // so the current value is sent again.
                if (io.pinMode == 300) {
                    break;
                }
                buttonValue = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
                // The value 0.0000001 from getPinValue is treated as 0 before stepping. Example:
                // pin 9, step 2, limitUp 10 gives 11, clamped to 10.
                if (buttonValue == 0.0000001) buttonValue = 0;
                buttonValue = buttonValue + myActionParams.step;
                if (buttonValue > io.limitUp) buttonValue = io.limitUp;
                break;
            case 3:
                if (io.pinMode == 300) {
                    break;
                }
                buttonValue = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
                if (buttonValue == 0.0000001) buttonValue = 0;
                buttonValue = buttonValue - myActionParams.step;
                // Decreasing mirrors the increase: pin 1, step 2, limitDown 0 gives -1, clamped to
                // 0.
                if (buttonValue < io.limitDown) buttonValue = io.limitDown;
                break;
            case 4:
                if (io.pinMode == 300) {
                    break;
                }
                showSetValueDialog(myActionParams.step, io.limitUp, io.limitDown, myActionParams.title);
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * Writes buttonValue to io's server and pin. Modes 300, 500 and 1002 round it to a whole
     * number first (2.5 becomes 3), while modes 100 and 1001 format it with io.decimal digits. Any
     * other mode writes nothing but still records buttonValueOld.
     */
    private void sendCommand() {
        switch (io.pinMode) {
            case 300:
            case 500:
                double roundedValue1 = Math.round(buttonValue);
                String formatValue1 = ActivityMain.doubleToString(roundedValue1);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, roundedValue1, formatValue1);
                break;
            case 100:
            case 1001:
                String formatValue2 = PublicVoids.getNumberFormat(buttonValue, io.decimal);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, buttonValue, formatValue2);
                break;
            case 1002:
                double roundedValue3 = Math.round(buttonValue);
                String formatValue3 = ActivityMain.doubleToString(roundedValue3);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, roundedValue3, formatValue3);
                break;
            default:
                break;
        }
        buttonValueOld = buttonValue;
    }

    /**
     * Sends each command in io.commandsList whose compareState equals buttonState: 0 on a press or
     * switch-on, 1 on a release or switch-off, 2 on a long click. Commands are sent in list order,
     * and other compareState values never fire.
     */
    private void checkCommands(int buttonState) {
        if (io.commandsList.size() > 0) {
            for (int i = 0; i < io.commandsList.size(); i++) {
                ClassCommand command = io.commandsList.get(i);
                switch (command.compareState) {
                    case 0:
                        if (buttonState == 0) {
                            sendCommand(command);
                        }
                        break;
                    case 1:
                        if (buttonState == 1) {
                            sendCommand(command);
                        }
                        break;
                    case 2:
                        if (buttonState == 2) {
                            sendCommand(command);
                        }
                        break;
                }
            }
        }
    }

    private void sendCommand(ClassCommand command) {
        // Writes the command's fixed value to the command's own server and pin. Formatting uses
        // this button's io.decimal, and pin modes not listed write nothing.
        double cValue = command.commandValue;
        switch (command.pinMode) {
            case 100:
            case 1001:
                String formatValue1 = PublicVoids.getNumberFormat(cValue, io.decimal);
                ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin, cValue, formatValue1);
                break;
            case 300:
            case 500:
            case 1002:
                cValue = Math.round(cValue);
                String formatValue3 = ActivityMain.doubleToString(cValue);
                ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin, cValue, formatValue3);
                break;
        }
    }

    @Override
    public void lifePulse() {
        double value;
        // Only toggles read their pin back. Other button types keep the value they last sent until
        // the next action changes it.
        if (buttonType == 1) {
            value = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
            if (value == 0.0000001) value = 0;
            if (value != buttonValue) {
                buttonValue = value;
                invalidate();
                buttonValueOld = buttonValue;
            }
        }
        // Disabled-pin value 1 disables the button, 2 hides it, and any other value leaves it
        // enabled and shown. The state is reapplied only when the value changes.
        value = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);
        if (value == 0.0000001) value = 0;
        if (value != disabledValueOld) {
            disabledValueOld = value;
            if (value == 1) isDisabled = true;
            else isDisabled = false;
            if (value == 2) isHidden = true;
            else isHidden = false;
            if ((isHidden & !ActivityMain.editMode)) setVisibility(View.INVISIBLE);
            else setVisibility(View.VISIBLE);
            invalidate();
        }
    }

    @Override
    public void onConnect() {
        // Resets the last-sent marker to -1 when a connection is made.
        buttonValueOld = -1;
    }

    @Override
    public void onDisconnect(int serverID) {
        // A serverID of 0 resets every button, and otherwise only buttons on that server reset. A
        // toggle then draws OFF only if value_OFF is 0.
        if (serverID == 0 || serverID == io.serverID) {
            buttonValue = 0;
            invalidate();
        }
    }

    @Override
    public void onDelete() {
        // Deletes the database row first, then detaches the view from its parent layout.
        controller.deleteButton(io.ID);
        ((RelativeLayout) getParent()).removeView(this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int requestFrom) {
        // Returns up to two strings. Both are returned when the button pin and the disabled pin
        // use the same server, and an empty list is returned when neither matches.
        ArrayList<String> infoText = new ArrayList<>();
        if (serverID == io.serverID) {
            if (infoCommand.length() > 0) infoText.add(infoCommand);
        }
        if (serverID == io.disabledServerID) {
            if (infoCommandDisabled.length() > 0)
                infoText.add(infoCommandDisabled);
        }
        return infoText;
    }

    @Override
    public boolean clearServer(int serverID, int deleteMode) {
        // Detaches the button from the given server. With deleteMode 0 the button stays, with
        // serverID -1 and the no-server badge, and the method returns false. Any other mode
        // deletes the row and the view and returns true.
        if (serverID == io.serverID) {
            io.serverID = -1;
            controller.clearButtonServerID(io.ID);
            if (deleteMode == 0) {
                controller.clearButtonServerID(io.ID);
                return false;
            } else {
                controller.deleteButton(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase db) {
        // Updates the order in memory and immediately persists it for this button's row.
        io.viewOrder = order;
        db.updateButton_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public String getDescription() {
        return io.description;
    }

    @Override
    public void saveToPanel(ClassDatabase controller) {
        // Inserts a copy of the settings with panelID 0, then restores the original panelID so the
        // live widget keeps its panel.
        int panelID = io.panelID;
        io.panelID = 0;
        controller.insertButton(io);
        io.panelID = panelID;
    }

    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        // The clone goes onto the active panel. A new view is built only when the insert returns a
        // positive ID, and null is returned otherwise or when cloning fails.
        try {
            ClassComponentButton cloneIO = (ClassComponentButton) io.clone();
            cloneIO.panelID = ActivityMain.getActivePanelID();
            long newID = controller.insertButton(cloneIO);
            if (newID > 0) {
                cloneIO.ID = (int) newID;
                return new CustomView_button(context_, cloneIO);
            }
        } catch (CloneNotSupportedException e) {
            return null;
        }
        return null;
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    public void showSetValueDialog(final double step, final double limitUp, final double limitDown, final String title) {
        // isDialogShown allows only one value dialog at a time. The Set button and a cancel both
        // clear it again.
        if (isDialogShown) return;
        isDialogShown = true;
        Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_value_old);

        // tempValue starts from buttonValue and is shared by all of the dialog's handlers.
        tempValue = buttonValue;
        final EditText ET_value = (EditText) dialog.findViewById(R.id.ET_analogValue);
        // With io.decimal 0 the keyboard accepts signed integers only; otherwise it also accepts
        // decimals.
        if (io.decimal == 0) ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        else
            ET_value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        final TextView titleView = (TextView) dialog.findViewById(R.id.TV_title);
        final TextView setView = (TextView) dialog.findViewById(R.id.TV_set);
        titleView.setText(title);
        ET_value.setText(PublicVoids.getNumberFormat(tempValue, io.decimal));
        ImageView increaseView = (ImageView) dialog.findViewById(R.id.IV_increase);
        ImageView decreaseView = (ImageView) dialog.findViewById(R.id.IV_decrease);
        ImageView limitUpView = (ImageView) dialog.findViewById(R.id.IV_limitUp);
        ImageView limitDownView = (ImageView) dialog.findViewById(R.id.IV_limitDown);
        increaseView.setOnTouchListener(PublicVoids.imageViewTouchListener);
        decreaseView.setOnTouchListener(PublicVoids.imageViewTouchListener);
        limitUpView.setOnTouchListener(PublicVoids.imageViewTouchListener);
        limitDownView.setOnTouchListener(PublicVoids.imageViewTouchListener);
        setView.setOnTouchListener(PublicVoids.textViewTouchListener);

        increaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = ET_value.getText().toString();
                // Unparsable text keeps the previous tempValue, which is then stepped and clamped
                // only at limitUp.
                try {
                    tempValue = Double.parseDouble(temp);

                } catch (NumberFormatException e) {
                }
                tempValue += step;
                if (tempValue > limitUp) tempValue = limitUp;
                ET_value.setText(PublicVoids.getNumberFormat(tempValue, io.decimal));
            }
        });

        decreaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = ET_value.getText().toString();
                try {
                    tempValue = Double.parseDouble(temp);

                } catch (NumberFormatException e) {
                }
                // The decrease handler clamps only at limitDown, mirroring the increase handler.
                tempValue -= step;
                if (tempValue < limitDown) tempValue = limitDown;
                ET_value.setText(PublicVoids.getNumberFormat(tempValue, io.decimal));
            }
        });

        limitUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempValue = limitUp;
                ET_value.setText(PublicVoids.getNumberFormat(tempValue, io.decimal));
            }
        });

        limitDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempValue = limitDown;
                ET_value.setText(PublicVoids.getNumberFormat(tempValue, io.decimal));
            }
        });

        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = ET_value.getText().toString();
                try {
                    tempValue = Double.parseDouble(temp);

                } catch (NumberFormatException e) {
                }

                // Set clamps to both limits and then rounds to io.decimal digits. Example: limits
                // 0 to 100 with text 150 sends 100.
                if (tempValue > limitUp) tempValue = limitUp;
                else if (tempValue < limitDown) tempValue = limitDown;
                buttonValue = tempValue;
                buttonValue = PublicVoids.round(buttonValue, io.decimal);
                dialog.dismiss();
                sendCommand();
                invalidate();
                isDialogShown = false;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                isDialogShown = false;
                arg0.dismiss();
            }
        });

        dialog.show();
    }

    private void showKeyboard(final int type) {
        // When no server object exists for io.serverID, a no-connection toast is shown and the
        // press or long click is dropped.
        if (ActivityMain.getServerByID(io.serverID) == null) {
            PublicVoids.showToast(context_, getResources().getString(R.string.no_connection));
            return;
        }
        // A press prompt clears pushIsActive, so the replayed press and its release are not
        // blocked by it.
        if (type == 1) pushIsActive = false;
        // The callback runs only after a correct code for io.passwordLevel. A wrong or cancelled
        // entry leaves pressWaitsForPassword set until the next down.
        final ClassEnterPassword passwordClass = new ClassEnterPassword(context_, controller, io.passwordLevel, true, new ClassEnterPassword.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String password) {
                // Type 1 replays the press, and type 2 replays the long click. When the finger
                // is already up, the long click that the replayed press arms is taken back and
                // the held-back release follows, as one push.
                if (type == 1) {
                    pressWaitsForPassword = false;
                    buttonClicked();
                    if (!isPushed) {
                        longClickHandler.removeCallbacks(longClickRunnable);
                        buttonReleased();
                    }
                }
                else if (type == 2) {
                    // Replays the long-click action exactly as longClickRunnable would without a
                    // password.
                    boolean on = false;
                    if (buttonType == 0) on = true;
                    if (on & getButtonClickValue(io.actionLongClickParams)) {
                        sendCommand();
                        checkCommands(2);
                    }
                }
                invalidate();
            }
        });
        passwordClass.show();
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        new Class_IO_settings(context_).showDialogButtonSetting(this);
    }

    @Override
    public int getType() {
        return 1500;
    }
}
