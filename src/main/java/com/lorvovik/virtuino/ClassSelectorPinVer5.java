/*
 * Lets the user pick a server and then a pin on that server, using two TextViews, and keeps the
 * choice in the public fields serverID, serverType, pinMode and pin. setServerPin is meant to run
 * first. It loads the saved server, fills serversList and pinModeList, and then restores the saved
 * mode and pin through reselectPin. Picking another server rebuilds pinModeList from
 * pinModeTypeList for that server's type and protocol, then checks the pin again. The pin dialog
 * lists each mode's pins and writes pinMode and pin back only when a pin is tapped. Static helpers
 * turn a mode code into a display name and into a board's pin list.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorPinVer5 {

    private TextView TV_server;
    private TextView TV_pin;

    private Context context;
    private android.content.res.Resources res;
    /**
     * When true, the pin dialog shows the clear icon, which resets the mode and pin.
     */
    public boolean clearState = false;
    private ClassDatabase controller;

    /**
     * Stays 1 until setServerPin or a server pick replaces it.
     */
    public int serverID = 1;
    /**
     * A value of -1 means no mode or pin is chosen; reselectPin writes -1 to pin whenever the
     * stored pin no longer fits.
     */
    public int pinMode = -1;
    public int pin = -1;
    public int serverType = -1;
    /**
     * Holds the mode codes the caller allows, in display order. loadPinModeListByServerType
     * filters it per server, so it must be set before that method runs.
     */
    int[] pinModeTypeList;

    public ClassServer selectedServer = null;
    private ArrayList<ClassServer> serversList;
    /**
     * When true, setServerPin may limit the server list to getAllServers(5) instead of the
     * caller's list type.
     */
    boolean emulatorOnlyForVer5 = false;

    /**
     * Rebuilt on every server change. Its order matches the spinner positions in
     * showDialogSelectPin.
     */
    ArrayList<ClassPinModeHolder> pinModeList = new ArrayList<>();

    public ClassSelectorPinVer5(Context ctx, TextView TV_server_, TextView TV_pin_, ClassDatabase controller_, boolean emulatorOnlyForVer5_) {
        TV_server = TV_server_;
        TV_pin = TV_pin_;
        context = ctx;
        res = ctx.getResources();
        controller = controller_;
        emulatorOnlyForVer5 = emulatorOnlyForVer5_;
        // Tapping the server label opens a list built from serversList, so the tapped position
        // indexes serversList directly.
        TV_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title = (TextView) dialogSelect.findViewById(R.id.TV_title);
                ListView LV_list = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(res.getString(R.string.io_settings_server_intro));
                ListAdapterServers_mini adapter = new ListAdapterServers_mini(context, serversList);
                LV_list.setAdapter(adapter);
                LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialogSelect.dismiss();
                        selectedServer = serversList.get(position);
                        TV_server.setText(selectedServer.name);
                        serverID = selectedServer.ID;
                        serverType = selectedServer.type;
                        // The mode list must be rebuilt before reselectPin, because reselectPin
                        // searches pinModeList. A pin the new server lacks is cleared rather than
                        // kept.
                        loadPinModeListByServerType(serverType);

                        reselectPin();
                    }
                });

                ImageView IV_back = (ImageView) dialogSelect.findViewById(R.id.IV_back);
                IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                IV_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSelect.dismiss();
                    }
                });
                dialogSelect.show();
            }
        });

        //pin
        TV_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no server, pinModeList has nothing meaningful to offer, so the tap is
                // ignored.
                if (selectedServer == null) return;
                showDialogSelectPin();
            }
        });

        TV_pin.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
    }

    /**
     * Keeps pin only if pinMode is present in pinModeList and pin is in that mode's list;
     * otherwise the label is blanked and pin becomes -1, while pinMode is left as is. Example:
     * with pinMode 400 and pin 3, switching to a ThingSpeak-type server leaves only mode 100 in
     * the list, so the first search fails and pin becomes -1.
     */
    private void reselectPin() {
        if (selectedServer == null) {
            TV_pin.setText("");
            pin = -1;
            return;
        }

        //search for the current pinMode
        ClassPinModeHolder hpinObject_pinMode = null;
        for (int i = 0; i < pinModeList.size(); i++) {
            ClassPinModeHolder hpinObject = pinModeList.get(i);
            if (hpinObject.pinMode == pinMode) {
                hpinObject_pinMode = hpinObject;
                break;
            }
        }

        if (hpinObject_pinMode == null) {
            TV_pin.setText("");
            pin = -1;
            return;
        }

        //search for the current pin
        ClassPin pin_object = null;
        for (int i = 0; i < hpinObject_pinMode.pinList.size(); i++) {
            ClassPin pin_object_temp = hpinObject_pinMode.pinList.get(i);
            if (pin == pin_object_temp.pin) {
                pin_object = pin_object_temp;
                break;
            }
        }

        if (pin_object != null) {
            pin = pin_object.pin;
            String pinInfo = pin_object.pinInfo;
            // The label is the pin's info text followed by a space and its pwm field, the same
            // format the pin dialog writes.
            TV_pin.setText(pinInfo + " " + pin_object.pwm);
        } else {
            TV_pin.setText("");
            pin = -1;
        }
    }


    /**
     * If no server has serverID_, selectedServer is null and the label and mode list stay as they
     * were; reselectPin then clears the pin. pinMode and pin are assigned only after the mode list
     * is loaded, because reselectPin validates them against it.
     */
    public void setServerPin(int serverID_, int serverListType, int pinMode_, int pin_, int[] pinModeTypeList_) {

        serverID = serverID_;
        selectedServer = controller.getOneServer(serverID);
        // Assigned before loadPinModeListByServerType, which iterates this array.
        pinModeTypeList = pinModeTypeList_;

        if (selectedServer != null) {
            TV_server.setText(selectedServer.name);
            serverType = selectedServer.type;
            loadPinModeListByServerType(selectedServer.type);
        }

        if (emulatorOnlyForVer5) {
            // The list is limited to type 5 only when the project version is at least 5 and
            // supportVer4Widgets is not 1; in every other case the caller's serverListType is
            // used.
            if (!(ActivityMain.projectVersion < 5f) && ActivityMain.moreSettings.supportVer4Widgets != 1)
                serversList = controller.getAllServers(5);
            else serversList = controller.getAllServers(serverListType);
        } else serversList = controller.getAllServers(serverListType);

        this.pinMode = pinMode_;
        this.pin = pin_;
        reselectPin();
    }


    /**
     * Adds one holder per allowed mode code. A ThingSpeak-type server keeps only mode 100. Other
     * servers drop mode 100 and keep mode 1002 only when supportDV is 1; their remaining modes
     * take Ver5 pin lists under the CM library protocol. Example: {300, 1002, 100} on a
     * non-ThingSpeak server with supportDV 0 yields one holder, for 300. It reads selectedServer,
     * so a server must be set.
     */
    void loadPinModeListByServerType(int servertype) {
        boolean supportDV = true;

        if (ActivityMain.moreSettings.supportDV != 1) {
            supportDV = false;
        }

        // Cleared first so that repeated server picks don't pile up duplicate modes.
        pinModeList.clear();
        for (int i = 0; i < pinModeTypeList.length; i++) {
            int pinMode = pinModeTypeList[i];
            if (servertype == ActivityServers.SERVER_TYPE_THINGSPEAK) {
                if (pinMode == 100) {
                    ClassPinModeHolder phObject = new ClassPinModeHolder(pinMode, getPinModeName(res, pinMode));
                    phObject.pinList = getPinListByPinMode(pinMode, selectedServer.boardID, selectedServer.boardID2);
                    pinModeList.add(phObject);
                }
            } else if (pinMode != 100) {
                ClassPinModeHolder phObject = new ClassPinModeHolder(pinMode, getPinModeName(res, pinMode));
                if (pinMode == 1002) {
                    if (supportDV == true) {
                        // Mode 1002 always takes the older pin lookup, even for servers using the
                        // CM library protocol.
                        phObject.pinList = getPinListByPinMode(pinMode, selectedServer.boardID, selectedServer.boardID2);
                        pinModeList.add(phObject);
                    }
                } else {
                    if (selectedServer.protocol == ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY) {
                        phObject.pinList = getPinListByPinModeVer5(pinMode, selectedServer.boardV5_ID);
                    } else {
                        phObject.pinList = getPinListByPinMode(pinMode, selectedServer.boardID, selectedServer.boardID2);
                    }
                    pinModeList.add(phObject);
                }
            }
        }
    }

    /**
     * Opens a spinner of mode names above a list of that mode's pins, with the current mode
     * preselected.
     */
    public void showDialogSelectPin() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_pin_selector);
        final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
        final Spinner SP_pinMode = (Spinner) dialog.findViewById(R.id.SP_pinMode);
        ImageView IV_clear = (ImageView) dialog.findViewById(R.id.IV_clear_sms);
        if (clearState) {
            IV_clear.setVisibility(View.VISIBLE);
            IV_clear.setOnTouchListener(PublicVoids.imageViewTouchListener);
        }

        int mSelected = 0;
        ArrayList<String> spList = new ArrayList<>();
        ListAdapterText adapterText;
        for (int i = 0; i < pinModeList.size(); i++) {
            ClassPinModeHolder hpinObject = pinModeList.get(i);

            // If pinMode matches no holder (for example -1), mSelected stays 0 and the first mode
            // is shown.
            if (pinMode == hpinObject.pinMode) mSelected = i;
            spList.add(hpinObject.name);
        }

        adapterText = new ListAdapterText(context, spList);
        SP_pinMode.setAdapter(adapterText);

        // Choosing a mode only lists its pins. pinMode is set when a pin is picked, so closing the
        // dialog without a pick keeps the old mode and pin.
        SP_pinMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // index is a pinModeList position, because spList was filled from pinModeList in
                // the same order.
                ClassPinModeHolder hpinObject = pinModeList.get(index);
                ArrayList<ClassPin> pinLIST = hpinObject.pinList;
                ListAdapterPinInfo adapter = new ListAdapterPinInfo(context, pinLIST);
                LV_list.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Setting the selection makes the spinner call the listener above, which fills the pin
        // list.
        SP_pinMode.setSelection(mSelected);

        LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The mode is read from the spinner at tap time, so it always matches the pin list
                // currently shown.
                pinMode = pinModeList.get(SP_pinMode.getSelectedItemPosition()).pinMode;
                ClassPin pinObject = (ClassPin) LV_list.getItemAtPosition(index);
                pin = pinObject.pin;
                String pinInfo = pinObject.pinInfo;
                TV_pin.setText(pinInfo + " " + pinObject.pwm);
                dialog.dismiss();
            }
        });

        // Clearing resets pinMode to -1 and pin to 0 and blanks the label; the server stays
        // selected.
        IV_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinMode = -1;
                pin = 0;
                TV_pin.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Pairs a mode code with its display name and pin list. pinList starts empty and is replaced
     * by the pin loaders.
     */
    public static class ClassPinModeHolder {
        public String name;
        public int pinMode;
        public ArrayList<ClassPin> pinList = new ArrayList<>();

        public ClassPinModeHolder(int pinMode_, String name_) {
            pinMode = pinMode_;
            name = name_;
        }
    }

    /**
     * Codes with no case return an empty string.
     */
    public static String getPinModeName(android.content.res.Resources res, int pinMode_) {
        String name = "";
        switch (pinMode_) {
            case 100:
                name = res.getString(R.string.public_select_pin_dialog_field_intro);
                break;

            case 300:
                name = res.getString(R.string.public_select_pin_dialog_pin_intro);
                break;

            case 400:
                name = res.getString(R.string.public_select_pin_dialog_analog_intro);
                break;

            case 500:
                name = res.getString(R.string.public_select_pin_dialog_pwm_intro);
                break;

            case 1010:
                // The memory and text mode names get " M" and " T" appended to their resource
                // text.
                name = res.getString(R.string.internal_memory) + " M";
                break;
            case 1001:
                name = res.getString(R.string.public_select_pin_dialog_virtual_intro);
                break;
            case 1002:
                name = res.getString(R.string.public_select_pin_dialog_virtual_digital_intro);
                break;
            case 2001:
                name = res.getString(R.string.text_memory) + " T";
                break;
        }
        return name;
    }

    /**
     * Chooses the board pin list for a mode code; an unknown code returns a new empty list. Modes
     * 100, 1001 and 1002 use only the first board ID, and modes 1010 and 2001 ignore both IDs.
     */
    public static ArrayList<ClassPin> getPinListByPinMode(int pinMode_, int boardID, int boardID_) {
        ArrayList<ClassPin> pinList_ = new ArrayList<>();
        switch (pinMode_) {
            case 100:
                pinList_ = ClassArduinoBoardSettings.getThingSpeakPinsWithInfo(boardID);
                break;
            case 300:
                pinList_ = ClassArduinoBoardSettings.getPinsWithInfo(boardID, boardID_);
                break;
            case 400:
                pinList_ = ClassArduinoBoardSettings.getAnalogPinsWithInfo(boardID, boardID_);
                break;
            case 500:
                pinList_ = ClassArduinoBoardSettings.getPwmPinsWithInfo(boardID, boardID_);
                break;
            case 1010:
                pinList_ = ClassArduinoBoardSettings.getMemoryPinsWithInfo();
                break;
            case 1001:
                pinList_ = ClassArduinoBoardSettings.getVirtualPinsWithInfo(boardID);
                break;
            case 1002:
                pinList_ = ClassArduinoBoardSettings.getVirtualDigitalPinsWithInfo(boardID);
                break;
            case 2001:
                pinList_ = ClassArduinoBoardSettings.getTextPinsWithInfo();
                break;
        }
        return pinList_;
    }


    /**
     * The same mapping for a single board ID. Mode 1001 takes no board ID, and modes 100, 1002,
     * 1010 and 2001 call the same loaders as getPinListByPinMode.
     */
    public static ArrayList<ClassPin> getPinListByPinModeVer5(int pinMode_, int boardID) {
        ArrayList<ClassPin> pinList_ = new ArrayList<>();
        switch (pinMode_) {
            case 100:
                pinList_ = ClassArduinoBoardSettings.getThingSpeakPinsWithInfo(boardID);
                break;
            case 300:
                pinList_ = ClassArduinoBoardSettings.getDigitalPinsWithInfoVer5(boardID);
                break;
            case 400:
                pinList_ = ClassArduinoBoardSettings.getAnalogPinsWithInfoVer5(boardID);
                break;
            case 500:
                pinList_ = ClassArduinoBoardSettings.getPwmPinsWithInfoVer5(boardID);
                break;
            case 1010:
                pinList_ = ClassArduinoBoardSettings.getMemoryPinsWithInfo();
                break;
            case 1001:
                pinList_ = ClassArduinoBoardSettings.getVirtualPinsWithInfoVer5();
                break;
            case 1002:
                pinList_ = ClassArduinoBoardSettings.getVirtualDigitalPinsWithInfo(boardID);
                break;
            case 2001:
                pinList_ = ClassArduinoBoardSettings.getTextPinsWithInfo();
                break;
        }
        return pinList_;
    }

}
