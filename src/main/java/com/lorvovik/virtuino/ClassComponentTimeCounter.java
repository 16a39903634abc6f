/*
 * Holds the configuration of one time counter element as public fields. These are the input pin
 * and memory, the anDig value, the start, end and analog values with the analogLowHigh and
 * digitalOnOff settings, position, size, colour, border, the panel, reset and server values,
 * description and draw order.
 */
package com.lorvovik.virtuino;

public class ClassComponentTimeCounter extends ClassComponentBase {
    public int ID;
    public String name;
    public int type;
    public int inputPin;
    public int inputMem;
    public int anDig;
    public double startValue;
    public double endValue;
    public double analogValue;
    public int analogLowHigh;
    public int digitalOnOff;
    public double x;
    public double y;
    public int sizeX;
    public int sizeY;
    public int color;
    public int border;
    public int panelID;
    public int showReset;
    public int serverID;
    public String description;
    public int viewOrder;


    /**
     * The arguments follow the field declaration order one to one, and each value is copied as
     * given without range checks. For example, a startValue of 10 with an endValue of 5 is stored
     * unchanged.
     */
    public ClassComponentTimeCounter(int ID_, String name_, int type_, int inputPin_, int inputMem_, int anDig_, double startValue_, double endValue_, double analogValue_, int analogLowHigh_, int digitalOnOff_, double x_, double y_, int sizeX_,int sizeY_, int color_, int border_, int panelID_, int showReset_, int serverID_, String description_, int viewOrder_) {
        ID = ID_;
        name = name_;
        this.type = type_;
        this.inputPin = inputPin_;
        this.inputMem = inputMem_;
        this.anDig = anDig_;
        this.startValue = startValue_;
        this.endValue = endValue_;
        this.analogValue = analogValue_;
        this.analogLowHigh = analogLowHigh_;
        this.digitalOnOff = digitalOnOff_;
        this.x = x_;
        this.y = y_;
        this.sizeX = sizeX_;
        this.sizeY = sizeY_;
        this.color = color_;
        this.border = border_;
        this.panelID = panelID_;
        this.showReset = showReset_;
        this.serverID = serverID_;
        this.description=description_;
        this.viewOrder=viewOrder_;
    }
}
