/*
 * Wraps any exception raised while reading tasks under the ReadTasksError code.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

public final class ReadTasksException extends WorkUnitStorageException
{    
    public ReadTasksException(Exception ex)
    {
        super(StorageErrorCode.ReadTasksError, ex);
    }
}
