/*
 * Wraps another DatabaseStorage and keeps work units in an LRUCache keyed by Uuid, sized by the
 * constructor's cacheSize. A single-unit readWorkUnit serves from the cache or fills it on a miss,
 * updateWorkUnit refreshes the entry when storage reports a change, and removeJob and removeTask
 * evict entries after the storage removal. Per-key methods hold a token from lock() across both
 * the storage call and the cache change, so another thread cannot touch that key in between.
 * Job-wide and bulk operations take lockAllKeys() instead and release it in a finally block.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

/**
 * Caches work unit objects after readWorkUnit() and successful updateWorkUnit()
 * calls, and removes them from the cache when their job or task is removed.
 */
public class DatabaseStorageWithWorkUnitCache extends ForwardingDatabaseStorage {

    private Cache<Uuid, WorkUnitImpl> fWorkUnitCache;

    public DatabaseStorageWithWorkUnitCache(DatabaseStorage d, int cacheSize) {
        super(d);
        fWorkUnitCache = new LRUCache<Uuid, WorkUnitImpl>(cacheSize);
    }

    @Override
    public Uuid putJob(JobImpl job) throws StorageException {
        if (job == null) {
            return null;
        }

        Uuid jobid = job.getID();
        // Don't cache entries on put, there could be eviction without any readWorkUnit
        super.putJob(job);
        return jobid;
    }

    @Override
    public void removeJob(Uuid jobUuid) throws StorageException {
        if (jobUuid == null) {
            return;
        }

        // All keys stay locked so that no per-key read can re-cache the job or one of its tasks
        // between the storage removal and the evictions below.
        fWorkUnitCache.lockAllKeys();
        try {
            // Task IDs are read while the job still exists in storage, so that they are known for
            // eviction after the removal.
            Uuid[] childrenUuid = super.readTasksByJobID(jobUuid);

            super.removeJob(jobUuid);

            for (Uuid childUuid : childrenUuid) {
                fWorkUnitCache.remove(childUuid);
            }
            fWorkUnitCache.remove(jobUuid);
        } finally {
            fWorkUnitCache.unlockAllKeys();
        }

    }

    @Override
    public void promoteJob(Uuid jobUuid) throws StorageException, WorkUnitStateException {
        // No cache entry is changed here; locking all keys only keeps per-key cache operations
        // from running while storage changes the job.
        fWorkUnitCache.lockAllKeys();
        try {
            super.promoteJob(jobUuid);
        } finally {
            fWorkUnitCache.unlockAllKeys();
        }
    }

    @Override
    public void demoteJob(Uuid jobUuid) throws StorageException, WorkUnitStateException {
        fWorkUnitCache.lockAllKeys();
        try {
            super.demoteJob(jobUuid);
        } finally {
            fWorkUnitCache.unlockAllKeys();
        }
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        if (task == null) {
            return null;
        }

        Uuid taskID = task.getID();
        // Don't cache entries on put, there could be eviction without any readWorkUnit
        super.putTask(task);
        return taskID;
    }

    @Override
    public void removeTask(Uuid taskUuid) throws StorageException {
        // The token is closed by try-with-resources even if the storage removal throws, and in
        // that case the cached entry is left in place.
        try (Cache.CacheToken<Uuid> cacheTaskUuid = fWorkUnitCache.lock(taskUuid)) {
            super.removeTask(taskUuid);

            fWorkUnitCache.remove(cacheTaskUuid);
        }
    }

    @Override
    public int updateWorkUnit(WorkUnitImpl wu) throws StorageException {
        try (Cache.CacheToken<Uuid> cacheTaskUUID = fWorkUnitCache.lock(wu.getID())) {
            int result = super.updateWorkUnit(wu);

            // Only a positive count refreshes the cache; for example, a result of 0 leaves any
            // earlier cached copy untouched.
            if (result > 0)
                fWorkUnitCache.put(cacheTaskUUID, wu);
            return result;
        }
    }

    @Override
    public void close() throws StorageException {
        // The cache is emptied before the delegate closes, so nothing cached outlives the storage
        // it came from.
        fWorkUnitCache.clear();

        super.close();
    }

    @Override
    public int getCacheSize() {
        return fWorkUnitCache.size();
    }

    // Overriden functions that attempt to use the cache
    @Override
    public WorkUnitImpl readWorkUnit(Uuid wuUuid) throws StorageException {
        try (Cache.CacheToken<Uuid> cacheWuUuid = fWorkUnitCache.lock(wuUuid)) {
            WorkUnitImpl wu = fWorkUnitCache.get(cacheWuUuid);
            if (wu == null) {
                wu = super.readWorkUnit(wuUuid);
                // On a miss, whatever storage returns is cached under the still-held token before
                // it is returned.
                fWorkUnitCache.put(cacheWuUuid, wu);
            }

            return wu;
        }
    }

    @Override
    public WorkUnitImpl[] readWorkUnit(Uuid[] wuUuids) throws StorageException {
        // The bulk read bypasses the cache and does not fill it; all keys are locked only so that
        // no per-key update runs alongside it.
        fWorkUnitCache.lockAllKeys();
        try {
            WorkUnitImpl[] workUnits = super.readWorkUnit(wuUuids);

            return workUnits;
        } finally {
            fWorkUnitCache.unlockAllKeys();
        }
    }
}
