/*
 * Draws a programmable timer widget: a framed image with a program/manual button, a state dot, a
 * mode button and the current wall-clock time in a digital font. A one-second Runnable repaints
 * the clock. When the server object exists, the mode is automatic and the widget is enabled, it
 * also checks whether the cached next program item has come due, and if so sends that item's event
 * to the configured pin through sendCommand. Touches either drag and select the view in edit mode,
 * or in run mode drive the output by hand, flip the mode after a long hold, or open the program
 * editor after a long hold. lifePulse copies the pin and disable-pin values back into the view,
 * and every program edit is sorted, stored through ClassDatabase and followed by a new search for
 * the next scheduled item. The pieces share the io component, modeState, buttonValue, isDisabled
 * and nextTimeToCheckClassItem.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * One instance per timer component; the settings and the program list live in io, and changes to
 * position, mode, view order and program are written back through ClassDatabase as they happen.
 */
public class CustomView_progTimer extends CustomView_base implements View.OnClickListener{
    /**
     * In edit mode, a touch released within this many milliseconds of ACTION_DOWN opens the
     * settings dialog; a longer touch is treated as a drag.
     */
    private static final int MAX_CLICK_DURATION = 300;

    private SimpleDateFormat TheDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Frame images indexed by io.colorSet; every colour table here has five rows, so colorSet must
     * be 0 to 4 or setSettings and initPaints throw ArrayIndexOutOfBoundsException.
     */
    private static
    Integer timerFrameImages[]={ R.drawable.timer_frame_gray_prog,
            R.drawable.timer_frame_dark_gray_prog,
            R.drawable.timer_frame_blue_prog,
            R.drawable.timer_frame_green_prog,
            R.drawable.timer_frame_red_prog};
    /**
     * Each row is {pressed, released} for the program button; column 1 is baked into the
     * background bitmap and column 0 is drawn over it in onDraw while the button is held in
     * automatic mode.
     */
    private static
    Integer timerButtonImages[][]={
            { R.drawable.timer_button_gray_on_prog,R.drawable.timer_button_gray_off_prog},
            { R.drawable.timer_button_gray_on_prog,R.drawable.timer_button_gray_off_prog},
            { R.drawable.timer_button_gray_on_prog,R.drawable.timer_button_gray_off_prog},
            { R.drawable.timer_button_green_on_prog,R.drawable.timer_button_gray_off_prog},
            { R.drawable.timer_button_red_on_prog,R.drawable.timer_button_gray_off_prog}};
    /**
     * Same {pressed, released} layout for the button face used in manual mode (modeState 1).
     */
    private static
    Integer manualButtonImages[][]={
            { R.drawable.timer_button_manual_gray_on,R.drawable.timer_button_manual_gray_off},
            { R.drawable.timer_button_manual_gray_on,R.drawable.timer_button_manual_gray_off},
            { R.drawable.timer_button_manual_gray_on,R.drawable.timer_button_manual_gray_off},
            { R.drawable.timer_button_manual_green_on,R.drawable.timer_button_manual_gray_off},
            { R.drawable.timer_button_manual_red_on,R.drawable.timer_button_manual_gray_off}};
    /**
     * {pressed, released} images for the mode button at the right edge; the pressed image is drawn
     * only while isModePushed is true.
     */
    private static
    Integer modeButtonImages[][]={
            { R.drawable.timer_button_mode_gray_on,R.drawable.timer_button_mode_gray_off},
            { R.drawable.timer_button_mode_gray_on,R.drawable.timer_button_mode_gray_off},
            { R.drawable.timer_button_mode_gray_on,R.drawable.timer_button_mode_gray_off},
            { R.drawable.timer_button_mode_green_on,R.drawable.timer_button_mode_gray_off},
            { R.drawable.timer_button_mode_red_on,R.drawable.timer_button_mode_gray_off}};

    /**
     * {on, off} images for the state dot; off is baked into the background and on is drawn in
     * onDraw when buttonValue equals 1.
     */
    private static
    Integer timerDotImages[][]={
            { R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
            { R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
            { R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
            { R.drawable.timer_dot_green_on,R.drawable.timer_dot_green_off},
            { R.drawable.timer_dot_red_on,R.drawable.timer_dot_red_off}};
    /**
     * Clock digit colour per colorSet, applied to paint in initPaints.
     */
    private static String[] colorText={"#0B2161","#000000","#0B0B3B","#0A2A0A","#2A0A0A"};


    /**
     * Persisted component: position, size, colour set, server and pin, disable pin, program list,
     * mode, button type and hold times are all read from here.
     */
    public ClassComponentProgTimer io;

    private Context context_;
    Resources res;
    /**
     * All decoded and scaled in setSettings (bitmap_no_server is decoded in the constructor).
     * After an OutOfMemoryError any of them may be null, which is why most draw calls check for
     * null first.
     */
    Bitmap bitmap_frame,bitmap_button_ON,bitmap_button_OFF,bitmap_manual_on,bitmap_manual_off,bitmap_mode_on,bitmap_mode_off,bitmap_dot_on,bitmap_dot_off,bitmap_no_server;
    Bitmap bitmap_disabled_auto,bitmap_disabled_manual,bitmap_disabled_mode;
    Bitmap bitmapBackground;
    Paint  paintFrame;
    /**
     * Pixel geometry of the buttons and dot, derived from DX and DY in setSettings and used both
     * for drawing and for hit-testing touches.
     */
    double button_x=0,button_y=0,button_dx=0,button_mode_x=0,dot_x=0,dot_y=0,dot_dx=0;
    /**
     * DX and DY are the drawing size in pixels; the layout size may be larger when it is raised to
     * the minimum view size.
     */
    int    servertype=0,DX,DY;
    private Paint paint,nextTimePaint;
    /**
     * buttonValue is the current output shown by the dot; buttonValueOld records the last value
     * sent or read. disabledValueOld starts at 0.0000001, and lifePulse maps a reading of exactly
     * that value to 0, so the first disable-pin reading always counts as a change.
     */
    private double x0, y0, dX, dY, buttonValue=0, buttonValueOld=-1,disabledValueOld=0.0000001;
    /**
     * isDisabledOld holds the disabled state that lifePulse last acted on, so the background
     * rebuild and the resend happen only on a transition.
     */
    boolean isDisabled=false, isDisabledOld=false;

    int disabledServertype=0;
    /**
     * True while the main button is held; it selects the pressed image in onDraw and lets
     * longClickRunnable open the program dialog.
     */
    boolean isPushed=false;
    long buttonLongClickTimeStart=0;
    /**
     * Hold time in milliseconds before longClickRunnable runs for the main button, taken from
     * io.programButtonTime in seconds.
     */
    int buttonLongClickTimeMax=0;

    boolean isModePushed=false;
    long modeButtonLongClickTimeStart=0;
    int modeButtonLongClickTimeMax=0;
    /**
     * 0 means the program drives the output (automatic); 1 means the main button drives it
     * (manual). The value is stored with updateProgTimerMode.
     */
    int modeState=0;
    //timer
    int hours_,minutes_,seconds_;
    /**
     * Time preset for a newly added program item; it is updated to the time of each item saved
     * with OK.
     */
    int lastProgramHour=0,lastProgramMinute=0,lastProgramSecond=0;
    /**
     * Orders items by hour, then minute, then second; days and event are ignored, so items at the
     * same time on different days compare equal and Collections.sort keeps their order.
     */
    public static Comparator<ClassProgTimerProgramItem> programitemComparator=new Comparator<ClassProgTimerProgramItem>(){
        @Override
        public int compare(ClassProgTimerProgramItem lhs, ClassProgTimerProgramItem rhs) {
            if (lhs.hour > rhs.hour)
                return 1;
            if (lhs.hour < rhs.hour)
                return -1;
            else
            {
                if (lhs.minute > rhs.minute)
                    return 1;
                if (lhs.minute < rhs.minute)
                    return -1;
                else
                {
                    if (lhs.second > rhs.second)
                        return 1;
                    if (lhs.second < rhs.second)
                        return -1;
                    return 0;
                }
            }
        }
    };
    long timeOld = 0;

    /**
     * Text anchor positions set by initPaints; secondsX, minutesX and hoursX are right edges
     * because the paint is right-aligned.
     */
    double hoursX, minutesX, secondsX, textY, textX,minColonX,secColonX;
    /**
     * Set when the layout size equals the minimum view size in either dimension.
     */
    boolean drawFrame = false;

    /**
     * While true, tapping a list row only shows a toast and the add button stays hidden; the
     * unlock icon clears it.
     */
    boolean lockProgram = true;

    /**
     * Cached upcoming program item whose time field holds absolute epoch milliseconds. null means
     * nothing is scheduled, and getTimeEvent then never fires. It is recomputed in onConnect,
     * after each fired event and after every program change.
     */
    ClassProgTimerProgramItem nextTimeToCheckClassItem =null;
    long lastCheckedTime = -1;

    /**
     * Built once in the constructor from the output and disable pin modes, and returned by
     * getInfoCommand for the matching server.
     */
    String infoCommand="",infoCommandDisabled="";
    /**
     * One handler carries longClickRunnable for both buttons; it is posted on press and removed on
     * release, cancel or any extra finger.
     */
    private final Handler longClickHandler = new Handler();

    /**
     * Builds the view from io: loads settings and bitmaps through setSettings, starts the clock
     * loop and makes sure a program list exists.
     */
    public CustomView_progTimer(Context context, ClassComponentProgTimer io_) {
        super(context);
        // Marks the view clickable so the base View handling reached at the end of onTouchEvent
        // treats it as a clickable view.
        super.setClickable(true);
        setOnClickListener(this);
        this.io=io_;
        context_=context;

        // Resources must be fetched before setSettings, which decodes every image from them.
        res=getResources();
        bitmap_no_server=BitmapFactory.decodeResource(res,R.drawable.icon_server_error);

        paintFrame=new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        // modeState has to be set before setSettings, because getbackground (called inside it)
        // picks the auto or manual button image from it.
        modeState=io.mode;
        setSettings();

        timeOld = 0;
        // Starts the one-second tick; timeSec reposts itself each run until the field is set to
        // null in onDestroy or onDelete.
        new Handler().postDelayed(timeSec, 1000);
        // Scheduling and dialog code call io.programList.size() without a null check, so an empty
        // list replaces a null one here.
        if ( io.programList==null)
            io.programList=new ArrayList<>();
        infoCommand= ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        infoCommandDisabled= ActivityMain.getInfoCommandByPinMode(io.disabledPinMode,io.disabledPin);
    }


    long startClickTime = 0;

    /**
     * Runs once the hold delay has passed without a release; both buttons post this same Runnable,
     * and the flags show which one was held.
     */
    public Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            // Holding the mode button toggles between automatic (0) and manual (1). The background
            // is rebuilt so the main button shows the matching face, and the new mode is stored.
            if (isModePushed)
            {
                if (modeState==1)
                    modeState=0;
                else
                    modeState=1;
                isModePushed=false;
                try{bitmapBackground=getbackground();}
                catch (OutOfMemoryError e) {bitmapBackground = null;}
                (new ClassDatabase(context_)).updateProgTimerMode(io.ID,modeState);
                invalidate();
            }
            // Holding the main button opens the program editor only in automatic mode; in manual
            // mode the press itself already drove the output.
            if (isPushed&(modeState==0))
            {
                isPushed=false;
                invalidate();
                showProgramDialog();
            }
        }
    };

    /**
     * Recomputes everything derived from io: position, server types, bitmaps, sizes, paints,
     * background, hold times, visibility and accessibility text. In edit mode a widget flagged as
     * hidden stays visible so it can still be selected.
     */
    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);

        ClassDatabase database=new ClassDatabase(context_);
        servertype=database.getServerType(io.serverID);
        disabledServertype=database.getServerType(io.disabledServerID);

        // Each decode has its own catch, so an OutOfMemoryError only nulls the image that failed.
        try{bitmap_disabled_auto = BitmapFactory.decodeResource(res, R.drawable.timer_button_auto_disabled_gray);} catch (OutOfMemoryError e) {bitmap_disabled_auto = null;}
        try{bitmap_disabled_manual = BitmapFactory.decodeResource(res, R.drawable.timer_button_manual_disabled_gray);} catch (OutOfMemoryError e) {bitmap_disabled_manual = null;}
        try{bitmap_disabled_mode = BitmapFactory.decodeResource(res, R.drawable.timer_button_mode_disabled_gray);} catch (OutOfMemoryError e) {bitmap_disabled_mode = null;}

        try{bitmap_button_ON = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][0]);} catch (OutOfMemoryError e) {bitmap_button_ON = null;}
        try{bitmap_button_OFF = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][1]);} catch (OutOfMemoryError e) {bitmap_button_OFF = null;}

        try{bitmap_manual_on = BitmapFactory.decodeResource(res, manualButtonImages[io.colorSet][0]);} catch (OutOfMemoryError e) {bitmap_manual_on = null;}
        try{bitmap_manual_off = BitmapFactory.decodeResource(res, manualButtonImages[io.colorSet][1]);} catch (OutOfMemoryError e) {bitmap_manual_off = null;}

        try{bitmap_mode_on = BitmapFactory.decodeResource(res, modeButtonImages[io.colorSet][0]);} catch (OutOfMemoryError e) {bitmap_mode_on = null;}
        try{bitmap_mode_off = BitmapFactory.decodeResource(res, modeButtonImages[io.colorSet][1]);} catch (OutOfMemoryError e) {bitmap_mode_off = null;}

        try{bitmap_dot_on = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][0]);} catch (OutOfMemoryError e) {bitmap_dot_on = null;}
        try{bitmap_dot_off = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][1]);} catch (OutOfMemoryError e) {bitmap_dot_off = null;}

        try{bitmap_frame=BitmapFactory.decodeResource(res,timerFrameImages[io.colorSet]);

        } catch (OutOfMemoryError e) {bitmap_frame = null;}

        // The frame's aspect ratio sets the height. With no frame the ratio stays 1 and the widget
        // is square.
        double frame_ratio=1;
        if (bitmap_frame!=null)
            frame_ratio = (double)bitmap_frame.getWidth()/(double)bitmap_frame.getHeight();
        // Example: io.size 300 with a 400x100 frame gives ratio 4 and DY 75. Then button_dx is
        // 56.25, button_x 15, button_y 9.375, button_mode_x 237, dot_dx 15, dot_x 216 and dot_y
        // 30.
        DX = io.size;
        DY = (int)((double)DX/frame_ratio);
        // The layout is at least the minimum view size, but drawing still uses DX and DY, so a
        // small timer sits at the top-left of a larger view.
        int DX_ = DX;
        if (DX_ < ActivityMain.minViewDX) DX_ = ActivityMain.minViewDX;
        int DY_ = DY;
        if (DY_ < ActivityMain.minViewDY) DY_ = ActivityMain.minViewDY;
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(DX_,DY_);
        setLayoutParams(params);
        // True whenever either dimension ends up equal to the minimum, including a size that
        // already matched it exactly.
        if (DX_ == ActivityMain.minViewDX || DY_ == ActivityMain.minViewDY)
        {
            drawFrame = true;
        }else
            drawFrame = false;
        // Buttons are squares 75% of the height, centred vertically; the mode button reuses
        // button_y and button_dx.
        button_dx = (double)DY *0.75;

        button_x =(double) DX*0.05;
        button_y = ((double)DY -button_dx)/2.0;

        button_mode_x = DX*0.79;

        // The dot is 20% of the height, centred vertically at 72% of the width.
        dot_dx = DY*0.2;
        dot_x = DX*0.72;
        dot_y = ((double)DY -dot_dx)/2.0;

        try {
            // Scales every image to its final pixel size without filtering; an OutOfMemoryError
            // here nulls every image except bitmap_frame, which keeps whichever version it last
            // had.
            if (bitmap_frame!=null) bitmap_frame = Bitmap.createScaledBitmap(bitmap_frame, DX, DY, false);
            if (bitmap_button_ON!=null) bitmap_button_ON = Bitmap.createScaledBitmap(bitmap_button_ON, (int)button_dx, (int)button_dx, false);
            if (bitmap_button_OFF!=null) bitmap_button_OFF = Bitmap.createScaledBitmap(bitmap_button_OFF, (int)button_dx, (int)button_dx, false);
            if (bitmap_manual_on!=null) bitmap_manual_on = Bitmap.createScaledBitmap(bitmap_manual_on, (int)button_dx, (int)button_dx, false);
            if (bitmap_manual_off!=null) bitmap_manual_off = Bitmap.createScaledBitmap(bitmap_manual_off, (int)button_dx, (int)button_dx, false);
            if (bitmap_mode_on!=null) bitmap_mode_on = Bitmap.createScaledBitmap(bitmap_mode_on, (int)button_dx, (int)button_dx, false);
            if (bitmap_mode_off!=null) bitmap_mode_off = Bitmap.createScaledBitmap(bitmap_mode_off, (int)button_dx, (int)button_dx, false);
            if (bitmap_dot_on!=null) bitmap_dot_on = Bitmap.createScaledBitmap(bitmap_dot_on, (int)dot_dx, (int)dot_dx, false);
            if (bitmap_dot_off!=null) bitmap_dot_off = Bitmap.createScaledBitmap(bitmap_dot_off, (int)dot_dx, (int)dot_dx, false);
            if (bitmap_no_server!=null) bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, DY /3, DY /3, false);
            if (bitmap_disabled_auto!=null) bitmap_disabled_auto = Bitmap.createScaledBitmap(bitmap_disabled_auto, (int) button_dx, (int) button_dx, false);
            if (bitmap_disabled_manual!=null) bitmap_disabled_manual = Bitmap.createScaledBitmap(bitmap_disabled_manual, (int) button_dx, (int) button_dx, false);
            if (bitmap_disabled_mode!=null) bitmap_disabled_mode = Bitmap.createScaledBitmap(bitmap_disabled_mode, (int) button_dx, (int) button_dx, false);
        } catch (OutOfMemoryError e) {
            bitmap_button_ON=null;
            bitmap_button_OFF=null;
            bitmap_manual_on=null;
            bitmap_manual_off=null;
            bitmap_mode_on=null;
            bitmap_mode_off=null;
            bitmap_dot_on=null;
            bitmap_dot_off=null;
            bitmap_no_server=null;
            bitmap_disabled_auto=null;
            bitmap_disabled_manual=null;
            bitmap_disabled_mode=null;
        }
        // Must run before getbackground, which draws with paint.
        initPaints();
            try{bitmapBackground=getbackground();}
            catch (OutOfMemoryError e) {bitmapBackground = null;}
        // The hold times are stored in seconds and converted to milliseconds for postDelayed; for
        // example modeButtonTime 2 gives 2000 ms.
        modeButtonLongClickTimeMax=io.modeButtonTime*1000;
        buttonLongClickTimeMax=io.programButtonTime*1000;

        //Hide view
        if (!isHidden| ActivityMain.editMode) setVisibility(View.VISIBLE);
        else setVisibility(View.INVISIBLE);

        // A null description becomes empty, and an empty one falls back to the default
        // accessibility string.
        if(io.description==null) io.description="";
        String talkbackDescription=io.description;
        if (talkbackDescription.length()==0) talkbackDescription=res.getString(R.string.talkback_programmable_timer);
        setContentDescription(talkbackDescription);
    }


    /**
     * Builds the clock paint and measures the sample "00" to lay out the three digit columns, then
     * builds a smaller grey paint at a quarter of the height.
     */
    public void initPaints(){
        paint = new Paint();

        // Text height scales with the drawing height; for DY 75 the text size is about 46.9 px.
        paint.setTextSize((float) ((double) DY /1.6));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        textX=DX*0.68;

        Rect bounds=new Rect();
        String text="00";
        // The bounds are measured before the asset typeface is applied, so the column spacing
        // comes from the default typeface's metrics.
        paint.getTextBounds(text, 0, text.length(), bounds);

        int textHeight = bounds.height();
        // DY/2 is integer division, so for DY 75 the baseline is 37 plus the measured text height
        // divided by 2.2.
        textY = DY /2+textHeight/2.2;

        // With right alignment each column ends 1.1 sample widths left of the next; for a 40 px
        // sample width, minutes end at textX-44 and hours at textX-88.
        secondsX=textX;
        minutesX =secondsX-bounds.width()*1.1;
        hoursX =minutesX-bounds.width()*1.1;


        // The typeface is loaded from the assets folder on every initPaints call.
        Typeface face=Typeface.createFromAsset(context_.getAssets(), "fonts/digital-7 (mono).ttf");
        paint.setTypeface(face);

        paint.setColor(Color.parseColor(colorText[io.colorSet]));
        paint.setTextAlign(Paint.Align.RIGHT);

        nextTimePaint=new Paint();
        nextTimePaint.setColor(Color.parseColor("#444444"));
        nextTimePaint.setStrokeWidth(1);
        nextTimePaint.setTextSize(DY /4);
        nextTimePaint.setAntiAlias(true);
    }

    /**
     * Bakes the static layer (frame, released buttons, off dot) into a DX by DY ARGB_8888 bitmap
     * so onDraw only overlays pressed or on images and the time. It has to be rebuilt whenever
     * isDisabled or modeState changes, and every caller catches OutOfMemoryError and falls back to
     * no background.
     */
    public Bitmap getbackground(){
        Bitmap bitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (bitmap_frame!=null) canvas.drawBitmap(bitmap_frame, 0, 0, paint);
        // The disabled layer uses the gray disabled images, choosing the auto or manual face from
        // modeState, and always shows the dot as off.
        if (isDisabled)
        {
            canvas.drawBitmap(bitmap_disabled_mode, (float)button_mode_x, (float)button_y, paint);

            if (modeState==0)
                canvas.drawBitmap(bitmap_disabled_auto, (float)button_x, (float)button_y, paint);
            else
                canvas.drawBitmap(bitmap_disabled_manual, (float)button_x, (float)button_y, paint);

            if (bitmap_dot_off!=null) canvas.drawBitmap(bitmap_dot_off, (float)dot_x, (float)dot_y, paint);
        }else{
            if (bitmap_mode_off!=null) canvas.drawBitmap(bitmap_mode_off, (float)button_mode_x, (float)button_y, paint);

            // When enabled, automatic mode shows the program button and manual mode the manual
            // button, both released.
            if (modeState==0){
                if (bitmap_button_OFF!=null) canvas.drawBitmap(bitmap_button_OFF, (float)button_x, (float)button_y, paint);
            }else{
                if (bitmap_manual_off!=null) canvas.drawBitmap(bitmap_manual_off, (float)button_x, (float)button_y, paint);
            }


            if (bitmap_dot_off!=null) canvas.drawBitmap(bitmap_dot_off, (float)dot_x, (float)dot_y, paint);
        }

        return bitmap;
    }

    /**
     * Draws in layers: background, pressed overlays (only when enabled), the on dot, the clock,
     * the no-server icon, and in edit mode the selection frame. Any exception thrown in the body
     * is caught and ends the frame early.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
// Without a background bitmap (after an OutOfMemoryError) only the overlays and the time are
// drawn.
if (bitmapBackground!=null) canvas.drawBitmap(bitmapBackground, 0, 0, null);
            // Pressed overlays are skipped while disabled, matching onTouchEvent, which ignores
            // run-mode touches in that state.
            if (!isDisabled) {
                if (isPushed) {
                    if (modeState == 0 & bitmap_button_ON != null)
                        canvas.drawBitmap(bitmap_button_ON, (float) button_x, (float) button_y, paint);
                    else if (modeState == 1 & bitmap_manual_on != null)
                        canvas.drawBitmap(bitmap_manual_on, (float) button_x, (float) button_y, paint);
                }

                if (isModePushed) {
                    if (bitmap_mode_on != null)
                        canvas.drawBitmap(bitmap_mode_on, (float) button_mode_x, (float) button_y, paint);
                }
            }

            // The dot compares exactly with 1, so any other value, for example 0.5 read from the
            // pin, shows as off; it is drawn even when disabled.
            if (buttonValue==1) {
                if (bitmap_dot_on != null)
                    canvas.drawBitmap(bitmap_dot_on, (float) dot_x, (float) dot_y, paint);
            }



            //Paint timer
            Time atime = new Time(System.currentTimeMillis());

            // java.sql.Time wraps the current milliseconds, and its getHours, getMinutes and
            // getSeconds return local-time fields. At 9:05:07 the columns read "9", "05", "07"
            // because only minutes and seconds are zero-padded.
            int hours = atime.getHours();
            int minutes = atime.getMinutes();
            int seconds = atime.getSeconds();
            canvas.drawText((seconds<10?"0":"") + seconds, (float) secondsX, (float) textY, paint);
            canvas.drawText((minutes<10?"0":"") + minutes, (float) minutesX, (float) textY, paint);
            canvas.drawText((hours)+"", (float) hoursX, (float) textY, paint);


            // A serverID below 1 means no server is assigned (clearServer sets it to -1), and the
            // error icon, scaled to a third of the height, is drawn in the top-left corner.
            if ( io.serverID<1)
                if (bitmap_no_server!=null) canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

            if(ActivityMain.editMode)
            {
                // The selection is compared by child index in the parent; the cast to
                // RelativeLayout would throw inside the surrounding catch if the parent were
                // another type.
                int aindex = ((RelativeLayout)getParent()).indexOfChild(this);
                if(ActivityMain.selectedView == aindex)
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                else
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
                // Four edges drawn with the edit-frame stroke width; the right and bottom lines
                // are inset by one pixel so they stay inside the view.
                canvas.drawLine( 0,0,getWidth(),0,paintFrame );
                canvas.drawLine( getWidth() - 1,0,getWidth() - 1,getHeight() - 1,paintFrame );
                canvas.drawLine( 0,getHeight() - 1,getWidth() - 1,getHeight() - 1, paintFrame );
                canvas.drawLine(0,0,0,getHeight(),paintFrame);
            }
        } catch (java.lang.Exception e) {}
    }

    /**
     * In edit mode every event is consumed to select, drag and open settings. In run mode, when
     * the widget is enabled, it drives the main and mode buttons, and then falls through to the
     * base View handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(ActivityMain.editMode)
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press time serves both the drag delay and the short-tap test on release.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed)
                    {
                        isPushed = true;
                    }

                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored until the touch has lasted longer than startMoveDelay, so
                    // a quick tap does not nudge the widget.
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay)
                    {
                        // The new position is the view position plus the finger's offset since
                        // ACTION_DOWN.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // Snaps down to a multiple of gridSize: with grid 20, a dX of 57 becomes
                        // 40.
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        // Clamped at the left, right and top only; the bottom is left free, and
                        // the panel height is recomputed on release.
                        if (dX < 0) dX = 0;
                        if (dX + getWidth() > ((View) getParent()).getWidth())
                            dX = ((((View)getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // io is updated on every move so that ACTION_UP can store the final
                        // position; a zero-duration animation moves the view at once.
                        io.x = dX;
                        io.y = dY;
                        animate()
                                .x((float) dX)
                                .y((float) dY)
                                .setDuration(0)
                                .start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Recalculates the panel height and stores the position on every release,
                    // moved or not.
                    ActivityMain.reCalculatePanelHeight(-1);
                    (new ClassDatabase(context_)).updateProgTimerPosition(io.ID,getX(),getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    // A release before MAX_CLICK_DURATION counts as a tap and opens the settings
                    // dialog; a longer press counts as a drag.
                    if(clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings class_io_settings = new Class_IO_settings(context_);
                        class_io_settings.showDialogProgTimer_setting(this);
                    }
                    break;

            }
            // Stops the scrolling parent from taking over the gesture while a widget is being
            // dragged.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else
            if (!isDisabled) {

                // getActionMasked is used here so that the second-finger actions can be told apart
                // from the first-finger ones.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Hit-testing uses x only: left of the main button's right edge is the
                        // main button, right of button_mode_x is the mode button, and the gap
                        // between does nothing. For DX 300 these are x below 71.25 and x above
                        // 237.
                        if (event.getX() < button_x + button_dx) {
                            isPushed = true;
                            buttonLongClickTimeStart = System.currentTimeMillis();
                            invalidate();

                            // The hold timer is posted in both modes, but longClickRunnable opens
                            // the dialog only when modeState is 0.
                            longClickHandler.postDelayed(longClickRunnable, buttonLongClickTimeMax);

                            // In manual mode, buttonType 0 toggles the output on each press.
                            // Otherwise the press sends 1, and the release sends 0 only when
                            // buttonType is 1.
                            if (modeState == 1) {
                                if (io.buttonType == 0) {
                                    if (buttonValue == 1) buttonValue = 0;
                                    else buttonValue = 1;
                                    sendCommand();
                                } else {
                                    buttonValue = 1;
                                    sendCommand();
                                }

                            }
                        } else if (event.getX() > button_mode_x) {
                            isModePushed = true;
                            longClickHandler.postDelayed(longClickRunnable, modeButtonLongClickTimeMax);
                            modeButtonLongClickTimeStart = System.currentTimeMillis();
                            invalidate();
                        }
                        break;
                    // A second finger cancels any pending hold, so a multi-touch never flips the
                    // mode or opens the editor.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Release or cancel removes the pending hold. If the Runnable already ran,
                        // it has cleared the flag it acted on.
                        longClickHandler.removeCallbacks(longClickRunnable);
                        if (isModePushed) {
                            isModePushed = false;
                            invalidate();
                        }

                        if (isPushed) {
                            // The momentary release: only manual mode with buttonType 1 sends 0
                            // when the finger lifts.
                            if (modeState == 1 & io.buttonType == 1) {
                                buttonValue = 0;
                                sendCommand();
                            }
                            isPushed = false;
                            invalidate();
                        }

                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        longClickHandler.removeCallbacks(longClickRunnable);
                        break;
                }
            }
        // Reached in run mode whether or not the widget is disabled; edit mode returned earlier.
        return super.onTouchEvent(event);
    }
    //--------------------------------------------------------------------------


    @Override
    public void onClick(View v_) {
    }

    /**
     * Keeps the in-memory order and the stored order in step.
     */
    @Override
    public void setViewOrder(int pOrder,ClassDatabase db) {
        io.viewOrder=pOrder;
        db.updateProgTimerComponent_viewOrder(io.ID, io.viewOrder);
    }

    /**
     * Sends buttonValue to io.pin on io.serverID through ActivityMain.setPinValue, formatting it
     * by pin mode. Modes 300, 500 and 1002 round first (0.6 becomes 1.0), while 100 and 1001 send
     * the value as it is. Any other pin mode sends nothing but still updates buttonValueOld.
     */
    private void sendCommand(){
        double processedValue=buttonValue;
        String valueStr;

        switch (io.pinMode) {
            case 100:
                valueStr=ActivityMain.doubleToString(processedValue);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,processedValue,valueStr);
                break;
            case 300:
            case 500:
                processedValue=Math.round(processedValue);
                valueStr= ActivityMain.doubleToString(processedValue);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,processedValue,valueStr);
                break;
            case 1001:
                valueStr=ActivityMain.doubleToString(processedValue);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,processedValue,valueStr);
                break;
            case 1002:
                processedValue=Math.round(processedValue);
                valueStr= ActivityMain.doubleToString(processedValue);
                ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,processedValue,valueStr);
                break;
        }
            buttonValueOld=buttonValue;
    }
    //--------------------------------------------------------------------------

    private int getTimeEvent() {
        // Returns the due item's event, or -1. An item is due once the current time reaches its
        // cached absolute time. It fires only if today's flag is set in its days, where Calendar's
        // DAY_OF_WEEK 1..7 (Sunday..Saturday) maps to days[0..6]. A due item whose day flag is off
        // is replaced by a fresh search without firing. When it does fire, the caller moves the
        // cache on; this method does not.
        int eventValue = -1;
        if ((io.programList.size() > 0) & (nextTimeToCheckClassItem!=null )) {
            long timeNow = System.currentTimeMillis();
            if (timeNow >= nextTimeToCheckClassItem.time) {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if (nextTimeToCheckClassItem.days[day - 1] == 1) {
                    eventValue = nextTimeToCheckClassItem.event;
                } else {
                    nextTimeToCheckClassItem = getNextTimeToCheck();
                }
            }
            lastCheckedTime = timeNow;
        }
        return eventValue;
    }
    //--------------------------------------------------------------------------

    private ClassProgTimerProgramItem getNextTimeOfDay(int day, int hour, int minute, int second) {
        // Finds the earliest item on day index 0..6 whose time in seconds is strictly after the
        // given time. Example: at 08:00:00 (28800 s) with items at 07:00, 09:30 and 12:00, it
        // returns 09:30 (34200 s). An item at exactly the current second is not chosen. Equal
        // times keep the first item in the list. It returns null if none is found, since no item
        // reaches the 86400 start bound.
        long timeOfDay = hour * 3600 + minute * 60 + second;
        long nextTime = 24 * 3600;
        ClassProgTimerProgramItem nextItem = null;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[day] == 1) {
                long thisTimeOfDay = item.hour * 3600 + item.minute * 60 + item.second;
                if (((thisTimeOfDay > timeOfDay) & (thisTimeOfDay < nextTime))) {
                    nextItem = item;
                    nextTime = thisTimeOfDay;
                }
            }
        }
        if (nextTime < 24 * 3600)
            return  nextItem;
        return null;
    }
    //--------------------------------------------------------------------------

    private ClassProgTimerProgramItem getFirstTimeOfDay(int day) {
        // -1 marks "nothing found yet", since 0 is a valid time of day
        long nextTime = -1;
        // Picks the item with the smallest time of day among those enabled on the given day index;
        // ties keep the first item in the list, and an empty match returns null.
        ClassProgTimerProgramItem nextItem = null;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[day] == 1) {
                long thisTimeOfDay = item.hour * 3600 + item.minute * 60 + item.second;
                if (((nextTime == -1) || (nextTime > thisTimeOfDay))) {
                    nextItem = item;
                    nextTime = thisTimeOfDay;
                }
            }
        }
        return  nextItem;
    }
    //--------------------------------------------------------------------------

    private ClassProgTimerProgramItem getNextTimeToCheck() {
        // Looks later today first, then steps forward up to seven days, wrapping Saturday (7) to
        // Sunday (1) while the Calendar moves one day per step. It then writes the chosen item's
        // absolute time, with milliseconds zeroed, into its time field. Example: on Friday at
        // 22:00 with only a Monday 06:00 item, Saturday and Sunday find nothing and Monday
        // 06:00:00.000 is returned. The seventh step lands on today's weekday a week later, so an
        // item set only for today and already past gets next week's date.
        ClassProgTimerProgramItem nextItem = null;
        if (io.programList.size() == 0)
            return  nextItem;

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        nextItem = getNextTimeOfDay((day - 1), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        if (nextItem != null) {
            calendar.set(Calendar.HOUR_OF_DAY,nextItem.hour);
            calendar.set(Calendar.MINUTE,nextItem.minute);
            calendar.set(Calendar.SECOND,nextItem.second);
            calendar.set(Calendar.MILLISECOND,0);
            nextItem.time = calendar.getTimeInMillis();
        }else{
            for (int i = 0; (i < 7) & (nextItem == null); i++) {
                day = day + 1;
                calendar.add(Calendar.DAY_OF_WEEK,1);
                if (day > 7) day = 1;

                nextItem = getFirstTimeOfDay(day - 1);
                if (nextItem != null) {
                    calendar.set(Calendar.HOUR_OF_DAY,nextItem.hour);
                    calendar.set(Calendar.MINUTE,nextItem.minute);
                    calendar.set(Calendar.SECOND,nextItem.second);
                    calendar.set(Calendar.MILLISECOND,0);
                    nextItem.time = calendar.getTimeInMillis();
                }
            }
        }
        return nextItem;
    }
    //--------------------------------------------------------------------------

    private ClassProgTimerProgramItem getPreviousTimeOfDay(int day, int hour, int minute, int second) {
        // Mirror of getNextTimeOfDay: the latest item on the day strictly before the given time.
        // The -1 start and the >= 0 test let a midnight item (0 s) count. At 08:00 with items at
        // 07:00 and 09:30 it returns 07:00.
        long timeOfDay = hour * 3600 + minute * 60 + second;
        long nextTime = -1;
        ClassProgTimerProgramItem nextItem = null;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[day] == 1) {
                long thisTimeOfDay = item.hour * 3600 + item.minute * 60 + item.second;
                if (((thisTimeOfDay < timeOfDay) & (thisTimeOfDay > nextTime))) {
                    nextItem = item;
                    nextTime = thisTimeOfDay;
                }
            }
        }
        if (nextTime >=0 )
            return  nextItem;
        return null;
    }
    //--------------------------------------------------------------------------

    private ClassProgTimerProgramItem getLastTimeOfDay(int day) {
        // Latest item on the given day; 86400 marks "nothing found yet" because no real time of
        // day reaches it, and equal times keep the first match.
        long nextTime = 24 * 3600;
        ClassProgTimerProgramItem nextItem = null;
        for (int i = 0; i < io.programList.size(); i++) {
            ClassProgTimerProgramItem item = io.programList.get(i);
            if (item.days[day] == 1) {
                long thisTimeOfDay = item.hour * 3600 + item.minute * 60 + item.second;
                if (((nextTime == 24 * 3600) || (nextTime < thisTimeOfDay))) {
                    nextItem = item;
                    nextTime = thisTimeOfDay;
                }
            }
        }
        return  nextItem;
    }
    //--------------------------------------------------------------------------

    private ClassProgTimerProgramItem getPreviousTimeToCheck() {
        // Finds the most recent past program point, which is the state that should be in effect
        // now. It looks earlier today, then steps back up to seven days, wrapping Sunday (1) to
        // Saturday (7). Example: on Monday at 05:00 with only a Sunday 23:00 item, it returns that
        // item timed at yesterday 23:00. Like getNextTimeToCheck, it stores the absolute time in
        // the returned item's time field.
        ClassProgTimerProgramItem nextItem = null;
        if (io.programList.size() == 0)
            return  nextItem;

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        nextItem = getPreviousTimeOfDay((day - 1), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        if (nextItem != null) {
            calendar.set(Calendar.HOUR_OF_DAY,nextItem.hour);
            calendar.set(Calendar.MINUTE,nextItem.minute);
            calendar.set(Calendar.SECOND,nextItem.second);
            calendar.set(Calendar.MILLISECOND,0);
            nextItem.time = calendar.getTimeInMillis();
        }else{
            for (int i = 0; (i < 7) & (nextItem == null); i++) {
                day = day - 1;
                calendar.add(Calendar.DAY_OF_WEEK,-1);
                if (day < 1) day = 7;

                nextItem = getLastTimeOfDay(day - 1);
                if (nextItem != null) {
                    calendar.set(Calendar.HOUR_OF_DAY,nextItem.hour);
                    calendar.set(Calendar.MINUTE,nextItem.minute);
                    calendar.set(Calendar.SECOND,nextItem.second);
                    calendar.set(Calendar.MILLISECOND,0);
                    nextItem.time = calendar.getTimeInMillis();
                }
            }
        }
        return nextItem;
    }
    //--------------------------------------------------------------------------


    public Runnable timeSec = new Runnable() {
        // Runs once a second on the handler's thread. It always repaints for the clock, and in
        // automatic mode, when the widget is enabled and the server object exists, applies a due
        // program event. When an event fires, the next item is looked up at once; otherwise the
        // same item would still be at or before now and would fire again on the next tick. Sending
        // happens only when io.pin is 0 or more, but buttonValue changes either way. The tick is
        // reposted after each run, so checks use >= and still fire when a tick comes late.
        @Override
        public void run() {
            invalidate();

            if ( (ActivityMain.getServerByID(io.serverID)!=null) & (modeState == 0) & !isDisabled) {
                int eventValue = getTimeEvent();
                if (eventValue != -1) {
                    buttonValue = eventValue;
                    nextTimeToCheckClassItem = getNextTimeToCheck();
                    if (io.pin>=0){
                        sendCommand();
                        invalidate();
                    }
                }
            }

            if (timeSec!=null) new Handler().postDelayed(timeSec, 1000);
        }
    };

    /**
     * Each call reads the output pin back so the dot follows the device's real state, then reads
     * the disable pin and reacts to transitions. A reading of exactly 0.0000001 is treated as 0
     * for both pins.
     */
    @Override
    public void lifePulse() {
        double value = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if (value==0.0000001) value=0;
        if (value != buttonValue)
        {
            buttonValue = value;
            invalidate();
            buttonValueOld=buttonValue;
        }

        //Check disabled
        if (io.disabledPinMode>=0)
        {
            // Only done when a disable input is configured (disabledPinMode 0 or more). A value of
            // 1 disables the widget, 2 hides it, and anything else clears both; visibility is only
            // applied again when the value changes, and in edit mode the widget stays visible.
            double disabledValue = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);
            if (disabledValue==0.0000001) disabledValue=0;
            if (disabledValue != disabledValueOld)
            {
                disabledValueOld = disabledValue;
                if (disabledValue ==1) isDisabled =true; else isDisabled =false;
                if (disabledValue ==2) isHidden =true; else isHidden =false;
                //Hide view

                if (isHidden & !ActivityMain.editMode)
                    setVisibility(View.INVISIBLE);
                else setVisibility(View.VISIBLE);

            }
        }
        // On an enable or disable transition the background is rebuilt. Re-enabling in automatic
        // mode restores the most recent past program point: enabled at 10:00 with 07:00 on and
        // 22:00 off, the output becomes 1. Disabling forces 0. The result is then sent, so
        // re-enabling in manual mode, or with an empty program, resends the current value.
        if (isDisabledOld != isDisabled)
        {
            isDisabledOld  = isDisabled;
            try{bitmapBackground=getbackground();}
            catch (OutOfMemoryError e) {bitmapBackground = null;}
            invalidate();

            if (isDisabled==false){
                if ( (modeState == 0)) {
                    ClassProgTimerProgramItem previusItem= getPreviousTimeToCheck();
                    if (previusItem!=null) buttonValue=previusItem.event;
                }
            }else{
                buttonValue=0;
            }
            if (io.pin>=0){
                sendCommand();
                invalidate();
            }
        }
    }
    //--------------------------------------------------------------------------

    @Override
    public void onConnect() {
        // Resets the send tracking on each (re)connection; -1 cannot equal a 0 or 1 output.
        timeOld = 0;
        buttonValueOld=-1;
        // On connect the next schedule point is recomputed and, in auto mode while enabled, the
        // output is set to the state of the most recent past item. If the program is empty,
        // nothing is sent.
        nextTimeToCheckClassItem=getNextTimeToCheck();

        // Uses the past program point so the device matches the schedule right after connecting,
        // instead of waiting for the next item to come due.
        ClassProgTimerProgramItem previusItem= getPreviousTimeToCheck();
        if ((previusItem!=null) & (modeState == 0) & !isDisabled) {
            buttonValue=previusItem.event;
            if (io.pin>=0){
                sendCommand();
                invalidate();
            }
        }
    }
    //--------------------------------------------------------------------------

    @Override
    public void onDisconnect(int serverID) {
        // Any pending hold is dropped on every disconnect. A serverID of 0 is treated as all
        // servers, so the view is also reset when this timer's own server goes.
        longClickHandler.removeCallbacks(longClickRunnable);
        if (serverID == 0 || serverID == io.serverID) {
            //reset values
            buttonValueOld=0;
            invalidate();
        }
    }
    //--------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        // Nulling timeSec ends the clock loop: run() checks the field before reposting, so a tick
        // already posted still runs once.
        super.onDestroy();
        timeSec = null;
    }
    //--------------------------------------------------------------------------


    @Override
    public void onDelete() {
        // Removes the stored row and detaches the view; the parent is cast to RelativeLayout.
        // Nulling timeSec stops the tick loop.
        ClassDatabase db=new ClassDatabase(context_);
        db.deleteProgTimer(io.ID);
        ((RelativeLayout) getParent()).removeView(this);
        timeSec=null;
    }
    //--------------------------------------------------------------------------

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        // Collects the output and disable info commands whose server matches serverID, giving up
        // to two strings, and returns null rather than an empty list when neither matches.
        ArrayList<String> dataList=new ArrayList<>();
        if (serverID== io.serverID && infoCommand.length()>0)
            dataList.add(infoCommand);

        if (serverID== io.disabledServerID && infoCommandDisabled.length()>0)
            dataList.add(infoCommandDisabled);

        if (dataList.size()>0) return dataList;
        return null;
    }
    //--------------------------------------------------------------------------

    @Override
    public boolean clearServer(int serverID, int state) {
        // Acts only when serverID is this timer's server. State 0 detaches the server and keeps
        // the widget, returning false; any other state deletes the widget and returns true.
        if (serverID== io.serverID ) {
            io.serverID=-1;

            ClassDatabase db = new ClassDatabase(context_);
            db.clearProgTimerServerID(io.ID);
            if (state == 0) {
                db.clearProgTimerServerID(io.ID);
                return false;
            } else {
                db.deleteProgTimer(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }
    //--------------------------------------------------------------------------
    @Override
    public int getServerID() {
        // Returns -1 after clearServer has detached the server.
        return io.serverID;
    }
    //------------------------------------------------------


    public void showProgramDialog()
    {
        // Opens the program list dialog. A non-empty program starts locked: rows only show a toast
        // and the add button is hidden until the unlock icon is tapped. An empty program starts
        // unlocked with the unlock icon hidden. With io.type 0 the day filter spinner is hidden.
        final Dialog dialog;
        dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_program);
        ImageView IV_add=(ImageView)dialog.findViewById(R.id.IV_add);
        ImageView IV_unlock=(ImageView)dialog.findViewById(R.id.IV_unlock);
        ImageView IV_delAll=(ImageView)dialog.findViewById(R.id.IV_delAll);
        final ListView LV_list=(ListView)dialog.findViewById(R.id.LV_list);
        final Spinner  SP_days= (Spinner)dialog.findViewById(R.id.SP_days);
        IV_add.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_unlock.setOnTouchListener(PublicVoids.imageViewTouchListener);
        if (io.type==0)
            SP_days.setVisibility(View.GONE);
        lockProgram=true;
        if (io.programList.size()==0){
            IV_unlock.setVisibility(View.INVISIBLE);
            lockProgram=false;
        }

        if (lockProgram)
            IV_add.setVisibility(View.INVISIBLE);

        // Spinner position 0 is "all days", and positions 1 to 7 are the day names from resources,
        // which map to days[position-1].
        String[] daysText=res.getStringArray(R.array.days);
        ArrayList<String> spList=new ArrayList<>();
        spList.add(res.getString(R.string.prog_all_days));
        for (String item: daysText) spList.add(item);
        ListAdapterText spAdapter=new ListAdapterText(context_,spList);
        SP_days.setAdapter(spAdapter);
        SP_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection builds a fresh adapter filtered for that day.
                LV_list.setAdapter(getProgramAdapter(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The list first shows all days, matching the spinner's starting position.
        LV_list.setAdapter(getProgramAdapter(0));
        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Filtered rows are mapped back to their index in the full list with indexOf, so
                // edits always target io.programList positions.
                if(lockProgram){
                    //Show locked message
                    PublicVoids.showToast(context_,res.getString(R.string.prog_unlock_intro));
                } else {
                    //Show program item dialog
                    showDialogProgramItem(LV_list,io.programList.indexOf(parent.getItemAtPosition(position)),SP_days);
                }
            }
        });

        IV_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogProgramItem(LV_list,-1,SP_days);
            }
        });

        IV_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IV_unlock.setVisibility(View.INVISIBLE);
                IV_add.setVisibility(View.VISIBLE);
                IV_delAll.setVisibility(View.VISIBLE);
                lockProgram=false;
            }
        });
        IV_delAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With no items, the delete-all confirmation is not shown at all.
                if (io.programList.size()==0) return;
                final Dialog dialog_yes_no;
                dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView body=(TextView)dialog_yes_no.findViewById(R.id.body);
                body.setText(res.getString(R.string.prog_time_delete_all_program));
                TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                TV_YES.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After clearing, the empty program is stored and the next lookup returns
                        // null, so no further events fire until items are added.
                        io.programList.clear();
                        LV_list.setAdapter(getProgramAdapter(SP_days.getSelectedItemPosition()));
                        ((BaseAdapter)LV_list.getAdapter()).notifyDataSetChanged();
                        ClassDatabase db=new ClassDatabase(context_);
                        db.updateProgTimerProgram(io.ID,io.programList);
                        nextTimeToCheckClassItem = getNextTimeToCheck();
                        dialog_yes_no.dismiss();
                    }
                });
                TV_NO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();
            }
        });

        dialog.show();
    }
    //--------------------------------------------------------

    private void showDialogProgramItem(final ListView programListView,final int editMode, Spinner SP_days)
    {
        // Edits one program item in its own dialog; editMode -1 means a new item, otherwise an
        // index into io.programList. Time and event changes go to a separate item object and are
        // only written into the list entry when OK is pressed. OK checks for at least one day and
        // for clashes, then sorts and stores the list and looks up the next item.
        ClassProgTimerProgramItem item=null;

        if (editMode==-1)
        {
            if (lastProgramHour==-1)
            {
                Calendar cal=Calendar.getInstance();
                lastProgramHour=cal.get(Calendar.HOUR_OF_DAY);
                lastProgramHour=cal.get(Calendar.MINUTE);
                lastProgramHour=cal.get(Calendar.SECOND);
            }
            // A new item gets all seven days; if the spinner shows a single day (positions 1 to 7)
            // only that day is set. For example, position 3 gives days[2] only.
            int days[]={1,1,1,1,1,1,1};
            int day=SP_days.getSelectedItemPosition();
            if (day>0 & day<8){
                day=day-1;
                for (int i=0;i<7;i++)
                {
                    if (i==day) days[i]=1;
                    else days[i]=0;
                }
            }

            // A new item starts with event 0 and the last saved item's time.
            item=new ClassProgTimerProgramItem(lastProgramHour,lastProgramMinute,lastProgramSecond,0,days);
        }else if (editMode<io.programList.size())
        {
            ClassProgTimerProgramItem tmp=io.programList.get(editMode);
            item=new ClassProgTimerProgramItem(tmp.hour,tmp.minute,tmp.second,tmp.event,tmp.days);
        }
        else
            PublicVoids.showToast(context_,"Error");


        final ClassProgTimerProgramItem programItemHolder=item;
        final Dialog dialog;
        dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timer_program_item);

        dialog.setCanceledOnTouchOutside(false);
        ImageView IV_OK=(ImageView)dialog.findViewById(R.id.IV_OK);
        ImageView IV_del=(ImageView)dialog.findViewById(R.id.IV_del);
        final TextView TV_time=(TextView)dialog.findViewById(R.id.TV_time);
        final TextView TV_off=(TextView)dialog.findViewById(R.id.TV_off);
        final TextView TV_on=(TextView)dialog.findViewById(R.id.TV_on);
        final TextView TV_week_day_1=(TextView)dialog.findViewById(R.id.TV_week_day_1);
        final TextView TV_week_day_2=(TextView)dialog.findViewById(R.id.TV_week_day_2);
        final TextView TV_week_day_3=(TextView)dialog.findViewById(R.id.TV_week_day_3);
        final TextView TV_week_day_4=(TextView)dialog.findViewById(R.id.TV_week_day_4);
        final TextView TV_week_day_5=(TextView)dialog.findViewById(R.id.TV_week_day_5);
        final TextView TV_week_day_6=(TextView)dialog.findViewById(R.id.TV_week_day_6);
        final TextView TV_week_day_7=(TextView)dialog.findViewById(R.id.TV_week_day_7);

        // With io.type 0 the day buttons cannot be changed; the spinner is hidden at position 0,
        // so new items keep all days.
        if (io.type==0)
        {
            TV_week_day_1.setEnabled(false);
            TV_week_day_2.setEnabled(false);
            TV_week_day_3.setEnabled(false);
            TV_week_day_4.setEnabled(false);
            TV_week_day_5.setEnabled(false);
            TV_week_day_6.setEnabled(false);
            TV_week_day_7.setEnabled(false);
        }
        // Only an existing item shows the delete button.
        if (editMode!=-1) IV_del.setVisibility(View.VISIBLE);

        //Fill the dialog with information
        final Dialog dialogFinal=dialog;
        // Shows the time as zero-padded HH:mm:ss, for example 07:05:00.
        TV_time.setText(String.format("%02d", programItemHolder.hour) + ":" + String.format("%02d", programItemHolder.minute) + ":" + String.format("%02d", programItemHolder.second));
        if (programItemHolder.event== 0) {
            TV_on.setBackgroundResource(R.drawable.border_background_disable);
            TV_off.setBackgroundResource(R.drawable.border_background_enable);
        }
        else {
            TV_on.setBackgroundResource(R.drawable.border_background_enable);
            TV_off.setBackgroundResource(R.drawable.border_background_disable);
        }

        // Each day flag days[0] to days[6] sets the background of TV_week_day_1 to TV_week_day_7.
        if (programItemHolder.days[0]== 0) {
            TV_week_day_1.setBackgroundResource(R.drawable.border_background_disable);
        }
        else {
            TV_week_day_1.setBackgroundResource(R.drawable.border_background_enable);
        }
        if (programItemHolder.days[1]== 0) {
            TV_week_day_2.setBackgroundResource(R.drawable.border_background_disable);
        }

        else {
            TV_week_day_2.setBackgroundResource(R.drawable.border_background_enable);
        }
        if (programItemHolder.days[2]== 0) {
            TV_week_day_3.setBackgroundResource(R.drawable.border_background_disable);
        }

        else {
            TV_week_day_3.setBackgroundResource(R.drawable.border_background_enable);
        }
        if (programItemHolder.days[3]== 0) {
            TV_week_day_4.setBackgroundResource(R.drawable.border_background_disable);
        }

        else {
            TV_week_day_4.setBackgroundResource(R.drawable.border_background_enable);
        }
        if (programItemHolder.days[4]== 0) {
            TV_week_day_5.setBackgroundResource(R.drawable.border_background_disable);
        }

        else {
            TV_week_day_5.setBackgroundResource(R.drawable.border_background_enable);
        }
        if (programItemHolder.days[5]== 0) {
            TV_week_day_6.setBackgroundResource(R.drawable.border_background_disable);
        }

        else {
            TV_week_day_6.setBackgroundResource(R.drawable.border_background_enable);
        }
        if (programItemHolder.days[6]== 0) {
            TV_week_day_7.setBackgroundResource(R.drawable.border_background_disable);
        }

        else {
            TV_week_day_7.setBackgroundResource(R.drawable.border_background_enable);
        }


        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_del.setOnTouchListener(PublicVoids.imageViewTouchListener);
        TV_time.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_on.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_off.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_1.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_2.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_3.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_4.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_5.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_6.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_week_day_7.setOnTouchListener(PublicVoids.textViewTouchListener);

        // Opens a 24-hour time picker with seconds, starting at the item's time; the chosen time
        // goes into the item and the label.
        TV_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTimePickerDialog mTimePicker;
                mTimePicker = new MyTimePickerDialog(context_, new MyTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute, int selectedSecond) {
                        programItemHolder.hour=selectedHour;
                        programItemHolder.minute=selectedMinute;
                        programItemHolder.second=selectedSecond;
                        TV_time.setText(String.format("%02d", programItemHolder.hour) + ":" + String.format("%02d", programItemHolder.minute) + ":" + String.format("%02d", programItemHolder.second));
                    }
                }, programItemHolder.hour, programItemHolder.minute,programItemHolder.second, true);//true->24h

                mTimePicker.show();
            }
        });

        // Sets the item's event to 0 and swaps the on and off backgrounds to match.
        TV_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programItemHolder.event=0;
                TV_on.setBackgroundResource(R.drawable.border_background_disable);
                TV_off.setBackgroundResource(R.drawable.border_background_enable);
            }
        });

        // Sets the item's event to 1 and swaps the backgrounds the other way.
        TV_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programItemHolder.event=1;
                TV_on.setBackgroundResource(R.drawable.border_background_enable);
                TV_off.setBackgroundResource(R.drawable.border_background_disable);
            }
        });

        // One listener serves all seven day buttons and finds the day from the view id.
        View.OnClickListener timerOnClickListener_ = new View.OnClickListener() {


        // Flips the tapped day's flag between 0 and 1 and updates that button's background to
        // match.
        public void onClick(View v) {
                int id=v.getId();
                switch (id){
                    case R.id.TV_week_day_1:
                        if (programItemHolder.days[0]==1) programItemHolder.days[0]=0;
                        else programItemHolder.days[0]=1;
                        if (programItemHolder.days[0]== 0) {
                            TV_week_day_1.setBackgroundResource(R.drawable.border_background_disable);
                        }
                        else {
                            TV_week_day_1.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_2:
                        if (programItemHolder.days[1]==1) programItemHolder.days[1]=0;
                        else programItemHolder.days[1]=1;
                        if (programItemHolder.days[1]== 0) {
                            TV_week_day_2.setBackgroundResource(R.drawable.border_background_disable);
                        }
                        else {
                            TV_week_day_2.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_3:
                        if (programItemHolder.days[2]==1) programItemHolder.days[2]=0;
                        else programItemHolder.days[2]=1;
                        if (programItemHolder.days[2]== 0) {
                            TV_week_day_3.setBackgroundResource(R.drawable.border_background_disable);
                        }
                        else {
                            TV_week_day_3.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_4:
                        if (programItemHolder.days[3]==1) programItemHolder.days[3]=0;
                        else programItemHolder.days[3]=1;
                        if (programItemHolder.days[3]== 0) {
                            TV_week_day_4.setBackgroundResource(R.drawable.border_background_disable);
                        }
                        else {
                            TV_week_day_4.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_5:
                        if (programItemHolder.days[4]==1) programItemHolder.days[4]=0;
                        else programItemHolder.days[4]=1;
                        if (programItemHolder.days[4]== 0) {
                            TV_week_day_5.setBackgroundResource(R.drawable.border_background_disable);
                        }
                        else {
                            TV_week_day_5.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_6:
                        if (programItemHolder.days[5]==1) programItemHolder.days[5]=0;
                        else programItemHolder.days[5]=1;
                        if (programItemHolder.days[5]== 0) {
                            TV_week_day_6.setBackgroundResource(R.drawable.border_background_disable);
                        }
                        else {
                            TV_week_day_6.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                    case R.id.TV_week_day_7:
                        if (programItemHolder.days[6]==1) programItemHolder.days[6]=0;
                        else programItemHolder.days[6]=1;
                        if (programItemHolder.days[6]== 0) {
                            TV_week_day_7.setBackgroundResource(R.drawable.border_background_disable);
                        }
                        else {
                            TV_week_day_7.setBackgroundResource(R.drawable.border_background_enable);
                        }
                        break;
                }

        }
        };
        TV_week_day_1.setOnClickListener(timerOnClickListener_);
        TV_week_day_2.setOnClickListener(timerOnClickListener_);
        TV_week_day_3.setOnClickListener(timerOnClickListener_);
        TV_week_day_4.setOnClickListener(timerOnClickListener_);
        TV_week_day_5.setOnClickListener(timerOnClickListener_);
        TV_week_day_6.setOnClickListener(timerOnClickListener_);
        TV_week_day_7.setOnClickListener(timerOnClickListener_);

        final ClassProgTimerProgramItem editedItem=item;
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   // An item needs at least one day; with none set, an info dialog is shown and
                   // nothing is saved.
                   boolean isAnySelected=false;
                    for (int i=0;i<7;i++) if (editedItem.days[i]==1) isAnySelected=true;
                    if (!isAnySelected) {
                        PublicVoids.showInfoDialog(context_,res.getString(R.string.prog_no_day));
                    }else  if (editMode==-1)
                    {
                        // An item clashes when another item has the same hour, minute and second
                        // and shares at least one day. Example: with 07:00 on Monday to Friday, a
                        // new 07:00 on Saturday is allowed, but 07:00 on Friday is rejected.
                        boolean match=false;
                        for (int i=0;i<io.programList.size();i++)
                        {
                            ClassProgTimerProgramItem tmpItem=io.programList.get(i);
                            if (editedItem.hour==tmpItem.hour & editedItem.minute==tmpItem.minute & editedItem.second==tmpItem.second)
                            {
                                for (int j=0;j<7;j++)
                                    if (editedItem.days[j]==1 & tmpItem.days[j]==1) match=true;

                            }
                        }
                        if (match)
                            PublicVoids.showInfoDialog(context_,res.getString(R.string.prog_time_exist));
                        else{
                            io.programList.add(editedItem);
                            lastProgramHour=editedItem.hour;
                            lastProgramMinute=editedItem.minute;
                            lastProgramSecond=editedItem.second;
                            // Sorting after the add keeps the list in time-of-day order before it
                            // is stored.
                            Collections.sort(io.programList,programitemComparator);
                            ClassDatabase db=new ClassDatabase(context_);
                            db.updateProgTimerProgram(io.ID,io.programList);
                            int day= SP_days.getSelectedItemPosition();
                            // The day filter is kept unless the new item is not on the selected
                            // day, in which case it goes back to all days so the new item is
                            // visible.
                            if (day>0 && editedItem.days[day-1]!=1) day=0;
                            SP_days.setSelection(day);
                            programListView.setAdapter(getProgramAdapter(day));
                                ((BaseAdapter) programListView.getAdapter()).notifyDataSetChanged();
                                dialogFinal.dismiss();
                            // Looks up the next item again so a newly added point can fire.
                            nextTimeToCheckClassItem = getNextTimeToCheck();

                        }
                    }
                    else
                    {
                        // When editing, the item's own index is skipped so it does not clash with
                        // itself.
                        boolean match=false;
                        for (int i=0;i<io.programList.size();i++)
                        {
                            if (i!=editMode) {
                                ClassProgTimerProgramItem tmpItem = io.programList.get(i);
                                if (editedItem.hour == tmpItem.hour & editedItem.minute == tmpItem.minute & editedItem.second == tmpItem.second) {
                                    for (int j = 0; j < 7; j++)
                                        if (editedItem.days[j] == 1 & tmpItem.days[j] == 1) match = true;

                                }
                            }
                        }

                        if (match) {
                            PublicVoids.showInfoDialog(context_,res.getString(R.string.prog_time_exist));
                        }else{
                            // The edited values are copied into the existing list object at
                            // editMode; sorting afterwards may move it, which is fine because the
                            // dialog closes straight away.
                            ClassProgTimerProgramItem item=io.programList.get(editMode);
                            item.days=editedItem.days;
                            item.hour=editedItem.hour;
                            item.minute=editedItem.minute;
                            item.second=editedItem.second;
                            item.event=editedItem.event;
                            lastProgramHour=item.hour;
                            lastProgramMinute=item.minute;
                            lastProgramSecond=item.second;
                            // The adapter is not rebuilt on this path; notifyDataSetChanged
                            // refreshes the current one after the sort.
                            Collections.sort(io.programList,programitemComparator);
                            ClassDatabase db=new ClassDatabase(context_);
                            db.updateProgTimerProgram(io.ID,io.programList);
                            ((BaseAdapter)programListView.getAdapter()).notifyDataSetChanged();
                            dialogFinal.dismiss();
                            nextTimeToCheckClassItem = getNextTimeToCheck();
                        }
                    }
            }
        });
        IV_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show confirm delete
                final Dialog dialog_yes_no;
                dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView body=(TextView)dialog_yes_no.findViewById(R.id.body);
                body.setText(String.format("%02d", editedItem.hour) + ":" + String.format("%02d", editedItem.minute) + ":" + String.format("%02d", editedItem.second)+
                "\n"+res.getString(R.string.prog_time_delete));
                TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                TV_YES.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is checked against the current list size before removing.
                        if (editMode >= 0 & editMode < io.programList.size()) {
                            io.programList.remove(editMode);
                            ClassDatabase db=new ClassDatabase(context_);
                            db.updateProgTimerProgram(io.ID,io.programList);
                            int day= SP_days.getSelectedItemPosition();
                            // The deleted item's days decide whether the spinner filter is kept or
                            // reset to all days.
                            if (day>0 && editedItem.days[day-1]!=1) day=0;
                            SP_days.setSelection(day);
                            programListView.setAdapter(getProgramAdapter(day));
                            ((BaseAdapter)programListView.getAdapter()).notifyDataSetChanged();
                            nextTimeToCheckClassItem = getNextTimeToCheck();
                        }

                        dialog_yes_no.dismiss();
                        dialogFinal.dismiss();
                    }
                });
                TV_NO.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_yes_no.dismiss();
                    }
                });
                dialog_yes_no.show();
            }
        });

        dialog.show();

    }
    /**
     * Position 0 returns an adapter over io.programList itself. Positions 1 to 7 return a filtered
     * copy holding only items whose days[day-1] is set, so day 2 keeps items with days[1] equal to
     * 1.
     */
    private ListAdapterTimerprogram getProgramAdapter(int day)
    {

        if (day==0)
        {
            return new ListAdapterTimerprogram(context_,io.programList);
        }else{
            ArrayList<ClassProgTimerProgramItem> programList=new ArrayList<>();
            for (int i=0;i<io.programList.size();i++)
            {
                if ( (io.programList.get(i)).days[day-1]==1)
                    programList.add(io.programList.get(i));
            }
            return new ListAdapterTimerprogram(context_,programList);
        }
    }


    /**
     * Stores a new component with ID -1 that carries the type, position, size, colour set, program
     * list, button type, hold times, mode, description and view order, with every other
     * constructor argument set to the fixed values shown.
     */
    @Override
    public void saveToPanel(ClassDatabase db) {
        ClassComponentProgTimer copy=new ClassComponentProgTimer(-1,0,"", io.type, io.x, io.y, io.size, io.colorSet, 0,"",0,0,1,io.programList,-1,0,io.buttonType,io.programButtonTime,io.modeButtonTime,io.mode,io.description,io.viewOrder,1);
        db.insertProgTimerComponent(copy);
    }
    //--------------------------------------------------------------------------

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        // Clones io into the active panel and stores it. A view is created only when the insert
        // returns a positive id; otherwise, or when cloning fails, the result is null.
        View widget=null;
        try {
            ClassComponentProgTimer copy = (ClassComponentProgTimer) io.clone();
            copy.panelID = ActivityMain.getActivePanelID();
            long id = db.insertProgTimerComponent(copy);
            if (id > 0) {
                copy.ID = (int) id;
                widget = new CustomView_progTimer(context_, copy);
            }

            } catch (CloneNotSupportedException e) {
            widget=null;
        }
        return widget;
    }
    //--------------------------------------------------------------------------

    @Override
    public int getViewOrder() {
        // Supplies the order value that setViewOrder stores.
        return io.viewOrder;
    }

    @Override
    public String getDescription() {
        // Can be empty but not null once setSettings has run.
        return io.description;
    }
    //--------------------------------------------------------------------------

    @Override
    public int getDatabaseID() {
        // Row id used by every ClassDatabase update in this view.
        return io.ID;
    }
    //--------------------------------------------------------------------------
    @Override
    public void showSettingsWindow() {
       // Opens the same settings dialog as a short tap in edit mode.
       Class_IO_settings class_io_settings=new Class_IO_settings(context_);
       class_io_settings.showDialogProgTimer_setting(this);
    }

    /**
     * Returns the fixed type code 1001 to callers of the base class.
     */
    @Override
    public int getType() {
        return 1001;
    }
}
