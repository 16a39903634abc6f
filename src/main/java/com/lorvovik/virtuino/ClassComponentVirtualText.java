/*
 * Holds one static text item: text, position, font size, type, colour and panel. The constructor
 * fills every field except type.
 */
package com.lorvovik.virtuino;

public class ClassComponentVirtualText extends ClassComponentBase {

    public int ID=-1;
    public double x;
    public double y;
    public int fontSize=20;
    public int fontType=0;
    public int fontColor=0;
    public String textValue;
    /**
     * The constructor never assigns this field, so each instance keeps 500.
     */
    public int type=500;
    public int panelID;
    public ClassComponentVirtualText(int ID_,  String textValue_, double x_, double y_, int fontSize_, int fontType_, int fontColor_,int panelID_) {
        this.ID = ID_;
        this.x=x_;
        this.y=y_;
        this.fontSize=fontSize_;;
        this.fontType=fontType_;
        this.fontColor=fontColor_;
        this.textValue=textValue_;
        this.panelID=panelID_;
    }
}
