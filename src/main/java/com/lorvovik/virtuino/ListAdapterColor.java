package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Palette rows: each row is filled with its colour and shows the colour's hex code, in the form
 * the colour dialog uses (opaque colours without the leading FF).
 */

public class ListAdapterColor extends BaseAdapter {

    private ArrayList<Integer> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterColor(Context context, ArrayList<Integer> listData) {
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
        final int color = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_color, null);
            holder.TV_color = (TextView) convertView.findViewById(R.id.TV_color);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TV_color.setBackgroundColor(color);
        String hexColor = Integer.toHexString(color).toUpperCase();
        if (hexColor.startsWith("FF")) hexColor = hexColor.substring(2);
        holder.TV_color.setText(hexColor);
        // Dark text on light colours and light text on dark ones, so the code stays readable.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        holder.TV_color.setTextColor(brightness > 128 ? Color.BLACK : Color.WHITE);
        return convertView;
    }


    static class ViewHolder {
        TextView TV_color;
    }

}
