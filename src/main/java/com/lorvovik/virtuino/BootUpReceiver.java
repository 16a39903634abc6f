/*
 * Starts ActivityMain in a new task when a broadcast arrives, but only if the int stored under
 * "startUp" in the private "CommonPrefs" preferences equals 1. The two static helpers write and
 * read that value.
 */
package com.lorvovik.virtuino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        int state=loadStartUpStatus(context);
        if(state==1) {
            Intent goToMyGallery = new Intent(context, ActivityMain.class);
            // Starting an activity from a receiver's context needs this flag, because there is no
            // existing activity task to join.
            goToMyGallery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMyGallery);
        }
    }
    public static void saveStartUpState(Context context,int state){
        SharedPreferences.Editor e = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit();
        e.putInt("startUp", state);
        // commit writes synchronously before returning.
        e.commit();
    }
    public static int loadStartUpStatus(Context context){
        SharedPreferences save = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // Returns 0 when nothing was saved, so the launch stays off until 1 is stored.
        return save.getInt("startUp", 0);
    }

}
