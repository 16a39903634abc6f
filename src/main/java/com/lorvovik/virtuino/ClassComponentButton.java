/*
 * Holds one button's configuration: its pins and server, four state images, position and size,
 * separate action parameters for press, release and long click, a disable pin, value limits and
 * password flags. Two constructors build it. The full constructor sets every field from its
 * arguments. The Context constructor creates only the three action-parameter objects and leaves
 * every other field at its declared default. Several fields have no access modifier, so only
 * classes in this package can reach them.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class ClassComponentButton  extends ClassComponentBase {

    /**
     * panelID's initializer calls ActivityMain.getActivePanelID() each time a button is built. A
     * button made with the Context constructor therefore belongs to the panel that is active at
     * that moment, while the full constructor overwrites it with its panelID argument.
     */
    public int ID = -1,serverID=1,pin=0,pinMode=1001, panelID=ActivityMain.getActivePanelID(), popUpID=0, passwordLevel=0;
    /**
     * All four images start as null, and the Context constructor leaves them null.
     */
    public Bitmap imageNormal = null,imagePushed=null,imageDisabled=null,imageNormalOn=null;
    public double x=0,y=0;
    public int size=250;
    public ClassButtonActionParams actionDownParams = null;
    public ClassButtonActionParams actionUpParams = null;
    public ClassButtonActionParams actionLongClickParams = null;
    public int disabledPinMode = -1;
    public int disabledPin=0;
    public String command="", reference="";
    public int returnInfo=0;
    /**
     * A button from the Context constructor keeps the range 0 to 255. The full constructor takes
     * both bounds from its limitdown and limitUp arguments.
     */
    public double limitDown=0,limitUp=255;
    public int decimal=0;
    public String description="";
    /**
     * The fields from pushDelay through selectedPanelID have no modifier, so code outside this
     * package cannot access them.
     */
    double  pushDelay=0;
    int viewOrder=0;
    int disabledServerID=1;
    int type=0;
    double value_ON=1,value_OFF=0;
    int systemButtonAction=0;
    String link="";
    int selectedPanelID=0;
    /**
     * A new button starts with an empty list rather than null. The full constructor replaces it
     * with the caller's list, which may be null.
     */
    public ArrayList<ClassCommand> commandsList=new ArrayList<>();
    public int passwordON=0, passwordOFF=0, passwordLong=0;
    public String packageRun="";

    /**
     * Copies every argument into its field with no checks. The lowercase parameter limitdown fills
     * limitDown, and valueON and valueOFF fill value_ON and value_OFF.
     */
    public ClassComponentButton(int ID, int serverID, int pin, int pinMode, int panelID, Bitmap imageNormal, Bitmap imagePushed, Bitmap imageDisabled,Bitmap imageNormalOn,
                                double x, double y, int size,
                                ClassButtonActionParams actionDownParams, ClassButtonActionParams actionUpParams, ClassButtonActionParams actionLongClickParams,
                                int disabledPinMode, int disabledPin, String command, int returnInfo,
                                String reference, double limitdown, double limitUp, int decimal,
                                String description,
                                double pushDelay,
                                int viewOrder,int disabledServerID,int type, double valueON, double valueOFF,int systemButtonAction,
                                String link,int  selectedPanelID,
                                ArrayList<ClassCommand> commandsList,int  popUpID,
                                int passwordLevel,int passwordON, int passwordOFF, int passwordLong,
                                String packageRun){
        this.ID=ID;
        this.serverID=serverID;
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
        this.actionDownParams = actionDownParams;
        this.actionUpParams = actionUpParams;
        this.actionLongClickParams = actionLongClickParams;
        this.disabledPinMode = disabledPinMode;
        this.disabledPin=disabledPin;
        this.command=command;
        this.returnInfo=returnInfo;
        this.reference=reference;
        this.limitDown = limitdown;
        this.limitUp = limitUp;
        this.decimal = decimal;
        this.description=description;
        this.pushDelay = pushDelay;
        this.viewOrder = viewOrder;
        this.disabledServerID=disabledServerID;
        this.type=type;
        this.value_ON=valueON;
        this.value_OFF=valueOFF;
        this.systemButtonAction=systemButtonAction;
        this.link=link;
        this.selectedPanelID=selectedPanelID;
        this.commandsList=commandsList;
        this.popUpID=popUpID;
        this.passwordLevel=passwordLevel;
        this.passwordON=passwordON;
        this.passwordOFF=passwordOFF;
        this.passwordLong=passwordLong;
        this.packageRun=packageRun;
    }

    /**
     * Builds a button whose fields keep their declared defaults; only the action-parameter objects
     * are made here. Their titles come from string resources, so the given Context must be able to
     * resolve them.
     */
    public ClassComponentButton(Context context) {
        //New button parameters
        Resources res = context.getResources();
        // The press and release parameters differ only in their second argument, 1.0 versus 0, and
        // share the same resource title.
        this.actionDownParams = new ClassButtonActionParams(1, 1.0, 0, 1000,0, res.getString(R.string.buttons_action_event_value_dialog_title));
        this.actionUpParams = new ClassButtonActionParams(1, 0, 0, 1000,0,res.getString(R.string.buttons_action_event_value_dialog_title));
        // The long-click parameters get 0 as their first argument and an empty title instead of
        // the resource string.
        this.actionLongClickParams =  new ClassButtonActionParams(0,0, 0, 1000,0,"");
    }


}
