/*
 * Binds a list of ClassDefaultButtonImages to rows of the shared four-icon layout, one row per
 * item, in list order. The list view calls getView for each visible position and may pass back an
 * old row. The ViewHolder kept in that row's tag then saves the five findViewById lookups.
 * getCount and getView read the caller's list on every call, so the rows follow its current
 * contents.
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
 * The bitmap twin of AdapterButtonIconsDefaultNew: each row shows the four sampled images of one
 * default button set (normal, pushed, disabled, normal ON).
 */

public class ListAdapterButtonIconsDefaultNew extends BaseAdapter {

    /**
     * Kept by reference, not copied. Positions index it directly, and an empty list gives zero
     * rows.
     */
    private ArrayList<ClassDefaultButtonImages> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterButtonIconsDefaultNew(Context context, ArrayList<ClassDefaultButtonImages> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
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
        // The id is just the position, so a row's id shifts when items ahead of it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassDefaultButtonImages item = listData.get(position);
        ViewHolder holder;
        // A new row is inflated once and its views are looked up once. The holder stored as its
        // tag lets a recycled row skip that work.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_four_icons, null);
            holder.IV_icon1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.IV_icon2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.IV_icon3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.IV_icon4 = (ImageView) convertView.findViewById(R.id.image4);
            holder.IV_delete = (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All four bitmaps are set on every bind, so a recycled row never keeps the images of the
        // item it showed before.
        holder.IV_icon1.setImageBitmap(item.normalImage);
        holder.IV_icon2.setImageBitmap(item.pushedImage);
        holder.IV_icon3.setImageBitmap(item.disabledImage);
        holder.IV_icon4.setImageBitmap(item.normalOnImage);
        // Default sets cannot be deleted. INVISIBLE keeps the delete icon's space in the row.
        holder.IV_delete.setVisibility(View.INVISIBLE);
        return convertView;
    }


    static class ViewHolder {
        ImageView IV_icon1, IV_icon2, IV_icon3, IV_icon4, IV_delete;
    }

}
