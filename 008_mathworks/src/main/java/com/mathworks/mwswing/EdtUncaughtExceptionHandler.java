package com.mathworks.mwswing;

import java.awt.IllegalComponentStateException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

/**
 * Exception handler to handle exceptions occurring in the Swing Event Dispatch Thread(s).
 * <p/>
 * Exceptions are passed on to the previously registered Uncaught Exception Handler, or logged
 * if there is none.
 *
 */
public class EdtUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {


    /**
     * May be null. Exceptions are then printed to System.err instead of forwarded.
     */
    private final Thread.UncaughtExceptionHandler prevHandler;
    /**
     * Matched as a plain substring of the printed stack trace. Both markers must appear.
     */
    private final String J_TEXT_COMPONENT_GET_TEXT_LOCATION_STACK_TRACE_STRING = "javax.swing.text.JTextComponent$InputMethodRequestsHandler.getTextLocation";
    private final String W_INPUT_METHOD_STACK_TRACE_STRING = "sun.awt.windows.WInputMethod";
    /**
     * %s is replaced by the failing thread's name.
     */
    private final String THREAD_NAME_LOG_MESSAGE = ("Exception in thread \"%s\": ");

    /**
     * Constructor
     * Constructs an EdtUncaughtExceptionHandler that falls back on the current default
     * Uncaught Exception Handler of the JVM.
     */
    public EdtUncaughtExceptionHandler() {
        // Captures whatever default is installed at construction time. Build this handler before
        // installing it as the default, or it will capture itself.
        this(Thread.getDefaultUncaughtExceptionHandler());
    }

    /**
     * Constructor
     * Constructs an EdtUncaughtExceptionHandler from a specified Uncaught Exception Handler (in case a JVM
     * already has this set, and we don't want to reset it).
     *
     * @param aPreviousHandler ,The already registered Uncaught Exception Handler
     */
    EdtUncaughtExceptionHandler(Thread.UncaughtExceptionHandler aPreviousHandler) {
        prevHandler = aPreviousHandler;
    }

    @Override
    /**
     * @param t, the thread where the Exception occurred
     * @param e, the thrown Exception
     * This method is invoked due to an unhandled Exception occurring in a thread.  The Thread and
     * Exception arguments are provided by the JVM.
     */
    public void uncaughtException(Thread t, Throwable e) {
        // The JVM runs the handler on the thread that failed, so this test classifies that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            handleEdtExceptions(t, e);
        } else {
            // default implementation
            handleNonEdtExceptions(t, e);
        }
    }

    /**
     * @param t, Thread where the Exception occurred
     * @param e, the thrown Exception
     * This method will be called when an Exception in the Swing Event Dispatch Thread(s) occurs.
     * <p/>
     * Exceptions matching JDK-8179665 are ignored; all others are passed onto the registered previous
     * handler, or just logged if no previous handler has been registered.
     */
    private void handleEdtExceptions(Thread t, Throwable e) {
        // A matching exception is dropped completely: it is neither forwarded nor logged.
        if (!isBugJDK8179665(e)) {
            handleExceptionUsingPrevHandler(t, e);
        }
    }

    /**
     * @param t, Thread where the Exception occurred
     * @param e, the thrown Exception
     * This method will be called when an Exception in a non-Swing Event Dispatch Thread(s) occurs.
     * <p/>
     * The Exception arguments are passed onto the registered previous handler,
     * or just logged if no previous handler has been registered.
     */
    private void handleNonEdtExceptions(Thread t, Throwable e) {
        handleExceptionUsingPrevHandler(t, e);
    }

    private void handleExceptionUsingPrevHandler(Thread t, Throwable e) {
        if (prevHandler != null) {
            prevHandler.uncaughtException(t, e);
        } else {
            // Mirrors the JVM's default output, for example: Exception in thread
            // "AWT-EventQueue-0": followed by the stack trace.
            System.err.print(String.format(THREAD_NAME_LOG_MESSAGE, t.getName()));
            e.printStackTrace(System.err);
        }
    }

    /**
     * Checks whether the given throwable is the known JDK bug JDK-8179665: an
     * IllegalComponentStateException whose stack trace contains both
     * JTextComponent$InputMethodRequestsHandler.getTextLocation and sun.awt.windows.WInputMethod.
     *
     * @param T the throwable to check
     * @return true if the throwable matches JDK-8179665, false otherwise
     */
    public boolean isBugJDK8179665(Throwable T) {
        // we first check for the appropriate exception
        if (T instanceof IllegalComponentStateException) {
            // The printed trace includes the "Caused by" chain, so the marker frames also match
            // when they appear only in a cause.
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            T.printStackTrace(pw);
            // we check for the stack trace of this exception,
            // to identify JDK-8179665
            if (sw.toString().contains(J_TEXT_COMPONENT_GET_TEXT_LOCATION_STACK_TRACE_STRING)
                    && sw.toString().contains(W_INPUT_METHOD_STACK_TRACE_STRING)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Restores the previous handler as the default Uncaught Exception handler
     * for the JVM.
     */
    public void deregisterEdtUncaughtExceptionHandler() {
        // Restores the handler captured at construction. If that was null, the JVM default is
        // cleared. Handlers set on individual threads are not touched.
        Thread.setDefaultUncaughtExceptionHandler(prevHandler);
    }
}
