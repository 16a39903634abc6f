/*
 * Groups five app settings. appName, projectName and appImage have no initializer, but the
 * constructor sets all five fields.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassAppSettings {

    int createSortcut=0;
    String appName;
    String projectName;
    Bitmap appImage;
    String welcomeMessage="";


    public ClassAppSettings(int createSortcut_,String appName_,String projectName_,Bitmap appImage_,String welcomeMessage_){

        this.createSortcut=createSortcut_;
        this.appName=appName_;
        this.projectName=projectName_;
        this.appImage=appImage_;
        this.welcomeMessage=welcomeMessage_;
    }


}
