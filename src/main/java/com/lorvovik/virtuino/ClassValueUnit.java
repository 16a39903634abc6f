/*
 * Pairs a double value with a long date. ID defaults to -1 and isRetentive to 0 unless set
 * afterwards.
 */
package com.lorvovik.virtuino;

//------------------------------------------------- ClassValueUnit ---------------------------------------------------------------
public class ClassValueUnit{
    public double value;
    public long date;
    public int ID=-1;
    public int isRetentive=0;
    public ClassValueUnit(double value_,long date_){
        value=value_;
        date=date_;
    }
}
