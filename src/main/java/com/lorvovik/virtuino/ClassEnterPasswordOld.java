package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Digit keypad (the layout of ClassPasswordDialog) for a security button's own code. The caller
 * sets changePassword, then calls show(). Unlike ClassPasswordDialog it can be cancelled (back key
 * or outside), which calls nothing.
 * <p>
 * The rule: a code is digits only, at most ClassPasswordDialog.passwordLength (10) of them, since
 * that is all the keypad can type; it is compared as a string, so leading zeros count.
 * <ul>
 * <li>Normal mode: onCorrectCode(code) when the typed code equals correctPassword exactly. A
 * stored code that is longer or has other characters can never be typed, so it never opens.</li>
 * <li>changePassword: first the current code (skipped when correctPassword is empty), then a new
 * code of 1 to 10 digits, then the same new code again; onCorrectCode(newCode) gets the new code,
 * which the caller stores.</li>
 * <li>A wrong current code shows R.string.dialog_password_wrong; a repeat that differs shows
 * R.string.settings_password_not_same and asks for the new code again. The dialog stays open.</li>
 * </ul>
 */
public class ClassEnterPasswordOld {
    static final int STEP_CURRENT_CODE = 0;
    static final int STEP_NEW_CODE = 1;
    static final int STEP_REPEAT_CODE = 2;

    public boolean changePassword = false;

    Context context;
    String correctPassword;
    PasswordCallbackInterface callBack;
    String activeCode = "";
    String newCode = "";
    int step = STEP_CURRENT_CODE;

    public ClassEnterPasswordOld(Context context_, String correctPassword_, PasswordCallbackInterface callBack_) {
        context = context_;
        correctPassword = correctPassword_ == null ? "" : correctPassword_;
        callBack = callBack_;
    }

    public void show() {
        final Resources res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_keyboard);
        dialog.setCancelable(true);

        final TextView TV_code = (TextView) dialog.findViewById(R.id.TV_code);
        activeCode = "";
        newCode = "";
        step = STEP_CURRENT_CODE;
        if (changePassword && correctPassword.length() == 0) step = STEP_NEW_CODE;
        showStep(res, TV_code);

        int[] numberIDs = {R.id.IV_number0, R.id.IV_number1, R.id.IV_number2, R.id.IV_number3, R.id.IV_number4,
                R.id.IV_number5, R.id.IV_number6, R.id.IV_number7, R.id.IV_number8, R.id.IV_number9};
        for (int i = 0; i < numberIDs.length; i++) {
            final String digit = "" + i;
            ImageView number = (ImageView) dialog.findViewById(numberIDs[i]);
            number.setOnTouchListener(PublicVoids.imageViewTouchListener);
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activeCode.length() < ClassPasswordDialog.passwordLength) {
                        activeCode += digit;
                        TV_code.setText(activeCode);
                    }
                }
            });
        }

        ImageView numberBack = (ImageView) dialog.findViewById(R.id.IV_numberBack);
        numberBack.setOnTouchListener(PublicVoids.imageViewTouchListener);
        numberBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeCode.length() > 0) {
                    activeCode = activeCode.substring(0, activeCode.length() - 1);
                    TV_code.setText(activeCode);
                }
            }
        });

        ImageView numberClear = (ImageView) dialog.findViewById(R.id.IV_numberClear);
        numberClear.setOnTouchListener(PublicVoids.imageViewTouchListener);
        numberClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeCode = "";
                TV_code.setText(activeCode);
            }
        });

        ImageView okButton = (ImageView) dialog.findViewById(R.id.IV_ok);
        okButton.setOnTouchListener(PublicVoids.imageViewTouchListener);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = activeCode;
                activeCode = "";
                TV_code.setText(activeCode);
                if (step == STEP_CURRENT_CODE) {
                    if (!code.equals(correctPassword)) {
                        PublicVoids.showToast(context, res.getString(R.string.dialog_password_wrong));
                    } else if (!changePassword) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCorrectCode(code);
                    } else {
                        step = STEP_NEW_CODE;
                        showStep(res, TV_code);
                    }
                } else if (step == STEP_NEW_CODE) {
                    if (code.length() == 0) {
                        PublicVoids.showToast(context, res.getString(R.string.dialogs_code_new));
                    } else {
                        newCode = code;
                        step = STEP_REPEAT_CODE;
                        showStep(res, TV_code);
                    }
                } else {
                    if (code.equals(newCode)) {
                        dialog.dismiss();
                        if (callBack != null) callBack.onCorrectCode(newCode);
                    } else {
                        PublicVoids.showToast(context, res.getString(R.string.settings_password_not_same));
                        newCode = "";
                        step = STEP_NEW_CODE;
                        showStep(res, TV_code);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * The empty code display shows, as a hint, what to type now.
     */
    private void showStep(Resources res, TextView TV_code) {
        if (step == STEP_NEW_CODE) TV_code.setHint(res.getString(R.string.dialogs_code_new));
        else if (step == STEP_REPEAT_CODE) TV_code.setHint(res.getString(R.string.dialogs_code_repeat));
        else if (changePassword) TV_code.setHint(res.getString(R.string.dialogs_code_current));
        else TV_code.setHint("");
    }

    //*************************** PasswordCallbackInterface ****************************************
    public interface PasswordCallbackInterface {
        void onCorrectCode(String password);
    }
}
