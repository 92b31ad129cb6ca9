package com.mathworks.util.event;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.SwingUtilities;

/*
 * Stand-in for the host's util library (com.mathworks.util.event), not served by any registry:
 * hands every key and mouse event of the application to its listeners, with the event's window.
 */
public abstract class AbstractInputEventsDispatcher {
    private static AbstractInputEventsDispatcher sDefault;

    public static synchronized AbstractInputEventsDispatcher getDefault() {
        if (sDefault == null) {
            sDefault = new AbstractInputEventsDispatcher() {
            };
        }
        return sDefault;
    }

    private final List<AWTKeyListener> fKeyListeners = new CopyOnWriteArrayList<>();
    private final List<AWTMouseListener> fMouseListeners = new CopyOnWriteArrayList<>();
    private boolean fInstalled;

    private synchronized void install() {
        if (!fInstalled && !java.awt.GraphicsEnvironment.isHeadless()) {
            fInstalled = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                @Override
                public void eventDispatched(AWTEvent event) {
                    Component c = event.getSource() instanceof Component ? (Component) event.getSource() : null;
                    Window w = c == null ? null : c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
                    if (event instanceof KeyEvent) {
                        for (AWTKeyListener l : fKeyListeners) {
                            l.keyEventDispatched((KeyEvent) event, w);
                        }
                    } else if (event instanceof MouseEvent) {
                        for (AWTMouseListener l : fMouseListeners) {
                            l.mouseEventDispatched((MouseEvent) event, w, c);
                        }
                    }
                }
            }, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        }
    }

    public void addAWTKeyListener(AWTKeyListener listener) {
        install();
        fKeyListeners.add(listener);
    }

    public void removeAWTKeyListener(AWTKeyListener listener) {
        fKeyListeners.remove(listener);
    }

    public void addAWTMouseListener(AWTMouseListener listener) {
        install();
        fMouseListeners.add(listener);
    }

    public void removeAWTMouseListener(AWTMouseListener listener) {
        fMouseListeners.remove(listener);
    }
}
