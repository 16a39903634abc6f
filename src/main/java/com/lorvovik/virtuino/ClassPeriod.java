/*
 * Holds a time span as two long values, date1 and date2, both 0 by default, plus an allValues flag
 * that starts false.
 */
package com.lorvovik.virtuino;

public class ClassPeriod {

    public long date1=0;
    public long date2=0;

    public  ClassPeriod(){}
    public  ClassPeriod(long date1_,long date2_){
        date1=date1_;
        date2=date2_;
    }
    boolean  allValues=false;

}
