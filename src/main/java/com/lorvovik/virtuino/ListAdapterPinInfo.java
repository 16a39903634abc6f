/*
 * Feeds a list view with one row per ClassPin from the list it was given, showing the pin's info
 * text and its pwm marker. The adapter keeps the caller's list itself, not a copy. getView
 * inflates list_row_pin only when no recycled row is passed in. The looked-up text views are kept
 * in a ViewHolder stored as the row's tag.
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
 * The pins of one pin mode: the pin's info text and its pwm marker. The callers handle the clicks.
 */

public class ListAdapterPinInfo extends BaseAdapter {

    private ArrayList<ClassPin> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterPinInfo(Context context, ArrayList<ClassPin> listData) {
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
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassPin item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_pin, null);
            holder.TV_pinInfo = (TextView) convertView.findViewById(R.id.TV_pinInfo);
            holder.TV_pwm = (TextView) convertView.findViewById(R.id.TV_pwm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call because a recycled row still shows the previous pin's
        // values.
        holder.TV_pinInfo.setText(item.pinInfo);
        holder.TV_pwm.setText(item.pwm);
        return convertView;
    }


    static class ViewHolder {
        TextView TV_pinInfo;
        TextView TV_pwm;
    }

}
