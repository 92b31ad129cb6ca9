package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * Thrown to indicate that the storage subsystem was unable to fulfill a read jobs request.
 */
public final class ReadJobsException extends WorkUnitStorageException {
    private static final long serialVersionUID = 2135309980050128087L;

    public ReadJobsException(final Exception cause) {
        // Always uses StorageErrorCode.ReadJobsError; only the cause varies.
        super(StorageErrorCode.ReadJobsError, cause);
    }
}
