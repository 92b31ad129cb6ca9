package com.mathworks.mwswing;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

/**
 * Records what the user does with the controls (for usage logs), at level FINE of the logger
 * "com.mathworks.mwswing.UIEventLogger": the action or control, its component's name, the kind
 * of control, and the keys used.
 */
public class UIEventLogger {
    private static final Logger sLogger = Logger.getLogger(UIEventLogger.class.getName());

    private UIEventLogger() {
    }

    public static void logKeyPress(String action, Component component, String kind, KeyStroke keyStroke) {
        if (sLogger.isLoggable(Level.FINE)) {
            sLogger.fine("KEY " + action + " " + (component == null ? "" : component.getName())
                         + " " + kind + " " + keyStroke);
        }
    }
}
