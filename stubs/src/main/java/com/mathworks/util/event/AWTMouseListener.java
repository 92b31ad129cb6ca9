package com.mathworks.util.event;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.EventListener;

/*
 * Stand-in for the host's util library (com.mathworks.util.event), not served by any registry.
 */
public interface AWTMouseListener extends EventListener {
    void mouseEventDispatched(MouseEvent event, Window window, Component component);
}
