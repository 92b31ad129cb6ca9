package com.mathworks.toolbox.matlab.webwindow;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

/**
 * The FocusManager keeps track of whether focus is wanted and, on the Mac,
 * re-activates the application when window events arrive while it is set.
 */
public class FocusManager {
    private static FocusManager fInstance = null;
    private volatile boolean fHasFocus = false;
    private WindowEventListener fEventListener = new WindowEventListener();

    /**
     * Synchronized so concurrent first calls create a single instance and register only one
     * listener.
     */
    public static synchronized FocusManager getInstance() {
        if(fInstance == null) {
            fInstance = new FocusManager();
        }
        
        return fInstance;
    }

    private FocusManager() {
        // Registered once for the singleton's lifetime and never removed; the mask limits delivery
        // to window events.
        Toolkit.getDefaultToolkit().addAWTEventListener(fEventListener, AWTEvent.WINDOW_EVENT_MASK);
    }

    // Sets whether the application should take the focus on window events.
    public synchronized void setFocus(boolean hasFocus) {
        fHasFocus = hasFocus;
    }

    /**
     * On the Mac, activates the application ignoring other applications when a
     * window is opened, activated or gains focus while the focus flag is set.
     */
    private class WindowEventListener implements AWTEventListener {
        @Override
        public void eventDispatched(final AWTEvent event) {
            final int id = event.getID();
            switch(id) {
                // These three ids share one action; all other window events are ignored.
                case WindowEvent.WINDOW_ACTIVATED:
                case WindowEvent.WINDOW_GAINED_FOCUS:
                case WindowEvent.WINDOW_OPENED:
                    // Other platforms never activate here, whatever the flag.
                    if(fHasFocus && PlatformInfo.isMacintosh()) {
                        NativeJava.macActivateIgnoringOtherApps();
                    }
                    break;
            }
        }
    }
}
