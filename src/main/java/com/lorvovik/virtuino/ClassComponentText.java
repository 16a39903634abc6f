/*
 * Holds one fixed text label's settings in public fields: text, position, font size, type and
 * colour, fontID, panel, the changeTextUserAllow value and draw order. The constructor copies its
 * arguments, with textValue coming before x and y.
 */
package com.lorvovik.virtuino;

public class ClassComponentText extends ClassComponentBase {

    public  int ID=-1;
    public double x;
    public double y;
    public int fontSize=20;
    public int fontType=0;
    public int fontColor=0;
    public String textValue;
    /**
     * The constructor never assigns this field, so every instance keeps 500.
     */
    public int type=500;
    public int panelID;
    public int changeTextUserAllow;
    public int viewOrder;
    public int fontID;
    public ClassComponentText(int ID_,  String textValue_, double x_, double y_, int fontSize_, int fontType_, int fontColor_,int panelID_,int changeTextUserAllow_,int viewOrder_,int fontID_) {
        this.ID = ID_;
        this.x=x_;
        this.y=y_;
        this.fontSize=fontSize_;;
        this.fontType=fontType_;
        this.fontColor=fontColor_;
        this.textValue=textValue_;
        this.panelID=panelID_;
        this.changeTextUserAllow = changeTextUserAllow_;
        this.viewOrder=viewOrder_;
        this.fontID=fontID_;
    }
}
