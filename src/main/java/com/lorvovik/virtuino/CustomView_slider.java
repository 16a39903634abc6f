/*
 * Shows a slider that maps a value between io.startValue and io.endValue onto a vertical or
 * horizontal track with a draggable button. setSettings derives every pixel size from the
 * fractional fields of io, scales the bitmaps and builds the background and active bar through
 * getbackground and getActiveBarBitmap, so it must run before drawing. In edit mode touches drag
 * the whole view on a grid and save its position. In play mode they move the button, turn its
 * position back into a value and send it with sendCommand. lifePulse reads the value and disable
 * pins back, and the remaining overrides persist, clone, reorder or delete the widget through
 * ClassDatabase.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * analogValue is the one value that is both shown and sent. onDraw, onTouchEvent and lifePulse all
 * read or write it, and lifePulse leaves it alone while moveMaster is set.
 */
public class CustomView_slider extends CustomView_base implements View.OnClickListener {
    /**
     * Longest time in milliseconds between ACTION_DOWN and ACTION_UP in edit mode that still
     * counts as a tap and opens the settings dialog.
     */
    private final static int MAX_CLICK_DURATION = 300;

    Canvas canvas;
    Paint paint, paintFrame, paintLaserActive, paintLaserDeactive;
    private Bitmap bmpBorder, bmpButton, bmpActivebar, bmpBackground;
    private Context context_;

    private double scaleHeight, scaleWidth;
    /**
     * Drawn size in pixels. It comes from io.sizeX and io.sizeY, but DY is replaced by the border
     * bitmap's aspect ratio when there is one, and neither value goes below 2.
     */
    private int DX, DY;
    /**
     * x_master and y_master are the button's top-left corner in view pixels and dx_master,
     * dy_master its size. x0_master and y0_master keep the corner from touch-down, so a drag adds
     * the finger's offset to where the button started.
     */
    private double x0_master, y0_master, x_master, y_master, dx_master, dy_master; //x & y button coordinates
    /**
     * The pair along the travel axis bounds the button's center. For a vertical slider the x pair
     * also equals the bar's left and right edges.
     */
    private double y_scale_start, y_scale_end, x_scale_start, x_scale_end; //slider scale route in pixels
    private int xlaserRight, xLaserLeft, yLaserTop, yLaserBottom;
    private double dX, dY, rotationDrection;

    private float startGonia = 0;
    private double x0, y0;
    /**
     * analogValueOld starts at -1. It is written after each send and each pulled change, and reset
     * to 0 by onConnect.
     */
    private double analogValue = 0, analogValueOld = -1;
    /**
     * setSettings overwrites this with io.endValue - io.startValue. Both the value-to-position
     * mapping in onDraw and the reverse mapping in onTouchEvent divide by it.
     */
    private double valueRange = 255.0;
    /**
     * valueArea is the source rectangle inside bmpActivebar and valueArea2 its destination in view
     * coordinates. getActiveBarBitmap sets both to the full bar, and onDraw then moves one edge so
     * only the filled part is copied.
     */
    Rect valueArea, valueArea2;
    boolean drawFrame = false;
    double setValueArea_Y = 0;
    int servertype = 0;
    private Bitmap bitmap_no_server;
    /**
     * True while a play-mode touch is dragging the button. lifePulse returns early while it is
     * set, so pulled values do not move the button under the finger.
     */
    private boolean moveMaster = false;

    public ClassComponentSlider io;
    boolean isDisabled = false;
    /**
     * Lets getInfoCommand hand out the pin-mode-500 read command once. onConnect sets it again.
     */
    boolean readPWM = true;
    String symbolText = "";
    /**
     * Starts at the same number that lifePulse skips for the main pin, so the first real disable
     * reading differs from it and is applied.
     */
    double disabledValueOld = 0.0000001;

    int disabledServertype = 0;

    /**
     * Positions the view from io. The drawing fields, rectangles and bitmaps are set up only by
     * setSettings, which the two-argument constructor calls.
     */
    public CustomView_slider(Context context, AttributeSet attrs, ClassComponentSlider io_in) {
        super(context, attrs);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.io = io_in;
        setX((float) io.x);
        setY((float) io.y);
    }

    public CustomView_slider(Context context, ClassComponentSlider io_in) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        this.context_ = context;
        this.io = io_in;
        // Decoded at full size here; setSettings scales it to fit the widget.
        bitmap_no_server = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_server_error);
        // Both rectangles must exist before setSettings, because getbackground calls
        // getActiveBarBitmap, which writes into them.
        valueArea = new Rect();
        valueArea2 = new Rect();

        setSettings();
    }

    @Override
    public void setSettings() {

        setX((float) io.x);
        setY((float) io.y);

        getResources();
        this.valueRange = io.endValue - io.startValue;
        bmpBorder = io.backgroundBmp;
        bmpButton = io.buttonBmp;
        DX = io.sizeX;
        DY = io.sizeY;
        // A 400x200 border gives a ratio of 0.5, so with io.sizeX 150, DY becomes 75 whatever
        // io.sizeY is. A zero dimension makes the ratio infinite or NaN, but the guard keeps DY
        // unchanged.
        if (bmpBorder != null) {
            int w = bmpBorder.getWidth(), h = bmpBorder.getHeight();
            double ratio = h / (double) w;
            if ((w > 0) & (h > 0)) {
                DY = (int) (DX * ratio);
            }

        }
        if (DX < 2) {
            DX = 2;
        }
        if (DY < 2) {
            DY = 2;
        }
        // Server types are looked up once per setSettings. servertype decides whether onTouchEvent
        // sends while dragging, and disabledServertype picks the read path in getDisabledValue.
        ClassDatabase mDBManager = new ClassDatabase(context_);
        servertype = mDBManager.getServerType(io.serverID);
        disabledServertype = mDBManager.getServerType(io.disabledServerID);

        // Vertical example: DY 200, routeLength 0.8 and routeY 0.5 give scaleHeight 160,
        // y_scale_start 20 and y_scale_end 180. buttonDX 0.2 makes the button 32 px wide, and 32
        // px tall when there is no button bitmap.
        if (io.type == 0) {//If vertical
            scaleHeight = io.routeLength * DY;
            y_scale_start = io.routeY * DY - scaleHeight / 2.0;
            y_scale_end = y_scale_start + scaleHeight;
            dx_master = io.buttonDX * scaleHeight;
            dy_master = dx_master;
            // The button height keeps the button bitmap's aspect ratio, so a 64x32 image at 32 px
            // wide gives dy_master 16.
            if (bmpButton != null) {
                int w = bmpButton.getWidth(), h = bmpButton.getHeight();
                double ratio = h / (double) w;
                if ((w > 0) & (h > 0)) {
                    dy_master = (int) (dx_master * ratio);
                }
            }
            x_master = io.routeX * DX - dx_master / 2.0;
            // Bar thickness is a fraction of the track length, centered on routeX. These edges
            // also become x_scale_start and x_scale_end, and yLaserTop becomes y_scale_start, so
            // getActiveBarBitmap can place the bar for this orientation.
            double laserWidth = io.routeWidth * scaleHeight;
            xLaserLeft = (int) (io.routeX * DX - laserWidth / 2.0);
            xlaserRight = (int) (io.routeX * DX + laserWidth / 2.0);

            x_scale_start = xLaserLeft;
            x_scale_end = xlaserRight;
            yLaserTop = (int) y_scale_start;

            // The corner radius is 10 dp, capped at half the bar thickness so the two corner
            // curves on one side do not overlap.
            defaultRadius = PublicVoids.dpToPx(10);
            if (defaultRadius > (xlaserRight - xLaserLeft) / 2) {
                defaultRadius = (xlaserRight - xLaserLeft) / 2;
            }

        } else if (io.type == 1) {//If horizontal
            // Mirrors the vertical case along x. y_scale_start is not set here, and the bar's
            // vertical position comes from yLaserTop and yLaserBottom instead.
            scaleWidth = io.routeLength * DX;
            x_scale_start = io.routeX * DX - scaleWidth / 2.0;
            x_scale_end = x_scale_start + scaleWidth;

            dx_master = io.buttonDX * scaleWidth;
            dy_master = dx_master;
            if (bmpButton != null) {
                int w = bmpButton.getWidth(), h = bmpButton.getHeight();
                double ratio = h / (double) w;
                if ((w > 0) & (h > 0)) {
                    dy_master = (int) (dx_master * ratio);
                }

            }
            y_master = io.routeY * DY - dy_master / 2.0;

            double laserWidth = io.routeWidth * scaleWidth;
            yLaserTop = (int) (io.routeY * DY - laserWidth / 2.0);
            yLaserBottom = (int) (io.routeY * DY + laserWidth / 2.0);
            defaultRadius = PublicVoids.dpToPx(10);
            if (defaultRadius > (yLaserBottom - yLaserTop) / 2) {
                defaultRadius = (yLaserBottom - yLaserTop) / 2;

            }
        }

        // Sizes under one pixel are raised to one, because createScaledBitmap needs positive
        // dimensions.
        if (dx_master < 1) {
            dx_master = 1;
        }
        if (dy_master < 1) {
            dy_master = 1;
        }
        // On OutOfMemoryError the bitmap becomes null, and onDraw or getbackground then skips the
        // button or border.
        if (bmpButton != null) try {
            bmpButton = Bitmap.createScaledBitmap(bmpButton, (int) dx_master, (int) dy_master, false);
        } catch (OutOfMemoryError e) {
            bmpButton = null;
        }
        if (bmpBorder != null) try {
            bmpBorder = Bitmap.createScaledBitmap(bmpBorder, DX, DY, false);
        } catch (OutOfMemoryError e) {
            bmpBorder = null;
        }
        // The layout can be larger than the drawn area when DX or DY is below
        // ActivityMain.minViewDX or minViewDY. All drawing still uses DX and DY from the top-left
        // corner.
        int setWidth = DX;
        if (setWidth < ActivityMain.minViewDX) {
            setWidth = ActivityMain.minViewDX;
        }

        int setHeight = DY;
        if (setHeight < ActivityMain.minViewDY) {
            setHeight = ActivityMain.minViewDY;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(setWidth, setHeight);
        this.setLayoutParams(params);

        // The no-server icon is a 20 dp square shrunk to the smaller of DX and DY. For example, DX
        // 150 and DY 30 with 20 dp at 60 px gives a 30x30 icon.
        int w1 = PublicVoids.dpToPx(20), h1 = PublicVoids.dpToPx(20);
        if (w1 > DX) {
            w1 = DX;
        }
        if (h1 > DY) {
            h1 = DY;
        }

        if (w1 < h1) {
            w1 = w1;
            h1 = w1;
        } else if (w1 > h1) {
            w1 = h1;
            h1 = h1;
        } else {
            h1 = w1;
            w1 = h1;
        }

        try {
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, h1, w1, false);
        } catch (OutOfMemoryError e) {
            bitmap_no_server = null;
        }

        // If the background cannot be allocated, a shared placeholder bitmap from ActivityMain is
        // drawn instead.
        try {
            bmpBackground = getbackground();
        } catch (OutOfMemoryError e) {
            bmpBackground = ActivityMain.bitmapOutOfMemory;
        }
        //---------------------------------------
        if (io.symbol.length() > 0) {
            symbolText = io.symbol;
        } else {
            symbolText = "";
        }

        // isHidden, set by lifePulse, hides the widget only outside edit mode, so a hidden widget
        // can still be edited.
        if (isHidden & (!ActivityMain.editMode)) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }

        // These are the read commands for the value pin and, when disabledPinMode is not negative,
        // for the disable pin. getInfoCommand hands them out per server.
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
        if (io.disabledPinMode >= 0) {
            infoCommandDisabled = ActivityMain.getInfoCommandByPinMode(io.disabledPinMode, io.disabledPin);
        } else {
            infoCommandDisabled = "";
        }
    }


    /**
     * Renders the static layer once at DX by DY: the border bitmap and the whole track in the
     * inactive color. It also creates the paints used by onDraw and getActiveBarBitmap, so it must
     * run before either. It rebuilds bmpActivebar as a full-length bar in the active color.
     */
    public Bitmap getbackground() {
        Bitmap bmp = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        paintFrame = new Paint();
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setColor(Color.parseColor("#FFFFFF"));


        paintLaserActive = new Paint();

        paintLaserActive.setStyle(Paint.Style.FILL);
        paintLaserActive.setStrokeWidth(0);
        paintLaserActive.setAntiAlias(true);
        paintLaserActive.setColor(io.routeColorActive);


        paintLaserDeactive = new Paint();
        paintLaserDeactive.setStyle(Paint.Style.FILL);
        paintLaserDeactive.setStrokeWidth(0);
        paintLaserDeactive.setAntiAlias(true);
        paintLaserDeactive.setColor(io.routeColorDeactive);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Canvas canvasBMP = new Canvas(bmp);
        if (bmpBorder != null) {
            canvasBMP.drawBitmap(bmpBorder, 0, 0, paintFrame);
        }

        if (io.type == 0) {
            // The full bar is built once, and onDraw crops it to the filled part instead of
            // rebuilding paths every frame.
            drawRoundRect(xLaserLeft, (int) y_scale_start, xlaserRight, (int) y_scale_end, defaultRadius, defaultRadius, paintLaserDeactive, canvasBMP);  //draw whole laser
            bmpActivebar = getActiveBarBitmap(xlaserRight - xLaserLeft, (int) (y_scale_end - y_scale_start), defaultRadius, defaultRadius);
        } else {
            drawRoundRect((float) x_scale_start, yLaserTop, (float) x_scale_end, yLaserBottom, defaultRadius, defaultRadius, paintLaserDeactive, canvasBMP);

            bmpActivebar=getActiveBarBitmap((int) (x_scale_end - x_scale_start),yLaserBottom - yLaserTop,defaultRadius,defaultRadius);
        }

        return bmp;
    }

    // rounded rectangle with quadratic corners, separate radius for the top and the bottom corners
    private void drawRoundRect(float left, float top, float right, float bottom, int radiusTop, int radiusBottom,
                               Paint paint, Canvas canvas) {
        // The path runs clockwise from the end of the top-left curve, and each quadTo uses the
        // rectangle's own corner as its control point. Radii are not clamped here; setSettings
        // caps defaultRadius at half the bar thickness before passing it in.
        Path path = new Path();
        path.moveTo(left + radiusTop, top);
        path.lineTo(right - radiusTop, top);
        path.quadTo(right, top, right, top + radiusTop);
        path.lineTo(right, bottom - radiusBottom);
        path.quadTo(right, bottom, right - radiusBottom, bottom);
        path.lineTo(left + radiusBottom, bottom);
        path.quadTo(left, bottom, left, bottom - radiusBottom);
        path.lineTo(left, top + radiusTop);
        path.quadTo(left, top, left + radiusTop, top);
        canvas.drawPath(path, paint);
    }

    /**
     * Returns null when either size is not positive or the bitmap cannot be allocated. It also
     * resets valueArea to the whole bitmap and valueArea2 to the bar's place in the view, which
     * onDraw then trims.
     */
    public Bitmap getActiveBarBitmap(int width, int height, int radiusX, int radiusY) {
        Bitmap bmp = null;
        if (width > 0 && height > 0) {
            valueArea.left = 0;
            valueArea.right = width;
            valueArea.bottom = height;
            valueArea.top = 0;

            // The destination starts at x_scale_start and yLaserTop, which setSettings sets in
            // both orientations.
            valueArea2.left = (int) x_scale_start;
            valueArea2.right = (int) (x_scale_start + width);
            valueArea2.bottom = yLaserTop + height;
            valueArea2.top = yLaserTop;

            try {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvasBMP = new Canvas(bmp);

                // rounded rectangle outline of the active bar
                Path oval = new Path();

                // This is the same outline as drawRoundRect, with radiusX for the top corners and
                // radiusY for the bottom ones, drawn from the bitmap's origin.
                float left = 0;
                float top = 0;
                float right = width;
                float bottom = height;
                oval.moveTo(left + radiusX, top);
                oval.lineTo(right - radiusX, top);
                oval.quadTo(right, top, right, top + radiusX);
                oval.lineTo(right, bottom - radiusY);
                oval.quadTo(right, bottom, right - radiusY, bottom);
                oval.lineTo(left + radiusY, bottom);
                oval.quadTo(left, bottom, left, bottom - radiusY);
                oval.lineTo(left, top + radiusX);
                oval.quadTo(left, top, left + radiusX, top);

                canvasBMP.drawPath(oval, paintLaserActive);  //draw actve laser

            } catch (OutOfMemoryError e) {
                return bmp;
            }
        }


        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);
        canvas.drawBitmap(bmpBackground, 0, 0, null);
        canvas.translate(0, 0);

        try {
            double rela;
            int valuePos;
            // Out-of-range values are clamped in the field itself, so a value outside
            // startValue..endValue stays at the limit until another value arrives.
            if (analogValue < io.startValue) {
                analogValue = io.startValue;
            } else if (analogValue > io.endValue) {
                analogValue = io.endValue;
            }

            if (io.type == 0) {
                // The vertical fill grows from the bottom. With range 0..255, scaleHeight 160,
                // y_scale_start 20 and dy_master 32, analogValue 51 gives rela 32 and valuePos
                // 128. The button top is then 20+128-16 = 132, and bar rows 128 to 160 are drawn
                // at view rows 148 to 180.
                rela = (analogValue - io.startValue) / valueRange * scaleHeight;
                valuePos = (int) (scaleHeight - rela);
                y_master = y_scale_start + valuePos - dy_master / 2.0;
                valueArea2.top = (int) (y_scale_start + valuePos);

                valueArea.top = valuePos;

            } else if (io.type == 1) {
                // The horizontal fill grows from the left. valuePos is the filled width, so bar
                // columns 0 to valuePos are copied, and the button is centered on that edge.
                rela = (analogValue - io.startValue) / valueRange * scaleWidth;
                valuePos = (int) rela;
                x_master = x_scale_start + valuePos - dx_master / 2.0;
                valueArea2.right = (int) (x_scale_start + valuePos);
                valueArea.right = valuePos;

            }

            if (io.type == 0 || io.type == 1) {
                if (bmpActivebar != null) {
                    canvas.drawBitmap(bmpActivebar, valueArea, valueArea2, null); //draw active bar
                }
                if (bmpButton != null) {
                    canvas.drawBitmap(bmpButton, (float) x_master, (float) y_master, null);  //draw master button
                }
            }

        } catch (Exception e) {
            // Any exception in the value drawing ends onDraw here, skipping the no-server icon and
            // the edit frame.
            return;
        }

        try {
            // A serverID below 1, such as the -1 set by clearServer, draws the no-server icon in
            // the top-left corner.
            if (io.serverID < 1) {
                canvas.drawBitmap(bitmap_no_server, 0, 0, paint);
            }

            if (ActivityMain.editMode) {
                // Selection is found by comparing this view's index in its parent RelativeLayout
                // with ActivityMain.selectedView.
                RelativeLayout rl = (RelativeLayout) getParent();
                int viewIndex = rl.indexOfChild(this);
                if (ActivityMain.selectedView == viewIndex) //RED BORDER FOR SELECTED VIEW
                {
                    paintFrame.setColor(Color.parseColor("#FF0000"));
                } else {
                    paintFrame.setColor(Color.parseColor("#FFFFFF"));
                }

                canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
                canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
                canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
            }
        } catch (Exception e) {
        }
    }

    //------------------------------------------------------------------------------------------------------

    long startClickTime;
    int defaultRadius;
    boolean clickDown = false;

    String infoCommand = "", infoCommandDisabled = "";

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: { //finger press down
                    // The press time serves both the tap test on ACTION_UP and the startMoveDelay
                    // hold-off for dragging.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (clickDown == false) {
                        clickDown = true;
                    }
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                }
                case MotionEvent.ACTION_UP: { //finger up
                    // Every release in edit mode writes the view's current position to the
                    // database, whether or not it moved.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase mDBManager = new ClassDatabase(context_);
                    mDBManager.updateSliderPosition(io.ID, getX(), getY());
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;
                    if (clickDuration < MAX_CLICK_DURATION) {
                        Class_IO_settings io_prop = new Class_IO_settings(context_);
                        io_prop.showDialogSliderSetting(this);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: //move
                    long currentTimeM = Calendar.getInstance().getTimeInMillis();
                    // Moves within startMoveDelay of the press are ignored, so a tap does not
                    // nudge the widget.
                    if ((currentTimeM - startClickTime) <= startMoveDelay) {
                        break;
                    }
                    // The new position is the finger's position in parent coordinates minus the
                    // grab offset x0, y0, snapped down to gridSize. For example, getX 100, event x
                    // 57, x0 10 and gridSize 20 give 147, which snaps to 140.
                    dX = getX() + event.getX();
                    dY = getY() + event.getY();

                    double dx = dX - x0;
                    double dy = dY - y0;

                    dX = ((int) (dx / ActivityMain.gridSize)) * ActivityMain.gridSize;
                    dY = ((int) (dy / ActivityMain.gridSize)) * ActivityMain.gridSize;
                    // The position is kept inside the parent's left, top and right edges. The
                    // right-edge value is snapped to the grid as well.
                    if (dX < 0) {
                        dX = 0;
                    }
                    if ((dX + getWidth()) > (((View) getParent()).getWidth())) {
                        dX = ((((View) getParent()).getWidth()) - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                    }
                    if (dY < 0) {
                        dY = 0;
                    }
                    // io.x and io.y change at once, while the database copy is written on
                    // ACTION_UP.
                    io.x = dX;
                    io.y = dY;
                    this.animate().x((float) dX).y((float) dY).setDuration(0).start();
                    break;
            }
            // Consuming the event and stopping SV_panels from intercepting keeps the parent from
            // taking over the drag.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
//-----------------PLAY MODE-------------------------------------------
        else {
            // While disabled, play-mode touches are still consumed but change nothing.
            if (isDisabled == false) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.x0 = event.getX();
                        this.y0 = event.getY();
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        if (io.type < 2) {
                            y0_master = y_master;
                            x0_master = x_master;

                            // A drag starts only when the press lands inside the button's
                            // rectangle. A press elsewhere on the track does not jump the button.
                            if ((x0 >= x_master) && (x0 <= (x_master + dx_master)) && (y0 >= y_master) && (y0 <= (y_master + dy_master))) {
                                moveMaster = true;
                            }
                        } else {
                            //rotation start, angle of the touch point around the view center
                            double dx = event.getX() - getWidth() / 2;
                            // For types 2 and above, the angle of the touch around the view center
                            // goes into startGonia. y is negated because screen y grows downward,
                            // and one of two offsets is added depending on which side of -1.57 the
                            // angle falls.
                            double dy = event.getY() - getHeight() / 2;
                            startGonia = (float) Math.atan2(-dy, dx);
                            if (startGonia > -1.57) startGonia = (float) (startGonia + 1.57);
                            else startGonia = (float) (startGonia + 7.85);
                            moveMaster = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The value is rounded to io.decimal places on every release, but it is
                        // sent only if a drag was in progress.
                        analogValue = PublicVoids.round(analogValue, io.decimal);
                        if (moveMaster) {
                            sendCommand();
                            moveMaster = false;
                            this.invalidate();
                        }
                        break;

                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (moveMaster) {
                            if (io.type == 0) {
                                // The button follows the finger's offset from the press point,
                                // then its center is clamped to the track. Reverse-mapping
                                // example: top 132 with dy_master 32 gives center 148, so (160 -
                                // 148 + 20) / 160 * 255 + 0 = 51, the value onDraw placed there.
                                y_master = y0_master + event.getY() - y0;
                                if (y_master + dy_master / 2 < y_scale_start) {
                                    y_master = y_scale_start - dy_master / 2;
                                } else if (y_master + dy_master / 2 > y_scale_start + scaleHeight) {
                                    y_master = y_scale_start + scaleHeight - dy_master / 2;
                                }

                                analogValue = (scaleHeight - (y_master + dy_master / 2) + y_scale_start) / scaleHeight * valueRange + io.startValue;
                                analogValue = PublicVoids.round(analogValue, io.decimal);
                                this.invalidate();
                                // For server types 1 and 3 the value is also sent during the drag,
                                // at most once every 100 ms, with startClickTime reused as the
                                // time of the last send. Other types send only on release.
                                if ((servertype == 1 || servertype == 3)) {
                                    long currentTimeM = Calendar.getInstance().getTimeInMillis();
                                    if (currentTimeM > (startClickTime + 100)) {
                                        sendCommand();
                                        startClickTime = Calendar.getInstance().getTimeInMillis();
                                    }
                                }
                            }

                            //If horizontal
                            else if (io.type == 1) {
                                // The horizontal fraction is the button center minus x_scale_start
                                // over scaleWidth. For example, a center at x_scale_start +
                                // scaleWidth/4 with range 0..200 gives 50.
                                x_master = x0_master + event.getX() - x0;
                                if (x_master + dx_master / 2 < x_scale_start) {
                                    x_master = x_scale_start - dx_master / 2;
                                } else if (x_master + dx_master / 2 > x_scale_start + scaleWidth) {
                                    x_master = x_scale_start + scaleWidth - dx_master / 2;
                                }

                                analogValue = (x_master + dx_master / 2 - x_scale_start) / scaleWidth * valueRange + io.startValue;
                                analogValue = PublicVoids.round(analogValue, io.decimal);
                                this.invalidate();

                                if ((servertype == 1 | servertype == 3)) {
                                    long currentTimeM = Calendar.getInstance().getTimeInMillis();
                                    if (currentTimeM > (startClickTime + 100)) {
                                        sendCommand();
                                        startClickTime = Calendar.getInstance().getTimeInMillis();
                                    }
                                }

                            }
                        }
                        break;
                    }
                }
            }

            // A hidden widget returns false so the touch can reach views beneath it.
            if (isHidden) {
                return false;
            } else {
                ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }

    }

    /**
     * Reads the disable pin as an int. disabledPinMode -1 gives 0, and disabledServertype 4 always
     * reads analog virtual memory. Otherwise pin modes 0, 1 and 2 read the digital pin, digital
     * virtual memory or analog virtual memory, and any other mode gives 0. Fractions are
     * truncated.
     */
    private int getDisabledValue() {
        double result = 0;
        if (io.disabledPinMode == -1) {
            result = 0;
        } else if (this.disabledServertype == 4) {
            result = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin, io.disabledServerID);
        } else {
            switch (io.disabledPinMode) {
                case 0:
                    result = ActivityMain.getArduinoDigitalPinValue(io.disabledPin, io.disabledServerID);
                    break;
                case 1:
                    result = ActivityMain.getArduinoDigitalVirtualMemoryValue(io.disabledPin, io.disabledServerID);
                    break;

                case 2:
                    result = ActivityMain.getArduinoAnalogVirtualmemoryValue(io.disabledPin, io.disabledServerID);
                    break;
            }
        }

        return (int) result;
    }

    //! **************************** LIFEPULSE **************************************
    @Override
    public void lifePulse() {

        if (moveMaster) return;
        double val;

        val = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        // A changed value repaints unless it equals 0.0000001, which is skipped. analogValueOld is
        // set to the current analogValue either way.
        if (val != analogValue) {
            if (val != 0.0000001) {
                analogValue = val;
                this.invalidate();
            }
            analogValueOld = analogValue;

        }
        val = ActivityMain.getPinValue(io.disabledServerID, io.disabledPinMode, io.disabledPin);

        // The disable pin is handled only when its value changes. 1 disables touch, 2 hides the
        // widget, and anything else clears both, so the two states never hold together.
        if (val != disabledValueOld) {
            disabledValueOld = val;
            if (val == 1) {
                isDisabled = true;
            } else {
                isDisabled = false;
            }

            if (val == 2) {
                isHidden = true;
            } else {
                isHidden = false;
            }

            if (isHidden & (!ActivityMain.editMode)) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }

            this.invalidate();
        }
    }

    @Override
    public void onDelete() {
        // The database row is deleted before the view is removed. Any exception, such as a null
        // parent, silently stops what is left.
        try {
            ClassDatabase mDBManager = new ClassDatabase(context_);
            mDBManager.deleteSlider(io.ID);
            RelativeLayout rl = (RelativeLayout) this.getParent();
            rl.removeView(this);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Sends analogValue according to io.pinMode. Modes 300, 500 and 1002 send it rounded to a
     * whole number, so 50.6 becomes 51. Modes 100 and 1001 send it unrounded with a string
     * formatted to io.decimal places. Any other mode sends nothing, but analogValueOld is still
     * updated.
     */
    private void sendCommand() {

        String valueStr;
        switch (io.pinMode) {
            case 100:
                valueStr = PublicVoids.getNumberFormat(analogValue, io.decimal);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, analogValue, valueStr);
                break;
            case 300:
            case 500:
                double valueD = Math.round(analogValue);
                valueStr = ActivityMain.doubleToString(valueD);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, valueD, valueStr);
                break;
            case 1002:
                valueD = Math.round(analogValue);
                valueStr = ActivityMain.doubleToString(valueD);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, valueD, valueStr);
                break;
            case 1001:
                valueStr = PublicVoids.getNumberFormat(analogValue, io.decimal);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, analogValue, valueStr);
                break;
        }

        analogValueOld = analogValue;
    }

    @Override
    public void onConnect() {
        // After a connect, readPWM lets getInfoCommand include the pin-mode-500 read command once
        // more, and analogValueOld returns to 0.
        super.onConnect();
        readPWM = true;
        analogValueOld = 0.0;
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID_, int serverType) {
        // Collects read commands for one server. It adds the value pin's command when io.serverID
        // matches (for pin mode 500 only while readPWM is set) and the disable pin's command when
        // io.disabledServerID matches; both may match the same server. Returns null instead of an
        // empty list.
        ArrayList<String> list = new ArrayList<>();
        if (serverID_ == io.serverID) {
            if (infoCommand.length() > 0) {
                if (io.pinMode == 500) {
                    if (readPWM) {
                        list.add(infoCommand);
                        readPWM = false;
                    }
                } else list.add(infoCommand);
            }
        }
        if (serverID_ == io.disabledServerID) {
            if (infoCommandDisabled.length() > 0) {
                list.add(infoCommandDisabled);
            }
        }
        if (list.size() > 0) return list;
        else return null;
    }

    @Override
    public boolean clearServer(int serverID_, int programID) {
        // If this widget uses the server, its serverID becomes -1 in memory and in the database.
        // With programID 0 the widget stays and false is returned. Otherwise the record is
        // deleted, the view is removed through onDelete, and true is returned. Other servers
        // return false with nothing changed.
        if (serverID_ == io.serverID) {
            io.serverID = -1;

            ClassDatabase mDBManager = new ClassDatabase(context_);
            mDBManager.clearSliderServerID(io.ID);
            if (programID == 0) {
                mDBManager.clearSliderServerID(io.ID);
                return false;
            } else {
                mDBManager.deleteSlider(io.ID);
                onDelete();
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveToPanel(ClassDatabase DB) {
        // Builds a new component from this one's geometry, colors, value range, bitmaps and text
        // fields, with literal values in the other positions, and inserts it through DB. The local
        // io shadows the field.
        ClassComponentSlider io = new ClassComponentSlider(-1, 0, 0, this.io.type, 0, 0, this.io.x, this.io.y, this.io.sizeX,
                this.io.sizeY, this.io.routeLength, this.io.routeX, this.io.routeY, this.io.routeWidth, this.io.routeColorDeactive,
                this.io.routeColorActive, this.io.buttonDX, this.io.startValue, this.io.endValue, this.io.symbol, this.io.decimal,
                this.io.backgroundBmp, this.io.buttonBmp, this.io.smsCommand, this.io.referenceState, this.io.referenceText, this.io.description,
                -1, 0, this.io.viewOrder, 1);
        DB.insertSlider(io);
    }

    @Override
    public void setViewOrder(int v, ClassDatabase mDBManager) {
        // The in-memory order is set first, then saved under this widget's database ID.
        this.io.viewOrder = v;
        mDBManager.updateSlider_viewOrder(this.io.ID, this.io.viewOrder);
    }

    @Override
    public View cloneOfWidget(ClassDatabase mDBManager) {
        try {
            // The clone is moved to the active panel and inserted. A view is returned only when
            // insertSlider gives a positive ID, and that ID is copied into the clone so the new
            // view edits its own row. Otherwise, or if cloning fails, null is returned.
            ClassComponentSlider object1 = (ClassComponentSlider) io.clone();
            object1.panelID = ActivityMain.getActivePanelID();
            long newItemID = mDBManager.insertSlider(object1);
            if (newItemID > 0) {
                object1.ID = (int) newItemID;
                return new CustomView_slider(context_, object1);
            }
        } catch (CloneNotSupportedException e) {
            return null;
        }
        return null;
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
        // Opens the same dialog as a short tap in edit mode.
        Class_IO_settings Class_IO_settings = new Class_IO_settings(context_);
        Class_IO_settings.showDialogSliderSetting(this);
    }

    @Override
    public int getType() {
        return 2100;
    }
}
