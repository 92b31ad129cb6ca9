package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.BufferedStreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Keeps data blobs in memory, keyed by Uuid. A single lock guards both maps, so a blob and its job
 * membership always change together. Task data is recorded under its job, so removing a job also
 * drops its tasks' data.
 */
public final class InMemoryDataStorage implements DataStorage {
    /** Locking all access to the Map. */
    private final Lock fLock;
    /** Our actual data storage. */
    private final Map<Uuid, byte[]> fData;
    /** This map is used only to find the data that should be removed when removeDataForJobAndTasks is called. */
    private final Map<Uuid, Set<Uuid>> fJobToDataMap;

    /**
     * Constructor
     */
    public InMemoryDataStorage(){
        fLock = new ReentrantLock();
        fData = new HashMap<Uuid, byte[]>();
        fJobToDataMap = new HashMap<Uuid, Set<Uuid>>();
    }

    @Override
    public void updateData(Uuid dataUuid, InputStream inputStream, int bufferSize) throws DataStorageException{
        fLock.lock();
        try{
            // An unknown Uuid is silently ignored and the stream is not read at all.
            if (fData.containsKey(dataUuid)){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedStreamCopier.copyStreams(inputStream, baos, bufferSize);
                fData.put(dataUuid, baos.toByteArray());
            } else {
                // nothing happens if the data doesn't already exists
            }
        } catch (IOException ioe) {
            throw new DataStorageException("IOException when updating data in the in-memory storage",ioe);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public int readData(Uuid dataUuid, OutputStream outputStream, int bufferSize) throws DataStorageException{
        fLock.lock();
        try {
            int totalLength;
            // This re-locks fLock, which works because a ReentrantLock lets the holding thread
            // lock again. An unknown Uuid throws DataNotFoundException before anything is written.
            // The whole array goes out in one write, and bufferSize is not used.
            byte[] bytes = readData(dataUuid);
            totalLength = bytes.length;
            outputStream.write(bytes);
            return totalLength;
        } catch (IOException ioe) {
            throw new DataStorageException("IOException when reading data from in-memory storage",ioe);
        }  finally {
            fLock.unlock();
        }
    }

    @Override
    public byte[] readData(Uuid dataUuid) throws DataStorageException {
        fLock.lock();
        try {
            if (fData.containsKey(dataUuid)) {
                // The stored array itself is returned. It is not copied here.
                return fData.get(dataUuid);
            } else {
                throw new DataNotFoundException("Data requested did not exist in the in-memory data storage.");
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void removeData(Uuid uuid) throws DataStorageException {
        fLock.lock();
        try{
            // Removing an unknown Uuid does nothing. The job key stays even if its set becomes
            // empty, so a later removeDataForJobAndTasks for that job still succeeds.
            fData.remove(uuid);
            // should we check for existance before removing?
            Iterator<Map.Entry<Uuid, Set<Uuid>>> it = fJobToDataMap.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry<Uuid, Set<Uuid>> pairs = it.next();
                pairs.getValue().remove(uuid);
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Copies the data under a newly generated Uuid.
     * The new data belongs to the same job or task as the data whose Uuid was used to copy the data.
     * @param dataUuid The Uuid of the data to copy
     * @return The Uuid of the copy
     * @throws DataNotFoundException if the data doesn't exist
     */
    @Override
    public Uuid copyData(Uuid dataUuid) throws DataStorageException {
        // Generated before locking, so the lock is not held during generation.
        Uuid newUuid = UuidFactory.generate();
        fLock.lock();
        try{
            if (fData.containsKey(dataUuid)){
                byte[] oldBytes = fData.get(dataUuid);
                // A byte-for-byte copy, so the two entries never share one array.
                byte[] newBytes = new byte[oldBytes.length];
                System.arraycopy(oldBytes, 0, newBytes, 0, oldBytes.length);
                fData.put(newUuid, newBytes);

                // we must also add it to the job-to-data map
                Uuid jobUuid = findJobForData(dataUuid);
                // The copy joins the source's job, if any. Without a job it is removed only by
                // removeData or close.
                if (jobUuid != null) {
                    Set<Uuid> dataForJob = fJobToDataMap.get(jobUuid);
                    dataForJob.add(newUuid);
                }
                return newUuid;
            } else {
                throw new DataNotFoundException("Data requested did not exist in the in-memory data storage.");
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Scans every job's set, so the cost grows with the total entry count. Returns the first job
     * holding the Uuid, or null. The caller must hold fLock.
     */
    private Uuid findJobForData(Uuid dataUuid){
        Iterator<Map.Entry<Uuid, Set<Uuid>>> it = fJobToDataMap.entrySet().iterator();
        Map.Entry<Uuid, Set<Uuid>> pairs;
        while (it.hasNext()){
            pairs = it.next();
            for (Uuid uuid : pairs.getValue()){
                if (uuid.equals(dataUuid)){
                    return pairs.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public void appendToData(Uuid uuid, InputStream inputStream, int bufferSize) throws DataStorageException {
        fLock.lock();
        try{
            if (fData.containsKey(uuid)){
                byte[] oldBytes = fData.get(uuid);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The old bytes go first so the stream's content lands after them. The whole blob
                // is rebuilt, so each append costs its full current size.
                baos.write(oldBytes);
                BufferedStreamCopier.copyStreams(inputStream, baos, bufferSize);
                fData.put(uuid, baos.toByteArray());
            } else {
                throw new DataNotFoundException("Data requested did not exist in the in-memory data storage.");
            }
        } catch (IOException ioe) {
            throw new DataStorageException("IOException when appending to data in the in-memory storage",ioe);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void putTaskData(Uuid jobUuid, Uuid taskUuid, Uuid dataUuid, InputStream inputStream, int bufferSize) throws DataStorageException {
        // The task Uuid is unused; task data is filed under the job.
        putJobData(jobUuid, dataUuid, inputStream, bufferSize);
    }

    @Override
    public void putJobData(Uuid jobUuid, Uuid dataUuid, InputStream inputStream, int bufferSize) throws DataStorageException {
        fLock.lock();
        try{
            // this logic will fail if the same data uuid is ever used in two different jobs and we don't use atomic insertion into the map
            // that said, it's REALLY REALLY unlikely that a data uuid will be used more than once in the memory of a single job manager.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedStreamCopier.copyStreams(inputStream, baos, bufferSize);
            // Stored only after the copy succeeds, so an IOException leaves both maps unchanged.
            // An existing blob with the same Uuid is replaced.
            fData.put(dataUuid, baos.toByteArray());
            if (fJobToDataMap.containsKey(jobUuid)){
                // we already have an entry for this job uuid, add the new data uuid to the set
                fJobToDataMap.get(jobUuid).add(dataUuid);
            } else {
                // create a new set and add the new data uuid to it
                Set<Uuid> dataSet = new HashSet<Uuid>();
                dataSet.add(dataUuid);
                fJobToDataMap.put(jobUuid, dataSet);
            }
        } catch (IOException ioe) {
            throw new DataStorageException("IOException when putting task data in the in-memory storage.",ioe);
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void removeDataForJobAndTasks(Uuid jobUuid) throws DataStorageException {
        fLock.lock();
        try{
            if (fJobToDataMap.containsKey(jobUuid)){
                for (Uuid dataUuid : fJobToDataMap.get(jobUuid)){
                    fData.remove(dataUuid);
                }
                fJobToDataMap.remove(jobUuid);
            } else {
                // An unknown job throws even though there is nothing to remove.
                throw new DataNotFoundException("Data requested did not exist in the in-memory data storage.");
            }
        } finally {
            fLock.unlock();
        }
    }

    @Override
    public void close() throws StorageException {
        fLock.lock();
        try{
            // The maps are emptied, not replaced, so the storage can still be used afterwards.
            fJobToDataMap.clear();
            fData.clear();
        } finally{
            fLock.unlock();
        }
    }
}
