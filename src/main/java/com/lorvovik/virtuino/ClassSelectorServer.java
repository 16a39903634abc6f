/*
 * Makes a TextView choose a server: it shows the current server's name, and a tap opens a list of
 * the names of every server of the given list type. Picking one updates the selected fields and
 * the label, then calls the callback. The server list and its names are read once, at
 * construction, so servers added later appear only in a new selector.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorServer {

    ClassServer selectedServer = null;
    int selectedServerID =0;
    int selectedServerType = -1;
    CallbackInterface callBack;


    public ClassSelectorServer(final Context context, int serverID, final TextView TV_server, int serversListType, CallbackInterface callBack_) {
        callBack = callBack_;
        ClassDatabase controller = ActivityMain.controller;
        selectedServerID = serverID;
        selectedServer = controller.getOneServer(selectedServerID);
        // An unknown serverID leaves selectedServer null, blanks the label and keeps the type at
        // -1.
        if (selectedServer != null) {
            TV_server.setText(selectedServer.name);
            selectedServerType = selectedServer.type;
        } else TV_server.setText("");

        final ArrayList<String> serverListNames = new ArrayList<>();
        // serverListNames is filled in the same order as serverList, so a tapped position indexes
        // serverList directly.
        final ArrayList<ClassServer> serverList = controller.getAllServers(serversListType);
        for (int i = 0; i < serverList.size(); i++) {
            serverListNames.add(serverList.get(i).name);
        }

        //server
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector_no_title);

                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                ListAdapterText adapter = new ListAdapterText(context, serverListNames);
                LV_list.setAdapter(adapter);
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogSelect.dismiss();
                        selectedServer = serverList.get(position);
                        selectedServerID = selectedServer.ID;
                        selectedServerType = selectedServer.type;
                        TV_server.setText(selectedServer.name);
                        // The callback runs after the fields and label are updated, so it sees the
                        // new choice.
                        if (callBack!=null) callBack.onSelect(selectedServer);
                    }
                });
                dialogSelect.show();
            }
        });
    }
    public interface CallbackInterface {
        void onSelect(ClassServer selectedServer);
    }
}
