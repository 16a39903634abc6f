/*
 * Holds one image component: position, size, owning panel, a file name together with a Bitmap,
 * view order, and a visibility binding of pin, pin mode and server with a compare state and two
 * values. The constructor copies each argument unchanged and keeps the caller's Bitmap reference,
 * so nothing ties image to imgFilename.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassComponentImage extends ClassComponentBase {
    public int ID = -1;
    public double x;
    public double y;
    public int width;
    public int height;
    public int panelID;
    public String imgFilename;
    public int viewOrder = 0;
    public int compareState = 0;
    public double value1 = 0;
    public double value2 = 0;

    public int visiblePinMode;
    public int visiblePin;
    public int visibleServerID;

    public Bitmap image;

    public ClassComponentImage(int ID_, double x_, double y_, int width_, int height_, int panelID_, String imgFilename_,
                               int viewOrder_,Bitmap image_,int visiblePinMode_,int visiblePin_,int visibleServerID_,int compareState_,double value1_,double value2_) {

        ID = ID_;
        x = x_;
        y = y_;
        width = width_;
        height = height_;
        panelID = panelID_;
        imgFilename = imgFilename_;
        viewOrder = viewOrder_;
        visiblePinMode=visiblePinMode_;
        visiblePin=visiblePin_;
        visibleServerID=visibleServerID_;
        compareState =compareState_;
        value1=value1_;
        value2=value2_;
        image=image_;
    }
}
