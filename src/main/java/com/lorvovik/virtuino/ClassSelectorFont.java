package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Font picker bound to a TextView. The fonts are the system font families every device has
 * (Typeface.create(family, style)); no font file is loaded. A font ID is the position in
 * FONT_FAMILIES, so the order must never change: stored widgets keep their ID. ID 0 is the default
 * font, and any unknown ID falls back to it.
 */
public class ClassSelectorFont {
    static final String[] FONT_FAMILIES = {
            null,                       // 0: default font
            "sans-serif",
            "sans-serif-light",
            "sans-serif-thin",
            "sans-serif-medium",
            "sans-serif-black",
            "sans-serif-condensed",
            "sans-serif-smallcaps",
            "serif",
            "monospace",
            "serif-monospace",
            "casual",
            "cursive"
    };

    int fontID = 0;
    FontSelectorCallbackInterface callBack;

    public ClassSelectorFont(final Context context, int fontID_, final TextView TV_font, FontSelectorCallbackInterface callBack_) {
        callBack = callBack_;
        fontID = fontID_;
        if (fontID < 0 || fontID >= FONT_FAMILIES.length) fontID = 0;
        final ArrayList<String> fontNames = getFontNames(context);
        TV_font.setText(fontNames.get(fontID));
        TV_font.setTypeface(getFontByID(context, fontID, Typeface.NORMAL));

        TV_font.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(context.getResources().getString(R.string.dialogs_font_select));
                LV_list.setAdapter(new ListAdapterText(context, fontNames));
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        dialogSelect.dismiss();
                        fontID = position;
                        TV_font.setText(fontNames.get(fontID));
                        TV_font.setTypeface(getFontByID(context, fontID, Typeface.NORMAL));
                        if (callBack != null) callBack.onSelect(fontID);
                    }
                });
                ImageView IV_back = (ImageView) dialogSelect.findViewById(R.id.IV_back);
                IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSelect.dismiss();
                    }
                });
                dialogSelect.show();
            }
        });
    }

    /**
     * The list shown to the user, index = font ID: the default font's name, then the family names.
     */
    static ArrayList<String> getFontNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        names.add(context.getResources().getString(R.string.dialogs_font_default));
        for (int i = 1; i < FONT_FAMILIES.length; i++) names.add(FONT_FAMILIES[i]);
        return names;
    }

    /**
     * style is Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC. Never returns null.
     */
    public static Typeface getFontByID(Context context, int fontID, int style) {
        if (fontID <= 0 || fontID >= FONT_FAMILIES.length) return Typeface.create(Typeface.DEFAULT, style);
        Typeface typeface = Typeface.create(FONT_FAMILIES[fontID], style);
        if (typeface == null) typeface = Typeface.create(Typeface.DEFAULT, style);
        return typeface;
    }

    //*************************** FontSelectorCallbackInterface ****************************************
    public interface FontSelectorCallbackInterface {
        void onSelect(int fontID);
    }
}
