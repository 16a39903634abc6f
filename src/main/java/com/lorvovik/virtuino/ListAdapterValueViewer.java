/*
 * Lists recorded ClassStatUnit values, one row each, with a running index, the date and time of
 * the reading, and the value. The package-private decimals field is read on every bind. Setting it
 * after construction changes how values appear in rows drawn from then on. Rows are recycled
 * through a ViewHolder kept in the tag, so the layout is inflated once per row.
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
 * Recorded values: index, date and time with seconds, and the value. The caller may set decimals
 * after construction; -1 (the default) shows each value without a fixed number of decimals.
 */

public class ListAdapterValueViewer extends BaseAdapter {

    private ArrayList<ClassStatUnit> listData;
    private LayoutInflater layoutInflater;
    /**
     * The check is decimals >= 0, so any negative value behaves like the default -1.
     */
    int decimals = -1;


    public ListAdapterValueViewer(Context context, ArrayList<ClassStatUnit> listData) {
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
        // The id equals the position, so it is not tied to a particular recorded value.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClassStatUnit item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_value_viewer, null);
            holder.TV_index = (TextView) convertView.findViewById(R.id.TV_index);
            holder.TV_date = (TextView) convertView.findViewById(R.id.TV_date);
            holder.TV_value = (TextView) convertView.findViewById(R.id.TV_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The index follows the position, not anything stored in the item, so the first row always
        // reads "1".
        holder.TV_index.setText(String.valueOf(position + 1));
        // Both parts are formatted from the same item.date and joined by two spaces.
        holder.TV_date.setText(ActivityMain.TheDateFormat.format(item.date) + "  " + ActivityMain.timeWithSecsFormat.format(item.date));
        // With decimals 2, a value of 3.14159 shows as "3.14", and with decimals 0 it shows as
        // "3". Negative decimals fall to ActivityMain.doubleToString instead.
        if (decimals >= 0) holder.TV_value.setText(PublicVoids.getNumberFormat(item.value, decimals));
        else holder.TV_value.setText(ActivityMain.doubleToString(item.value));
        return convertView;
    }


    static class ViewHolder {
        TextView TV_index;
        TextView TV_date;
        TextView TV_value;
    }

}
