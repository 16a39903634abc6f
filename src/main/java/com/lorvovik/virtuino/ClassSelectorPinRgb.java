/*
 * Lets a user pick a server, a pin mode and four pins (R, G, B, A) through tap-to-open list
 * dialogs, showing each choice in its own TextView. The public fields serverID, pinMode and pinR
 * to pinA hold the current selection, and the constructor's starting values are checked against
 * the chosen server. setServer loads the server and rebuilds pinModeList for its type, then
 * reselectPin checks the stored mode and pin numbers against that list. Every selection change
 * passes through these steps in that order, so a stale mode or pin is blanked rather than shown.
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
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorPinRgb {
    private Context context;
    private Resources res;
    private ClassDatabase controller;
    public boolean clearState=false;

    /**
     * Current selection, seeded from the constructor and changed only by the dialogs, setServer
     * and reselectPin; a pin value of -1 or 0 means no pin is set.
     */
    public int serverID;
    public int pinMode;
    public int pinR;
    public int pinG;
    public int pinB;
    public int pinA;

    private TextView TV_server;
    private TextView TV_pinR;
    private TextView TV_pinG;
    private TextView TV_pinB;
    private TextView TV_pinA;
    private TextView TV_pinMode;

    /**
     * Stays -1 until a server is found, and keeps its last type when a later lookup fails.
     */
    public int serverType=-1;
    /**
     * Filled by setServer from controller.getAllServers(1) on both of its paths, and used as the
     * source list for the server dialog.
     */
    private ArrayList<ClassServer> serversList;
    /**
     * Null when the current serverID matches no server; the pin click handlers do nothing while it
     * is null.
     */
    public ClassServer selectedServer=null;

    /**
     * Pin mode codes allowed for this selector, in the order the mode dialog lists them once
     * filtered by loadPinModeListByServerType.
     */
    int[] pinModeTypeList;
    /**
     * Modes usable with the selected server, each holding its own pin list; it is rebuilt on every
     * successful setServer and emptied when no server is found.
     */
    ArrayList<ClassSelectorPinVer5.ClassPinModeHolder> pinModeList=new ArrayList<ClassSelectorPinVer5.ClassPinModeHolder>();



    /**
     * The starting values may not fit the server, because the setServer call at the end of the
     * constructor checks them and replaces invalid ones.
     */
    public ClassSelectorPinRgb( Context ctx,TextView TV_server,TextView TV_PinMode,TextView TV_pinR,TextView TV_pinG,TextView TV_pinB,TextView TV_pinA,int server, int pinMode, int pinR,int pinG,int pinB,int pinA, int[] pinModeList,ClassDatabase controller) {
        this.TV_server = TV_server;
        this.TV_pinMode = TV_PinMode;
        this.TV_pinR = TV_pinR;
        this.TV_pinG = TV_pinG;
        this.TV_pinB = TV_pinB;
        this.TV_pinA = TV_pinA;
        this.serverID = server;
        this.pinMode = pinMode;
        this.pinR = pinR;
        this.pinG = pinG;
        this.pinB = pinB;
        this.pinA = pinA;
        this.pinModeTypeList = pinModeList;
        this.context=ctx;
        res=context.getResources();
        this.controller=controller;

        // The tapped row index maps into serversList because the adapter is built from that same
        // list.
        TV_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=dialogSelect.findViewById(R.id.TV_title);
                ListView listView = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(res.getString(R.string.io_settings_server_intro));
                ListAdapterServers_mini listAdapter = new ListAdapterServers_mini(context, serversList);
                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        dialogSelect.dismiss();
                        setServer(serversList.get(position).ID);
                    }
                });
                ImageView IV_back =  dialogSelect.findViewById(R.id.IV_back);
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


        // The index passed to showDialogSelectPin chooses the field: 0 for R, 1 for G, 2 for B and
        // 3 for A.
        TV_pinR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedServer==null) {
                    return;
                }
                showDialogSelectPin(0);
            }
        });
        TV_pinG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedServer==null) {
                    return;
                }
                showDialogSelectPin(1);

            }
        });
        TV_pinB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedServer==null) {
                    return;
                }
                showDialogSelectPin(2);
            }
        });
        TV_pinA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedServer==null) {
                    return;
                }
                showDialogSelectPin(3);
            }
        });
        
        TV_pinMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ClassSelectorPinRgb.this.pinModeList==null) {
                    return;
                }
                final Dialog dialogSelect = new Dialog(context);
                dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                TextView TV_title=dialogSelect.findViewById(R.id.TV_title);
                ListView listView = (ListView) dialogSelect.findViewById(R.id.LV_list);
                TV_title.setText(res.getString(R.string.io_settings_select_pin));
                // Row i in the dialog is pinModeList entry i, which lets the click handler map
                // position back to a holder.
                ArrayList<String> nameList=new ArrayList<>();
                int selectedIndex=-1;
                if(ClassSelectorPinRgb.this.pinModeList!=null) for(int i=0;i<ClassSelectorPinRgb.this.pinModeList.size();i++) {
                    ClassSelectorPinVer5.ClassPinModeHolder pinModeObj = ClassSelectorPinRgb.this.pinModeList.get(i);
                    if(ClassSelectorPinRgb.this.pinMode==pinModeObj.pinMode) {
                        selectedIndex = i;
                    }
                    nameList.add(pinModeObj.name);
                }
                ListAdapterText listAdapter = new ListAdapterText(context,  nameList);
                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        dialogSelect.dismiss();
                        ClassSelectorPinVer5.ClassPinModeHolder pinModeHolder = ClassSelectorPinRgb.this.pinModeList.get(position);
                        // After a mode change, reselectPin runs so that pins missing from the new
                        // mode's pin list are cleared.
                        ClassSelectorPinRgb.this.pinMode=pinModeHolder.pinMode;
                        ClassSelectorPinRgb.this.TV_pinMode.setText(pinModeHolder.name);
                        ClassSelectorPinRgb.this.reselectPin();
                    }
                });
                ImageView IV_back =  dialogSelect.findViewById(R.id.IV_back);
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
        
        
        
        // The same shared touch listener goes on all six views, which gives them matching press
        // feedback.
        TV_pinR.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinG.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinB.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinA.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_pinMode.setOnTouchListener(PublicVoids.textViewTouchListener);
        TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);
        // Runs once during construction so the labels, serversList and pinModeList are ready
        // before any tap.
        setServer(serverID); // update server name

    }


    /**
     * Looks up serverID through the controller. On a miss it resets every field and label. On a
     * hit it rebuilds the mode list, keeps pinMode only if that mode is still offered, then lets
     * reselectPin check the pins.
     */
    private void setServer(int serverID) {
        selectedServer = controller.getOneServer(serverID);

        // Unknown server: the mode becomes -1 and the pins become 0, not the -1 that reselectPin
        // uses, and the server list is still reloaded so the user can pick again.
        if(selectedServer==null) {
            TV_server.setText("");
            TV_pinR.setText("");
            TV_pinG.setText("");
            TV_pinB.setText("");
            TV_pinA.setText("");
            TV_pinMode.setText("");
            this.serverID = 0;
            this.pinMode = -1;
            this.pinR = 0;
            this.pinG = 0;
            this.pinB = 0;
            this.pinA = 0;
            TV_pinR.setText("");
            TV_pinG.setText("");
            TV_pinB.setText("");
            TV_pinA.setText("");
            pinModeList.clear();
            serversList = controller.getAllServers(1);
            return;
        }
        // Must run after selectedServer is assigned, because loadPinModeListByServerType reads its
        // board and protocol fields.
        loadPinModeListByServerType(selectedServer.type);

        this.serverID = serverID;
        TV_server.setText(selectedServer.name);
        serverType=selectedServer.type;
        loadPinModeListByServerType(selectedServer.type);

        serversList = controller.getAllServers(1);

        // Keeps the stored mode only if some holder has that code. For example, mode 1002 stays
        // when supportDV allowed it into the list, and otherwise becomes -1.
        int finalPinMode=-1;
        if(pinModeList!=null) for(int i=0;i<pinModeList.size();i++) {
            ClassSelectorPinVer5.ClassPinModeHolder pinModeObj = pinModeList.get(i);
            if(this.pinMode==pinModeObj.pinMode) {
                finalPinMode=this.pinMode;
                break;
            }
        }
        pinMode=finalPinMode;
        // The label comes from getPinModeName even for -1, so whatever text that method returns
        // for -1 is what appears.
        TV_pinMode.setText(ClassSelectorPinVer5.getPinModeName(res,finalPinMode));
        reselectPin();

    }

    /**
     * Finds the holder for pinMode, then looks up each of the four stored pin numbers in that
     * holder's pin list.
     */
    private void reselectPin() {
        // re select pin by pinModeList and pinList;

        if(this.selectedServer==null) {
            // No server: all four labels are blanked and the pins set to -1.
            this.TV_pinR.setText("");
            this.TV_pinG.setText("");
            this.TV_pinB.setText("");
            this.TV_pinA.setText("");
            this.pinR=-1;
            this.pinG=-1;
            this.pinB=-1;
            this.pinA=-1;
            return;
        }

        ClassSelectorPinVer5.ClassPinModeHolder pinModeObj=null;
        ClassPin classPinR=null;
        ClassPin classPinG=null;
        ClassPin classPinB=null;
        ClassPin classPinA=null;

        // The first holder with a matching code wins, so a repeated code in pinModeTypeList never
        // changes the result.
        for(int index=0;index<pinModeList.size();index++) {
            ClassSelectorPinVer5.ClassPinModeHolder obj = pinModeList.get(index);
            if(obj.pinMode==this.pinMode) {
                pinModeObj=obj;
                break;
            }
        }
        // The mode is not offered for this server, for example -1 after setServer rejected it, so
        // no pin can be valid.
        if(pinModeObj==null) {
            this.TV_pinR.setText("");
            this.TV_pinG.setText("");
            this.TV_pinB.setText("");
            this.TV_pinA.setText("");
            this.pinR=-1;
            this.pinG=-1;
            this.pinB=-1;
            this.pinA=-1;
            return;
        }
        // Each colour is matched on its own against the mode's pin list. An unmatched colour gets
        // a blank label and its number becomes -1.
        for(int index=0;index<pinModeObj.pinList.size();index++) {
            ClassPin obj =pinModeObj.pinList.get(index);
            if(this.pinR==obj.pin) {
                classPinR=obj;
                break;
            }
        }

        if(classPinR!=null) {
            this.TV_pinR.setText(classPinR.pinInfo);
        }
        else {
            this.TV_pinR.setText("");
            this.pinR=-1;
        }

        for(int index=0;index<pinModeObj.pinList.size();index++) {
            ClassPin obj =pinModeObj.pinList.get(index);
            if(this.pinG==obj.pin) {
                classPinG =obj;
                break;
            }
        }

        if(classPinG !=null) {
            this.TV_pinG.setText(classPinG.pinInfo);
        }
        else {
            this.TV_pinG.setText("");
            this.pinG=-1;
        }
        for(int index=0;index<pinModeObj.pinList.size();index++) {
            ClassPin obj =pinModeObj.pinList.get(index);
            if(this.pinB==obj.pin) {
                classPinB =obj;
                break;
            }
        }

        if(classPinB !=null) {
            this.TV_pinB.setText(classPinB.pinInfo);
        }
        else {
            this.TV_pinB.setText("");
            this.pinB=-1;
        }
        for(int index=0;index<pinModeObj.pinList.size();index++) {
            ClassPin obj =pinModeObj.pinList.get(index);
            if(this.pinA==obj.pin) {
                classPinA =obj;
                break;
            }
        }

        if(classPinA !=null) {
            this.TV_pinA.setText(classPinA.pinInfo);
        }
        else {
            this.TV_pinA.setText("");
            this.pinA=-1;
        }
    }




    /**
     * Shows the pins of the current mode as a list, and stores the tapped pin in the field chosen
     * by rgbIndex (0=R, 1=G, 2=B, 3=A). It does not call reselectPin, since the pin comes from the
     * valid list.
     */
    public void showDialogSelectPin(final int rgbIndex) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_pin_selector);
        final ListView LV_list = dialog.findViewById(R.id.LV_list);

        // Stays empty when no holder matches pinMode, so the dialog then shows no rows.
        ArrayList<ClassPin> pinList=new ArrayList<>();
        // The adapter, listener and show call are inside this loop. The list shown ends up as the
        // matching holder's pins, or the empty list, and the dialog never opens when pinModeList
        // is empty.
        for(int i=0;i<pinModeList.size();i++){
            ClassSelectorPinVer5.ClassPinModeHolder obj = pinModeList.get(i);
            if(this.pinMode==obj.pinMode) {
                pinList=obj.pinList;
            }
            ListAdapterPinInfo listAdapter = new ListAdapterPinInfo(context,  pinList);
            LV_list.setAdapter(listAdapter);
            LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The item is read back from the ListView, so it is the ClassPin behind the
                    // row that was tapped.
                    ClassPin obj = (ClassPin)LV_list.getItemAtPosition(position);
                    // Each rgbIndex from 0 to 3 reaches exactly one branch; any other value
                    // changes no field and only closes the dialog.
                    if(rgbIndex==0) {
                        pinR = obj.pin;
                        TV_pinR.setText(obj.pinInfo);
                    }
                    else
                    if(rgbIndex==1) {
                        pinG = obj.pin;
                        TV_pinG.setText(obj.pinInfo);
                    }
                    if(rgbIndex==2) {
                        pinB = obj.pin;
                        TV_pinB.setText(obj.pinInfo);
                    }
                    if(rgbIndex==3) {
                        pinA = obj.pin;
                        TV_pinA.setText(obj.pinInfo);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Rebuilds pinModeList from pinModeTypeList for the given server type and reads
     * selectedServer's board IDs and protocol, so selectedServer must not be null. The result
     * keeps the order of pinModeTypeList.
     */
    void loadPinModeListByServerType(int serverType) {
        pinModeList.clear();

        // The flag is true only when the global setting equals exactly 1.
        boolean supportDV=false;
        if (ActivityMain.moreSettings.supportDV == 1) supportDV=true;

        for(int index=0;index<pinModeTypeList.length;index++) {
            int pinMode=pinModeTypeList[index];
            // ThingSpeak servers keep only mode 100 and drop the rest. Example: {100, 1002, 3}
            // becomes [100] here, but becomes [3] for other types when supportDV is off.
            if(serverType==ActivityServers.SERVER_TYPE_THINGSPEAK) {
                if(pinMode==100) {
                    ClassSelectorPinVer5.ClassPinModeHolder obj = new ClassSelectorPinVer5.ClassPinModeHolder(pinMode, ClassSelectorPinVer5.getPinModeName(res, pinMode));
                    obj.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID,selectedServer.boardID2);
                    pinModeList.add(obj);
                }
            }
            else {
                // For every other server type, mode 100 is the one left out.
                if(pinMode!=100) {
                    ClassSelectorPinVer5.ClassPinModeHolder obj = new ClassSelectorPinVer5.ClassPinModeHolder(pinMode, ClassSelectorPinVer5.getPinModeName(res, pinMode));
                    // Mode 1002 is added only when supportDV is on, and it always takes its pins
                    // from boardID and boardID2 whatever the protocol.
                    if (pinMode == 1002) {
                        if (supportDV) {
                            obj.pinList = ClassSelectorPinVer5.getPinListByPinMode(pinMode, selectedServer.boardID, selectedServer.boardID2);
                            pinModeList.add(obj);
                        }
                    } else {
                        // Servers using the CM library protocol get pin lists built from
                        // boardV5_ID; the rest use boardID and boardID2.
                        if(selectedServer.protocol==ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY) {
                            obj.pinList = ClassSelectorPinVer5.getPinListByPinModeVer5(pinMode, selectedServer.boardV5_ID);
                        }
                        else {
                            obj.pinList = ClassSelectorPinVer5.getPinListByPinMode(pinMode, selectedServer.boardID, selectedServer.boardID2);
                        }
                        pinModeList.add(obj);
                    }
                }
            }
        }
    }
    
    

}
