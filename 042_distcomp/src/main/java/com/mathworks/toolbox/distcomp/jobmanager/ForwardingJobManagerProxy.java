/*
 * Implements JobManagerLocal by passing calls to a JobManagerLocal given at construction, so a
 * concrete subclass overrides only the calls it needs to change and inherits the rest. Every
 * method defined here other than equals and hashCode passes its arguments unchanged to the wrapped
 * manager and returns its result. None of them catches anything, so checked and runtime exceptions
 * from the wrapped manager reach the caller as thrown. The wrapped reference is fixed for the
 * proxy's lifetime and reaches subclasses through getJobManager; the proxy holds no other state.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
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

import net.jini.id.Uuid;

public abstract class ForwardingJobManagerProxy implements JobManagerLocal {
    /**
     * Final and set once in the constructor, so every forwarded call goes to the same manager for
     * the proxy's whole life, even after dispose has been forwarded.
     */
    private final JobManagerLocal fJobManager;

    /**
     * No null check is made. equals and hashCode accept a null manager, but any forwarding method
     * would then throw NullPointerException when it dereferences the field.
     */
    protected ForwardingJobManagerProxy(final JobManagerLocal jobManager) {
        fJobManager = jobManager;
    }

    /**
     * The field is private, so this is how subclasses reach the wrapped manager. An override can
     * do its own work and then call through this accessor to keep the default behaviour.
     */
    protected JobManagerLocal getJobManager() {
        return fJobManager;
    }

    @Override
    public String getSessionID() {
        return fJobManager.getSessionID();
    }

    /**
     * Attach and detach forward the same event array reference. This class neither checks the
     * Uuids nor tracks what is attached, so what an unmatched detach does is up to the wrapped
     * manager.
     */
    @Override
    public void attachToListenableObject(final DistcompListenableAccess remoteObj, final Uuid[] eventArr) throws RemoteException, MJSException {
        fJobManager.attachToListenableObject(remoteObj, eventArr);
    }

    @Override
    public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException {
        return fJobManager.createListenerInfoArrayForAllEvents();
    }

    @Override
    public void detachFromListenableObject(final DistcompListenableAccess remoteObj, final Uuid[] eventArr) throws RemoteException, MJSException {
        fJobManager.detachFromListenableObject(remoteObj, eventArr);
    }

    /**
     * Adaptors are added to and removed from the wrapped manager, not the proxy, so two proxies
     * wrapping one manager reach the same object for both calls.
     */
    @Override
    public void addEventAdaptor(final MatlabEventAdaptor eventAdaptor) throws MJSException {
        fJobManager.addEventAdaptor(eventAdaptor);
    }

    @Override
    public void removeEventAdaptor(final MatlabEventAdaptor eventAdaptor) {
        fJobManager.removeEventAdaptor(eventAdaptor);
    }

    /**
     * Connect and accept info come straight from the wrapped manager; the proxy builds no socket
     * details of its own.
     */
    @Override
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
        return fJobManager.getBrokerServerSocketConnectInfo();
    }

    @Override
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
        return fJobManager.getWorkerAcceptInfoTemplate();
    }

    /**
     * The proxy keeps its reference after forwarding dispose, so later calls still go to the
     * disposed manager; nothing here blocks them.
     */
    @Override
    public void dispose() {
        fJobManager.dispose();
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuth() {
        return fJobManager.getRemoteAuth();
    }

    /**
     * Pause and resume are forwarded in the order callers make them. The proxy keeps no paused
     * flag, so queue state can only be read from the wrapped manager.
     */
    @Override
    public void pauseQueue() throws RemoteException, MJSException {
        fJobManager.pauseQueue();
    }

    @Override
    public void resumeQueue() throws RemoteException, MJSException {
        fJobManager.resumeQueue();
    }

    @Override
    public JobIDAndMLType[] getJobs() throws RemoteException, WorkUnitStorageException {
        return fJobManager.getJobs();
    }

    /**
     * The int array is forwarded unchanged, and the two-dimensional result comes back as the
     * wrapped manager built it, with no copying or filtering here.
     */
    @Override
    public JobIDAndMLType[][] getJobs(final int[] iDs) throws RemoteException, WorkUnitStorageException {
        return fJobManager.getJobs(iDs);
    }
    
    /**
     * The authorisation context goes through unread, the proxy makes no permission check of its
     * own, and the Uuid result is returned as is.
     */
    @Override
    public Uuid createJob(final AuthorisationContext authorisationContext, final JobInfo info) throws RemoteException, MJSException {
        return fJobManager.createJob(authorisationContext, info);
    }

    @Override
    public Uuid createParallelJob(final AuthorisationContext authorisationContext, final JobInfo info) throws RemoteException, MJSException {
        return fJobManager.createParallelJob(authorisationContext, info);
    }

    /**
     * Both byte arrays are handed over by reference, and no copy is made here.
     */
    @Override
    public Uuid createMatlabPoolJob(final AuthorisationContext authorisationContext, final JobInfo info, final byte[] taskData, final byte[] prependedTaskData) throws RemoteException, MJSException {
        return fJobManager.createMatlabPoolJob(authorisationContext, info, taskData, prependedTaskData);
    }

    /**
     * Each worker count or array call reaches the wrapped manager separately; the proxy takes no
     * snapshot across them.
     */
    @Override
    public int getNumIdleWorkers() throws RemoteException {
        return fJobManager.getNumIdleWorkers();
    }

    @Override
    public int getNumBusyWorkers() throws RemoteException {
        return fJobManager.getNumBusyWorkers();
    }

    @Override
    public Worker[] getIdleWorkers() throws RemoteException {
        return fJobManager.getIdleWorkers();
    }

    @Override
    public Worker[] getBusyWorkers() throws RemoteException {
        return fJobManager.getBusyWorkers();
    }

    /**
     * These access objects are returned exactly as the wrapped manager gives them, so calls made
     * on them do not pass through this proxy or through its subclass overrides.
     */
    @Override
    public JobAccessLocal getJobAccess() throws RemoteException, MJSException {
        return fJobManager.getJobAccess();
    }

    @Override
    public ParallelJobAccessLocal getParallelJobAccess() throws RemoteException, MJSException {
        return fJobManager.getParallelJobAccess();
    }

    @Override
    public TaskAccessLocal getTaskAccess() throws RemoteException, MJSException {
        return fJobManager.getTaskAccess();
    }

    @Override
    public WorkerRegistration getWorkerRegistration() throws RemoteException {
        return fJobManager.getWorkerRegistration();
    }

    @Override
    public boolean allowClientPasswordCache() throws RemoteException {
        return fJobManager.allowClientPasswordCache();
    }

    @Override
    public boolean requireWebLicensing() throws RemoteException {
        return fJobManager.requireWebLicensing();
    }

    @Override
    public void promote(final Uuid workerID) throws RemoteException, MJSException {
        fJobManager.promote(workerID);
    }

    @Override
    public void demote(final Uuid workerID) throws RemoteException, MJSException {
        fJobManager.demote(workerID);
    }

    @Override
    public String getLookupURL() {
        return fJobManager.getLookupURL();
    }

    @Override
    public void removeWorker(final Uuid workerID) throws RemoteException, MJSException {
        fJobManager.removeWorker(workerID);
    }

    /**
     * The context and identity go through unchanged. The proxy itself never decides whether a user
     * exists or whether credentials match.
     */
    @Override
    public void changeCredentialsOfExistingUser(final AuthorisationContext authorisationContext, final UserIdentity userIdentity) throws RemoteException, MJSException {
        fJobManager.changeCredentialsOfExistingUser(authorisationContext, userIdentity);
    }

    @Override
    public void checkCredentialsUserOnly(final AuthorisationContext authorisationContext, final UserIdentity userIdentity) throws RemoteException, MJSException {
        fJobManager.checkCredentialsUserOnly(authorisationContext, userIdentity);
    }

    @Override
    public boolean userExists(final UserIdentity userIdentity) throws RemoteException, MJSException {
        return fJobManager.userExists(userIdentity);
    }

    /**
     * The wrapped manager writes into the caller's stream; the proxy neither buffers nor closes
     * it.
     */
    @Override
    public void getClusterLogs(final AuthorisationContext authorisationContext, final OutputStream loggingOutputStream) throws IOException, MJSException {
        fJobManager.getClusterLogs(authorisationContext, loggingOutputStream);
    }

    /**
     * The log level is not range-checked here. An out-of-range value is accepted or rejected by
     * the wrapped manager alone.
     */
    @Override
    public void setClusterLogLevel(final AuthorisationContext authorisationContext, final int logLevel) throws MJSException, RemoteException {
        fJobManager.setClusterLogLevel(authorisationContext, logLevel);
    }

    @Override
    public int getClusterLogLevel() throws MJSException, RemoteException {
        return fJobManager.getClusterLogLevel();
    }

    @Override
    public void addNewUser(final AuthorisationContext authorisationContext, final UserIdentity userIdentity) throws RemoteException, MJSException {
        fJobManager.addNewUser(authorisationContext, userIdentity);
    }

    @Override
    public void addAdminUser(final AuthorisationContext authorisationContext, final SignatureModule.Signer userKey) throws RemoteException, MJSException {
        fJobManager.addAdminUser(authorisationContext, userKey);
    }

    /**
     * Communication tests run in the wrapped manager, and their results or exceptions come back
     * unchanged.
     */
    @Override
    public void testCommunicationWithWorker(final WorkerProxy workerProxy) throws RemoteException {
        fJobManager.testCommunicationWithWorker(workerProxy);
    }

    @Override
    public void testTwoWayDataStoreCommunication() throws RemoteException, MJSException {
        fJobManager.testTwoWayDataStoreCommunication();
    }

    @Override
    public void testCommunicationWithClient(final CommTestInfo client) throws RemoteException {
        fJobManager.testCommunicationWithClient(client);
    }

    @Override
    public String getSSLCertificateAlias() {
        return fJobManager.getSSLCertificateAlias();
    }

    /**
     * Each of the three overloads forwards to the overload with the same parameter type, chosen at
     * compile time from the argument's static type. A bare null argument does not compile, because
     * it matches all three.
     */
    @Override
    public void setSSLCertificate(final Certificate certificate) {
        fJobManager.setSSLCertificate(certificate);
    }

    @Override
    public void setSSLCertificate(final File certificateFile) throws CertificateException, FileNotFoundException {
        fJobManager.setSSLCertificate(certificateFile);
    }

    @Override
    public void setSSLCertificate(final String aliasToStore) throws CertificateException {
        fJobManager.setSSLCertificate(aliasToStore);
    }

    @Override
    public void forceVanillaRmi(final boolean forceVanilla) {
        fJobManager.forceVanillaRmi(forceVanilla);
    }

    @Override
    public long getDataStoreMinLimit() {
        return fJobManager.getDataStoreMinLimit();
    }

    @Override
    public void addShutdownHookForCurrentMCR() {
        fJobManager.addShutdownHookForCurrentMCR();
    }

    @Override
    public ExporterFactory getCredentialProviderExporterFactory() {
        return fJobManager.getCredentialProviderExporterFactory();
    }

    @Override
    public boolean testCommunication() {
        return fJobManager.testCommunication();
    }

    @Override
    public boolean testPeerSession() {
        return fJobManager.testPeerSession();
    }

    /**
     * Host, address, type and name belong to the wrapped manager, so the proxy reports the manager
     * it wraps, not an identity of its own.
     */
    @Override
    public String[] getAllHostAddresses() {
        return fJobManager.getAllHostAddresses();
    }

    @Override
    public String getHostName() {
        return fJobManager.getHostName();
    }

    @Override
    public String getComputerMLType() {
        return fJobManager.getComputerMLType();
    }

    @Override
    public String getName() {
        return fJobManager.getName();
    }

    @Override
    public void prepareForShutdown() throws RemoteException {
        fJobManager.prepareForShutdown();
    }

    @Override
    public boolean isUsingSecureCommunication() throws RemoteException {
        return fJobManager.isUsingSecureCommunication();
    }

    /**
     * Nothing is cached or mapped, so each call asks the wrapped manager again.
     */
    @Override
    public int getState() throws RemoteException {
        return fJobManager.getState();
    }

    @Override
    public DistcompServiceInfo getServiceInfo() throws RemoteException, WorkUnitStorageException {
        return fJobManager.getServiceInfo();
    }

    @Override
    public NodeInfo getNodeInfo() throws RemoteException {
        return fJobManager.getNodeInfo();
    }

    @Override
    public int getSecurityLevel() {
        return fJobManager.getSecurityLevel();
    }

    @Override
    public String getMatlabRoot() {
        return fJobManager.getMatlabRoot();
    }

    /**
     * The salt from createSalt and the salt passed to provideEvidence both go to the same wrapped
     * manager; the proxy never reads the salt object.
     */
    @Override
    public byte[] createSalt() throws RemoteException {
        return fJobManager.createSalt();
    }

    @Override
    public Object provideEvidence(Object salt) {
        return fJobManager.provideEvidence(salt);
    }

    /**
     * Version results and the Uuid from getID describe the wrapped manager, not a separate proxy
     * identity.
     */
    @Override
    public boolean checkVersion() {
        return fJobManager.checkVersion();
    }

    @Override
    public String getVersionString() {
        return fJobManager.getVersionString();
    }

    @Override
    public int getVersionNumber() {
        return fJobManager.getVersionNumber();
    }

    @Override
    public Uuid getID() {
        return fJobManager.getID();
    }

    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException {
        return fJobManager.getIdleWorkerProperties();
    }

    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException {
        return fJobManager.getBusyWorkerProperties();
    }

    /**
     * Only Identifiable objects can be equal, and the test runs as wrappedManager.equals(obj), not
     * the reverse. A proxy with a null manager is equal to nothing, not even itself.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Identifiable && fJobManager != null && fJobManager.equals(obj);
    }

    /**
     * Returns the wrapped manager's hash, or 0 when it is null, which is the case where equals is
     * always false.
     */
    @Override
    public int hashCode() {
        return fJobManager == null ? 0 : fJobManager.hashCode();
    }
}
