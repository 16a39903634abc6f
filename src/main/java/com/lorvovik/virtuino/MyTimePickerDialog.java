package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Time dialog with seconds, built on the project's TimePicker. The callers construct it, may call
 * setCancelable and setTitle, then show(). OK passes hour of day (0-23), minute and second to the
 * listener and closes; back or cancel call nothing. A Dialog, not an AlertDialog: the callers use
 * only the members every Dialog has.
 */
public class MyTimePickerDialog extends Dialog {
    OnTimeSetListener callBack;
    TimePicker timePicker;
    TextView TV_title;

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack_, int hourOfDay, int minute, int second, boolean is24HourView) {
        super(context);
        callBack = callBack_;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_selector_time_seconds);

        TV_title = (TextView) findViewById(R.id.TV_title);
        TV_title.setVisibility(View.GONE);
        timePicker = (TimePicker) findViewById(R.id.TP_time);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSecond(second);

        ImageView IV_OK = (ImageView) findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.commitTypedValues();
                dismiss();
                if (callBack != null) callBack.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), timePicker.getCurrentSeconds());
            }
        });

        ImageView IV_back = (ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * The window has no title bar, so the title goes to the layout's title line; an empty title
     * hides it.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (TV_title == null) return;
        TV_title.setText(title);
        TV_title.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getResources().getString(titleId));
    }

    //*************************** OnTimeSetListener ****************************************
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }
}
