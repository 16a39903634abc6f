/*
 * Holds every setting of one digital input component: its pin and virtual memory binding, position
 * and size, transition and delay settings, alarm and notification options, lists of commands and
 * LED states, seven bitmaps for off, on, disabled and four animation frames, and a hide binding
 * with a compare value. The only constructor copies each argument straight into the matching field
 * with no validation. The object is a plain record whose meaning comes from the code that reads
 * its fields.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentDigitalInput extends ClassComponentBase {
    public int ID = -1;
    public int pin;
    /**
     * This initializer, like those on size, tempValue, animationDelay and the hide fields, never
     * reaches a built object, because the only constructor assigns every field after the
     * initializers have run.
     */
    public int virtualMemory=-1;
    public String name = "";
    public int type;
    public int tempValue = 0;
    public double x;
    public double y;
    public int size = 4;
    public int colorSet;
    public int panelID;
    public int off_to_on = 0;
    public int on_to_off = 0;
    public int delayON = 0;
    public int delayOFF = 0;
    public int returnInfo;
    public int pinMode;
    public int animation;
    public int revert;
    public int serverID;
    public int alarmSwitch;
    public int alarmState;
    public String alarmDescription;
    public int alarmTheme;
    public int alarmSystemTime;
    public int alarmTime;
    public int alarmOptions;
    /**
     * Both lists keep the caller's ArrayList objects, not copies. Adding to or clearing the list
     * the caller passed therefore changes this component as well, and a null argument leaves the
     * field null.
     */
    public ArrayList<ClassCommand> commandsList;
    public ArrayList<ClassLedState> ledStatesList;
    /**
     * The seven image fields also keep the caller's Bitmap references unchanged; nothing here
     * checks for null, so any frame may be missing.
     */
    public Bitmap imageOFF,imageON,imageDisable,imageAnimation1,imageAnimation2,imageAnimation3,imageAnimation4;
    public int animationDelay = 100;
    public String description;
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;

    public int hideServerID=1;
    public int hidePinMode=-1;
    public int hidePin=0;
    public double hideValue=1;

    /**
     * All 47 parameters are positional, with long runs of consecutive ints such as off_to_on_
     * through revert_, so a misplaced argument compiles silently and lands in the wrong field.
     */
    public ClassComponentDigitalInput(int ID_, int pin_, int virtualMemory_, String name_, int type_,
                                       int tempValue_, double x_, double y_, int size_,
                                       int colorSet_, int panelID_,
                                       int off_to_on_,
                                       int on_to_off_, int delayON_,
                                       int delayOFF_,
                                       int returnInfo_, int pinMode_, int animation_,
                                       int revert_, int serverID_,
                                       int alarmSwitch_,
                                       int alarmState_, String alarmDescription_,
                                       int alarmTheme_, int alarmSystemTime_,
                                       int alarmTime_,int alarmOptions_,
                                       ArrayList<ClassCommand> commandsList_,ArrayList<ClassLedState> ledStatesList_,
                                       Bitmap imageOFF_,Bitmap imageON_,Bitmap imageDisable_,Bitmap imageAnimation1_,Bitmap imageAnimation2_,Bitmap imageAnimation3_,Bitmap imageAnimation4_,
                                       int animationDelay_,String description_,int alarmDisableOnConnect_
            ,int smsDisableOnConnect_,int sendSmsState_,int sendEmailState_,
                                       int viewOrder_,int hideServerID_,int hidePinMode_,int hidePin_,double hideValue_) {
        ID = ID_;
        pin = pin_;
        virtualMemory = virtualMemory_;
        name = name_;
        type = type_;
        tempValue = tempValue_;
        x = x_;
        y = y_;
        size = size_;
        colorSet = colorSet_;
        panelID = panelID_;
        off_to_on = off_to_on_;
        on_to_off = on_to_off_;
        delayON = delayON_;
        delayOFF = delayOFF_;
        returnInfo = returnInfo_;
        pinMode = pinMode_;
        animation = animation_;
        revert = revert_;
        serverID = serverID_;
        alarmSwitch = alarmSwitch_;
        alarmState = alarmState_;
        alarmDescription = alarmDescription_;
        alarmTheme = alarmTheme_;
        alarmSystemTime = alarmSystemTime_;
        alarmTime = alarmTime_;
        alarmOptions = alarmOptions_;
        commandsList = commandsList_;
        ledStatesList = ledStatesList_;

        imageOFF=imageOFF_;
        imageON=imageON_;
        imageDisable=imageDisable_;
        imageAnimation1=imageAnimation1_;
        imageAnimation2=imageAnimation2_;
        imageAnimation3=imageAnimation3_;
        imageAnimation4=imageAnimation4_;
        animationDelay= animationDelay_;
        description =description_;

        alarmDisableOnConnect=alarmDisableOnConnect_;
        smsDisableOnConnect=smsDisableOnConnect_;
        sendSmsState=sendSmsState_;
        sendEmailState = sendEmailState_;
        viewOrder=viewOrder_;

        // These assignments run in reverse of the hide parameter order; each line is independent,
        // so their order has no effect.
        hideValue=hideValue_;
        hidePin=hidePin_;
        hidePinMode=hidePinMode_;
        hideServerID=hideServerID_;
    }

}
