package com.lorvovik.virtuino;

/**
 * Common parent of every ClassComponent* data class. Views copy their settings object with
 * clone() (a shallow copy: lists and bitmaps are shared with the original).
 */
public class ClassComponentBase implements Cloneable {

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
