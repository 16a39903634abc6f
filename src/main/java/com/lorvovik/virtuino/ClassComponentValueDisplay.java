package com.lorvovik.virtuino;

import java.util.ArrayList;

/**
 * Settings of a value display (CustomView_valueDisplay) and of a text display
 * (CustomView_textDisplay, widgetType 3300). The no-argument constructor gives a working new
 * value display on V0 of server 1; the full constructor sets every field from its arguments.
 */
public class ClassComponentValueDisplay extends ClassComponentBase {

    public int ID = -1, serverID = 1, pin = 0, pinMode = 1001, panelID = 0;
    /**
     * Returned by the value display's getType(); the text display's rows hold 3300.
     */
    public int widgetType = 300;
    /**
     * 0 number ("instrument"), 1 date of the last value.
     */
    public int type = 0;
    public double x = 0, y = 0;
    public double sizeX = 200, sizeY = 60;
    /**
     * Only values from startValue to endValue are shown; equal values show every value.
     */
    public double startValue = 0, endValue = 0;
    /**
     * 0 never asks the server, below 0 once per connection, 1 every poll, n every n-th poll.
     */
    public int refreshTime = 1;
    public String symbol = "";
    public int decimal = 1;
    public int useValueCustomFormat = 0;
    public String valueCustomFormat = "0.0";
    public int dateFormat = 0;
    /**
     * Text height and position as fractions of the size.
     */
    public double textHeight = 0.6, textX = 0.5, textY = 0.5;
    public int textColor = 0xFFFFFFFF;
    /**
     * 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public int textType = 0;
    public int fontID = 0;
    /**
     * 1 left, 2 right, anything else centre.
     */
    public int align = 0;
    public double borderSize = 0;
    public int borderColor = 0xFFFFFFFF;
    public double borderCorner = 0;
    public int backgroundColor = 0;
    /**
     * Long press action. Value display: 0 none, 1 min/max dialog, 2 edit value; text display:
     * 1 edit text. clickDelay is the press time in seconds.
     */
    public int clickAction = 0;
    public double clickDelay = 1;
    public int passwordLevel = 0;
    public double multiplier = 1;
    /**
     * Hide pin: hidePinMode -1 means none; the widget hides while the pin equals hideValue.
     */
    public int hideServerID = 1, hidePinMode = -1, hidePin = 0;
    public double hideValue = 1;
    public ArrayList<ClassCommand> commandsList = new ArrayList<>();
    /**
     * Settings of the user's value (or text) editor.
     */
    public int userTextType = 0;
    public double userValueLimitUp = 100, userValueLimitDown = 0, userValueStep = 1;
    public int userValueDecimals = 0;
    public String userValueDialogIntro = "";
    public int textLength = 100;
    public int serverType = 0;
    public int viewOrder = 0;

    public ClassComponentValueDisplay() {
    }

    public ClassComponentValueDisplay(int ID, int serverID, int pin, int pinMode, int panelID, int widgetType, int type,
                                      double x, double y, double sizeX, double sizeY,
                                      double startValue, double endValue, int refreshTime,
                                      String symbol, int decimal, int useValueCustomFormat, String valueCustomFormat, int dateFormat,
                                      double textHeight, double textX, double textY, int textColor, int textType, int fontID, int align,
                                      double borderSize, int borderColor, double borderCorner, int backgroundColor,
                                      int clickAction, double clickDelay, int passwordLevel, double multiplier,
                                      int hideServerID, int hidePinMode, int hidePin, double hideValue,
                                      ArrayList<ClassCommand> commandsList,
                                      int userTextType, double userValueLimitUp, double userValueLimitDown, double userValueStep,
                                      int userValueDecimals, String userValueDialogIntro, int textLength,
                                      int serverType, int viewOrder) {
        this.ID = ID;
        this.serverID = serverID;
        this.pin = pin;
        this.pinMode = pinMode;
        this.panelID = panelID;
        this.widgetType = widgetType;
        this.type = type;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.startValue = startValue;
        this.endValue = endValue;
        this.refreshTime = refreshTime;
        this.symbol = symbol;
        this.decimal = decimal;
        this.useValueCustomFormat = useValueCustomFormat;
        this.valueCustomFormat = valueCustomFormat;
        this.dateFormat = dateFormat;
        this.textHeight = textHeight;
        this.textX = textX;
        this.textY = textY;
        this.textColor = textColor;
        this.textType = textType;
        this.fontID = fontID;
        this.align = align;
        this.borderSize = borderSize;
        this.borderColor = borderColor;
        this.borderCorner = borderCorner;
        this.backgroundColor = backgroundColor;
        this.clickAction = clickAction;
        this.clickDelay = clickDelay;
        this.passwordLevel = passwordLevel;
        this.multiplier = multiplier;
        this.hideServerID = hideServerID;
        this.hidePinMode = hidePinMode;
        this.hidePin = hidePin;
        this.hideValue = hideValue;
        this.commandsList = commandsList;
        this.userTextType = userTextType;
        this.userValueLimitUp = userValueLimitUp;
        this.userValueLimitDown = userValueLimitDown;
        this.userValueStep = userValueStep;
        this.userValueDecimals = userValueDecimals;
        this.userValueDialogIntro = userValueDialogIntro;
        this.textLength = textLength;
        this.serverType = serverType;
        this.viewOrder = viewOrder;
    }
}
