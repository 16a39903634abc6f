/*
 * Groups a project's title and creator state with the creator's name, info, email, web address and
 * image, copied from the constructor unchanged.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

public class ClassCreatorSettings {
    String projectTitle;
    int projectCreatorState;
    String creatorName;
    String creatorInfo;
    String creatorEmail;
    String creatorURL;
    Bitmap creatorImage;
    /**
     * The state argument comes first, ahead of the title, unlike the field order.
     */
    public ClassCreatorSettings(int projectCreatorState_,String projectTitle_,String creatorName_,String creatorInfo_,String creatorEmail_,String creatorURL_,Bitmap creatorImage_)
    {
        this.projectTitle = projectTitle_;
        this.projectCreatorState = projectCreatorState_;
        this.creatorName = creatorName_;
        this.creatorInfo = creatorInfo_;
        this.creatorEmail = creatorEmail_;
        this.creatorURL = creatorURL_;
        this.creatorImage = creatorImage_;
    }
}
