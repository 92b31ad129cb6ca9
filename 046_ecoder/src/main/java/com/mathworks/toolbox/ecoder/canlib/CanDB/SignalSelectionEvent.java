package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.EventObject;

/**
 * The selected signal of a message table changed from the old signal to the new one; either may
 * be null.
 */
public class SignalSelectionEvent extends EventObject {
    private final Signal oldSignal;
    private final Signal newSignal;

    public SignalSelectionEvent(Object source, Signal oldSignal, Signal newSignal) {
        super(source);
        this.oldSignal = oldSignal;
        this.newSignal = newSignal;
    }

    public Signal getOldSignal() {
        return oldSignal;
    }

    public Signal getNewSignal() {
        return newSignal;
    }
}
