/*
 * Wraps job managers in delegating proxies and keeps the underlying job managers in one static
 * cache, created with a capacity of ten and keyed by lookup URL and name. create first tries the
 * cache when both URL and name are given, and reuses an entry only if its communication test
 * passes. Otherwise it asks an accessor for every job manager with that name and, under the cache
 * lock, stores each new one or reuses the entry already held. Each wrapper forwards interface
 * calls to the object it holds, so several wrappers can share one cached instance. A shutdown
 * hook, registered at most once, empties the cache and disposes each removed job manager.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.service.ServiceAccessor;
import com.mathworks.toolbox.distcomp.storage.Cache;
import com.mathworks.toolbox.distcomp.storage.LRUCache;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import net.jini.id.Uuid;

/**
 * This class acts as a delegating proxy to the JobManager, and provides
 * capability to either cache the proxy to jobmanagers by Key =
 * (lookupurl,name), or reuse the same lookupurl accessor to get multiple proxy
 * objects.
 */
public class CachedJobManagerProxy implements JobManagerLocal {

    /**
     * A single cache to hold JobManagerLocal proxies.
     */
    private static final int CACHE_SIZE = 10;
    /**
     * Shared by every thread and wrapper. Values are the raw job managers, never
     * CachedJobManagerProxy wrappers, so all wrappers for the same address point at one cached
     * object. Compound check-then-put sequences must hold CACHE.lock() for their whole span.
     */
    private static final Cache< JobManagerAddress, JobManagerLocal > CACHE =
            new LRUCache< JobManagerAddress, JobManagerLocal >( CACHE_SIZE );

    /**
     * The delegate for every forwarding method below. dispose sets it to null, after which those
     * methods cannot be used.
     */
    private JobManagerLocal fJobManager;

    /**
     * Static, so the shutdown hook is registered once for the whole class, not once per wrapper.
     */
    private static boolean sShutdownHookAdded = false;

    /**
     * Private: wrappers are made only by create and getJobManagersFromAccessor, each around an
     * object that came from the cache or was just put into it.
     */
    private CachedJobManagerProxy(JobManagerLocal jobManager) {
        fJobManager = jobManager;
    }

    /**
     * Creates a JobManager delegating Proxy using the lookup url and name given.
     * A cached job manager is used if one exists for a non-empty lookup url
     * and name and still communicates; otherwise the accessor is queried.
     */
    public static List< JobManagerLocal > create(String lookupUrl,
            String name, ServiceAccessor.AccessorFactory accessorFactory)
            throws DistcompException, AccessorException {

        // Stays null when the cache lookup is skipped, misses, or finds an entry whose
        // communication test fails. All three cases fall through to the accessor.
        JobManagerLocal jobManagerForCache = null;

        // A null or empty URL or name cannot form a full cache key. Example: create("", "jm1", f)
        // goes straight to the accessor, and createCacheKey then fills in each job manager's own
        // lookup URL.
        if (lookupUrl != null && name != null &&
                !lookupUrl.isEmpty() && !name.isEmpty()) {
            jobManagerForCache =
                    getAndTestJobManagerFromCache( new JobManagerAddress(
                            lookupUrl, name ) );
        }

        // Holds either one wrapper around the cached hit or one wrapper per job manager the
        // accessor returns. If the accessor returns none, the empty list is returned.
        List< JobManagerLocal > jobManagers =
                new ArrayList< JobManagerLocal >();
        if (jobManagerForCache == null) {
            jobManagers.addAll( getJobManagersFromAccessor( lookupUrl, name,
                    accessorFactory.getAccessor() ) );
        } else {
            jobManagers.add( new CachedJobManagerProxy( jobManagerForCache ) );
        }
        return jobManagers;
    }

    /**
     * Retrieves JobManagers from the Accessor and returns a list of
     * CachedJobManagerProxys to those jobManagers and add's them to the cache if
     * not already present.
     */
    private static List< JobManagerLocal > getJobManagersFromAccessor(
            String lookupUrl, String name, Accessor accessor)
            throws DistcompException, AccessorException {

        List< JobManagerLocal > jobManagers =
                new ArrayList< JobManagerLocal >();
        // Elements are cast to JobManagerLocal, so the accessor must yield only objects of that
        // type or a ClassCastException ends the loop.
        for (Object jManager : accessor.getJobManagers( name )) {

            JobManagerLocal cachedJobManager = null;

            JobManagerLocal newjobmgr = (JobManagerLocal) jManager;
            // The key comes from the caller's URL when it is non-empty, else from the job manager
            // itself, and always from the job manager's own name.
            JobManagerAddress key =
                    createCacheKey( lookupUrl, newjobmgr );

            // The lock spans the test and the put, so two threads fetching the same job manager
            // cannot both insert. The second one finds the first one's entry and wraps that
            // instead. getAndTestJobManagerFromCache takes this same lock again, so this path
            // depends on the cache lock letting the holding thread re-enter.
            CACHE.lock();
            try {
                JobManagerLocal cachedproxy =
                        getAndTestJobManagerFromCache( key );
                // Null here means either no entry or an entry that failed its communication test
                // and was just removed. Either way the fresh object takes the slot.
                if (cachedproxy == null) {
                    // The jobmanager retrieved from the accessor doesn't already
                    // exist in the cache
                    CACHE.put( key, newjobmgr );
                    cachedJobManager =
                            new CachedJobManagerProxy( newjobmgr );
                } else {
                    // We prefer to use the jobmanager we've already got in the
                    // cache.
                    cachedJobManager =
                            new CachedJobManagerProxy( cachedproxy );
                }
            } finally {
                CACHE.unlock();
            }
            jobManagers.add( cachedJobManager );
        }
        return jobManagers;
    }

    /**
     * Retrieve and test communication with a specific JobManager in the cache. If 
     * Communication fails, the entry is removed from the cache and null is
     * returned.
     */
    private static JobManagerLocal getAndTestJobManagerFromCache(
            JobManagerAddress key) {
        // Returns the cached job manager only if it answers testCommunication. Example: key (url,
        // "jm1") maps to an object whose test returns false, so the entry is logged, removed and
        // null is returned, and the caller falls back to the accessor.
        JobManagerLocal jobManager = null;
        // The remote communication test runs while the lock is held, so other cache users wait for
        // it to finish.
        CACHE.lock();
        try {
            jobManager = CACHE.get( key );
            if (jobManager != null && !jobManager.testCommunication()) {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                        "Communication test failed for: " + key +
                                ", removing from JobManagerProxy cache." );
                CACHE.remove( key );
                jobManager = null;
            }
        } finally {
            CACHE.unlock();
        }
        return jobManager;
    }

    /*
     * Derives a cache key for a given owner
     */
    private static JobManagerAddress createCacheKey(String _url,
            JobManagerLocal owner) {
        // The caller's URL wins when it is non-empty. With a null or empty URL the owner's own
        // lookup URL is used, so entries found through an accessor still get a full address.
        String url;
        if (_url == null || _url.isEmpty()) {
            url = owner.getLookupURL();
        } else {
            url = _url;
        }
        String name = owner.getName();
        return new JobManagerAddress( url, name );
    }

    @Override
    public void dispose() {
        // Only drops this wrapper's reference; the cached job manager itself
        // is left in the cache.
        fJobManager = null;
    }

    /**
     * Add a shutdown hook to the platform MCR which will delete any cached
     * objects, triggering a call to their dispose() methods.
     */
    public void addShutdownHookForCurrentMCR() {
        // Only the first call on any wrapper registers a hook; later calls return without doing
        // anything.
        if (!sShutdownHookAdded) {
            // The disposer gets the shared static cache, so it clears entries put there by every
            // wrapper, not just this one.
            JobManagerProxyDisposer disposer =
                    new JobManagerProxyDisposer( CACHE );
            MCRShutdownHandler.addShutdownHookForCurrentMCR( new Thread(
                    disposer ) );
            sShutdownHookAdded = true;
        }
    }

    /**
     * Shutdown task that empties the cache and disposes every job manager it held. Wrappers still
     * referring to those objects are not updated.
     */
    private static class JobManagerProxyDisposer implements Runnable {
        private final Cache< JobManagerAddress, JobManagerLocal > fCache;

        JobManagerProxyDisposer(
                Cache< JobManagerAddress, JobManagerLocal > cache) {
            fCache = cache;
        }

        public void run() {
            List< JobManagerLocal > allProxies;
            // removeAll runs under the lock, so no put can slip in between reading and clearing
            // the entries.
            fCache.lock();
            try {
                allProxies = fCache.removeAll();
            } finally {
                fCache.unlock();
            }
            // Disposal happens after the lock is released, so the cache lock is not held while
            // each job manager is disposed.
            for (JobManagerLocal jobManager : allProxies) {
                jobManager.dispose();
            }
        }
    }

    /**
     * This and every method below it forward the call unchanged to fJobManager, with the same
     * arguments, return value and exceptions. Calling any of them after dispose dereferences a
     * null delegate and throws NullPointerException.
     */
    public String getSessionID() {
        return fJobManager.getSessionID();
    }

    public void attachToListenableObject(DistcompListenableAccess listenable,
            Uuid[] listeners) throws RemoteException, MJSException {
        fJobManager.attachToListenableObject( listenable, listeners );
    }

    public ListenerInfo[] createListenerInfoArrayForAllEvents()
            throws IOException {
        return fJobManager.createListenerInfoArrayForAllEvents();
    }

    public void detachFromListenableObject(DistcompListenableAccess listenable,
            Uuid[] listeners) throws RemoteException, MJSException {
        fJobManager.detachFromListenableObject( listenable, listeners );
    }

    public void addEventAdaptor(MatlabEventAdaptor adaptor)
            throws MJSException {
        fJobManager.addEventAdaptor( adaptor );
    }

    public void removeEventAdaptor(MatlabEventAdaptor adaptor) {
        fJobManager.removeEventAdaptor( adaptor );
    }

    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
        return fJobManager.getBrokerServerSocketConnectInfo();
    }

    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
        return fJobManager.getWorkerAcceptInfoTemplate();
    }

    public RemoteAuthorisationModule getRemoteAuth() {
        return fJobManager.getRemoteAuth();
    }

    public void pauseQueue() throws RemoteException, MJSException {
        fJobManager.pauseQueue();
    }

    public void resumeQueue() throws RemoteException, MJSException {
        fJobManager.resumeQueue();
    }

    public JobIDAndMLType[] getJobs() throws RemoteException {
        return fJobManager.getJobs();
    }

    public JobIDAndMLType[][] getJobs(int[] requestedJobFlags)
            throws RemoteException {
        return fJobManager.getJobs( requestedJobFlags );
    }

    public Uuid createJob(AuthorisationContext authContext, JobInfo jobInfo)
            throws RemoteException, MJSException {
        return fJobManager.createJob( authContext, jobInfo );
    }

    public Uuid createParallelJob(AuthorisationContext authContext,
            JobInfo jobInfo) throws RemoteException, MJSException {
        return fJobManager.createParallelJob( authContext, jobInfo );
    }

    public Uuid createMatlabPoolJob(AuthorisationContext authContext,
            JobInfo jobInfo, byte[] securityData, byte[] serialisedProxy)
            throws RemoteException, MJSException {
        return fJobManager.createMatlabPoolJob( authContext, jobInfo,
                securityData, serialisedProxy );
    }

    public int getNumIdleWorkers() throws RemoteException {
        return fJobManager.getNumIdleWorkers();
    }

    public int getNumBusyWorkers() throws RemoteException {
        return fJobManager.getNumBusyWorkers();
    }

    public Worker[] getIdleWorkers() throws RemoteException {
        return fJobManager.getIdleWorkers();
    }

    public Worker[] getBusyWorkers() throws RemoteException {
        return fJobManager.getBusyWorkers();
    }

    public JobAccessLocal getJobAccess() throws RemoteException, MJSException {
        return fJobManager.getJobAccess();
    }

    public ParallelJobAccessLocal getParallelJobAccess()
            throws RemoteException, MJSException {
        return fJobManager.getParallelJobAccess();
    }

    public TaskAccessLocal getTaskAccess() throws RemoteException, MJSException {
        return fJobManager.getTaskAccess();
    }

    public WorkerRegistration getWorkerRegistration() throws RemoteException {
        return fJobManager.getWorkerRegistration();
    }

    public boolean allowClientPasswordCache() throws RemoteException {
        return fJobManager.allowClientPasswordCache();
    }

    public boolean requireWebLicensing() throws RemoteException {
        return fJobManager.requireWebLicensing();
    }

    public void promote(Uuid workerID) throws RemoteException {
        fJobManager.promote( workerID );
    }

    public void demote(Uuid workerID) throws RemoteException {
        fJobManager.demote( workerID );
    }

    public String getLookupURL() {
        return fJobManager.getLookupURL();
    }

    public void removeWorker(Uuid workerID) throws RemoteException {
        fJobManager.removeWorker( workerID );
    }

    public void changeCredentialsOfExistingUser(
            AuthorisationContext currentAuthContext, UserIdentity newUsrIdent)
            throws RemoteException, MJSException {
        fJobManager.changeCredentialsOfExistingUser( currentAuthContext,
                newUsrIdent );
    }

    public void checkCredentialsUserOnly(AuthorisationContext authContext,
            UserIdentity usrIdent) throws RemoteException, MJSException {
        fJobManager.checkCredentialsUserOnly( authContext, usrIdent );
    }

    public boolean userExists(UserIdentity usrIdent) throws RemoteException,
            MJSException {
        return fJobManager.userExists( usrIdent );
    }

    public void getClusterLogs(AuthorisationContext authContext,
            OutputStream dataOut) throws IOException, MJSException {
        fJobManager.getClusterLogs( authContext, dataOut );
    }

    public void setClusterLogLevel(AuthorisationContext authContext,
            int clusterLogLevel) throws MJSException, RemoteException {
        fJobManager.setClusterLogLevel( authContext, clusterLogLevel );
    }

    public int getClusterLogLevel() throws MJSException, RemoteException {
        return fJobManager.getClusterLogLevel();
    }

    public void addNewUser(AuthorisationContext authContext,
            UserIdentity usrIdent) throws RemoteException, MJSException {
        fJobManager.addNewUser( authContext, usrIdent );
    }

    public void addAdminUser(AuthorisationContext authContext,
            SignatureModule.Signer sessionSecret) throws RemoteException, MJSException {
        fJobManager.addAdminUser( authContext, sessionSecret );
    }

    public void testCommunicationWithWorker(WorkerProxy worker)
            throws RemoteException {
        fJobManager.testCommunicationWithWorker( worker );
    }

    public void testTwoWayDataStoreCommunication() throws RemoteException,
            MJSException {
        fJobManager.testTwoWayDataStoreCommunication();
    }

    public void testCommunicationWithClient(
            CommTestInfo communicationTestInfo) throws RemoteException {
        fJobManager.testCommunicationWithClient( communicationTestInfo );
    }

    public String getSSLCertificateAlias() {
        return fJobManager.getSSLCertificateAlias();
    }

    public void setSSLCertificate(Certificate cert) {
        fJobManager.setSSLCertificate( cert );
    }

    public void setSSLCertificate(File certificateFile)
            throws CertificateException, FileNotFoundException {
        fJobManager.setSSLCertificate( certificateFile );
    }

    public void setSSLCertificate(String certificateAlias)
            throws CertificateException {
        fJobManager.setSSLCertificate( certificateAlias );
    }

    public void forceVanillaRmi(boolean enabled) {
        fJobManager.forceVanillaRmi( enabled );
    }

    public long getDataStoreMinLimit() {
        return fJobManager.getDataStoreMinLimit();
    }

    public ExporterFactory getCredentialProviderExporterFactory() {
        return fJobManager.getCredentialProviderExporterFactory();
    }

    /**
     * Forwards to the wrapped object, so it gives the same answer as the cache's own test in
     * getAndTestJobManagerFromCache.
     */
    public boolean testCommunication() {
        return fJobManager.testCommunication();
    }

    public String[] getAllHostAddresses() {
        return fJobManager.getAllHostAddresses();
    }

    public String getHostName() {
        return fJobManager.getHostName();
    }

    public String getName() {
        return fJobManager.getName();
    }

    public void prepareForShutdown() throws RemoteException {
        fJobManager.prepareForShutdown();
    }

    public boolean isUsingSecureCommunication() throws RemoteException {
        return fJobManager.isUsingSecureCommunication();
    }

    public int getState() throws RemoteException {
        return fJobManager.getState();
    }

    public DistcompServiceInfo getServiceInfo() throws RemoteException {
        return fJobManager.getServiceInfo();
    }

    public NodeInfo getNodeInfo() throws RemoteException {
        return fJobManager.getNodeInfo();
    }

    public int getSecurityLevel() {
        return fJobManager.getSecurityLevel();
    }

    public String getMatlabRoot() {
        return fJobManager.getMatlabRoot();
    }

    public byte[] createSalt() throws RemoteException {
        return fJobManager.createSalt();
    }

    public Object provideEvidence(Object challenge) {
        return fJobManager.provideEvidence( challenge );
    }

    public boolean checkVersion() {
        return fJobManager.checkVersion();
    }

    public String getVersionString() {
        return fJobManager.getVersionString();
    }

    public int getVersionNumber() {
        return fJobManager.getVersionNumber();
    }

    public Uuid getID() {
        return fJobManager.getID();
    }

    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException {
        return fJobManager.getIdleWorkerProperties();
    }

    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException {
        return fJobManager.getBusyWorkerProperties();
    }

    /**
     * Call the internal delegate jobManager's equals method, otherwise false
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // obj is passed as-is to the delegate's equals, so the result follows that class's rule,
        // not a comparison of two wrappers' delegates. Non-Identifiable arguments and disposed
        // wrappers always give false.
        return obj instanceof Identifiable && fJobManager != null &&
                fJobManager.equals( obj );
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Uses the delegate's hash to match equals. A disposed wrapper hashes to 0.
        return fJobManager == null ? 0 : fJobManager.hashCode();
    }
}
