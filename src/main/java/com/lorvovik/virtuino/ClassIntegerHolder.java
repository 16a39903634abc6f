/*
 * Mutable int box that lets anonymous listeners update a shared value.
 */
package com.lorvovik.virtuino;

public class ClassIntegerHolder{
    public int value;
    public ClassIntegerHolder(int value_) {
    value=value_;
    }
}
