package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Only the date and time picker of the date display is used (by the pop-up value editor), so this
 * class holds just that.
 */
public class CustomView_dateDisplay {

    /**
     * One dialog that edits a timestamp (epoch milliseconds, local time zone). Modes:
     * MODE_DATE_TIME (0) date and time, MODE_DATE (1) date only, MODE_TIME (2) time only (hour and
     * minute); any other mode works as 0. Only the fields of the mode change: picking a date keeps
     * the time of day, and picking a time sets hour and minute with second and millisecond 0 (the
     * picker shows no seconds) and keeps the date. OK passes the result to onSelect; back or
     * cancel call nothing.
     */
    public static class DateTimePicker {
        public static final int MODE_DATE_TIME = 0;
        public static final int MODE_DATE = 1;
        public static final int MODE_TIME = 2;

        public DateTimePicker() {
        }

        public void showDialog(Context context, long timeMillis, String title, int mode, final DateTimePickerCallback callBack) {
            if (mode != MODE_DATE && mode != MODE_TIME) mode = MODE_DATE_TIME;
            final int pickerMode = mode;
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_selector_date_time);

            TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
            final DatePicker DP_date = (DatePicker) dialog.findViewById(R.id.DP_date);
            final android.widget.TimePicker TP_time = (android.widget.TimePicker) dialog.findViewById(R.id.TP_time);
            if (title == null || title.length() == 0) TV_title.setVisibility(View.GONE);
            else TV_title.setText(title);

            DP_date.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            TP_time.setIs24HourView(true);
            TP_time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            TP_time.setMinute(calendar.get(Calendar.MINUTE));
            if (pickerMode == MODE_TIME) DP_date.setVisibility(View.GONE);
            if (pickerMode == MODE_DATE) TP_time.setVisibility(View.GONE);

            ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
            IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
            IV_OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends a typed entry in the spinners before they are read.
                    DP_date.clearFocus();
                    TP_time.clearFocus();
                    long result = applyFields(calendar.getTimeInMillis(), pickerMode,
                            DP_date.getYear(), DP_date.getMonth(), DP_date.getDayOfMonth(),
                            TP_time.getHour(), TP_time.getMinute());
                    dialog.dismiss();
                    if (callBack != null) callBack.onSelect(result);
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
         * The timestamp with the fields of the mode replaced (month 0-11, hour 0-23), in the local
         * time zone.
         */
        static long applyFields(long timeMillis, int mode, int year, int month, int dayOfMonth, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            if (mode != MODE_TIME) calendar.set(year, month, dayOfMonth);
            if (mode != MODE_DATE) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
            return calendar.getTimeInMillis();
        }

        //*************************** DateTimePickerCallback ****************************************
        public interface DateTimePickerCallback {
            /**
             * ticks: the chosen time in epoch milliseconds.
             */
            void onSelect(double ticks);
        }
    }
}
