package com.mathworks.hg.types;

/** A handle property value (Parent, UIContextMenu): the graphics object's handle number. */
public class HGHandle {
    private final double fHandle;

    public HGHandle(double handle) {
        fHandle = handle;
    }

    public double getHandle() {
        return fHandle;
    }

    public String toString() {
        return String.valueOf(fHandle);
    }
}
