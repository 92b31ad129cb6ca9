/*
 * Keeps binary data in the Java heap as byte arrays keyed by data Uuid, plus an index from job
 * Uuid to the set of data Uuids put under that job. One ReentrantLock guards both maps, and every
 * public method holds it for its whole body, so the two maps change together. The job index lets
 * removeDataForJobAndTasks drop all of a job's data at once; copyData also adds the copy to the
 * source's job, so a later job removal takes the copy too. close empties both maps, after which
 * reads of earlier ids throw the not-found exception.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.BufferedStreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * An in-memory {@link DataStorage}. Data stored in this class are kept as byte arrays.
 */
public final class InMemoryDataStorage implements DataStorage {
    /**
     * Must be reentrant: the stream form of readData calls the array form of readData while
     * already holding this lock.
     */
    private final Lock fLock = new ReentrantLock();
    /**
     * Data Uuid to stored bytes; each entry is replaced whole on update or append, never changed
     * in place.
     */
    private final Map<Uuid, byte[]> fData = new HashMap<Uuid, byte[]>();
    /**
     * Job Uuid to the data Uuids stored for it; task-level data is filed under its job too.
     */
    private final Map<Uuid, Set<Uuid>> fJobToDataMap = new HashMap<Uuid, Set<Uuid>>();

    @Override
    public void updateData(final Uuid targetDataId,
                           final InputStream sourceInputStream,
                           final long size) throws DataStorageException {
        fLock.lock();
        try {
            // An unknown id is ignored: the stream is not read, nothing is stored and no exception
            // is thrown.
            if (fData.containsKey(targetDataId)) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedStreamCopier.copyStreams(sourceInputStream, baos, size);
                // The old content is replaced, not extended; the id keeps whatever job mapping it
                // had.
                fData.put(targetDataId, baos.toByteArray());
            }
        } catch (IOException e) {
            throw new UpdateInMemoryDataException(e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class UpdateInMemoryDataException extends DataStorageException {
        UpdateInMemoryDataException(final IOException cause) {
            super(InMemoryDataStorageErrorCode.UpdateInMemoryDataError, cause);
        }
    }

    @Override
    public long readData(final Uuid dataId,
                         final OutputStream outputStream,
                         final long size) throws DataStorageException {
        fLock.lock();
        try {
            // The whole stored array is written whatever size is passed; e.g. a 10-byte entry
            // writes 10 bytes and returns 10. A missing id throws the not-found exception before
            // anything is written.
            byte[] result = readData(dataId);
            outputStream.write(result);
            return result.length;
        } catch (IOException e) {
            throw new ReadInMemoryDataException(e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class ReadInMemoryDataException extends DataStorageException {
        ReadInMemoryDataException(final IOException cause) {
            super(InMemoryDataStorageErrorCode.ReadInMemoryDataError, cause);
        }
    }

    @Override
    public byte[] readData(final Uuid dataId) throws DataStorageException {
        fLock.lock();
        try {
            if (fData.containsKey(dataId)) {
                // Returns the array held in the map itself, not a copy.
                return fData.get(dataId);
            } else {
                throw new InMemoryDataNotFoundException();
            }
        } finally {
            fLock.unlock();
        }
    }

    private static final class InMemoryDataNotFoundException extends DataNotFoundException {
        InMemoryDataNotFoundException() {
            super(InMemoryDataStorageErrorCode.InMemoryDataNotFoundError);
        }
    }

    @Override
    public void removeData(final Uuid dataId) throws DataStorageException {
        fLock.lock();
        try {
            // Removing an unknown id does nothing. Every job's set is then scanned so no job keeps
            // a reference to the removed id; a set left empty stays in the map.
            fData.remove(dataId);
            for (Map.Entry<Uuid, Set<Uuid>> mapping : fJobToDataMap.entrySet()) {
                Set<Uuid> uuids = mapping.getValue();
                uuids.remove(dataId);
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public Uuid copyData(final Uuid sourceDataId) throws DataStorageException {
        // Generated before taking the lock; it does not depend on the stored data.
        final Uuid newDataId = UuidFactory.generate();
        fLock.lock();
        try {
            if (!fData.containsKey(sourceDataId)) {
                throw new InMemoryDataNotFoundException();
            }
            byte[] copySrc = fData.get(sourceDataId);
            // A separate array, so the copy and its source are independent entries under different
            // ids.
            byte[] copyDest = new byte[copySrc.length];
            System.arraycopy(copySrc, 0, copyDest, 0, copySrc.length);

            fData.put(newDataId, copyDest);

            // The copy joins the source's job, if it has one, so removeDataForJobAndTasks deletes
            // it along with the source.
            final Uuid jobId = findJobForData(sourceDataId);
            if (jobId != null) {
                fJobToDataMap.get(jobId).add(newDataId);
            }

            return newDataId;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Linear scan of every job's set; returns the first job whose set holds dataId, or null when
     * the data was never put under a job. Callers must hold fLock.
     */
    private Uuid findJobForData(final Uuid dataId) {
        for (Map.Entry<Uuid, Set<Uuid>> mapping : fJobToDataMap.entrySet()) {
            Set<Uuid> uuids = mapping.getValue();
            for (Uuid element : uuids) {
                if (element.equals(dataId)) {
                    return mapping.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public void appendToData(final Uuid dataId,
                             final InputStream inputStream,
                             final long maxSize) throws DataStorageException {
        fLock.lock();
        try {
            if (!fData.containsKey(dataId)) {
                throw new InMemoryDataNotFoundException();
            }
            byte[] oldData = fData.get(dataId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The old bytes go first and the stream content after them; the combined array then
            // replaces the entry.
            baos.write(oldData);
            BufferedStreamCopier.copyStreams(inputStream, baos, maxSize);

            fData.put(dataId, baos.toByteArray());
        } catch (IOException e) {
            throw new AppendInMemoryDataException(e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class AppendInMemoryDataException extends DataStorageException {
        AppendInMemoryDataException(final IOException cause) {
            super(InMemoryDataStorageErrorCode.AppendInMemoryDataError, cause);
        }
    }

    @Override
    public void putTaskData(final Uuid jobId,
                            final Uuid taskId,
                            final Uuid dataId,
                            final InputStream inputStream,
                            final long size) throws DataStorageException {
        // We don't care about taskId here.
        putJobData(jobId, dataId, inputStream, size);
    }

    @Override
    public void putJobData(final Uuid jobId,
                           final Uuid dataId,
                           final InputStream inputStream,
                           final long size) throws DataStorageException {
        fLock.lock();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedStreamCopier.copyStreams(inputStream, baos, size);

            // An existing entry with the same id is overwritten.
            fData.put(dataId, baos.toByteArray());
            // The first data put for a job creates its set; later puts add to the same set.
            if (fJobToDataMap.containsKey(jobId)) {
                fJobToDataMap.get(jobId).add(dataId);
            } else {
                Set<Uuid> dataSet = new HashSet<Uuid>();
                dataSet.add(dataId);
                fJobToDataMap.put(jobId, dataSet);
            }
        } catch (IOException e) {
            throw new PutInMemoryDataException(e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class PutInMemoryDataException extends DataStorageException {
        PutInMemoryDataException(final IOException cause) {
            super(InMemoryDataStorageErrorCode.PutInMemoryDataError, cause);
        }
    }

    @Override
    public void removeDataForJobAndTasks(final Uuid jobId) throws DataStorageException {
        fLock.lock();
        try {
            // A job with no stored data, or one already removed, throws the not-found exception;
            // e.g. a second call for the same job fails.
            if (!fJobToDataMap.containsKey(jobId)) {
                throw new InMemoryDataNotFoundException();
            } else {
                Set<Uuid> dataUuids = fJobToDataMap.get(jobId);
                // Ids in the set that were already removed from fData are skipped silently by
                // HashMap.remove.
                for (Uuid dataId : dataUuids) {
                    fData.remove(dataId);
                }
                // Make sure the mapping goes away as well.
                fJobToDataMap.remove(jobId);
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void close() throws StorageException {
        fLock.lock();
        try {
            // Both maps are emptied under the lock, so no reader sees one cleared and not the
            // other.
            fJobToDataMap.clear();
            fData.clear();
        } finally {
            fLock.unlock();
        }
    }
}
