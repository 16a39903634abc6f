/*
 * Shows an on-screen counter of how long an input has been active, as hours, minutes and seconds
 * in digit frames. Each lifePulse call reads the pin value for the configured server, either as a
 * digital state compared with io.digitalOnOff or as an analog value compared with a threshold. It
 * then moves time between three fields: startTime marks the start of the current active run,
 * runTime is that run's length and memTime holds finished runs, so the shown total is runTime +
 * memTime. setSettings loads the artwork and sizes, getbackground prerenders the static face and
 * leaves the shared paint ready for the digits that onDraw draws over it, and the face is rebuilt
 * when the number of frames changes. In edit mode touches drag the widget on a grid and a short
 * tap opens its settings; otherwise a tap can open a dialog that sets or zeroes the counter.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomView_time_counter extends CustomView_base implements View.OnClickListener
{
    /**
     * Component settings record this view draws from and writes back to, including position, size,
     * pin, server, thresholds and database id.
     */
    public ClassComponentTimeCounter io;

    private int windowWidth,windowHeight;
    private double dX,dY;
    /**
     * A press released within this many milliseconds of ACTION_DOWN counts as a tap and opens the
     * settings dialog in edit mode.
     */
    private static final int MAX_CLICK_DURATION = 300;
    private double x0, y0;
    private Context context_;
    Bitmap bitmap_ON=null;
    int color = 0;
    /**
     * Horizontal centers of the digit frames, index 0 being the rightmost frame (last seconds
     * digit); getbackground fills all ten slots.
     */
    int[] textX=new int[10];
    /**
     * Left edges of the digit frames, counted from the right, so there are positions for at most
     * ten digits.
     */
    int[] frameX=new int[10];
    /**
     * Number of frames currently drawn: two for minutes, two for seconds and the rest for hours,
     * never fewer than six.
     */
    int digitFrames=6;
    /**
     * Each color set holds the frame and label color at index 0 and the digit color at index 1;
     * io.border picks one in setSettings.
     */
    private String[] cSet0 = {"#5470A1" ,"#222B49"};
    private String[] cSet1 = {"#434242" ,"#C5C6C6"};
    private String[] cSet2 = {"#222B49","#00A0E3"};
    private String[] cSet3 = {"#43473E","#DAECDF"};
    private String[] cSet4 = {"#253F47","#B3DCEE"};
    private String[] cSet5 = {"#3D3F4A","#00A0E3"};
    private String[] cSet6 = {"#4F0E0E","#FFFFFF"};
    private String[] cSet7 = {"#21062E","#FFFFFF"};
    int servertype = 0;

    private String[] selectedColorSet = cSet1;

    private double analogValue=0;
    private double digitalValueOld=0;
    /**
     * Previous analog reading; it is -1 before the first pulse and after each reconnect, and
     * crossings are detected against it.
     */
    private double analogValueOld = -1;
    long dateOfLastSendSMS_1 = 0;
    long dateOfLastSendSMS_2 = 0;

    private Paint paint,paintFrame;

    private int yText;
    private int xText;
    private double value =0;

    private Bitmap bitmap_no_server;
    private Bitmap bmpBackground;


    private double minAnalogValue =1025.0;
    private double maxAnalogValue =-1;
    private long minAnalogTime = 0;
    private long maxAnalogTime = 0;

    /**
     * startTime is the wall-clock ms when the current active run began, runTime the ms of that run
     * so far, and memTime the ms banked from earlier runs or set in the reset dialog.
     */
    long startTime =0;
    long runTime =0;
    long memTime =0;

    /**
     * True when the layout size had to be raised to the minimum view size, or equals it in either
     * direction.
     */
    boolean drawFrame=false;

    double ON_OFF = 0;
    String infoCommand="";
    boolean clickDown = false;
    long startClickTime = 0;

    /**
     * Fields rather than locals because the anonymous arrow listeners in showResetDialog must
     * change them.
     */
    int hours_=0;
    int minutes_=0;
    int seconds_=0;

    /**
     * Only stores the component and context; unlike the other constructor it neither loads bitmaps
     * nor applies setSettings.
     */
    public CustomView_time_counter(Context context, AttributeSet attrs,ClassComponentTimeCounter io_)
    {
        super(context, attrs);

        super.setClickable(true);
        this.setOnClickListener(this);

        io = io_;
        context_ = context;
    }

    public CustomView_time_counter(Context context, ClassComponentTimeCounter io_)
    {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io = io_;
        context_ = context;
        // Loaded before setSettings because setSettings scales this icon to half the widget
        // height.
        bitmap_no_server = BitmapFactory.decodeResource(context_.getResources(), R.drawable.icon_server_error);
        setSettings();
        dateOfLastSendSMS_1 = Calendar.getInstance().getTimeInMillis();
        dateOfLastSendSMS_2 = dateOfLastSendSMS_1;
        maxAnalogValue=-1;
        minAnalogValue =-1;
        // The clock starts at creation, so a digital input that is already active without a
        // detected change counts from here.
        startTime = System.currentTimeMillis();
        infoCommand=ActivityMain.getInfoCommandByPinMode(io.anDig,io.inputPin);
    }

    public void setSettings()
    {
        this.setX((float) io.x);
        this.setY((float) io.y);

        ClassDatabase db = new ClassDatabase(context_);
        servertype = db.getServerType(io.serverID);


        windowWidth = io.sizeX;
        windowHeight = io.sizeY;

        // The layout is raised to the minimum view size, while the bitmaps below keep the
        // configured windowWidth and windowHeight.
        int sizeX=windowWidth;
        int sizeY=windowHeight;
        if(sizeX<ActivityMain.minViewDX)
            sizeX=ActivityMain.minViewDX;
        if(sizeY<ActivityMain.minViewDY)
            sizeY = ActivityMain.minViewDY;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeX,sizeY);
        this.setLayoutParams(params);
        if((sizeX==ActivityMain.minViewDX) || (sizeY==ActivityMain.minViewDY)  )
        {drawFrame = true;}
        else
            drawFrame = false;

        Resources res = getResources();
        // Border 0 creates a blank ARGB bitmap of the widget size with cSet0, and 1 to 7 decode a
        // matching frame image; any other value keeps the current color set and bitmap. An
        // OutOfMemoryError sets the bitmap to null instead of propagating.
        switch (io.border)
        {
            case 0:         selectedColorSet=cSet0;
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                try {
                    bitmap_ON = Bitmap.createBitmap(windowWidth, windowHeight, conf);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }

                break;
            case 1: selectedColorSet=cSet1;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, R.drawable.icon_time_counter_1);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }
                break;
            case 2: selectedColorSet=cSet2;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, R.drawable.icon_time_counter_2);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }
                break;
            case 3: selectedColorSet=cSet3;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, R.drawable.icon_time_counter_3);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }
                break;
            case 4: selectedColorSet=cSet4;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, R.drawable.icon_time_counter_4);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }
                break;

            case 5: selectedColorSet=cSet5;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, R.drawable.icon_time_counter_5);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }
                break;
            case 6: selectedColorSet=cSet6;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, R.drawable.icon_time_counter_6);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }
                break;
            case 7: selectedColorSet=cSet7;
                try {
                    bitmap_ON = BitmapFactory.decodeResource(res, R.drawable.icon_time_counter_7);
                }
                catch(OutOfMemoryError e) {
                    bitmap_ON = null;
                }
                break;
        }

        try
        {
            // Scales the artwork to exactly the configured size, ignoring its aspect ratio.
            if(bitmap_ON!=null)bitmap_ON = Bitmap.createScaledBitmap(bitmap_ON, windowWidth, windowHeight, false);
        }
        catch(OutOfMemoryError e) {
            bitmap_ON = null;
        }
        try
        {
            // The icon becomes a square half the widget height; each later setSettings call
            // rescales the already scaled bitmap.
            if(bitmap_no_server!=null)bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, windowHeight/2, windowHeight/2, false);
        }
        catch(OutOfMemoryError e) {
            bitmap_no_server = null;
        }
        try
        {bmpBackground =getbackground();}
        catch(OutOfMemoryError e) {
            bmpBackground = null;
        }
        // An empty description falls back to the talkback string followed by the widget id.
        if(io.description==null)
            io.description="";
        String viewDescription = io.description;
        if(viewDescription.length()==0)
            viewDescription = res.getString(R.string.talkback_time_counter)+io.ID;
        setContentDescription(viewDescription);
    }


    /**
     * Renders the static face into a new bitmap and, as side effects, rebuilds paint and
     * paintFrame, fills frameX, textX and yText, and leaves paint at the digit color and size used
     * by onDraw, so it must run before the first draw.
     */
    public Bitmap getbackground()
    {
        Bitmap open_bitmap_ON = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);

        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);


        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(windowHeight / 2);
        Typeface font = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        paint.setTypeface(font);

         paint.setColor(Color.parseColor(selectedColorSet[0]));

        Canvas mondCanvas = new Canvas(open_bitmap_ON);
        // With windowHeight 100: frames are 60 high and 39 wide, start at y 25, labels are 13 px,
        // gaps 5 px and digits 48 px.
        double frameHeight = windowHeight*0.60;
        double frameWidth = frameHeight*0.65;
        int frameY = (int)(windowHeight*0.25);
        int textSize = (int) (windowHeight*0.13);
        int distance =  (int)(windowHeight*0.05);
        int textSizeTime =  (int)(frameHeight*0.8);
        // hlpX is the right edge of the digit row, half an estimated row width right of the
        // center; with width 400, height 100 and six frames: 200 + 269 / 2 = 334.
        int hlpX = windowWidth/2+(int)((frameWidth*digitFrames+distance*(digitFrames-1)+2*distance))/2;



        // Frames are placed right to left; the gaps before frames 2 and 4 are three gaps wide to
        // hold the colon dots. Continuing the example: 295, 251, 197, 153, 99, 55.
        frameX[0] = (int)(hlpX - frameWidth);
        frameX[1] = (int)(frameX[0] - frameWidth - distance);
        frameX[2] = (int)(frameX[1] - frameWidth - distance*3);
        frameX[3] = (int)(frameX[2] - frameWidth - distance);
        frameX[4] = (int)(frameX[3] - frameWidth - distance*3);
        frameX[5] = (int)(frameX[4] - frameWidth - distance);
        frameX[6] = (int)(frameX[5] - frameWidth - distance);
        frameX[7] = (int)(frameX[6] - frameWidth - distance);
        frameX[8] = (int)(frameX[7] - frameWidth - distance);
        frameX[9] = (int)(frameX[8] - frameWidth - distance);


        // The artwork is drawn under the frames only for a border above 0.
        if(io.border>0)mondCanvas.drawBitmap(bitmap_ON, 0.0f, 0.0f, paint);


        for (int i = 0; i <digitFrames  ; i++)
            mondCanvas.drawRoundRect(new RectF(frameX[i], frameY, (float)(frameX[i] + frameWidth), (float)(frameY + frameHeight)), 6, 6, paint);


        // colon dots between hours/minutes and minutes/seconds
        mondCanvas.drawCircle((float)(frameX[1] - distance - (double)distance/2), (float)(frameY + frameHeight*0.25),(float)(frameHeight/16),paint );
        // Each dot is centered in a wide gap: 251 - 5 - 2.5 = 243.5, midway between 236 and 251 in
        // the example, at a quarter and three quarters of the frame height.
        mondCanvas.drawCircle((float)(frameX[1] - distance - (double)distance/2), (float)(frameY + frameHeight*0.75),(float)(frameHeight/16),paint );

        mondCanvas.drawCircle((float)(frameX[3] - distance - (double)distance/2), (float)(frameY + frameHeight*0.25),(float)(frameHeight/16),paint );
        mondCanvas.drawCircle((float)(frameX[3] - distance - (double)distance/2), (float)(frameY + frameHeight*0.75),(float)(frameHeight/16),paint );

        paint.setTextSize(textSize);



        Resources res = context_.getResources();
        String textSeconds = res.getString(R.string.public_seconds);
        String textMinutes = res.getString(R.string.public_minutes);
        String textHours = res.getString(R.string.public_hours);

        // Labels are centered, because the paint aligns text to CENTER, over the gap between the
        // two seconds frames and between the two minutes frames, with the baseline just above the
        // frames.
        mondCanvas.drawText(textSeconds,frameX[0]-distance*0.5f,(float)(frameY-windowHeight*0.05),paint);
        mondCanvas.drawText(textMinutes,frameX[2]-distance*0.5f,(float)(frameY-windowHeight*0.05),paint);
        // hlpX1 counts hour frames beyond two; the hours label centers over all hour frames, whose
        // right edge is frameX[4] + frameWidth. With six frames, widthHours = (78 + 5) / 2 = 41,
        // so x = 99 + 39 - 41 = 97.
        int hlpX1 = digitFrames - 6;
        int widthHours = ((int)(frameWidth*(2+hlpX1))+distance*(1+hlpX1))/2;
        mondCanvas.drawText(textHours,(float)(frameX[4]+frameWidth-widthHours),(float)(frameY-windowHeight*0.05),paint);

        paint.setColor(Color.parseColor(selectedColorSet[1]));
        paint.setTextSize(textSizeTime);

        // Centers are computed for all ten slots, including unused ones, so onDraw can index by
        // digit position.
        for (int i = 0; i<10;i++)
            textX[i]=(int)(frameX[i]+(frameWidth/2));
        Rect bounds = new Rect();
        // The baseline is the frame middle plus half the height of a sample string at digit size,
        // which centers the digits vertically.
        paint.getTextBounds("TEST", 0, 4, bounds);
        yText = (int)(frameY+(frameHeight/2) + (double)(bounds.height()/2));


        return open_bitmap_ON;
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        try
        {

            // Splits the total ms into hours, minutes and seconds; for example, 3,725,000 ms gives
            // 1 h with 125,000 ms left, then 2 min with 5,000 ms left, then 5 s.
            long value = runTime +  memTime;
            long hours;
            hours = value / 3600000;
            value-=3600000 * hours;
            int minutes = (int) value / 60000;
            value-=60000 * minutes;
            int seconds = (int) value / 1000;

            // Four frames plus one per hour digit, with six as the minimum: 1 hour gives 6 frames
            // and 123 hours gives 7. A changed count rebuilds the background, which also
            // recomputes all positions.
            int frameCount = (""+hours).length()+4;
            if(frameCount<6)frameCount=6;
            if(frameCount!=digitFrames)
            {
                digitFrames = frameCount;
                bmpBackground =getbackground();
            }

            if(bmpBackground!=null)
                canvas.drawBitmap(bmpBackground, 0.0f, 0.0f, null);



            // Builds hours, minutes and seconds, each zero-padded to at least two digits, as one
            // string such as 010205.
            String s ="";
            if(seconds<10)
                s="0"+seconds;
            else
                s=""+seconds+"";
            String min ="";
            if(minutes<10)
                min="0"+minutes;
            else
                min=""+minutes;
            min+=s;

            String hours_ ="";
            if(hours<10)
                hours_="0"+hours;
            else
                hours_=""+hours;
            hours_+=min;

            // Digits are taken from the last character backwards, so index 0 lands in the
            // rightmost frame; the paint is still the digit paint left by getbackground.
            for (int i = 0; i<hours_.length();i++)
            {
                canvas.drawText(""+hours_.charAt(hours_.length() - 1 -i),textX[i],yText,paint);
            }

            // A server id below 1, as set by clearServer, shows the no-server icon at the top-left
            // corner.
            if(io.serverID<1)canvas.drawBitmap(bitmap_no_server, 0.0f, 0.0f, paint);

            // In edit mode a border is drawn, red if this view's index in its parent equals the
            // selected index and white otherwise.
            if(ActivityMain.editMode)
            {
                RelativeLayout viewGroup = (RelativeLayout) this.getParent();
                int indexOfThisChildView = viewGroup.indexOfChild(this);
                if(ActivityMain.selectedView==indexOfThisChildView)
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                else
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));


                canvas.drawLine(0,0,getWidth(),0,paintFrame);
                canvas.drawLine(getWidth()-1,0,getWidth()-1,getHeight()-1,paintFrame);
                canvas.drawLine(0,getHeight()-1,getWidth()-1,getHeight()-1,paintFrame);
                canvas.drawLine(0,0,0,getHeight(),paintFrame);


            }



        }
        catch (Exception ex)
        {
        }
    }





    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // In edit mode every touch is consumed and the scroll container is told not to intercept,
        // so a drag moves the widget instead of scrolling.
        if (ActivityMain.editMode)
        {
            long aDate;
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Records the press time and the touch point inside the view, which serves as
                    // the reference for the drag offset.
                    startClickTime = Calendar.getInstance().getTimeInMillis();

                    if(!clickDown)clickDown=true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the position is stored,
                    // whether or not the widget moved.
                    ActivityMain.reCalculatePanelHeight(-1);
                    new ClassDatabase(context_).updateTimeCounter_position(io.ID, getX(), getY());
                    if (ActivityMain.editMode)
                    {
                        aDate = Calendar.getInstance().getTimeInMillis();
                        clickDown = false;
                        if ((aDate - startClickTime < MAX_CLICK_DURATION))
                        {
                            Class_IO_settings class_io_settings = new Class_IO_settings(context_);
                            class_io_settings.showDialog_time_counter(this);
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ActivityMain.editMode)
                    {
                        aDate = Calendar.getInstance().getTimeInMillis();
                        // Moves start only after startMoveDelay ms from the press, so a tap does
                        // not nudge the widget.
                        if ((aDate - startClickTime > startMoveDelay))
                        {
                            double originalXPos = getX();
                            double originalYPos = getY();
                            // The new position is the view's position plus the finger's travel,
                            // floored to the grid; with grid 10, x 100, touch 57 and start 20, 137
                            // becomes 130.
                            dX = originalXPos + event.getX() - x0;
                            dY = originalYPos + event.getY() - y0;
                            dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                            dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                            // Left and top are clamped at 0, and the right edge is kept inside the
                            // parent's width, floored to the grid.
                            if (dX < 0) dX = 0;
                            if (dX + getWidth() > ((View) this.getParent()).getWidth())
                                dX = ((int) (((View) this.getParent()).getWidth() - this.getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                            if (dY < 0) dY = 0;
                            // io keeps the new position, and the zero-duration animation moves the
                            // view at once.
                            io.x = dX;
                            io.y = dY;
                            this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                        }
                    }
                    break;
                default:
                    break;
            }
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
        else
            return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // Both conditions are evaluated because & does not short-circuit; the dialog opens only
        // outside edit mode and when showReset is 1.
        if((!ActivityMain.editMode) & (io.showReset==1))
            showResetDialog();
    }

    @Override
    public  ArrayList<String> getInfoCommand(int serverid,int serverIndex)
    {
        // Returns null for other servers; otherwise a list holding the info command found at
        // construction, or an empty list if there was none.
        if(serverid!=io.serverID)return null;
        ArrayList<String>  infoCommand_ = new ArrayList<String>();
        if(infoCommand.length()>0)
            infoCommand_.add(infoCommand);
        return infoCommand_;
    }

    public void showResetDialog()
    {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_time_counter_value);

        final TextView TV_hours = (TextView) dialog.findViewById(R.id.TV_time1);
        final TextView TV_minutes = (TextView) dialog.findViewById(R.id.TV_time2);
        final TextView TV_seconds = (TextView) dialog.findViewById(R.id.TV_time3);
        ImageView IV_arrow_up1 = (ImageView) dialog.findViewById(R.id.IV_arrow_up1);
        ImageView IV_arrow_up2 = (ImageView) dialog.findViewById(R.id.IV_arrow_up2);
        ImageView IV_arrow_up3 = (ImageView) dialog.findViewById(R.id.IV_arrow_up3);
        ImageView IV_arrow_down1 = (ImageView) dialog.findViewById(R.id.IV_arrow_down1);
        ImageView IV_arrow_down2 = (ImageView) dialog.findViewById(R.id.IV_arrow_down2);
        ImageView IV_arrow_down3 = (ImageView) dialog.findViewById(R.id.IV_arrow_down3);
        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);

        // A blank name hides the title.
        if(io.name.trim().length()>0)
            TV_title.setText(io.name.trim());
        else
            TV_title.setVisibility(View.GONE);

        // The dialog starts from the current total, split the same way as in onDraw.
        long value = runTime +  memTime;
        hours_ = (int)(value / 3600000);
        value-=3600000L * hours_;
        minutes_ = (int) value / 60000;
        value-=60000 * minutes_;
        seconds_= (int) value / 1000;
        String hstr ="";
        if(hours_<10)
            hstr="0";
        TV_hours.setText(hstr+hours_+"");
        String mstr ="";
        if(minutes_<10)
            mstr="0"+minutes_;
        else
            mstr=""+minutes_+"";
        TV_minutes.setText(mstr);
        String sstr ="";
        if(seconds_<10)
            sstr="0"+seconds_;
        else
            sstr=""+seconds_+"";
        TV_seconds.setText(sstr);

        IV_arrow_up1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hours have no upper bound and, after any change, are shown without zero padding.
                hours_ ++;
                TV_hours.setText(""+hours_);
            }
        });

        IV_arrow_down1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hours_ --;
                // Hours are floored at 0.
                if(hours_<0)hours_=0;
                TV_hours.setText(""+hours_);
            }
        });

        IV_arrow_up2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Minutes wrap from 59 to 0 here and from 0 to 59 on the down arrow.
                minutes_ ++;
                if(minutes_>=60)minutes_=0;
                if(minutes_<10)
                    TV_minutes.setText("0"+minutes_);
                else
                    TV_minutes.setText(""+minutes_);
            }
        });
        IV_arrow_down2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                minutes_ --;
                if(minutes_<0) minutes_=59;
                if(minutes_<10)
                    TV_minutes.setText("0"+minutes_);
                else
                    TV_minutes.setText(""+minutes_);
            }
        });

        IV_arrow_up3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Seconds wrap the same way between 0 and 59.
                seconds_ ++;
                if(seconds_==60)seconds_=0;
                if(seconds_<10)
                    TV_seconds.setText("0"+seconds_);
                else
                    TV_seconds.setText(""+seconds_);
            }
        });
        IV_arrow_down3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                seconds_ --;
                if(seconds_==-1)seconds_=59;
                if(seconds_<10)
                    TV_seconds.setText("0"+seconds_);
                else
                    TV_seconds.setText(""+seconds_);
            }
        });
        TextView TV_setTime = (TextView) dialog.findViewById(R.id.TV_setTime);
        TV_setTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set stores the chosen time in memTime and restarts the current run from now; 1 h
                // 2 min 5 s gives (3600 + 120 + 5) * 1000 = 3,725,000 ms.
                runTime=0;
                long hours = hours_*3600;
                long mins = minutes_*60;
                long secs =  seconds_*1;
                memTime =  hours + mins + secs;
                memTime*=1000;
                startTime =System.currentTimeMillis();
                invalidate();
                dialog.dismiss();
            }
        });

        TextView TV_resetTime = (TextView) dialog.findViewById(R.id.TV_resetTime);
        TV_resetTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset zeroes both the run and the banked time and restarts the run clock from
                // now.
                runTime=0;
                memTime =  0;
                startTime =System.currentTimeMillis();
                invalidate();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void lifePulse()
    {
        // anDig 300 or 1002 reads the pin as a digital state, truncated to int; any other value
        // takes the analog threshold path.
        if( (io.anDig == 300) || (io.anDig == 1002))
            {
                ON_OFF =  (int)ActivityMain.getPinValue(io.serverID,io.anDig,io.inputPin);

                // On a change, entering the io.digitalOnOff state starts a run at now and leaving
                // it banks runTime into memTime; either way runTime restarts at 0, so banked time
                // is not shown twice.
                if(ON_OFF!=digitalValueOld)
                {
                    if(ON_OFF==io.digitalOnOff)
                    {
                        startTime =System.currentTimeMillis();
                    }
                    else
                    {
                        memTime+=runTime;
                    }
                    runTime=0;
                }


                // While active, runTime tracks now minus startTime and a redraw is requested;
                // while inactive the display keeps its last value.
                if (ON_OFF==io.digitalOnOff)
                {
                    runTime = System.currentTimeMillis() - startTime ;
                    invalidate();
                }
            }
        else
            {
                // analogLowHigh 0 counts while the reading is above io.analogValue and 1 counts
                // while it is below. The first chain compares with analogValueOld: entering the
                // counting side restarts the run, and leaving it banks runTime. In mode 0 with
                // threshold 500, readings 480 then 520 start a run, and 520 then 500 bank it.
                analogValue= ActivityMain.getPinValue(io.serverID,io.anDig,io.inputPin);
                // A reading of exactly 0.0000001 is treated as 0.
                if(analogValue==0.0000001)
                    analogValue=0;

                //LOW to HIGH
                if ((io.analogLowHigh == 0) & (analogValue > io.analogValue) & (analogValueOld <= io.analogValue))
                {
                    startTime =System.currentTimeMillis();
                    runTime=0;
                }
                //HIGH to LOW
                else if ((io.analogLowHigh == 0) & (analogValue <= io.analogValue) & (analogValueOld > io.analogValue))
                {
                    memTime+=runTime;
                    runTime=0;
                }
                //HIGH to LOW
                else if ((io.analogLowHigh == 1) & (analogValue < io.analogValue) & (analogValueOld >= io.analogValue))
                {
                    startTime =System.currentTimeMillis();
                    runTime=0;
                }
                //LOW to HIGH
                else if ((io.analogLowHigh == 1) & (analogValue >= io.analogValue) & (analogValueOld < io.analogValue))
                {
                    memTime+=runTime;
                    runTime=0;
                }

                //LOW to HIGH
                if ((io.analogLowHigh == 0) & (analogValue > io.analogValue))
                {
                    // The second chain updates runTime on each pulse spent on the counting side; a
                    // reading exactly at the threshold counts in neither mode.
                    runTime = System.currentTimeMillis() - startTime ;
                    invalidate();
                }
                //HIGH to LOW
                else if ((io.analogLowHigh == 1) & (analogValue < io.analogValue))
                {
                    runTime = System.currentTimeMillis() - startTime ;
                    invalidate();
                }
            }
        // Both previous values are stored on every pulse, whichever branch ran.
        digitalValueOld = ON_OFF;
        analogValueOld = analogValue;
    }

    @Override
    public void onDelete()
    {
        // Deletes the stored record, then detaches this view from its parent layout.
        new ClassDatabase(context_).deleteTimeCounter(io.ID);
        RelativeLayout viewGroup = (RelativeLayout) this.getParent();
        viewGroup.removeView(this);
    }

    @Override
    public void onConnect()
    {
        super.onConnect();
        // After a reconnect the next reading is checked for crossings against -1; in mode 0 with a
        // threshold of -1 or more, a reading above the threshold starts a new run.
        analogValueOld=-1;
    }

    @Override
    public boolean clearServer(int serverID,int deleteWidget)
    {
        // Acts only for this widget's server and sets the id to -1. A deleteWidget of 0 clears the
        // stored server id and keeps the widget, returning false; any other value deletes the
        // widget and returns true.
        if(serverID==io.serverID)
        {
            io.serverID=-1;
            ClassDatabase dt = new ClassDatabase(context_);
            if(deleteWidget==0) {
                dt.clearTimeCounterServerID(io.ID);
                return false;
            }
            dt.deleteTimeCounter(io.ID);
            onDelete();
            return true;
        }
        return false;
    }

    @Override
    public int getServerID()
    {
        return io.serverID;
    }

    @Override
    public void saveToPanel(ClassDatabase dt)
    {
        // Inserts a new record built from this widget's settings, with -1 as the id argument and
        // several other constructor arguments fixed to constants.
        ClassComponentTimeCounter clone = new ClassComponentTimeCounter(-1,"",io.type,0,0,0,io.startValue,io.endValue,io.analogValue,io.analogLowHigh,io.digitalOnOff,io.x,io.y,io.sizeX,io.sizeY,io.color,io.border,0,io.showReset,1,io.description,io.viewOrder);
        dt.insertTimeCounter(clone);
    }

    @Override
    public View cloneOfWidget(ClassDatabase dt)
    {
        try {
            // The copy moves to the active panel; a positive insert result becomes its id and
            // backs a new view, while a failed insert or clone returns null.
            ClassComponentTimeCounter clone = (ClassComponentTimeCounter)io.clone();
            clone.panelID = ActivityMain.getActivePanelID();
            long res = dt.insertTimeCounter(clone);
            if (res > 0) {
                clone.ID = (int) res;
                return new CustomView_time_counter(context_, clone);
            }
        } catch (CloneNotSupportedException e) {}
        return null;
    }
    @Override
    public void setViewOrder(int newViewOrder,ClassDatabase dt)
    {
        io.viewOrder = newViewOrder;
        // Keeps io and the stored record in step.
        dt.updateTimeCounter_viewOrder(io.ID,io.viewOrder );
    }
    @Override
    public int getViewOrder()
    {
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
    public void showSettingsWindow()
    {
        Class_IO_settings dd = new Class_IO_settings(context_);
        dd.showDialog_time_counter( this);
    }

    @Override
    public int getType() {
        return 800;
    }



}
