package com.lorvovik.virtuino;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;

/**
 * A time picker with seconds: three wheels for hour, minute and second, plus an AM/PM wheel when
 * not in 24-hour view. The getters and setters always use the 24-hour hour (0-23); values out of
 * range are clamped. Not android.widget.TimePicker, which has no seconds.
 */
public class TimePicker extends LinearLayout {
    NumberPicker NP_hour, NP_minute, NP_second, NP_amPm;
    boolean is24HourView = true;

    public TimePicker(Context context) {
        super(context);
        init(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        NP_hour = new NumberPicker(context);
        NP_minute = new NumberPicker(context);
        NP_second = new NumberPicker(context);
        NP_amPm = new NumberPicker(context);
        setRange(NP_minute, 0, 59);
        setRange(NP_second, 0, 59);
        NP_amPm.setMinValue(0);
        NP_amPm.setMaxValue(1);
        NP_amPm.setDisplayedValues(new DateFormatSymbols().getAmPmStrings());
        addView(NP_hour);
        addView(NP_minute);
        addView(NP_second);
        addView(NP_amPm);
        setIs24HourView(true);
    }

    /**
     * Sets a wheel's range and shows its values with two digits ("05").
     */
    private static void setRange(NumberPicker picker, int min, int max) {
        String[] names = new String[max - min + 1];
        for (int i = min; i <= max; i++) names[i - min] = (i < 10 ? "0" : "") + i;
        // The old labels are removed first, since they must match the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
    }

    public void setIs24HourView(boolean is24HourView_) {
        int hour = getCurrentHour();
        is24HourView = is24HourView_;
        if (is24HourView) {
            setRange(NP_hour, 0, 23);
            NP_amPm.setVisibility(GONE);
        } else {
            setRange(NP_hour, 1, 12);
            NP_amPm.setVisibility(VISIBLE);
        }
        setCurrentHour(hour);
    }

    public boolean is24HourView() {
        return is24HourView;
    }

    /**
     * The hour of the day, 0-23, in either view.
     */
    public int getCurrentHour() {
        if (NP_hour == null) return 0;
        if (is24HourView) return NP_hour.getValue();
        return to24Hour(NP_hour.getValue(), NP_amPm.getValue() == 1);
    }

    public void setCurrentHour(int hourOfDay) {
        hourOfDay = clamp(hourOfDay, 0, 23);
        if (is24HourView) NP_hour.setValue(hourOfDay);
        else {
            NP_hour.setValue(to12Hour(hourOfDay));
            NP_amPm.setValue(hourOfDay >= 12 ? 1 : 0);
        }
    }

    public int getCurrentMinute() {
        return NP_minute.getValue();
    }

    public void setCurrentMinute(int minute) {
        NP_minute.setValue(clamp(minute, 0, 59));
    }

    public int getCurrentSeconds() {
        return NP_second.getValue();
    }

    public void setCurrentSecond(int second) {
        NP_second.setValue(clamp(second, 0, 59));
    }

    /**
     * Ends a typed entry in a wheel so the getters see it.
     */
    void commitTypedValues() {
        NP_hour.clearFocus();
        NP_minute.clearFocus();
        NP_second.clearFocus();
        NP_amPm.clearFocus();
    }

    /**
     * 12-hour clock to hour of day: 12 AM is 0, 1-11 AM are 1-11, 12 PM is 12, 1-11 PM are 13-23.
     */
    static int to24Hour(int hour12, boolean pm) {
        return (hour12 % 12) + (pm ? 12 : 0);
    }

    /**
     * Hour of day to the 12-hour clock: 0 and 12 give 12, 13 gives 1.
     */
    static int to12Hour(int hourOfDay) {
        int h = hourOfDay % 12;
        return h == 0 ? 12 : h;
    }

    static int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
