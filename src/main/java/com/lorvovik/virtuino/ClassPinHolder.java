package com.lorvovik.virtuino;

/**
 * Pairs a pin mode with a pin number; both start at 0.
 */
public class ClassPinHolder {
    public  int pinMode=0;
    public int pin=0;

    public ClassPinHolder(int PinMode_,int pin_) {
        pinMode=PinMode_;
        pin=pin_;
    }
}
