/*
 * Holds the state of one connection to a board: its settings, a buffer of outgoing commands, and
 * timestamped pin and memory values held in ClassValueUnit arrays. serverTick asks ActivityMain
 * for status commands, merges them into commandsBufferList through addMultiCommandBuffer, and
 * calls send when the buffer is not empty. Incoming text goes through checkArduinoCommand, which
 * cuts out each framed command and passes it to checkArduinoOneCommand to update terminals, pins
 * or memory. A command that is not accepted is removed from the buffer; an accepted one moves the
 * next send closer. The status icon, error buffer and error dialog show the connection state in
 * the UI.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassServer  {
    /**
     * Indexed as [type-1][column], so type must be 1 to 5. In each row, columns 0 to 2 and 3 to 5
     * are the same three states in two sets of drawables, and column 6 is used only when
     * setStatusIconImage gets 6 or more.
     */
    public static Integer[][] statusServerImagesIds = {
            {R.drawable.icon_server_bluetooth_normal,R.drawable.icon_server_bluetooth_fault,R.drawable.icon_server_bluetooth_wait,R.drawable.icon_server_bluetooth_normal_error,R.drawable.icon_server_bluetooth_fault_error,R.drawable.icon_server_bluetooth_wait_error,R.drawable.icon_server_bluetooth_ok},//bluetooth
            {R.drawable.icon_server_web_normal,R.drawable.icon_server_web_fault,R.drawable.icon_server_web_wait,R.drawable.icon_server_web_normal_error,R.drawable.icon_server_web_fault_error,R.drawable.icon_server_web_wait_error,R.drawable.icon_server_web_ok},//web
            {R.drawable.icon_server_emulator_normal,R.drawable.icon_server_emulator_fault,R.drawable.icon_server_wait,R.drawable.icon_server_emulator_normal_error,R.drawable.icon_server_emulator_fault_error,R.drawable.icon_server_wait_error,R.drawable.icon_server_ok},//emulator
            {R.drawable.icon_server_iot_normal,R.drawable.icon_server_iot_fault,R.drawable.icon_server_iot_wait,R.drawable.icon_server_iot_normal_error,R.drawable.icon_server_iot_fault_error,R.drawable.icon_server_iot_wait_error,R.drawable.icon_server_iot_ok},//iot

            {R.drawable.icon_server_iot_normal,R.drawable.icon_server_iot_fault,R.drawable.icon_server_iot_wait,R.drawable.icon_server_iot_normal_error,R.drawable.icon_server_iot_fault_error,R.drawable.icon_server_iot_wait_error,R.drawable.icon_server_iot_ok},//MQTT

    };
    /*
     * PROTOCOL OPTIONS
     *
     */
    public static final int PROTOCOL_VIRTUINO_LIBRARY=0;
    public static final int PROTOCOL_VIRTUINO_CM_LIBRARY=100;

    /**
     * type picks the icon row and the label in the error dialog; 1 and 2 have labels, and any
     * other value shows as unknown.
     */
    int ID,type,port,boardID,refreshTime,status,extraStatus;
    String ip,password,name;
    String channel="",writeKey="";
    String alternativeIP;
    int alternativePort;
    double bluetoothRefreshSec;
    int connectionType;
    int allowUserSelect;
    int connectionMode;
    int closeDevice;
    /**
     * Each entry is one framed command. addMultiCommandBuffer keeps at most one entry per key
     * before '=', and getBufferCommandToSend joins them all into one request.
     */
    ArrayList<String> commandsBufferList=new ArrayList();
    ClassDatabase controller=null;
    /**
     * One text slot per terminal, filled by 'T' commands. The constructor sets each slot to "" so
     * none starts as null.
     */
    String[] terminalBufferList=new String[ActivityMain.terminalsCount];
    int errorResponses=0;
    /**
     * isTimeToSend compares against this time plus the refresh interval. Setting it to 0 makes the
     * next tick send at once.
     */
    long lastConnectionTime=0;
    public boolean responseInActive=false;
    final int handlerState = 0;
    Resources res;
    Activity activity=(Activity) ActivityMain.appContext;
    int serverSendWait=R.drawable.icon_server_wait_to_send,serverSendWait_=R.drawable.icon_server_wait_to_send_;
    String errorsBuffer="";
    /**
     * Added to the state column in setStatusIconImage, so it shifts the icon into the second set
     * of columns. Clearing the error dialog resets it to 0.
     */
    int errorStatus=0;
    int statusIconState=0;
    String lastErrorMessage="";
    /**
     * A negative value turns off the status pin report in informDisconnectPin.
     */
    int serverAtemptsPin=-1;
    int serverDisconnectAtempts=0;
    long serverDisconnectTimeStart=0;
    int serverAtemptsValueType=0;
    int serverConnectionPin=-1;
    double serverConnectionValueConnect=1,serverConnectionValueDisconnect=2;
    int confirmation=1;
    int protocol=PROTOCOL_VIRTUINO_LIBRARY;
    int boardV5_ID=-1;
    int numberOfAnalogInput_Pins=50;
    public ClassValueUnit[] digitalIO_stateUnit=null;
    public ClassValueUnit[] virtualMemory_stateUnit=null;
    public ClassValueUnit[] analogIO_stateUnit=null;
    public ClassValueUnit[] virtualMemoryAnalog_stateUnit=null;
    int gpioCount=128,boardID2=0;
    ImageView IV_statusIcon;
    static int maxDigitalPins_=99;

    /**
     * Every value array starts filled with 1e-07 and date 0. The getters return the same pair when
     * a pin is out of range, so a caller can't tell an unset pin from an invalid one.
     */
    public ClassServer(int ID_,int type_,String  IP_,int port_,String password_,String name_,int boardID_,int refreshTime_,int status_,String channel_,String wkey_,double bluetoothRefreshSec_,int extraStatus_,String alternativeIP_,int alternativePort_,int boardID_2,int serverAtemptsPin_,int serverConnectionPin_,double serverConnectionValueConnect_,double serverConnectionValueDisconnect_,int connectionType_,int allowUserSelect_,int connectionMode_,int closeDevice_,int confirmation_,int protocol_,int boardV5_ID_) {
        ID= ID_;
        type=type_;
        ip= IP_;
        port= port_;
        password= password_;
        name= name_;
        boardID= boardID_;
        refreshTime= refreshTime_;
        status=status_;
        channel=channel_;
        writeKey=wkey_;
        bluetoothRefreshSec = bluetoothRefreshSec_;
        extraStatus = extraStatus_;
        alternativeIP = alternativeIP_;
        alternativePort = alternativePort_;
        boardID2=boardID_2;
        serverAtemptsPin=serverAtemptsPin_;
        serverConnectionPin=serverConnectionPin_;
        serverConnectionValueConnect=serverConnectionValueConnect_;
        serverConnectionValueDisconnect=serverConnectionValueDisconnect_;
        connectionType=connectionType_;
        allowUserSelect =allowUserSelect_;
        connectionMode =connectionMode_;
        closeDevice =closeDevice_;
        confirmation=confirmation_;
        protocol=protocol_;
        boardV5_ID=boardV5_ID_;
        controller=new ClassDatabase(ActivityMain.appContext);
        res=ActivityMain.appContext.getResources();
        digitalIO_stateUnit=new ClassValueUnit[ClassArduinoBoardSettings.BOARD_PINS_COUNT];
        for (int i=0;i<ClassArduinoBoardSettings.BOARD_PINS_COUNT;i++) digitalIO_stateUnit[i]=new ClassValueUnit(1e-07,0);
        analogIO_stateUnit=new ClassValueUnit[numberOfAnalogInput_Pins];
        for (int i=0;i<numberOfAnalogInput_Pins;i++) analogIO_stateUnit[i]=new ClassValueUnit(1e-07,0);
        for (int i=0;i<ActivityMain.terminalsCount;i++) terminalBufferList[i]="";
        virtualMemory_stateUnit=new ClassValueUnit[ActivityMain.numberOfDigitalMemoryValues];
        for (int i=0;i<ActivityMain.numberOfDigitalMemoryValues;i++) virtualMemory_stateUnit[i]=new ClassValueUnit(1e-07,0);
        // Must run after protocol is assigned, because the protocol picks the size of the analog
        // memory array.
        initVirtualMenory();
    }
    /**
     * Replaces the whole array, so calling it again after setup drops all stored values and
     * retentive flags.
     */
    public void initVirtualMenory(){
        if (protocol==PROTOCOL_VIRTUINO_LIBRARY){
            virtualMemoryAnalog_stateUnit=new ClassValueUnit[ActivityMain.numberOfAnalogMemoryValues];
            for (int i=0;i<ActivityMain.numberOfAnalogMemoryValues;i++) virtualMemoryAnalog_stateUnit[i]=new ClassValueUnit(1e-07,0);
        }else{
            virtualMemoryAnalog_stateUnit=new ClassValueUnit[ClassArduinoBoardSettings.V_MEMORY_PINS_COUNT];//PROTOCOL_VIRTUINO_CM_LIBRARY
            for (int i=0;i<ClassArduinoBoardSettings.V_MEMORY_PINS_COUNT;i++) virtualMemoryAnalog_stateUnit[i]=new ClassValueUnit(1e-07,0);
        }
    }
    /**
     * IV_statusIcon has to be assigned before this call, or setOnClickListener is called on null.
     */
    public void setOnClickEvent(){
        IV_statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorsDialog();
            }
        });
    }
    /**
     * Writes the value into the analog virtual memory and also sends it to the board as a 'V'
     * command on the same pin.
     */
    public void informDisconnectPin(long status){
        if (serverAtemptsPin>=0){
            ActivityMain.setArduinoAnalogVirtualMemoryValue(serverAtemptsPin,status,1);
            ActivityMain.sendCommandToArduino('V',serverAtemptsPin,status+"",1);
        }
    }
    public void setDigitalIOValue(int pin,double value){
        // Any failure, such as a negative or too-large pin, is caught and ignored, so the value is
        // simply not stored.
        try{
        digitalIO_stateUnit[pin].value=value;
        digitalIO_stateUnit[pin].date=Calendar.getInstance().getTimeInMillis();
        } catch (Exception e){}
    }
    public double getDigitalIOValue(int pin){
        try{
        return(digitalIO_stateUnit[pin].value);
        } catch (Exception e){
            return 1e-07;
        }
    }
    /**
     * Returns a copy, so changing the result does not change the stored pin.
     */
    public ClassValueUnit getDigitalIOValueUnit(int pin){
        try{
        return(new ClassValueUnit(digitalIO_stateUnit[pin].value,digitalIO_stateUnit[pin].date));
        } catch (Exception e){
            return new ClassValueUnit(1e-07,0);
        }
    }
    public void set_DV_value(int pin,double value){
        try{
        virtualMemory_stateUnit[pin].value=value;
        virtualMemory_stateUnit[pin].date=Calendar.getInstance().getTimeInMillis();
        } catch (Exception e){}
    }

    /**
     * Unlike set_V_valueUnit, this stamps the current time and also saves the value to the
     * database when the slot is marked retentive.
     */
    public void set_V_value(int pin,double value){
        try{
        virtualMemoryAnalog_stateUnit[pin].value=value;
        virtualMemoryAnalog_stateUnit[pin].date=Calendar.getInstance().getTimeInMillis();
        if (virtualMemoryAnalog_stateUnit[pin].isRetentive==1){ //store retentive data to database
            controller.updateServerRetentiveValue(pin, value,virtualMemoryAnalog_stateUnit[pin].date);
        }
        } catch (Exception e){}
    }
    /**
     * Set analog pin value
     */
    public void setAnalogvalue(int pin,double value){
        // In the CM protocol, analog pins share the digital I/O array at the same index, so analog
        // pin 5 and digital pin 5 are one slot.
        if (protocol==PROTOCOL_VIRTUINO_CM_LIBRARY){
            setDigitalIOValue(pin,value);
            return;
        }
        try{
        analogIO_stateUnit[pin].value=value;
        analogIO_stateUnit[pin].date=Calendar.getInstance().getTimeInMillis();
        } catch (Exception e){}
    }
    public double get_DV_value(int pin){
        try{
        return(virtualMemory_stateUnit[pin].value);
        } catch (Exception e){
            return 1e-07;
        }
    }
    /**
     * Returns the stored object itself, not a copy, so a change made by the caller is a change to
     * this server's state.
     */
    public ClassValueUnit get_DV_valueUnit(int pin){
        try{
        return(virtualMemory_stateUnit[pin]);
        } catch (Exception e){
            return new ClassValueUnit(1e-07,0);
        }
    }

    /**
     * Takes the date from the caller and does no database write. An out-of-range pin is dropped
     * quietly.
     */
    public void set_V_valueUnit(int pin,double value,long date){
        try{
        if (!((pin>=0)&(pin<virtualMemoryAnalog_stateUnit.length))) return;
        virtualMemoryAnalog_stateUnit[pin].value=value;
        virtualMemoryAnalog_stateUnit[pin].date=date;
        } catch (Exception e){}
    }
    public double get_V_value(int pin){
        try{
        return(virtualMemoryAnalog_stateUnit[pin].value);
        } catch (Exception e){
            return 1e-07;
        }
    }
    /**
     * Like get_DV_valueUnit, this returns the live stored object rather than a copy.
     */
    public ClassValueUnit get_V_valueUnit(int pin){
        try{
        return(virtualMemoryAnalog_stateUnit[pin]);
        } catch (Exception e){
            return  new ClassValueUnit(1e-07,0);
        }
    }
    public double  getAnalogvalue(int pin){
        if (protocol==PROTOCOL_VIRTUINO_CM_LIBRARY) return getDigitalIOValue(pin);
        try{
        return(analogIO_stateUnit[pin].value);
        } catch (Exception e){
            return 1e-07;
        }
    }
    /**
     * Builds a new unit from the stored value and date, so the caller gets a copy.
     */
    public ClassValueUnit getAnalogValueUnit(int pin){
        if (protocol==PROTOCOL_VIRTUINO_CM_LIBRARY) return getDigitalIOValueUnit(pin);
        try{
        return(new ClassValueUnit(analogIO_stateUnit[pin].value,analogIO_stateUnit[pin].date));
        } catch (Exception e){
            return new ClassValueUnit(1e-07,0);
        }
    }

    public interface  CallbackInterface{
        void onFinishResponse(String result);
    }
    public void showErrorsDialog(){
        // The project setting can turn the dialog off entirely; in that case nothing is built or
        // shown.
        if (ActivityMain.projectSettings.disbleErrors==1) return;
        final Dialog dialog = new Dialog(ActivityMain.appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_server_errors);
        final TextView TV_errors=(TextView) dialog.findViewById(R.id.TV_errors) ;


        TextView TV_serverType=(TextView) dialog.findViewById(R.id.TV_server_type) ;
        TextView TV_serverName=(TextView) dialog.findViewById(R.id.TV_server_name) ;
        ImageView IV_OK=(ImageView)  dialog.findViewById(R.id.IV_OK) ;
        ImageView IV_clear=(ImageView)  dialog.findViewById(R.id.IV_clear) ;
        TV_serverName.setText(name);
        // With an empty buffer the dialog shows a "no errors" text in green instead of an empty
        // box.
        if (errorsBuffer.length()==0) {
            TV_errors.setText(ActivityMain.appContext.getResources().getString(R.string.public_server_no_errors));
            TV_errors.setTextColor(Color.parseColor("#0B610B"));
        }else TV_errors.setText(errorsBuffer);
        switch (type){
            case 1:
                TV_serverType.setText(ActivityMain.appContext.getResources().getString(R.string.public_bluetooth));
                break;
            case 2:
                TV_serverType.setText(ActivityMain.appContext.getResources().getString(R.string.public_web_server));
                break;
            default:
                TV_serverType.setText(ActivityMain.appContext.getResources().getString(R.string.public_unknown_server));
                break;
        }
        // Clears the buffer and errorStatus, then redraws the icon from the remembered
        // statusIconState so it drops back to the first set of columns.
        IV_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorsBuffer="";
                errorStatus=0;
                TV_errors.setText(errorsBuffer);
                setStatusIconImage(statusIconState);
                PublicVoids.showToast(ActivityMain.appContext,ActivityMain.appContext.getResources().getString(R.string.dialog_error_buffer_cleared));
                dialog.dismiss();
            }
        });
        IV_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }//showErrorsDialog end

    public void settingsChanged(){}

    /**
     * send has an empty body in this class, so at this level a tick only fills the buffer.
     */
    public void serverTick(){
        if (isTimeToSend()) {
            ActivityMain.addInfoCommandsToServerBuffer(this,0);
            if (commandsBufferList.size()>0) send();
        }
    }

    /**
     * Example: with bluetoothRefreshSec 1.5 the interval is 1500 ms, so this is true once more
     * than 1500 ms have passed since lastConnectionTime.
     */
    public boolean isTimeToSend(){
        Calendar cal=Calendar.getInstance();
        long now= cal.getTimeInMillis();
        return((now>lastConnectionTime+ (long)(bluetoothRefreshSec*1000)));
    }

    public void resetRefreshDelay(){
        lastConnectionTime=0;
    }

    /**
     * Each command is keyed by the text before its first '='. Commands whose '=' is missing or
     * sits before index 2 are skipped. Every buffered entry that contains the key is treated as a
     * match and replaced by the new command, unless the new one contains '?'. Only a command with
     * no match is added, either at the front or at the end.
     */
    public void addMultiCommandBuffer(ArrayList<String> commands, boolean addOnTop){
        if (commands==null) return;
        for (int i=0;i<commands.size();i++){
            String type="";
            String value=commands.get(i);
            int index2=value.indexOf("=");
            if (index2<2) continue;
            type=value.substring(0,index2);
            boolean found=false;
            for (int j=0;j<commandsBufferList.size();j++){
                String command2=commandsBufferList.get(j);
                if (command2.contains(type)) {
                    if (!value.contains("?")) commandsBufferList.set(j,value);
                    found=true;
                }
            }
            if (!found) {
                if (addOnTop)commandsBufferList.add(0,value);
                else  commandsBufferList.add(value);
            }

        }//for i
    }//addCommandBuffer

    /**
     * The password comes first, then every buffered command in buffer order. With an empty buffer
     * the result is the password alone.
     */
    public String getBufferCommandToSend(){
        String command=password;
        for (int i=0;i<commandsBufferList.size();i++) command+=commandsBufferList.get(i);
        return(command);
    }

    /**
     * The key here includes the '='. Each entry containing it is removed, and i-- steps back so
     * the entry that moves into the freed index is still checked.
     */
    public void clearCommandFromBuffer(String command){
        if (command.length()<5)return;
        int plocha= command.indexOf("=");
        if (plocha<3) return;
        String comtp= command.substring(0,plocha);
        comtp+="=";
        for (int i=0;i<commandsBufferList.size();i++){
            String comm2=commandsBufferList.get(i);
            if(comm2.contains(comtp)) commandsBufferList.remove(i--);
        }
    }

    /**
     * For states below 6 the state is remembered and errorStatus is added to it. Example: state 2
     * with errorStatus 0 picks column 2. States of 6 or more are used as the column directly and
     * are not remembered. The view is updated only if IV_statusIcon is set.
     */
    public void setStatusIconImage(final int st){
        if (st<6) {
            statusIconState=st;
            if (IV_statusIcon!=null) IV_statusIcon.setImageResource(statusServerImagesIds[type-1][st+errorStatus]);
        }else{
            if (IV_statusIcon!=null) IV_statusIcon.setImageResource(statusServerImagesIds[type-1][st]);
        }
    }

    class ClassRecordPinStatus{
        public boolean recState = false;
        public int recType;
        public long timeMillis = 0;
    }

    public void send(){}


    /**
     * Puts lastConnectionTime one interval minus 500 ms in the past, so the next send is due 500
     * ms from now whatever the refresh interval is. Example: with a 2 s interval, now minus 2000
     * plus 500 makes isTimeToSend true after 500 ms.
     */
    public void setLastConnectionTime(){
        Calendar cal=Calendar.getInstance();
        long now= cal.getTimeInMillis();
        lastConnectionTime = now- (long)(bluetoothRefreshSec*1000)+500;
    }
    /**
     * Returns null in this class.
     */
    public ClassStatUnit getLastValue(int pin){return null;}
    /**
     * At this level, disconnecting only empties the command buffer.
     */
    public void disconnect(int closeMode){
        commandsBufferList.clear();
    }
    /**
     * Scans the received data for commands framed by the start and end characters
     * and handles each one. Returns false only if no start character was found.
     */
    boolean checkArduinoCommand(String data,boolean fromTerminal){
        if (data.indexOf(ActivityMain.COMMAND_START_CHAR)<0)return(false);

        boolean commandFound=false;
        int start=0;
        int end=0;
        // Each pass handles the first start char and the first end char in the rest of the text,
        // then cuts the text after that end char, so every pass makes progress.
        while (data.indexOf(ActivityMain.COMMAND_START_CHAR)>=0) {
            commandFound=false;
            start = data.indexOf(ActivityMain.COMMAND_START_CHAR);
            end = data.indexOf(ActivityMain.COMMAND_END_CHAR);
            // At least four characters must lie between the two frame chars. Example: start,
            // "V12=5", end gives end-start = 6, so it counts. An end char that comes before the
            // start char fails the test, and that part is just skipped.
            if(end>0&end-start>4) commandFound=true;

            if (commandFound){
                String command = data.substring(start+1, end);
                char type = command.charAt(0);
                int itemplace=command.indexOf("=");
                // For "V12=5" the type is 'V', the pin text is "12" and the value is "5". Pin text
                // that is not a number leaves the id at -1.
                if (itemplace>=2) {
                    String idstring=command.substring(1,itemplace);     // to take the value of pin
                    int id=-1;
                    try{
                        id=Integer.parseInt(idstring);
                    }catch (NumberFormatException e){}
                    String temp = command.substring(itemplace+1); // to take the value
                    boolean accepted=checkArduinoOneCommand(type, id, temp,fromTerminal);
                    // The framed command is rebuilt so clearCommandFromBuffer can drop the pending
                    // buffered command with the same key. An accepted reply instead moves the next
                    // send to 500 ms ahead.
                    if (!accepted) clearCommandFromBuffer(ActivityMain.COMMAND_START_CHAR+command+ActivityMain.COMMAND_END_CHAR);
                    else setLastConnectionTime();   ///update refresh settings
                }
            }

            // With no end char left, the rest can't hold a whole command, so scanning stops and
            // reports that a start char was found.
            if (end>=0) {
                data = data.substring(end + 1);
            }else return(true);
        }
        return(true);
    }//check Virtuino commands


    /**
     * Each entry's ID is its position in the list, and date and text are fixed at 0 and "". A null
     * list gives "", while an empty list gives "[]".
     */
    public static String startMemoryJsonString(ArrayList<ClassValueUnit> values){
        if (values==null) return "";
        JSONArray toJsonValues = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            JSONObject obj = new JSONObject();
            ClassValueUnit value=values.get(i);
            try {
                obj.put("ID", i);
                obj.put("value",value.value);
                obj.put("date", 0);
                obj.put("text", "");
                toJsonValues.put(obj);
            } catch (JSONException e) {
            }
        }//for i
        return toJsonValues.toString();
    }

    /**
     * Only these two escapes are undone. Any other percent sequence stays as it is.
     */
    String getDecodeString (String st){
        st= st.replace("%21","!");
        st= st.replace("%24","$");
        return st;
    }

    /**
     * The return value decides what the caller does with the buffer. True means keep the matching
     * buffered command and move the next send closer; false means remove the matching buffered
     * command. Terminal data, pin and memory updates, and unknown types give false; messages,
     * errors, non-numeric values and an out-of-range terminal or 'D' pin give true.
     */
    boolean checkArduinoOneCommand(char type, int pinNumber, String value,boolean fromTerminal) {

        if (type == 'T') {     // terminal
            if ((pinNumber < 0) | (pinNumber >= ActivityMain.terminalsCount)) return(true); //if terminal number not inside terminal range cancel
            // Text read from the terminal path only has the two escapes undone. Other text is
            // fully URL-decoded, and a malformed value leaves the slot unchanged.
            if (fromTerminal) terminalBufferList[pinNumber]=getDecodeString( value);
            else {
                try {
                    terminalBufferList[pinNumber] = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {}
            }
            return(false);

        }

        if (type == 'M') {     // message
            PublicVoids.showToast(ActivityMain.appContext,value);
            return(true);
        }

        // 'C' only shows the firmware toast here. It then goes through number parsing: a
        // non-numeric value returns true, and a numeric one ends at the unknown-type branch.
        if ((type == 'C') & (value.length() > 0)) {
            Toast t = Toast.makeText(ActivityMain.appContext, name + ": " + ActivityMain.appContext.getResources().getString(R.string.public_connected) + " \nFirmware ver: " + value, Toast.LENGTH_LONG); //if we have at least one item in data we take the arduino firmware version
            t.show();
        }

        double value_double = 0;
        try {
            value_double = Double.parseDouble(value);

        } catch (NumberFormatException e) {
            return true;
        }

        if (type == 'A') {
            // The value is cut to an int, so 12.7 is stored as 12.
            setAnalogvalue( pinNumber, (int) value_double);
            return false;
        }
        if ((type == 'I')) {
            // Values other than 0, 1 or 2 are ignored, but the command still returns false.
            if ((value_double == 0) | (value_double == 1) | (value_double == 2)) setDigitalIOValue(pinNumber, (int) value_double);
            return false;
        }
        if ((type == 'Q')) {
            // Any nonzero value, for example 0.5 or -3, is stored as 1.
            if (value_double == 0) setDigitalIOValue(pinNumber, 0);
            else setDigitalIOValue(pinNumber, 1);
            return false;
        }
        if ((type == 'O')) {
            setDigitalIOValue(pinNumber, (int) value_double);
            return false;
        }
        if (type == 'V') {
            // Unlike 'A', 'D', 'I' and 'O', the value keeps its fraction here.
            set_V_value( pinNumber, value_double);
            return false;
        }
        if (type == 'D') {
            // Only the upper bound is checked here. A negative pin gets through, and set_DV_value
            // then ignores it when the array index fails.
            if (pinNumber < ActivityMain.numberOfDigitalMemoryValues) {
                set_DV_value(pinNumber, (int) value_double);
                return false;
            }
            lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_1);
            return(true);
        }

        // Codes 1 to 7 each pick their own message; any other code leaves the last message
        // unchanged.
        if (type == 'E') {     //ERROR
            if (value_double==1) {lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_1);}
            else if (value_double==2) {lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_2);}
            else if (value_double==3) {lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_3);}
            else if (value_double==4) {lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_4);}
            else if (value_double==5) {lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_5);}
            else if (value_double==6) {lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_6);}
            else if (value_double==7) {lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_7);}
            return(true);
        }

        // Reached by any numeric command whose type matches none of the branches above, 'C'
        // included.
        lastErrorMessage=ActivityMain.appContext.getResources().getString(R.string.error_command_3);
        return false;
    }



    /**
     * Moves the update to the UI thread, so worker threads can call this safely while
     * setStatusIconImage has to run on the UI thread.
     */
    public void setStatusIcon(final int st){
        activity.runOnUiThread(new Runnable() {
            public void run() {
                setStatusIconImage(st);
            }
        });
    }

    /**
     * Sets the icon back to state 0, plus any current errorStatus, and remembers 0 as the current
     * state.
     */
    public Runnable clearServerOK=new Runnable() {
        public void run() {
            setStatusIconImage(0);
        }
    };







}
