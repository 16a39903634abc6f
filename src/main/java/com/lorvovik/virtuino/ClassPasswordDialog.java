/*
 * Shows a numeric keypad dialog that stays open until the typed code equals correctCode. Digit
 * keys append to activeCode up to passwordLength characters, Back removes the last character and
 * Clear empties it, with TV_code refreshed after each change. OK compares the code and either
 * dismisses the dialog or shows a "wrong password" toast. activeCode is static, so all instances
 * share it, and each constructor resets it to empty.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class ClassPasswordDialog extends Dialog {

    public ClassPasswordDialog(final Context context, final String correctCode) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_keyboard);
        // Not cancelable, so the Back key and outside touches do not close it; a matching code is
        // the only way out.
        setCancelable(false);


        final TextView TV_code=(TextView)findViewById(R.id.TV_code);

        final ImageView number0=(ImageView)findViewById(R.id.IV_number0);
        final ImageView number1=(ImageView)findViewById(R.id.IV_number1);
        final ImageView number2=(ImageView)findViewById(R.id.IV_number2);
        final ImageView number3=(ImageView)findViewById(R.id.IV_number3);
        final ImageView number4=(ImageView)findViewById(R.id.IV_number4);
        final ImageView number5=(ImageView)findViewById(R.id.IV_number5);
        final ImageView number6=(ImageView)findViewById(R.id.IV_number6);
        final ImageView number7=(ImageView)findViewById(R.id.IV_number7);
        final ImageView number8=(ImageView)findViewById(R.id.IV_number8);
        final ImageView number9=(ImageView)findViewById(R.id.IV_number9);
        number0.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number1.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number2.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number3.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number4.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number5.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number6.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number7.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number8.setOnTouchListener(PublicVoids.imageViewTouchListener);
        number9.setOnTouchListener(PublicVoids.imageViewTouchListener);
        final ImageView numberBack=(ImageView)findViewById(R.id.IV_numberBack);
        final ImageView numberClear=(ImageView)findViewById(R.id.IV_numberClear);
        numberBack.setOnTouchListener(PublicVoids.imageViewTouchListener);
        numberClear.setOnTouchListener(PublicVoids.imageViewTouchListener);
        // Clears whatever a previous dialog left in the shared static code before any key can be
        // pressed.
        activeCode="";

        number0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each digit key follows the same rule: it is appended only while the code is
                // shorter than passwordLength. With the default of 10, the eleventh press is
                // ignored and the text view is left unchanged.
                if(activeCode.length()<passwordLength) {
                    activeCode+="0";
                    TV_code.setText(""+activeCode);
                }
            }
        });

        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="1";
                    TV_code.setText(""+activeCode);
                }
            }
        });

        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="2";
                    TV_code.setText(""+activeCode);
                }            }
        });

        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="3";
                    TV_code.setText(""+activeCode);
                }            }
        });

        number4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="4";
                    TV_code.setText(""+activeCode);
                }            }
        });

        number5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="5";
                    TV_code.setText(""+activeCode);
                }            }
        });

        number6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="6";
                    TV_code.setText(""+activeCode);
                }
            }
        });

        number7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="7";
                    TV_code.setText(""+activeCode);
                }
            }
        });

        number8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="8";
                    TV_code.setText(""+activeCode);
                }            }
        });

        number9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activeCode.length()<passwordLength) {
                    activeCode+="9";
                    TV_code.setText(""+activeCode);
                }            }
        });

        numberBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check keeps substring from being called on an empty code; for
                // example, "123" becomes "12" and an empty code stays empty.
                if(activeCode.length()>0) {
                    activeCode=activeCode.substring(0,activeCode.length()-1);
                    TV_code.setText(""+activeCode);
                }
            }
        });

        numberClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear always empties the code, even when it is already empty.
                activeCode="";
                TV_code.setText(""+activeCode);
            }
        });

        final ImageView okButton=(ImageView)findViewById(R.id.IV_ok);
        okButton.setOnTouchListener(PublicVoids.imageViewTouchListener);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact, case-sensitive string match; on a mismatch the typed code is kept, so the
                // user can correct it with Back or Clear.
                if(activeCode.equals(correctCode))ClassPasswordDialog.this.dismiss();
                else PublicVoids.showToast(context,context.getResources().getString(R.string.dialog_password_wrong));
            }
        });
    }
    /**
     * Static, so the code typed in one dialog is visible to any other instance until a constructor
     * resets it.
     */
    static  String activeCode="";
    /**
     * Public and static, so a change made elsewhere applies to every dialog; it is read on each
     * digit press, so the new limit takes effect at the next press.
     */
    public static  int passwordLength=10;
}
