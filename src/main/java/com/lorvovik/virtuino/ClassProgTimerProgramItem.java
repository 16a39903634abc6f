package com.lorvovik.virtuino;

/**
 * Holds one timer program entry: a time of day, an event code and seven per-day flags.
 */
public class ClassProgTimerProgramItem {
    public int event;
    public int[] days;
    public long time;
    public int hour;
    public int minute;
    public int second;

    public ClassProgTimerProgramItem(int hour_,int minute_, int second_,   int event_, int[] days_) {
        event=0;
        days=new int[]{0,0,0,0,0,0,0};
        time=0;
        hour=hour_;
        minute=minute_;
        second=second_;
        event=event_;
        // Copies exactly seven entries into the item's own array, so later changes to days_ do not
        // affect it; days_ must be non-null and hold at least seven entries.
        for(int i=0;i<7;i++) days[i]=days_[i];
    }
}
