/*
 * Feeds a list view with one row per integer in listData. Each row shows four images looked up in
 * ClassImages.buttons, using that integer as the first index. getView inflates list_row_four_icons
 * only when no recycled row is passed in. It caches the row's image views in a ViewHolder stored
 * as the view's tag, so reused rows skip the lookups and only get their images reset.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter that shows, for each button type in the list, four icons taken from ClassImages.buttons.
 */

public class AdapterButtonIconsDefaultNew extends BaseAdapter {

    private ArrayList<Integer> listData;
    private Context context;
    private LayoutInflater layoutInflater;


    public AdapterButtonIconsDefaultNew(Context context_, ArrayList<Integer> listData) {
        this.listData = listData;
        context = context_;
        layoutInflater = LayoutInflater.from(context_);
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the stored integer, so two rows holding the same value
        // still get distinct ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This value selects the row of ClassImages.buttons, so a value outside that array's range
        // throws an index exception here on bind.
        final int type = (int) listData.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_four_icons, null);


            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.IV_icon4 = (ImageView) convertView.findViewById(R.id.image4);
            holder.IV_delete= (ImageView) convertView.findViewById(R.id.IV_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Columns 1, 2, 1 and 0 are used in that order, so each selected entry needs at least
        // three columns. For type 3 the icons are buttons[3][1], buttons[3][2], buttons[3][1] and
        // buttons[3][0].
        holder.IV_icon1.setImageResource(ClassImages.buttons[type][1]);
        holder.IV_icon2.setImageResource(ClassImages.buttons[type][2]);

        holder.IV_icon3.setImageResource(ClassImages.buttons[type][1]);
        holder.IV_icon4.setImageResource(ClassImages.buttons[type][0]);
        // This is set on every bind, not only at inflation, so a recycled row never shows the
        // delete icon.
        holder.IV_delete.setVisibility(View.INVISIBLE);


        return convertView;
    }


    static class ViewHolder {

        ImageView IV_icon1, IV_icon2,IV_icon3,IV_icon4,IV_delete;

    }

}
