/*
 * Static helpers that report errors from the plot tool. A single static flag chooses the route:
 * when set, messages go at once to standard output or a stack trace; otherwise they are written
 * through Log later on the Swing event thread. showSimpleError always shows a modal error dialog
 * instead.
 */
package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.Log;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class ErrorHandler
{
    /**
     * Shared by every caller in the process; defaults to logging rather than printing.
     */
    private static boolean fDoPrintError = false;

    public static void setPrintErrors(boolean b)
    {
        fDoPrintError = b;
    }

    public static boolean getPrintErrors()
    {
        return fDoPrintError;
    }

    public static void showSimpleError(final String message, final Component p)
    {
        MJOptionPane.showMessageDialog(
            p, message,
            ErrorHandlerResources.getBundle().getString("dialog.title"),
            MJOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reports an error raised by Matlab, either printed or logged.
     * @param msgName name of the failing operation
     * @param ev the Matlab event
     * @param matlab the Matlab connection
     */
    public static void showMatlabError(
        final String msgName,
        final MatlabEvent ev,
        final Matlab matlab)
    {
        // Only the operation name is printed or logged; the event's details are not included.
        if (fDoPrintError)
        {
            System.out.println("ERROR in page.plottool.ErrorHandler: " + msgName);
        }
        else
        {
            // Logging is posted to the event thread, so it happens after the current event
            // finishes.
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        Log.printLn(msgName);
                    }
                }
            );
        }
    }

    public static void showMatlabError(final String msgName, final Matlab matlab)
    {
        if (fDoPrintError)
        {
            System.out.println("ERROR in page.plottool.ErrorHandler: " + msgName);
        }
        else
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        Log.printLn(msgName);
                    }
                }
            );
        }
    }

    public static void showJavaException(final String msgName, final Exception ex)
    {
        if (fDoPrintError)
        {
            // When printing is on, the full stack trace goes to standard error at once.
            ex.printStackTrace();
        }
        else
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        Log.logException(ex);
                    }
                }
            );
        }
    }
}
