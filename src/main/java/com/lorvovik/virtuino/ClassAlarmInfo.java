/*
 * Holds one alarm's settings and display texts. The only constructor copies its arguments into the
 * fields without checks.
 */
package com.lorvovik.virtuino;

public class ClassAlarmInfo{

    int ID=0;
    String name="";
    long alarmTime=0;
    int serverID=0;
    int pinMode=0;
    int pin=0;
    long alarmDuration=1;
    int alarmThemeID=0;//theme Id
    int alarmOption=0;
    /**
     * The constructor never sets this, so it is always 0 after construction unless assigned later.
     */
    int alarmViewID=0;
    int soundDurationState=0;
    String message="";
    String valueAsText="";
    String symbol="";
    int alarmValueType=0;

    public ClassAlarmInfo(int ID_,String name_, long alarmTime_, int serverID_, int pinMode_, int pin_
            , long alarmDuration_, int alarmThemeID_,int alarmoption_,int soundDurationState,String message_,String valueAsText_,String symbol_,int alarmValueType_){

        this.ID=ID_;
        this.name=name_;
        this.alarmTime=alarmTime_;
        this.serverID=serverID_;
        this.pinMode=pinMode_;
        this.pin=pin_;
        this.alarmDuration=alarmDuration_;
        this.alarmThemeID=alarmThemeID_;
        this.alarmOption=alarmoption_;
        this.soundDurationState=soundDurationState;
        this.message=message_;
        this.symbol=symbol_;
        this.valueAsText=valueAsText_;
        this.alarmValueType=alarmValueType_;
    }
}
