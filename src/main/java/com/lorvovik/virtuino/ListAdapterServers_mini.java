/*
 * Binds ClassServer items to short rows from list_row_server_mini, each with the type's icon and
 * the server name. Only getCount checks for a null list: it reports 0, so the list view asks for
 * no rows, while getItem and getView index the list directly. The icon comes from column 0 of
 * statusServerImagesIds. For example, type 1 takes row 0 and type 3 takes row 2. Type 0, or any
 * type above the row count, clears the image, which also removes an icon left over from a recycled
 * row.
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
 * A short server list: the server type's icon and the name, in list order. A null list (the pin
 * selectors may not have loaded their servers yet) shows as empty.
 */

public class ListAdapterServers_mini extends BaseAdapter {

    private ArrayList<ClassServer> listData;
    private LayoutInflater layoutInflater;


    public ListAdapterServers_mini(Context context, ArrayList<ClassServer> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        if (listData == null) return 0;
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
        // The id is the position itself, so it does not identify a server once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is read before the row is prepared, so a position past the end fails here
        // before any view work is done.
        final ClassServer item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_server_mini, null);
            holder.IV_icon = (ImageView) convertView.findViewById(R.id.IV_icon);
            holder.TV_name = (TextView) convertView.findViewById(R.id.TV_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon row is type-1, as in ClassServer.setStatusIconImage; unknown types get none.
        if (item.type >= 1 && item.type <= ClassServer.statusServerImagesIds.length)
            holder.IV_icon.setImageResource(ClassServer.statusServerImagesIds[item.type - 1][0]);
        else holder.IV_icon.setImageDrawable(null);
        // The name is set on every bind because a recycled row still holds the previous server's
        // name.
        holder.TV_name.setText(item.name);
        return convertView;
    }


    static class ViewHolder {
        ImageView IV_icon;
        TextView TV_name;
    }

}
