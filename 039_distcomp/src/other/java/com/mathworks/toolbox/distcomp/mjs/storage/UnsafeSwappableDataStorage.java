package com.mathworks.toolbox.distcomp.mjs.storage;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * This is a DataStorage facade that allows DataStorage instances to be swapped out while in use.
 *
 * WARNING: This class is unsafe, in that object references to the facade are not synchronized with those passed to
 * the wrapped storage.  Cases where the old instance is in use during or just before method calls to the new instance will have undefined behaviour.
 *
 * Because of this programs should take care via external locking that the original storage is not in use by any
 * thread when the new storage instance is being used.
 *
 * Also, in the rare cases where an object reference to the old storage is passed to a client of this facade as a request is being processed, the operation may ultimately end up on the old storage.
 */
public class UnsafeSwappableDataStorage implements DataStorage {

    /**
     * This field is not volatile or locked. A swap becomes visible to other threads only through
     * the caller's own synchronization.
     */
    private DataStorage fStorage;

    public UnsafeSwappableDataStorage(DataStorage storage) {
        fStorage = storage;
    }

    /**
     * This method is unsafe and synchronization external to this object should ensure that the old storage is not
     * concurrently in use.
     * @param dataStorage an existing dataStorage instance.
     */
    public void swapStorage(DataStorage dataStorage) {
        // The previous storage is not closed here; the caller still owns it and must close it once
        // no thread uses it.
        fStorage = dataStorage;
    }

    public void updateData(Uuid uuid, InputStream inputStream, long length) throws StorageException {
        fStorage.updateData(uuid, inputStream, length);
    }

    public long readData(Uuid uuid, OutputStream outputStream, long offset) throws StorageException {
        return fStorage.readData(uuid, outputStream, offset);
    }

    public byte[] readData(Uuid uuid) throws StorageException {
        return fStorage.readData(uuid);
    }

    public void removeData(Uuid uuid) throws StorageException {
        fStorage.removeData(uuid);
    }

    public Uuid copyData(Uuid sourceUuid) throws StorageException {
        return fStorage.copyData(sourceUuid);
    }

    /**
     * Each forwarding method reads fStorage once, so a single call runs entirely against one
     * instance even if a swap happens during it.
     */
    public void appendToData(Uuid uuid, InputStream newDataInputStream, long expectedIndexToAppend) throws StorageException {
        fStorage.appendToData(uuid, newDataInputStream, expectedIndexToAppend);
    }

    public void putTaskData(Uuid uuid, Uuid jobId, Uuid taskId, InputStream inputStream,
                            long length) throws StorageException {
        fStorage.putTaskData(uuid, jobId, taskId, inputStream, length);
    }

    public void putJobData(Uuid uuid, Uuid jobId, InputStream inputStream, long length)
            throws StorageException {
        fStorage.putJobData(uuid, jobId, inputStream, length);
    }

    public void removeDataForJobAndTasks(Uuid jobId) throws StorageException {
        fStorage.removeDataForJobAndTasks(jobId);
    }

    /**
     * Closes only the current storage; instances swapped out earlier are unaffected.
     */
    public void close() throws StorageException {
        fStorage.close();
    }
}
