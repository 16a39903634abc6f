package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.io.File;

/**
 * The four images of a custom button file: image1 normal, image2 pushed, image3 disabled, image4
 * ON, plus the file they were read from.
 */
public class ClassFourImages {
    public Bitmap image1;
    public Bitmap image2;
    public Bitmap image3;
    public Bitmap image4;
    public File imagesFile;

    /**
     * Keeps the four bitmaps and the File as the references passed.
     */
    public ClassFourImages(File imagesFile_, Bitmap image1_, Bitmap image2_, Bitmap image3_, Bitmap image4_) {
        imagesFile = imagesFile_;
        image1 = image1_;
        image2 = image2_;
        image3 = image3_;
        image4 = image4_;
    }
}
