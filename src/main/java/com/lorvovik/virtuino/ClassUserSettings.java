/*
 * Carries two user settings as ints, keepScreenON and autoConnectOnStartup, copied straight from
 * the constructor arguments.
 */
package com.lorvovik.virtuino;

//------------------------------ ClassUserSettings ------------------------------------------------------------------------------------------------------
public class ClassUserSettings {
    int keepScreenON;
    int autoConnectOnStartup;
    public ClassUserSettings( int keepScreenON_, int autoConnectOnStartup_){
        keepScreenON=keepScreenON_;
        autoConnectOnStartup=autoConnectOnStartup_;
    }
}
