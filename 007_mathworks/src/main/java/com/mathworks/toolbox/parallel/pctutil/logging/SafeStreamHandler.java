package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Ensures that a record published while this handler is already publishing
 * is dropped instead of being published recursively.
 */
abstract class SafeStreamHandler extends StreamHandler {
    /** Stop repeated publication. */
    private boolean fAlreadyLogging = false;
    
    /**
     * Stop repeated publish calls.
     */
    @Override
    public final synchronized void publish( final LogRecord record ) {
        // The guard belongs to this handler and is read under its monitor. A nested publish from
        // the same thread, for example from a formatter, is dropped. Other threads wait on the
        // monitor instead.
        if( !fAlreadyLogging ) {
            fAlreadyLogging = true;
            try {
                reallyPublish( record );
            }
            finally {
                // The flag is reset in finally, so an exception from reallyPublish does not
                // silence this handler for good.
                fAlreadyLogging = false;
            }
        }
    }
    
    /**
     * Publish the record through {@link StreamHandler#publish(LogRecord)}.
     * @param record The record to publish.
     */
    public final void streamPublish( final LogRecord record ) {
        // This call skips the recursion guard and goes straight to StreamHandler.publish.
        super.publish( record );
    }
    
    /**
     * Actually publish a record.
     * @param record The record to publish.
     */
    abstract public void reallyPublish( final LogRecord record );
}
