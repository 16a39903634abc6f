package com.lorvovik.virtuino;

/**
 * A pin and the condition that makes it count as on. compareType: 0 "=", 1 "!=", 2 ">=",
 * 3 "<=", 4 ">", 5 "<", 6 in range [compareValue1, compareValue2], 7 out of that range.
 */
public class ClassInputPinState {
    public int serverID = 1;
    public int serverType = 0;
    public int pinMode = -1;
    public int pin = 0;
    public int compareType = 0;
    public double compareValue1 = 1;
    public double compareValue2 = 0;
    public String friendlyName = "";

    public ClassInputPinState() {
    }
}
