package com.mathworks.toolbox.distcomp.mjs.storage;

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
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.apache.commons.io.IOUtils;

/**
 * A {@link LargeStorageItem} is a {@link Serializable} class containing a byte array and accompanying
 * methods to perform read and write operations as regular byte data as well as in a serialized manner for
 * large datasets.
 *
 * When an instance of a {@link LargeStorageItem} is serialized and deserialized, the storage will be null.
 * The setStorage method needs to be called to set the storage before it can be used.
 */
public final class LargeStorageItem implements Serializable, Destructable<StorageException>
{
    /**
     * A Serializable item lives both in memory and in storage. Up to fInMemoryLimitBytes bytes it
     * is held in fLocalData; beyond that the bytes live in fStorage under fDataID, and fLocalData
     * is emptied.
     */
    private static final long serialVersionUID = 0L;

    private final PutDataFcn fPutDataFcn;
    private final Uuid fDataID;
    private final AtomicLong fNumDataBytes;
    /**
     * Transient fields are null after deserialization. readResolve rebuilds the item through a
     * constructor so that a fresh lock is created.
     */
    private final transient ReadWriteLock fLock = new ReentrantReadWriteLock();

    /* Not final since the large storage item
     * and the storage are created first and then
     * the item is added to the storage later */
    private transient volatile DataStorage fStorage;

    /* The byte array item may be copied during serialization/deserialization and concurrent updating.
     * It is essential that the caller synchronizes appropriately. */
    private final ByteArrayItem fLocalData;

    private final int fInMemoryLimitBytes;

    /**
     * Factory method for creating a job-based data storage item.
     *
     * @param jobID Unique identifier for the job with which this data will be associated.
     * @param inMemoryLimit Max size at which data is stored locally in memory.
     * @return {@link LargeStorageItem}.
     */
    public static LargeStorageItem createJobItem(final Uuid jobID, final int inMemoryLimit)
    {
        return new LargeStorageItem(new PutJobDataFcn(jobID),
                                    inMemoryLimit);
    }

    /**
     * Factory method for creating a task-based data storage item.
     *
     * @param jobID Unique identifier for the job with which this data will be associated.
     * @param taskID Unique identifier for the task with which this data will be associated.
     * @param inMemoryLimit Max size at which data is stored locally in memory.
     * @return {@link LargeStorageItem}.
     */
    public static LargeStorageItem createTaskItem(final Uuid jobID,
                                                  final Uuid taskID,
                                                  final int inMemoryLimit)
    {
        return new LargeStorageItem(new PutTaskDataFcn(jobID,
                                                       taskID),
                                    inMemoryLimit);
    }

    /**
     * Factory method for creating a reference to a large job item. It doesn't preserve any data and so
     * should only be used to obtain a reference to an existing item.
     *
     * @param jobID Unique identifier for the job with which this data will be associated.
     * @param fileGUID Unique identifier for the file associated with this item.
     * @param fileLength Length of the file associated with this item.
     * @return {@link LargeStorageItem}.
     */
    public static LargeStorageItem createJobItem(final Uuid jobID,
                                                 final Uuid fileGUID,
                                                 final long fileLength)
    {
        final PutJobDataFcn putDataFcn = new PutJobDataFcn(jobID);
        final ByteArrayItem localData = ByteArrayItem.createEmpty();
        // With a limit of 0, any non-zero fileLength makes isInMemory false, so reads go to
        // storage under fileGUID. A fileLength of 0 reads the empty local data.
        final int inMemoryLimitBytes = 0;
        return new LargeStorageItem(putDataFcn, fileGUID, fileLength, localData, inMemoryLimitBytes);
    }
    
    /**
     * Non-public constructor of the {@link LargeStorageItem}.
     *
     * @param putDataFcn Function object for adding data to the storage.
     * @param inMemoryLimitBytes Max size in which data is stored locally in memory.
     */
    private LargeStorageItem(final PutDataFcn putDataFcn,
                             final int inMemoryLimitBytes)
    {
        this(putDataFcn,
             UuidFactory.generate(),
             0, // numDataBytes
             ByteArrayItem.createEmpty(), // when serialized, this item is the local data
             inMemoryLimitBytes);
    }

    private LargeStorageItem(final PutDataFcn putDataFcn,
                             final Uuid dataID,
                             final long numDataBytes,
                             final ByteArrayItem localData,
                             final int inMemoryLimitBytes)
    {
        fPutDataFcn = putDataFcn;
        fDataID = dataID;
        fNumDataBytes = new AtomicLong(numDataBytes);
        fLocalData = localData;
        fInMemoryLimitBytes = inMemoryLimitBytes;
    }

    /**
     * Sets the particular DataStorage instance to be used for this item.
     *
     * @param storage The dataStorage instance that's used for this item.
     */
    public void setStorage(final DataStorage storage)
    {
        // volatile so a storage set on one thread is seen by threads that later read or write the
        // item. It must be set before any call that reaches storage, including after
        // deserialization.
        fStorage = storage;
    }

    /**
     * Copies this instance into a new instance targeted at a specific task ID.
     *
     * @param jobID the Job ID
     * @param taskID the Task ID
     * @return An instance of a large storage item for a specific task.
     * @throws StorageException if copying the stored data fails.
     */
    public LargeStorageItem copyTaskItem(final Uuid jobID,
                                         final Uuid taskID) throws StorageException
    {
        // Don't allow anybody to alter data
        // during a copy operation
        fLock.readLock().lock();
        // In-memory data lives only in fLocalData, so the copy just needs a new id. Stored data is
        // copied in storage under a new id.
        try {
            final Uuid copiedDataID = isInMemory() ? UuidFactory.generate() : fStorage.copyData(fDataID);
            final ByteArrayItem copiedData = fLocalData.copy();

            return new LargeStorageItem(new PutTaskDataFcn(jobID, taskID),
                                        copiedDataID,
                                        fNumDataBytes.get(),
                                        copiedData,
                                        fInMemoryLimitBytes);
        } finally {
            fLock.readLock().unlock();
        }
    }

    /**
     * @return the current size of the Large Storage Item.
     */
    public long getNumBytes() {
        return fNumDataBytes.get();
    }

    /**
     * @return The read lock instance to synchronize usage of this LargeStorageItem.
     */
    public Lock getReadLock() {
        // Lets callers hold the read lock across several calls. A thread holding it must not call
        // write, append or clear: a ReentrantReadWriteLock cannot upgrade a read lock to a write
        // lock, so that thread would block forever.
        return fLock.readLock();
    }

    /**
     * This is an expensive method to call, intended for best-effort reading of data.
     * Use with care. Consider using {@link #streamData} instead.
     *
     * @return The data for this storage item.
     * @throws StorageException if one of the storage item operations fails.
     */
    public byte[] readData() throws StorageException
    {
        // Don't allow anybody to alter data
        // during a read operation
        fLock.readLock().lock();
        try {
            // A missing stored item yields null, which is distinct from an empty array.
            return isInMemory() ? fLocalData.getData() : fStorage.readData(fDataID);
        } catch (final DataNotFoundException e) {
            return null;
        } finally {
            fLock.readLock().unlock();
        }
    }

    /**
     * Write the contents of this large storage item onto an output stream without a
     * preceding length.
     *
     * @param outputStream An output stream to use for writing this item.
     * @throws StorageException if one of the storage item operations fails.
     */
    public void streamData(final OutputStream outputStream) throws StorageException, IOException
    {
        streamData(outputStream, false);
    }

    /**
     * Write the contents of this large storage item onto an output stream, optionally prefixing
     * the data with a long-integer indicating the number of bytes to be written.
     *
     * @param writeLength indicates the length-marker should be included.
     * @param outputStream An output stream to use for writing this item.
     * @throws StorageException if one of the storage item operations fails.
     */
    public void streamData(final OutputStream outputStream, final boolean writeLength) throws StorageException, IOException
    {
        // Don't allow anybody to alter data
        // during a streaming to output stream operation
        fLock.readLock().lock();
        try {
            // The marker is 8 bytes, big-endian. DataOutputStream writes straight through to
            // outputStream, so the data bytes follow it in order. If storage reports the data
            // missing, the marker has already been written.
            if (writeLength) {
                final DataOutputStream dataOut = new DataOutputStream(outputStream);
                dataOut.writeLong(fNumDataBytes.get());
            }
            if (isInMemory()) {
                outputStream.write(fLocalData.getData());
            } else {
                fStorage.readData(fDataID, outputStream);
            }
        } catch (final DataNotFoundException e) {
            // Data no longer exists, so nothing more is written
        } finally {
            fLock.readLock().unlock();
        }
    }

    /**
     * Clear the existing data and write new data into the item.
     * Must be synchronized so that we appear to clear and set in an atomic manner.
     *
     * @param transferData A TransferableData instance that can be used to get an input stream to the data.
     * @throws MJSException if appending the data throws.
     */
    public void write(final TransferableData transferData) throws MJSException
    {
        // clear and append take the write lock again reentrantly. Holding it across both means no
        // reader sees the emptied state in between.
        fLock.writeLock().lock();
        try {
            clear();
            append(transferData);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    /**
     * Appends the input data to the end of this large storage item.
     *
     * @param transferData TransferData for this LargeStorageItem.
     * @throws MJSException if appending the data throws.
     */
    public void append(final TransferableData transferData) throws MJSException
    {
        // A null argument returns before the lock is taken and changes nothing.
        if (transferData == null) {
            return;
        }

        fLock.writeLock().lock();
        try {
            try (InputStream inputStream = transferData.getInputStream()) {
                // Once the item is over the limit it stays in storage, and new bytes are appended
                // there.
                if (fNumDataBytes.get() > fInMemoryLimitBytes) {
                    final long numAppendedDataBytes = fStorage.appendToData(fDataID, inputStream);
                    fNumDataBytes.addAndGet(numAppendedDataBytes);
                } else {
                    // Take only as much as we need to fill the buffer
                    // and place this amount in local memory.
                    // If over limit stream the juice.
                    final int limitFreeSpace = (int)(fInMemoryLimitBytes - fNumDataBytes.get() + 1);
                    // The buffer is one byte larger than the remaining room, so a completely
                    // filled buffer means the data would overflow. Example: limit 100 with 40
                    // bytes held gives 61 bytes; reading 60 or fewer fits (at most 100), while
                    // reading 61 moves everything to storage.
                    final byte[] bufferData = new byte[limitFreeSpace];
                    final int actualRead = IOUtils.read(inputStream, bufferData);
                    // IOUtils.read stops only at end of stream or a full buffer, so a short read
                    // means the whole input fits locally.
                    if (actualRead < bufferData.length) {
                        // There's a space in the buffer, so we can put the actual data we read there
                        final byte[] actualData = Arrays.copyOfRange(bufferData, 0, actualRead);
                        fLocalData.appendData(actualData);
                        fNumDataBytes.set(fLocalData.getNumBytes());
                    } else {
                        // Complete the stream.
                        final InputStream combinedStream = new SequenceInputStream(Collections.enumeration(
                                Arrays.asList(fLocalData.getInputStream(),
                                              new ByteArrayInputStream(bufferData),
                                              inputStream)));
                        // put all in storage
                        final long numDataBytes = fPutDataFcn.apply(fStorage, fDataID, combinedStream);
                        // The combined stream puts the existing local bytes, the buffered bytes
                        // and the rest of the input into storage in that order. The result is the
                        // total size, so the count is set rather than added to. Local data is
                        // cleared only after the put succeeds; if it throws, the local bytes and
                        // the count are left unchanged.
                        fNumDataBytes.set(numDataBytes);
                        // Free local memory
                        fLocalData.clear();
                    }
                }
            } catch (final IOException e) {
                Logger.log(DistcompLevel.ONE, this, "IOException putting data into storage", e);
                throw new MJSException(e);
            }
        } finally {
            fLock.writeLock().unlock();
        }
    }

    /**
     * Clear any data that exists for this LargeStorageItem.
     * Must be synchronized so that we appear to clear the item in an atomic manner.
     *
     * @throws StorageException if item deletion fails.
     */
    public void clear() throws StorageException
    {
        // Where the data lives is decided by the current count, so the count is reset only
        // afterwards. If storage removal throws, the count stays as it was.
        fLock.writeLock().lock();
        try {
            if (isInMemory()) {
                fLocalData.clear();
            } else {
                fStorage.removeData(fDataID);
            }
            fNumDataBytes.set(0);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public void delete() throws StorageException {
        clear();
    }

    /**
     * A size equal to the limit still counts as in memory, so an empty item with a limit of 0 is
     * in memory.
     */
    private boolean isInMemory()
    {
        return fNumDataBytes.get() <= fInMemoryLimitBytes;
    }

    /**
     * Reconstructs a LargeStorageItem.
     *
     * @return a reconstructed LargeStorageItem instance.
     */
    private Object readResolve()
    {
        // The new instance shares fNumDataBytes and fLocalData with the deserialized one. It gets
        // a new lock and a null storage.
        return new LargeStorageItem(this);
    }

    private LargeStorageItem(final LargeStorageItem item)
    {
        fPutDataFcn = item.fPutDataFcn;
        fDataID = item.fDataID;
        fNumDataBytes = item.fNumDataBytes;
        fLocalData = item.fLocalData;
        fInMemoryLimitBytes = item.fInMemoryLimitBytes;
    }

    /**
     * Equality depends only on the data id, so a copy made by copyTaskItem is never equal to its
     * source.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LargeStorageItem)) return false;
        final LargeStorageItem that = (LargeStorageItem) o;
        return this.fDataID.equals(that.fDataID);
    }

    @Override
    public int hashCode() {
        return fDataID.hashCode();
    }

    /**
     * Must be Serializable because it is held in a non-transient field of a Serializable item.
     */
    private static class PutJobDataFcn implements PutDataFcn, Serializable
    {
        private static final long serialVersionUID = 6618261499285685742L;

        private final Uuid fJobID;

        private PutJobDataFcn(final Uuid jobID) {
            fJobID = jobID;
        }

        @Override
        public long apply(final DataStorage storage,
                          final Uuid dataID,
                          final InputStream inputStream) throws StorageException
        {
            return storage.putJobData(fJobID,
                                      dataID,
                                      inputStream);
        }
    }

    private static class PutTaskDataFcn implements PutDataFcn, Serializable {
        private static final long serialVersionUID = 8792915403274766991L;

        private final Uuid fJobID;
        private final Uuid fTaskID;

        private PutTaskDataFcn(final Uuid jobID,
                               final Uuid taskID)
        {
            fJobID = jobID;
            fTaskID = taskID;
        }

        @Override
        public long apply(final DataStorage storage,
                          final Uuid dataID,
                          final InputStream inputStream) throws StorageException
        {
            return storage.putTaskData(fJobID,
                                       fTaskID,
                                       dataID,
                                       inputStream);
        }
    }

    /**
     * The interface itself is not Serializable, so every implementation must be, or serializing
     * the item fails.
     */
    private interface PutDataFcn {
        long apply(final DataStorage storage,
                   final Uuid dataID,
                   final InputStream inputStream) throws StorageException;
    }
}
