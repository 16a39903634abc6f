/*
 * Shows a modal dialog for editing an input-pin condition: the server and pin to read, a
 * comparison type, one or two compare values and a friendly name. The constructor fills the
 * widgets from the given ClassInputPinState, and the pin selector and text selector let the user
 * change them. The OK handler then builds a new ClassInputPinState from the widgets and passes it
 * to the callback. compareStateHolder is the state shared between the text selector's callback and
 * the OK handler, and the passed-in state object is only read.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassInputPinStateDialog {
    int index = 0;
    InputStateCallbackInterface callBack;
    public interface InputStateCallbackInterface{
         public void onSelect(ClassInputPinState inputPinState);
    }

    public ClassInputPinStateDialog(final Context context, final ClassDatabase contrDB, final ClassInputPinState inputPinState,  InputStateCallbackInterface callback) {
        // With no state to edit, the constructor returns before any dialog is built, so the
        // callback is never called.
        if(inputPinState==null)return;
        callBack = callback;
        final Resources r = context.getResources();
        // The holder lets the anonymous selector callback change the comparison type that the OK
        // handler reads later, which a captured local variable could not allow.
        final ClassIntegerHolder compareStateHolder = new ClassIntegerHolder(inputPinState.compareType);

       final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_pin_state);
        // Touches outside the dialog do not close it; only the OK handler calls the callback, so
        // closing the dialog any other way discards the edits.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView pinText = (TextView) dialog.findViewById(R.id.TV_pin);
        final TextView serverText = (TextView) dialog.findViewById(R.id.TV_server);
        final TextView stateTrueText = (TextView) dialog.findViewById(R.id.TV_stateTrue);
        final EditText ET_stateTrueValue1 = (EditText) dialog.findViewById(R.id.ET_stateTrueValue1);
        final EditText ET_stateTrueValue2 = (EditText) dialog.findViewById(R.id.ET_stateTrueValue2);
        final TextView TV_to = (TextView) dialog.findViewById(R.id.TV_to);
        final TextView TV_state_1_intro = (TextView) dialog.findViewById(R.id.TV_state_1_intro);
        final EditText ET_friendlyName =(EditText)dialog.findViewById(R.id.ET_friendlyName);

        ImageView okView = (ImageView) dialog.findViewById(R.id.IV_OK);

        final ClassSelectorPinVer5 pinSelector= new ClassSelectorPinVer5(context,serverText,pinText,contrDB,false);
        // The OK handler later reads the selected server, pin mode, pin and server type back from
        // this selector's fields.
        pinSelector.setServerPin(inputPinState.serverID, 1,inputPinState.pinMode,inputPinState.pin,new int[]{300,1001,1002,100});
        ET_stateTrueValue1.setText(ActivityMain.doubleToString(inputPinState.compareValue1));
        ET_stateTrueValue2.setText(ActivityMain.doubleToString(inputPinState.compareValue2));
        ET_friendlyName.setText(inputPinState.friendlyName);

        // Types 0 to 5 compare against a single value, so the second box and the "to" label are
        // hidden; 6 and 7 are ranges and need both. For example, compareType 6 ("in range") shows
        // both value boxes and the range label.
        if(compareStateHolder.value<6){
            TV_to.setVisibility(View.INVISIBLE);
            ET_stateTrueValue2.setVisibility(View.GONE);
            TV_state_1_intro.setText(r.getString(R.string.public_value));
        }else {
            TV_to.setVisibility(View.VISIBLE);
            ET_stateTrueValue2.setVisibility(View.VISIBLE);
            TV_state_1_intro.setText(r.getString(R.string.io_analog_input_value_range));

        }


        // A list position is the stored compareType, so this order must match the checks against 6
        // above and in the callback below.
        ArrayList<String> list = new ArrayList<>();
        list.add("=");
        list.add("!=");
        list.add(">=");
        list.add("<=");
        list.add(">");
        list.add("<");
        list.add("in range");
        list.add("out of range");
        new ClassSelectorText(context, compareStateHolder.value, stateTrueText, list, ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                // Reapplies the startup visibility rule whenever the user picks another
                // comparison.
                compareStateHolder.value = index;
                if(compareStateHolder.value<6){
                    TV_to.setVisibility(View.INVISIBLE);
                    ET_stateTrueValue2.setVisibility(View.GONE);
                    TV_state_1_intro.setText(r.getString(R.string.public_value));
                }else {
                    TV_to.setVisibility(View.VISIBLE);
                    ET_stateTrueValue2.setVisibility(View.VISIBLE);
                    TV_state_1_intro.setText(r.getString(R.string.io_analog_input_value_range));

                }
            }
        });

        okView.setOnTouchListener(PublicVoids.imageViewTouchListener);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // A new object is built instead of editing inputPinState, so the caller
                    // decides whether to keep the result.
                    ClassInputPinState defInput=new ClassInputPinState();
                    defInput.pin=pinSelector.pin;
                    defInput.pinMode=pinSelector.pinMode;
                    defInput.serverID=pinSelector.serverID;
                    defInput.serverType=pinSelector.serverType;
                    defInput.compareType=compareStateHolder.value;
                    // 0 is passed as the default for both values; the second value is read and
                    // stored even while its box is hidden.
                    defInput.compareValue1=PublicVoids.getDoubleFromEditText(ET_stateTrueValue1,0);
                    defInput.compareValue2=PublicVoids.getDoubleFromEditText(ET_stateTrueValue2,0);
                    defInput.friendlyName=ET_friendlyName.getText().toString();
                    if(callBack!=null)callBack.onSelect(defInput);
                    dialog.dismiss();
            }
        });
        dialog.show();

    }
}
