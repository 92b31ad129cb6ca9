package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * All methods are static. One flag decides between console output and the log for every caller.
 */
public class ErrorHandler {
    private static boolean fDoPrintError = false;
    
    /**
     * By default errors are written to the log. When set, errors are printed to
     * standard output and exception stack traces are printed instead.
     */
    public static void setPrintErrors(boolean setting) {
        fDoPrintError = setting;
    }

    /**
     * Get whether or not the error handler prints exceptions or shows them in the log.
     */
    public static boolean getPrintErrors() {
        return fDoPrintError;
    }

    /**
     * Shows the given message in an error dialog.
     */
    public static void showSimpleError(String log, Component owner) {
        MJOptionPane.showMessageDialog(owner,
            log,
            ErrorHandlerResources.getBundle().getString("dialog.title"),
            JOptionPane.ERROR_MESSAGE);
    }

    public static void showMatlabError(final String function, MatlabEvent event, final Matlab ml) {
        if (fDoPrintError) {
            System.out.println("ERROR in page.plottool.ErrorHandler: " + function);
        } else {
            // this needs to happen on the event dispatch thread, so use invokeLater()
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Log.printLn(function);
                }
            });
        }
    }

    public static void showMatlabError(final String function, final Matlab ml) {
        // Passes a null event.
        showMatlabError(function, null, ml);
    }

    public static void showMatlabError(final String function) {
        if (fDoPrintError) {
            System.out.println("ERROR in page.plottool.ErrorHandler: " + function);
        } else {
            // this needs to happen on the event dispatch thread, so use invokeLater()
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Log.printLn(function);
                }
            });
        }
    }

    public static void showJavaException(final String function, final Exception ex) {
        if (fDoPrintError) {
            // printStackTrace writes to standard error, not standard output.
            ex.printStackTrace();
        } else {
            // Deferred like the others. The exception is logged on the event thread after this
            // call returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Log.logException(ex);
                }
            });
        }
    }
}
