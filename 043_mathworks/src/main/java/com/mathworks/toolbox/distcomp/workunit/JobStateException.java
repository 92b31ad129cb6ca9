package com.mathworks.toolbox.distcomp.workunit;

/**
 * This exception is thrown if an attempted operation is not allowed based on the state of the job object.
 */
public class JobStateException extends WorkUnitStateException {

    /**
     * Constructs a new exception with default detail message.
     */
    public JobStateException() {
        // This default text also appears in the cause-only constructor, so change both together.
        super("The job object is not in a state for this operation to be performed.");
    }

    /**
     * Constructs a new exception with the specified detail message.
     * 
     * @param message
     *            the detail message
     */
    public JobStateException(String message) {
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
    public JobStateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with specified cause and default detail message.
     * 
     * @param cause
     *            the cause
     */
    public JobStateException(Throwable cause) {
    	// The default message is passed explicitly with the cause, so the detail message stays the
    	// same fixed text whatever the cause is.
    	super("The job object is not in a state for this operation to be performed.", cause);
    }
}
