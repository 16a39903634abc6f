/*
 * Sends one board's queued commands over the network and applies its replies. serverTick merges
 * queued commands per pin into commandsLastSendBufferList, and send() puts the password before
 * them, swaps in the server's own special characters, and sends the text either as an HTTP GET
 * (socketCommand via sendRequest) or over a raw TCP socket (socketCommandSE). The reply reaches
 * updateValuesToServerResponse on a worker thread. That method either parses the commands in the
 * reply or counts a failure, switching address on every second failure and dropping all commands
 * after the configured number of attempts. responseInActive makes serverTick skip while a request
 * is out and is cleared 200 ms after the reply.
 */
package com.lorvovik.virtuino;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ClassServerWeb extends ClassServer {

    /**
     * Commands waiting for a successful reply. serverTick sends whenever this list is non-empty,
     * and an error reply leaves it intact, so the same commands go out again on the next tick.
     */
    ArrayList<String> commandsLastSendBufferList = new ArrayList<String>();

    String defaultIP;
    int defaultPort;
    int ipMode = 0; //0-no alternative IP, 1-main IP in use, 2-alternative IP in use
    /**
     * Server-specific replacements for the app's command start, end and question characters,
     * filled in settingsChanged; an empty string leaves that character unchanged.
     */
    String CMD_START_CHAR="";
    String CMD_END_CHAR="";
    String CMD_QUESTION_CHAR="";
    /**
     * Starting at 0 makes the first isTimeForRefresh call return true.
     */
    long lastRefreshTime=0;





    public ClassServerWeb(int ID_,int type_,String ip_,int port_,String password_,String name_,int boardID_,int refreshTime_,int status_,String channel_,String writeKey_,double bluetoothRefreshSec_,int extraStatus_,String alternativeIP_,int alternativePort_,int  boardID2_,int serverAtemptsPin_,int serverConnectionPin_,double serverConnectionValueConnect_,double serverConnectionValueDisconnect_,int connectionType_,int allowUserSelect_,int connectionMode_,int closeDevice_,int confirmation_, int protocol_, int boardV5_ID_) {
        super(ID_,type_,ip_,port_,password_,name_,boardID_,refreshTime_,status_,channel_,writeKey_,bluetoothRefreshSec_,extraStatus_,alternativeIP_,alternativePort_,boardID2_,serverAtemptsPin_,serverConnectionPin_,serverConnectionValueConnect_,serverConnectionValueDisconnect_,connectionType_,allowUserSelect_,connectionMode_,closeDevice_,confirmation_,protocol_,boardV5_ID_);
    }
/**
 * Does nothing while a reply is pending. Otherwise it queues the info requests when a refresh is
 * due, merges every queued command into the resend buffer, empties the queue and sends. The merge
 * must come before clear() or the queued commands would be lost. A non-empty resend buffer alone
 * also triggers a send, which is how failed commands are retried.
 */
@Override
    public void serverTick()
{
    if (responseInActive == true)return;
    if (isTimeForRefresh())ActivityMain.addInfoCommandsToServerBuffer(this,0);
    if ((commandsBufferList.size()>0)||(commandsLastSendBufferList.size()>0) )
    {
        for(int i=0;i<commandsBufferList.size();i++)addCommandToLastSendBuffer(commandsBufferList.get(i));
        commandsBufferList.clear();
        lastConnectionTime=Calendar.getInstance().getTimeInMillis();
        send();
    }
}

    /**
     * True at most once per bluetoothRefreshSec seconds, and restarts the interval when true; e.g.
     * 2.5 s gives 2500 ms, so with lastRefreshTime 10000 the next true comes after 12500.
     */
    boolean  isTimeForRefresh()
    {
        boolean refresh=false;
        long currentTime = System.currentTimeMillis();
        long millis_diff =  (long)(1000*bluetoothRefreshSec);
        if(System.currentTimeMillis() > (lastRefreshTime + millis_diff))
        {
            lastRefreshTime = currentTime;
            refresh=true;
        }
        return  refresh;
    }

    /**
     * Builds the request text once and dispatches by protocol; for any other protocol value
     * nothing is sent and responseInActive is left unchanged.
     */
    @Override
    public void send()
    {
      String sendStringTemp= getBufferCommandToSend();
        if(protocol==PROTOCOL_VIRTUINO_LIBRARY)
        {
            setStatusIcon(2);
            // socketCommand ignores the timeout argument; sendRequest uses fixed 5 s timeouts.
            // socketCommand sets responseInActive itself before starting its worker thread.
            socketCommand(defaultIP, defaultPort,0, sendStringTemp,new CallbackInterface(){
                @Override
                public void onFinishResponse(String result)
                {
                    updateValuesToServerResponse(result);
                   finishResponse2();//set responseInActive=false after 200 millis
                }
            });
        }
        else if(protocol==PROTOCOL_VIRTUINO_CM_LIBRARY)
        {
            // Set here because socketCommandSE is static and cannot set this flag itself; 10000 is
            // only its connect timeout.
            responseInActive=true;
            setStatusIcon(2);
            socketCommandSE(defaultIP, defaultPort,10000, sendStringTemp,new CallbackInterface(){
                @Override
                public void onFinishResponse(String result)
                {
                    updateValuesToServerResponse(result);
                    finishResponse2();
                }
            });
        }
    }

    /**
     * A non-empty alternative IP enables switching: mode 2 keeps the alternative address, anything
     * else becomes mode 1. An empty one forces mode 0. Outside mode 2 the main ip and port are
     * used, e.g. alternativeIP "" gives ipMode 0 and defaultIP = ip.
     */
    @Override
    public void settingsChanged()
    {
        super.settingsChanged();
        if(  alternativeIP.length()>0)
        {
            if(ipMode==2) {defaultIP = alternativeIP;   defaultPort = alternativePort;}
            else ipMode=1;
        }
        else        ipMode=0;

        if(ipMode!=2) {defaultIP = ip;  defaultPort = port;}

        ClassCommandSpecialChars c = controller.getServerCommandCharacters(ID);
        CMD_START_CHAR=c.cmdStart;
        CMD_END_CHAR=c.cmdEnd;
        CMD_QUESTION_CHAR=c.cmdQuestion;
    }


    /**
     * Toggles between main (mode 1) and alternative (mode 2) address; mode 0 has no alternative
     * and nothing changes.
     */
    void changeCurrentIP()
    {
        if(ipMode==0)return;

        if(ipMode==1)
        {
            defaultIP = alternativeIP;
            defaultPort = alternativePort;
            ipMode=2;
        }
        else if(ipMode==2)
        {
            defaultIP = ip;
            defaultPort = port;
            ipMode=1;
        }
    }


    //--------------------------------------------------
    public void addCommandToLastSendBuffer(String command)
    {
        // Commands shorter than 6 characters, or with '=' missing or before index 2, are ignored.
        // The key is the text before '=', matched with contains() against each entry. Each match
        // is overwritten unless the new command contains '?', so a request never replaces a
        // pending write. With no match the command is appended. Example: buffer [S01=20] plus
        // S01=10 gives [S01=10].
        if(command.length()<6)return ;
        int pos = command.indexOf("=");
        if(pos<2) return;
        String commandPin=command.substring(0,pos);// example  S01
        boolean pinCommandFound=false;
        for(int i=0;i<commandsLastSendBufferList.size();i++)
        {

            boolean retval=commandsLastSendBufferList.get(i).contains(commandPin);// example  S01
            if(retval)
            {
                pinCommandFound=true;
                if(command.contains("?")==false)commandsLastSendBufferList.set(i, command);
            }
        }
        if(pinCommandFound==false)commandsLastSendBufferList.add(command);
    }


    /**
     * Password followed directly by every resend entry in order, with no separator; entries are
     * rewritten as copies, and an empty buffer yields just the password.
     */
    @Override
    public String getBufferCommandToSend()
    {
        String bufferSendTemp=password;
        for(int i=0;i<commandsLastSendBufferList.size();i++)
        {
            String temp1=commandsLastSendBufferList.get(i);
          //correct special chars
            if(CMD_START_CHAR.length()>0)
                temp1=temp1.replaceFirst(Pattern.quote(""+ActivityMain.COMMAND_START_CHAR),Matcher.quoteReplacement(CMD_START_CHAR));// *s10q5=10 -----> $s10q5=10
            if(CMD_END_CHAR.length()>0)temp1=temp1.replace(""+ActivityMain.COMMAND_END_CHAR,CMD_END_CHAR);// #s00?=60# ---->  #s00?=60;
            if(CMD_QUESTION_CHAR.length()>0)
            {
                // Only the first question character is replaced, and only past index 2.
                int pos = temp1.indexOf(ActivityMain.COMMAND_QUESTION_CHAR);
                if(pos>2) temp1=temp1.substring(0,pos)+CMD_QUESTION_CHAR+temp1.substring(pos+1);// $s00?=60# ---->  $s00@=60#
            }
            bufferSendTemp+=temp1;
        }
        return bufferSendTemp;
    }

    /**
     * Removes every resend entry for the command's pin. The key keeps the '=', e.g. S01= from
     * S01=5, so a request such as S01?=0 is not removed. Inputs shorter than 5 characters or
     * without '=' are ignored, and any exception, including one from a null command, is swallowed.
     */
    public void clearCommandFromBuffer(String command)
    {
        try
        {
            if(command.length()<5)return ;
            int pos = command.indexOf("=");
            if(pos==-1)return;
            String commandPin=command.substring(0,pos)+"="; // example  S01=
            for(int i=0;i<commandsLastSendBufferList.size();i++)
            {
                boolean retval=commandsLastSendBufferList.get(i).contains(commandPin);// example  S01=
                if(retval){
                    // Stepping i back re-checks the element that shifted into the removed slot.
                    commandsLastSendBufferList.remove(i--); }
            }
        }catch (Exception e) {}
    }

    /**
     * Searches the unmerged queue commandsBufferList. It is true when an entry contains the text
     * before '=' and has no '?' anywhere.
     */
    public boolean isCommandInBufferOld(String command)// example !to1=level
    {
        boolean commandFoundInBufferList=false;
        if(command.length()<5)return false;
        int pos = command.indexOf("=");
        if(pos==-1)return false;;
        String commandPin=command.substring(0,pos); // example  t01
        for(int i=0;i<commandsBufferList.size();i++)
        {
            String bufferCommand =commandsBufferList.get(i);
            boolean pinCommandFoundTemp=bufferCommand.contains(commandPin);// example  s01
            boolean requestCommand=bufferCommand.contains("?");
            if((!requestCommand)&&pinCommandFoundTemp)commandFoundInBufferList=true;
        }
        return commandFoundInBufferList;
    }
    /**
     * Prefix is '!' + type + pin padded to two digits + '=', e.g. 'S' and 5 give !S05= and 12
     * gives !S12=. An entry counts as a request when '?' comes right after that '='.
     */
    public boolean isCommandInBuffer(char commandType,int pin)
    {
        boolean commandFoundInBufferList=false;
        String commandPin="!"+commandType;
        if(pin<10) commandPin=commandPin+"0";
        commandPin=commandPin+pin+"="; // example  S01=
        int length=commandPin.length();
        for(int i=0;i<commandsBufferList.size();i++)
        {
            String bufferCommand = commandsBufferList.get(i);
            boolean pinCommandFoundTemp=bufferCommand.startsWith(commandPin);// example  S01=
            boolean requestCommand=(bufferCommand.charAt(length)=='?');
            if((!requestCommand)&&pinCommandFoundTemp)commandFoundInBufferList=true;

        }
        return commandFoundInBufferList;
    }





/**
 * Statuses below 6 are stored in statusIconState and shifted by errorStatus within row type-1,
 * e.g. status 1 with errorStatus 3 shows column 4. Higher statuses are shown unshifted and not
 * stored. Nothing is drawn without an icon view.
 */
public void setStatusIconImage(int status)
{

    if(status<6)
    {
        statusIconState=status;
        if(IV_statusIcon!=null)  IV_statusIcon.setImageResource(statusServerImagesIds[type-1][this.statusIconState+errorStatus]);
    }
    else
    {
        if(IV_statusIcon!=null)  IV_statusIcon.setImageResource(statusServerImagesIds[type-1][status]);

    }

}
/**
 * Handles each command framed by the app's start and end characters. The first character is the
 * type, the digits up to '=' are the pin (-1 if not numeric), and the rest is the value; e.g.
 * V05=12.5 gives 'V', 5 and "12.5". A command is applied only when no queued non-request write
 * exists for the same pin. The result comes from the last command applied: malformed frames give
 * true, and skipped ones leave it unchanged.
 */
boolean checkArduinoCommand(String sendData,boolean bluetoothReceivedCommand)
{
    boolean success=false;
    while(true)
    {
        int readPos1 = sendData.indexOf(ActivityMain.COMMAND_START_CHAR);
        if (readPos1<0) break;
        int readPos2 = sendData.indexOf(ActivityMain.COMMAND_END_CHAR);
         // A frame needs an end character and at least 4 characters between the markers; the end
         // is searched from the start of the remaining text.
         if((readPos2>0)&(readPos2-readPos1>4))
         {
             String command="";
             command = sendData.substring(readPos1+1,readPos2);
             char commandType=command.charAt(0);
             int pos=command.indexOf("=");
             if(pos>=2){
                 String commandPin = command.substring(1,pos);
                 int pin=-1;
                 try{      pin = Integer.parseInt(commandPin);   } catch (NumberFormatException e) { }
                 String commandValue = command.substring(pos+1);
                 if(isCommandInBuffer(commandType, pin)==false)success = checkArduinoOneCommand(commandType,pin,commandValue,false);
             }
             else success=true;
         }else  {success=true;}
         // Continuing after this end character shortens sendData on every pass, so the loop ends.
         if(readPos2<=0)break; // no other commands
         sendData= sendData.substring(readPos2+1);
    }
    return success;
}
    public void disconnect(int errorCode)
    {
        commandsBufferList.clear();
        commandsLastSendBufferList.clear();
    }



    //----------------------WIFI--------------------------



    //--------------------------------------------------------------------------
        public static String sendRequest(final String ip, final String port,String request)
    {
        String response="";
        try
        {
            // Http Get
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 5000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient client = new DefaultHttpClient(httpParameters);
            String ipAddress=ip;
            if (!ipAddress.startsWith("http")) ipAddress="http://"+ipAddress;
            ipAddress=ipAddress+":"+port+"/"+request;

            URI website = new URI(ipAddress);

            HttpGet  httpGet = new HttpGet();
              httpGet.setURI(website);

            HttpResponse httpResponse  = client.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity()
                    .getContent();
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream);
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);

            try {
                // An empty body yields null, which callers replace with their own text.
                response = bufferedReader.readLine();
            } finally {
                inputStream.close();
            }

        } catch (ClientProtocolException e) {
            response ="Error:"+e.getMessage();
            e.printStackTrace();
        }
        catch (IOException e) {
            response ="Error:"+e.getMessage();
            e.printStackTrace();
        } catch (URISyntaxException e) {
            response ="Error:"+e.getMessage();
            e.printStackTrace();
        }
        return response;

    }

    /**
     * Runs one request through AsyncTask. The constructor marks the server busy, doInBackground
     * calls sendRequest off the main thread and passes the reply to wifiCommandHandler, and
     * onPostExecute clears the flag 200 ms later.
     */
    private class HttpRequestAsyncTaskCommand extends AsyncTask<Void, Void, Void>
    {
        private String parameter;
        private String requestReply;
        public HttpRequestAsyncTaskCommand(String parameter)
        {
            responseInActive=true;
            this.parameter = parameter;
           setStatusIconImage(2);// sending
        }


        protected Void doInBackground(Void... params)
        {

        try
        {
            lastErrorMessage="";
            requestReply = sendRequest(defaultIP,""+defaultPort, parameter);
            // The fallback !E00=7$ does not start with Error, so the handler treats it as a
            // command reply.
            if (requestReply == null)
                requestReply = "!E00=7$";
        }catch (Exception e){requestReply = "!E00=7$";}

           Log.d("error","-------------------------------- reply ="+requestReply);
           wifiCommandHandler.obtainMessage(0, requestReply.length(), -1, requestReply).sendToTarget();
            return null;
        }

        protected void onPostExecute(Void result) {
            new Handler ().postDelayed (finishResponse,200);// false responseInActive after 200 millis
        }

        @Override
        protected void onPreExecute() {
            responseInActive=true;
        }
    }
    /**
     * Runs on the Looper of the thread that created this object and mirrors
     * updateValuesToServerResponse using setStatusIconImage. Counters are reset and image 6 shown
     * only when the reply contains '!' and checkArduinoCommand returns false. The resend buffer is
     * cleared on any non-Error reply.
     */
    Handler wifiCommandHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    String readMessage = (String) msg.obj;
                  if(readMessage.startsWith("Error"))
                     {
                         errorResponses++;
                         // Errors 1 and 3 keep the address while 2 and 4 switch it, so each
                         // address gets two tries in a row.
                         if ((errorResponses % 2) == 0)changeCurrentIP();

                         if(serverAtemptsPin>=0)
                         {
                             serverDisconnectAtempts++;

                             informDisconnectPin(serverDisconnectAtempts);
                         }

                         lastErrorMessage = readMessage;
                         setStatusIconImage(1);// error
                     }
                    else//
                    {
                        if(readMessage.contains("!")&&(checkArduinoCommand(readMessage,false)==false))
                        {
                            setStatusIconImage(6);
                            errorResponses=0;

                            serverDisconnectAtempts=0;
                            if(serverAtemptsPin>=0) informDisconnectPin(0);
                            new Handler ().postDelayed (clearServerOK,400);
                        }
                        commandsLastSendBufferList.clear();
                    }

                    // Gives up at communicationAttempts errors, e.g. on the third with 3. Both
                    // buffers are emptied so nothing is retried, the error is logged and toasted
                    // when the errors log is on, and errorStatus 3 turns setStatusIconImage(1)
                    // into column 4.
                    if(errorResponses>= ActivityMain.moreSettings.communicationAttempts)
                    {
                        commandsBufferList.clear();
                        commandsLastSendBufferList.clear();
                        lastConnectionTime=System.currentTimeMillis();

                        if(ActivityMain.showErrorsLog())
                        { errorStatus=3;
                            if(lastErrorMessage.length()>0)errorsBuffer+=" \n"+"Error: "+lastErrorMessage+"\n"+"Time:"+ActivityMain.TheDateFormat.format(lastConnectionTime)+" "+ActivityMain.timeWithSecsFormat.format(lastConnectionTime)+"\n";
                            else errorsBuffer+=" \n"+"Error: "+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)+"\n"+"Time:"+ActivityMain.TheDateFormat.format(lastConnectionTime)+" "+ActivityMain.timeWithSecsFormat.format(lastConnectionTime)+"\n";
                            Toast.makeText(ActivityMain.appContext, lastErrorMessage + "\n" + ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled), Toast.LENGTH_SHORT).show();
                        }
                        else errorStatus=0;
                        setStatusIconImage(1);// error
                        errorResponses=0;

                    }
            }

        }
    };
    //----------------------------------------------------------------------------------
    public Runnable finishResponse = new Runnable()
    {
        public void run()
        { responseInActive=false;

        }
    };

    // finishResponse2 receives response then waits 200millis
    public void finishResponse2()//set responseInActive=false after 200 millis
    {
        // new Handler() needs a thread with a Looper, which the plain worker threads calling this
        // lack, so posting goes through the UI thread.
        this.activity.runOnUiThread(new Runnable()
        {
            public void run()
            {new Handler ().postDelayed (finishResponse,200);
            }
        });

    }

    //--------------------------------------------------------------------------------
    public void socketCommand(final String ip_,final int port_,final int timeOut_,final String sendData,final CallbackInterface callback)
    {
        // Sends an HTTP GET through sendRequest on a new thread and calls the callback on that
        // thread. A null reply becomes "Error" and an exception "Error:" plus its message.
        Runnable requestRunnable = new Runnable()
        {
            @Override
            public void run() {
                responseInActive=true;
                String response = "";
                try
                {
                        lastErrorMessage="";
                        response =  sendRequest(ip_,""+port_, sendData);
                        if (response == null) response = "Error";
                }catch (Exception e){response = "Error"+":"+e.getMessage();}


                if(callback!=null) callback.onFinishResponse(response);
            }};
        // Setting the flag before start() stops a tick that runs before the thread is scheduled
        // from sending again.
        responseInActive=true;
        Thread resultThread = new Thread(requestRunnable);
        resultThread.start();
    }



    //----------------- imageServer easy ----------------------------------------------------------
    public static void socketCommandSE(final String ip_,final int port_,final int timeOut_,final String sendData,final CallbackInterface callback)
    {
        // Sends sendData over plain TCP and reads until the peer closes. Connecting waits timeOut_
        // ms and each read waits up to 4 s. The callback runs on the new thread, and failures
        // yield PublicVoids.getErrorMessage of the exception message.
        Runnable requestRunnable = new Runnable()
        {
                    @Override
          public void run() {
              String response = "";
              Socket socket = new Socket();
              try {
                  socket.connect(new InetSocketAddress(ip_, port_), timeOut_);
                  socket.setSoTimeout(4000);

                  DataOutputStream dos;
                  try {
                      dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                      // DataOutputStream.write(int) sends only the low 8 bits of each char.
                      for (int i = 0; i < sendData.length(); i++) dos.write(sendData.charAt(i));
                      dos.flush();


                      ByteArrayOutputStream resultsOutputStream = new ByteArrayOutputStream(2048);
                      byte[] buffer = new byte[2048];
                      DataInputStream ins = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                      int pp;
                      try {
                          // A read timeout is caught here, so bytes already received are still
                          // decoded as UTF-8 and returned.
                          while ((pp = ins.read(buffer)) != -1) {
                              resultsOutputStream.write(buffer, 0, pp);
                          }
                      } catch (IOException e) {
                          PublicVoids.getErrorMessage(e.getMessage());
                      }
                      response = resultsOutputStream.toString("UTF-8");

                      try {
                          ins.close();
                      } catch (IOException e) {
                      }
                      try {
                          dos.close();
                      } catch (IOException e) {
                      }

                  } catch (UnknownHostException e) {
                      response = PublicVoids.getErrorMessage(e.getMessage());
                  } catch (IOException e) {
                      response = PublicVoids.getErrorMessage (e.getMessage());
                  }

              } catch (Exception e) {  response = PublicVoids.getErrorMessage(e.getMessage());
              } finally {

                  try {
                      // Runs on every path, closing the socket even after a failed connect.
                      socket.close();
                  } catch (IOException e) {
                  }

              }

              if (response == null) response = "Error: no response";
			Log.e("ServerLog","=========socketCommandSE response=" + response );
			if(callback!=null) callback.onFinishResponse(response);
          }
        };

        Thread resultThread = new Thread(requestRunnable);
        resultThread.start();
    }

    //----------------------------------------------------------------------
    private void updateValuesToServerResponse(String readMessage)
    {
        // Error replies count a failure, swap address every second failure, report the attempt
        // count, and keep the resend buffer for retry. Any other reply, even an empty one, is a
        // success: commands are parsed, counters reset, the pin is told 0 and the buffer emptied.
        if(readMessage.startsWith("Error"))
        {
            errorResponses++;
            if ((errorResponses % 2) == 0)changeCurrentIP();

            if(serverAtemptsPin>=0)
            {
                serverDisconnectAtempts++;

                informDisconnectPin(serverDisconnectAtempts);
            }

            setStatusIcon(1);// Error
            lastErrorMessage = readMessage;
        }
        else//
        {
            if(readMessage.length()>0)checkArduinoCommand(readMessage,false);
            setStatusIcon(0);// success
            errorResponses=0;
            serverDisconnectAtempts=0;
            if(serverAtemptsPin>=0) informDisconnectPin(0);
            commandsLastSendBufferList.clear();
        }

        // At communicationAttempts failures all commands are dropped rather than retried, the
        // error is appended to errorsBuffer when logging is on, and counting restarts.
        if(errorResponses>= ActivityMain.moreSettings.communicationAttempts)
        {
            commandsBufferList.clear();
            commandsLastSendBufferList.clear();
            lastConnectionTime=System.currentTimeMillis();

            if(ActivityMain.showErrorsLog())
            { errorStatus=3;
                if(lastErrorMessage.length()>0)errorsBuffer+=" \n"+lastErrorMessage+"\n"+"Time:"+ActivityMain.TheDateFormat.format(lastConnectionTime)+" "+ActivityMain.timeWithSecsFormat.format(lastConnectionTime)+"\n";
                else errorsBuffer+=" \n"+"Error: "+ActivityMain.appContext.getResources().getString(R.string.server_commands_cenceled)+"\n"+"Time:"+ActivityMain.TheDateFormat.format(lastConnectionTime)+" "+ActivityMain.timeWithSecsFormat.format(lastConnectionTime)+"\n";
            }
            else errorStatus=0;
            setStatusIcon(1);// Error
            errorResponses=0;

        }
    }


    //-------------------------------------------------------------------------------------------------
}
