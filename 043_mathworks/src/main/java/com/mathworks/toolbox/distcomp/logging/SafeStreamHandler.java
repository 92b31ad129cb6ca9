package com.mathworks.toolbox.distcomp.logging;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A {@link StreamHandler} synchronized correctly when logging, which also prevents
 * re-entrant publishing.
 * <br />
 * Subclasses should implement the method reallyPublish().
 */
public abstract class SafeStreamHandler extends StreamHandler {

    private boolean fAlreadyLogging = false;

    /**
     * Log the {@link LogRecord} - note that classes should extend this class and implement
     * this method. It is called from {@link #publish(LogRecord)}.
     * 
     * @param record the record to print
     */
    public abstract void reallyPublish(final LogRecord record);

    /**
     * Stop concurrent modification of the stream by only allowing calls to <tt>publish</tt> on one
     * thread at a time. See
     * {@link java.util.logging.Handler#publish(LogRecord)}
     * for more information.
     * {@inheritDoc}
     */
    @Override
    public final synchronized void publish(final LogRecord record) {

        // Prevent any re-occurrence of calling the same routine if we are calling a handler
        // (only permit it once)
        if (!fAlreadyLogging) {
            // The flag is set before the call and cleared in finally. A record logged from inside
            // reallyPublish on the same thread is dropped instead of recursing, and an exception
            // cannot leave the flag stuck. Other threads block on the monitor instead.
            fAlreadyLogging = true;
            try {
                reallyPublish(record);
            } finally {
                fAlreadyLogging = false;
            }
        }
    }

    /**
     * Calls the super {@link StreamHandler#publish} method.
     * 
     * @param record the record to log
     */
    public final void streamPublish(final LogRecord record) {
        // This bypasses the reentry guard. reallyPublish calls it while already holding the
        // monitor taken by publish.
        super.publish(record);
    }

}
