package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskExecutionException;

/**
 * An exception that indicates a licensing error occurred during task
 * execution.
 */
public class TaskLicenseErrorException extends TaskExecutionException {
    
    /**
     * Constructs a
     * <code>TaskLicenseErrorException</code> with the specified detail message
     * and cause.
     * @param messageID The exception message ID that should be used to create
     * the error message.
     * @param cause The cause of the exception or <code>null</code>.
     */
    public TaskLicenseErrorException(BaseMsgID messageID, final Throwable cause) {
        // Adds no state. Only the type tells callers that this TaskExecutionException came from a
        // licensing failure; cause may be null.
        super(messageID, cause);
    }
    
}
