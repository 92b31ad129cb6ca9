package com.mathworks.toolbox.distcomp.mjs.storage;

import net.jini.id.Uuid;

/**
 * Provide an interface to the MJS database for Task storage operations.
 */
public interface TaskStorage extends WorkUnitStorage {

    /**
     * Remove the specified task.
     *
     * @param taskUuid The unique identifier for the task
     * @throws StorageException on an error removing the task
     */
    public void removeTask(Uuid taskUuid) throws StorageException;
}
