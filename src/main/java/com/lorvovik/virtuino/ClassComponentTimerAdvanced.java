package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Settings of an advanced timer (CustomView_timerAdvanced). An input pin starts it, an output pin
 * receives 1 or 0; time1 and time2 are in seconds. The Context constructor gives a working new
 * timer with the default labels of the user's time dialog; the full constructor sets every field
 * from its arguments.
 */
public class ClassComponentTimerAdvanced extends ClassComponentBase {

    public int ID = -1, panelID = 0;
    /**
     * Timer kind, 0 to 10.
     */
    public int type = 0;
    public double x = 0, y = 0;
    public int sizeX = 200, sizeY = 60;
    public int textColor = 0xFFFFFFFF;
    /**
     * 0 centre, 1 left, 2 right.
     */
    public int align = 0;
    /**
     * 0 always h:mm:ss, 1 always mm:ss, other values drop the leading zero parts.
     */
    public int textFormat = 0;
    /**
     * The start input; inputPinServerID is the widget's server. inputPinOnState: 0 equal to
     * value1, 1 at least value1, 2 below value1, 3 from value1 to value2, 4 outside them.
     */
    public int inputPinServerID = 1, inputPinMode = 1001, inputPin = 0;
    public int inputPinOnState = 0;
    public double inputPinValue1 = 1, inputPinValue2 = 0;
    public int outputPinServerID = 1, outputPinMode = 1001, outputPin = 1;
    /**
     * Disable and pause pins; a pin mode of -1 means none.
     */
    public int disableServerID = 1, disablePinMode = -1, disablePin = 0;
    public int pauseServerID = 1, pausePinMode = -1, pausePin = 0;
    public double time1 = 5, time2 = 5;
    /**
     * The user may change time1 / time2 in a dialog opened by long click (userDialogShowState 0)
     * or by a pin (1, userDialogPinMode -1 means none).
     */
    public int allowUserTimer1 = 0;
    public String allowUserTimer1Text = "";
    public int allowUserTimer2 = 0;
    public String allowUserTimer2Text = "";
    public int userDialogShowState = 0;
    public int userDialogServerID = 1, userDialogPinMode = -1, userDialogPin = 0;
    public ArrayList<ClassCommand> commandsList = new ArrayList<>();
    public int viewOrder = 0;

    public ClassComponentTimerAdvanced(int ID, int panelID, int type, double x, double y, int sizeX, int sizeY,
                                       int textColor, int align, int textFormat,
                                       int inputPinServerID, int inputPinMode, int inputPin, int inputPinOnState,
                                       double inputPinValue1, double inputPinValue2,
                                       int outputPinServerID, int outputPinMode, int outputPin,
                                       int disableServerID, int disablePinMode, int disablePin,
                                       int pauseServerID, int pausePinMode, int pausePin,
                                       double time1, double time2,
                                       int allowUserTimer1, String allowUserTimer1Text, int allowUserTimer2, String allowUserTimer2Text,
                                       int userDialogShowState, int userDialogServerID, int userDialogPinMode, int userDialogPin,
                                       ArrayList<ClassCommand> commandsList, int viewOrder) {
        this.ID = ID;
        this.panelID = panelID;
        this.type = type;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.textColor = textColor;
        this.align = align;
        this.textFormat = textFormat;
        this.inputPinServerID = inputPinServerID;
        this.inputPinMode = inputPinMode;
        this.inputPin = inputPin;
        this.inputPinOnState = inputPinOnState;
        this.inputPinValue1 = inputPinValue1;
        this.inputPinValue2 = inputPinValue2;
        this.outputPinServerID = outputPinServerID;
        this.outputPinMode = outputPinMode;
        this.outputPin = outputPin;
        this.disableServerID = disableServerID;
        this.disablePinMode = disablePinMode;
        this.disablePin = disablePin;
        this.pauseServerID = pauseServerID;
        this.pausePinMode = pausePinMode;
        this.pausePin = pausePin;
        this.time1 = time1;
        this.time2 = time2;
        this.allowUserTimer1 = allowUserTimer1;
        this.allowUserTimer1Text = allowUserTimer1Text;
        this.allowUserTimer2 = allowUserTimer2;
        this.allowUserTimer2Text = allowUserTimer2Text;
        this.userDialogShowState = userDialogShowState;
        this.userDialogServerID = userDialogServerID;
        this.userDialogPinMode = userDialogPinMode;
        this.userDialogPin = userDialogPin;
        this.commandsList = commandsList;
        this.viewOrder = viewOrder;
    }

    public ClassComponentTimerAdvanced(Context context) {
        //New timer parameters
        Resources res = context.getResources();
        this.allowUserTimer1Text = res.getString(R.string.timer_advanced_timer_time1);
        this.allowUserTimer2Text = res.getString(R.string.timer_advanced_timer_time2);
    }
}
