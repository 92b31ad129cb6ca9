package com.mathworks.toolbox.ecoder.canlib.CanDB;

import java.util.EventListener;

/**
 * Told when the selected signal of a message table changes.
 */
public interface SignalSelectionListener extends EventListener {
    void signalSelected(SignalSelectionEvent evt);
}
