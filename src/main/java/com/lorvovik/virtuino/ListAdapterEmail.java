/*
 * Shows a list of ClassEmailInfo records as rows of date, message and delivery status, one row per
 * item, in list order. getView reuses any row the list view passes back and takes its three text
 * views from the ViewHolder in the tag. All three are rewritten on each bind, so a recycled row
 * shows only the current item.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The sent e-mail history: date and time, the message, and whether it was sent (status 1) or not.
 */

public class ListAdapterEmail extends BaseAdapter {

    /**
     * The caller's list, kept by reference. getCount and getView read it on each call.
     */
    private ArrayList<ClassEmailInfo> listData;
    private LayoutInflater layoutInflater;
    /**
     * Kept so the sent and not-sent labels can be looked up on each bind.
     */
    private Resources res;


    public ListAdapterEmail(Context context, ArrayList<ClassEmailInfo> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        res = context.getResources();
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
        final ClassEmailInfo item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_email, null);
            holder.TV_date = (TextView) convertView.findViewById(R.id.TV_date);
            holder.TV_message = (TextView) convertView.findViewById(R.id.TV_message);
            holder.TV_status = (TextView) convertView.findViewById(R.id.TV_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Date and time both come from item.date, joined by a space. Each uses the format of
        // ActivityMain's shared formatter.
        holder.TV_date.setText(ActivityMain.TheDateFormat.format(item.date) + " " + ActivityMain.TheTimeFormat.format(item.date));
        holder.TV_message.setText(item.message);
        // Only status 1 counts as sent. Any other value, such as 0 or 2, shows the not-sent label.
        if (item.status == 1) holder.TV_status.setText(res.getString(R.string.list_email_status_sent));
        else holder.TV_status.setText(res.getString(R.string.list_email_status_not_sent));
        return convertView;
    }


    static class ViewHolder {
        TextView TV_date;
        TextView TV_message;
        TextView TV_status;
    }

}
