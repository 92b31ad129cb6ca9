package com.mathworks.toolbox.distcomp.storage;

/**
 * Exception indicating that a Job or Task wasn't found in
 * Storage.
 */
public class WorkUnitNotFoundException extends java.lang.Exception {

    /**
     * Default message shared by the job and task subclasses when they are created without one.
     */
    public WorkUnitNotFoundException() {
        super("Job or Task does not exist in storage.");
    }

    public WorkUnitNotFoundException(String message) {
        super(message);
    }
}
