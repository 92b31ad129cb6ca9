package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

/**
 * Functions that only the {@link JobManager} should have access to.
 */
public interface JobManagerStorage extends ReadOnlyJobManagerStorage, WorkUnitStorage {
    /**
     * Persist the passed in {@code job} to storage. Extra data, such as seqnum, will be assigned
     * by the storage (if it supports that functionality).
     *
     * @param job the job to store.
     * @return the {@link Uuid} for the job.
     * @throws StorageException if an error occurs while storing the {@code job}.
     */
    public Uuid putJob(JobImpl job) throws StorageException;

    /**
     * Removes the implied reference to the job in the queue, removes the job itself, any tasks
     * that belong to the job, and all binary data associated with that job.
     *
     * @param jobUUID the {@link Uuid} of the job to be removed.
     * @throws StorageException if an error occurs while removing the job from storage.
     */
    public void removeJob(Uuid jobUUID) throws StorageException;

    /**
     * Promote the job from the holding queue to the main pending queue.
     *
     * @param jobUUID the {@link Uuid} of the job to be promoted.
     * @throws StorageException if an error occurs while promoting the job to the main pending queue.
     * @throws IncorrectStateToPromoteJobException if the job could not be promoted to the main
     * pending queue because the job is not in Holding state. Only a job from the holding queue can
     * be promoted to the main pending queue.
     */
    public void promoteJob(Uuid jobUUID) throws StorageException, WorkUnitStateException;

    /**
     * Demote the job from the main pending queue to the holding queue.
     *
     * @param jobUUID the {@link Uuid} of the job to be demoted.
     * @throws StorageException if an error occurs while demoting the job from the main pending queue.
     * @throws IncorrectStateToDemoteJobException if the job could not be demoted from the main
     * pending queue because the job is not in Queued state. Only a queued job can be demoted from
     * the main pending queue.
     */
    public void demoteJob(Uuid jobUUID) throws StorageException, WorkUnitStateException;

    /**
     * Unlike the other methods here, this one declares no checked exception. Implementations
     * therefore cannot report a storage failure through StorageException and must handle it or
     * throw an unchecked exception.
     */
    public void updateCredentials(UserCredentials cred);

}
