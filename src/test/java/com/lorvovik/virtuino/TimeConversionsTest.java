package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.DatePicker;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** What the period, date-time and seconds pickers hand to their callers once the user presses OK. */
public class TimeConversionsTest extends AppTest {

    @Test
    public void pickedFieldsGiveTheTimestampsAndHoursTheCallersUse() {
        startApp();
        // the period selector (value viewer): a start time covers its whole minute from second 0,
        // an end time to 59.999 s, and a new date keeps the time of day
        final ClassPeriod[] period = new ClassPeriod[1];
        new ClassSelectorPeriod(main, new ClassPeriod(time(2024, 3, 5, 10, 20, 30, 400), time(2024, 3, 6, 8, 0, 0, 0)), false,
                new ClassSelectorPeriod.PeriodSelectorCallbackInterface() {
                    @Override
                    public void onSelect(ClassPeriod p) {
                        period[0] = p;
                    }
                });
        Dialog selector = latestDialog();
        click(selector, R.id.TV_startTime);
        setTime(latestDialog(), 14, 45);
        click(selector, R.id.TV_endDate);
        ((DatePicker) latestDialog().findViewById(R.id.DP_date)).updateDate(2024, Calendar.MARCH, 7);
        click(latestDialog(), R.id.IV_OK);
        click(selector, R.id.TV_endTime);
        setTime(latestDialog(), 9, 15);
        click(selector, R.id.IV_OK);
        assertEquals(time(2024, 3, 5, 14, 45, 0, 0), period[0].date1);
        assertEquals(time(2024, 3, 7, 9, 15, 59, 999), period[0].date2);

        // the date-time picker of the pop-up value editor: date and time together, seconds dropped
        final double[] ticks = new double[1];
        new CustomView_dateDisplay.DateTimePicker().showDialog(main, time(2024, 3, 5, 10, 20, 30, 400), "",
                CustomView_dateDisplay.DateTimePicker.MODE_DATE_TIME, new CustomView_dateDisplay.DateTimePicker.DateTimePickerCallback() {
                    @Override
                    public void onSelect(double t) {
                        ticks[0] = t;
                    }
                });
        ((DatePicker) latestDialog().findViewById(R.id.DP_date)).updateDate(2025, Calendar.JANUARY, 31);
        setTime(latestDialog(), 23, 59);
        assertEquals(time(2025, 1, 31, 23, 59, 0, 0), (long) ticks[0]);

        // the seconds picker in 12-hour view: hour 0 shows as 12 AM, and 12 PM comes back as hour 12
        final int[] hms = new int[3];
        new MyTimePickerDialog(main, new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                hms[0] = hourOfDay;
                hms[1] = minute;
                hms[2] = seconds;
            }
        }, 0, 5, 7, false).show();
        Dialog dialog = latestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.TP_time);
        assertEquals(12, picker.NP_hour.getValue());
        assertEquals(0, picker.NP_amPm.getValue());
        picker.NP_amPm.setValue(1);
        picker.NP_second.setValue(59);
        click(dialog, R.id.IV_OK);
        assertArrayEquals(new int[]{12, 5, 59}, hms);
    }

    /** Sets the hour and minute of the open date-time picker and presses its OK. */
    private static void setTime(Dialog picker, int hour, int minute) {
        android.widget.TimePicker time = (android.widget.TimePicker) picker.findViewById(R.id.TP_time);
        time.setHour(hour);
        time.setMinute(minute);
        click(picker, R.id.IV_OK);
    }

    /** Local time; month 1-12. */
    private static long time(int year, int month, int day, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTimeInMillis();
    }
}
