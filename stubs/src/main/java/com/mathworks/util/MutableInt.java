package com.mathworks.util;

/** Stand-in for the host library class com.mathworks.util.MutableInt (not in any part): an int
 *  holder usable as a hash key. Called members only. */
public class MutableInt {
    private int fValue;

    public MutableInt() {
        this(0);
    }

    public MutableInt(int value) {
        fValue = value;
    }

    public int getValue() {
        return fValue;
    }

    public void setValue(int value) {
        fValue = value;
    }

    public boolean equals(Object o) {
        return o instanceof MutableInt && ((MutableInt) o).fValue == fValue;
    }

    public int hashCode() {
        return fValue;
    }
}
