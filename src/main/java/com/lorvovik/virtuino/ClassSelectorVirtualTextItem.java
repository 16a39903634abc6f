/*
 * Shows a settings dialog for one ClassComponentTextVirtualItem. It covers the item's text, font
 * size, color, font, style, alignment, and a comparison rule with one or two values. The given
 * item only seeds the fields. OK builds a new item from the current fields and selectors and
 * passes it to onSelect. In trial mode only the "=" comparison is kept. The dialog sets no cancel
 * handling, so leaving by the back key gives no callback.
 */
package com.lorvovik.virtuino;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorVirtualTextItem {

    TextVirtualSelectorCallbackInterface callBack;

    @SuppressLint("SetTextI18n")
    public ClassSelectorVirtualTextItem(final Context context, ClassComponentTextVirtualItem textItem, final boolean isTrial, TextVirtualSelectorCallbackInterface callback_) {

        this.callBack=callback_;
        Resources res=context.getResources();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_text_multiple_form);
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the soft keyboard closed when the dialog opens, even though the first field is
        // editable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        EditText ET_text=(EditText) dialog.findViewById(R.id.ET_description);
        EditText ET_size=(EditText) dialog.findViewById(R.id.ET_size);
        TextView TV_textColor=(TextView) dialog.findViewById(R.id.TV_textColor);
        TextView TV_font=(TextView) dialog.findViewById(R.id.TV_font);
        final TextView TV_options=(TextView) dialog.findViewById(R.id.TV_options);
        final EditText ET_value1=(EditText) dialog.findViewById(R.id.ET_value1);
        final EditText ET_value2=(EditText) dialog.findViewById(R.id.ET_value2);
        final TextView TV_to=(TextView) dialog.findViewById(R.id.TV_to);
        final TextView TV_state_1_intro=(TextView) dialog.findViewById(R.id.TV_valueLimits_intro);

        // These selectors hold the font and color choices. OK reads their fontID and color fields,
        // not the TextViews.
        ClassSelectorFont fontSelector=new ClassSelectorFont(context, textItem.fontID, TV_font,null);
        ClassColorSelector colorSelectror=new ClassColorSelector(context,TV_textColor,textItem.color);

        Spinner SP_align=(Spinner) dialog.findViewById(R.id.SP_align);
        // The list order fixes the stored align index: 0 is center, 1 is left and 2 is right.
        ArrayList<String> alignList=new ArrayList<>();
        alignList.add(res.getString(R.string.io_align_center));
        alignList.add(res.getString(R.string.io_align_left));
        alignList.add(res.getString(R.string.io_align_right));
        SP_align.setAdapter(new ListAdapterText(context,alignList));
        SP_align.setSelection(textItem.align);

        ET_value1.setText(ActivityMain.doubleToString(textItem.value1));
        ET_value2.setText(ActivityMain.doubleToString(textItem.value2));

        // states from 6 on ("in range", "out of range") need a second value
        if (textItem.compareState<6) {TV_to.setVisibility(View.INVISIBLE); ET_value2.setVisibility(View.GONE);TV_state_1_intro.setText(res.getString(R.string.public_value));}
        else {TV_to.setVisibility(View.VISIBLE);ET_value2.setVisibility(View.VISIBLE);TV_state_1_intro.setText(res.getString(R.string.command_action_intro2));}
        // This order gives compareState its meaning. Indexes 0 to 5 are single-value comparisons,
        // 6 is "in range" and 7 is "out of range", and the index<6 tests rely on that.
        ArrayList<String> compareStateList=new ArrayList<>();
        compareStateList.add("=");
        compareStateList.add("!=");
        compareStateList.add(">=");
        compareStateList.add("<=");
        compareStateList.add(">");
        compareStateList.add("<");
        compareStateList.add("in range");
        compareStateList.add("out of range");
        final ClassSelectorText compareStateSelector=new ClassSelectorText(context, textItem.compareState, TV_options, compareStateList, ClassSelectorText.MODE_CHANGE_TEXT, new ClassSelectorText.TextSelectorCallbackInterface() {
            @Override
            public void onSelect(int index) {
                // In trial mode the label is reset to "=" but the selector keeps the chosen index.
                // So the visibility switch below still follows that index, and OK forces
                // compareState back to 0.
                if(index>0 & isTrial){ TV_options.setText("="); PublicVoids.showNoProDialog(context,res.getString(R.string.public_pro_version_info3));}
                if (index<6) {TV_to.setVisibility(View.INVISIBLE); ET_value2.setVisibility(View.GONE);TV_state_1_intro.setText(res.getString(R.string.public_value));}
                else {TV_to.setVisibility(View.VISIBLE);ET_value2.setVisibility(View.VISIBLE);TV_state_1_intro.setText(res.getString(R.string.command_action_intro2));}
            }
        });

        Spinner SP_fontType=(Spinner) dialog.findViewById(R.id.SP_fontType);
        ArrayList<String> fontTypeList=new ArrayList<>();
        fontTypeList.add(res.getString(R.string.buttons_images_normal_intro));
        fontTypeList.add(res.getString(R.string.public_bold));
        fontTypeList.add(res.getString(R.string.public_italic));
        fontTypeList.add(res.getString(R.string.public_bold_italic));
        SP_fontType.setAdapter(new ListAdapterText(context,fontTypeList));
        SP_fontType.setSelection(textItem.fontType);

        ImageView IV_OK=(ImageView) dialog.findViewById(R.id.IV_OK);

        ET_text.setText(textItem.text.toString());
        ET_size.setText(""+textItem.fontSize);

        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor arguments are placeholders, and every field the dialog edits is
                // overwritten below. The item passed in is never written to.
                final ClassComponentTextVirtualItem item=new ClassComponentTextVirtualItem(0,"",0,0,0,0,0,0,0,0);
                item.text=ET_text.getText().toString();

            if(compareStateSelector.index>0 &isTrial) item.compareState=0;
                    else item.compareState=compareStateSelector.index;
            item.value1= PublicVoids.getDoubleFromEditText(ET_value1,0);
            // value2 is read even when its field is hidden, so single-value rules still carry
            // whatever second value was in the field.
            item.value2=PublicVoids.getDoubleFromEditText(ET_value2,0);

            // Sizes under 5 are raised to 5, so an entry of 3 is saved as 5.
            int fontSize=PublicVoids.getIntFromEditText(ET_size,30); if(fontSize<5)fontSize=5;

            item.fontSize=fontSize;

                item.color =colorSelectror.color;
                item.align=SP_align.getSelectedItemPosition();
                item.fontID=fontSelector.fontID;
                item.fontType=SP_fontType.getSelectedItemPosition();
                item.align=SP_align.getSelectedItemPosition();
                    // The keyboard is hidden while ET_text is still attached, before the dialog is
                    // dismissed.
                    PublicVoids.hideKeyboard(context,ET_text);
                    dialog.dismiss();

                if (callBack!=null) callBack.onSelect(item);
            }
        });
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        dialog.show();

    }

//*************************** TextVirtualSelectorCallbackInterface ****************************************
    public interface TextVirtualSelectorCallbackInterface {
        /**
         * Receives the newly built item, not the one given to the constructor.
         */
        void onSelect(ClassComponentTextVirtualItem item);
    }

}
