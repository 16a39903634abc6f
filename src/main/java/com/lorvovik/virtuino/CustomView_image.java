/*
 * Shows a stored picture as a widget on a panel and hides or shows it according to a live pin or
 * memory value compared against one or two thresholds. setSettings reads the widget record and the
 * stored image, sizes the view and sets the background. lifePulse re-evaluates visibility whenever
 * the watched value changes, and onConnect forces that re-evaluation. In edit mode, touch handling
 * drags the view, saves its position to the database on release, and opens the settings dialog on
 * a short tap. The remaining overrides copy, delete, save and reorder the record in the database.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomView_image extends CustomView_base implements View.OnClickListener
{
    Paint paint,paintFrame;
    private double dX,dY;
    private double x0,y0;
    private int DX,DY;
    public  ClassComponentImage io;
    private Context context_;
    ArrayList<String> infoCommandList =new  ArrayList<String>();
    int servertype=0;
    /**
     * visibleMemoryValueOld caches the last value lifePulse acted on; its unusual start value
     * makes the first reading count as a change. visibleOld holds the last hidden state that was
     * applied to the view.
     */
    double visibleMemoryValue=0,visibleMemoryValueOld=-345.54634;
    boolean visibleOld=false;
    String infoCommand="";

    /**
     * Milliseconds between ACTION_DOWN and ACTION_UP below which the release counts as a tap that
     * opens the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    boolean clickDown=false;
    long startClickTime=0;

    public CustomView_image(Context context, ClassComponentImage io_)
    {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        io=io_;
        context_ =context;

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));

        // setSettings runs last because it needs io, context_ and paintFrame to be assigned first.
        setSettings();
        setContentDescription(context_.getResources().getString(R.string.talkback_image));     //talback
    }

    //////////////////// SETTINGS  //////////////////////////////////////////////////////////////////////
    @Override
    public void setSettings() {
        ClassDatabase controller = ActivityMain.controller;
        // servertype is cached here from the database for the server the visibility rule watches.
        servertype = controller.getServerType(io.visibleServerID);

        setX((float) io.x);
        setY((float) io.y);
        DX = io.width;
        DY = io.height;

        if (DX<5) DX=5;
        Bitmap bitmap =controller.loadImage(io.ID);
        // A stored height of 0 means the height follows the image's aspect ratio. For example,
        // DX=100 with a 200x50 image gives a proportion of 0.25, so DY=25.
        if ((bitmap!=null)&&(DY==0)) {
            int imageWidth=bitmap.getWidth();
            int imageHeigth=bitmap.getHeight();
            double imageProportion=(double)imageHeigth/ (double)imageWidth;
            if ((imageWidth>0)& (imageHeigth>0)) DY=(int)((double)DX*imageProportion);
        }
        // After these clamps both sides are at least 2 px, so createScaledBitmap is never asked
        // for a zero size.
        if (DY<1) DY=2;
        if (DX<2) DX=2;

        int viewHeigth=DY;    if (viewHeigth<ActivityMain.minViewDY) viewHeigth=ActivityMain.minViewDY/4;
        int viewWidth=DX;     if (viewWidth<ActivityMain.minViewDX) viewWidth=ActivityMain.minViewDX/4;


        setLayoutParams(new RelativeLayout.LayoutParams(viewWidth,viewHeigth));

        if (bitmap!=null) {
            Bitmap b;
            try {
                b = Bitmap.createScaledBitmap(bitmap, DX, DY, false);
            } catch (OutOfMemoryError e) {
                b=ActivityMain.bitmapOutOfMemory;
            }
            if (b != null) {
                BitmapDrawable drawable = new BitmapDrawable(context_.getResources(), bitmap);
                setBackground(drawable);
            }
        }
        Log.e("devlog","====>>>>>>>>>======== DX"+DX+"  DY="+DY);

        paint = new Paint();
        paint.setAntiAlias(true);

        // Pin mode -1 means no visibility rule, so the widget is reset to shown and lifePulse
        // never hides it.
        if (io.visiblePinMode == -1) {
            visibleMemoryValue = 0;
            isHidden = false;
        }
        // In edit mode a hidden widget stays visible so it can still be selected and moved.
        if (isHidden & (!ActivityMain.editMode)) setVisibility(View.INVISIBLE);
        else {
            setVisibility(View.VISIBLE);
            lifePulse();
        }
        // The command is cached here so that getInfoCommand returns it without recomputing.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.visiblePinMode, io.visiblePin);
        invalidate();
    }

    ///////////////// on Draw ////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame appears only in edit mode. It is red when this view's index in its parent
        // equals ActivityMain.selectedView, and white otherwise.
        if (ActivityMain.editMode) {
            RelativeLayout rl=(RelativeLayout) this.getParent();
            int index=rl.indexOfChild(this);
            if (ActivityMain.selectedView==index)    paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0,0,getWidth(),0,paintFrame);
            // The right and bottom lines sit at width-1 and height-1 so they fall inside the
            // view's bounds.
            canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1,paintFrame);
            canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paintFrame);
            canvas.drawLine(0,0,0,getHeight(),paintFrame);
        }
    }

    ///////////////// onTouch EVENT //////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode, touches go to the normal View handling, which fires onClick.
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press time is measured both for the drag delay and for telling a tap
                    // from a drag.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) {
                        clickDown=true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // Moves are ignored until startMoveDelay has passed since the press, so a
                        // quick tap does not nudge the widget.
                        if (clickDuration > startMoveDelay) {
                            // The new position is the view's current origin plus how far the
                            // finger has moved from where it first touched inside the view.
                            dX = getX() + event.getX() - x0;
                            dY = getY() + event.getY() - y0;

                            if (dX<0) dX=0;
                            // If the right edge would pass the parent width plus one grid step, dX
                            // is pulled back so the edge stays within that limit. Left and top are
                            // clamped to 0, and there is no bottom limit.
                            if (dX+getWidth()>((View)getParent()).getWidth()+ActivityMain.gridSize) dX=((((View)getParent()).getWidth()+ActivityMain.gridSize)-getWidth())/ActivityMain.gridSize*ActivityMain.gridSize;
                            if (dY<0) dY=0;

                            // io is updated on every move, but the database write happens only on
                            // ACTION_UP.
                            io.x=dX;
                            io.y = dY;
                            animate().x((float) dX).y((float) dY).setDuration(0).start();
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release, the panel height is recalculated and the position is stored,
                    // whether the gesture was a drag or a tap.
                    ActivityMain.reCalculatePanelHeight(-1);
                    new ClassDatabase(context_).updateImagePosition(io.ID, getX(), getY());
                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        if (clickDuration <  MAX_CLICK_DURATION) { //clik event
                            Class_IO_settings ios = new Class_IO_settings(context_);
                            ios.showDialogImageSetting(this);
                        }
                    }
                    break;
            }

            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);            // keep the panel scroll from taking the gesture
            return true;
        } else return super.onTouchEvent(event);
    }

    /////////////////////////  get InfoCommand ///////////////////////////////////

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int pinMode) {
        // Returns null for other servers and otherwise a list with at most one command. pinMode is
        // not consulted.
        if (serverID!=io.visibleServerID) return null;
        ArrayList <String> list=new ArrayList <String>();
        if (infoCommand.length()>0) list.add(infoCommand);
        return list;
    }

    /////////////// Visible Item /////////////////
    private double getVisiblePinValue() {
        double pinValue=0.0000001;
        if (servertype==4) return ActivityMain.getArduinoAnalogVirtualmemoryValue(io.visiblePin,io.visibleServerID);
        else {
            switch (io.visiblePinMode) {
                case 0:
                    pinValue = ActivityMain.getArduinoDigitalPinValue(io.visiblePin, io.visibleServerID);
                    break;
                case 1:
                    pinValue = ActivityMain.getArduinoAnalogValue(io.visiblePin, io.visibleServerID);
                    break;
                case 2:
                    pinValue = ActivityMain.getArduinoDigitalVirtualMemoryValue(io.visiblePin, io.visibleServerID);
                    break;
                case 3:
                    pinValue = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.visiblePin, io.visibleServerID);
                    break;
            }
        }
        return pinValue;
    }

    @Override
    public void lifePulse() {
        if (io.visiblePinMode>=0){
            // lifePulse is called from setSettings and presumably on each periodic refresh. It
            // does work only when the reading differs from the cached one.
            double pinValue=ActivityMain.getPinValue(io.visibleServerID,io.visiblePinMode,io.visiblePin);
            // A reading of exactly 0.0000001 is treated as 0.
            if (pinValue==0.0000001) pinValue=0;

            if (pinValue!=visibleMemoryValueOld){
                isHidden = !isImageVisible(pinValue,io.value1,io.value2,io.compareState);
                // The visibility and redraw are touched only when the hidden state flips, not on
                // every value change.
                if ((isHidden)!=visibleOld) {
                    visibleOld=isHidden;
                    if (isHidden & (!ActivityMain.editMode)) setVisibility(View.INVISIBLE);
                    else setVisibility(View.VISIBLE);
                    invalidate();
                }
                visibleMemoryValueOld= pinValue;
            }
        }
    }

    /////////////////// Implements Interfaces //////////////////////////////////////////////////////
    @Override
    public void onDelete() {
        ClassDatabase db=new ClassDatabase(context_);
        // The database row is removed before the view is detached. The parent is assumed to be a
        // RelativeLayout.
        db.deleteImage(io.ID);
        RelativeLayout parent = (RelativeLayout) getParent();
        parent.removeView(this);
    }

    @Override
    public void saveToPanel(ClassDatabase controller) {
        // The insert sees viewOrder -1 and panel 0 (the store of saved widgets), and the in-memory
        // order and panel are restored afterwards.
        int old=io.viewOrder, panelID=io.panelID;
        io.viewOrder=-1;
        io.panelID=0;
        controller.insertImage(io);
        io.viewOrder=old;
        io.panelID=panelID;
    }

    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        try {
            // The copy is assigned to the active panel and inserted. Only an insert that returns a
            // positive ID becomes the copy's ID and yields a new view. Otherwise, or if cloning
            // fails, the method returns null.
            ClassComponentImage c6=(ClassComponentImage)io.clone();
            c6.panelID= ActivityMain.getActivePanelID();
            long id= controller.insertImage(c6);
            if (id>0) {
                c6.ID=(int)id;
                return new CustomView_image(context_,c6);
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void setViewOrder(int order, ClassDatabase controller) {
        // The in-memory order and the stored order are updated together so they stay in step.
        io.viewOrder = order;
        controller.updateImage_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;

    }

    @Override
    public void onConnect() {
        super.onConnect();
        // Shifting the cached value makes the next lifePulse see a change and recompute. Resetting
        // visibleOld to false means a hidden result is applied again, even though the view was
        // hidden before.
        visibleMemoryValueOld-=65;
        visibleOld = false;
    }

    @Override
    public int getType() {
        return 1200;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        Class_IO_settings ios=new Class_IO_settings(context_);
        ios.showDialogImageSetting(this);
    }

    // state: 0 equal, 1 not equal, 2 >=, 3 <=, 4 >, 5 <, 6 between value1 and value2, 7 outside value1..value2
    private boolean isImageVisible(double value,double value1,double value2,int state){

        // Worked example for state 6 with value1=10 and value2=20: a value of 15 is visible, while
        // 25 is hidden. Any state outside 0–7 falls through to false, so the widget is hidden.
        switch (state){
            case 0:
                if(value==value1) return true;
                else return false;
            case 1:
                if(value!=value1) return true;
                else return false;
            case 2:
                if(value>=value1) return true;
                else return false;
            case 3:
                if(value<=value1) return true;
                else return false;
            case 4:
                if(value>value1) return true;
                else return false;
            case 5:
                if(value<value1) return true;
                else return false;
            case 6:
                if((value>=value1) & (value<=value2)) return true;
                else return false;
            case 7:
                if((value<value1) | (value>value2)) return true;
                else return false;
        }
        return false;
    }

}
