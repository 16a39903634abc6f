/*
 * Shows one LED-style indicator on a panel for a pin value read through ActivityMain. It also
 * reacts when that value's state changes. setSettings loads the three comparison states, looks up
 * server types, sizes and loads the bitmaps, then runs lifePulse. lifePulse reads the pin and
 * classifies the value into ledValue (1 ON, 0 OFF, -2 hidden, -1 no match), which onDraw turns
 * into a bitmap. When ledValue changes and the server answers, lifePulse sends emails, raises
 * alarms, runs commands and starts the frame animation. In edit mode, touch drags snap the view to
 * the grid and save its position, and a short tap opens the settings dialog; onConnect and
 * onDisconnect reset the stored state.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomView_digital_input extends CustomView_base implements View.OnClickListener {

    public ClassComponentDigitalInput io;
    String contentDescription;
    Bitmap  bitmap_disabled,bitmap_OFF, bitmap_ON ,bitmap_no_server;
    Bitmap bitmap_animation[] =new Bitmap[4];
    /**
     * Current display state: 1 ON, 0 OFF, -2 hidden, -1 when no configured state matched; -1 also
     * before the first pulse.
     */
    private int ledValue=-1;
    /**
     * Last ledValue that lifePulse finished with; it starts at a number no classification yields,
     * so the first pulse counts as a change.
     */
    private int ledValueOld_old = -1655666556;
    /**
     * Last pin reading; while a new reading equals it, lifePulse skips classification and ledValue
     * keeps its previous state.
     */
    private double pinValueOld = 0.0002382;
    int animationPosition = 0;
    private Paint paint;
    Paint paintFrame;
    boolean drawFrame = false;
    Resources res;

    /**
     * Email timestamps are in milliseconds: _1 for the last ON email and _2 for the last OFF
     * email, compared against io.delayON and io.delayOFF seconds.
     */
    long dateOfLastSendSMS_1=0,dateOfLastSendSMS_2=0,dateOfLastSendEmail_1=0,dateOfLastSendEmail_2=0;
    /**
     * Taken from io.ledStatesList in the order ON, OFF, hidden by setSettings; null until then,
     * and the is* checks need them.
     */
    ClassLedState stateON=null,stateOFF=null,stateHidden=null;
    private Context context_;
    /**
     * Server types of io.serverID and io.hideServerID, looked up in setSettings; getHiddenValue
     * treats type 4 specially.
     */
    int servertype = 0,hideServertype=0;
    String infoCommand = "";
    /**
     * The no-server icon is decoded here, before setSettings, because setSettings scales it;
     * setSettings ends with lifePulse, so the view shows the current state right away.
     */
    public CustomView_digital_input(Context context, ClassComponentDigitalInput io_) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        this.io = io_;
        this.context_=context;
        res = getResources();
        bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        setX((float) io.x);
        setY((float) io.y);
        initPaints();
        setSettings();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With animation off, state 1 draws the ON image; with animation on, it draws the frame at
        // animationPosition. States -1 and -2 both fall to the disabled image, but -2 also makes
        // the view invisible.
        if(ledValue==1){
            if (io.animation == 0) {
                if(bitmap_ON!=null) canvas.drawBitmap(bitmap_ON, 0, 0, paint);
                } else {
            if(bitmap_animation[animationPosition]!=null) canvas.drawBitmap(bitmap_animation[animationPosition], 0, 0, paint);
        }
        }
        else if(ledValue==0){
            if(bitmap_OFF!=null) canvas.drawBitmap(bitmap_OFF, 0, 0, paint);
        }
        else {
            if(bitmap_disabled!=null) canvas.drawBitmap(bitmap_disabled, 0, 0, paint);
        }
        // A serverID below 1, including the -1 set by clearServer, overlays the small server-error
        // badge at the top-left corner.
        if(io.serverID<1){
            canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
        }
        if(ActivityMain.editMode) {
            // The parent must be a RelativeLayout; the child index is compared with
            // ActivityMain.selectedView to draw the selected widget's frame red and the others
            // white.
            int index=((RelativeLayout)getParent()).indexOfChild(this);
            if(ActivityMain.selectedView==index) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            // The right and bottom lines sit at width-1 and height-1 so the stroke stays inside
            // the view.
            canvas.drawLine(0,0,getWidth(),0,paintFrame);
            canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1,paintFrame);
            canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paintFrame);
            canvas.drawLine(0,0,0,getHeight(),paintFrame);
        }
    }

    @Override
    public void setSettings(){
        // Needs at least three entries in ledStatesList, otherwise get throws.
        stateON=io.ledStatesList .get(0);
        stateOFF=io.ledStatesList .get(1);
        stateHidden=io.ledStatesList .get(2);
        ClassDatabase dbh = new ClassDatabase(context_);
         servertype =dbh.getServerType(io.serverID) ;
         hideServertype =dbh.getServerType(io.hideServerID) ;
         setX((float) io.x);
        setY((float) io.y);
        double bitmapRatioOriginal;

        bitmap_disabled = null;
        // A colorSet of -1 means user images from io; otherwise the ClassImages.leds row holds ON
        // at 0, OFF at 1, animation frames at 2 to 5 and an optional disabled image at 6. Each
        // decode catches OutOfMemoryError and leaves null, which onDraw skips.
        if (io.colorSet != -1) {
            try {
                bitmap_ON = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][0]);
            } catch (OutOfMemoryError e) {
                bitmap_ON = null;
            }
            try {
                bitmap_OFF = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][1]);
            } catch (OutOfMemoryError e) {
                bitmap_OFF = null;
            }
            if (ClassImages.leds[io.colorSet].length > 6) {
                try {
                    bitmap_disabled = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][6]);
                } catch (OutOfMemoryError e) {
                    bitmap_disabled = null;
                }
            }
            // Without its own disabled image, the row's OFF image is reused for the disabled
            // state.
            if (bitmap_disabled == null) {
                try {
                    bitmap_disabled = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][1]);
                } catch (OutOfMemoryError e) {
                    bitmap_disabled = null;
                }
            }
        } else {

            bitmap_ON = io.imageON;
            bitmap_OFF = io.imageOFF;
            bitmap_disabled = io.imageDisable;
        }



        // The height follows the ON image's aspect ratio: size 40 with an 80x40 ON image gives
        // ratio 2 and sizeY 20; without an ON image the ratio is 1 and the LED is square.
        if (bitmap_ON != null)
            bitmapRatioOriginal = (double) bitmap_ON.getWidth() / (double) bitmap_ON.getHeight();
        else bitmapRatioOriginal = 1;
        int sizeX = io.size;
        // The bitmap size has a floor of 10 px wide and 4 px high, applied before and after the
        // ratio.
        if (sizeX < 10) sizeX = 10;
        int sizeY = (int) ((double) sizeX / bitmapRatioOriginal);
        if (sizeY < 4) sizeY = 4;

        // The view is at least the minimum touch size; the bitmaps keep their own size
        int viewDX = sizeX;
        if(viewDX<ActivityMain.minViewDX) viewDX=ActivityMain.minViewDX;
        int viewDY = sizeY;
        if(viewDY<ActivityMain.minViewDY) viewDY=ActivityMain.minViewDY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewDX, viewDY);
        setLayoutParams(params);
         // drawFrame records whether either side of the view was raised to the minimum or already
         // equals it.
         if(viewDX==ActivityMain.minViewDX||viewDY==ActivityMain.minViewDY) drawFrame=true;
        else drawFrame=false;
        // Scaling replaces only these fields, never io's images, so each setSettings call with
        // colorSet -1 scales again from io's images.
        try {
            if (bitmap_ON != null) try {bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON, sizeX, sizeY, false);} catch (OutOfMemoryError e) { bitmap_ON=null;}
            if (bitmap_OFF != null)try { bitmap_OFF = Bitmap.createScaledBitmap(bitmap_OFF, sizeX, sizeY, false);} catch (OutOfMemoryError e) { bitmap_OFF=null;}
            if (bitmap_disabled != null)try { bitmap_disabled = Bitmap.createScaledBitmap(bitmap_disabled, sizeX, sizeY, false);} catch (OutOfMemoryError e) { bitmap_disabled=null;}
            // The badge is a square of sizeX/4+1; for sizeX 40 that is 11x11.
            if (bitmap_no_server != null) try {bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, sizeX/4+1, sizeX/4+1, false);} catch (OutOfMemoryError e) { bitmap_no_server=null;}
            // Built-in sets always give four frames. Custom frames are packed into consecutive
            // slots, skipping nulls: images 1 and 3 land in slots 0 and 1, and animationCount
            // becomes 2.
            if (io.animation == 1) {


                if (io.colorSet != -1) {

                    bitmap_animation[0] = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][2]);
                    bitmap_animation[1] = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][3]);
                    bitmap_animation[2] = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][4]);
                    bitmap_animation[3] = BitmapFactory.decodeResource(res, ClassImages.leds[io.colorSet][5]);
                    animationCount = 4;
                } else {
                    animationCount = 0;
                    if (io.imageAnimation1 != null) {
                        bitmap_animation[animationCount] = io.imageAnimation1;
                        animationCount++;
                    }
                    if (io.imageAnimation2 != null) {
                        bitmap_animation[animationCount] = io.imageAnimation2;
                        animationCount++;
                    }
                    if (io.imageAnimation3 != null) {
                        bitmap_animation[animationCount] = io.imageAnimation3;
                        animationCount++;
                    }
                    if (io.imageAnimation4 != null) {
                        bitmap_animation[animationCount] = io.imageAnimation4;
                        animationCount++;
                    }
                }
                if (bitmap_animation[0] != null)
                    bitmap_animation[0] = Bitmap.createScaledBitmap(bitmap_animation[0], sizeX, sizeY, false);
                if (bitmap_animation[1] != null)
                    bitmap_animation[1] = Bitmap.createScaledBitmap(bitmap_animation[1], sizeX, sizeY, false);
                if (bitmap_animation[2] != null)
                    bitmap_animation[2] = Bitmap.createScaledBitmap(bitmap_animation[2], sizeX, sizeY, false);
                if (bitmap_animation[3] != null)
                    bitmap_animation[3] = Bitmap.createScaledBitmap(bitmap_animation[3], sizeX, sizeY, false);
                animationPosition = 0;
            }


        }
        catch (OutOfMemoryError e) {
            // Running out of memory anywhere in scaling or frame loading drops every bitmap and
            // the frame count, so the view draws nothing.
            bitmap_OFF=null;bitmap_ON=null;bitmap_disabled=null;bitmap_animation[0]=null;bitmap_animation[1]=null;bitmap_animation[2]=null;bitmap_animation[3]=null;animationCount=0;
        }

        // With fewer than two frames, animation is switched off in io itself, so later checks of
        // io.animation see 0.
        if(animationCount<2) io.animation=0;
        // Visibility follows the state left from the previous pulse; lifePulse below may change it
        // again.
        if(ledValue==-2)isHidden=true;
        else isHidden=false;
        if (isHidden) setVisibility(INVISIBLE);
        else setVisibility(VISIBLE);
        // Cached here so getInfoCommand can return it without recomputing.
        infoCommand =ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        lifePulse();
        invalidate();
    }

    public void initPaints(){
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        // The edit frame stroke width is given in dp and converted to pixels.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint = new Paint();
        paint.setAntiAlias(true);
    }
    /**
     * Number of valid slots in bitmap_animation; the runnable wraps animationPosition at this
     * value.
     */
    int animationCount=0;
    /**
     * Advances one frame and reposts itself after io.animationDelay ms while animation is on and
     * the LED is ON. The chain ends on the first run where either condition fails. lifePulse
     * starts a chain 100 ms after a change to ON.
     */
    public Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {



            if( (io.animation == 1) &  (ledValue==1)) {
                animationPosition++;
                if (animationPosition >= animationCount) animationPosition = 0;
                invalidate();
                (new Handler()).postDelayed(animationRunnable, io.animationDelay);
            }
        }
    };
    private double dX, dY;
    private double x0, y0;
    /**
     * A press shorter than this many milliseconds counts as a tap and opens the settings dialog on
     * release.
     */
    private static final int MAX_CLICK_DURATION = 300;

    boolean clickDown = false;
    long startClickTime = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode the event is not consumed, so touches pass through the widget.
        if (!ActivityMain.editMode) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = Calendar.getInstance().getTimeInMillis();
                if (!clickDown) {
                    clickDown = true;
                }
                x0 = event.getX();
                y0 = event.getY();
                // Selecting the view here makes onDraw of the panel's widgets show this one with
                // the red frame.
                ActivityMain.setSelectedView(this);
                break;

            case MotionEvent.ACTION_UP:
                // Every release recalculates the panel height and writes the current position to
                // the database, even if the view did not move.
                ActivityMain.reCalculatePanelHeight(-1);
                new ClassDatabase(context_).updateDigIOPosition(io.ID, getX(), getY());

                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                clickDown = false;
                if (clickDuration < MAX_CLICK_DURATION) {
                    new Class_IO_settings(context_).showDialogDigitalInput_setting(this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // Moving starts only after the press has lasted startMoveDelay ms, so a quick tap
                // does not shift the widget.
                if (clickDuration > startMoveDelay) {
                    dX = getX() + event.getX() - x0;
                    dY = getY() + event.getY() - y0;
                    // The cast truncates toward zero, so with gridSize 10 a target of 57 becomes
                    // 50, and -7 becomes 0. The left and right edges are then clamped, and the
                    // right clamp uses a grid multiple that keeps the view inside the parent.
                    dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;
                    dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                    if (dX < 0) dX = 0;
                    if (dX + getWidth() > ((View) getParent()).getWidth())
                        dX = ((((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                    if (dY < 0) dY = 0;
                    // The model position changes live during the drag; the database is written
                    // only on ACTION_UP.
                    io.x = dX;
                    io.y = dY;
                    // A zero-duration animation moves the view immediately to the snapped spot.
                    ViewPropertyAnimator animator = animate().x((float) dX).y((float) dY);
                    animator.setDuration(0).start();
                }
                break;

        }
        // Stops the panel scroll view from taking the gesture while a widget is touched in edit
        // mode.
        ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * compareType 0 is equal, 1 greater, 2 less, 3 inside compareValue1..compareValue2 inclusive,
     * 4 outside it; any other type never matches. With type 3 and 10..20, a value of 20 matches,
     * while type 4 with the same range rejects it.
     */
    boolean isOn(double value){
        switch (stateON.compareType) {
            case 0:if (value == stateON.compareValue1) return true; break;
            case 1:if (value > stateON.compareValue1) return true; break;
            case 2:if (value < stateON.compareValue1) return true; break;
            case 3:if ( (value >= stateON.compareValue1) &  (value <= stateON.compareValue2) ) return true; break;
            case 4:if ( (value < stateON.compareValue1) |  (value > stateON.compareValue2) ) return true; break;
        }
        return false;
    }
    /**
     * Same rules as isOn, applied to the OFF state; lifePulse checks it only when ON did not
     * match.
     */
    boolean isOff(double value){
        switch (stateOFF.compareType) {
            case 0:if (value == stateOFF.compareValue1) return true; break;
            case 1:if (value > stateOFF.compareValue1) return true; break;
            case 2:if (value < stateOFF.compareValue1) return true; break;
            case 3:if ( (value >= stateOFF.compareValue1) &  (value <= stateOFF.compareValue2) ) return true; break;
            case 4:if ( (value < stateOFF.compareValue1) |  (value > stateOFF.compareValue2) ) return true; break;
        }
        return false;
    }
    /**
     * Same rules again for the hidden state, checked last, so ON and OFF take priority when ranges
     * overlap.
     */
    boolean isLedHidden(double value){
        switch (stateHidden.compareType) {
            case 0:if (value == stateHidden.compareValue1) return true; break;
            case 1:if (value > stateHidden.compareValue1) return true; break;
            case 2:if (value < stateHidden.compareValue1) return true; break;
            case 3:if ( (value >= stateHidden.compareValue1) &  (value <= stateHidden.compareValue2) ) return true; break;
            case 4:if ( (value < stateHidden.compareValue1) |  (value > stateHidden.compareValue2) ) return true; break;
        }
        return false;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the runnable reference means later posts from lifePulse pass null instead of
        // the animation.
        animationRunnable = null;
    }
    private double getHiddenValue(){
        double  hideValue;
        // For server type 4 the hide value always comes from analog virtual memory, whatever
        // hidePinMode says. The 1E-07 reading is then reported as 0.
        if (hideServertype == 4) {
            hideValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.hidePin, io.hideServerID);
        } else {
            switch (io.hidePinMode) {
                case 0:hideValue = ActivityMain.getArduinoDigitalPinValue(io.hidePin, io.hideServerID);break;
                case 1:hideValue = ActivityMain.getArduinoDigitalVirtualMemoryValue(io.hidePin, io.hideServerID);break;
                case 2:hideValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.hidePin, io.hideServerID);break;
                default:hideValue = 1E-07;break;
            }
        }
        if(hideValue==1E-07) hideValue=0;
        return hideValue;
    }
    @Override
    public void lifePulse() {
        //-----hideObject toggle
       if (io.hidePinMode>=0) {
            // A negative hidePinMode disables this check. When the reading equals io.hideValue by
            // exact double comparison, the view is marked hidden and the pulse ends early. It
            // becomes invisible only outside edit mode. Classification, emails, alarms and
            // commands are skipped while hidden.
            double hideValue=ActivityMain.getPinValue(io.hideServerID, io.hidePinMode, io.hidePin);
            if (hideValue == io.hideValue) {
                if (!isHidden) {
                    isHidden = true;
                    if (!ActivityMain.editMode) setVisibility(INVISIBLE);
                }
                return;
            } else {
                // A view hidden by the LED's hidden state stays hidden.
                if (isHidden && ledValue != -2) {
                    isHidden = false;
                    setVisibility(VISIBLE);
                }
            }
        }
        boolean dataChanged = false;
        boolean serverConnected=true;
        double value=ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);

        // A 1E-07 reading marks the server as not connected and is classified as 0.
        if (value == 1E-07 ) {
            serverConnected = false;
            value=0;
        } else serverConnected = true;

         // First match wins in the order ON, OFF, hidden. With ON as greater than 0 and OFF as
         // equal to 0, a reading of 5 gives 1 and a reading of 0 gives 0.
         if (value != pinValueOld ) {
            if(isOn(value))
                this.ledValue = 1 ;
            else if(isOff(value)) this.ledValue = 0 ;
            else if(isLedHidden(value)) this.ledValue = -2 ;
            else this.ledValue=-1 ;
        }
        // A change in ledValue updates visibility and redraws. If the server is not connected, the
        // return also skips storing the old values. Each later pulse then sees the change again,
        // and once the server answers, the notifications run.
        if (ledValue != ledValueOld_old) {
            if(ledValue==-2)isHidden=true;
            else isHidden=false;
            if (isHidden) setVisibility(INVISIBLE);
            else setVisibility(VISIBLE);
            invalidate();
            dataChanged = true;
            if(!serverConnected) return;
        }

        if (dataChanged) {
            //-------------------------email
            if( ActivityMain.getEmailSendState()  & (io.sendEmailState==1)& !delayOnConnectSMS_Email ){
                long dateNow = Calendar.getInstance().getTimeInMillis();
                long dateSpan_MailOFF =dateNow - dateOfLastSendEmail_2;
                long dateSpan_MailON = dateNow - dateOfLastSendEmail_1;
                boolean on1 = ledValue  == 1;
                boolean on2 = io.off_to_on==1;
                boolean on3 = dateSpan_MailON > (io.delayON * 1000);
                if (on1 & on2 & on3) {
                    ActivityMain.sendWidgetEmail("",io.name+"= ON");
                    dateOfLastSendEmail_1 = Calendar.getInstance().getTimeInMillis();
                } else {
                    boolean on1_2 = ledValue  == 0;
                    boolean on2_2 = io.on_to_off==1;
                    boolean on3_2 = dateSpan_MailOFF > (io.delayOFF * 1000);
                    if (on1_2 & on2_2 & on3_2) {
                        ActivityMain.sendWidgetEmail("",io.name+"= OFF");
                        dateOfLastSendEmail_2 = Calendar.getInstance().getTimeInMillis();
                    }
                }
            }


            //--------------------------alarm
            if( (ActivityMain.getAlarmSendState())  & (io.alarmSwitch==1) &! delayOnConnectAlarm){
                // alarmState 0 raises an alarm on ON and 1 on OFF; an empty alarmDescription is
                // replaced by the server-and-pin text from getAlarmInfo. Alarms have no time
                // throttle, only the on-connect delay.
                if(((io.alarmState==0)&( ledValue  == 1 ))){
                    long dateNow = Calendar.getInstance().getTimeInMillis();
                    String text =io.alarmDescription;
                    if(text.length()==0) text =getAlarmInfo("ON");
                    ClassAlarmInfo info =new ClassAlarmInfo(0,text ,dateNow ,io.serverID, io.pinMode, io.pin,io.alarmTime,io.alarmTheme,
                            io.alarmOptions,io.alarmTheme,"","ON","",1);
                    ActivityMain.addAlarmNew(info);
                }
                else if(((io.alarmState==1)&( ledValue  == 0 ))){
                    long dateNow = Calendar.getInstance().getTimeInMillis();
                    String text =io.alarmDescription;
                    if(text.length()==0) text =getAlarmInfo("OFF");
                    ClassAlarmInfo info =new ClassAlarmInfo(0,text ,dateNow ,io.serverID, io.pinMode, io.pin,io.alarmTime,io.alarmTheme,
                            io.alarmOptions,io.alarmTheme,"","OFF","",1);
                    ActivityMain.addAlarmNew(info);
                }
            }





            // Each command's compareState picks the state that triggers it: 0 ON, 1 OFF, 2 hidden,
            // 3 no match. Matching commands are sent in list order.
            if ( io.commandsList.size() > 0) {
                for (int r = 0; r < io.commandsList.size(); r++) {
                    ClassCommand command = io.commandsList.get(r);
                    switch (command.compareState) {
                        case 0:if (ledValue == 1 ) sendCommand(command); break;
                        case 1:if (ledValue == 0 ) sendCommand(command); break;
                        case 2:if (ledValue == -2) sendCommand(command); break;
                        case 3:if (ledValue == -1) sendCommand(command); break;
                    }
                }
            }
            // Starts the frame chain 100 ms after the LED turns ON with animation enabled.
            if ( (io.animation == 1) &  (ledValue ==1)) {
                (new Handler()).postDelayed(animationRunnable,100);
            }
        }
        // Stored only when the pulse reaches the end; the early returns above leave the previous
        // values in place.
        ledValueOld_old = ledValue;
        pinValueOld = value;
    }

    /**
     * valueSetState 0 sends commandValue; 1 adds it to the stored target value, capped at limitUp;
     * 2 subtracts it, floored at limitDown; 3 resends the stored value; any other state sends
     * nothing. With stored 8, step 5 and limitUp 10, the result 13 is capped to 10. If the stored
     * value is already 10, nothing is sent.
     */
    private void sendCommand(ClassCommand command) {
        double value=command.commandValue;
        double storedValue=1E-07;
        // The target pin is read only when the mode needs it; for mode 0, storedValue keeps its
        // placeholder.
        if(command.valueSetState>0){
           storedValue=ActivityMain.getPinValue(command.serverID, command.pinMode, command.pin);
            }
        boolean valueChanged=true;
        if(command.valueSetState>=0) {
            switch (command.valueSetState) {
                case 0: value = command.commandValue; break;
                case 1:
                    value = storedValue + command.commandValue;
                    if (value > command.limitUp) value = command.limitUp;
                    if(value==storedValue)valueChanged=false;
                    break;
                case 2:
                    value = storedValue - command.commandValue;
                    if (value < command.limitDown) value = command.limitDown;
                    if(value==storedValue)valueChanged=false;
                    break;
                case 3: value = storedValue      ; break;
                default: valueChanged=false; break;

            }
            if(!valueChanged) return;
        // Pin modes 100 and 1001 get the double and its formatted text. Modes 300, 500 and 1002
        // get Math.round, so 2.5 becomes 3; other modes send nothing.
        switch (command.pinMode) {
            case 100:
            case 1001:
                String stringValue = ActivityMain.doubleToString(value);
                ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin, value, stringValue);break;
            case 300:
            case 500:
            case 1002:
                long longValue=Math.round(value);stringValue=""+longValue;
                ActivityMain.setPinValue(command.serverID, command.pinMode, command.pin,longValue,stringValue);
                break;
        }

        }
    }

    /**
     * Builds the server name, a newline, then "D<pin> = <text>" for pin mode 0 or " DV<pin> =
     * <text>" otherwise; pin 7 in mode 0 gives "name\nD7 = ON".
     */
    private String getAlarmInfo(String text) {
        String alarmText = new ClassDatabase(context_).getServerName(io.serverID);
        alarmText += "\n";
        if(io.pinMode==0) alarmText += "D" + io.pin + " = " + text;
        else alarmText += " DV" + io.pin + " = " + text;
        return alarmText;
    }

    /**
     * Set by onConnect from the io settings and cleared together by onConnectDelay 5000 ms later;
     * while set, lifePulse skips emails and alarms.
     */
    boolean delayOnConnectSMS_Email=false,delayOnConnectAlarm=false;
    @Override
    public void onConnect() {
        // The widget shows OFF until the next pulse classifies a fresh reading.
        ledValue=0;
        // Change the stored old values so the next lifePulse treats the state as changed
         pinValueOld = 0.3454556;
         // Subtracting 57 moves the stored state away from every state value: 1 becomes -56, so
         // the next pulse sees a change.
         ledValueOld_old=ledValueOld_old-57;
        dateOfLastSendSMS_1=0;dateOfLastSendSMS_2=0;
        // A nonzero disable setting suppresses emails, and likewise alarms below, for the first 5
        // seconds after connecting.
        if(io.smsDisableOnConnect==0) delayOnConnectSMS_Email =false;
        else delayOnConnectSMS_Email =true;
        if(io.alarmDisableOnConnect==0) delayOnConnectAlarm =false;
        else delayOnConnectAlarm =true;
        if(delayOnConnectSMS_Email|delayOnConnectAlarm) (new Handler()).postDelayed(onConnectDelay,5000);
    }
    Runnable onConnectDelay = new Runnable() {
        @Override
        public void run() {
            delayOnConnectSMS_Email =false;
            delayOnConnectAlarm=false;
            }
    };
    @Override
    public void onDisconnect(int serverID) {
        // A serverID of 0 matches every widget. The LED is set to OFF and redrawn, but the stored
        // old state is left as it was.
        if(serverID==0||serverID==io.serverID) {
            ledValue=0;
            invalidate();
        }
    }



    @Override
    public ArrayList<String> getInfoCommand(int serverID, int pinMode) {
        // Returns null for other servers and an empty list when no info command is set; pinMode is
        // not consulted.
        if(serverID!=io.serverID) return null;
        ArrayList<String> commandList = new ArrayList<>();
        if (infoCommand.length() > 0) commandList.add(infoCommand);
        return commandList;
    }

    @Override
    public void onDelete() {
        // The database row is deleted before the view leaves its parent; any exception is caught
        // here and ends the method silently.
        try {
       new ClassDatabase(context_).deleteDigIo(io.ID);
        ((RelativeLayout) getParent()).removeView(this);
        animationRunnable = null;
        }catch (Exception e){

        }
    }


    @Override
    public boolean clearServer(int serverID, int deleteState) {
        // The widget keeps its place with serverID -1, which shows the error badge. With
        // deleteState 0, only the stored server is cleared; otherwise the row and view are
        // removed. The return value is true only in the removal case.
        if(serverID==io.serverID) {
            io.serverID = -1;
            ClassDatabase dbh = new ClassDatabase(context_);
            if(deleteState==0) {
                dbh.clearDigitalInputServerID(io.ID);
                return false;
            }
            else {
                dbh.deleteDigIo(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase dbh) {
        // Saves the widget as a panel template with the current screen position. Appearance,
        // images, animation, description, view order and hide-pin settings are copied from io;
        // other fields get fixed values, an empty command list and the default LED states.
        dbh.insertDigIO(new ClassComponentDigitalInput(-1, 0, 0, "", io.type, io.tempValue, getX(),
                getY(), io.size, io.colorSet, 0, 0, 0, 60, 60, 0, 0, io.animation, io.revert, 1, 0, 0, "", 0, 1, -1, 0,
                new ArrayList<ClassCommand>(), ClassLedState.getLedDefaultStates(), io.imageOFF, io.imageON,
                io.imageDisable, io.imageAnimation1, io.imageAnimation2, io.imageAnimation3, io.imageAnimation4,
                io.animationDelay,io.description, io.alarmDisableOnConnect, io.smsDisableOnConnect,
                io.sendSmsState, io.sendEmailState, io.viewOrder, io.hideServerID, io.hidePinMode, io.hidePin, io.hideValue),1);
    }

    @Override
    public View cloneOfWidget(ClassDatabase dbh) {


            try {
                // The clone is moved to the active panel and inserted; the new database ID becomes
                // its ID, and null comes back if insertion or cloning fails.
                ClassComponentDigitalInput newIo=(ClassComponentDigitalInput) io.clone();
                newIo.panelID = ActivityMain.getActivePanelID();
                long result=dbh.insertDigIO(newIo,1);
                if(result>0) {
                    newIo.ID = (int) result;
                 return new CustomView_digital_input(context_, newIo);
                }
                else return null;
            } catch (CloneNotSupportedException e) {
                return null;
            }


    }

    @Override
    public void setViewOrder(int viewOrder, ClassDatabase dbh) {
        // The model and the database row are updated together so the stacking order survives a
        // reload.
        io.viewOrder=viewOrder;
        dbh.updateDigIO_viewOrder(io.ID,io.viewOrder);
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
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public int getDatabaseID() {
return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        new Class_IO_settings(context_).showDialogDigitalInput_setting(this);
    }

    @Override
    public int getType() {
        return 100;
    }



}
