/*
 * Emulates a board on the phone. A table of analog memory slots is filled with simulated waves,
 * clock fields, battery level, device-sensor readings and GPS position, and commands in the app's
 * start-char/end-char format read and write that memory. Two paths use it: serverTick fills the
 * app's outgoing command buffer and send feeds it straight to checkArduinoCommand, where each
 * analog read request refreshes its slot through emulatorPlay; and an optional LAN thread answers
 * HTTP GET requests through createServerResponse and executeReceivedCommand. settingsChanged
 * starts or stops that thread and sets the SensorManager just before enableProjectSensors switches
 * sensors on; disconnect stops both. Sensor values and location are static, so every instance
 * shares them.
 */
package com.lorvovik.virtuino;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as a server with no real transport: what would be sent to a board is answered locally from
 * the analog memory slots, digital values and terminal buffers held by ClassServer.
 */
public class ClassServerEmulator extends ClassServer {
    public static int memorySize_V = 32;
    /**
     * Three-axis readings indexed 0, 1, 2. Inside this class only the constructor writes them,
     * resetting each to 0.0000001; emulatorPlay copies them into analog slots 6-8, 12-14, 16-18,
     * 20-22, 23-25 and 26-28.
     */
    public static double[] sensorValue_accelerometer = new double[3], sensorValue_magetometer = new double[3], sensorValue_gyroscope = new double[3], sensorValue_orientation = new double[3], sensorValue_gravity = new double[3], sensorValue_linearAccelerator = new double[3];
    /**
     * Single readings that emulatorPlay copies into slots 10, 11 and 29-32; like the arrays, they
     * are reset by each constructor.
     */
    public static double sensorValue_pressure, sensorValue_ambientTemperature, sensorValue_relativeHumidity, sensorValue_proximity, sensorValue_light, sensorValue_temperature;
    /**
     * Error codes appended as a decimal number after COMMAND_ERROR by getErrorCommand, so
     * ERROR_PIN gives E00=1 between the start and end characters.
     */
    static byte ERROR_PIN = 1;
    static byte ERROR_VALUE = 2;
    static byte ERROR_TYPE = 3;
    static byte ERROR_SIZE = 4;
    static byte ERROR_PASSWORD = 5;
    static byte ERROR_COMMAND = 6;
    static byte ERROR_UNKNOWN = 7;
    static String COMMAND_ERROR = "E00=";
    /**
     * Text returned by the 'C' command after the echoed pin.
     */
    static String firmwareCode = "5.0 - Virtuino Emulator";

    /**
     * Created by the socket thread and closed by settingsChanged and disconnect; closing it makes
     * the blocked accept throw, which ends that thread's loop.
     */
    ServerSocket serverSocket;
    // ********* emulator only variables *************
    int kA0 = 1;
    /**
     * Drives slot 0 as a triangle wave from 0 to 1023 and back; kA0 holds the direction, +1 or -1,
     * multiplied by a step of 10.
     */
    int counterA0 = 0;
    int kA1 = 1;
    /**
     * Drives slot 1 like counterA0 but in steps of 1.
     */
    int counterA1 = 0;
    /**
     * Time of the last battery reading, so slot 2 is read from the system at most once per 10000
     * ms.
     */
    long batteryTimeOld = 0;
    long timeNow = 0;
    /**
     * Set in the constructor; slot 4 reports milliseconds elapsed since then.
     */
    long connectionTimeStart = 0;
    long storedTime = 0;
    /**
     * The thread that is meant to own the LAN server; a thread that finds it has been replaced
     * here returns before opening a socket.
     */
    Thread socketServerThread = null;
    long serverStartTime = 0;
    /**
     * 1800000 ms is 30 minutes.
     */
    long serverLimmit = 1800000;
    /**
     * Both start at Earth gravity so that at rest the first magnitude difference in slot 9 is near
     * zero instead of a jump of about 9.8.
     */
    private double mAccelCurrent = SensorManager.GRAVITY_EARTH;
    private double mAccelLast = SensorManager.GRAVITY_EARTH;
    /**
     * Smoothed change of acceleration magnitude reported in slot 9; it rises on a shake and decays
     * back toward zero.
     */
    private double mAccel = 0.00f;
    private SensorManager mSensorManager = null;
    private Sensor sensorAccelerometer;
    private Sensor sensorProximity;
    private Sensor sensorLight;
    private Sensor sensorMagnetometer;
    private Sensor sensorGyroscope;
    private Sensor sensorOrientation;
    private Sensor sensorGravity;
    private Sensor sensorLinearAccelerator;
    private Sensor sensorPreassure;
    private Sensor sensorAmbientTemperature;
    private Sensor sensorRelativeHumidity;
    private Sensor sensorTemperature;
    /**
     * Static, so one location subscription is shared by all instances; set lazily in
     * enableProjectSensors and cleared in disconnect, when type 200 is disabled, and in
     * destroyLocationManager.
     */
    private static LocationManager locationManager;
    /**
     * Last GPS fix written by locationListener; emulatorPlay reports these in slots 44-47, speed
     * in km/h.
     */
    private static double latitude = 0.0000001;
    private static double longitude = 0.0000001;
    private static double speed = 0.0000001;
    private static double altitude = 0.0000001;

    // **************************************************************************
    public ClassServerEmulator(int ID_, int type_, String ip_, int port_, String password_, String name_, int boardID_, int refreshTime_, int status_, String channel_, String writeKey_, double bluetoothRefreshSec_, int extraStatus_, String alternativeIP_, int alternativePort_, int boardID2_, int serverAtemptsPin_, int serverConnectionPin_, double serverConnectionValueConnect_, double serverConnectionValueDisconnect_, int connectionType_, int allowUserSelect_, int connectionMode_, int closeDevice_, int confirmation_, int protocol_, int boardV5_ID_) {
        // Records the start time for slot 4, resets every shared sensor value to 0.0000001, and
        // presets slots 34, 35 and 36 to 0, 1 and 2.
        super(ID_, type_, ip_, port_, password_, name_, boardID_, refreshTime_, status_, channel_, writeKey_, bluetoothRefreshSec_, extraStatus_, alternativeIP_, alternativePort_, boardID2_, serverAtemptsPin_, serverConnectionPin_, serverConnectionValueConnect_, serverConnectionValueDisconnect_, connectionType_, allowUserSelect_, connectionMode_, closeDevice_, confirmation_, protocol_, boardV5_ID_);
        connectionTimeStart = Calendar.getInstance().getTimeInMillis();
        sensorValue_accelerometer[0] = 0.0000001;
        sensorValue_accelerometer[1] = 0.0000001;
        sensorValue_accelerometer[2] = 0.0000001;
        sensorValue_proximity = 0.0000001;
        sensorValue_light = 0.0000001;
        sensorValue_magetometer[0] = 0.0000001;
        sensorValue_magetometer[1] = 0.0000001;
        sensorValue_magetometer[2] = 0.0000001;
        sensorValue_gyroscope[0] = 0.0000001;
        sensorValue_gyroscope[1] = 0.0000001;
        sensorValue_gyroscope[2] = 0.0000001;
        sensorValue_orientation[0] = 0.0000001;
        sensorValue_orientation[1] = 0.0000001;
        sensorValue_orientation[2] = 0.0000001;
        sensorValue_gravity[0] = 0.0000001;
        sensorValue_gravity[1] = 0.0000001;
        sensorValue_gravity[2] = 0.0000001;
        sensorValue_linearAccelerator[0] = 0.0000001;
        sensorValue_linearAccelerator[1] = 0.0000001;
        sensorValue_linearAccelerator[2] = 0.0000001;
        sensorValue_pressure = 0.0000001;
        sensorValue_ambientTemperature = 0.0000001;
        sensorValue_relativeHumidity = 0.0000001;
        sensorValue_temperature = 0.0000001;
        // emulatorPlay has no case for 34, 35 or 36, so read requests leave these preset values in
        // place.
        setAnalogvalue(34, 0.0);
        setAnalogvalue(35, 1.0);
        setAnalogvalue(36, 2.0);
    }

    @Override
    public void initVirtualMenory() {
        virtualMemoryAnalog_stateUnit = new ClassValueUnit[ActivityMain.numberOfAnalogMemoryValues];
        for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++) {
            virtualMemoryAnalog_stateUnit[i] = new ClassValueUnit(0.0000001, 0);
        }
        // Entries below startingSize come from the list and are stored as the list's own objects,
        // not copies made here; any slot past the list's end starts at 0.0. A list longer than the
        // memory is cut to the memory's size.
        ArrayList<ClassValueUnit> serverStartingValues = controller.getServerStartingValues();
        int startingSize = serverStartingValues.size();
        for (int i = 0; i < ActivityMain.numberOfAnalogMemoryValues; i++) {
            if (i < startingSize) {
                virtualMemoryAnalog_stateUnit[i] = serverStartingValues.get(i);
            } else {
                virtualMemoryAnalog_stateUnit[i] = new ClassValueUnit(0.0, 0);
            }
        }
    }

    /**
     * Refreshes one analog slot just before it is read, choosing its source by pin number. Pins
     * with no case, such as 15, 19 and 34-36, keep whatever value they already hold.
     */
    private void emulatorPlay(int analogPin) {
        timeNow = Calendar.getInstance().getTimeInMillis();
        switch (analogPin) {

            case 0:
                // Example: stepping up by 10 gives 0, 10, ..., 1020, then 1030 is clamped to 1023
                // and the direction flips; going down reaches 13, then 3 falls below 10, so the
                // counter resets to 0 and climbs again.
                counterA0 += (kA0 * 10);
                if (counterA0 > 1023) {
                    kA0 = -1;
                    counterA0 = 1023;
                } else if (counterA0 < 10) {
                    kA0 = 1;
                    counterA0 = 0;
                }
                setAnalogvalue(0, counterA0);
                break;
            case 1:
                // Steps by 1, so each end value is reported twice in a row: 1023 gives 1024, which
                // is clamped back to 1023 before turning down, and 0 gives -1, which is reset to
                // 0.
                counterA1 += kA1;
                if (counterA1 > 1023) {
                    kA1 = -1;
                    counterA1 = 1023;
                } else if (counterA1 < 0) {
                    kA1 = 1;
                    counterA1 = 0;
                }
                setAnalogvalue(1, counterA1);
                break;
            case 2:
                // BatteryManager.getIntProperty needs API 21, so on older devices slot 2 keeps its
                // old value. The capacity is a percentage from 0 to 100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if ((timeNow - batteryTimeOld) > 10000) {
                        setAnalogvalue(2, ActivityMain.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
                        batteryTimeOld = timeNow;
                    }
                }
                break;
            case 3:
                // The current wall-clock time in milliseconds since the epoch.
                setAnalogvalue(3, Long.valueOf(timeNow).longValue());
                break;
            case 4:
                // Example: a read 90 seconds after construction gives 90000.
                setAnalogvalue(4, timeNow - connectionTimeStart);
                break;
            case 5:
                // Slots 5 and 33 each take a fresh value from PublicVoids.getRandomNumber(0, 100)
                // on every read.
                setAnalogvalue(5, PublicVoids.getRandomNumber(0, 100));
                break;
            case 6:
                setAnalogvalue(6, sensorValue_accelerometer[0]);
                break;
            case 7:
                setAnalogvalue(7, sensorValue_accelerometer[1]);
                break;
            case 8:
                setAnalogvalue(8, sensorValue_accelerometer[2]);
                break;
            case 9:
                // Shake detector on the accelerometer vector length: mAccel keeps 90% of its old
                // value and adds the change in magnitude. Example: at rest with magnitude 9.81 the
                // change is 0 and a reading of 2.0 decays to 1.8; a jump from 9.81 to 12.81 adds
                // 3.0. The state moves only when slot 9 is read, so how fast it decays depends on
                // how often that slot is polled.
                mAccelLast = mAccelCurrent;
                mAccelCurrent = Math.sqrt(sensorValue_accelerometer[0] * sensorValue_accelerometer[0] + sensorValue_accelerometer[1] * sensorValue_accelerometer[1] + sensorValue_accelerometer[2] * sensorValue_accelerometer[2]);
                mAccel = mAccel * 0.9f + (mAccelCurrent - mAccelLast);
                setAnalogvalue(9, mAccel);
                break;
            case 10:
                setAnalogvalue(10, sensorValue_proximity);
                break;
            case 11:
                setAnalogvalue(11, sensorValue_light);
                break;
            case 12:
                setAnalogvalue(12, sensorValue_magetometer[0]);
                break;
            case 13:
                setAnalogvalue(13, sensorValue_magetometer[1]);
                break;
            case 14:
                setAnalogvalue(14, sensorValue_magetometer[2]);
                break;
            case 16:
                setAnalogvalue(16, sensorValue_gyroscope[0]);
                break;
            case 17:
                setAnalogvalue(17, sensorValue_gyroscope[1]);
                break;
            case 18:
                setAnalogvalue(18, sensorValue_gyroscope[2]);
                break;
            case 20:
                setAnalogvalue(20, sensorValue_orientation[0]);
                break;
            case 21:
                setAnalogvalue(21, sensorValue_orientation[1]);
                break;
            case 22:
                setAnalogvalue(22, sensorValue_orientation[2]);
                break;
            case 23:
                setAnalogvalue(23, sensorValue_gravity[0]);
                break;
            case 24:
                setAnalogvalue(24, sensorValue_gravity[1]);
                break;
            case 25:
                setAnalogvalue(25, sensorValue_gravity[2]);
                break;
            case 26:
                setAnalogvalue(26, sensorValue_linearAccelerator[0]);
                break;
            case 27:
                setAnalogvalue(27, sensorValue_linearAccelerator[1]);
                break;
            case 28:
                setAnalogvalue(28, sensorValue_linearAccelerator[2]);
                break;
            case 29:
                setAnalogvalue(29, sensorValue_pressure);
                break;
            case 30:
                setAnalogvalue(30, sensorValue_ambientTemperature);
                break;
            case 31:
                setAnalogvalue(31, sensorValue_relativeHumidity);
                break;
            case 32:
                setAnalogvalue(32, sensorValue_temperature);
                break;
            case 33:
                setAnalogvalue(33, PublicVoids.getRandomNumber(0, 100));
                break;
            case 37:
                // Calendar uses the device's default time zone. DAY_OF_WEEK runs from 1 for Sunday
                // to 7 for Saturday, and MONTH is zero-based, which is why slot 42 adds 1.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(timeNow);
                int varV = c.get(Calendar.SECOND);
                setAnalogvalue(37, varV);
                break;
            case 38:
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(timeNow);
                setAnalogvalue(38, c1.get(Calendar.MINUTE));
                break;
            case 39:
                Calendar c2 = Calendar.getInstance();
                c2.setTimeInMillis(timeNow);
                setAnalogvalue(39, c2.get(Calendar.HOUR_OF_DAY));
                break;
            case 40:
                Calendar c3 = Calendar.getInstance();
                c3.setTimeInMillis(timeNow);
                setAnalogvalue(40, c3.get(Calendar.DAY_OF_MONTH));
                break;
            case 41:
                Calendar c4 = Calendar.getInstance();
                c4.setTimeInMillis(timeNow);
                setAnalogvalue(41, c4.get(Calendar.DAY_OF_WEEK));
                break;
            case 42:
                Calendar c5 = Calendar.getInstance();
                c5.setTimeInMillis(timeNow);
                setAnalogvalue(42, c5.get(Calendar.MONTH) + 1);
                break;
            case 43:
                Calendar c6 = Calendar.getInstance();
                c6.setTimeInMillis(timeNow);
                setAnalogvalue(43, c6.get(Calendar.YEAR));
                break;
            case 44:
                // Slots 44-47 keep 0.0000001 until the first GPS fix reaches locationListener.
                setAnalogvalue(44, latitude);
                break;
            case 45:
                setAnalogvalue(45, longitude);
                break;
            case 46:
                setAnalogvalue(46, speed);
                break;
            case 47:
                setAnalogvalue(47, altitude);
                break;
        }

    }

    @Override
    public synchronized void settingsChanged() {
        super.settingsChanged();
        // extraStatus 1 enables the LAN server; any other value stops it.
        if (extraStatus == 1) {
            if (ip.length() > 8) {
                if (serverSocket != null) {
                    try {
                        // Closing the old socket makes its thread's blocked accept throw so that
                        // thread ends and the port is freed for the new one.
                        serverSocket.close();
                    } catch (IOException e) {
                    }
                }
                socketServerThread = null;
                // The field is assigned before start, so the new thread's identity check finds
                // itself there; any older thread that has not yet opened its socket sees a
                // different thread and returns.
                socketServerThread = new Thread(new SocketServerThread());
                socketServerThread.start();
                serverStartTime = Calendar.getInstance().getTimeInMillis();
            } else {
                PublicVoids.showToast(ActivityMain.appContext, ActivityMain.appContext.getResources().getString(R.string.server_emulator_error_ip));
            }

        } else {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                }
            }
            socketServerThread = null;

        }

        // Project sensors are updated on every settings change, whether the socket server was started or
        // stopped above.
        if (ActivityMain.useDeviceSensors) {// enable the Sensors
            // The manager must be set here, before enableProjectSensors, because each use...Sensor
            // method calls it. When device sensors are off, the manager and all sensor
            // registrations are left as they were.
            mSensorManager = (SensorManager) ActivityMain.appContext.getSystemService(Context.SENSOR_SERVICE);
            enableProjectSensors(ActivityMain.appContext);
        }
    }

    /**
     * check server connection pins and connect or disconnect the related servers
     */
    private void checkServerConnectionPins() {
        if (ActivityMain.serverConnectionPinsList.size() == 0) {
            return;
        }


        for (int i = 0; i < ActivityMain.serverConnectionPinsList.size(); i++) {
            ClassServerConnectionPinData p = ActivityMain.serverConnectionPinsList.get(i);

            // The pin indexes the analog memory directly.
            double currentPinValue = virtualMemoryAnalog_stateUnit[p.pin].value;
            if (currentPinValue != p.lastValue) {//pin value has been changed
                if (currentPinValue == p.valueOFF) {// if server pins received server off command
                    ActivityServers.clearServerFromEnabledserversList(p.serverID);
                } else if (currentPinValue == p.valueON) {// if server pins received server on command
                    ActivityMain.connectServer(p.serverID);
                }
                p.lastValue = currentPinValue;
            }
        }
    }

    @Override
    public void serverTick() {
        // Connection pins are checked on every tick, even when it is not yet time to send.
        checkServerConnectionPins();
        if (isTimeToSend())
        {
            // Fills commandsBufferList; send runs only when something was actually queued.
            ActivityMain.addInfoCommandsToServerBuffer(this,0);//create commands and add it to server sending buffer
            if (commandsBufferList.size()>0) send();
        }
    }

    @Override
    public void send() {
        // With no board to talk to, the buffered commands are handed straight to
        // checkArduinoCommand as if they were the reply.
        String bufferCommand=getBufferCommandToSend();
        checkArduinoCommand(bufferCommand,false);
    }

    /**
     * Disconnect server, unregister the sensors, stop the location updates and the LAN server
     */
    @Override
    public synchronized void disconnect(final int disconnectMode) {
        super.disconnect(disconnectMode);
        if (mSensorManager != null) {
            // Unregisters the whole listener, so every sensor registered through the use...Sensor
            // methods stops at once.
            mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext);
        }
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
            }
            // Cleared so enableProjectSensors fetches the manager again on the next settings
            // change; being static, this also stops location for every other instance.
            locationManager = null;
        }
        // The LAN server stops with the connection, so a new connection can open the port again.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
        }
        socketServerThread = null;
    }

    /**
     * Read the buffer
     */
    @Override
    boolean checkArduinoCommand(String dataArrayStr, boolean autosendCommand) {
        boolean commandFound = false;
        String remainingCommand = null;
        int nextStartCharIndex = dataArrayStr.indexOf(ActivityMain.COMMAND_START_CHAR);
        while (nextStartCharIndex >= 0) {
            commandFound = true;
            nextStartCharIndex = dataArrayStr.indexOf(ActivityMain.COMMAND_START_CHAR);
            int endCommandIndex = dataArrayStr.indexOf(ActivityMain.COMMAND_END_CHAR);
            // Needs an end character after index 0 and more than four characters between the start
            // and end characters' positions; the shortest accepted body is four characters long,
            // such as A0=?.
            boolean isValidCommand = (endCommandIndex > 0) & ((endCommandIndex - nextStartCharIndex) > 4);
            if (isValidCommand) {

                String commandStr = dataArrayStr.substring(nextStartCharIndex + 1, endCommandIndex);
                char type = commandStr.charAt(0);//T,V,D
                int equalMarkIndex = commandStr.indexOf("=");
                String pinStr = commandStr.substring(1, equalMarkIndex);
                // A pin that does not parse stays -1, and emulatorPlay has no case for -1, so such
                // a read changes nothing.
                if (equalMarkIndex >= 2) {
                    int pin = -1;
                    try {
                        pin = Integer.parseInt(pinStr);
                    } catch (NumberFormatException e) {
                    }

                    String val = commandStr.substring(equalMarkIndex + 1);
                    if (val.endsWith("?")) {//A0? read analog Input value
                        clearCommandFromBuffer(ActivityMain.COMMAND_START_CHAR + commandStr + ActivityMain.COMMAND_END_CHAR);
                        if (type == 'A') {
                            emulatorPlay(pin);
                        }
                        return false;
                    } else {
                        // checkArduinoOneCommand comes from the parent class; a rejected command
                        // is removed from the buffer, while an accepted one marks the connection
                        // as alive.
                        boolean ret = checkArduinoOneCommand(type, pin, val, false);
                        commandFound = ret;
                        if (ret == false) {
                            clearCommandFromBuffer(ActivityMain.COMMAND_START_CHAR + commandStr + ActivityMain.COMMAND_END_CHAR);
                        } else setLastConnectionTime();
                    }
                }
            }
            // With no end character left, the rest of the string cannot hold a complete command.
            if (endCommandIndex <= 0) break;
            remainingCommand = dataArrayStr.substring(endCommandIndex + 1);//+1 for the $ char
            dataArrayStr = remainingCommand;
            nextStartCharIndex = dataArrayStr.indexOf(ActivityMain.COMMAND_START_CHAR);
        }
        return commandFound;
    }

    /**
     * Create the emulator response to the received commands
     *
     * @param requestedCommands the received commands (optionally preceded by the password)
     * @return the response commands
     */
    String createServerResponse(String requestedCommands) {
        String toSend = "";

        // Drops everything after the last end character, such as the HTTP version that follows the
        // path in a GET line. Example: pw!V01=?$ HTTP/1.1 becomes pw!V01=?$.
        int commandEndIndex = requestedCommands.lastIndexOf(ActivityMain.COMMAND_END_CHAR);
        if (commandEndIndex > 5) {
            requestedCommands = requestedCommands.substring(0, commandEndIndex + 1);
            int startIndex = requestedCommands.indexOf(ActivityMain.COMMAND_START_CHAR);

            String pass = "";
            // Whatever comes before the first start character is taken as the password. If there
            // is no start character at all, pass stays empty and the loop below never runs, so the
            // reply is empty when no password is set or the password error otherwise.
            if (startIndex > 0) pass = requestedCommands.substring(0, startIndex);

            // An empty stored password accepts any request, including one that sends a password.
            if (password.length() == 0 || pass.equals(password)) {
                startIndex = requestedCommands.indexOf(ActivityMain.COMMAND_START_CHAR);
                while (startIndex >= 0) {

                    int nextStartIndex = requestedCommands.indexOf(ActivityMain.COMMAND_START_CHAR);
                    int nextEndIndex = requestedCommands.indexOf(ActivityMain.COMMAND_END_CHAR);
                    // Needs at least five characters between start and end, so a type letter, two
                    // pin digits and '=' plus a value; a body of four such as A0=? gets ERROR_SIZE
                    // here.
                    boolean isValidCommand = (nextEndIndex - nextStartIndex) > 5;
                    if (isValidCommand) {
                        String activeComamnd = requestedCommands.substring(nextStartIndex + 1, nextEndIndex);
                        char type = getCommandType(activeComamnd);
                        // getCommandType returns 'E' both for unknown letters and for a literal E
                        // command, so both get ERROR_TYPE.
                        if (type != 'E') {
                            int pin = getCommandPin(activeComamnd);
                            if (pin != -1) {
                                // Holds the index of '?', not of '='. A '?' at positions 3 to 7
                                // marks a read: V01=? has it at 4 and is a read, while V01=5 has
                                // none and is a write.
                                int equalMarkIndex = activeComamnd.indexOf('?');
                                boolean returnInfo = (equalMarkIndex < 8) & (equalMarkIndex > 2);
                                // substring(4) takes what follows a type letter, two pin digits
                                // and '='; the caller's size check ensures at least one character
                                // remains.
                                String response = executeReceivedCommand(type, pin, activeComamnd.substring(4), returnInfo);
                                toSend += response;

                            } else toSend += getErrorCommand(ERROR_PIN);
                        } else toSend += getErrorCommand(ERROR_TYPE);
                    } else toSend += getErrorCommand(ERROR_SIZE);
                    // The trimmed request always ends with an end character and each pass cuts
                    // through the first one, so an end character exists whenever a start character
                    // is still found.
                    requestedCommands = requestedCommands.substring(nextEndIndex + 1);
                    startIndex = requestedCommands.indexOf(ActivityMain.COMMAND_START_CHAR);
                }
            } else {
                toSend = getErrorCommand(ERROR_PASSWORD);
            }
        } else toSend = getErrorCommand(ERROR_SIZE);
        return toSend;

    }

    /**
     * Server execute the Arduino command
     *
     * @param activeCommandType Command type (I,Q,D,A,O,V,C,T)
     * @param activeCommandPin  Pin type (e.x. 1,2,5,10,...)
     * @param commandString     All data after server command (after the '=' sign
     * @param returnInfo        If command have the question mark '?' then only the current value is returned
     * @return the server response
     */
    String executeReceivedCommand(final char activeCommandType, final int activeCommandPin, String commandString, boolean returnInfo) {
        String toSend = getErrorCommand(ERROR_UNKNOWN);

        String pinStr = "";
        // Pads to two digits: 5 becomes 05, while 12 and 100 stay as they are.
        if (activeCommandPin < 10) pinStr = "0" + activeCommandPin;
        else pinStr = "" + activeCommandPin;
        boolean pinOK;
        switch (activeCommandType) {
            case 'A':
                pinOK = (activeCommandPin >= 0) & (activeCommandPin < numberOfAnalogInput_Pins);
                if (pinOK) {
                    // Reports the stored value without calling emulatorPlay, so LAN reads see
                    // whatever the last internal read left in the slot. The cast truncates, so
                    // 1023.7 is sent as 1023.
                    toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" + (int) getAnalogvalue(activeCommandPin)
                            + ActivityMain.COMMAND_END_CHAR;
                } else toSend = getErrorCommand(ERROR_PIN);
                break;
            case 'D':
                pinOK = (activeCommandPin >= 0) & (activeCommandPin < ActivityMain.numberOfDigitalMemoryValues);
                if (pinOK) {
                    if (returnInfo) {
                        toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" +String.valueOf((int)get_DV_value(activeCommandPin));
                        toSend += ActivityMain.COMMAND_END_CHAR;
                    } else {
                        // A value that does not parse becomes 0.0000001, which the integer echo
                        // shows as 0.
                        set_DV_value(activeCommandPin, getCommandValue(commandString));
                        toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" +String.valueOf((int)get_DV_value(activeCommandPin));
                        toSend += ActivityMain.COMMAND_END_CHAR;
                    }
                } else toSend = getErrorCommand(ERROR_PIN);
                break;
            case 'V':
                // V accepts pins 0 to 99 for both reads and writes.
                pinOK = (activeCommandPin >= 0) & (activeCommandPin < 100);
                if (pinOK) {
                    if (returnInfo) {
                        // Reads are rounded to 6 decimals, while the echo after a write below
                        // sends the full value.
                        toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" + PublicVoids.round(get_V_value(activeCommandPin), 6);
                        toSend += ActivityMain.COMMAND_END_CHAR;
                    } else {
                        set_V_value(activeCommandPin, getCommandValue(commandString));
                        toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" + String.valueOf(get_V_value(activeCommandPin));
                        toSend += ActivityMain.COMMAND_END_CHAR;
                    }
                } else toSend = getErrorCommand(ERROR_PIN);
                break;
            case 'T':
                pinOK = (activeCommandPin >= 0) & (activeCommandPin < 100);
                if (pinOK) {
                    // The echo carries the text still URL-encoded, while terminalBufferList gets
                    // the decoded form. Text that does not decode keeps the old buffer content. An
                    // out-of-range pin leaves the unknown-command error set above.
                    toSend = ActivityMain.COMMAND_START_CHAR + "T" + pinStr + "=" + commandString;
                    toSend += ActivityMain.COMMAND_END_CHAR;
                    try {
                        terminalBufferList[activeCommandPin] = URLDecoder.decode(commandString, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {

                    }
                }
                break;
            case 'C'://firmware version
                // Always answers with the fixed firmware text, whatever pin or value was sent.
                toSend = "!C" + pinStr + "=" + firmwareCode + "$";
                break;
            case 'O'://PWM
                // Which pins accept PWM is decided by the board settings for boardID and boardID2.
                pinOK = ClassArduinoBoardSettings.isPWMcorrect(boardID, activeCommandPin,boardID2);
                if (pinOK) {
                    if (returnInfo) {
                        toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" +String.valueOf((int)getDigitalIOValue(activeCommandPin));
                        toSend += ActivityMain.COMMAND_END_CHAR;
                    } else {
                        setDigitalIOValue(activeCommandPin, getCommandValue(commandString));
                        toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" + String.valueOf((int)getDigitalIOValue(activeCommandPin));
                        toSend += ActivityMain.COMMAND_END_CHAR;
                    }
                } else toSend = getErrorCommand(ERROR_PIN);
                break;
            case 'I'://digital read
                pinOK = ClassArduinoBoardSettings.isDigitalPinCorrect(boardID, activeCommandPin,boardID2);
                if (pinOK) {
                    // The reply is labelled Q, not I, and reads the same digital store that Q
                    // commands write.
                    toSend = "" + ActivityMain.COMMAND_START_CHAR + "Q" + pinStr + "=" + String.valueOf((int) getDigitalIOValue(activeCommandPin));
                    toSend += ActivityMain.COMMAND_END_CHAR;
                } else {
                    toSend = getErrorCommand(ERROR_PIN);
                }
                break;
            case 'Q'://digital output
                pinOK = ClassArduinoBoardSettings.isDigitalPinCorrect(boardID, activeCommandPin,boardID2);
                if (pinOK) {
                    if (returnInfo) {
                        toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" + String.valueOf((int) getDigitalIOValue(activeCommandPin));
                        toSend += ActivityMain.COMMAND_END_CHAR;
                    } else {
                        double val = getCommandValue(commandString);
                        // Only 0 and 1 are accepted: Q05=2 gets ERROR_VALUE and leaves the pin
                        // unchanged.
                        if (val == 0 || val == 1) {
                            setDigitalIOValue(activeCommandPin, val);
                            toSend = "" + ActivityMain.COMMAND_START_CHAR + activeCommandType + pinStr + "=" + String.valueOf((int) getDigitalIOValue(activeCommandPin));
                            toSend += ActivityMain.COMMAND_END_CHAR;
                        } else toSend = getErrorCommand(ERROR_VALUE);
                    }
                } else {
                    toSend = getErrorCommand(ERROR_PIN);
                }
                break;
        }
        return toSend;
    }

    /**
     * Create the server error command (e.g. !E00=1$)
     *
     * @param errorID error ID (1,2,3,4...)
     * @return the output string with  the error
     */
    String getErrorCommand(byte errorID) {
        // Example: ERROR_PIN produces E00=1 wrapped in the start and end characters.
        return ActivityMain.COMMAND_START_CHAR + COMMAND_ERROR + errorID + ActivityMain.COMMAND_END_CHAR;
    }

    /**
     * Read the command type from string and check if it is correct
     *
     * @param aCommand the received command
     * @return the type:  'I','Q','D','A','O','V','C','T'
     * 'E' if the command type is not recognized
     */
    char getCommandType(String aCommand) {
        // The caller passes at least five characters, so charAt(0) always has a character to read.
        char type = 'E';
        char t = aCommand.charAt(0);
        boolean ok = (t == 'I' || t == 'Q' || t == 'D' || t == 'A' || t == 'O' || t == 'V' || t == 'C' || t == 'T');
        if (ok) type = t;
        return type;
    }

    /**
     * Read the pin number of command
     *
     * @param aCommand the command to be evaluated
     * @return the pin number (1,3,5,10...)
     */
    int getCommandPin(String aCommand) {
        int pin = -1;
        int equalMarkIndex = aCommand.indexOf("=");
        if (equalMarkIndex == -1) return -1;
        String pinStr = aCommand.substring(1, equalMarkIndex);
        try {
            pin = Integer.parseInt(pinStr);

        } catch (NumberFormatException e) {

            pin = -1;
        }

        return pin;
    }

    /**
     * Read the received value of command
     *
     * @param aCommand the command value string
     * @return the numeric value
     * 0.0000001 if the value can not be converted  to double
     */
    double getCommandValue(String aCommand) {
        // Example: 12.5 gives 12.5, while an empty string or ? fails to parse and yields
        // 0.0000001.
        double value = 0.0000001;
        try {
            value = Double.parseDouble(aCommand);
        } catch (NumberFormatException e) {
            value = 0.0000001;
        }
        return value;
    }

    /**
     * Applies each project sensor's enable flag: type 200 is GPS location and types 201 to 212
     * each map to one device sensor. Relies on mSensorManager having been set by settingsChanged.
     */
    private void enableProjectSensors(Context context){
        ArrayList<ClassDeviceSensor> list=controller.getAllProjectSensors(-1);
        for(int i=0;i<list.size();i++)
        {
            ClassDeviceSensor o=list.get(i);
            if(o.type==200)
            {
                if(o.enable==1) {
                    if (locationManager == null)
                        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                    // With GPS off, the user is shown a message and sent to the location settings
                    // screen, but updates are still requested below and will flow once GPS is
                    // turned on.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        PublicVoids.showToast(context, context.getResources().getString(R.string.gps_sensor_disabled));
                        //turn on the gps location
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                    // Updates are requested only when at least one location permission is held;
                    // otherwise a permission request with code 3001 is raised on API 23 and up.
                    // Within this class, updates start only on a later call here after the user
                    // grants it.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((Activity) ActivityMain.appContext).requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,}, 3001);
                        }
                    } else locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                }
                else{// it is disabled
                    // Disabling drops the subscription and the manager so the next enable fetches
                    // it afresh.
                    if (locationManager != null) {
                        try {
                            locationManager.removeUpdates(locationListener);
                        } catch (Exception e) {
                        }
                        locationManager = null;
                    }
                }

            }
            // Each type is tested separately, so an entry with a type outside 200 to 212 is
            // skipped without effect.
            if(o.type==201)  useAccelerometerSensor(o.enable==1);
            if(o.type==202)  useMagetometerSensor(o.enable==1);
            if(o.type==203)  useGyroscopeSensor(o.enable==1);
            if(o.type==204)  useOrientationSensor(o.enable==1);
            if(o.type==205)  useGravitySensor(o.enable==1);
            if(o.type==206)  useLinearAcceleratorSensor(o.enable==1);
            if(o.type==207)  usePreassureSensor(o.enable==1);
            if(o.type==208)  useAmbientTemperatureSensor(o.enable==1);
            if(o.type==209)  useRelativeHumidity(o.enable==1);

            if(o.type==210)  useTemperatureSensor(o.enable==1);
            if(o.type==211)  useProximitySensor(o.enable==1);
            if(o.type==212)  useLightSensor(o.enable==1);
        }

    }

    /**
     * Static, so one listener serves every instance and the same object can be removed in
     * disconnect and destroyLocationManager.
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            speed = loc.getSpeed();
            // Example: 10 m/s becomes 36 km/h.
            speed = loc.getSpeed() * 3.6;// convert m/s to km/h
            altitude = loc.getAltitude();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };
    /**
     * Static, so location updates can be stopped without an emulator instance.
     */
    public static void destroyLocationManager() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
            }
            locationManager = null;
        }
    }
    /**
     * The sensor is looked up once and cached; a device without it gets null, and enabling then
     * does nothing. Enabling registers ActivityMain.appContext as the listener at game rate, and
     * disabling unregisters only this sensor. The eleven use...Sensor methods below follow the
     * same pattern.
     */
    private void useAccelerometerSensor(boolean enable){
        if(enable){
            if(sensorAccelerometer==null)  sensorAccelerometer=mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if(sensorAccelerometer!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorAccelerometer!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorAccelerometer);
        }
    }
    private void useProximitySensor(boolean enable){
        if(enable){
            if(sensorProximity==null)  sensorProximity=mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if(sensorProximity!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorProximity, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorProximity!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorProximity);
        }
    }
    private void useLightSensor(boolean enable){
        if(enable){
            if(sensorLight==null)  sensorLight=mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if(sensorLight!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorLight, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorLight!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorLight);
        }
    }
    private void useMagetometerSensor(boolean enable){
        if(enable){
            if(sensorMagnetometer==null)  sensorMagnetometer=mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD );
            if(sensorMagnetometer!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorMagnetometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorMagnetometer!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorMagnetometer);
        }
    }
    private void useGyroscopeSensor(boolean enable){
        if(enable){
            if(sensorGyroscope==null)  sensorGyroscope=mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE );
            if(sensorGyroscope!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorGyroscope, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorGyroscope!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorGyroscope);
        }
    }
    private void useOrientationSensor(boolean enable){
        if(enable){
            if(sensorOrientation==null)  sensorOrientation=mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION );
            if(sensorOrientation!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorOrientation, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorOrientation!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorOrientation);
        }
    }
    private void useGravitySensor(boolean enable){
        if(enable){
            if(sensorGravity==null)  sensorGravity=mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY );
            if(sensorGravity!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorGravity, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorGravity!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorGravity);
        }
    }
    private void useLinearAcceleratorSensor(boolean enable){
        if(enable){
            if(sensorLinearAccelerator==null)  sensorLinearAccelerator=mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION );
            if(sensorLinearAccelerator!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorLinearAccelerator, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorLinearAccelerator!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorLinearAccelerator);
        }
    }
    private void usePreassureSensor(boolean enable){
        if(enable){
            if(sensorPreassure==null)  sensorPreassure=mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if(sensorPreassure!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorPreassure, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorPreassure!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorPreassure);
        }
    }
    private void useAmbientTemperatureSensor(boolean enable){
        if(enable){
            if(sensorAmbientTemperature==null)  sensorAmbientTemperature=mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE );
            if(sensorAmbientTemperature!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorAmbientTemperature, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorAmbientTemperature!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorAmbientTemperature);
        }
    }
    private void useRelativeHumidity(boolean enable){
        if(enable){
            if(sensorRelativeHumidity==null)  sensorRelativeHumidity=mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY );
            if(sensorRelativeHumidity!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorRelativeHumidity, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorRelativeHumidity!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorRelativeHumidity);
        }
    }
    private void useTemperatureSensor(boolean enable){
        if(enable){
            if(sensorTemperature==null)  sensorTemperature=mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
            if(sensorTemperature!=null) {
                mSensorManager.registerListener((SensorEventListener) ActivityMain.appContext, sensorTemperature, SensorManager.SENSOR_DELAY_GAME);
            }
        }else {
            if(sensorTemperature!=null)  mSensorManager.unregisterListener((SensorEventListener) ActivityMain.appContext, sensorTemperature);
        }
    }

    /**
     * Runs the LAN server: one blocking accept at a time, and each client gets one HTTP reply and
     * is then closed. Run through the plain Thread stored in socketServerThread, so
     * Thread.currentThread() inside run is that stored thread.
     */
    private class SocketServerThread extends Thread {
        /**
         * Holds the first request line that contains GET /, or is reset to empty when the client
         * disconnects first.
         */
        String lineBuffer = "";

        @Override
        public void run() {
            try {
                // create ServerSocket using specified port
                synchronized (ClassServerEmulator.this) {
                    // Example: two quick settings changes start two threads; the first to wake
                    // after the second has been stored finds a different thread here and returns
                    // without binding the port.
                    if (socketServerThread != Thread.currentThread()) return;
                    serverSocket = new ServerSocket(port);
                }
                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the port actually bound together with the configured ip.
                        PublicVoids.showToast(ActivityMain.appContext, "Server started at\nPort:" + serverSocket.getLocalPort() + "\nIP:" + ip);
                    }
                });
                while (true) {
                    // block the call until connection is created and return
                    Socket socket = serverSocket.accept();
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        PrintWriter out = new PrintWriter(socket.getOutputStream());
                        int getIndex = -1;
                        boolean clientClosed = false;
                        do {
                            // readLine returns null at end of stream, which is handled as the
                            // client leaving before sending a request.
                            lineBuffer = in.readLine();

                            if (lineBuffer == null) {// the client closed the connection before a request
                                lineBuffer = "";
                                clientClosed = true;
                                break;
                            }
                            getIndex = lineBuffer.indexOf("GET /");
                        } while (getIndex < 0);
                        if (clientClosed) {
                            continue;
                        }

                        // Everything after GET / is passed on; for GET /pw!V01=?$ HTTP/1.1 that is
                        // pw!V01=?$ HTTP/1.1, and createServerResponse trims the tail.
                        String toSend = createServerResponse(lineBuffer.substring(getIndex + 5));

                        // A bare HTTP/1.0 reply: status line, one header, a blank line, then the
                        // command text as the body.
                        out.println("HTTP/1.0 200 OK");
                        out.println("Content-Type: text/html");
                        out.println("");
                        out.println(toSend);
                        out.flush();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Each client socket is closed after one reply, so every request needs
                            // a new connection.
                            socket.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (IOException e) {

                e.printStackTrace();
            } catch (SecurityException e) {
                PublicVoids.showToast(ActivityMain.appContext, "Error Port can't be opened");
            } catch (IllegalArgumentException e) {
                PublicVoids.showToast(ActivityMain.appContext, "Error Port Number");
            }

        }

        public void cancel() {
            // Only drops the shared reference; the socket itself is not closed here.
            if (serverSocket != null) serverSocket = null;
        }
    }


    public Runnable setServerIcon = new Runnable() {
        @Override
        public void run() {

            // Sets status icon 2.
            setStatusIconImage(2);// Change server Icon

        }
    };
    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs this
     * object.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                setStatusIconImage(2);

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
}
