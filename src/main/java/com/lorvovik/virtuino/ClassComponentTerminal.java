/*
 * Holds one terminal component as fields set by one positional constructor. It covers channel,
 * type, panel and server, position and size, text color, style, font, size and alignment, the
 * scroll, pause and clear values, and separate pin triples for pause and clear.
 */
package com.lorvovik.virtuino;

public class ClassComponentTerminal extends ClassComponentBase {
    public int ID=-1, channel, type, panelID,serverID,scroll,pause,clear;
    /**
     * Pause and clear each carry their own server, pin mode and pin, separate from serverID. Each
     * of them can therefore refer to a different server than the channel.
     */
    public int pauseServerID,pausePinMode,pausePin,clearServerID,clearPinMode,clearPin;
    public double x,y;
    public int sizeX,sizeY,textColor,textStyle,textFont,textSize,textAlign;
    public String description;
    public int viewOrder;
    public int fontID;
    public ClassComponentTerminal(int ID, int channel, int type, int panelID, int serverID, double x, double y, int sizeX, int sizeY, int textColor, int textStyle,
                                  int textFont,int textSize,int textAlign,int scroll, int pause, int clear,String description,
                                  int pauseServerID,int pausePinMode,int pausePin,int clearServerID,int clearPinMode,int clearPin,int viewOrder,int fontID){
    this.ID = ID;this.channel = channel;this.type = type;this.panelID = panelID;
        this.serverID=serverID;this.x = x; this.y = y;this.sizeX = sizeX;this.sizeY = sizeY;
    this.textColor = textColor; this.textStyle = textStyle;this.textFont = textFont; this.textSize=textSize;this.textAlign =textAlign;
        this.scroll = scroll;this.pause = pause;this.clear=clear;this.description=description;
        this.pauseServerID = pauseServerID;this.pausePinMode = pausePinMode;this.pausePin = pausePin;
        this.clearServerID = clearServerID;this.clearPinMode = clearPinMode;this.clearPin=clearPin;
      this.viewOrder = viewOrder;this.fontID = fontID;
    }


}
