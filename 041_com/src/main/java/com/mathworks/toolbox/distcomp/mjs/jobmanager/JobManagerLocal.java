package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceLocal;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.test.TestResult;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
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
 * Local-side view of a job manager. It combines the JobManager operations with the local service
 * and identity contracts. JobManagerFinder hands out its found job managers as this type.
 */
public interface JobManagerLocal extends JobManager, DistcompServiceLocal, Identifiable {

    /**
     * Getting the remote object can fail with DeserializeProxyException when the proxy cannot be
     * rebuilt.
     */
    JobManagerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException;

    /**
     * Method used by clients to create a job.
     *
     * @param authorisationContext context enabling the authorisation of the client.
     * @param jobInput information about the new job user wishes to create.
     * @return Uuid of the job created.
     * @throws IOException if it's not possible to write to the data store, or
     *         if the job input cannot be reconstructed from its byte array form.
     * @throws AuthorisationException if client is not authorised to create jobs in the cluster.
     */
    Uuid createJob(AuthorisationContext authorisationContext, JobInfo jobInput) throws RemoteException, MJSException;

    /**
     * Creates a parallel job, with the same authorisation and failure rules as createJob.
     */
    Uuid createParallelJob(AuthorisationContext authorisationContext, JobInfo jobInput) throws RemoteException, MJSException;

    /**
     * Creates a matlab pool job. Its startup and end tasks are passed as byte arrays rather than
     * as task objects.
     */
    Uuid createMatlabPoolJob(AuthorisationContext authorisationContext,
            JobInfo jobInput, byte[] startupTaskBytes, byte[] endTaskBytes) throws RemoteException, MJSException;

    /**
     * Create a job that might be a matlab pool job. Clients can also submit the job as the
     * first task for the matlab pool job.
     *
     * @param authorisationContext context enabling the authorisation of the client
     * @param jobInput information about the new job user wishes to create.
     * @return Uuid of the job created.
     * @throws IOException if it's not possible to write to the data store, or
     *         if the job input cannot be reconstructed from its byte array form.
     * @throws AuthorisationException if client is not authorised to create jobs in the cluster.
     */
    Uuid createConcurrentJob(AuthorisationContext authorisationContext, JobInfo jobInput) throws RemoteException, MJSException;


    /**
     * Retrieve all access to all jobs. Note that all access uses encapsulated credentials
     * that will be used optimistically and refreshed as necessary. Clients should not retain
     * the access beyond the validity of the credentials used to obtain the access.
     *
     * @return access to jobs.
     * @throws RemoteException if there was a broken connection or a credentials issue.
     * @throws MJSException if there was a cluster issue.
     */
    JobAccessLocal getJobAccess() throws RemoteException, MJSException;
    
    /**
     * Access to simultaneous-tasks jobs, with the same credential rules as getJobAccess. The
     * access should not be kept beyond the life of the credentials used to get it.
     */
    SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess() throws RemoteException, MJSException;


    /**
     * Retrieve all access to all tasks. Similar semantics to {@link #getJobAccess()}.
     *
     * @return access to tasks.
     * @throws RemoteException if there was a broken connection or a credentials issue.
     * @throws MJSException if there was a cluster issue.
     */
    TaskAccessLocal getTaskAccess() throws RemoteException, MJSException;

    /**
     * Retrieve access to all data for cluster session
     * @return access to all data
     * @throws RemoteException if there was a broken connection or a credentials issue.
     * @throws MJSException  if there was a cluster issue.
     */
    DataAccessLocal getDataAccess() throws RemoteException, MJSException;

    /**
     * A reference to the cluster JobManager's log file is provided to client applications by writing the file to
     * the provided {@link OutputStream}.
     *
     * @param authorisationContext context enabling the authorisation of the client, which is required for the client
     *                             to access the LoggingService.
     * @param out the output stream to which the logs shall be written.
     * @throws IOException if the clustered JobManager's log file cannot be written to the {@link OutputStream} or the
     *                     client is not authorised to get the JobManager's logs.
     */
    void getClusterLogs(AuthorisationContext authorisationContext, OutputStream out) throws RemoteException, MJSException;

    /**
     * Set the level of logging in the cluster.
     *
     * @param authorisationContext context enabling the authorisation of the client.
     * @param theLevel the new level.
     * @throws IOException if the client is not authorised to set the log level.
     */
    void setClusterLogLevel(AuthorisationContext authorisationContext, int theLevel) throws MJSException, RemoteException;

    /**
     * Get the level of logging in the cluster.
     *
     * @return the level of logging in the cluster.
     * @throws IOException upon an IO error reading the log file.
     */
    int getClusterLogLevel() throws MJSException, RemoteException;

    /**
     * Set the spec of logging in the cluster.
     *
     * @param authorisationContext context enabling the authorisation of the client.
     * @param theSpec the new spec.
     * @throws IOException if the client is not authorised to set the log spec.
     */
    void setClusterLogSpec(AuthorisationContext authorisationContext, String theSpec) throws MJSException, RemoteException;

    /**
     * Get the spec of logging in the cluster.
     *
     * @return the spec of logging in the cluster or empty string if the cluster log spec is not set.
     * @throws IOException upon an IO error reading the log file.
     */
    String getClusterLogSpec() throws MJSException, RemoteException;


    /**
     * Method used by StandardJiniAuthorisationManager to check if user exists.
     * @param user The user.
     * @return true if user exists and false otherwise.
     * @throws IOException
     * @deprecated use {@link #userExists2(UserIdentity)}
     */
    @Deprecated
    boolean userExists(UserIdentity user) throws RemoteException, MJSException;

    /**
     * Method used by StandardJiniAuthorisationManager to check if user exists.
     * @param user The user.
     * @return true if user exists and false otherwise.
     * @throws IOException
     */
    boolean userExists2(UserIdentity user) throws RemoteException, MJSException;

    /**
     * Method used by StandardJiniAuthorisationManager to add the user.
     * @param authorisationContext The authorisation context of the client adding the user.
     * @param user The user.
     * @throws IOException
     */
    void addNewUser(AuthorisationContext authorisationContext, UserIdentity user) throws RemoteException, MJSException;

    /**
     * @return The Admin User
     */
    UserIdentity getAdminUser() throws RemoteException, MJSException;

    /**
     * Add admin user.
     * @param authorisationContext
     * @param userSigner
     */
    void addAdminUser(AuthorisationContext authorisationContext, SignatureModule.Signer userSigner) throws RemoteException, MJSException;

    /**
     * Change the credentials of an existing user.
     *
     * @param authorisationContext
     * @param user
     * @throws IOException
     */
    void changeCredentialsOfExistingUser(AuthorisationContext authorisationContext, UserIdentity user) throws RemoteException, MJSException;

    /**
     * Method to verify the currently logged in user's password. This is a noop but will generate an authorisation
     * exception if the user's password has changed and they need to reauthenticate.
     * @param authorisationContext
     * @param user to verify password for
     * @throws IOException
     */
    void checkCredentialsUserOnly(AuthorisationContext authorisationContext, UserIdentity user) throws RemoteException, MJSException;


    /**
     * Method used by I/O classes to update the data store user credentials as the currently logged in user may have
     * now changed password.
     *
     * @param credentials encapsulated credentials details.
     * @throws IOException if data store creation or user credential updating fails.
     */
    void updateStorageCredentials(UserCredentials credentials) throws RemoteException, MJSException;

    /**
     * Changes all StorageLocationInfo to refer to the given StorageFactory, allowing the location
     * of the shared data store to be changed to use a different StorageFactory.
     *
     * @param storageFactory The storage factory to use for the shared data store.
     */
    void changeStorage(StorageFactory storageFactory) throws RemoteException, MJSException;

    /**
     * Finish attaching to the DistcompListenableAccess object.
     *
     * @param listenableAccess   DistcompListenableAccess object to attach to.
     * @param listenerIDs        IDs for the listeners to attach.
     * @param eventTypes         The types of event that the caller is interested in for the listener.
     * @throws RemoteException if there is a problem executing the method remotely.
     * @throws MJSException    if the listenable object does not exist anymore or client is not authorised to attach.
     */
    void attachToListenableObject(DistcompListenableAccess listenableAccess,
                                  Uuid[] listenerIDs,
                                  EventType[] eventTypes) throws RemoteException, MJSException;

    /**
     * Creates an appropriate ListenerInfo array with an entry for every existing listenable object
     * @return ListenerInfo array
     * @throws IOException
     */
    ListenerInfo[] createListenerInfoArrayForAllStateEvents() throws IOException, MJSException;

    /**
     * Finish detaching from the DistcompListenableAccess object.
     *
     * @param listenableAccess   DistcompListenableAccess object to detach from.
     * @param listenerIDs        IDs for the listeners to detach from.
     * @param eventTypes         The types of event that the caller is interested in for the listener.
     * @throws IOException if the data store is invalid.
     * @throws MJSException  if worker does not exist or client is not authorised to attach.
     */
    void detachFromListenableObject(DistcompListenableAccess listenableAccess,
            Uuid[] listenerIDs,
            EventType[] eventTypes) throws RemoteException, MJSException;

    /**
     * Adds the specified event adaptor to receive state events.
     *
     * @param eventAdaptor event adaptor
     * @throws MJSException if the adaptor cannot be added.
     */
    void addEventAdaptor(MatlabEventAdaptor eventAdaptor) throws MJSException;

    /**
     * Removes the specified event adaptor.
     *
     * @param eventAdaptor event adaptor
     */
    void removeEventAdaptor(MatlabEventAdaptor eventAdaptor);

    /** Returns the details of the JobManager's ServerSocket for creating the worker communication socket. */
    ServerSocketConnectInfo getBrokerServerSocketConnectInfo();

    /** Returns the template to be used to produce connect infos for workers connected to this JobManager. */
    ServerSocketAcceptInfo getWorkerAcceptInfoTemplate();

    /**
     * Declares no checked exception, unlike most other getters here, so callers need not handle
     * remote failures.
     */
    boolean workerProxiesPoolConnections();

    /**
     * Declares no checked exception, so any failure here cannot be reported to callers as a
     * checked exception.
     */
    void registerWithPeerSessionFactory();

    /**
     * Tells the JobManager we should shut down.
     */
    void dispose();

    /**
     * This test and the client and data store tests below report failure by throwing.
     * testCommunication and testPeerSession instead return a TestResult.
     */
    void testCommunicationWithWorker(WorkerLocal worker) throws RemoteException, MJSException;

    /**
     * Reports its outcome in the returned TestResult and declares no checked exception.
     */
    TestResult testCommunication();

    TestResult testPeerSession();

    /**
     * Fails with RemoteException or MJSException rather than returning a result.
     */
    void testCommunicationWithClient(CommTestInfo commTestInfo) throws RemoteException, MJSException;

    void testTwoWayDataStoreCommunication() throws RemoteException, MJSException;

    /**
     * The only method in this group that may throw RemoteException without MJSException.
     */
    CredentialProviderImpl<AuthenticationToken> getJobManagerProxyCredentialProvider() throws RemoteException;

    /**
     * Sets all four access proxies in one call. Data access is passed as a DataAccessProxy, while
     * getDataAccess hands out a DataAccessLocal.
     */
    void setAccessProxies(JobAccessLocal jobAccess,
                          SimultaneousTasksJobAccessLocal simultaneousTasksJobAccess,
                          TaskAccessLocal taskAccess,
                          DataAccessProxy dataAccess);

    RemoteAuthorisationModule getRemoteAuth();

    /**
     * Declares no checked exception.
     */
    String getSessionID();

    ExporterFactory getCredentialProviderExporterFactory();

    long getDataStoreMinLimit();

    void addShutdownHookForCurrentMCR();

    // ------------------------------------
    // Property getters below here.
    // ------------------------------------

    boolean isResizable() throws RemoteException;

    /**
     * The layout of the returned array is defined by JobManagerProperties#PROPERTY_MAX_CAPACITY.
     */
    int[] getMaxCapacity() throws RemoteException, MJSException;

    /**
     * This getter and the overrides below are declared without a throws clause. Calls made through
     * a JobManagerLocal reference therefore raise no checked exception, whatever the inherited
     * declaration allows.
     */
    @Override
    String[] getAllHostAddresses();

    @Override
    String getHostName();

    @Override
    String getComputerMLType();

    @Override
    String getName();

    @Override
    int getSecurityLevel();

    /**
     * Not an override, and declares no checked exception.
     */
    boolean requireClientCertificate();

    @Override
    String getLookupURL();

    /**
     * Paired with getLookupURL; the URL set here is what later getLookupURL calls are expected to
     * report.
     */
    void setLookupURL(String lookupUrl);

    @Override
    boolean requireWebLicensing();

    @Override
    String getMatlabRoot();

    @Override
    MpiOption getMpiOption();
    
    /**
     * Alias under which the SSL certificate set by one of the setSSLCertificate overloads is
     * known.
     */
    String getSSLCertificateAlias();
    
    /**
     * Three ways to supply the same certificate: as an object, a file, or a string. Only the
     * object form declares no checked exception.
     */
    void setSSLCertificate(Certificate certificate);
    
    /**
     * Can fail with FileNotFoundException when the file cannot be opened, or with
     * CertificateException when its content is not a usable certificate.
     */
    void setSSLCertificate(File certificate) throws CertificateException, FileNotFoundException;
    
    /**
     * Can fail with CertificateException when the string is not a usable certificate.
     */
    void setSSLCertificate(String certificate) throws CertificateException;

    /**
     * Enable or disable vanilla Java RMI.
     *
     * @param enabled {@code true} to force the use of vanilla RMI.
     */
    void forceVanillaRmi(boolean enabled);

    /**
     * Pair each add with removePeerSessionProfileListener when the listener is no longer wanted.
     */
    void addPeerSessionProfileListener(SessionProfilingListener listener);

    /**
     * Removes a listener added by addPeerSessionProfileListener.
     */
    void removePeerSessionProfileListener(SessionProfilingListener listener);
}
