/*
 * Shows a pin's value, or the time of that value, as text inside a panel widget, and sends
 * configured commands when the value changes. setSettings copies the component record io into
 * sizes, paints, the number format and the date format, and intPaints draws the border and
 * background once into a bitmap. Each lifePulse reads the current pin value, applies the
 * multiplier, updates min/max, tests the command list, handles the hide rule and triggers a
 * redraw, which onDraw then paints. In edit mode touches drag the view on the grid and open
 * settings. Outside edit mode a long press runs clickEvent, which opens a min/max dialog or a
 * value editor. onConnect resets state so the first value after a connection is tested with
 * absolute conditions, and getInfoCommand throttles info requests according to io.refreshTime.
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
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CustomView_valueDisplay extends CustomView_base implements View.OnClickListener
{
    /**
     * Drag target computed during ACTION_MOVE, snapped to the grid, then written into io.x/io.y.
     */
    private float dX, dY;
    /**
     * Drawn size taken from io and clamped to at least 8 px; text and border geometry use these,
     * while viewDX/viewDY hold the layout size, which may be larger.
     */
    private int DX, DY;
    private Context context_;
    public ClassComponentValueDisplay io;
    private double displayedValue = 0;
    private long displayedDate =0 ;
    /**
     * Starts equal to the no-value marker that onDraw and lifePulse test for, so the first real
     * value always counts as a change.
     */
    private double displayedValueOld = 0.0000001;
    private long displayedDateOld = 0;
    /**
     * While minDisplayedValue equals this marker, getMinMaxValue treats min/max as unseeded and
     * copies the next value into both.
     */
    double minDisplayedValue=0.0000001;
    double maxDisplayedValue=0.0000001;
    private float x0, y0;
    private long maxValueTime = 0;
    private long minValueTime = 0;
    int viewDX, viewDY;
    boolean drawFrame = false;
    private long timeToReadValue = 0;
    /**
     * True when any command has compareState 6 with a positive interval; lifePulse then calls
     * checkCommandUpdate on every pulse.
     */
    boolean sendCommandPerSeconds = false;
    String symbolText = "";
    String contentDescription;
    /**
     * When startValue equals endValue, onDraw shows any value; otherwise it shows only values
     * inside [startValue, endValue].
     */
    boolean showAllValues = true;
    long widgetRefreshTime=0;
    ClassDatabase controller;
    long nextRefreshTime = 0;
    private SimpleDateFormat instrumentDateFormat;
    /**
     * Long-press delay in milliseconds; setSettings replaces it with io.clickDelay seconds, e.g.
     * 1.5 becomes 1500.
     */
    private int longClickDuration = 3000;
    Paint paintFrame;


    public CustomView_valueDisplay(Context context, ClassComponentValueDisplay io_) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io = io_;
        context_=context;
        controller = new ClassDatabase(context_);
        timeToReadValue = maxValueTime = minValueTime = Calendar.getInstance().getTimeInMillis();
        bitmap_no_server= ActivityMain.noServerBitmap;
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        // Called last so that paintFrame and controller already exist when settings are applied.
        setSettings();
    }

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        if(io.startValue != io.endValue)
            showAllValues=false;
        else  showAllValues=true;
        widgetRefreshTime=io.refreshTime;
        DX = (int) io.sizeX;
        DY = (int) io.sizeY;
        // Drawn size never goes below 8 px in either direction.
        if (DX < 8) DX = 8;
        if (DY < 8) DY = 8;
        viewDX = DX;
        viewDY = DY;
        // Only the layout size is raised to the activity minimum; DX/DY keep the configured size,
        // so text and border can occupy only part of the view.
        if (viewDX < ActivityMain.minViewDX) viewDX = ActivityMain.minViewDX;
        if (viewDY < ActivityMain.minViewDY) viewDY = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewDX, viewDY);
        setLayoutParams(params);
        // A frame is flagged when either layout dimension was raised to the minimum.
        if(viewDX== ActivityMain.minViewDX || viewDY== ActivityMain.minViewDY)drawFrame=true;
        else drawFrame= false;
        intPaints();
        symbolText = "";
        if(io.symbol.length()>0)
            symbolText = io.symbol;
        // Locale.ENGLISH keeps '.' as the decimal separator on every device; the cast allows
        // applyPattern.
        formater = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        if (io.useValueCustomFormat == 1) {
            // An invalid custom pattern is ignored, and the formatter keeps its default number
            // pattern.
            try {
                formater.applyPattern(io.valueCustomFormat);
            } catch (IllegalArgumentException e) {
            }
        } else {
            // Builds "0" plus one "0" per decimal, e.g. decimal 2 gives "0.00", so 3.14159 shows
            // as "3.14"; decimal 0 rounds to an integer.
            String formatString ="0";

            if(io.decimal>0) {
                formatString = formatString + ".";
                for (int n = 0; n < io.decimal; n++)
                    formatString = formatString + "0";
            }
            formater.applyPattern(formatString);
        }
        this.setVisibility(View.VISIBLE);
        invalidate();
        sendCommandPerSeconds = false;
        // Stops at the first periodic command (compareState 6) with a positive interval.
        if (io.commandsList.size() > 0) {
            for (int n = 0; n < io.commandsList.size(); n++) {
                ClassCommand cm = io.commandsList.get(n);
                if (cm.compareState == 6) {
                    if (cm.compareValue1 > 0) {
                        sendCommandPerSeconds = true;
                        break;
                    }
                }
            }
        }
        longClickDuration=(int)(io.clickDelay*1000);
        // Fetched once per settings change and returned later by getInfoCommand.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        if (io.type == 1) {//0-instrument view,1-date view
            // dateFormat 1..6 selects shared format dateFormat-1, and other values fall back to
            // entry 0; dateFormat 0 is drawn as relative time in onDraw instead.
            if ((io.dateFormat > 0) & (io.dateFormat<7))
                instrumentDateFormat = ActivityMain.instrumentDateFormat[io.dateFormat - 1];
            else instrumentDateFormat = ActivityMain.instrumentDateFormat[0];
        }

    }
    RectF rectF_Border;
    Paint paintBorder;
    Paint paintBackground;
    int textX;
    int textY;
    private void intPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Text height is a fraction of the drawn height, e.g. 0.5 × 40 px = 20 px.
        paint.setTextSize((int) (io.textHeight * DY));
        paint.setColor(io.textColor);
        int fontStyle = Typeface.NORMAL;
        if (io.textType == 1) fontStyle = Typeface.BOLD;
        if (io.textType == 2) fontStyle = Typeface.ITALIC;
        if (io.textType == 3) fontStyle = Typeface.BOLD_ITALIC;
        Typeface mTypeFace = ClassSelectorFont.getFontByID(context_,io.fontID,fontStyle);
        paint.setTypeface(mTypeFace);
        // Text anchor is given as fractions of the drawn width and height.
        textX = (int) (io.textX * DX);
        textY = (int) (io.textY * DY);
        // ascent is negative, so this half-sum is usually negative; subtracting it lowers the
        // baseline to centre the text on textY, e.g. ascent -18 and descent 5 give -6.5, cast to
        // -6, so textY 20 becomes 26.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        textY = textY - (int) textHeight;
        // set paint to align text
        if (io.align == 1) {//left text
            paint.setTextAlign(Paint.Align.LEFT);
            // For widgetType 300 the anchor is pinned to the left edge, or to DX for right
            // alignment, ignoring io.textX.
            if(io.widgetType== 300)
                textX = 0;
        } else if (io.align == 2) {//right text
            paint.setTextAlign(android.graphics.Paint.Align.RIGHT);
            if(io.widgetType== 300)textX = DX;
        } else {// central text
            paint.setTextAlign(Paint.Align.CENTER);
        }

        paintBorder = null;
        // Insetting by half the stroke keeps the border inside the view, e.g. borderSize 4 gives a
        // rect from 2 to DX-2.
        float strokeW = (float)io.borderSize / 2;
        rectF_Border = new RectF(strokeW, strokeW, DX - strokeW, DY - strokeW);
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
        // Border and background are drawn once into a viewDX×viewDY bitmap set as the view
        // background, so onDraw only paints text and overlays.
        if (paintBorder != null || paintBackground != null) {
            Bitmap bitmap = Bitmap.createBitmap(viewDX, viewDY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int borderCornerInt = (int) Math.round(io.borderCorner);
            if (paintBackground != null)
                canvas.drawRoundRect(rectF_Border, borderCornerInt, borderCornerInt, paintBackground);
            if (io.borderSize > 0)
                canvas.drawRoundRect(rectF_Border, borderCornerInt, borderCornerInt, paintBorder);
            this.setBackground(new BitmapDrawable(context_.getResources(), bitmap));
        } else this.setBackground(null);
    }
    Paint paint;

    String getTimeText(){
       // Relative text such as "5 minutes ago", computed with a minimum resolution of one minute.
       return (DateUtils.getRelativeTimeSpanString(displayedDate, Calendar.getInstance().getTimeInMillis(), 60000).toString());

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double showValue=displayedValue;
        if (io.type == 0) {//INSTRUMENT
            // The no-value marker draws nothing.
            if (showValue != 0.0000001) {
                boolean show = false;
                if (showAllValues) show = true;
                else show = (showValue <= io.endValue) & (showValue >= io.startValue);
                if (show) {//show value
                    String valueText = "";
                    // With a custom pattern the symbol is not appended.
                    if (io.useValueCustomFormat == 1)
                        valueText = formater.format(showValue);
                    else  valueText =formater.format(showValue) + symbolText;

                    canvas.drawText(valueText, textX, textY, paint);
                }
            } else canvas.drawText("", textX, textY, paint);//No value
        } else if (io.type == 1) {//DATE
            // A date of 0 or less draws nothing.
            if (displayedDate > 0) {
                if (io.dateFormat == 0)
                    canvas.drawText(getTimeText(), textX, textY, paint);
                else
                    canvas.drawText(instrumentDateFormat.format(displayedDate), textX, textY, paint);
            }
        } else {//NO VALUE
            canvas.drawText("", textX, textY, paint);
        }
        //======================== No server Icon=======

        if (io.serverID < 1)//no server
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

        //===============================================
        if (ActivityMain.editMode) {
            // The view's index in its parent RelativeLayout is compared with the selected index:
            // the selected view gets a red frame, all others a white one.
            int panelViewIndex=   ((RelativeLayout) this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == panelViewIndex) {
                    paintFrame.setColor(Color.parseColor("#FF0000"));
            } else {
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
            }
            // Four lines trace the view's outer edges.
            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In edit mode every event is consumed here and the scroll container is told not to
        // intercept it.
        if (ActivityMain.editMode == true) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Start time drives both the delay before moving and the tap-versus-drag
                    // decision on release.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if(!clickDown){
                        clickDown = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Movement begins only after the press has lasted startMoveDelay ms, so a
                    // quick tap does not shift the view.
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // Snaps down to the grid, e.g. gridSize 10 and dX 47.8 give 40.
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // Right edge is clamped to the parent width and rounded down to the grid;
                        // the bottom is not clamped, and the panel height is recalculated on
                        // release.
                        if (dX + this.getWidth() > ((View) getParent()).getWidth())
                            dX = (((View) getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x = dX;
                        io.y = dY;
                        // A zero duration moves the view immediately.
                        this.animate().x(dX).y(dY).setDuration(0).start();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Position is saved on every release, even when the view did not move.
                    ActivityMain.reCalculatePanelHeight(-1);
                    controller.updateValueDisplay_position(io.ID, this.getX(), this.getY());
                    if (ActivityMain.editMode == true) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        // A release within 300 ms of the press opens the settings dialog; longer
                        // presses only end a drag.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            new Class_IO_settings(context_).showDialogValueDisplaySetting(this);
                        }
                    }
                }
            }
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else{
            if (io.type == 0) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only for instrument widgets with a click action: clickEvent runs if the
                        // finger stays down for longClickDuration, while UP or CANCEL removes the
                        // pending call first.
                        if (io.clickAction > 0) handler.postDelayed(mLongPressed, longClickDuration);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(mLongPressed);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(mLongPressed);
                        break;
                    default:
                        break;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private static final int MAX_CLICK_DURATION = 300;
    long startClickTime=0;
    boolean clickDown = false;

    /*************************************DATA*********************************************************/
    private void resetMinMaxValue(){
             // Restarts min and max at the current value and date; called from the min/max
             // dialog's reset.
             minValueTime= maxValueTime=  displayedDate;
            minDisplayedValue=maxDisplayedValue=displayedValue;
    }
    private void getMinMaxValue(){
        // First value after construction seeds both min and max.
        if (minDisplayedValue == 0.0000001) {
             minDisplayedValue = maxDisplayedValue = displayedValue;
             minValueTime = maxValueTime = displayedDate;
    } else {
        if (displayedValue < minDisplayedValue) {
            minDisplayedValue = displayedValue;
            minValueTime = displayedDate;
        } else if (displayedValue > maxDisplayedValue) {
            maxDisplayedValue = displayedValue;
            maxValueTime = displayedDate;
        }
    }
    }
    /**
     * Does nothing in edit mode, unless connectionState is 1, or for non-instrument widgets;
     * action 1 opens min/max, and action 2 opens the editor behind a password prompt when
     * passwordLevel > 0.
     */
    public void clickEvent(){
        if(ActivityMain.editMode)return;
        if(ActivityMain.connectionState!=1)return;
        if(io.type!=0)return;// not instrument
         if(io.clickAction==0)return;//no action
        else if(io.clickAction==1)showMinMaxDialog2();// Show min max dialog
        else  if(io.clickAction==2){//edit value dialog
            if (io.passwordLevel > 0) {
                showKeyboard(ENTER_KEYCODE);
            } else  showEditValueDialog();
        }
    }
    private final static int ENTER_KEYCODE =1;
    private void showKeyboard(final int state){
        // The value editor opens only from onCorrectCode, after the password is accepted.
        ClassEnterPassword kp = new ClassEnterPassword(context_,controller,io.passwordLevel, true, new ClassEnterPassword.PasswordCallbackInterface(){
            @Override
            public void onCorrectCode(String password) {
                showEditValueDialog();
            }
        } );
        kp.show();
    }
    private void sendCommand(ClassCommand command) {
        // valueSetState 0 sends commandValue, 1 adds it to the current pin value capped by
        // limitUp, 2 subtracts it floored by limitDown, and 3 sends displayedValue; any other
        // value sends nothing. Example: pin 8, step 5, limitUp 10 gives 13, which is not sent.
        double send = command.commandValue;
        boolean isAllowed = true;
        if (command.valueSetState >= 0) {
            if (command.valueSetState == 0) {
                send = command.commandValue;
            } else
            if (command.valueSetState == 1) {//increase
                send = ActivityMain.getPinValue(command.serverID, command.pinMode, command.pin) + command.commandValue;
                // The negated comparison also rejects NaN results.
                if(!(send<=command.limitUp))isAllowed = false;
            } else
            if (command.valueSetState == 2) {//decrease
                send = ActivityMain.getPinValue(command.serverID, command.pinMode, command.pin) - command.commandValue;
                if(!(send>=command.limitDown))isAllowed = false;
            }
             else if(command.valueSetState == 3){//VALUE DISPLAY =======
                send=displayedValue;
            }
             else isAllowed = false;
            if (isAllowed == false) return;//limitation does not allow send
            else {
                command.valueToSend= send;
                // These modes get a rounded integer, e.g. 2.5 becomes 3 with text "3"; modes 100
                // and 1001 get the double formatted with io.decimal digits, and other modes only
                // store valueToSend.
                if (command.pinMode == 300 || command.pinMode == 500 || command.pinMode == 1002) {
                    long sendNumber = Math.round(send);
                    String sendText = "" + sendNumber;
                    ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin, sendNumber, sendText);
                } else if (command.pinMode == 100 || command.pinMode == 1001) {
                    String sendText = PublicVoids.getNumberFormat(send, io.decimal);
                    ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin, send, sendText);
                }

            }
        }
    }
    private void showEditValueDialog(){
        new ClassSelectorValueEditor(context_, io.userTextType, displayedValue,io.userValueLimitUp,io.userValueLimitDown, io.userValueStep,io.userValueDecimals,io.userValueDialogIntro, new ClassSelectorValueEditor.CallbackInterface(){
            @Override
            public void onSelect(double value) {
                // Display shows raw×multiplier, so the entry is divided back, e.g. multiplier 10
                // and entry 25 send 2.5; a multiplier of 0 leaves the value as entered.
                // displayedValue holds the raw value until the next lifePulse scales it again.
                double value2send =value;
                if(io.multiplier!=0)value2send=value/io.multiplier;
                displayedValue= value2send;
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, displayedValue, PublicVoids.getNumberFormat(displayedValue,io.decimal));
                invalidate();
            }
        });
    }
    private void showMinMaxDialog2(){
        String symbol=io.symbol;
        // Symbol is dropped with a custom format, matching onDraw.
        if (io.useValueCustomFormat == 1)symbol ="";
        new ClassSelectorMinMax(context_, controller, minDisplayedValue,minValueTime,maxDisplayedValue,maxValueTime,formater,"",symbol,io.passwordLevel, new ClassSelectorMinMax.CallbackInterface(){
            @Override
            public void onReset() {
                resetMinMaxValue();
            }
        });
    }

    /**
     * Handler bound to the looper of the thread creating the view; it delivers the delayed
     * long-press runnable.
     */
    final Handler handler = new Handler();
    Runnable mLongPressed = new Runnable() {
        public void run() {
            clickEvent();
        }
    };


    /*******************************************************************************************************************************/
    private void checkCommand(double value, double oldValue) {
        if (io.commandsList.size() > 0) {
            for (int n = 0; n < io.commandsList.size(); n++) {
                ClassCommand cm = io.commandsList.get(n);
                boolean send = false;
                if (cm.compareState == 0)//=
                {
                    if (value == cm.compareValue1) send = true;
                } else if (cm.compareState == 1)//>
                {
                    if ((value > cm.compareValue1) & (oldValue <= cm.compareValue1)) send = true;
                } else if (cm.compareState == 2)//<
                {
                    if ((value < cm.compareValue1) & (oldValue >= cm.compareValue1)) send = true;
                } else if (cm.compareState == 3)//in range
                {
                    boolean v1 = isInRange(value, cm.compareValue1, cm.compareValue2);
                    boolean v2 = isInRange(oldValue, cm.compareValue1, cm.compareValue2);
                    if (v1 & (!v2)) send = true;
                } else if (cm.compareState == 4)//out of range
                {
                    boolean v1 = isInRange(value, cm.compareValue1, cm.compareValue2);
                    boolean v2 = isInRange(oldValue, cm.compareValue1, cm.compareValue2);
                    if ((!v1) & v2) send = true;
                } else if (cm.compareState == 5)//in range always
                {
                    send = isInRange(value, cm.compareValue1, cm.compareValue2);
                }
                if (send)
                    sendCommand(cm);
            }
        }
    }

    /**
     * First value after connecting has no meaningful previous value, so plain comparisons are
     * used, and state 5 always sends.
     */
    private void checkFirstCommand(double value) {
        if (io.commandsList.size() > 0) {
            for (int n = 0; n < io.commandsList.size(); n++) {
                ClassCommand cm = io.commandsList.get(n);
                boolean send = false;
                if (cm.compareState == 0)//=
                {
                    if (value == cm.compareValue1) send = true;
                } else if (cm.compareState == 1)//>
                {
                    if (value > cm.compareValue1) send = true;
                } else if (cm.compareState == 2)//<
                {
                    if (value < cm.compareValue1) send = true;
                } else if (cm.compareState == 3)//in range
                {
                    boolean v1 = isInRange(value, cm.compareValue1, cm.compareValue2);
                    if (v1) send = true;
                } else if (cm.compareState == 4)//out of range
                {
                    boolean v1 = isInRange(value, cm.compareValue1, cm.compareValue2);
                    if (!v1) send = true;
                } else if (cm.compareState == 5)//always on first value
                {
                    send = true;
                }
                if (send)
                    sendCommand(cm);
            }
        }
    }

    /**
     * Periodic commands resend at most once per compareValue1 seconds (2.5 gives 2500 ms);
     * lastSendTime advances only when a command is sent.
     */
    private void checkCommandUpdate(double value) {
        long t = Calendar.getInstance().getTimeInMillis();
        for (int n = 0; n < io.commandsList.size(); n++) {
            ClassCommand cm = io.commandsList.get(n);
            long updateTimeMillis = (long) (cm.compareValue1 * 1000.0);
            boolean send = false;
            boolean checkUpdate = false;
            if (cm.compareState == 6) checkUpdate = true;
            boolean checkTime = false;
            if (t - cm.lastSendTime > updateTimeMillis) checkTime = true;
            if (checkUpdate & checkTime)
                send = true;
            if (send) {
                cm.lastSendTime = t;
                sendCommand(cm);
            }
        }
    }
    /**
     * Inclusive at both ends; returns false for every v when min > max.
     */
    boolean isInRange(double v,double min, double max){
        return (v<= max) & (v >= min );
    }
    DecimalFormat formater = null;

    /**
     * Last hide-control pin value seen; visibility is recomputed only when the pin value differs
     * from it.
     */
    double hiddenValueOld = 0.0000001;
    long oldDate = -1;
    @Override
    public void lifePulse() {
        // Value is polled from the activity's pin table on every pulse.
        ClassValueUnit valueUnit= ActivityMain.getPinValueUnit(io.serverID, io.pinMode, io.pin);
        // Multiplier applies only to real values; the no-value marker is kept unchanged.
        if(valueUnit.value != 0.0000001) displayedValue = valueUnit.value*io.multiplier;
        else displayedValue = 0.0000001;
        displayedDate = valueUnit.date;
        if (io.type == 0) {//instrument
            // Min/max updates, command checks and redraws happen only when the scaled value
            // changed.
            if(displayedValue != displayedValueOld) {//value changed
                if (valueUnit.value != 0.0000001) {
                    getMinMaxValue();
                    // displayedValueOld holds noConnectionValue from onConnect until the first value,
                    // so that value is tested with absolute conditions instead of edge conditions.
                    if(displayedValueOld ==noConnectionValue)checkFirstCommand(displayedValue);
                    else  checkCommand(displayedValue, displayedValueOld);
                }
                // A no-value reading that arrives while the connection marker is still set leaves
                // the marker in place, so the next real value still goes through
                // checkFirstCommand.
                if (valueUnit.value != 0.0000001 || displayedValueOld != noConnectionValue)
                    this.displayedValueOld=displayedValue;
                invalidate();
            }
            if(sendCommandPerSeconds)
                checkCommandUpdate(displayedValue);
        }
        else  if (io.type == 1) {//date
            // Date widgets redraw once per minute boundary, keeping relative text current.
            long currentMinute = System.currentTimeMillis() / 60000;//get time in full minutes
            if (currentMinute != lastMinuteCheck) {
                lastMinuteCheck = currentMinute;
                invalidate();
            }
        }

        // A negative hidePinMode disables hiding; otherwise the view hides outside edit mode while
        // the watched pin equals hideValue.
        if(io.hidePinMode>=0)
        {
            double value= ActivityMain.getPinValue(io.hideServerID,io.hidePinMode,io.hidePin);
            if(value!=hiddenValueOld)
            {
                if(value==io.hideValue)isHidden=true;
                else isHidden=false;
                boolean hidePin = isHidden;
                if ((!ActivityMain.editMode) & hidePin)
                    setVisibility(INVISIBLE);
                else setVisibility(VISIBLE);
                hiddenValueOld = value;
            }
        }
    }
    long lastMinuteCheck =0;
    @Override
    public void onDelete() {
        controller.deleteValueDisplay(io.ID);
        RelativeLayout layout = (RelativeLayout) this.getParent();
        layout.removeView(this);
    }
    String infoCommand = "";
    int requestCounter = 0;
    @Override
    public ArrayList<String> getInfoCommand(int serverID,int connectionType) {
                // refreshTime 0 never requests; a negative value requests once per connection
                // because onConnect resets requestCounter; 1 requests every call; n > 1 requests
                // every nth call, e.g. 3 requests on calls 1, 4 and 7. An empty infoCommand
                // returns null.
                if (serverID != io.serverID) return null;
                if (io.refreshTime == 0) return null;
                boolean add = false;
                if (io.refreshTime < 0) {
                    if (requestCounter > 0) return null;
                    else {
                        requestCounter = 1;
                        add = true;
                    }
                } else if (io.refreshTime == 1) add = true;
                else if (io.refreshTime > 1) {
                    if (requestCounter >= io.refreshTime) requestCounter = 0;
                    if (requestCounter == 0) add = true;
                    requestCounter++;
                }
                if (add) {
                    ArrayList<String> list = new ArrayList<>();
                    if (infoCommand.length()>0) {
                        list.add(infoCommand);
                        return list;
                    }
                }
        return null;
    }
    @Override
    public int getType() {
        return io.widgetType;
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // Connection marker makes the next real value use checkFirstCommand, and the other resets
        // restart hiding and request counting.
        displayedValueOld =noConnectionValue;
        hiddenValueOld = -19244;
        requestCounter = 0;
        isHidden=false;
        widgetRefreshTime=io.refreshTime;
        nextRefreshTime=0;
        oldDate = -1;
    }

    @Override
    public void onDisconnect(int serverID) {
        super.onDisconnect(serverID);

    }

    @Override
    public boolean clearServer(int serverID, int state) {
        // State 0 keeps the widget without a server and persists serverID -1, returning false; any
        // other state deletes the record and the view, returning true.
        if (serverID == io.serverID) {
            io.serverID = -1;
                if (state == 0) {controller.clearValueDisplayServerID(io.ID);
                    return  false;
                }
                else {
                    controller.deleteValueDisplay(io.ID);
                    onDelete();
                    return  true;
                }

        }
        return false;
    }
    /**
     * Compared against displayedValueOld to detect the first value after onConnect.
     */
    static final double noConnectionValue=0.097839797;

    @Override
    public void setViewOrder(int viewOrder, ClassDatabase db) {
        io.viewOrder = viewOrder;
        db.updateValueDiasplay_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        // Record is inserted with panelID 0, then io's own panelID is restored.
        int panelID = io.panelID;
        io.panelID = 0;
        db.insertValueDisplay(io);
        io.panelID = panelID;
    }
    @Override
    public View cloneOfWidget(ClassDatabase db) {
        // Copy is assigned to the active panel and inserted; a failed clone or insert returns
        // null, otherwise a new view is built around the stored copy.
        ClassComponentValueDisplay clone=null;
        try {
            clone=(ClassComponentValueDisplay) io.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        clone.panelID= ActivityMain.getActivePanelID();
        long newID= db.insertValueDisplay(clone);
        if(newID>0) {
            clone.ID=(int)newID;
        }
        else return  null;
        return new CustomView_valueDisplay(context_, clone);
    }
    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        (new Class_IO_settings(context_)).showDialogValueDisplaySetting(this);
    }
}
