/*
 * Asks a yes/no question in a modal dialog whose body renders intro as HTML. YES reports ID_OK and
 * NO reports ID_NO to the callback, each before the dialog is dismissed. The back key closes it
 * without a report.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ClassSelectorYesNo {
    public static int ID_OK=100;
    public static int ID_NO=101;
    YesNoSelectorCallbackInterface callBack;
    public ClassSelectorYesNo(final Context context_, String intro,YesNoSelectorCallbackInterface callback_) {
        this.callBack=callback_;
        // custom dialog
        final Dialog dialog_yes_no = new Dialog(context_);
        dialog_yes_no.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog_yes_no.setContentView(R.layout.dialog_info_yes_no);
        TextView Body = (TextView) dialog_yes_no.findViewById(R.id.body);
        // Html.fromHtml parses the string, so tags such as <b> render as styling, and a literal
        // "<" in plain text may be read as markup.
        Body.setText(Html.fromHtml(intro));
        TextView TV_YES = (TextView) dialog_yes_no.findViewById(R.id.TV_YES);
        TextView TV_NO = (TextView) dialog_yes_no.findViewById(R.id.TV_NO);

        TV_YES.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSelect runs before dismiss, so the dialog is still on screen while the
                // callback runs.
                if (callBack != null) callBack.onSelect(ID_OK);
                dialog_yes_no.dismiss();
            }
        });

        TV_NO.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_NO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) callBack.onSelect(ID_NO);
                dialog_yes_no.dismiss();
            }
        });

        dialog_yes_no.show();
    }

//*************************** YesNoSelectorCallbackInterface ****************************************

    public interface YesNoSelectorCallbackInterface {
        /**
         * Receives ID_OK (100) or ID_NO (101).
         */
        void onSelect(int selectorID);
    }

}
