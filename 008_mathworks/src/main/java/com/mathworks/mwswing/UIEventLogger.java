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

    public static void logKeyPress(String action, Component component, String kind, KeyStroke[] keyStrokes) {
        logKeyPress(action, component, kind, null, keyStrokes);
    }

    public static void logKeyPress(String action, Component component, String kind, Boolean value, KeyStroke[] keyStrokes) {
        log("KEY", action, component, kind, value + " " + java.util.Arrays.toString(keyStrokes));
    }

    public static void logClick(String action, Component component) {
        logClick(action, component, null, null);
    }

    public static void logClick(String action, Component component, String kind) {
        logClick(action, component, kind, null);
    }

    public static void logClick(String action, Component component, String kind, Boolean value) {
        log("CLICK", action, component, kind, String.valueOf(value));
    }

    public static void logStateChange(String action, Component component, String state, String kind, String value) {
        log("STATE", action, component, kind, state + "=" + value);
    }

    public static void logUserGesture(String action, Component component, String gesture, String kind, Boolean value, KeyStroke[] keyStrokes) {
        log(gesture, action, component, kind, value + " " + java.util.Arrays.toString(keyStrokes));
    }

    public static void logUserGesture(String action, Component component, String gesture, String kind, boolean value) {
        log(gesture, action, component, kind, String.valueOf(value));
    }

    public static void logUserGesture(String action, Component component, String gesture, String kind, java.util.Map<String, String> details) {
        log(gesture, action, component, kind, String.valueOf(details));
    }

    private static void log(String what, String action, Component component, String kind, String detail) {
        if (sLogger.isLoggable(Level.FINE)) {
            sLogger.fine(what + " " + action + " " + (component == null ? "" : component.getName()) + " " + kind + " " + detail);
        }
    }
}
