/*
 * Shows a dialog for editing a user alarm: its name, a threshold value and on/off flags for alarm,
 * SMS and email. Each flag argument is shown as a checked box for 1, an unchecked box for 0, or no
 * box for any other value. The comparison is shown as a read-only symbol. OK checks that the name
 * is not empty, passes the name, value and three 0/1 flags to the callback and closes the dialog;
 * Back closes it without calling back.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ClassSelectorAlarmUserItem {
    int index=0;

    public interface CallbackInterface{
        public void onSelect(String name, double value, int onOffAlarm, int onOffSms, int onOffEmail);
    }
    CallbackInterface callBack;

    public ClassSelectorAlarmUserItem(final Context context, final ClassDatabase contrDB , String name, final double value, int compareState , int onOffAlarm, int onOffSms, int onOffEmail, int isDigital, CallbackInterface callback) {

        context.getResources();
        callBack = callback;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alarm_user_settings);

        final EditText ET_alarmName=(EditText)dialog.findViewById(R.id.ET_alarmName);
        final EditText ET_stateTrueValue1 = (EditText) dialog.findViewById(R.id.ET_stateTrueValue1);

        final CheckBox CB_alarmEnable = (CheckBox) dialog.findViewById(R.id.CB_alarmEnable);
        final CheckBox CB_smsEnable = (CheckBox) dialog.findViewById(R.id.CB_smsEnable);
        final CheckBox CB_emailEnable = (CheckBox) dialog.findViewById(R.id.CB_emailEnable);

        final TextView stateText = (TextView) dialog.findViewById(R.id.TV_stateTrue);
        RelativeLayout layout=(RelativeLayout)dialog.findViewById(R.id.RL_displayValue);

        // Tri-state input: for example, onOffSms = 2 hides the SMS box, while 0 or 1 sets its
        // check mark.
        if (onOffAlarm == 1) CB_alarmEnable.setChecked(true);
        else if (onOffAlarm == 0) CB_alarmEnable.setChecked(false);
        else CB_alarmEnable.setVisibility(View.GONE);
        if (onOffSms == 1)CB_smsEnable.setChecked(true);
        else if (onOffSms == 0) CB_smsEnable.setChecked(false);
        else CB_smsEnable.setVisibility(View.GONE);
        if (onOffEmail == 1)CB_emailEnable.setChecked(true);
        else if (onOffEmail == 0) CB_emailEnable.setChecked(false);
        else CB_emailEnable.setVisibility(View.GONE);
        // Only a non-digital alarm (isDigital 0) shows the value row; any other value hides it.
        if(isDigital==0)layout.setVisibility(View.VISIBLE);
        else   layout.setVisibility(View.GONE);

        ET_stateTrueValue1.setText(ActivityMain.doubleToString(value));
        ET_alarmName.setText(name);
        // Maps compare codes 0 to 5 to their operator symbols; any other code leaves the layout's
        // default text.
        switch (compareState) {
            case 0:
                stateText.setText("=");
                break;
            case 1:
                stateText.setText("!=");
                break;
            case 2:
                stateText.setText(">=");
                break;
            case 3:
                stateText.setText("<=");
                break;
            case 4:
                stateText.setText(">");
                break;
            case 5:
                stateText.setText("<");
                break;
        }


        final ImageView okButton = (ImageView) dialog.findViewById(R.id.IV_OK);
        okButton.setOnTouchListener(PublicVoids.imageViewTouchListener);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=ET_alarmName.getText().toString();
                // An empty name shows a toast and returns, so the dialog stays open and the
                // callback is not called.
                if(name.length()==0){
                    PublicVoids.showToast(context, context.getResources().getString(R.string.terminal_enter_command));
                    return;
                }
                // The value passed to the constructor is given as the default for this field.
                double stateTrueValue1=PublicVoids.getDoubleFromEditText(ET_stateTrueValue1,value);
                // Each box becomes 1 or 0 from its check state, including boxes hidden above,
                // which report whatever check state they hold.
                int smsActive = CB_smsEnable.isChecked() ? 1 : 0;
                int alarmActive = CB_alarmEnable.isChecked() ? 1 : 0;
                int emailActive = CB_emailEnable.isChecked() ? 1 : 0;
                if (callBack != null) callBack.onSelect(name,stateTrueValue1,alarmActive, smsActive, emailActive);
                dialog.dismiss();
            }
        });
        final ImageView backButton = (ImageView) dialog.findViewById(R.id.IV_back);
        backButton.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // Closes the dialog without calling the callback, so no edits are returned.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
}
