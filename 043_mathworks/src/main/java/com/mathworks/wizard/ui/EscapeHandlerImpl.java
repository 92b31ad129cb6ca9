/*
 * Binds Escape so that it behaves like the window's close button. The action sends each registered
 * window listener a windowClosing call, and disposes the window only when it has no listeners. In
 * WizardUIImpl this means Escape reaches cancel.
 */
package com.mathworks.wizard.ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

final class EscapeHandlerImpl implements EscapeHandler {

    public void setUpEscapeKey(RootPaneContainer container, final Window window) {
        final JLayeredPane layeredPane = container.getLayeredPane();
        // WHEN_IN_FOCUSED_WINDOW makes the keystroke fire whichever component in the window holds
        // focus, because the binding sits on the layered pane inside the root pane.
        layeredPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        layeredPane.getActionMap().put("close", new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                WindowListener[] listeners = window.getWindowListeners();
                if (listeners.length > 0) {
                    // Behave like the window close button: notify the windowClosing listeners
                    for (WindowListener listener : listeners) {
                        // Each listener gets its own new WINDOW_CLOSING event whose source is the
                        // window.
                        listener.windowClosing(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                    }
                } else {
                    // No listeners: just close
                    window.dispose();
                }
            }
        });
    }

}
