/*
 * Holds one SMS panel component, with its position, size, panel, command and response text, color,
 * editDialog value and view order, all copied in by the constructor.
 */
package com.lorvovik.virtuino;

public class ClassComponentSMS extends ClassComponentBase {
    public int ID=-1,viewOrder=0,panelID,editDialog,width,height,color;
    public double x,y;
    public String response,command,description;

    public ClassComponentSMS(int ID, double x, double y, int width,int height, int panelID, String command,int viewOrder,int editDialog,int color,String response,String description) {
        this.ID = ID;
        this.x = x; this.y = y;this.width = width;this.height = height;
        this.panelID=panelID;
        this.command=command;
        this.viewOrder = viewOrder; this.editDialog=editDialog; this.color =color; this.response=response;
        this.description=description;
    }
}
