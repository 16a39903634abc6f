/*
 * Holds the geometry, range, appearance and pin settings of one slider component on a panel. These
 * cover its position and size, and a route given by length, origin, width and two colors. They
 * also cover a button offset, the startValue to endValue range with symbol and decimal, two
 * bitmaps, SMS and reference text, and a pin pair prefixed disabled. A single positional
 * constructor copies every argument into the matching field.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassComponentSlider extends ClassComponentBase {
    public int ID=-1,pin,pinMode,type,panelID,serverID;
    public int viewOrder;
    public double x,y;  //position on panel
    public double buttonDX;
    public int sizeX,sizeY;
    public double routeLength,routeX,routeY,routeWidth;
    public int routeColorDeactive,routeColorActive;
    public Bitmap backgroundBmp,buttonBmp;
    public double  startValue, endValue; //range values
    public int decimal;
    public String symbol; // symbol for value
    public String smsCommand,description,referenceText;
    public int referenceState;
    public int disabledPinMode=0,disabledPin=0;
    /**
     * Package-private and initialized to 1, unlike the public disabledPinMode and disabledPin. The
     * constructor shown overwrites all three.
     */
    int disabledServerID=1;

    /**
     * The two bitmap parameters are stored as given, under the shorter field names backgroundBmp
     * and buttonBmp.
     */
    public ClassComponentSlider(int ID, int pin, int pinMode, int type, int panelID,int serverID, double x, double y, int sizeX, int sizeY, double routeLength, double routeX, double routeY,double routeWidth, int routeColorDeactive,int routeColorActive, double buttonDX, double startValue, double endValue,
                                String symbol,int decimal, Bitmap backgroundBitmap, Bitmap buttonBitmap,
                                String smsCommand, int referenceState, String referenceText, String description,
                                int disabledPinMode,int disabledPin,int viewOrder,int disabledServerID){
    this.ID = ID;this.pin = pin;this.pinMode = pinMode;this.type = type;this.panelID = panelID;this.serverID=serverID;
    this.x = x;this.y = y;this.sizeX = sizeX;this.sizeY = sizeY;this.routeLength = routeLength;
    this.routeX = routeX; this.routeY = routeY;this.routeWidth = routeWidth;this.routeColorDeactive = routeColorDeactive;
    this.routeColorActive = routeColorActive; this.buttonDX = buttonDX;this.startValue=startValue;this.endValue=endValue;
    this.symbol = symbol; this.decimal = decimal;
    this.backgroundBmp = backgroundBitmap; this.buttonBmp = buttonBitmap;this.smsCommand=smsCommand;this.referenceState=referenceState;
    this.referenceText=referenceText;this.description=description;this.disabledPinMode=disabledPinMode;this.disabledPin=disabledPin;
        this.viewOrder = viewOrder;this.disabledServerID = disabledServerID;
}


}
