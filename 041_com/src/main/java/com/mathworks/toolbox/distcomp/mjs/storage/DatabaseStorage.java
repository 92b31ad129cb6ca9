package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * Database-backed storage for the job manager, its jobs and tasks.
 */
public interface DatabaseStorage extends JobManagerStorage, JobStorage, TaskStorage {

    /**
     * Gets the size of the storage in bytes on the disk.
     * @return the size of the storage on disk in bytes.
     */
    public long getSizeOnDisk() throws StorageException;
}
