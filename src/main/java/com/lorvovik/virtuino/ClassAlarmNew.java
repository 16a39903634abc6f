/*
 * Holds one alarm's settings with a description text. The only constructor assigns all ten fields,
 * so the initial values are always replaced.
 */
package com.lorvovik.virtuino;

public class ClassAlarmNew {

    int ID=0;
    String description="";
    long alarmTime=0;
    int serverID=0;
    int pinMode=0;
    int pin=0;
    /**
     * This is an int here, while ClassAlarmInfo stores the duration as a long.
     */
    int alarmDuration=1;
    int alarmThemeID=0;//theme Id
    int alarmOption=0;
    int alarmUseSystemSound=0;

    public ClassAlarmNew(int ID_,String description_, long alarmTime_, int serverID_, int pinMode_, int pin_
                      , int alarmDuration_, int alarmThemeID_,int alarmoption_,int alarmUseSystemSound_){

        this.ID=ID_;
        this.description=description_;
        this.alarmTime=alarmTime_;
        this.serverID=serverID_;
        this.pinMode=pinMode_;
        this.pin=pin_;
        this.alarmDuration=alarmDuration_;
        this.alarmThemeID=alarmThemeID_;
        this.alarmOption=alarmoption_;
        this.alarmUseSystemSound=alarmUseSystemSound_;

    }
}
