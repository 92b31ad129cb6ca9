/*
 * Wraps one JobManagerLocal and implements the whole JobManagerLocal interface by passing each
 * call, with its arguments unchanged, to that wrapped instance, returning its result or letting
 * its exceptions propagate. Subclasses override only the methods whose behaviour they need to
 * alter, and use getJobManager to reach the wrapped manager for the rest. Identity also comes from
 * the wrapped manager, because equals and hashCode both defer to it. The only state is the single
 * final reference set in the constructor, so nothing is cached between calls.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import net.jini.id.Uuid;

/**
 * Utility base class for an object that wants to implement the full
 * JobManagerLocal interface.
 */
public abstract class ForwardingJobManagerProxy implements JobManagerLocal {
    /**
     * Set once at construction and never reassigned. The constructor does not check for null; with
     * null, each forwarding method throws NullPointerException, while equals returns false and
     * hashCode returns 0.
     */
    private final JobManagerLocal fJobManager;

    /**
     * Create a new forwarder for a job manager
     */
    protected ForwardingJobManagerProxy(JobManagerLocal jobManager) {
        fJobManager = jobManager;
    }

    /**
     * Get the job manager.
     */
    protected JobManagerLocal getJobManager() {
        // Lets subclass overrides reach the wrapped manager directly, for example to do extra work
        // before or after delegating the same call.
        return fJobManager;
    }

    /**
     * {@inheritDoc}
     */
    public String getSessionID() {
        // Returns whatever session ID the wrapped manager reports; since nothing is cached here,
        // each call asks the wrapped manager again.
        return fJobManager.getSessionID();
    }

    /**
     * {@inheritDoc}
     */
    public void attachToListenableObject(DistcompListenableAccess listener, Uuid[] sourceObjectIDs) throws RemoteException, MJSException {
        // The listener stub and the ID array are handed on as the same references, and
        // RemoteException or MJSException from the wrapped manager reaches the caller untouched.
        fJobManager.attachToListenableObject(listener, sourceObjectIDs);
    }

    /**
     * {@inheritDoc}
     */
    public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException, MJSException {
        // Declares IOException, the broader parent of RemoteException, so any I/O failure raised
        // by the wrapped manager passes straight through.
        return fJobManager.createListenerInfoArrayForAllEvents();
    }

    /**
     * {@inheritDoc}
     */
    public void detachFromListenableObject(DistcompListenableAccess stub, Uuid[] listenerIDs) throws RemoteException, MJSException {
        fJobManager.detachFromListenableObject(stub, listenerIDs);
    }

    /**
     * {@inheritDoc}
     */
    public void addEventAdaptor(MatlabEventAdaptor eventAdaptor) throws MJSException {
        // Adaptors are added to and removed from the wrapped manager itself, so registrations made
        // through the forwarder and made directly on the wrapped manager act on the same manager.
        fJobManager.addEventAdaptor(eventAdaptor);
    }

    /**
     * {@inheritDoc}
     */
    public void removeEventAdaptor(MatlabEventAdaptor eventAdaptor) {
        fJobManager.removeEventAdaptor(eventAdaptor);
    }

    /**
     * {@inheritDoc}
     */
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
        return fJobManager.getBrokerServerSocketConnectInfo();
    }

    /**
     * {@inheritDoc}
     */
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
        return fJobManager.getWorkerAcceptInfoTemplate();
    }

    /**
     * {@inheritDoc}
     */
    public boolean workerProxiesPoolConnections() {
        return fJobManager.workerProxiesPoolConnections();
    }

    /**
     * {@inheritDoc}
     */
    public void registerWithPeerSessionFactory() {
        fJobManager.registerWithPeerSessionFactory();
    }

    /** {@inheritDoc} */
    public void dispose() {
        // Disposes the wrapped manager itself, not just this forwarder, so any later call through
        // the forwarder reaches a disposed manager.
        fJobManager.dispose();
    }

    /** {@inheritDoc} */
    public RemoteAuthorisationModule getRemoteAuth() {
        return fJobManager.getRemoteAuth();
    }

    /** {@inheritDoc} */
    public void pauseQueue() throws RemoteException, MJSException {
        // Pausing and resuming act on the wrapped manager's queue, so every other holder of that
        // same manager sees the effect too.
        fJobManager.pauseQueue();
    }

    /** {@inheritDoc} */
    public void resumeQueue() throws RemoteException, MJSException {
        fJobManager.resumeQueue();
    }

    /** {@inheritDoc} */
    public JobIDAndMLType[] getJobs() throws RemoteException, MJSException {
        return fJobManager.getJobs();
    }

    /** {@inheritDoc} */
    public JobIDAndMLType[][] getJobs(int[] states) throws RemoteException, MJSException {
        // The states array is passed on as given, and the wrapped manager decides how the
        // two-dimensional result is grouped.
        return fJobManager.getJobs(states);
    }

    /** {@inheritDoc} */
    public Uuid createJob(AuthorisationContext auth, JobInfo jobInfo) throws RemoteException, MJSException {
        // The create methods forward the authorisation context and job info untouched, so no
        // permission check is made in this class.
        return fJobManager.createJob(auth, jobInfo);
    }

    /** {@inheritDoc} */
    public Uuid createParallelJob(AuthorisationContext auth, JobInfo jobInfo) throws RemoteException, MJSException {
        return fJobManager.createParallelJob(auth, jobInfo);
    }

    /** {@inheritDoc} */
    public Uuid createMatlabPoolJob(AuthorisationContext auth, JobInfo jobInfo, byte[] workerImplementations, byte[] platforms) throws RemoteException,
        MJSException {
        // The worker-implementation and platform byte arrays are passed on as the same references;
        // this class makes no copy of them.
        return fJobManager.createMatlabPoolJob(auth, jobInfo, workerImplementations, platforms);
    }

    /** {@inheritDoc} */
    public Uuid createConcurrentJob(AuthorisationContext auth, JobInfo jobInfo) throws RemoteException, MJSException {
        return fJobManager.createConcurrentJob(auth, jobInfo);
    }

    /** {@inheritDoc} */
    public int getNumIdleWorkers() throws RemoteException, MJSException {
        // Worker counts and worker arrays are fetched from the wrapped manager on every call, so
        // two calls can return different values.
        return fJobManager.getNumIdleWorkers();
    }

    /** {@inheritDoc} */
    public int getNumBusyWorkers() throws RemoteException, MJSException {
        return fJobManager.getNumBusyWorkers();
    }

    /** {@inheritDoc} */
    public Worker[] getIdleWorkers() throws RemoteException, MJSException {
        return fJobManager.getIdleWorkers();
    }

    /** {@inheritDoc} */
    public Worker[] getBusyWorkers() throws RemoteException, MJSException {
        return fJobManager.getBusyWorkers();
    }

    /** {@inheritDoc} */
    public JobAccessLocal getJobAccess() throws RemoteException, MJSException {
        return fJobManager.getJobAccess();
    }

    /** {@inheritDoc} */
    public SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess() throws RemoteException, MJSException {
        return fJobManager.getSimultaneousTasksJobAccess();
    }

    /** {@inheritDoc} */
    public TaskAccessLocal getTaskAccess() throws RemoteException, MJSException {
        return fJobManager.getTaskAccess();
    }

    /** {@inheritDoc} */
    public WorkerRegistration getWorkerRegistration() throws RemoteException {
        return fJobManager.getWorkerRegistration();
    }

    /** {@inheritDoc} */
    public JobManagerQueueInfo getQueueInfo(int[] stateFilter, int[] propertiesFilter) throws RemoteException, MJSException {
        // Both filter arrays are forwarded as given; how null or empty filters are treated is
        // decided by the wrapped manager.
        return fJobManager.getQueueInfo(stateFilter, propertiesFilter);
    }

    /** {@inheritDoc} */
    public boolean allowClientPasswordCache() throws RemoteException {
        return fJobManager.allowClientPasswordCache();
    }

    /** {@inheritDoc} */
    public boolean requireWebLicensing() throws RemoteException {
        return fJobManager.requireWebLicensing();
    }

    /** {@inheritDoc} */
    public void promote(Uuid jobuuid) throws RemoteException, MJSException {
        // The job UUID goes straight through, so whatever the wrapped manager does with an unknown
        // UUID is what the caller gets.
        fJobManager.promote(jobuuid);
    }

    /** {@inheritDoc} */
    public void demote(Uuid jobuuid) throws RemoteException, MJSException {
        fJobManager.demote(jobuuid);
    }

    /** {@inheritDoc} */
    public String getLookupURL() {
        return fJobManager.getLookupURL();
    }

    /** {@inheritDoc} */
    public void removeWorker(Uuid uuid) throws RemoteException, MJSException {
        fJobManager.removeWorker(uuid);
    }

    /**
     * The user-management methods from here to addAdminUser each forward the authorisation context
     * unchanged, so this class neither adds nor relaxes any check.
     */
    @Override
    public void changeCredentialsOfExistingUser(AuthorisationContext authCtx,
                                                UserIdentity newCredentials)
        throws RemoteException, MJSException {
        fJobManager.changeCredentialsOfExistingUser(authCtx, newCredentials);
    }

    @Override
    public void checkCredentialsUserOnly(AuthorisationContext authCtx, UserIdentity userCredentialsToCheck)
        throws RemoteException, MJSException {
        fJobManager.checkCredentialsUserOnly(authCtx, userCredentialsToCheck);
    }

    @Override
    public boolean userExists(UserIdentity user) throws RemoteException, MJSException {
        return fJobManager.userExists(user);
    }

    public void updateStorageCredentials(UserCredentials newUserCredentials)
        throws RemoteException, MJSException {
        fJobManager.updateStorageCredentials(newUserCredentials);
    }

    /**
     * The caller's output stream is passed on as is; this class neither wraps, flushes nor closes
     * it.
     */
    public void getClusterLogs(AuthorisationContext authContext, OutputStream stream) throws RemoteException, MJSException {
        fJobManager.getClusterLogs(authContext, stream);
    }

    /**
     * The log level is forwarded without any range check in this class.
     */
    public void setClusterLogLevel(AuthorisationContext authContext, int logLevel) throws MJSException, RemoteException {
        fJobManager.setClusterLogLevel(authContext, logLevel);
    }

    public int getClusterLogLevel() throws MJSException, RemoteException {
        return fJobManager.getClusterLogLevel();
    }

    public void addNewUser(AuthorisationContext authCtx, UserIdentity newUserCredentials)
        throws RemoteException, MJSException {
        fJobManager.addNewUser(authCtx, newUserCredentials);
    }

    public void addAdminUser(AuthorisationContext authContext, SignatureModule.Signer signer) throws RemoteException, MJSException {
        fJobManager.addAdminUser(authContext, signer);
    }

    /**
     * The communication tests run in the wrapped manager. The CommTestInfo argument further down
     * may be null, as its name says, and is passed on as null.
     */
    public void testCommunicationWithWorker(WorkerProxy targetWorkerProxy)
        throws RemoteException, MJSException {
        fJobManager.testCommunicationWithWorker(targetWorkerProxy);
    }

    public void testTwoWayDataStoreCommunication()
        throws RemoteException, MJSException {
        fJobManager.testTwoWayDataStoreCommunication();
    }

    public void testCommunicationWithClient(CommTestInfo commTestInfoOrNull)
        throws RemoteException, MJSException {
        fJobManager.testCommunicationWithClient(commTestInfoOrNull);
    }

    public String getSSLCertificateAlias() {
        return fJobManager.getSSLCertificateAlias();
    }

    /**
     * Each setSSLCertificate overload forwards to the matching overload on the wrapped manager.
     * Java picks the overload at compile time from the argument's static type, so a bare null
     * argument must be cast to choose one.
     */
    public void setSSLCertificate(Certificate certificate) {
        fJobManager.setSSLCertificate(certificate);
    }

    /**
     * CertificateException and FileNotFoundException from the wrapped manager propagate to the
     * caller unchanged.
     */
    public void setSSLCertificate(File certificateFile)
        throws CertificateException, FileNotFoundException {
        fJobManager.setSSLCertificate(certificateFile);
    }

    public void setSSLCertificate(String certificateAlias) throws CertificateException {
        fJobManager.setSSLCertificate(certificateAlias);
    }

    public void forceVanillaRmi(boolean force) {
        fJobManager.forceVanillaRmi(force);
    }

    public long getDataStoreMinLimit() {
        return fJobManager.getDataStoreMinLimit();
    }

    public void addShutdownHookForCurrentMCR() {
        fJobManager.addShutdownHookForCurrentMCR();
    }

    public ExporterFactory getCredentialProviderExporterFactory() {
        return fJobManager.getCredentialProviderExporterFactory();
    }

    public void setAccessProxies(JobAccessLocal jobAccess,
                                 SimultaneousTasksJobAccessLocal simultaneousJobAccess,
                                 TaskAccessLocal taskAccess) {
        // All three access objects go to the wrapped manager in one call, so later calls to
        // getJobAccess, getSimultaneousTasksJobAccess and getTaskAccess above read from that same
        // manager.
        fJobManager.setAccessProxies(jobAccess, simultaneousJobAccess, taskAccess);
    }

    public boolean testCommunication() {
        return fJobManager.testCommunication();
    }

    public boolean testPeerSession() {
        return fJobManager.testPeerSession();
    }

    public String[] getAllHostAddresses() {
        return fJobManager.getAllHostAddresses();
    }

    public String getHostName() {
        return fJobManager.getHostName();
    }

    public MpiOption getMpiOption() {
        return fJobManager.getMpiOption();
    }

    public String getComputerMLType() {
        return fJobManager.getComputerMLType();
    }

    public String getName() {
        return fJobManager.getName();
    }

    /**
     * Shutdown preparation is carried out on the wrapped manager; this forwarder holds no
     * resources of its own to release.
     */
    public void prepareForShutdown() throws RemoteException, MJSException {
        fJobManager.prepareForShutdown();
    }

    public boolean isUsingSecureCommunication() throws RemoteException {
        return fJobManager.isUsingSecureCommunication();
    }

    public int getState() throws RemoteException {
        return fJobManager.getState();
    }

    public DistcompServiceInfo getServiceInfo() throws RemoteException, MJSException {
        return fJobManager.getServiceInfo();
    }

    public NodeInfo getNodeInfo() throws RemoteException, MJSException {
        return fJobManager.getNodeInfo();
    }

    public int getSecurityLevel() {
        return fJobManager.getSecurityLevel();
    }

    public String getMatlabRoot() {
        return fJobManager.getMatlabRoot();
    }

    /**
     * Salt creation and provideEvidence both run in the wrapped manager, so a challenge is
     * answered with the wrapped manager's evidence and nothing specific to the forwarder.
     */
    public byte[] createSalt() throws RemoteException {
        return fJobManager.createSalt();
    }

    public Object provideEvidence(Object challenge) {
        return fJobManager.provideEvidence(challenge);
    }

    /**
     * Returns the wrapped manager's ID, so the forwarder and the manager it wraps report the same
     * identity; equals and hashCode below also defer to the wrapped manager.
     */
    public Uuid getID() {
        return fJobManager.getID();
    }

    public CredentialProviderImpl<AuthenticationToken> getJobManagerProxyCredentialProvider() throws RemoteException {
        return fJobManager.getJobManagerProxyCredentialProvider();
    }

    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException {
        return fJobManager.getIdleWorkerProperties();
    }

    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException {
        return fJobManager.getBusyWorkerProperties();
    }

    /**
     * The other manager's storage factory is handed unchanged to the wrapped manager.
     */
    public void changeStorage(StorageFactory otherJMsStorageFactory) throws RemoteException, MJSException {
        fJobManager.changeStorage(otherJMsStorageFactory);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // Only Identifiable arguments are compared, and only by the wrapped manager's own equals.
        // For a forwarder f wrapping m, f.equals(m) becomes m.equals(m). f.equals(f) is not
        // short-circuited and becomes m.equals(f), so its result depends on how m treats a
        // forwarder. Null or non-Identifiable arguments give false.
        if (obj instanceof Identifiable && fJobManager != null) {
            return fJobManager.equals(obj);
        }
        // Default: not equal
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Uses the wrapped manager's hash, so a forwarder hashes the same as the manager it wraps.
        // With a null manager the hash is 0, and equals then returns false for every argument.
        return fJobManager == null ? 0 : fJobManager.hashCode();
    }
}
