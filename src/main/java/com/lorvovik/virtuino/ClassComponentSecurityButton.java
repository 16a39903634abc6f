package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * Settings of a security button (CustomView_securityButton): a switch between 0 and 1 that asks
 * for its own code. The view needs all four images. The Context constructor gives a new button
 * with the first built-in image set; the full constructor sets every field from its arguments.
 */
public class ClassComponentSecurityButton extends ClassComponentBase {

    public int ID = -1, serverID = 1, pin = 0, pinMode = 1001, panelID = 0;
    public Bitmap imageNormal = null, imagePushed = null, imageDisabled = null, imageNormalOn = null;
    public int x = 0, y = 0;
    public int size = 150;
    /**
     * Disabling pin: disabledPinMode -1 means none.
     */
    public int disabledPinMode = -1, disabledPin = 0, disabledServerID = 1;
    /**
     * The button's code; the button switches only when a code is set.
     */
    public String password = "";
    /**
     * When the code is asked: 0 turning on, 1 turning off, 2 always.
     */
    public int type = 0;
    /**
     * 1 lets a long press change the code.
     */
    public int changePasswordState = 0;
    public int returnInfo = 0;
    public String reference = "";
    public ArrayList<ClassCommand> commandsList = new ArrayList<>();
    public int viewOrder = 0;

    public ClassComponentSecurityButton(int ID, int serverID, int pin, int pinMode, int panelID,
                                        Bitmap imageNormal, Bitmap imagePushed, Bitmap imageDisabled, Bitmap imageNormalOn,
                                        int x, int y, int size,
                                        int disabledPinMode, int disabledPin, int disabledServerID,
                                        String password, int type, int changePasswordState, int returnInfo, String reference,
                                        ArrayList<ClassCommand> commandsList, int viewOrder) {
        this.ID = ID;
        this.serverID = serverID;
        this.pin = pin;
        this.pinMode = pinMode;
        this.panelID = panelID;
        this.imageNormal = imageNormal;
        this.imagePushed = imagePushed;
        this.imageDisabled = imageDisabled;
        this.imageNormalOn = imageNormalOn;
        this.x = x;
        this.y = y;
        this.size = size;
        this.disabledPinMode = disabledPinMode;
        this.disabledPin = disabledPin;
        this.disabledServerID = disabledServerID;
        this.password = password;
        this.type = type;
        this.changePasswordState = changePasswordState;
        this.returnInfo = returnInfo;
        this.reference = reference;
        this.commandsList = commandsList;
        this.viewOrder = viewOrder;
    }

    public ClassComponentSecurityButton(Context context) {
        //New button images: the first built-in set
        Resources res = context.getResources();
        int[] images = ClassImages.securityButtons[0];
        this.imageNormalOn = BitmapFactory.decodeResource(res, images[0]);
        this.imageNormal = BitmapFactory.decodeResource(res, images[1]);
        this.imagePushed = BitmapFactory.decodeResource(res, images[2]);
        this.imageDisabled = BitmapFactory.decodeResource(res, images[3]);
    }
}
