/*
 * Holds the look of one rectangular frame component: position, size, fill and border colors,
 * border width, corner, transparency, and a separate pin, pin mode and server binding for each of
 * the two colors. With the empty constructor every field keeps its initializer, while the full
 * constructor replaces all of them with the caller's values.
 */
package com.lorvovik.virtuino;

public class ClassComponentFrame extends ClassComponentBase {
    public int ID = -1;
    public double x = 0;
    public double y =0;
    public int width = 400;
    public int height =300;
    public int frameColor = 0x0a;
    public int frameWidth = 4;
    public int color = 0xb173b;
    public int panelID = 0;
    public int viewOrder = 0;
    public int borderColor=0xff;
    public int corner=6;

    public int borderColorPin=0;
    public int borderColorPinMode=-1;
    public int borderColorServerID=1;

    public int colorPin=0;
    public int colorPinMode=-1;
    public int colorServerID=1;
    public int transparency=0;


    /**
     * An object built here keeps every initializer above, including pin mode -1 and server 1 on
     * both color bindings.
     */
    public ClassComponentFrame() {
    }

    public ClassComponentFrame(int ID_, double x_, double y_, int width_, int height_, int frameColor_,
                               int frameWidth_, int color_, int panelID_, int viewOrder_, int borderColor_,int corner_,
                               int borderColorPin_,int borderColorPinMode_,int borderColorServer_,
                               int colorPin_,int colorPinMode_,int colorServer_,int transparency_ ) {

        ID = ID_;
        x = x_;
        y = y_;
        width = width_;
        height = height_;
        frameColor = frameColor_;
        frameWidth = frameWidth_;
        color = color_;
        panelID = panelID_;
        viewOrder = viewOrder_;
        borderColor=borderColor_;
        corner=corner_;
        borderColorPin=borderColorPin_;
        borderColorPinMode=borderColorPinMode_;
        // The argument borderColorServer_ fills borderColorServerID, and colorServer_ below fills
        // colorServerID.
        borderColorServerID=borderColorServer_;

        colorPin=colorPin_;
        colorPinMode=colorPinMode_;
        colorServerID=colorServer_;
        transparency=transparency_;
    }
}
