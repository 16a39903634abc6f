package com.lorvovik.virtuino;

import android.content.Context;

import java.util.ArrayList;

/**
 * The command list of a security button or an alert, as edited by
 * CommandsDialogs.showDialogCommandSecurity. The row is that of ListAdapterCommands; only the
 * state labels differ, and they depend on the editor's mode, so the list's owner sets mode to
 * the same value it passes to the editor (0 when not set).
 */

public class ListAdapterCommandsSecurity extends ListAdapterCommands {

    int mode = 0;


    public ListAdapterCommandsSecurity(Context context, ArrayList<ClassCommand> listData) {
        super(context, listData);
    }

    /**
     * Mode 1 lists two extra states ahead of the three button states, mode 5 uses the alert
     * states, and every other mode the three button states, as in the editor.
     */
    @Override
    String getStateText(ClassCommand command) {
        ArrayList<String> options = new ArrayList<>();
        if (mode == 1) {
            options.add(res.getString(R.string.security_button_commands_info1));
            options.add(res.getString(R.string.security_button_commands_info2));
        }
        if (mode == 5) {
            options.add(res.getString(R.string.alert_state_active));
            options.add(res.getString(R.string.alert_state_deactive));
            options.add(res.getString(R.string.command_led_disabled_change));
        } else {
            options.add(res.getString(R.string.button_command_state0));
            options.add(res.getString(R.string.button_command_state1));
            options.add(res.getString(R.string.buttons_action_long_intro));
        }
        if (command.compareState < 0 || command.compareState >= options.size()) return "";
        return options.get(command.compareState);
    }

    /**
     * Security commands always set a plain value.
     */
    @Override
    String getActionText(ClassCommand command) {
        return res.getString(R.string.public_set) + " " + ActivityMain.doubleToString(command.commandValue);
    }

}
