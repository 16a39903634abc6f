/*
 * Holds every setting of one indicator component. These cover its pin, pin mode and server
 * binding, panel, position and size, and a start-to-end value range with two color values and
 * three colors. They also hold border, orientation, transparency and mixing options, a step count,
 * transitions with delays, separate high and low alarms, display decimals and symbol, notification
 * flags, a command list and view order. The constructor copies each of its 52 arguments into the
 * same-named field, without checks or conversions.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassComponentIndicator extends ClassComponentBase {
    public int ID = -1;
    public int pin;
    public int pinMode;
    public String name = "";
    public int type;
    public int panelID;
    public int serverID;
    public double x;
    public double y;
    public int sizeX = 9;
    public int sizeY = 3;
    /**
     * The transition and delay fields are declared before the range fields, but their parameters
     * come after returnInfo_, so callers must follow the parameter list, not this declaration
     * order.
     */
    public int off_to_on = 0;
    public int on_to_off = 0;
    /**
     * These -1 initializers, like sizeX 9 and sizeY 3 above, are always replaced by the
     * constructor, so no built indicator keeps them.
     */
    public double valueHigher = -1;
    public double valueLower  = -1;
    public int delayON = 0;
    public int delayOFF = 0;

    public double startValue;
    public double endValue;
    public double colorValue1;
    public double colorValue2;
    public int startColor;
    public int middleColor;
    public int endColor;
    public int borderColor;
    public int borderSize;
    public int orientation;
    public int transparency;
    public int colorsMix;
    public int steps;
    public int returnInfo;
    public int alarmSwitchHigh;
    public double alarmHighValue;
    public String alarmHighDescription;
    public int alarmSwitchLow;
    public double alarmLowValue;
    public String alarmLowDescription;
    public int decimal;
    public String symbol;
    public int alarmTheme;
    public int alarmSystemTime;
    public int alarmTime;
    public int alarmOptions;
    public String description;
    /**
     * The list passed in is stored as the same ArrayList object, so later changes through the
     * caller's reference show up here too.
     */
    public ArrayList<ClassCommand> commandsList;
    public int alarmDisableOnConnect;
    public int smsDisableOnConnect;
    public int alarmUserAllow;
    public int smsUserAllow;
    public int sendSmsState;
    public int sendEmailState;
    public int viewOrder;





    /**
     * Arguments are positional: startColor_ through on_to_off_ are twelve ints in a row, and
     * several doubles sit side by side. Swapping two of them compiles silently and stores a value
     * in the wrong field.
     */
    public ClassComponentIndicator(
                                   int ID_,
                                   int pin_,
                                   int pinMode_,
                                   String name_,
                                   int type_,
                                   int panelID_,
                                   int serverID_,
                                   double x_,
                                   double y_,
                                   int sizeX_,
                                   int sizeY_,
                                   double startValue_,
                                   double endValue_,
                                   double colorValue1_,
                                   double colorValue2_,
                                   int startColor_,
                                   int middleColor_,
                                   int endColor_,
                                   int borderColor_,
                                   int borderSize_,
                                   int orientation_,
                                   int transparency_,
                                   int colorsMix_,
                                   int steps_,
                                   int returnInfo_,
                                   int off_to_on_,
                                   int on_to_off_,
                                   double valueHigher_,
                                   double valueLower_,
                                   int delayON_,
                                   int delayOFF_,
                                   int alarmSwitchHigh_,
                                   double alarmHighValue_,
                                   String alarmHighDescription_,
                                   int alarmSwitchLow_,
                                   double alarmLowValue_,
                                   String alarmLowDescription_,
                                   int decimal_,
                                   String symbol_,
                                   int alarmTheme_,
                                   int alarmSystemTime_,
                                   int alarmTime_,
                                   int alarmOptions_,
                                   String description_,
                                   ArrayList<ClassCommand> commandsList_,
                                   int alarmDisableOnConnect_,
                                   int smsDisableOnConnect_,
                                   int alarmUserAllow_,
                                   int smsUserAllow_,
                                   int sendSmsState_,
                                   int sendEmailState_,
                                   int viewOrder_
    )
    {
        ID = ID_;
        pin= pin_;
        pinMode= pinMode_;
        name = name_;
        type = type_;
        panelID = panelID_;
        serverID =serverID_;
        x = x_;
        y = y_;
        sizeX = sizeX_;
        sizeY = sizeY_;
        startValue= startValue_;
        endValue =endValue_;
        colorValue1 =colorValue1_;
        colorValue2 =colorValue2_;
        startColor= startColor_;
        middleColor =middleColor_;
        endColor =endColor_;
        borderColor= borderColor_;
        borderSize =borderSize_;
        orientation =orientation_;
        transparency= transparency_;
        colorsMix= colorsMix_;
        steps = steps_;
        returnInfo= returnInfo_;
        // on_to_off is assigned before off_to_on although its parameter comes second; the two
        // assignments are independent, so the order has no effect.
        on_to_off= on_to_off_;
        off_to_on= off_to_on_;
        valueHigher= valueHigher_;
        valueLower= valueLower_;
        delayON = delayON_;
        delayOFF = delayOFF_;
        // The high and low alarms are stored as given. Nothing here compares alarmHighValue with
        // alarmLowValue or with the start and end values, so any relation between them is up to
        // the caller.
        alarmSwitchHigh = alarmSwitchHigh_;
        alarmHighValue = alarmHighValue_;
        alarmHighDescription = alarmHighDescription_;
        alarmSwitchLow =alarmSwitchLow_;
        alarmLowValue = alarmLowValue_;
        alarmLowDescription = alarmLowDescription_;
        decimal= decimal_;
        symbol = symbol_;
        alarmTheme = alarmTheme_;
        alarmSystemTime = alarmSystemTime_;
        alarmTime = alarmTime_;
        alarmOptions = alarmOptions_;
        // Like name, symbol and the alarm descriptions, description is stored as passed, and a
        // null argument stays null.
        description = description_;
        commandsList = commandsList_;
        alarmDisableOnConnect= alarmDisableOnConnect_;
        smsDisableOnConnect= smsDisableOnConnect_;
        alarmUserAllow= alarmUserAllow_;
        smsUserAllow= smsUserAllow_;
        sendSmsState= sendSmsState_;
        sendEmailState= sendEmailState_;
        viewOrder=viewOrder_;
    }


}
