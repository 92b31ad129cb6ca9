package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.MpiOption;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.concurrent.Future;

import net.jini.id.Uuid;

/**
 * A client local representation of a JobManager.
 * This wraps together the extra methods offered by a JobManager when
 * compared with a ReadOnlyJobManagerClient.
 */
public interface JobManagerClient extends ReadOnlyJobManagerClient {
    /**
     * @return The underlying JobManager object
     */
    JobManagerLocal getJobManager();

    /**
     * The logs arrive through the returned Future. A failure during retrieval surfaces only when
     * the caller calls get on it, not when this method returns.
     */
    Future<?> getClusterLogs(final String filter) throws IOException, MJSException;

    void setClusterLogLevel(final int logLevel) throws RemoteException, MJSException;

    int getClusterLogLevel() throws RemoteException, MJSException;

    /**
     * Unlike most methods here, this declares no checked exception. An implementation that reaches
     * a remote service must handle RemoteException itself. The same holds for getCurrentUser,
     * revokeAuthentication, getCredentialStore, the credential consumer factory methods and
     * getMpiOption.
     */
    Uuid getID();

    Uuid createJob(JobInfo jobInfo) throws RemoteException, MJSException;

    Uuid createParallelJob(JobInfo jobInfo) throws RemoteException, MJSException;

    Uuid createMatlabPoolJob(JobInfo jobInfo, byte[] fConstructorProxy, byte[] fDeserializerProxy) throws RemoteException, MJSException;

    Uuid createConcurrentJob(JobInfo jobInfo) throws RemoteException, MJSException;

    void pauseQueue() throws RemoteException, MJSException;

    void resumeQueue() throws RemoteException, MJSException;

    Worker[] getIdleWorkers() throws RemoteException, MJSException;

    Worker[] getBusyWorkers() throws RemoteException, MJSException;

    WorkerRegistration getWorkerRegistration() throws RemoteException, MJSException;
    
    int getSecurityLevel() throws RemoteException;

    /**
     * promote, demote and removeWorker identify the worker by its Uuid, not by a Worker object.
     */
    void promote(Uuid workerUuid) throws RemoteException, MJSException;

    void demote(Uuid workerUuid) throws RemoteException, MJSException;

    void removeWorker(Uuid workerUuid) throws RemoteException, MJSException;

    boolean allowClientPasswordCache() throws RemoteException, MJSException;
    
    String[] getAllHostAddresses() throws RemoteException;

    /**
     * @return The state of the JobManager instance.
     * @throws RemoteException
     */
    int getState() throws RemoteException;

    /**
     * @return The service information of the JobManager.
     * @throws RemoteException
     */
    DistcompServiceInfo getServiceInfo() throws RemoteException, MJSException;

    NodeInfo getNodeInfo() throws RemoteException, MJSException;

    /**
     * Prepares the client proxy for shutdown.
     * @exception RemoteException
     * @exception MJSException
     */
    void prepareForShutdown() throws RemoteException, MJSException;

    /**
     * This is a plain query answered by the implementation and declares only RemoteException.
     */
    boolean workerProxiesPoolConnections() throws RemoteException;

    void attachToListenableObject(ClientWorkUnitAccess clientWorkUnitAccess,
                                  Uuid[] uuids) throws RemoteException, MJSException;

    /**
     * This declares IOException, not only RemoteException, so failures other than remote calls can
     * escape to the caller.
     */
    ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException,
        MJSException;

    void detachFromListenableObject(ClientWorkUnitAccess clientWorkUnitAccess,
                                    Uuid[] uuids) throws RemoteException, MJSException;

    /**
     * Add an event adaptor to be informed of remote events from this
     * client.
     * 
     * @param eventAdaptor a MatlabEventAdaptor, not null.
     * @throws MJSException
     */
    void addEventAdaptor(MatlabEventAdaptor eventAdaptor) throws MJSException;

    /**
     * Counterpart of addEventAdaptor. It declares no checked exception, so removal cannot report
     * failure to the caller.
     */
    void removeEventAdaptor(MatlabEventAdaptor eventAdaptor);
    /**
     * Get the information needed to connect to the messaging layer through a
     * socket immediately.
     * 
     * @return serverSocketConnectInfo
     */
    ServerSocketConnectInfo getBrokerServerSocketConnectInfo();
    
    /**
     * Get a template that can be used to create information for a
     * socket for this client.
     * 
     * @return serverSocketAcceptInfo
     */
    ServerSocketAcceptInfo getWorkerAcceptInfoTemplate();


    /**
     * This takes a UserIdentity. The inherited updateStorageCredentials takes UserCredentials.
     */
    void changeCredentialsOfExistingUser(UserIdentity updatedCredentials)
        throws MJSException, RemoteException;

    void addAdminUser(SignatureModule.Signer userSigner) throws MJSException, RemoteException;

    /**
     * This replaces the storage through a factory rather than a storage instance.
     */
    void changeStorage(StorageFactory newStorageFactory) throws MJSException,
        RemoteException;

    /**
     * This is re-declared without a throws clause. ReadOnlyJobManagerClient's dispose declares
     * RemoteException and MJSException. Callers through this interface need not catch them, and
     * implementations may not throw them.
     */
    @Override
    void dispose();

    UserIdentity promptForIdentity(String cachedIdentityFilePath) throws MJSException, RemoteException;

    /**
     * setCurrentUser, getCurrentUser and revokeAuthentication all work on the same UserIdentity
     * type.
     */
    void setCurrentUser(UserIdentity credentials) throws MJSException, RemoteException;

    UserIdentity getCurrentUser();

    void revokeAuthentication(UserIdentity identity);

    CredentialStore<AuthenticationToken> getCredentialStore();

    void setCredentialConsumerFactory(CredentialConsumerFactory credentialConsumerFactory);

    CredentialConsumerFactory getCredentialConsumerFactory();

    /**
     * The memento is typed Object. The compiler cannot check that a value given to
     * restoreFromMemento came from createMemento.
     */
    Object createMemento();

    void restoreFromMemento(Object memento);

    /**
     * @return A string describing the client + job manager.
     */
    @Override
    String toString();

    ClientJobAccess getJobAccess() throws RemoteException, MJSException;

    ClientTaskAccess getTaskAccess() throws RemoteException, MJSException;

    ClientSimultaneousTasksJobAccess getSimultaneousTasksJobAccess() throws RemoteException, MJSException;

    MpiOption getMpiOption();
}
