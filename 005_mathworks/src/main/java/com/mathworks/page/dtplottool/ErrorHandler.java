package com.mathworks.page.dtplottool;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Static helpers that show error dialogs for failed Java and MATLAB calls.
 */
public class ErrorHandler {

    /**
     * Displays a dialog box containing a simple error message. This is to be
     * used only when a Java error occurs that can be adequately described with
     * a simple static message.
     */
    public static void showSimpleError(String msg, java.awt.Component parent) {
        MJOptionPane.showMessageDialog(parent, msg, ErrorHandlerResources.getBundle().getString("dialog.title"),
                MJOptionPane.ERROR_MESSAGE);

    }

    /**
     * Asks MATLAB to display an error dialog describing a failed MATLAB call.
     * Does nothing if no Matlab instance is given.
     */
    public static void showMatlabError(String errMsgId, MatlabEvent event, Matlab matlab) {
        if (matlab == null)
            return;

        // The first argument selects the dialog action in plottoolfunc. The message includes only
        // errMsgId.
        Object[] args = new Object[] {
                "showErrorDialog",
                MessageFormat.format(ErrorHandlerResources.getBundle().getString("matlab.message"), errMsgId)
        };

        matlab.fevalConsoleOutput("plottoolfunc", args, 1, (CompletionObserver)null);
    }

    public static void showMatlabError(String errMsgId, Matlab matlab) {
        // Same as the three-argument form, with no MatlabEvent.
        showMatlabError(errMsgId, null, matlab);
    }

    /**
     * Displays an error dialog with a short description of a Java exception.
     */
    public static void showJavaException(String errMsgId, Exception ex) {
        final String exMsg;
        final String exFullMsg;

        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);

        // The stack trace is captured into a string instead of being printed to the console.
        ex.printStackTrace(out);

        exMsg = MessageFormat.format(ErrorHandlerResources.getBundle().getString("java.shortmessage"), errMsgId, ex.getMessage());

        exFullMsg = MessageFormat.format(ErrorHandlerResources.getBundle().getString("java.fullmessage"), errMsgId, ex, writer.getBuffer().toString());

        // The dialog is posted to the Swing thread, so this can be called from any thread and
        // returns without waiting.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MJOptionPane.showMessageDialog(null, exMsg, ErrorHandlerResources.getBundle().getString("dialog.title"), MJOptionPane.ERROR_MESSAGE);
            }
        });
    }

}
