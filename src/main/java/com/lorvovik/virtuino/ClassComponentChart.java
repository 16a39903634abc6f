/*
 * Holds one chart component's configuration as public fields. Besides the source, geometry and
 * scale fields shared with the other component classes, it has nine colours and recording
 * settings: a store interval, a store-if-changed flag, a file name, a record status, a multiplier,
 * a filter and stored minimum and maximum values. One constructor copies every argument into its
 * field, so the declared defaults (sizeX 0, sizeY 300, textSize 12, storedTime 5) never remain
 * after construction.
 */
package com.lorvovik.virtuino;

public class ClassComponentChart extends ClassComponentBase {


    public int ID = -1, virtualMemory=-1;
    public String name = "";
    public int pin, type;
    public int sizeX=0, sizeY=300;
    public double  tempValue=0;
    public double startValue, endValue;
    public String symbol;
    public double x,y;
    public int decimal,color,border;
    /**
     * The constructor takes these four as minDiv, maxDiv, textDiv, middleDiv, not in declaration
     * order. All four are double, so swapped arguments still compile but land in the wrong fields.
     */
    public double minDiv, middleDiv, maxDiv, textDiv;
    public int scaleDecimal, panelID;
    public int readTime,  pinMode, serverID,textSize=12;
    public double storedTime=5;
    public String description;
    public int convert;

    public int viewOrder;

    /**
     * The nine colours are separate fields rather than an array, so there is no indexed access to
     * them.
     */
    public int color1;
    public int color2;
    public int color3;
    public int color4;
    public int color5;
    public int color6;
    public int color7;
    public int color8;
    public int color9;

    /**
     * This field is a long, unlike the int timing fields, to match its long constructor parameter.
     */
    public long storePerMillis;
    public int storeIfChanged;
    public String filename;
    public int  recStatus;
    public double multiplier;
    public int  filter;
    /**
     * Both bounds come straight from the caller; nothing here keeps the minimum below the maximum.
     */
    public double minStoredValue,maxStoredValue;



    /**
     * Assigns each argument to the field of the same name, without validating ranges, the file
     * name or the colours.
     */
    public  ClassComponentChart( int ID,int pin,int virtualMemory,String name,int type,double tempValue,double x, double y,int sizeX,int sizeY,
                                 double startValue,double endValue,String symbol,int decimal,int color,int border,
                                 double minDiv, double maxDiv, double textDiv, double middleDiv,
                                 int scaleDecimal,int panelID,int readTime,int pinMode,int serverID,int textSize,double storedTime,
                                 String description, int convert, int viewOrder,
                                 int color1,int color2,int color3,int color4,int color5,int color6,int color7,int color8,int color9,
                                 long storePerMillis,int storeIfChanged,String filename,int recStatus,double multiplier,
                                 int filter,double minStoredValue,double maxStoredValue
    ) {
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
        this.color=color;
        this.border=border;

        this.minDiv=minDiv;
        this.middleDiv=middleDiv;
        this.maxDiv=maxDiv;
        this.textDiv=textDiv;
        this.scaleDecimal=scaleDecimal;

        this.panelID=panelID;
        this.readTime = readTime;
        this.pinMode = pinMode;
        this.serverID=serverID;

        this.textSize=textSize;
        this.storedTime=storedTime;
        this.description=description;
        this.convert=convert;
        this.viewOrder=viewOrder;


        this.color1=color1;
        this.color2=color2;
        this.color3=color3;
        this.color4=color4;
        this.color5=color5;
        this.color6=color6;
        this.color7=color7;
        this.color8=color8;
        this.color9=color9;

        this.storePerMillis=storePerMillis;
        this.storeIfChanged=storeIfChanged;
        this.filename=filename;
        this.recStatus=recStatus;
        this.multiplier=multiplier;
        this.filter=filter;
        this.minStoredValue=minStoredValue;
        this.maxStoredValue=maxStoredValue;

    }


}
