package com.lorvovik.virtuino;

import android.content.Context;

import java.util.ArrayList;

/**
 * The command list of an advanced timer or counter, as edited by
 * CommandsDialogs.showDialogTimeCommand. The row is that of ListAdapterCommands; the state shows
 * the time (timers only) and the comparison. A counter has a single time, so the list's owner
 * sets isCounter to the same value it passes to the editor (false when not set).
 */

public class ListAdapterCommandsTime extends ListAdapterCommands {

    boolean isCounter = false;


    public ListAdapterCommandsTime(Context context, ArrayList<ClassCommand> listData) {
        super(context, listData);
    }

    /**
     * "=0 (after reset)" or ">=" the start value in compareValue1, with the editor's texts.
     */
    @Override
    String getStateText(ClassCommand command) {
        String text = "";
        if (!isCounter) {
            if (command.timeIndex == 1) text = res.getString(R.string.timer_advanced_timer_time2);
            else text = res.getString(R.string.timer_advanced_timer_time1);
        }
        if (command.compareState == 1) text += " >=" + " " + ActivityMain.doubleToString(command.compareValue1);
        else text += " =0 (after reset)";
        return text.trim();
    }

}
