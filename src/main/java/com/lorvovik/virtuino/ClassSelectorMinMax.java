/*
 * Fills a no-title dialog once from the values passed in, and formats each reading and its
 * timestamp through two static helpers. The reset text goes either straight to the callback or
 * through a password prompt first. Nothing is read back from the dialog; the only outgoing signal
 * is onReset(), and clearing the stored values is left to whatever that callback does.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows the lowest and highest value a value display has seen, each with its date and time, and
 * offers a reset. 0.0000001 is the value display's "no reading yet" marker and shows as "-". The
 * reset asks for the password of passwordLevel first when it is above 0; then it calls onReset()
 * and closes. OK or back only close.
 */
public class ClassSelectorMinMax {
    /**
     * Compared with ==, so only this exact double counts as empty; a real reading equal to it
     * would also show as "-".
     */
    static final double NO_VALUE = 0.0000001;

    /**
     * Read by the reset handlers at click time; when null, a reset only closes the dialog.
     */
    CallbackInterface callBack;

    public ClassSelectorMinMax(final Context context, final ClassDatabase controller, double min, long minTime, double max, long maxTime, DecimalFormat formater, String intro, String symbol, final int passwordLevel, CallbackInterface callBack_) {
        callBack = callBack_;
        Resources res = context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selector_min_max);

        TextView TV_intro = (TextView) dialog.findViewById(R.id.TV_intro);
        TextView TV_min = (TextView) dialog.findViewById(R.id.TV_min);
        TextView TV_minTime = (TextView) dialog.findViewById(R.id.TV_minTime);
        TextView TV_max = (TextView) dialog.findViewById(R.id.TV_max);
        TextView TV_maxTime = (TextView) dialog.findViewById(R.id.TV_maxTime);
        TextView TV_reset = (TextView) dialog.findViewById(R.id.TV_reset);

        // The intro may carry HTML; a null or empty intro hides its row.
        if (intro == null || intro.length() == 0) TV_intro.setVisibility(View.GONE);
        else TV_intro.setText(Html.fromHtml(intro));
        // A null symbol becomes empty so the concatenation below does not print "null".
        if (symbol == null) symbol = "";

        TV_min.setText(res.getString(R.string.public_min) + ": " + getValueText(min, formater, symbol));
        TV_max.setText(res.getString(R.string.public_max) + ": " + getValueText(max, formater, symbol));
        // The value is passed along with the time so that a slot without a reading also shows no
        // time.
        TV_minTime.setText(getTimeText(min, minTime));
        TV_maxTime.setText(getTimeText(max, maxTime));

        TV_reset.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a level above 0, this dialog stays open behind the password prompt and
                // closes and resets only in onCorrectCode.
                if (passwordLevel > 0) {
                    new ClassEnterPassword(context, controller, passwordLevel, true, new ClassEnterPassword.PasswordCallbackInterface() {
                        @Override
                        public void onCorrectCode(String code) {
                            // Dismiss comes before onReset, so the callback runs with this dialog
                            // already gone.
                            dialog.dismiss();
                            if (callBack != null) callBack.onReset();
                        }
                    }).show();
                } else {
                    dialog.dismiss();
                    if (callBack != null) callBack.onReset();
                }
            }
        });

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Example: value 12.5, a formatter "0.00" and symbol "°C" give "12.50°C" in a dot-decimal
     * locale. With no formatter, Java's own double text is used, giving "12.5°C".
     */
    static String getValueText(double value, DecimalFormat formater, String symbol) {
        if (value == NO_VALUE) return "-";
        String text;
        if (formater != null) text = formater.format(value);
        else text = "" + value;
        // As the value display draws it: the symbol follows the number directly.
        return text + symbol;
    }

    static String getTimeText(double value, long timeMillis) {
        // A time of 0 or below means no time was recorded, so the row stays empty even for a real
        // value.
        if (value == NO_VALUE || timeMillis <= 0) return "";
        // Date and time are joined by three spaces, each formatted by the shared formats of
        // ActivityMain, so they follow whatever patterns those hold.
        return ActivityMain.TheDateFormat.format(timeMillis) + "   " + ActivityMain.timeWithSecsFormat.format(timeMillis);
    }

    //*************************** CallbackInterface ****************************************
    public interface CallbackInterface {
        void onReset();
    }
}
