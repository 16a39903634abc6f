/*
 * Pairs a server ID and pin with an ON and an OFF value; lastValue starts at 0.
 */
package com.lorvovik.virtuino;

public class ClassServerConnectionPinData
{
public int serverID;
public int pin;
public double valueON;
public double valueOFF;

public double lastValue = 0;

public ClassServerConnectionPinData(int serverID_,int pin_,double valueON_,double valueOFF_)
{
serverID=serverID_;
pin = pin_;
valueON=valueON_;
valueOFF=valueOFF_;
}
}
