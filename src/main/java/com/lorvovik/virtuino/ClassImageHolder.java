package com.lorvovik.virtuino;

import android.graphics.Bitmap;

/**
 * A mutable Bitmap box, so a final reference captured by a listener can still change the image.
 */
public class ClassImageHolder {
    public Bitmap bmp;

    public ClassImageHolder() {
    }

    public ClassImageHolder(Bitmap bmp_) {
        bmp = bmp_;
    }
}
