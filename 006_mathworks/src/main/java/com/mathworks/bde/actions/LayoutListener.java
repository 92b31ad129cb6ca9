package com.mathworks.bde.actions;

/** Follows a layout run: its progress as a fraction in [0, 1), then its end. */
public interface LayoutListener {
    void layoutPerecentageEvent(double fraction);

    void layoutComplete();
}
