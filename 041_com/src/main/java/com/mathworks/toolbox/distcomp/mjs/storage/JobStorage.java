package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;

import net.jini.id.Uuid;

/**
 * JobStorage is designed to provide the interface to allow JobManager
 * to store and retrieve its data without knowing the implementation details.
 *
 */
public interface JobStorage extends WorkUnitStorage, ReadOnlyJobStorage {
    /**
     * Removes job and data.
     * @param job the JobImpl to remove.
     * @throws StorageException
     */
    public void removeJob(final JobImpl job) throws StorageException;

    /**
     *  Adds a job to the queue.
     * @param jobUuid the Uuid of the job to add to the queue.
     */
    public void addToQueue(final Uuid jobUuid) throws StorageException;

    /**
     * Removes a job from the queue.
     * @param jobUuid the Uuid of the job to remove from the queue.
     */
    public void removeFromQueue(final Uuid jobUuid) throws StorageException;

    /**
     * Puts a task in storage.
     * @param task the task to put into storage.
     * @return the Uuid of the task put into storage.
     * @throws StorageException
     */
    public Uuid putTask(final TaskImpl task) throws StorageException;
}
