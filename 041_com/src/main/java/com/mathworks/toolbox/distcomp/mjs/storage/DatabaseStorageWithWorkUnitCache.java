package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

/**
 * Decorates a DatabaseStorage with LRU caches of jobs and tasks, keyed by
 * work unit ID. Each cache has a set capacity.
 * 
 * + Tasks are cached in putTask, and jobs/tasks in the update methods once the
 * update has succeeded
 * 
 * + The read methods check the caches before calling the decorated storage,
 * and cache what they read
 * 
 * + removeJob and removeTask drop the removed work units from the caches;
 * removeJob also drops the job's tasks
 * 
 * + Access to a cached work unit is guarded by a per-key lock of the cache
 */
public class DatabaseStorageWithWorkUnitCache extends ForwardingDatabaseStorage {
    /**
     * Jobs and tasks have separate LRU caches of cacheSize entries each, so up to 2 * cacheSize
     * work units are held in total.
     */
    private final Cache<Uuid, JobImpl> fJobCache;
    private final Cache<Uuid, TaskImpl> fTaskCache;

    public DatabaseStorageWithWorkUnitCache(DatabaseStorage storage, int cacheSize) {
        super(storage);
        fJobCache = new LRUCache<>(cacheSize);
        fTaskCache = new LRUCache<>(cacheSize);
        // Sizes are passed as suppliers, so the metrics read the current sizes on demand.
        JobManagerMetrics.trackWorkUnitCache(fJobCache::size, fTaskCache::size, cacheSize);
    }

    @Override
    public Uuid putJob(JobImpl job) throws StorageException {
        // Jobs are not cached on put; the first readJob or successful updateJob caches them.
        if(job == null)
            return null;
        Uuid jobId = job.getID();
        super.putJob(job);

        return jobId;
    }

    @Override
    public void removeJob(JobImpl job) throws StorageException {
        if(job == null)
            return;
        Uuid jobId = job.getID();
        // Lock order is the job key, then every task key. Holding all task keys stops concurrent
        // task reads or updates from caching this job's tasks again mid-removal.
        try(Cache.CacheToken jobToken = fJobCache.lock(jobId)) {
            fTaskCache.lockAllKeys();
            try {
                // Task IDs are read before the job is removed, so their cache entries can still be
                // found afterwards.
                Uuid[] taskIds = super.readTasksByJobID(jobId);
                super.removeJob(job);
                for (Uuid taskId : taskIds) {
                    fTaskCache.remove(taskId);
                }
            } finally {
                fTaskCache.unlockAllKeys();
            }
            // Cache entries are dropped only if the storage removal succeeded; on an exception
            // they stay.
            fJobCache.remove(jobId);
        }
    }

    @Override
    public void promoteJob(Uuid id) throws StorageException, WorkUnitStateException {
        /* Lock the entire JobCache because we could affect all jobs in it. */
        fJobCache.lockAllKeys();
        try {
            super.promoteJob(id);
        } finally {
            fJobCache.unlockAllKeys();
        }
    }

    @Override
    public void demoteJob(Uuid id) throws StorageException, WorkUnitStateException {
        /* Lock the entire JobCache because we could affect all jobs in it. */
        fJobCache.lockAllKeys();
        try {
            super.demoteJob(id);
        } finally {
            fJobCache.unlockAllKeys();
        }
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        if(task == null)
            return null;
        Uuid taskId = task.getID();
        // The task is cached under its lock once it has been stored.
        try(Cache.CacheToken token = fTaskCache.lock(taskId)){
            super.putTask(task);
            fTaskCache.put(token, task);
        }
        return taskId;
    }

    @Override
    public void removeTask(TaskImpl task) throws StorageException {
        try(Cache.CacheToken token = fTaskCache.lock(task.getID())) {
            // The cache entry is removed only after the storage removal returns normally.
            super.removeTask(task);
            fTaskCache.remove(token);
        }
    }

    @Override
    public boolean updateJob(JobImpl job) throws StorageException {
        try(Cache.CacheToken token = fJobCache.lock(job.getID())) {
            // The cache changes only when storage accepts the update; on false it is left as it
            // was.
            if (!super.updateJob(job))
                return false;

            fJobCache.put(token, job);
        }
        return true;
    }

    @Override
    public boolean updateTask(TaskImpl task) throws StorageException {
        try(Cache.CacheToken token = fTaskCache.lock(task.getID())) {
            if (!super.updateTask(task))
                return false;

            fTaskCache.put(token, task);
        }
        return true;
    }

    @Override
    public void close() throws StorageException {
        // Both caches are emptied before the decorated storage is closed.
        fJobCache.clear();
        fTaskCache.clear();
        super.close();
    }

    @Override
    public int getCacheSize() {
        // Counts this layer's caches only, not any cache in the decorated storage.
        return fJobCache.size() + fTaskCache.size();
    }

    @Override
    public JobImpl readJob(Uuid jobId) throws StorageException {
        JobImpl job = getCachedJob(jobId);
        if (job != null) {
            return job;
        }

        // The storage read runs without the lock, so another thread may cache the same job in the
        // meantime.
        job = super.readJob(jobId);
        try(Cache.CacheToken token = fJobCache.lock(jobId)) {
            // Re-check under the lock: an already cached instance wins, so every caller shares one
            // object per ID.
            JobImpl job2 = getCachedJobNoLock(jobId);
            if(job2 != null)
                return job2;
            else
                fJobCache.put(jobId, job);
        }
        return job;
    }

    @Override
    public TaskImpl readTask(Uuid taskId) throws StorageException {
        TaskImpl task = getCachedTask(taskId);
        if (task != null) {
            return task;
        }
        // Same re-check as readJob, so concurrent readers share one cached task.
        task = super.readTask(taskId);
        try(Cache.CacheToken token = fTaskCache.lock(taskId)) {
            TaskImpl task2 = getCachedTaskNoLock(taskId);
            if(task2 != null)
                return task2;
            else
                fTaskCache.put(taskId, task);
        }
        return task;
    }

    private JobImpl getCachedJob(Uuid jobId) {
        try(Cache.CacheToken token = fJobCache.lock(jobId)) {
            return getCachedJobNoLock(jobId);
        }
    }

    private JobImpl getCachedJobNoLock(Uuid jobId) {
        JobImpl job = fJobCache.get(jobId);
        // Every lookup is recorded, hit or miss; a readJob miss counts twice, once per check.
        JobManagerMetrics.recordWorkUnitCacheQuery(job);
        return job;
    }

    private TaskImpl getCachedTask(Uuid taskId) {
        try(Cache.CacheToken token = fTaskCache.lock(taskId)){
            return getCachedTaskNoLock(taskId);
        }
    }

    private TaskImpl getCachedTaskNoLock(Uuid taskId) {
        TaskImpl task = fTaskCache.get(taskId);
        JobManagerMetrics.recordWorkUnitCacheQuery(task);
        return task;
    }
}
