/*
 * Holds the settings of one digital output component: pin or virtual memory binding, position,
 * size and color set, a command string, return info, server, description, a push delay kept as a
 * double, and view order. The constructor copies each argument into its field with no checks.
 */
package com.lorvovik.virtuino;

public class ClassComponentDigitalOutput extends ClassComponentBase {
    public int ID = -1;
    public int pin;
    public int virtualMemory = 0;
    public String name = "";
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
    public String description;
    public double pushDelay;
    public int viewOrder;

    public ClassComponentDigitalOutput(int ID_, int pin_, int virtualMemory_, String name_,
                                       int type_, int tempValue_, double x_, double y_,
                                       int size_, int colorSet_, int panelID_, String command_,
                                       int returnInfo_, int pinMode_, int serverID_, String description_, double pushDelay_, int viewOrder_) {

        // Initializers on ID, virtualMemory, name, tempValue and size are always overwritten here,
        // so passing null for name_ leaves name null rather than its initializer value.
        ID = ID_;
        pin = pin_;
        virtualMemory = virtualMemory_;
        name = name_;
        type = type_;
        tempValue = tempValue_;
        x = x_;
        y = y_;
        size = size_;
        colorSet = colorSet_;
        panelID = panelID_;
        returnInfo=returnInfo_;
        command = command_;
        pinMode = pinMode_;
        serverID=serverID_;
        description=description_;
        pushDelay=pushDelay_;
        viewOrder=viewOrder_;
    }
}
