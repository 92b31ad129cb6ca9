package com.mathworks.toolbox.distcomp.mjs.storage;

import java.io.InputStream;

import net.jini.id.Uuid;

/**
 * Interface to describe the methods a writable data storage must implement.
 */
public interface DataStorage extends ReadOnlyDataStorage {

    /**
     * Get the size of data stored on disk in bytes.
     * @return the size of data on disk in bytes.
     */
    public long getSizeOnDisk();

    /**
     * Update the data for a given {@link Uuid} replacing any content currently stored.
     * @param dataId the identifier of the data to update.
     * @param data the new data.
     * @return the number of bytes stored.
     * @throws StorageException in the event that the data cannot be stored.
     */
    public long updateData(Uuid dataId,
                           InputStream data)
            throws StorageException;

    /**
     * Remove the data represented by a given {@link Uuid}.
     * @param dataId the identifier of the data to remove.
     * @return the number of bytes removed from storage.
     * @throws StorageException in the event that the data cannot be removed.
     */
    public long removeData(Uuid dataId) throws StorageException;

    /**
     * Copy the data represented by a given {@link Uuid}.
     * @param dataId the identifier to copy.
     * @return the identifier for the copied data.
     * @throws StorageException in the event that the data cannot be copied.
     */
    public Uuid copyData(Uuid dataId) throws StorageException;

    /**
     * Append data to the data represented by a given {@link Uuid}.
     * @param dataId the identifier.
     * @param data the data to append.
     * @return the number of bytes added to the data.
     * @throws StorageException in the event that the data cannot be appended.
     */
    public long appendToData(Uuid dataId,
                             InputStream data)
            throws StorageException;

    /**
     * Stores data for a task.
     * @param dataId the identifier to use.
     * @param jobId the job the task belongs to.
     * @param taskId the task identifier.
     * @param serializedData the data as a serialized object.
     * @return the number of bytes put into storage.
     * @throws StorageException in the event that task data cannot be put to storage.
     */
    public long putTaskData(Uuid dataId,
                            Uuid jobId,
                            Uuid taskId,
                            InputStream serializedData)
            throws StorageException;

    /**
     * Stores data for a job.
     * @throws StorageException in the event that job data cannot be put to storage.
     */
    public long putJobData(Uuid dataId,
                           Uuid jobId,
                           InputStream serializedData)
            throws StorageException;

    /**
     * Removes data for a job and all of its associated tasks.
     * @param jobId the job identifier.
     * @throws StorageException in the event that data cannot be removed.
     */
    public void removeDataForJobAndTasks(Uuid jobId) throws StorageException;

    /**
     * Associates a {@link Uuid} key for some data with a given job key.
     * @param dataId the data identifier.
     * @param jobKey the job key to associate.
     * @param jobId the job identifier.
     * @throws StorageException in the event an association cannot be added.
     */
    public void associateJobKeyForData(Uuid dataId,
                                       String jobKey,
                                       Uuid jobId) throws StorageException;

    /**
     * Disassociates data for a job identifier.
     * @param jobId the job identifier.
     * @throws StorageException in the event data cannot be disassociated.
     */
    public void disassociateDataForJobKey(Uuid jobId) throws StorageException;
}
