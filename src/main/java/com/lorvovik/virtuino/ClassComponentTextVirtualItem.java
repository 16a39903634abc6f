/*
 * Describes one text choice of a value-driven text element. It holds the text with its font type,
 * fontID, colour, alignment and size, plus compareState, value1 and value2 and a package-private
 * value.
 */
package com.lorvovik.virtuino;

import android.graphics.Paint;

public class ClassComponentTextVirtualItem  extends ClassComponentBase {
    /**
     * The constructor does not set this field, so it stays null until other code assigns a Paint.
     */
    public Paint paint;
    public int compareState=0;
    public double value1=0;
    public double value2=0;
    public String text;
    public int fontType;
    public int color;
    public int align;
    public int fontSize;
    public int fontID;
    /**
     * xpos and yPos are package-private and are not set by the constructor, so both start at 0.
     */
    int xpos;
    int yPos;
    int value;
    public ClassComponentTextVirtualItem(int value_, String text_, int fontType_, int color_, int align_, int fontSize_,
                                         int fontID_,
                                         int compareState_,
                                         double value1_,double value2_)
    {


        this.value=value_;
        this.text=text_;
        this.fontType=fontType_;
        this.color=color_;
        this.align=align_;
        this.fontSize=fontSize_;
        this.fontID=fontID_;
        this.compareState=compareState_;

        this.value1=value1_;
        this.value2=value2_;

    }
}
