package com.lorvovik.virtuino;

/**
 * Start value and user settings of one memory V[memoryIndex]. type 0 number, 1 text;
 * retentive and allowUser are 0 or 1.
 */
public class ClassStartingPinInfo {
    public int ID_ = -1;
    public int memoryIndex = 0;
    public int type = 0;
    public String nicName = "";
    public double value = 0;
    public String text = "";
    public int retentive = 0;
    public int allowUser = 0;
    public String userIntro = "";
    public double limitDown = 0;
    public double limitUP = 1000;
    public double step = 1;
    public int digits = 0;
    public int maxChars = 20;

    public ClassStartingPinInfo() {
    }
}
