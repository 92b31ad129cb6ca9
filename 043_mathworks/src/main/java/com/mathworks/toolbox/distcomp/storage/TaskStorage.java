package com.mathworks.toolbox.distcomp.storage;

import net.jini.id.Uuid;

/**
 * Extends the same WorkUnitStorage as JobStorage, so shared data methods have a single
 * implementation.
 */
public interface TaskStorage extends WorkUnitStorage {

    /**
     * Remove the Task indicated by taskId from storage.
     *
     * @param taskId The id of the task to remove from storage.
     */
    void removeTask(Uuid taskId);

    /**
     * Put data into storage for the given task.
     *
     * @param jobId The id of the job in the database.
     * @param taskId The id of the task in the database.
     * @param id The id of the data in the database
     * @param data The actual data in byte form.
     */
    void putDataForTask(Uuid jobId, Uuid taskId, Uuid id, byte[] data);

    /**
     * Links already-stored data to a task; unlike putDataForTask it carries no bytes.
     */
    void assignDataToTask(Uuid jobId, Uuid taskId, Uuid dataId);
}
