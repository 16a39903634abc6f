/*
 * Turns a TextView into a colour picker: the constructor paints the view with the starting colour
 * and, on each tap, opens a dialog with the colours of the colors resource array, a hex field, OK,
 * back and an optional clear icon. The choice lives in color, which picking, typing and clearing
 * all change. Picking a list entry repaints the view at once, typed hex only updates the dialog's
 * sample until OK is pressed, and back or cancel reset color to shownColor.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassColorSelector {
    /**
     * Read each time the dialog opens to decide whether to show the clear icon, so it must be set
     * before the view is tapped.
     */
    public boolean showClearColor=false;

     /**
      * Holds the current selection; after clear it is Color.TRANSPARENT, which is 0.
      */
     int color=Color.parseColor("#000000");
     // The color the view was last painted with; back returns color to it.
     int shownColor;

    /**
     * Rebound to the new dialog's views on every tap, so the listeners always act on the dialog
     * that is open.
     */
    TextView TV_sample,TV_intColor;
    EditText ET_hex;
    public ClassColorSelector(final Context ctx, final TextView view, int color_){
        Resources res=ctx.getResources();
       final  String [] colorArray=res.getStringArray(R.array.colors);
        final ArrayList<Integer> colorsList=new ArrayList<>();
        // Parsed once in the constructor; colorsList and colorArray stay index-aligned, which the
        // item click relies on when it parses colorArray[position].
        for(int i=0;i<colorArray.length;i++) colorsList.add(Color.parseColor(colorArray[i]));
        color=color_;
        Log.e("error","======================color="+color+"    Color.TRANSPARENT="+Color.TRANSPARENT);
        // A start colour of 0 leaves the view's existing background untouched.
        if(color!=0)  view.setBackgroundColor(color_);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogSelect = new Dialog(ctx);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_color_selector);

                TV_sample=(TextView) dialogSelect.findViewById(R.id.TV_sample);
                TV_intColor = (TextView) dialogSelect.findViewById(R.id.TV_intColor);
                ET_hex=(EditText) dialogSelect.findViewById(R.id.ET_hex);
                ListView LV_list=(ListView) dialogSelect.findViewById(R.id.LV_list);
                ImageView OK_image = (ImageView) dialogSelect.findViewById(R.id.IV_OK);
                ImageView clear_image = (ImageView) dialogSelect.findViewById(R.id.IV_clear);
                if(showClearColor) clear_image.setVisibility(View.VISIBLE);
                TV_sample.setBackgroundColor(color);
                TV_intColor.setText(color+"");
                shownColor = color;


                try {
                    // Example: 0xFF123456 gives "FF123456", trimmed to "123456"; a colour whose
                    // alpha is not FF keeps all eight digits, and 0 gives "0".
                    String hexColor = Integer.toHexString(color).toUpperCase();//Ff080808

               if (hexColor.startsWith("FF")) {
                    hexColor = hexColor.substring(2);
               }

                    ET_hex.setText(hexColor);
                } catch (Exception e) {
                }
                ListAdapterColor adapter=new ListAdapterColor(ctx,colorsList);
                LV_list.setAdapter(adapter);
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        color=Color.parseColor(colorArray[position]);
                        shownColor = color;
                        view.setBackgroundColor(color);
                        TV_sample.setBackgroundColor(color);
                        TV_intColor.setText(color+"");
                        // Dropping the first two digits removes the alpha byte when toHexString
                        // yields eight digits; this setText also fires HexColorWatcher, which
                        // parses the remaining six digits into color as an opaque colour.
                        ET_hex.setText(Integer.toHexString(color).toUpperCase().substring(2));
                    }

                });
                clear_image.setOnTouchListener(PublicVoids.imageViewTouchListener);
                clear_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSelect.dismiss();
                        // Clear sets a drawable background instead of a plain colour and closes
                        // with dismiss, which does not run the cancel listener, so color stays
                        // transparent.
                        color= Color.TRANSPARENT;
                        view.setBackground(ctx.getResources().getDrawable(R.drawable.border_background_clear));
                        view.invalidate();
                    }
                });
                OK_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSelect.dismiss();
                        // Applies whatever color holds, including a hex value typed but not yet
                        // shown on the view.
                        view.setBackgroundColor(color);
                    }
                });
                OK_image.setOnTouchListener(PublicVoids.imageViewTouchListener);


                TextWatcher HexColorWatcher = new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        String hexColor=ET_hex.getText().toString();
                        // Only six or eight characters are parsed, matching RRGGBB and AARRGGBB;
                        // other lengths and strings parseColor rejects leave color unchanged.
                        // Example: "FF0000" becomes 0xFFFF0000, shown as -65536.
                        if(hexColor.length()==6||hexColor.length()==8)
                            try {
                                color=Color.parseColor("#" + hexColor);
                                TV_sample.setBackgroundColor(color);
                                TV_intColor.setText(color + "");
                            } catch (Exception e) {
                            }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Before the text is changed
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // While the text is changed
                    }
                };
                ET_hex.addTextChangedListener(HexColorWatcher);


                ImageView backImageView = (ImageView) dialogSelect.findViewById(R.id.IV_back);
                backImageView.setOnTouchListener(PublicVoids.imageViewTouchListener);
                backImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes and drops a hex edit that the view does not show.
                        dialogSelect.dismiss();
                        color = shownColor;

                    }
                });
                // The device's back key does the same.
                dialogSelect.setOnCancelListener(dialog -> color = shownColor);

                dialogSelect.show();
            }
        });
        view.setOnTouchListener(PublicVoids.textViewTouchListener);
    }

}
