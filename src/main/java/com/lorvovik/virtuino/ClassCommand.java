/*
 * Mutable data holder for one command: its target server and pin, a command value, comparison
 * state and values, limits and send-timing fields.
 */
package com.lorvovik.virtuino;

public class ClassCommand {
    public int serverID=0;
    public int pinMode=-1;
    public int pin=-1;
    public double commandValue=0;
    public int compareState=0;
    public double compareValue1=1;
    public double compareValue2=0;
    public boolean commandLastState=false;
    public int serverType=0;
    public int valueSetState=0;
    public double limitUp = 0;
    public double limitDown = 0;
    public char pinTypeChar;
    public int type =0;
    public double valueToSend =0.0;
    public long lastSendTime =0;
    public int timeIndex=0;
    public ClassCommand(){
    }
    /**
     * Sets every field except commandLastState, pinTypeChar, valueToSend and lastSendTime, which
     * keep their declared defaults.
     */
    public ClassCommand(int serverID_, int pinMode_, int pin_, double commandValue_, int compareState_, double compareValue1_, double compareValue2_, int serverType_,int valueSetState_, double limitUp_, double limitDown_,int type_,int timeIndex_){
        serverID=serverID_;
        pinMode=pinMode_;
        pin=pin_;
        commandValue=commandValue_;
        compareState=compareState_;
        compareValue1=compareValue1_;
        compareValue2=compareValue2_;
        serverType=serverType_;
        valueSetState=valueSetState_;
        limitUp = limitUp_;
        limitDown = limitDown_;
        type =type_;
        timeIndex=timeIndex_;

    }


}
