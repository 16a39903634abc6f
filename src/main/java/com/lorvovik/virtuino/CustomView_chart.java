/*
 * Plots one pin's stored readings against time in a fixed-size Android view, and lets the user
 * pan, pinch-zoom and run menu actions on the stored data. setSettings reads the widget record and
 * server settings, sizes the view, opens the chart's stat database, sets the visible time window,
 * then calls reloadChart and setChartBackground. setChartBackground renders the static layer
 * (frame, grid, scale labels, status text) into a bitmap used as the view background, and also
 * recomputes the value range, so it must run after reloadChart and before onDraw draws the data
 * path and cursor from statList. lifePulse stores new readings through storeValue and shifts the
 * window to follow them. The dialogs export, save, load, delete or import data in the same
 * database and then reload.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Registers itself as its own click listener in the constructor; gestures are handled in
 * onTouchEvent, which decides per event whether the surrounding scroll panel may intercept the
 * touch.
 */
public class CustomView_chart extends CustomView_base implements View.OnClickListener  {


    /**
     * In edit mode, a press released less than 300 ms after ACTION_DOWN opens the settings dialog
     * instead of only ending a drag.
     */
    private static final int MAX_CLICK_DURATION = 300; // avoid click
    /**
     * Upper limit for a pinch-zoomed time width: 5256000 x 30000 = 157,680,000,000 ms, which is
     * 1825 days. The L suffix makes the product long; as an int product it would overflow.
     */
    private static final long maxZoomMills = 5256000L*30000;
    private static final long minZoomMills = 5*1000L;    // 5000 = 5 seconds

    /**
     * Thresholds on chartTimeWidth that choose the grid step in setVerticalLines: 2 min, 30 s, 240
     * min, 120 min, 60 min, 12 min and 12 h, all in milliseconds and small enough for int (12 h is
     * 43,200,000).
     */
    static int seconds15Mode=120*1000;
    static int seconds1Mode=30*1000;
    static int minutes30Mode=240*60*1000;
    static int minutes15Mode=120*60*1000;
    static int minutes5Mode=60*60*1000;
    static int minutesMode=12*60*1000;
    static int hoursMode=12*60*60*1000;
    static long hours3Mode=24L*60*60*1000;
    /**
     * dayMode counts milliseconds (86400000 per day), so 2 days; hours3Mode above is 24 h, also in
     * milliseconds.
     */
    static long dayMode =2L*86400000;
    /**
     * From here the values count seconds (86400 per day): 20, 60, 200, 300 and 8 days.
     * setVerticalLines multiplies them by 1000 before comparing them with chartTimeWidth.
     */
    static long monthMode =20L*86400;
    static long month3Mode =60L*86400;
    static long yearMode =200L*86400;
    static long yearMode2 =300L*86400;
    static long day10Mode =8L*86400;
    /**
     * Must be an Activity, because setSettings casts it to Activity to read the display size.
     */
    private Context context_;
    /**
     * Widget record. setSettings writes back into it (filename, recording settings, clamped
     * sizes), and the touch and menu code update its position and flags.
     */
    public ClassComponentChart io;
    Resources res;

    private String filename="virtuinoChart";

    /**
     * Each set has nine colour strings for Color.parseColor, indexed by role: 0 outer frame, 1
     * plot area, 2 axes, 3 scale and symbol text, 4 grid lines, 5 data line and points, 6 status
     * text, 7 time cursor, 8 fill under the curve. Eight hex digits carry an alpha byte first.
     */
    private String[] cSet1={"#10121A", "#000A0A2A","#7584C3","#7584C3","#3E4B7A","#E8DB4D","#7584C3","#04B404","#40CECEF6"};
    private String[] cSet2={"#0A0A2A", "#0A0A2A","#7584C3","#7584C3","#3E4B7A","#E8DB4D","#7584C3","#04B404","#40CECEF6"};
    private String[] cSet3={"#1F2420", "#2A352C","#82E68F","#82E68F","#516251","#E8DB4D","#82E68F","#04B404","#4058FA58"};
    private String[] cSet4={"#1C1C1C", "#1C1C1C","#848484","#B89595","#585858","#FF0000","#B89595","#04B404","#40CECEF6"};
    private String[] cSet5={"#FFFFFF", "#FFFFFF","#000000","#323730","#A4A4A9","#FF0000","#323730","#610B0B","#40FF4000"};
    private String[] cSet6={"#00CECEF6", "#00CECEF6","#7584C3","#7584C3","#3E4B7A","#E8DB4D","#7584C3","#04B404","#40CECEF6"};
    private String[] cSet7={"#00CECEF6", "#00CECEF6","#7584C3","#7584C3","#3E4B7A","#FF0000","#7584C3","#04B404","#40CECEF6"};

    /**
     * Replaced in setSettings according to io.border before initPaints runs; initPaints and
     * setChartBackground both read it.
     */
    private String[] selectedColorSet=cSet3;
    String[] chartType   =ActivityMain.appContext.getResources().getStringArray(R.array.chart_type);
    private Paint paintFrame;
    private Paint paintChart;
    private Paint paintPoint;
    private Paint paintLine;
    private Paint paintLineRound;
    private Paint paintArea;
    private Paint paintAreaRound;
    private Paint paintStatus;
    private Paint paintPause;
    private Paint paintTimeLine;
    private Paint paintTimeLineText;
    private Paint paintSymbolText;
    private Paint paintVertical;
    private Paint paintVerticalText;
    private Paint paintHorizontal;
    private Paint paintHorizontalText;
    /**
     * Set by setVerticalLines, then read by drawPointLine to pick the cursor label format: 2
     * hours, 4 month, 5 year, anything else the full date and time.
     */
    private int timeMode=0; // label format of the time line


    /**
     * Dash patterns in pixels: 2 on, 2 off for the horizontal grid (paintHorizontal) and 1 on, 1
     * off for the vertical grid (paintVertical).
     */
    DashPathEffect path1=new DashPathEffect(new float[]{2,2},0);
    DashPathEffect path2=new DashPathEffect(new float[]{1,1},0);

    /**
     * In edit mode dX and dY hold the view's new snapped position while it is dragged; in view
     * mode dX is the horizontal finger movement since the last ACTION_MOVE.
     */
    private float dX;
    private float dY;
    /**
     * Y grows downward, so chartY_start is the top edge of the plot and chartY_end the bottom
     * edge; higher values are drawn at smaller y.
     */
    private float chartX_start;  // chart boundaries in pixel
    private float chartY_start =0;
    private float chartX_end;
    private float chartY_end =0;
    float windowDX,windowDY;

    /**
     * Visible time window in epoch milliseconds. Every change in this class keeps chartTimeEnd =
     * chartTimeStart + chartTimeWidth, and the pixel/time conversions depend on that.
     */
    private long chartTimeStart=0;
    private long chartTimeEnd=0;
    private long chartTimeWidth=0;
    /**
     * Value range mapped onto the plot height: chart_Y_valueStart sits on chartY_end and
     * chart_Y_valueEnd on chartY_start. setChartBackground recomputes it.
     */
    private float chart_Y_valueStart=0;
    private float chart_Y_valueEnd=100;
    /**
     * Pixel height of "TEST" at textSizeNormal, measured in initPaints; most label offsets are
     * multiples of it.
     */
    private float verticalTextHeight=8;
    /**
     * Points for the current window. It is replaced as a whole by reloadChart, the lookups here
     * treat it as ascending by date, and drawLine writes interpolated values into its first and
     * last entries.
     */
    private ArrayList<ClassStatUnit> statList=new ArrayList<>();
    private float chartWidth;
    private float chartHeight;
    private long refreshTimeInMills;
    private float timeLineValue;

    int textSizeNormal=12;
    int textSizeBig=14;
    /**
     * X pixel of the time cursor. It is set when a tap or drag ends, reset to the left edge after
     * a pinch, and drawPointLine clamps it and snaps it onto the nearest point.
     */
    private float timeLineXpos=0;
    private Bitmap bmpMenu,bmpStats;
    float bmpMenuSize;
    private float bmpMenu_x,bmpMenu_y;
    private float bmpChartStart_x,bmpChartStart_y;
    private float bmpChartEnd_x;
    private Bitmap bmpChartStart,bmpChartEnd;
    private boolean doMoveScale=false;
    int analogMaxrange=1023;
    /**
     * Date of the point the cursor last snapped to, or 0 when drawPointLine found none in the
     * window.
     */
    private long selectedTime=0;
    /**
     * These formatters use the device's default locale and time zone, so grid and cursor labels
     * show local time.
     */
    SimpleDateFormat timeFormatText= new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat minutesFormat= new SimpleDateFormat("HH:mm");
    SimpleDateFormat secondsFormat= new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat secondsOnlyFormat= new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat dayFormat= new SimpleDateFormat("MMM d");
    SimpleDateFormat day2Format= new SimpleDateFormat("yyyy MMM d");
    SimpleDateFormat yearFormat= new SimpleDateFormat("yyyy");
    SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy MMM d, HH:mm:ss");
    SimpleDateFormat hoursFormat= new SimpleDateFormat("yyyy MMM d, HH:mm");
    SimpleDateFormat monthFormat= new SimpleDateFormat("MMM yyyy");
    /**
     * Server type from the controller. Value 4 adds the import item to the menu and shows the
     * extra text in the delete dialog.
     */
    int servertype=0;
    long tempTime=Calendar.getInstance().getTimeInMillis()-30000;
    private ClassDatabaseStat statDB;
    /**
     * Indexed by the import dialog's average spinner position; the chosen entry is passed to
     * getServerData. With nine entries, the spinner array may have at most nine items.
     */
    int averageMin[]   ={10,15,20,30,60,240,720,1440,0};
    String[] averageStatusList;
    /**
     * 0 loads raw points; any other value makes reloadChart ask for an averaged list. It also
     * indexes averageStatusList for the status text and is stored per chart through
     * updateChartAverage.
     */
    int averageMode=0;
    /**
     * Drawing style index used by drawLine's switch; it comes from getChartType and is changed by
     * showChartTypeMenu.
     */
    int showPoint=0;
    /**
     * pauseX and pauseY place the paused label: three icon widths from the left, just above the
     * plot.
     */
    float pauseX=0;
    float pauseY=0;
    float bmpON_Y=0;
    float minMaxX=0;
    boolean firstRun=true;
    boolean roundStoredValuesToSecond=true;
    /**
     * Last value unit read in lifePulse. A value of 0.0000001 is treated there as "no reading".
     */
    private ClassValueUnit displayedValueUnit = new ClassValueUnit(0.0000001, 0);
    long lastTimeOfStoreValue=0;
    ClassDatabase controller=null;
    int chartHeightStatus=0;            // 0 = value range from the settings, 1 = automatic
    /**
     * After setChartBackground it holds the min and max of the points inside the window, which
     * drawChartStatus prints.
     */
    ClassMinMax viewedChartMinMax=new ClassMinMax();
    String infoCommand="";
    /**
     * While true, lifePulse returns at once; showImportDialog sets it for the length of a server
     * download into the same database.
     */
    boolean pause=false;
    /**
     * Set from io.pinMode only when setSettings has to build a new filename; the export sheet name
     * depends on it.
     */
    int compatiblePinMode=0;
    boolean clickDown=false;
    long startClickTime=0;

    /**
     * Set when a second finger touches and cleared on pointer up or cancel.
     */
    boolean twoPointers=false;

    /**
     * X positions of both fingers when the second finger went down; the pinch zoom compares them
     * with the positions at lift.
     */
    float X0_stored,X1_stored,DX_stored;
    /**
     * Set once a drag turns mostly vertical; onTouchEvent then returns false and lets the scroll
     * panel take the gesture.
     */
    private boolean moveVertial=false;
    Canvas canvasStored;

    /**
     * Kept as fields rather than locals because the anonymous picker listeners reassign them, and
     * a local would have to be final.
     */
    private long deleteStartDateTime;
    private long deleteEndDateTime;
    private long exportStartDateTime;
    private long exportEndDateTime;
    private long importStartDateTime;
    private long importEndDateTime;
    /**
     * Wall-clock time of the last store; lifePulse stores again only after io.storePerMillis has
     * passed since then.
     */
    long lastRecDate=0;
    long lastDate=0;
    /**
     * Working values of showChartWidthDialog, kept as fields so its arrow listeners can change
     * them.
     */
    int hours_=0;
    int minutes_=0;
    int seconds_=0;

    /**
     * Positions the view from io.x and io.y and loads the per-chart options, then setSettings does
     * the rest of the setup, including opening the database and the first reload.
     * ActivityMain.controller must already be set.
     */
    public CustomView_chart(Context context,ClassComponentChart io_) {
        super(context);
        super.setClickable(true);
        setOnClickListener(this);
        context_=context;
        io = io_;
        controller=ActivityMain.controller;
        // Read before setSettings because setChartBackground, called at the end of setSettings,
        // chooses the value range from it.
        chartHeightStatus=controller.getChartHeightStatus(io.ID);
        res = context.getResources();
        setX((float) io.x);
        setY((float) io.y);
        averageStatusList=res.getStringArray(R.array.chart_type);
        showPoint=controller.getChartType(io.ID);
        setSettings();
    }

    /**
     * Recomputes everything that depends on the record: data file, colours, paints, size, icons,
     * layout margins, time window and background. It can be called again after settings change.
     */
    @Override
    public void setSettings() {     // if name="" get parameters from enabled server
        ClassServer server;
        int serversBoardID=-1;
        int serversBoardID2=-1;

        // When no server matches io.serverID, both board ids stay -1 and analogMaxrange keeps its
        // current value.
        server=controller.getOneServer(io.serverID);
        if (server!=null) {
            serversBoardID=server.boardID;
            serversBoardID2=server.boardID2;
            // analogMaxrange becomes 4095 for boardID 8.
            if (server.boardID==8) analogMaxrange=4095;
        }
        // An empty filename marks a chart whose data file has not been chosen yet. The name and
        // the recording settings then come from the pin settings, and all three are saved back to
        // the chart record.
        if (io.filename.length()==0)
        {
            compatiblePinMode=0;
            // Maps io.pinMode to the mode passed to the storage lookups: 100 and 1001 give 1, 300
            // gives 2, 1002 gives 3; 400 and any other value give 0.
            switch (io.pinMode) {
                case 100:compatiblePinMode=1;break;
                case 300:compatiblePinMode=2;break;
                case 400:compatiblePinMode=0;break;
                case 1001:compatiblePinMode=1;break;
                case 1002:compatiblePinMode=3;break;
            }
            // Saved through updateChartFilename, so on the next call the filename is no longer
            // empty and this branch is skipped.
            io.filename= ActivityMain.getStorageFilename(compatiblePinMode,io.pin,io.serverID,serversBoardID,serversBoardID2);
            controller.updateChartFilename(io.ID,io.filename);

            ClassVirtuinoServerPinSettings pinSettings;
            // The recording flag and the store interval are copied from the pin settings into io
            // and persisted, so lifePulse uses them from now on.
            pinSettings=controller.getOnePinSettings(compatiblePinMode,io.pin,io.serverID,serversBoardID,serversBoardID2);
            io.recStatus=pinSettings.rec;
            controller.updateChartRecStatus(io.ID,io.recStatus);
            io.storePerMillis=pinSettings.delayMills;
            controller.updateChartStorePerMillis(io.ID,io.storePerMillis);
        }


        // Full path of this chart's data file. statDB opens it, and saveChartFile and the load
        // dialog copy to or from it when chartsFolder is set.
        filename=ActivityMain.chartsFolder+io.filename;
        statDB=new ClassDatabaseStat(context_,filename);
        File database_file=new File(filename);

        // lifePulse multiplies each reading by io.multiplier, so a stored 0 is replaced by 1;
        // otherwise every reading would become 0.
        if (io.multiplier==0) io.multiplier=1;
        // io.storedTime counts seconds; for example 0.5 gives 500 ms, which is below 1000 and
        // clears roundStoredValuesToSecond.
        refreshTimeInMills=(long)(io.storedTime*1000);

        if (refreshTimeInMills<1000) roundStoredValuesToSecond=false;
        else roundStoredValuesToSecond=true;

        // Border values 0 to 6 pick a preset colour set, 7 builds one from io.color1 to io.color9,
        // and anything else falls back to cSet1.
        int borderConfiguration=io.border;
        switch (borderConfiguration) {
            case 0:selectedColorSet=cSet1; break;
            case 1:selectedColorSet=cSet2; break;
            case 2:selectedColorSet=cSet3; break;
            case 3:selectedColorSet=cSet4; break;
            case 4:selectedColorSet=cSet5; break;
            case 5:selectedColorSet=cSet6; break;
            case 6:selectedColorSet=cSet7; break;
            case 7: selectedColorSet=new String[9];
                // toHexString of an ARGB int gives its hex digits; for example 0xFF112233 becomes
                // "FF112233" and so "#FF112233".
                selectedColorSet[0]="#"+Integer.toHexString(io.color1).toUpperCase();
                selectedColorSet[1]="#"+Integer.toHexString(io.color2).toUpperCase();
                selectedColorSet[2]="#"+Integer.toHexString(io.color3).toUpperCase();
                selectedColorSet[3]="#"+Integer.toHexString(io.color4).toUpperCase();
                selectedColorSet[4]="#"+Integer.toHexString(io.color5).toUpperCase();
                selectedColorSet[5]="#"+Integer.toHexString(io.color6).toUpperCase();
                selectedColorSet[6]="#"+Integer.toHexString(io.color7).toUpperCase();
                selectedColorSet[7]="#"+Integer.toHexString(io.color8).toUpperCase();
                // The first two hex digits (the alpha) are dropped and "40" is put in front, so
                // the fill keeps its colour with a fixed alpha; for example 0xFF00FF00 gives
                // "#4000FF00".
                selectedColorSet[8]="#40"+Integer.toHexString(io.color9).toUpperCase().substring(2);
                break;
            default:
                selectedColorSet=cSet1; break;
        }

        // Truncated to int: an io.textSize of 10 gives 17 px normal text and 19 px big text.
        textSizeNormal=(int) ((double)io.textSize*1.7);
        textSizeBig=textSizeNormal+2;
        // Must follow the colour set and text size assignments above, since initPaints reads both.
        initPaints();

        timeLineValue=Calendar.getInstance().getTimeInMillis();

        // Display size bounds the view: a width of 0 means full screen width, and heights above
        // 90% of the screen are cut for layout only.
        Display display = ((Activity)context_).getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Width rules: 0 uses the screen width without changing io.sizeX, below 100 becomes 100,
        // above the screen width becomes the screen width. The last two write back to io.sizeX.
        float sizeX=io.sizeX;
        if (io.sizeX==0) sizeX=screenWidth;
        else if (io.sizeX<100) {io.sizeX=100; sizeX=100;}
        else if (io.sizeX>screenWidth) {io.sizeX=screenWidth; sizeX=screenWidth;}
        // The minimum height is written back to io, but the 90% cap below is not. For example,
        // with a 1000 px screen a stored 950 stays in io while the view gets 900.
        if (io.sizeY<100) io.sizeY=100;
        float sizeY=io.sizeY;
        if (sizeY>screenHeight*0.90) sizeY=(float) (screenHeight*0.90);
        setLayoutParams(new RelativeLayout.LayoutParams((int) sizeX, (int) sizeY));
        windowDX=sizeX;
        windowDY=sizeY;
        // Icons are drawn at 90% of bmpMenuSize; the same size also sets the touch zones and the
        // minimum plot margins.
        bmpMenuSize=PublicVoids.dpToPx(25);
        if (bmpMenuSize>PublicVoids.dpToPx(30)) bmpMenuSize=PublicVoids.dpToPx(30);
        // Each icon is decoded in its own try, so an OutOfMemoryError leaves only that bitmap
        // null.
        try {
            bmpMenu = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_menu);
            bmpMenu = Bitmap.createScaledBitmap(bmpMenu, (int) (bmpMenuSize*0.9), (int) (bmpMenuSize*0.9), false);
        } catch (OutOfMemoryError ignored) {
            bmpMenu=null;
        }
        try {
            bmpChartStart = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_start);
            bmpChartStart = Bitmap.createScaledBitmap(bmpChartStart, (int) (bmpMenuSize*0.9), (int) (bmpMenuSize*0.9), false);
        } catch (OutOfMemoryError ignored) {
            bmpChartStart=null;
        }
        try {
            bmpChartEnd = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_end);
            bmpChartEnd = Bitmap.createScaledBitmap(bmpChartEnd, (int) (bmpMenuSize*0.9), (int) (bmpMenuSize*0.9), false);
        } catch (OutOfMemoryError ignored) {
            bmpChartEnd=null;
        }


        // Menu icon at the top right, start icon at the bottom left, end icon at the bottom right,
        // 1.1 icon sizes in from the edge; both bottom icons share bmpChartStart_y.
        bmpMenu_x=(float) (sizeX-bmpMenuSize*0.9);
        bmpMenu_y=0;
        bmpChartStart_x=0;
        bmpChartStart_y=(float) (sizeY-bmpMenuSize*0.9);
        bmpChartEnd_x=(float) (sizeX-bmpMenuSize*1.1);

        averageMode=controller.getChartAverage(io.ID);
        // Status texts use right-aligned paintStatus, so the min/max text ends two icon widths
        // from the right edge, leaving room for the menu icon.
        pauseX=bmpMenuSize*3;
        minMaxX=sizeX-bmpMenuSize*2;
        chartX_start=0;
        chartX_end=sizeX;
        // Margins come from the text size but are at least one icon tall. For example, text 17 px,
        // icon 60 px and height 300 give top 60, bottom 60 and a plot from 60 to 240.
        float top= (float) ((textSizeNormal)*2.2);
        float bottom= (float) ((textSizeNormal)*2.5);
        if (top<bmpMenuSize) top=bmpMenuSize;
        if (bottom<bmpMenuSize) bottom=bmpMenuSize;
        chartY_start =top;
        chartY_end =sizeY -bottom;
        // Keeps the plot at least 30 px high even when the view is too short for both margins.
        if (chartY_end<chartY_start+30) chartY_end =chartY_start+30;
        chartHeight = chartY_end - chartY_start;
        chartWidth=sizeX-chartX_start;
        // The stored width is used when positive, else 300000 ms (5 minutes).
        chartTimeWidth=controller.getChartTimeWidth(io.ID);
        if (chartTimeWidth<=0) chartTimeWidth=300000;
        chartTimeEnd = Calendar.getInstance().getTimeInMillis();
        chartTimeStart=chartTimeEnd-chartTimeWidth;
        chart_Y_valueStart =(float) io.startValue;
        chart_Y_valueEnd =(float)io.endValue;


        servertype=controller.getServerType(io.serverID);
        Log.e("ChartView","================= 1");
        // This local shadows the lastDate field. With data present, the window ends 10% of its
        // width after the newest point; for example a width of 300000 and a last date T give end
        // T+30000 and start T-270000.
        long lastDate = statDB.getLastDate();
        Log.e("ChartView","================= 2");
        if (lastDate>0) {
            chartTimeEnd =(long)((double) lastDate + ((double)chartTimeWidth)*0.1);
            chartTimeStart=chartTimeEnd-chartTimeWidth;
        }

        // Plot-sized offscreen bitmap, set to null when memory runs out.
        try{
            bmpStats = Bitmap.createBitmap((int)chartWidth, (int) chartHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ignored) {
            bmpStats=null;
        }
        canvasStored=new Canvas();
        canvasStored.setBitmap(bmpStats);

        // reloadChart must come first because setChartBackground takes the automatic range and the
        // min/max text from statList.
        reloadChart();
        setChartBackground(sizeX,sizeY);
        // Cached here and returned by getInfoCommand for this chart's server.
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.pinMode,io.pin);
    }

    /**
     * Builds every Paint from selectedColorSet and textSizeNormal. Calling it again after a
     * settings change replaces all of them, and it also refreshes verticalTextHeight.
     */
    public void initPaints()
    {
        paintFrame = new Paint();
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setColor(Color.parseColor(selectedColorSet[0]));

        paintChart = new Paint();
        paintChart.setStyle(Paint.Style.FILL);
        paintChart.setColor(Color.parseColor(selectedColorSet[4]));
        // A stroke width of 0 draws hairlines, one device pixel wide at any scale.
        paintChart.setStrokeWidth(0);
        paintChart.setAntiAlias(false);

        paintPoint = new Paint();
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setTextAlign(Paint.Align.CENTER);
        paintPoint.setColor(Color.parseColor(selectedColorSet[5]));

        paintTimeLine= new Paint();
        paintTimeLine.setAntiAlias(true);
        paintTimeLine.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintTimeLine.setTextSize(textSizeNormal);
        paintTimeLine.setTextAlign(Paint.Align.RIGHT);
        paintTimeLine.setStyle(Paint.Style.FILL);
        paintTimeLine.setStrokeWidth(1);
        paintTimeLine.setColor(Color.parseColor(selectedColorSet[7]));

        paintTimeLineText= new Paint();
        paintTimeLineText.setAntiAlias(true);
        paintTimeLineText.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintTimeLineText.setTextSize(textSizeNormal);
        paintTimeLineText.setStyle(Paint.Style.FILL);
        paintTimeLineText.setStrokeWidth(1);
        paintTimeLineText.setColor(Color.parseColor(selectedColorSet[7]));

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintLine.setTextSize(textSizeNormal);
        paintLine.setTextAlign(Paint.Align.RIGHT);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(4);
        paintLine.setColor(Color.parseColor(selectedColorSet[5]));

        // CornerPathEffect(10) rounds each corner of the data path with a 10 px radius; drawLine
        // uses this paint for the rounded styles 4 and 5.
        paintLineRound= new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLineRound.setAntiAlias(true);
        paintLineRound.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintLineRound.setTextSize(textSizeNormal);
        paintLineRound.setTextAlign(Paint.Align.RIGHT);
        paintLineRound.setStyle(Paint.Style.STROKE);
        paintLineRound.setStrokeWidth(3);
        paintLineRound.setColor(Color.parseColor(selectedColorSet[5]));
        paintLineRound.setDither(true);
        paintLineRound.setStrokeJoin(Paint.Join.ROUND);
        paintLineRound.setStrokeCap(Paint.Cap.ROUND);
        paintLineRound.setPathEffect(new CornerPathEffect(10));

        paintArea=new Paint();
        paintArea.setAntiAlias(true);
        paintArea.setStyle(Paint.Style.FILL);
        paintArea.setColor(Color.parseColor(selectedColorSet[8]));

        // Uses the same corner rounding as paintLineRound, so a filled area drawn with it follows
        // the rounded line.
        paintAreaRound = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAreaRound.setAntiAlias(true);
        paintAreaRound.setStyle(Paint.Style.FILL);
        paintAreaRound.setColor(Color.parseColor(selectedColorSet[8]));
        paintAreaRound.setDither(true);
        paintAreaRound.setStrokeJoin(Paint.Join.ROUND);
        paintAreaRound.setStrokeCap(Paint.Cap.ROUND);
        paintAreaRound.setPathEffect(new CornerPathEffect(10));

        paintStatus= new Paint();
        paintStatus.setAntiAlias(true);
        paintStatus.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintStatus.setTextSize(textSizeNormal);
        paintStatus.setTextAlign(Paint.Align.RIGHT);
        paintStatus.setStyle(Paint.Style.FILL);
        paintStatus.setStrokeWidth(1);
        paintStatus.setColor(Color.parseColor(selectedColorSet[6]));

        paintPause= new Paint();
        paintPause.setAntiAlias(true);
        paintPause.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintPause.setTextSize(textSizeNormal);
        paintPause.setTextAlign(Paint.Align.LEFT);
        paintPause.setStyle(Paint.Style.FILL);
        paintPause.setStrokeWidth(2);
        // The paused label is red in every colour set.
        paintPause.setColor(Color.parseColor("#FF0000"));

        paintSymbolText = new Paint();
        paintSymbolText.setStyle(Paint.Style.FILL);
        paintSymbolText.setAntiAlias(false);
        paintSymbolText.setColor(Color.parseColor(selectedColorSet[3]));
        paintSymbolText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintSymbolText.setTextSize(textSizeBig);
        paintSymbolText.setStrokeWidth(1);
        paintSymbolText.setTextAlign(Paint.Align.LEFT);


        paintVertical = new Paint();
        paintVertical.setStyle(Paint.Style.FILL);
        paintVertical.setAntiAlias(false);
        paintVertical.setColor(Color.parseColor(selectedColorSet[4]));
        paintVertical.setStrokeWidth(1);
        paintVertical.setPathEffect(path2);
        paintVertical.setTextAlign(Paint.Align.CENTER);

        paintVerticalText = new Paint();
        // The text size is set before measuring so that verticalTextHeight matches the grid labels
        // drawn with this paint.
        Rect vertialRect=new Rect();
        paintVerticalText.setTextSize(textSizeNormal);
        paintVerticalText.getTextBounds("TEST",0,"TEST".length(),vertialRect);
        verticalTextHeight=vertialRect.height();
        paintVerticalText.setStyle(Paint.Style.FILL);
        paintVerticalText.setColor(Color.parseColor(selectedColorSet[3]));
        paintVerticalText.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintVerticalText.setTextSize(textSizeNormal);
        paintVerticalText.setTextAlign(Paint.Align.CENTER);
        paintVerticalText.setStrokeWidth(0);
        paintVerticalText.setAntiAlias(false);

        paintHorizontal = new Paint();
        paintHorizontal.setStyle(Paint.Style.FILL);
        paintHorizontal.setAntiAlias(false);
        paintHorizontal.setColor(Color.parseColor(selectedColorSet[4]));
        paintHorizontal.setStrokeWidth(1);
        paintHorizontal.setPathEffect(path1);
        paintHorizontal.setTextAlign(Paint.Align.LEFT);

        paintHorizontalText = new Paint();
        paintHorizontalText.setTextSize(PublicVoids.dpToPx(10));
        paintHorizontalText.getTextBounds("TEST",0,"TEST".length(),vertialRect);

        paintHorizontalText.setStyle(Paint.Style.FILL);
        paintHorizontalText.setColor(Color.parseColor(selectedColorSet[3]));
        paintHorizontalText.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        paintHorizontalText.setTextSize(textSizeNormal);
        paintHorizontalText.setTextAlign(Paint.Align.LEFT);
        paintHorizontalText.setStrokeWidth(0);
        paintHorizontalText.setAntiAlias(false);
    }

    float y_text_correction;

    /**
     * Draws the static layer into a new bitmap of dX_ x dY_ and installs it as the view
     * background, recomputing the Y range, grid and min/max on the way. Any exception is
     * swallowed, which leaves the previous background in place.
     */
    public void setChartBackground(float dX_,float dY_) {

        try {
        String symbol="";
        symbol=io.symbol;
        // pauseY puts the paused label on the same baseline as the min/max text, just above the
        // plot.
        pauseY=  (float)(chartY_start -verticalTextHeight*0.3);
        bmpON_Y=  (float)(chartY_start -verticalTextHeight*1.5);

            Bitmap bitmap = Bitmap.createBitmap((int) dX_, (int) dY_, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            RectF rectangle = new RectF();
            // paintFrame's colour is set again here because onDraw changes it to red or white for
            // the edit-mode outline.
            rectangle.set(0, 0, canvas.getWidth(), canvas.getHeight());
            paintFrame.setColor(Color.parseColor(selectedColorSet[0]));
            canvas.drawRect(rectangle, paintFrame);
            RectF rectangle2 = new RectF();
            // The plot rectangle is filled with colour 1, then the axes are drawn in colour 2 on
            // top.
            rectangle2.set(chartX_start, chartY_start, chartX_end, chartY_end);
            paintChart.setStyle(Paint.Style.FILL);
            paintChart.setColor(Color.parseColor(selectedColorSet[1]));
            canvas.drawRect(rectangle2, paintChart);

            paintChart.setColor(Color.parseColor(selectedColorSet[2]));
            paintChart.setStyle(Paint.Style.STROKE);
            // Both axes run 5 px past their corner, giving a small tick at the origin.
            canvas.drawLine(chartX_start, chartY_start, chartX_start, chartY_end + 5, paintChart);
            canvas.drawLine(chartX_start - 5, chartY_end, chartX_end, chartY_end, paintChart);

            canvas.drawText(symbol, (float) (verticalTextHeight*0.5), (float)(verticalTextHeight*1.5), paintSymbolText);

            canvas.drawBitmap(bmpMenu, bmpMenu_x, bmpMenu_y, null);

            canvas.drawBitmap(bmpChartStart, bmpChartStart_x, bmpChartStart_y, null);
            canvas.drawBitmap(bmpChartEnd, bmpChartEnd_x, bmpChartStart_y, null);
            // The returned range also includes the point just before and just after the window, so
            // lines entering or leaving it fit the automatic scale; fullMinMax receives only the
            // points inside.
            ClassMinMax fullMinMax = new ClassMinMax();
            viewedChartMinMax = getViewedMinMax2(chartTimeStart,chartTimeEnd, fullMinMax);
            // 0 takes the fixed range from the record, and 1 pads the data range by 20% on each
            // side; for example min 10 and max 20 give 8 to 22. Other values keep the previous
            // range.
            switch (chartHeightStatus) {
                case 0:     // constant
                    chart_Y_valueStart = (float) io.startValue;
                    chart_Y_valueEnd = (float) io.endValue;
                    break;
                case 1:     // automatic
                    chart_Y_valueStart = (float) viewedChartMinMax.min;
                    chart_Y_valueEnd = (float) viewedChartMinMax.max;
                    if (chart_Y_valueEnd - chart_Y_valueStart > 0) {
                        float constant = (float)((double)(chart_Y_valueEnd - chart_Y_valueStart) * 0.2);
                        chart_Y_valueStart = chart_Y_valueStart - constant;
                        chart_Y_valueEnd = chart_Y_valueEnd + constant;
                    } else {
                        // Flat or empty data gives a zero span, so the range is widened to include
                        // the record's start and end values instead of padding.
                        if (chart_Y_valueStart>io.startValue) chart_Y_valueStart=(float) io.startValue;
                        if (chart_Y_valueEnd<io.endValue) chart_Y_valueEnd=(float) io.endValue;
                    }
                    break;
            }
            // A zero span would divide by zero in setHorizontalLines and drawLine, so the end is
            // raised by 1.
            if (chart_Y_valueEnd==chart_Y_valueStart) chart_Y_valueEnd++;
            // The status text shows only the values inside the window, without the neighbour
            // points used for scaling.
            viewedChartMinMax.min=fullMinMax.min;
            viewedChartMinMax.max=fullMinMax.max;
            // Grid lines first, then scale labels over them, then the status text last.
            setVerticalLines(canvas);
            setHorizontalLines(canvas);
            drawChartStatus(canvas);
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                setBackgroundDrawable(new BitmapDrawable(bitmap));
            else
                setBackground(new BitmapDrawable(bitmap));
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Picks a grid step from chartTimeWidth and draws a labelled vertical line at each step inside
     * the window. Fixed-step branches start at the next multiple of the step after chartTimeStart;
     * calendar branches start at a local day, month or year boundary and step with Calendar.
     * Example: a width of 10 minutes (below minutesMode) gives a 60000 ms step, and a start of
     * 1,000,030,000 gives a first line at 1,000,080,000.
     */
    private void setVerticalLines(Canvas c) {
        // the grid spacing of the time axis depends on the visible time width
        Calendar timeCalendar = Calendar.getInstance();
        long firstLinePos=0;
        long timeIncrease=60000;
        float verticalTextHeight_=(float)(verticalTextHeight+verticalTextHeight*0.5);
        int dayStep=0;      // 0 = fixed time step, >0 = step in days, -1 = step in months
        int monthStep=0;
        // These multiples count from the epoch, so the lines sit on whole UTC seconds, minutes or
        // hours.
        if (chartTimeWidth<seconds1Mode)      {
            timeIncrease=5000;
            firstLinePos= (chartTimeStart/timeIncrease)*timeIncrease+timeIncrease;
            timeMode=0;
        }
        else if (chartTimeWidth<seconds15Mode) {
            timeIncrease=15000;
            firstLinePos= (chartTimeStart/timeIncrease)*timeIncrease+timeIncrease;
            timeMode=0;
        }

        else if (chartTimeWidth<minutesMode) {
            timeIncrease=60000;
            firstLinePos= (chartTimeStart/timeIncrease)*timeIncrease+timeIncrease;
            timeMode=0;
        }
        else if (chartTimeWidth<minutes5Mode) {
            timeIncrease=300000;
            firstLinePos= (chartTimeStart/timeIncrease)*timeIncrease+timeIncrease;
            timeMode=0;
        }
        else if (chartTimeWidth<minutes15Mode) {
            timeIncrease=900000;
            firstLinePos= (chartTimeStart/timeIncrease)*timeIncrease+timeIncrease;
            timeMode=0;
        }
        else if (chartTimeWidth<minutes30Mode) {
            timeIncrease=1800000;
            firstLinePos= (chartTimeStart/timeIncrease)*timeIncrease+timeIncrease;
            timeMode=0;
        }
        else if (chartTimeWidth<hoursMode) {
            timeIncrease=3600000;
            firstLinePos= (chartTimeStart/timeIncrease)*timeIncrease+timeIncrease;
            timeMode=0;
        }
        else if (chartTimeWidth<hours3Mode) {             // 4 hours
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.HOUR_OF_DAY, (timeCalendar.get(Calendar.HOUR_OF_DAY)/4)*4);
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            timeIncrease =4*3600000;
            timeMode=0;
            firstLinePos=timeCalendar.getTimeInMillis();
        }
        else if (chartTimeWidth<dayMode) {             // 6 hours
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0); //set hours to midnight
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            timeIncrease =6*3600000;
            timeMode=1;
            firstLinePos=timeCalendar.getTimeInMillis();
        }
        else if (chartTimeWidth<day10Mode*1000) {             // 1 day
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.DAY_OF_MONTH, 1); //set to first day of month
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            timeIncrease =24*3600000;
            timeMode=1;
            firstLinePos=timeCalendar.getTimeInMillis();
        }
        else if (chartTimeWidth<monthMode*1000) {             // 5 days
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.DAY_OF_MONTH, 1); //set to first day of month
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            timeCalendar.add(Calendar.MONTH, 0);
            firstLinePos=timeCalendar.getTimeInMillis();
            timeMode=2;
            dayStep=5;
        }
        else if (chartTimeWidth<month3Mode*1000) {             // 15 days
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.MONTH, 0);
            timeCalendar.set(Calendar.DAY_OF_MONTH, 1); //set to first day of month
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            firstLinePos=timeCalendar.getTimeInMillis();
            timeMode=2;
            dayStep=15;
        }
        else if (chartTimeWidth<yearMode*1000) {             // 1 month
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.MONTH, 0);
            timeCalendar.set(Calendar.DAY_OF_MONTH, 1); //set to first day of month
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            firstLinePos=timeCalendar.getTimeInMillis();
            timeMode=4;
            dayStep=-1;
            monthStep=1;
        }
        else if (chartTimeWidth<yearMode2*1000) {             // 3 months
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.MONTH, 0);
            timeCalendar.set(Calendar.DAY_OF_MONTH, 1); //set to first day of month
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            firstLinePos=timeCalendar.getTimeInMillis();
            timeMode=5;
            dayStep=-1;
            monthStep=3;
        }
        else {                                               // 1 year
            // Yearly lines for the widest windows, labelled with the year.
            timeCalendar.setTimeInMillis(chartTimeStart);
            timeCalendar.set(Calendar.MONTH, 0);
            timeCalendar.set(Calendar.DAY_OF_MONTH, 1); //set to first day of month
            timeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            timeCalendar.set(Calendar.MINUTE, 0);        //set min to 0
            timeCalendar.set(Calendar.SECOND, 0);        //set sec to 0
            timeCalendar.set(Calendar.MILLISECOND, 0);   //set millsec to 0
            firstLinePos=timeCalendar.getTimeInMillis();
            timeMode=5;
            dayStep=-1;
            monthStep=12;
        }

        // Fixed-step loop. The label format narrows with the width: up to 2 minutes shows seconds,
        // up to 2 days hours and minutes, and up to 8 days month and day.
        if (dayStep==0) {
            long days10=day10Mode*1000;
            long years=yearMode*1000;
            // Lines run from firstLinePos while before chartTimeEnd, so a line exactly at the end
            // is not drawn.
            for (long m=firstLinePos;m<chartTimeEnd;m+=timeIncrease) {
                float x_point = getXpointFromTime(m);
                // getXpointFromTime returns -1 outside the window, and a line exactly at
                // chartTimeStart maps to x 0, so both are skipped; the left axis is already drawn
                // there.
                if (x_point > 0) {
                    c.drawLine(x_point, chartY_start, x_point, chartY_end, paintVertical);
                    if (chartTimeWidth <= seconds1Mode)
                        c.drawText(secondsOnlyFormat.format(m), x_point, chartY_end + verticalTextHeight_, paintVerticalText);
                    else if (chartTimeWidth <= seconds15Mode)
                        c.drawText(secondsFormat.format(m), x_point, chartY_end + verticalTextHeight_, paintVerticalText);
                    else if (chartTimeWidth <= dayMode)
                        c.drawText(minutesFormat.format(m), x_point, chartY_end + verticalTextHeight_, paintVerticalText);
                    else if (chartTimeWidth <= days10)
                        c.drawText(dayFormat.format(m), x_point, chartY_end + verticalTextHeight_, paintVerticalText);
                    else if (chartTimeWidth <= years)
                        c.drawText(dayFormat.format(m), x_point, chartY_end + verticalTextHeight_, paintVerticalText);
                }
            }
        }
        else {
            // The loop variable is read back from timeCalendar after each step, so the step logic
            // below is the only thing that advances it.
            for (long m=timeCalendar.getTimeInMillis();m<chartTimeEnd;m=timeCalendar.getTimeInMillis()) {
                float x_point=getXpointFromTime(m);
                if (x_point>0) {
                    c.drawLine(x_point,chartY_start,x_point,chartY_end,paintVertical);
                    if (monthStep==3)
                        c.drawText(monthFormat.format(m), x_point, chartY_end+verticalTextHeight_, paintVerticalText);
                    else if (monthStep==12)
                        c.drawText(yearFormat.format(m), x_point, chartY_end+verticalTextHeight_, paintVerticalText);
                    else
                        c.drawText(dayFormat.format(m), x_point, chartY_end+verticalTextHeight_, paintVerticalText);
                }
                // After adding dayStep, a day past 31-dayStep moves on to the next month, and any
                // month change resets the day to 1. With dayStep 5, January gets lines on 1, 6,
                // 11, 16, 21 and 26, then 26+5 = 31 exceeds 26, so the month is bumped and the day
                // set to 1, giving 1 February.
                if (dayStep>0) {
                    int calendarMonthBefore=timeCalendar.get(Calendar.MONTH);
                    timeCalendar.add(Calendar.DAY_OF_MONTH,dayStep); //step to the next line, restart on the first day of a new month
                    if (timeCalendar.get(Calendar.DAY_OF_MONTH)>31-dayStep) timeCalendar.add(Calendar.MONTH,1);
                    if (timeCalendar.get(Calendar.MONTH)!=calendarMonthBefore) timeCalendar.set(Calendar.DAY_OF_MONTH, 1);
                }
                else if (monthStep>0) timeCalendar.add(Calendar.MONTH,monthStep);
            }
        }
    }

    /**
     * Finds a value step of 2, 5 or 10 times a power of ten that gives 4 to 10 gridlines over the
     * range, then draws a labelled horizontal line at each multiple of that step. Example: range 0
     * to 100 scales the candidates to 20, 50 and 100; 100/20 = 5 lies in (4,10], so lines fall at
     * 0, 20 and so on up to 100.
     */
    private void setHorizontalLines(Canvas c)  {

        float hover_y_text_correction=(float) (verticalTextHeight*0.5);
        float text_y_correction=(float) (verticalTextHeight*0.3);
        int decimalSteps=3;
        int scaleDecimal=io.scaleDecimal;
        float stepValue=0f;
        // The candidates are multiplied or divided by 10 until they match the range's order of
        // magnitude; a range of 0.5 gives 0.02, 0.05 and 0.1.
        float[] scaleStep={0.2f,0.5f,1f};
        float range=(chart_Y_valueEnd -chart_Y_valueStart);
        if (range<0) range*=-1;
        // For ranges of 1 or more, each time range/10 is still at least 1 the candidates grow
        // tenfold; a range of 50 gives 2, 5 and 10, and 50/5 = 10 picks 5.
        if (range>=1) {
            float r=range/10;
            while (r>=1) {
                r=r/10;
                scaleStep[0]*=10;
                scaleStep[1]*=10;
                scaleStep[2]*=10;
            }
        }
        else {
            while (range<1) {
                range*=10;
                scaleStep[0]/=10;
                scaleStep[1]/=10;
                scaleStep[2]/=10;
            }
        }
        float range_ = chart_Y_valueEnd -chart_Y_valueStart;
        // When the record's scaleDecimal allows it, the step is fixed instead: 1 for a span in
        // [1,10) with 0 decimals, 0.1 for (0,1) with 1 decimal, 0.01 for (0,0.1) with 2 decimals.
        if (io.scaleDecimal==0 & range_<10 & range_>=1 ) stepValue=1;
        else if (range_<1 & io.scaleDecimal==1 & range_>0) stepValue=(float)   (0.1f);
        else if (io.scaleDecimal==2 & range_<0.1 & range_>0) stepValue=(float)   (0.01f);
        else {
            for (int o = 0; o < scaleStep.length; o++) {
                float rangeRatio = (range_) / scaleStep[o];
                if (Math.abs(rangeRatio) <= 10 & Math.abs(rangeRatio) > 4) {
                    stepValue = scaleStep[o];
                    break;
                }
            }
        }
        // Label decimals grow as the span shrinks: below 2 with scaleDecimal 0 gives 1 decimal,
        // below 0.2 gives 2, below 0.02 gives 3, and otherwise the record's scaleDecimal is used.
        if (range_<2 & io.scaleDecimal==0) decimalSteps=1;
        else if (range_<0.2 & io.scaleDecimal<=1) decimalSteps=2;
        else if (range_<0.02 & io.scaleDecimal<=2) decimalSteps=3;
        else decimalSteps=scaleDecimal;

        // The cast truncates toward zero. A start of 7 with step 2 begins at 6, below the plot,
        // which the check below skips; a start of -7 begins at -6.
        long divider=(long) (chart_Y_valueStart/stepValue);
        float start=divider*stepValue;
        for (float b=start;b<=chart_Y_valueEnd;b+=stepValue) {
            float h_=(b- chart_Y_valueStart)/range_;
            float y_position= chartY_end - chartHeight *h_;
            // A line at or above the bottom edge gets its label, but a line exactly on chartY_end
            // is not drawn because the axis already runs there.
            if (y_position<=chartY_end) {

                if (y_position<chartY_end) c.drawLine(chartX_start, y_position, chartX_end, y_position, paintHorizontal);
                c.drawText(PublicVoids.getNumberFormat(b,decimalSteps), chartX_start+hover_y_text_correction, y_position-text_y_correction, paintHorizontalText);
            }

        }
    }

    /**
     * Returns the point closest in time to date, or null for an empty list. It finds the first
     * point at or after date. If that is the first entry, or the one before lies at or before
     * chartTimeStart, the later point is returned. Otherwise the closer of the two is returned as
     * a new ClassStatUnit, and ties go to the earlier one. With no point at or after date, the
     * last point is returned. Example: points at 100 and 200 and a date of 160 give 200; a date of
     * 150 gives 100.
     */
    private ClassStatUnit getNearestValue(long date)
    {
        if (statList.size()<=0) return null;
        int beforePos=-1;
        long timeFromBefore=-1;
        int afterPos=-1;
        long timeFromAfter=-1;
        for (int i=0;i<statList.size();i++) {
            ClassStatUnit unit=statList.get(i);
            if (unit.date>=date) {
                timeFromAfter=unit.date-date;
                afterPos=i;
                break;
            }
        }
        // A previous point at or before the window start is never chosen, so the cursor does not
        // snap to data outside the visible range on the left.
        if (afterPos>0) {
            ClassStatUnit unit=statList.get(afterPos-1);
            if (unit.date<=chartTimeStart) return statList.get(afterPos);
            timeFromBefore=date-unit.date;
            beforePos=afterPos-1;
        }
        else if (afterPos==0) {     //the first of list
            return statList.get(afterPos);
        }
        // Both distances are known here, so the nearer side wins; at equal distance the earlier
        // point is taken.
        if (timeFromBefore>=0 & timeFromAfter>=0) {    // pick nearest time
            if (timeFromAfter<timeFromBefore) {     //get after value
                return new ClassStatUnit(statList.get(afterPos).ID,statList.get(afterPos).value,statList.get(afterPos).date);
            }
            else {  //get before value
                return new ClassStatUnit(statList.get(beforePos).ID,statList.get(beforePos).value,statList.get(beforePos).date);
            }
        }
        // No point at or after date means the date lies beyond the newest point, so the last one
        // is returned.
        if (timeFromAfter==-1 & statList.size()>0) return statList.get(statList.size()-1);     // get last of the selection
        return null;

    }

    /**
     * Clamps the cursor to the plot, converts its x to a time, snaps it onto the nearest point
     * inside the window, and draws the cursor line with a "date = value symbol" label below the
     * plot.
     */
    public void drawPointLine(Canvas c,float timeLine) {
        float verticalTextHeight_=verticalTextHeight+verticalTextHeight*2;
        String timeLineTextStr="";

        selectedTime=0;
        float mapMinX=chartX_start;
        float mapMaxX=chartX_end;
        // Clamping keeps getTimeFromXpoint in range; outside the plot it would return 0.
        if (timeLineXpos<mapMinX) timeLineXpos=mapMinX;
        else if (timeLineXpos>mapMaxX) timeLineXpos=mapMaxX;
        long date=getTimeFromXpoint(timeLineXpos);
        Calendar tempCalendar=Calendar.getInstance();
        tempCalendar.setTimeInMillis(date);
        String statValue_str = "";

            ClassStatUnit statUnit=getNearestValue(date);
            // With no point inside the window the value text stays empty and the cursor keeps the
            // tapped x, but its label still shows the tapped time.
            if (statUnit==null || statUnit.date < chartTimeStart || statUnit.date > chartTimeEnd) {
                statValue_str = "";
            }
            else {
                date=statUnit.date;
                selectedTime=date;
                statValue_str=PublicVoids.getNumberFormat(statUnit.value,io.decimal);
                // Snapping writes the point's x back into timeLineXpos, so the next draw starts
                // from the snapped position.
                timeLineXpos=getXpointFromTime(date);
            }
        c.drawLine(timeLineXpos, chartY_start,timeLineXpos, chartY_end+verticalTextHeight_, paintTimeLine);
        // In the left half the label is left-aligned to the right of the line, in the right half
        // right-aligned to its left, which keeps the text inside the view.
        if (timeLineXpos<chartX_start+chartWidth/2)paintTimeLineText.setTextAlign(Paint.Align.LEFT);
        else paintTimeLineText.setTextAlign(Paint.Align.RIGHT);
        // timeMode comes from the last setVerticalLines call, so the label format follows the grid
        // of the current background.
        switch (timeMode) {
            case 2:timeLineTextStr=hoursFormat.format(date);break;
            case 3:timeLineTextStr=day2Format.format(date);break;
            case 4:timeLineTextStr=monthFormat.format(date);break;
            case 5:timeLineTextStr=yearFormat.format(date);break;
            default:timeLineTextStr=dateFormat.format(date);break;
        }


        c.drawText(" "+timeLineTextStr+" = "+statValue_str+io.symbol+" ", timeLineXpos, chartY_end+verticalTextHeight_, paintTimeLineText);
    }


    /**
     * Pixel position of the last point drawn by drawLine, used to close the filled area.
     */
    private float lastX,lastY;

// return the min,max values of the array


    private ClassMinMax getViewedMinMax2(long sDate,long eDate,ClassMinMax fullMinMax)
    {
        // Walks statList from the first point at or after sDate, stopping at the first point after
        // eDate. fullMinMax gets the min and max of that run and the returned pair also includes
        // the neighbours just before and after it. Example: dates in order with values 5 (before),
        // 8, 12 (inside) and 30 (after) give a fullMinMax of 8 to 12 and a return value of 5 to
        // 30. An empty list leaves both at 0.
        int i_start=0;
        ClassMinMax minMax=new ClassMinMax();
        fullMinMax.min=0;
        fullMinMax.max=0;
        int firstScreenTime=-1;
        int lastScreenTime=-1;
        for ( i_start=0;i_start<statList.size();i_start++) {
            ClassStatUnit unit=statList.get(i_start);
            if (unit.date>=sDate) {
                if (firstScreenTime==-1) {
                    fullMinMax.min=unit.value;
                    fullMinMax.max=unit.value;
                    firstScreenTime=i_start;
                }
                // The first point at or after sDate seeds min and max before this check, so if
                // even that point lies after eDate it alone sets the values.
                if (unit.date>eDate) break;
                if (unit.value<fullMinMax.min) fullMinMax.min=unit.value;
                else if (unit.value>fullMinMax.max) fullMinMax.max=unit.value;
                lastScreenTime=i_start;
            }
        }
        minMax.min=fullMinMax.min;
        minMax.max=fullMinMax.max;
        // The point just before the window counts only when it exists, that is when the first
        // window point is not index 0.
        if (firstScreenTime>0) {
            ClassStatUnit unit=statList.get(firstScreenTime-1);
            if (unit.value<minMax.min) minMax.min=unit.value;
            else if (unit.value>minMax.max) minMax.max=unit.value;
        }
        if (lastScreenTime>0 & lastScreenTime<statList.size()-1) {
            ClassStatUnit unit=statList.get(lastScreenTime+1);
            if (unit.value<minMax.min) minMax.min=unit.value;
            else if (unit.value>minMax.max) minMax.max=unit.value;
        }
        return minMax;
    }



    /**
     * Both status texts are right-aligned at two icon widths from the right edge: the averaging
     * label on the top line, the min/max text just above the plot. averageMode must be a valid
     * index into averageStatusList.
     */
    public void drawChartStatus(Canvas c) {
        c.drawText(averageStatusList[averageMode],windowDX-bmpMenuSize*2,(float) (verticalTextHeight+verticalTextHeight*0.3),paintStatus);

        // Uses io.decimal, the display decimals, not scaleDecimal, which sets the axis labels.
        String minMaxString=res.getString(R.string.public_min)+"="+PublicVoids.getNumberFormat(viewedChartMinMax.min,io.decimal)+"  "+res.getString(R.string.public_max)+"="+ PublicVoids.getNumberFormat(viewedChartMinMax.max,io.decimal);
        c.drawText(minMaxString, minMaxX, (float)(chartY_start-verticalTextHeight*0.3), paintStatus);
        // Shown while recording is off, at the position set in setSettings and setChartBackground.
        if (io.recStatus==0)c.drawText(res.getString(R.string.chart_paused), pauseX, pauseY, paintPause);
    }



    /**
     * Draws the data from statList in the style chosen by showPoint: 0 points only, 1 large
     * points, 2 line and points, 3 line and large points, 4 and 5 rounded line without points, 6
     * line, fill and points, 7 line, fill and large points, 8 fill and points, any other value a
     * thinner line with fill and points.
     */
    private void drawLine(Canvas c)  {
        //For each point we use a Path tracker
        int paintPixelWidth=3;          // width of the straight line, 0 = no line
        int paintPixelWidthRound=0;     // width of the rounded line, 0 = no rounded line
        int pointRadius=4;              // radius of the points, 0 = no points
        boolean fillArea=false;
        // fillArea alone does not paint style 0: the fill step below needs showPoint > 0 or a
        // rounded line, so style 0 ends up with points only.
        switch (showPoint) {
            case 0:
            case 8:
                paintPixelWidth=0;
                fillArea=true;
                break;
            case 1:
                paintPixelWidth=0;
                pointRadius=6;
                break;
            case 2:
                break;
            case 3:
                pointRadius=6;
                break;
            case 4:
                paintPixelWidth=0;
                paintPixelWidthRound=3;
                pointRadius=0;
                break;
            case 5:
                paintPixelWidth=0;
                paintPixelWidthRound=5;
                pointRadius=0;
                break;
            case 6:
                fillArea=true;
                break;
            case 7:
                pointRadius=6;
                fillArea=true;
                break;
            default:
                paintPixelWidth=2;
                fillArea=true;
                break;
        }
        float dif_y_value=chart_Y_valueEnd -chart_Y_valueStart;
        float h_ = 0;

        // A path with a single point draws nothing, so a one-point list gets dots of radius 4 even
        // in the rounded styles; styles with radius 6 keep it.
        if (statList.size() == 1 && pointRadius!=6) pointRadius = 4;

        //PAINT LINE
        paintLine.setColor(Color.parseColor(selectedColorSet[5]));
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        ArrayList<Point> pointList=new ArrayList<Point>();
        if (statList.size()>0) {
            // A first point before the window is moved onto its left edge by linear interpolation,
            // written into the list entry. Example: points (t=0, 10) and (t=100, 20) with
            // chartTimeStart 40 give 10 + 40/100 x 10 = 14 at t = 37.
            ClassStatUnit unit=statList.get(0); // move the first point onto the chart start by interpolation
            if (unit.date<chartTimeStart && statList.size()>1) {
                ClassStatUnit unit2=statList.get(1);
                float difference=(float) (unit2.value-unit.value);
                long timeDiff=unit2.date-unit.date;
                float updatedValue=(((float) (chartTimeStart-unit.date))/timeDiff)*difference;
                unit.value=unit.value+updatedValue;
                unit.date=chartTimeStart-3;
            }
        }

        if (statList.size()>0) {
           // A last point after the window is moved onto its right edge the same way. Example:
           // (t=0, 20) and (t=100, 10) with chartTimeEnd 60 give 10 + 40/100 x 10 = 14 at t = 63,
           // matching the straight line at t=60.
           ClassStatUnit unit=statList.get(statList.size()-1); // move the last point onto the chart end by interpolation
           if (unit.date>chartTimeEnd && statList.size()>1) {
               ClassStatUnit unit2=statList.get(statList.size()-2);
               float difference=(float) (unit2.value-unit.value);
               long timeDiff=unit.date-unit2.date;
               float updatedValue=(((float) (unit.date-chartTimeEnd))/timeDiff)*difference;
               unit.value=(float) (unit.value+updatedValue);
               unit.date=chartTimeEnd+3;
           }
        }
        float min_x = 0,min_y = 0;

        for (int d = 0; d < statList.size(); d++) {
            ClassStatUnit statUnit_ = statList.get(d);
            // Time maps to x and value to y. Example: a 400 px plot over 300000 ms puts
            // start+150000 at x 200; a range of 0 to 100 over 200 px puts the value 25 at 50 px
            // above chartY_end.
            float time_x_relative = (float) (statUnit_.date - chartTimeStart) / chartTimeWidth;   //0-1
            float x = chartX_start + chartWidth * time_x_relative;
            h_ = (float) (statUnit_.value - chart_Y_valueStart);
            h_ = h_ / dif_y_value;
            float y = chartY_end - chartHeight * h_;
            // The first point is kept so the fill polygon can be closed back to it.
            if (d==0) {p.moveTo(x,y);min_x=x;min_y=y;}        //first point
                else p.lineTo(x,y);
            pointList.add(new Point((int) x,(int) y));
            lastX=x;
            lastY=y;

        }
        // A straight-line width takes precedence; no style sets both widths, so at most one line
        // is drawn.
        if (paintPixelWidth>0) {
            paintLine.setStrokeWidth(paintPixelWidth);
            c.drawPath(p, paintLine);
        } else if (paintPixelWidthRound>0) {
            paintLineRound.setStrokeWidth(paintPixelWidthRound);
            c.drawPath(p, paintLineRound);
        }

        // The same path is extended down to the bottom edge at the last x, across to the first x
        // and back up to the first point, closing the area under the curve.
        if (fillArea) {
            if (statList.size()>0) {
                p.lineTo(lastX,chartY_end);
                p.lineTo(min_x,chartY_end);
                p.lineTo(min_x,min_y);
                // The fill is painted after the line, so the translucent colour 8 lies over the
                // line where they overlap.
                if (paintPixelWidthRound>0) c.drawPath(p, paintAreaRound);
                else if (showPoint>0) c.drawPath(p, paintArea);
            }

        }

        // Points are drawn last so they sit on top of the line and the fill.
        if (pointRadius>0) {
           for (int i=0;i<pointList.size();i++) {
               Point p_=pointList.get(i);
                c.drawCircle(p_.x,p_.y,pointRadius,paintPoint);
            }
        }
    }





/**
 * Date of the first loaded point, or 0 when statList is empty.
 */
private long getFirstDate()
{
    if (statList.size()>0) return statList.get(0).date;
    return 0;
}

/**
 * Date of the last loaded point, or the current time when statList is empty.
 */
private long getLastDate()
{
    if (statList.size()>0) return statList.get(statList.size()-1).date;
    return Calendar.getInstance().getTimeInMillis();
}


    /**
     * The background bitmap already holds the static layer, so each frame draws only the data and
     * the cursor; exceptions from either are discarded so drawing carries on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            drawLine(canvas);
            drawPointLine(canvas,timeLineValue);
        }
        catch (Exception e){};
        // The edit-mode outline is red when this view's index in its RelativeLayout parent equals
        // ActivityMain.selectedView, and white otherwise.
        if (ActivityMain.editMode) {
            RelativeLayout parent=(RelativeLayout)getParent();
            int myPosition=parent.indexOfChild(this);
            if (ActivityMain.selectedView==myPosition) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawLine(0,0,this.getWidth(),0, paintFrame);
            canvas.drawLine(this.getWidth()-1,0,this.getWidth()-1,this.getHeight()-1, paintFrame);
            canvas.drawLine(0,this.getHeight()-1,this.getWidth()-1,this.getHeight()-1, paintFrame);
            canvas.drawLine(0,0,0,this.getHeight(), paintFrame);
        }
    }


    private float x0,y0;
    /**
     * Edit mode drags the widget on the panel grid and opens settings on a short press. Otherwise,
     * a finger inside the plot pans, a second finger starts a pinch zoom applied when a finger
     * lifts, and taps above or below the plot hit the menu or the jump-to-first/last zones.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int maskedAction=event.getActionMasked();
        // Edit mode consumes every event and forbids the scroll panel to intercept it.
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime=Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown=true;
                    x0=event.getX();
                    y0=event.getY();


                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The widget moves only after the press has lasted longer than startMoveDelay
                    // milliseconds.
                    if (Calendar.getInstance().getTimeInMillis()-startClickTime>startMoveDelay) {
                        // finger move
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // The new position is the view position plus the finger offset from
                        // ACTION_DOWN, snapped down to the grid; for example x 100 plus 37 on a
                        // grid of 20 gives 120. Left, top and right edges are clamped, the bottom
                        // is not.
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dX < 0) dX = 0; // boundaries of panel
                        // Past the parent's right edge the x becomes the largest grid multiple
                        // that still fits.
                        if (dX + getWidth() > ((View) getParent()).getWidth()) dX = (((View) getParent()).getWidth() - getWidth())/ActivityMain.gridSize*ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        io.x = dX;
                        io.y = dY;
                        this.animate().x(dX).y(dY).setDuration(0).start();
                    }
                    break;
                // On release the panel height is recalculated and the position saved to the
                // database, whatever the press duration.
                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db=new ClassDatabase(context_);
                    db.updateChartPosition(io.ID,getX(),getY());
                    long clickDuration=Calendar.getInstance().getTimeInMillis()-startClickTime;
                    clickDown=false;
                    if (clickDuration<MAX_CLICK_DURATION) {
                        Class_IO_settings ioSettings=new Class_IO_settings(context_);
                        ioSettings.showDialog_chart_setting(this);
                    }
                    break;
            }
            // Applies to every edit-mode event, so the panel cannot scroll while a widget is being
            // handled.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }

        // View mode uses the masked action so second-finger events arrive as ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (maskedAction)
        {

            // When a finger lifts from a two-finger touch, the new width is the old width times
            // the starting finger distance over the lifting distance. Example: 600000 ms with
            // fingers 100 px apart at start and 200 px at lift gives 300000 ms.
            case MotionEvent.ACTION_POINTER_UP:
                twoPointers=false;
                doMoveScale=false;
                float pointer0X=event.getX(0);
                float pointer1X=event.getX(1);
                float distanceStored=Math.abs(X0_stored-X1_stored);
                float distanceMoved=Math.abs(pointer0X-pointer1X);
                float totalTimeScreen=(float)chartTimeWidth;
                float scale=distanceStored/chartWidth;
                // A lift distance of 0 gives an infinite float that casts to Long.MAX_VALUE, and
                // 0/0 gives NaN that casts to 0; both fall outside the limits below and are
                // rejected.
                long timeWidthZoomed_long=(long) (((long) (scale*totalTimeScreen))*chartWidth/distanceMoved);
                // A width outside 5 seconds to 1825 days leaves the window unchanged and returns
                // false.
                if (timeWidthZoomed_long>maxZoomMills || timeWidthZoomed_long<minZoomMills) return false; //out of boundaries
                float x_=X0_stored<X1_stored?X0_stored:X1_stored;
                float position=x_-chartX_start+distanceStored/2;
                // Anchors the time under the midpoint of the starting fingers. Example: a 400 px
                // plot, midpoint at 200, start 0, old width 600000 and new width 300000 give a new
                // start of 300000 - 150000 = 150000 and end 450000, so 300000 stays in the middle.
                chartTimeStart=(long) (position/chartWidth*chartTimeWidth)+chartTimeStart-(long) (position/chartWidth*timeWidthZoomed_long);
                chartTimeEnd=chartTimeStart+timeWidthZoomed_long;
                chartTimeWidth=timeWidthZoomed_long;
                X0_stored=event.getX(0);
                reloadChart();
                setChartBackground(getWidth(),getHeight());
                // After a zoom the cursor goes back to the left edge, from where drawPointLine
                // snaps it to the nearest point.
                timeLineXpos=chartX_start;
                invalidate();
                twoPointers=false;
                doMoveScale=false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger (index 1) starts a pinch; clearing doMoveScale stops the
                // one-finger pan from shifting the window meanwhile.
                if (pointerIndex==1) {      // second finger on screen;
                    twoPointers=true;
                    doMoveScale=false;
                    X0_stored=event.getX(0);
                    X1_stored=event.getX(1);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                x0=event.getX();
                y0=event.getY();
                moveVertial=false;
                // Three zones: inside the plot starts a pan, above it opens the menu near the menu
                // icon, and below it the left and right corners jump to the first or last stored
                // value.
                if (x0>chartX_start && x0<chartX_end &&y0>chartY_start && y0<chartY_end) {
                    doMoveScale=true;
                } else if (event.getY()<chartY_start) {                            // menu actions
                    // The menu zone starts one icon width left of the icon, giving a wider touch
                    // target.
                    if (x0>=bmpMenu_x-bmpMenuSize)    showMenu();

                } else if (event.getY()>chartY_end) {
                    // Jumps so the first stored value sits 10% of the width after the window
                    // start; an empty database (first date 0) uses the current time instead.
                    if (event.getX()<bmpMenuSize*2) {   // go to the first stored value
                        long firstTime=statDB.getFirstDate();

                        if (firstTime==0) firstTime=System.currentTimeMillis();

                        chartTimeStart=(long) ((double)firstTime-(double)chartTimeWidth*0.1);
                        chartTimeEnd=chartTimeStart+chartTimeWidth;
                        reloadChart();
                        setChartBackground(getWidth(),getHeight());
                        invalidate();
                    }
                    else if (event.getX()>bmpChartEnd_x-bmpMenuSize) {   // go to the last stored value
                        // Jumps so the last stored value sits in the middle of the window, end =
                        // last + 50% of the width; an empty database uses the current time.
                        long lastTime=statDB.getLastDate();
                        if (lastTime==0) lastTime=System.currentTimeMillis();
                        chartTimeEnd=(long) ((double)lastTime+(double)chartTimeWidth*0.5);
                        chartTimeStart=chartTimeEnd-chartTimeWidth;
                        reloadChart();
                        setChartBackground(getWidth(),getHeight());
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends both a tap and a pan, so after a drag the cursor also moves to the release
                // point. statList is reloaded only here, not during the drag.
                if (doMoveScale) {
                        doMoveScale=false;
                        timeLineXpos=event.getX();
                        reloadChart();
                        invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                twoPointers=false;
                doMoveScale=false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (doMoveScale ) {
                    // x0 is moved on after each event, so dX is the movement since the previous
                    // ACTION_MOVE, while y0 stays at the ACTION_DOWN point.
                    dX = event.getX(0) - x0;
                    x0 = event.getX(0);
                    // x0 has just been set to the current x, so the test reduces to more than 100
                    // px of vertical travel since the press, which hands the gesture to the scroll
                    // panel.
                    if (Math.abs(event.getY()-y0) >100+Math.abs(event.getX()-x0)  & moveVertial==false)
                        moveVertial=true;
                    else {
                        // Dragging right moves the window earlier. Example: 40 px on a 400 px plot
                        // showing 600000 ms shifts both ends back by 60000 ms.
                        long timeWidthOffset = (long)(dX / chartWidth * chartTimeWidth);
                        chartTimeEnd = chartTimeEnd - timeWidthOffset;
                        chartTimeStart = chartTimeStart - timeWidthOffset;
                        // During the drag only the background (grid, range, status) is redrawn;
                        // the data stays from the last reload until ACTION_UP reloads it.
                        if (dX != 0) {
                            if (chartTimeStart >= getFirstDate()) getLastDate();
                            setChartBackground(getWidth(), getHeight());
                            invalidate();
                        }
                    }
                }
                break;


        }

      // Returning false after clearing the disallow flag lets the scroll panel take over a
      // vertical swipe.
      if (moveVertial) {
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(false);
            return false;
        } else {
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
    }


    /**
     * Shows the chart menu as a list whose positions match the switch below. The import item is
     * appended last, only for servertype 4, so the other positions stay fixed.
     */
    public void showMenu() {
        final android.app.Dialog dialog = new android.app.Dialog(context_);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.dialog_connections_menu);

        ListView wifi_device_list=(ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<String> list=new ArrayList<>();
        if (io.recStatus==0) list.add(getResources().getString(R.string.chart_menu_1b));
        else list.add(getResources().getString(R.string.chart_menu_1a));
        list.add(getResources().getString(R.string.chart_menu_2));
        list.add(getResources().getString(R.string.chart_menu_3));
        list.add(getResources().getString(R.string.chart_menu_4));
        list.add(getResources().getString(R.string.chart_menu_6));
        list.add(getResources().getString(R.string.chart_menu_7));
        list.add(getResources().getString(R.string.chart_period));
        list.add(getResources().getString(R.string.chart_type));
        list.add(getResources().getString(R.string.chart_menu_9));
        // Position 9 can be clicked only when this item was added.
        if (servertype==4) list.add(getResources().getString(R.string.chart_menu_5));

        
        ListAdapterText adapterList=new ListAdapterText(context_,list);
        wifi_device_list.setAdapter(adapterList);
        wifi_device_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                       public void onItemClick(android.widget.AdapterView<?> arg0, android.view.View arg1, int arg2, long arg3) {
                switch (arg2) {
                    case 0:
                        // Toggles between 0 and 1, saves it, and redraws the background so the
                        // paused label appears or disappears.
                        if (io.recStatus==0) io.recStatus=1;
                        else io.recStatus=0;
                        controller.updateChartRecStatus(io.ID,io.recStatus);
                        dialog.dismiss();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 1:

                        showZoomMenu();
                        dialog.dismiss();
                        break;
                    case 2:
                        showDeleteDialog();
                        dialog.dismiss();
                        break;
                    case 3:
                        showExportDialog();
                        dialog.dismiss();
                        break;
                    case 4:
                        showSaveDialog();
                        dialog.dismiss();
                        break;
                    case 5:
                        showLoadChartDialog();
                        dialog.dismiss();
                        break;
                    case 6:
                        showPeriodMenu();
                        dialog.dismiss();
                        break;
                    case 7:
                        showChartTypeMenu();
                        dialog.dismiss();
                        break;
                    case 8:
                        showChartHeightMenu();
                        dialog.dismiss();
                        break;
                    case 9:
                        // The server is cast to ClassServerIoT; the item exists only for
                        // servertype 4, and a missing server shows an info dialog instead.
                        ClassServer server = ActivityMain.getServerByID(io.serverID);
                        if (server!=null) showImportDialog((ClassServerIoT) server);
                        else PublicVoids.showInfoDialog(context_,res.getString(R.string.chart_no_server_enabled));
                        dialog.dismiss();

                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Each period item sets a window ending just after the current minute, hour or day, saves the
     * new width, reloads the data and redraws.
     */
    public void showPeriodMenu() {
        final android.app.Dialog dialog = new android.app.Dialog(context_);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.dialog_connections_menu);

        ListView wifi_device_list=(ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<String> list=new ArrayList<>();
        list.add(getResources().getString(R.string.fileViewer_last_5_min));
        list.add(getResources().getString(R.string.fileViewer_last_15_min));
        list.add(getResources().getString(R.string.fileViewer_last_30_min));
        list.add(getResources().getString(R.string.fileViewer_last_hour));
        list.add(getResources().getString(R.string.fileViewer_last_day));
        list.add(getResources().getString(R.string.fileViewer_last_week));
        list.add(getResources().getString(R.string.fileViewer_last_month));
        list.add(getResources().getString(R.string.fileViewer_last_year));

        ListAdapterText adapterList=new ListAdapterText(context_,list);
        wifi_device_list.setAdapter(adapterList);
        wifi_device_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> arg0, android.view.View arg1, int arg2, long arg3) {
                // The dialog is dismissed before the window changes, so it closes even if the
                // reload or redraw fails.
                dialog.dismiss();
                switch (arg2) {
                    case 0:
                        setTimeWidthByPeriodIndex(0);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 1:
                        setTimeWidthByPeriodIndex(1);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 2:
                        setTimeWidthByPeriodIndex(2);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 3:
                        setTimeWidthByPeriodIndex(3);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 4:
                        setTimeWidthByPeriodIndex(4);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 5:
                        setTimeWidthByPeriodIndex(5);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 6:
                        setTimeWidthByPeriodIndex(6);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 7:
                        setTimeWidthByPeriodIndex(7);
                        controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds the window from the wall clock with seconds cleared, and sets the width as end minus
     * start, so widths that cross daylight-saving changes or different month lengths vary.
     * Example: at 10:42:17, case 0 gives end 10:43:00, start 10:38:00 and width 300000.
     */
    private void setTimeWidthByPeriodIndex(int chartPeriodIndex) {
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        switch (chartPeriodIndex) {
            case 0:     //5min
                // Calendar is lenient, so a minute value of 60 or below 0 rolls into the
                // neighbouring hour when the time is read back.
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)-5);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 1:     //15min
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)-15);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 2:     //30min
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)-30);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            case 3:     //60min
                calendar.set(Calendar.MINUTE,calendar.get(Calendar.MINUTE)+1);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY)-1);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            // End at the next full hour, start one day earlier.
            case 4:     //24hours
                calendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY)+1);
                calendar.set(Calendar.MINUTE,0);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            // End at the next local midnight, start seven days before.
            case 5:     //7days
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-7);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            // End at the next local midnight, start one calendar month before, so the width
            // depends on the month.
            case 6:     //1month
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)-1);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
            // End at the next local midnight, start one year before.
            case 7:     //1 YEAR
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.HOUR_OF_DAY,0);
                chartTimeEnd=calendar.getTimeInMillis();
                calendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR)-1);
                chartTimeStart=calendar.getTimeInMillis();
                chartTimeWidth=chartTimeEnd-chartTimeStart;
                break;
        }
    }


    /**
     * Each entry selects an averaging mode, saves it, reloads and redraws. Entries 5 to 8 also set
     * a fixed width around the current centre: 36,000,000, 80,000,000, 160,000,000 and 450,000,000
     * ms. These widths are not saved with updateChartTimeWidth.
     */
    public void showZoomMenu() {
        final android.app.Dialog dialog = new android.app.Dialog(context_);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.dialog_connections_menu);

        ListView wifi_device_list=(ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<String> list=new ArrayList<>();
        list.add(getResources().getString(R.string.chart_zoom_menu_0));
        list.add(getResources().getString(R.string.chart_zoom_menu_1));
        list.add(getResources().getString(R.string.chart_zoom_menu_2));
        list.add(getResources().getString(R.string.chart_zoom_menu_3));
        list.add(getResources().getString(R.string.chart_zoom_menu_4));
        list.add(getResources().getString(R.string.chart_zoom_menu_5));
        list.add(getResources().getString(R.string.chart_zoom_menu_6));
        list.add(getResources().getString(R.string.chart_zoom_menu_7));
        list.add(getResources().getString(R.string.chart_zoom_menu_8));

        ListAdapterText adapterList=new ListAdapterText(context_,list);
        wifi_device_list.setAdapter(adapterList);
        wifi_device_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is stored as the chart's averaging mode before any branch
                // runs.
                controller.updateChartAverage(io.ID, position);
                switch (position) {
                    case 0:
                        averageMode=0;
                        reloadChart();
                        // middleTime is declared in case 0 but shared by the whole switch block;
                        // cases 5 to 8 assign and use it, so moving this declaration would break
                        // them.
                        long middleTime=chartTimeStart+chartTimeWidth/2;
                        dialog.dismiss();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;

                    case 1:
                        averageMode=1;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 2:
                        averageMode=2;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 3:
                        averageMode=3;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 4:
                        averageMode=4;
                        reloadChart();
                        dialog.dismiss();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;

                    case 5:
                        averageMode=5;
                        dialog.dismiss();
                        middleTime=chartTimeStart+chartTimeWidth/2;
                        // Halving the width keeps the centre fixed: start = middle - 18,000,000
                        // and end = middle + 18,000,000.
                        chartTimeWidth =36000000L;
                        chartTimeStart=middleTime-chartTimeWidth/2;
                        chartTimeEnd=middleTime+chartTimeWidth/2;
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 6:
                        averageMode=6;
                        dialog.dismiss();
                        middleTime=chartTimeStart+chartTimeWidth/2;
                        chartTimeWidth =80000000L;
                        chartTimeStart=middleTime-chartTimeWidth/2;
                        chartTimeEnd=middleTime+chartTimeWidth/2;
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 7:
                        averageMode=7;
                        dialog.dismiss();
                        middleTime=chartTimeStart+chartTimeWidth/2;
                        chartTimeWidth =160000000L;
                        chartTimeStart=middleTime-chartTimeWidth/2;
                        chartTimeEnd=middleTime+chartTimeWidth/2;
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                    case 8:
                        averageMode=8;
                        dialog.dismiss();
                        middleTime=chartTimeStart+chartTimeWidth/2;
                        chartTimeWidth =450000000L;
                        chartTimeStart=middleTime-chartTimeWidth/2;
                        chartTimeEnd=middleTime+chartTimeWidth/2;
                        reloadChart();
                        setChartBackground(windowDX,windowDY);
                        invalidate();
                        break;
                }

            }
        });

        dialog.show();
    }

    /**
     * Lists the chart_types strings; the clicked position becomes showPoint, is saved, and is used
     * by drawLine on the next onDraw.
     */
    public void showChartTypeMenu() {
        final android.app.Dialog dialog = new android.app.Dialog(context_);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.dialog_connections_menu);

        ListView wifi_device_list=(ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<String> list=new ArrayList<>();
        String[] chart_types=res.getStringArray(R.array.chart_types);

        for (int i=0;i<chart_types.length;i++) list.add(chart_types[i]);

        ListAdapterText adapterList=new ListAdapterText(context_,list);
        wifi_device_list.setAdapter(adapterList);
        wifi_device_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPoint=position;
                // Positions above 9 fall back to style 6.
                if (showPoint>9) showPoint=6;
                controller.updateChartType(io.ID,showPoint);
                setChartBackground(windowDX,windowDY);
                invalidate();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * The position is saved and used as chartHeightStatus, where 0 means the fixed range and 1 the
     * automatic range.
     */
    public void showChartHeightMenu() {
        final android.app.Dialog dialog = new android.app.Dialog(context_);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.dialog_connections_menu);

        ListView wifi_device_list=(ListView) dialog.findViewById(R.id.LV_list);
        ArrayList<String> list=new ArrayList<>();
        String[] chart_height=res.getStringArray(R.array.chart_height);

        for (int i=0;i<chart_height.length;i++) list.add(chart_height[i]);

        ListAdapterText adapterList=new ListAdapterText(context_,list);
        wifi_device_list.setAdapter(adapterList);
        wifi_device_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the background is redrawn, since setChartBackground is where the value
                // range is recomputed.
                controller.updateChartHeightStatus(io.ID,position);
                chartHeightStatus=position;
                setChartBackground(windowDX,windowDY);
                invalidate();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Linear pixel-to-time mapping across the plot; x outside the plot returns 0. Example: x 100
     * on a 400 px plot with width 600000 gives chartTimeStart + 150000.
     */
    private long getTimeFromXpoint(float x) {     //get time from pixel position
        long plantTimeMillis=0;
        if (x>=chartX_start && x<=chartX_end) {
            float range=(x-chartX_start)/chartWidth;
            plantTimeMillis=chartTimeStart+(long) (chartTimeWidth*range);
        }
        return plantTimeMillis;
    }

    /**
     * Inverse of getTimeFromXpoint for times inside the window; other times return -1, which
     * callers skip by checking x > 0.
     */
    private float getXpointFromTime(long timerValue) {
        float x=-1;
        if (timerValue<=chartTimeEnd && timerValue >=chartTimeStart) {
            float range=(((float) (timerValue-chartTimeStart))/chartTimeWidth);
            x=chartX_start+chartWidth*range;
        }
        return x;
    }


    /**
     * Stores one reading through the stat database and returns its result, which lifePulse reads
     * as "nothing stored" when it is 0. A null statDB or a pinMode not listed below also returns
     * 0.
     */
    public long storeValue(double value, long time) {
        Log.e("ChartView","===== customViewChart strore value="+value);
        long result=0;
        if (statDB!=null) {
            Log.e("ChartView","===== statDB!=null");

        // Modes 100, 400 and 1001 round to io.decimal places; modes 300 and 1002 round to whole
        // numbers.
        switch (io.pinMode) {
            case 100:
                result=statDB.insertEmulatorStatUnitIfChanged(PublicVoids.round(value,io.decimal),time,io.storeIfChanged);
                break;
            case 300:
                result=statDB.insertEmulatorStatUnitIfChanged(Math.round(value),time,io.storeIfChanged);
                break;
            case 400:
                    result = statDB.insertEmulatorStatUnitIfChanged(PublicVoids.round(value, io.decimal), time, io.storeIfChanged);
                break;
            case 1001:
               result= statDB.insertEmulatorStatUnitIfChanged(PublicVoids.round(value,io.decimal),time,io.storeIfChanged);
                break;
           case 1002:
               result= statDB.insertEmulatorStatUnitIfChanged(Math.round(value),time,io.storeIfChanged);
                break;

        }
        }
        else
        {
            Log.e("ChartView","===== statDB==null");
        }
        return result;
        }


    /**
     * Replaces statList for the current window: an averaged list when averageMode is above 0, raw
     * points otherwise. drawLine and getViewedMinMax2 both handle entries dated just outside the
     * window, so the list may contain them.
     */
    void reloadChart() {
        ClassMinMax fullMinMax=new ClassMinMax();
        fullMinMax.min=0.0000001;
        fullMinMax.max=0.0000001;
        Log.e("ChartView","===== averageMode ="+averageMode);
        statList.clear();
        // With averaging on and no statDB, the list stays empty after the clear above.
        if(averageMode>0) {
            if (statDB!=null) statList = statDB.createAverageListVer5(averageMode,chartTimeStart, chartTimeEnd);
        }
        else {
            statList.clear();
            // The assignment replaces the list object, so references to the old statList no longer
            // see new data.
            statList = statDB.getStats_PreviousNextVer5(chartTimeStart, chartTimeEnd);
            if (statList.size() == 0) {
                fullMinMax.min = 0.0000001;
                fullMinMax.max = 0.0000001;
            }
        }

        Log.e("ChartView","===== reloadChart= size="+statList.size());
    }








    /**
     * Called periodically. With a connection (connectionState 1) and recording not set to 0, it
     * reads the pin, scales it, stores it at most once per io.storePerMillis and, in raw mode,
     * keeps the view following new data.
     */
    @Override
    public void lifePulse() {
        if (pause) return;

        long actionResult=0;
        // Recording states other than 0 and 1 pass this gate but store nothing, so they return at
        // the actionResult check.
        if ( (ActivityMain.connectionState==1) && io.recStatus!=0) {
            ClassValueUnit pinValueUnit;
            pinValueUnit = ActivityMain.getPinValueUnit(io.serverID, io.pinMode, io.pin);
            displayedValueUnit = pinValueUnit;
            // A value of 0.0000001 or a date of 0 marks a pin without a reading yet, so nothing is
            // stored.
            if (pinValueUnit.value == 0.0000001 || pinValueUnit.date == 0) {
                pinValueUnit.value = 0;
                return;
            }


            // The stored value is the scaled one; io.multiplier was made nonzero in setSettings.
            pinValueUnit.value = (pinValueUnit.value * io.multiplier);

            // The interval is measured on the wall clock, while the stored time is the reading's
            // own date.
            if (io.recStatus == 1) {            //recording enabled
                if (System.currentTimeMillis() > lastRecDate + io.storePerMillis) {
                    actionResult = storeValue(pinValueUnit.value, pinValueUnit.date);
                    lastRecDate = System.currentTimeMillis();
                }
            }
            // The view is updated only after a successful store, and only in raw mode, since
            // averaged lists are built per window.
            if (actionResult == 0) return;        //not stored value
            // With averaging on, new readings appear only after the next reload.
            if (averageMode != 0) return;
            boolean visualUpdate = true;

            // A reading outside the window recentres the view only if fewer than three points are
            // loaded, or if the newest loaded point is visible and the reading lies after the end;
            // a window scrolled back into history stays where it is.
            if ((pinValueUnit.date < chartTimeStart || pinValueUnit.date > chartTimeEnd)) {

                boolean createReload = true;
                if (statList.size() > 2) {
                    ClassStatUnit unit = statList.get(statList.size() - 1);
                    createReload = (unit.date >= chartTimeStart & unit.date <= chartTimeEnd) && pinValueUnit.date >= chartTimeEnd;
                }
                if (createReload) {
                    // Puts the new reading at the window's centre; for example a width of 300000
                    // and reading time T give end T+150000 and start T-150000.
                    chartTimeEnd = (long) ((double) pinValueUnit.date + ((double) chartTimeWidth) * 0.5);
                    chartTimeStart = chartTimeEnd - chartTimeWidth;
                    reloadChart();
                    setChartBackground(windowDX, windowDY);
                }
                else visualUpdate = false;
            }
            if (visualUpdate) {
                reloadChart();
                invalidate();
            }
        }

    }


    /**
     * Shows the export dialog with the whole stored range as default, a file name field and an
     * averaging selector. A missing storage permission triggers a request but the dialog still
     * opens; exportToExcelFormat checks again.
     */
    private void showExportDialog() {
        if (Build.VERSION.SDK_INT >= 23) if (PublicVoids.doesUserHaveStoragePermission(context_)==false) {
            PublicVoids.showToast(context_, "No permission");
            PublicVoids.makePermitionRequest(context_);
        }


        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_export);
        final TextView TV_startDate   =(TextView) dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime   =(TextView) dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate     =(TextView) dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime     =(TextView) dialog.findViewById(R.id.TV_endTime);
        final EditText ET_fileName    =(EditText) dialog.findViewById(R.id.ET_fileName);
        final TextView TV_pathInfo    =(TextView) dialog.findViewById(R.id.TV_pathInfo);
        String excelFilePath=Environment.getExternalStorageDirectory().getAbsolutePath()+ActivityMain.excel_backup_folder;
        TV_pathInfo.setText(getResources().getString(R.string.io_type_display_dlg_export_storage_location)+" "+excelFilePath);
        // Start is the first stored date and end the last stored date extended to the end of its
        // minute, so the newest values fall inside the range.
        exportStartDateTime=statDB.getFirstDate();
        Calendar endCalendar=Calendar.getInstance();

        endCalendar.setTimeInMillis(statDB.getLastDate());
        endCalendar.set(Calendar.SECOND,59);
        endCalendar.set(Calendar.MILLISECOND,999);
        exportEndDateTime=endCalendar.getTimeInMillis();

        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));

        // Offers the same nine labels as the zoom menu; the chosen position is passed to
        // exportToExcelFormat as its mode.
        final Spinner SP_values_Type=(Spinner) dialog.findViewById(R.id.SP_values_Type);
        ArrayList<String> list=new ArrayList<>();
        list.add(getResources().getString(R.string.chart_zoom_menu_0));
        list.add(getResources().getString(R.string.chart_zoom_menu_1));
        list.add(getResources().getString(R.string.chart_zoom_menu_2));
        list.add(getResources().getString(R.string.chart_zoom_menu_3));
        list.add(getResources().getString(R.string.chart_zoom_menu_4));
        list.add(getResources().getString(R.string.chart_zoom_menu_5));
        list.add(getResources().getString(R.string.chart_zoom_menu_6));
        list.add(getResources().getString(R.string.chart_zoom_menu_7));
        list.add(getResources().getString(R.string.chart_zoom_menu_8));

        ListAdapterText adapterList=new ListAdapterText(getContext(),list);
        SP_values_Type.setAdapter(adapterList);
        SP_values_Type.setSelection(0);

        // The date pickers change only the date and keep the time of day; the time pickers change
        // only the time.
        TV_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportStartDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportStartDateTime);
                        // set(year, month, day) leaves the hour and minute already in the calendar
                        // untouched.
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        exportStartDateTime=calendar.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportStartDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportStartDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        // Start times are cut to the beginning of the chosen minute, end times
                        // (below) extended to its last millisecond, so a whole minute at each end
                        // is included.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        exportStartDateTime=calendar.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });
        TV_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportEndDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportEndDateTime);
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        exportEndDateTime=calendar.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportEndDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportEndDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        exportEndDateTime=calendar.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });


        ImageView IV_OK=(ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // err_ first means the name is valid and then, after the export call, that the
                // export failed; the dialog closes only when the export returns 0.
                String filename= ET_fileName.getText().toString();
                boolean err_=(filename.length()>0 & PublicVoids.isValidFilename(filename));
                if (err_) {

                    try {
                        PublicVoids.showToast(getContext(), "Saving file.... " + filename + ".xls");
                        String sheetName="Pin A";
                        // compatiblePinMode 0 gives "Pin A" followed by the pin number; any other
                        // mode gives "Virtual Memory" and the pin number.
                        if (compatiblePinMode==0) sheetName="Pin A"+io.pin;
                        else sheetName="Virtual Memory "+io.pin;
                        // If the export throws, err_ is still true from the name check, so the
                        // dialog stays open.
                        err_=exportToExcelFormat(exportStartDateTime, exportEndDateTime, filename + ".xls", SP_values_Type.getSelectedItemPosition(),sheetName,io.startValue,io.endValue)!=0;
                    } catch (RowsExceededException e) {
                    e.printStackTrace();
                    } catch (WriteException e) {
                    e.printStackTrace();
                    } catch (IOException e) {
                    e.printStackTrace();
                    }
                    if (!err_) dialog.dismiss();
                } else PublicVoids.showToast(getContext(), getContext().getResources().getString(R.string.io_type_display_dlg_export_not_valid));


            }
        });
        dialog.show();


    }

    /**
     * Writes the averaged values for [timeStart, timeEnd] to a new .xls file in the export folder.
     * Returns 1 when permission or the name is missing, the storage cannot be written or the file
     * already exists, and 0 otherwise. mode uses the same codes as averageMode.
     */
    public int exportToExcelFormat(long timeStart, long timeEnd, String fileName, int mode, String sheetName, double startValue, double endValue) throws IOException, RowsExceededException, WriteException {
        // The storage permission is checked only on API 23 and later; on older versions it is
        // granted at install.
        if (Build.VERSION.SDK_INT>=23)
        if (PublicVoids.doesUserHaveStoragePermission(context_)==false) {
            PublicVoids.showToast(context_,"No permission");
            PublicVoids.makePermitionRequest(context_);
            return 1;
        }


        if (PublicVoids.isValidFilename(fileName)==false) {
            Toast toast=Toast.makeText(context_, context_.getResources().getString(R.string.io_type_display_dlg_export_not_valid), Toast.LENGTH_SHORT);
            toast.setGravity( Gravity.CENTER,0,0);
            toast.show();
            return 1;
        }

        // The list may hold entries outside [timeStart, timeEnd], so each row is filtered again
        // below.
        ArrayList<ClassStatUnit> excellList=statDB.createAverageListVer5(mode,timeStart,timeEnd);
        File sdCard = Environment.getExternalStorageDirectory();

        // Values are written as text with "." replaced by the locale's separator; for example 12.5
        // becomes "12,5" where the separator is a comma.
        char decimalSeparator=PublicVoids.getDecimalSeparatorChar();
        if (sdCard.canWrite()) {
            String excelFilePath=sdCard.getAbsolutePath()+ActivityMain.excel_backup_folder;
            File virtuinoFolder = new File(excelFilePath);
            // The export folder is created when missing, before checking for a file with the same
            // name.
            if (!virtuinoFolder.exists()) virtuinoFolder.mkdirs();
            excelFilePath=sdCard.getPath()+ActivityMain.excel_backup_folder;
            String testExcelFile=excelFilePath+fileName;
            File f = new File(testExcelFile);
            // An existing file is never overwritten; the user gets a toast and 1 is returned.
            if (f.exists()) {
                Toast toast=Toast.makeText(context_, context_.getResources().getString(R.string.io_type_display_dlg_export_file_is_exist), Toast.LENGTH_SHORT);
                toast.setGravity( Gravity.CENTER,0,0);
                toast.show();
                return 1;
            }

            // Workbook creation and write errors from jxl propagate to the caller as the declared
            // exceptions.
            WritableWorkbook myWorkbook = Workbook.createWorkbook(new File(testExcelFile));
            boolean written=false;
            try {
            WritableSheet myExcelSheet = myWorkbook.createSheet(sheetName, 0);
            SimpleDateFormat excelTimeFormat = new SimpleDateFormat("HH:mm:ss");
            // jxl counts rows and columns from 0, so the titles fill row 1, columns 1 to 3, and
            // data starts on row 2, leaving the first row and column empty.
            int rowPosition_=1;
            String s;
            int columnPosition=0;
            int titleRowPosition=1;
            String[] names= {"INDEX", "DATE & TIME", "VALUE"};
            for (int i=0;i<names.length;i++) {
                columnPosition=i+1;
                myExcelSheet.addCell(new Label(columnPosition, titleRowPosition, names[i]));
            }

            int lineCounter=1;
            for (int i=0;i<excellList.size();i++) {
                ClassStatUnit unit=excellList.get(i);
                // lineCounter numbers only the rows actually written, starting at 1.
                boolean addValue=(unit.date>=timeStart & unit.date<=timeEnd);
                if (addValue) {
                    rowPosition_++;
                    columnPosition=1;
                    myExcelSheet.addCell(new Label(columnPosition, rowPosition_, "" + lineCounter));
                    String valueStr = "" + unit.value;
                    valueStr = valueStr.replace(".", ""+decimalSeparator);
                    columnPosition=2;
                    // The date part uses ActivityMain.TheDateFormat and the time part HH:mm:ss,
                    // joined in one text cell.
                    s = ActivityMain.TheDateFormat.format(unit.date) + " " + excelTimeFormat.format(unit.date);
                    myExcelSheet.addCell(new Label(columnPosition, rowPosition_,s));
                    columnPosition=3;
                    myExcelSheet.addCell(new Label(columnPosition, rowPosition_, valueStr));
                    lineCounter++;
                }

            }
            // written turns true only after write succeeds; the finally block uses it.
            myWorkbook.write();
            written=true;
            } finally {
                // The workbook is always closed, and an unfinished file is deleted so a later
                // export with the same name is not blocked by the file-exists check.
                myWorkbook.close();
                if (!written) f.delete();
            }
        }
        else return 1;
        excellList.clear();
        return 0;
    }












    /**
     * Asks for a time range and an averaging choice, then has the IoT server download values into
     * this chart's database and reloads when the download finishes.
     */
    private void showImportDialog(final ClassServerIoT ioT) {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_download_server_values);
        final TextView TV_startDate   =(TextView) dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime   =(TextView) dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate     =(TextView) dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime     =(TextView) dialog.findViewById(R.id.TV_endTime);
        Calendar endCalendar=Calendar.getInstance();
        // Defaults: the end is now and the start is local midnight of today.
        importEndDateTime=endCalendar.getTimeInMillis();
        endCalendar.set(Calendar.MILLISECOND,0);
        endCalendar.set(Calendar.SECOND,0);
        endCalendar.set(Calendar.MINUTE,0);
        endCalendar.set(Calendar.HOUR_OF_DAY,0);
        importStartDateTime=endCalendar.getTimeInMillis();

        TV_startTime.setText(minutesFormat.format(importStartDateTime));
        TV_endTime.setText(minutesFormat.format(importEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(importStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(importEndDateTime));

        // The spinner's position indexes averageMin, which has nine entries.
        final Spinner SP_average=(Spinner) dialog.findViewById(R.id.SP_average);
        ArrayList<String> list=new ArrayList<>();
        String[] types=getResources().getStringArray(R.array.chart_average_array);
        for (int i=0;i<types.length;i++) list.add(types[i]);
        ListAdapterText adapterList=new ListAdapterText(getContext(),list);
        SP_average.setAdapter(adapterList);
        SP_average.setSelection(0);

        TV_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(importStartDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(importStartDateTime);
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        importStartDateTime=calendar.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(importStartDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(importStartDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(importStartDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        importStartDateTime=calendar.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(importStartDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });
        TV_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(importEndDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(importEndDateTime);
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        importEndDateTime=calendar.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(importEndDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(importEndDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(importEndDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        importEndDateTime=calendar.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(importEndDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });


        ImageView IV_OK=(ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Only importStartDateTime is passed to getServerData, together with the pin, the
                // stat database and the chosen average.
                int downloadAverage=averageMin[SP_average.getSelectedItemPosition()];
                // Raw mode is set so that the reload after the download shows the imported points;
                // the mode is not saved.
                averageMode=0;
                try {
                    // pause stops lifePulse from storing into the database until the callback
                    // clears it.
                    pause=true;
                   ioT.getServerData(io.pin, importStartDateTime, statDB,downloadAverage,new ClassServerIoT.DownloadFinishedCallbackInterface() {
                       @Override public void onDownloadFinished() {
                           pause=false;
                           statList.clear();
                           reloadChart();
                           invalidate();
                       }
                   });
                }
                catch (Exception e) {

                    // On a failure when starting the download, pause is cleared again and the
                    // exception message is shown.
                    pause=false;
                    PublicVoids.showToast(ActivityMain.appContext,e.getMessage());
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for a time range, optionally bounded by minimum and maximum values, and after a yes/no
     * confirmation deletes matching stored values and reloads.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_delete_values);
        final TextView TV_startDate   =(TextView) dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime   =(TextView) dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate     =(TextView) dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime     =(TextView) dialog.findViewById(R.id.TV_endTime);
        final EditText ET_minValue    =(EditText) dialog.findViewById(R.id.ET_minValue);
        final EditText ET_maxValue    =(EditText) dialog.findViewById(R.id.ET_maxValue);
        final CheckBox CB_minDelete    =(CheckBox) dialog.findViewById(R.id.CB_minDelete);
        final CheckBox CB_maxDelete    =(CheckBox) dialog.findViewById(R.id.CB_maxDelete);
        TextView textInfo=(TextView) dialog.findViewById(R.id.textInfo);
        // The info text is shown only for servertype 4.
        if (servertype!=4) textInfo.setVisibility(View.GONE);

        // Defaults cover the whole stored range, with the end extended to the last millisecond of
        // its minute.
        deleteStartDateTime=statDB.getFirstDate();
        Calendar endCalendar=Calendar.getInstance();
        endCalendar.setTimeInMillis(statDB.getLastDate());
        endCalendar.set(Calendar.SECOND,59);
        endCalendar.set(Calendar.MILLISECOND,999);
        deleteEndDateTime=endCalendar.getTimeInMillis();
        TV_startTime.setText(minutesFormat.format(deleteStartDateTime));
        TV_endTime.setText(minutesFormat.format(deleteEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(deleteStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(deleteEndDateTime));

        TV_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(deleteStartDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(deleteStartDateTime);
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        deleteStartDateTime=calendar.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(deleteStartDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(deleteStartDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(deleteStartDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        deleteStartDateTime=calendar.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(deleteStartDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });
        TV_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(deleteEndDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(deleteEndDateTime);
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        deleteEndDateTime=calendar.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(deleteEndDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(deleteEndDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(deleteEndDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        deleteEndDateTime=calendar.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(deleteEndDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });


        ImageView IV_delete=(ImageView) dialog.findViewById(R.id.IV_delete);
        IV_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String minValue_ = ET_minValue.getText().toString();
                float minValue=0;
                int range=0;
                // A min or max value is parsed only when its checkbox is ticked; an unparsable
                // number shows a toast and deletes nothing.
                if (CB_minDelete.isChecked()) {
                    try {
                        minValue = Float.parseFloat(minValue_);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context_, "Please check min value", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String maxValue_ = ET_maxValue.getText().toString();
                float maxValue=0;
                if (CB_maxDelete.isChecked()) {
                    try {
                        maxValue = Float.parseFloat(maxValue_);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context_, "Please check max value", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // state encodes the bounds: 0 none, 1 min only, 2 max only, 3 both.
                if (CB_minDelete.isChecked()&CB_maxDelete.isChecked()) range=3;
                else if (CB_minDelete.isChecked()) range=1;
                else if (CB_maxDelete.isChecked()) range=2;

                // Copied into final locals so the confirmation listener can read them.
                final int state=range;
                final float aMinValue=minValue;
                final float aMaxValue=maxValue;

                // An end before the start returns without a message.
                if (deleteEndDateTime<deleteStartDateTime) return;

                final Dialog  dialog_yes_no = new Dialog(context_);
                dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                TextView TV_TITLE=(TextView) dialog_yes_no.findViewById(R.id.body);
                TV_TITLE.setText(res.getString(R.string.chart_delete_intro));

                TextView TV_yes=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                TextView TV_no=(TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                TV_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current field values are read when "yes" is pressed; after deleting,
                        // the data is reloaded and both dialogs close.
                        statDB.deleteValues(deleteStartDateTime,deleteEndDateTime,state,aMinValue,aMaxValue);
                        reloadChart();
                        invalidate();
                        dialog_yes_no.dismiss();
                        dialog.dismiss();
                    }
                });
                TV_no.setOnClickListener(new View.OnClickListener() {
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
     * Copies this chart's database file to the charts folder under a chosen name, either whole or
     * trimmed to a time range.
     */
    private void showSaveDialog() {
        if (Build.VERSION.SDK_INT>=23)
            if (PublicVoids.doesUserHaveStoragePermission(context_)==false) {
                PublicVoids.showToast(context_,"No permission");
                PublicVoids.makePermitionRequest(context_);
            }


        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_save);
        final TextView TV_startDate   =(TextView) dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime   =(TextView) dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate     =(TextView) dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime     =(TextView) dialog.findViewById(R.id.TV_endTime);

        final EditText ET_fileName    =(EditText) dialog.findViewById(R.id.ET_fileName);
        final CheckBox CB_saveAllValues=(CheckBox) dialog.findViewById(R.id.CB_saveAllValues);
        final TextView TV_pathInfo    =(TextView) dialog.findViewById(R.id.TV_pathInfo);
        // The path text shows the charts folder, which is where saveChartFile writes.
        String excelFilePath=Environment.getExternalStorageDirectory().getAbsolutePath()+ActivityMain.charts_folder;
        TV_pathInfo.setText(getResources().getString(R.string.io_type_display_dlg_export_storage_location)+" "+excelFilePath);
        exportStartDateTime=statDB.getFirstDate();
        Calendar endCalendar=Calendar.getInstance();

        endCalendar.setTimeInMillis(statDB.getLastDate());
        endCalendar.set(Calendar.SECOND,59);
        endCalendar.set(Calendar.MILLISECOND,999);
        exportEndDateTime=endCalendar.getTimeInMillis();

        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));
        // With "save all" ticked, the whole file is copied; unticking it makes saveChartFile trim
        // the copy to the chosen range.
        CB_saveAllValues.setChecked(true);


        TV_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportStartDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportStartDateTime);
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        exportStartDateTime=calendar.getTimeInMillis();
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(exportStartDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportStartDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportStartDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        exportStartDateTime=calendar.getTimeInMillis();
                        TV_startTime.setText(minutesFormat.format(exportStartDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });
        TV_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportEndDateTime);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportEndDateTime);
                        calendar.set(selectedyear, selectedmonth, selectedday);
                        exportEndDateTime=calendar.getTimeInMillis();
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(exportEndDateTime));
                    }
                }, cal_.get(Calendar.YEAR), cal_.get(Calendar.MONTH), cal_.get(Calendar.DAY_OF_MONTH));
                mDatePicker.setTitle("Select Date");
                mDatePicker.show();
            }
        });
        TV_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal_ = Calendar.getInstance();
                cal_.setTimeInMillis(exportEndDateTime);
                TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(android.widget.TimePicker timePicker, int selectedhour, int selectedminute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(exportEndDateTime);
                        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),selectedhour, selectedminute);
                        calendar.set(Calendar.HOUR_OF_DAY, selectedhour);
                        calendar.set(Calendar.MINUTE, selectedminute);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        exportEndDateTime=calendar.getTimeInMillis();
                        TV_endTime.setText(minutesFormat.format(exportEndDateTime));
                    }
                }, cal_.get(Calendar.HOUR_OF_DAY), cal_.get(Calendar.MINUTE), true);
                timePicker.setTitle("Select Time");
                timePicker.show();
            }
        });
        // Unticking enables the four date and time fields with the edit style, ticking disables
        // them with the view style.
        CB_saveAllValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CB_saveAllValues.isChecked()) {
                    TV_startDate.setBackgroundResource(R.drawable.border_background_edit);
                    TV_startDate.setEnabled(true);
                    TV_endDate.setBackgroundResource(R.drawable.border_background_edit);
                    TV_endDate.setEnabled(true);
                    TV_startTime.setBackgroundResource(R.drawable.border_background_edit);
                    TV_startTime.setEnabled(true);
                    TV_endTime.setBackgroundResource(R.drawable.border_background_edit);
                    TV_endTime.setEnabled(true);
                } else {
                    TV_startDate.setBackgroundResource(R.drawable.border_background_view);
                    TV_startDate.setEnabled(false);
                    TV_endDate.setBackgroundResource(R.drawable.border_background_view);
                    TV_endDate.setEnabled(false);
                    TV_startTime.setBackgroundResource(R.drawable.border_background_view);
                    TV_startTime.setEnabled(false);
                    TV_endTime.setBackgroundResource(R.drawable.border_background_view);
                    TV_endTime.setEnabled(false);
                }
            }
        });



        ImageView IV_OK=(ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename= ET_fileName.getText().toString();
                boolean err_=(filename.length()>0 & PublicVoids.isValidFilename(filename));
                if (err_) {

                    PublicVoids.showToast(getContext(), "Saving file.... " + filename +ActivityMain.chart_extention);
                    filename=filename+ActivityMain.chart_extention;
                    // 1 means trim the copy to [exportStartDateTime, exportEndDateTime].
                    int deleteOtherRange=CB_saveAllValues.isChecked()?0:1;
                    saveChartFile(filename,deleteOtherRange,exportStartDateTime,exportEndDateTime);

                    // The dialog closes whatever the outcome; saveChartFile reports its own errors
                    // in info dialogs.
                    dialog.dismiss();
                } else PublicVoids.showToast(getContext(), getContext().getResources().getString(R.string.io_type_display_dlg_export_not_valid));


            }
        });
        dialog.show();
    }

    /**
     * Copies the live database file to the external charts folder, optionally deletes rows outside
     * the range in the copy, and shows an info dialog when the target exists or an exception
     * occurs.
     */
    public void saveChartFile(String fname,int deleteOtherRange,long rangeStart,long rangeEnd) {
        if (Build.VERSION.SDK_INT>=23)
        if (PublicVoids.doesUserHaveStoragePermission(context_)==false) {
            PublicVoids.showToast(context_,"No permission");
            PublicVoids.makePermitionRequest(context_);
            return;
        }


        try {

            ClassServer server;
            int serversBoardID=-1;
            int serversBoardID2=-1;

            server=controller.getOneServer(io.serverID);
            if (server!=null) {
                serversBoardID=server.boardID;
                serversBoardID2=server.boardID2;
            }
            // When chartsFolder is set, the source is the full path held in the filename field,
            // the file statDB has open; otherwise it is the app database named io.filename.
            String dbOrigPath = context_.getDatabasePath(io.filename).getAbsolutePath();
            String dbPath=dbOrigPath;
            if (ActivityMain.chartsFolder.length()>0) dbPath=filename;
            String excelFilePath=Environment.getExternalStorageDirectory().getPath()+ ActivityMain.charts_folder+fname;
            File sourceFile = new File(dbPath);
            File destinationFile = new File(excelFilePath);
            // An existing target is reported and left untouched.
            if (destinationFile.exists()) PublicVoids.showInfoDialog(context_,res.getString(R.string.io_type_display_dlg_export_file_is_exist));
            else {
                PublicVoids.copyFile(sourceFile,destinationFile);
                // The trimming runs on the copy through a new ClassDatabaseStat, so the chart's
                // own data is not changed.
                if (deleteOtherRange==1)
               {
                   ClassDatabaseStat dbStat=new ClassDatabaseStat(ActivityMain.appContext,destinationFile.getAbsolutePath());
                   dbStat.deleteOutRange(rangeStart,rangeEnd);

               }
            }
        } catch (Exception e) {
            PublicVoids.showInfoDialog(context_,res.getString(R.string.load_save_error_save)+" "+e.getMessage());
        }
    }


    /**
     * Lists the saved chart files and, after confirmation, copies the chosen valid SQLite file
     * over this chart's database, reopens it and moves the window to its newest values.
     */
    private void showLoadChartDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_chart_load);
        final TextView TV_folder  =(TextView) dialog.findViewById(R.id.TV_folder);
        final ListView filesList=(ListView) dialog.findViewById(R.id.list);
        String chartsFilename=Environment.getExternalStorageDirectory().getAbsolutePath()+ActivityMain.charts_folder;
        TV_folder.setText(" "+chartsFilename);

        File folder;
        File sdCard = Environment.getExternalStorageDirectory();
        folder=new File(sdCard.getAbsolutePath()+ActivityMain.charts_folder);
        // A missing folder leaves the list empty, and the dialog still opens.
        if (folder.isDirectory()) {
            ArrayList<File> tempList=new ArrayList<>();
            File[] files = folder.listFiles();
            // listFiles returns null on an I/O error, which is handled as an empty folder.
            if (files==null) files=new File[0];
            for (int i=0;i<files.length;i++) {
                File f=files[i];
                    if (f.getName().endsWith(ActivityMain.chart_extention)) tempList.add(f);

            }
            // Only files with the chart extension are listed, ordered by
            // ActivityLoadSave.Filelist_Comparator.
            Collections.sort(tempList, ActivityLoadSave.Filelist_Comparator);
            ListAdapterFileList adapterList=new ListAdapterFileList(context_,tempList);
            filesList.setAdapter(adapterList);
            filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final File selectedFile=(File) filesList.getItemAtPosition(position);
                    final Dialog  dialog_yes_no = new Dialog(context_);
                    dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
                    TextView TV_TITLE=(TextView) dialog_yes_no.findViewById(R.id.body);
                    TV_TITLE.setText(res.getString(R.string.chart_load_intro)+selectedFile.getName());

                    TextView TV_yes=(TextView) dialog_yes_no.findViewById(R.id.TV_YES);
                    TextView TV_no=(TextView) dialog_yes_no.findViewById(R.id.TV_NO);
                    TV_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A file that fails the SQLite check is ignored without a message and
                            // the confirmation dialog stays open.
                            if (PublicVoids.isValidSQLite(selectedFile.getAbsoluteFile().toString())) {
                                try {
                                    String statsDatabaseFileName = selectedFile.getAbsoluteFile().toString();

                                    //copy database to this
                                    ClassServer server;
                                    int serversBoardID=-1;
                                    int serversBoardID2=-1;

                                    server=controller.getOneServer(io.serverID);
                                    if (server!=null) {
                                        serversBoardID=server.boardID;
                                        serversBoardID2=server.boardID2;
                                    }

                                    String dbOrigPath = context_.getDatabasePath(io.filename).getAbsolutePath();
                                    String dbPath=dbOrigPath;
                                    if (ActivityMain.chartsFolder .length()>0) dbPath=filename;

                                    final File sourceFile = new File(statsDatabaseFileName);
                                    final File destinationFile = new File(dbPath);
                                    // Overwrites this chart's data file with the chosen file, the
                                    // same target path that statDB was opened on.
                                    PublicVoids.copyFile(sourceFile, destinationFile);
                                    // Averaging is reset and saved, so the loaded data appears as
                                    // raw points.
                                    averageMode=0;
                                    controller.updateChartAverage(io.ID,averageMode);
                                    //open this database
                                    statDB=new ClassDatabaseStat(context_,filename);
                                    long loadedLastDate=statDB.getLastDate();
                                    if (loadedLastDate==0) loadedLastDate=System.currentTimeMillis();
                                    // Places the newest loaded value 10% of the width before the
                                    // window end; an empty file uses the current time.
                                    chartTimeEnd=(long) ((double)loadedLastDate+(double)chartTimeWidth*0.1);
                                    chartTimeStart=chartTimeEnd-chartTimeWidth;

                                    reloadChart();

                                    setChartBackground(windowDX,windowDY);
                                    invalidate();
                                    PublicVoids.showInfoDialog(context_, "Chart loaded");
                                    dialog_yes_no.dismiss();
                                    dialog.dismiss();

                                } catch (Exception e) {
                                    PublicVoids.showInfoDialog(context_,res.getString(R.string.public_error_read_file));
                                }
                            }

                        }
                    });
                    TV_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_yes_no.dismiss();
                        }
                    });
                    dialog_yes_no.show();


                }
            });

        }

        dialog.show();
    }

    /**
     * Deletes the chart record, lets onDeleteExtra remove its data file, then detaches the view.
     * The parent must be a RelativeLayout.
     */
    @Override
    public void onDelete() {

        ClassDatabase db=new ClassDatabase(context_);
        db.deleteChart(io.ID);
        onDeleteExtra();
        RelativeLayout parent=(RelativeLayout)getParent();
        parent.removeView(this);
    }

    @Override
    public void onDeleteExtra() {
        // Only when chartsFolder is empty, in which case the data is an app database named by
        // filename; with a charts folder set the data file stays on storage.
        if (ActivityMain.chartsFolder.length()==0) ActivityMain.appContext.deleteDatabase(filename);

    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public int getPin() {
        return io.pin;
    }

    /**
     * Returns null for any other server, otherwise a list holding infoCommand, or an empty list
     * when it is blank.
     */
    @Override
    public ArrayList<String> getInfoCommand(int serverID, int mode ) {
        if (serverID!=io.serverID) return null;      //different server


        ArrayList<String> list=new ArrayList<>();
        if (infoCommand.length()>0) list.add(infoCommand);
        return list;
    }

    /**
     * Acts only when serverID matches this chart. It then resets the server id and type, and
     * either detaches the chart from the server in the database (returns false) or deletes the
     * chart and its view (returns true).
     */
    @Override
    public boolean clearServer(int serverID,int deleteWidget) {
        if (serverID==io.serverID) {
            servertype=0;
            io.serverID=-1;
            ClassDatabase db=new ClassDatabase(context_);
            if (deleteWidget==0) {
                db.clearChartServerID(io.ID);
                return false;
            } else {
                db.deleteChart(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    /**
     * Saves a copy of the record with panelID set to 0, then puts the original panelID back so
     * this instance is unchanged.
     */
    @Override
    public void saveToPanel(ClassDatabase db) {
        int panelID = io.panelID;
        io.panelID = 0;
        db.insert_chart(io);
        io.panelID = panelID;
    }

    /**
     * Clones the record into the active panel with a new data file name taken from the current
     * time. It returns a new view for the inserted record, or null when the insert fails or
     * cloning is not supported.
     */
    @Override
    public View cloneOfWidget(ClassDatabase db) {

        try {
            ClassComponentChart io_copy = (ClassComponentChart) io.clone();
            int panelID=ActivityMain.getActivePanelID();
            io_copy.panelID=panelID;
            // A fresh file name means the clone does not share stored values with the source
            // chart.
            io_copy.filename="Chart_"+System.currentTimeMillis()+ActivityMain.chart_extention;
            long addWidgetResult=db.insert_chart(io_copy);
            // The database row id returned by the insert becomes the clone's ID before the view is
            // built.
            if (addWidgetResult > 0) {
                io_copy.ID = (int) addWidgetResult;
                return new CustomView_chart(context_,io_copy);
            }

        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    /**
     * Updates the order in memory and in the database.
     */
    @Override
    public void setViewOrder(int order, ClassDatabase db) {
        io.viewOrder=order;
        db.update_chart_viewOrder(io.ID,io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public String getDescription() {
        return io.description;
    }

    /**
     * Edits the window width as hours, minutes and seconds, then applies it around the current
     * centre. Example: 5,430,000 ms is 5430 s, which is 1 hour, 30 minutes and 30 seconds.
     */
    public void showChartWidthDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_timer_value_delay_on);
        final TextView TV_hours   =(TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes =(TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds    =(TextView) dialog.findViewById(R.id.TV_time3);
        final TextView TV_info       =(TextView) dialog.findViewById(R.id.TV_info);
        final ImageView IV_arrow_up_1=(ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        final ImageView IV_arrow_up_2=(ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        final ImageView IV_arrow_up_3=(ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        final ImageView IV_arrow_down_1=(ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        final ImageView IV_arrow_down_2=(ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        final ImageView IV_arrow_down_3=(ImageView) dialog.findViewById(R.id.IV_arrow_down3);
        final TextView TV_title=(TextView) dialog.findViewById(R.id.TV_title);

        TV_info.setText(res.getString(R.string.chart_menu_8));
        TV_title.setVisibility(View.GONE);
        // Hours are not limited upward, while minutes and seconds wrap within 0 to 59.
        long chartWidthSeconds=chartTimeWidth/1000;
        hours_=(int) (chartWidthSeconds/3600L);
        int seconds_temp=(int) (chartWidthSeconds-(hours_*3600L));
        minutes_=seconds_temp/60;
        seconds_=seconds_temp-(minutes_*60);
        TV_hours.setText((hours_<10?"0":"")+hours_+"");
        TV_minutes.setText((minutes_<10?"0"+minutes_:minutes_+"")+"");
        TV_seconds.setText((seconds_<10?"0"+seconds_:seconds_+"")+"");
        IV_arrow_up_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours_+=1;
                TV_hours.setText(hours_+"");

            }
        });

        IV_arrow_down_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hours_-=1;
                if (hours_<0) hours_=0;
                TV_hours.setText(hours_+"");

            }
        });
        IV_arrow_up_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minutes wrap from 59 to 0 and, below, from 0 to 59, without carrying into the
                // hours.
                minutes_+=1;
                if (minutes_>=60) minutes_=0;
                TV_minutes.setText(minutes_<10?"0"+minutes_:minutes_+"");
            }
        });

        IV_arrow_down_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minutes_-=1;
                if (minutes_<0) minutes_=59;
                TV_minutes.setText(minutes_<10?"0"+minutes_:minutes_+"");
            }
        });
        IV_arrow_up_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds wrap the same way, without carrying into minutes.
                seconds_+=1;
                if (seconds_==60) seconds_=0;
                TV_seconds.setText(seconds_<10?"0"+seconds_:seconds_+"");
            }
        });
        IV_arrow_down_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seconds_-=1;
                if (seconds_==-1) seconds_=59;
                TV_seconds.setText(seconds_<10?"0"+seconds_:seconds_+"");
            }
        });


        TextView TV_setTime=(TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hours_ * 3600L is computed in long, so a large hour count cannot overflow int.
                long time = hours_ * 3600L + minutes_ * 60L + seconds_ * 1L;
                long chartMiddle=chartTimeStart+chartTimeWidth/2;
                chartTimeWidth = time * 1000L;  //millis
                // Widths of 5 seconds or less become 10 seconds; for example 0:00:05 gives 10000
                // ms.
                if (chartTimeWidth<=5*1000) chartTimeWidth=10*1000;        //10 sec
                // Keeps the previous centre, then saves the width, reloads and redraws.
                chartTimeStart=chartMiddle-chartTimeWidth/2;
                chartTimeEnd=chartTimeStart+chartTimeWidth;

                controller.updateChartTimeWidth(io.ID,chartTimeWidth);
                reloadChart();
                setChartBackground(windowDX,windowDY);
                invalidate();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    /**
     * Opens the same settings dialog as a short press in edit mode.
     */
    @Override
    public void showSettingsWindow() {
        Class_IO_settings ioSettings=new Class_IO_settings(context_);
        ioSettings.showDialog_chart_setting(this);
    }

    @Override
    public int getType() {
        return 600;
    }
}
