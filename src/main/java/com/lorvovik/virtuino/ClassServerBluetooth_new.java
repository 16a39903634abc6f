/*
 * Manages a Bluetooth serial (SPP) link to a board for a ClassServer: it finds a paired device by
 * address or name, opens an RFCOMM socket on a connect thread, then hands the socket to a
 * reader/writer thread. The reader splits the incoming byte stream into framed commands and posts
 * each to a Handler, which matches replies against the last written command and the shared
 * commandsBufferList. serverTick drives everything: it starts a connection when none exists,
 * refills the buffer with info requests at the refresh interval, and calls send, which writes one
 * command and retries it until acknowledged or out of attempts. The flags connectionInActive,
 * responseInActive and waitForResponse, together with lastSentCommand and sendTries, are shared
 * across these paths, and clear() tears the whole link down and resets them.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

public class ClassServerBluetooth_new extends ClassServer{
    //-------------------------------------------------------------------------------
    private BluetoothDevice bluetoothDevice;
    /**
     * Shared with ConnectThread, whose constructor creates the socket here; clear() closes it.
     */
    private BluetoothSocket bluetoothSocket = null;
    /**
     * Non-null means a link is up; serverTick and send treat null as "not connected" and start a
     * connection instead of writing.
     */
    private ConnectedThread mConnectedThread;
    private ConnectThread connectTread;
    /**
     * Holds received text that has no end char yet, carried across reads until a full frame
     * arrives.
     */
    private String inString;
    private String bluetoothCommand;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Guards against starting a second connection; it is set when an attempt begins and stays true
     * while connected, and only failure paths, the pairing picker and clear() reset it.
     */
    private boolean connectionInActive = false;
    /**
     * Counts writes of the current lastSentCommand; send drops the command once this reaches
     * bluetoothCommunicationAttempts.
     */
    public int sendTries = 0;
    /**
     * Earliest time the next full info request (mode 0) may be queued; serverTick pushes it 5000
     * ms ahead each time.
     */
    private long lastAllIOsInfoTime = 0;
    /**
     * Maximum writes per unacknowledged command: 1 when confirmation is 0, otherwise 3 (see
     * settingsChanged).
     */
    private int bluetoothCommunicationAttempts = 3;

    public ClassServerBluetooth_new(int ID_, int type_, String ip_, int port_, String password_, String name_, int boardID_, int refreshtime_, int status_, String channel_, String writeKey_ , double refreshTimeBluetooth_, int extraStatus_,
                                    String alternativeServer_, int alternativePort_, int alternativeBoardID_ ,
                                    int connectionAttemptsPinNum_,
                                    int disconnectionPinNum_,
                                    double disconnectionPinValueConnect_,
                                    double disconnectionPinValueDisconnect_,
                                    int connectionType_,
                                    int allowUserSelect_,
                                    int connectionMode_,
                                    int closeDevice_,
                                    int confirmation_,
                                    int serverProtocol_,
                                    int v5Id_) {

        super(ID_, type_, ip_, port_, password_, name_, boardID_, refreshtime_, status_, channel_, writeKey_,  refreshTimeBluetooth_, extraStatus_ , alternativeServer_, alternativePort_, alternativeBoardID_,
                connectionAttemptsPinNum_,disconnectionPinNum_,disconnectionPinValueConnect_, disconnectionPinValueDisconnect_,connectionType_,allowUserSelect_,
                connectionMode_, closeDevice_,confirmation_,serverProtocol_,v5Id_);

        // Field initializers have already run once super() returned, so this block just restates
        // the starting state; attempts stay at 3 regardless of confirmation until settingsChanged
        // runs.
        bluetoothAdapter = null;
        bluetoothSocket=null;
        connectionInActive=false;
        bluetoothCommand="";
        reconnectionAttempts=0;
        lastRefreshTickTime=0;
        waitForResponse=false;
        lastSentCommand="";
        sendTries=0;
        lastAllIOsInfoTime=0;
        bluetoothCommunicationAttempts=3;
        Log.e("ClassServerBluetooth","=====================================ClassServerBluetooth NEW");
    }



    /**
     * Receives frames posted by ConnectedThread (what == 0, obj is the framed text) on the looper
     * of the thread that built this object.
     */
    Handler bluetoothIn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String command = (String) msg.obj;
                if (command.contains("!")){ //report command
                    // A frame needs more than four chars to carry an id and value, e.g.
                    // "!A02=9875$".
                    if (command.length()>4){ //command OK, i received a response
                        // Board echoed a key that is queued with a different value: buffer
                        // "!V03=5$", reply "!V03=7$" gives prefix "!V03=", found but not equal, so
                        // this branch runs and the reply is not applied through
                        // checkArduinoCommand.
                        if (isCommandInBufferWithChanges(command)){
                            int separatorIndex=command.indexOf("=");
                            // When the echoed key matches the pending write, the write counts as
                            // acknowledged: it is removed from the buffer and retries stop.
                            if (isEqualToLastSentCommand(command.substring(0,separatorIndex))){
                                new android.os.Handler().postDelayed(
                                        clearServerOK, 50);
                                clearCommandFromBuffer(lastSentCommand);
                                lastSentCommand="";
                                waitForResponse=false;
                                sendTries=0;
                            }
                            // Moves straight on to the next queued command instead of waiting for
                            // the next tick.
                            serverTick();
                            return;
                        }
                        // checkArduinoCommand reports the value of its last parsed frame; false
                        // here leads to status icon 6 and the pending-write matching below.
                        if (checkArduinoCommand(command,true)==false){ //the server responce isn't a usual console message from server
                            setStatusIconImage(6);
                            errorResponses=0;
                            waitForResponse=false;
                            new android.os.Handler().postDelayed(
                                    clearServerOK, 100);
                            int separatorIndex=command.indexOf("=");
                            // A key needs at least two chars between "!" and "=", so "!A=5$" never
                            // matches a pending write.
                            boolean separatorOK=separatorIndex>2;
                            // Uses contains, not startsWith, so any pending command holding the
                            // reply's key text is treated as answered.
                            if (lastSentCommand.contains(command.substring(0,separatorIndex))&separatorOK){
                                waitForResponse=false;
                                clearCommandFromBuffer(lastSentCommand);
                                lastSentCommand="";
                                sendTries=0;
                            }
                            serverTick();
                        }
                        else{ //specific command for arduino board
                            // Replies that arrive while a write is pending count as errors; with
                            // nothing pending the error count resets.
                            if (lastSentCommand.length()>0) errorResponses++;
                            else {errorResponses=0;
                            }
                        }

                    }
                }else{
                    // Text without "!" is not a frame; it only counts as an error while a write
                    // awaits its reply.
                    if (lastSentCommand.length()>0) errorResponses++;//response doesn't include a command
                    else {errorResponses=0;
                    }
                }
            }
        }
    };
//----------------------------------------------------------------------------
    @Override
    public void setLastConnectionTime(){
        // The +10 ms shifts the reference point, so the 100 ms gates in send and serverTick open
        // about 110 ms after this call.
        lastConnectionTime= Calendar.getInstance().getTimeInMillis()+10;
    }

//----------------------------------------------------------------------------
    @Override
    public void settingsChanged() {
        super.settingsChanged();
        if (confirmation==0){
            // With confirmation off, each command is written once and dropped without retrying.
            bluetoothCommunicationAttempts=1;
        }else{
            bluetoothCommunicationAttempts=3;
        }
    }
//------------------------------------------------------------------------------------------
    @Override
    public  void send(){
        Log.e("dev_user","=========================send   sendTries="+sendTries+"      bluetoothCommunicationAttempts="+bluetoothCommunicationAttempts);
        // A write is still unacknowledged: either give up on it or resend it once its wait window
        // has passed.
        if (lastSentCommand.length()>0) {//there is a sent command
            boolean sendCommandAgain=true;
            // With 3 attempts the command is written at sendTries 1, 2 and 3; the next call sees 3
            // >= 3, drops it, and falls through to fetch the next command.
            if (sendTries>=bluetoothCommunicationAttempts){//max attempts
                if (ActivityMain.showErrorsLog()==false) {
                    errorStatus=0;
                }
                clearCommandFromBuffer(lastSentCommand);
                lastSentCommand="";
                sendTries=0;
                if (confirmation==1) setStatusIconImage(1);
            } else{
                // Within about 110 ms of the last write (lastConnectionTime is write time + 10) no
                // resend happens.
                if (System.currentTimeMillis()-lastConnectionTime<100) sendCommandAgain=false;
            }
            if (sendCommandAgain==false) return;
        } //there is a sent command
        // If lastSentCommand is still set here, this is a resend of the same text.
        String command=lastSentCommand;
        if (command.length()==0) { //get new command to send from buffer
            // Commands containing "?" leave the buffer as they are fetched; others stay at the
            // head until acknowledged or dropped.
            command=getFistCommandToSend();
            sendTries=0;
        }
        if (command.length()> 0) { //command is ready to send
            // No link: writing is skipped and a connection is started unless one is already in
            // progress.
            if (mConnectedThread!=null){
                setStatusIconImage(2);
                // Only commands without "?" are tracked for acknowledgement and retry.
                if (command.contains("?")==false){
                    lastSentCommand=command;
                    sendTries++;
                    // Without confirmation the sending icon is reset after 50 ms because no
                    // acknowledgement is awaited.
                    if (confirmation==0){
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                setStatusIconImage(0);
                            }
                        },50);
                    }
                }
                else {
                    // "?" commands are fire-and-forget, so nothing is left pending and the next
                    // send pulls the following buffer entry.
                    sendTries=0;
                    lastSentCommand="";
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            setStatusIconImage(0);
                        }
                    },50);
                }
                Log.e("error","----------------------------------- command to send="+command+"     sendTries="+sendTries);
                // The password is prefixed after logging, so the log line shows the bare command.
                command=password+command;
                // write() sets waitForResponse and refreshes lastConnectionTime, which opens the
                // wait windows used by send and serverTick.
                mConnectedThread.write(command); // Send Command
            } else{
                if (responseInActive==false && connectionInActive==false) connectToBluetooth();
            }
        }
    }
    //--------------------------------------------------------
    @Override
    public void resetRefreshDelay(){
        // Same arithmetic as setLastConnectionTime: the next send is held for about 110 ms from
        // now.
        lastConnectionTime=Calendar.getInstance().getTimeInMillis()+10;
}
//-----------------------------------------------------------------------------------------------------------
    private long lastRefreshTickTime=0;
    /**
     * Empty means nothing awaits a reply; otherwise holds the last written non-"?" command until
     * it is acknowledged, dropped after max tries, or the connection is cleared.
     */
    private String lastSentCommand="";
    @Override
    public  void serverTick() {
        // Without a reader thread the tick only tries to connect; both flags must be false so that
        // an attempt already running is not duplicated.
        if (mConnectedThread!=null) {
        } else{
            if (responseInActive==false && connectionInActive==false) connectToBluetooth();
            return;
        }
        Log.e("dev_user","====>>===waitForResponse="+waitForResponse);
        long timeNow=System.currentTimeMillis();
        // While waiting, ticks are skipped until 100 ms past lastConnectionTime; after that the
        // wait is abandoned without counting an error.
        if (waitForResponse) {
            if (timeNow<lastConnectionTime+100) {
                return;
            }else{
                waitForResponse=false;
            }
        }
            if (commandsBufferList.size()==0 ) {
               // Refills at most every bluetoothRefreshSec seconds, e.g. 0.5 gives 500 ms between
               // refills.
               if (timeNow<lastRefreshTickTime+bluetoothRefreshSec*1000) return;
                // Mode 0 (full info) is queued when its 5 s window has passed, mode 1 otherwise;
                // with a 0.5 s refresh that is one mode 0 refill followed by about nine mode 1
                // refills.
                if (timeNow>lastAllIOsInfoTime){
                    ActivityMain.addInfoCommandsToServerBuffer(this,0); //full info request, at most every 5 seconds

                    lastAllIOsInfoTime=timeNow+5000;
                }else{
                    ActivityMain.addInfoCommandsToServerBuffer(this,1);
                }
                lastRefreshTickTime=timeNow;
            }
        Log.e("dev_user","====>>===commandsBufferList.size="+commandsBufferList.size());

            // send runs only when the buffer holds something; a pending lastSentCommand alone does
            // not trigger a resend here.
            if (commandsBufferList.size()>0) {
                send();
            }



    }
//--------------------------------------------------------
    public String getFistCommandToSend(){
        // Returns "" on an empty buffer, which send reads as "nothing to send".
        if (commandsBufferList.size()>0) {
            String fistCommand= commandsBufferList.get(0);
            if (fistCommand.contains("?")) {
                commandsBufferList.remove(0);
            }
           return  fistCommand;
        }else return "";
    }
    /**
     * Returns true only if the first buffered non-"?" command containing the reply's key prefix
     * (e.g. "!A03=") differs from the reply, ignoring case; a short reply, one with "=" before
     * index 2, an identical match or no match all give false.
     */
    private boolean isCommandInBufferWithChanges(String command){
        if (command.length()<5) return false;
        int separatorIndex=command.indexOf("=");
        if (separatorIndex<2) return false; //command in error!
        String commandStartPast= command.substring(0,separatorIndex)+"=";
        for (int i=0; i<commandsBufferList.size();i++){
            String sCommand = commandsBufferList.get(i);
            if (sCommand.contains("?")) continue; //skip this command
            if (sCommand.contains(commandStartPast)){
                if (command.equalsIgnoreCase(sCommand))  { //the received command is the same as the buffered one
                    return false;
                }
                else return true;
            }

        }
        return false;
    }
//---------------------------------------------------------------------------------Check Arduino Command
@Override
boolean checkArduinoCommand(String command , boolean isOK) {//string example !A02=9875$
    boolean  return_=false;
    while (command.indexOf(ActivityMain.COMMAND_START_CHAR) >= 0) { // found start char
        return_=true;
        int startCharIndex=command.indexOf(ActivityMain.COMMAND_START_CHAR);
        int endCharIndex=command.indexOf(ActivityMain.COMMAND_END_CHAR);
        // For "!A02=9875$": start 0, end 9, Com "A02=9875", type 'A', id "02" parsed to 2, value
        // "9875"; frames with four or fewer chars between the markers, or an end char before the
        // start char, are skipped.
        if ((endCharIndex>0)&(endCharIndex-startCharIndex>4)) {  //found end char
            String Com = command.substring(startCharIndex + 1,  endCharIndex);
            char c0 = Com.charAt(0);
            String ValueString;
            String ioIdString;
            int ioId = -1;
            boolean error=false;
            int equalIndex=Com.indexOf('=');
            if (equalIndex>=2){
                ioIdString = Com.substring(1, equalIndex);
                try {
                    ioId = Integer.parseInt(ioIdString);
                } catch (NumberFormatException numberFormatException) {
                    error=true;
                }
            } else{
                error=true;
            }
            // A negative id such as "-1" is rejected along with parse failures and a missing or
            // early "=".
            if (ioId<0) {
                error=true;
            }
            ValueString=Com.substring(equalIndex+1);
            if (error==false) {
                return_=checkArduinoOneCommand(c0,ioId,ValueString,isOK);
            }
        }else return_=true;
        // Without an end char the rest cannot hold a full frame, so parsing stops instead of
        // looping forever.
        if (endCharIndex<=0) break; //no end char, stop checking
        // Drops everything through the current end char so the next pass finds the following
        // frame.
        command=command.substring(endCharIndex+1);
    } // loop while
    return return_;
}
//---------------------------------------------------------------------------------


    @Override
    public  void clearCommandFromBuffer(String commandStartPast){
        // Texts shorter than 5 chars are ignored, which matters because every string contains "",
        // so lastSentCommand = "" would otherwise empty the whole buffer.
        if (commandStartPast.length()<5) return;
        for (int i=0; i<commandsBufferList.size();i++){
            if (commandsBufferList.get(i).contains(commandStartPast)){
                // i-- keeps the index on the element that slid into the removed slot, so adjacent
                // matches are all removed.
                commandsBufferList.remove(i--);
            }
        }
    }

//----------------------------------------------------------------------------------------------
    public String getAddressFromPairName(BluetoothAdapter bluetoothAdapter,String name) {
        // Returns the address of the first bonded device whose name matches ignoring case, or ""
        // when none does.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName().equalsIgnoreCase(name)) {
                    return device.getAddress(); //matching device found, return the address
                }
            }
        }
        //no found device has a matching name
        return "";
    }
    public boolean isAddressInPairList(BluetoothAdapter bluetoothAdapter,String address) {
        // Only bonded devices are accepted, so a stored address for an unpaired device yields no
        // connection.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equalsIgnoreCase(address)) {
                    return true; //matching device found
                }
            }
        }
        return false;
    }
 //------------------------------------------------------------------------------------------------
  private int reconnectionAttempts=0;
    /**
     * Set when a write starts; cleared by an acknowledging reply, the 100 ms timeout in
     * serverTick, a write failure, cancel or clear.
     */
    private boolean waitForResponse=false;
    private void connectToBluetooth() {
        connectionInActive=true;
        // With a limit of 3, calls 1 to 3 increment and connect; the fourth returns here, leaving
        // connectionInActive true so serverTick and send stop calling this until clear() resets
        // it. A limit of 99 keeps connecting without counting further.
        if (reconnectionAttempts>= ActivityMain.moreSettings.bluetoothConnectionAttempts) {
            if (ActivityMain.moreSettings.bluetoothConnectionAttempts!=99) return; //99 means unlimited attempts
        }
        else reconnectionAttempts++;

            // clear() drops any old thread and socket and empties the command buffer, but it also
            // resets connectionInActive, so the flag is set again right after.
            clear();
        connectionInActive=true;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means the device has no Bluetooth; the flag is released so later ticks may
        // try again.
        if (bluetoothAdapter == null) {
            connectionInActive=false;
            return;
        }

            // When Bluetooth is off the user is asked to enable it; connecting continues only if
            // they accept, otherwise connectionInActive stays true.
            if (bluetoothAdapter.isEnabled() == false) {
                new ClassSelectorBluetoothEnable(ActivityMain.appContext, bluetoothAdapter, selected -> {
                    if (selected) connectToBluetooth2();
                });
            } else{
                connectToBluetooth2();
            }

    }
    private void  connectToBluetooth2() {
        String address="";
        // connectionType 0 uses ip as a MAC address and requires it to be paired; 1 looks up the
        // address by device name; any other value leaves the address empty.
        if (connectionType==0) {
            if (isAddressInPairList(bluetoothAdapter, ip)) {
                address = ip;
            }
        }else if (connectionType==1){
            address = getAddressFromPairName(bluetoothAdapter,name);
        }

        if (address.length() > 0) {
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            // Both branches build a fresh ConnectThread, whose constructor creates a new socket
            // into bluetoothSocket; a running one is interrupted first.
            if ((connectTread == null) || (connectTread.isInterrupted()==true)) {
                connectTread = new ConnectThread(bluetoothDevice);
            }
            else {
                connectTread.interrupt();
                connectTread = new ConnectThread(bluetoothDevice);
            }
            if (connectTread.getState() == Thread.State.NEW) {
                connectTread.start();
            }
        }
        else{
            // No usable paired device: if allowed, a picker lets the user choose one, and its
            // address and name are stored and saved through the controller; clearing the flag lets
            // the next tick connect to it.
            if (allowUserSelect==1){
                new ClassSelectorBluetoothPair(ActivityMain.appContext, new ClassSelectorBluetoothPair.callbackInterface() {
                    @Override
                    public void onSelect(BluetoothDevice device) {
                        if (device!=null){

                            ip=device.getAddress();
                            name=device.getName();
                            controller.updateServerBluetoothUserSettings(ID,name,ip);
                            connectionInActive=false;
                        }
                    }
                });
            }
        }
    }
//-----------------------------------------------------------------
    public void  clear(){ //clear the bluetooth buffer and disconnect from bluetooth
        if (mConnectedThread!=null){
            // Tells the board the app is disconnecting, the counterpart of "!C00=1$" sent after
            // connecting.
            mConnectedThread.write("!C00=0$");
            mConnectedThread.interrupt();
            // interrupt() does not break a blocking read; closing the streams does, which ends the
            // reader loop, and because mConnectedThread is nulled next, that loop's final clear()
            // call is skipped.
            mConnectedThread.cancel();
            mConnectedThread = null;
            Toast.makeText(ActivityMain.appContext,ActivityMain.appContext.getResources().getString(R.string.public_disconnected), Toast.LENGTH_SHORT).show();
        }
        if (connectTread!=null) {
            // isCanceled is set only on a live connect thread, so a connect() that returns later
            // does not start a reader; its cancel() then returns early and the socket is closed
            // below instead.
            if (connectTread.isAlive()){
                connectTread.interrupt();
                connectTread.isCanceled=true;
            }
            connectTread.cancel();
        }
        try {
            if (bluetoothSocket != null) {
               if (bluetoothAdapter.isDiscovering()){
                   bluetoothAdapter.cancelDiscovery();
               }
                bluetoothSocket.close();
            }
        } catch (IOException e2) {
        }
        bluetoothSocket=null;
        bluetoothDevice=null;
        // Queued commands are dropped with the link, so a reconnect starts from an empty buffer.
        commandsBufferList.clear();
        setStatusIconImage(1);
        waitForResponse=false;
        connectionInActive=false;
        // With both flags false, the next serverTick or send may start a new connection.
        responseInActive=false;

    }
    @Override
    public  void disconnect(int server_criticalError){
        // Teardown runs 500 ms later on the caller's looper, which leaves time for anything
        // already queued there to run before the link closes.
        super.disconnect( server_criticalError);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                clear();
            }
        }, 500);


    }


//-----------------------------------------------------------------------------------
    boolean isEqualToLastSentCommand(String commandStartPast){
        // With nothing pending (fewer than 5 chars, including ""), any echoed key counts as a
        // match; clearCommandFromBuffer then ignores the short text, so only the wait flags reset.
        if (lastSentCommand.length()<5) return true;
        int separatorIndex=lastSentCommand.indexOf("=");
        if (separatorIndex<2) return false; //command in error!
        if(lastSentCommand.startsWith(commandStartPast)) return true;
        return false;

    }

//------------------------------------------------------------------------------------------------
    class ConnectThread extends Thread {
        /**
         * Standard Serial Port Profile UUID used by serial Bluetooth modules.
         */
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); // SPP UUID service
        /**
         * Collects failure messages from socket creation and connecting for the error log.
         */
        String error="";
     /**
      * Set by clear() so that a connect finishing after teardown neither installs a reader nor
      * reports an error.
      */
     public boolean isCanceled=false;

        public ConnectThread(BluetoothDevice bluetoothDevice) {
            try {
                // The connecting toast shows only on the first attempt of a series, not on every
                // retry.
                if (reconnectionAttempts==1) PublicVoids.showToast(ActivityMain.appContext, res.getString(R.string.bluetooth_connecting)+" "+bluetoothDevice.getName());
                // Creates the socket on the calling thread; on failure the socket stays null and
                // run() reports the saved message.
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);

            } catch (IOException e) {
                error=e.getMessage();
                bluetoothSocket = null;
            }
        }

        public void run() {
            if (bluetoothSocket==null) {
                cancelWithErrorMessage(error);
                connectionInActive=false;
                return;
            }
            // Marks a connection as running, so serverTick and send do not start another while
            // connect() blocks.
            responseInActive=true;
           ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                     public void run() {
                         setStatusIconImage(2);
                     }
           });

            // Cancel discovery because it will slow down the connection
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            try {
                if (bluetoothSocket!=null) {
                    // Blocks until the link is up or fails with IOException.
                    bluetoothSocket.connect();
                    if (isCanceled){
                        connectionInActive=false;
                        return;
                    }
                    // The reader/writer takes over the same socket that was just connected.
                    mConnectedThread = new ConnectedThread(bluetoothSocket);
                    if (mConnectedThread != null) {
                        mConnectedThread.start();
                    } else {
                        cancelWithErrorMessage(error);
                    }
                    responseInActive=false;
                    // Success resets the attempt counter; the attempts pin, if set (>= 0), is told
                    // 0.
                    reconnectionAttempts=0;
                    if (serverAtemptsPin >=0) informDisconnectPin(reconnectionAttempts);
                    ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                        public void run() {
                            setStatusIconImage(0);
                        }
                    });
                    mConnectedThread.write("!C00=1$"); //inform arduino app about the connection
                    // Stays true while connected so no new attempt starts; clear() releases it.
                    connectionInActive=true;
                } else{
                    cancelWithErrorMessage("");
                    connectionInActive=false;
                    return;
                }
            } catch (IOException connectException) {
                Log.e("ClassServer Bluetooth", "connect failed");
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                // A connect failure caused by clear() closing the socket is not reported.
                if (isCanceled) return;
                if (error.length()>0) error=error+"\n";
                error=error+ connectException.getMessage();
                // Unable to connect; close the socket and get out
                try {
                    if (bluetoothSocket!=null) bluetoothSocket.close();
                } catch (IOException closeException) {
                    if (error.length()>0) error=error+"\n";
                    error=error+ connectException.getMessage();
                }
                cancelWithErrorMessage(error);
                connectionInActive=false;
            }
        }
       /**
        * Shared failure path: closes the socket, logs the error if enabled, releases both flags so
        * a later tick can retry within the attempt limit, and reports the attempt count to the
        * attempts pin.
        */
       public void  cancelWithErrorMessage(String error){
            if (isCanceled) return;
           try {
               if (bluetoothSocket != null) {
                   bluetoothSocket.close();
               }
           } catch (IOException err) {
           }
           if (ActivityMain.showErrorsLog()){
               errorStatus=3;
               // Only the first attempt of a series adds a timestamped entry, so retries do not
               // flood errorsBuffer.
               if (reconnectionAttempts==1) {
                   long timeNow=System.currentTimeMillis();
                   String newError = "\nTime:" + ActivityMain.TheDateFormat.format(timeNow) + " " + ActivityMain.timeWithSecsFormat.format(timeNow);
                   newError = newError + "\n " + res.getString(R.string.bluetooth_mesage2) + "\n" + error + "\n";
                   errorsBuffer = errorsBuffer + newError;
               }
           } else{
               errorStatus=0;
           }
           connectionInActive=false;
           responseInActive=false;
           ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
               public void run() {
                   setStatusIconImage(1);
               }
           });
           if (serverAtemptsPin>=0) informDisconnectPin(reconnectionAttempts);
        }
        public void cancel() {
          // After clear() has marked it canceled this does nothing, and clear() closes the socket
          // itself.
          if (isCanceled) return;
            try {
                if (bluetoothSocket != null) {
                    bluetoothSocket.close();
                }
            } catch (IOException err) {
            }
        }
    }



    private class ConnectedThread extends Thread {
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private BluetoothSocket mmSocket = null;

        /**
         * Runs on ConnectThread; if getting the streams fails, they stay null.
         */
        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects
            try {
                if (socket != null) {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                }
            } catch (IOException err) {
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            // Drops partial text left from a previous link so it cannot join the new stream.
            inString="";
            responseInActive=false;
        }

        /**
         * Reads until end of stream or an IOException, posting each complete frame to bluetoothIn;
         * on exit it triggers clear() on the UI thread.
         */
        public void run() {
            byte[] buffer;  // buffer store for the stream
            int bytes; // bytes returned from read()
            //Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Read from the InputStream
                    buffer = new byte[1024];
                    bytes = mmInStream.read(buffer);        // Get number of bytes and message in "buffer"
                    // -1 means the remote side closed the stream.
                    if (bytes < 0) break;                   // the board hung up
                    // Decodes with the platform default charset, so a multi-byte char split across
                    // reads can be garbled.
                    String readMessage = new String(buffer, 0, bytes);
                    inString=inString+readMessage;
                    int truncateIndex=inString.indexOf(ActivityMain.COMMAND_END_CHAR);
                    // Each pass takes the first start char before the first end char as a frame;
                    // text before the start char, or an end char with no start before it, is
                    // discarded.
                    while (truncateIndex>=0) {//if there is a complete command
                        int startIndex=inString.indexOf(ActivityMain.COMMAND_START_CHAR);
                        if (startIndex>=0 && startIndex<truncateIndex){
                            bluetoothCommand=inString.substring(startIndex,truncateIndex+1);
                            int equalsIndex=bluetoothCommand.indexOf("=");
                            if (equalsIndex>2) {
                                String commandNumberS = bluetoothCommand.substring(2,equalsIndex); //get command number e.g.  !A3=78 result = 3
                                // Pads one-digit ids: "!A3=78$" gives commandNumberS "3", and
                                // replaceFirst turns the first "3" (at index 2) into "03",
                                // producing "!A03=78$".
                                if (commandNumberS.length()<2) { //add 0 in front of one digit e.g. 3 equals 03
                                    bluetoothCommand=bluetoothCommand.replaceFirst(commandNumberS,"0"+commandNumberS);//replace 3 with 03
                                }
                            }
                            bluetoothIn.obtainMessage(0, bytes, -1, bluetoothCommand).sendToTarget();
                        }
                        // Removes everything through the end char, whether or not a frame was
                        // posted, so the loop advances.
                        truncateIndex++;
                        if (truncateIndex<inString.length()) {
                            inString = inString.substring(truncateIndex);
                        }
                        else inString="";
                        if (bluetoothCommand!=null){
                            Log.e("error","----#####-Received bluetooth Command: "+bluetoothCommand);
                        }
                        truncateIndex=inString.indexOf(ActivityMain.COMMAND_END_CHAR);
                        bluetoothCommand="";
                    }
                } catch (IOException e) {
                    break;
                } catch (StringIndexOutOfBoundsException e2) {
                }
            }
            ((Activity) ActivityMain.appContext).runOnUiThread(() -> { if (mConnectedThread == ConnectedThread.this) clear(); });
        }

        /* Call this from the main activity to send data to the remote device */
        public void write(String input) {
            // Called from the UI side and from ConnectThread for "!C00=1$"; bytes use the platform
            // default charset.
            byte[] bytes = input.getBytes();           //converts entered String into bytes
            try {
                // Set before writing so a reply that arrives quickly finds the wait already in
                // place.
                waitForResponse=true;
                mmOutStream.write(bytes);
                lastConnectionTime= Calendar.getInstance().getTimeInMillis()+10;
            } catch (IOException e) {
                waitForResponse=false;
                // A failed write closes the socket, which makes the read loop exit and run
                // clear().
                try { if (mmSocket != null) mmSocket.close(); } catch (IOException err) { }
            }
        }

        /**
         * Closing the input stream unblocks read() in run(); each close is attempted independently
         * so one failure does not stop the others.
         */
        public void cancel() {
            if (mmInStream != null) {
                try {
                    mmInStream.close();
                } catch (Exception e) {
                }
                mmInStream = null;
            }
            if (mmOutStream != null) {
                try {
                    mmOutStream.close();
                } catch (Exception e) {
                }
                mmOutStream = null;
            }
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
                mmSocket = null;
                waitForResponse=false;
            } catch (IOException err) {
            }
        }
    }
}
