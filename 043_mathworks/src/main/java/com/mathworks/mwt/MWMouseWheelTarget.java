package com.mathworks.mwt;

/** A component that scrolls when the mouse wheel turns over it. */
public interface MWMouseWheelTarget {
    void mouseWheelTurned(int delta, int lines);
}
