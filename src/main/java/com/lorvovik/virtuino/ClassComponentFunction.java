package com.lorvovik.virtuino;

/**
 * Settings of a function widget (CustomView_function): the expression functionText in x, y and z
 * is computed from three input pins and written to the output pin. An input is used when its
 * letter is in the expression and its pin mode is not 0. The no-argument constructor gives a new
 * function with no inputs chosen; the full constructor sets every field from its arguments.
 */
public class ClassComponentFunction extends ClassComponentBase {

    public int ID = -1, panelID = 0;
    public double x = 0, y = 0;
    /**
     * Width in px; the height is two thirds of it.
     */
    public int sizeX = 90;
    public String functionText = "x";
    /**
     * Output pin and the decimals of the value sent.
     */
    public int serverID = 1, pinMode = 1001, pin = 0;
    public int decimal = 2;
    public int input1ServerID = 1, input1PinMode = 0, input1Pin = 0;
    public int input2ServerID = 1, input2PinMode = 0, input2Pin = 0;
    public int input3ServerID = 1, input3PinMode = 0, input3Pin = 0;
    /**
     * 0 never asks the server for the input, below 0 once per connection, 1 every poll, n every
     * n-th poll.
     */
    public int refreshTime1 = 1, refreshTime2 = 1, refreshTime3 = 1;
    public int viewOrder = 0;

    public ClassComponentFunction() {
    }

    public ClassComponentFunction(int ID, int panelID, double x, double y, int sizeX, String functionText,
                                  int serverID, int pinMode, int pin, int decimal,
                                  int input1ServerID, int input1PinMode, int input1Pin, int refreshTime1,
                                  int input2ServerID, int input2PinMode, int input2Pin, int refreshTime2,
                                  int input3ServerID, int input3PinMode, int input3Pin, int refreshTime3,
                                  int viewOrder) {
        this.ID = ID;
        this.panelID = panelID;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.functionText = functionText;
        this.serverID = serverID;
        this.pinMode = pinMode;
        this.pin = pin;
        this.decimal = decimal;
        this.input1ServerID = input1ServerID;
        this.input1PinMode = input1PinMode;
        this.input1Pin = input1Pin;
        this.refreshTime1 = refreshTime1;
        this.input2ServerID = input2ServerID;
        this.input2PinMode = input2PinMode;
        this.input2Pin = input2Pin;
        this.refreshTime2 = refreshTime2;
        this.input3ServerID = input3ServerID;
        this.input3PinMode = input3PinMode;
        this.input3Pin = input3Pin;
        this.refreshTime3 = refreshTime3;
        this.viewOrder = viewOrder;
    }
}
