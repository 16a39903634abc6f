package com.lorvovik.virtuino;

/**
 * Lowest and highest value of a range of stored values. Callers always set both.
 */
public class ClassMinMax {
    public double min = 0;
    public double max = 0;

    public ClassMinMax() {
    }
}
