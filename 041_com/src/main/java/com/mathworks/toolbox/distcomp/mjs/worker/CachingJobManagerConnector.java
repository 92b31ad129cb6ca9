/*
 * Wraps another JobManagerConnector with a process-wide cache of job manager proxies, keyed by a
 * value built from the job manager name. connect looks up the key under a cache lock and reuses a
 * cached proxy only if it passes a two-way communication test. A failed test evicts the entry. On
 * a miss it releases the lock, delegates to the wrapped connector, then locks the key again to
 * store the new proxy. testConnection is also used by JINIJobManagerConnector to check freshly
 * discovered proxies.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.storage.Cache;
import com.mathworks.toolbox.distcomp.mjs.storage.LRUCache;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Level;

public class CachingJobManagerConnector implements JobManagerConnector, Serializable {
    private static final long serialVersionUID = 1L;
    private final CacheKeyBuilder fCacheKeyBuilder;
    private final JobManagerConnector fConnector;

    static final int CACHE_SIZE = 10;
    /**
     * Static, so every instance shares this one cache of CACHE_SIZE entries, even when their key
     * builders or wrapped connectors differ.
     */
    static final Cache<JobManagerCacheKey, JobManagerLocal> CACHE = new LRUCache<JobManagerCacheKey, JobManagerLocal>(CACHE_SIZE);

    public CachingJobManagerConnector(final CacheKeyBuilder cacheKeyBuilder, final JobManagerConnector connector) {
        fCacheKeyBuilder = cacheKeyBuilder;
        fConnector = connector;
    }

    @Override
    public JobManagerLocal connect(final String host, final int port, final String jobManagerName,
                                   final WorkerLocal worker) throws RemoteException, InterruptedException {
        JobManagerLocal jobManager = null;
        // The key depends only on the name and the builder, so host and port play no part in a
        // cache hit.
        JobManagerCacheKey jobManagerProxyKey = fCacheKeyBuilder.getCacheKey(jobManagerName);

        // The lock covers only the lookup and test. The wrapped connect call below runs outside
        // it, so slow discovery does not hold the key locked.
        try (final Cache.CacheToken<JobManagerCacheKey> token = CACHE.lock(jobManagerProxyKey)) {
            jobManager = getAndTestJobManagerFromCache(token, worker);
        }

        if (jobManager == null) {
            jobManager = fConnector.connect(host, port, jobManagerName, worker);

            try (final Cache.CacheToken<JobManagerCacheKey> token = CACHE.lock(jobManagerProxyKey)) {
                PackageInfo.LOGGER.log(Level.FINE, "Adding job manager proxy: " + jobManager + "to cache with key: " + token.getKey());
                // The delegate's result is stored as returned, with no further test in this class.
                CACHE.put(token.getKey(), jobManager);
            }
        }
        return jobManager;
    }

    /**
     * Returns true only when both directions work: the job manager answers testCommunication, then
     * it reaches back to the worker. A RemoteException from the first call propagates to the
     * caller. A RemoteException or MJSException from the second call is logged and gives false.
     */
    static boolean testConnection(final JobManagerLocal jmProxy, final WorkerLocal worker) throws RemoteException {
        if (!jmProxy.testCommunication().isSuccess()) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "[" + worker.getName() + "] Worker failed to communicate with job manager during registration");
            return false;
        }

        try {
            jmProxy.testCommunicationWithWorker(worker);
            return true;
        } catch (RemoteException | MJSException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "[" + worker.getName() + "] Job manager failed to communicate with worker during registration", e);
            return false;
        }
    }

    /**
     * Returns the cached proxy for the locked key if it passes testConnection. Returns null on a
     * miss, and also after a failed test or a RemoteException; those two cases remove the entry,
     * so the caller reconnects.
     */
    private static JobManagerLocal getAndTestJobManagerFromCache(final Cache.CacheToken<JobManagerCacheKey> token,
                                                                 final WorkerLocal worker) {
        final JobManagerLocal jmProxy = CACHE.get(token.getKey());
        if (jmProxy != null) {
            PackageInfo.LOGGER.log(Level.FINE, "Testing previously cached job manager proxy: " + jmProxy);
            try {
                if (testConnection(jmProxy, worker)) {
                    return jmProxy;
                } else {
                    logConnectionFailureAndRemoveFromCache(token, null);
                }
            } catch (final RemoteException rex) {
                logConnectionFailureAndRemoveFromCache(token, rex);
            }
        }
        return null;
    }

    /**
     * Logs with the exception when one is given, since a plain failed test has none, then drops
     * the entry for the locked key.
     */
    private static void logConnectionFailureAndRemoveFromCache(final Cache.CacheToken<JobManagerCacheKey> token, final Exception ex) {
        final String logMessage = "JobManagerProxy test failed for: " + token.getKey() + ", removing from cache.";
        if (ex != null) {
            PackageInfo.LOGGER.log(Level.FINE, logMessage, ex);
        } else {
            PackageInfo.LOGGER.log(Level.FINE, logMessage);
        }
        CACHE.remove(token.getKey());
    }

    interface JobManagerCacheKey {}

    interface CacheKeyBuilder {
        JobManagerCacheKey getCacheKey(String jobManagerName);
    }
}
