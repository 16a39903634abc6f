/*
 * Holds off, on and disabled bitmaps for an LED; the constructor leaves ID at its default of -1.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassDefaultLedsImages {
    public Bitmap imageOff,imageOn,imageDisable;
    public int ID=-1;

    public ClassDefaultLedsImages(Bitmap Off, Bitmap On, Bitmap Disable){
        imageOn=On;
        imageOff=Off;
        imageDisable=Disable;
    }
}
