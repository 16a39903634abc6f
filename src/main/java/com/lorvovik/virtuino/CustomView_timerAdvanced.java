/*
 * Shows one timer widget on a dashboard panel: it draws the elapsed time in a seven-segment style
 * font and switches an output pin according to one of eleven timer behaviours selected by io.type.
 * Each lifePulse call first reads the disable, pause, user-dialog and input pins and turns the
 * input into the boolean inputEnable through isOn. checkTime then hands control to the state
 * machine for the current mode. That method finds edges by comparing inputEnable with
 * inputEnableStored, measures timeNow against startTime1/startTime2 and the two limits, calls
 * sendCommandToArduino on transitions, and lets checkCommand fire the configured ClassCommand
 * entries whose time thresholds were crossed since the previous pulse. In edit mode, touches
 * select the view, drag it on the grid and open settings on a short tap; otherwise a long hold or
 * a pin value of 1 opens a dialog that rewrites the limits in io and in the database.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomView_timerAdvanced extends CustomView_base implements  android.view.View.OnClickListener {
    /**
     * Widget settings (position, size, pins, limits, command list); drags and the user dialogs
     * write back into it, and the database calls persist the same values.
     */
    public ClassComponentTimerAdvanced io;
    private Context context_;
    private Paint paint, paintFrame;
    Resources res;
    Bitmap bitmap_no_server;
    Bitmap modifyIcon;
    /**
     * Text anchor computed by initPaints: textX follows io.align and textY is the vertically
     * centred baseline.
     */
    double textX,textY;
    double hoursX, minColonX, minutesX, secColonX, secondsX;
    /**
     * Drawing size in pixels taken from io.sizeX/io.sizeY and clamped to at least 5 in
     * setSettings.
     */
    int DX,DY;
    /**
     * Wall-clock millisecond at which phase 1 / phase 2 started; resuming from a pause moves these
     * forward so that the paused span is not counted.
     */
    long startTime1,startTime2;
    /**
     * runTimeN is the elapsed milliseconds of a phase and runTimeNLimit its length in
     * milliseconds; runTimeNStored is the elapsed value at the previous pulse, which checkCommand
     * needs in order to detect a threshold crossing.
     */
    long runTime1, runTime2 ,runTime1Limit,runTime2Limit,runTime1Stored,runTime2Stored;
    boolean pushIsActive=false;
    private double x0, y0,dX,dY;
    int timerStatus ;
    int pulseStatus;
    /**
     * pauseTimeState is true while the pause pin reads 1; pauseTimeStateStored is the moment the
     * pause began, used to credit the elapsed time back on resume.
     */
    boolean pauseTimeState=false;
    long pauseTimeStateStored=0;
    private double inputPinvalueStored=0.0000001;//initialize here to call the "isOn" method for the first time
    boolean isPushed=false;
    /**
     * In edit mode, a touch released sooner than this many milliseconds after ACTION_DOWN opens
     * the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    long lastDownButtonTime=0;
    /**
     * Set by setSettings: the first flag enables opening the user dialog by a 4 second hold, the
     * second enables opening it when the user-dialog pin changes to 1.
     */
    boolean showUserDialogByLoangClick=false;
    boolean showUserDialogByPin=false;
    long timeNow,timeOld;
    long startingTimePoint=0;
    long runningTime=0;
    double randomTime1=10, randomTime2=10;
    int inputServertype=0,outputServertype=0,disabledServertype=0,pauseServertype=0,showUserDialogServertype=0;
    /**
     * inputEnable is the latest isOn result; inputEnableStored is the value the mode methods last
     * acted on, and a difference between them marks a rising or falling edge.
     */
    boolean inputEnable=false;
    boolean inputEnableStored=false;
    /**
     * Whether phase 1 / phase 2 is currently counting; onDraw uses time2IsRunning to pick which
     * elapsed time to show.
     */
    boolean time1IsRunning=false;
    boolean time2IsRunning=false;
    /**
     * Last user-dialog pin value seen, so the dialog opens on a change to 1 and not on every pulse
     * while the pin stays 1.
     */
    int showUserDialogPinValueStored=0;
    /**
     * Starts at a value other than 0, so even when the disable pin is unused (getHiddenValue
     * returns 0) the first lifePulse still runs the visibility branch.
     */
    int hiddenState=-44567230;
    /**
     * Last pause pin value seen; lifePulse acts only when the pin value changes.
     */
    int pausePinValueStored=0;
    /**
     * Description strings built in setSettings for the input, user-dialog, disable and pause pins
     * and returned by getInfoCommand.
     */
    String infoCommandInput="",infoCommandUser="",infoCommandDisabled="",infoCommandPause="";
    /**
     * Time of the last ACTION_DOWN in edit mode, compared against startMoveDelay before dragging
     * and against MAX_CLICK_DURATION on release.
     */
    long startClickTime=0;

    /**
     * The view is made clickable and registered as its own click listener. Paints and bitmaps must
     * exist before setSettings runs, because setSettings scales bitmap_no_server and rebuilds the
     * text paint.
     */
    public CustomView_timerAdvanced(Context context, ClassComponentTimerAdvanced io_) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io = io_;
        context_=context;
        res = getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        // Out of memory while decoding leaves the bitmap null; onDraw checks for null and skips
        // the icon rather than failing.
        try {
            bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(), R.drawable.icon_server_error);
        }catch (java.lang.OutOfMemoryError e){bitmap_no_server=null;}
        try {
            modifyIcon = BitmapFactory.decodeResource(context_.getResources(), R.drawable.modify_icon);
        }catch (java.lang.OutOfMemoryError e){modifyIcon=null;}
        // Applies position, size, paints, limits and dialog flags from io; runningTime is then
        // cleared separately.
        setSettings();
        runningTime=0;
    }

    @Override
    public void setSettings() {
        this.setX((float) io.x);
        this.setY((float) io.y);
        ClassDatabase db=new ClassDatabase(context_);
        inputServertype=db.getServerType(io.inputPinServerID);
        outputServertype=db.getServerType(io.outputPinServerID);
        disabledServertype=db.getServerType(io.disableServerID);
        pauseServertype=db.getServerType(io.pauseServerID);
        showUserDialogServertype=db.getServerType(io.userDialogServerID);
        DX = io.sizeX;
        DY = io.sizeY;
        // Guards against tiny or zero sizes, e.g. sizeX 0 becomes 5, which keeps the text size and
        // icon scaling positive.
        if (DX<5) DX=5;
        if (DY<5) DY=5;
        // the layout is never smaller than the minimum view size, the drawing keeps DX/DY
        int viewDX = DX < ActivityMain.minViewDX ? ActivityMain.minViewDX : DX;
        int viewDY = DY < ActivityMain.minViewDY ? ActivityMain.minViewDY : DY;
        // Layout uses the enlarged viewDX/viewDY, while the text and icon are sized from DX/DY, so
        // a small timer gets a larger touch area without larger text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewDX, viewDY);
        this.setLayoutParams(params);
        // Scales the no-server icon to a square one third of DY, e.g. DY 60 gives 20x20; each call
        // to setSettings scales the bitmap it left last time.
        if (bitmap_no_server != null)try {
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY/3, DY/3, false);
        }catch (java.lang.OutOfMemoryError e){bitmap_no_server=null;}
        initPaints();
        // io.time1/io.time2 are seconds and the limits are milliseconds, e.g. 2.5 becomes 2500;
        // any fraction of a millisecond is truncated by the cast.
        runTime1Limit=(long)(io.time1*1000);
        runTime2Limit=(long)(io.time2*1000);

        // Both flags are cleared first so that turning off the user dialog in settings also
        // removes an earlier enabled state.
        showUserDialogByLoangClick=false;
        showUserDialogByPin=false;
        // userDialogShowState 0 selects the long hold; 1 selects the pin, but only when a pin mode
        // of 0 or above is configured.
        if(io.allowUserTimer1==1){
            if(io.userDialogShowState==0) showUserDialogByLoangClick=true;
            else if((io.userDialogShowState==1)&(io.userDialogPinMode>=0)) showUserDialogByPin=true;
        }
        // Permission for timer 2 matters only for the two-phase types 2, 7, 8 and 9, which are the
        // ones that use runTime2Limit.
        if( (io.allowUserTimer2==1) &&
            ((io.type==2) || (io.type==7) || (io.type==8) || (io.type==9)))
        {
            if(io.userDialogShowState==0) showUserDialogByLoangClick=true;
            else if((io.userDialogShowState==1)&(io.userDialogPinMode>=0)) showUserDialogByPin=true;
        }
        // Each string is empty when nothing applies, and getInfoCommand skips empty strings.
        infoCommandInput=ActivityMain.getInfoCommandByPinMode(io.inputPinMode,io.inputPin);
        infoCommandUser=ActivityMain.getInfoCommandByPinMode(io.userDialogPinMode,io.userDialogPin);
        infoCommandDisabled=ActivityMain.getInfoCommandByPinMode(io.disablePinMode,io.disablePin);
        infoCommandPause=ActivityMain.getInfoCommandByPinMode(io.pausePinMode,io.pausePin);

        invalidate();
    }

    /**
     * Text height equals DY, so the digits fill the widget height; the font comes from the app
     * assets, and io.align picks both the Paint alignment and the matching anchor x.
     */
    public void initPaints()
    {
        paint = new Paint();
        paint.setTextSize(DY);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(io.textColor);
        Typeface tf = Typeface.createFromAsset(context_.getAssets(), "fonts/digital-7 (mono).ttf");
        paint.setTypeface(tf);
        switch (io.align) {
            case 0:
                paint.setTextAlign(Paint.Align.CENTER);
                textX=DX*0.5;
                break;
            case 1:
                paint.setTextAlign(Paint.Align.LEFT);textX=0;
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);textX=DX;
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                textX=DX*0.5;
        }
        Rect r = new Rect();
        // Measures "0g" so the bounds include a descender; exactCenterY is negative above the
        // baseline, so subtracting it centres the glyphs vertically, e.g. DY 60 with bounds top
        // -44 and bottom 12 gives centre -16 and textY 30+16=46. DY/2 is integer division, so DY
        // 61 uses 30.
        paint.getTextBounds("0g", 0, 2, r);
        textY = (DY / 2) - r.exactCenterY();
    }
    /**
     * Splits milliseconds into hours, minutes and seconds and then drops leading units based on
     * io.textFormat: 0 always shows H:MM:SS, 1 shows at least MM:SS, and any other value shows
     * only SS until minutes or hours are nonzero. Examples: 3723456 ms gives "1:02:03"; 65000 ms
     * with textFormat 2 gives "01:05"; 5000 ms gives "05". Hours are not zero-padded.
     */
    private String getFormatedTime(long timeInMilisec, boolean useMiliSec)
    {
        String secondsStr="",minutesStr="00",hourStr="00";
        int sec= (int) (timeInMilisec%1000);
        int tmpTime= (int) (timeInMilisec/1000);
        int hours =tmpTime/3600;
        tmpTime= (int) (tmpTime-(hours*3600));
        int minutes =tmpTime/60;
        int seconds =tmpTime-(minutes*60);
        hourStr=""+hours+":";
        minutesStr=(minutes<10 ? "0":"")+minutes+":";
        secondsStr=(seconds<10 ? "0":"")+seconds;
        // Adds tenths of a second when requested, e.g. sec 456 adds ".4"; onDraw passes false.
        if(useMiliSec) secondsStr+="."+(sec/100);
        // Hours forces the longest form, even when textFormat asks for a shorter one, so time is
        // never hidden.
        if((hours>0)||(io.textFormat==0))
        {
            secondsStr=hourStr+minutesStr+secondsStr;
        }
        else  if((minutes>0)||(io.textFormat==1))
        {
            secondsStr=minutesStr+secondsStr;
        }
        return secondsStr;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            long time = 0;
            switch (io.type) {
                case 0: {
                    time = runTime1;
                }
                break;
                case 1: {
                    time = runTime1;
                }
                break;

                case 8: {
                    if (time2IsRunning) time = runTime2;
                    else time = runTime1;
                }
                break;
                case 9: {
                    if (time2IsRunning) time = runTime2;
                    else time = runTime1;
                }
                break;

                case 10: {
                    time = runTime1;
                }
                break;

                case 3: {
                    time = runTime1;
                }
                break;

                case 4: {
                    time = runTime1;
                }
                break;

                case 2: {
                    if (time2IsRunning) time = runTime2;
                    else time = runTime1;
                }
                break;

                case 5: {
                    time = runTime1;
                }
                break;

                case 7: {
                    if (time2IsRunning) time = runTime2;
                    else time = runTime1;

                }
                break;

                case 6: {
                    time = runTime1;
                }
                break;

            }
            // Clamped so the formatter never receives a negative duration.
            if (time < 0) time = 0;
            String timeStr = getFormatedTime(time, false);
            canvas.drawText(timeStr, (float) textX, (float) textY, paint);

            // A server ID below 1 means the input pin has no server, so the error icon is drawn in
            // the top left corner.
            if ((io.inputPinServerID < 1) && (bitmap_no_server != null)) {
                canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
            }

            // In edit mode a one-pixel frame is drawn on all four edges, red when this view's
            // index in the parent matches ActivityMain.selectedView and white otherwise.
            if (ActivityMain.editMode) {
                // Assumes the parent is a RelativeLayout; any exception in the drawing block is
                // swallowed, leaving whatever was already drawn.
                int i = ((RelativeLayout) this.getParent()).indexOfChild(this);
                if ( ActivityMain.selectedView == i)
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                //top
                canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame);
                //right
                canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, paintFrame);
                //bottom
                canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paintFrame);
                //left
                canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);
            }
        }catch (Exception e){}


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Remembers when and where the finger went down; the offset x0/y0 keeps the
                    // grab point under the finger while dragging.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                        if(!isPushed) {
                            isPushed = true;
                        }
                        x0 = event.getX();
                        y0 = event.getY();
                        ActivityMain.setSelectedView(this);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Movement is ignored until startMoveDelay has passed, so a quick tap does not
                    // move the view.
                    if( clickDuration > startMoveDelay)
                    {
                        dX = event.getX() + getX() - x0;
                        dY = event.getY() + getY() - y0;
                        // Snaps down to the grid, e.g. gridSize 10 and dX 37 gives 30.
                        dX = Math.floor(dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = Math.floor(dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // Keeps the right edge inside the parent on a grid line, e.g. parent width
                        // 400 and view width 120 with gridSize 10 gives 280.
                        if (dX + this.getWidth() > ((View) this.getParent()).getWidth()) {
                            dX = (((int) (((View) this.getParent()).getWidth() - this.getWidth())) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        }
                        if (dY < 0) dY = 0;
                        // The position is written to io at once so later saves use it; the
                        // database update happens on ACTION_UP.
                        io.x = dX;
                        io.y = dY;
                        // A zero-duration animation moves the view immediately.
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // On release the panel height is recalculated and the final position is stored
                    // in the database before the tap check.
                    ActivityMain.reCalculatePanelHeight(-1);
                    new ClassDatabase(context_).updateTimerAdvancedPosition(io.ID,getX(),getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    if( clickDuration < MAX_CLICK_DURATION)
                    {
                        Class_IO_settings dialog = new Class_IO_settings(context_);
                        dialog.showDialogTimerAdvanced_setting(this,this.io.type);
                    }
                    break;
                }
            }
            // Stops the scrolling panel container from intercepting the gesture, so drags move the
            // widget instead of scrolling.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else{
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                        // The user dialog opens only if the finger is still down after 4000 ms;
                        // mLongPressed checks isPushed, and ACTION_UP or ACTION_CANCEL removes the
                        // pending callback.
                        if(showUserDialogByLoangClick)
                            handler.postDelayed(mLongPressed, 4000);
                        isPushed = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    handler.removeCallbacks(mLongPressed);
                    isPushed = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:{
                    handler.removeCallbacks(mLongPressed);
                    isPushed = false;
                }
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * Created on the thread that builds the view, so mLongPressed runs on that same thread and can
     * show a dialog.
     */
    final Handler handler = new Handler();
    /**
     * Shows the dialog only if the press is still active and no dialog from this view is open,
     * then clears isPushed so one hold opens one dialog.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            if(isPushed) {
                if(!dialogIsShown)
                    showUserDialogSelector();
                isPushed=false;
            }
        }
    };
    /**
     * Writes the 0/1 output state to the output pin, sending both the number and its text form;
     * output pin modes outside the listed five are ignored, so no pin is written.
     */
    private void sendCommandToArduino(int onOff_command) {
        switch (io.outputPinMode) {
            case 100:
            case 300:
            case 500:
            case 1001:
            case 1002: {
                ActivityMain.setPinValue(io.outputPinServerID, io.outputPinMode, io.outputPin, onOff_command,onOff_command+"");
            }
            break;
            default:
                break;
        }
    }
    /**
     * Runs one configured command. valueSetState 0 writes commandValue, 1 adds it to the current
     * pin value, and 2 subtracts it; the result is sent only if it stays within limitUp or
     * limitDown. Example: current 8, step 3, limitUp 10 gives 11, so nothing is sent. A negative
     * valueSetState skips the command entirely.
     */
    private void sendCommand(ClassCommand iG) {
        double command_value = iG.commandValue;
        if (iG.valueSetState >= 0) {
            boolean executeCommand = false;
            switch (iG.valueSetState) {
                case 0:
                    executeCommand = true;//set value
                    command_value = iG.commandValue;
                    break;
                case 1: {
                    command_value = ActivityMain.getPinValue(iG.serverID, iG.pinMode, iG.pin) + iG.commandValue;//Increase value
                    if (command_value <= iG.limitUp) executeCommand = true;
                }
                break;
                case 2: {
                    command_value = ActivityMain.getPinValue(iG.serverID, iG.pinMode, iG.pin) - iG.commandValue;
                    if (command_value >= iG.limitDown) executeCommand = true;
                }
                break;
                default:
                    executeCommand = false;
                    break;
            }
            if (!executeCommand)
                return;
            if (executeCommand) {
                // Pin modes 300, 500 and 1002 receive a rounded whole number (e.g. 4.6 becomes 5);
                // modes 100 and 1001 receive the double unchanged; any other mode returns without
                // sending.
                switch (iG.pinMode) {
                    case 300:
                    case 500:
                    case 1002: {
                        long command=(Math.round(command_value));
                        ActivityMain.setPinValue(iG.serverID, iG.pinMode, iG.pin, command,command+"");
                    }
                    break;
                    case 100:
                    case 1001: {
                        ActivityMain.setPinValue(iG.serverID, iG.pinMode, iG.pin, command_value, ActivityMain.doubleToString(command_value));
                    }
                    break;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Turns the raw input value into on/off according to inputPinOnState. Mode 1 includes
     * equality, and modes 3 and 4 use both bounds; for example, with value1 10 and value2 20, mode
     * 3 gives true for 15 and 20 and false for 21. An unknown state returns false.
     */
    boolean isOn(double value){
        switch (io.inputPinOnState) {
            case 0://when equal
                return (value == io.inputPinValue1);
            case 1: //when greater than
                return (value >= io.inputPinValue1);
            case 2: //when smaller than
                return (value < io.inputPinValue1);
            case 3://when is between value1 and value2
                return (value >= io.inputPinValue1) & (value <= io.inputPinValue2);
            case 4://when is outside value1 and value2
                return (value < io.inputPinValue1) || (value > io.inputPinValue2);
        }
        return false;
    }

    private int  getHiddenValue() {
        // Pin mode -1 means no disable pin, which yields 0 and keeps the view visible; otherwise
        // the value is truncated, so 1.9 counts as 1.
        if(io.disablePinMode==-1)return 0;
        return (int) ActivityMain.getPinValue(io.disableServerID,io.disablePinMode,io.disablePin);

    }
    private int getPauseValue()
    {
        // Pin mode -1 means no pause pin, so the timer is never paused; readings are truncated to
        // int like the disable pin.
        if(io.pausePinMode==-1) return 0;
        return (int) ActivityMain.getPinValue(io.pauseServerID,io.pausePinMode,io.pausePin);
    }

    private double getInputValue(){
        return  ActivityMain.getPinValue(io.inputPinServerID, io.inputPinMode, io.inputPin);
    }
    /**
     * The reading is truncated to int before being returned as a double, so 1.7 becomes 1.0.
     */
    private double getShowUserDialogPinValue(){
        return  (int) ActivityMain.getPinValue(io.userDialogServerID, io.userDialogPinMode, io.userDialogPin);
    }
    @Override
    public void lifePulse() {
        timeNow = System.currentTimeMillis();
        int hiddenValue = getHiddenValue();
        // Visibility is applied only when the disable value changes; a value of 1 hides the view,
        // but in edit mode it stays visible so it can still be selected.
        if(hiddenValue !=hiddenState){
            if( hiddenValue ==1) isHidden=true;
            else isHidden=false;
            if(isHidden & (!ActivityMain.editMode)) this.setVisibility(View.INVISIBLE);
            else this.setVisibility(View.VISIBLE);
            hiddenState= hiddenValue;
            invalidate();
        }

        int pauseValue = getPauseValue();
        if(pauseValue !=pausePinValueStored){
            if( pauseValue == 1)
            {
                // Records the start of the pause only on the first change to 1, so a repeated 1
                // does not reset the pause start.
                if(!pauseTimeState){
                    pauseTimeStateStored = timeNow;
                }
                pauseTimeState=true;
            } else // if pause state change to off then we need to add the paused time to the overall active time
            {
                // Resuming shifts the start of the running phase by the paused span: startTime1
                // 1000, paused at 4000, resumed at 9000 keeps elapsed 3000, so startTime1 becomes
                // 9000-3000=6000. Only phase 2 is shifted when it is running; otherwise phase 1
                // is.
                if(pauseTimeState){
                    if(time2IsRunning) {
                        long stopTime2=pauseTimeStateStored-startTime2;
                        startTime2 = timeNow - stopTime2;
                    }
                    else {
                        long stopTime1 = pauseTimeStateStored - startTime1;
                        startTime1 = timeNow - stopTime1;
                    }
                }
                pauseTimeState=false;                
            }
            pausePinValueStored= pauseValue;
        }


        // The stored value updates on every change even if a dialog is already open, so the pin
        // must leave 1 and return to 1 to open the dialog again.
        if(showUserDialogByPin){
            int showUserDialogPinValue = (int ) getShowUserDialogPinValue();
            if(showUserDialogPinValue !=showUserDialogPinValueStored){
                if( (showUserDialogPinValue ==1)&(!dialogIsShown))  showUserDialogSelector();

                showUserDialogPinValueStored= showUserDialogPinValue;
            }
        }
        double inputPinValue = getInputValue();
        // isOn is evaluated only when the raw input value changes, so inputEnable keeps its last
        // result until the value moves; onConnect resets the stored value to force a fresh
        // evaluation.
        if(inputPinValue !=inputPinvalueStored){
            if(isOn(inputPinValue)) inputEnable=true;
            else inputEnable=false;
            inputPinvalueStored= inputPinValue;
        }
        checkTime();
        timeOld =timeNow;
    }

    /**
     * Set while a single-timer dialog is open; it stops the long hold and the pin from opening a
     * second dialog.
     */
    boolean dialogIsShown=false;
    /**
     * Single-phase types get the timer 1 dialog. The two-phase types 2, 7, 8 and 9 get the
     * combined dialog when both timers are user-editable, otherwise the dialog for whichever timer
     * is allowed.
     */
    private void showUserDialogSelector() {
        if(  (io.type!=2) && (io.type!=8) && (io.type!=9) && (io.type!=7)    ){
            showUserDialog1(0);
        }else{
            if((io.allowUserTimer1==1) & (io.allowUserTimer2==1)) showUserDialog2();
            else {
                if(io.allowUserTimer1==1) showUserDialog1(0);
                else  if(io.allowUserTimer2==1) showUserDialog1(1);
            }
        }

    }
    /**
     * Edits one limit through hour/minute/second arrows. timeIndex 1 edits timer 2 and any other
     * value edits timer 1. The edit buffers hours_, minutes_ and seconds_ are fields shared with
     * showUserDialog2, so they are reloaded from the current limit each time the dialog opens.
     */
    public void showUserDialog1(final int timeIndex){
        dialogIsShown=true;
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_timer_value_delay_on);

        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);
        TextView TV_info = (TextView) dialog.findViewById(R.id.TV_info);
        ImageView IV_arrow_up1 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_arrow_up2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_arrow_up3 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_arrow_down1 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_arrow_down2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_arrow_down3 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);

        TV_info.setText(timeIndex==1 ? io.allowUserTimer2Text : io.allowUserTimer1Text);

        long timeToSet;
        if(timeIndex==1) timeToSet=runTime2Limit;
        else timeToSet=runTime1Limit;
         // Splits the current limit in milliseconds into the three edit fields, e.g. 3723000 gives
         // 1, 2, 3.
         TimeHoursMinutesSeconds tHMS= new TimeHoursMinutesSeconds(timeToSet);
        hours_=tHMS.hours;
        minutes_=tHMS.minutes;
        seconds_=tHMS.seconds;
        TV_hours.setText(((hours_<10)?"0":"")+hours_ + "");
        TV_minutes.setText(((minutes_<10)?"0":"")+(minutes_ ) + "");
        TV_seconds.setText(((seconds_<10)?"0":"")+(seconds_ ) + "");

        // Hours grow without an upper bound and stop at 0 going down; minutes and seconds wrap 59
        // to 0 and 0 to 59.
        IV_arrow_up1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours_++;
                TV_hours.setText(hours_ + "");
            }
        });
        IV_arrow_down1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours_--;
                if (hours_ < 0 ) hours_ =0;
                TV_hours.setText(hours_ + "");
            }
        });
        IV_arrow_up2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes_++;
                if (minutes_ >= 60) minutes_ = 0;
                if (minutes_ < 10) TV_minutes.setText("0" + minutes_);
                else TV_minutes.setText("" + minutes_ );
            }
        });
        IV_arrow_down2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes_--;
                if (minutes_ < 0) minutes_ = 59;
                if (minutes_ < 10) TV_minutes.setText("0" + (minutes_ ));
                else TV_minutes.setText("" + minutes_ );
            }
        });
        IV_arrow_up3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                seconds_++;
                if (seconds_ == 60) seconds_ = 0;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText("" + seconds_ );
            }
        });
        IV_arrow_down3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seconds_--;
                if (seconds_ == -1) seconds_ = 59;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText("" + seconds_ );
            }
        });

        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the fields to whole seconds, stores that in io and the database, then
                // scales to milliseconds for the running limit, e.g. 1h 2m 3s gives 3723 and
                // 3723000; the change affects a running phase from the next pulse.
                ClassDatabase db=new ClassDatabase(context_);
                if(timeIndex==0){
                    runTime1Limit=(hours_*3600)+(minutes_*60)+seconds_;
                    io.time1=runTime1Limit;
                    runTime1Limit=runTime1Limit*1000;
                    db.updateTime1_advanced(io.ID,io.time1);
                }else {
                    runTime2Limit=(hours_*3600)+(minutes_*60)+seconds_;
                    io.time2=runTime2Limit;
                    runTime2Limit=runTime2Limit*1000;
                    db.updateTime2_advanced(io.ID,io.time2);
                }
                invalidate();
                dialog.dismiss();
                // The flag is cleared both on confirm and on cancel so the dialog can be opened
                // again.
                dialogIsShown=false;
            }
        });
        TV_setTime.setOnTouchListener(PublicVoids.textViewTouchListener);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogIsShown=false;
            }
        });
    }
    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping the fraction, e.g.
     * 3723999 gives 1, 2, 3; hours are not limited to 24.
     */
    private class TimeHoursMinutesSeconds{
        int hours, minutes, seconds;
        TimeHoursMinutesSeconds(long timeInMilisec){
            long tmpTime= timeInMilisec/1000;
            hours =(int) (tmpTime/3600);
            tmpTime=tmpTime-(hours*3600);
            minutes =(int) (tmpTime/60);
            seconds =(int) (tmpTime-(minutes*60));
        }
    }

    /**
     * Edit buffers for the user dialogs; the fields ending in 2_ hold timer 2 values in the
     * combined dialog.
     */
    int hours_,minutes_,seconds_,hours2_,minutes2_,seconds2_;
    /**
     * Combined dialog that edits both limits at once with the same arrow rules as showUserDialog1
     * and saves both limits on confirm.
     */
    public void showUserDialog2()        {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_advanced_user2);

        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);
        final TextView TV_hours2 = (TextView) dialog.findViewById(R.id.TV_time1_2);
        TextView TV_minutes2 = (TextView) dialog.findViewById(R.id.TV_time2_2);
        TextView TV_seconds2 = (TextView) dialog.findViewById(R.id.TV_time3_2);

        ImageView IV_arrow_up1 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_arrow_up2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_arrow_up3 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_arrow_down1 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_arrow_down2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_arrow_down3 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);

        ImageView IV_arrow_up1_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1_2);
        ImageView IV_arrow_up2_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2_2);
        ImageView IV_arrow_up3_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3_2);
        ImageView IV_arrow_down1_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1_2);
        ImageView IV_arrow_down2_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2_2);
        ImageView IV_arrow_down3_2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3_2);

        TextView TV_info = (TextView) dialog.findViewById(R.id.TV_info);
        TextView TV_info2 = (TextView) dialog.findViewById(R.id.TV_info2);
        TV_info.setText(io.allowUserTimer1Text);
        TV_info2.setText(io.allowUserTimer2Text);

        TimeHoursMinutesSeconds tHMS= new TimeHoursMinutesSeconds(runTime1Limit);
        hours_=tHMS.hours;
        minutes_=tHMS.minutes;
        seconds_=tHMS.seconds;
        TV_hours.setText(((hours_<10)?"0":"")+hours_ + "");
        TV_minutes.setText(((minutes_<10)?"0":"")+(minutes_ ) + "");
        TV_seconds.setText(((seconds_<10)?"0":"")+(seconds_ ) + "");

        tHMS= new TimeHoursMinutesSeconds(runTime2Limit);
        hours2_=tHMS.hours;
        minutes2_=tHMS.minutes;
        seconds2_=tHMS.seconds;
        TV_hours2.setText(((hours2_<10)?"0":"")+hours2_ + "");
        TV_minutes2.setText(((minutes2_<10)?"0":"")+(minutes2_ ) + "");
        TV_seconds2.setText(((seconds2_<10)?"0":"")+(seconds2_ ) + "");

        IV_arrow_up1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours_++;
                TV_hours.setText(hours_ + "");
            }
        });
        IV_arrow_down1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours_--;
                if (hours_ < 0 ) hours_ =0;
                TV_hours.setText(hours_ + "");
            }
        });
        IV_arrow_up2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes_++;
                if (minutes_ >= 60) minutes_ = 0;
                if (minutes_ < 10) TV_minutes.setText("0" + minutes_);
                else TV_minutes.setText("" + minutes_ );
            }
        });
        IV_arrow_down2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes_--;
                if (minutes_ < 0) minutes_ = 59;
                if (minutes_ < 10) TV_minutes.setText("0" + (minutes_ ));
                else TV_minutes.setText("" + minutes_ );
            }
        });
        IV_arrow_up3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                seconds_++;
                if (seconds_ == 60) seconds_ = 0;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText("" + seconds_ );
            }
        });
        IV_arrow_down3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seconds_--;
                if (seconds_ == -1) seconds_ = 59;
                if (seconds_ < 10) TV_seconds.setText("0" + seconds_);
                else TV_seconds.setText("" + seconds_ );
            }
        });

         IV_arrow_up1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours2_++;
                TV_hours2.setText(hours2_ + "");
            }
        });
        IV_arrow_down1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours2_--;
                if (hours2_ < 0 ) hours2_ =0;
                TV_hours2.setText(hours2_ + "");
            }
        });
        IV_arrow_up2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes2_++;
                if (minutes2_ >= 60) minutes2_ = 0;
                if (minutes2_ < 10) TV_minutes2.setText("0" + minutes2_);
                else TV_minutes2.setText("" + minutes2_ );
            }
        });
        IV_arrow_down2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes2_--;
                if (minutes2_ < 0) minutes2_ = 59;
                if (minutes2_ < 10) TV_minutes2.setText("0" + (minutes2_ ));
                else TV_minutes2.setText("" + minutes2_ );
            }
        });
        IV_arrow_up3_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seconds2_++;
                if (seconds2_ == 60) seconds2_ = 0;
                if (seconds2_ < 10) TV_seconds2.setText("0" + seconds2_);
                else TV_seconds2.setText("" + seconds2_ );
            }
        });
        IV_arrow_down3_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seconds2_--;
                if (seconds2_ == -1) seconds2_ = 59;
                if (seconds2_ < 10) TV_seconds2.setText("0" + seconds2_);
                else TV_seconds2.setText("" + seconds2_ );
            }
        });

        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassDatabase db=new ClassDatabase(context_);
                    // Both limits are recomputed from the fields and stored in io and the
                    // database, e.g. 0h 1m 30s gives 90 seconds and a limit of 90000 ms.
                    runTime1Limit=(hours_*3600)+(minutes_*60)+seconds_;
                    io.time1=runTime1Limit;
                    runTime1Limit=runTime1Limit*1000;

                    runTime2Limit=(hours2_*3600)+(minutes2_*60)+seconds2_;
                    io.time2=runTime2Limit;
                    runTime2Limit=runTime2Limit*1000;

                    db.updateTime1_advanced(io.ID,io.time1);
                    db.updateTime2_advanced(io.ID,io.time2);
                invalidate();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs the state machine matching io.type; a type outside 0 to 10 leaves the timers unchanged.
     */
    private void checkTime() {

        switch (io.type) {
            case 0:
                checkTime_delayOn();
                break;
            case 1:
                checkTime_delayOff();
                break;
            case 8:
                checkTime_pulse1();
                break;
            case 9:
                checkTime_pulse2();
                break;
            case 10:
                checkTime_relay();
                break;
            case 3:
                checkTime_onPulse();
                break;
            case 2:
                checkTime_delayOnOff();
                break;
            case 5:
                checkTime_offPulse();
                break;
            case 7:
                checkTime_onOffPulseDelay();
                break;
            case 4:
                checkTime_onPulseIndependent();
                break;
            case 6:
                checkTime_onPulseMinDelay();
                break;

        }

    }

    /**
     * Type 0: on a rising edge it starts phase 1; after the input stays on for runTime1Limit it
     * sends 1; when the input falls it sends 0 and resets. Once the limit is reached,
     * time1IsRunning is false, so later pulses with the input still on do nothing.
     */
    private void checkTime_delayOn() {
        if ((!inputEnableStored) & inputEnable)//just turn on
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            // If the input rises while paused, the pause start is moved to this start so that
            // resuming credits zero elapsed time.
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            this.invalidate();
        } else if (inputEnable)//is already turned on
        {
            if( time1IsRunning && (! pauseTimeState)) {
                runTime1 = timeNow - startTime1;
                // Clamped so the display stops exactly at the limit and checkCommand sees the
                // limit as the last value.
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(1);
                    inputEnableStored = inputEnable;
                }
                this.invalidate();
                checkCommand(runTime1,runTime1Stored,0);
                runTime1Stored=runTime1;
            }
        } else if ((!inputEnable) & (inputEnableStored))//just turned off
        {
            // Resetting to 0 after a positive time makes compareState 0 commands fire in
            // checkCommand.
            runTime1=0;
            sendCommandToArduino(0);
            inputEnableStored = inputEnable;
            this.invalidate();
            checkCommand(runTime1,runTime1Stored,0);
            runTime1Stored=runTime1;
            time1IsRunning=false;
        }
    }

    /**
     * Type 1: a rising edge sends 1 and cancels any countdown; a falling edge starts phase 1, and
     * 0 is sent after runTime1Limit unless the input rises again first.
     */
    private void checkTime_delayOff() {
        if ((!inputEnableStored) & inputEnable)//just turn on
        {
            time1IsRunning=false;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            runTime1=0;
            runTime1Stored=0;
            this.invalidate();
        }
        else if (  inputEnableStored&(!inputEnable))//just turned off
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            this.invalidate();
        } else if ((!inputEnable)&time1IsRunning&(!pauseTimeState))//is already turned off
        {
            runTime1 = timeNow - startTime1;
            if (runTime1 >= runTime1Limit) {
                runTime1=runTime1Limit;
                time1IsRunning = false;
                sendCommandToArduino(0);
                inputEnableStored = inputEnable;
            }
            this.invalidate();
            checkCommand(runTime1,runTime1Stored,0);
            runTime1Stored=runTime1;
        }
    }
    /**
     * Type 2: phase 1 delays switching on as in type 0. On a falling edge, phase 2 starts only if
     * phase 1 had completed, and 0 is sent after runTime2Limit.
     */
    private void checkTime_delayOnOff() {
        if ((!inputEnableStored) & inputEnable)//just turn on input
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            this.invalidate();
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            time2IsRunning=false;
            runTime2=0;
            runTime2Stored=0;
        } else if ( inputEnable)//is already turned on
        {
            // Once phase 1 has finished, nothing changes until the input falls.
            if( !time1IsRunning) return;
            if( !pauseTimeState) {
                runTime1 = timeNow - startTime1;
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(1);
                    inputEnableStored = inputEnable;
                }
                this.invalidate();
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
            }
        } else if (  (!inputEnable) & (inputEnableStored))//just turned off
        {
            startTime2 = timeNow;
            runTime2=0;
            runTime2Stored=0;
            // Must be tested before runTime1 is reset just below; if the input falls before phase
            // 1 completes, phase 2 does not start and no output command is sent.
            if(runTime1>=runTime1Limit) time2IsRunning = true;
            if(pauseTimeState) pauseTimeStateStored=startTime2;
            runTime1=0;
            runTime1Stored=0;
            inputEnableStored = inputEnable;
            this.invalidate();
        } else if ((!inputEnable)&time2IsRunning&(!pauseTimeState))//is already turned off
        {
            runTime2 = timeNow - startTime2;
            if (runTime2 >= runTime2Limit) {
                runTime2=runTime2Limit;
                time2IsRunning = false;
                sendCommandToArduino(0);
                inputEnableStored = inputEnable;
            }
            this.invalidate();
            checkCommand(runTime2,runTime2Stored,1);
            runTime2Stored=runTime2;
        }
    }

    /**
     * Type 3: a rising edge sends 1 and starts phase 1; 0 is sent when the limit is reached or
     * when the input falls first, whichever comes earlier.
     */
    private void checkTime_onPulse()  {
        if ((!inputEnableStored) & inputEnable)//just turn on input
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            this.invalidate();
        } else if ( inputEnable)//is already turned on
        {
            if( !time1IsRunning) return;
            if( ! pauseTimeState) {
                runTime1 = timeNow - startTime1;
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                    inputEnableStored = inputEnable;
                }
                this.invalidate();
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
            }
        } else if ((!inputEnable) & (inputEnableStored))//just turned off
        {
            runTime1=0;
            sendCommandToArduino(0);
            inputEnableStored = inputEnable;
            this.invalidate();
            // Commands for a drop to zero fire only if the pulse was cut short, not when it had
            // already finished.
            if(time1IsRunning)  checkCommand(runTime1,runTime1Stored,0);
            runTime1Stored=runTime1;
            time1IsRunning=false;
        }
    }

    /**
     * Type 4: a rising edge starts a pulse only when none is running, and the pulse ends with 0
     * after the limit whatever the input does. inputEnableStored follows the input during the
     * pulse, so an input still on afterwards does not retrigger; a new pulse needs a new rise.
     */
    private void checkTime_onPulseIndependent() {
        if ((!inputEnableStored) & inputEnable & (!time1IsRunning))//just turn on input
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            this.invalidate();
        } else if (time1IsRunning)//is already turned on
        {
            if(! pauseTimeState) {
                runTime1 = timeNow - startTime1;
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                }
                this.invalidate();
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
                inputEnableStored = inputEnable;
            }
        } else inputEnableStored = inputEnable;
    }

    /**
     * Type 5: a falling edge sends 1 and starts phase 1, which ends with 0 after runTime1Limit; a
     * further falling edge while running restarts the pulse. Rising edges only update the stored
     * input.
     */
    private void checkTime_offPulse() {
        if ((inputEnableStored) & (!inputEnable))//just turned off
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            sendCommandToArduino(1);
            this.invalidate();
        } else //is already turned off
        {
           // While idle or paused, only the stored input is refreshed, so a later fall is still
           // seen as an edge.
           if(!time1IsRunning| pauseTimeState){inputEnableStored = inputEnable;return;}
            runTime1 = timeNow - startTime1;
            if (runTime1 >= runTime1Limit) {
                runTime1=runTime1Limit;
                time1IsRunning = false;
                sendCommandToArduino(0);
            }
            this.invalidate();
            checkCommand(runTime1,runTime1Stored,0);
            runTime1Stored=runTime1;
            inputEnableStored = inputEnable;
        }
    }
    /**
     * Type 6: a rising edge sends 1 and starts a minimum-on period. A fall before the period ends
     * leaves the output at 1 until the limit, then sends 0; a fall after the period sends 0 at
     * once. If the input is still on at the limit, the output stays 1.
     */
    private void checkTime_onPulseMinDelay() {
        if ((!inputEnableStored) & inputEnable)//just turn on input
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            inputEnableStored = inputEnable;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            sendCommandToArduino(1);
            this.invalidate();
        } else if ( (inputEnableStored) &(!inputEnable))//just turned off
        {
            if(!time1IsRunning) {
                runTime1=0;
                sendCommandToArduino(0);
                this.invalidate();
                checkCommand(runTime1,runTime1Stored,0);
                runTime1Stored=runTime1;
            }
            inputEnableStored = inputEnable;
        } else {
            if(!time1IsRunning | pauseTimeState){inputEnableStored = inputEnable;return;}
            runTime1 = timeNow - startTime1;
            if (runTime1 >= runTime1Limit) {
                runTime1=runTime1Limit;
                time1IsRunning = false;
                if(!inputEnable)  sendCommandToArduino(0);
            }
            this.invalidate();
            checkCommand(runTime1,runTime1Stored,0);
            runTime1Stored=runTime1;
            inputEnableStored = inputEnable;
        }
    }


    /**
     * Type 7: a rising edge sends 1 for phase 1, which ends with 0 after runTime1Limit. A falling
     * edge ends phase 1 early if needed and starts phase 2 with 1, which ends with 0 after
     * runTime2Limit.
     */
    private void checkTime_onOffPulseDelay() {
               if ((!inputEnableStored) & inputEnable)//just turn on input
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            runTime2=0;
            runTime2Stored=0;
            time2IsRunning = false;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            this.invalidate();
        }
        else if ( inputEnable)//is already turned on
        {
            if( !time1IsRunning) return;
            if( !pauseTimeState) {
                runTime1 = timeNow - startTime1;
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                    inputEnableStored = inputEnable;
                }
                this.invalidate();
                checkCommand(runTime1, runTime1Stored, 0);
                runTime1Stored = runTime1;
            }
        }
        else if ( (!inputEnable) &(inputEnableStored))//just turned off
        {
            runTime1=0;
            // Drop-to-zero commands for phase 1 fire only when the fall interrupts a running phase
            // 1.
            if(time1IsRunning) checkCommand(0,runTime1Stored,0);
            runTime1Stored=runTime1;
            time1IsRunning=false;
            startTime2 = timeNow;
            runTime2=0;
            runTime2Stored=0;
            time2IsRunning = true;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            this.invalidate();
        }
        else if ( (!inputEnable)&time2IsRunning&(!pauseTimeState))//is already turned off
        {
            runTime2 = timeNow - startTime2;
            if (runTime2 >= runTime2Limit) {
                runTime2=runTime2Limit;
                time2IsRunning = false;
                sendCommandToArduino(0);
            }
            this.invalidate();
            checkCommand(runTime2,runTime2Stored,1);
            runTime2Stored=runTime2;
            inputEnableStored = inputEnable;
        }
    }

    /**
     * Type 8: while the input is on it repeats 1 for runTime1Limit, then 0 for runTime2Limit,
     * starting with 1 on the rising edge. A falling edge sends 0 if phase 1 was running; during
     * phase 2 the output is already 0, so that phase just stops. The pause pin freezes both
     * phases.
     */
    private void checkTime_pulse1() {
        if ( inputEnable&(!inputEnableStored))//just turn on input
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            runTime2=0;
            runTime2Stored=0;
            time2IsRunning = false;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            inputEnableStored = inputEnable;
            sendCommandToArduino(1);
            this.invalidate();
        } else if (inputEnable)//is already turned on
        {
             if(pauseTimeState) return;
            if(time1IsRunning) {//time1 is running
                runTime1 = timeNow - startTime1;
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(0);
                    // checkCommand first runs with the limit to fire threshold commands; runTime1
                    // is then set to 0, so the second call just below fires the drop-to-zero
                    // commands, and runTime1Stored ends at 0 for the new cycle.
                    checkCommand(runTime1, runTime1Stored, 0);
                    inputEnableStored = inputEnable;
                    runTime1=0;
                    startTime2 = timeNow;
                    runTime2=0;
                    runTime2Stored=0;
                    time2IsRunning = true;
                }
                checkCommand(runTime1,runTime1Stored,0);
                runTime1Stored=runTime1;
                this.invalidate();
            }else if(time2IsRunning ){
                runTime2 = timeNow - startTime2;
                if (runTime2 >= runTime2Limit) {
                    runTime2 = runTime2Limit;
                    time2IsRunning = false;
                    sendCommandToArduino(1);
                    // Mirrors the phase 1 handover: threshold commands at the limit, then
                    // drop-to-zero commands after runTime2 is reset, before phase 1 restarts.
                    checkCommand(runTime2,runTime2Stored,1);
                    runTime2=0;
                    startTime1 = timeNow;
                    runTime1=0;
                    runTime1Stored=0;
                    time1IsRunning = true;
                }
                this.invalidate();
                checkCommand(runTime2,runTime2Stored,1);
                runTime2Stored=runTime2;
                inputEnableStored = inputEnable;
            }
        } else if ((!inputEnable) & (inputEnableStored))//just turned off
        {
            if(time1IsRunning) {
                sendCommandToArduino(0);
                runTime1=0;
                checkCommand(0,runTime1Stored,0);
                runTime1Stored=runTime1;
                time1IsRunning=false;
            } else {
                startTime2 = timeNow;
                runTime2=0;
                checkCommand(0,runTime2Stored,1);
                runTime2Stored=0;
                time2IsRunning=false;
            }
            inputEnableStored = inputEnable;
            this.invalidate();
        }
    }

    /**
     * Type 9: the inverse cycle of type 8. A rising edge sends 0 and runs phase 1, which ends with
     * 1; phase 2 ends with 0, and the cycle repeats while the input is on. On a fall, 0 is sent
     * only if phase 2 (output 1) was running; otherwise phase 1 just stops.
     */
    private void checkTime_pulse2() {
               if ( inputEnable&(!inputEnableStored))//just turn on input
        {
            startTime1 = timeNow;
            runTime1=0;
            runTime1Stored=0;
            time1IsRunning = true;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            startTime2 = timeNow;
            runTime2=0;
            runTime2Stored=0;
            time2IsRunning = false;
            inputEnableStored = inputEnable;
            sendCommandToArduino(0);
            this.invalidate();
        } else if (inputEnable)//is already turned on
        {
            if(pauseTimeState)return;
            if(time1IsRunning) {//time1 is running
                runTime1 = timeNow - startTime1;
                if (runTime1 >= runTime1Limit) {
                    runTime1 = runTime1Limit;
                    time1IsRunning = false;
                    sendCommandToArduino(1);
                    checkCommand(runTime1,runTime1Stored,0);
                    inputEnableStored = inputEnable;
                    runTime1=0;
                    startTime2 = timeNow;
                    runTime2=0;
                    runTime2Stored=0;
                    time2IsRunning = true;
                }
                checkCommand(runTime1,runTime1Stored,0);
                runTime1Stored=runTime1;
                this.invalidate();
            }else if(time2IsRunning ){
                runTime2 = timeNow - startTime2;
                if (runTime2 >= runTime2Limit) {
                    runTime2 = runTime2Limit;
                    time2IsRunning = false;
                    sendCommandToArduino(0);
                    checkCommand(runTime2,runTime2Stored,1);
                    runTime2=0;
                    startTime1 = timeNow;
                    runTime1=0;
                    runTime1Stored=0;
                    time1IsRunning = true;
                }
                this.invalidate();
                checkCommand(runTime2,runTime2Stored,1);
                runTime2Stored=runTime2;
                inputEnableStored = inputEnable;
            }
        } else if ((!inputEnable) & (inputEnableStored))//just turned off
        {
            if(time2IsRunning) {
                sendCommandToArduino(0);
                runTime2=0;
                checkCommand(0,runTime2Stored,1);
                runTime2Stored=runTime2;
                time2IsRunning=false;
            } else {
                runTime1=0;
                checkCommand(0,runTime1Stored,0);
                runTime1Stored=0;
                time1IsRunning=false;
            }
            inputEnableStored = inputEnable;
            this.invalidate();
        }
    }

    /**
     * Type 10: the output follows the input (1 on rise, 0 on fall), and runTime1 counts how long
     * the input has been on, with no limit; commands fire on threshold crossings and on the reset
     * at the fall.
     */
    private void checkTime_relay() {
        if ((!inputEnableStored) & inputEnable)//just turn on input
        {
            startTime1 = timeNow;
            if(pauseTimeState) pauseTimeStateStored=startTime1;
            runTime1=0;
            runTime1Stored=0;
            inputEnableStored = inputEnable;
            time1IsRunning=true;
            sendCommandToArduino(1);
            this.invalidate();
        } else if (inputEnable) {//is already turned on
            if( pauseTimeState) return;
            runTime1 = timeNow - startTime1;
            checkCommand(runTime1, runTime1Stored, 0);
            runTime1Stored = runTime1;
            this.invalidate();
        } else if ((!inputEnable) & (inputEnableStored))//just turned off
        {
            runTime1 = 0;
            checkCommand(0,runTime1Stored,0);
            runTime1Stored=0;
            time1IsRunning=false;
            inputEnableStored = inputEnable;
            sendCommandToArduino(0);
            this.invalidate();
        }
    }

    /**
     * Fires the commands for one phase (timeIndex 0 or 1) by comparing this pulse's elapsed time
     * with the previous one. compareState 0 fires when the time drops to 0 from a positive value;
     * 1 fires when compareValue1 seconds is crossed, e.g. 2.5 gives 2500, so old 2400 and new 2600
     * fire, and the next pulse (old 2600) does not. A command fires again only after the time is
     * reset. Other compareState values never fire.
     */
    private void checkCommand(long runningTime, long runningTimeOld, int timeIndex)
    {
        if(io.commandsList.size()>0){
            boolean send=false;
            ClassCommand iG;
            for (int i = 0; i < io.commandsList.size(); i++) {
                iG=io.commandsList.get(i);
                if(iG.timeIndex!=timeIndex) continue;
                send=false;
                double timeForCommand = iG.compareValue1 * 1000;
                switch (iG.compareState) {
                    case 0:
                        if(((runningTime==0)&(runningTimeOld>0))) {
                            send=true;
                            Log.d("error","===0=compareValue="+timeForCommand+"====command.timeIndex="+iG.timeIndex+"    oldTime="+runningTimeOld);
                        }
                        break;
                    case 1:
                        if((runningTime>=timeForCommand)&(runningTimeOld<timeForCommand)) {
                            send=true;
                            Log.d("error","===1=compareValue="+timeForCommand+"====command.timeIndex="+iG.timeIndex+"    oldTime="+runningTimeOld);
                        }
                        break;
                }
                if (send) {sendCommand(iG);}
            }
        }
    }


    @Override
    public void onConnect() {
        runTime1 = 0;
        runTime2 = 0;
        startTime1 = 0;
        startTime2 = 0;
        inputPinvalueStored =0.0000001;
    }

    @Override
    public void onDisconnect(int serverID) {
        // Reacts to server ID 0 or to the output pin's server by clearing timerStatus and the
        // running-time fields, then redrawing.
        if(serverID==0||(serverID==io.outputPinServerID)) {
            timerStatus=0;
            startingTimePoint=0;
            runningTime=0;
            invalidate();
        }
    }

    @Override
    public void onDelete() {
        ClassDatabase db=new ClassDatabase(context_);
        db.deleteTimerAdvanced(io.ID);
         ((RelativeLayout) this.getParent()).removeView(this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverType, int pinMOde) {
        ArrayList<String> commands=new ArrayList<>();
        if((serverType==io.inputPinServerID)&&(infoCommandInput.length()>0))commands.add( infoCommandInput);
        if((serverType==io.userDialogServerID)&&(infoCommandUser.length()>0))commands.add( infoCommandUser);
        if((serverType==io.disableServerID)&&(infoCommandDisabled.length()>0))commands.add( infoCommandDisabled);
        if((serverType==io.pauseServerID)&&(infoCommandPause.length()>0))commands.add( infoCommandPause);
        if(commands.size()>0) return  commands;
        else return null;
    }
    @Override
    public boolean clearServer(int serverID, int serverType) {
        boolean viewDeleted=false;
        if(serverID==io.inputPinServerID){
            io.inputPinServerID=-1;
            ClassDatabase db=new ClassDatabase(context_);
            db.clearTimerAdvancedServerID(io.ID);
            if(serverType==0){
                db.clearTimerAdvancedServerID(io.ID);
            }else {
                db.deleteTimerAdvanced(io.ID);
                onDelete();
                viewDeleted=true;
            }
        }
        return  viewDeleted;
    }

    @Override
    public int getServerID() {
        // The input pin's server identifies this widget's server for the rest of the app.
        return io.inputPinServerID;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        int panelID = io.panelID;
        io.panelID = 0;
        db.insertTimerAdvanced(io);
        io.panelID = panelID;
    }

    @Override
    public void setViewOrder(int viewOrder,ClassDatabase db) {
        io.viewOrder=viewOrder;
        db.updateTimerAdvanced_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        CustomView_timerAdvanced view=null;
        try {
            ClassComponentTimerAdvanced cloned =(ClassComponentTimerAdvanced) this.io.clone();
            cloned.panelID=ActivityMain.getActivePanelID();
            long id=db.insertTimerAdvanced(cloned);
            if(id>0){
                cloned.ID=(int) id;
                view=new CustomView_timerAdvanced(context_,cloned);
            }
        } catch (CloneNotSupportedException e) {
            return view;
        }
        return view;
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
        new Class_IO_settings(context_).showDialogTimerAdvanced_setting(this,this.io.type);
    }
    @Override
    public int getType() {
        return 2400;
    }
    /**
     * Both bounds are inclusive, e.g. 5 within 5..10 is true.
     */
    boolean isInRange(double value,double min,double max){
        return (value<=max)&(value>=min);
    }
}
