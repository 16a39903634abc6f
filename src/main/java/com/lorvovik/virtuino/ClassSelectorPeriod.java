/*
 * Keeps the chosen bounds in two fields that every picker callback overwrites and that OK finally
 * reads, so the last pick for each field wins in whatever order the fields are edited. Each of the
 * four text views opens its own DateTimePicker, seeded with the current field value, and only the
 * time callbacks pass the result through the minute helpers. The passed ClassPeriod is read once
 * at the start; OK builds a new one.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * From/to period picker. It starts from period.date1 and date2 (epoch milliseconds); each of the
 * four fields (start date, start time, end date, end time) opens the date/time picker. A picked
 * start time begins at second 0 and a picked end time runs to 59.999 s, so whole minutes are
 * covered, as in the chart export; a picked date keeps the time of day. OK passes a new
 * ClassPeriod to the callback; back or cancel call nothing. With showAllValuesOption a check box
 * "all values" is offered, and its state goes to ClassPeriod.allValues.
 */
public class ClassSelectorPeriod {
    /**
     * Called only from OK; when null, OK just closes the dialog.
     */
    PeriodSelectorCallbackInterface callBack;
    /**
     * Working copies of the bounds in epoch milliseconds. Each picker is seeded from the current
     * value, so a date pick followed by a time pick combines both.
     */
    long startDate;
    long endDate;

    public ClassSelectorPeriod(final Context context, ClassPeriod period, boolean showAllValuesOption, PeriodSelectorCallbackInterface callBack_) {
        callBack = callBack_;
        final Resources res = context.getResources();
        // period must be non-null. Its dates are copied, so this code never writes to the caller's
        // object.
        startDate = period.date1;
        endDate = period.date2;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector_period);

        final TextView TV_startDate = (TextView) dialog.findViewById(R.id.TV_startDate);
        final TextView TV_startTime = (TextView) dialog.findViewById(R.id.TV_startTime);
        final TextView TV_endDate = (TextView) dialog.findViewById(R.id.TV_endDate);
        final TextView TV_endTime = (TextView) dialog.findViewById(R.id.TV_endTime);
        final CheckBox CB_allValues = (CheckBox) dialog.findViewById(R.id.CB_allValues);
        // With the option hidden, allValues is false at OK whatever the passed period held.
        if (showAllValuesOption) CB_allValues.setChecked(period.allValues);
        else CB_allValues.setVisibility(View.GONE);

        // Each bound shows in two views, date and time, formatted from the same millisecond value.
        TV_startDate.setText(ActivityMain.TheDateFormat.format(startDate));
        TV_startTime.setText(ActivityMain.TheTimeFormat.format(startDate));
        TV_endDate.setText(ActivityMain.TheDateFormat.format(endDate));
        TV_endTime.setText(ActivityMain.TheTimeFormat.format(endDate));

        TV_startDate.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns a double, and the cast below drops any fraction of a
                // millisecond.
                new CustomView_dateDisplay.DateTimePicker().showDialog(context, startDate, res.getString(R.string.dialogs_period_from), CustomView_dateDisplay.DateTimePicker.MODE_DATE, new CustomView_dateDisplay.DateTimePicker.DateTimePickerCallback() {
                    @Override
                    public void onSelect(double ticks) {
                        startDate = (long) ticks;
                        TV_startDate.setText(ActivityMain.TheDateFormat.format(startDate));
                    }
                });
            }
        });
        TV_startTime.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomView_dateDisplay.DateTimePicker().showDialog(context, startDate, res.getString(R.string.dialogs_period_from), CustomView_dateDisplay.DateTimePicker.MODE_TIME, new CustomView_dateDisplay.DateTimePicker.DateTimePickerCallback() {
                    @Override
                    public void onSelect(double ticks) {
                        // Example: a pick at 14:05:37.250 becomes 14:05:00.000, so the range
                        // starts at the first millisecond of that minute.
                        startDate = getStartOfMinute((long) ticks);
                        TV_startTime.setText(ActivityMain.TheTimeFormat.format(startDate));
                    }
                });
            }
        });
        TV_endDate.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomView_dateDisplay.DateTimePicker().showDialog(context, endDate, res.getString(R.string.dialogs_period_to), CustomView_dateDisplay.DateTimePicker.MODE_DATE, new CustomView_dateDisplay.DateTimePicker.DateTimePickerCallback() {
                    @Override
                    public void onSelect(double ticks) {
                        endDate = (long) ticks;
                        TV_endDate.setText(ActivityMain.TheDateFormat.format(endDate));
                    }
                });
            }
        });
        TV_endTime.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomView_dateDisplay.DateTimePicker().showDialog(context, endDate, res.getString(R.string.dialogs_period_to), CustomView_dateDisplay.DateTimePicker.MODE_TIME, new CustomView_dateDisplay.DateTimePicker.DateTimePickerCallback() {
                    @Override
                    public void onSelect(double ticks) {
                        // Example: a pick at 14:05:12.000 becomes 14:05:59.999, so readings
                        // stamped at any time during 14:05 fall inside the range.
                        endDate = getEndOfMinute((long) ticks);
                        TV_endTime.setText(ActivityMain.TheTimeFormat.format(endDate));
                    }
                });
            }
        });

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the fields at click time, so it reflects every pick made since the
                // dialog opened.
                ClassPeriod selectedPeriod = new ClassPeriod(startDate, endDate);
                // The visibility test makes a hidden box count as unchecked, even though its
                // checked state was never set.
                selectedPeriod.allValues = CB_allValues.getVisibility() == View.VISIBLE && CB_allValues.isChecked();
                // Dismissed first, so the callback runs with this dialog already closed.
                dialog.dismiss();
                if (callBack != null) callBack.onSelect(selectedPeriod);
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The same time with second and millisecond 0.
     */
    static long getStartOfMinute(long timeMillis) {
        // Example: 10:15:42.318 gives 10:15:00.000; a value already on a whole minute comes back
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The same minute at second 59, millisecond 999.
     */
    static long getEndOfMinute(long timeMillis) {
        // Example: 10:15:00.000 gives 10:15:59.999. Since 59 and 999 are valid field values the
        // minute never rolls over, and applying it twice gives the same result.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    //*************************** PeriodSelectorCallbackInterface ****************************************
    public interface PeriodSelectorCallbackInterface {
        void onSelect(ClassPeriod period);
    }
}
