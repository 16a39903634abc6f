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
 * The command list of a widget, as edited by CommandsDialogs.showDialogCommandLed. Each row shows
 * the state that triggers the command, what it does with which value, and the target server and
 * pin. The editor appends new commands to listData and changes existing ones in place, then calls
 * notifyDataSetChanged, so listData is the caller's list itself and not private.
 * ListAdapterCommandsSecurity and ListAdapterCommandsTime share this row and differ only in the
 * labels of getStateText and getActionText.
 */

public class ListAdapterCommands extends BaseAdapter {

    ArrayList<ClassCommand> listData;
    private LayoutInflater layoutInflater;
    Resources res;
    private ClassDatabase controller;


    public ListAdapterCommands(Context context, ArrayList<ClassCommand> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
        res = context.getResources();
        controller = new ClassDatabase(context);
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
        final ClassCommand command = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_command, null);
            holder.TV_action = (TextView) convertView.findViewById(R.id.TV_action);
            holder.TV_value = (TextView) convertView.findViewById(R.id.TV_value);
            holder.TV_server = (TextView) convertView.findViewById(R.id.TV_server);
            holder.TV_pin = (TextView) convertView.findViewById(R.id.TV_pin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TV_action.setText(getStateText(command));
        holder.TV_value.setText(getActionText(command));
        holder.TV_server.setText(controller.getServerName(command.serverID));
        // Pin -1 means no pin selected.
        if (command.pin >= 0) holder.TV_pin.setText(ClassSelectorPinVer5.getPinModeName(res, command.pinMode) + " " + command.pin);
        else holder.TV_pin.setText("");
        return convertView;
    }

    /**
     * The LED state that runs the command, in the order of the editor's list. Out-of-range states
     * show nothing.
     */
    String getStateText(ClassCommand command) {
        switch (command.compareState) {
            case 0: return res.getString(R.string.command_led_on_change);
            case 1: return res.getString(R.string.command_led_off_change);
            case 2: return res.getString(R.string.command_led_hidden_change);
            case 3: return res.getString(R.string.command_led_disabled_change);
            default: return "";
        }
    }

    /**
     * Set the value, or step it up to limitUp or down to limitDown, as chosen in the editor.
     */
    String getActionText(ClassCommand command) {
        String value = ActivityMain.doubleToString(command.commandValue);
        switch (command.valueSetState) {
            case 1: return res.getString(R.string.buttons_action_event_increase_value) + " " + value + " (\u2264 " + ActivityMain.doubleToString(command.limitUp) + ")";
            case 2: return res.getString(R.string.buttons_action_event_decrease_value) + " " + value + " (\u2265 " + ActivityMain.doubleToString(command.limitDown) + ")";
            default: return res.getString(R.string.public_set) + " " + value;
        }
    }


    static class ViewHolder {
        TextView TV_action;
        TextView TV_value;
        TextView TV_server;
        TextView TV_pin;
    }

}
