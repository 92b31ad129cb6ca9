package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Exception class for job and task storage errors.
 */
public class WorkUnitStorageException extends MJSException {
    /**
     * Constructor that accept both an exception message and an underlying throwable.
     *
     * @param message The cause of the exception.
     * @param cause The underlying throwable.
     */
    public WorkUnitStorageException(final String message, final Throwable cause) {
        // Message and cause are both passed unchanged to MJSException.
        super(message, cause);
    }

    /**
     * Constructor that accepts an exception message.
     *
     * @param message The cause of the exception.
     */
    public WorkUnitStorageException(final String message) {
        super(message);
    }

    /**
     * Constructor that accepts an underlying throwable.
     *
     * @param cause The cause of the exception.
     */
    public WorkUnitStorageException(final Throwable cause) {
        // With only a cause, any message comes from MJSException's cause-only constructor; none is
        // set here.
        super(cause);
    }
}
