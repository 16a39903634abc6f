/*
 * Shows the pro-version intro dialog with the free widget counts from the first two entries of
 * ActivityMain.widgetAvailableCount_free. Its buy button closes the dialog, opens the buy window
 * and then calls the callback.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ClassSelectorShowProVersionIntro {

   Callback callBack;

    public ClassSelectorShowProVersionIntro(final Context context, int giftWidgets, int widgetType_, Callback callBack_){
        callBack = callBack_;
        final Dialog dialogSelect = new Dialog(context);
        dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSelect.setContentView(R.layout.dialog_show_pro_intro);
        Button BT_buy = (Button) dialogSelect.findViewById(R.id.BT_buy);

        TextView TV_tableLine1Cell1 = (TextView) dialogSelect.findViewById(R.id.TV_tableLine1Cell1);
        TextView TV_tableLine2Cell1 = (TextView) dialogSelect.findViewById(R.id.TV_tableLine2Cell1);
        // The counts are read once, when the dialog is built.
        TV_tableLine1Cell1.setText(""+ActivityMain.widgetAvailableCount_free[0]);
        TV_tableLine2Cell1.setText(""+ActivityMain.widgetAvailableCount_free[1]);

        BT_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is called only from the buy button, after the buy window is opened;
                // closing the dialog any other way calls nothing.
                dialogSelect.dismiss();
                ActivityMain.showBuyVirtuinoWindow();
                if (callBack!=null) callBack.onSelect();
            }
        });
        dialogSelect.show();
    }


    public interface Callback {
        void onSelect();
    }

}
