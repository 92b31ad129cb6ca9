package com.mathworks.hg.uij;

/**
 * Vertices in device space as the renderer gets them: x and y of each point.
 */
public class PointArray {
    private final float[] fX;
    private final float[] fY;

    public PointArray(float[] x, float[] y) {
        fX = x.clone();
        fY = y.clone();
    }

    public int size() {
        return fX.length;
    }

    public float getX(long i) {
        return fX[(int) i];
    }

    public float getY(long i) {
        return fY[(int) i];
    }
}
