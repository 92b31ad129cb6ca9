package com.mathworks.toolbox.distcomp.logging;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.logging.LogRecord;

/**
 * Console handler with a {@link LineEndingFormatter} that writes to MATLAB's
 * original standard output when available.
 */
public class DistcompConsoleHandler extends SafeStreamHandler {

    public DistcompConsoleHandler(int level) {
        setLevel(DistcompLevel.getLevelFromValue(level));
        // Use a simple formatter that matches the line endings required
        setFormatter(new LineEndingFormatter());
        // Use the original System.out for jmi's console (as accessible from the worker's jvm)
        setOutputStream(getStdoutStream());
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    @Override
    public synchronized void reallyPublish(LogRecord record) {
        super.streamPublish(record);
        flush();
    }

    /**
     * When running on a worker, look for the jmi's MatlabPrintStreamManager via reflection.
     * @return The stream for MATLAB's console 
     */
    private PrintStream getStdoutStream() {
        PrintStream out = null;
        try {
            final Class<?> printStreamManager = Class.forName("com.mathworks.mvm.helpers.MatlabPrintStreamManager", true, DistcompConsoleHandler.class.getClassLoader());
            final Method methodGetInstance = printStreamManager.getDeclaredMethod("getInstance");
            final Method methodGetOriginalSystemOut = printStreamManager.getDeclaredMethod("getOriginalSystemOut");
    
            final Object instance = methodGetInstance.invoke(null);
            out = (PrintStream) methodGetOriginalSystemOut.invoke(instance);
        } catch (Throwable t) {
            // Plain old stdout
            System.out.println("Using current System.out for logging");
            out = System.out;
        }
        return out;
    }
    
    /* (non-Javadoc)
     * @see java.util.logging.Handler#close()
     */
    @Override
    public synchronized void close() {
        // Flush here, but do not close System.out.
        flush();
    }

}
