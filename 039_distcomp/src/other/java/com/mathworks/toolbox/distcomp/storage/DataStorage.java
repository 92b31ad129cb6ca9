/*
 * Contract for storing UUID-keyed data blobs: writing, reading, copying, appending and removing
 * them. Job and task data are stored under their owner IDs, and a job's data and its tasks' data
 * can be removed together by job ID.
 */
package com.mathworks.toolbox.distcomp.storage;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * Data files storage.
 */
public interface DataStorage extends Storage {
    public void updateData(Uuid dataID, InputStream is, int dataLength) throws DataStorageException;

    /**
     * Streams up to dataLength bytes into the caller's stream; the other overload returns the
     * bytes whole.
     */
    public int readData(Uuid dataID, OutputStream os, int dataLength) throws DataStorageException;

    public byte[] readData(Uuid dataID) throws DataStorageException;

    public void removeData(Uuid dataID) throws DataStorageException;
    
    /**
     * Returns a Uuid rather than writing under a caller-chosen one.
     */
    public Uuid copyData(Uuid pubDataID) throws DataStorageException;

    public void appendToData(Uuid dataID, InputStream updateInStream, int dataLength) throws DataStorageException;

    public void putTaskData(Uuid jobID, Uuid taskID, Uuid dataID, InputStream taskDataIn, int dataLength) throws DataStorageException;

    public void putJobData(Uuid jobID, Uuid dataID, InputStream jobDataIn, int dataLength) throws DataStorageException;

    public void removeDataForJobAndTasks(Uuid jobID) throws DataStorageException;
}
