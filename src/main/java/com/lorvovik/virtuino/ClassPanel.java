/*
 * Holds one panel's settings: ID, name, background source, type, colour and optional bitmap, and
 * its refresh and repeat flags. The constructor does not set panelOrder, so it stays 0 until it is
 * assigned.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassPanel {
    int ID;
    String name;
    int backgroundID;
    int refreshState;
    int backgroudType;
    int repeatState;
    int backgroundColor;
    int panelOrder;
    Bitmap image = null;

    public ClassPanel(int ID_, String name_, int backgroundID_, int refreshState_, int backgroudType_, Bitmap image_, int repeatState_, int backgroundColor_) {
        ID = ID_;
        name = name_;
        backgroundID = backgroundID_;
        refreshState = refreshState_;
        backgroudType = backgroudType_;
        image = image_;
        repeatState = repeatState_;
        backgroundColor = backgroundColor_;

    }
}
