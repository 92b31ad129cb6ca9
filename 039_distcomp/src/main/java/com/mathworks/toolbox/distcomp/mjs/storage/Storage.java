package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * The base of every storage interface here, so each implementation has to provide close().
 */
public interface Storage
{
    /**
     * This method should be called when the storage is no longer being used.<br>
     * @throws StorageException
     */
    public void close() throws StorageException;
}
