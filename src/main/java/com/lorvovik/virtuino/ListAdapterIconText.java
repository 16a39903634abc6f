/*
 * Fills menu rows from ClassIconTextListItem entries, giving each row the item's icon and text.
 * Rows the list view passes back are reused through the ViewHolder in their tag. Both views are
 * set on every bind, so nothing from an earlier item stays visible.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Menu rows: an icon and a text. The callers handle the clicks and read the item's id.
 */

public class ListAdapterIconText extends BaseAdapter {

    private ArrayList<ClassIconTextListItem> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterIconText(Context context, ArrayList<ClassIconTextListItem> listData) {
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
        // The row id is the position, not a field of the item, so it changes when earlier items
        // are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassIconTextListItem item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_icon_text, null);
            holder.IV_icon = (ImageView) convertView.findViewById(R.id.IV_icon);
            holder.TV_text = (TextView) convertView.findViewById(R.id.TV_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // item.icon is passed as a drawable resource id. item.text then replaces whatever a
        // recycled row showed before.
        holder.IV_icon.setImageResource(item.icon);
        holder.TV_text.setText(item.text);
        return convertView;
    }


    static class ViewHolder {
        ImageView IV_icon;
        TextView TV_text;
    }

}
