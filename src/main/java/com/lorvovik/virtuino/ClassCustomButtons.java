package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * Contents of one custom LED, button or animation file: its info row and its images.
 * type 0 LED, 1 button, 2 animation. animationDelay is in milliseconds.
 */
public class ClassCustomButtons {
    public int uniqueCode = 0;
    public int type = 0;
    public int category = 0;
    public String creatorName = "";
    public String description = "";
    public int animationDelay = 100;
    public ArrayList<Bitmap> imagesList = new ArrayList<>();
    public File file = null;

    public ClassCustomButtons() {
    }
}
