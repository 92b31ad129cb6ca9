package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * An exception to be thrown when a job cannot be found in the store.
 */
public class JobNotFoundException extends WorkUnitNotFoundException {

    /**
     * Passes no error code or cause to the superclass.
     */
    public JobNotFoundException() {
    }

    public JobNotFoundException(final Throwable cause) {
        // Always uses FindJobError.
        super(StorageErrorCode.FindJobError, cause);
    }

}
