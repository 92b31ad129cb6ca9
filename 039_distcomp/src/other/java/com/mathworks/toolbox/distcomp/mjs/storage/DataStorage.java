package com.mathworks.toolbox.distcomp.mjs.storage;

import java.io.InputStream;

import net.jini.id.Uuid;

/**
 * Interface to the database used to store the incoming data for a job.
 */
public interface DataStorage extends ReadOnlyDataStorage {
    /**
     * Update the data at the specified URI.
     * @param dataUri    URI of the data that needs updating
     * @param dataStream InputStream that contains the new data
     * @param length     the amount of data to copy from the stream
     * @throws StorageException
     */
    public void updateData(Uuid dataUri, InputStream dataStream, long length) throws StorageException;

    /**
     * Removes data from data storage.
     * @param dataUri of data to be removed.
     * @throws StorageException
     */
    public void removeData(Uuid dataUri) throws StorageException;

    /**
     * Copies data that already exists in Data table.
     * @param dataToCopy is the UUID of the data to copy.
     * @return new  Uuid assigned to the copied data.
     * @throws StorageException
     */
    public Uuid copyData(Uuid dataToCopy) throws StorageException;

    /**
     * Append data to the data currently in storage at the input uuid
     * @param dataUri
     * @param dataStream
     * @param length
     * @throws StorageException
     */
    public void appendToData(Uuid dataUri, InputStream dataStream, long length) throws StorageException;

    /**
     * Put new task data into storage.
     * @param jobId     id of the task's job
     * @param taskId
     * @param dataId
     * @param dataStream
     * @param length
     * @throws StorageException
     */
    public void putTaskData(Uuid jobId, Uuid taskId, Uuid dataId, InputStream dataStream, long length) throws StorageException;

    /**
     * Put new job data into storage.
     * @param jobId
     * @param dataId
     * @param dataStream
     * @param length
     * @throws StorageException
     */
    public void putJobData(Uuid jobId, Uuid dataId, InputStream dataStream, long length) throws StorageException;

    /**
     * Remove data for the given job and its tasks.
     * @param jobId
     */
    public void removeDataForJobAndTasks(Uuid jobId) throws StorageException;
}
