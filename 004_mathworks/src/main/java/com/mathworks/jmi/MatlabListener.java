package com.mathworks.jmi;

import java.util.EventListener;

/**
 * Listens to engine events: quitting (type 1), interrupts (type 2) and replies delivered on the
 * AWT event queue (type 3).
 */
public interface MatlabListener extends EventListener {
    void matlabEvent(MatlabEvent event);
}
