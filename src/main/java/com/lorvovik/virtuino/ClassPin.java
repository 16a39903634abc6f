package com.lorvovik.virtuino;

/**
 * Holds a pin number together with two descriptive strings, pinInfo and pwm.
 */
public class ClassPin {
    public int pin = 0;
    public String pinInfo = "";
    public String pwm = "";

    public ClassPin(int pin_, String pinInfo_, String pwm_) {
        pin = pin_;
        pinInfo = pinInfo_;
        pwm = pwm_;
    }
}
