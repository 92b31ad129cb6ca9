package com.mathworks.toolbox.distcomp.mjs.storage;

import java.io.InputStream;

import net.jini.id.Uuid;

/** Mutable storage of binary data. */
public interface DataStorage extends ReadOnlyDataStorage {
    /**
     * Updates the data for data ID. If the data ID already exists, the
     * previous data (if any) is overwritten.
     *
     * @param dataID the id of the data
     * @param data a stream containing the data
     * @return the number of bytes read
     * @throws StorageException if there are invalid arguments or a failure in
     * the underlying data repository
     */
    long updateData(Uuid dataID, InputStream data) throws StorageException;

    /**
     * Removes the data associated with a data ID.
     * A successful return from the method means that all the data is removed.
     * @param dataID the data id of the data to be destroyed.
     * @throws StorageException if there are invalid arguments or a failure in
     * the underlying data repository.
     */
    void removeData(Uuid dataID) throws StorageException;

    /**
     * Copies the binary data associated with a data ID.
     * @param dataID the data id of the data to be copied.
     * @throws StorageException if there are invalid arguments or a failure in
     * the underlying data repository.
     * @return a new data ID with the data copied over. 
     */
    Uuid copyData(Uuid dataID) throws StorageException;

    /**
     * Appends data to the end of a data stream. If the data ID does not
     * exist, it is first created.
     * @param dataID the data id where the input stream
     * is to be appended.
     * @param input input stream containing the data to be appended.
     * @return the final size of the data.
     * @throws StorageException if there are invalid arguments or a failure in
     * the underlying data repository.
     */
    long appendToData(Uuid dataID, InputStream input) 
        throws StorageException;

    /**
     * Updates the actual task data stream.
     * @param taskID the id of the task
     * @param jobID the id of the job
     * @param input a stream from which the task data is obtained
     * @param dataID the id of the data
     * @return the number of bytes updated
     * @throws StorageException if there are invalid arguments or a failure in
     * the underlying data repository.
     */
    long putTaskData(Uuid dataID, Uuid jobID, Uuid taskID, 
                     InputStream input) 
        throws StorageException;

    /**
     * Updates the actual job data stream.
     * @param jobID the id of the job
     * @param input a stream from which the job data is obtained
     * @param dataID the id of the data
     * @return the number of bytes updated
     * @throws StorageException if there are invalid arguments or a failure in
     * the underlying data repository.
     */
    long putJobData(Uuid dataID, Uuid jobID, 
                    InputStream input) 
        throws StorageException;

    /**
     * Removes all data for all tasks associated with the specified job.
     * @param jobID the job whose tasks need to be removed
     * @throws StorageException if there are invalid arguments or a failure in
     * the underlying data repository.
     */
    void removeDataForJobAndTasks(Uuid jobID) 
        throws StorageException;

    /**
     * Links dataID to jobKey for the job jobID. Invalid arguments and repository failures are
     * reported as StorageException, as for the other mutators here.
     */
    void associateJobKeyForData(Uuid jobID, String jobKey, Uuid dataID) throws StorageException;

    /**
     * Takes only the data ID, so it drops whatever job-key association that data ID holds. The
     * caller does not have to supply the job or the key.
     */
    void disassociateDataForJobKey(Uuid dataID) throws StorageException;
}
