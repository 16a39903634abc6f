/*
 * Shows program-timer entries as rows with a time, an ON or OFF word and seven day labels. The
 * constructor derives the seven short day labels once, so getView only copies them into each row.
 * getView pads the time fields to two digits and chooses the event word. It then colours each day
 * label from item.days. The holder keeps the seven day views in an array, so one loop index i ties
 * the view, dayLabels[i] and item.days[i] together.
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
 * Schedule entries of the program timer: the time, ON or OFF, and the seven days, each marked
 * with the enabled or disabled background as in the entry dialog. The caller handles the clicks.
 */

public class ListAdapterTimerprogram extends BaseAdapter {

    private ArrayList<ClassProgTimerProgramItem> listData;
    private LayoutInflater layoutInflater;
    /**
     * Kept so getView can read the ON and OFF strings on each bind.
     */
    private Resources res;
    // Short day labels from R.array.days, which starts with Sunday as days[0] does.
    private String[] dayLabels = new String[7];


    public ListAdapterTimerprogram(Context context, ArrayList<ClassProgTimerProgramItem> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        res = context.getResources();
        String[] daysText = res.getStringArray(R.array.days);
        for (int i = 0; i < 7; i++) {
            // When the array has fewer than seven entries, the missing days get an empty label
            // instead of an index error.
            String day = i < daysText.length ? daysText[i] : "";
            // A name longer than two characters keeps only its first two; for example, a
            // six-character name becomes two characters, while a name of two or fewer stays whole.
            dayLabels[i] = day.length() > 2 ? day.substring(0, 2) : day;
        }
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
        final ClassProgTimerProgramItem item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_timer_program, null);
            holder.TV_time = (TextView) convertView.findViewById(R.id.TV_time);
            holder.TV_event = (TextView) convertView.findViewById(R.id.TV_event);
            holder.TV_days[0] = (TextView) convertView.findViewById(R.id.TV_week_day_1);
            holder.TV_days[1] = (TextView) convertView.findViewById(R.id.TV_week_day_2);
            holder.TV_days[2] = (TextView) convertView.findViewById(R.id.TV_week_day_3);
            holder.TV_days[3] = (TextView) convertView.findViewById(R.id.TV_week_day_4);
            holder.TV_days[4] = (TextView) convertView.findViewById(R.id.TV_week_day_5);
            holder.TV_days[5] = (TextView) convertView.findViewById(R.id.TV_week_day_6);
            holder.TV_days[6] = (TextView) convertView.findViewById(R.id.TV_week_day_7);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each field is padded to at least two digits, so hour 7, minute 5, second 0 gives
        // "07:05:00"; a value above 99 prints in full.
        holder.TV_time.setText(String.format("%02d", item.hour) + ":" + String.format("%02d", item.minute) + ":" + String.format("%02d", item.second));
        // Only 0 counts as OFF; any other event value shows the ON text.
        if (item.event == 0) holder.TV_event.setText(res.getString(R.string.list_event_off));
        else holder.TV_event.setText(res.getString(R.string.list_event_on));
        for (int i = 0; i < 7; i++) {
            holder.TV_days[i].setText(dayLabels[i]);
            // Only 0 marks a day disabled. Both branches set a background, so a recycled row never
            // keeps the previous entry's day colours. item.days must hold at least seven values.
            if (item.days[i] == 0) holder.TV_days[i].setBackgroundResource(R.drawable.border_background_disable);
            else holder.TV_days[i].setBackgroundResource(R.drawable.border_background_enable);
        }
        return convertView;
    }


    static class ViewHolder {
        TextView TV_time;
        TextView TV_event;
        /**
         * Created with each holder and filled in the order TV_week_day_1 to TV_week_day_7, so
         * index 0 is the first day label of the layout.
         */
        TextView[] TV_days = new TextView[7];
    }

}
