package com.mathworks.toolbox.distcomp.mjs.workunit;

/**
 * Superclass of all exceptions that may occur during job
 * state transitions.
 */
public abstract class JobStateException extends WorkUnitStateException {
    
    /**
     * Constructs a new exception.
     */
    public JobStateException() {
        // The class is abstract, so only subclasses are thrown. This constructor leaves the cause
        // unset.
        super();
    }
    
    /**
     * Constructs a new exception with the specified detail cause.
     *
     * @param cause The cause of the exception
     */
    public JobStateException(final Throwable cause) {
        super(cause);
    }

}
