package com.mathworks.hg.types;

/**
 * A graphics property value that is one double.
 */
public class HGDouble {
    private final double fValue;

    public HGDouble(double value) {
        fValue = value;
    }

    public double getValue() {
        return fValue;
    }
}
