/*
 * Wraps any exception raised while reading jobs under the ReadJobsError code.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

public final class ReadJobsException extends WorkUnitStorageException
{
    public ReadJobsException(Exception ex)
    {
        super(StorageErrorCode.ReadJobsError, ex);
    }
}
