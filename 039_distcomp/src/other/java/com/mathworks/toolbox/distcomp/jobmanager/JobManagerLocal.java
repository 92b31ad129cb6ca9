package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.DistcompServiceLocal;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import net.jini.id.Uuid;

/**
 * Defines access to a local JobManager instance, which moves some of the
 * methods in the JobManager interface into the local package.
 */
public interface JobManagerLocal extends JobManager, DistcompServiceLocal, Identifiable {

    /**
     * Create a job and return its ID.
     *
     * @param authorisationContext Authorisation context for this request.
     * @param jobInfo Information about the new job to create.
     * @return The newly created job's ID.
     * @throws RemoteException If something goes wrong in RMI.
     * @throws MJSException If the job information provided is invalid.
     */
    Uuid createJob(AuthorisationContext authorisationContext, JobInfo jobInfo) throws RemoteException, MJSException;

    /**
     * Create a parallel job and return its ID.
     *
     * @param authorisationContext context object identifying credentials
     * @param jobInfo Information about the new parallel job.
     * @return The newly created job's ID.
     * @throws RemoteException If there's an error in RMI.
     * @throws MJSException If the given job info is invalid.
     */
    Uuid createParallelJob(AuthorisationContext authorisationContext, JobInfo jobInfo) throws RemoteException, MJSException;

    /**
     * Create a MATLAB pool job and return its ID.
     *
     * @param authorisationContext context object identifying credentials
     * @param jobInfo Information about the new MATLAB Pool job.
     * @param sslCertificate the client public SSL certificate
     * @param password an encrypted password, may be null
     * @return The newly created job's ID.
     * @throws MJSException If there's an invalid job info.
     * @throws RemoteException If there's an error in RMI.
     */
    Uuid createMatlabPoolJob(AuthorisationContext authorisationContext, JobInfo jobInfo, byte[] sslCertificate, byte[] password) throws RemoteException, MJSException;

    /**
     * Create a concurrent job and return its ID.
     *
     * @param authorisationContext Authorisation context for this request.
     * @param jobInfo Information about the new job to create.
     * @return The newly created job's ID.
     * @throws MJSException If the given job info is invalid.
     * @throws RemoteException If there's an error in RMI.
     */
    Uuid createConcurrentJob(AuthorisationContext authorisationContext, JobInfo jobInfo) throws RemoteException, MJSException;

    /**
     * Streams the database logs.
     *
     * @param authorisationContext Authorisation context for this request.
     * @param output Where to stream to.
     * @throws IOException If the streaming fails.
     * @throws MJSException If there's a problem obtaining the logs.
     */
    void getClusterLogs(AuthorisationContext authorisationContext, OutputStream output) throws IOException, MJSException;

    /**
     * Set the logging level for the cluster.
     *
     * @param authorisationContext authorisation context for this request.
     * @param level the logging level.
     */
    void setClusterLogLevel(AuthorisationContext authorisationContext, int level) throws MJSException, RemoteException;

    /**
     * Get the logging level for the cluster.
     */
    int getClusterLogLevel() throws MJSException, RemoteException;

    /**
     * Check whether a user with the user name provided exists in the database
     * regardless of authorisation.
     *
     * @param credentials Identifies the user.
     * @return True if the user exists, false otherwise.
     *
     * @throws MJSException If there's a problem connecting to the database.
     * @throws RemoteException If RMI fails.
     */
    boolean userExists(UserIdentity credentials) throws RemoteException, MJSException;

    /**
     * Add a new user to the database with the credentials provided. Anyone can
     * call this until the database is initialised. Once initialised, only a
     * user who is a session administrator can create new users.
     *
     * @param authorisationContext Authorisation context for this request.
     * @param credentials Identifies the user and intializes their password.
     *
     * @throws MJSException If the user cannot be created.
     * @throws RemoteException If RMI fails.
     */
    void addNewUser(AuthorisationContext authorisationContext, UserIdentity credentials) throws RemoteException, MJSException;

    /**
     * Set a user to be a session admin. Only existing session admins can
     * call this.
     *
     * @param authorisationContext Authorisation context for this request.
     * @param signer Supplies the identity of the user concerned.
     *
     * @throws MJSException If the user cannot be made an admin, or the
     *         authorisationContext of the calling user is not for an admin.
     * @throws RemoteException If RMI fails.
     */
    void addAdminUser(AuthorisationContext authorisationContext, SignatureModule.Signer signer) throws RemoteException, MJSException;

    /**
     * Check that the existing user in this authorisation context has the same
     * credentials as those provided.
     *
     * @param authorisationContext Authorisation context for this request.
     * @param credentials User identity to be compared against.
     * @throws MJSException If the user does not exist, or exists with different
     *         credentials.
     * @throws RemoteException If RMI fails.
     */
    void checkCredentialsUserOnly(AuthorisationContext authorisationContext, UserIdentity credentials) throws RemoteException, MJSException;

    /**
     * If the authorisation context is for a session admin, change the
     * credentials of the specified user. If the authorisation context is not
     * for a session admin, the caller can only change their own password.
     *
     * @param authorisationContext Authorisation context for this request.
     * @param credentials New credentials of the user in question.
     *
     * @throws MJSException If the user in question does not exist,
     *         authorisationContext is not for an admin and does not represent
     *         the same user in the UserIdentity object, or the new credentials
     *         are invalid.
     * @throws RemoteException If RMI fails.
     */
    void changeCredentialsOfExistingUser(AuthorisationContext authorisationContext, UserIdentity credentials) throws RemoteException, MJSException;

    /**
     * Attach the given uuids to the given object. The object, when triggered to do something example, update the state or record an exception)
     * will notify clients of this. Uuid.NULL_UUID should be used to refer to any object of interest.
     *
     * @param distcompListenableAccess The object to attach to.
     * @param uuidsToListenTo Array of uuids to attach to the given object, these are the objects that interest us.
     * @throws RemoteException If interacting with the remote object goes wrong.
     * @throws MJSException If attached fails for some reason.
     */
    void attachToListenableObject(DistcompListenableAccess distcompListenableAccess, Uuid[] uuidsToListenTo) throws RemoteException, MJSException;

    /**
     * Creates a <code>ListenerInfo</code> array containing an instance of type <code>ListenerInfo</code> for all
     * known event types within the the job manager.
     * <br/>
     * <br/>Note:- A new ListenerInfo instance will be returned in each call to this method i.e. this class does
     * not cache a single instance.
     * <br/>
     * @return ListenerInfoForAllObjects An array containing an instance of type <code>ListenerInfo</code> for
     *         each event type within the session.
     * @throws IOException Will be thrown if unable to read the methods from the event <code>Method</code> class.
     */
    ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException, MJSException;

    /**
     * Detach the given uuids from the given object.
     *
     * @param distcompListenableAccess The object to detach from.
     * @param listenersToDetach Array of uuids to detach from the given object,
     * these are the objects that we are no longer interested in.
     * @throws RemoteException If interacting with the remote object goes wrong.
     * @throws MJSException If detaching fails for some reason.
     */
    void detachFromListenableObject(DistcompListenableAccess distcompListenableAccess, Uuid[] listenersToDetach) throws RemoteException, MJSException;

    /**
     * Add a DistCompEventAdaptor to the JobManager, the JobManager will inform the adaptor when the JobManager generates an event.
     *
     * @param distCompEventAdaptor Add this DistCompEventAdaptor to the JobManager object.
     * @throws MJSException If something goes wrong either natively while talking to the JobManager.
     */
    void addEventAdaptor(MatlabEventAdaptor distCompEventAdaptor) throws MJSException;

    /**
     * Remove a DistCompEventAdaptor from the JobManager, the JobManager will no longer inform the adaptor when the JobManager generates an event.
     *
     * @param distCompEventAdaptor Remove this DistCompEventAdaptor from the JobManager object.
     */
    void removeEventAdaptor(MatlabEventAdaptor distCompEventAdaptor);

    /**
     * @return Socket address information for the JobManager to contact a broker
     */
    ServerSocketConnectInfo getBrokerServerSocketConnectInfo();

    /**
     * @return Socket accepting information read by a worker as a template for making an
     * accepting socket, which it binds again the passed connection info template.
     */
    ServerSocketAcceptInfo getWorkerAcceptInfoTemplate();

    /**
     * @return true if the Worker proxies need to pool connections to avoid running out of sockets
     */
    boolean workerProxiesPoolConnections();

    /**
     * Call the dispose method on <code>distcompUnicastServer</code>.
     * <p>
     * If the job manager is the local object that is exposed over
     * <code>distcompUnicastServer</code>, then disposing this
     * will remove the object from <code>distcompUnicastServer</code>.
     * If the job manager is a proxy object that has also been exported
     * to RMI over <code>distcompUnicastServer</code>, then this will
     * NO-OP.
     * </p>
     */
    void dispose();

    /**
     * Test communication between the job manager and a worker proxy.
     *
     * @param wp the worker proxy.
     */
    void testCommunicationWithWorker(WorkerProxy wp) throws RemoteException;

    /**
     * JobManagers return true, otherwise throw UnableToConnectToClientException.
     *
     * @return true.
     */
    boolean testCommunication();

    /**
     * Test communication between the the job manager and the worker (workers return true, anything else will throw an UnableToConnectToMjsException).
     *
     * @return true.
     */
    boolean testPeerSession();

    /**
     * Test communication from job manager to client via testInfo
     */
    void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException;

    /**
     * Test two-way communication between JobManager and DataStore.
     */
    void testTwoWayDataStoreCommunication() throws RemoteException, MJSException;

    /**
     * @return The JobManager's RemoteAuthorisationModule.
     */
    RemoteAuthorisationModule getRemoteAuth();

    /**
     * @return A unique ID used to identify this session.
     */
    String getSessionID();

    /**
     * @return An ExporterFactory for the JobManager's CredentialProvider object.
     */
    ExporterFactory getCredentialProviderExporterFactory();

    /**
     * @return The smallest number of bytes allowed to be set for data store.
     */
    long getDataStoreMinLimit();

    /**
     * Adds Shutdown hooks to the currently running VM
     * this calls the dispose function to cleanup any stray records and files in cluster.
     */
    void addShutdownHookForCurrentMCR();

    /**
     * @return All the IP addresses of the unicast server
     */
    @Override
    String[] getAllHostAddresses();

    /**
     * @return The hostname of the unicast server
     */
    @Override
    String getHostName();

    /**
     * @return Information about how ComputerML should configure itself for this particular localhost
     */
    @Override
    String getComputerMLType();

    /**
     * @return A name for the exporter
     */
    @Override
    String getName();

    /**
     * @return SSL security level
     */
    @Override
    int getSecurityLevel();

    /**
     * @return A URL for the cluster containing cluster type and hostname of the cluster.
     */
    @Override
    String getLookupURL();

    /**
     * @return A matlabroot for the localhost computer
     */
    @Override
    String getMatlabRoot();

    /**
     * @return The alias of the SSL certificate.
     */
    String getSSLCertificateAlias();

    /**
     * Set the SSL certificate used to secure the peer session connections.
     *
     * @param certificate The certificate.
     */
    void setSSLCertificate(Certificate certificate);

    /**
     * Load the SSL certificate used to secure the peer session connections.
     *
     * @param pathToCertificate the path to a read-accessible certificate file.
     *
     * @throws FileNotFoundException If no file exists.
     * @throws CertificateException If the file is not a valid certificate.
     */
    void setSSLCertificate(File pathToCertificate) throws CertificateException, FileNotFoundException;

    /**
     * Load the SSL certificate used to secure the peer session connections.
     *
     * @param aliasOfCertificate the URI of the certificate
     *
     * @throws CertificateException If the file is not a valid certificate.
     */
    void setSSLCertificate(String aliasOfCertificate) throws CertificateException;

    /**
     * Force any radio exporters to revert to vanilla RMI
     */
    void forceVanillaRmi(boolean forceVanillaRmi);

    /**
     * Check version
     *
     * @return true if this version of Job Manager is high enough to be compatible
     * with minimumVersionNumber
     */
    boolean checkVersion();

    /**
     * Get version string
     *
     * @return version string
     */
    String getVersionString();

    /**
     * Get version number
     *
     * @return version number
     */
    int getVersionNumber();
}
