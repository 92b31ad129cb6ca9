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
 * This class extends {@link ForwardingJobManagerProxy} and behaves in a very similar
 * way. The biggest difference between this class and {@link ForwardingJobManagerProxy}
 * are from the static methods which allow you to create a {@link TestedJobManagerProxy}
 * of this type. The {@link CachedJobManagerProxy} keeps a cache of previously used
 * {@link JobManagerLocal}'s and will first attempt to return those {@link JobManagerLocal}'s if 
 * the jobmanager specified is still in the cache. Unless told otherwise this class will test the 
 * {@link JobManagerLocal}'s communication channels and will purge unresponsive 
 * {@link JobManagerLocal}'s from the cache. This class additionally takes care to properly 
 * clean the cache, and also exposes a shutdown hook to be added for the current MCR
 * to also be sure to dispose of all the {@link JobManagerLocal}'s stored in its cache.
 */
public class CachedJobManagerProxy extends ForwardingJobManagerProxy {

	private static final int CACHE_SIZE = 10;
	/**
	 * This cache is static and so is shared by every caller in the VM. It keeps at most 10
	 * entries, keyed by lookup URL and name. It stores the raw JobManagerLocal, and each read
	 * wraps it in a new proxy.
	 */
	private static final Cache<JobManagerAddress, JobManagerLocal> CACHE = new LRUCache<JobManagerAddress, JobManagerLocal>(CACHE_SIZE);
	/**
	 * This flag makes the shutdown hook register at most once per VM.
	 */
	private static final AtomicBoolean SHUTDOWN_HOOK_ADDED = new AtomicBoolean(false);
	
	/**
	 * Private constructor, use the static create methods to instantiate classes of this type.
	 * 
	 * @param delegate the delegate which implements the functionality of this class.
	 */
	private CachedJobManagerProxy(JobManagerLocal delegate) {
		super(delegate);
	}
	
	/**
	 * The fifth argument is passed on in the position of destroySessionOnFailure.
	 */
	public static List<TestedJobManager> create(String lookupURL, String jobManagerName, ServiceAccessor.AccessorFactory accessorFactory, boolean testCommunication, boolean testShouldSkipConnectState) throws DistcompException, AccessorException {
		TestedJobManager jobManagerFromCache = null;
		PackageInfo.LOGGER.log(Level.FINE, "Getting job managers for url: " + lookupURL + " and name: " + jobManagerName);
		// The cache is consulted only when both URL and name are non-empty; otherwise every call
		// goes to the accessor.
		if (lookupURL != null && jobManagerName != null && !lookupURL.isEmpty() && !jobManagerName.isEmpty()) {
			//Try to retrieve a job manager from the cache...
			final JobManagerAddress jobManagerKey = new JobManagerAddress(lookupURL, jobManagerName);
			// The key stays locked while its entry is read, tested and possibly removed. The token
			// is released when the block exits.
			try (final Cache.CacheToken<JobManagerAddress> removalToken = CACHE.lock(jobManagerKey)) {
				jobManagerFromCache = getAndTestJobManagerFromCache(removalToken, testCommunication, testShouldSkipConnectState);
			}
		}
		
		//use the cached job manager if all tests passed, otherwise create connections to the job managers using the
		//accessor.
		final List<TestedJobManager> toReturn = new ArrayList<TestedJobManager>();
		// A cached entry that failed has already been removed from the cache, so the search falls
		// through to the accessor.
		if (jobManagerFromCache != null && jobManagerFromCache.isOk()) {
			toReturn.add(jobManagerFromCache);
		} else {
			// The accessor may return several job managers for the name. Each one is listed,
			// including failed ones.
			toReturn.addAll(getJobManagersFromAccessor(lookupURL, jobManagerName, accessorFactory.getAccessor(), testCommunication, testShouldSkipConnectState));
		}
		return toReturn;
	}
	
	public static List<TestedJobManager> create(String lookupURL, String jobManagerName, ServiceAccessor.AccessorFactory accessorFactory) throws DistcompException, AccessorException {
		// By default, communication is tested and a failing proxy's peer session is destroyed.
		return create(lookupURL, jobManagerName, accessorFactory, true, true);
	}
	
	/**
	 * Method for retrieving the job managers from the accessor and testing them for communication problems.
	 * 
	 * @param lookupURL the lookupURL to the job manager.
	 * @param jobManagerName the name of the job manager.
	 * @param accessor the accessor to use to retrieve job managers from.
	 * @param testCommunication indicates whether or not to perform communication tests
	 * @param destroySessionOnFailure indicates whether or not to destroy the session on test failure
	 * @return a list of Tested job managers from the accessor.
	 * @throws AccessorException if the accessor fails to retrieve the job managers.
	 * @throws DistcompException if the accessor fails to retrieve the job managers.
	 */
	private static List<TestedJobManager> getJobManagersFromAccessor(String lookupURL, 
                                                                         String jobManagerName, 
                                                                         Accessor accessor,
                                                                         boolean testCommunication, 
                                                                         boolean destroySessionOnFailure) 
                                                                         throws DistcompException, AccessorException {
		final List<TestedJobManager> toReturn = new ArrayList<TestedJobManager>();
		for (Object jobManagerAsObject : accessor.getJobManagers(jobManagerName)) {
			//The elements returned by the accessor are job managers, so casting them to
			//JobManagerLocal is an okay thing to do.
			JobManagerLocal jobManager = (JobManagerLocal) jobManagerAsObject;
			TestedJobManager proxy = null;
			try {
				//retrieve the cached proxy, or test and cache a new one
				proxy = getOrReplaceCachedProxy(jobManager, lookupURL, testCommunication, destroySessionOnFailure);
				// Only proxies that pass get the caller's lookup URL set.
				if (proxy.isOk()) {
					PackageInfo.LOGGER.log(Level.FINE, "Setting JobManagerProxy's lookup URL to: " + lookupURL);
					proxy.setLookupURL(lookupURL);
				}
			} catch (Exception e) {
				//an error occurred.
				PackageInfo.LOGGER.log(Level.SEVERE, "Error occurred when testing a job manager proxy.", e);
				// Any exception, including a failure to build the cache key, yields a failed entry
				// for this job manager. The remaining job managers are still processed.
				proxy = TestedJobManagerProxy.createFailed(jobManager, e);
			}
			toReturn.add(proxy);
		}
		return toReturn;
	}
	
	/**
	 * Method to return a proxy in the cache if its ok to do so, or replace the cache entry if necessary.
	 * 
	 * @param jobManager the job manager to retrieve the proxy for.
	 * @param lookupURL the lookupURL of the job manager
	 * @param testCommunication indicates whether or not to perform communication tests
	 * @param destroySessionOnFailure indicates whether or not to destroy the session on test failure
	 * @return a TestedJobManager
	 */
	private static TestedJobManager getOrReplaceCachedProxy(JobManagerLocal jobManager, String lookupURL, 
                                                                boolean testCommunication, boolean destroySessionOnFailure) {
		final TestedJobManager proxy;
		// This key may differ from the one built in create when the caller gave no URL, because
		// the job manager's own URL is used instead.
		final JobManagerAddress jobManagerKey = createCacheKey(lookupURL, jobManager);
		try (final Cache.CacheToken<JobManagerAddress> removalToken = CACHE.lock(jobManagerKey)) {
			//check the cache once more in case this method has been called by more than one thread.
			TestedJobManager alreadyCached = getAndTestJobManagerFromCache(removalToken, testCommunication, destroySessionOnFailure);
			if (alreadyCached != null && alreadyCached.isOk()) {
				//another thread already put the proxy in the cache, and it is still working.
				proxy = alreadyCached;
			} else {
				PackageInfo.LOGGER.log(Level.FINEST, "No cached proxy, or proxy failed tests for " + jobManagerKey.toString() + " testing and caching new proxy.");
				proxy = TestedJobManagerProxy.create(new CachedJobManagerProxy(jobManager));
				// isInterrupted leaves the flag set. The untested result is returned without
				// caching it or destroying its session.
				if (Thread.currentThread().isInterrupted()) {
					PackageInfo.LOGGER.log(Level.FINE, "Interrupted while testing job manager. Returning");
					return proxy;
				}
				
				//if the proxy is ok, cache it, but if its not ok, destroy the session.
				if (proxy.isOk()) {
					PackageInfo.LOGGER.log(Level.FINE, "New job manager: " +  jobManager.toString() + " passed communication tests, putting in cache.");
					// Only job managers that passed are cached, so a failing one is looked up
					// again on the next call.
					CACHE.put(jobManagerKey, jobManager);
				} else {
					if (destroySessionOnFailure)  {
						PackageInfo.LOGGER.log(Level.WARNING, "New job manager: " +  jobManager.toString() + " failed communication tests, clearing proxy peer session and not putting in cache.");
						JobManagerProxyPeerSessionFactory.destroyPeerSession(jobManager);
					} else {
						PackageInfo.LOGGER.log(Level.WARNING, "New job manager: " +  jobManager.toString() + " failed communication tests, not putting in cache. Skipping destroy peer session");
					}
				}
			}
		}
		return proxy;
	}
	
	/**
	 * Method for getting a TestedJobManager from the cache using the specified cache token. Can optionally test
	 * job manager proxies before returning them.
	 * 
	 * @param removalToken the token to use to remove this job manager from the cache, should we choose to do so.
	 * @param testCommunication flag indicating whether or not to test the job manager proxy before returning it.
	 * @param destroySessionOnFailure indicates whether or not to destroy the session on test failure
	 * @return a TestedJobManager if a job manager exists in the cache.
	 */
	private static TestedJobManager getAndTestJobManagerFromCache(Cache.CacheToken<JobManagerAddress> removalToken, 
                                                                      boolean testCommunication, 
                                                                      boolean destroySessionOnFailure) {
		TestedJobManager jobManagerFromCache = null;
		//attempt to retrieve the job manager from the cache first.
		JobManagerLocal jobManager = CACHE.get(removalToken);
		if (jobManager != null) {
			PackageInfo.LOGGER.log(Level.FINE, "Testing previously cached job manager: " + jobManager);
			// With testCommunication false, the entry is reported as successful without any test.
			jobManagerFromCache = testCommunication ?
					TestedJobManagerProxy.create(new CachedJobManagerProxy(jobManager)) :
					TestedJobManagerProxy.createSuccess(new CachedJobManagerProxy(jobManager));
			
			// Returning here skips the failure handling below, so a failed entry stays in the
			// cache.
			if (Thread.currentThread().isInterrupted()) {
				PackageInfo.LOGGER.log(Level.FINE, "Interrupted while testing job manager. Returning");
				return jobManagerFromCache;
			}
			if (!jobManagerFromCache.isOk()) {
				if (destroySessionOnFailure) {
					PackageInfo.LOGGER.log(DistcompLevel.FOUR, "JobManagerProxy test failed for: " + removalToken.getKey() + ", clearing proxy peer session and removing from cache.");
					JobManagerProxyPeerSessionFactory.destroyPeerSession(jobManager);
				} else {
					PackageInfo.LOGGER.log(DistcompLevel.FOUR, "JobManagerProxy test failed for: " + removalToken.getKey() + ", removing from cache. Skipping destroy peer session.");
				}
				// The entry is removed through the locked token, so no other thread can replace it
				// meanwhile.
				CACHE.remove(removalToken);
			}
		}
		return jobManagerFromCache;
	}

	/**
	 * Creates a cache key for the specified jobmanager. If a lookupURL is specified by the client it is
	 * used, otherwise the job manager's own lookup URL is used.
	 * 
	 * @param lookupURL the lookupurl to the job manager
	 * @param jobManager the jobmanager to create the key for.
	 * @return a valid job manager address for this jobmanager
	 */
	private static JobManagerAddress createCacheKey(String lookupURL, JobManagerLocal jobManager) {
		//if null, or empty, use the job managers lookup url, otherwise, use the specified lookupURL for the cache key.
		String lookupUrlToUseForKey = null;
		// For example, a null or "" lookupURL uses jobManager.getLookupURL() instead.
		if (lookupURL != null && !lookupURL.isEmpty()) {
			lookupUrlToUseForKey = lookupURL;
		} else {
			//no lookupURL specified.
			lookupUrlToUseForKey = jobManager.getLookupURL();
		}
		
		String jobManagerName = jobManager.getName();
		if (null == jobManagerName || jobManagerName.isEmpty()) {
			// This is unchecked and is caught in getJobManagersFromAccessor, where the job manager
			// becomes a failed entry.
			throw new FailedToCreateCacheKeyException("Failed to create the cache key for this job manager because the name was null or empty.");
		} else if (null == lookupUrlToUseForKey || lookupUrlToUseForKey.isEmpty()) {
			throw new FailedToCreateCacheKeyException("Failed to create the cache key for this job manager because the url was null or empty.");
		}
		
		return new JobManagerAddress(lookupUrlToUseForKey, jobManagerName);
	}
	
	@SuppressWarnings("serial")
	private static class FailedToCreateCacheKeyException extends RuntimeException {

		FailedToCreateCacheKeyException(final String message) {
			super(message);
		}
		
	}

	/**
	 * No-op dispose method. Cached job managers are disposed of by the shutdown hook instead.
	 */
	@Override
	public void dispose() {
		//this is a No-op.
	}
	
	/**
	 * Adds the shutdown hook for the current MCR, at most once.
	 */
	@Override
	public void addShutdownHookForCurrentMCR() {
		addShutdownHookOnce();
	}
	
	/**
	 * Adds a shutdown hook that disposes of all cached job managers, just once in this vm.
	 */
	private static void addShutdownHookOnce() {
		// getAndSet lets only the first caller register the hook, even under concurrent calls.
		if (!SHUTDOWN_HOOK_ADDED.getAndSet(true)) {
			JobManagerProxyDisposer proxyDisposer = new JobManagerProxyDisposer(CACHE);
			MCRShutdownHandler.addShutdownHookForCurrentMCR(new Thread(proxyDisposer));
		}
	}
	
	/**
	 * JobManagerProxyDisposer implements Runnable, it can be added as a shutdown
	 * hook to the JVM, to call the shutdown methods on proxies to cleanly delete them.
	 */
	private static class JobManagerProxyDisposer implements Runnable {
		
		private final Cache<JobManagerAddress, JobManagerLocal> fCache;
		
		JobManagerProxyDisposer(final Cache<JobManagerAddress, JobManagerLocal> cache) {
			this.fCache = cache;
		}
		
		
		/**
		 * Removes all job managers from the cache and disposes of them.
		 */
		@Override
		public void run() {
			// removeAll empties the shared cache before disposing, so later lookups cannot hand
			// out disposed job managers.
			for (JobManagerLocal proxy : fCache.removeAll()) {
				proxy.dispose();
			}
		}
	}
}
