/*
 * Shows ClassThreeImages entries as rows of three bitmaps, one row per item, in list order, using
 * the three-icon row layout. The list is the caller's own, held by reference, and getCount reads
 * its size on every call. Each bind sets all three images on the row, whether the row was just
 * inflated or recycled through the ViewHolder in its tag.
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
 * User-made LED image files: each row shows the first three images of one file (off, on,
 * disabled). CommandsDialogs adds new files to listData and calls notifyDataSetChanged, so
 * listData is the caller's list itself and not private.
 */

public class ListAdapterLedIconsCustom extends BaseAdapter {

    /**
     * Package-visible rather than private. An empty list yields no rows.
     */
    ArrayList<ClassThreeImages> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterLedIconsCustom(Context context, ArrayList<ClassThreeImages> listData) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassThreeImages item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only three image views are looked up in this layout. No delete icon is handled here,
            // unlike the four-icon rows.
            convertView = layoutInflater.inflate(R.layout.list_row_three_icons, null);
            holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every image view is reassigned on each bind, so a recycled row cannot keep the bitmaps
        // of its previous item.
        holder.image1.setImageBitmap(item.image1);
        holder.image2.setImageBitmap(item.image2);
        holder.image3.setImageBitmap(item.image3);
        return convertView;
    }


    static class ViewHolder {
        ImageView image1, image2, image3;
    }

}
