package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import java.util.ArrayList;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Keeps jobs and tasks in two separate LRU caches in front of the wrapped storage. Reads fill the
 * caches, updates refresh them and removals evict. Locks are always taken on the job cache before
 * the task cache.
 */
public class DatabaseStorageWithWorkUnitCache extends ForwardingDatabaseStorage {
    private Cache<Uuid, WorkUnitImpl> fJobCache;
    private Cache<Uuid, WorkUnitImpl> fTaskCache;

    public DatabaseStorageWithWorkUnitCache(DatabaseStorage underlyingStorage,
                                            int cacheSize) {
        super(underlyingStorage);

        // We keep the same cache size for jobs and tasks, to have
        // hard predictable behavior.
        fJobCache = new LRUCache<>(cacheSize);
        fTaskCache = new LRUCache<>(cacheSize);
    }

    @Override
    public Uuid putJob(JobImpl job) throws StorageException {
        Uuid uuid = null;
        // A null job returns null without touching the storage.
        if (job != null) {
            uuid = job.getID();
            // Do not update the cache here.
            super.putJob(job);
        }
        return uuid;
    }

    @Override
    public void removeJob(Uuid jobID) throws StorageException {
        if (jobID == null) {
            return;
        }
        try(Cache.CacheToken jobToken = fJobCache.lock(jobID)) {
            // Every task key is locked because the job's task IDs are only known once
            // readTasksByJobID has returned.
            fTaskCache.lockAllKeys();
            try {
                Uuid[] tasks = super.readTasksByJobID(jobID);
                super.removeJob(jobID);
                // Task entries are evicted only after the database removal has returned.
                for (Uuid task : tasks) {
                    fTaskCache.remove(task);
                }
            } finally {
                fTaskCache.unlockAllKeys();
            }
            fJobCache.remove(jobID);
        }
    }

    @Override
    public void promoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        // Holds every job key while the job is promoted, so no job entry is read or cached in the
        // meantime.
        fJobCache.lockAllKeys();
        try {
            super.promoteJob(jobID);
        } finally {
            fJobCache.unlockAllKeys();
        }
    }

    @Override
    public void demoteJob(Uuid jobID) throws StorageException, WorkUnitStateException {
        fJobCache.lockAllKeys();
        try {
            super.demoteJob(jobID);
        } finally {
            fJobCache.unlockAllKeys();
        }
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        Uuid uuid = null;
        if (task != null) {
            uuid = task.getID();
            // Unlike putJob, the task is cached once it has been written to the database.
            try(Cache.CacheToken ct = fTaskCache.lock(uuid)) {
                super.putTask(task);
                fTaskCache.put(ct, task);
            }
        }
        return uuid;
    }

    @Override
    public void removeTask(Uuid taskID) throws StorageException {
        try(Cache.CacheToken ct = fTaskCache.lock(taskID)) {
            super.removeTask(taskID);
            fTaskCache.remove(ct);
        }
    }

    /**
     * {@inheritDoc}
     * Updates the cache if the underlying storage reports an update.
     */
    @Override
    public int updateWorkUnit(WorkUnitImpl workUnit) throws StorageException {
        // We assume that the ID will not change
        Cache<Uuid, WorkUnitImpl> cache = getCache(workUnit);

        // The key stays locked across the database update, so cache writes for one ID happen in
        // the same order as the database updates. An update count of 0 leaves the cached entry
        // untouched.
        try(Cache.CacheToken token = cache.lock(workUnit.getID())) {
            int updateCount = super.updateWorkUnit(workUnit);
            // Update only if something was changed!
            if (updateCount > 0) {
                cache.put(token, workUnit);
            }
            return updateCount;
        }
    }

    private Cache<Uuid, WorkUnitImpl> getCache(WorkUnitImpl workUnit) {
        // Anything that is not a JobImpl goes to the task cache.
        return workUnit instanceof JobImpl ? fJobCache : fTaskCache;
    }

    /**
     * Closes the underlying database and clears the cache.
     * @throws StorageException if underlying database fails
     */
    @Override
    public void close() throws StorageException {
        fJobCache.clear();
        fTaskCache.clear();
        super.close();
    }

    @Override
    public int getCacheSize() {
        // Sum of both caches. Each is built with cacheSize, so the total can reach twice the
        // configured size.
        return fJobCache.size() + fTaskCache.size();
    }

    @Override
    public WorkUnitImpl readWorkUnit(Uuid jobID) throws StorageException {
        // Both caches are locked on the ID because the caller does not say whether it names a job
        // or a task.
        try(Cache.CacheToken t1 = fJobCache.lock(jobID)) {
            try(Cache.CacheToken t2 = fTaskCache.lock(jobID)) {
                WorkUnitImpl job = getCachedWorkUnit(jobID);
                if (job != null) {
                    return job;
                }
            }
        }
        // This is a read operation, the database is atomic at this level, so
        // we can call the underlying database method now, outside a synchronized section.
        // We then need to check for concurrent write events as well.

        WorkUnitImpl wuImpl = super.readWorkUnit(jobID);

        // Another thread may have cached this ID while the lock was released for the database
        // read; that entry is returned in preference.
        try(Cache.CacheToken t1 = fJobCache.lock(jobID)) {
            try(Cache.CacheToken t2 = fTaskCache.lock(jobID)) {
                // Double check while holding the lock
                WorkUnitImpl cached = getCachedWorkUnit(jobID);
                if (cached != null) {
                    return cached;
                }
                // Otherwise cache the freshly read work unit.
                getCache(wuImpl).put(jobID, wuImpl);
                return wuImpl;
            }
        }
    }

    @Override
    public WorkUnitImpl[] readWorkUnit(Uuid[] ids) throws StorageException {
        // We could do better and lock only the IDs concerned here, but we
        // do not expect the "ids" to be very long.
        fJobCache.lockAllKeys();
        fTaskCache.lockAllKeys();

        try {
            WorkUnitImpl[] result = new WorkUnitImpl[ids.length];
            List<Uuid> remaining = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                WorkUnitImpl cached = getCachedWorkUnit(ids[i]);
                result[i] = cached;
                if (cached == null) {
                    remaining.add(ids[i]);
                }
            }
            // Every ID was a cache hit, so the database is not queried.
            if (remaining.isEmpty()) {
                return result;
            }
            // The merge below relies on partialResult holding one entry per remaining ID, in the
            // same order.
            WorkUnitImpl[] partialResult =
                super.readWorkUnit(remaining.toArray(new Uuid[remaining.size()]));
            
            // Now cache the results
            for (WorkUnitImpl wu : partialResult) {
                getCache(wu).put(wu.getID(), wu);
            }

            // And merge them to the fullResult
            int missing = 0;
            // Example: for ids [a, b, c] with only b cached, remaining is [a, c]. partialResult[0]
            // fills result[0] and partialResult[1] fills result[2].
            for (int i = 0; i < result.length; i++) {
                if (result[i] == null) {
                    result[i] = partialResult[missing];
                    missing += 1;
                }
            }
            return result;
        } finally {
            fJobCache.unlockAllKeys();
            fTaskCache.unlockAllKeys();
        }
    }

    private WorkUnitImpl getCachedWorkUnit(Uuid id) {
        WorkUnitImpl job = fJobCache.get(id);
        if (job != null) {
            return job;
        }
        WorkUnitImpl task = fTaskCache.get(id);
        if (task != null) {
            return task;
        }
        return null;
    }

}
