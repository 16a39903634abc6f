package com.lorvovik.virtuino;

/**
 * Settings of a pop-up editor (CustomView_PopUpValueEditor): an invisible widget that opens a
 * value, text or date editor for its pin when a button sends the show-pop-up event with its
 * popUpID. The no-argument constructor gives a new value editor; the full constructor sets every
 * field from its arguments.
 */
public class ClassComponentPopUpValueEditor extends ClassComponentBase {

    public static final int TYPE_VALUE = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_TEXT = 2;

    public int ID = -1, panelID = 0;
    public int type = TYPE_VALUE;
    public int popUpID = 0;
    public double x = 0, y = 0;
    /**
     * Width in px (edit mode only); the height is a third of it.
     */
    public double sizeX = 240;
    public int serverID = 1, pinMode = 1001, pin = 0;
    public int serverType = 0;
    /**
     * The editor shows pin value * multiplier and sends the entry / multiplier.
     */
    public double multiplier = 1;
    /**
     * Dates: hours added to the shown time.
     */
    public int hourCorrection = 0;
    /**
     * Value: the number input type; text: the text type; date: the picker mode 0 to 3 (2 is time
     * with seconds).
     */
    public int userTextType = 0;
    public String userValueDialogIntro = "";
    public double userValueLimitUp = 100, userValueLimitDown = 0, userValueStep = 1;
    public int userValueDecimals = 0;
    public int textLength = 100;
    public int viewOrder = 0;

    public ClassComponentPopUpValueEditor() {
    }

    public ClassComponentPopUpValueEditor(int ID, int panelID, int type, int popUpID, double x, double y, double sizeX,
                                          int serverID, int pinMode, int pin, int serverType,
                                          double multiplier, int hourCorrection, int userTextType, String userValueDialogIntro,
                                          double userValueLimitUp, double userValueLimitDown, double userValueStep,
                                          int userValueDecimals, int textLength, int viewOrder) {
        this.ID = ID;
        this.panelID = panelID;
        this.type = type;
        this.popUpID = popUpID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.serverID = serverID;
        this.pinMode = pinMode;
        this.pin = pin;
        this.serverType = serverType;
        this.multiplier = multiplier;
        this.hourCorrection = hourCorrection;
        this.userTextType = userTextType;
        this.userValueDialogIntro = userValueDialogIntro;
        this.userValueLimitUp = userValueLimitUp;
        this.userValueLimitDown = userValueLimitDown;
        this.userValueStep = userValueStep;
        this.userValueDecimals = userValueDecimals;
        this.textLength = textLength;
        this.viewOrder = viewOrder;
    }
}
