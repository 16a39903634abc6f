/*
 * Draws a countdown timer widget and switches one digital pin on a server through ActivityMain. In
 * normal mode a tap on the left button starts or stops the timer according to io.type (0 delay on,
 * 1 delay off, 2 pulse, 3 random), and a tap on the digits opens a dialog that edits setTime1 and
 * setTime2. Each lifePulse call compares the whole seconds elapsed since startingTimePoint with
 * runningTime, switches the pin when a set time is crossed, and reads the pin back to update the
 * dot. onDraw draws the background, the button and dot images and the remaining time from these
 * shared fields. In edit mode a touch drags the view on a grid and saves the position, and a short
 * tap opens the settings dialog.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The click listener registered in the constructor does nothing, so every user input is handled in
 * onTouchEvent.
 */
public  class CustomView_timer extends CustomView_base implements View.OnClickListener {
    /**
     * Holds the widget's stored settings. The methods below write x, y, time1, time2,
     * activationOnStart, serverID and viewOrder back into it.
     */
    public ClassComponentTimer io;
    private Context context_;

    Resources res;

    /**
     * Indexed by io.colorSet. There are five entries, so colorSet must be 0 to 4: setSettings
     * catches only OutOfMemoryError, and any other index throws.
     */
    private static Integer[] timerFrameImages    ={R.drawable.timer_frame_gray,R.drawable.timer_frame_dark_gray,R.drawable.timer_frame_blue,R.drawable.timer_frame_green,R.drawable.timer_frame_red};
    /**
     * One row per colorSet. Column 0 is drawn while the timer runs (timerStatus 1), and column 1
     * while it is stopped.
     */
    private static Integer[][] timerButtonImages ={  {R.drawable.timer_button_gray_on,R.drawable.timer_button_gray_off},
                                                     {R.drawable.timer_button_gray_on,R.drawable.timer_button_gray_off},
                                                     {R.drawable.timer_button_gray_on,R.drawable.timer_button_gray_off},
                                                     {R.drawable.timer_button_green_on,R.drawable.timer_button_gray_off},
                                                     {R.drawable.timer_button_red_on,R.drawable.timer_button_gray_off}
                                                  };
    /**
     * Column 0 is drawn when ON_OFF is 1 and column 1 otherwise.
     */
    private static Integer[][] timerDotImages    ={  {R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
                                                     {R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
                                                     {R.drawable.timer_dot_gray_on,R.drawable.timer_dot_gray_off},
                                                     {R.drawable.timer_dot_green_on,R.drawable.timer_dot_green_off},
                                                     {R.drawable.timer_dot_red_on,R.drawable.timer_dot_red_off}
                                                 };


    /**
     * Digit colour per colorSet, parsed in initPaints.
     */
    private static String[] colorText ={"#0B2161","#000000","#0B0B3B","#0A2A0A","#2A0A0A"};

    /**
     * Pixel geometry computed in setSettings. button_x + button_dx is also the right edge used as
     * the button hit test in onTouchEvent.
     */
    double button_x=0,button_y=0,button_dx=0;
    double dot_x   =0,dot_y=0,dot_dx=0;

    Bitmap bitmap_button_ON,bitmap_button_OFF,bitmap_frame,bitmap_dot_on,bitmap_dot_off,bitmapBackground;
    Bitmap bitmap_no_server;
    /**
     * Size of the drawn image. The view's layout size can be larger, because of the minimum view
     * size.
     */
    int DX,DY;
    /**
     * ON_OFF is the pin state that the dot shows. digitalIO_state_old is the last value sent or
     * read back, and -1 makes the next read-back count as a change.
     */
    private int ON_OFF=0,digitalIO_state_old=-1;
    private double dX,dY,x0,y0;
    boolean isPushed=false;
    /**
     * startingTimePoint is in epoch seconds. runningTime is the number of seconds since then that
     * lifePulse last saw, and the display counts down from a set time minus runningTime.
     */
    long  startingTimePoint=0,runningTime=0;
    /**
     * Durations in seconds. Delay types use only setTime1. In pulse mode setTime1 is the on length
     * and setTime2 the off length. Random mode draws randomTime1 and randomTime2 between them.
     */
    long setTime1=10,setTime2=10;
    long randomTime1=10,randomTime2=10;
    /**
     * timerStatus is 1 while the timer runs. pulseStatus is 1 during the on phase of pulse or
     * random mode.
     */
    int timerStatus=0,pulseStatus=0;
    int servertype=0;
    boolean drawFrame=false;
    boolean activationOnStart=true;
    private Paint paint;
    Paint paintFrame;
    /**
     * Baseline, and the x positions at which the hour, minute and second pairs are drawn
     * right-aligned.
     */
    double textX,textY;
    double hoursX,minutesX,secondsX;
    String infoCommand="";

    /**
     * Milliseconds at the edit-mode ACTION_DOWN. A release less than MAX_CLICK_DURATION later
     * counts as a tap.
     */
    long startClickTime = 0;
    private static final int MAX_CLICK_DURATION = 300;

    /**
     * setSettings runs first and needs io and res to be set. The times and activationOnStart are
     * then copied from io, and later dialog edits change these fields, io and the database alike.
     */
    public CustomView_timer(Context context,ClassComponentTimer io_) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        io=io_;
        context_=context;
        res =getResources();
        // Decoded once here. Each setSettings call rescales whatever bitmap is held at that moment
        // to a DY/3 square.
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        paintFrame=new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        setSettings();
        // Starts at zero so the display shows the full set time until the timer runs.
        runningTime=0;
        if (io.activationOnStart==1)activationOnStart=true;else activationOnStart=false;
        // Copied after setSettings. These are the values onDraw counts down from and lifePulse
        // compares against.
        setTime1=io.time1;
        setTime2=io.time2;

    }


    /**
     * Rebuilds every value derived from io: position, images, sizes, paints, background and info
     * command. The draw fields are replaced one by one.
     */
    @Override
    public void setSettings() {
        setX(  (float) io.x);
        setY(   (float) io.y );

        // Opens a database helper only to look up the server type for io.serverID.
        ClassDatabase db=new ClassDatabase(context_);
        servertype= db.getServerType(io.serverID);

        // Each decode is guarded on its own, so an OutOfMemoryError leaves only that image null,
        // and onDraw skips null bitmaps.
        try {bitmap_button_ON  = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][0]);}  catch (OutOfMemoryError e){bitmap_button_ON=null;}
        try {bitmap_button_OFF = BitmapFactory.decodeResource(res, timerButtonImages[io.colorSet][1]);}  catch (OutOfMemoryError e){bitmap_button_OFF=null;}
        try{bitmap_dot_on   = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][0]);}  catch (OutOfMemoryError e){bitmap_dot_on=null;}
        try{bitmap_dot_off  = BitmapFactory.decodeResource(res, timerDotImages[io.colorSet][1]);}  catch (OutOfMemoryError e){bitmap_dot_off=null;}

        try{bitmap_frame    = BitmapFactory.decodeResource(res, timerFrameImages[io.colorSet]); }  catch (OutOfMemoryError e){  bitmap_frame=null;}

        // Example: a 400×100 frame gives a ratio of 4, so io.size 200 gives DX 200 and DY 50. With
        // no frame the ratio stays 1 and DY equals DX.
        double imageRatio=1;
        if (bitmap_frame!=null) {
            imageRatio = (double) bitmap_frame.getWidth() / (double) bitmap_frame.getHeight();
        }
        DX=io.size;
        DY=(int)(io.size/imageRatio);
        // The layout is never smaller than ActivityMain's minimum. The image is still drawn at
        // DX×DY from the top-left corner.
        int  viewDX=DX < ActivityMain.minViewDX ? ActivityMain.minViewDX :DX;
        int viewDY = DY < ActivityMain.minViewDY ? ActivityMain.minViewDY : DY;
        setLayoutParams(new RelativeLayout.LayoutParams(viewDX, viewDY));
        // True when either side was raised to the minimum, or happened to equal it exactly.
        if ((viewDX==ActivityMain.minViewDX) || (viewDY==ActivityMain.minViewDY)){drawFrame=true;}else drawFrame=false;

        // With DX 200 and DY 50: the button is 37.5 px square at x 13, y 6.25, and the dot is 10
        // px at x 176, y 20.
        button_dx = (double) DY* 0.75;
        button_x = DX * 0.065;
        button_y = ( DY-button_dx )/2;
        dot_dx = (double) DY*0.2;
        dot_x= (double) DX * 0.88;
        dot_y = (DY - dot_dx)/2;


        try {

            // Scaling replaces each bitmap in place. If it runs out of memory, the catch below
            // nulls the button, dot and server-error images but keeps the frame.
            if (bitmap_frame!=null) {
                bitmap_frame = Bitmap.createScaledBitmap(bitmap_frame, DX, DY, false);
            }
            if (bitmap_button_ON!=null) {
                bitmap_button_ON = Bitmap.createScaledBitmap(bitmap_button_ON, (int) button_dx, (int) button_dx, false);
            }
            if (bitmap_button_OFF!=null) {
                bitmap_button_OFF = Bitmap.createScaledBitmap(bitmap_button_OFF, (int) button_dx, (int) button_dx, false);
            }
            if (bitmap_dot_on!=null) {
                bitmap_dot_on = Bitmap.createScaledBitmap(bitmap_dot_on, (int) dot_dx, (int) dot_dx, false);
            }
            if (bitmap_dot_off!=null) {
                bitmap_dot_off = Bitmap.createScaledBitmap(bitmap_dot_off, (int) dot_dx, (int) dot_dx, false);
            }
            // DY/3 is integer division, so DY must be at least 3 for Bitmap.createScaledBitmap to
            // accept the size.
            if (bitmap_no_server!=null){bitmap_no_server=Bitmap.createScaledBitmap(bitmap_no_server,DY/3,DY/3,false);}

        }  catch (OutOfMemoryError e){    bitmap_button_ON=null;    bitmap_button_OFF=null;    bitmap_dot_on=null;    bitmap_dot_off=null;   bitmap_no_server=null;}

        // Must run before getbackground, which draws with paint and changes its alignment.
        initPaints();


        try {
            // The background holds only the frame. The button, dot and digits are drawn over it on
            // each onDraw.
            bitmapBackground = getbackground();
        }catch (OutOfMemoryError e){    bitmapBackground=null;}
        // The text that getInfoCommand returns for this widget's server.
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
    }


    /**
     * Text size is DY/1.6, so DY 50 gives 31.25 px.
     */
    public void initPaints() {
        paint = new Paint();

        paint.setTextSize((float) ((double) DY/1.6));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        textX = DX*0.84;
        Rect textBounds=new Rect();
        // "00" is measured before the digital typeface is set below, so the spacing of the digit
        // pairs comes from the default font metrics.
        paint.getTextBounds("00",0,2,textBounds);
        int textHeight=textBounds.height();
        // The baseline sits below the vertical centre by the text height divided by 2.2, which
        // centres the digits.
        textY = DY/2+(double)textHeight/2.2;
        secondsX=textX;
        // Each pair sits 1.1 times the "00" width to the left of the next. Example: textX 168 and
        // width 30 give minutesX 135 and hoursX 102.
        minutesX=secondsX-1.1 * textBounds.width();
        hoursX=minutesX-1.1 * textBounds.width();

        Typeface tf = Typeface.createFromAsset(context_.getAssets(),"fonts/digital-7 (mono).ttf");
        paint.setTypeface(tf);
        paint.setColor(Color.parseColor(colorText[io.colorSet]));


    }

    /**
     * Creates a DX×DY ARGB_8888 bitmap and draws the scaled frame, if any, at the origin.
     */
    public Bitmap getbackground(){
        Bitmap bitmap = Bitmap.createBitmap	(DX,DY, Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);

        if (bitmap_frame!=null){
            canvas.drawBitmap(bitmap_frame, 0,0, paint);
        }

        // This changes the shared paint to right alignment. onDraw relies on it, because the digit
        // x positions are right edges.
        paint.setTextAlign(Paint.Align.RIGHT);

        return  bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        try{
            if(bitmapBackground!=null){
                canvas.drawBitmap(bitmapBackground, 0,0, null);
            }
            // The button image shows whether the timer is running, not the pin state.
            if (timerStatus==1){if (bitmap_button_ON!=null){canvas.drawBitmap(bitmap_button_ON, (float) button_x,(float) button_y, paint);}}
            else {if (bitmap_button_OFF!=null){canvas.drawBitmap(bitmap_button_OFF, (float) button_x,(float) button_y, paint);}}

            // The dot shows ON_OFF, which either the timer or a pin read-back in lifePulse sets.
            if (ON_OFF==1){ if (bitmap_dot_on!=null)canvas.drawBitmap(bitmap_dot_on, (float) dot_x,(float) dot_y, paint);}
            else { if (bitmap_dot_off!=null)canvas.drawBitmap(bitmap_dot_off, (float) dot_x,(float) dot_y, paint);}

            // Types 0 and 1 count setTime1 down. Pulse and random show the current phase: setTime2
            // or randomTime2 in the off phase, setTime1 or randomTime1 in the on phase. Any other
            // type keeps this default.
            long showTimeInSeconds = setTime1 - runningTime;
            switch (io.type)
            {
                case 0: showTimeInSeconds =setTime1 - runningTime; break;
                case 1: showTimeInSeconds = setTime1 - runningTime; break;
                case 2: if (pulseStatus==0){showTimeInSeconds =setTime2 - runningTime;}else showTimeInSeconds =setTime1 - runningTime; break;
                case 3: if (pulseStatus==0){showTimeInSeconds =randomTime2 - runningTime;}else showTimeInSeconds =randomTime1 - runningTime; break;
            }


            // After a delay-on switches, runningTime keeps growing past setTime1, so the display
            // holds at zero.
            if (showTimeInSeconds<0)showTimeInSeconds=0;
            // Example: 3725 s gives 1 h, 2 m, 5 s, drawn as "1", "02", "05".
            TimeHoursMinutesSeconds timeHoursMinutesSeconds=new TimeHoursMinutesSeconds(showTimeInSeconds);

            String text="";
            if (timeHoursMinutesSeconds.seconds<10)text+="0";
            text+=timeHoursMinutesSeconds.seconds;
            canvas.drawText(text,  (float) secondsX, (float) textY,  paint);

            text="";
            if (timeHoursMinutesSeconds.minutes<10)text+="0";
            text+=timeHoursMinutesSeconds.minutes;
            canvas.drawText(text,  (float) minutesX, (float) textY,  paint);


            int hourInTwoDigits= timeHoursMinutesSeconds.hours;
            // Hours are not zero-padded, and counts above 99 keep only two digits, so 125 shows as
            // 25.
            if (hourInTwoDigits>99)hourInTwoDigits=hourInTwoDigits%100;  // two digits only
            text=""+hourInTwoDigits;
            canvas.drawText(text,  (float) hoursX, (float) textY,  paint);

            // A serverID below 1 means no server is assigned. The error icon is then drawn at the
            // top-left.
            if (io.serverID<1){//no selected server
                if (bitmap_no_server!=null){
                    canvas.drawBitmap(bitmap_no_server, 0,0, paint);
                }
            }

            // In edit mode an outline is drawn round the whole view. It is red when this view's
            // index in its parent equals ActivityMain.selectedView, and white otherwise.
            if (ActivityMain.editMode){
                // The parent must be a RelativeLayout. Any exception in this method ends drawing
                // for that frame without being reported.
                RelativeLayout parent= (RelativeLayout) getParent();
                int myIndexInParent=parent.indexOfChild(this);
                if (ActivityMain.selectedView==myIndexInParent)paintFrame.setColor(Color.parseColor("#FF0000"));else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
                canvas.drawLine( getWidth()-1, 0, getWidth()-1, getHeight()-1, paintFrame);
                canvas.drawLine(0,  getHeight()-1, getWidth()-1,getHeight()-1, paintFrame);
                canvas.drawLine(0, 0, 0, getHeight(), paintFrame);

            }
        }catch (Exception e){}
    }


    /**
     * In edit mode every event is consumed to drag or select the widget. In normal mode only
     * ACTION_DOWN acts, then the event goes on to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /***** for move purpose ***/
        if(ActivityMain.editMode){
            int eventaction = event.getAction();

            switch (eventaction) {

                case MotionEvent.ACTION_DOWN:

                    // Wall-clock milliseconds. They are used both for tap detection on release and
                    // for the delay before a drag starts.
                    startClickTime = Calendar.getInstance().getTimeInMillis();

                    if (!isPushed) {
                        isPushed = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();

                    // Marks this view as selected, which turns its outline red in onDraw.
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving starts only after startMoveDelay ms have passed since the press, so a
                    // short tap does not shift the view.
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > startMoveDelay) {
                        // The new left edge is the current left edge plus the finger's offset from
                        // the press point, snapped down to the grid. Example: gridSize 10, getX
                        // 100, offset 37 gives 130.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;
                        // Keeps the right edge inside the parent, aligned to the grid. Example:
                        // parent 500 wide and view 120 wide gives 380.
                        if (dX + getWidth() > ((View) getParent()).getWidth())
                            dX = (((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // io follows the drag in memory. The database is written only on
                        // ACTION_UP.
                        io.x=dX;
                        io.y=dY;
                        animate()
                                .x((float) dX)
                                .y((float) dY)
                                .setDuration(0)
                                .start();

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db=new ClassDatabase(context_);
                    // The position is stored on every release, including a tap that did not move
                    // the view.
                    db.updateTimerPosition(io.ID,getX(),getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed = false;
                    // A release within 300 ms of the press counts as a tap and opens the
                    // type-specific settings dialog.
                    if(clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings class_io_settings=new Class_IO_settings(context_);
                        class_io_settings.showDialogTimer_setting(this,io.type);
                    }
                    break;
            }
            // Stops the SV_panels scroll container from taking over the gesture, so dragging does
            // not scroll the panel.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        /******** end of move purpose ****/



        else { //normal mode
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //Then make sure the touch coordinates is on your Button
                if (event.getX() < button_x + button_dx) {
                    switch (io.type){
                        case 0://delay on
                            // Delay on: starting records the start second, and the pin is switched
                            // on later by lifePulse once setTime1 has passed. Stopping sends 0 at
                            // once.
                            if (timerStatus == 0) {
                                timerStatus = 1;
                                invalidate();
                                startingTimePoint = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                            } else {
                                timerStatus = 0;
                                runningTime=0;  ON_OFF = 0;
                                sendCommandToArduino(ON_OFF);
                                invalidate();
                            }
                            break;
                        case 1://delay off
                            // Delay off: starting sends 1 immediately, and lifePulse sends 0 after
                            // setTime1.
                            if (timerStatus == 0){//off
                                timerStatus = 1;
                                ON_OFF=1;
                                sendCommandToArduino(ON_OFF);
                                invalidate();
                                startingTimePoint = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                            } else {
                                timerStatus = 0;
                                runningTime=0;  ON_OFF = 0;
                                sendCommandToArduino(ON_OFF);
                                invalidate();
                            }
                            break;
                        case 2://pulse
                            // The start point is reset both when the timer starts and when it
                            // stops. On start, activationOnStart chooses whether the first phase
                            // is on or off.
                            startingTimePoint = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                            if (timerStatus==0){
                                timerStatus = 1;
                                if ( activationOnStart) ON_OFF=1; else ON_OFF=0;
                            }else{
                                ON_OFF=0; timerStatus = 0;
                            }
                            // pulseStatus mirrors the first phase, so lifePulse and onDraw know
                            // which phase length applies.
                            pulseStatus = ON_OFF;
                            runningTime=0;
                            sendCommandToArduino(ON_OFF);
                            invalidate();
                            break;
                        case 3: //random
                            startingTimePoint = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                            if (timerStatus==0){
                                timerStatus = 1;
                                if ( activationOnStart) ON_OFF=1; else ON_OFF=0;
                            }else{
                                ON_OFF=0; timerStatus = 0;
                            }
                            runningTime=0;
                            // Both phase lengths lie between setTime1 and setTime2, scaled by
                            // getRandomNumber(1,100)/100 in integer arithmetic. Example: 10 and 60
                            // with a draw of 50 give 10 + 2500/100 = 35.
                            randomTime1=setTime1+(setTime2-setTime1)*PublicVoids.getRandomNumber(1,100)/100;
                            randomTime2 = setTime1+ Math.round((setTime2 - setTime1) * PublicVoids.getRandomNumber(1, 100) / 100);
                            pulseStatus=ON_OFF;
                            sendCommandToArduino(ON_OFF);
                            invalidate();
                            break;
                    }
                }

                else  if(event.getX()>hoursX & event.getX()<secondsX) {//set time
                    // Editing is allowed only when runningTime is 0. That holds while stopped, and
                    // also during the first second after a start or a phase switch.
                    if (runningTime==0) {
                        if (io.type < 2) {
                            showSetDelayTimeDialog();
                        }
                        else{
                            showSetPulseTimeSettingsDialog();
                        }
                    }else {
                        PublicVoids.showToast(context_, res.getString(R.string.timer_stop_info));
                    }
                }
            }
        }
        // In normal mode the event also goes to View handling, so the clickable view still
        // processes it.
        return super.onTouchEvent(event);
    }



    /**
     * Sends the value both as a number and as text. Recording it in digitalIO_state_old stops a
     * matching read-back in lifePulse from being treated as a change.
     */
    private void sendCommandToArduino(int onOff_command) {
        ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, onOff_command, "" + onOff_command);
        digitalIO_state_old = onOff_command;
    }


    /**
     * Timer work happens only while timerStatus is 1 and the whole-second count has changed, so
     * extra calls within the same second change nothing there. The pin read-back runs on every
     * call.
     */
    @Override
    public void lifePulse() {

        long workingTime;
        boolean action=false;
        if (timerStatus==1){

            workingTime=Calendar.getInstance().getTimeInMillis()/1000-startingTimePoint;
            if (workingTime!=runningTime) {
                switch (io.type) {
                    case 0://delay on
                        // Requiring runningTime < setTime1 makes the switch fire once, on the
                        // crossing. Example: setTime1 10, runningTime 9, workingTime 10 fires. In
                        // the next second runningTime is 10, so it does not fire again.
                        if (workingTime >= setTime1 & runningTime < setTime1) {
                            ON_OFF = 1;
                            sendCommandToArduino(ON_OFF);
                        }
                        break;
                    case 1://delay off
                        if (workingTime >= setTime1 & runningTime < setTime1) {
                            // Stopping here also resets workingTime, so runningTime becomes 0
                            // below and the display returns to the full setTime1.
                            timerStatus=0 ;
                            workingTime = 0; startClickTime=0;
                            ON_OFF = 0;
                            sendCommandToArduino(ON_OFF);
                        }
                        break;
                    case 2://pulse
                        if (pulseStatus == 1) {
                            if (workingTime >= setTime1 & runningTime < setTime1) {
                                ON_OFF = 0;
                                sendCommandToArduino(ON_OFF);
                                // A phase switch restarts the clock and zeroes workingTime, so the
                                // next phase is timed from now and shown at its full length.
                                startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                                workingTime = 0;
                                pulseStatus = 0;
                            }
                        } else {
                            if (workingTime >= setTime2 & runningTime < setTime2) {
                                ON_OFF = 1;
                                sendCommandToArduino(ON_OFF);
                                startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                                workingTime = 0;
                                pulseStatus = 1;
                            }
                        }
                        break;
                    case 3://random
                        if (pulseStatus == 1) {
                            if (workingTime >= randomTime1 & runningTime < randomTime1) {
                                ON_OFF = 0;
                                sendCommandToArduino(ON_OFF);
                                startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                                workingTime = 0;
                                pulseStatus = 0;
                                // When the on phase ends, a fresh off length is drawn for the
                                // phase just starting. The other branch draws a fresh on length.
                                randomTime2 = setTime1 + Math.round((setTime2 - setTime1) * PublicVoids.getRandomNumber(1, 100) / 100);
                            }
                        } else {
                            if (workingTime >= randomTime2 & runningTime < randomTime2) {
                                ON_OFF = 1;
                                sendCommandToArduino(ON_OFF);
                                startingTimePoint = Calendar.getInstance().getTimeInMillis() / 1000;
                                workingTime = 0;
                                pulseStatus = 1;
                                randomTime1 = setTime1 + Math.round((setTime2 - setTime1) * PublicVoids.getRandomNumber(1, 100) / 100);
                            }
                        }

                        break;

                }

                // Storing the new second and flagging a redraw makes onDraw show the updated
                // remaining time.
                runningTime = workingTime;
                action=true;
            }

        }

        ///check pin status
        double value=(double) ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if (value==1E-7)value=0;
        // Any change from the last sent or read value updates the dot. A value of exactly 1 shows
        // on, and anything else shows off.
        if (value!=digitalIO_state_old){
            if (value==1) {
                ON_OFF=1;
            }
            else{
                ON_OFF=0;
            }
            digitalIO_state_old=ON_OFF;
            action=true;
        }



        // Redraws only when the countdown or the pin state changed.
        if (action)  invalidate();
    }

    /**
     * Stops the timer and clears its counters. digitalIO_state_old -1 makes the next lifePulse
     * take the pin reading as new, while ON_OFF keeps its value until then.
     */
    @Override
    public void onConnect() {
        timerStatus=0;
        startingTimePoint=0; runningTime=0; digitalIO_state_old=-1;
    }

    @Override
    public void onDisconnect(int serverID) {
        // serverID 0 matches every server. Otherwise only this widget's server resets it, and it
        // is redrawn with the dot off.
        if (serverID==0 || serverID==io.serverID){ ON_OFF=0; timerStatus=0; startingTimePoint=0; runningTime=0; invalidate();}
    }

    @Override
    public void onDelete() {
        ClassDatabase db = new ClassDatabase(context_);
        db.deleteTimer(io.ID);
        RelativeLayout parent= (RelativeLayout) getParent();
        parent.removeView(this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID,int resultContentMode) {
        if (serverID!=io.serverID)return null;
        ArrayList<String> s=new ArrayList<>();
        if (infoCommand.length()>0) s.add(infoCommand);
        return s;

    }

    @Override
    public boolean clearServer(int serverID, int action) {
        if (serverID == io.serverID) {
            io.serverID = -1;
            ClassDatabase db = new ClassDatabase(context_);

            db.clearTimerServerID(io.ID);

            if (action == 0) {
                db.clearTimerServerID(io.ID);
            } else {
                db.deleteTimer(io.ID);
                onDelete();
                return true;
            }
        }


        return false;
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    /**
     * Splits a count of seconds into whole hours, minutes and seconds. Example: 3725 gives 1, 2,
     * 5.
     */
    private class TimeHoursMinutesSeconds{
        int hours,minutes,seconds;

        TimeHoursMinutesSeconds(long secondsTime){
             hours   =(int) (secondsTime/3600);
             // The cast covers only the difference, so the division by 60 is done in int.
             minutes =(int) (secondsTime-hours*3600)/60;
             seconds =(int) (secondsTime- (long) hours*3600- (long) minutes*60);
        }
    }

    /**
     * Working values for the open dialog, shared by both dialogs and read by their set-time
     * listeners.
     */
    int hours_,minutes_,seconds_;
    int hours2_,minutes2_,seconds2_;

    /**
     * Shows setTime1 split into hours, minutes and seconds. The arrows change each part, and the
     * set-time button stores the total. Minutes and seconds wrap within 0 to 59, while hours stop
     * at 0 but have no upper limit.
     */
    public void showSetDelayTimeDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_timer_value_delay_on);

        final TextView TV_hours= (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes= (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds= (TextView) dialog.findViewById(R.id.TV_time3);
        TextView TV_info= (TextView) dialog.findViewById(R.id.TV_info);
        ImageView IV_arrow_up1=(ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_arrow_up2=(ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_arrow_up3=(ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_arrow_down1=(ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_arrow_down2=(ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_arrow_down3=(ImageView) dialog.findViewById(R.id.IV_arrow_down3);

        TextView TV_title= (TextView) dialog.findViewById(R.id.TV_title);
        // The info text is set only for types 0 and 1.
        if (io.type==0)TV_info.setText(  res.getString(R.string.timer_delay_on_info));else if (io.type==1)TV_info.setText(  res.getString(R.string.timer_delay_off_info));
        if (io.name.trim().length()>0)TV_title.setText(io.name.trim());else TV_title.setVisibility(View.GONE);


        TimeHoursMinutesSeconds timeHoursMinutesSeconds =new TimeHoursMinutesSeconds(setTime1);
        hours_=timeHoursMinutesSeconds.hours;
        minutes_=timeHoursMinutesSeconds.minutes;
        seconds_=timeHoursMinutesSeconds.seconds;

        TV_hours.setText(((hours_ < 10) ? "0" : "") + hours_ + "");
        TV_minutes.setText(((minutes_ < 10) ? "0" + minutes_ : "" + minutes_)+"");
        TV_seconds.setText(((seconds_ < 10) ? "0" + seconds_ : "" + seconds_ )+"");


        IV_arrow_up1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours_++;
                // After an arrow press the hours are shown without padding, unlike the initial
                // two-digit display.
                TV_hours.setText(hours_+"");
            }
        });
        IV_arrow_down1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours_--;
                if (hours_<0)hours_=0;
                TV_hours.setText(hours_+"");
            }
        });
        IV_arrow_up2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes_++;
                if (minutes_>=60)minutes_=0;
                if (minutes_<10) TV_minutes.setText("0"+ minutes_); else TV_minutes.setText(minutes_+"");
            }
        });
        IV_arrow_down2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes_--;
                if (minutes_<0)minutes_=59;
                if (minutes_<10) TV_minutes.setText("0"+ minutes_);else  TV_minutes.setText(minutes_+"");
            }
        });
        IV_arrow_up3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds_++;
                if (seconds_==60)seconds_=0;
                if (seconds_<10) TV_seconds.setText("0"+ seconds_); else  TV_seconds.setText(seconds_+"");
            }
        });
        IV_arrow_down3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds_--;
                if (seconds_==-1)seconds_=59;
                if (seconds_<10) TV_seconds.setText("0"+ seconds_);else TV_seconds.setText(seconds_+"");
            }
        });

        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: 1 h 2 m 5 s is stored as 3725. A total of 0 is stored as 1 s.
                setTime1=hours_*3600+minutes_*60+seconds_;
                if (setTime1==0)setTime1=1;//min 1 sec
                // The countdown uses the new value at once, and io and the database are updated as
                // well.
                io.time1=setTime1;
                ClassDatabase db=new ClassDatabase(context_);
                db.updateTime1(io.ID,setTime1);
                invalidate();

                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * The first row edits setTime1 (the on length, or the random minimum) and the second edits
     * setTime2 (the off length, or the random maximum). The checkbox sets activationOnStart.
     */
    public void showSetPulseTimeSettingsDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_timer_pulse);


        final TextView TV_hours= (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes= (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds= (TextView) dialog.findViewById(R.id.TV_time3);
        final TextView TV_hours2= (TextView) dialog.findViewById(R.id.TV_time1_2);
        final TextView TV_minutes2= (TextView) dialog.findViewById(R.id.TV_time2_2);
        final TextView TV_seconds2= (TextView) dialog.findViewById(R.id.TV_time3_2);

        ImageView IV_arrow_up1=(ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_arrow_up2=(ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_arrow_up3=(ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_arrow_down1=(ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_arrow_down2=(ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_arrow_down3=(ImageView) dialog.findViewById(R.id.IV_arrow_down3);

        ImageView IV_arrow_up1_2=(ImageView) dialog.findViewById(R.id.IV_arrow_up1_2);
        ImageView IV_arrow_up2_2=(ImageView) dialog.findViewById(R.id.IV_arrow_up2_2);
        ImageView IV_arrow_up3_2=(ImageView) dialog.findViewById(R.id.IV_arrow_up3_2);
        ImageView IV_arrow_down1_2=(ImageView) dialog.findViewById(R.id.IV_arrow_down1_2);
        ImageView IV_arrow_down2_2=(ImageView) dialog.findViewById(R.id.IV_arrow_down2_2);
        ImageView IV_arrow_down3_2=(ImageView) dialog.findViewById(R.id.IV_arrow_down3_2);

        final CheckBox CB_startState= (CheckBox) dialog.findViewById(R.id.CB_startState);
        // The checkbox chooses whether a start in pulse or random mode begins with the pin on.
        CB_startState.setChecked(activationOnStart);

        TextView TV_title= (TextView) dialog.findViewById(R.id.TV_title);
        if (io.name.trim().length()>0)TV_title.setText(io.name.trim());else TV_title.setVisibility(View.GONE);

        TextView TV_info= (TextView) dialog.findViewById(R.id.TV_info);
        TextView TV_info2= (TextView) dialog.findViewById(R.id.TV_info2);

        // Labels the rows as on and off lengths for pulse mode, or as minimum and maximum for any
        // other type.
        if (io.type==2) {
            TV_info.setText(res.getString(R.string.timer_pulse_on_info));
            TV_info2.setText(res.getString(R.string.timer_pulse_off_info));
        }
        else {
            TV_info.setText(res.getString(R.string.timer_random_min));
            TV_info2.setText(res.getString(R.string.timer_random_max));
        }



        TimeHoursMinutesSeconds timeHoursMinutesSeconds =new TimeHoursMinutesSeconds(setTime1);
        hours_=timeHoursMinutesSeconds.hours;
        minutes_=timeHoursMinutesSeconds.minutes;
        seconds_=timeHoursMinutesSeconds.seconds;

        TV_hours.setText(((hours_ < 10) ? "0" : "") + hours_ + "");
        TV_minutes.setText(((minutes_ < 10) ? "0" + minutes_ : "" + minutes_)+"");
        TV_seconds.setText(((seconds_ < 10) ? "0" + seconds_ : "" + seconds_ )+"");

        timeHoursMinutesSeconds =new TimeHoursMinutesSeconds(setTime2);
        hours2_=timeHoursMinutesSeconds.hours;
        minutes2_=timeHoursMinutesSeconds.minutes;
        seconds2_=timeHoursMinutesSeconds.seconds;

        TV_hours2.setText(((hours2_ < 10) ? "0" : "") + hours2_ + "");
        TV_minutes2.setText(((minutes2_ < 10) ? "0" + minutes2_ : "" + minutes2_)+"");
        TV_seconds2.setText(((seconds2_ < 10) ? "0" + seconds2_ : "" + seconds2_ )+"");

        IV_arrow_up1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours_++;
                TV_hours.setText(hours_+"");
            }
        });
        IV_arrow_down1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours_--;
                if (hours_<0)hours_=0;
                TV_hours.setText(hours_+"");
            }
        });
        IV_arrow_up2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes_++;
                if (minutes_>=60)minutes_=0;
                if (minutes_<10) TV_minutes.setText("0"+ minutes_); else TV_minutes.setText(minutes_+"");
            }
        });
        IV_arrow_down2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes_--;
                if (minutes_<0)minutes_=59;
                if (minutes_<10) TV_minutes.setText("0"+ minutes_);else  TV_minutes.setText(minutes_+"");
            }
        });
        IV_arrow_up3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds_++;
                if (seconds_==60)seconds_=0;
                if (seconds_<10) TV_seconds.setText("0"+ seconds_); else  TV_seconds.setText(seconds_+"");
            }
        });
        IV_arrow_down3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds_--;
                if (seconds_==-1)seconds_=59;
                if (seconds_<10) TV_seconds.setText("0"+ seconds_);else TV_seconds.setText(seconds_+"");
            }
        });



        IV_arrow_up1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours2_++;
                TV_hours2.setText(hours2_+"");
            }
        });
        IV_arrow_down1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hours2_--;
                if (hours2_<0)hours2_=0;
                TV_hours2.setText(hours2_+"");
            }
        });
        IV_arrow_up2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes2_++;
                if (minutes2_>=60)minutes2_=0;
                if (minutes2_<10) TV_minutes2.setText("0"+ minutes2_); else TV_minutes2.setText(minutes2_+"");
            }
        });
        IV_arrow_down2_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minutes2_--;
                if (minutes2_<0)minutes2_=59;
                if (minutes2_<10) TV_minutes2.setText("0"+ minutes2_);else  TV_minutes2.setText(minutes2_+"");
            }
        });
        IV_arrow_up3_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds2_++;
                if (seconds2_==60)seconds2_=0;
                if (seconds2_<10) TV_seconds2.setText("0"+ seconds2_); else  TV_seconds2.setText(seconds2_+"");
            }
        });
        IV_arrow_down3_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seconds2_--;
                if (seconds2_==-1)seconds2_=59;
                if (seconds2_<10) TV_seconds2.setText("0"+ seconds2_);else TV_seconds2.setText(seconds2_+"");
            }
        });


        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassDatabase db=new ClassDatabase(context_);


                long setTime1_=hours_*3600+minutes_*60+seconds_;
                long setTime2_=hours2_*3600+minutes2_*60+seconds2_;

                // Random mode needs minimum < maximum. This is checked before the zero clamp, so 0
                // and 0 is rejected. On failure the dialog stays open and nothing is saved.
                if (io.type==3 & setTime1_>=setTime2_){
                    PublicVoids.showInfoDialog(context_,res.getString(R.string.timer_min_max_error));
                    return;
                }

                // Only changed values are written. A total of 0 becomes 1 s before it is stored.
                if (setTime1_!=setTime1){
                    if (setTime1_==0)setTime1_=1;//min 1 sec
                    setTime1=setTime1_;
                    io.time1=setTime1;
                    db.updateTime1(io.ID,setTime1);
                }

                if (setTime2_!=setTime2){
                    if (setTime2_==0)setTime2_=1;//min 1 sec
                    setTime2=setTime2_;
                    io.time2=setTime2;
                    db.updateTime2(io.ID,setTime2);
                }


                // The flag is written to both io and the database only when the checkbox changed.
                boolean newActivationOnStart=CB_startState.isChecked();
                if (newActivationOnStart!=activationOnStart){
                    activationOnStart=newActivationOnStart;
                    if (activationOnStart)io.activationOnStart=1;else io.activationOnStart=0;
                    if (activationOnStart)db.updateActivationOnStart(io.ID,1);else db.updateActivationOnStart(io.ID,0);
                }

                invalidate();
                dialog.dismiss();
            }
        });
        dialog.show();
    }








    /**
     * Inserts a new timer row that copies io's type, tempValue, position, size, colorSet,
     * activation flag, times, description and view order. The other constructor arguments are
     * passed as constants.
     */
    @Override
    public void saveToPanel(ClassDatabase db) {
        ClassComponentTimer new_timer=new ClassComponentTimer(-1,0,0,"",io.type,io.tempValue,io.x,io.y,io.size,io.colorSet,0,"",0,0,1,io.activationOnStart,io.time1,io.time2,io.description,io.viewOrder);
        db.insertTimerComponent(new_timer);
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            ClassComponentTimer new_timer = (ClassComponentTimer) io.clone();
            new_timer.panelID=ActivityMain.getActivePanelID();
            new_timer.x=0;
            new_timer.y=0;
            long newID = db.insertTimerComponent(new_timer);
            if (newID > 0) {
                new_timer.ID = (int) newID;
                return new CustomView_timer(context_, new_timer);
            }
            return  null;
        }catch (CloneNotSupportedException e){}
        return  null;
    }

    @Override
    public void setViewOrder(int viewOrder, ClassDatabase db) {
        io.viewOrder=viewOrder;
        db.updateTimerComponent_viewOrder(io.ID,io.viewOrder);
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
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings classIOSettings=new Class_IO_settings(context_);
        classIOSettings.showDialogTimer_setting(this,io.type);
    }

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public void onClick(View view) {

    }

}
