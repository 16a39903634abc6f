/*
 * Holds three bitmaps together with the file they belong to, all set once by the constructor.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.io.File;

public class ClassThreeImages {
    public Bitmap image1;
    public Bitmap image2;
    public Bitmap image3;
    File imagesFile;

    public ClassThreeImages(File imagesFile_, Bitmap image1_, Bitmap image2_, Bitmap image3_) {
        imagesFile = imagesFile_;
        image1 = image1_;
        image2 = image2_;
        image3 = image3_;
    }
}
