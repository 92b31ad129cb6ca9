package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * This is an implementation of data storage that adds a work unit cache to
 * another database storage. It stores the most recently accessed tasks and
 * jobs, so that repeated reads of the same work unit are served from the cache.
 * 
 * When a work unit is updated, the cached copy is replaced immediately, so the
 * cache assumes that all access to the underlying storage goes through this
 * instance.
 *
 */
public class DatabaseStorageWithWorkUnitCache implements DatabaseStorage
{
    /** The storage being cached. */
    private DatabaseStorage fStorage;
    /** The cache which stores work unit objects. */
    private Cache<Uuid, WorkUnitImpl> fWorkUnitCache;

    /**
     * The cache holds only work units and stays correct only if every work-unit read, update and
     * removal on the wrapped storage goes through this instance.
     */
    public DatabaseStorageWithWorkUnitCache(DatabaseStorage dbWrapper, int cacheSize)
    {
        fWorkUnitCache = new LRUCache<Uuid, WorkUnitImpl>(cacheSize);
        fStorage = dbWrapper;
    }
    
    /** Updates stored data. */
    @Override
    public void updateData(Uuid id, InputStream data, int length) throws StorageException
    {
        // Data operations pass straight through, because raw data is never cached.
        fStorage.updateData(id, data, length);
    }
    
    /** Reads stored data. */
    @Override
    public int readData(Uuid id, OutputStream data, int length) throws StorageException
    {
        return fStorage.readData(id, data, length);
    }

    /** Reads stored data. */
    @Override
    public byte[] readData(Uuid id) throws StorageException
    {
        return fStorage.readData(id);
    }

    /** Removes stored data. */
    @Override
    public void removeData(Uuid id) throws StorageException
    {
        fStorage.removeData(id);
    }
    
    /** Copies data as a single operation */
    @Override
    public Uuid copyData(Uuid id) throws StorageException {
        
        return fStorage.copyData(id);
    }

    /** Appends data to an existing data id */
    @Override
    public void appendToData(Uuid id, InputStream data, int length) throws StorageException {
        fStorage.appendToData(id, data, length);
    }

    /** Stores task data as a single operation */
    @Override
    public void putTaskData(Uuid workUnitId, Uuid taskId, Uuid dataId, InputStream newData, int size)
        throws StorageException {
        
        fStorage.putTaskData(workUnitId, taskId, dataId, newData, size);
    }
    
    /** Stores job data as a single operation */
    @Override
    public void putJobData(Uuid workUnitId, Uuid dataId, InputStream newData, int size)
        throws StorageException {
        
        fStorage.putJobData(workUnitId, dataId, newData, size);
    }

    /** Removes the data for a work unit and all of its tasks as a single operation */
    @Override
    public void removeDataForJobAndTasks(Uuid workUnitId) throws StorageException
    {
        fStorage.removeDataForJobAndTasks(workUnitId);
    }
    
    /** Stores a job in the storage and returns the id of the job. */
    public Uuid putJob(JobImpl job) throws StorageException {
        // A null job returns null without touching storage. A stored job is not cached here; the
        // first readWorkUnit loads it.
        if (job == null) {
            return null;
        } else {
            Uuid jobid = job.getID();
            fStorage.putJob(job);
            return jobid;
        }
    }

    /**
     * Removes a job, and removes it and its tasks from the cache.
     */
    public void removeJob(Uuid jobID) throws StorageException {
        if (jobID == null) {
            return;
        } else {
            // All keys are held because the job and each of its tasks leave the cache together,
            // and no reader can re-cache one of them halfway through.
            fWorkUnitCache.lockAllKeys();
            try {
                // Need to get the tasks so they can be removed from the cache as well
                Uuid[] taskIDs = fStorage.readTasksByJobID(jobID);
                fStorage.removeJob(jobID);
                for (Uuid taskID : taskIDs) {
                    fWorkUnitCache.remove(taskID);
                }
                // Cache entries are dropped only after the storage removal succeeds. If it throws,
                // the cached copies remain.
                fWorkUnitCache.remove(jobID);
            } finally {
                fWorkUnitCache.unlockAllKeys();
            }
        }
    }
    
    /** Adds an entry to the queue. */
    public void addToQueue(Uuid jobID) throws StorageException {
        fStorage.addToQueue(jobID);
    }
    
    /** Removes an entry from the queue. */
    public void removeFromQueue(Uuid jobID) throws StorageException {
        fStorage.removeFromQueue(jobID);
    }

    /** Promotes a job. */
    public void promoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        // No cache entry changes here. Holding all keys keeps per-key reads and updates from
        // running while storage changes the job's position.
        fWorkUnitCache.lockAllKeys();
        try {
            fStorage.promoteJob(jobID);
        } finally {
            fWorkUnitCache.unlockAllKeys();
        }
    }

    /** Demotes a job. */
    public void demoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        fWorkUnitCache.lockAllKeys();
        try {
            fStorage.demoteJob(jobID);
        } finally {
            fWorkUnitCache.unlockAllKeys();
        }
    }

    /** Updates the user's credentials. */
    public void updateCredentials(UserCredentials credentials) {
        fStorage.updateCredentials(credentials);
    }
    
    /** Returns all of the child tasks for a specified job. */
    public Uuid[] readTasksByJobID(Uuid jobID) throws StorageException {
        return fStorage.readTasksByJobID(jobID);
    }
    
    /** Returns the tasks of a specified job for each of the given states. */
    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) throws StorageException {
        return fStorage.readTasksByJobIDAndState(jobID, states);
    }
    
    
    /** Returns the tasks of a specified job that are in a state before the given one. */
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state) throws MJSException {
        return fStorage.readTasksByJobIDAndBeforeState(jobID, state);
    }
    
    /** Returns all of the jobs with their types. */
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        return fStorage.readJobsAndTypes();
    }
    
    /** Returns all jobs with their types, for each of the given states. */
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states) throws StorageException {
        return fStorage.readJobsAndTypesByState(states);
    }
    
    /** Returns all tasks of the specified state. */
    public Uuid[] readTasksByState(int state) throws StorageException {
        return fStorage.readTasksByState(state);
    }
    
    /** Returns all tasks associated with a specified job that have a given scheduler state,
     *  in a defined order. */
    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int state, int stateOrder)
        throws StorageException
    {
        return fStorage.readTasksByJobIDAndState(jobID, state, stateOrder);
    }
    
    /** Returns all jobs with a given scheduler state. */
    public Uuid[] readJobsByState(int state) throws StorageException {
        return fStorage.readJobsByState(state);
    }

    /** Returns all jobs which have the defined scheduler state and containing tasks which have
     *  the defined task scheduler state. */
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState)
        throws StorageException
    {
        return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
    }

    /** Returns the first job of the defined state. */
    public Uuid readFirstJobByState(int state) throws StorageException {
        return fStorage.readFirstJobByState(state);
    }
    
    /** Returns the number of tasks associated with a specified job. */
    public int countTasksByJobID(Uuid jobID) throws StorageException {
        return fStorage.countTasksByJobID(jobID);
    }
    
    /** Returns the number of tasks for the specified job in the specified state. */
    public int countTasksByJobIDAndState(Uuid jobID, int state) throws StorageException {
        return fStorage.countTasksByJobIDAndState(jobID, state);
    }

    /** Returns the count of tasks for a given job which are scheduler-state enumeration
     *  ordinally before the specified state. */
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int state) throws StorageException {
        return fStorage.countTasksByJobIDAndBeforeState(jobID, state);
    }
    
    /**
     * Stores a task in the storage and returns the id of the task.
     */
    public Uuid putTask(TaskImpl task) throws StorageException {
        // A null task returns null, and the task is not cached on insert.
        if (task == null) {
            return null;
        } else {
            Uuid taskid = task.getID();
            fStorage.putTask(task);
            return taskid;
        }
    }
    
    /** Removes a task. Any stored data must be explicitly deleted. */
    public void removeTask(Uuid taskID) throws StorageException {
        // The task's key lock stops a concurrent readWorkUnit from re-caching the task between the
        // storage removal and the cache removal.
        try (Cache.CacheToken token = fWorkUnitCache.lock(taskID)) {
            fStorage.removeTask(taskID);
            fWorkUnitCache.remove(token);
        }
    }

    /**
     * Updates a work unit in the storage.
     */
    public int updateWorkUnit(WorkUnitImpl workUnit) throws StorageException {
        try (Cache.CacheToken token = fWorkUnitCache.lock(workUnit.getID())) {
            // replace the data if the update was successful
            int ret = fStorage.updateWorkUnit(workUnit);
            // The cached copy is replaced only when storage reports at least one updated row. When
            // it reports zero or throws, the previous cached entry stays unchanged.
            if (ret > 0) {
                fWorkUnitCache.put(token, workUnit);
            }
            return ret;
        }
    }
    
    /** Closes the connection to the storage. */
    public void close() throws StorageException {
        // The cache is emptied before the storage is closed, so no stale entry outlives the
        // connection.
        fWorkUnitCache.clear();
        fStorage.close();
    }

    /**
     * Returns the number of work units stored in the cache.
     * @return the number
     */
    public int getCacheSize() {
        return fWorkUnitCache.size();
    }

    /**
     * Returns a work unit by its ID. If this work unit was recently accessed it will be cached and
     * returned from the cache. If not, it will be read from the storage.
     * 
     * @param workUnitID the id of the work unit to find
     * @return the work unit
     * @throws StorageException
     */
    @Override
    public WorkUnitImpl readWorkUnit(Uuid workUnitID) throws StorageException {
        // This is a read-through under the key lock, so concurrent readers of one ID cause at most
        // one storage read and then share the cached object.
        try (Cache.CacheToken token = fWorkUnitCache.lock(workUnitID)) {
            WorkUnitImpl workUnit = fWorkUnitCache.get(token);
            if (workUnit == null) {
                workUnit = fStorage.readWorkUnit(workUnitID);
                fWorkUnitCache.put(token, workUnit);
            }
            return workUnit;
        }
    }
}
