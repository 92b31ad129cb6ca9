package com.mathworks.hg.uij;

/**
 * Per-vertex ARGB colours as the renderer gets them (such as marker edge and face colours).
 */
public class IntArray {
    private final int[] fValues;

    public IntArray(int[] values) {
        fValues = values.clone();
    }

    public int size() {
        return fValues.length;
    }

    public int getValue(int i) {
        return fValues[i];
    }
}
