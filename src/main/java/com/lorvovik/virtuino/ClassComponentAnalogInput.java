/*
 * Holds the full configuration of one analog input component as public fields, filled by a single
 * constructor that copies each of its many arguments into the field of the same name. The
 * constructor assigns every field that has an initializer, so none of those initial values remains
 * after construction, and the caller decides every value. The fields fall into groups: source pin
 * and server, display geometry and scale, on/off thresholds with delays, high and low alarms,
 * gauge drawing (images, needle, scale lines, three coloured areas and a pointer area),
 * refresh-date text, notification permissions and date-value formatting. Because every field is
 * public, any code can read or change them after construction.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentAnalogInput extends ClassComponentBase {

    /**
     * The -1 initializers here and on valueHigher and valueLower are always replaced by
     * constructor arguments, so any -1 found in these fields came from the caller.
     */
    public int ID = -1, virtualMemory=-1;
    public String name = "";
    public int pin, type;
    /**
     * These size defaults are likewise overwritten by the sizeX and sizeY arguments.
     */
    public int sizeX=9, sizeY=3;
    /**
     * tempValue is set from an argument rather than left at 0, so the value held at creation is
     * whatever the caller passed.
     */
    public double startValue, endValue,  tempValue=0;
    public String symbol;
    public double x,y;
    public int decimal,color,border;
    /**
     * The constructor takes these four in the order minDiv, maxDiv, textDiv, middleDiv, which
     * differs from this declaration order. All four are double, so a call that follows the field
     * order instead still compiles but stores the values in the wrong fields.
     */
    public double minDiv, middleDiv, maxDiv, textDiv;
    public int scaleDecimal, returnInfo, panelID;
    public int off_to_on=0, on_to_off=0;
    public double valueHigher=-1,valueLower=-1;
    public int delayON=0,delayOFF=0, showMinMax, readTime, pinMode, serverID;
    public int align;
    /**
     * Each alarm reaches the constructor as a switch, a threshold and a description, with the high
     * side first and then the low side. Theme, system time, time and options follow as one group
     * after both.
     */
    public int alarmSwitchHigh,alarmSwitchLow,alarmTheme,alarmSystemTime,alarmTime,alarmOptions;
    public double alarmHighValue;
    public String alarmHighDescription;
    public double alarmLowValue;
    public String alarmLowDescription;
    public String description;
    public int convert;
    /**
     * The Bitmaps are stored by reference, so this component shares the caller's images. Changing
     * or recycling one of them elsewhere also affects what this component holds.
     */
    public Bitmap backgroundImage,needleImage;
    public double centerX, centerY, needleSize;
    public int needleID, hideText, hideNeedle, angle, angleStart, smalllineColor, middlelineColor, biglineColor, textScaleColor;
    public double scaleRadius;
    /**
     * Only areas 1 to 3 have start and end bounds below. area0Color has no range fields of its
     * own.
     */
    public int area0Color,area1Color,area2Color,area3Color;
    public double area1Start,area1End, area2Start,area2End, area3Start,area3End, areaRadius, areaWidth;
    public int areaPointerColor;
    public double areaPointerRadius, areaPointerWidth;
    public int pointerAreaTransparency; //Gauge
    public int fontType; //gauge grid
    public double textX, textY, scaleTextRadius, fontHeightRadius;
    /**
     * The caller's list object is kept as given, not copied. Commands added to or removed from it
     * elsewhere show up here, and the field is null if the caller passes null.
     */
    public ArrayList<ClassCommand> commandsList;
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;
    public int refreshDateState;
    public int refreshDateColor;
    public int refreshDateAlign;
    /**
     * The refresh-date position and font height are floats, unlike the double coordinates above,
     * to match their float constructor parameters.
     */
    public float refreshDateXpos;
    public float refreshDateYpos;
    public float refreshDateFontHeight;
    public int refreshDateFont;
    public int refreshDateFormat;
    public int alarmUserAllow;
    public int smsUserAllow;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;

    /**
     * These date-value defaults are also replaced by constructor arguments, so the empty custom
     * format holds only if a caller passes it.
     */
    public int valueType=0,dateValueFormatID=0,dateValueInput=0;
    public String dataValueCustomFormat="";






    /**
     * Copies every argument into its field in one pass, without validation, clamping or null
     * checks. Rules such as startValue lying below endValue, or strings being non-null, hold only
     * if callers supply values that meet them.
     */
    public ClassComponentAnalogInput(int ID, int pin, int virtualMemory, String name,  int type,
                                     double tempValue, double x, double y, int sizeX, int sizeY, double startValue, double endValue, String symbol,
                                     int decimal, int color, int border,
                                     double minDiv, double maxDiv, double textDiv, double middleDiv,
                                     int scaleDecimal, int returnInfo,int panelID, int off_to_on, int on_to_off,
                                     double valueHigher,double valueLower, int delayON, int delayOFF,
                                     int showMinMax,int readTime,int pinMode,int serverID,
                                     int  align,
                                     int alarmSwitchHigh,double alarmHighValue,String alarmHighDescription,
                                     int alarmSwitchLow,double alarmLowValue,String alarmLowDescription,
                                     int alarmTheme,int alarmSystemTime,int alarmTime,int alarmOptions,
                                     String description, int convert,
                                     Bitmap backgroundImage, Bitmap needleImage, double centerX, double centerY, int needleID, double needleSize,
                                     int hideText, int hideNeedle, int angle, int angleStart, int smalllineColor, int middlelineColor,
                                     int biglineColor, int textScaleColor, double scaleRadius, int area0Color, int area1Color, int area2Color,
                                     int area3Color, double area1Start, double area1End, double area2Start, double area2End, double area3Start,
                                     double area3End, double areaRadius, double areaWidth, int areaPointerColor, double areaPointerRadius,
                                     double areaPointerWidth,int pointerAreaTransparency,int fontType, double textX, double textY, double scaleTextRadius,
                                     double fontHeightRadius,ArrayList<ClassCommand> commandsList,
                                     int alarmDisableOnConnect,int smsDisableOnConnect,int refreshDateState,int refreshDateColor,int refreshDateAlign,
                                     float refreshDateXpos,float refreshDateYpos,float refreshDateFontHeight,int refreshDateFont,int refreshDateFormat,
                                     int alarmUserAllow,int smsUserAllow,int sendSmsState,int sendEmailState,int viewOrder,
                                     int valueType, int dateValueFormatID, int dateValueInput, String dataValueCustomFormat                                ) {

        this.ID=ID;
        this.pin=pin;
        this.virtualMemory=virtualMemory;
        this.name=name;
        this.type=type;
        this.startValue=startValue;
        this.endValue=endValue;
        this.tempValue=tempValue;

        this.sizeX=sizeX;
        this.sizeY=sizeY;

        this.symbol=symbol;
        this.x=x; this.y=y;

        this.decimal=decimal;
        this.color=color;
        this.border=border;

        this.minDiv=minDiv;
        this.middleDiv=middleDiv;
        this.maxDiv=maxDiv;
        this.textDiv=textDiv;
        this.scaleDecimal=scaleDecimal;
        this.returnInfo=returnInfo;
        this.panelID=panelID;
        this.off_to_on=off_to_on;
        this.on_to_off= on_to_off;
        this.valueHigher = valueHigher;
        this.valueLower=valueLower;
        this.delayON = delayON;
        this.delayOFF=delayOFF;
        this.showMinMax = showMinMax;
        this.readTime = readTime;
        this.pinMode = pinMode;
        this.serverID=serverID;

        this.align=align;
        this.alarmSwitchHigh=alarmSwitchHigh;
        this.alarmHighValue=alarmHighValue;
        this.alarmHighDescription=alarmHighDescription;
        this.alarmSwitchLow=alarmSwitchLow;
        this.alarmLowValue=alarmLowValue;
        this.alarmLowDescription=alarmLowDescription;
        this.alarmTheme=alarmTheme;
        this.alarmSystemTime=alarmSystemTime;
        this.alarmTime=alarmTime;
        this.alarmOptions=alarmOptions;
        this.description=description;
        this.convert = convert;
        // Image references are assigned directly; no copy of the pixel data is made.
        this.backgroundImage= backgroundImage;
        this.needleImage= needleImage;
        this.centerX= centerX;
        this.centerY= centerY;
        this.needleID = needleID;
        this.needleSize = needleSize;
        this.hideText = hideText;
        this.hideNeedle= hideNeedle;
        this.angle= angle;
        this.angleStart= angleStart;
        this.smalllineColor= smalllineColor;
        this.middlelineColor= middlelineColor;
        this.biglineColor= biglineColor;
        this.textScaleColor= textScaleColor;
        this.scaleRadius= scaleRadius;

        this.area0Color= area0Color;
        this.area1Color= area1Color;
        this.area2Color= area2Color;
        this.area3Color= area3Color;
        this.area1Start= area1Start;
        this.area1End= area1End;
        this.area2Start= area2Start;
        this.area2End= area2End;
        this.area3Start= area3Start;
        this.area3End = area3End;
        this.areaRadius= areaRadius;
        this.areaWidth= areaWidth;
        this.areaPointerColor= areaPointerColor;
        this.areaPointerRadius= areaPointerRadius;
        this.areaPointerWidth= areaPointerWidth;
        this.pointerAreaTransparency= pointerAreaTransparency;
        this.fontType= fontType;
        this.textX = textX;
        this.textY= textY;
        this.scaleTextRadius = scaleTextRadius;
        this.fontHeightRadius = fontHeightRadius;
        // Stores the caller's list itself, so later edits to that list are seen through this
        // field.
        this.commandsList=commandsList;
        this.alarmDisableOnConnect=alarmDisableOnConnect;
        this.smsDisableOnConnect=smsDisableOnConnect;
        this.alarmDisableOnConnect=alarmDisableOnConnect;
        this.smsDisableOnConnect=smsDisableOnConnect;

        this.refreshDateState=refreshDateState;
        this.refreshDateColor=refreshDateColor;
        this.refreshDateAlign=refreshDateAlign;
        this.refreshDateXpos=refreshDateXpos;
        this.refreshDateYpos=refreshDateYpos;
        this.refreshDateFontHeight=refreshDateFontHeight;
        this.refreshDateFont=refreshDateFont;
        this.refreshDateFormat=refreshDateFormat;

        this.alarmUserAllow=alarmUserAllow;
        this.smsUserAllow=smsUserAllow;
        this.sendSmsState=sendSmsState;
        this.sendEmailState=sendEmailState;
        this.viewOrder=viewOrder;

        // The date-value settings come from the last four arguments, after viewOrder.
        this.valueType=valueType;
        this.dateValueFormatID=dateValueFormatID;
        this.dateValueInput=dateValueInput;
        this.dataValueCustomFormat=dataValueCustomFormat;



    }
}
