/*
 * Lists ClassPeople contacts as rows from list_row_people, each with the name, the number and
 * three flag labels. The flag labels for receive, send and receive-calls get no text here. Only
 * their background changes, to the enabled drawable when the flag equals 1. Rows are recycled
 * through a ViewHolder kept in the tag, so the five views are looked up once per inflated row. The
 * adapter keeps the caller's list, not a copy.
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
 * Phone contacts: name, number, and the receive, send and receive-calls flags, each shown as a
 * label with the enabled or disabled background.
 */

public class ListAdapter_people extends BaseAdapter {

    private ArrayList<ClassPeople> listData;
    private LayoutInflater layoutInflater;


    public ListAdapter_people(Context context, ArrayList<ClassPeople> listData) {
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
        // The id is the position, so it changes whenever contacts before this one are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassPeople item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_people, null);
            holder.TV_name = (TextView) convertView.findViewById(R.id.TV_name);
            holder.TV_number = (TextView) convertView.findViewById(R.id.TV_number);
            holder.TV_receive = (TextView) convertView.findViewById(R.id.TV_receive);
            holder.TV_send = (TextView) convertView.findViewById(R.id.TV_send);
            holder.TV_calls = (TextView) convertView.findViewById(R.id.TV_calls);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name and number are set on every bind because a recycled row still holds the previous
        // contact's text.
        holder.TV_name.setText(item.name);
        holder.TV_number.setText(item.number);
        // Only 1 means enabled; 0 or any other value shows the disabled background. Setting a
        // drawable in both cases keeps recycled rows from showing stale colours.
        holder.TV_receive.setBackgroundResource(item.receive == 1 ? R.drawable.border_background_enable : R.drawable.border_background_disable);
        holder.TV_send.setBackgroundResource(item.send == 1 ? R.drawable.border_background_enable : R.drawable.border_background_disable);
        // The TV_calls label reflects receiveCalls, not send, and uses the same rule that only 1
        // is enabled.
        holder.TV_calls.setBackgroundResource(item.receiveCalls == 1 ? R.drawable.border_background_enable : R.drawable.border_background_disable);
        return convertView;
    }


    static class ViewHolder {
        TextView TV_name;
        TextView TV_number;
        TextView TV_receive;
        TextView TV_send;
        TextView TV_calls;
    }

}
