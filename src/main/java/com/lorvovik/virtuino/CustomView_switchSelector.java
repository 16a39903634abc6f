/*
 * Rotary selector widget: draws a dial with one dot per position and a needle on the current
 * position, and writes the chosen position index to a server pin. setSettings loads and scales
 * bitmaps from the record io, sets the step angle and position count, and bakes frame and dots
 * into one background that onDraw paints under the needle. In edit mode touches drag the view on a
 * grid and a short tap opens settings. In run mode a touch angle becomes a position. lifePulse
 * pulls the pin value back, and positionState_old, shared by both paths, skips repeated sends and
 * redraws.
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

public class CustomView_switchSelector extends CustomView_base implements View.OnClickListener  {
    private Context context_;
    private Resources res;
    public ClassComponentSwitchSelector io;
    private Bitmap bitmapFrame,bitmapError,bmpBackground,bitmapNeedle,bitmapDot;
    private double bitmapDotCorrection=0;
    private Paint paint,paintFrame;
    /**
     * positionState is the selected index counted from startPos, valid from 0 to maxpos-1;
     * positionState_old is the last value sent or read from the server, and -1 forces the next
     * pulse to redraw.
     */
    private int positionState=0,positionState_old=0;
    /**
     * Defaults for the eight-position layout; setSettings replaces these and goniaDF, maxpos and
     * startPos according to io.angle.
     */
    private double startAngle=-90,pi_dia_4=Math.PI/4,pi_dia_8=Math.PI/8;
    private int goniaDF=45,maxpos=8,DX,DY,startPos;
    private boolean isPushed =false;
    /**
     * Side length in pixels of the square error icon, 20% of DX.
     */
    double bitmapErrorDX=0;
    String contentDescription;
    boolean isTalkActive=false;
    int servertype=0;
    String infoCommand ="";
    /**
     * setSettings runs last because it needs res and context_ to decode and size the bitmaps.
     */
    public CustomView_switchSelector(Context context, ClassComponentSwitchSelector io_) {
        super( context );
        super.setClickable(true);
        this.setOnClickListener( this);
        io=io_;
        context_=context;
        res = getResources();
        setSettings();
    }
    @Override
    public void onClick(View view) {

    }
    @Override
    public void setSettings(){
        this.setX((float) io.x);
        this.setY((float) io.y);
        ClassDatabase db = new ClassDatabase(context_);
        servertype=db.getServerType(io.serverID);



        try {
            // A colorSet outside 0 to 4 matches no case and leaves the three bitmaps unchanged,
            // null on the first call.
            switch (io.colorSet) {
                case 0:
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_gray);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_gray);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_gray);
                    break;
                case 1:
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_gray_dark);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_dark_gray);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_dark_gray);
                    break;
                case 2:
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_blue);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_blue);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_blue);
                    break;
                case 3:
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_green);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_green);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_green);
                    break;
                case 4:
                    bitmapFrame = BitmapFactory.decodeResource(res, R.drawable.switch_selector_frame_red);
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.switch_selector_button_red);
                    bitmapDot = BitmapFactory.decodeResource(res, R.drawable.switch_selector_dot_red);
                    break;
            }
        }
        catch (OutOfMemoryError e) {
            bitmapFrame=null;
            bitmapNeedle=null;
            bitmapDot=null;
        }
        double aspectRatio=1;
        if(bitmapFrame!=null) aspectRatio= (double)bitmapFrame.getWidth()/(double) bitmapFrame.getHeight();
        // Width is at least 120 and height follows the frame aspect ratio, e.g. sizeX 100 with a
        // 200x100 frame gives DX 120, aspect 2, DY 60.
        DX=io.sizeX;
        if(DX<120) DX=120;
        DY=(int)(((double)DX)/aspectRatio);
        this.setLayoutParams(new RelativeLayout.LayoutParams(DX, DY));
        try {
        if(bitmapFrame!=null)bitmapFrame = Bitmap.createScaledBitmap(bitmapFrame, DX, DY, false);
        }
        catch (OutOfMemoryError e) {
            bitmapFrame= null;
        }
        try {
            bitmapError= BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        }
        catch (OutOfMemoryError e) {
            bitmapError=null;
        }
        bitmapErrorDX=DX*0.2;
        try {
        if(bitmapError!=null) bitmapError= Bitmap.createScaledBitmap(bitmapError,(int)bitmapErrorDX,(int)bitmapErrorDX, false);
        }
        catch (OutOfMemoryError e) {
            bitmapError = null;
        }

        try {
            // The needle is scaled to a DX by DX square and later drawn with its corner at minus
            // half DX and minus half DY from the center.
            if(bitmapNeedle!=null) bitmapNeedle = Bitmap.createScaledBitmap(bitmapNeedle, (int) Math.round(DX * 1.0), (int)Math.round(DX * 1.0), false);
        }
        catch (OutOfMemoryError e) {
            bitmapNeedle = null;
        }
        try {
            // The dot is 5% of DX, e.g. DX 200 gives a 10 pixel dot and bitmapDotCorrection 5,
            // which centers it horizontally on the rotation axis.
            if(bitmapDot!=null) bitmapDot = Bitmap.createScaledBitmap(bitmapDot, (int)Math.round(DX * 0.05), (int)Math.round(DX * 0.05), false);
        }
        catch (OutOfMemoryError e) {
            bitmapDot = null;
        }
        if(bitmapDot!=null) bitmapDotCorrection=(int)bitmapDot.getWidth()/2;

        // Angle mode 0 gives eight positions 45 degrees apart; mode 1 gives four positions 90
        // degrees apart, and startPosition is halved with integer division, so 3 becomes 1.
        if(io.angle==0)
        {
            goniaDF=45;pi_dia_4=Math.PI/4;pi_dia_8=Math.PI/8;maxpos=8;startPos=io.startPosition;
        }
        else if(io.angle==1)
        {
            goniaDF=90;pi_dia_4=Math.PI/2;pi_dia_8=Math.PI/4;maxpos=4;startPos=io.startPosition/2;
        }

        // io.count can only lower the position count, never raise it above the mode's limit.
        if(io.count<maxpos) maxpos=io.count;

        initPaints();
        try {
            // Must come after the scaling and angle setup above, since the background uses DX, DY,
            // goniaDF, maxpos and startPos.
            bmpBackground = getbackground();                                    // calculate the background
        }
        catch (OutOfMemoryError e) {
            bmpBackground = null;
        }
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
    }
    public void initPaints(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
    }
    /**
     * Draws the frame, moves the origin to the center, then rotates to the first position and
     * stamps maxpos dots goniaDF degrees apart, each 4% of DY below the top edge; if the bitmap
     * cannot be allocated, it resizes the view to the fallback size and returns null.
     */
    public Bitmap getbackground(){
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            this.setLayoutParams(new RelativeLayout.LayoutParams( ActivityMain.bitmapoutOfMemory_DX, ActivityMain.bitmapoutOfMemory_DY));
            return null;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(bitmap);
        if(bitmapFrame!=null) canvas.drawBitmap(bitmapFrame, 0,0, paint);
        canvas.translate(DX / 2, DY / 2);
        canvas.save();
        // The extra -90 turns the upward dot offset toward the left, so position 0 with startPos 0
        // sits at the left of the dial, matching the angle math in onTouchEvent.
        startAngle=startPos*goniaDF-90;
        double Y0=(double)(DY)*0.04-(double)(DY/2);

        canvas.rotate((float) (startAngle) );
        for (int i=0;i<maxpos;i++) {
            if(bitmapDot!=null) canvas.drawBitmap(bitmapDot,(float) (-bitmapDotCorrection), (float)Y0, null);
            canvas.rotate(goniaDF);
        }
        canvas.restore();                // υποχρεωτικός επαναφορά της canvas
        return bitmap;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
        if (bmpBackground!=null)
            canvas.drawBitmap(bmpBackground, 0, 0, null);
        else if (ActivityMain.bitmapOutOfMemory!=null ) canvas.drawBitmap(ActivityMain.bitmapOutOfMemory, 0, 0, null);
        canvas.translate(DX /2, DY /2); // για να ξεκινήσει το σχέδιο από το κέντρο του κουμπιού

            // An out-of-range state, such as a pin value larger than maxpos-1, shows the error
            // icon at the center instead of the needle.
            if(positionState>=0 & positionState<maxpos) {
                canvas.save();
                // The needle turns goniaDF degrees per step from the start position, e.g. startPos
                // 1, state 2 in 45 degree mode gives 135 degrees.
                startAngle=startPos*goniaDF+positionState*goniaDF;
                double Y0=(double)(DY/2);

                canvas.rotate((float) (startAngle));
                if(bitmapNeedle!=null) canvas.drawBitmap(bitmapNeedle,(float) (-DX /2),(float)(-DY / 2), null);
                canvas.restore();
            }
        else{
                if (bitmapError != null) {
                    canvas.drawBitmap(bitmapError, (float) (-bitmapErrorDX / 2), (float) (-bitmapErrorDX / 2), null);
                }
            }

            // no server assigned: draw the error icon
            if (io.serverID < 1) {
                if (bitmapError != null)
                    canvas.drawBitmap(bitmapError, (float) (-bitmapErrorDX / 2), (float) (-bitmapErrorDX / 2), null);
            }
        // In edit mode a border is drawn round the view, red when this view's index in the parent
        // equals the selected view.
        if(ActivityMain.editMode){
            // Undo the centering so the border lines use view coordinates from the top-left
            // corner.
            canvas.translate(-DX /2, -DY /2);
            int viewID = ((RelativeLayout) getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == (viewID)) paintFrame.setColor(Color.parseColor("#FF0000"));  // anagnorisi epilegmenou object
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0, 0, this.getWidth(), 0, paintFrame);               // pano grammi
            canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, paintFrame);  //deksia grammi
            canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paintFrame); //kato grammi
            canvas.drawLine(0, 0, 0, this.getHeight(), paintFrame);              //aristeri grammi
            this.setVisibility(VISIBLE);              // εμφάνισε το πάνελ επεξεργασίας εφοσον ειμαστε λειτουργεια επεξεργασίας
        }
        }
        catch (Exception e)
        {
        }
    }

    private double x0,y0,dX,dY;                                                             // metavlites gia katastasi ekkinisis metakinisis tou view
    private static final int MAX_CLICK_DURATION=300;                                        // xronos stin opoia an ginei to click sinexizetai menu epilogon
    long startClickTime=0;                                                                  // xronos pou arxisame na pateme panel
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Edit mode: ACTION_DOWN records the time and touch offset and selects the view,
        // ACTION_MOVE drags it once startMoveDelay has passed, ACTION_UP saves the position and
        // opens settings on a short tap.
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!isPushed) isPushed = true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db = new ClassDatabase(context_);
                    db.updateSwitchSelectorPosition(io.ID, getX(), getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;   //ipologismos xronou pou pathsame to panel
                    isPushed = false;
                    // A tap shorter than MAX_CLICK_DURATION milliseconds counts as a click rather
                    // than a drag.
                    if (clickDuration < MAX_CLICK_DURATION) new Class_IO_settings(context_).showDialog_SwitchSelector_setting(CustomView_switchSelector.this, io.type);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime > CustomView_base.startMoveDelay) {
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // Truncation snaps down to the grid, e.g. gridSize 10 and 57 becomes 50;
                        // the position is then kept inside the parent's left, top and right edges.
                        dX = ((int) (dX / ActivityMain.gridSize)) * ActivityMain.gridSize;                         // move view to grid round position
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0;                                                              // emposion kinisis sta orio tis
                        if ((dX + getWidth() > ((View) getParent()).getWidth()))
                            dX = (((View) this.getParent()).getWidth() - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x = dX;
                        io.y = dY;
                        this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    }
                    break;
                }
            }
            // Stops the enclosing scroll view from taking over the gesture while the widget
            // handles it.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else { // In run mode
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch point relative to the center with y flipped so up is positive, giving
                // atan2 its usual counterclockwise angle from the right.
                double x = event.getX()-this.getWidth()/2;
                double y = event.getY()-this.getHeight()/2;
                y=y*-1;
                double gonia =  Math.atan2(y,x);
                int value=0;
                int quadrant=0;
                if(gonia>0) quadrant=1;
                else if(gonia==0) quadrant=0;
                else quadrant=-1;
                // Maps the angle so the left side is 0 and values grow clockwise, with half a step
                // added so each position covers the sector around it: in 45 degree mode left gives
                // 0.5 and becomes 0, up gives 2.5 and becomes 2, right gives 4.5 and becomes 4.
                double pos=(Math.PI-gonia+pi_dia_8)/pi_dia_4;
                 value=(int)pos;
                // Just below the left side the formula reaches 8 (or 4 in 90 degree mode), which
                // is the same sector as 0.
                if((goniaDF==45 & value==8) | (goniaDF==90 & value==4)) value=0;
                int temp=4;
                if(goniaDF==45) temp=8;
                // Makes the index relative to startPos, wrapping round the full circle, e.g.
                // startPos 2 and a touch at the left: 0 + 8 - 2 = 6.
                if(value<startPos) value=value+temp;
                value=value-startPos;
                // Touches on sectors beyond the configured count are ignored, and nothing is sent
                // if the position did not change.
                if(value>=0 & value<maxpos)
                {
                    positionState=value;
                    if(positionState_old!=value)
                    {
                        sendCommand(value);
                        invalidate();

                    }

                }

            }
            // A hidden widget returns false so the touch reaches the parent.
            if (isHidden) return false;   // if the object hidden then propagate the event to the parent
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
    }

    /**
     * Writes the index as both numeric value and text to the pin, then records it so the next
     * lifePulse with the same value does not redraw.
     */
    private void sendCommand(int value) {
        // send the value to the pin
        ActivityMain.setPinValue(io.serverID,io.pinMode,io.pin,value,value+"");// pinMode,pin,pinValue,pinText
        // finally store the previous value
        positionState_old=value;

    }
    @Override
    public void lifePulse() {
        // Redraws only when the server value differs from the last known one, which also covers
        // values set from elsewhere.
        int value =(int)ActivityMain.getPinValue(io.serverID,io.pinMode,io.pin);
        if(value==0.0000001)value=0;
        if(value!=positionState_old)
        {
            positionState=value;
            invalidate();
            positionState_old=value;
        }
    }
    @Override
    public void onConnect() {
        // -1 never matches a pin value read as an int of zero or more, so the first pulse after
        // connecting always redraws.
        positionState_old=-1;
    }




    @Override
    public void onDelete() {
        new ClassDatabase(context_).deleteSwitchSelector(io.ID);
        ((RelativeLayout) this.getParent()).removeView(this);
    }
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int pinMode) {
        // Returns null for other servers, otherwise a list holding the info command when it is not
        // empty.
        if(serverID!=io.serverID) return null;
        ArrayList<String> commands=new ArrayList<String>();
        if(infoCommand.length()>0) commands.add(infoCommand);
        return commands;
    }
    @Override
    public boolean clearServer(int serverID,int action) {
        if(serverID!=io.serverID) return false;
        io.serverID=-1;
        ClassDatabase db=new ClassDatabase(context_);
        db.clearSwitchSelectorServerID(io.ID);
        if (action==0){
            db.clearSwitchSelectorServerID(io.ID);
            return false;
        }
        else {
            db.deleteSwitchSelector(io.ID);
            onDelete();
            return true;
        }

    }

    @Override
    public void saveToPanel(ClassDatabase db) {
        // Copies layout, colour, count, start position, angle, description and view order into a
        // new record with no ID, server or panel, and a default pin mode and pin.
        ClassComponentSwitchSelector newIO=new ClassComponentSwitchSelector(
                -1,//int ID
                0, //int panelID
                0,//int serverID
                "",//String  description;
                io.type,//int  type;
                io.x,//double  x;
                io.y,//double  y;
                io.sizeX,//double  sizeX;
                io.sizeY,//double  sizeY;
                io.colorSet,//int colorSet
                0,//int selectedIconID;
                0,//int orientation;
                "",//String infoGetCommand
                0,//int pinMode;
                1,//int pin;
                io.count,//int count;                        //   the states count
                io.startPosition,//int startPosition;                //in which position will start the switch
                io.angle,//int angle;
                io.description,//String groupTitle
                io.viewOrder//int viewOrder;
        );
        db.insert_switchSelector(newIO);
    }

    @Override
    public void setViewOrder(int  order, ClassDatabase db_) {

        io.viewOrder=order;
        // Keeps the in-memory order and the stored order the same.
        db_.update_switchSelector_viewOrder(io.ID,io.viewOrder);

    }

    @Override
    public View cloneOfWidget(ClassDatabase db_) {
        View view=null;
        try {
            ClassComponentSwitchSelector newSwitchSelector= (ClassComponentSwitchSelector) io.clone();
            newSwitchSelector.panelID=ActivityMain.getActivePanelID();
            long i =db_.insert_switchSelector(newSwitchSelector);
            if(i>0){
                newSwitchSelector.ID=(int)i;

                return new CustomView_switchSelector(context_,newSwitchSelector);
            }
        } catch (CloneNotSupportedException e) {
        }
        return view;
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
        // Opens the same settings dialog as a short tap in edit mode.
        new Class_IO_settings(context_).showDialog_SwitchSelector_setting(CustomView_switchSelector.this, io.type);
    }
    @Override
    public int getType() {
        return 900;
    }
}
