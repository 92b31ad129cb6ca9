package com.mathworks.toolbox.distcomp.workunit;

/** Thrown when a request cannot be carried out because the task is in the wrong state. */
public class TaskStateException extends WorkUnitStateException
{
    /** Creates a {@code TaskStateException} with a default message. */
    public TaskStateException()
    {
        // Same default text as the cause-taking constructor below, so keep the two in step.
        super("The task object is not in a state for this operation to be performed.");
    }

    /** Creates a {@code TaskStateException} with the given message. */
    public TaskStateException(String message)
    {
        super(message);
    }

    /** Creates a {@code TaskStateException} with the given message and underlying cause. */
    public TaskStateException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Creates a {@code TaskStateException} with a default message and an underlying cause.
     * @param cause the underlying cause of this exception
     */
    public TaskStateException(Throwable cause)
    {
        super("The task object is not in a state for this operation to be performed.", cause);
    }
}
