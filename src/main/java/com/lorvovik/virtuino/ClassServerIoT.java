/*
 * Talks to a ThingSpeak-style REST service over HTTP for one configured server, driven by repeated
 * serverTick calls. For type 5 it sends queued talkback text commands one at a time; for other
 * types it packs queued set commands into one field-update POST and turns each queued info command
 * into a GET of that field's last value, which it stores in the inherited virtual memory units.
 * The inherited commandsBufferList is the shared work queue, updateInActive and responseInActive
 * keep at most one update and one read in flight, and per-path error counters clear the whole
 * queue after communicationAttempts failures. Separate entry points download a field's history
 * into a local statistics database behind a progress dialog, or fetch a filtered range for a
 * callback. Network calls run on plain worker threads or AsyncTasks, and some replies reach
 * Handlers bound to the thread that created this object.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Relies on state inherited from ClassServer (ip, channel, password, writeKey, refreshTime,
 * commandsBufferList, the status and error fields); ip is used as the URL prefix for every
 * request.
 */
public class ClassServerIoT extends ClassServer {
    /**
     * One dialog at a time: getServerData dismisses any previous one before showing a new one, and
     * the download task updates, shows and dismisses this same instance.
     */
    private ProgressDialog progress;
    private int serverAfterSetDelay = 16000;

    /**
     * updateValues waits refreshTime ms after this stamp. On a failed update it is set one second
     * into the future, so with refreshTime 15000 the retry comes 16000 ms after the failure.
     */
    long lastUpdateConnectionTime = 0; //time in millisec of the last update connection
    /**
     * True while a field-update POST is in flight; serverTick skips updateValues while it is set,
     * so update strings are never rebuilt during a pending request.
     */
    boolean updateInActive = false;
    /**
     * Counts consecutive failed update replies; reset on any success and again after it reaches
     * communicationAttempts and the queue is dropped.
     */
    int errorUpdateResponses = 0;
    boolean serverWaitToSend = false;
    /**
     * Stamp of the last time all info commands were re-queued; compared against
     * bluetoothRefreshSec in refreshValues.
     */
    long lastRefreshTime = 0;//time in mills
    /**
     * Set by the history-download task's constructor and called from its onPostExecute or
     * onCancelled, so a newer download replaces the callback of an older one.
     */
    DownloadFinishedCallbackInterface callBack;
    /**
     * 0-based pin IDs of the set commands packed into the last update string; cleared at the start
     * of every buffer scan.
     */
    ArrayList<Integer> clearfieldList = new ArrayList<>();
    /**
     * Exact buffer entries that went into the last update POST, so a positive reply removes only
     * those and leaves commands queued meanwhile.
     */
    ArrayList<String> sentSetCommands = new ArrayList<>();
    /**
     * Passes every setting straight to ClassServer; nothing here is validated.
     */
    public ClassServerIoT(int _ID, int _type, String _IP, int _port, String _password, String _name, int _boardID, int _refreshTime, int _status, String _channel, String _writeKey, double _bluetoothRefreshSec, int _extraStatus, String _alternativeIP, int _alternativePort, int _boardID2, int _serverAtemptsPin, int _serverConnectionPin, double _serverConnectionValueConnect, double _serverConnectionValueDisconnect, int _connectionType, int _allowUserSelect, int _connectionMode, int _closeDevice, int _confirmation, int _protocol, int _boardV5_ID)

    {
        super(_ID, _type, _IP, _port, _password, _name, _boardID, _refreshTime, _status, _channel, _writeKey, _bluetoothRefreshSec,_extraStatus,_alternativeIP,_alternativePort,_boardID2,_serverAtemptsPin,_serverConnectionPin,_serverConnectionValueConnect,_serverConnectionValueDisconnect,_connectionType,_allowUserSelect,_connectionMode,_closeDevice,_confirmation,_protocol,_boardV5_ID);
        // UTCFormat is static and shared, so each construction sets its zone to UTC and every
        // timestamp parsed through it is read as UTC. utcZone is already set here because field
        // initializers run right after the super call.
        UTCFormat.setTimeZone(utcZone);
    }

    //////////////////////////////////////////THINGSPEAK///////////////////////////////////
    public static final String THINGSPEAK_CHANNEL_URL = "/channels/";
    private static final String THINGSPEAK_API_KEY_STRING = "key";
    static final String THINGSPEAK_URL = "https://api.thingspeak.com";
    static final String THINGSPEAK_UPDATE_URL = "/update?";
    static final String THINGSPEAK_FEEDS_LAST = "/feeds/";
    /**
     * When the first talkback text equals this word, sendText issues an HTTP DELETE on the
     * channel's command list instead of adding a command.
     */
    private static String DELETE_ALL_TALKBACK_COMMANDS="DELETE_ALL";//the command to send to server to delete all commands

    /**
     * SimpleDateFormat is not thread-safe and this one is static and used from worker threads, so
     * getUTCtoLocalDate locks on it while parsing.
     */
    public static SimpleDateFormat UTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    TimeZone utcZone = TimeZone.getTimeZone("UTC");

    public static CustomView_chart activeChart=null;

    /**
     * Parses a server timestamp of the form yyyy-MM-dd'T'HH:mm:ss as UTC and returns epoch
     * milliseconds. DateFormat.parse(String) need not consume the whole text, so a trailing zone
     * letter is ignored. Any failure, including a null input, gives 0, which callers treat as an
     * invalid time.
     */
    public static long getUTCtoLocalDate(String date) {
        Date myDate = null;
        long currentDate = 0;
        try {
            synchronized (UTCFormat) {
                myDate = UTCFormat.parse(date);
            }
            currentDate = myDate.getTime();
        } catch (Exception e2) {
            currentDate = 0;
        }
        return currentDate;
    }

    /**
     * Subtracts the local zone and DST offsets from the instant so that formatting the result with
     * the local-zone datef/timef prints UTC wall time. Example: in a zone of UTC+2 without DST,
     * local 12:00 becomes an instant that datef/timef print as 10:00, which is the UTC time.
     */
    private long getUTCDate(long timeInMills) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMills);
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        return calendar.getTimeInMillis();
    }

    /**
     * Empty password means no read key and no query string, so callers must start their next
     * parameter with "?" instead of "&" when this returns "".
     */
    private String getReadKeyCommand() {
        if (password.length()>0) return "?api_key="+password;
        else return "";
    }

    @Override
    public void serverTick() {
        // Type 5 only sends talkback text, at most once per second, and skips the field update and
        // read paths.
        if (type==5){
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (!responseInActive &  (currentTime> lastConnectionTime+1000)) {
                sendText();
            }
            return;//do nothing more for talkback
        }
        // Update and read use separate busy flags, so a POST and a GET can be in flight at the
        // same time.
        if (!updateInActive) updateValues();
        if (!responseInActive ) refreshValues();
    }

    /**
     * Nothing is sent until refreshTime ms have passed since the last update; the buffer scan then
     * decides whether there is anything to send.
     */
    private void updateValues() {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        if (currentTime > lastUpdateConnectionTime + refreshTime ) {
            String setCommands = getSetCommandsFromBuffer();
            if (setCommands.length() > 0) {
                // serverWaitToSend is only reset here and in sendText; nothing in this class reads
                // it.
                serverWaitToSend = false;
                String myURL = writeKey;
                // Example: writeKey K and a queued pin 0 value 5 give ip +
                // "/update?key=K&field1=5.000".
                String getDataURL = ip + THINGSPEAK_UPDATE_URL + THINGSPEAK_API_KEY_STRING + "=" + myURL + setCommands;
                // Set before the thread starts so a tick arriving before the thread runs cannot
                // start a second POST.
                updateInActive = true;
                socketUpdateValues(getDataURL, new ClassServer.CallbackInterface() {
                    @Override
                    public void onFinishResponse(String result) {
                        // Runs on the worker thread started by socketUpdateValues, not on the main
                        // thread.
                        updateValuesResponse(result);
                    }
                });
            }
        }
    }

    /**
     * Reads one field per call: if an info command is queued it fetches that field's last value,
     * otherwise it re-queues all info commands once every bluetoothRefreshSec seconds.
     */
    private void refreshValues() {
        //check if is a Socket (info protocol0 and info protocol 1 command)
        int id=getFirstInfoFieldIDFromBuffer();
        // A found command always yields at least 1, since its 0-based ID is incremented; a parse
        // failure still removes the command but returns -1.
        if (id>0){
            // Example: id 3 with read key K gives ip + "/channels/" + channel +
            // "/field/3/last.json?api_key=K".
            String getValuesURL = ip+THINGSPEAK_CHANNEL_URL+channel+"/field/"+id+"/last.json";
            getValuesURL+=getReadKeyCommand();
            socketCommandInfo(getValuesURL, new ClassServer.CallbackInterface() {
                @Override
                public void onFinishResponse(String result) {
                    updateValuesToServerResponse(result);;//upload data to server after GET call. Get last information data
                }

            });
        }else{
            //check if refresh time
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // bluetoothRefreshSec is in seconds; 2.5 gives a 2500 ms gap between full refresh
            // rounds.
            if ((currentTime-lastRefreshTime) >(bluetoothRefreshSec*1000)){
                // Queued info commands are then consumed one per tick by the branch above.
                ActivityMain.addInfoCommandsToServerBuffer(this,0);//refresh all info commands
                lastRefreshTime  = currentTime;
            }
        }
    }

    /**
     * Finds the first talkback entry, shaped start char, "T", optional position digits, "=", text,
     * end char, and returns its text. Example: "T2=ON" between the markers gives "ON&position=2";
     * "T=ON" gives "ON" because an empty position parses to 0. Entries whose "T" is not right
     * after the start char are dropped from the buffer. The matched entry stays queued until a
     * reply confirms it.
     */
    public String getTextCommandsFromBuffer() {
        clearfieldList.clear();

        try {
            if (commandsBufferList.size() == 0) return "";
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String comand = commandsBufferList.get(i);
                int start = comand.indexOf("T");
                if (start == 1) {
                    int separator = comand.indexOf("=");
                    int end = comand.indexOf(ActivityMain.COMMAND_END_CHAR);
                    String index = comand.substring(start + 1, separator);
                    String command = comand.substring(separator + 1, end);
                    int pos = 0;
                    try {
                        pos = Integer.parseInt(index);
                    } catch (NumberFormatException nfe) {
                    }
                    if (pos > 0) command += "&position=" + pos;
                    // Kept so talkbackHandler can remove this entry from the buffer once the
                    // server accepts it.
                    lastSendTalkbackCommand = comand;
                    return command;
                }else{
                    commandsBufferList.remove(i);//not recognize command
                }
            }
        } catch (Exception e) {

        }
        return  "";
    }

    String lastSendTalkbackCommand="";
    /**
     * Packs every queued set command into "&fieldN=value" pairs, with N the pin ID plus one and
     * the value rounded to three decimals. Example: "V03=12.5" between the markers gives id 3 and
     * "&field4=12.500". Entries stay in the buffer; only their IDs and raw text are recorded for
     * removal after a positive reply.
     */
    public String getSetCommandsFromBuffer() {
        clearfieldList.clear();
        sentSetCommands.clear();
        if (commandsBufferList.size() == 0) return "";

        String out = "";

        try {
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String comand = commandsBufferList.get(i);
                int startIndex = comand.indexOf(ActivityMain.COMMAND_START_CHAR);
                int endIndex = comand.indexOf(ActivityMain.COMMAND_END_CHAR);
                int questionIndex = comand.indexOf("?");
                if (questionIndex >= 0) startIndex = -1;// is protocol 1 info command
                // endIndex minus startIndex above 5 means at least five characters between the
                // markers, such as "V01=1".
                if (startIndex >= 0 & endIndex - startIndex > 5) {
                    String theCommand = comand.substring(startIndex + 1, endIndex);
                    int equalIndex = theCommand.indexOf('='); //get the separator
                    // Character 0 is the pin type letter and is skipped; the digits up to "=" are
                    // the pin ID.
                    String idString = theCommand.substring(1, equalIndex);

                    //get the ID
                    int id = -1;
                    // An entry without "=" gives equalIndex -1, so the substring above throws and
                    // the outer catch ends the whole scan, returning only the pairs collected
                    // before it.
                    try {
                        id = Integer.parseInt(idString);
                    } catch (NumberFormatException nfe) {
                    }
                    // equalIndex above 2 requires at least two ID characters after the type
                    // letter.
                    if (id >= 0 && equalIndex > 2) {
                        String valueString = theCommand.substring(equalIndex + 1);
                        //get the value
                        try {
                            // Parsed as float, so a value is rounded to float precision before
                            // formatting.
                            double value = Float.parseFloat(valueString);
                            // US locale forces "." as the decimal separator whatever the device
                            // locale, as the URL value needs.
                            DecimalFormat temp = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
                            String pattern = "0.000";//format to 3 decimals after comma
                            temp.applyPattern(pattern);
                            String valString = temp.format(value);
                            // Stores the 0-based pin ID before it is turned into a field number.
                            // checkUpdateResponseHandler passes these IDs to clearCommandFromBuffer
                            // after a positive reply.
                            clearfieldList.add(new Integer(id));
                            sentSetCommands.add(comand);
                            // Pins are 0-based while server fields are 1-based.
                            id = id + 1;
                            out += "&field" + id + "=" + valString;

                        } catch (NumberFormatException nfe) {// no value information
                        }
                    }
                }
            }
        } catch (Exception e) {


        }
        return out;
    }

    /**
     * Looks for the first info command, an entry whose "?" sits at index 5, for example "V07=?"
     * after the start char. Its two ID digits are parsed and shifted to a 1-based field, so "07"
     * gives 8. The entry is removed even when the digits don't parse, and -1 is returned when none
     * is found.
     */
    public int getFirstInfoFieldIDFromBuffer() {
        try {
            if (commandsBufferList.size() == 0) return -1;
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String comand = commandsBufferList.get(i);
                int infoPos = comand.indexOf("?");
                if (infoPos==5) {
                    // the ID of an info command is at positions 2-3
                    String imfoProtocol1ID=comand.substring(2,4);
                    int id=-1;
                    try{
                        id = Integer.parseInt(imfoProtocol1ID);
                        if (id>=0)id=id+1;
                    }catch (NumberFormatException nfe){
                    }
                    commandsBufferList.remove(i);
                    return (id);
                }
            }
        } catch (Exception e) {}
        return -1;
    }

    /**
     * Sends the first queued talkback text, at most once per second. The buffer scan runs before
     * the time check, so entries that are not talkback commands are dropped even on calls that
     * send nothing.
     */
    public void sendText(){
        long currentTime = Calendar.getInstance().getTimeInMillis();
        String textCommands = getTextCommandsFromBuffer();
        if (textCommands.length() > 0  &&  currentTime > lastConnectionTime+1000) {
            serverWaitToSend = false;
            int pos=textCommands.indexOf("&");
            // Only the text before the first "&" is compared, so "DELETE_ALL&position=3" still
            // triggers the delete and the position is ignored.
            String commandTest = textCommands.substring(0,pos==-1 ? textCommands.length():pos );
            if (commandTest.equals(DELETE_ALL_TALKBACK_COMMANDS)){
                String getDataURL = ip + "/talkbacks/" + channel + "/commands.json?apikey=" + password;
                new HttpTalkbackDeletAsyncTask(getDataURL).execute();
            }else{
                // Adds the command via POST with its text and optional position as query
                // parameters; the read key field (password) is used as the talkback API key.
                String getDataURL = ip + "/talkbacks/" + channel + "/commands.json?apikey=" + password + "&command_string=" + textCommands;
                new HttpTalkbackAsyncTask(getDataURL).execute();
            }
            // Stamped whether or not the request later succeeds, so the next send waits at least
            // one more second.
            lastConnectionTime = currentTime;
        }
    }

    /**
     * The four start and end builders differ only in their prefix ("?start=", "&start=", "start=",
     * "end="); "%20" is the URL-encoded space between the date and time parts.
     */
    private String getStartDateCommand(long timeInMills) {
        long date = getUTCDate(timeInMills);
        String datePart = datef.format(date) + "%20" + timef.format(date);
        String ret = "?start=" + datePart;
        return ret;
    }

    private String getStartDateCommand_(long timeInMills) {
        long date = getUTCDate(timeInMills);
        String datePart = datef.format(date) + "%20" + timef.format(date);
        return "&start=" + datePart;
    }

    private String getStartDateCommandNew(long timeInMills) {
        long date = getUTCDate(timeInMills);
        String datePart = datef.format(date) + "%20" + timef.format(date);
        return "start=" + datePart;
    }

    private String getEndDateCommand(long timeInMills) {
        long date = getUTCDate(timeInMills);
        String datePart = datef.format(date) + "%20" + timef.format(date);
        return "end=" + datePart;
    }



    /**
     * Blocking GET with 10 s connect and read timeouts that returns only the first line of the
     * body, or null for an empty body. Protocol, I/O and URI errors are caught and their message
     * is returned in place of a body, which callers then see as an invalid reply; other runtime
     * exceptions reach the caller.
     */
    public String sendRequest(String url) {
        String inputLine = null;
        try {
            //set timeout
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            if (!url.startsWith("http")) url = "http://" + url;
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            HttpResponse response = httpClient.execute(request);
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            //get response
            try {
                inputLine = bufferedReader.readLine();
            } finally {
                inputStream.close();
            }
        } catch (ClientProtocolException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        } catch (URISyntaxException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        }
        return inputLine;
    }

    /**
     * Same contract as sendRequest, but issues an HTTP DELETE.
     */
    public String deleteRequest(String url) {
        String inputLine = null;
        try {
            //set timeout
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            if (!url.startsWith("http")) url = "http://" + url;
            HttpDelete request = new HttpDelete();
            request.setURI(new URI(url));
            HttpResponse response = httpClient.execute(request);
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            //get response
            try {
                inputLine = bufferedReader.readLine();
            } finally {
                inputStream.close();
            }
        } catch (ClientProtocolException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        } catch (URISyntaxException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        }
        return inputLine;
    }

    @Override
    public void clearCommandFromBuffer(String theCommand) {
        try {
            for (int i = 0; i < commandsBufferList.size(); i++) {
                if (commandsBufferList.get(i).contains(theCommand)) commandsBufferList.remove(i--);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the first info entry containing the start char, "V0", the id and "=", together with
     * a "?". Example: id 3 looks for "V03=", while id 12 looks for "V012=". Returns true when
     * something was removed, when the buffer is empty or on an exception, and false when no entry
     * matched.
     */
    public boolean clearInfoCommandFromBuffer(int id) {//clear for protocol 1
        try {
            if (commandsBufferList.size() == 0) return true;
            String fString = ActivityMain.COMMAND_START_CHAR + "V0" + id + "=";
            for (int i = 0; i < commandsBufferList.size(); i++) {
                String comand = commandsBufferList.get(i);
                boolean protocol1 = comand.contains(fString);//info 1 protocol

                if (comand.contains("?") & protocol1) {
                    commandsBufferList.remove(i);
                    return (true);
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Same contract as sendRequest, but issues an HTTP POST with no body; every parameter travels
     * in the URL query.
     */
    public String postRequest(String url) {
        String inputLine = null;
        try {
            //set timeout
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            if (!url.startsWith("http")) url = "http://" + url;
            HttpPost request = new HttpPost();
            request.setURI(new URI(url));
            HttpResponse response = httpClient.execute(request);
            InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            //get response
            try {
                inputLine = bufferedReader.readLine();
            } finally {
                inputStream.close();
            }
        } catch (ClientProtocolException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        } catch (IOException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        } catch (URISyntaxException e) {
            inputLine = e.getMessage();
            e.printStackTrace();
        }
        return inputLine;
    }

    /**
     * Runs the POST on a new thread. The callback also runs on that thread, before updateInActive
     * is cleared, and receives "error" when the request returned null.
     */
    public void socketUpdateValues(final String url, final ClassServer.CallbackInterface callback) {
        // Status icon 2 is set on the calling thread before the request starts; the reply handling
        // later sets 0 or 1.
        setStatusIcon(2);

        final Runnable r = new Runnable() {
            public void run() {
                updateInActive = true;
                String response = "error";
                try {
                    String result = postRequest(url);
                    if (result != null) response = result;
                } catch (Exception e) {

                }
                try {
                    if (callback != null) callback.onFinishResponse(response);
                } finally {
                    // Reset in finally so an exception in the callback cannot leave updates
                    // blocked for good.
                    updateInActive = false;
                }
            }
        };

        Thread t2 = new Thread(r);
        t2.start();

    }

    /**
     * The update endpoint answers with the new entry number, so a positive integer means accepted.
     * Example: "1234" parses to 1234 and succeeds, while "0", "error" or an exception message
     * stays at 0 and counts as a failure.
     */
    private void updateValuesResponse(String error){
        long response = 0;
        try {
            response = Integer.parseInt(error);
        } catch (NumberFormatException nfe) {
        }
        if (response > 0) {
            // Removes by exact string only the entries sent in this request; commands queued since
            // then remain for the next update.
            for (int i=0;i<sentSetCommands.size();i++) commandsBufferList.remove(sentSetCommands.get(i));
            setStatusIcon(0);
            errorUpdateResponses = 0;
            lastUpdateConnectionTime=Calendar.getInstance().getTimeInMillis();
        } else {
            String message = "Error response: " + error;
            errorUpdateResponses++;
            setStatusIcon(1);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            lastUpdateConnectionTime = currentTime+1000;

            // After communicationAttempts consecutive failures the whole buffer, including queued
            // info and talkback commands, is dropped and the error is appended to errorsBuffer
            // with errorStatus 3.
            if (errorUpdateResponses >= ActivityMain.moreSettings.communicationAttempts) {//cancel all commands that are in buffer
                commandsBufferList.clear();
                errorStatus=3;//also show the message
                errorsBuffer+=(message.length()>0) ?  (" \nError: "+message+"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n")   :    (" \nError: "+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)  +"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n") ;
                errorUpdateResponses = 0;
            }
        }
    }
    /**
     * Handler built with no Looper argument binds to the thread that constructs this object; it
     * receives update replies from HttpRequestAsyncUpdateValues as msg.obj.
     */
    Handler checkUpdateResponseHandler = new Handler() {//update valued Post version
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                String error = (String) msg.obj;
                long response = 0;
                try {
                    response = Integer.parseInt(error);
                } catch (NumberFormatException nfe) {
                }
                if (response > 0) {
                    // Clears by pin ID through substring matching in clearCommandFromBuffer,
                    // unlike updateValuesResponse, which removes the exact sent entries.
                    for (int i=0;i<clearfieldList.size();i++) clearCommandFromBuffer("" + clearfieldList.get(i));
                    setStatusIconImage(6);
                    errorUpdateResponses = 0;
                    lastUpdateConnectionTime=Calendar.getInstance().getTimeInMillis();
                    // The inherited clearServerOK runnable is posted 200 ms after a success.
                    new Handler().postDelayed(clearServerOK, 200);
                } else {
                    lastErrorMessage="Error response: "+ error;
                    Toast.makeText(ActivityMain.appContext, "Error response: " + error, Toast.LENGTH_SHORT).show();
                    errorUpdateResponses++;
                    setStatusIconImage(1);
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // The next update is pushed back by refreshTime plus one second.
                    lastUpdateConnectionTime = currentTime+1000;
                }

                // Checked after both branches; a success has just reset the counter, so this can
                // only fire after a failure.
                if (errorUpdateResponses >= ActivityMain.moreSettings.communicationAttempts) {//cancel all commands that are in buffer
                    commandsBufferList.clear();
                    errorStatus=3;//also show the message
                    long currentTime = System.currentTimeMillis();
                    setStatusIconImage(1);
                    if (lastErrorMessage.length()>0) errorsBuffer+=" \nError: "+lastErrorMessage+"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n";
                    else errorsBuffer+=" \nError: "+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled) +"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n";
                    Toast.makeText(ActivityMain.appContext, lastErrorMessage+"\n"+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled), Toast.LENGTH_SHORT).show();

                    errorUpdateResponses = 0;
                }
            }
        }
    };

    /**
     * Blocking GET on a new thread. Any exception or null reply becomes "error"; responseInActive
     * is reset before the callback runs, and the callback runs on the worker thread.
     */
    public void socketCommandInfo(final String url, final ClassServer.CallbackInterface callback) {
        setStatusIcon(2);

        final Runnable r = new Runnable() {
            public void run() {
                responseInActive = true;
                String response = "error";
                try {
                    String result = sendRequest(url);
                    if (result != null) response = result;
                } catch (Exception e) {

                }
                responseInActive = false;
                if (callback != null) callback.onFinishResponse(response);
            }
        };

        Thread t2 = new Thread(r);
        t2.start();

    }

    /**
     * Handles a last.json reply by scanning field1 to field8 and stopping at the first key
     * present: a null value leaves memory untouched, otherwise the value and its UTC timestamp are
     * stored in unit i-1. Example: a reply carrying "field3":"21.5" stores 21.5 in unit 2, since
     * getDouble also accepts numeric strings. Only one field is handled because each request asks
     * for a single field.
     */
    private void updateValuesToServerResponse(String responseJSON) {
        if (PublicVoids.isJSONValid(responseJSON)) {
            try {
                JSONObject obj = (JSONObject) new JSONTokener(responseJSON).nextValue();
                for (int i=1;i<=8;i++){
                    if (!obj.has("field"+i)) continue;
                    if (obj.isNull("field"+i))  break;
                    int v_ID=i-1;
                    clearInfoCommandFromBuffer(v_ID);//clear only this field
                    float fValue = (float) obj.getDouble("field"+i);
                    long time = getUTCtoLocalDate(obj.getString("created_at"));
                    set_V_valueUnit(v_ID, fValue, time);

                    //make memory changed
                    {
                        virtualMemoryAnalog_stateUnit[v_ID].date=time;
                        virtualMemoryAnalog_stateUnit[v_ID].value=fValue;
                        virtualMemoryAnalog_stateUnit[v_ID].ID=v_ID;
                    }
                    break;
                }

                // Any parseable JSON object counts as a successful read: counters reset and the
                // disconnect pin, when configured, is told 0.
                setStatusIcon(0);
                errorResponses = 0;//reset error connection attempts
                serverDisconnectAtempts=0;
                if (serverAtemptsPin >= 0) informDisconnectPin(0);

            } catch (JSONException e) {
                errorResponses++;
                setStatusIcon(1);
                long currentTime = Calendar.getInstance().getTimeInMillis();

                if (serverAtemptsPin >= 0) {
                    serverDisconnectAtempts++;
                    informDisconnectPin(serverDisconnectAtempts);
                }

            }
        } else {//connection error
            errorResponses++;
            setStatusIcon(1);
            String message = "Error response: " + responseJSON;
            long currentTime = Calendar.getInstance().getTimeInMillis();

            if (serverAtemptsPin >= 0) {
                serverDisconnectAtempts++;
                informDisconnectPin(serverDisconnectAtempts);
            }

            // Only this non-JSON branch clears the buffer after communicationAttempts failures;
            // the log entry is written only when the error log is enabled.
            if (errorResponses >= ActivityMain.moreSettings.communicationAttempts) {//cancel all commands that are in buffer
                commandsBufferList.clear();
                if (ActivityMain.showErrorsLog()) {

                    errorStatus=3;//also show the message
                    if (message.length()>0) errorsBuffer+=" \nError: "+message+"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n";
                    else errorsBuffer+=" \nError: "+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)  +"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n" ;
                }else{
                    errorStatus=0;//log errors off
                }

                setStatusIcon(1);
                errorResponses = 0;
            }
        }

    }

    /**
     * Main-thread variant of updateValuesToServerResponse fed by HttpRequestAsyncInfoValues. It
     * stores a value only when a matching info command was still queued, posts clearServerOK after
     * 100 ms on success, and applies the cancel threshold after both JSON and connection failures.
     */
    Handler infoCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String responseJSON = (String) msg.obj;
                if (PublicVoids.isJSONValid(responseJSON)) {
                    try {
                        JSONObject obj = (JSONObject) new JSONTokener(responseJSON).nextValue();
                        for (int i=1;i<=8;i++){
                            if (!obj.has("field"+i)) continue;
                            if (obj.isNull("field" + i)) break;
                            int v_ID=i-1;
                            if (clearInfoCommandFromBuffer(v_ID)) {//clear only this field
                                int fId = i ;
                                float fValue = (float) obj.getDouble("field" + fId);
                                long time = getUTCtoLocalDate(obj.getString("created_at"));
                                set_V_valueUnit(v_ID, fValue, time);
                                virtualMemoryAnalog_stateUnit[v_ID].date=time;
                                virtualMemoryAnalog_stateUnit[v_ID].value=fValue;
                                virtualMemoryAnalog_stateUnit[v_ID].ID=v_ID;
                            }
                            break;
                        }
                        setStatusIconImage(6);
                        errorResponses = 0;//reset error connection attempts
                        serverDisconnectAtempts=0;
                        if (serverAtemptsPin >= 0) informDisconnectPin(0);
                        new Handler().postDelayed(clearServerOK, 100);
                    } catch (JSONException e) {
                        errorResponses++;
                        setStatusIconImage(1);
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        if (serverAtemptsPin >= 0) {
                            serverDisconnectAtempts++;
                            informDisconnectPin(serverDisconnectAtempts);
                        }
                    }
                } else {//connection error
                    errorResponses++;
                    setStatusIconImage(1);
                    // Stored so the threshold block below can log the reply text.
                    lastErrorMessage="Error response: "+responseJSON;
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (serverAtemptsPin >= 0) {
                        serverDisconnectAtempts++;
                        informDisconnectPin(serverDisconnectAtempts);
                    }
                }

                // Unlike updateValuesToServerResponse, this threshold is checked after JSON parse
                // failures too.
                if (errorResponses >= ActivityMain.moreSettings.communicationAttempts) {//cancel all commands that are in buffer
                    commandsBufferList.clear();
                    if (ActivityMain.showErrorsLog()) {
                        errorStatus=3;//also show the message
                        long currentTime = System.currentTimeMillis();
                        if (lastErrorMessage.length()>0)
                            errorsBuffer+=" \nError: "+lastErrorMessage+"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n";
                        else errorsBuffer+=" \nError: "+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)  +"\nTime:"  + ActivityMain.TheDateFormat.format(currentTime)+" "+ActivityMain.timeWithSecsFormat.format(currentTime) +"\n" ;
                    }else{
                        errorStatus=0;//log errors off
                    }

                    setStatusIconImage(1);
                    errorResponses = 0;
                }

            }
        }
    };

    @Override
    public ClassStatUnit getLastValue(int v_ID){
        if ( virtualMemoryAnalog_stateUnit[v_ID].ID >= 0) {
            return new ClassStatUnit(v_ID,virtualMemoryAnalog_stateUnit[v_ID].value,virtualMemoryAnalog_stateUnit[v_ID].date);
        }
        return null;
    }

    SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
    /**
     * datef and timef use the device's default zone, which is why getUTCDate shifts instants
     * before they are formatted here.
     */
    SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timef = new SimpleDateFormat("kk:mm:ss");
    /**
     * Called once when a history download ends, whether it succeeded, failed or was cancelled.
     */
    public interface DownloadFinishedCallbackInterface {
        public void onDownloadFinished();

    }

    /**
     * Builds the feed URL for one field from a start time, with optional averaging, and starts the
     * download task. Example: pin 0, no read key and average 10 give ip + "/channels/" + channel +
     * "/fields/1.json?start=" + date + "%20" + time + "&average=10". With a read key the start
     * becomes "&start=" after "?api_key=".
     */
    public void getServerData(int thingSpeakPin, long startDate, ClassDatabaseStat dataBase, int average, DownloadFinishedCallbackInterface callBack1) {//get all data in datebase
        int field = thingSpeakPin + 1;
        if (port < 1) port = 80;
        String getDataURL = ip + ClassServerIoT.THINGSPEAK_CHANNEL_URL + channel + "/fields/" + field + ".json";

        String readKeyCommand = getReadKeyCommand();
        getDataURL+=readKeyCommand;

        String startDateCommand = getStartDateCommand(startDate);

        if (readKeyCommand.length()>0) startDateCommand =getStartDateCommand_(startDate);

        getDataURL += startDateCommand;
        if (average > 0) getDataURL += "&average=" + average;


        // lastConnectionTime is also read by the talkback send gate in serverTick and sendText.
        lastConnectionTime = Calendar.getInstance().getTimeInMillis();

        if (progress != null) progress.dismiss();
        // Needs an Activity context to show the dialog; the task also casts
        // ActivityMain.appContext to Activity.
        progress = ProgressDialog.show(ActivityMain.appContext, ActivityMain.appContext.getString(R.string.iot_download) + name, ActivityMain.appContext.getResources().getString(R.string.public_please_wait), true);
        // AsyncTask.execute is meant to be called on the main thread.
        new HttpRequestAsyncTaskGetData(ActivityMain.appContext, getDataURL, dataBase, field, callBack1).execute();


    }

    /**
     * Builds a filtered field query and returns the raw first line of the reply to the callback on
     * a worker thread, or null. The first parameter gets "?" unless the read key already opened
     * the query. Example: no key, start and end 0, min and max at the sentinel, round 2 and
     * maxValues 100 give ".../fields/3.json?round=2&results=100".
     */
    public void readServerValues_limmited(int theField, long startDate, long endDate, int maxValues, int averageMinutes, double min, double max, int round, final CallbackInterface callback) {//get all data in datebase
        setStatusIcon(2);

        String url = ip + ClassServerIoT.THINGSPEAK_CHANNEL_URL + channel + "/fields/" + (theField) + ".json";
        String readKeyCommand = getReadKeyCommand();
        url+=readKeyCommand;
        String separator=(readKeyCommand.length())>0 ? "&" : "?";

        if (startDate>0) {
            url+=separator+getStartDateCommandNew(startDate);
            separator="&";
        }
        if (endDate>0) {
            url+=separator+getEndDateCommand(endDate);
            separator="&";
        }
        // Exact comparison with the sentinel 0.0000001, so callers omit min or max by passing that
        // literal; round below 0 and maxValues or averageMinutes of 0 or less are omitted the same
        // way.
        if (min!=0.0000001) {
            url+=separator+"min="+ActivityMain.doubleToString(min);
            separator="&";
        }
        if (max!=0.0000001) {
            url+=separator+"max="+ActivityMain.doubleToString(max);
            separator="&";
        }
        if (round>=0) {
            url+=separator+"round="+round;
            separator="&";
        }
        if (maxValues>0) {
            url+=separator+"results="+(maxValues);
            separator="&";
        }
        if (averageMinutes > 0) url+= separator + "average=" + averageMinutes;

        final String finalURL=url;
        final Runnable r = new Runnable() {
            public void run() {
                String response = sendRequest(finalURL);
                // Null here means an empty body or a failure whose exception message was null;
                // other failures return their message text to the callback.
                if (response==null){
                    if (ActivityMain.showErrorsLog()) {
                        errorStatus = 3;//also show the message
                        long currentTime = System.currentTimeMillis();
                        errorsBuffer += " \nError: empty response" + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";
                    }
                    setStatusIcon(1);
                } else setStatusIcon(0);
                if (callback!=null) callback.onFinishResponse(response);
            }
        };

        Thread t2 = new Thread(r);
        t2.start();
    }

    //////////////////////////RETRIVE DATA
    class HttpRequestAsyncTaskGetData extends AsyncTask<Void, Void, Void> {
        /**
         * 0 after a full successful save, 1 otherwise; onPostExecute picks the outcome from it.
         */
        private int errorCode = 1;
        final int handlerState = 0;
        private int fieldID;
        Context context;
        Resources res;
        boolean avgBoolean = false;
        private String getDataURL;
        private String requestReply;
        /**
         * A field so the posted UI runnables can read it; they run later, so the shown count is
         * the value at the moment each one runs.
         */
        long index = 0;
        ClassDatabaseStat tempDataBase = null;
        DownloadFinishedCallbackInterface callback;

        final ArrayList<ClassStatUnit> unitsList = new ArrayList<>();

        public HttpRequestAsyncTaskGetData(Context ctx, String _getDataURL, ClassDatabaseStat dataBase, int field, DownloadFinishedCallbackInterface callBack1) {
            context = ctx;
            this.getDataURL = _getDataURL;
            fieldID = field;
            // Set in the constructor so refreshValues pauses from the moment the task is created;
            // the callback goes into the outer callBack field.
            responseInActive = true;
            setStatusIconImage(2);
            res = context.getResources();
            tempDataBase = dataBase;
            callBack = callBack1;
            if (_getDataURL.contains("average")) avgBoolean = true;
        }

        /**
         * Percentage shown in the conversion message, stepped by 10; a field so the UI runnables
         * can read it.
         */
        private int pososto;

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            requestReply = sendRequest(this.getDataURL);


            if (requestReply != null) {
                try {
                    if (PublicVoids.isJSONValid(requestReply)) {//check for error response

                        JSONObject json = new JSONObject(requestReply);
                        // A reply without a "feeds" array throws JSONException and ends with
                        // errorCode 1.
                        final JSONArray jArray = json.getJSONArray("feeds");

                        ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!progress.isShowing()) progress.show();
                                progress.setMessage(res.getString(R.string.thingspeak_save_values) + "" + jArray.length());
                            }
                        });

                        long lastDate = 0;
                        // Integer division already floors, so 250 entries give a step of 25 and
                        // messages at 0%, 10% and so on, since pososto starts at -10. With fewer
                        // than 10 entries the step is 0 and only the 0% message appears.
                        int pososto1 = Math.round(jArray.length() / 10);
                        pososto = -10;
                        int pososto2 = pososto1;
                        for (int i = 0; i < jArray.length(); i++) {
                            if (i == pososto2) {
                                pososto += 10;
                                ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!progress.isShowing()) progress.show();
                                        progress.setMessage(res.getString(R.string.thingspeak_convert) + "" + pososto + "%");
                                    }
                                });
                                pososto2 += pososto1;
                            }

                            JSONObject object = jArray.getJSONObject(i);
                            long date = getUTCtoLocalDate(object.getString("created_at"));
                            // Entries whose timestamp fails to parse come back as 0 and are
                            // skipped.
                            if (date <= 0) continue;
                            double value = 0;
                            try {
                                // A non-numeric value skips the entry, while a missing field key
                                // throws JSONException and aborts the whole download.
                                value = Float.parseFloat(object.getString("field" + fieldID));
                            } catch (NumberFormatException nfe) {
                                continue;
                            }
                            try {
                                ClassStatUnit unit = new ClassStatUnit(0, value, date);
                                // Only strictly newer times are kept, yet lastDate follows every
                                // entry. Example: times 10, 20, 20, 15, 30 keep 10, 20 and 30.
                                if (date > lastDate) unitsList.add(unit);
                                lastDate = date;
                            } catch (NumberFormatException nfe) {
                            }
                        }
                        ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!progress.isShowing()) progress.show();
                                progress.setMessage(res.getString(R.string.thingspeak_delete_values));
                            }
                        });

                        ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!progress.isShowing()) progress.show();
                                progress.setMessage(res.getString(R.string.thingspeak_loaded_part1) + " " + unitsList.size() + " " + res.getString(R.string.thingspeak_loaded_part2));
                            }
                        });
                        // All existing rows are removed first, so the table ends up holding only
                        // the downloaded series.
                        tempDataBase.deleteAllValues();
                        ContentValues valuesDB = new ContentValues();
                        SQLiteDatabase database = tempDataBase.getWritableDatabase();

                        // One transaction for all inserts; the reused ContentValues has its three
                        // keys overwritten on each pass.
                        database.beginTransaction();
                        for (index = 0; index < unitsList.size(); index++) {
                            ClassStatUnit dataUnit = unitsList.get((int) index);
                            valuesDB.put("value", dataUnit.value);
                            valuesDB.put("date", dataUnit.date);
                            valuesDB.put("sID", dataUnit.sID);
                            database.insert("statUnit", null, valuesDB);
                            ((Activity) ActivityMain.appContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (!progress.isShowing()) progress.show();
                                    progress.setMessage(res.getString(R.string.thingspeak_saved_part1) + " " + index + " " + res.getString(R.string.thingspeak_saved_part2) + unitsList.size() + " " + res.getString(R.string.thingspeak_saved_part3));
                                }
                            });

                        }
                        database.setTransactionSuccessful();
                        database.endTransaction();
                        try {
                            database.close();
                        } catch (Exception e) {
                        }

                        unitsList.clear();
                        errorCode = 0;
                        // lastConnectionTime is refreshed only when no commands are waiting.
                        if (commandsBufferList.size() == 0)
                            lastConnectionTime = Calendar.getInstance().getTimeInMillis();
                    } else {//show error result
                        errorCode = 1;
                    }
                } catch (JSONException e) {
                    errorCode = 1;
                    e.printStackTrace();
                }
            } else {//show error result
                errorCode = 1;
            }
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            responseInActive = false;
            if (progress != null) progress.dismiss();
            if (errorCode == 0) {
                setStatusIconImage(6);
                new Handler().postDelayed(clearServerOK, 400);
            } else {
                PublicVoids.showInfoDialog(ActivityMain.appContext, res.getString(R.string.thingspeak_error_response) + ": " + requestReply);
                setStatusIconImage(1);
            }
            if (callBack != null) callBack.onDownloadFinished();
        }

        @Override
        protected void onPreExecute() {
            responseInActive = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            setStatusIconImage(0);
            responseInActive = false;
            if (progress != null) progress.dismiss();
            if (callBack != null) callBack.onDownloadFinished();
        }
    }

    ///////////////////////////////////////TALKBACK

    private class HttpTalkbackAsyncTask extends AsyncTask<Void, Void, Void> {
        private String requestReply;
        private String url;

        public HttpTalkbackAsyncTask(String _url) {
            responseInActive = true;
            this.url = _url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            requestReply = postRequest(this.url);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            // what 0, arg1 the reply length and obj the reply; sendToTarget delivers it on the
            // Handler's own thread.
            talkbackHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            responseInActive = false;
        }

        @Override
        protected void onPreExecute() {
            responseInActive = true;
        }
    }

    /**
     * Deletes the channel's queued talkback commands with an HTTP DELETE; talkbackHandler treats
     * the reply "[]" as success.
     */
    private class HttpTalkbackDeletAsyncTask extends AsyncTask<Void, Void, Void> {
        private String requestReply;
        private String url;

        public HttpTalkbackDeletAsyncTask(String _url) {
            responseInActive = true;
            this.url = _url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            requestReply = deleteRequest(this.url);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            talkbackHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            responseInActive = false;
        }

        @Override
        protected void onPreExecute() {
            responseInActive = true;
        }
    }

    /**
     * Judges a talkback reply: "[]" from the delete call or a JSON object carrying created_at
     * counts as success, removes the last sent entry and resets errorResponses. A non-empty JSON
     * array fails the cast to JSONObject, lands in the generic catch and counts as an error with a
     * toast. Any other reply increments errorResponses until communicationAttempts clears the
     * buffer.
     */
    Handler talkbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String id = (String) msg.obj;
                boolean error=false;
                if (PublicVoids.isJSONValid(id) ) {//check for error response
                    try {

                        if (id.equals("[]")){
                            // On failure the entry stays queued, so sendText sends the same
                            // command again on a later tick.
                            clearCommandFromBuffer(lastSendTalkbackCommand);
                            setStatusIconImage(6);
                            errorResponses = 0;//reset error connection attempts
                            new Handler().postDelayed(clearServerOK, 400);
                        }else {
                            JSONObject jObject = (JSONObject) new JSONTokener(id).nextValue();
                            if (jObject.has("created_at")) {
                                clearCommandFromBuffer(lastSendTalkbackCommand);
                                setStatusIconImage(6);
                                errorResponses = 0;//reset error connection attempts
                                new Handler().postDelayed(clearServerOK, 400);
                            }else{
                                error=true;
                            }
                        }

                    } catch (JSONException e) {

                    }catch (Exception e2){
                        error=true;
                        Toast.makeText(ActivityMain.appContext, "Error response: " + id, Toast.LENGTH_SHORT).show();
                    }
                } else {//connection error
                    error=true;
                }
                if (error) {
                    errorResponses++;
                    setStatusIconImage(1);
                    lastErrorMessage=id;
                }

                // Checked after every reply; a success has just reset the counter, so it fires
                // only after consecutive failures.
                if (errorResponses >= ActivityMain.moreSettings.communicationAttempts) {//cancel all commands that are in buffer
                    commandsBufferList.clear();
                    if (ActivityMain.showErrorsLog()) {
                        long currentTime = System.currentTimeMillis();
                        errorStatus = 3;//also show the message
                        if (lastErrorMessage.length() > 0)  errorsBuffer += " \nError: " + lastErrorMessage + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";
                        else  errorsBuffer += " \nError: " + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled) + "\nTime:" + ActivityMain.TheDateFormat.format(currentTime) + " " + ActivityMain.timeWithSecsFormat.format(currentTime) + "\n";
                        Toast.makeText(ActivityMain.appContext, lastErrorMessage + "\n"+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled), Toast.LENGTH_SHORT ).show();
                    }else{
                        errorStatus=0;//log errors off
                    }

                    setStatusIconImage(1);
                    errorResponses = 0;
                }


            }
            }
    };

    //////////////////////FOR INFO 1 PROTOCOL
    private class HttpRequestAsyncUpdateValues extends AsyncTask<Void, Void, Void> {
        private String requestReply;
        private String url;

        public HttpRequestAsyncUpdateValues(String _url) {
            updateInActive = true;
            this.url = _url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            requestReply = postRequest(this.url);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            checkUpdateResponseHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            // Reset in the background thread as soon as the message is sent, and again in
            // onPostExecute.
            updateInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            updateInActive = false;
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * GET variant for a single info read that delivers its reply to infoCommandHandler on that
     * Handler's thread; a null reply becomes "error".
     */
    private class HttpRequestAsyncInfoValues extends AsyncTask<Void, Void, Void> {
        private String requestReply;
        private String url;

        public HttpRequestAsyncInfoValues(String _url) {
            responseInActive = true;
            this.url = _url;
            setStatusIconImage(2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            lastErrorMessage = "";
            requestReply = sendRequest(this.url);
            if (requestReply == null) {
                requestReply = "error";
                lastErrorMessage = "error";
            }
            infoCommandHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            responseInActive = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            responseInActive = false;
        }

        @Override
        protected void onPreExecute() {

        }
    }
}
