package com.mathworks.toolbox.distcomp.workunit;

/**
 * This exception is thrown if an attempt is made to rerun a failed task for
 * which there are no reruns left.
 */
public class NoRerunsLeftException extends WorkUnitStateException {

    /**
     * Constructs a new exception with default detail message.
     * 
     * 
     */
    public NoRerunsLeftException() {
        // This default text also appears in the cause-only constructor, so change both together.
        super("The task cannot be rerun as there are no reruns left.");
    }

    /**
     * Constructs a new exception with the specified detail message.
     * 
     * @param message
     *            the detail message
     */
    public NoRerunsLeftException(String message) {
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
    public NoRerunsLeftException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with specified cause and default detail
     * message.
     * 
     * @param cause
     *            the cause
     */
    public NoRerunsLeftException(Throwable cause) {
        // The default message is passed explicitly with the cause, so the detail message stays the
        // same fixed text whatever the cause is.
        super("The task cannot be rerun as there are no reruns left.", cause);
    }
}
