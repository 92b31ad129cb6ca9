/*
 * Returns tested job manager proxies, reusing a process-wide cache of JobManagerLocal objects
 * keyed by lookup URL and job manager name. The cache is consulted directly only when both a URL
 * and a name are given; otherwise, or when the cached entry fails its test, every job manager
 * reported by the accessor is checked against the cache or tested anew. Cache entries are read and
 * replaced while holding the per-key lock token, and each retrieval wraps the stored object in a
 * fresh proxy and tests it again. The wrapper's dispose does nothing; cached job managers are
 * disposed only by a shutdown hook registered once per process.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.mjs.storage.Cache;
import com.mathworks.toolbox.distcomp.mjs.storage.LRUCache;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * This class is used as an entry point to find a job manager.
 * It manages an LRU Cache of JobManagerLocal details indexed by a JobManagerAddress corresponding
 * to the lookup URL and name.
 */
public class CachedJobManagerProxy extends ForwardingJobManagerProxy
{
    /**
     * Capacity passed to the LRUCache constructor.
     */
    private static final int CACHE_SIZE = 10;
    private static final Cache<JobManagerAddress, JobManagerLocal> CACHE = new LRUCache<JobManagerAddress, JobManagerLocal>(CACHE_SIZE);
    /**
     * Shared across all instances so that the disposal hook is registered at most once per
     * process.
     */
    private static final AtomicBoolean SHUTDOWN_HOOK_ADDED = new AtomicBoolean(false);
    
    private CachedJobManagerProxy(final JobManagerLocal fDelegate)
    {
        super(fDelegate);
    }
    
    public static List<TestedJobManager> create(final String lookupURL, final String name,
                                                final ServiceAccessor.AccessorFactory accessorFactory)
        throws DistcompException, AccessorException
    {
        /*
         * If the user has explicitly requested a lookup URL and a name for the jobmanager they want
         * then check the cache. Do not just return the first cached job manager in all other cases
         * because there may be multiple job managers in the cache.
         */
        TestedJobManager cached = null;
        if ((null != lookupURL) && (null != name) && !lookupURL.isEmpty() && !name.isEmpty())
        {
            JobManagerAddress key = new JobManagerAddress(lookupURL, name);
            // The try-with-resources form releases the key's lock token as soon as the lookup and
            // test finish.
            try (final Cache.CacheToken loc = CACHE.lock(key))
            {
                cached = getAndTestJobManagerFromCache(loc);
            }
        }
        
        final List<TestedJobManager> list = new ArrayList<>();
        // A cached entry that failed its test has already been removed from the cache and falls
        // through to a full accessor query.
        if ((null != cached) && cached.isOk())
        {
            list.add(cached);
        }
        else
        {
            final List<TestedJobManager> accessible = getJobManagersFromAccessor(lookupURL, name,
                    accessorFactory.getAccessor());
            list.addAll(accessible);
        }
        return list;
    }

    private static List<TestedJobManager> getJobManagersFromAccessor(final String lookupUrl, final String name,
                                                                     final Accessor accessor)
        throws DistcompException, AccessorException
    {
        final List<TestedJobManager> accessorJobManagers = new ArrayList<>();
        for (Object accessorJobManager : accessor.getJobManagers(name))
        {
            try
            {
                // The cast assumes the accessor returns JobManagerLocal objects; a
                // ClassCastException here is caught below like any other error.
                accessorJobManagers.add(getOrReplaceCachedProxy((JobManagerLocal) accessorJobManager, lookupUrl));
            }
            catch (Exception x)
            {
                // A failure with one job manager, including a missing cache key, is logged and
                // skipped, so the returned list may be shorter than the accessor's result or
                // empty.
                PackageInfo.LOGGER.log(Level.SEVERE, "Error occurred when testing a job manager proxy.", x);
            }
        }
        return accessorJobManagers;
    }
    
    private static TestedJobManager getOrReplaceCachedProxy(final JobManagerLocal jobManager, final String lookupUrl)
    {
        final JobManagerAddress key = createCacheKey(lookupUrl, jobManager);
        try (final Cache.CacheToken loc = CACHE.lock(key))
        {
            TestedJobManager cachedJobManager = getAndTestJobManagerFromCache(loc);
            if((cachedJobManager != null) && cachedJobManager.isOk() )
            {
                return cachedJobManager;
            }
            else
            {
                PackageInfo.LOGGER.log(Level.FINEST, "No cached proxy, or proxy failed tests for " + key.toString() + " testing and caching new proxy.");
                // A newly found job manager is wrapped in the same proxy type as cached ones, so
                // both paths produce the same kind of TestedJobManager.
                cachedJobManager = TestedJobManagerProxy.create(new CachedJobManagerProxy(jobManager));
                // Caching requires both communication tests to pass; a proxy that fails is still
                // returned to the caller, just not stored.
                if(cachedJobManager.isOneWayCommunicationOk() && cachedJobManager.isTwoWayCommunicationOk())
                {
                    PackageInfo.LOGGER.log(Level.FINE, "New job manager: " + jobManager.toString() + " passed communication tests, putting in cache.");
                    // The raw JobManagerLocal is stored, not the tested wrapper, so every later
                    // hit is wrapped and tested again.
                    CACHE.put(key, jobManager);
                }
                else
                {
                    PackageInfo.LOGGER.log(Level.WARNING, "New job manager: " + jobManager.toString() + " failed communication tests, not putting in cache.");
                }
                return cachedJobManager;
            }
        }
    }
    
    private static TestedJobManager getAndTestJobManagerFromCache(final Cache.CacheToken<JobManagerAddress> loc)
    {
        TestedJobManager jobManager = null;
        final JobManagerLocal cachedJobManager = CACHE.get(loc);
        if (cachedJobManager != null)
        {
            // The cache lock must be held here, because a failed test removes the entry under this
            // same token.
            jobManager = TestedJobManagerProxy.create(new CachedJobManagerProxy(cachedJobManager));
            if (!jobManager.isOk())
            {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "JobManagerProxy test failed for: " + loc.getKey() + ", removing from cache.");
                CACHE.remove(loc);
            }
        }
        return jobManager;
    }
    
    /**
     * Create a JobManagerAddress for the cache. We either use the url passed in - or, if that is null or empty
     * use the url returned by the JobManagerLocal
     */
    private static JobManagerAddress createCacheKey(final String lookupURL,
                                                    final JobManagerLocal jobManager)
    {
        final String url;
        if (lookupURL != null && !lookupURL.isEmpty())
        {
            url = lookupURL;
        }
        else
        {
            // For example, an empty lookupURL with a job manager reporting "host:27350" and name
            // "jm1" gives the key ("host:27350", "jm1").
            url = jobManager.getLookupURL();
        }

        final String name = jobManager.getName();
        if (null != name && !name.isEmpty())
        {
            if (null != url && !url.isEmpty())
            {
                return new JobManagerAddress(url, name);
            }
            else
            {
                // Unchecked, so in getJobManagersFromAccessor it is caught by the broad catch and
                // that job manager is skipped.
                throw new FailedToCreateCacheKeyException(
                    "Failed to create the cache key for this job manager because the url was null or empty.");
            }
            
        }
        else
        {
            throw new FailedToCreateCacheKeyException(
                "Failed to create the cache key for this job manager because the name was null or empty.");
        }
    }
    
    private static class FailedToCreateCacheKeyException extends RuntimeException
    {
        FailedToCreateCacheKeyException(final String msg)
        {
            super(msg);
        }
    }
    
    @Override
    public void dispose() { /* No-op */ }
    
    @Override
    public void addShutdownHookForCurrentMCR()
    {
        addShutdownHookOnce();
    }
    
    private static void addShutdownHookOnce()
    {
        // getAndSet lets exactly one caller, even across threads, see false and register the hook.
        if (!SHUTDOWN_HOOK_ADDED.getAndSet(true))
        {
            final JobManagerProxyDisposer disposer = new JobManagerProxyDisposer(CACHE);
            MCRShutdownHandler.addShutdownHookForCurrentMCR(new Thread(disposer));
        }
    }
    
    private static class JobManagerProxyDisposer implements Runnable
    {
        private final Cache<JobManagerAddress, JobManagerLocal> fCache;
        
        JobManagerProxyDisposer(final Cache<JobManagerAddress, JobManagerLocal> cache)
        {
            fCache = cache;
        }
        
        @Override
        public void run()
        {
            // Empties the cache and then disposes each job manager that was in it.
            final List<JobManagerLocal> evicted = fCache.removeAll();
            for(JobManagerLocal evictedJobManager : evicted)
            {
                evictedJobManager.dispose();
            }
        }
    }
}
