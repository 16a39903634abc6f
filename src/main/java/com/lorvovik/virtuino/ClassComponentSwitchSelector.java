/*
 * Holds one switch-selector component, with its position and size, color set, pin, virtualMemory
 * and server settings, command text, and the count, startPosition and angle values. All of them
 * are copied in by one positional constructor.
 */
package com.lorvovik.virtuino;

public class ClassComponentSwitchSelector extends ClassComponentBase {
    public int ID=-1, pin,virtualMemory=0, type, colorSet,panelID,returnInfo,pinMode,serverID,viewOrder;
    public String command,name="",description;
    public double x, y;  //position on panel
    /**
     * sizeX and sizeY default to 14, but the constructor shown sets them from its arguments, so
     * these defaults only hold before its body runs. The parameter named pinmode fills pinMode.
     */
    public int sizeX=14, sizeY=14,count,startPosition,angle;

    public ClassComponentSwitchSelector(int ID, int pin,int virtualMemory, String name, int type, double x, double y, int sizeX, int sizeY,int colorSet,int returnInfo,int panelID,String command,int pinmode,int serverID,int count,int startPosition,int angle,String description,int viewOrder) {
        this.ID = ID;
        this.pin = pin;this.virtualMemory=virtualMemory;
        this.name = name;
        this.type = type;
        this.x = x;
        this.y = y;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.colorSet=colorSet;
        this.panelID=panelID;
        this.returnInfo=returnInfo;
        this.command=command;
        this.pinMode=pinmode;
        this.serverID=serverID;
        this.count=count;
        this.startPosition=startPosition;
        this.angle = angle;
        this.description=description;
        this.viewOrder = viewOrder;
    }

}
