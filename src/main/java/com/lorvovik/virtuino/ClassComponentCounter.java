/*
 * Holds the configuration of one counter component. It covers up, down and reset pins with their
 * modes, geometry and display style, a value range with a step and frames, threshold switching
 * with delays, high and low alarms with notification settings, and separate increase and decrease
 * actions. One constructor copies every argument into its field, so the initial values on the
 * enable and threshold fields never remain after construction.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassComponentCounter extends ClassComponentBase {

    //Counter
    public int ID = -1, higherEnable=0,lowerEnable=0;
    public double valueHigher=-1,valueLower=-1;
    public int delayON=0,delayOFF=0;
    public int  pinUp,pinModeUp,pinDown,pinModeDown, panelID, serverID, type;
    public double x, y;
    public int sizeX, sizeY;
    public double startValue, endValue;
    public int frames;
    public int decimal;
    public double step;
    public int color, border;
    /**
     * These three fields have no modifier, so only classes in this package can read them.
     */
    int align,fontType,background;
    public String referenceString;
    public int returnInfo;
    public int resetButton;
    public int alarmSwitchHigh;
    public double alarmHighValue;
    public String alarmHighDescription;
    public int alarmSwitchLow;
    public double alarmLowValue;
    public String alarmLowDescription;
    /**
     * Each action flag is paired with its amount: actionUp with increaseValue and actionDown with
     * decreaseValue, in the same order in the constructor.
     */
    public int actionUp;
    public double increaseValue;
    public int actionDown;
    public double decreaseValue;
    /**
     * Declared as pinReset then pinModeReset, but the constructor takes pinModeReset before
     * pinReset. Both are int, so swapping them at a call site compiles without error.
     */
    public int pinReset,pinModeReset;
    public double resetValue;
    public int alarmTheme,alarmSystemTime,alarmTime,alarmOptions;
    public String description;
    /**
     * Holds the caller's list object, not a copy, and is null if the caller passes null.
     */
    public ArrayList<ClassCommand> commandsList;
    public int alarmDisableOnConnect,smsDisableOnConnect;
    public int alarmUserAllow;
    public int smsUserAllow;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;

    /**
     * Copies every argument into its field with no checks. Values such as a step of zero, or
     * startValue above endValue, are stored as given.
     */
    public ClassComponentCounter(int ID, int pinUp, int pinModeUp, int pinDown, int pinModeDown, int panelID, int serverID, int type,
                                 double x, double y,   int sizeX,  int sizeY, double startValue, double endValue, int frames, int decimal, double step,
                                 int color,int border,int align,int fontType,int background,String referenceString,int returnInfo,
                                 int higherEnable,int lowerEnable, double valueHigher, double valueLower, int delayON, int delayOFF,
                                 int resetButton, int alarmSwitchHigh, double alarmHighValue, String alarmHighDescription, int alarmSwitchLow,double alarmLowValue, String alarmLowDescription,
                                 int actionUp,double increaseValue,int actionDown,double decreaseValue,int pinModeReset,int pinReset,double resetValue,
                                 int alarmTheme,int alarmSystemTime,int alarmTime,int alarmOptions,
                                 String description, ArrayList<ClassCommand> commandsList,
                                 int alarmDisableOnConnect,int smsDisableOnConnect,
                                 int alarmUserAllow,int smsUserAllow,int sendSmsState,int sendEmailState,int viewOrder) {

        this.ID = ID;
        this.pinUp = pinUp;
        this.pinModeUp = pinModeUp;
        this.pinDown = pinDown;
        this.pinModeDown = pinModeDown;
        this.panelID = panelID;
        this.serverID = serverID;
        this.type = type;

        this.x = x;
        this.y = y;

        this.sizeX = sizeX;
        this.sizeY = sizeY;

        this.startValue = startValue;
        this.endValue = endValue;
        this.frames = frames;
        this.decimal = decimal;
        this.step = step;
        this.color = color;
        this.border = border;

        this.align = align;
        this.fontType = fontType;
        this.background = background;
        this.referenceString=referenceString;
        this.returnInfo=returnInfo;

        this.panelID = panelID;
        this.higherEnable=higherEnable;
        this.lowerEnable=lowerEnable;
        this.valueHigher=valueHigher;
        this.valueLower=valueLower;
        this.delayON=delayON;
        this.delayOFF=delayOFF;

        this.resetButton=resetButton;
        this.alarmSwitchHigh=alarmSwitchHigh;
        this.alarmHighValue=alarmHighValue;
        this.alarmHighDescription=alarmHighDescription;
        this.alarmSwitchLow=alarmSwitchLow;
        this.alarmLowValue=alarmLowValue;
        this.alarmLowDescription=alarmLowDescription;

        this.actionUp=actionUp;
        this.increaseValue=increaseValue;
        this.actionDown=actionDown;
        this.decreaseValue=decreaseValue;
        // Each reset field gets the argument of its own name, so the reversed parameter order does
        // not swap the stored values.
        this.pinReset=pinReset;
        this.pinModeReset=pinModeReset;
        this.resetValue=resetValue;

        this.alarmTheme=alarmTheme;
        this.alarmSystemTime=alarmSystemTime;
        this.alarmTime=alarmTime;
        this.alarmOptions=alarmOptions;
        this.description=description;
        this.commandsList=commandsList;

        this.alarmDisableOnConnect=alarmDisableOnConnect;
        this.smsDisableOnConnect=smsDisableOnConnect;

        this.alarmUserAllow=alarmUserAllow;
        this.smsUserAllow=smsUserAllow;
        this.sendSmsState=sendSmsState;
        this.sendEmailState=sendEmailState;
        this.viewOrder=viewOrder;


    }

}
