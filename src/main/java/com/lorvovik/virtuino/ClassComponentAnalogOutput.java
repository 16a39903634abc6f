/*
 * Holds the configuration of one analog output component as public fields, set by one constructor
 * that copies its arguments in. That constructor replaces every field initializer, including
 * virtualMemory=4, showScale=0, the sizes, ID, name and tempValue, so none of those defaults
 * remains after construction.
 */
package com.lorvovik.virtuino;

public class ClassComponentAnalogOutput extends  ClassComponentBase  {

    public int ID = -1, pin,virtualMemory=4;
    public String name = "";
    public int pinMode;
    public int sizeX=9, sizeY=3;
    public double startValue, endValue,  tempValue=0;
    public int type;
    public String symbol;
    public double x,y;
    public int decimal;
    public int colorSet;
    public int border;
    public double minDiv, maxDiv, textDiv, middleDiv;
    public int scaleDecimal,returnInfo,panelID;
    /**
     * The command string is stored exactly as passed, with no parsing or null check here.
     */
    public String command;
    public int  showSetValue, showScale=0,serverID;
    public String description;
    public int convert;
    public int hideText,hideEffe, viewOrder;


    /**
     * Four scale arguments are named differently from the fields they fill: scaleStep goes to
     * minDiv, scaleSeparator to maxDiv, scaleText to textDiv and scaleMiddle to middleDiv. Callers
     * must pass them in that positional order.
     */
    public ClassComponentAnalogOutput(int ID, int pin,int virtualMemory,String name,int type,double tempValue,double x, double y,int sizeX,int sizeY,
                                      double startValue,double endValue,String symbol,int decimal,int colorSet,int border,
                                      double scaleStep, double scaleSeparator,  double scaleText, double scaleMiddle,
                                      int scaleDecimal,int returnInfo,int panelID,String command, int showSetValue, int showScale,int pinMode,int serverID,
                                      String description, int convert, int hideText, int hideEffe, int viewOrder){
        this.ID=ID;
        this.pin=pin;
        this.virtualMemory=virtualMemory;
        this.name=name;
        this.type=type;
        this.startValue=startValue;
        this.endValue=endValue;
        this.tempValue=tempValue;

        this.sizeX=sizeX;
        this.sizeY=sizeY;

        this.symbol=symbol;
        this.x=x; this.y=y;

        this.decimal=decimal;
        this.colorSet=colorSet;
        this.border=border;

        this.minDiv=scaleStep;
        this.maxDiv=scaleSeparator;
        this.textDiv=scaleText;
        this.middleDiv=scaleMiddle;
        this.scaleDecimal=scaleDecimal;
        this.returnInfo=returnInfo;
        this.panelID=panelID;

        this.command=command;
        this.showSetValue=showSetValue;
        this.showScale=showScale;
        this.pinMode=pinMode;
        this.serverID=serverID;

        this.description=description;
        this.convert = convert;

        this.hideText=hideText;
        this.hideEffe=hideEffe;
        this.viewOrder=viewOrder;

    }


}
