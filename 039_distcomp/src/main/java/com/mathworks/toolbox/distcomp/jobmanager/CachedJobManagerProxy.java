package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.storage.Cache;
import com.mathworks.toolbox.distcomp.storage.LRUCache;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * A job manager proxy where all retrieved proxies are cached on the client side.
 * This means that future retrievals of the same job manager can retrieve the
 * proxy from the local cache, rather than having to go to the accessor.
 * 
 * Cached proxies are tested when retrieved, and proxies that fail the tests
 * are pruned from the cache.
 *
 */
public class CachedJobManagerProxy extends ForwardingJobManagerProxy
{
    private static final int CACHE_SIZE = 10;
    private static final Cache<JobManagerAddress, JobManagerLocal> CACHE =
        new LRUCache<JobManagerAddress, JobManagerLocal>(CACHE_SIZE);
    
    private static final AtomicBoolean SHUTDOWN_HOOK_ADDED = new AtomicBoolean(false);
    
    
    
    /**
     * Private constructor to prevent the creation of instances directly, and funnel all
     * creation through the create method.
     * 
     * @param proxy - A job manager proxy that will be wrapped by this proxy.
     */
    private CachedJobManagerProxy(final JobManagerLocal proxy)
    {
        super(proxy);
    }
    
    
    
    /**
     * Create job manager proxies given a lookup URL and the name of the
     * necessary job manager.
     * 
     * @param lookupUrl - The lookup URL used to find the job manager.
     * 
     * @param jobManagerName - The name of the job manager we are interested in.
     * 
     * @param accessorFactory - A factory that gives access to lookup services. 
     * 
     * @return A collection of TestedJobManagers that match the job manager
     * that we have requested.
     * 
     * @throws DistcompException if the job managers could not be retrieved.
     * @throws AccessorException if the accessor could not be used.
     */
    public static List<TestedJobManager> create(final String lookupUrl,
                                                final String jobManagerName,
                                                final ServiceAccessor.AccessorFactory accessorFactory)
        throws DistcompException, AccessorException
    {
        TestedJobManager cached = null;
        if (lookupUrl != null &&
            jobManagerName != null &&
            !lookupUrl.isEmpty() &&
            !jobManagerName.isEmpty())
        {
            cached = getAndTestJobManagerFromCache(new JobManagerAddress(lookupUrl, jobManagerName));
        }
        
        List<TestedJobManager> jobManagers = new ArrayList<TestedJobManager>();
        if (cached != null && cached.isOk())
        {
            jobManagers.add(cached);
        }
        else
        {
            jobManagers.addAll(getJobManagersFromAccessor(lookupUrl, jobManagerName, accessorFactory.getAccessor()));
        }
        return jobManagers;
    }

    
    
    /**
     * Get JobManager proxies from the specified accessor. For each one, a working
     * proxy with the same address in the cache is used if present, otherwise the
     * new proxy is tested and cached.
     */
    private static List<TestedJobManager> getJobManagersFromAccessor(final String lookupURL,
                                                                     final String name,
                                                                     final Accessor accessor)
            throws DistcompException, AccessorException
    {
        List<TestedJobManager> testedList = new ArrayList<TestedJobManager>();
        
        final Object[] jobManagerArray = accessor.getJobManagers(name);
        for (final Object jobMan : jobManagerArray)
        {
            final TestedJobManager theOne = getOrReplaceCachedProxy((JobManagerLocal) jobMan, lookupURL); 
            testedList.add(theOne);
        }
        return testedList;
        
    }
    
    
    
    /**
     * Convenience method to centralise the code in
     * getJobManagersFromAccessor.
     */
    private static TestedJobManager getOrReplaceCachedProxy(final JobManagerLocal jobMan,
                                                            final String lookupURL)
    {
        final JobManagerAddress key = createCacheKey(lookupURL, jobMan);
        TestedJobManager theOne = null;
        CACHE.lock();
        try
        {
            theOne = getAndTestJobManagerFromCache(key);
            if (theOne == null || !theOne.isOk())
            {
                // If there was not a suitable proxy in the cache (this comparison will
                // test a proxy for validity by checking that all communication tests pass)
                // then we will entirely replace the proxy in the cache.
                PackageInfo.LOGGER.log(Level.FINEST, "No cached proxy, or proxy failed tests for " + key.toString() + " testing and caching new proxy.");
                theOne = TestedJobManagerProxy.create(new CachedJobManagerProxy(jobMan));
                if (theOne.isVersionOk())
                {
                    if (theOne.isOneWayCommunicationOk() && theOne.isTwoWayCommunicationOk())
                    {
                        // When this has been tested and is definitely ok, put back in cache
                        PackageInfo.LOGGER.log(Level.FINE, "New job manager: "+ jobMan.toString() + " passed communication tests, putting in cache.");
                        CACHE.put(key, jobMan);
                    }
                    else
                    {
                        PackageInfo.LOGGER.log(Level.WARNING, "New job manager: "+ jobMan.toString() + " failed communication tests, not putting in cache.");
                    }
                }
            }
        }
        finally
        {
            CACHE.unlock();
        }
        return theOne;
    }

    
    
    /**
     * Try and retrieve a job manager from the cache using
     * the specified address.
     * 
     * If something is retrieved, it is tested, and removed
     * from the cache if the tests fail.
     */
    private static TestedJobManager getAndTestJobManagerFromCache(final JobManagerAddress jobManagerAddress)
    {
        TestedJobManager theOne = null;
        CACHE.lock();
        try
        {
            // Check if it is already in the cache.
            final JobManagerLocal jml = CACHE.get(jobManagerAddress);
            if (jml != null)
            {
                theOne = TestedJobManagerProxy.create(new CachedJobManagerProxy(jml));
                if (!theOne.isOk())
                {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "JobManagerProxy test failed for: "+ jobManagerAddress + ", removing from cache.");
                    CACHE.remove(jobManagerAddress);
                    jml.dispose();
                }
            }
        }
        finally
        {
            CACHE.unlock();
        }
        return theOne;
    }

    
    
    /**
     * Create and return a key for a cache of JobManagerLocals.
     */
    private static JobManagerAddress createCacheKey(final String lookupURL, final JobManagerLocal jobMan)
    {
        final String lURL;
        if (lookupURL != null && !lookupURL.isEmpty())
        {
            lURL = lookupURL;
        }
        else
        {
            lURL = jobMan.getLookupURL();
        }
        final String name = jobMan.getName();
        final JobManagerAddress key = new JobManagerAddress(lURL, name);
        return key;
    }

    
    
    /**
     * Disposing this proxy has no effect - cached proxies are disposed by the shutdown hook.
     */
    @Override
    public void dispose() {}
    
    
    
    /**
     * Cache values are cleaned up by JobManagerProxyDisposer on MCR shutdown. The first call
     * adds the shutdown hook.
     */
    @Override
    public void addShutdownHookForCurrentMCR()
    {
        addShutdownHookOnce();
    }
    
    
    
    /**
     * Add the shutdown hook, if it has not already been added.
     */
    private static void addShutdownHookOnce()
    {
        if (!SHUTDOWN_HOOK_ADDED.getAndSet(true))
        {
            final JobManagerProxyDisposer jmpsd = new JobManagerProxyDisposer(CACHE);
            MCRShutdownHandler.addShutdownHookForCurrentMCR(new Thread(jmpsd));
        }
    }
    
    
    
    /**
     * Clean up every entry in the cache, by calling JobManagerLocal.dispose() on each member.
     */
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
            final List<JobManagerLocal> jobManagers;
            fCache.lock();
            try
            {
                jobManagers = fCache.removeAll();
            }
            finally
            {
                fCache.unlock();
            }
            
            for (JobManagerLocal jobManager : jobManagers)
            {
                jobManager.dispose();
            }
        }
    }
}
