/*
 * Shows a modal dialog for editing one number and passes the confirmed value to a
 * CallbackInterface. The constructor builds the whole dialog. It fills the field from value and
 * sets the keyboard type. It also wires four step buttons, and each reads the field, changes the
 * number and writes it back formatted to decimals digits. OK parses the field, clamps it when
 * limits apply and calls onSelect, while back and cancel close without a callback. The static
 * dialogIsShown flag is shared by every instance and lets only one editor be open at a time.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * There is no separate show method, so creating an instance opens the dialog. An instance created
 * while dialogIsShown is true does nothing.
 */
public class ClassSelectorValueEditor {
    CallbackInterface callBack;
    /**
     * Holds the last number the decrease, jump and OK handlers parsed from the field. It starts at
     * value and is left as it is when the text does not parse, so a bad entry falls back to the
     * last good number.
     */
    double tempValue=0;

    boolean useLimits=false;
    public ClassSelectorValueEditor(final Context context_, int valueType_, double value, final double limitUp, final double limitDown, final double step, final int decimals, String intro, CallbackInterface callback_) {
        //if already showen dont show again
        if (dialogIsShown) return;
        // Every close path (OK, cancel, back) must clear this flag again, or no later editor will
        // ever open. ActivityMain clears it too when it is destroyed with an editor open.
        dialogIsShown=true;

        //values
        callBack = callback_;

        final Dialog dialog = new Dialog(context_);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_set_value);
        dialog.setCanceledOnTouchOutside(false);

        tempValue=value;
        final EditText ET_value=(EditText) dialog.findViewById(R.id.ET_analogValue);
        // The valueType_ switch below sets the input type again, so this choice based on decimals
        // does not last.
        if(decimals==0) ET_value.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
        else ET_value.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView TV_title=(TextView) dialog.findViewById(R.id.TV_title);
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);

        TV_title.setText(intro);
        ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));
        // Types 0 and 1 leave out the sign flag, so the keyboard offers no minus key. Any other
        // number falls back to plain unsigned integers.
        switch (valueType_){
            case 0: ET_value.setInputType(InputType.TYPE_CLASS_NUMBER); break;//int
            case 1: ET_value.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL); break;//float without sign
            case 2: ET_value.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED); break;//signed int
            case 3: ET_value.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL); break;//signed float
            default: ET_value.setInputType(InputType.TYPE_CLASS_NUMBER); break;
        }


        final ImageView IV_increase=(ImageView) dialog.findViewById(R.id.IV_increase);
        final ImageView IV_decrease=(ImageView) dialog.findViewById(R.id.IV_decrease);
        final ImageView IV_limitUp=(ImageView) dialog.findViewById(R.id.IV_limitUp);
        final ImageView IV_limitDown=(ImageView) dialog.findViewById(R.id.IV_limitDown);
        IV_increase.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_decrease.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_limitUp.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_limitDown.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);


        // Equal or inverted limits, such as 0 and 0, turn clamping off for the step buttons and
        // for OK.
        if (limitUp<=limitDown){useLimits=false;}
        else {useLimits=true; }

        // With step 0 all four buttons are hidden, including the limit jumps, so typing is the
        // only way to change the value.
        if(step==0){
            IV_increase.setVisibility(View.GONE);IV_decrease.setVisibility(View.GONE);
            IV_limitUp.setVisibility(View.GONE);IV_limitDown.setVisibility(View.GONE);
        }

        IV_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one works on a local copy and leaves tempValue
                // unchanged.
                double newValue=PublicVoids.getDoubleFromEditText(ET_value,0);
                newValue=newValue+step;
                // Only the upper bound is checked here. With step 2, limitUp 10 and text 9, the
                // sum 11 is cut to 10.
                if(useLimits &newValue>limitUp) newValue=limitUp;
                ET_value.setText(PublicVoids.getNumberFormat(newValue,decimals));
            }
        });

        IV_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keep the previous value if the text is not a number
                try {
                    tempValue=Double.parseDouble(ET_value.getText().toString());
                } catch (NumberFormatException e) {}
                // If the text is "abc" and tempValue was 4, step 1 gives 3, worked from the
                // previous value rather than the field.
                tempValue -=step;
                // Only the lower bound is checked here. With text 1, step 2 and limitDown 0, the
                // result -1 becomes 0.
                if(useLimits &tempValue<limitDown) tempValue =limitDown;
                ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));
            }
        });

        IV_limitUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With limits this jumps straight to limitUp. Without them it adds ten steps to
                // the value read from the text (step 0.5 adds 5).
                try {
                    tempValue=Double.parseDouble(ET_value.getText().toString());
                } catch (NumberFormatException e) {}
                if (useLimits)tempValue=limitUp;
                else tempValue=tempValue+ (10*step);
                ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));
            }
        });

        IV_limitDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tempValue=Double.parseDouble(ET_value.getText().toString());
                } catch (NumberFormatException e) {}
                if (useLimits)tempValue=limitDown;
                else tempValue=tempValue- (10*step);
                ET_value.setText(PublicVoids.getNumberFormat(tempValue,decimals));
            }
        });

        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // keep the previous value if the text is not a number
                try {
                    tempValue=Double.parseDouble(ET_value.getText().toString());
                } catch (NumberFormatException e) {}
                // Typed text can lie outside the limits, so both ends are clamped here. With
                // limits 0..100, 150 becomes 100 and -5 becomes 0.
                if (useLimits){
                    if(tempValue>limitUp) tempValue=limitUp;
                    else if( tempValue<limitDown)tempValue=limitDown;
                }
                dialog.dismiss();
                // The callback runs while dialogIsShown is still true, so a new editor started
                // from inside onSelect returns at once without opening.
                if(callBack!=null) callBack.onSelect(tempValue);
                dialogIsShown=false;
            }
        });

        // Runs on the back key, because setCanceledOnTouchOutside(false) stops outside touches
        // from cancelling. No callback is made.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                dialogIsShown=false;
                return;
            }
        });

        dialog.show();
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialogIsShown=false;
            }
        });
    }

    //*************************** callbackInterface ****************************************
    public interface CallbackInterface {
        /**
         * Receives tempValue after the OK handler's clamping, as a double even for integer value
         * types.
         */
        void onSelect(double value);
    }

    /**
     * Static, so every editor shares this one flag.
     */
    public static boolean dialogIsShown=false;

}
