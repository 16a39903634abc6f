/*
 * Bundles an id with the four bitmaps of a custom button: normal, pushed, disabled and normal-on.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassCustomButtonImages {
    public int ID=-1;
    public Bitmap normalImage;
    public Bitmap pushedImage;
    public Bitmap disabledImage;
    public Bitmap normalOnImage;
    /**
     * The bitmaps are held as references; no copies are made.
     */
    public ClassCustomButtonImages(int ID_, Bitmap normalImage_, Bitmap pushedImage_, Bitmap disabledImage_,Bitmap normalOnImage_)
    {
        this.ID=ID_;
        this.normalImage=normalImage_;
        this.pushedImage=pushedImage_;
        this.disabledImage=disabledImage_;
        this.normalOnImage=normalOnImage_;
    }
}
