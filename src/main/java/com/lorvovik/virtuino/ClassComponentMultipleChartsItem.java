/*
 * Holds the configuration of one data series in a multi-chart component and converts whole lists
 * of these items to and from a JSON array string. Each parsed item starts as a fresh constructor
 * instance, and the JSON values then overwrite it. Any key that the parser treats as optional
 * therefore falls back to the constructor value. The writer outputs only some of the fields. After
 * a round trip, id, serverType, pinFilename, fullPath, thingSpeakServerID, statDB, chartServer and
 * isActive are back at their defaults.
 */
package com.lorvovik.virtuino;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassComponentMultipleChartsItem extends ClassComponentBase {
    /**
     * The match is on this exact double. Zero cannot serve as the "no line" marker because slot 0
     * starts at the real value 0.
     */
    public static double noValue=0.0000001;  //if horizontal chart value has this number that means data is not valid
    public int id,inputType,pin,pinMode,serverID,serverType,registerFormat,inputID;
    String filename,pinFilename;
    public String description,userPathName,fullPath;
    public int lineColor,dotColor,lineThickness,dotThickness,decimal;
    public long refreshTime;
    public double startValue,endValue,storedDif;   // storedDif is the difference previous and new value
    public String symbol;

    public int horizontalLineColor,scaleTextColor;
    /**
     * Expected to hold exactly ten slots. Both JSON methods index 0 to 9 without checking the
     * length, so a shorter array would throw ArrayIndexOutOfBoundsException during serialization.
     */
    public double[] horizontalLine_value;   // value of horizontal lines

    public int allowUserLoad, allowUserStopRec,storeValueIfChanged;
    public int thingSpeakServerID;

    public int settingsEnable,settingsOnConnection,settingsOptions,settingsLimit;
    public long settingsRefreshTime;
    public int settingsAverage,settingsMinEnable,settingsMaxEnable,settingsRoundEnable;
    public double settingsMinValue,settingsMaxValue;

    public ClassDatabaseStat statDB;
    public ClassServer chartServer;

    public int hideState;
    public boolean isActive;


    public ClassComponentMultipleChartsItem(){
        id=0;
        description="";
        inputType=0;
        pin=0;
        pinMode=0;
        serverID=0;
        registerFormat=0;
        inputID=0;
        pinFilename="";
        filename="";
        userPathName="";
        fullPath="";
        // Color.parseColor turns a six-digit hex string into an ARGB int with alpha 0xFF. These
        // colors are therefore negative ints, which the JSON methods store with put and read back
        // unchanged with getInt.
        lineColor = Color.parseColor("#594DB5");
        dotColor = Color.parseColor("#1B1164");
        lineThickness = 4;
        dotThickness = 8;
        refreshTime = 3000;
        startValue = 0;
        endValue = 100;
        symbol="";
        decimal=0;
        horizontalLineColor= Color.parseColor("#B0A8EC");
        scaleTextColor=Color.parseColor("#7A74A7");
        horizontalLine_value =new double[10];
        allowUserLoad=0;
        allowUserStopRec=0;
        storeValueIfChanged=0;
        thingSpeakServerID=0;
        storedDif=0;
        settingsEnable=1;
        settingsOnConnection=0;
        settingsOptions=0;
        settingsLimit=100;
        settingsRefreshTime=15000;
        settingsAverage=0;
        settingsMinEnable=0;
        settingsMaxEnable=0;
        settingsRoundEnable=0;
        settingsMinValue=0;
        settingsMaxValue=10000;

        statDB=null;
        chartServer=null;
        hideState=0;
        isActive=false;
        // Slots 0 to 4 get the spaced defaults 0, 20, 40, 60 and 80, inside the default 0 to 100
        // range. Slots 5 to 9 are marked unused with noValue.
        for(int i = 0; i<10; i++){
            if(i<5) horizontalLine_value[i]=i*20;
            else horizontalLine_value[i]=noValue;
        }

    }



    /**
     * Delegates entirely to the superclass. Nothing in this method gives any field, including the
     * horizontalLine_value array, its own copy.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Writes each item as a JSON object under fixed key names. The ten horizontal lines are
     * flattened into keys horizontalLine_value0 to horizontalLine_value9. A null list returns an
     * empty string, while an empty list returns "[]".
     */
    public static String multiChartItemsListToJsonString(ArrayList<ClassComponentMultipleChartsItem>  chartItems){
        if(chartItems==null) return "";
        JSONArray jsonArrayItems = new JSONArray();
        for(int i=0;i<chartItems.size();i++){
            JSONObject jsonItem = new JSONObject();
            ClassComponentMultipleChartsItem chartItem=chartItems.get(i);
            // The array append sits inside the same try as the puts. If a put throws, which
            // JSONObject does for NaN or infinite doubles, that whole item is left out, and the
            // following items are still written.
            try {
                jsonItem.put("description", chartItem.description);
                jsonItem.put("inputType", chartItem.inputType);
                jsonItem.put("pin", chartItem.pin);
                jsonItem.put("pinMode", chartItem.pinMode);
                jsonItem.put("serverID", chartItem.serverID);
                jsonItem.put("registerFormat", chartItem.registerFormat);
                jsonItem.put("filename", chartItem.filename);
                jsonItem.put("lineColor", chartItem.lineColor);
                jsonItem.put("dotColor", chartItem.dotColor);
                jsonItem.put("lineThickness", chartItem.lineThickness);
                jsonItem.put("dotThickness", chartItem.dotThickness);
                jsonItem.put("startValue", chartItem.startValue);
                jsonItem.put("endValue", chartItem.endValue);
                jsonItem.put("symbol", chartItem.symbol);
                jsonItem.put("decimal",  chartItem.decimal);
                jsonItem.put("horizontalLineColor", chartItem.horizontalLineColor);
                jsonItem.put("scaleTextColor", chartItem.scaleTextColor);
                jsonItem.put("allowUserLoad", chartItem.allowUserLoad);
                jsonItem.put("allowUserStopRec", chartItem.allowUserStopRec);
                jsonItem.put("storeValueIfChanged", chartItem.storeValueIfChanged);
                jsonItem.put("refreshTime", chartItem.refreshTime);
                jsonItem.put("storedDif", chartItem.storedDif);
                jsonItem.put("userPathName", chartItem.userPathName);
                jsonItem.put("hideState", chartItem.hideState);
                jsonItem.put("inputID", chartItem.inputID);
                jsonItem.put("settingsEnable",chartItem.settingsEnable);
                jsonItem.put("settingsOnConnection",chartItem.settingsOnConnection);
                jsonItem.put("settingsOptions",chartItem.settingsOptions);
                jsonItem.put("settingsLimit",chartItem.settingsLimit);
                jsonItem.put("settingsRefreshTime",chartItem.settingsRefreshTime);
                jsonItem.put("settingsAverage",chartItem.settingsAverage);
                jsonItem.put("settingsMinEnable",chartItem.settingsMinEnable);
                jsonItem.put("settingsMaxEnable",chartItem.settingsMaxEnable);
                jsonItem.put("settingsRoundEnable",chartItem.settingsRoundEnable);
                jsonItem.put("settingsMinValue",chartItem.settingsMinValue);
                jsonItem.put("settingsMaxValue",chartItem.settingsMaxValue);
                for(int m=0;m<10;m++)
                    jsonItem.put("horizontalLine_value"+m,chartItem.horizontalLine_value[m]);
                jsonArrayItems.put(jsonItem);
            } catch (JSONException e) {
            }
        }
        return jsonArrayItems.toString();
    }

    /**
     * Rebuilds the items in array order from text written by multiChartItemsListToJsonString. It
     * always returns a list, never null, and that list is empty when PublicVoids.isJSONValid
     * rejects the text.
     */
    public static ArrayList<ClassComponentMultipleChartsItem> jsonStringToMultiChartItemsList(String jsonString){

        ArrayList<ClassComponentMultipleChartsItem>  chartItems = new ArrayList<>();
        if(PublicVoids.isJSONValid(jsonString)==false) return chartItems;


        // One outer catch covers the whole loop. If the text is not an array, or a required key is
        // missing or has the wrong type, parsing stops at that item. The result then keeps only
        // the items added before it.
        try{
            JSONArray jArray = new JSONArray(jsonString);
            for(int i=0;i<jArray.length(); i++){
                ClassComponentMultipleChartsItem chartItem = new ClassComponentMultipleChartsItem();
                JSONObject jsonItem = jArray.getJSONObject(i);
                // Each key read with a plain get call is required and replaces the constructor
                // default.
                chartItem.description = jsonItem.getString("description");
                chartItem.inputType = jsonItem.getInt("inputType");
                chartItem.pin =jsonItem.getInt("pin");
                chartItem.pinMode= jsonItem.getInt("pinMode");
                chartItem.serverID= jsonItem.getInt("serverID");
                chartItem.registerFormat= jsonItem.getInt("registerFormat");
                chartItem.filename = jsonItem.getString("filename");
                chartItem.lineColor = jsonItem.getInt("lineColor");
                chartItem.dotColor = jsonItem.getInt("dotColor");
                chartItem.lineThickness = jsonItem.getInt("lineThickness");
                chartItem.dotThickness = jsonItem.getInt("dotThickness");
                chartItem.startValue = jsonItem.getDouble("startValue");
                chartItem.endValue =jsonItem.getDouble("endValue");
                chartItem.symbol = jsonItem.getString("symbol");
                chartItem.decimal = jsonItem.getInt("decimal");
                chartItem.horizontalLineColor= jsonItem.getInt("horizontalLineColor");
                chartItem.scaleTextColor = jsonItem.getInt("scaleTextColor");
                chartItem.allowUserLoad = jsonItem.getInt("allowUserLoad");
                chartItem.allowUserStopRec = jsonItem.getInt("allowUserStopRec");
                chartItem.storeValueIfChanged = jsonItem.getInt("storeValueIfChanged");
                chartItem.refreshTime = jsonItem.getLong("refreshTime");
                chartItem.storedDif = jsonItem.getDouble("storedDif");
                chartItem.userPathName = jsonItem.getString("userPathName");
                chartItem.hideState = jsonItem.getInt("hideState");
                chartItem.inputID = jsonItem.getInt("inputID");

                // optional settings, keep defaults when missing
                try{chartItem.settingsOptions = jsonItem.getInt("settingsOptions");} catch (JSONException e) {}
                // Each setting has its own try, so a missing key does not discard the settings
                // read after it.
                try{chartItem.settingsEnable = jsonItem.getInt("settingsEnable");} catch (JSONException e) {}
                try{chartItem.settingsLimit = jsonItem.getInt("settingsLimit");} catch (JSONException e) {}
                try{chartItem.settingsRefreshTime = jsonItem.getLong("settingsRefreshTime");} catch (JSONException e) {}
                try{chartItem.settingsAverage = jsonItem.getInt("settingsAverage");} catch (JSONException e) {}
                try{chartItem.settingsOnConnection = jsonItem.getInt("settingsOnConnection");} catch (JSONException e) {}
                try{chartItem.settingsMinEnable = jsonItem.getInt("settingsMinEnable");} catch (JSONException e) {}
                try{chartItem.settingsMaxEnable = jsonItem.getInt("settingsMaxEnable");} catch (JSONException e) {}
                try{chartItem.settingsRoundEnable = jsonItem.getInt("settingsRoundEnable");} catch (JSONException e) {}
                try{chartItem.settingsMinValue = jsonItem.getDouble("settingsMinValue");} catch (JSONException e) {}
                try{chartItem.settingsMaxValue = jsonItem.getDouble("settingsMaxValue");} catch (JSONException e) {}

                // Unlike the settings, all ten line keys are required. A missing one jumps to the
                // outer catch before add, so this item and every later item are dropped.
                for(int m=0;m<10;m++) {chartItem.horizontalLine_value[m]=jsonItem.getDouble("horizontalLine_value"+m);}

                chartItems.add(chartItem);
            }
        }catch (Exception ignored){}

        return chartItems;
    }

}
