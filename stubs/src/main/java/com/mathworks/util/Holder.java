package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.Holder), not served by any registry:
 * a box that holds one value, so that an inner class can set what its caller reads.
 */
public class Holder<T> {
    private T fValue;

    public Holder() {
    }

    public Holder(T value) {
        fValue = value;
    }

    public T get() {
        return fValue;
    }

    public void set(T value) {
        fValue = value;
    }
}
