package com.lorvovik.virtuino;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * User-made button image files: each row shows the four images of one file (normal, pushed,
 * disabled, ON). ClassButtonsSelector and CommandsDialogs add new files to listData and call
 * notifyDataSetChanged, so listData is the caller's list itself and not private.
 */

public class ListAdapterButtonsIconsCustom extends BaseAdapter {

    ArrayList<ClassFourImages> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterButtonsIconsCustom(Context context, ArrayList<ClassFourImages> listData) {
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
        final ClassFourImages item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_four_icons, null);
            holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
            holder.image4 = (ImageView) convertView.findViewById(R.id.image4);
            holder.IV_delete = (ImageView) convertView.findViewById(R.id.IV_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.image1.setImageBitmap(item.image1);
        holder.image2.setImageBitmap(item.image2);
        holder.image3.setImageBitmap(item.image3);
        holder.image4.setImageBitmap(item.image4);
        // The row has no delete action. INVISIBLE keeps the delete icon's space in the row.
        holder.IV_delete.setVisibility(View.INVISIBLE);
        return convertView;
    }


    static class ViewHolder {
        ImageView image1, image2, image3, image4, IV_delete;
    }

}
