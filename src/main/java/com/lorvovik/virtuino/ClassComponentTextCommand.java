/*
 * Holds the settings of one text command element in plain public fields. These cover the server
 * and text it is tied to, its panel and position, four bitmaps, the disabledPin values, button,
 * dialog and description strings, and text type, length and draw order. The constructor assigns
 * every field, so it overwrites each field initializer.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassComponentTextCommand  extends ClassComponentBase {

    public int ID=-1;
    public int serverID;
    public int textID;
    public int position;
    public int panelID;
    public double x=0;
    public double y=0;
    public int disabledPinMode=0;
    public int disabledPin=0;
    /**
     * This default of 1, like the other initializers in this class, never survives construction
     * because the constructor sets every field.
     */
    public int disabledServerID=1;
    public int size;
    public String buttonText;
    public  int mode;
    public String dialogTitle;
    public String description;
    public Bitmap imageNormal;
    public Bitmap imagePushed;
    public Bitmap imageDisabled;
    public Bitmap imageOn;
    public int textType;
    public int textLength;
    public int viewOrder;

    /**
     * The arguments do not follow the field declaration order. The four bitmaps come right after
     * panelID, and x and y come before size and the three disabled-pin values, so callers must
     * match this parameter list.
     */
    public ClassComponentTextCommand(int ID_,
                                     int serverID_,
                                     int textID_,
                                     int position_,
                                     int panelID_,
                                     Bitmap imageNormal_,
                                     Bitmap imagePushed_,
                                     Bitmap imageDisabled_,
                                     Bitmap imageOn_,
                                     double x_,double y_,
                                     int size_,
                                     int disabledPinMode_,
                                     int disabledPin_,
                                     int disabledServerID_,
                                     String buttonText_,
                                     int mode_,
                                     String dialogTitle_,
                                     String description_,
                                     int textType_,
                                     int textLength_,
                                     int viewOrder_
                                    ) {
        this.ID = ID_;
        this.serverID=serverID_;
        this.textID=textID_;
        this.position=position_;
        this.panelID=panelID_;
        // The four bitmaps are kept as references to the caller's objects, not as copies.
        this.imageNormal=imageNormal_;
        this.imagePushed=imagePushed_;
        this.imageDisabled=imageDisabled_;
        this.imageOn=imageOn_;
        this.x=x_;
        this.y=y_;
        this.size=size_;
        this.disabledPinMode=disabledPinMode_;
        this.disabledPin=disabledPin_;
        this.disabledServerID=disabledServerID_;
        this.buttonText=buttonText_;
        this.mode=mode_;
        this.dialogTitle=dialogTitle_;
        this.description = description_;
        this.textType=textType_;
        this.textLength = textLength_;
        this.viewOrder=viewOrder_;
    }
}
