/*
 * A panel widget that evaluates a user-entered exp4j expression over up to three input pin values
 * (x, y, z) and writes the result to an output pin. setSettings reads the io component and derives
 * from it which inputs are used, the view size, the edit-mode bitmaps, the pin read commands and
 * the compiled expression. lifePulse then reads the input pins, feeds changed values into the
 * expression and sends the result through ActivityMain.setPinValue. getInfoCommand and its three
 * helpers decide, per server, which input read commands to emit, and pace them with request
 * counters that onConnect resets. In edit mode the view draws a frame and label, can be dragged on
 * a grid, and saves its position, order, clones and deletion through ClassDatabase.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class CustomView_function extends CustomView_base implements View.OnClickListener{

    boolean isPushed = false;
    Paint paintFrame;
    /**
     * Offset of the text bounds' center for "0", subtracted from the baseline in getbackground so
     * "F(x)" sits vertically centered.
     */
    int centerY_correction = 0;
    public ClassComponentFunction io;
    /**
     * Set by setSettings when either side of the layout had to be raised to the ActivityMain
     * minimum view size.
     */
    boolean drawFrame = false;

    /**
     * Widget size in pixels taken from io.sizeX; the height is two thirds of the width.
     */
    int DX;
    int DY;

    private float dX;
    private float dY;
    private float x0, y0;

    double x, y, z;
    double outputValue = 0;
    int outY = 0;

    Paint painttext;
    int linesCountMax = 3;
    int[] lineY = new int[linesCountMax];
    /**
     * Count of inputs the formula actually uses, kept at 1 or more by setSettings.
     */
    int linesCount = 1;
    /**
     * Constant-zero placeholder; if building io.functionText throws in setSettings, whatever
     * expression was built before stays in use, so a widget whose first formula fails to build
     * evaluates to 0.
     */
    Expression function = new ExpressionBuilder("0").variables("x","y","z").build();
    ArrayList<ClassInfoCommandListWithServerID> infoCommandListWithServerID = new ArrayList<ClassInfoCommandListWithServerID>();
    /**
     * An input takes part only when the formula text mentions its letter and its pin mode is
     * nonzero.
     */
    boolean xOK=false,yOK=false,zOK=false;
    /**
     * Last values read for each input; lifePulse recalculates only when a read differs from these.
     */
    double xOld=0, yOld=0,zOld=0;
    ArrayList<String>  infoCommandList = new ArrayList<String>();

    Bitmap bitmapBackground;
    Bitmap bitmap_no_server;
    private Context context_;
    Resources res;

    long widgetRefreshTime_x,widgetRefreshTime_y,widgetRefreshTime_z;
    long nextRefreshTime_x=0,nextRefreshTime_y=0,nextRefreshTime_z=0;
    String infoCommand_x = "",infoCommand_y = "",infoCommand_z = "";

    /**
     * Pacing counters for the three read commands, interpreted by getInfoCommand1..3 according to
     * the matching refreshTime.
     */
    int requestCounter1 = 0;
    int requestCounter2 = 0;
    int requestCounter3 = 0;
    /**
     * Read commands for each input pin, built in setSettings; an empty string means that input is
     * never requested.
     */
    String infoCommand1 = "";
    String infoCommand2 = "";
    String infoCommand3 = "";

    public CustomView_function(Context context,ClassComponentFunction io_ ){
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io = io_;
        this.context_ = context;
        res = getResources();
        try {
            // The icon is decoded once here and scaled in setSettings; on out-of-memory the widget
            // still works, just without the icon.
            bitmap_no_server = BitmapFactory.decodeResource(res, R.drawable.icon_server_error);
        } catch (OutOfMemoryError e) {
            bitmap_no_server = null;
        }
        initPaints();
        setSettings();
    }

    @Override
    public void setSettings(){
        setX((float) io.x);
        setY((float) io.y);
        linesCount=0;

        // contains is a plain substring test, so any occurrence of the letter in the formula text
        // counts, including inside a function name such as exp.
        if (io.functionText.contains("x") & io.input1PinMode!=0) xOK=true; else xOK  =false;
        if (io.functionText.contains("y") & io.input2PinMode!=0) yOK=true; else yOK  =false;
        if (io.functionText.contains("z") & io.input3PinMode!=0) zOK=true; else zOK  =false;
        if (xOK) linesCount++;
        if (yOK) linesCount++;
        if (zOK) linesCount++;
        if (linesCount==0) linesCount=1;

        DX = io.sizeX;
        // Example: sizeX 60 gives DY = (int)39.96 = 39; the minimums 10 and 4 only apply to very
        // small sizes.
        DY = (int)(io.sizeX*0.666);
        if (DX<10) DX=10;
        if (DY<4) DY=4;

        // painttext must already exist here, which is why the constructor calls initPaints before
        // setSettings.
        painttext.setTextSize(DY/2);
        Rect bounds = new Rect();
        painttext.getTextBounds("0",0,1,bounds);
        centerY_correction = (int) bounds.exactCenterY();

        // The layout may be enlarged to the minimum view size, but the background bitmap keeps DX
        // by DY, so the drawn frame can be smaller than the view.
        int DX2=DX;
        int DY2=DY;
        if (DX2<ActivityMain.minViewDX) DX2 = ActivityMain.minViewDX;
        if (DY2<ActivityMain.minViewDY) DY2 = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(DX2 , DY2);
        this.setLayoutParams(param);
        if (DX2== ActivityMain.minViewDX || DY2 == ActivityMain.minViewDY) drawFrame = true; else drawFrame = false;

        if (bitmap_no_server!=null) {
            try {
                // The icon is scaled to a square a quarter of the width, e.g. 15 by 15 pixels for
                // DX 60.
                bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server,DX/4,DX/4, false);
            } catch (OutOfMemoryError e) {
                bitmap_no_server = null;
            }
        }

        try {
            bitmapBackground = getbackground();
        } catch (OutOfMemoryError e) {
            bitmapBackground = null;
        }

        // Read commands are built only for letters that appear in the formula; the else branches
        // clear stale commands after the formula changes.
        if (io.functionText.indexOf('x')!=-1)
            infoCommand1= ActivityMain.getInfoCommandByPinMode(io.input1PinMode,io.input1Pin);
        else
            infoCommand1="";

        if (io.functionText.indexOf('y')!=-1)
            infoCommand2= ActivityMain.getInfoCommandByPinMode(io.input2PinMode,io.input2Pin);
        else
            infoCommand2="";

        if (io.functionText.indexOf('z')!=-1)
            infoCommand3= ActivityMain.getInfoCommandByPinMode(io.input3PinMode,io.input3Pin);
        else
            infoCommand3="";


        try {
           // All three variables are declared and set to 0 so the trial evaluate can run; the
           // assignment happens before evaluate, so a build error keeps the old expression while
           // an evaluation error keeps the new one.
           function = new ExpressionBuilder(io.functionText).variables("x","y","z").build().setVariable("x", 0).setVariable("y", 0).setVariable("z", 0);
           function.evaluate();
        } catch (Exception e) { }

        // Resetting to 0 means an input that reads exactly 0 after a settings change is not seen
        // as changed, so nothing is sent until some input differs.
        xOld=0;
        yOld=0;
        zOld=0;
    }

    public void initPaints(){
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setTextAlign(Paint.Align.CENTER);
        paintFrame.setStyle(Paint.Style.STROKE);

        painttext = new Paint();
        painttext.setColor(Color.parseColor("#FB0101"));
        painttext.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        painttext.setTextAlign(Paint.Align.CENTER);
        painttext.setStyle(Paint.Style.FILL);
    }

    /**
     * Renders the edit-mode face: a frame inset 4 pixels and the label "F(x)"; DX, DY and
     * centerY_correction must be set first, and null is returned when memory runs out.
     */
    public Bitmap getbackground(){
        Bitmap mybitmap = null;
        try {
            mybitmap = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (mybitmap == null) return null;
        Canvas canvas = new Canvas(mybitmap);

        canvas.drawRect(new RectF(4, 4, DX - 4, DY - 4), paintFrame);  // frame
        canvas.drawText( "F(x)",  DX / 2, (DY / 2) - centerY_correction, painttext);
        return mybitmap;
    }

    /**
     * Outside edit mode nothing extra is drawn; in edit mode the server-error icon appears when
     * io.serverID is below 1.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ActivityMain.editMode) {
            if (bitmapBackground!=null)   canvas.drawBitmap(bitmapBackground, 0, 0, null); // background
            if (io.serverID<1)
                if (bitmap_no_server!=null) canvas.drawBitmap(bitmap_no_server,  0,  0, null);

            // The view's index in its RelativeLayout parent is compared with
            // ActivityMain.selectedView to draw the selected widget with a red frame.
            int order = ((RelativeLayout) this.getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == order)
                paintFrame.setColor(Color.parseColor("#FF0000"));
            else
                paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine( 0, 0, this.getWidth(),  0,  paintFrame);// top horizontal line
            canvas.drawLine( this.getWidth()-1, 0, this.getWidth()-1,this.getHeight()-1,  paintFrame);// right verticlal line
            canvas.drawLine( 0,this.getHeight()-1, this.getWidth()-1,this.getHeight()-1,  paintFrame);// bottom horizontal line
            canvas.drawLine( 0, 0, 0,this.getHeight(),  paintFrame);// left verticlal line
        }
    }


    long startClickTime =0;
    /**
     * Touches released within 300 ms of the down event count as a tap and open the settings
     * dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (! isPushed) {
                        isPushed = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long timeCheckMove = Calendar.getInstance().getTimeInMillis()-startClickTime;
                    // Moves within startMoveDelay of the touch-down are ignored, so a tap does not
                    // shift the widget.
                    if  ( timeCheckMove<= CustomView_base.startMoveDelay ){}
                    else{
                        // New position = current position plus finger travel since touch-down,
                        // snapped down to the grid; e.g. gridSize 10, getX 40, event x 27, x0 10
                        // gives 57, then 50.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = ((int) (dY / ActivityMain.gridSize)) * ActivityMain.gridSize;

                        // Left and top are clamped to 0 and the right edge to the parent's width,
                        // rounded down to the grid.
                        if (dX < 0) dX = 0;
                        if (dX + this.getWidth() > ((View) this.getParent()).getWidth())
                            dX = ((((View) this.getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // io keeps the live position during the drag, but the database is written
                        // only on ACTION_UP.
                        io.x=dX;
                        io.y=dY;

                        this.animate()
                                .x(dX)
                                .y(dY)
                                .setDuration(0)
                                .start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the final position saved
                    // before tap detection runs.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db= new ClassDatabase(context_);
                    db.updateFunctionPosition(io.ID,this.getX(), this.getY());
                    long clickDuration = (Calendar.getInstance().getTimeInMillis()-startClickTime);
                    isPushed = false;
                    if ( clickDuration < MAX_CLICK_DURATION)// show button settings
                        new Class_IO_settings(context_).showDialogFunctionSettings(this);
                    break;
            }
            // Stops the panel scroll container from taking the gesture, so dragging works; the
            // event is consumed only in edit mode.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }else{
            return false;
        }
    }

    private void sendCommand(){
        int serverID =  io.serverID;
        // The value is sent together with a string formatted to io.decimal places.
        ActivityMain.setPinValue(serverID,io.pinMode,io.pin,outputValue,PublicVoids.getNumberFormat(outputValue,io.decimal));
    }

    /**
     * Any evaluation exception, e.g. an exp4j division by zero, yields 0, which is then sent as
     * the output.
     */
    private double getResult(){
        double result = 0;
        try {
            result = function.evaluate();
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Exact double comparisons drive change detection; a read of exactly 1e-07 is not put into the
     * expression but still becomes the old value, so x going 5, 1e-07, 5 recalculates on the third
     * read with the unchanged 5.
     */
    public void lifePulse(){
        boolean doCalculation=false;
        if (xOK) {
            x =ActivityMain.getPinValue(io.input1ServerID,io.input1PinMode,io.input1Pin);
            if (x!=xOld) {
                if (x!=1e-07) {
                    function.setVariable("x", x);
                    doCalculation = true;
                }
                xOld=x;
            }
        }
        if (yOK) {
            y =ActivityMain.getPinValue(io.input2ServerID,io.input2PinMode,io.input2Pin);
            if (y!=yOld) {
                if (y!=1e-07) {
                    function.setVariable("y", y);
                    doCalculation = true;
                }
                yOld=y;
            }
        }
        if (zOK) {
            z =ActivityMain.getPinValue(io.input3ServerID,io.input3PinMode,io.input3Pin);
            if (z!=zOld) {
                if (z!=1e-07) {
                    function.setVariable("z", z);
                    doCalculation = true;
                }
                zOld=z;
            }
        }

        // The output is recomputed and sent only when at least one used input changed on this
        // call.
        if (doCalculation) {// inputs values have been changed
            outputValue = getResult();
            sendCommand();
        }
    }

    @Override
    public void onConnect() {
        // Clearing the counters lets one-shot inputs (negative refreshTime) be requested again
        // after a connection.
        requestCounter1 = 0;
        requestCounter2 = 0;
        requestCounter3 = 0;
    }

    @Override
    public void onDisconnect(int serverID) {
        // serverID 0 addresses every widget; otherwise only a widget whose output server matches
        // is redrawn.
        if (serverID ==0 || serverID==io.serverID) {
            this.invalidate();
        }
    }

    public void onDelete(){
        // Removes the database row first, then detaches the view from its RelativeLayout parent.
        ClassDatabase db= new ClassDatabase(context_);
        db.deleteFunction(io.ID);
        ((RelativeLayout) this.getParent()).removeView(this);
    }

    /**
     * Collects up to three read commands for the given server, dropping null and empty results;
     * each helper call also advances its counter.
     */
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        ArrayList<String> infoCommandList = new ArrayList<String>();
        String cmd = null;
        cmd= getInfoCommand1(serverID);
        if (cmd!=null && cmd.length()>0) infoCommandList.add(cmd);

        cmd= getInfoCommand2(serverID);
        if (cmd!=null && cmd.length()>0) infoCommandList.add(cmd);

        cmd= getInfoCommand3(serverID);
        if (cmd!=null && cmd.length()>0) infoCommandList.add(cmd);

        return infoCommandList;
    }

    /**
     * refreshTime 0 never sends; negative sends once until onConnect; 1 sends every call; n above
     * 1 sends every n-th call, e.g. n 3 sends on calls 1, 4, 7. The counter advances even when
     * infoCommand1 is empty.
     */
    public String getInfoCommand1(int serverID){
        if (serverID!=io.input1ServerID) return null;
        if (io.refreshTime1 == 0) return null;
        boolean send = false;
        if (io.refreshTime1 < 0) {
            if (requestCounter1 > 0) return null;
            requestCounter1 = 1;
            send = true;
        } else if (io.refreshTime1 == 1) {
            send = true;
        } else if (io.refreshTime1 > 1) {
            if (requestCounter1 >= io.refreshTime1) requestCounter1 = 0;
            if (requestCounter1 == 0) send = true;
            requestCounter1++;
        }
        if (send && infoCommand1.length()>0) {
            return infoCommand1;
        } else
            return null;
    }

    /**
     * Same pacing as getInfoCommand1, for the y input's server, refreshTime2 and requestCounter2.
     */
    public String getInfoCommand2(int serverID){
        if (serverID!=io.input2ServerID) return null;
        if (io.refreshTime2 == 0) return null;
        boolean send = false;
        if (io.refreshTime2 < 0) {
            if (requestCounter2 > 0) return null;
            requestCounter2 = 1;
            send = true;
        } else if (io.refreshTime2 == 1) {
            send = true;
        } else if (io.refreshTime2 > 1) {
            if (requestCounter2 >= io.refreshTime2) requestCounter2 = 0;
            if (requestCounter2 == 0) send = true;
            requestCounter2++;
        }
        if (send && infoCommand2.length()>0) {
            return infoCommand2;
        } else
            return null;
    }

    /**
     * Same pacing as getInfoCommand1, for the z input's server, refreshTime3 and requestCounter3.
     */
    public String getInfoCommand3(int serverID){
        if (serverID!=io.input3ServerID) return null;
        if (io.refreshTime3 == 0) return null;
        boolean send = false;
        if (io.refreshTime3 < 0) {
            if (requestCounter3 > 0) return null;
            requestCounter3 = 1;
            send = true;
        } else if (io.refreshTime3 == 1) {
            send = true;
        } else if (io.refreshTime3 > 1) {
            if (requestCounter3 >= io.refreshTime3) requestCounter3 = 0;
            if (requestCounter3 == 0) send = true;
            requestCounter3++;
        }
        if (send && infoCommand3.length()>0) {
            return infoCommand3;
        } else
            return null;
    }

    @Override
    public void onClick(View v) {
        // clicks are handled in onTouchEvent
    }

    /**
     * Acts only when the output server matches; state 0 keeps the widget with its server cleared
     * and returns false, any other state deletes the widget and returns true.
     */
    public boolean clearServer(int serverID,int state){
        if (serverID!=io.serverID) return false;
        io.serverID=-1;
        ClassDatabase db = new ClassDatabase(context_);
        db.clearFunctionServerID(io.ID);
        if (state==0) {
            db.clearFunctionServerID(io.ID);
            return false;
        } else {
            db.deleteFunction(io.ID);
            onDelete();
            return true;
        }
    }

    /**
     * Inserts a copy of io with panelID 0, then restores the original panelID so this view's own
     * component is unchanged.
     */
    public void saveToPanel(ClassDatabase db){
        int panelID = io.panelID;
        io.panelID = 0;
        db.insertFunction(io);
        io.panelID = panelID;
    }


    /**
     * Clones io onto the active panel; a view is returned only when the insert yields a positive
     * ID, otherwise null.
     */
    public View cloneOfWidget(ClassDatabase db){
        try {
            ClassComponentFunction function = (ClassComponentFunction) io.clone();
            function.panelID = ActivityMain.getActivePanelID();
            long newID = db.insertFunction(function);
            if (newID>0)  {
                function.ID  = (int)newID;
                return new CustomView_function(context_,function);
            }

        } catch (CloneNotSupportedException e) {}
        return  null;
    }

    /**
     * Stores the order both in io and in the database row.
     */
    public void setViewOrder(int order,ClassDatabase db){
        io.viewOrder=order;
        db.updateFunction_viewOrder(io.ID,io.viewOrder);
    }

    public int getViewOrder(){
        return io.viewOrder ;
    }

    public int getServerID(){
        return io.serverID ;
    }

    public int getDatabaseID(){
        return io.ID ;
    }


    public void showSettingsWindow(){
        new Class_IO_settings(context_).showDialogFunctionSettings(this);
    }


    @Override
    public int getType() {
        return 3900;
    }
}
