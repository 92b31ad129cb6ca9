package com.mathworks.toolbox.distcomp.storage;

/**
 * Exception indicating that a task wasn't found in
 * Storage.
 */
public class TaskNotFoundException extends WorkUnitNotFoundException {

    /**
     * Leaves the WorkUnitNotFoundException default message, which names job or task.
     */
    public TaskNotFoundException() {}

    public TaskNotFoundException(String message) {
        super(message);
    }
}
