package com.mathworks.toolbox.distcomp.logging;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.logging.LogRecord;

/**
 * Handler to log to the console window that suppresses the <tt>java.util.logging.</tt> components
 * that are normally seen when using a {@link java.util.logging.ConsoleHandler}.
 */
public class DistcompConsoleHandler extends SafeStreamHandler {

    /**
     * Constructor which sets up the <tt>DistcompConsoleHandler</tt> with a formatter and the
     * appropriate level.
     * 
     * @param levelValue the level for which the <tt>DistcompConsoleHandler</tt> will log to the
     *                   console.
     */
    public DistcompConsoleHandler(final int levelValue) {
        setLevel(DistcompLevel.getLevelFromValue(levelValue));
        setFormatter(new LineEndingFormatter());

        // The stream is chosen once, when the handler is built, and this class never replaces it
        // afterwards.
        setOutputStream(getStdoutStream());
    }

    /**
     * Publishes the record to the stream and flushes it. {@inheritDoc}
     */
    @Override
    public synchronized void reallyPublish(final LogRecord record) {
            streamPublish(record);
            // Each record is flushed at once so console output is not left sitting in the stream's
            // buffer.
            flush();
    }

    /**
     * Gets the original <tt>stdout</tt> stream from MatlabPrintStreamManager via reflection,
     * falling back to the current <tt>System.out</tt> if that fails.
     * 
     * @return stream to <tt>stdout</tt>
     */
    private PrintStream getStdoutStream() {
        try {
            // The manager class is loaded by reflection so this handler still works when it is
            // absent. Any failure, including a missing class or method, falls back to System.out.
            Class<?> managerClass = Class.forName("com.mathworks.jmi.MatlabPrintStreamManager",
                                                  true,
                                                  DistcompConsoleHandler.class.getClassLoader());
            Method getInstanceMethod = managerClass.getDeclaredMethod("getInstance");
            Method getOriginalSystemOutMethod = managerClass.getDeclaredMethod("getOriginalSystemOut");
            Object streamManager = getInstanceMethod.invoke(null);
            // This takes the stream the manager reports as the original stdout, rather than
            // whatever System.out currently is.
            return (PrintStream) getOriginalSystemOutMethod.invoke(streamManager);
        } catch (Throwable ignore) {
            // if we can't get at JMI, just use normal console stream
            System.out.println("Using current System.out for logging");
            return System.out;
        }
    }

    /**
     * In our implementation we do nothing but flush when close is called.
     * 
     * @see java.util.logging.StreamHandler#close()
     */
    @Override
    public synchronized void close() {
        // Only flushes and leaves the stream open, because the stream can be the JVM-wide
        // System.out.
        flush();
    }

}
