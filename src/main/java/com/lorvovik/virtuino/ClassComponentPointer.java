/*
 * Holds the state of one pointer component on a panel. This covers its position and size, the
 * startValue to endValue range, pin and server settings, the valueHigher/valueLower and delay
 * values, high and low alarm settings with their descriptions, text formatting, and a list of
 * ClassCommand entries. The positional constructor copies each argument into the field of the same
 * name. Many neighbouring parameters share a type, so a swap such as off_to_on with on_to_off
 * compiles without error.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentPointer extends ClassComponentBase {
    /**
     * ID starts at -1 and name at an empty string. The constructor shown overwrites both, along
     * with sizeX, sizeY, valueHigher, valueLower and the delays, so these initializers only hold
     * before its body runs.
     */
    public int ID=-1,pin,pinMode,type,panelID,serverID;
    public String name="",description;
    public double x,y;  //position on panel
    public int sizeX=9,sizeY=3;
    public double startValue,endValue;
    public int off_to_on=0,on_to_off=0,returnInfo;
    public double valueHigher=-1,valueLower=-1;
    public int delayON=0,delayOFF=0; //delay to on or to off
    public int alarmSwitchHigh,alarmSwitchLow,alarmTheme,alarmTime,alarmSystemTime,alarmOptions;
    public double alarmHighValue,alarmLowValue;
    public String alarmHighDescription,alarmLowDescription;
    public int alarmDisableOnConnect,smsDisableOnConnect,sendSmsState,sendEmailState,alarmUserAllow,smsUserAllow;

    public int decimal;
    public String symbol;

    public int fontColor,fontAlign,fontType;
    public ArrayList<ClassCommand> commandsList;
    public int hideState;
    /**
     * Package-private, unlike most fields here, so only classes in com.lorvovik.virtuino can read
     * the route and image directly.
     */
    int pointerRoute;
    Bitmap pointerImage;


    public int viewOrder;
    public int fontID;

    /**
     * Stores the Bitmap and the commandsList reference as given. The caller's list object is
     * shared with this component, and a null argument stays null.
     */
    public ClassComponentPointer(int ID,int pin,int pinMode,String name,int type,int panelID,int serverID,double x,double y,int sizeX,int sizeY,
                                 double startValue,double endValue,int pointerRoute,Bitmap pointerImage,int hideState,int returnInfo,
                                 int off_to_on,int on_to_off,
                                 double valueHigher,double valueLower,int delayON,int delayOFF,
                                 int alarmSwitchHigh,double alarmHighValue,String alarmHighDescription,
                                 int alarmSwitchLow,double alarmLowValue,String alarmLowDescription,
                                 int decimal,String symbol,int fontColor,int fontAlign,int fontType,int alarmTheme,int alarmSystemTime,int alarmTime,int alarmOptions,
                                 String description,
                                 ArrayList<ClassCommand> commandsList,
                                 int alarmDisableOnConnect,int smsDisableOnConnect,int alarmUserAllow,int smsUserAllow,int sendSmsState,int sendEmailState,int viewOrder,int fontID ) {
        this.ID = ID;
        this.pin = pin;
        this.pinMode = pinMode;
        this.name = name;
        this.type = type;
        this.panelID = panelID;
        this.serverID = serverID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.startValue = startValue;
        this.endValue = endValue;
        this.pointerRoute=pointerRoute;
        this.pointerImage = pointerImage;
        this.hideState=hideState;
        this.returnInfo=returnInfo;

        this.on_to_off=on_to_off;
        this.off_to_on=off_to_on;
        this.valueHigher=valueHigher;
        this.valueLower=valueLower;
        this.delayON=delayON;
        this.delayOFF=delayOFF;
        this.alarmSwitchHigh=alarmSwitchHigh;
        this.alarmHighValue=alarmHighValue;
        this.alarmHighDescription=alarmHighDescription;
        this.alarmSwitchLow=alarmSwitchLow;
        this.alarmLowValue=alarmLowValue;
        this.alarmLowDescription=alarmLowDescription;
        this.decimal = decimal;
        this.symbol = symbol;
        this.fontColor = fontColor;
        this.fontAlign = fontAlign;
        this.fontType = fontType;
        this.alarmTheme=alarmTheme;
        this.alarmSystemTime=alarmSystemTime;
        this.alarmTime=alarmTime;
        this.alarmOptions=alarmOptions;
        this.description=description;
        this.commandsList=commandsList;
        this.alarmDisableOnConnect=alarmDisableOnConnect; this.smsDisableOnConnect=smsDisableOnConnect;
        this.alarmUserAllow=alarmUserAllow; this.smsUserAllow=smsUserAllow; this.sendSmsState=sendSmsState;
        this.sendEmailState = sendEmailState;this.viewOrder = viewOrder;this.fontID = fontID;
    }
}
