/*
 * Keeps each data blob as a byte array in a hash map keyed by data ID, alongside three indexes:
 * job ID to the set of that job's data IDs, and a two-way map between (job, key) pairs and data
 * IDs. Every public method holds one reentrant lock, so changes to all four maps appear together.
 * Blobs are created only by putJobData; putTaskData delegates to it and drops the task ID.
 * updateData, appendToData and copyData act only on IDs that already exist. removeData,
 * removeDataForJobAndTasks and close remove entries from every map they touch, and
 * associateJobKeyForData layers a named key onto an existing ID.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.Pair;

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

import org.apache.commons.io.IOUtils;

/**
 * In-memory implementation of data storage.
 */
public final class InMemoryDataStorage implements DataStorage
{
    /**
     * Guards all four HashMaps, none of which is thread-safe on its own. The lock is reentrant, so
     * readData(Uuid, OutputStream) can call readData(Uuid) while it already holds it.
     */
    private final Lock fLock = new ReentrantLock();

    /** Map of data ID to the byte[] of data. */
    private final Map<Uuid, byte[]> fData = new HashMap<>();

    /** Map Job Ids -> Data IDs. */
    private final Map<Uuid, Set<Uuid>> fJobToDataMap = new HashMap<>();

    /** Map Data Ids -> JobKeyPair* */
    private final Map<Uuid, JobKeyPair> fDataToJobKeyMap = new HashMap<>();

    /** Map JobKeyPair -> Data Ids* */
    private final Map<JobKeyPair, Uuid> fJobKeyToDataMap = new HashMap<>();

    @Override
    public long updateData(Uuid dataId, InputStream inputStream) throws DataStorageException {
        fLock.lock();
        try {
            // An unknown ID returns 0 without reading the stream, so an update never creates an
            // entry. A caller cannot tell this result apart from replacing the data with an empty
            // stream.
            if (!fData.containsKey(dataId)) {
                return 0;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The whole stream is buffered before the put. If the copy throws, the previous bytes
            // stay stored unchanged.
            long nBytes = IOUtils.copyLarge(inputStream, byteArrayOutputStream);
            fData.put(dataId, byteArrayOutputStream.toByteArray());
            return nBytes;
        } catch (IOException e) {
            throw new UpdateInMemoryDataException(e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class UpdateInMemoryDataException extends DataStorageException {
        private static final long serialVersionUID = 3148040427291508248L;

        UpdateInMemoryDataException(IOException e) {
            super(InMemoryDataStorageErrorCode.UpdateInMemoryDataError, e);
        }
    }

    @Override
    public long readData(Uuid dataId, OutputStream outputStream) throws DataStorageException {
        fLock.lock();
        try {
            // A missing ID propagates as InMemoryDataNotFoundException. That exception is not an
            // IOException, so the catch below does not wrap it.
            final byte[] dataBytes = readData(dataId);
            outputStream.write(dataBytes);
            return dataBytes.length;
        } catch (IOException e) {
            throw new ReadInMemoryDataException(e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class ReadInMemoryDataException extends DataStorageException {
        private static final long serialVersionUID = 1886126792906306807L;

        ReadInMemoryDataException(IOException e) {
            super(InMemoryDataStorageErrorCode.ReadInMemoryDataError, e);
        }
    }

    @Override
    public byte[] readData(Uuid dataId) throws DataStorageException {
        fLock.lock();
        try {
            if (!fData.containsKey(dataId)) {
                throw new InMemoryDataNotFoundException();
            }
            // The stored array itself is returned, not a copy, so callers must not modify it.
            return fData.get(dataId);
        } finally {
            fLock.unlock();
        }
    }

    private static final class InMemoryDataNotFoundException extends DataNotFoundException {
        private static final long serialVersionUID = 3707542298656624605L;

        InMemoryDataNotFoundException() {
            super(InMemoryDataStorageErrorCode.InMemoryDataNotFoundError);
        }
    }

    @Override
    public void removeData(Uuid dataId) {
        fLock.lock();
        try {
            fData.remove(dataId);
            // No index maps a data ID back to its job, so every job's set is scanned. A job whose
            // set becomes empty keeps its entry, and an unknown ID is a no-op.
            for (Map.Entry<Uuid, Set<Uuid>> entry : fJobToDataMap.entrySet()) {
                Set<Uuid> jobData = entry.getValue();
                jobData.remove(dataId);
            }
            // Drops any key association in both directions, so getDataIDForJobKey never returns an
            // ID whose bytes are gone.
            JobKeyPair jobKeyPair = fDataToJobKeyMap.remove(dataId);
            if (jobKeyPair != null) {
                fJobKeyToDataMap.remove(jobKeyPair);
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public Uuid copyData(Uuid dataId) throws DataStorageException
    {
        // The ID is generated outside the lock and becomes visible only once it is put into the
        // map.
        final Uuid dataCopyID = UuidFactory.generate();

        fLock.lock();
        try {
            if (!fData.containsKey(dataId)) {
                throw new InMemoryDataNotFoundException();
            }

            final byte[] originalBytes = fData.get(dataId);
            final byte[] copyBytes = new byte[originalBytes.length];
            // The copy gets its own array, so the two entries can be removed or replaced
            // independently.
            System.arraycopy(originalBytes, 0, copyBytes, 0, originalBytes.length);

            fData.put(dataCopyID, copyBytes);

            // The copy joins the original's job set, so removeDataForJobAndTasks deletes it as
            // well. The original's key association is not carried over to the copy.
            final Uuid originalJobID = findJobForData(dataId);
            if (originalJobID != null) {
                fJobToDataMap.get(originalJobID).add(dataCopyID);
            }
            // Else data not part of a job, do nothing

            return dataCopyID;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Linear scan over every job's set, which the caller must do while holding the lock. If the ID
     * appears under several jobs, the job returned is whichever comes first in HashMap iteration
     * order.
     */
    private Uuid findJobForData(Uuid dataId) {
        for (Map.Entry<Uuid, Set<Uuid>> entry : fJobToDataMap.entrySet()) {
            final Set<Uuid> dataIDs = entry.getValue();
            for (Uuid theDataID : dataIDs) {
                if (theDataID.equals(dataId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public long appendToData(Uuid dataId, InputStream inputStream) throws DataStorageException
    {
        fLock.lock();
        try {
            if (!fData.containsKey(dataId)) {
                throw new InMemoryDataNotFoundException();
            }

            // A new array holding the existing bytes followed by the incoming ones replaces the
            // old array. Only the appended count is returned. For example, 10 stored bytes plus 5
            // read gives a stored length of 15 and a return value of 5.
            final byte[] existingBytes = fData.get(dataId);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(existingBytes);

            final long numBytes = IOUtils.copyLarge(inputStream, byteArrayOutputStream);
            fData.put(dataId, byteArrayOutputStream.toByteArray());
            return numBytes;
        } catch (IOException e) {
            throw new AppendInMemoryDataException(e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class AppendInMemoryDataException extends DataStorageException {
        private static final long serialVersionUID = -875744507650065879L;

        AppendInMemoryDataException(IOException e) {
            super(InMemoryDataStorageErrorCode.AppendInMemoryDataError, e);
        }
    }

    @Override
    public long putTaskData(Uuid jobId, Uuid taskId, Uuid dataId, InputStream inputStream) throws DataStorageException {
        // Task data is filed under its job alone, which is how removeDataForJobAndTasks also
        // reaches task data.
        return putJobData(jobId, dataId, inputStream);
    }

    @Override
    public long putJobData(Uuid jobId, Uuid dataId, InputStream inputStream) throws DataStorageException {
        fLock.lock();
        try {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                long nBytes = IOUtils.copyLarge(inputStream, byteArrayOutputStream);
                // Overwrites any bytes already stored under this ID. If the ID is already listed
                // under a different job, it stays there and is also added to this job's set.
                fData.put(dataId, byteArrayOutputStream.toByteArray());
                // The first data for a job creates that job's set. Later data is added to the same
                // set, and a duplicate ID has no effect because the set already contains it.
                if (fJobToDataMap.containsKey(jobId)) {
                    fJobToDataMap.get(jobId).add(dataId);
                } else {
                    Set<Uuid> dataIDs = new HashSet<>();
                    dataIDs.add(dataId);
                    fJobToDataMap.put(jobId, dataIDs);
                }
                return nBytes;
            } catch (IOException e) {
                throw new PutInMemoryDataException(e);
            }
        } finally {
            fLock.unlock();
        }
    }

    private static final class PutInMemoryDataException extends DataStorageException {
        private static final long serialVersionUID = 2406592722214973818L;

        PutInMemoryDataException(IOException e) {
            super(InMemoryDataStorageErrorCode.PutInMemoryDataError, e);
        }
    }

    @Override
    public void removeDataForJobAndTasks(Uuid jobId) throws DataStorageException {
        fLock.lock();
        try {
            // An unknown job throws rather than doing nothing, unlike removeData. The same ID
            // listed under other jobs stays in those jobs' sets.
            if (!fJobToDataMap.containsKey(jobId)) {
                throw new InMemoryDataNotFoundException();
            }
            Set<Uuid> data = fJobToDataMap.get(jobId);
            for (Uuid id : data) {
                fData.remove(id);
                JobKeyPair jobKeyPair = fDataToJobKeyMap.remove(id);
                if (jobKeyPair != null) {
                    fJobKeyToDataMap.remove(jobKeyPair);
                }
            }
            fJobToDataMap.remove(jobId);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void close() {
        fLock.lock();
        try {
            // Empties every map. The instance stays usable afterwards, and later calls simply see
            // no data.
            fJobToDataMap.clear();
            fData.clear();
            fJobKeyToDataMap.clear();
            fDataToJobKeyMap.clear();
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public Pair<Uuid, Long> getDataIDForJobKey(Uuid jobId, String key) throws StorageException {
        fLock.lock();
        try {
            // A freshly built pair finds the stored entry because JobKeyPair compares by value.
            final Uuid dataId = fJobKeyToDataMap.get(new JobKeyPair(jobId, key));
            if (dataId == null) {
                return null;
            } else {
                // Returns the data ID together with the current stored length, or null when the
                // key has never been set or has been disassociated.
                return new Pair<>(dataId, (long) fData.get(dataId).length);
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public Set<String> getAllJobKeys(Uuid jobId) throws StorageException {
        fLock.lock();
        try {
            final HashSet<String> jobKeys = new HashSet<>();
            // No per-job index of keys exists, so every pair is scanned and filtered by job ID.
            // The result is a new set, which is empty when the job has no keys.
            fJobKeyToDataMap.entrySet().forEach(entry -> {
               if (entry.getKey().fJobID.equals(jobId)) {
                    jobKeys.add(entry.getKey().fKey);
               }
            });
            return jobKeys;
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void associateJobKeyForData(Uuid jobId, String key, Uuid dataId) throws StorageException {
        fLock.lock();
        try {
            final JobKeyPair jobKeyPair = new JobKeyPair(jobId, key);
            // Rebinding a key moves it to the new data. For example, J/"k" pointing at D1 now
            // points at D2. The two-argument remove drops D1's reverse entry only if it still
            // refers to this same pair.
            final Uuid previousDataId = fJobKeyToDataMap.put(jobKeyPair, dataId);
            if (previousDataId != null) {
                fDataToJobKeyMap.remove(previousDataId, jobKeyPair);
            }
            fDataToJobKeyMap.put(dataId, jobKeyPair);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void disassociateDataForJobKey(Uuid dataId) throws StorageException {
        fLock.lock();
        try {
            // Only the association is removed in both directions. The data bytes stay stored.
            final JobKeyPair jobKeyPair = fDataToJobKeyMap.remove(dataId);
            if (jobKeyPair != null) {
                fJobKeyToDataMap.remove(jobKeyPair);
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Value key combining a job ID and a string key. Neither field may be null, because equals and
     * hashCode dereference both.
     */
    private static final class JobKeyPair {
        private final Uuid fJobID;
        private final String fKey;

        private JobKeyPair(final Uuid jobID,
                           final String key)
        {
            fJobID = jobID;
            fKey = key;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final JobKeyPair that = (JobKeyPair) o;

            if (!fJobID.equals(that.fJobID)) return false;
            return fKey.equals(that.fKey);

        }

        @Override
        public int hashCode()
        {
            int result = fJobID.hashCode();
            // Multiplying by 31 mixes the job hash with the key hash, so swapping field values
            // usually gives a different hash.
            result = 31 * result + fKey.hashCode();
            return result;
        }
    }
}
