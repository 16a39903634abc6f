/*
 * Describes one LED display state, stateType, chosen when a value meets compareType against one or
 * two compare values. The negative constants mark a disabled or hidden LED, and 0 and 1 mark off
 * and on.
 */
package com.lorvovik.virtuino;

import java.util.ArrayList;

public  class ClassLedState {
    public int stateType;
    public int compareType;
    public double compareValue1;
    public double compareValue2;

    public static final int LED_DISABLED=-1;
    public static final int LED_HIDE=-2;
    public static final int LED_OFF=0;
    public static final int LED_ON=1;

    /**
     * Builds a new list on each call with three defaults, each with compare type 0: ON for value
     * 1, OFF for value 0, and HIDE for value LED_HIDE (-2).
     */
    public static ArrayList<ClassLedState> getLedDefaultStates(){
        ArrayList<ClassLedState> defaultStatesList=new ArrayList<>();
        defaultStatesList.add(new ClassLedState(ClassLedState.LED_ON,0,1,0));
        defaultStatesList.add(new ClassLedState(ClassLedState.LED_OFF,0,0,0));
        defaultStatesList.add(new ClassLedState(ClassLedState.LED_HIDE,0,LED_HIDE,0));
        return defaultStatesList;
    }


    public ClassLedState(int stateType_, int compareType_, double compareValue1_, double compareValue2_) {
        stateType=stateType_;
        compareType=compareType_;
        compareValue1=compareValue1_;
        compareValue2=compareValue2_;
    }
}
