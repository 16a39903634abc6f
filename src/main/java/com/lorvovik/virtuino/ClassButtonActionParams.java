/*
 * Holds a button action's parameters in public fields. The constructor sets all six, so the
 * initializers never survive construction, but callers can still change the fields afterwards.
 */
package com.lorvovik.virtuino;

public class ClassButtonActionParams {

    public int actionType=0;
    public double value=0;
    public double step=1;
    public int delay=1000;
    public int decimal=0;
    public String title="";

    public ClassButtonActionParams( int actionType_,double value_,double step_,int delay_,int decimal_,String title_){
        this.actionType=actionType_;
        this.value=value_;
        this.step=step_;
        this.delay=delay_;
        this.decimal=decimal_;
        this.title=title_;

    }
}
