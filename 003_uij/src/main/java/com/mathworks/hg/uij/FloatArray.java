package com.mathworks.hg.uij;

/**
 * Per-vertex values as the renderer gets them (such as marker sizes).
 */
public class FloatArray {
    private final float[] fValues;

    public FloatArray(float[] values) {
        fValues = values.clone();
    }

    public int size() {
        return fValues.length;
    }

    public float getValue(int i) {
        return fValues[i];
    }
}
