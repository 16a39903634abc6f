/*
 * Holds a timer element's configuration: its pin, virtualMemory, pinMode and server, name, type,
 * tempValue, position, size, colour set, panel, a command string with returnInfo,
 * activationOnStart, two long time values, description and draw order.
 */
package com.lorvovik.virtuino;

public class ClassComponentTimer extends ClassComponentBase {

    public int ID = -1;
    public int virtualMemory=0;
    public  int pin;
    public String name="";
    public int type;
    public int tempValue = 0;
    public double x;
    public double y;
    public int size = 4;
    public int colorSet;
    public int panelID;
    public String command;
    public int returnInfo;
    public int pinMode;
    public int serverID;
    public int activationOnStart;
    public long time1;
    public long time2;
    public String description;
    public int viewOrder;
    /**
     * pin comes before virtualMemory in this parameter list, although the fields are declared the
     * other way round. Every field is assigned here, including those with initializers.
     */
    public ClassComponentTimer(int ID_,  int pin_, int virtualMemory_, String name_, int type_, int tempValue_, double x_, double y_, int size_,int colorSet_,int panelID_,String command_,int returnInfo_,int pinMode_,int serverID_,int activationOnStart_,long time1_, long time2_,String description_,int viewOrder_) {
        this.ID = ID_;
        this.pin=pin_;
        this.virtualMemory=virtualMemory_;
        this.name = name_;
        this.type=type_;
        this.tempValue=tempValue_;
        this.x=x_;
        this.y=y_;
        this.size=size_;
        this.colorSet=colorSet_;
        this.panelID=panelID_;
        this.command=command_;
        this.returnInfo=returnInfo_;
        this.pinMode=pinMode_;
        this.serverID=serverID_;
        this.activationOnStart=activationOnStart_;
        this.time1=time1_;
        this.time2=time2_;
        this.description=description_;
        this.viewOrder=viewOrder_;
    }
}
