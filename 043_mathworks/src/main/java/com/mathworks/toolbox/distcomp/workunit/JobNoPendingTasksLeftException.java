package com.mathworks.toolbox.distcomp.workunit;

/**
 * This exception is thrown if a job has no pending tasks left.
 */
public class JobNoPendingTasksLeftException extends Exception {

    /**
     * Constructs a new exception with the specified detail message.
     * 
     * @param message
     *            the detail message
     */
    public JobNoPendingTasksLeftException(String message) {
        // This is a checked exception, so callers that fetch pending tasks must catch or declare
        // it.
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
    public JobNoPendingTasksLeftException(String message, Throwable cause) {
        // Keeping the cause preserves the underlying failure's stack trace.
        super(message, cause);
    }

}
