package com.mathworks.toolbox.distcomp.mjs.workunit;

/**
 * This abstract exception class is intended to be subclassed by actual WorkUnitStateException
 * implementations. It serves as a common ancestor.
 */
public abstract class WorkUnitStateException extends WorkUnitException {
    /**
     * Constructs a WorkUnitStateException with no detail message.
     */
    public WorkUnitStateException() {
    }
    
    /**
     * Constructs a WorkUnitStateException with the specified cause.
     * @param cause the cause (which is saved for later retrieval by the getCause() method).
     */
    public WorkUnitStateException(Throwable cause) {
        // Passes the cause up unchanged, so the original failure stays reachable through
        // getCause() on any concrete subclass built with this form.
        super(cause);
    }
}
