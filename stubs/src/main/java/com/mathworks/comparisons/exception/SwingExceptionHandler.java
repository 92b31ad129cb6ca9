/*
 * Stand-in for the host comparison tool's error report to the user
 * (com.mathworks.comparisons.exception.SwingExceptionHandler): a message dialog, or standard error
 * when there is no screen.
 */
package com.mathworks.comparisons.exception;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class SwingExceptionHandler {
    private SwingExceptionHandler() {
    }

    public static void handle(String message) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
        } else {
            show(() -> JOptionPane.showMessageDialog(null, message, "Comparison", JOptionPane.ERROR_MESSAGE));
        }
    }

    /** Shows the error over the component (on standard error when headless). */
    public static void handle(Exception exception, java.awt.Component parent) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(exception.getMessage());
        } else {
            show(() -> JOptionPane.showMessageDialog(parent, exception.getMessage(), "Comparison", JOptionPane.ERROR_MESSAGE));
        }
    }

    public static void handle(Exception exception) {
        handle(exception.getMessage());
    }

    /** On the event thread the (modal) dialog shows before the caller goes on; elsewhere it is posted to that thread. */
    private static void show(Runnable dialog) {
        if (SwingUtilities.isEventDispatchThread()) {
            dialog.run();
        } else {
            SwingUtilities.invokeLater(dialog);
        }
    }
}
