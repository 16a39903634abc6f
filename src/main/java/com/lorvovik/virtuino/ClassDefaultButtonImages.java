/*
 * Groups the four bitmaps for a button's normal, pushed, disabled and normal-on states with an ID;
 * the constructor sets all five.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassDefaultButtonImages {
    public Bitmap normalImage,pushedImage,disabledImage,normalOnImage;
    public int ID=-1;

   public ClassDefaultButtonImages(int ID_,Bitmap nImg,Bitmap pImg, Bitmap dImg, Bitmap onImg){
       this.ID=ID_;
       normalImage=nImg;
       pushedImage=pImg;
       disabledImage=dImg;
       normalOnImage=onImg;
   }
}
