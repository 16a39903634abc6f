/*
 * Holds the settings of one regulator component as public fields: its placement, the pin, pin mode
 * and server it is bound to, drawing geometry and colors, a start-to-end value range with symbol
 * and decimals, two bitmaps, text fields, and a second pin binding under the disabled prefix. The
 * single constructor copies each argument into its field and does no checks or conversions, so
 * each field holds exactly what the caller passed.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassComponentCustomRegulator extends ClassComponentBase {
    public int ID = -1;
    public int pin;
    public int pinMode;
    public int type;
    public int serverID;
    public int panelID;
    public double x;
    public double y;
    public int sizeX;
    public int sizeY;

    public double lineRadius;
    public int steps;
    public int routeColorDeactive;
    public int routeColorActive;

    public double lineWidth;
    public double buttonDimension;
    public double centerX;
    public double centerY;
    public double startValue;
    public double endValue;
    public String symbol;
    public int decimal;

    public Bitmap backgroundBmp;
    public Bitmap buttonBmp;
    public String smsCommand;
    public int referenceState;
    public String referenceText;
    public String description;

    public int disabledPinMode=0;
    public int disabledPin=0;
    public int disabledServerID=1;

    public double startAngle;
    public double instumentAngle;
    public int viewOrder;


    /**
     * Arguments are positional and many share a type, so swapping two int or double arguments
     * still compiles. The initializers on ID and the disabled fields never reach a built object,
     * because field initializers run before this body, which then assigns every field.
     */
    public ClassComponentCustomRegulator(int ID_, int pin_,int pinMode_, int type_, int panelID_, int serverID_, double x_, double y_,int sizeX_,int sizeY_, double lineRadius_, int steps_, int routeColorDeactive_, int routeColorActive_, double lineWidth_, double buttonDimension_, double centerX_, double centerY_, double startValue_, double endValue_, String symbol_, int decimal_, Bitmap backgroundBmp_, Bitmap buttonBmp_,String smsComamnd_,int referenceState_,String referencetext_,String description_,int disabledPinMode_,int disabledPin_,double startAngle_,double instrumentAngle_,int viewOrder_,int disabledServerID_) {

        ID=ID_;
        pin=pin_;
        pinMode =pinMode_;
        type=type_;
        panelID=panelID_;
        serverID=serverID_;
        x=x_;
        y=y_;
        sizeX=sizeX_;
        sizeY=sizeY_;

        lineRadius=lineRadius_;
        steps=steps_;
        routeColorDeactive=routeColorDeactive_;
        routeColorActive=routeColorActive_;

        lineWidth=lineWidth_;
        buttonDimension=buttonDimension_;
        centerX=centerX_;
        centerY=centerY_;
        startValue=startValue_;
        endValue=endValue_;
        symbol=symbol_;
        decimal=decimal_;

        // Both bitmaps keep the caller's Bitmap references rather than copies, and a null argument
        // leaves the field null.
        backgroundBmp=backgroundBmp_;
        buttonBmp=buttonBmp_;
        smsCommand=smsComamnd_;
        referenceState=referenceState_;
        referenceText=referencetext_;
        description=description_;

        disabledPinMode=disabledPinMode_;
        disabledPin=disabledPin_;
        startAngle=startAngle_;
        instumentAngle=instrumentAngle_;
        viewOrder=viewOrder_;
        disabledServerID=disabledServerID_;
    }


}
