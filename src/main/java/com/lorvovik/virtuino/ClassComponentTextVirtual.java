/*
 * Holds a value-driven text element: its pin, pinMode and server, panel, position, width, height
 * and draw order, and the list of text items it can show.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public class ClassComponentTextVirtual extends ClassComponentBase {

    public  int ID=-1;
    public  int pin;
    public double x;
    public double y;
    public int width;
    public int height;
    public int panelID;
    public int serverID;
    /**
     * The constructor replaces this empty list with the caller's list reference. A null argument
     * leaves the field null, and later changes to the caller's list show up here.
     */
    public ArrayList<ClassComponentTextVirtualItem> textListItems=new ArrayList<ClassComponentTextVirtualItem>();
    public int pinMode;
    public int viewOrder;
    public ClassComponentTextVirtual(int ID_, int pin_, double x_, double y_, int width_, int height_, int panelID_, int serverID_, ArrayList<ClassComponentTextVirtualItem> textListItems_,int pinMode_,int viewOrder_) {

        this.ID = ID_;
        this.pin=pin_;
        this.x=x_;
        this.y=y_;
        this.width=width_;
        this.height=height_;
        this.panelID=panelID_;
        this.serverID=serverID_;
        this.textListItems=textListItems_;
        this.pinMode=pinMode_;
        this.viewOrder=viewOrder_;
    }
}
