/*
 * Holds one talkback button component as fields set by one positional constructor. It covers
 * position, panel and server, four state bitmaps, size, a disabled pin triple, button text, mode,
 * dialog title, a list of command strings and the selected position.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentTalkbackButton extends ClassComponentBase {
    public int ID=-1, position, panelID,serverID,size,textID,mode,selectPosition;
    public double x=0,y=0;
    public Bitmap imageNormal,imagePushed,imageDisabled,imageOn;
    public int disabledPinMode=0, disabledServerID=1,disabledPin=0;
    public String buttonText;
    public int viewOrder;
    /**
     * Null until the constructor assigns the caller's list. That list is stored by reference, so a
     * null argument keeps this null.
     */
    public ArrayList<String> commandsList=null;
    public String dialogTitle,description;

    /**
     * This signature puts disabledPin before disabledServerID, while the slider and timer
     * constructors take disabledServerID last. Each call must follow its own signature.
     */
    public ClassComponentTalkbackButton(int ID, int serverID,int textID, int position, int panelID, Bitmap imageNormal, Bitmap imagePushed, Bitmap imageDisabled, Bitmap imageOn, double x, double y,
                                        int size, int disabledPinMode,int disabledPin,int disabledServerID,
                                        String buttonText, int mode,String dialogTitle,String description,ArrayList<String> commandsList,int selectPosition,
                                        int viewOrder){

    this.ID = ID;this.serverID=serverID;this.textID=textID;this.position = position;this.panelID = panelID;
    this.imageNormal = imageNormal; this.imagePushed = imagePushed;this.imageDisabled = imageDisabled;
    this.imageOn = imageOn;this.x = x; this.y = y;this.size=size;this.disabledPinMode=disabledPinMode;this.disabledPin=disabledPin;
    this.disabledServerID=disabledServerID;
        this.buttonText=buttonText;this.mode=mode; this.dialogTitle=dialogTitle;this.description=description;this.commandsList=commandsList;this.selectPosition=selectPosition;
        this.viewOrder = viewOrder;
    }

}
