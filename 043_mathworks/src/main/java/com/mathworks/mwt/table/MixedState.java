package com.mathworks.mwt.table;

/** A check box cell value with three states: unchecked (0), checked (1) or mixed (2). */
public class MixedState {
    public static final int UNCHECKED = 0;
    public static final int CHECKED = 1;
    public static final int MIXED = 2;

    private int fState;

    public MixedState(int state) {
        fState = state;
    }

    public int getState() {
        return fState;
    }

    public void setState(int state) {
        fState = state;
    }
}
