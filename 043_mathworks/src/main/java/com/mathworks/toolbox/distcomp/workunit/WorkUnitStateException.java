package com.mathworks.toolbox.distcomp.workunit;

/**
 * Exception to be thrown when a task or job object
 * is in a state which make some operation invalid.
 */
public class WorkUnitStateException extends Exception {

    /**
     * This exception may have a meaningful message,
     * but defaults to one not expected to be displayed to a non-technical user.
     */
    public WorkUnitStateException() {
        // Used when no message is given; not meant for end users.
        super("The job or task object is not in a state for this operation to be performed."); //$NON-NLS-1$
    }

    /**
     * @param s
     */
    public WorkUnitStateException(final String s) {
        super(s);
    }

    /**
     * @param s
     * @param cause
     */
    public WorkUnitStateException(final String s, final Throwable cause) {
        super(s, cause);
    }

    /**
     * @param cause
     */
    public WorkUnitStateException(final Throwable cause) {
        // Keeps the default message rather than taking it from the cause.
        super("The job or task object is not in a state for this operation to be performed.", cause); //$NON-NLS-1$
    }
}
