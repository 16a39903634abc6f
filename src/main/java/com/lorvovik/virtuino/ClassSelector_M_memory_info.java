/*
 * Shows a dialog for editing one memory entry, labelled "V" plus its index. It covers the name,
 * numeric and text start values, a retentive flag, and whether a user may edit the entry with
 * limits, step, decimals and a text length cap. The fields are filled from the given
 * ClassStartingPinInfo. OK builds a fresh info object from them and passes it to onChange, while
 * back just closes. A null info makes the constructor return before any dialog is built.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelector_M_memory_info {

    //memory general parameters
    double value=0;
    callbackInterface callBack;
    Context context;
    /**
     * Constructing the object is what shows the dialog.
     */
    public ClassSelector_M_memory_info(final Context context_, final ClassStartingPinInfo memoryInfo, callbackInterface callback_) {

        //values
        callBack = callback_;
        context = context_;
        // callBack and context are already stored when this returns for a null info, but nothing
        // is shown.
        if (memoryInfo == null) return;

        int memoryIndex=memoryInfo.memoryIndex;

        // dialogs and resources
        final Resources res = context.getResources();

        final Dialog dialogSelect = new Dialog(context);
        dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelect.setContentView(R.layout.dialog_selector_m_memory_info);

        TextView TV_memory=(TextView) dialogSelect.findViewById(R.id.TV_memory);

        final EditText ET_name=(EditText) dialogSelect.findViewById(R.id.ET_name);

        TextView TV_valueType=(TextView) dialogSelect.findViewById(R.id.TV_valueType);
        final EditText ET_startValue=(EditText) dialogSelect.findViewById(R.id.ET_startValue);
        final EditText ET_startTextValue=(EditText) dialogSelect.findViewById(R.id.ET_startTextValue);
        RelativeLayout RL_number=(RelativeLayout) dialogSelect.findViewById(R.id.RL_number);
        RelativeLayout RL_text=(RelativeLayout) dialogSelect.findViewById(R.id.RL_text);
        final CheckBox CB_retentive =(CheckBox) dialogSelect.findViewById(R.id.CB_retentive);
        final CheckBox CB_allowUser =(CheckBox) dialogSelect.findViewById(R.id.CB_allowUser);


        final RelativeLayout RL_user_intro =(RelativeLayout) dialogSelect.findViewById(R.id.RL_user_intro);
        final EditText ET_user_intro=(EditText) dialogSelect.findViewById(R.id.ET_user_intro);
        final RelativeLayout RL_user_settings_number =(RelativeLayout) dialogSelect.findViewById(R.id.RL_user_settings_number);
        final EditText ET_limitDown=(EditText) dialogSelect.findViewById(R.id.ET_limitDown);
        final EditText ET_limitUp=(EditText) dialogSelect.findViewById(R.id.ET_limitUp);
        final EditText ET_step=(EditText) dialogSelect.findViewById(R.id.ET_step);
        final EditText ET_decimal=(EditText) dialogSelect.findViewById(R.id.ET_decimal);

        final RelativeLayout RL_user_settings_text =(RelativeLayout) dialogSelect.findViewById(R.id.RL_user_settings_text);
        final EditText ET_max_chars=(EditText) dialogSelect.findViewById(R.id.ET_max_chars);


        final ImageView IV_OK = (ImageView) dialogSelect.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);

        // Index 3 is shown as "V3".
        TV_memory.setText("V"+memoryIndex);
        final ArrayList<String> typeList=new ArrayList<>();
        typeList.add(res.getString(R.string.numerical_value));
        typeList.add(res.getString(R.string.text_value));
        //Start values
        ET_name.setText(memoryInfo.nicName);
        ET_startValue.setText(ActivityMain.doubleToString(memoryInfo.value));
        ET_startTextValue.setText(memoryInfo.text);

        // retentive is stored as an int, and only exactly 1 counts as checked.
        if (memoryInfo.retentive==1) CB_retentive.setChecked(true);
        else CB_retentive.setChecked(false);

        // Checking reveals the intro and the number settings whatever the entry's type. The text
        // settings panel appears only from the load-time check below. Unchecking hides all three
        // panels.
        CB_allowUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CB_allowUser.isChecked()){
                    RL_user_intro.setVisibility(View.VISIBLE);
                    RL_user_settings_number.setVisibility(View.VISIBLE);
                }
                else{
                    RL_user_intro.setVisibility(View.GONE);
                    RL_user_settings_text.setVisibility(View.GONE);
                    RL_user_settings_number.setVisibility(View.GONE);
                }
            }
        });

        // Type 0 shows the number panel, type 1 the text panel, and any other type shows neither.
        // When allowUser is not 1, these panels are not touched here.
        if (memoryInfo.allowUser==1){
            RL_user_intro.setVisibility(View.VISIBLE);
            CB_allowUser.setChecked(true);
            if(memoryInfo.type==0) RL_user_settings_number.setVisibility(View.VISIBLE);
            else if(memoryInfo.type==1)RL_user_settings_text.setVisibility(View.VISIBLE);
        }
        else CB_allowUser.setChecked(false);

            // The numeric start value row is always made visible. The text row's visibility is not
            // changed here.
            RL_number.setVisibility(View.VISIBLE);

        ET_user_intro.setText(memoryInfo.userIntro);
        ET_limitDown.setText(ActivityMain.doubleToString(memoryInfo.limitDown));
        ET_limitUp.setText(ActivityMain.doubleToString(memoryInfo.limitUP));
        ET_step.setText(ActivityMain.doubleToString(memoryInfo.step));
        ET_decimal.setText(""+memoryInfo.digits);
        ET_max_chars.setText(""+memoryInfo.maxChars);


        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed before the new info is built, and its views still hold
                // their text for the reads below.
                dialogSelect.dismiss();

                // ID_ and memoryIndex are copied so the receiver can match the entry. The type is
                // kept as it was loaded.
                final ClassStartingPinInfo info=new ClassStartingPinInfo();
                info.ID_=memoryInfo.ID_;
                info.memoryIndex=memoryInfo.memoryIndex;
                info.type=memoryInfo.type;
                    info.nicName=ET_name.getText().toString();
                    info.value=PublicVoids.getDoubleFromEditText(ET_startValue,0);
                    info.text=ET_startTextValue.getText().toString();

                // The checkboxes map back to the same 0/1 ints read at load.
                if (CB_retentive.isChecked()) info.retentive=1;
                else info.retentive=0;

                if(CB_allowUser.isChecked()) info.allowUser=1; else info.allowUser=0;

                // User settings are saved even when allowUser is off, so turning it off and on
                // again keeps them.
                info.userIntro=ET_user_intro.getText().toString();

                    // Nothing here checks that limitUp is above limitDown.
                    // ClassSelectorValueEditor, for one, treats limitUp <= limitDown as having no
                    // limits.
                    info.limitDown=PublicVoids.getDoubleFromEditText(ET_limitDown,0);
                    info.limitUP=PublicVoids.getDoubleFromEditText(ET_limitUp,1000);
                    info.step=PublicVoids.getDoubleFromEditText(ET_step,1);
                    info.digits=PublicVoids.getIntFromEditText(ET_decimal,0);
                    info.maxChars=PublicVoids.getIntFromEditText(ET_max_chars,20);

                if (callBack!=null) callBack.onChange(info);
            }
        });
        // Back closes without calling onChange, so the edits are dropped.
        ImageView IV_back = (ImageView) dialogSelect.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSelect.dismiss();
            }
        });
        dialogSelect.show();

    }

    //*************************** callbackInterface ****************************************
    public interface callbackInterface {
        /**
         * Receives a new ClassStartingPinInfo, not the one passed in, with ID_, memoryIndex and
         * type copied over.
         */
        void onChange(ClassStartingPinInfo memoryInfo);
    }

}
