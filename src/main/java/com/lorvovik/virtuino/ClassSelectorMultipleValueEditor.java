package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Text editor for the text display and the pop-up editor. OK closes it and passes the typed text
 * to onClose (the callers send it); back or cancel call nothing.
 * <p>
 * maxLength above 0 limits the text to that many characters. textType picks the keyboard, with
 * the codes of ClassSelectorValueEditor for 1 to 3: 0 (and any other value) text, 1 unsigned
 * decimal number, 2 signed whole number, 3 signed decimal number.
 */
public class ClassSelectorMultipleValueEditor {
    callbackInterface callBack;

    public ClassSelectorMultipleValueEditor(final Context context, String text, int maxLength, int textType, String intro, callbackInterface callBack_) {
        callBack = callBack_;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector_text_value);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView TV_title = (TextView) dialog.findViewById(R.id.TV_title);
        final EditText ET_value = (EditText) dialog.findViewById(R.id.ET_value);
        if (intro == null || intro.length() == 0) TV_title.setVisibility(View.GONE);
        else TV_title.setText(intro);

        ET_value.setInputType(getInputType(textType));
        // The filter is set before the text, so a longer text is cut to maxLength.
        if (maxLength > 0) ET_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (text == null) text = "";
        ET_value.setText(text);
        ET_value.setSelection(ET_value.getText().length());

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = ET_value.getText().toString();
                PublicVoids.hideKeyboard(context, ET_value);
                dialog.dismiss();
                if (callBack != null) callBack.onClose(value);
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicVoids.hideKeyboard(context, ET_value);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    static int getInputType(int textType) {
        switch (textType) {
            case 1: return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case 2: return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case 3: return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    //*************************** callbackInterface ****************************************
    public interface callbackInterface {
        void onClose(String value);
    }
}
