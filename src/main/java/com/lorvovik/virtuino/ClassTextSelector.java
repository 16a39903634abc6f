/*
 * Turns a TextView into a tap-to-pick field over a list of strings. The constructor shows the
 * starting choice. A tap opens a title-less dialog that lists the strings, and tapping a row
 * replaces the shown text. The chosen position is kept in index.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

//------------------------------- ClassTextSelector -------------------------------------------------------------
public class ClassTextSelector {
    /**
     * Position of the current choice. It stays 0 when the starting selection is out of range, and
     * also when textList is null.
     */
    int index = 0;

    public ClassTextSelector(final Context context_, final TextView TV_text_, int selection, final ArrayList<String> textList, final String dialogTitle) {
        // With a null list nothing is shown and no listeners are attached, so the TextView does
        // nothing when tapped.
        if (textList == null) {
            return;
        }

        boolean bn = selection >= 0;
        // A selection is used only within 0 to size-1. For example, selection 3 with a 3-item list
        // falls to the else branch, which blanks the text and resets index to 0.
        boolean bmax = selection >= textList.size() ? false : true;

        if (bn & bmax) {
            TV_text_.setText(textList.get(selection));
            index = selection;
        } else {
            TV_text_.setText("");
            index = 0;
        }

        //.............   OnClickListener ................
        TV_text_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(context_);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(dialogTitle);


                LV_list.setAdapter(new ListAdapterText(context_, textList));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int itemID, long l) {
                        dialogSelect.dismiss();
                        // The tapped row position becomes the new index, and its string is shown
                        // in place of the old one.
                        index = itemID;
                        TV_text_.setText(textList.get(index));
                    }
                });
                dialogSelect.show();
            }
        });
        TV_text_.setOnTouchListener(PublicVoids.textViewTouchListener);
    }
}
