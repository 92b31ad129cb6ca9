package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

/**
 * General Storage interface for the JobManager. This class allows us to interchange storage methods without
 * changing the code in the JobManager. We could, for example, create an in-memory implementation, a Berkeley DB
 * implementation, etc.
 *
 */
public interface JobManagerStorage extends ReadOnlyJobManagerStorage, WorkUnitStorage {

    /**
     * Puts a job in storage.
     * @param job the job to put into storage.
     * @return the Uuid of the job put into storage.
     * @throws StorageException
     */
    public Uuid putJob(JobImpl job) throws StorageException;
    
    /**
     * Remove job and data.
     * @param job the job to remove from storage, along with all its associated data.
     * @throws StorageException
     */
    public void removeJob(JobImpl job) throws StorageException;
    
    /**
     * Promote a queued job to be first in line.
     * @param jobUuid the job identifier.
     * @throws StorageException
     * @throws WorkUnitStateException
     */
    public void promoteJob(final Uuid jobUuid) throws StorageException, WorkUnitStateException;

    /**
     * Demote a queued job to be last in line.
     * @param jobUuid the job identifier.
     * @throws StorageException
     * @throws WorkUnitStateException
     */
    public void demoteJob(final Uuid jobUuid) throws StorageException, WorkUnitStateException;
    
    /**
     * Update the credentials stored for an owner.
     * @param newCredentials New credentials for the owner.
     */
    public void updateCredentials(final UserCredentials newCredentials);

}
