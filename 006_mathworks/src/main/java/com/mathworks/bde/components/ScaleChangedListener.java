package com.mathworks.bde.components;

/** Told when a diagram view's zoom scale changes. */
public interface ScaleChangedListener {
    void scaleChanged(double scale);
}
