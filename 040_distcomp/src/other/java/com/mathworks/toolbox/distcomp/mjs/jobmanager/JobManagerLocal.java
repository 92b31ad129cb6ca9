/*
 * Declares the in-process side of a job manager service. It joins the JobManager,
 * DistcompServiceLocal and Identifiable contracts and adds operations reached only through this
 * interface. The methods cover creating jobs of four kinds under an AuthorisationContext, handing
 * out access objects for jobs, tasks and data, and managing cluster logs, users and credentials.
 * They also cover attaching event listeners and adaptors, running communication self-tests, and
 * configuring SSL certificates and transport. Job creation, log changes and user changes take an
 * AuthorisationContext, while readers such as getClusterLogLevel and getClusterLogSpec take none.
 */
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

public interface JobManagerLocal extends JobManager, DistcompServiceLocal, Identifiable {
    /**
     * Fails with DistcompProxy.DeserializeProxyException rather than RemoteException; it is the
     * only method here that declares that exception.
     */
    JobManagerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException;

    Uuid createJob(AuthorisationContext context, JobInfo jobInfo) throws RemoteException, MJSException;

    Uuid createParallelJob(AuthorisationContext context, JobInfo jobInfo) throws RemoteException, MJSException;

    /**
     * Unlike the other three creation methods, this one takes two byte arrays beside the JobInfo.
     * Each creation method returns the new job's Uuid.
     */
    Uuid createMatlabPoolJob(AuthorisationContext context, JobInfo jobInfo, byte[] firstData, byte[] secondData) throws RemoteException, MJSException;

    Uuid createConcurrentJob(AuthorisationContext context, JobInfo jobInfo) throws RemoteException, MJSException;

    /**
     * The four getters here return the local access types that setAccessProxies accepts, except
     * for data: setAccessProxies takes a DataAccessProxy while getDataAccess returns
     * DataAccessLocal.
     */
    JobAccessLocal getJobAccess() throws RemoteException, MJSException;

    SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess() throws RemoteException, MJSException;

    TaskAccessLocal getTaskAccess() throws RemoteException, MJSException;

    DataAccessLocal getDataAccess() throws RemoteException, MJSException;

    /**
     * Writes the logs into the caller's OutputStream instead of returning them, and needs an
     * AuthorisationContext even though it only reads.
     */
    void getClusterLogs(AuthorisationContext context, OutputStream outputStream) throws RemoteException, MJSException;

    void setClusterLogLevel(AuthorisationContext context, int logLevel) throws MJSException, RemoteException;

    int getClusterLogLevel() throws MJSException, RemoteException;

    void setClusterLogSpec(AuthorisationContext context, String logSpec) throws MJSException, RemoteException;

    String getClusterLogSpec() throws MJSException, RemoteException;

    @Deprecated
    boolean userExists(UserIdentity userIdentity) throws RemoteException, MJSException;

    boolean userExists2(UserIdentity userIdentity) throws RemoteException, MJSException;

    void addNewUser(AuthorisationContext context, UserIdentity userIdentity) throws RemoteException, MJSException;

    UserIdentity getAdminUser() throws RemoteException, MJSException;

    void addAdminUser(AuthorisationContext context, SignatureModule.Signer signer) throws RemoteException, MJSException;

    void checkCredentialsUserOnly(AuthorisationContext context, UserIdentity userIdentity) throws RemoteException, MJSException;

    void changeCredentialsOfExistingUser(AuthorisationContext context, UserIdentity userIdentity) throws RemoteException, MJSException;

    void updateStorageCredentials(UserCredentials credentials) throws RemoteException, MJSException;

    void changeStorage(StorageFactory storageFactory) throws RemoteException, MJSException;

    /**
     * Attaching and detaching take matching arguments: an access object, the ids to watch and the
     * event types, given as parallel arrays.
     */
    void attachToListenableObject(DistcompListenableAccess access, Uuid[] ids, EventType[] eventTypes) throws RemoteException, MJSException;

    /**
     * Declares IOException, which covers RemoteException as a subclass as well as other I/O
     * failures. The neighbouring listener methods declare only RemoteException.
     */
    ListenerInfo[] createListenerInfoArrayForAllStateEvents() throws IOException, MJSException;

    void detachFromListenableObject(DistcompListenableAccess access, Uuid[] ids, EventType[] eventTypes) throws RemoteException, MJSException;

    /**
     * addEventAdaptor can throw MJSException, while removeEventAdaptor declares no checked
     * exception, so removal needs no try block.
     */
    void addEventAdaptor(MatlabEventAdaptor adaptor) throws MJSException;

    void removeEventAdaptor(MatlabEventAdaptor adaptor);

    ServerSocketConnectInfo getBrokerServerSocketConnectInfo();

    ServerSocketAcceptInfo getWorkerAcceptInfoTemplate();

    boolean workerProxiesPoolConnections();

    void registerWithPeerSessionFactory();

    void dispose();

    void testCommunicationWithWorker(WorkerLocal worker) throws RemoteException, MJSException;

    TestResult testCommunication();

    TestResult testPeerSession();

    void testCommunicationWithClient(CommTestInfo commTestInfo) throws RemoteException, MJSException;

    void testTwoWayDataStoreCommunication() throws RemoteException, MJSException;

    /**
     * Declares only RemoteException, not MJSException, unlike most remote-facing methods here.
     */
    CredentialProviderImpl<AuthenticationToken> getJobManagerProxyCredentialProvider() throws RemoteException;

    void setAccessProxies(JobAccessLocal jobAccess, SimultaneousTasksJobAccessLocal simultaneousTasksJobAccess, TaskAccessLocal taskAccess, DataAccessProxy dataAccess);

    RemoteAuthorisationModule getRemoteAuth();

    String getSessionID();

    ExporterFactory getCredentialProviderExporterFactory();

    long getDataStoreMinLimit();

    void addShutdownHookForCurrentMCR();

    boolean isResizable() throws RemoteException;

    int[] getMaxCapacity() throws RemoteException, MJSException;

    @Override
    void setMaxCapacity(int[] maxCapacity) throws RemoteException, MJSException;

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

    boolean requireClientCertificate();

    @Override
    String getLookupURL();

    void setLookupURL(String lookupURL);

    @Override
    boolean requireWebLicensing();

    @Override
    String getMatlabRoot();

    @Override
    MpiOption getMpiOption();

    String getSSLCertificateAlias();

    /**
     * Of the three overloads, the File and String forms declare CertificateException, and the File
     * form also FileNotFoundException, so those two can fail on bad input. The Certificate form
     * declares no checked exception.
     */
    void setSSLCertificate(Certificate certificate);

    void setSSLCertificate(File certificateFile) throws CertificateException, FileNotFoundException;

    void setSSLCertificate(String certificate) throws CertificateException;

    void forceVanillaRmi(boolean force);

    void addPeerSessionProfileListener(SessionProfilingListener listener);

    void removePeerSessionProfileListener(SessionProfilingListener listener);
}
