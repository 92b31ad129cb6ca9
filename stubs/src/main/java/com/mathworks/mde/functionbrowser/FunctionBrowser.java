package com.mathworks.mde.functionbrowser;

import java.awt.Component;
import java.awt.Point;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/*
 * Stand-in for the host desktop's function browser (com.mathworks.mde.functionbrowser.FunctionBrowser,
 * in no part): a window beside a text component from which the host's functions are browsed. The host's
 * function catalog is not rebuilt; the window opens beside its text component and closes. Called
 * members only.
 */
public final class FunctionBrowser {
    private static FunctionBrowser sInstance;

    private final JWindow fWindow;
    private Component fParent;

    private FunctionBrowser(Component parent) {
        fWindow = new JWindow(SwingUtilities.getWindowAncestor(parent));
        fWindow.getContentPane().add(new JLabel("Function browser"));
        fWindow.pack();
    }

    /** The open browser, or null when none was opened. */
    public static FunctionBrowser getInstance() {
        return sInstance;
    }

    public static void open(JTextComponent parent) {
        if (sInstance == null) {
            sInstance = new FunctionBrowser(parent);
        }
        sInstance.fParent = parent;
        Point p = new Point(0, parent.getHeight());
        if (parent.isShowing()) {
            SwingUtilities.convertPointToScreen(p, parent);
            sInstance.fWindow.setLocation(p);
            sInstance.fWindow.setVisible(true);
        }
    }

    public boolean isShowing() {
        return fWindow.isVisible();
    }

    public Component getParentComponent() {
        return fParent;
    }

    public void close() {
        fWindow.setVisible(false);
        fParent = null;
    }
}
