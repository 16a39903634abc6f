/*
 * Links a panel to a server, pin mode and pin, and keeps the last value seen in valueOld, which
 * starts at 0.
 */
package com.lorvovik.virtuino;

public class ClassPanelPinSettings {

    double valueOld=0;
    int serverID=0;
    int pin=0;
    int pinMode=0;

    public ClassPanelPinSettings(int serverID_,int pinMode_, int pin_) {
        serverID=serverID_;
        pinMode=pinMode_;
        pin=pin_;

    }
}
