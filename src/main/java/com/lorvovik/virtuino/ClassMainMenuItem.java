/*
 * Holds one main-menu entry: its label, icon resource, menu ID and a visibility state that
 * defaults to 0.
 */
package com.lorvovik.virtuino;

public class ClassMainMenuItem {
    int visibleState = 0;
    String text;
    int icon;
    int menuID;

    public ClassMainMenuItem(String text_, int icon_,int menuID_, int visibleState_) {
        text=text_;
        icon=icon_;
        menuID=menuID_;
        visibleState=visibleState_;

    }
}
