/*
 * Draws and drives an analog output control in one of three shapes, chosen by io.type: a vertical
 * slider (0), a horizontal slider (1) or a rotary knob (2). setSettings turns the component's
 * stored settings into pixel geometry and scaled bitmaps. It then calls getbackground, which bakes
 * the static frame and scale into one bitmap and creates the paints that onDraw reuses, so
 * setSettings must run before the first draw. In run mode, touches move the needle, map its
 * position to analogValue within io.startValue..io.endValue, and hand the value to
 * ActivityMain.setPinValue through sendCommand; lifePulse pulls the pin's value back in whenever
 * no drag is active. In edit mode the same touch handler drags the whole view on a grid, saves the
 * position through ClassDatabase and opens the settings dialog on a short press.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ViewConstructor")
public class CustomView_analog_output_400 extends CustomView_base implements View.OnClickListener {
    /**
     * The stored component whose fields drive every layout, drawing and command decision here.
     * This class writes back its x, y, viewOrder and serverID.
     */
    public ClassComponentAnalogOutput io;
    /**
     * Drawn at the top-left corner whenever io.serverID is below 1; setSettings rescales it to a
     * quarter of the frame's shorter side.
     */
    private Bitmap bitmap_no_server;

    /**
     * One color table per look; setSettings picks one by io.border, with border 5 reusing
     * colorSet2, and getbackground and drawBackgroundScale read entries by position.
     */
    private String[] colorSet0 = {"#000000", "#FF4000", "#424242", "#1C1C1C", "#000000", "#000000"};
    private String[] colorSet1 = {"#CED8F6", "#FF4000", "#BCCBF0", "#FFFFFF", "#CED8F6", "#CED8F6"};
    private String[] colorSet2 = {"#CED8F6", "#36BAFC", "#BCCBF0", "#FFFFFF", "#CED8F6", "#CED8F6"};
    private String[] colorSet3 = {"#CEF6CE", "#00FF00", "#BCCBF0", "#FFFFFF", "#CEF6CE", "#CEF6CE"};
    private String[] colorSet4 = {"#F8ECE0", "#FF4000", "#BCCBF0", "#FFFFFF", "#F8ECE0", "#F8ECE0"};
    private String[] colorSet = colorSet0;            //  {text,laser,scale line small,scale line medium,scale line big,text}
    /**
     * Value text colors for the knob, indexed directly by io.border, so there is one entry for
     * each border value 0 to 5.
     */
    String[] volumeTextColor = {"#0B0B3B", "#0B0B3B", "#0B0B3B", "#0A2A0A", "#3B0B0B", "#0B0B3B"};

    /**
     * Lit and unlit images for one indicator segment, used by the vertical slider's column and the
     * knob's ring; setSettings scales both to effeDX by effeDY.
     */
    private Bitmap bitmapEffeON, bitmapEffeOFF;
    /**
     * bitmapNeedle is the draggable part scaled to dx_master by dy_master, bmpBorder the frame
     * scaled to DX by DY, and bmpBackground the composed result of getbackground that onDraw
     * paints first on every frame.
     */
    private Bitmap bitmapNeedle, bmpBackground, bmpBorder;
    /**
     * Touch-down point (x0, y0) shared by both modes, and in edit mode the snapped new view
     * position (dX, dY).
     */
    private double x0, dX, y0, dY;
    /**
     * Frame size in pixels from which all other geometry is derived; it also becomes the layout
     * size unless that falls below the minimum view size.
     */
    private int DX, DY;
    /**
     * Needle size, its current top-left corner, and the corner saved at touch-down that slider
     * drags are measured from.
     */
    private double dx_master, dy_master, x_master, y_master, x0_master, y0_master;
    /**
     * Vertical slider scale geometry: tick x, label x, track length and the track's top and bottom
     * y; y_scale_end is always y_scale_start plus scaleHeight.
     */
    private double x_scale, x_scale_text, scaleHeight, y_scale_start, y_scale_end;
    /**
     * Track start x and length for the horizontal slider.
     */
    private double x_scale_start, scaleWidth;
    /**
     * Edges of the filled level bar: x edges for the vertical slider, y edges for the horizontal
     * one.
     */
    private int xLaserLeft, xlaserRight, yLaserTop, yLaserBottom;
    /**
     * Subtracted from the bottom of the vertical level bar.
     */
    private int laserCorrection;
    /**
     * Value readout text size in pixels, set in setSettings and applied to paint in getbackground.
     */
    private double valueTextSize;
    /**
     * Used for database access and dialogs; only the second constructor stores it.
     */
    private Context context_;
    /**
     * Created by getbackground and reused by onDraw: paint for the value text and server icon,
     * paintFrame for the border and edit-mode outline, paintLaser for the level bar or arc.
     */
    Paint paint, paintFrame, paintLaser;
    /**
     * Square arc bounds centred on the origin, used by onDraw after it translates the canvas to
     * the view centre.
     */
    RectF laserRect;
    /**
     * Set on edit-mode touch-down and cleared on release.
     */
    boolean clickDown = false;

    /**
     * Places the view at io's stored position and registers the click listener, but stores no
     * context and builds no bitmaps or paints; setSettings has to run before this view can draw
     * anything.
     */
    public CustomView_analog_output_400(Context context, AttributeSet attrs, ClassComponentAnalogOutput io_) {
        super(context, attrs);
        this.setClickable(true);
        this.setOnClickListener(this);
        io = io_;
        this.setX((float) io.x);
        this.setY((float) io.y);
    }

    /**
     * Stores the context and decodes the no-server icon before setSettings, since setSettings
     * rescales that icon, then builds all geometry and bitmaps.
     */
    public CustomView_analog_output_400(Context context, ClassComponentAnalogOutput io_) {
        super(context);
        this.setClickable(true);
        this.setOnClickListener(this);
        context_ = context;
        io = io_;
        bitmap_no_server = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_server_error);
        setSettings();
    }

    /**
     * Rebuilds everything derived from io in a fixed order: flags and value range, the bitmap set
     * for the border, type, scale, text and effe combination, pixel geometry, scaled bitmaps,
     * layout size and finally the background. Geometry must be done before scaling, and scaling
     * before getbackground, because each step reads the previous one's fields.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setSettings() {
        this.setX((float) io.x);
        this.setY((float) io.y);
        Resources res = getResources();

        // With convert set to 1, values for a pinMode 0 output are rescaled to 0..255 before
        // sending.
        if (io.convert == 1) autoConvert = true;
        else autoConvert = false;
        // With hideEffe set, the indicator segments are not drawn and the vertical slider switches
        // to its narrow frames and needle position.
        if (io.hideEffe == 1) hideEffe = true;
        else hideEffe = false;

        // Cached span for value-to-pixel mapping; if io.endValue equals io.startValue, the
        // divisions that use it produce infinity or NaN.
        valueRange = io.endValue - io.startValue;

        // Cleared first so that a border outside 0..5, or a type outside 0..2, leaves no frame;
        // the needle and effe bitmaps are not cleared here and keep whatever a previous call
        // loaded.
        bmpBorder = null;
        // io.border picks the color set and drawable family, and within each case io.type picks
        // the horizontal, vertical or knob images. Decodes inside try blocks turn OutOfMemoryError
        // into a null field, and the scaling steps further down skip null fields.
        switch (io.border) {
            case 0:
                colorSet = colorSet0;
                if (io.type == 1) {
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_0);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    // The horizontal frame depends only on hideText; showScale and hideEffe do not
                    // change it.
                    if (io.hideText == 1) try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_0_no_text);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    else
                        try {
                            bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_0);
                        } catch (OutOfMemoryError e) {
                            bmpBorder = null;
                        }
                } else if (io.type == 0) { //vertical slider
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_0);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }

                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }

                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                    // Each border has four vertical frame variants: with or without scale, with or
                    // without text. Each of these comes in a full version, or a mini version when
                    // hideEffe is set.
                    if (io.showScale == 1) {
                        if (io.hideText == 1) {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0_mini_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }


                        } else {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_0_mini_with_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                        }
                    } else if (io.hideText == 1) {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0_mini_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }

                    } else {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_0_mini_with_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }

                    }
                } else if (io.type == 2) { //volume
                    // The knob uses one frame per border, whatever showScale or hideText say.
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_gray_dark);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_gray);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                }
                break;
            // Cases 1 to 4 follow the same branch layout as case 0, each with its own color set
            // and numbered drawables.
            case 1:
                colorSet = colorSet1;
                if (io.type == 1) {
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_1);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    if (io.hideText == 1) try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_1_no_text);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    else
                        try {
                            bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_1);
                        } catch (OutOfMemoryError e) {
                            bmpBorder = null;
                        }
                } else if (io.type == 0) { //vertical slider
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_1);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }

                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_1);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                    if (io.showScale == 1) {
                        if (io.hideText == 1) {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1_mini_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }


                        } else {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_1_mini_with_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                        }
                    } else if (io.hideText == 1) {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1_mini_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }

                    } else {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_1_mini_with_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }

                    }

                } else if (io.type == 2) { //volume
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_gray_dark);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_gray_dark);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                }
                break;
            case 2:
                colorSet = colorSet2;
                if (io.type == 1) {
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_2);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    if (io.hideText == 1) try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_2_no_text);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    else
                        try {
                            bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_2);
                        } catch (OutOfMemoryError e) {
                            bmpBorder = null;
                        }
                } else if (io.type == 0) { //vertical slider
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_2);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }

                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_2);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }

                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                    if (io.showScale == 1) {
                        if (io.hideText == 1) {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2_mini_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }


                        } else {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_2_mini_with_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                        }
                    } else if (io.hideText == 1) {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2_mini_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }

                    } else {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_2_mini_with_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                    }


                } else if (io.type == 2) { //volume
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_blue);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_blue);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_2);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                }
                break;
            case 3:
                colorSet = colorSet3;
                if (io.type == 1) {
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_3);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    if (io.hideText == 1) try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_3_no_text);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    else
                        try {
                            bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_3);
                        } catch (OutOfMemoryError e) {
                            bmpBorder = null;
                        }
                } else if (io.type == 0) { //vertical slider
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_3);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }

                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_3);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                    if (io.showScale == 1) {
                        if (io.hideText == 1) {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3_mini_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }


                        } else {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_3_mini_with_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                        }
                    } else if (io.hideText == 1) {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3_mini_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                    } else {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_3_mini_with_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                    }


                } else if (io.type == 2) { //volume
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_green);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_green);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_3);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                }
                break;
            case 4:
                colorSet = colorSet4;
                if (io.type == 1) {
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_4);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    if (io.hideText == 1) try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_4_no_text);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    else
                        try {
                            bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_4);
                        } catch (OutOfMemoryError e) {
                            bmpBorder = null;
                        }
                } else if (io.type == 0) { //vertical slider
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_4);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }

                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_4);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                    if (io.showScale == 1) {
                        if (io.hideText == 1) {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4_mini_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }


                        } else {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_4_mini_with_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                        }
                    } else if (io.hideText == 1) {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4_mini_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                    } else {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_4_mini_with_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                    }


                } else if (io.type == 2) { //volume
                    bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_red);
                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_red);
                    bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_4);
                    bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_red);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_red);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_4);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }
                }
                break;
            case 5:
                // Border 5 reuses colorSet2 and, for both sliders, the border 2 needle and
                // indicator images, but has its own frames.
                colorSet = colorSet2;
                if (io.type == 1) {
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_hor_2);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    if (io.hideText == 1) try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_5_no_text);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    else
                        try {
                            bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_hor_5_old_no_text);
                        } catch (OutOfMemoryError e) {
                            bmpBorder = null;
                        }
                } else if (io.type == 0) { //vertical slider
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.icon_ao_button_2);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }

                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_on_2);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }

                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.regulator_effe_off);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }

                    if (io.showScale == 1) {
                        if (io.hideText == 1) {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear_mini_no_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                        } else {
                            if (!hideEffe)
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                            else
                                try {
                                    bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_scale_ver_clear_mini_with_text);
                                } catch (OutOfMemoryError e) {
                                    bmpBorder = null;
                                }
                        }
                    } else if (io.hideText == 1) {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear_mini_no_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                    } else {
                        if (!hideEffe)
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                        else
                            try {
                                bmpBorder = BitmapFactory.decodeResource(res, R.drawable.icon_ao_slider_ver_clear_mini_with_text);
                            } catch (OutOfMemoryError e) {
                                bmpBorder = null;
                            }
                    }

                } else if (io.type == 2) { //volume
                    // onDraw never draws the knob's ring of segments for border 5, whatever
                    // hideEffe says.
                    try {
                        bitmapNeedle = BitmapFactory.decodeResource(res, R.drawable.volume_button_gray_dark);
                    } catch (OutOfMemoryError e) {
                        bitmapNeedle = null;
                    }
                    try {
                        bmpBorder = BitmapFactory.decodeResource(res, R.drawable.volume_frame_clear);
                    } catch (OutOfMemoryError e) {
                        bmpBorder = null;
                    }
                    try {
                        bitmapEffeON = BitmapFactory.decodeResource(res, R.drawable.volume_effe_on_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeON = null;
                    }
                    try {
                        bitmapEffeOFF = BitmapFactory.decodeResource(res, R.drawable.volume_effe_off_0);
                    } catch (OutOfMemoryError e) {
                        bitmapEffeOFF = null;
                    }
                }
                break;
        }

        // The server type decides later whether values are sent during a drag (types 1 and 3) or
        // only at release.
        ClassDatabase db = new ClassDatabase(context_);
        servertype = db.getServerType(io.serverID);
//values to zoom
        if (io.type == 0) {     //vertical slider


            // The vertical slider is sized from its height: io.sizeX becomes DY, clamped to at
            // least 100, and every other value is a fraction of DY. For DY = 300: needle 50 px,
            // x_master = 55.8 - 25 = 30.8, DX = 90, and the level bar runs from x 52 to 58.
            DY = io.sizeX;
            if (DY < 100) DY = 100;
            // DY / 6 is integer division before widening, so DY = 310 gives 51, not 51.67.
            dx_master = DY / 6;
            x_master = DY * 0.186- dx_master / 2;      //x position of the needle button
            x_scale = DY * 0.28;                        //x position of the scale lines
            // Frame width for the full layout with the indicator column; the branches below
            // replace it for the mini and scale layouts.
            DX = (int) (DY / 3.333);                    //frame dx
            xLaserLeft = (int) (DY * 0.186 - DY * 0.01);
            xlaserRight = (int) (DY * 0.186 + DY * 0.01);
            x_scale_text = DY * 0.36;

            // With the indicator column hidden, the needle, bar and scale move left to 0.115 DY.
            // The frame narrows to DY/4.31, or 0.49 DY with a scale; for DY = 300 that gives DX 69
            // or 147.
            if (hideEffe) {
                DX = (int) (DY / 4.31);     //hide the effe and show the button only
                if (io.showScale == 1) DX = (int) (0.49 * DY);
                x_master = DY * 0.115 - dx_master / 2;      //x position of the needle button
                x_scale = DY * 0.21;                        //x position of the scale lines
                xLaserLeft = (int) (DY * 0.115 - DY * 0.01);
                xlaserRight = (int) (DY * 0.115 + DY * 0.01);
                x_scale_text = DY * 0.29;

            } else {
                // With both indicators and scale shown the frame widens to 0.552 DY, e.g. 165 for
                // DY = 300.
                if (io.showScale == 1) DX = (int) (0.552 * DY);
            }


//y zoomed
            dy_master = dx_master;                                 //the needle frame y
            // Without the value text above it, the track starts higher and is longer: 0.12 to 0.88
            // of DY, against 0.19 to 0.89 with text. For DY = 300 that is 36..264 against 57..267.
            if (io.hideText == 1) {
                scaleHeight = DY * 0.76;
                y_scale_start = DY * 0.12;
            } else {
                scaleHeight = DY * 0.7;                               //scale height
                y_scale_start = DY * 0.19;
            }
            y_scale_end = y_scale_start + scaleHeight;


            // The vertical level bar runs exactly to the track end.
            laserCorrection = 0;


            double textScale;
            // The value text is a little larger when a scale is shown: 24 px against 21 px for DY
            // = 300.
            if (io.showScale == 1) textScale = 0.08;
            else textScale = 0.07;
            valueTextSize = DY * textScale;


            // The indicator column sits at x = 0.032 DY with segments 0.05 DY wide and 0.028 DY
            // tall, e.g. x 9, 15 by 8 px for DY = 300.
            effeX = (int) (DY * 0.032);
            effeDX = (int) (DY * 0.05);
            effeDY = (int) (DY * 0.028);
            // Text is centre-aligned for this type, so half the frame width centres it.
            textXpos = DX * 0.5;
            textYpos = DY * 0.09;
            setValueArea_Y = y_scale_start - dy_master / 2;
        } else if (io.type == 1) {  //horizontal slider

            // The horizontal slider is sized from its width: io.sizeX becomes DX and DY follows
            // it.
            DX = io.sizeX;
            if (DY < 100) DY = 100;
            // Without text the needle fills 80 % of the height and is centred at 0.51 DY. For DX =
            // 480: DY = 100, needle 80 px, y_master = 51 - 40 = 11, bar rows 47 to 54.
            if (io.hideText == 1) {
                DY = (int) (DX / 4.76);
                dy_master = DY / 1.25;
                y_master = DY * 0.51 - dy_master / 2;
                yLaserTop = (int) (DY * 0.51 - DY * 0.035);  //top of the laser
                yLaserBottom = (int) (DY * 0.51 + DY * 0.035); //bottom of the laser
            } else {
                // With text, the needle is half the height (integer division) and sits lower, at
                // 0.65 DY, leaving room for the value above it. For DX = 400: DY = 120, needle 60
                // px, y_master = 78 - 30 = 48, bar rows 74 to 81.
                DY = (int) (DX / 3.33);
                dy_master = DY / 2;     //the needle frame y
                y_master = DY * 0.65 - dy_master / 2;
                yLaserTop = (int) (DY * 0.65 - DY * 0.028);  //top of the laser
                yLaserBottom = (int) (DY * 0.65 + DY * 0.028); //bottom of the laser
            }


            // The needle is square, and the track covers 76 % of the width starting at 12.5 %; a
            // 400 px frame gives a track from 50 to 354.
            dx_master = dy_master;                           //needle frame
            scaleWidth = DX * 0.76;
            x_scale_start = DX * 0.125;
            laserCorrection = (int) (dx_master * 0.06);

            // The text is right-aligned so it ends at 95 % of the width, with its baseline at 0.28
            // DY.
            valueTextSize = DY * 0.25;
            textXpos = DX * 0.95;
            textYpos = DY * 0.28;
            setValueArea_Y = textYpos + valueTextSize;

        } else if (io.type == 2) {  //volume
            // The knob is a square of side io.sizeX, and its needle image covers 73.2 % of that.
            // For 200 px: needle 146.4 px, ring segments 3 by 11 px.
            DX = io.sizeX;
            if (DY < 100) DY = 100;
            DY = io.sizeX;

            dy_master = DX * 0.732;
            y_master = DY * 0.65 - dy_master / 2;

            dx_master = dy_master;                           //needle frame
            scaleWidth = DX * 0.76;
            x_scale_start = DX * 0.12;
            yLaserTop = (int) (DY * 0.65 - dy_master / 13);
            yLaserBottom = (int) (DY * 0.65 + dy_master / 13);
            laserCorrection = (int) (dy_master * 0.06);

            valueTextSize = DY * 0.12;
            effeY = (int) (DY * 0.035);
            effeDX = (int) (DY * 0.019);                    //width of one effe
            effeDY = (int) (DY * 0.059);                  //height of one effe
            // In showEffe2 only the final end-position segment is drawn at effeX; the 30 ring
            // segments are drawn at x 0.
            effeX = -(effeDX / 2);
            // onDraw draws the knob text after translating to the centre with centre alignment, so
            // x 0 centres it and the baseline sits 0.275 DY below the centre, e.g. 55 px for 200.
            textXpos = 0;
            textYpos = DY / 2 * 0.55;
            setValueArea_Y = textYpos + valueTextSize;

        }

        // createScaledBitmap rejects a zero width or height, so each size used for scaling is
        // raised to at least 1 pixel.
        if (dx_master == 0) dx_master = 1;
        if (dy_master == 0) dy_master = 1;
        if (effeDX == 0) effeDX = 1;
        if (effeDY == 0) effeDY = 1;


        // Each scaled copy replaces the decoded image, and an out-of-memory failure drops that
        // bitmap instead of aborting setup.
        if (bitmapNeedle != null) {
            try {
                bitmapNeedle = Bitmap.createScaledBitmap(bitmapNeedle, (int) dx_master, (int) dy_master, false);
                bmpBackground = getbackground();
            } catch (OutOfMemoryError e) {
                bitmapNeedle = null;
            }
        }
        if (bitmapEffeON != null) {
            try {
                bitmapEffeON = Bitmap.createScaledBitmap(bitmapEffeON, effeDX, effeDY, false);
            } catch (OutOfMemoryError e) {
                bitmapEffeON = null;
            }
        }
        if (bitmapEffeOFF != null) {
            try {
                bitmapEffeOFF = Bitmap.createScaledBitmap(bitmapEffeOFF, effeDX, effeDY, false);
            } catch (OutOfMemoryError e) {
                bitmapEffeOFF = null;
            }
        }
        if (bmpBorder != null) {
            try {
                bmpBorder = Bitmap.createScaledBitmap(bmpBorder, DX, DY, false);
            } catch (OutOfMemoryError e) {
                bmpBorder = null;
            }
        }

        // The view is never smaller than ActivityMain's minimum size, while the bitmaps keep the
        // DX by DY size. drawFrame is set when either side ends up exactly at that minimum.
        int dxView = DX;
        int dyView = DY;
        if (dxView < ActivityMain.minViewDX) dxView = ActivityMain.minViewDX;
        if (dyView < ActivityMain.minViewDY) dyView = ActivityMain.minViewDY;
        this.setLayoutParams(new RelativeLayout.LayoutParams(dxView, dyView));
        if (dxView == ActivityMain.minViewDX || dyView == ActivityMain.minViewDY)
            drawFrame = true;
        else drawFrame = false;

        int serverLogoSize;
        // A quarter of the shorter side, e.g. 22 px for a 90 by 300 frame.
        if (DX > DY) serverLogoSize = DY / 4;
        else serverLogoSize = DX / 4;
        try {
            bitmap_no_server = Bitmap.createScaledBitmap(bitmap_no_server, serverLogoSize, serverLogoSize, false);
        } catch (OutOfMemoryError e) {
            bitmap_no_server = null;
        }


        // The final background build; on out-of-memory the shared placeholder bitmap is drawn
        // instead, so onDraw still has a background.
        try {
            bmpBackground = getbackground();
        } catch (OutOfMemoryError e) {
            bmpBackground = ActivityMain.bitmapOutOfMemory;
        }


        // Unit text appended after every value readout.
        if (io.symbol.length() > 0) symbolText = io.symbol;
        else symbolText = "";

    }

    /**
     * Builds a fresh DX by DY bitmap holding the frame and, for a vertical slider with a scale,
     * its ticks and labels. It also recreates paint, paintFrame, paintLaser and laserRect, which
     * onDraw relies on, so each setSettings call refreshes them as a side effect.
     */
    public Bitmap getbackground() {
        Bitmap bitmapFinal = Bitmap.createBitmap(DX, DY, Bitmap.Config.ARGB_8888);
        paintFrame = new Paint();
        // Edit-mode outline width, converted from dp to pixels; onDraw switches its color between
        // red and white for selection.
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setColor(Color.parseColor("#FFFFFF"));

        paintLaser = new Paint();
        // The knob shows its level as an arc outline, the sliders as filled rectangles.
        if (io.type == 2) paintLaser.setStyle(Paint.Style.STROKE);
        else paintLaser.setStyle(Paint.Style.FILL);
        paintLaser.setAntiAlias(true);
        paintLaser.setColor(Color.parseColor(colorSet[1]));

        laserRect = new RectF();
        // The arc extends 37.5 % of DX each way from the centre, e.g. a square from -75 to 75 for
        // a 200 px knob.
        double dax = DX * (0.375);
        laserRect.set((float) -dax, (float) -dax, (float) dax, (float) dax);

        // The stroke width only affects the knob's arc, since slider bars are filled.
        paintLaser.setStrokeWidth((float) (DX * 0.018));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Horizontal slider text ends at textXpos; the others are centred on it.
        if (io.type == 1) paint.setTextAlign(Paint.Align.RIGHT);
        else paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize((float) valueTextSize);

        // Sliders take their text color from the border's color set, and the knob takes it from
        // volumeTextColor at the border index.
        if (io.type < 2) paint.setColor(Color.parseColor(colorSet[0]));
        else paint.setColor(Color.parseColor(volumeTextColor[io.border]));

        Canvas c = new Canvas(bitmapFinal);
        if (bmpBorder != null) c.drawBitmap(bmpBorder, 0, 0, paintFrame);

        if (io.type == 0 & io.showScale == 1) drawBackgroundScale(c);

        return bitmapFinal;
    }

    /**
     * Draws four passes onto the background canvas, each starting at the track bottom with
     * io.startValue and stepping upward: small ticks every minDiv, medium every middleDiv, large
     * every maxDiv, and number labels every textDiv. A pass runs only when its division is above
     * zero and stops once the value passes io.endValue. Example: a 210 px track, range 0..100 and
     * minDiv 10 give a 21 px step and 11 small ticks.
     */
    public void drawBackgroundScale(Canvas c) {
        Paint paintLine = new Paint();
        paintLine.setAntiAlias(true);
        // Small ticks keep the default stroke width of a new Paint.
        double scaleStorke = paintLine.getStrokeWidth();

        c.translate(0, 0);

        Rect textbounds = new Rect();
        paintLine.getTextBounds("TEST", 0, 4, textbounds);
        // Half the text height is added to each label's y, so the label's middle, not its
        // baseline, lines up with its tick.
        double textHeightDiv2 = textbounds.height() / 2;
        paintLine.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        // Labels are a tenth of the frame width, using integer division.
        paintLine.setTextSize(DX / 10);
        paintLine.setTextAlign(Paint.Align.LEFT);


        // draw line- scale ---------------------------
        double lineLengthSmall = DX / 15;
        // Tick lengths grow from DX/15 to DX/10 to DX/8, all integer division, e.g. 11, 16 and 20
        // px for DX = 165.
        double value = io.startValue;
        // Pixels per division: the track length times the division's share of the range.
        double divValue = ((scaleHeight * io.minDiv) / (io.endValue - io.startValue));
        double y = (y_scale_start + scaleHeight);
        if (io.minDiv > 0)
            while (value <= io.endValue) {
                paintLine.setColor(Color.parseColor(colorSet[2]));
                paintLine.setStrokeWidth((float) scaleStorke);
                c.drawLine((float) x_scale, (float) y, (float) (x_scale + lineLengthSmall), (float) y, paintLine);
                value += io.minDiv;
                y = (float) (y - divValue);
            }


        double lineLengthMedium = DX / 10;
        value = io.startValue;
        // Medium ticks use colorSet[3] and a 1 px stroke.
        divValue = (float) ((scaleHeight * io.middleDiv) / (io.endValue - io.startValue));
        y = (float) (y_scale_start + scaleHeight);
        if (io.middleDiv > 0)
            while (value <= io.endValue) {
                paintLine.setColor(Color.parseColor(colorSet[3]));
                paintLine.setStrokeWidth(1);
                c.drawLine((float) x_scale, (float) y, (float) (x_scale + lineLengthMedium), (float) y, paintLine);
                value += io.middleDiv;
                y -= divValue;
            }


        double lineLengthBig = DX / 8;
        value = io.startValue;
        // Large ticks use colorSet[4] and a 2 dp stroke, so they stand out over the smaller ones
        // drawn at the same positions.
        divValue = (float) ((scaleHeight * io.maxDiv) / (io.endValue - io.startValue));
        y = (float) (y_scale_start + scaleHeight);
        if (io.maxDiv > 0)
            while (value <= io.endValue) {
                paintLine.setColor(Color.parseColor(colorSet[4]));
                paintLine.setStrokeWidth(PublicVoids.dpToPx(2));
                c.drawLine((float) x_scale, (float) y, (float) (x_scale + lineLengthBig), (float) y, paintLine);
                value += io.maxDiv;
                y -= divValue;
            }
        // draw Number- Text  ---------------------------
        value = io.startValue;
        divValue = (float) ((scaleHeight * io.textDiv) / (io.endValue - io.startValue));
        y = (float) (y_scale_start + scaleHeight);
        if (io.textDiv > 0)
            while (value <= io.endValue) {
                paintLine.setColor(Color.parseColor(colorSet[5]));
                paintLine.setStrokeWidth(1);
                paintLine.setColor(Color.parseColor(colorSet[5]));
                // Labels use io.scaleDecimal, which is separate from the io.decimal used for the
                // live readout.
                c.drawText(PublicVoids.getNumberFormat(value, io.scaleDecimal), (float) x_scale_text, (float) (y + textHeightDiv2), paintLine);
                value += io.textDiv;
                y -= divValue;
            }
    }

    /**
     * Draws the vertical slider's column of 20 segments from the track end upward. A segment
     * lights when analogValue exceeds its start by more than a third of a step. Example: range
     * 0..100 gives steps of 5, so segment 0 lights above 1.67, segment 1 above 6.67, and all 20
     * above 96.67.
     */
    private void showEffe(Canvas c) {
        int rectNumber = 20;
        double incrementFactor = 3;
        double valueStart = io.startValue;
        double valueIncrement = (io.endValue - io.startValue) / rectNumber;
        double valueThreshHold = valueIncrement / incrementFactor;
        int effeDistance = 0;
        double effeYstart = y_scale_end;
        // Segment spacing is the track length divided by 19.8, and each segment sits spacing / 1.8
        // above its slot position.
        double effeDifMiddle = (y_scale_end - y_scale_start) / (rectNumber - 0.2);
        double effeDiv2 = effeDifMiddle / 1.8;
        for (int i = 0; i < rectNumber; i++) {
            double yEffectRect = effeYstart - (effeDistance * effeDifMiddle) - effeDiv2;
            if (analogValue > valueStart + valueThreshHold)
                c.drawBitmap(bitmapEffeON, effeX, (float) yEffectRect, null);
            else c.drawBitmap(bitmapEffeOFF, effeX, (float) yEffectRect, null);
            valueStart += valueIncrement;
            effeDistance++;
        }
    }

    /**
     * Draws the knob's ring on a canvas already translated to the view centre. It starts rotated
     * by -120 degrees and turns 8 degrees after each of 30 segments, covering 240 degrees; a
     * segment lights when analogValue exceeds the value at its start. After the loop the rotation
     * is +120 degrees, where one more segment lights only at io.endValue. save and restore keep
     * these rotations from leaking into later drawing.
     */
    private void showEffe2(Canvas c) {
        int rectNumber = 30;
        double valueStart = io.startValue;
        double valueIncrement = (io.endValue - io.startValue) / rectNumber;
        c.save();
        c.rotate(-120);
        for (int i = 0; i < rectNumber; i++) {
            if (analogValue > valueStart)
                c.drawBitmap(bitmapEffeON, 0, effeY - getHeight() / 2, null);
            else c.drawBitmap(bitmapEffeOFF, 0, effeY - getHeight() / 2, null);
            c.rotate((float) 8);
            valueStart += valueIncrement;
        }
        if (analogValue >= io.endValue)
            c.drawBitmap(bitmapEffeON, effeX, effeY - getHeight() / 2, null);
        else c.drawBitmap(bitmapEffeOFF, effeX, effeY - getHeight() / 2, null);
        c.restore();
    }

    /**
     * Paints the baked background, then the moving parts for the type: readout, level bar and
     * needle for sliders, or rotated needle, arc, readout and ring for the knob. analogValue is
     * clamped into range first, and the clamp is stored back in the field. Any exception thrown
     * while drawing ends the frame quietly.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawBitmap(bmpBackground, 0, 0, null);
        c.translate(0, 0);


        try {
            if (analogValue < io.startValue) analogValue = io.startValue;
            else if (analogValue > io.endValue) analogValue = io.endValue;

            if (io.type == 0) { //vertical slider
                if (io.hideText != 1)
                    c.drawText(PublicVoids.getNumberFormat(analogValue, io.decimal) + symbolText, (float) textXpos, (float) textYpos, paint);
                // Needle top from value: the track bottom minus the value's share of the track
                // length, minus half the needle. For a 57..267 track, range 0..100 and value 25:
                // centre 214.5, y_master 189.5.
                y_master = y_scale_start + scaleHeight - (analogValue - io.startValue) / valueRange * scaleHeight - dy_master / 2;
                // The bar runs from the needle centre down to the track end, so it grows as the
                // value rises.
                c.drawRect(new Rect(xLaserLeft, (int) y_master + (int) (dx_master / 2), xlaserRight, (int) y_scale_end - laserCorrection), paintLaser);
                c.drawBitmap(bitmapNeedle, (float) x_master, (float) y_master, null);
                if (!hideEffe) showEffe(c);

            } else if (io.type == 1) { //horizontal slider
                if (io.hideText != 1)
                    c.drawText(PublicVoids.getNumberFormat(analogValue, io.decimal) + symbolText, (float) textXpos, (float) textYpos, paint);
                // Needle left edge from value; for a 50..354 track, range 0..100 and value 50, the
                // centre is 202 and x_master 177 with a 50 px needle.
                x_master = x_scale_start + (analogValue - io.startValue) / valueRange * scaleWidth - dx_master / 2;
                // The bar runs from the track start to the needle centre.
                c.drawRect(new Rect((int) x_scale_start, yLaserTop, (int) (x_master + dx_master / 2), yLaserBottom), paintLaser);
                c.drawBitmap(bitmapNeedle, (float) x_master, (float) y_master, null);

            } else if (io.type == 2) { //volume

                // Moving the origin to the centre makes the needle and arc pivot there; save and
                // restore confine the needle's rotation to the needle.
                c.translate(getWidth() / 2, getHeight() / 2);
                c.save();

                // The value maps to 0..240 degrees, and the needle turns by that minus 120, so
                // io.startValue rotates it by -120 and io.endValue by +120. Example: range 0..100,
                // value 25 gives 60, needle at -60.
                double gonia = (analogValue - io.startValue) / (io.endValue - io.startValue) * 240;
                c.rotate((float) (gonia - 120));
                c.drawBitmap(bitmapNeedle, -bitmapNeedle.getWidth() / 2, -bitmapNeedle.getHeight() / 2, null);
                c.restore();
                // The arc starts at 150 degrees, measured clockwise from the positive x axis, and
                // sweeps by the same 0..240 angle.
                if (!hideEffe) c.drawArc(laserRect, 150, (float) gonia, false, paintLaser);

                if (io.hideText != 1)
                    c.drawText(PublicVoids.getNumberFormat(analogValue, io.decimal) + symbolText, (float) textXpos, (float) textYpos, paint);


                if (io.border != 5 & !hideEffe) showEffe2(c);


                // Returns to view coordinates so the server icon and edit frame are drawn from the
                // top-left.
                c.translate(-getWidth() / 2, -getHeight() / 2);

            }
            // Shown for components with no server, including those set to -1 by clearServer.
            if (io.serverID < 1)
                c.drawBitmap(bitmap_no_server, 0, 0, paint);

            if (ActivityMain.editMode) {
                // Selection is tracked as this view's child index in the parent layout.
                int index = (((RelativeLayout) getParent())).indexOfChild(this);
                if (ActivityMain.selectedView == index) paintFrame.setColor(Color.parseColor("#FF0000"));
                else paintFrame.setColor(Color.parseColor("#FFFFFF"));
                c.drawLine(0, 0, getWidth(), 0, paintFrame);
                c.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
                c.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
                c.drawLine(0, 0, 0, getHeight(), paintFrame);
            }
        } catch (Exception e) {

        }

    }

    /**
     * In edit mode, a press shorter than this many milliseconds opens the settings dialog.
     */
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * Touch-down time; in run mode it is also reset after each send, to space sends during a drag
     * at least 100 ms apart.
     */
    private long startClickTime = 0;
    /**
     * Knob angle at the previous touch event, in the mapping used by onTouchEvent.
     */
    private double startGonia = 0;
    /**
     * Current value in user units; drags, the set-value dialog and lifePulse all write it, and
     * onDraw clamps it.
     */
    private double analogValue = 0;
    /**
     * Sign of the last knob angle step, -1 or 1; it starts at 0, so the first knob move after
     * creation changes nothing.
     */
    private double rotationDrection;
    boolean drawFrame = false;
    double textXpos, textYpos, setValueArea_Y;
    int regulatorType = 0;
    int servertype = 0;
    /**
     * True while a run-mode drag owns the value; lifePulse leaves analogValue alone then, and
     * release sends only when it is set.
     */
    private boolean moveMaster = false;
    /**
     * Replaced by setSettings from io before any use.
     */
    private double valueRange = 255;
    int effeX = 0, effeY = 0, effeDX = 0, effeDY = 0;
    /**
     * For pinMode 500, allows the info command to be returned once; onConnect sets it again.
     */
    boolean readPWM = true;
    String symbolText = "";
    boolean hideEffe = true, autoConvert = false;
    /**
     * Built in onConnect and returned by getInfoCommand; while empty, getInfoCommand returns null.
     */
    String infoCommand = "";

    /**
     * Handles both modes and consumes every event, after stopping the panel's scroll container
     * from intercepting it. In edit mode touches move the view and a short press opens settings;
     * otherwise they drag the needle or turn the knob.
     */
    @SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown = true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long t = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Movement starts only after startMoveDelay milliseconds from touch-down, so a
                    // quick tap does not nudge the view.
                    if (t > startMoveDelay) {
                        // New position is the current position plus the finger's travel from the
                        // touch-down point, snapped down to the grid; with a grid of 20, 57.3
                        // becomes 40.
                        dX = getX() + event.getX() - x0;
                        dY = getY() + event.getY() - y0;
                        // snap to the grid
                        dX = (int) (dX / ActivityMain.gridSize) * ActivityMain.gridSize;
                        dY = (int) (dY / ActivityMain.gridSize) * ActivityMain.gridSize;
                        // Kept inside the parent's left, top and right edges, with the right limit
                        // also snapped to the grid.
                        if (dX < 0) dX = 0;
                        if (dX + getWidth() > ((View) getParent()).getWidth())
                            dX = ((((View) getParent()).getWidth() - getWidth()) / ActivityMain.gridSize) * ActivityMain.gridSize;
                        if (dY < 0) dY = 0;
                        // Written to io at once; the database copy is updated on release.
                        io.x = dX;
                        io.y = dY;
                        this.animate()
                                .x((float) dX)
                                .y((float) dY)
                                .setDuration(0)
                                .start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the panel height is recalculated and the position saved. A press
                    // under 300 ms, even one that moved, opens the settings dialog.
                    ActivityMain.reCalculatePanelHeight(-1);
                    ClassDatabase db = new ClassDatabase(context_);
                    db.update_AO_400_position(io.ID, this.getX(), this.getY());
                    long t2 = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    clickDown = false;
                    if (t2 < MAX_CLICK_DURATION) new Class_IO_settings(context_).showDialog_AO_400_setting(this);
                    break;
            }
            // Keeps the scrolling container from taking over the gesture.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (moveMaster) {
                        if (io.type == 0) {
                            // The needle follows the finger's offset from touch-down and is
                            // clamped so its centre stays on the track; the value is then read
                            // back from that centre. For a 57..267 track and range 0..100, a
                            // centre at 162 gives (210 - 162 + 57) / 210 * 100 = 50.
                            y_master = y0_master + event.getY() - y0;
                            if (y_master + dy_master / 2 < y_scale_start) y_master = y_scale_start - dy_master / 2;
                            else if (y_master + dy_master / 2 > y_scale_start + scaleHeight)
                                y_master = y_scale_start + scaleHeight - dy_master / 2;
                            analogValue = (scaleHeight - (y_master + dy_master / 2) + y_scale_start);
                            analogValue = (analogValue / scaleHeight * valueRange) + io.startValue;
                            // Rounded to io.decimal places before display and sending.
                            analogValue = PublicVoids.round(analogValue, io.decimal);

                            invalidate();

                            // Only server types 1 and 3 receive values mid-drag, at most one every
                            // 100 ms; other types get only the final value on release.
                            if (servertype == 1 | servertype == 3 ) {
                                if (Calendar.getInstance().getTimeInMillis() > startClickTime + 100) {
                                    boolean isPWMoutput=io.pinMode == 0;
                                    // With autoConvert on a pinMode 0 output, the value is
                                    // rescaled to 0..255 before sending.
                                    if (autoConvert & isPWMoutput) sendCommand(converValueToAnalog(analogValue));
                                    else sendCommand(analogValue);
                                    startClickTime = Calendar.getInstance().getTimeInMillis();
                                }
                            }


                        } else if (io.type == 1) {
                            // Same as the vertical case along x, with the value growing from left
                            // to right.
                            x_master = x0_master + event.getX() - x0;
                            if (x_master + dx_master / 2 < x_scale_start) x_master = x_scale_start - dx_master / 2;
                            else if (x_master + dx_master / 2 > x_scale_start + scaleWidth)
                                x_master = x_scale_start + scaleWidth - dx_master / 2;
                            analogValue = (x_master + dx_master / 2 - x_scale_start);
                            analogValue = (analogValue / scaleWidth * valueRange) + io.startValue;
                            analogValue = PublicVoids.round(analogValue, io.decimal);

                            invalidate();

                            if (servertype == 1 | servertype == 3 ) {
                                if (Calendar.getInstance().getTimeInMillis() > startClickTime + 100) {
                                    boolean isPWMoutput=io.pinMode == 0;
                                    if (autoConvert & isPWMoutput) sendCommand(converValueToAnalog(analogValue));
                                    else sendCommand(analogValue);
                                    startClickTime = Calendar.getInstance().getTimeInMillis();
                                }
                            }

                        } else if (io.type == 2) {    //volume
                            // Finger angle around the view centre, with y flipped so the angle
                            // grows counterclockwise. The offsets move the wrap-around to directly
                            // below the centre: finger to the right gives 1.57, straight up about
                            // 3.14, to the left about 4.71. Just right of the bottom is near 0,
                            // and just left of it near 6.28.
                            double ev_x_divPoly = event.getX() - getWidth() / 2;
                            double ev_y_divPoly = event.getY() - getHeight() / 2;
                            double gonia = Math.atan2((-1) * ev_y_divPoly, ev_x_divPoly);
                            if (gonia > -1.57) gonia += 1.57;
                            else gonia += 7.85;

                            // gDif is positive when turning clockwise, which raises the value. A
                            // step counts only if it turns the same way as the previous one, so
                            // the first step after a reversal is dropped. A turn of 4.186 in this
                            // angle measure sweeps the whole range; with range 0..100, a 0.1 step
                            // adds about 2.39.
                            double gDif = startGonia - gonia;
                            // change the value only while turning in the same direction
                            if (((gDif < 0) & (rotationDrection < 0)) || ((gDif > 0) & (rotationDrection > 0)))
                                analogValue += valueRange / 4.186 * gDif;
                            // Clamped after every step, so the value stays in range however far
                            // the finger turns.
                            if (analogValue < io.startValue) analogValue = io.startValue;
                            else if (analogValue > io.endValue) analogValue = io.endValue;

                            startGonia = gonia;
                            if (gDif < 0) rotationDrection = -1;
                            else rotationDrection = 1;

                            invalidate();

                            if (servertype == 1 | servertype == 3 ) {
                                if (Calendar.getInstance().getTimeInMillis() > startClickTime + 100) {
                                    boolean isPWMoutput= io.pinMode == 0;
                                    if (autoConvert & isPWMoutput) sendCommand(converValueToAnalog(analogValue));
                                    else sendCommand(analogValue);
                                    startClickTime = Calendar.getInstance().getTimeInMillis();
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Records the touch-down point and time; for sliders it also records the
                    // needle corner to which the drag offset is added.
                    x0 = event.getX();
                    y0 = event.getY();
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (io.type < 2) {
                        y0_master = y_master;
                        x0_master = x_master;
                        // A drag starts only when the press lands inside the needle's rectangle; a
                        // press elsewhere opens the set-value dialog when io.showSetValue is 1.
                        if ((x0 >= x_master) & (x0 <= x_master + dx_master) & (y0 >= y_master) & (y0 <= y_master + dy_master))
                            moveMaster = true;
                        else {
                            if (io.showSetValue == 1) showSetValueDialog();
                        }
                    } else {
                        // Touching anywhere on the knob starts a turn; the starting angle uses the
                        // same mapping as the move handler.
                        double ev_x_divPoly = event.getX() - getWidth() / 2;
                        double ev_y_divPoly = event.getY() - getHeight() / 2;
                        startGonia = Math.atan2((-1) * ev_y_divPoly, ev_x_divPoly);
                        if (startGonia > -1.57) startGonia += 1.57;
                        else startGonia += 7.85;
                        moveMaster = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release the value is rounded. If a drag was active, the value is always
                    // sent, whatever the server type or the 100 ms spacing.
                    analogValue = PublicVoids.round(analogValue, io.decimal);
                    if (moveMaster) {
                        if (io.pinMode == 0&autoConvert ) sendCommand(converValueToAnalog(analogValue));
                        else sendCommand(analogValue);
                        invalidate();

                        moveMaster = false;
                    }
                    break;


            }
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true;
        }
    }


    @Override
    public void lifePulse() {
        // Skipped during a drag so incoming values do not fight the finger.
        if (moveMaster) return;
        // The value is stored as read and redrawn only when it differs; onDraw then clamps it into
        // range.
        double value = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if (value == 0.0000001) value = 0;
        if (value != analogValue) {
            analogValue = value;
            invalidate();
        }
    }

    /**
     * Maps a 0..255 reading onto the user range, e.g. 127.5 becomes 50 for range 0..100.
     */
    private double convertAnalogToValue(double aValue) {
        double dif = io.endValue - io.startValue;
        double analog = aValue / 255;
        return (dif * analog + io.startValue);
    }

    /**
     * The inverse mapping: for range 0..100, 50 becomes 127.5 and 25 becomes 63.75. The result is
     * not rounded here; sendCommand rounds it only for pin modes 500 and 1002.
     */
    private double converValueToAnalog(double value) {
        double dif = io.endValue - io.startValue;
        return ((value - io.startValue) / dif * 255);
    }

    /**
     * Dialog for typing a value, with +1 and -1 buttons that stop at the range ends. The set
     * button applies a value only if it lies in range, and otherwise just closes the dialog.
     */
    public void showSetValueDialog() {
        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_analog_value);

        final EditText ET_analogValue = dialog.findViewById(R.id.ET_analogValue);
        TextView TV_title = dialog.findViewById(R.id.TV_title);
        // A blank name hides the title row.
        if (io.name.trim().length() == 0) TV_title.setVisibility(View.GONE);
        else TV_title.setText(io.name);

        ET_analogValue.setText(PublicVoids.getNumberFormat(analogValue, io.decimal));

        dialog.findViewById(R.id.TV_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double value=0;
                try {
                    // Parsed as float; empty or unparsable text leaves 0, which is applied only
                    // when 0 lies inside the range.
                    value = Float.parseFloat(ET_analogValue.getText().toString());
                } catch (NumberFormatException e) {
                }
                // For range 0..100, input 150 is dropped, and the dialog closes with nothing sent
                // or redrawn.
                if ((value >= io.startValue) & (value <= io.endValue)) {
                    analogValue = value;
                    boolean isPWMoutput=io.pinMode == 0;
                    if(autoConvert&isPWMoutput) {
                        double aValue= converValueToAnalog(analogValue);
                        sendCommand(aValue);    }
                    else  sendCommand(analogValue);

                    invalidate();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.TV_max_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double value=0;
                try {
                    value = Float.parseFloat(ET_analogValue.getText().toString());
                } catch (NumberFormatException e) {
                }
                double tt = value;
                // Steps by one whole unit and shows the double's text, e.g. 50 becomes "51.0";
                // past the top it shows io.endValue.
                tt++;
                if (tt <= io.endValue) ET_analogValue.setText("" + tt);
                else ET_analogValue.setText("" + io.endValue);
            }
        });
        dialog.findViewById(R.id.TV_min_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double value=0;
                try {
                    value = Float.parseFloat(ET_analogValue.getText().toString());
                } catch (NumberFormatException e) {
                }
                double tt = value;
                // Steps down by one unit, showing io.startValue instead once the step would pass
                // the bottom.
                tt--;
                if (tt >= io.startValue) ET_analogValue.setText("" + tt);
                else ET_analogValue.setText("" + io.startValue);
            }
        });
        dialog.show();
    }



    @Override
    public void onDelete() {
        // Deletes the database row, then detaches the view from its parent layout; any exception,
        // such as a missing parent, is ignored.
        try {
            ClassDatabase db = new ClassDatabase(context_);
            db.delete_AO_400(io.ID);
            ((RelativeLayout) this.getParent()).removeView(this);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards a value according to the pin mode. Modes 500 and 1002 round it to the nearest whole
     * number, e.g. 127.6 becomes 128. Modes 100 and 1001 send it formatted with io.decimal places.
     * Any other pin mode sends nothing.
     */
    private void sendCommand(double aValue) {

        switch (io.pinMode) {

            case 500:
                long roundValue = Math.round(aValue);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, roundValue, "" + roundValue);
                break;

            case 1002:
                long value = Math.round(aValue);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value, "" + value);
                break;

            case 100:
            case 1001:
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, aValue, PublicVoids.getNumberFormat(aValue, io.decimal));
                break;

        }
    }

    @Override
    public void setViewOrder(int order, ClassDatabase c) {
        // Kept in io and in the database so both agree on the stacking order.
        io.viewOrder = order;
        c.update_AO_400_viewOrder(io.ID, io.viewOrder);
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
    public void onConnect() {
        // Resets readPWM so the pinMode 500 query goes out once more, and rebuilds the info
        // command from the current pin mode and pin.
        super.onConnect();
        readPWM = true;
        infoCommand = ActivityMain.getInfoCommandByPinMode(io.pinMode, io.pin);
    }

    @Override
    public ArrayList<String> getInfoCommand(int serverID, int position) {
        // Returns null for other servers and whenever no info command has been built.
        if (serverID != io.serverID) return null;
        ArrayList<String> commandArray = new ArrayList<>();
        if (infoCommand.length() == 0) return null;
        // Pin mode 500 gets its command only on the first call after onConnect and an empty list
        // afterwards; other modes get it on every call.
        if (io.pinMode == 500) {
            if (readPWM) commandArray.add(infoCommand);
            readPWM = false;
        } else commandArray.add(infoCommand);

        return commandArray;
    }

    @Override
    public boolean clearServer(int serverID, int panelID) {
        // Detaches this widget from a removed server by setting serverID to -1 in memory and in
        // the database. On panel 0 the widget stays and false is returned. On other panels its row
        // is deleted and the view removed, and true is returned. Other servers leave it untouched.
        if (serverID == io.serverID) {
            io.serverID = -1;
            ClassDatabase db = new ClassDatabase(context_);
            db.clearAnalogOutputServerID(io.ID);
            if (panelID == 0) {
                db.clearAnalogOutputServerID(io.ID);
                return false;
            } else {
                db.delete_AO_400(io.ID);
                onDelete();
                return true;
            }
        } else return false;
    }

    @Override
    public void saveToPanel(ClassDatabase dataBase) {
        // Builds a new component from io's shape, range, scale and display settings, with literal
        // values for the remaining constructor arguments, and inserts it as a new row.
        ClassComponentAnalogOutput ao = new ClassComponentAnalogOutput(-1, 0, 0, "", io.type, io.tempValue, io.x, io.y, io.sizeX, io.sizeY, io.startValue, io.endValue, io.symbol,
                io.decimal, io.colorSet, io.border, io.minDiv, io.maxDiv, io.textDiv, io.middleDiv, io.scaleDecimal, 0, 0, "", io.showSetValue, io.showScale, 0, 1, io.description, io.convert, io.hideText, io.hideEffe, io.viewOrder);
        dataBase.insert_AO_400(ao);
    }

    @Override
    public int getServerID() {
        return io.serverID;
    }

    @Override
    public View cloneOfWidget(ClassDatabase db) {
        try {
            // The cloned component moves to the active panel and gets a new row; a view is
            // returned only for a positive row ID. A failed insert or clone gives null.
            ClassComponentAnalogOutput c = (ClassComponentAnalogOutput) io.clone();
            c.panelID = ActivityMain.getActivePanelID();
            long newID = db.insert_AO_400(c);
            if (newID > 0) {
                c.ID = (int) newID;
                return new CustomView_analog_output_400(context_, c);
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow() {
        // Opens the same settings dialog as a short press in edit mode.
        new Class_IO_settings(context_).showDialog_AO_400_setting(this);
    }
    @Override
    public int getType() {
        // Type code for this widget kind.
        return 400;
    }
}
