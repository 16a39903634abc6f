/*
 * Keeps one server pin's settings and writes values for it into a statistics database file.
 * storeValue opens that file through ClassDatabaseStat and inserts the value with its date,
 * rounded according to pinType. dbFilename must be assigned before storeValue is called, because
 * the constructor never sets it.
 */
package com.lorvovik.virtuino;

import android.util.Log;

//------------------------------------------------- ClassVirtuinoServerPinSettings ---------------------------------------------------------------
public class ClassVirtuinoServerPinSettings{
    public int ID;
    public int pinType;
    public int pin;
    public int rec;
    public String info;
    public int decimals;
    public int serverID;
    public double delay=0.0;
    String dbFilename;
    long lastSavedTime=0;
    long delayMills=0; // the delay in milliseconds

    public ClassVirtuinoServerPinSettings( int ID_,int pinType_,int pin_,int rec_,String info_,int decimals_, int serverID_, double delay_){
        ID=ID_;pinType=pinType_;pin=pin_;
        rec=rec_;
        info=info_;decimals=decimals_;serverID=serverID_;
        delay=delay_;

    }

    public void storeValue(double value, long date){
        // An empty filename means storage is skipped entirely.
        if (dbFilename.length() <=0){
            return;
        }
        // Exceptions from opening or inserting are logged, and the value is then not stored.
        try {
            ClassDatabaseStat classDB = new ClassDatabaseStat(ActivityMain.appContext, dbFilename);


            // Types 0, 2 and 3 store the value rounded to a whole number, so 2.6 becomes 3. Type 1
            // rounds to the pin's decimals through PublicVoids.round. Any other type stores
            // nothing.
            switch (pinType) {
                case 0:
                    classDB.insertEmulatorStatUnit(Math.round(value), date);
                    break;
                case 1:
                    classDB.insertEmulatorStatUnit(PublicVoids.round(value, decimals), date);
                    break;
                case 2:
                    classDB.insertEmulatorStatUnit(Math.round(value), date);
                    break;
                case 3:
                    classDB.insertEmulatorStatUnit(Math.round(value), date);
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            Log.e("ClassVirtuinoServerPinSettings", "storeValue failed for " + dbFilename, e);
        }
    }

}
