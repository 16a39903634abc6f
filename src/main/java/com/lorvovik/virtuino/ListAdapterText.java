/*
 * Shows each string of the given list as one line of list_row_text. A recycled row keeps its
 * ViewHolder in the tag, so only the first call for a row inflates the layout and looks up the
 * text view. Later calls just replace the text.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One line of text per string. Used by list dialogs and by spinners; a spinner's drop-down rows
 * come from the same getView (BaseAdapter's default getDropDownView).
 */

public class ListAdapterText extends BaseAdapter {

    private ArrayList<String> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterText(Context context, ArrayList<String> listData) {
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
        // The id is the position, so it says nothing about which string a row holds once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_text, null);
            holder.TV_text = (TextView) convertView.findViewById(R.id.TV_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The string is read from the caller's list on each bind, so edits to that list appear the
        // next time the row is drawn.
        holder.TV_text.setText(listData.get(position));
        return convertView;
    }


    static class ViewHolder {
        TextView TV_text;
    }

}
