package com.mathworks.toolbox.distcomp.workunit;

/**
 * This exception is thrown if an attempt is made to start too many workers.
 */
public class JobMaxWorkerLimitException extends Exception {

    /**
     * Constructs a new exception with the specified detail message.
     * 
     * @param message
     *            the detail message
     */
    public JobMaxWorkerLimitException(String message) {
        // This is a checked exception, so code that starts workers must catch or declare it.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * 
     * @param message
     *            the detail message
     * @param cause
     *            the cause
     */
    public JobMaxWorkerLimitException(String message, Throwable cause) {
        // Keeping the cause preserves the underlying failure's stack trace.
        super(message, cause);
    }

}
