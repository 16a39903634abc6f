/*
 * Keeps a Bluetooth serial link to one bonded device, chosen by stored address or by paired name,
 * sends its queued text commands one per tick, and turns the framed replies into command checks.
 * Control starts in serverTick or send: with no link, connectToBluetooth and connectToBluetooth2
 * pick the device and start a ConnectTread, which opens the RFCOMM socket and hands it to a
 * ConnectedThread. That reader splits incoming bytes into frames and posts each to the bluetoothIn
 * handler, which filters them and passes the rest to checkArduinoCommand. The shared socket, the
 * two thread references and the connectionInActive and responseInActive flags decide whether a
 * tick may start a new attempt, and clear() tears everything down and resets them.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth variant of ClassServer: it reuses the inherited command buffer, status icon and error
 * log, and adds the socket, the threads and echo suppression.
 */
public class ClassServerBluetoothMode1 extends ClassServer {
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothDevice bluetoothDevice;
    private BluetoothSocket bluetoothSocket = null;
    private ConnectTread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Set while a connection attempt or a live link is in progress; serverTick and send start a
     * new attempt only when this and responseInActive are both false.
     */
    private boolean connectionInActive = false;
    private String inString;
    private String bluetoothCommand = "";
    /**
     * Counts attempts since the last successful connect; it is reset to 0 only after the socket
     * connects.
     */
    private int reconnectionAttempts = 0;
    /**
     * Set by every write and cleared by cancel and clear.
     */
    private boolean waitForResponse = false;
    private long lastRefreshTickTime = 0;
    private long lastAllIOsInfoTime = 0;
    private int bluetoothCommunicationAttempts = 20;
    long lastRefreshTime = 0;
    /**
     * Recent outgoing pin keys, used to ignore a reply to our own write that arrives within
     * uncheckDelay.
     */
    private LastSendCommandList lastSendCommandList;
    /**
     * Window in milliseconds during which a reply for a pin we just wrote is treated as an echo
     * and skipped.
     */
    final int uncheckDelay=300;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that runs this
     * constructor, and frames posted by the reader thread are handled there.
     */
    Handler bluetoothIn;


    public ClassServerBluetoothMode1(int ID_, int ConnectionTypeID_, String IP_ADDRESS_, int PORT_, String SERVER_KEY_, String NAME_, int BOARDID_, int ReadDelay_, int STATUS_, String CHANNEL_, String WriteKey_, double BLE_ReadDelay, int extraStatus, String alternativeIP_, int alternativePort_, int BoardID2_, int ServerAtemptsPin, int serverConnectionPin_, double serverConnectionValueConnect_, double serverConnectionValueDisconnect_, int demoServerMode_, int allowUserSelect_, int connectionMode_, int closeDevice_, int confirmation_, int protocol_, int V5_ID_) {
        super(ID_, ConnectionTypeID_, IP_ADDRESS_, PORT_, SERVER_KEY_, NAME_, BOARDID_, ReadDelay_, STATUS_, CHANNEL_, WriteKey_, BLE_ReadDelay, extraStatus, alternativeIP_, alternativePort_, BoardID2_, ServerAtemptsPin, serverConnectionPin_, serverConnectionValueConnect_, serverConnectionValueDisconnect_, demoServerMode_, allowUserSelect_, connectionMode_, closeDevice_, confirmation_, protocol_, V5_ID_);
        lastSendCommandList = new LastSendCommandList();
        // receives the complete commands read by the connected thread
        bluetoothIn = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A frame must contain "!" and be longer than 4 characters. It is dropped when a
                // queued outgoing command for the same pin carries a different value, or when the
                // same pin key was sent less than uncheckDelay ago, so a device reply does not
                // overwrite a value that is about to be sent or was just sent.
                if (msg.what == 0) {
                    String receivedCommand = (String) msg.obj;
                    if (receivedCommand.contains("!") & receivedCommand.length() > 4) {
                        if (isCommandInBufferWithChanges(receivedCommand)) return;
                        if (lastSendCommandList.isInList(receivedCommand)) return;
                        checkArduinoCommand(receivedCommand, true);
                    }
                }
            }
        };
        Log.e("ClassServerBltMode1", "=====================================ClassServerBluetooth Mode1");
    }


    @Override
    public void setLastConnectionTime() {
        // Stores now plus 10 ms, the same value ConnectedThread.write records after each
        // successful write.
        super.lastConnectionTime = Calendar.getInstance().getTimeInMillis() + 10;
    }


    // sends the first buffered command to the device,
    // or starts a connection if no device is connected
    @Override
    public void send() {
        // This removes the command from the buffer even when no link exists, so a command taken
        // while disconnected is not sent later.
        String sendCommand = getFistCommandToSend();
        if (sendCommand.length() > 0) {
            if (this.mConnectedThread != null) {
                super.setStatusIconImage(2);  // set ANIMATE
                // Queries containing "=?" are not recorded, so their answers are never filtered as
                // echoes.
                if (sendCommand.indexOf("=?") == -1) lastSendCommandList.add(sendCommand);
                this.mConnectedThread.write(sendCommand);
                // The inherited clearServerOK runnable runs 100 ms after the write.
                Handler handler = new Handler();
                handler.postDelayed(clearServerOK, 100);
            } else if (super.responseInActive == false && connectionInActive == false) {
                this.connectToBluetooth();
            }
        }
    }


    // this tick runs very fast time to time to check if some command must send to device
    @Override
    public void serverTick() {
        // Without a reader thread there is no link, so a tick only tries to connect, unless an
        // attempt is already in progress.
        if (this.mConnectedThread == null) {
            if (super.responseInActive == false && connectionInActive == false) {
                this.connectToBluetooth();
            }
            return;
        }
        // Sends at most one buffered command per tick. Only when the buffer is empty and
        // bluetoothRefreshSec has passed are the info commands queued again; for example, 2.5
        // seconds gives a 2500 ms interval.
        if (this.commandsBufferList.size() > 0) this.send();  // send first command to device
        else if (System.currentTimeMillis() - this.lastRefreshTime > (long) (this.bluetoothRefreshSec * 1000)) {
            ActivityMain.addInfoCommandsToServerBuffer(this, 0);
            this.lastRefreshTime = System.currentTimeMillis();
        }
    }


    /**
     * Pops the head of commandsBufferList, or returns "" when the buffer is empty, which send
     * treats as nothing to do.
     */
    public String getFistCommandToSend() {
        if (this.commandsBufferList.size() > 0) {
            String comm = this.commandsBufferList.get(0);
            this.commandsBufferList.remove(0);
            return comm;
        } else return "";
    }


    /**
     * Walks every frame between COMMAND_START_CHAR and COMMAND_END_CHAR in the text. Each
     * well-formed frame goes to checkArduinoOneCommand, and the result is the status of the last
     * frame handled, or false when no start character is present.
     */
    @Override
    boolean checkArduinoCommand(String arduinoResponce, boolean receivedFromDevice) {

        boolean status = false;
        while (arduinoResponce.indexOf(ActivityMain.COMMAND_START_CHAR) >= 0) {
            int startCommandPosition = arduinoResponce.indexOf(ActivityMain.COMMAND_START_CHAR);
            int endCommandPosition = arduinoResponce.indexOf(ActivityMain.COMMAND_END_CHAR);
            status = true;
            // The end marker must lie more than 4 characters after the start marker, which leaves
            // room for a command letter, a pin and '='. Shorter or unterminated frames are skipped
            // with status true.
            if ((endCommandPosition > 0) & (endCommandPosition - startCommandPosition > 4)) {
                String commandStr = arduinoResponce.substring(startCommandPosition + 1, endCommandPosition);
                char commandChar = commandStr.charAt(0);
                String pinString = "";
                String valueString = "";
                int pin = -1;
                boolean commandError = true;
                int index = commandStr.indexOf('=');
                // Framed text "V12=3.5" gives commandChar 'V', pinString "12", pin 12 and
                // valueString "3.5". Text without '=' directly after at least one pin character,
                // or with a non-numeric or negative pin, is not dispatched.
                if ((index >= 2)) {
                    pinString = commandStr.substring(1, index);
                    try {
                        pin = Integer.parseInt(pinString);
                        commandError = false;
                    } catch (NumberFormatException e) {
                    }
                } else commandError = true;
                if (pin < 0) commandError = true;

                valueString = commandStr.substring(index + 1);

                if (!commandError) {  // check arduinoResponce command
                    status = checkArduinoOneCommand(commandChar, pin, valueString, receivedFromDevice);
                }
            } else {
                status = true;
            }
            // Drops the handled frame and loops over the remainder. Without an end marker the loop
            // stops, because the same start character would be found again.
            if (endCommandPosition > 0) {
                arduinoResponce = arduinoResponce.substring(endCommandPosition + 1);
            } else break;
        }
        return status;
    }


    @Override
    public void clearCommandFromBuffer(String command) {
        // Removes every buffered entry that contains the given text, scanning backward so removals
        // do not shift entries still to be checked. Text shorter than 5 characters is ignored so
        // that a short fragment cannot match many commands.
        if (command.length() < 5) return;
        for (int i = this.commandsBufferList.size() - 1; i >= 0; i--)
            if (this.commandsBufferList.get(i).contains(command)) this.commandsBufferList.remove(i);
    }




    /**
     * Returns the address of the first bonded device whose name equals the given name, ignoring
     * case, or "" when none matches.
     */
    public String getAddressFromPairName(BluetoothAdapter bluetoothAdapter,String name) {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                if(device.getName().equalsIgnoreCase(name)) return  device.getAddress();
            }
        }
        return "";
    }
    /**
     * True only when the address, compared without case, belongs to a currently bonded device.
     */
    public boolean isAddressInPairList(BluetoothAdapter bluetoothAdapter,String address) {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                if(device.getAddress().equalsIgnoreCase(address)) return true;
            }
        }
        return false;
    }

    /**
     * The flag is raised first so that ticks arriving during this method do not start a second
     * attempt.
     */
    private void connectToBluetooth() {
        this.connectionInActive = true;
        // When the limit in moreSettings is reached, the method returns with the flag still set,
        // so ticks stop retrying until something calls clear().
        if (this.reconnectionAttempts >= ActivityMain.moreSettings.bluetoothConnectionAttempts) return;
        this.reconnectionAttempts++;
        // clear() closes any earlier socket and threads but also resets connectionInActive, so the
        // flag has to be raised again right after it.
        clear();
        connectionInActive = true;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            connectionInActive = false;
            return;
        }

        // When the adapter is off, the user is asked to enable it, and the connection continues in
        // the callback only if they accept.
        if (!bluetoothAdapter.isEnabled()) {
            new ClassSelectorBluetoothEnable(ActivityMain.appContext, bluetoothAdapter, new ClassSelectorBluetoothEnable.callbackInterface() {
                @Override
                public void onSelect(boolean ok) {
                    if(ok){
                        connectToBluetooth2();
                    }
                }
            });
        }
        else{
            connectToBluetooth2();
        }

    }

    /**
     * Resolves the device address from the stored settings, then starts a fresh ConnectTread for
     * it; when nothing resolves, it may offer a paired-device picker instead.
     */
    private void connectToBluetooth2() {
        Log.e("ClassServerBluetooth","===============7 Bluetooth  enabled");
        String address = "";
        // connectionType 0 uses the address stored in ip, and it is accepted only if that device
        // is bonded.
        if (connectionType == 0) {  // address
            Log.e("ClassServerBluetooth","===============this.connectionType==0");
            if (isAddressInPairList(bluetoothAdapter, this.ip)) {
                Log.e("ClassServerBluetooth","===============isAddressInPairList=true");
                address=this.ip;
            }else
            {
                // The icon is set to gray after 2 seconds, whichever branch follows.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStatusIconImage(1);
                    }
                }, 2000);
                // A stored but unbonded address only produces an info dialog. An empty address
                // opens the picker instead.
                if(this.ip.length()!=0) {
                    PublicVoids.showInfoDialog(ActivityMain.appContext, this.name + "\n" + res.getString(R.string.bt_device_not_paired));
                    return;
                }
                Log.e("ClassServerBluetooth","===============isAddressInPairList=false");
                ClassSelectorBluetoothPair s=new ClassSelectorBluetoothPair(ActivityMain.appContext, new ClassSelectorBluetoothPair.callbackInterface() {
                    @Override
                    public void onSelect(BluetoothDevice device) {
                        if(device!=null){
                            ip=device.getAddress();
                            name=device.getName();
                            controller.updateServerBluetoothUserSettings(ID,name,ip);
                            // Choosing a device stores and persists its address and name and
                            // clears the flag, so the next tick connects with the new address.
                            connectionInActive = false;
                        }
                    }
                });
            }
        } else if (connectionType == 1) {
            // connectionType 1 looks the device up by its paired name and shows the resolved
            // address in a toast.
            address=getAddressFromPairName(bluetoothAdapter,this.name);
            PublicVoids.showToast(ActivityMain.appContext,"connectionType="+connectionType+" address="+address);
        }
        Log.e("ClassServerBluetooth","===============8 address="+address+"     address.length=");
        if (address.length() > 0) {
            Log.e("ClassServerBluetooth","===============address.length()>0");
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            // Any earlier connect thread is interrupted and replaced, so only the newest thread
            // owns bluetoothSocket.
            if (this.mConnectThread == null || this.mConnectThread.isInterrupted()) {
                this.mConnectThread = new ConnectTread(bluetoothDevice);
            } else {
                this.mConnectThread.interrupt();
                this.mConnectThread = new ConnectTread(bluetoothDevice);
            }
            // A thread object can be started once, so start is called only while it is still in
            // the NEW state.
            if (this.mConnectThread != null && this.mConnectThread.getState() == Thread.State.NEW) {
                this.mConnectThread.start();
            }
        }else{
            Log.e("ClassServerBluetooth","===============address.length()>0");
            // With no usable address, the picker is offered only when allowUserSelect is 1;
            // otherwise the attempt ends here.
            if(this.allowUserSelect==1) {
                ClassSelectorBluetoothPair s = new ClassSelectorBluetoothPair(ActivityMain.appContext, new ClassSelectorBluetoothPair.callbackInterface() {
                    @Override
                    public void onSelect(BluetoothDevice device) {
                        if(device!=null){
                            ip=device.getAddress();
                            name=device.getName();
                            controller.updateServerBluetoothUserSettings(ID,name,ip);
                            connectionInActive = false;
                        }
                    }
                });
            }
        }
    }


    /**
     * Tears down the link and resets all connection state, so the next tick may reconnect. The
     * device is told about the disconnect before the reader's streams are closed.
     */
    public void clear() {
        if (mConnectedThread != null) {
            //**********  send disconnect command to device
            mConnectedThread.write("!C00=0$");
            //************************************************
            this.mConnectedThread.interrupt();
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
            Toast.makeText(ActivityMain.appContext, ActivityMain.appContext.getResources().getString(R.string.public_disconnected), Toast.LENGTH_SHORT).show();
        }
        // Marking a running connect thread as canceled makes its run() drop the link if connect()
        // returns after this point, and also silences its error reporting.
        if (this.mConnectThread != null) {
            if(this.mConnectThread.isAlive()) {
                this.mConnectThread.interrupt();
                this.mConnectThread.isCanceled=true;
            }
            this.mConnectThread.cancel();
        }


        // Discovery is stopped before the shared socket is closed.
        try {
            if (bluetoothSocket != null) {
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothSocket.close();
            }
        } catch (IOException e2) {
        }
        this.bluetoothSocket = null;
        this.bluetoothDevice = null;
        // Pending commands are discarded, the icon goes gray, and both in-progress flags are
        // cleared so serverTick can start a new attempt.
        this.commandsBufferList.clear();
        setStatusIconImage(1);
        waitForResponse = false;
        connectionInActive = false;
        super.responseInActive = false;
    }


    /**
     * Runs the base disconnect, then tears down the link 500 ms later.
     */
    @Override
    public void disconnect(final int delay) {

        super.disconnect(delay);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        }, 500);
    }


    // true if a pending command for the same pin in the buffer differs from the received one
    private boolean isCommandInBufferWithChanges(String command) {
        // Example: receiving "!V05=1$" gives the key "!V05=". If the buffer holds "!V05=0$", the
        // received frame differs and true is returned, so it is ignored. A queued query "!V05=?$"
        // has '?' right after '=' and is skipped. Only the first matching buffered entry is
        // compared.
        if (command.length() < 5) return false;
        int index = command.indexOf("=");
        if (index < 2) return false;
        String commandPart = command.substring(0, index) + "=";
        for (int i = 0; i < this.commandsBufferList.size(); i++) {
            String bufferCommand = this.commandsBufferList.get(i);
            if (bufferCommand.indexOf('?') != index + 1 && bufferCommand.contains(commandPart))
                return !command.equalsIgnoreCase(bufferCommand);
        }
        return false;
    }


/* *************************************************************************************************
                       INNER CLASSES
 ***********************************************************************************************/

    class ConnectTread extends Thread {
        /**
         * Fixed service UUID used to create the RFCOMM socket.
         */
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        String error = "";
        public boolean isCanceled=false;
        /**
         * Creates the socket in the outer bluetoothSocket field, not in this thread. On failure it
         * keeps the message for run() to report. The connecting toast appears only on the first
         * attempt of a series.
         */
        public ConnectTread(BluetoothDevice bluetoothDevice) {
            try {
                if (reconnectionAttempts == 1) {
                    PublicVoids.showToast(ActivityMain.appContext,res.getString(R.string.bluetooth_connecting) + " " + bluetoothDevice.getName());
                }
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
            } catch (IOException e2) {
                this.error = e2.getMessage();
                bluetoothSocket = null;

            }
        }

        /**
         * Blocks in connect() off the UI thread. On success it starts the reader, resets the
         * attempt counter and sends the connect command; on failure it closes the socket and
         * reports the error.
         */
        public void run() {
            if (bluetoothSocket == null) {
                this.cancelWithErrorMessage(this.error);
                connectionInActive = false;
                return;
            }
            // Raised while connect() blocks, so serverTick and send do not start another attempt;
            // the success path and cancelWithErrorMessage clear it again.
            responseInActive = true;
            ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatusIconImage(2);
                }
            });
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            try {
                if (bluetoothSocket != null) {
                    bluetoothSocket.connect();
                    // clear() may have canceled this attempt while connect() was blocking. In that
                    // case no reader thread is created.
                    if(this.isCanceled)  {
                        connectionInActive = false;
                        return;
                    }
                    mConnectedThread = new ConnectedThread(bluetoothSocket);
                    if (mConnectedThread != null) {
                        mConnectedThread.start();
                    }else{
                        this.cancelWithErrorMessage(this.error);
                    }
                    responseInActive = false;
                    // A successful connect restarts the attempt count, and the pin named by
                    // serverAtemptsPin, when set, is informed of the count 0.
                    reconnectionAttempts = 0;
                    if (serverAtemptsPin >= 0) {
                        informDisconnectPin(reconnectionAttempts);
                    }
                    ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatusIconImage(0);   // set icon to green
                        }
                    });
                    //**********  send connect command to device    //*****************
                    mConnectedThread.write("!C00=1$");
                    //************************************************
                    connectionInActive = true;
                    return;
                } else {
                    this.cancelWithErrorMessage("");
                    connectionInActive = false;
                    return;
                }
            } catch (IOException e2) {
                // A canceled attempt ends quietly. Otherwise the connect and close messages are
                // joined, one per line, into the error text.
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                    if(this.isCanceled) return;
                    if (this.error.length() > 0) this.error += "\n";
                    this.error += e2.getMessage();
                    try {
                        if (bluetoothSocket != null) bluetoothSocket.close();
                    } catch (IOException e3) {
                        if (this.error.length() > 0) this.error += "\n";
                        this.error += e3.getMessage();
                    }
                this.cancelWithErrorMessage(this.error);
                connectionInActive = false;
                return;
            }
        }

        /**
         * Closes the socket, logs a timestamped entry with the attempt number when the error log
         * is shown (errorStatus 3, otherwise 0), clears both flags so a later tick can retry, and
         * turns the icon gray. It does nothing once the thread is canceled.
         */
        public void cancelWithErrorMessage(String errorMessage) {
            if(this.isCanceled) return;
            try {
                if (bluetoothSocket != null)   bluetoothSocket.close();
            } catch (IOException e) { }
            if (ActivityMain.showErrorsLog()) {
                errorStatus = 3;
                long lastTime = System.currentTimeMillis();
                String stime = "\nTime:" + ActivityMain.TheDateFormat.format(lastTime) + " " + ActivityMain.timeWithSecsFormat.format(lastTime);
                errorsBuffer += stime + "\n " + res.getString(R.string.bluetooth_mesage2) + " " + reconnectionAttempts +
                        "\n" + errorMessage + "\n";
            } else {
                errorStatus = 0;
            }
            connectionInActive = false;
            responseInActive = false;
            ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStatusIconImage(1);  // set icon to gray
                }
            });
            if (serverAtemptsPin >= 0)
                informDisconnectPin(reconnectionAttempts);
        }

        /**
         * Closes the shared socket unless clear() already marked this thread as canceled.
         */
        public void cancel() {
            if(this.isCanceled) return;
            try {
                if (bluetoothSocket != null) bluetoothSocket.close();
            } catch (IOException e2) {}
        }

    }


    private class ConnectedThread extends Thread {
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private BluetoothSocket mmSocket;

        /**
         * Takes the streams from the connected socket. inString is reset so that leftover bytes
         * from a previous link are not joined to new data.
         */
        public ConnectedThread(BluetoothSocket socket) {
            OutputStream tmpOut;
            InputStream tmpIn = null;
            this.mmSocket = socket;
            if (socket != null) {
                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } catch (IOException e) {
                    tmpOut = null;
                }
            } else {
                tmpOut = null;
            }
            this.mmInStream = tmpIn;
            this.mmOutStream = tmpOut;
            inString = "";
            responseInActive = false;
        }

        /**
         * Reads raw chunks, adds them to inString, and posts each complete frame to bluetoothIn.
         * Partial frames stay in inString until their end character arrives.
         */
        public void run() {
            while (true) {
                try {
                    byte[] buffer = new byte[1024];
                    // read blocks until data arrives and returns -1 at end of stream, which ends
                    // the loop.
                    int bytes = this.mmInStream.read(buffer);
                    if (bytes < 0) break;
                    // Bytes are decoded with the platform default charset.
                    String readMessage = new String(buffer, 0, bytes);
                    inString += readMessage;
                    int endCharIndex = inString.indexOf(ActivityMain.COMMAND_END_CHAR);
                    while (endCharIndex >= 0) {
                        int startCharIndex = inString.indexOf(ActivityMain.COMMAND_START_CHAR);
                        if (startCharIndex >= 0 && startCharIndex < endCharIndex) {
                            // The frame keeps both markers. Text before the start marker, or an
                            // end marker with no start before it, is discarded without posting.
                            ClassServerBluetoothMode1.this.bluetoothCommand = inString.substring(startCharIndex, endCharIndex + 1);
                            int indexEquals = bluetoothCommand.indexOf("=");
                            // A one-digit pin is padded to two digits: "!V5=1$" has '=' at 3, so
                            // id is "5" and the frame becomes "!V05=1$". This matches the
                            // two-digit keys kept in the buffer and in the sent list.
                            if (indexEquals > 2) {
                                String id = bluetoothCommand.substring(2, indexEquals);
                                if (id.length() < 2)
                                    bluetoothCommand = bluetoothCommand.replaceFirst(id, "0" + id);
                            }
                            // Send the obtained command to the UI thread
                            ClassServerBluetoothMode1.this.bluetoothIn.obtainMessage(0, bytes, -1, ClassServerBluetoothMode1.this.bluetoothCommand).sendToTarget();
                        }
                        // Cuts inString just past the end marker, then searches the rest for the
                        // next "$".
                        endCharIndex++;
                        if (endCharIndex < inString.length())
                            inString = inString.substring(endCharIndex);
                        else inString = "";
                        endCharIndex = inString.indexOf("$");
                        ClassServerBluetoothMode1.this.bluetoothCommand = "";
                    }
                } catch (IOException e) {
                    // A read failure ends the loop. Afterwards clear() is posted to the UI thread,
                    // but only while this thread is still the current mConnectedThread, so an old
                    // reader cannot tear down a newer link.
                    break;
                } catch (StringIndexOutOfBoundsException e1) {
                }
            }
            ((Activity) ActivityMain.appContext).runOnUiThread(() -> { if (mConnectedThread == ConnectedThread.this) clear(); });
        }

        /**
         * Sends the command text using the platform default encoding, and records the time only
         * when the write does not throw.
         */
        public void write(String buffer) {
            byte[] msgBuffer = buffer.getBytes();
            try {
                waitForResponse = true;
                this.mmOutStream.write(msgBuffer);
                lastConnectionTime = Calendar.getInstance().getTimeInMillis() + 10;
            } catch (IOException e) {
            }
        }

        /**
         * Closes and nulls the input stream, the output stream and the socket, one at a time, so
         * that a failure in one close does not stop the others.
         */
        public void cancel() {
            if (this.mmInStream != null) {
                try {
                    this.mmInStream.close();
                } catch (Exception e) {
                }
                this.mmInStream = null;
            }
            if (this.mmOutStream != null) {
                try {
                    this.mmOutStream.close();
                } catch (Exception e2) {
                }
                this.mmOutStream = null;
            }
            try {
                if (this.mmSocket != null) {
                    this.mmSocket.close();
                }
                this.mmSocket = null;
                waitForResponse = false;
            } catch (IOException e3) {
            }
        }
    }


    /**
     * Pin keys are the text up to and including '=', such as "!V05=". Entries older than
     * uncheckDelay are pruned while the list is scanned.
     */
    private class LastSendCommandList {
        ArrayList<LastSendOneCommand> list;

        public LastSendCommandList() {
            this.list = new ArrayList<>();
        }

        /**
         * Scans newest first, removing expired entries. It returns true only when a live entry has
         * the same key as the received frame, so "!V05=1$" matches an entry "!V05=" stored less
         * than 300 ms ago.
         */
        public boolean isInList(String command) {
            if (this.list.size() == 0) return false;
            int index = command.indexOf('=');
            if (index < 2) return false;
            String commandStr = command.substring(0, index + 1);
            long timeMillis = System.currentTimeMillis();
            for (int i = this.list.size() - 1; i >= 0; i--) {
                LastSendOneCommand item = this.list.get(i);
                if (timeMillis - item.time > uncheckDelay) this.list.remove(i);
                else {
                    if (item.commandPart.equals(commandStr)) return true;
                }
            }
            return false;
        }

        /**
         * Only commands with '=' after position 2 are recorded. Sending the same key again
         * refreshes its time rather than adding a duplicate, and expired entries seen before a
         * match are removed.
         */
        public void add(String command) {
            int index = command.indexOf('=');
            if (index > 2) {
                String commandPart = command.substring(0, index + 1);
                long currentTimeMillis = System.currentTimeMillis();
                if (this.list.size() == 0) {
                    this.list.add(new LastSendOneCommand(commandPart, currentTimeMillis));
                    return;
                }
                for (int i = this.list.size() - 1; i >= 0; i--) {
                    LastSendOneCommand item = this.list.get(i);
                    if (item.commandPart.equals(commandPart)) {
                        item.time = currentTimeMillis;
                        return;
                    } else if (currentTimeMillis - item.time > uncheckDelay) {
                        this.list.remove(i);
                    }
                }
                this.list.add(new LastSendOneCommand(commandPart, currentTimeMillis));
            }
        }
    }


    /**
     * One sent pin key and the time it was sent, in milliseconds.
     */
    private class LastSendOneCommand {
        public String commandPart;
        public long time;

        public LastSendOneCommand(String commandPart2, long time2) {
            this.commandPart = "";
            this.time = 0;
            this.commandPart = commandPart2;
            this.time = time2;
        }
    }


}
