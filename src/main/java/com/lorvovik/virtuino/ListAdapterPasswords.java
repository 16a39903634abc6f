package com.lorvovik.virtuino;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Password levels: the level's title and whether a password is set (closed or open padlock). The
 * password itself is never shown. A tap on the row or its edit icon calls callBack_edit with the
 * row's position in the caller's list; the caller sets callBack_edit after construction.
 */

public class ListAdapterPasswords extends BaseAdapter {

    private ArrayList<ClassPassword> listData;
    private LayoutInflater layoutInflater;
    private Resources res;
    CallbackInterface_edit callBack_edit = null;


    public ListAdapterPasswords(Context context, ArrayList<ClassPassword> listData) {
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
        final ClassPassword item = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_password, null);
            holder.TV_level = (TextView) convertView.findViewById(R.id.TV_level);
            holder.IV_state = (ImageView) convertView.findViewById(R.id.IV_state);
            holder.IV_edit = (ImageView) convertView.findViewById(R.id.IV_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Level 100 is the app password; the other levels show their number.
        if (item.level == 100) holder.TV_level.setText(res.getString(R.string.list_password_app));
        else holder.TV_level.setText(res.getString(R.string.list_password_level) + " " + item.level);
        if (item.password.length() > 0) holder.IV_state.setImageResource(R.drawable.icon_lock_list);
        else holder.IV_state.setImageResource(R.drawable.icon_unlock_list);
        holder.IV_edit.setImageResource(R.drawable.modify_icon);

        // The listener is set on every bind so that a recycled row reports its current position.
        // callBack_edit is read on the tap, because the caller assigns it after construction.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack_edit != null) callBack_edit.editPassword(position);
            }
        };
        holder.IV_edit.setOnTouchListener(PublicVoids.imageViewTouchListener);
        holder.IV_edit.setOnClickListener(editListener);
        convertView.setOnClickListener(editListener);
        return convertView;
    }


    public interface CallbackInterface_edit {
        void editPassword(int position);
    }


    static class ViewHolder {
        TextView TV_level;
        ImageView IV_state;
        ImageView IV_edit;
    }

}
