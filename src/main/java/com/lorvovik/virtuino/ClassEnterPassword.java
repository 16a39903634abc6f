package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Password prompt for a protection level. The caller calls show(); onCorrectCode(code) runs once
 * the code is accepted, and closing the dialog otherwise calls nothing.
 * <p>
 * The rule, taken from where the passwords are stored:
 * <ul>
 * <li>Level 100 is the app password (ActivityMain.loadAppPassword). Every other level is the
 * password row of that level in ClassDatabase.getAllPasswords (all rows, argument true).</li>
 * <li>Stored passwords are free text: ActivityPasswords trims them, needs at least 4 characters
 * and allows no space, or stores "" for "no password". So the entry is an EditText, not a keypad,
 * and the typed text, trimmed, must equal the level's stored password exactly (case-sensitive).</li>
 * <li>Only the level's own password is accepted: no other level's password, no built-in or master
 * code.</li>
 * <li>A level with no password (empty, or no row) is not protected: with passIfNoPassword true
 * (as every caller passes) show() calls onCorrectCode("") without showing anything; with false the
 * prompt shows and an empty entry is accepted.</li>
 * <li>A wrong code shows R.string.dialog_password_wrong and the prompt stays open.</li>
 * </ul>
 */
public class ClassEnterPassword {
    Context context;
    ClassDatabase controller;
    int level;
    boolean passIfNoPassword;
    PasswordCallbackInterface callBack;

    public ClassEnterPassword(Context context_, ClassDatabase controller_, int level_, boolean passIfNoPassword_, PasswordCallbackInterface callBack_) {
        context = context_;
        controller = controller_;
        level = level_;
        passIfNoPassword = passIfNoPassword_;
        callBack = callBack_;
    }

    /** The prompt, or null when the level passed without one. */
    public Dialog show() {
        final ArrayList<String> levelPasswords = getLevelPasswords(context, controller, level);
        if (passIfNoPassword && levelPasswords.size() == 0) {
            if (callBack != null) callBack.onCorrectCode("");
            return null;
        }
        final Resources res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector_enter_password);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
        final EditText ET_password = (EditText) dialog.findViewById(R.id.ET_password);
        ET_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (level == 100) TV_title.setText(res.getString(R.string.dialogs_enter_app_password));
        else TV_title.setText(res.getString(R.string.dialogs_enter_password) + " " + level);

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = ET_password.getText().toString().trim();
                if (isCorrect(code, levelPasswords)) {
                    PublicVoids.hideKeyboard(context, ET_password);
                    dialog.dismiss();
                    if (callBack != null) callBack.onCorrectCode(code);
                } else {
                    ET_password.setText("");
                    PublicVoids.showToast(context, res.getString(R.string.dialog_password_wrong));
                }
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicVoids.hideKeyboard(context, ET_password);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The non-empty stored passwords of the level (normally one). Empty means the level is not
     * protected.
     */
    static ArrayList<String> getLevelPasswords(Context context, ClassDatabase controller, int level) {
        ArrayList<String> passwords = new ArrayList<>();
        if (level == 100) {
            String appPassword = ActivityMain.loadAppPassword(context);
            if (appPassword != null && appPassword.length() > 0) passwords.add(appPassword);
            return passwords;
        }
        if (controller == null) controller = new ClassDatabase(context);
        ArrayList<ClassPassword> rows = controller.getAllPasswords(true);
        for (int i = 0; i < rows.size(); i++) {
            ClassPassword ps = rows.get(i);
            if (ps.level == level && ps.password != null && ps.password.length() > 0) passwords.add(ps.password);
        }
        return passwords;
    }

    /**
     * True when the trimmed code equals one of the level's passwords, or when the level has none
     * and the code is empty.
     */
    static boolean isCorrect(String code, ArrayList<String> levelPasswords) {
        if (code == null) code = "";
        code = code.trim();
        if (levelPasswords.size() == 0) return code.length() == 0;
        for (int i = 0; i < levelPasswords.size(); i++) {
            if (code.equals(levelPasswords.get(i))) return true;
        }
        return false;
    }

    //*************************** PasswordCallbackInterface ****************************************
    public interface PasswordCallbackInterface {
        void onCorrectCode(String code);
    }
}
