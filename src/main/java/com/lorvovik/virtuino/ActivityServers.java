/*
 * Manages the project's server records on one screen and supplies the static helpers that build
 * and connect the running server objects. onCreate wires the back, add and list controls; onResume
 * and every save or delete rebuild the list from ClassDatabase through ListAdapterServers, which
 * marks each row by whether ActivityMain reports that server running. showServerForm opens one
 * dialog per record, fills it from the stored row or a default record, and switches sections with
 * showTypeSettings as the type spinner changes. On OK it writes a new ClassServer by update or
 * insert, then stops a running server and starts it again only if it is still enabled. Side
 * dialogs handle picking a Bluetooth device, editing custom boards, deleting with or without bound
 * widgets, the phone's memory start values and its sensor list, sharing the database controller,
 * the resources and memoriesList.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The servers screen: lists the project's server records with their type and status, and adds,
 * edits and deletes them. It also holds the server factory and the connect helpers that the other
 * classes call. Types: 1 Bluetooth board, 2 board on the local network, 3 the phone as a board,
 * 4 IoT channel, 5 IoT talkback.
 */
public class ActivityServers extends Activity {
    /**
     * The type codes are stored in each record and also fix the type spinner order: spinner
     * position = type - 1, so Bluetooth is position 0 and talkback position 4. Renumbering them
     * changes both the stored meaning and the form mapping.
     */
    public static final int SERVER_TYPE_BLUETOOTH = 1;
    public static final int SERVER_TYPE_WEB = 2;
    public static final int SERVER_TYPE_EMULATOR = 3;
    public static final int SERVER_TYPE_THINGSPEAK = 4;
    public static final int SERVER_TYPE_TALKBACK = 5;
    // the phone sensors ClassServerEmulator.enableProjectSensors handles, in the order of R.array.servers_sensor_names
    static final int[] SENSOR_TYPES = {200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 211, 212};

    /**
     * Created in onCreate and used by every list, form and dialog method; it is null until then,
     * so none of them may run before onCreate.
     */
    ClassDatabase controller = null;
    /**
     * Filled in onCreate; ListAdapterServers keeps its own Resources taken from its context.
     */
    Resources res;
    /**
     * The list is given a fresh adapter on each loadServersList call rather than updated in place.
     */
    ListView LV_servers;
    /**
     * Backs the rows of the memories dialog one to one: loadMemoriesList replaces it together with
     * the adapter rows, so a click position always indexes the list that built the visible rows.
     */
    ArrayList<ClassStartingPinInfo> memoriesList = new ArrayList<>();

    //==================== factory and connection helpers

    /**
     * Builds the running server object that the record's type names, from the record's 27 fields.
     * Type 1 with connectionMode 1 gives ClassServerBluetoothMode1, any other mode
     * ClassServerBluetooth_new. Returns null for an unknown type. Must run on the UI thread: the
     * server classes create Handlers.
     */
    public static ClassServer createServer(ClassServer s) {
        // A null record gives a null server, the same result as an unknown type.
        if (s == null) return null;
        switch (s.type) {
            case SERVER_TYPE_BLUETOOTH:
                if (s.connectionMode == 1)
                    return new ClassServerBluetoothMode1(s.ID, s.type, s.ip, s.port, s.password, s.name, s.boardID, s.refreshTime, s.status, s.channel, s.writeKey, s.bluetoothRefreshSec, s.extraStatus, s.alternativeIP, s.alternativePort, s.boardID2, s.serverAtemptsPin, s.serverConnectionPin, s.serverConnectionValueConnect, s.serverConnectionValueDisconnect, s.connectionType, s.allowUserSelect, s.connectionMode, s.closeDevice, s.confirmation, s.protocol, s.boardV5_ID);
                // Every branch passes the same 27 fields in the same order, so a change to the
                // ClassServer constructor signature must be repeated in all five calls.
                return new ClassServerBluetooth_new(s.ID, s.type, s.ip, s.port, s.password, s.name, s.boardID, s.refreshTime, s.status, s.channel, s.writeKey, s.bluetoothRefreshSec, s.extraStatus, s.alternativeIP, s.alternativePort, s.boardID2, s.serverAtemptsPin, s.serverConnectionPin, s.serverConnectionValueConnect, s.serverConnectionValueDisconnect, s.connectionType, s.allowUserSelect, s.connectionMode, s.closeDevice, s.confirmation, s.protocol, s.boardV5_ID);
            case SERVER_TYPE_WEB:
                return new ClassServerWeb(s.ID, s.type, s.ip, s.port, s.password, s.name, s.boardID, s.refreshTime, s.status, s.channel, s.writeKey, s.bluetoothRefreshSec, s.extraStatus, s.alternativeIP, s.alternativePort, s.boardID2, s.serverAtemptsPin, s.serverConnectionPin, s.serverConnectionValueConnect, s.serverConnectionValueDisconnect, s.connectionType, s.allowUserSelect, s.connectionMode, s.closeDevice, s.confirmation, s.protocol, s.boardV5_ID);
            case SERVER_TYPE_EMULATOR:
                return new ClassServerEmulator(s.ID, s.type, s.ip, s.port, s.password, s.name, s.boardID, s.refreshTime, s.status, s.channel, s.writeKey, s.bluetoothRefreshSec, s.extraStatus, s.alternativeIP, s.alternativePort, s.boardID2, s.serverAtemptsPin, s.serverConnectionPin, s.serverConnectionValueConnect, s.serverConnectionValueDisconnect, s.connectionType, s.allowUserSelect, s.connectionMode, s.closeDevice, s.confirmation, s.protocol, s.boardV5_ID);
            // Both IoT types build the same class; it gets the type as its second argument, which
            // is the only thing that tells a channel from a talkback here.
            case SERVER_TYPE_THINGSPEAK:
            case SERVER_TYPE_TALKBACK:
                return new ClassServerIoT(s.ID, s.type, s.ip, s.port, s.password, s.name, s.boardID, s.refreshTime, s.status, s.channel, s.writeKey, s.bluetoothRefreshSec, s.extraStatus, s.alternativeIP, s.alternativePort, s.boardID2, s.serverAtemptsPin, s.serverConnectionPin, s.serverConnectionValueConnect, s.serverConnectionValueDisconnect, s.connectionType, s.allowUserSelect, s.connectionMode, s.closeDevice, s.confirmation, s.protocol, s.boardV5_ID);
        }
        // Reached for any type outside 1 to 5; callers get null and have to check for it.
        return null;
    }

    /**
     * Connects every enabled server record (status 1) that is not running yet.
     */
    public static void autoConnect(Context context) {
        // Every returned record is checked again for status 1 below, so only enabled records are
        // started whatever the argument selects.
        ArrayList<ClassServer> records = ActivityMain.controller.getAllServers(1);
        for (int i = 0; i < records.size(); i++) {
            ClassServer record = records.get(i);
            // The running-list check keeps a second call from starting a duplicate of a server
            // that is already connected.
            if (record.status == 1 && ActivityMain.getServerByID(record.ID) == null)
                ActivityMain.connectServer(record.ID);
        }
    }

    /**
     * Stops one running server and takes it off the running list.
     */
    public static void clearServerFromEnabledserversList(int serverID) {
        ActivityMain.disconnectServer(serverID);
    }

    /**
     * Used for the form's type spinner and for each list row, so both show the same wording for a
     * code.
     */
    public static String getServerTypeName(Resources res, int type) {
        switch (type) {
            case SERVER_TYPE_BLUETOOTH:
                return res.getString(R.string.servers_type_1);
            case SERVER_TYPE_WEB:
                return res.getString(R.string.servers_type_2);
            case SERVER_TYPE_EMULATOR:
                return res.getString(R.string.servers_type_3);
            case SERVER_TYPE_THINGSPEAK:
                return res.getString(R.string.servers_type_4);
            case SERVER_TYPE_TALKBACK:
                return res.getString(R.string.servers_type_5);
        }
        // A type outside 1 to 5 gets the generic unknown label instead of an exception.
        return res.getString(R.string.servers_type_unknown);
    }

    //==================== the screen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // Window features must be requested before setContentView, which is why this and the
        // full-screen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_servers);
        // The list is not loaded here; onResume, which always follows onCreate, does the first
        // load.
        controller = new ClassDatabase(this);
        res = getResources();

        ImageView IV_back = (ImageView) findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView IV_add = (ImageView) findViewById(R.id.IV_add);
        IV_add.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is not a valid record ID, so showServerForm opens an empty form and OK
                // inserts a new row.
                showServerForm(-1);
            }
        });

        LV_servers = (ListView) findViewById(R.id.LV_servers);
        LV_servers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem, which is the ClassServer at
                // that row, so its database ID, not the row position, selects the record.
                ClassServer record = (ClassServer) LV_servers.getItemAtPosition(position);
                showServerForm(record.ID);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The running state can change while the screen is away (connect, disconnect).
        loadServersList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the chosen language after a configuration change, since the system may reset
        // the locale of the resources.
        ClassLocale.initLanguage(this);
    }

    public void loadServersList() {
        // A new adapter is built each time so every row re-reads the running state from
        // ActivityMain.
        ArrayList<ClassServer> servers = controller.getAllServers(1);
        LV_servers.setAdapter(new ListAdapterServers(this, servers));
    }

    //==================== add / edit form

    /**
     * Opens the form of one server record; serverID <= 0 opens an empty form for a new record.
     */
    public void showServerForm(final int serverID) {
        ClassServer record = null;
        // getOneServer is only asked for positive IDs; a missing row leaves record null and falls
        // through to the defaults below.
        if (serverID > 0) record = controller.getOneServer(serverID);
        // Defaults for a new record: Bluetooth, port 80, UNO board, refresh time 15000, enabled, 1
        // second Bluetooth refresh, alternative port 80, no second board, both pins -1, connect
        // value 1, disconnect value 2, library protocol, and ID -1.
        if (record == null)
            record = new ClassServer(-1, SERVER_TYPE_BLUETOOTH, "", 80, "", "", ClassArduinoBoardSettings.BOARD_UNO, 15000, 1, "", "", 1, 0, "", 80, ClassArduinoBoardSettings.BOARD_NONE, -1, -1, 1, 2, 0, 1, 0, 0, 1, ClassServer.PROTOCOL_VIRTUINO_LIBRARY, -1);
        // Kept for the inner listeners: the delete dialog gets it, and OK copies its closeDevice,
        // which the form has no field for.
        final ClassServer oldRecord = record;
        // Positive only when an existing row was loaded. Example: showServerForm(7) for a deleted
        // row gets the default record with ID -1, so recordID is -1, the title says new and OK
        // inserts instead of updating row 7.
        final int recordID = serverID > 0 && record.ID > 0 ? record.ID : -1;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server_form);
        // A tap outside would otherwise close the form and drop the unsaved edits.
        dialog.setCanceledOnTouchOutside(false);

        TextView TV_formTitle = (TextView) dialog.findViewById(R.id.TV_formTitle);
        final EditText ET_name = (EditText) dialog.findViewById(R.id.ET_name);
        final Spinner SP_type = (Spinner) dialog.findViewById(R.id.SP_type);
        final CheckBox CB_enabled = (CheckBox) dialog.findViewById(R.id.CB_enabled);
        final EditText ET_refreshSec = (EditText) dialog.findViewById(R.id.ET_refreshSec);
        final EditText ET_ip = (EditText) dialog.findViewById(R.id.ET_ip);
        final EditText ET_port = (EditText) dialog.findViewById(R.id.ET_port);
        final EditText ET_password = (EditText) dialog.findViewById(R.id.ET_password);
        final EditText ET_alternativeIP = (EditText) dialog.findViewById(R.id.ET_alternativeIP);
        final EditText ET_alternativePort = (EditText) dialog.findViewById(R.id.ET_alternativePort);
        final Spinner SP_protocol = (Spinner) dialog.findViewById(R.id.SP_protocol);
        TextView TV_selectDevice = (TextView) dialog.findViewById(R.id.TV_selectDevice);
        final Spinner SP_connectionType = (Spinner) dialog.findViewById(R.id.SP_connectionType);
        final CheckBox CB_allowUserSelect = (CheckBox) dialog.findViewById(R.id.CB_allowUserSelect);
        final CheckBox CB_confirmation = (CheckBox) dialog.findViewById(R.id.CB_confirmation);
        final Spinner SP_connectionMode = (Spinner) dialog.findViewById(R.id.SP_connectionMode);
        final EditText ET_channel = (EditText) dialog.findViewById(R.id.ET_channel);
        final EditText ET_writeKey = (EditText) dialog.findViewById(R.id.ET_writeKey);
        final EditText ET_refreshTime = (EditText) dialog.findViewById(R.id.ET_refreshTime);
        final CheckBox CB_serveLan = (CheckBox) dialog.findViewById(R.id.CB_serveLan);
        TextView TV_memories = (TextView) dialog.findViewById(R.id.TV_memories);
        TextView TV_sensors = (TextView) dialog.findViewById(R.id.TV_sensors);
        final Spinner SP_board = (Spinner) dialog.findViewById(R.id.SP_board);
        final Spinner SP_board2 = (Spinner) dialog.findViewById(R.id.SP_board2);
        final TextView TV_editBoard = (TextView) dialog.findViewById(R.id.TV_editBoard);
        final EditText ET_attemptsPin = (EditText) dialog.findViewById(R.id.ET_attemptsPin);
        final EditText ET_connectionPin = (EditText) dialog.findViewById(R.id.ET_connectionPin);
        final EditText ET_connectValue = (EditText) dialog.findViewById(R.id.ET_connectValue);
        final EditText ET_disconnectValue = (EditText) dialog.findViewById(R.id.ET_disconnectValue);
        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        ImageView IV_delete = (ImageView) dialog.findViewById(R.id.IV_delete);

        if (recordID > 0) TV_formTitle.setText(res.getString(R.string.servers_edit_server));
        else TV_formTitle.setText(res.getString(R.string.servers_new_server));

        // spinner lists; a position is the stored code (type - 1, board id, 0/1 options)
        ArrayList<String> typeNames = new ArrayList<>();
        // Adds names for codes 1 to 5 in order, so position p in the spinner stands for type p +
        // 1.
        for (int i = SERVER_TYPE_BLUETOOTH; i <= SERVER_TYPE_TALKBACK; i++) typeNames.add(getServerTypeName(res, i));
        SP_type.setAdapter(new ListAdapterText(this, typeNames));
        ArrayList<String> boardNames = new ArrayList<>();
        // These built-in names feed only SP_board2; SP_board is filled by setBoardList, which also
        // appends custom boards and the new-board entry.
        for (int i = 0; i < ClassArduinoBoardSettings.BOARD_NAMES.length; i++) boardNames.add(ClassArduinoBoardSettings.BOARD_NAMES[i]);
        // Final so the board listeners and OK share it; setBoardList refills this same list in
        // place and never replaces it.
        final ArrayList<Integer> boardIDs = new ArrayList<>();
        setBoardList(SP_board, boardIDs, record.boardID);
        SP_board2.setAdapter(new ListAdapterText(this, boardNames));
        ArrayList<String> protocolNames = new ArrayList<>();
        protocolNames.add(res.getString(R.string.servers_protocol_0));
        protocolNames.add(res.getString(R.string.servers_protocol_100));
        SP_protocol.setAdapter(new ListAdapterText(this, protocolNames));
        ArrayList<String> connectionTypeNames = new ArrayList<>();
        connectionTypeNames.add(res.getString(R.string.servers_connection_type_0));
        connectionTypeNames.add(res.getString(R.string.servers_connection_type_1));
        SP_connectionType.setAdapter(new ListAdapterText(this, connectionTypeNames));
        ArrayList<String> connectionModeNames = new ArrayList<>();
        connectionModeNames.add(res.getString(R.string.servers_connection_mode_0));
        connectionModeNames.add(res.getString(R.string.servers_connection_mode_1));
        SP_connectionMode.setAdapter(new ListAdapterText(this, connectionModeNames));

        // start values
        ET_name.setText(record.name);
        // A stored type outside 1 to 5 leaves the first entry selected, so saving such a record
        // stores it as Bluetooth.
        if (record.type >= SERVER_TYPE_BLUETOOTH && record.type <= SERVER_TYPE_TALKBACK) SP_type.setSelection(record.type - 1);
        CB_enabled.setChecked(record.status == 1);
        // The Bluetooth refresh is a double and is shown through ActivityMain's number format, the
        // same one the connect and disconnect values use.
        ET_refreshSec.setText(ActivityMain.doubleToString(record.bluetoothRefreshSec));
        ET_ip.setText(record.ip);
        ET_port.setText("" + record.port);
        ET_password.setText(record.password);
        ET_alternativeIP.setText(record.alternativeIP);
        ET_alternativePort.setText("" + record.alternativePort);
        // Only the CM library protocol maps to position 1; any other stored value shows and saves
        // as the plain library protocol.
        SP_protocol.setSelection(record.protocol == ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY ? 1 : 0);
        // Connection type and connection mode are two-way choices: a stored 1 selects position 1
        // and any other value position 0, which is what is saved back.
        SP_connectionType.setSelection(record.connectionType == 1 ? 1 : 0);
        CB_allowUserSelect.setChecked(record.allowUserSelect == 1);
        CB_confirmation.setChecked(record.confirmation == 1);
        SP_connectionMode.setSelection(record.connectionMode == 1 ? 1 : 0);
        ET_channel.setText(record.channel);
        ET_writeKey.setText(record.writeKey);
        ET_refreshTime.setText("" + record.refreshTime);
        CB_serveLan.setChecked(record.extraStatus == 1);
        // An out-of-range second board leaves the first entry selected; the saved value is then
        // that position.
        if (record.boardID2 >= 0 && record.boardID2 < boardNames.size()) SP_board2.setSelection(record.boardID2);
        ET_attemptsPin.setText("" + record.serverAtemptsPin);
        ET_connectionPin.setText("" + record.serverConnectionPin);
        ET_connectValue.setText(ActivityMain.doubleToString(record.serverConnectionValueConnect));
        ET_disconnectValue.setText(ActivityMain.doubleToString(record.serverConnectionValueDisconnect));

        // Sets the sections for the loaded type before the listener exists, so the form opens
        // already laid out.
        showTypeSettings(dialog, record.type);
        // Android also calls onItemSelected once for the initial selection after layout, so an
        // empty address can be filled for the loaded type when the form first opens.
        SP_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Undoes the position mapping of the type list.
                int type = position + 1;
                // an empty address gets the usual one of the new type (the phone: its own board too)
                if (ET_ip.getText().toString().trim().length() == 0) {
                    if (type == SERVER_TYPE_THINGSPEAK || type == SERVER_TYPE_TALKBACK) ET_ip.setText(ClassServerIoT.THINGSPEAK_URL);
                    else if (type == SERVER_TYPE_EMULATOR) {
                        // getLocalIpAddress gives "" without WiFi, which leaves the field empty
                        // and lets the next type change try again.
                        ET_ip.setText(getLocalIpAddress());
                        // ports below 1024 cannot be opened by an app
                        ET_port.setText("8000");
                        // Works as a board ID because setBoardList puts the built-in boards first
                        // with position equal to ID.
                        SP_board.setSelection(ClassArduinoBoardSettings.BOARD_PHONE);
                    }
                }
                // Runs after the defaults are written so the sections shown match the new type.
                showTypeSettings(dialog, type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TV_selectDevice.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_selectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBluetoothDevice(recordID, ET_ip, ET_name);
            }
        });

        // the entry after the boards opens the editor of a new custom board
        SP_board.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Remembers the last position that was a real board, so choosing the new-board entry
            // can jump back to it.
            int selected = SP_board.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions below boardIDs.size() are boards; the one position after them is the
                // new-board entry.
                if (position < boardIDs.size()) {
                    selected = position;
                    // The edit link is offered only for custom boards, whose codes start at
                    // CUSTOM_BOARD_CODE_START; built-in boards cannot be edited.
                    TV_editBoard.setVisibility(boardIDs.get(position) >= ClassSelectorPinMap.CUSTOM_BOARD_CODE_START ? View.VISIBLE : View.GONE);
                    return;
                }
                // Going back first keeps the new-board entry from staying selected, so OK never
                // reads boardIDs at a position past its end.
                SP_board.setSelection(selected);
                // A null board opens the editor empty; when a board is saved, setBoardList
                // rebuilds the list and selects its code.
                new ClassSelectorPinMap(ActivityServers.this, null, new ClassSelectorPinMap.callbackInterface() {
                    @Override
                    public void onSelect(ClassSelectorPinMap.ClassPinMapOfBoard board) {
                        setBoardList(SP_board, boardIDs, board.boardCode);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TV_editBoard.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_editBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is only visible on a custom board, so the selected position always has
                // an ID here.
                int boardID = boardIDs.get(SP_board.getSelectedItemPosition());
                new ClassSelectorPinMap(ActivityServers.this, ClassSelectorPinMap.getBoard(ActivityServers.this, boardID), new ClassSelectorPinMap.callbackInterface() {
                    @Override
                    public void onSelect(ClassSelectorPinMap.ClassPinMapOfBoard board) {
                        setBoardList(SP_board, boardIDs, board.boardCode);
                    }
                });
            }
        });

        TV_memories.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_memories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemoriesDialog();
            }
        });

        TV_sensors.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_sensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSensorsDialog();
            }
        });

        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Only a stored record can be deleted; a new form hides the button.
        if (recordID > 0) {
            IV_delete.setOnTouchListener(PublicVoids.imageViewTouchListener);
            IV_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(oldRecord, dialog);
                }
            });
        } else IV_delete.setVisibility(View.GONE);

        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank name stops the save with a toast and leaves the form open with
                // its edits.
                String name = ET_name.getText().toString().trim();
                if (name.length() == 0) {
                    Toast toast = Toast.makeText(ActivityServers.this, res.getString(R.string.servers_no_name), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The fallback values given to the PublicVoids readers below match the defaults of
                // the empty form: port and alternative port 80, refresh time 15000, refresh 1,
                // pins -1, connect value 1 and disconnect value 2.
                int type = SP_type.getSelectedItemPosition() + 1;
                int status = CB_enabled.isChecked() ? 1 : 0;
                // Safe to index because the board listener never leaves the new-board entry
                // selected.
                int boardID = boardIDs.get(SP_board.getSelectedItemPosition());
                // Position 1 means the CM library protocol and anything else the plain library
                // protocol, the reverse of the mapping used when the form was filled.
                int protocol = SP_protocol.getSelectedItemPosition() == 1 ? ClassServer.PROTOCOL_VIRTUINO_CM_LIBRARY : ClassServer.PROTOCOL_VIRTUINO_LIBRARY;
                // One board choice serves both pin tables: boardID (protocol 0) and boardV5_ID (protocol 100).
                ClassServer newRecord = new ClassServer(recordID, type,
                        ET_ip.getText().toString().trim(),
                        PublicVoids.getIntFromEditText(ET_port, 80),
                        ET_password.getText().toString(),
                        name,
                        boardID,
                        PublicVoids.getIntFromEditText(ET_refreshTime, 15000),
                        status,
                        ET_channel.getText().toString().trim(),
                        ET_writeKey.getText().toString().trim(),
                        PublicVoids.getDoubleFromEditText(ET_refreshSec, 1),
                        CB_serveLan.isChecked() ? 1 : 0,
                        ET_alternativeIP.getText().toString().trim(),
                        PublicVoids.getIntFromEditText(ET_alternativePort, 80),
                        SP_board2.getSelectedItemPosition(),
                        PublicVoids.getIntFromEditText(ET_attemptsPin, -1),
                        PublicVoids.getIntFromEditText(ET_connectionPin, -1),
                        PublicVoids.getDoubleFromEditText(ET_connectValue, 1),
                        PublicVoids.getDoubleFromEditText(ET_disconnectValue, 2),
                        SP_connectionType.getSelectedItemPosition(),
                        CB_allowUserSelect.isChecked() ? 1 : 0,
                        SP_connectionMode.getSelectedItemPosition(),
                        oldRecord.closeDevice,
                        CB_confirmation.isChecked() ? 1 : 0,
                        protocol,
                        boardID);

                // recordID is -1 for a new record, so savedID only becomes positive when
                // insertServer returns the new row ID, cast from long to int.
                int savedID = recordID;
                if (recordID > 0) controller.updateServer(newRecord);
                else savedID = (int) controller.insertServer(newRecord);

                // The keyboard is hidden while the field that owns it is still attached, before
                // the dialog goes away.
                PublicVoids.hideKeyboard(ActivityServers.this, ET_name);
                dialog.dismiss();

                // A running server keeps the settings it was built with, so it is built again.
                if (savedID > 0 && ActivityMain.getServerByID(savedID) != null) {
                    // A server that was just disabled is only stopped; one that was not running is
                    // not started here even when enabled.
                    ActivityMain.disconnectServer(savedID);
                    if (status == 1) ActivityMain.connectServer(savedID);
                }
                // Pin settings of the record can change on any save, so the connection pins are
                // read again whatever was edited.
                ActivityMain.reloadServerConnectionPins();
                // Rebuilding the list also shows the new running state after the restart above.
                loadServersList();
            }
        });

        dialog.show();
    }

    /**
     * SP_board lists the built-in boards (position = id), then the custom boards of
     * ClassDatabaseBoards (id = boardCode, see ClassSelectorPinMap), then the entry that opens the
     * editor of a new custom board; boardIDs gets the id of each board position. Selects boardID.
     */
    private void setBoardList(Spinner SP_board, ArrayList<Integer> boardIDs, int boardID) {
        ArrayList<String> names = new ArrayList<>();
        // Cleared in place because the form's listeners hold this exact list; a new list would
        // leave them reading old IDs.
        boardIDs.clear();
        for (int i = 0; i < ClassArduinoBoardSettings.BOARD_NAMES.length; i++) {
            boardIDs.add(i);
            names.add(ClassArduinoBoardSettings.BOARD_NAMES[i]);
        }
        // Example: with N built-in boards and two custom boards, positions 0 to N-1 hold IDs 0 to
        // N-1, positions N and N+1 hold the two board codes, and position N+2 is the new-board
        // entry, which gets no ID.
        for (ClassSelectorPinMap.ClassPinMapOfBoard board : new ClassDatabaseBoards(this, ClassDatabaseBoards.databaseFilename).getAllBoards(null)) {
            boardIDs.add(board.boardCode);
            names.add(board.boardName);
        }
        names.add(res.getString(R.string.boards_new_board));
        SP_board.setAdapter(new ListAdapterText(this, names));
        // An ID that is in neither part, such as a deleted custom board, leaves the first board
        // selected, which OK will then save.
        if (boardIDs.indexOf(boardID) >= 0) SP_board.setSelection(boardIDs.indexOf(boardID));
    }

    /**
     * Shows the sections and labels of the fields that the type uses.
     */
    private void showTypeSettings(Dialog dialog, int type) {
        // Every section's visibility is set on each call, so switching back and forth between
        // types leaves nothing from the previous type showing.
        setVisible(dialog, R.id.LL_refreshSec, type != SERVER_TYPE_TALKBACK);
        setVisible(dialog, R.id.LL_port, type == SERVER_TYPE_WEB || type == SERVER_TYPE_EMULATOR);
        setVisible(dialog, R.id.LL_lan, type == SERVER_TYPE_WEB);
        setVisible(dialog, R.id.LL_bluetooth, type == SERVER_TYPE_BLUETOOTH);
        setVisible(dialog, R.id.LL_iot, type == SERVER_TYPE_THINGSPEAK || type == SERVER_TYPE_TALKBACK);
        setVisible(dialog, R.id.LL_iotWrite, type == SERVER_TYPE_THINGSPEAK);
        setVisible(dialog, R.id.LL_emulator, type == SERVER_TYPE_EMULATOR);
        // A board choice is only shown for the types that talk to a board; the IoT types hide it
        // but still save whatever board is selected.
        setVisible(dialog, R.id.LL_board, type == SERVER_TYPE_BLUETOOTH || type == SERVER_TYPE_WEB || type == SERVER_TYPE_EMULATOR);

        TextView TV_ipLabel = (TextView) dialog.findViewById(R.id.TV_ipLabel);
        // The address field is shared by all types, so only its label changes: Bluetooth address,
        // the phone's own address, IoT address or network address.
        if (type == SERVER_TYPE_BLUETOOTH) TV_ipLabel.setText(res.getString(R.string.servers_ip_bluetooth));
        else if (type == SERVER_TYPE_EMULATOR) TV_ipLabel.setText(res.getString(R.string.servers_ip_emulator));
        else if (type == SERVER_TYPE_THINGSPEAK || type == SERVER_TYPE_TALKBACK) TV_ipLabel.setText(res.getString(R.string.servers_ip_iot));
        else TV_ipLabel.setText(res.getString(R.string.servers_ip));

        TextView TV_passwordLabel = (TextView) dialog.findViewById(R.id.TV_passwordLabel);
        if (type == SERVER_TYPE_THINGSPEAK) TV_passwordLabel.setText(res.getString(R.string.servers_password_iot));
        else if (type == SERVER_TYPE_TALKBACK) TV_passwordLabel.setText(res.getString(R.string.servers_password_talkback));
        else TV_passwordLabel.setText(res.getString(R.string.servers_password));

        TextView TV_channelLabel = (TextView) dialog.findViewById(R.id.TV_channelLabel);
        if (type == SERVER_TYPE_TALKBACK) TV_channelLabel.setText(res.getString(R.string.servers_channel_talkback));
        else TV_channelLabel.setText(res.getString(R.string.servers_channel));
    }

    /**
     * Assumes the view exists in the dialog layout; each ID passed from showTypeSettings must be
     * present in the form layout.
     */
    private void setVisible(Dialog dialog, int viewID, boolean visible) {
        dialog.findViewById(viewID).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The phone's address on the WiFi network, "" when it has none.
     */
    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return "";
        // A zero address means the phone has no address on a WiFi network, so an empty string is
        // returned instead of 0.0.0.0.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) return "";
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    //==================== Bluetooth device

    /**
     * Lets the user pick a paired device (switching Bluetooth on first if needed). The address and
     * name go into the form; a stored record gets them at once.
     */
    private void selectBluetoothDevice(final int serverID, final EditText ET_ip, final EditText ET_name) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so there is nothing to pick.
        if (bluetoothAdapter == null) {
            PublicVoids.showToast(this, res.getString(R.string.servers_no_bluetooth));
            return;
        }
        if (bluetoothAdapter.isEnabled()) showBluetoothPairSelector(serverID, ET_ip, ET_name);
        else new ClassSelectorBluetoothEnable(this, bluetoothAdapter, new ClassSelectorBluetoothEnable.callbackInterface() {
            @Override
            public void onSelect(boolean ok) {
                if (ok) showBluetoothPairSelector(serverID, ET_ip, ET_name);
            }
        });
    }

    private void showBluetoothPairSelector(final int serverID, final EditText ET_ip, final EditText ET_name) {
        new ClassSelectorBluetoothPair(this, new ClassSelectorBluetoothPair.callbackInterface() {
            @Override
            public void onSelect(BluetoothDevice device) {
                String address = device.getAddress();
                String name = device.getName();
                ET_ip.setText(address);
                // A device without a name keeps whatever name the form already has.
                if (name != null && name.length() > 0) ET_name.setText(name);
                // The stored record is updated at once, so the picked address stays saved even if
                // the form is then closed with back.
                if (serverID > 0) controller.updateServerBluetoothUserSettings(serverID, ET_name.getText().toString().trim(), address);
            }
        });
    }

    //==================== delete

    /**
     * Asks what happens to the widgets bound to the server, then deletes the record.
     */
    private void showDeleteDialog(final ClassServer record, final Dialog formDialog) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server_delete);
        TextView TV_intro = (TextView) dialog.findViewById(R.id.TV_intro);
        TextView TV_deleteKeepWidgets = (TextView) dialog.findViewById(R.id.TV_deleteKeepWidgets);
        TextView TV_deleteWithWidgets = (TextView) dialog.findViewById(R.id.TV_deleteWithWidgets);
        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);

        // The record name is put into the intro text, so the user sees which server is about to
        // go.
        TV_intro.setText(res.getString(R.string.servers_delete_intro, record.name));

        TV_deleteKeepWidgets.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_deleteKeepWidgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both dialogs close before deleting, since the form would otherwise keep showing
                // a record that no longer exists.
                formDialog.dismiss();
                deleteServer(record.ID, 0);
            }
        });

        TV_deleteWithWidgets.setOnTouchListener(PublicVoids.colorEffeTouchListener);
        TV_deleteWithWidgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                formDialog.dismiss();
                deleteServer(record.ID, 1);
            }
        });

        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * mode 0 keeps the bound widgets without a server, 1 deletes them.
     */
    public void deleteServer(int serverID, int mode) {
        // Order matters: the running server is stopped first, then ActivityMain handles the bound
        // widgets by mode, then the row is deleted, then pins and the list are reloaded without
        // it.
        if (ActivityMain.getServerByID(serverID) != null) ActivityMain.disconnectServer(serverID);
        ActivityMain.clearServer(serverID, mode);
        controller.deleteServer(serverID);
        ActivityMain.reloadServerConnectionPins();
        loadServersList();
    }

    //==================== memory start values (the phone as a board)

    private void showMemoriesDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server_memories);
        final ListView LV_memories = (ListView) dialog.findViewById(R.id.LV_memories);
        // The list is built before the listeners, which look items up in memoriesList by position.
        loadMemoriesList(LV_memories);

        LV_memories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // memoriesList and the rows are built in the same loop, so position picks the
                // memory shown in that row, stored or not.
                new ClassSelector_M_memory_info(ActivityServers.this, memoriesList.get(position), new ClassSelector_M_memory_info.callbackInterface() {
                    @Override
                    public void onChange(ClassStartingPinInfo memoryInfo) {
                        // The list is rebuilt after the save so the row shows the new value and
                        // memoriesList holds the row with its new ID.
                        controller.saveStartingPinInfo(memoryInfo);
                        loadMemoriesList(LV_memories);
                    }
                });
            }
        });

        // a long press clears a stored start value
        LV_memories.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ClassStartingPinInfo info = memoriesList.get(position);
                // A memory without a stored row has nothing to clear; returning true still
                // consumes the long press so no click follows it.
                if (info.ID_ <= 0) return true;
                new ClassSelectorYesNo(ActivityServers.this, res.getString(R.string.servers_memory_clear, "V" + info.memoryIndex), new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
                    @Override
                    public void onSelect(int selectorID) {
                        // Anything but OK leaves the stored value as it is.
                        if (selectorID != ClassSelectorYesNo.ID_OK) return;
                        controller.deleteStartingPinInfo(info.ID_);
                        loadMemoriesList(LV_memories);
                    }
                });
                return true;
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One check box per sensor of SENSOR_TYPES, checked when the project uses it; OK stores the
     * checked ones, enabled, as the project's sensors.
     */
    private void showSensorsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server_sensors);
        LinearLayout LL_sensors = (LinearLayout) dialog.findViewById(R.id.LL_sensors);
        // The names array has to list at least as many entries as SENSOR_TYPES, in the same order,
        // since index i is used for both.
        final String[] names = res.getStringArray(R.array.servers_sensor_names);
        final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
        ArrayList<ClassDeviceSensor> stored = controller.getAllProjectSensors(-1);
        for (int i = 0; i < SENSOR_TYPES.length; i++) {
            CheckBox CB_sensor = new CheckBox(this);
            CB_sensor.setText(names[i]);
            // A sensor shows checked when any stored sensor of its type is enabled; stored
            // disabled sensors leave it unchecked.
            for (ClassDeviceSensor sensor : stored)
                if (sensor.type == SENSOR_TYPES[i] && sensor.enable == 1) CB_sensor.setChecked(true);
            LL_sensors.addView(CB_sensor);
            checkBoxes.add(CB_sensor);
        }

        ImageView IV_OK = (ImageView) dialog.findViewById(R.id.IV_OK);
        IV_OK.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ClassDeviceSensor> list = new ArrayList<>();
                for (int i = 0; i < SENSOR_TYPES.length; i++)
                    if (checkBoxes.get(i).isChecked()) list.add(new ClassDeviceSensor(SENSOR_TYPES[i], 1, names[i]));
                controller.updateProjectSensors(list);
                dialog.dismiss();
            }
        });

        ImageView IV_back = (ImageView) dialog.findViewById(R.id.IV_back);
        IV_back.setOnTouchListener(PublicVoids.imageViewTouchListener);
        IV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One entry per V memory: the stored row, or a new one (ID_ -1) for a memory without a row.
     */
    private void loadMemoriesList(ListView LV_memories) {
        ArrayList<ClassStartingPinInfo> stored = controller.getAllStartingPinInfo();
        memoriesList = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();
        // Lists exactly numberOfAnalogMemoryValues entries, V0 upward; a stored row whose
        // memoryIndex is outside that range is not shown.
        for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++) {
            ClassStartingPinInfo info = null;
            // The first stored row with a matching index is used, so a second row for the same
            // memory is never shown.
            for (int j = 0; j < stored.size(); j++)
                if (stored.get(j).memoryIndex == i) {
                    info = stored.get(j);
                    break;
                }
            // An unsaved placeholder keeps the row count equal to the memory count, so positions
            // stay aligned with memoriesList.
            if (info == null) {
                info = new ClassStartingPinInfo();
                info.memoryIndex = i;
            }
            memoriesList.add(info);
            String row = "V" + i;
            // Example: memory 3 with nickname temp gives "V3  temp = " followed by the value;
            // without a nickname it is "V3 = " and the value.
            if (info.nicName.length() > 0) row += "  " + info.nicName;
            row += " = " + ActivityMain.doubleToString(info.value);
            rows.add(row);
        }
        LV_memories.setAdapter(new ListAdapterText(this, rows));
    }

    //==================== list adapter

    /**
     * One row per server record: the type's icon (normal when the server is running, else the
     * fault icon), the name, the type and the status.
     */
    static class ListAdapterServers extends BaseAdapter {
        private ArrayList<ClassServer> listData;
        private LayoutInflater layoutInflater;
        private Resources res;

        public ListAdapterServers(Context context, ArrayList<ClassServer> listData) {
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
        public long getItemId(int position) {
            // The row position serves as the ID; callers get the record's own ID from getItem
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassServer item = listData.get(position);
            ViewHolder holder;
            // Rows are reused, so every field below is set on each bind, including clearing the
            // icon, to keep values from a previous record from showing.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.list_row_server, null);
                holder.IV_icon = (ImageView) convertView.findViewById(R.id.IV_icon);
                holder.TV_name = (TextView) convertView.findViewById(R.id.TV_name);
                holder.TV_type = (TextView) convertView.findViewById(R.id.TV_type);
                holder.TV_status = (TextView) convertView.findViewById(R.id.TV_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The running state is read from ActivityMain on each bind, so a list built earlier
            // shows current state only after it is rebuilt.
            boolean running = ActivityMain.getServerByID(item.ID) != null;
            // statusServerImagesIds holds one pair per type, indexed by type - 1; in each pair 0
            // is the running icon and 1 the other one.
            if (item.type >= 1 && item.type <= ClassServer.statusServerImagesIds.length)
                holder.IV_icon.setImageResource(ClassServer.statusServerImagesIds[item.type - 1][running ? 0 : 1]);
            else holder.IV_icon.setImageDrawable(null);
            holder.TV_name.setText(item.name);
            holder.TV_type.setText(getServerTypeName(res, item.type));
            String status = item.status == 1 ? res.getString(R.string.servers_status_enabled) : res.getString(R.string.servers_status_disabled);
            // The connected note is added after the enabled or disabled word, so a disabled record
            // that is still running shows both.
            if (running) status += ", " + res.getString(R.string.servers_status_connected);
            holder.TV_status.setText(status);
            return convertView;
        }

        /**
         * Holds a row's views in its tag so a reused row skips the findViewById lookups.
         */
        static class ViewHolder {
            ImageView IV_icon;
            TextView TV_name, TV_type, TV_status;
        }
    }
}
