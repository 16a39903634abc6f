/*
 * Holds a stored alarm's display data. It can be built empty and filled field by field, or fully
 * set through the second constructor.
 */
package com.lorvovik.virtuino;

public class ClassAlarmStored {

    int ID=0;
    int alarmViewID=0;
    String name="";
    long alarmTime=0;
    String message="";
    String valueAsText="";
    String symbol="";
    int compareState=0;
    int alarmValueType=0;

    /**
     * Leaves every field at its initializer: empty strings and zeros.
     */
    public ClassAlarmStored(){

    }
    /**
     * symbol_ comes before valueAsText_ here, the reverse of ClassAlarmInfo's constructor, so
     * arguments must follow this order.
     */
    public ClassAlarmStored(int ID_,int alarmViewID_,String name_, long alarmTime_,  String message_,String symbol_,String valueAsText_, int compareState_,int alarmValueType_){
        this.ID=ID_;
        this.alarmViewID=alarmViewID_;
        this.name=name_;
        this.alarmTime=alarmTime_;
        this.message=message_;
        this.valueAsText=valueAsText_;
        this.symbol=symbol_;
        this.compareState=compareState_;
        this.alarmValueType=alarmValueType_;
    }
}
