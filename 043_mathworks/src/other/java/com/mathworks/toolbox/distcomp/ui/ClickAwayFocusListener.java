/*
 * Runs a callback when a component loses focus, or when a mouse click lands outside it while it
 * holds focus. Gaining focus registers a toolkit-wide mouse listener; losing focus runs the
 * callback and removes that listener.
 */
package com.mathworks.toolbox.distcomp.ui;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ClickAwayFocusListener implements FocusListener {

    private JComponent fComponent;
    private Runnable fCallback;
    private AWTEventListener fListener;

    public ClickAwayFocusListener(JComponent component, Runnable callback) {
        fComponent = component;
        fCallback = callback;
        fListener = new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                // The cast holds because the listener is registered only with MOUSE_EVENT_MASK.
                MouseEvent me = (MouseEvent) event;
                if (me.getID() == MouseEvent.MOUSE_CLICKED && fComponent.isFocusOwner()) {
                    // The click point is mapped from the clicked component's coordinates into
                    // fComponent's before testing containment.
                    if (!fComponent.contains(SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), fComponent))) {
                        fCallback.run();
                    }
                }
            }
        };
    }

    public void focusGained(FocusEvent e) {
        Toolkit.getDefaultToolkit().addAWTEventListener(fListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    public void focusLost(FocusEvent e) {
        fCallback.run();
        Toolkit.getDefaultToolkit().removeAWTEventListener(fListener);
    }
}
