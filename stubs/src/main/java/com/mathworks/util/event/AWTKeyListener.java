package com.mathworks.util.event;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.EventListener;

/*
 * Stand-in for the host's util library (com.mathworks.util.event), not served by any registry.
 */
public interface AWTKeyListener extends EventListener {
    void keyEventDispatched(KeyEvent event, Window source);
}
