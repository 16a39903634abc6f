/*
 * Shows a text value bound to one server pin as a panel widget, and lets the user edit that text
 * and send it back. In run mode, lifePulse pulls the current text from ActivityMain's store and
 * redraws only on change, and an optional hide pin toggles visibility. getInfoCommand sets how
 * often this widget's info command is included in server polls. In edit mode, touches select, drag
 * and grid-snap the widget, and positions and settings are saved through ClassDatabase using the
 * record held in io.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class CustomView_textDisplay extends CustomView_base implements View.OnClickListener {

    static final double noConnectionValue  = 0.097839797;
    private static final int MAX_CLICK_DURATION = 300;
    private Context context_;
    public ClassComponentValueDisplay io;
    private String displayedTextValue = "";
    /**
     * Starts unequal to any likely text so the first lifePulse redraws; onConnect resets it to
     * "...." for the same reason.
     */
    private String displayedTextValueOld = "...";
    private double displayedValueOld = 0.0000001;
    private long displayedDateOld = 0;

    Paint paintBackground, paintBorder;
    Paint paintFrame;
    Paint paint;
    int viewDX, viewDY;

    private int DX;
    private int DY;
    RectF rectF_Border;

    int textX, textY;
    boolean drawFrame = false;
    private long timeToReadValue = 0;
    boolean sendCommandPerSeconds = false;

    long widgetRefreshTime = 0;
    long nextRefreshTime = 0;
    /**
     * Default long-press delay in ms; setSettings replaces it with io.clickDelay seconds, so
     * clickDelay 0.5 gives 500 ms.
     */
    private int longClickDuration = 3000;
    ClassDatabase controller;

    /**
     * Last hide-pin value seen, so visibility is recomputed only when that value changes;
     * onConnect sets it to -19244.0 to force a recheck.
     */
    double hiddenValueOld = 0.0000001;
    long oldDate = -1;
    /**
     * Poll cadence state for getInfoCommand; onConnect resets it to 0.
     */
    int requestCounter = 0;
    String contentDescription;
    String infoCommand = "";

    private float x0;
    private float y0;
    private float dX;
    private float dY;

    boolean clickDown = false;
    long startClickTime = 0;
    /**
     * Posts the delayed long-press runnable that ACTION_UP or ACTION_CANCEL removes.
     */
    final Handler handler = new Handler();


    /**
     * context_ must be assigned before setSettings, because intPaints loads the font and
     * background bitmap through it.
     */
    public CustomView_textDisplay(Context context, ClassComponentValueDisplay attrs) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io = attrs;
        context_ = context;
        controller = new ClassDatabase(context_);
        timeToReadValue = Calendar.getInstance().getTimeInMillis();
        bitmap_no_server = ActivityMain.noServerBitmap;

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        setSettings();
    }

    @Override
    public void setSettings() {

        // set frame position on panel
        setX((float) io.x);
        setY((float) io.y);

        widgetRefreshTime = io.refreshTime;

        DX = (int) (io.sizeX);
        DY = (int) (io.sizeY);
        // The drawn area is at least 8x8 px; the view itself may be enlarged to ActivityMain's
        // minimums, e.g. sizeX 5 gives DX 8 and, with minViewDX 40, viewDX 40.
        if (DX < 8) DX = 8;
        if (DY < 8) DY = 8;
        viewDX = DX;
        viewDY = DY;
        if (viewDX < ActivityMain.minViewDX) viewDX = ActivityMain.minViewDX;
        if (viewDY < ActivityMain.minViewDY) viewDY = ActivityMain.minViewDY;
        // Text and border use DX/DY, while the layout and background bitmap use viewDX/viewDY,
        // which can be larger.
        this.setLayoutParams(new RelativeLayout.LayoutParams(viewDX, viewDY));
        // Any view at a minimum size, including exactly equal, is flagged for a frame.
        if (viewDX == ActivityMain.minViewDX || viewDY == ActivityMain.minViewDY) {
            drawFrame = true;
        } else drawFrame = false;
        intPaints();
        this.setVisibility(VISIBLE);
        invalidate();

        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        // clickDelay is in seconds; the Handler delay needs ms.
        longClickDuration = (int) (io.clickDelay * 1000);


    }



    private void intPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Text height is a fraction of the drawn height, e.g. textHeight 0.5 with DY 60 gives 30
        // px.
        paint.setTextSize((int) (io.textHeight * DY));
        paint.setColor(io.textColor);
        int tf = Typeface.NORMAL;
        if (io.textType == 1) tf = Typeface.BOLD;
        else if (io.textType == 2) tf = Typeface.ITALIC;
        else if (io.textType == 3) tf = Typeface.BOLD_ITALIC;
        paint.setTypeface(ClassSelectorFont.getFontByID( context_,io.fontID, tf));
        this.textX = (int) (io.textX * DX);
        this.textY = (int) (io.textY * DY);

        // Half of (descent + ascent) is negative, so subtracting it moves the baseline down and
        // centres the text vertically on textY; for ascent -22 and descent 6, the shift is -8, so
        // textY 30 becomes 38.
        float textVerticalShift = (paint.descent() + paint.ascent()) / 2;
        textY = textY - (int) (textVerticalShift);

        if (io.align == 1) {
            paint.setTextAlign(Paint.Align.LEFT);
            // For widgetType 300, left-aligned text is pinned to the left edge and right-aligned
            // text to DX, ignoring io.textX.
            if (io.widgetType == 300) {
                textX = 0;
            }
        } else if (io.align == 2) {
            paint.setTextAlign(Paint.Align.RIGHT);
            if (io.widgetType == 300) {
                textX = DX;
            }
        } else paint.setTextAlign(Paint.Align.CENTER);

        paintBorder = null;
        // The rect is inset by half the stroke so the border stays inside DX x DY; borderSize 4
        // gives a rect from 2 to DX-2.
        float halfBorderSizeF = ((float) io.borderSize) / 2.0f;
        rectF_Border = new RectF(halfBorderSizeF, halfBorderSizeF, DX - halfBorderSizeF, DY - halfBorderSizeF);
        if (io.borderSize > 0) {
            paintBorder = new Paint();
            paintBorder.setAntiAlias(true);
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setStrokeWidth(Math.round(io.borderSize));
            paintBorder.setColor(io.borderColor);
        }
        paintBackground = null;
        if (io.backgroundColor != 0) {
            paintBackground = new Paint();
            paintBackground.setAntiAlias(true);
            paintBackground.setStyle(Paint.Style.FILL);
            paintBackground.setColor(io.backgroundColor);
        }

        // Border and fill are rendered once into a bitmap background, so onDraw only draws text;
        // backgroundColor 0 means no fill.
        if (paintBorder == null && paintBackground==null) setBackground(null);
        else {
            final Bitmap bitmap = Bitmap.createBitmap(viewDX,viewDY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int crn = (int) Math.round(io.borderCorner);
            if (paintBackground != null)
                canvas.drawRoundRect(rectF_Border, crn, crn, paintBackground);
            if (io.borderSize > 0)
                canvas.drawRoundRect(rectF_Border, crn, crn, paintBorder);
            setBackground(new BitmapDrawable(context_.getResources(), bitmap));
        }

    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The horizontal anchor meaning of textX follows the Paint alignment set in intPaints.
        canvas.drawText(displayedTextValue, textX, textY, paint);
        // serverID below 1 means no linked server; clearServer sets it to -1.
        if (io.serverID < 1)
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        if (ActivityMain.editMode) {
            // The selection is compared by child index, so the parent must be a RelativeLayout.
            int vi = ((RelativeLayout) getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == vi) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            // The right and bottom lines sit at width-1 and height-1 so they stay inside the view.
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press time is used both to delay dragging and to tell a tap from a drag
                    // on release.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement starts only after startMoveDelay ms, so a quick tap does not nudge
                    // the widget.
                    if ((Calendar.getInstance().getTimeInMillis() - startClickTime) > CustomView_base.startMoveDelay) {
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // Integer truncation snaps to the grid, e.g. gridSize 10 and raw 47.3 give
                        // 40.
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // Only the left, top and right edges are clamped; the panel height is
                        // recalculated on release instead.
                        if ((dX + (getWidth()) > (((View) getParent()).getWidth())))
                            dX = (((((View) getParent()).getWidth()) - (getWidth())) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x = dX;
                        io.y = dY;
                        animate().x(dX).y(dY).setDuration(0).start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, the final position is persisted; a press shorter than
                    // MAX_CLICK_DURATION opens the settings dialog.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateValueDisplay_position(io.ID, getX(), getY());
                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings settingsDialog=new Class_IO_settings(context_);
                            settingsDialog.showDialogTextDisplaySetting(this);
                        }
                    }
                    break;
            }
            // Stops the scrolling parent from intercepting the gesture while dragging; returning
            // true consumes every edit-mode event.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A long press is scheduled only when a click action is configured; releasing
                    // before longClickDuration cancels it.
                    if (io.clickAction > 0) {
                        handler.postDelayed(mLongPressed, longClickDuration);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(mLongPressed);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(mLongPressed);
                    break;
            }
        }
        // Run-mode events still reach View so normal click handling keeps working.
        return super.onTouchEvent(event);
    }

    /**
     * Only clickAction 1 does anything, and only in run mode while connectionState is 1;
     * passwordLevel above 0 puts a password prompt before the editor.
     */
    public void clickEvent() {
        if (ActivityMain.editMode) return;
        if (ActivityMain.connectionState != 1) return;
        if (io.clickAction == 0) return;
        if (io.clickAction == 1) {
            if (io.passwordLevel > 0) {
                showKeyboard(1);
            } else showEditValueDialog();
        }
    }

    final Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            clickEvent();
        }
    };

    @Override
    public int getType() {
        return 3300;
    }

    private void showKeyboard(int pinMode) {

        // The editor opens only from the correct-code callback.
        ClassEnterPassword passwordDialog = new ClassEnterPassword(context_, controller, io.passwordLevel, true, new ClassEnterPassword.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String password) {
                showEditValueDialog();
            }
        });
        passwordDialog.show();
    }

    String getEncodeString(String text) {
        // Only '!' and '$' are percent-escaped for Bluetooth; every other character passes
        // unchanged.
        return text.replace("!", "%21").replace("$", "%24");
    }


    private void sendText(String textValue, int pin) {

        // The local store receives the unencoded text before it is encoded for transport.
        ActivityMain.setTextValue(pin, io.serverID, textValue);
        if (io.serverType == ActivityServers.SERVER_TYPE_BLUETOOTH) textValue = getEncodeString(textValue);
        else try {
            // For other server types, the text is form-URL-encoded, so a space becomes "+".
            textValue = URLEncoder.encode(textValue, "UTF-8");
        } catch (UnsupportedEncodingException err) {
        }
        ActivityMain.sendCommandToArduino('T', pin, textValue, io.serverID);

    }

    private void showEditValueDialog() {

        // On close, the entered value becomes the displayed text, is sent on io.pin, and the view
        // redraws.
        ClassSelectorMultipleValueEditor textDialog= new ClassSelectorMultipleValueEditor(context_, displayedTextValue, io.textLength, io.userTextType,  io.userValueDialogIntro, new ClassSelectorMultipleValueEditor.callbackInterface() {
                    @Override
                    public void onClose(String value) {
                        displayedTextValue = value;
                        sendText(displayedTextValue, io.pin);
                        invalidate();
                    }
                });
    }


    @Override
    public void lifePulse() {
        // The pin range check guards the store lookup; invalidate runs only when the text changed.
        if (((io.pin >= 0) & (io.pin < ActivityMain.terminalsCount))) {
            displayedTextValue = ActivityMain.getTextValue(io.pin, io.serverID);
            if (!displayedTextValue.equals(displayedTextValueOld)) {
                invalidate();
                displayedTextValueOld = displayedTextValue;
            }
        }

        // A negative hidePinMode disables hiding; in edit mode the widget stays visible even when
        // hidden, e.g. hideValue 1 with pin reading 1 hides it only in run mode.
        if (io.hidePinMode >= 0) {
            double hidePinValue = ActivityMain.getPinValue(io.hideServerID, io.hidePinMode, io.hidePin);
            if (hidePinValue != hiddenValueOld) {
                if (hidePinValue == io.hideValue) isHidden = true;
                else isHidden = false;
                if (isHidden & (!ActivityMain.editMode)) setVisibility(INVISIBLE);
                else setVisibility(VISIBLE);
                hiddenValueOld = hidePinValue;
            }

        }
    }

    @Override
    public void onDelete() {
        controller.deleteValueDisplay(io.ID);
        ((RelativeLayout) getParent()).removeView(CustomView_textDisplay.this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverId, int mode) {
        // Cadence: refreshTime 0 never requests; a negative value requests once per connection; 1
        // requests on every poll; n > 1 requests every nth poll, e.g. n 3 sends on polls 1, 4, 7.
        // A request returns a list holding infoCommand, or an empty list if it is blank; null
        // means nothing this poll.
        if (serverId != io.serverID) return null;
        if (io.refreshTime == 0) return null;
        boolean sendThisCommand = false;
        if (io.refreshTime < 0) {
            if (requestCounter > 0) return null;
            requestCounter = 1;
            sendThisCommand = true;
        } else if (io.refreshTime == 1) {
            sendThisCommand = true;
        } else if (io.refreshTime > 1) {
            if (requestCounter >= io.refreshTime) {
                requestCounter = 0;
            }
            if (requestCounter == 0) sendThisCommand = true;
            requestCounter++;
        }
        if (sendThisCommand) {
                ArrayList<String> al = new ArrayList<>();
                if (infoCommand.length() > 0) al.add(infoCommand);
                return al;
        } else return null;
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // These resets force the next lifePulse to redraw and recheck hiding, and restart the
        // request cadence.
        displayedTextValueOld = "....";
        hiddenValueOld = -19244.0;
        isHidden = false;
        requestCounter = 0;
        widgetRefreshTime = io.refreshTime;
        nextRefreshTime = 0;
        oldDate = -1;

    }

    @Override
    public void onDisconnect(int serverID) {
        super.onDisconnect(serverID);
    }

    @Override
    public boolean clearServer(int serverID, int deleteWidget) {
        // With deleteWidget 0 the widget stays but is unlinked from the server; otherwise it is
        // removed, and true tells the caller the view is gone.
        if (serverID == io.serverID) {
            io.serverID = -1;
            if (deleteWidget == 0) controller.clearValueDisplayServerID(io.ID);
            else {
                controller.deleteValueDisplay(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase controller) {
        io.viewOrder = order;
        controller.updateValueDiasplay_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public void saveToPanel(ClassDatabase controller) {
        // A copy is stored with panelID 0, then the live record's panel is restored.
        int panelID = io.panelID;
        io.panelID = 0;
        controller.insertValueDisplay(io);
        io.panelID = panelID;
    }

    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        try {
            // The clone goes into the active panel and gets a view only when the insert returns a
            // positive ID.
            ClassComponentValueDisplay nio = (ClassComponentValueDisplay) io.clone();
            nio.panelID = ActivityMain.getActivePanelID();
            long newID = controller.insertValueDisplay(nio);
            if (newID > 0) {
                nio.ID = (int) newID;
                return new CustomView_textDisplay(context_,nio);
            } else return null;
        } catch (CloneNotSupportedException err) {
            return null;
        }
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;

    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings settingsDialog=new Class_IO_settings(context_);
        settingsDialog.showDialogTextDisplaySetting(this);
    }
}
