/*
 * Holds the settings of one timer component as fields filled by one positional constructor. It
 * covers position, size, color set, pin and server settings, a list of ClassProgTimerProgramItem
 * programs, a pin triple prefixed disabled, the button type and time values, and mode.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassComponentProgTimer extends ClassComponentBase {
    public int ID=-1,pin,type,panelID,returnInfo,pinMode,serverID;
    public double x,y;
    public int size=4;  //visible size (no selected)
    public int colorSet;
    public String command,name="",description;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list object. A
     * null argument therefore leaves this null.
     */
    public ArrayList<ClassProgTimerProgramItem> programList=new ArrayList<>();
    int disabledPinMode=0, disabledServerID=1,disabledPin=0;
    int buttonType=0;
    int programButtonTime=0;
    int modeButtonTime=0;
    int mode=0;
    public int viewOrder;

    /**
     * The parameter order differs from the field order: disabledPin comes before buttonType, and
     * disabledServerID comes last, after viewOrder. The lower-case pinmode parameter fills
     * pinMode.
     */
    public ClassComponentProgTimer(int ID, int pin, String name, int type, double x, double y,int size,int colorSet,int panelID,String command,int returnInfo,int pinmode,int serverID,ArrayList<ClassProgTimerProgramItem> programList,int disabledPinMode,int disabledPin,int buttonType,int programButtonTime,int modeButtonTime,int mode,String description,int viewOrder,int disabledServerID) {
        this.ID = ID;
        this.pin = pin;
        
        this.name = name;
        this.type = type;
        this.x = x;
        this.y = y;
        this.size=size;
        this.colorSet=colorSet;
        this.panelID=panelID;
        this.returnInfo=returnInfo;
        this.command=command;
        this.pinMode=pinmode;
        this.serverID=serverID;
        this.programList=programList;
        this.disabledPinMode=disabledPinMode;
        this.disabledPin=disabledPin;
        this.buttonType=buttonType;
        this.programButtonTime=programButtonTime;
        this.modeButtonTime=modeButtonTime;
        this.mode=mode;
        this.description=description;
        this.viewOrder = viewOrder;
        this.disabledServerID = disabledServerID;
    }
}
