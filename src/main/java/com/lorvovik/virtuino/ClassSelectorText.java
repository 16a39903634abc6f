package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds a TextView to a list picker, like ClassTextSelector, but with a callback. The view shows
 * the item at index; a click opens a list of textList, and a pick stores its position in index,
 * shows its text (mode MODE_CHANGE_TEXT) and calls the callback. The constructor never calls the
 * callback; select(i) does.
 */
public class ClassSelectorText {
    public static final int MODE_CHANGE_TEXT = 0;

    int index = 0;
    int mode = MODE_CHANGE_TEXT;
    TextView TV_text;
    ArrayList<String> textList;
    TextSelectorCallbackInterface callBack;

    public ClassSelectorText(final Context context_, int selection, final TextView TV_text_, final ArrayList<String> textList_, int mode_, TextSelectorCallbackInterface callBack_) {
        TV_text = TV_text_;
        textList = textList_;
        mode = mode_;
        callBack = callBack_;
        if (textList == null) return;

        setIndex(selection);

        TV_text.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(context_);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector_no_title);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                LV_list.setAdapter(new ListAdapterText(context_, textList));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        dialogSelect.dismiss();
                        index = position;
                        if (mode == MODE_CHANGE_TEXT) TV_text.setText(textList.get(index));
                        // The text is set before the callback, so a callback may still change it.
                        if (callBack != null) callBack.onSelect(index);
                    }
                });
                dialogSelect.show();
            }
        });
    }

    /**
     * Sets index and the shown text as a pick would, then calls the callback.
     */
    public void select(int selection) {
        if (textList == null) return;
        setIndex(selection);
        if (callBack != null) callBack.onSelect(index);
    }

    /**
     * A negative or past-the-end selection shows empty text and falls back to index 0, as in
     * ClassTextSelector.
     */
    private void setIndex(int selection) {
        if (selection >= 0 && selection < textList.size()) {
            index = selection;
            TV_text.setText(textList.get(selection));
        } else {
            index = 0;
            TV_text.setText("");
        }
    }

    //*************************** TextSelectorCallbackInterface ****************************************
    public interface TextSelectorCallbackInterface {
        void onSelect(int index);
    }
}
