/*
 * Lets the user pick one server, and then up to three pins for it, through dialogs opened from
 * four TextViews. Each pin is tied to a pin mode, and the picks are exposed in public fields.
 * setServerPin seeds the state: it loads the server by ID, the candidate mode codes and the server
 * list. loadPinModeListByServerType then turns those codes into holders whose pin lists fit the
 * server's type, protocol and board. Each reselectPin method checks a stored mode/pin pair against
 * the holders and either shows the pin's text or clears the slot, and choosing a new server
 * rebuilds the holders and rechecks all three pairs.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ClassSelectorPinOneServerTreePinMode_Ver5
{
       //this variables are used to get info from the selector
        public  boolean clearState=false;
        public int serverID=1;
        /**
         * Each slot N keeps pinModeN and pinN as a pair, and -1 marks an empty value; reselectPinN
         * resets pinN to -1 whenever the pair no longer matches a holder in pinModeList.
         */
        public int pinMode1=-1,pinMode2=-1,pinMode3=-1;
        public int pin1=-1,pin2=-1,pin3=-1;
        /**
         * Type of selectedServer, or -1 before any server is loaded; it decides which modes
         * loadPinModeListByServerType keeps.
         */
        public int serverType=-1;
        public ClassServer selectedServer=null;
        /**
         * Modes offered for the current server, in pinModeTypeList order, each with its pins;
         * spinner positions in the pin dialog index straight into this list.
         */
        ArrayList<ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder> pinModeList=new ArrayList<ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder>();

        private Context context;
        private Resources res;
        private ClassDatabase controller;
        /**
         * Filled by setServerPin from controller.getAllServers, so that call is expected before
         * the server picker is opened.
         */
        private ArrayList<ClassServer> serversList;
        private TextView TV_pin1,TV_pin2,TV_pin3,TV_server;
        /**
         * Candidate mode codes passed to setServerPin; loadPinModeListByServerType loops over it,
         * so it has to be set before any mode list is built.
         */
        int [] pinModeTypeList;

        /**
         * Only stores the views and database and wires the click handlers; no server or pin state
         * is loaded until setServerPin runs.
         */
        public ClassSelectorPinOneServerTreePinMode_Ver5(Context context, TextView TV_server, TextView TV_pin1, TextView TV_pin2,TextView TV_pin3, ClassDatabase controller)
        {
            this.TV_server=TV_server;
            this.TV_pin1=TV_pin1;
            this.TV_pin2=TV_pin2;
            this.TV_pin3=TV_pin3;
            this.context=context;
            this.res=context.getResources();
            this.controller=controller;
            // The server picker shows serversList in a titled list; a tapped row closes the dialog
            // and then updates the state, while the back icon just closes it.
            TV_server.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                        final Dialog dialogSelect = new Dialog(context);
                        dialogSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogSelect.setContentView(R.layout.dialog_string_list_selector);
                        TextView title=(TextView) dialogSelect.findViewById(R.id.TV_title);
                        final ListView listView=(ListView) dialogSelect.findViewById(R.id.LV_list);
                        title.setText(res.getString(R.string.io_settings_server_intro));
                        ListAdapter adapter=new ListAdapterServers_mini(context,serversList);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView,
                                                    int position, long id) {
                                dialogSelect.dismiss();
                                // Picking a server replaces serverID and serverType and rebuilds
                                // the mode list for the new type, then rechecks each slot so pins
                                // the new server lacks are cleared.
                                selectedServer= serversList.get(position);
                                ClassSelectorPinOneServerTreePinMode_Ver5.this.TV_server.setText(selectedServer.name);
                                serverID=selectedServer.ID;
                                serverType=selectedServer.type;
                                loadPinModeListByServerType(serverType);
                                reselectPin1();
                                reselectPin2();
                                reselectPin3();
                            }
                        });
                        ImageView back = (ImageView) dialogSelect.findViewById(R.id.IV_back);
                        back.setOnTouchListener(PublicVoids.imageViewTouchListener);
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogSelect.dismiss();
                            }
                        });
                           dialogSelect.show();
                }
            });
            TV_pin1.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view) {
                    // Pin dialogs are ignored until a server is loaded, since pinModeList is only
                    // built for a loaded server.
                    if (selectedServer==null) return;
                    showDialogSelectPin(0);
                }

            });
            TV_pin1.setOnTouchListener(PublicVoids.textViewTouchListener);
            TV_pin2.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view) {
                    if (selectedServer==null) return;
                    showDialogSelectPin(1);
                }

            });
            TV_pin2.setOnTouchListener(PublicVoids.textViewTouchListener);
            TV_pin3.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View view) {
                    if (selectedServer==null) return;
                    showDialogSelectPin(2);
                }

            });
            TV_pin3.setOnTouchListener(PublicVoids.textViewTouchListener);
            TV_server.setOnTouchListener(PublicVoids.textViewTouchListener);

        }


    /**
     * Validates slot 1 with two linear searches: first the holder whose mode equals pinMode1, then
     * the pin in that holder whose number equals pin1. If both are found, pin1 keeps its value and
     * TV_pin1 shows that pin's pinInfo; if no holder has pinMode1, the text is cleared and pin1
     * becomes -1. pinMode1 itself is never changed here.
     */
    private void reselectPin1()
    {
        if (selectedServer==null) {TV_pin1.setText(""); pin1=-1; return;}
        ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder selectedPMH = null;
        for (int p = 0; p < pinModeList.size(); p++) {
            ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder pmh = (ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder) pinModeList.get(p);
            if (pmh.pinMode == pinMode1) {
                selectedPMH = pmh;
                break;
            }
        }
        if (selectedPMH == null) {TV_pin1.setText(""); pin1=-1; return;}

        ClassPin selectedP = null;
        for (int p = 0; p < selectedPMH.pinList.size(); p++)
        {
            ClassPin pin = selectedPMH.pinList.get(p);
            if (pin1 == pin.pin) {
                selectedP = pin;
                break;
            }
        }

            // When the mode exists but the number is not in its list, the text is cleared and
            // pin1 becomes -1.
            if (selectedP != null)
            {
                pin1 = selectedP.pin;
                String pinInfo = selectedP.pinInfo;
                TV_pin1.setText(pinInfo);
            } else {TV_pin1.setText(""); pin1=-1;}
    }

    /**
     * Same two-step check as reselectPin1, applied to pinMode2, pin2 and TV_pin2.
     */
    private void reselectPin2()
    {
        if (selectedServer==null) {TV_pin2.setText(""); pin2=-1; return;}
        ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder selectedPMH = null;
        for (int p = 0; p < pinModeList.size(); p++) {
            ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder pmh = (ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder) pinModeList.get(p);
            if (pmh.pinMode == pinMode2) {
                selectedPMH = pmh;
                break;
            }
        }
        if (selectedPMH == null) {TV_pin2.setText(""); pin2=-1; return;}

        ClassPin selectedP = null;
        for (int p = 0; p < selectedPMH.pinList.size(); p++)
        {
            ClassPin pin = selectedPMH.pinList.get(p);
            if (pin2 == pin.pin) {
                selectedP = pin;
                break;
            }
        }

        if (selectedP != null)
        {
            pin2 = selectedP.pin;
            String pinInfo = selectedP.pinInfo;
            TV_pin2.setText(pinInfo);
        } else {TV_pin2.setText(""); pin2=-1;}
    }

    /**
     * Same two-step check as reselectPin1, applied to pinMode3, pin3 and TV_pin3.
     */
    private void reselectPin3()
    {
        if (selectedServer==null) {TV_pin3.setText(""); pin3=-1; return;}
        ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder selectedPMH = null;
        for (int p = 0; p < pinModeList.size(); p++) {
            ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder pmh = (ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder) pinModeList.get(p);
            if (pmh.pinMode == pinMode3) {
                selectedPMH = pmh;
                break;
            }
        }
        if (selectedPMH == null) {TV_pin3.setText(""); pin3=-1; return;}

        ClassPin selectedP = null;
        for (int p = 0; p < selectedPMH.pinList.size(); p++)
        {
            ClassPin pin = selectedPMH.pinList.get(p);
            if (pin3 == pin.pin) {
                selectedP = pin;
                break;
            }
        }

        if (selectedP != null) {
            pin3 = selectedP.pin;
            String pinInfo = selectedP.pinInfo;
            TV_pin3.setText(pinInfo);
        } else {TV_pin3.setText(""); pin3=-1;}
    }



    /**
     * Restores a saved selection. serverListType is passed only to getAllServers for the picker
     * list, while the loaded server comes from serverID alone. pinModeTypeList is stored before
     * loadPinModeListByServerType, which reads it. If no server has serverID, pinModeList is not
     * rebuilt and the reselect calls empty all three slots with pin -1.
     */
    public void setServerPin(int serverID, int serverListType, int pinMode1, int pinMode2, int pinMode3, int pin1, int pin2, int pin3,int pinModeTypeList[])     {

            this.serverID=serverID;
             selectedServer = controller.getOneServer(serverID);
             this.pinModeTypeList=pinModeTypeList;
             if (selectedServer != null) {
                 TV_server.setText(selectedServer.name);
                 serverType = selectedServer.type;
                 loadPinModeListByServerType(serverType);
             }
        this.serversList=controller.getAllServers(serverListType);
             this.pinMode1=pinMode1; this.pin1=pin1;
             this.pinMode2=pinMode2; this.pin2=pin2;
             this.pinMode3=pinMode3; this.pin3=pin3;
             reselectPin1();reselectPin2();reselectPin3();
        }
        /**
         * Rebuilds pinModeList from pinModeTypeList for the given type, reading selectedServer for
         * its board IDs and protocol, so it only runs once a server is loaded.
         */
        void loadPinModeListByServerType(int type)
        {
            pinModeList.clear();
            int enableDV=0;
            // enableDV is 1 only when the global setting supportDV is 1; it gates mode 1002 below.
            if (ActivityMain.moreSettings.supportDV==1) enableDV=1;

            for (int i=0;i<pinModeTypeList.length;i++)
            {
                int pinMode=pinModeTypeList[i];
                // A ThingSpeak server gets only mode 100, and every other code is skipped by the
                // continue. For codes {100, 1002, 5}, ThingSpeak yields one holder, 100; other
                // types yield 5 alone, plus 1002 when enableDV is 1.
                if(type==ActivityServers.SERVER_TYPE_THINGSPEAK)
                {
                        if (pinMode==100 )
                        {
                            ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder pmh=new ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder(pinMode,ClassSelectorPinVer5.getPinModeName(res,pinMode));
                            pmh.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID,selectedServer.boardID2);
                            pinModeList.add(pmh);
                        }
                        continue;
                }

                if (pinMode==100 ) continue;// pin mode 100 is only listed for ThingSpeak servers
                ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder pmh_ver5=new ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder(pinMode,ClassSelectorPinVer5.getPinModeName(res,pinMode));
                // Mode 1002 always takes its pins from boardID and boardID2, whatever the
                // protocol, and is left out entirely when enableDV is 0.
                if (pinMode==1002)
                {
                    if (enableDV==1)
                    {
                        pmh_ver5.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID,selectedServer.boardID2);
                        pinModeList.add(pmh_ver5);
                    }
                }
                else
                {
                    // Servers on the CM library protocol look their pins up by boardV5_ID through
                    // getPinListByPinModeVer5; all other servers use boardID and boardID2.
                    if (selectedServer.protocol==ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY)  pmh_ver5.pinList=ClassSelectorPinVer5.getPinListByPinModeVer5(pinMode,selectedServer.boardV5_ID);
                    else pmh_ver5.pinList=ClassSelectorPinVer5.getPinListByPinMode(pinMode,selectedServer.boardID,selectedServer.boardID2);
                    pinModeList.add(pmh_ver5);
                }
            }
        }

        /**
         * Opens a dialog to edit slot index (0, 1 or 2), with a spinner of pinModeList names above
         * a list of the chosen mode's pins. Nothing is written until a pin is tapped or the clear
         * icon is used.
         */
        public void showDialogSelectPin( final  int index)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_settings_pin_selector);

            final ListView LV_list = (ListView) dialog.findViewById(R.id.LV_list);
            final Spinner SP_pinMode = (Spinner) dialog.findViewById(R.id.SP_pinMode);
            final ImageView IV_clear_sms = (ImageView ) dialog.findViewById(R.id.IV_clear_sms);

            if (clearState==true)
            {
                IV_clear_sms.setVisibility(View.VISIBLE);
                IV_clear_sms.setOnTouchListener(PublicVoids.imageViewTouchListener);
            }


            // create the adapter
            ArrayList<String> spinnerList = new ArrayList<String>();
            // Stays at the first mode when no holder matches the slot's stored mode, for example
            // for an empty slot.
            int selectedPinModePosition=0;
            for (int p=0;p<pinModeList.size();p++)
            {
                ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder pmh =  pinModeList.get(p);
                // Each holder's name is added once for any index from 0 to 2, so spinner positions
                // line up with pinModeList indices.
                if (index==0) {if (pinMode1 == pmh.pinMode) selectedPinModePosition = p; spinnerList.add(pmh.name);}
                else if (index==1) {if (pinMode2 == pmh.pinMode) selectedPinModePosition = p; spinnerList.add(pmh.name);}
                if (index==2) {if (pinMode3 == pmh.pinMode) selectedPinModePosition = p; spinnerList.add(pmh.name);}
            }
            ListAdapterText spinnerAdapter = new ListAdapterText(context,spinnerList);
            SP_pinMode.setAdapter(spinnerAdapter);
            SP_pinMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Changing the spinner only lists that mode's pins. pinModeN is written when a
                    // pin is picked, so closing the dialog without a pick keeps the old pair.
                    ClassSelectorPinOneServerTreePinMode_Ver5.ClassPinModeHolder pmh= pinModeList.get(position);
                    ArrayList<ClassPin> list = pmh.pinList ;
                    ListAdapterPinInfo adapter = new ListAdapterPinInfo(context,list);
                    LV_list.setAdapter(adapter);
                }
                @Override public void onNothingSelected(AdapterView<?> parent) {}
            });
            // Set after the listener is attached, so the pins listed when the dialog opens are
            // those of the slot's stored mode.
            SP_pinMode.setSelection(selectedPinModePosition);

            LV_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The mode is read from the spinner's current position, so a pin picked after
                    // switching modes is stored together with the new mode.
                    int pinMode=pinModeList.get(SP_pinMode.getSelectedItemPosition()).pinMode;
                    ClassPin selectedPin = (ClassPin) LV_list.getItemAtPosition(pos);
                    if (index==0) {pinMode1=pinMode; pin1 = selectedPin.pin;
                        TV_pin1.setText(selectedPin.pinInfo);
                    }
                    else if (index==1) {pinMode2=pinMode; pin2 = selectedPin.pin; TV_pin2.setText(selectedPin.pinInfo); }
                    else if (index==2) {pinMode3=pinMode; pin3 = selectedPin.pin; TV_pin3.setText(selectedPin.pinInfo); }
                  dialog.dismiss();
                }
            });

            IV_clear_sms.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clearing stores mode -1 and pin 0, blanks the text and closes the dialog.
                    if (index==0) {pinMode1=-1; pin1=0 ;
                        TV_pin1.setText("");
                    }
                    else if (index==1) {pinMode2=-1; pin2=0 ;
                        TV_pin2.setText("");
                    }
                    else if (index==2) {pinMode3=-1; pin3=0 ;
                        TV_pin3.setText("");
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Pairs a mode code with its display name and the pins it offers; pinList starts empty and
         * is replaced with a looked-up list before loadPinModeListByServerType adds the holder.
         */
        public static   class ClassPinModeHolder
        {
          public   int pinMode;
          public String name;
          public  ArrayList<ClassPin> pinList=new ArrayList<ClassPin>();
            public ClassPinModeHolder(int PinMode,String name)
            {pinMode=PinMode; this.name=name;}
        }




}
