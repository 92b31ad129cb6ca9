package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * <code>TaskNotFoundException</code> is the exception thrown when an
 * error occurs in finding a task.
 */
public class TaskNotFoundException extends WorkUnitNotFoundException {

    /**
     * Uses the superclass's generic WorkUnitNotFound message, with no cause.
     */
    @SuppressWarnings("unused")
    public TaskNotFoundException() {}

    public TaskNotFoundException(Throwable cause) {
        super(StorageErrorCode.FindTaskError, cause);
    }
}
