/*
 * Shows each File of the given list as a row with its name and a line built from its last-modified
 * time. The row's delete icon is always hidden. The Resources are taken from the constructor's
 * context so getView can read the intro string. Rows are recycled through a ViewHolder kept in the
 * row's tag, so the layout is inflated and its three views are looked up only once per row.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Files shown by name and modification time, in the row of ActivityLoadSave's file list. The
 * callers handle the clicks, so the row's delete icon is hidden.
 */

public class ListAdapterPublicFileList extends BaseAdapter {

    private ArrayList<File> listData;
    private LayoutInflater layoutInflater;
    /**
     * Kept from the constructor so that getView needs no context of its own.
     */
    private Resources res;


    public ListAdapterPublicFileList(Context context, ArrayList<File> listData) {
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
        // The position serves as the id, so ids shift whenever the file list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final File file = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_layout_filelist, null);
            holder.TV_filename = (TextView) convertView.findViewById(R.id.TV_filename);
            holder.TV_created_date = (TextView) convertView.findViewById(R.id.TV_created_date);
            holder.IV_delete = (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TV_filename.setText(file.getName());
        // The intro text, a space, the date, a space and the time, with both parts formatted from
        // the same lastModified milliseconds. A file that no longer exists reads 0 from
        // lastModified and so shows the start of the epoch.
        holder.TV_created_date.setText(res.getString(R.string.load_save_created_intro) + " " + ActivityMain.TheDateFormat.format(file.lastModified()) + " " + ActivityMain.TheTimeFormat.format(file.lastModified()));
        // Hidden on every bind, not only when the row is inflated, so a recycled row can never
        // bring the icon back.
        holder.IV_delete.setVisibility(View.GONE);
        return convertView;
    }


    static class ViewHolder {
        TextView TV_filename;
        TextView TV_created_date;
        ImageView IV_delete;
    }

}
