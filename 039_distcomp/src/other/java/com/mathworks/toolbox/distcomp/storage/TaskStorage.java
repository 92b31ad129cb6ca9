package com.mathworks.toolbox.distcomp.storage;

import net.jini.id.Uuid;

/**
 * Used to perform operations on the storage of tasks.
 * <p>
 */
public interface TaskStorage extends WorkUnitStorage {
    
    /**
     * @param taskID  ID of the task to remove from the database
     * @throws WorkUnitStorageException
     */
    public void removeTask(final Uuid taskID)
        throws WorkUnitStorageException;
}
