/*
 * Plain holder for a sensor's type, enable value and name, all set by the constructor.
 */
package com.lorvovik.virtuino;

public class ClassDeviceSensor {
    public int type;
    public int enable;
    public String name;

    public ClassDeviceSensor(int type_, int enable_, String name_) {
        this.type = type_;
        this.enable = enable_;
        this.name = name_;
    }
}
