package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;

import net.jini.id.Uuid;

/**
 * Functions that only the {@link DefaultJob} or {@link DefaultJm} should have access to.
 */
public interface JobStorage extends WorkUnitStorage, ReadOnlyJobStorage {
    /**
     * Remove the job identified by {@code jobUUID} from storage. All associated tasks will be
     * removed, as well as any other artifacts (e.g. on the file system, for a file system
     * storage).
     *
     * @param jobUUID {@code {@link Uuid}} of the job to remove.
     * @throws StorageException if an error occurs while removing the {@code job} from storage.
     */
    public void removeJob(Uuid jobUUID) throws StorageException;

    /**
     * Marks the passed in {@code job} as queued. Persists any corresponding changes associated with
     * the job queue.
     *
     * @param jobUUID the {@link Uuid} of the job to be enqueued
     * @throws StorageException if an error occurs while updating the job queue.
     */
    public void addToQueue(Uuid jobUUID) throws StorageException;

    /**
     * Marks the passed in {@code job} as no longer queued. Persists any corresponding changes
     * associated with the job queue and removes the job from the queue.
     *
     * @param jobUUID the {@code {@link Uuid}} of the job to remove from the queue.
     * @throws StorageException if an error occurs while updating the job queue.
     */
    public void removeFromQueue(Uuid jobUUID) throws StorageException;

    /**
     * Persist the passed in {@code task} to storage. Extra data, such as seqnum, will be assigned
     * by the storage (if it supports that functionality).
     *
     * @param task the task to store.
     * @return the {@code {@link Uuid}} for the task.
     * @throws StorageException if an error occurs while storing the {@code task}.
     */
    public Uuid putTask(TaskImpl task) throws StorageException;
}
