/*
 * A lockable toggle button widget that reads and writes pins on a server chosen by its settings
 * object io. setSettings must run before drawing: it scales the state bitmaps from io to io.size,
 * sizes the layout, looks up server types and builds the info commands. onDraw picks one bitmap
 * from isDisabled, isPushed and buttonValue. In edit mode, touches drag the widget on a grid, save
 * its position and open settings on a short tap. In normal mode, touches toggle buttonValue and
 * send it through sendCommandToArduino, behind a password dialog where io requires one. lifePulse
 * polls the button pin and the disable pin and fires io.commandsList when the button state
 * changes.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class  CustomView_securityButton extends CustomView_base implements View.OnClickListener  {
    private Context context_;
    /**
     * x0 and y0 hold the finger position inside the view at ACTION_DOWN; dX and dY hold the
     * snapped target position while dragging.
     */
    private double x0, y0, dX, dY;
    /**
     * Longest edit-mode press, in milliseconds, that still counts as a tap and opens the settings
     * dialog on ACTION_UP.
     */
    private static final int MAX_CLICK_DURATION = 300;
    private Paint paint;
    double tempValue;
    Resources res;
    Paint paintFrame;

    Bitmap bitmap_OFF; //button off bitmap
    Bitmap bitmap_ON; //button on bitmap
    Bitmap bitmap_push;
    Bitmap bitmap_no_server;
    Bitmap bitmap_disabled;

    /**
     * A value of 1 draws the ON bitmap; any other value draws OFF.
     */
    private double buttonValue=0;
    /**
     * Starts at -1 so the first change lifePulse sees always differs from it and runs
     * checkCommands, even when the new state is off.
     */
    private double buttonValueOld=-1;
    boolean isPushed=false;
    /**
     * Time of the last normal-mode ACTION_DOWN, measured against
     * ActivityMain.longClickButtonMillis to detect a long press.
     */
    long lastDownButtonTime=0;
    int downButtonDelay=500;
    boolean isDialogShown=false;
    /**
     * Set once a long press has opened the change-password dialog, so the ACTION_UP that follows
     * skips showKeyboard and does not toggle.
     */
    boolean longClickEventExecuted=false;
    /**
     * Server types read from the database in setSettings; type 4 makes getPinValue and
     * getDisabledValue read analog virtual memory whatever the pin mode.
     */
    int servertype =0;
    int disableServerType =0;
    boolean isDisabled=false;
    /**
     * Last raw values seen by lifePulse, so state, visibility and commands change only when a
     * polled value changes.
     */
    double disabledPinValueOld=0;
    double pinValueOld=0;
    String infoCommand="";
    String infoCommandDisabled ="";
    long startClickTime=0;



    public ClassComponentSecurityButton io;

    /**
     * Loads the server-error icon before setSettings, because setSettings rescales it along with
     * the state bitmaps.
     */
    public CustomView_securityButton(Context context, ClassComponentSecurityButton io_) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io=io_;
        context_=context;
        res = getResources();
        bitmap_no_server=BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        initPaints();
        setSettings();
    }

    @Override
    public void setSettings(){
        setX(io.x);
        setY(io.y);
        bitmap_ON=io.imageNormalOn;
        bitmap_OFF=io.imageNormal;
        bitmap_push=io.imagePushed;
        bitmap_disabled=io.imageDisabled;
        // Aspect ratio of the OFF image sets the height of every state bitmap, e.g. a 200x100
        // image with io.size 80 gives ratio 2 and height 40.
        double ratio_device=(bitmap_OFF.getWidth() / (double)(bitmap_OFF.getHeight() ));
        int newWidth=io.size;
        if (newWidth < 10) newWidth=10;
        int newHeight = (int)(newWidth/ratio_device);
        //--- the view is at least minViewDX x minViewDY, the bitmaps keep the widget size
        int viewWidth=newWidth;
        int viewHeight=newHeight;
        // Only the layout grows to the minimum view size; the bitmaps keep newWidth by newHeight
        // and are drawn at the top-left corner.
        if (viewWidth< ActivityMain.minViewDX) viewWidth= ActivityMain.minViewDX;
        if (viewHeight< ActivityMain.minViewDY) viewHeight= ActivityMain.minViewDY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth,viewHeight);
        setLayoutParams(params);
        // On OutOfMemoryError a bitmap becomes null, and onDraw then skips that state image
        // instead of drawing it.
        try {bitmap_ON= Bitmap.createScaledBitmap(bitmap_ON, newWidth, newHeight, false);} catch (OutOfMemoryError e) {bitmap_ON=null;}
        try { bitmap_OFF=Bitmap.createScaledBitmap(bitmap_OFF, newWidth, newHeight, false);} catch (OutOfMemoryError e) {bitmap_OFF=null;}
        try { bitmap_push=Bitmap.createScaledBitmap(bitmap_push, newWidth, newHeight, false);} catch (OutOfMemoryError e) {bitmap_push=null;}
        try { bitmap_disabled=Bitmap.createScaledBitmap(bitmap_disabled, newWidth, newHeight, false);} catch (OutOfMemoryError e) {bitmap_disabled=null;}
        // The square server-error icon is a quarter of the width plus one, e.g. width 80 gives a
        // 21x21 icon.
        try { bitmap_no_server=Bitmap.createScaledBitmap(bitmap_no_server, newWidth/4+1, newWidth/4+1, false);} catch (OutOfMemoryError e) {bitmap_no_server=null;}

        ClassDatabase database=new ClassDatabase(context_);
        // Server types are read only here, so a changed server ID takes effect in pin reads only
        // after setSettings runs again.
        servertype = database.getServerType(io.serverID);
        disableServerType = database.getServerType(io.disabledServerID);

        // A hidden widget stays visible in edit mode so that it can still be selected and moved.
        if (isHidden & !ActivityMain.editMode) this.setVisibility(INVISIBLE);
        else this.setVisibility(VISIBLE);
        infoCommand= ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
        // A negative disabledPinMode means there is no disable pin; the empty string is then
        // skipped by getInfoCommand.
        if (io.disabledPinMode>=0) infoCommandDisabled= ActivityMain.getInfoCommandByPinMode(io.disabledPinMode,io.disabledPin);
        else   infoCommandDisabled = "";

    }
    /**
     * Left empty; all touch handling happens in onTouchEvent.
     */
    @Override
    public void onClick(View view) {

    }

    public void initPaints(){
        paintFrame=new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        // The frame stroke width is converted from dp so the edit frame looks the same on every
        // screen density.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth)); //frame width in edit mode
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected  void onDraw(Canvas canvas)  {
        super.onDraw(canvas);
        // Disabled takes precedence over pushed, pushed over ON, and ON over OFF.
        if (isDisabled){
            if (bitmap_disabled != null) canvas.drawBitmap(bitmap_disabled, 0, 0, paint);
        }else {
            if (isPushed ) {
                if (bitmap_push != null) canvas.drawBitmap(bitmap_push, 0, 0, paint);
            } else if (buttonValue == 1) {
                if (bitmap_ON != null) canvas.drawBitmap(bitmap_ON, 0, 0, paint); // draw button on
            } else {
                if (bitmap_OFF != null) canvas.drawBitmap(bitmap_OFF, 0, 0, paint); //draw button off
            }
        }

        // A serverID below 1 means no server is assigned (clearServer sets -1), so the error icon
        // is laid over the button.
        if (io.serverID<1) canvas.drawBitmap(bitmap_no_server, 0, 0, paint);

        //--- if edit mode is on -draw a frame
        if (ActivityMain.editMode){
            // The selection check compares this view's child index in the parent RelativeLayout
            // with ActivityMain.selectedView.
            int index = ((RelativeLayout)this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == index) {
                paintFrame.setColor(Color.parseColor("#FF0000"));
            }else {
                paintFrame.setColor(Color.parseColor("#FFFFFF"));
            }
            // The right and bottom edges sit at width-1 and height-1 so the whole frame stays
            // inside the view.
            canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame);
            canvas.drawLine(this.getWidth()-1, 0, this.getWidth()-1, this.getHeight()-1, paintFrame);
            canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, paintFrame);
            canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //---this is only for edit mode-
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press time decides between a tap that opens settings and a hold that
                    // drags the widget.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (isPushed==false) {
                        isPushed = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);// mark the selected view
                    break;
                case MotionEvent.ACTION_UP:
                    // The position is saved on every release, moved or not, and the panel height
                    // is recalculated to fit the widget.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase database = new ClassDatabase(context_);
                    database.updateSecurityButtonPosition(io.ID, this.getX(), this.getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    isPushed=false;

                    if (clickDuration < MAX_CLICK_DURATION) {
                        //click event has occurred
                        Class_IO_settings cls = new Class_IO_settings(context_);
                        cls.showDialogSecurityButtonSetting(this);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    long clickDuration_ = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Dragging starts only after startMoveDelay milliseconds of holding, so a
                    // quick tap does not nudge the widget.
                    if (clickDuration_ > startMoveDelay)   // move the widget only if we press the widget for millis
                    {
                        // New top-left = current position + finger offset from the down point,
                        // e.g. getX 100, finger moved from 10 to 35 gives 125.
                        dX = this.getX() + event.getX() - x0;
                        dY = this.getY() + event.getY() - y0;
                        //---- correct the position in grid of widget (put the widget at the closest cell of grid)
                        dX = (double) (((int) (dX / (double) ActivityMain.gridSize)) * ActivityMain.gridSize);
                        dY = (double) (((int) (dY / (double) ActivityMain.gridSize)) * ActivityMain.gridSize);
                        //--- check to stay widget within the panel
                        if (dX < 0) dX = 0;
                        // Only the left, right and top edges are clamped; the bottom is not
                        // limited here.
                        if (dX + this.getWidth() > ((View) (this.getParent())).getWidth()) {
                            dX = (((View) (this.getParent())).getWidth() - this.getWidth()) / ActivityMain.gridSize;
                            dX = dX * ActivityMain.gridSize;
                        }
                        if (dY < 0) dY = 0;
                        // io keeps the dragged position so ACTION_UP stores it and later
                        // setSettings calls place the view there.
                        io.x = (int)dX;
                        io.y = (int)dY;
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
            }
            // Stops the scrolling panel from taking over the gesture, so a drag moves the widget
            // instead of scrolling.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else  //----- normal mode
        {
            // A disabled button ignores input but still hands the event to the base class unless
            // hidden.
            if (!isDisabled) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isPushed = true;
                        lastDownButtonTime = Calendar.getInstance().getTimeInMillis();
                        longClickEventExecuted=false;

                        // Without a password the toggle is sent right away on ACTION_DOWN; with a
                        // password, showKeyboard handles it on ACTION_UP.
                        if (((io.password.length()==0) & ( ActivityMain.getServerByID(io.serverID)!=null ) ))
                        {
                            if (buttonValue != 1) {
                                buttonValue = 1;
                            } else {
                                buttonValue = 0;
                            }
                            sendCommandToArduino();
                        }

                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        isPushed = false;
                        if (longClickEventExecuted==false) showKeyboard(); //ask for the password or toggle the button
                        longClickEventExecuted=false;
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // check if touch is inside the view and if time has passed to execute the long click event
                        //---This is the case to execute the long click event and to show password keyboard for changing the password
                        if ((isPushed)&(io.changePasswordState==1) )
                        {
                            if (longClickEventExecuted==false) {
                                double x = event.getX();
                                double y = event.getY();
                                // Strict bounds: once the finger leaves the view, no long press is
                                // fired for this press.
                                boolean insideViewFlag = ((x > 0) & (x < this.getWidth()) & (y > 0) & (y < this.getHeight()));
                                if (insideViewFlag) {
                                    long nowTime = Calendar.getInstance().getTimeInMillis();

                                    if (nowTime > lastDownButtonTime + ActivityMain.longClickButtonMillis) {
                                        //---long click event has occurred
                                        invalidate();
                                        longClickEventExecuted=true;
                                        showKeyboardToChangePassword();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
            // let the touch event pass on to whoever needs it
            if (isHidden) return false;
            else {return super.onTouchEvent(event);}
        }
    }

    /**
     * Does nothing when the server is missing or no password is set. io.type chooses when the
     * password is asked: 0 only when buttonValue is 0, 1 only when it is 1, 2 always; any other
     * type toggles without asking. With a password, the toggle and send happen only in
     * onCorrectCode.
     */
    private void showKeyboard() {
        if ( ActivityMain.getServerByID(io.serverID)==null ) return;

        if (io.password.length() >0)
        {
            boolean callPasswordFlag=false;
            switch (io.type)
            {
                case 0: {if (buttonValue==0)   callPasswordFlag=true;else callPasswordFlag=false;break;}
                case 1: {if (buttonValue==1)   callPasswordFlag=true;else callPasswordFlag=false;break;}
                case 2: {callPasswordFlag=true;break;}
            }
            if (callPasswordFlag)  new ClassEnterPasswordOld(context_, io.password,new ClassEnterPasswordOld.PasswordCallbackInterface() {
                @Override
                public void onCorrectCode(String password) {
                    if (buttonValue != 1) {
                        buttonValue = 1;
                    } else {
                        buttonValue = 0;
                    }
                    sendCommandToArduino();
                }
            }).show();
            else {
                if (buttonValue != 1) {
                    buttonValue = 1;
                } else {
                    buttonValue = 0;
                }
                sendCommandToArduino();
            }
        }
    }

    /**
     * Sets changePassword before show so the dialog asks for a new code; on success the new
     * password replaces io.password and is written to the database.
     */
    private void showKeyboardToChangePassword() {
        ClassEnterPasswordOld cls=new ClassEnterPasswordOld(context_, io.password, new ClassEnterPasswordOld.PasswordCallbackInterface() {
            @Override
            public void onCorrectCode(String password) {
                ClassDatabase database=new ClassDatabase(context_);
                io.password=password;
                database.updateSecutityButtonPassword(io.ID,password);
            }
        });
        cls.changePassword=true;
        cls.show();
    }

    /**
     * Pin modes 100 and 1001 send the double value with its formatted string; modes 300, 500 and
     * 1002 send the rounded long; any other mode sends nothing.
     */
    private void sendCommandToArduino() {
        //--- send value to arduino server
        switch (io.pinMode) {
            case 100:
            case 1001:
                String valueString = ActivityMain.doubleToString(buttonValue);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, buttonValue, valueString);
                break;
            case 300:
            case 500:
            case 1002:
                long valueLong = Math.round(buttonValue);
                String valueStringLong=valueLong+"";
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, valueLong, valueStringLong);
                break;
        }
    }
    /**
     * Same mode mapping as sendCommandToArduino, but target and value come from the ClassCommand.
     */
    private void sendCommand(ClassCommand c) {
        //--- send value to arduino server
        switch (c.pinMode) {
            case 100:
            case 1001:
                String valueString = ActivityMain.doubleToString(c.commandValue);
                ActivityMain.setPinValue(c.serverID, c.pinMode, c.pin, c.commandValue, valueString);
                break;
            case 300:
            case 500:
            case 1002:
                long valueLong = Math.round(c.commandValue);
                String valueStringLong=valueLong+"";
                ActivityMain.setPinValue(c.serverID, c.pinMode, c.pin, valueLong, valueStringLong);
                break;
        }
    }

    /**
     * Returns 0 when disabledPinMode is -1. Server type 4 always reads analog virtual memory;
     * otherwise modes 0, 1 and 2 pick the read, and any other mode keeps 0.0000001, which the int
     * cast turns into 0.
     */
    private int getDisabledValue(){
        if (io.disabledPinMode==-1) return 0;
        double value=0.0000001;
        if (disableServerType==4) value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin,io.disabledServerID);
        else{
            switch (io.disabledPinMode){
                case 0:value= ActivityMain.getArduinoDigitalPinValue(io.disabledPin,io.disabledServerID);
                    break;
                case 1:value= ActivityMain.getArduinoDigitalVirtualMemoryValue(io.disabledPin,io.disabledServerID);
                    break;
                case 2:value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin,io.disabledServerID);
                    break;
            }
        }
        return (int) value;
    }
    /**
     * Same lookup as getDisabledValue, applied to the button pin and its server type.
     */
    private int getPinValue(){
        if (io.pinMode==-1) return 0;
        double value=0.0000001;
        if (servertype==4) value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.pin,io.serverID);
        else{
            switch (io.pinMode){
                case 0:value= ActivityMain.getArduinoDigitalPinValue(io.pin,io.serverID);
                    break;
                case 1:value= ActivityMain.getArduinoDigitalVirtualMemoryValue(io.pin,io.serverID);
                    break;
                case 2:value= ActivityMain.getArduinoAnalogVirtualmemoryValue(io.pin,io.serverID);
                    break;
            }
        }
        return (int) value;
    }



    @Override
    public void onConnect() {
    }

    @Override
    public void lifePulse() {
        // Any polled value other than 1 counts as off, e.g. 2 and 0 both give buttonValue 0.
        double value=ActivityMain.getPinValue(io.serverID,io.pinMode ,io.pin);
        if (value!=pinValueOld){
            if (value==1)  buttonValue=1;  else buttonValue=0;
            pinValueOld=value;
            invalidate();
            // Commands fire only on a state change, so a pin going from 0 to 2 (off to off) sends
            // none.
            if (buttonValue!=buttonValueOld){
                checkCommands();
            }
            buttonValueOld=buttonValue;
        }

        value=ActivityMain.getPinValue(io.disabledServerID,io.disabledPinMode,io.disabledPin);
        if (value!=disabledPinValueOld){
            // On the disable pin, 1 disables the button, 2 hides it, and any other value clears
            // both.
            if (value==1)  isDisabled=true;  else isDisabled=false;
            if (value==2)  isHidden=true;  else isHidden=false;
            disabledPinValueOld=value;
            if (isHidden & !ActivityMain.editMode) this.setVisibility(INVISIBLE);
            else this.setVisibility(VISIBLE);
            invalidate();
        }
    }
    /**
     * Walks io.commandsList in order: compareState 0 fires when the button is on, 1 when it is
     * off, and other states are ignored.
     */
    private void checkCommands()
    {

        if (io.commandsList.size()>0){
            for (int i=0;i<io.commandsList.size();i++ ) {
                ClassCommand ccom=io.commandsList.get((i));
                switch (ccom.compareState){
                    case 0: {
                        if (buttonValue==1) sendCommand(ccom);
                        break;
                    }
                    case 1: {
                        if (buttonValue==0) sendCommand(ccom);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDisconnect(int serverID) {
        // serverID 0 covers all servers; the widget is reset to visible, enabled and off locally,
        // without sending anything.
        if ((serverID==0) || (serverID==io.serverID)){
            this.isHidden=false;
            this.isDisabled=false;
            buttonValue=0;
            invalidate();
        }
    }

    @Override
    public String getInfoSMS() {
        String ret="";
        // With returnInfo 1 this gives e.g. "Door= Unlocked"; " Disconnected" is added whenever
        // the server is missing, even when returnInfo is not 1.
        if (io.returnInfo==1) {
            String buttonSt="Locked";
            if (buttonValue==1) buttonSt="Unlocked";
            ret = io.reference +"= "+buttonSt ;
        }
        if (ActivityMain.getServerByID(io.serverID)== null) ret=ret+ " Disconnected";
        return ret;
    }

    @Override
    public void onDelete() {
        ClassDatabase database = new ClassDatabase(context_);
        database.deleteSecurityButton(io.ID);
        ((RelativeLayout)this.getParent()).removeView(this);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        ArrayList<String> ret=new ArrayList<String>();
        // One widget can return both commands when its pin server and disable server both match
        // serverID.
        if ((serverID == io.serverID) && (infoCommand.length() > 0)) ret.add(infoCommand);
        if ((serverID == io.disabledServerID) && (infoCommandDisabled.length() > 0)) ret.add(infoCommandDisabled);
        return ret;
    }


    @Override
    public boolean clearServer(int serverID,int state) {
        // The server ID is set to -1 in memory and in the database. State 0 keeps the widget and
        // returns false; any other state deletes the row and the view and returns true.
        if (serverID==io.serverID){
            io.serverID=-1;
            ClassDatabase database = new ClassDatabase(context_);
            database.clearSecurityButtonServerID(io.ID);
            if (state==0) { //clear server
                database.clearSecurityButtonServerID(io.ID);
                return false;
            }
            else {  //delete view
                database.deleteSecurityButton(io.ID);
                onDelete();
                return true;
            }
        }else return false;
    }

    @Override
    public void setViewOrder(int value, ClassDatabase database) {
        io.viewOrder=value;
        database.updateSecurityButton_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }
    @Override
    public void saveToPanel(ClassDatabase database) {
        // Inserts a copy with panelID 0, then restores the in-memory panelID so this widget stays
        // on its current panel.
        int panelID = io.panelID;
        io.panelID = 0;
        database.insertSecurityButton(io);
        io.panelID = panelID;
    }

    @Override
    public View cloneOfWidget(ClassDatabase database) {
        try {
            // The clone goes to the active panel and takes the new database ID; null comes back
            // when the insert gives an id of 0 or less or cloning fails.
            ClassComponentSecurityButton io1 = (ClassComponentSecurityButton) io.clone();
            io1.panelID= ActivityMain.getActivePanelID();
            long id = database.insertSecurityButton(io1);
            if (id>0){
                io1.ID=(int)id;
                return new CustomView_securityButton(context_,io1);
            }else {
                return null;
            }
        } catch (CloneNotSupportedException e) { return null; }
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
        Class_IO_settings cls = new Class_IO_settings(context_);
        cls.showDialogSecurityButtonSetting(this);
    }

    @Override
    public int getType() {
        // Fixed type code that identifies this widget kind to callers.
        return 2600;
    }
}
