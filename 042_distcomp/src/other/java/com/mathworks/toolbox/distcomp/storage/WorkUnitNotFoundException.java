package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Thrown when a work unit is not found in the Job and Task storage.
 */
public class WorkUnitNotFoundException extends MJSException
{
    /**
     * Default constructor.
     */
    public WorkUnitNotFoundException() {
        // The default message does not say whether the missing work unit is a job or a task.
        super("Job or Task does not exist in storage.");
    }

    /**
     * A constructor that takes a message.
     *
     * @param message The exception message.
     */
    public WorkUnitNotFoundException(final String message)
    {
        super(message);
    }
}
