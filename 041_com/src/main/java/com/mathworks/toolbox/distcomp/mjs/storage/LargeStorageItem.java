package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.util.concurrent.Destructable;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.apache.commons.io.IOUtils;

/**
 * Wrapper object for items that may be large, used by data storage system.
 * Stored data is held in memory unless it passes a cutoff size, in which case it is
 * offloaded into external storage.
 */
public final class LargeStorageItem implements Serializable, Destructable<StorageException> {

    private static final long serialVersionUID = 0l;
    private final PutDataFcn fPutDataFcn;
    private final Uuid fDataID;
    /**
     * AtomicLong so that getNumBytes and the byte-count getters can read it without taking fLock.
     */
    private final AtomicLong fNumDataBytes;
    /**
     * Transient, so deserialization leaves this null; readResolve builds a copy whose initializer
     * creates a fresh lock.
     */
    private final transient ReadWriteLock fLock = new ReentrantReadWriteLock();
    /**
     * Volatile so a setStorage call is seen by other threads. It is not copied by readResolve, so
     * a deserialized item needs setStorage before any storage access.
     */
    private transient volatile DataStorage fStorage;    // Not serialized

    // Stored in-memory if under memory limit
    private final ByteArrayItem fLocalData;

    // Limit (in bytes) for in memory versus off-heap classes
    private final int fInMemoryLimitBytes;

    // Flag whether or not the data is being stored in the DataStorage class.
    // This is needed because data may transition from
    // in-memory to off-heap while concurrently accessed.
    private boolean fHasDataInStorage;

    private final String fUser;

    /**
     * The type of work unit
     */
    private final JobManagerMetrics.WorkUnitData fType;

    public static LargeStorageItem createJobItem(
            final Uuid jobID,
            final int inMemoryLimitBytes,
            final String user,
            final JobManagerMetrics.WorkUnitData type)
    {
        return new LargeStorageItem(
            new PutJobDataFcn(jobID),
            inMemoryLimitBytes,
            user,
            type);
    }

    public static LargeStorageItem createTaskItem(
            final Uuid jobID,
            final Uuid taskID,
            final int inMemoryLimitBytes,
            final String user,
            final JobManagerMetrics.WorkUnitData type)
    {
        return new LargeStorageItem(
            new PutTaskDataFcn(jobID, taskID),
            inMemoryLimitBytes,
            user,
            type);
    }

    public static LargeStorageItem loadFromStorage(
            final Uuid jobID,
            final Uuid dataID,
            final long numDataBytes,
            final String user,
            final JobManagerMetrics.WorkUnitData type)
    {
        // A limit of -1 makes isInMemory false even at 0 bytes, so every read and write goes to
        // storage. The true flag makes appends use appendToData.
        return new LargeStorageItem(
            new PutJobDataFcn(jobID),
            dataID,
            numDataBytes,
            ByteArrayItem.createEmpty(),
            -1 /* no in-memory storage is used */,
            true,
            user,
            type);
    }

    /**
     * Constructs a large storage item
     * @param putDataFcn  function that writes data into the storage, return number of bytes written
     * @param inMemoryLimitBytes  in memory limit, in bytes.  Potential limit for data size.
     */
    private LargeStorageItem(
            final PutDataFcn putDataFcn,
            final int inMemoryLimitBytes,
            final String user,
            final JobManagerMetrics.WorkUnitData type)
    {
        // New items start empty, with a fresh data ID and nothing in storage; isInMemory holds
        // while the limit is 0 or more.
        this(
            putDataFcn,
            UuidFactory.generate(),
            0,
            ByteArrayItem.createEmpty(),
            inMemoryLimitBytes,
            false,
            user,
            type);
    }

    private LargeStorageItem(
            final PutDataFcn putDataFcn,
            final Uuid dataID,
            final long numDataBytes,
            final ByteArrayItem localData,
            final int inMemoryLimitBytes,
            final boolean hasDataInStorage,
            final String user,
            final JobManagerMetrics.WorkUnitData type)
    {
        this.fPutDataFcn = putDataFcn;
        this.fDataID = dataID;
        this.fNumDataBytes = new AtomicLong(numDataBytes);
        this.fLocalData = localData;
        this.fInMemoryLimitBytes = inMemoryLimitBytes;
        this.fHasDataInStorage = hasDataInStorage;
        this.fUser = user;
        this.fType = type;
    }

    /**
     * Initializes the JobManagerMetrics for this item.
     */
    public void initMetrics() {
        JobManagerMetrics.initWorkUnitData(fUser, fType, fNumDataBytes.get());
    }

    public Uuid getDataID() {
        return fDataID;
    }

    public void setStorage(final DataStorage storage) {
        fStorage = storage;
    }

    public LargeStorageItem copyTaskItem(final Uuid jobID, final Uuid taskID) throws StorageException {
        // The read lock keeps writers from changing the data or its size mid-copy.
        fLock.readLock().lock();
        try {
            // In-memory data has nothing in storage to copy, so the copy only needs a fresh ID.
            final Uuid newID = (isInMemory()) ? UuidFactory.generate() : fStorage.copyData(fDataID);
            final LargeStorageItem copy = new LargeStorageItem(
                new PutTaskDataFcn(jobID, taskID),
                newID,
                fNumDataBytes.get(),
                fLocalData.copy(),
                fInMemoryLimitBytes,
                fHasDataInStorage,
                fUser,
                fType);
            // Registers the copy's current size with the metrics, which the constructor does not
            // do.
            copy.initMetrics();
            return copy;
        } finally {
            fLock.readLock().unlock();
        }
    }


    /**
     * Gets the total number of bytes contained in this item (both
     * in storage and in-memory).
     *
     * @return number of bytes
     */
    public long getNumBytes() {
        return fNumDataBytes.get();
    }

    /**
     * Gets the total number of bytes contained in in storage.
     *
     * @return number of bytes
     */
    public long getStorageBytes() {
        // Must be based on number of bytes, to be consistent with getInMemoryBytes()
        final long totalBytes = getNumBytes();
        // Exactly one of this and getInMemoryBytes is non-zero: with a limit of 100, 150 bytes
        // gives 150 here and 0 there.
        return totalBytes > fInMemoryLimitBytes ? totalBytes : 0;
    }

    /**
     * Gets the total number of bytes contained in memory.
     *
     * @return number of bytes
     */
    public long getInMemoryBytes() {
        // Must be based on number of bytes, to be consistent with getStorageBytes()
        final long totalBytes = getNumBytes();
        return totalBytes <= fInMemoryLimitBytes ? totalBytes : 0;
    }

    /**
     * Retrieves the read lock
     */
    public Lock getReadLock() {
        // Holding this blocks write, append and clear. The lock is reentrant, so readData and
        // streamData can still be called.
        return fLock.readLock();
    }

    /**
     * Reads the raw contents of the DataStorage item.
     * @return data or null if none found
     */
    public byte[] readData() throws StorageException {
        fLock.readLock().lock();
        try {
            if (isInMemory()) {
                return fLocalData.getData();
            } else {
                return fStorage.readData(fDataID);
            }
        } catch (final DataNotFoundException e) {
            // Data missing from storage is reported as null, not as an error.
            return null;
        } finally {
            fLock.readLock().unlock();
        }
    }

    public void streamData(final OutputStream os) throws StorageException, IOException {
        streamData(os, false);
    }

    /**
     * Stream this storage item to the given output stream.
     * @param os
     * @param includeLength whether to write the number of bytes before the data
     * @throws StorageException
     * @throws IOException
     */
    public void streamData(final OutputStream os, final boolean includeLength) throws StorageException, IOException {
        fLock.readLock().lock();
        try {
            if (includeLength) {
                // An 8-byte big-endian length from DataOutputStream, written ahead of the data.
                new DataOutputStream(os).writeLong(fNumDataBytes.get());
            }
            if (isInMemory()) {
                os.write(fLocalData.getData());
            } else {
                fStorage.readData(fDataID, os);
            }
        } catch (final DataNotFoundException e) {
            // Missing data ends the call quietly, after any length prefix has already been
            // written.
            return;
        } finally {
            fLock.readLock().unlock();
        }
    }

    /**
     * Overwrites the contents of the DataStorage item.
     * @param data
     * @throws MJSException
     */
    public void write(final TransferableData data) throws MJSException {
        fLock.writeLock().lock();
        try {
            // Both steps run under one write lock, so readers never see the emptied state between
            // them; the nested locks re-enter it.
            clear();
            append(data);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    /**
     * Append the contents of the DataStorage item.
     * @param data data to append
     * @throws MJSException
     */
    public void append(final TransferableData data) throws MJSException {
        // Null data changes nothing, including the metrics.
        if (data == null) { return; }

        fLock.writeLock().lock();
        // The stream is closed before the finally block releases the lock.
        try (final InputStream in = data.getInputStream()) {
            final long oldNumBytes = fNumDataBytes.get();

            if (!isInMemory()) {
                // Data is already beyond the in-memory limit, so stream it directly into
                // storage without buffering it in heap memory.
                final long numNewBytes = fHasDataInStorage ?
                    fStorage.appendToData(fDataID, in) :
                    putData(in);
                fNumDataBytes.addAndGet(numNewBytes);
            } else {
                // Read at most one byte more than still fits in memory
                final byte[] buffer =
                    new byte[fInMemoryLimitBytes - (int)fNumDataBytes.get() + 1];
                // With a limit of 100 and 40 bytes held, the buffer is 61. Reading fewer than 61
                // bytes means the total still fits in 100.
                final int bytesRead = IOUtils.read(in, buffer);
                if (bytesRead < buffer.length) {
                    // Still need to keep in-memory, read last of data
                    fLocalData.appendData(Arrays.copyOfRange(buffer, 0, bytesRead));
                    fNumDataBytes.set(fLocalData.getNumBytes());
                } else {
                    // In-memory array is full, switch to streaming into storage
                    final List<InputStream> streams = Arrays.asList(
                        fLocalData.getInputStream(),
                        new ByteArrayInputStream(buffer),
                        in);
                    // Stored bytes are the old local data, then the buffer, then the rest of the
                    // stream, in that order.
                    final long numBytesStored = putData(
                        new SequenceInputStream(Collections.enumeration(streams)));
                    fNumDataBytes.set(numBytesStored);
                    // Cleared only after putData returns, so a failed put leaves the in-memory
                    // bytes intact.
                    fLocalData.clear();
                }
            }
            // Records the size change as a delta against the size on entry.
            JobManagerMetrics.recordWorkUnitSizeChange(fUser, fType, fNumDataBytes.get() - oldNumBytes);
        } catch (final IOException e) {
            Logger.log(DistcompLevel.ONE, this, "IOException putting data into storage", e);
            throw new MJSException(e);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    private long putData(final InputStream stream) throws StorageException{
        final long bytesWritten = fPutDataFcn.apply(fStorage, fDataID, stream);
        // Set only after a successful put, so later appends go through appendToData.
        fHasDataInStorage = true;
        return bytesWritten;
    }

    /**
     * Clears the contents of the DataStorage item.
     * @throws StorageException
     */
    public void clear() throws StorageException {
        fLock.writeLock().lock();
        try {
            // The branch depends on the size before the reset below, so the reset must come last.
            if(isInMemory()) {
                fLocalData.clear();
            } else {
                fStorage.removeData(fDataID);
                fHasDataInStorage = false;
            }
            // Metrics drop by the current size before it is zeroed.
            JobManagerMetrics.recordWorkUnitSizeChange(fUser, fType, -fNumDataBytes.get());
            fNumDataBytes.set(0);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    //For work unit removal
    public void delete() throws StorageException {
        // Only clears the contents; the item stays usable afterwards.
        clear();
    }

    /**
     * Swallows any Storage exceptions that occur and logs them if they occur as a part of deletion.
     */
    public void safeDelete(){
        try {
            delete();
        }
        catch (final StorageException e){
            Logger.log(DistcompLevel.ONE, this, "Failed to delete", e);
        }
    }

    private boolean isInMemory() {
        // A size equal to the limit still counts as in memory.
        return fNumDataBytes.get() <= fInMemoryLimitBytes;
    }

    /**
     * Replaces the deserialized object with a copy so that the transient lock is initialized.
     */
    private Object readResolve() {
        return new LargeStorageItem(this);
    }

    // Copy out fields
    private LargeStorageItem(final LargeStorageItem item) {
        // fStorage is not copied and stays null until setStorage is called. The byte counter and
        // local data are shared with the deserialized instance, which is then discarded.
        this.fPutDataFcn = item.fPutDataFcn;
        this.fDataID = item.fDataID;
        this.fNumDataBytes = item.fNumDataBytes;
        this.fLocalData = item.fLocalData;
        this.fInMemoryLimitBytes = item.fInMemoryLimitBytes;
        this.fHasDataInStorage = item.fHasDataInStorage;
        this.fUser = item.fUser;
        this.fType = item.fType;
    }

    /**
     * Identity is the data ID alone, so a copyTaskItem result never equals its source.
     */
    @Override
    public boolean equals(final Object o) {
        if(this == o) return true;
        if(!(o instanceof LargeStorageItem)) return false;
        final LargeStorageItem item = (LargeStorageItem)o;

        // Check if the ID is equal
        return fDataID.equals(item.fDataID);
    }

    @Override
    public int hashCode() {
        return fDataID.hashCode();
    }

    // Function that writes data from an input stream to a DataStorage
    private interface PutDataFcn {
        long apply(
            final DataStorage storage,
            final Uuid dataID,
            final InputStream data) throws StorageException;
    }

    /**
     * Serializable because it is held in a field of the serializable item.
     */
    private static class PutJobDataFcn implements PutDataFcn, Serializable {
        private static final long serialVersionUID = 6618261499285685742L;
        private final Uuid fJobID;

        private PutJobDataFcn(final Uuid jobID) {
            this.fJobID = jobID;
        }

        @Override
        public long apply(
                final DataStorage storage,
                final Uuid dataID,
                final InputStream data) throws StorageException
        {
            return storage.putJobData(fJobID, dataID, data);
        }
    }

    private static class PutTaskDataFcn implements PutDataFcn, Serializable {
        private static final long serialVersionUID = 8792915403274766991L;
        private final Uuid fJobID;
        private final Uuid fTaskID;

        private PutTaskDataFcn(final Uuid jobID, final Uuid taskID) {
            this.fJobID = jobID;
            this.fTaskID = taskID;
        }

        @Override
        public long apply(
                final DataStorage storage,
                final Uuid dataID,
                final InputStream data) throws StorageException
        {
            return storage.putTaskData(fJobID, fTaskID, dataID, data);
        }
    }
}
