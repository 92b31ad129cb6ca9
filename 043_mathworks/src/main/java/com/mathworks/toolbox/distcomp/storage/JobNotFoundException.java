package com.mathworks.toolbox.distcomp.storage;

/**
 * Exception representing that a job wasn't found in
 * Storage.
 */
public class JobNotFoundException extends WorkUnitNotFoundException {

    /**
     * Leaves the WorkUnitNotFoundException default message, which names job or task.
     */
    public JobNotFoundException() {}

    public JobNotFoundException(String message) {
        super(message);
    }
}
