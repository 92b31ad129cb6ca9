/*
 * Declares the client view of a job manager: listing and creating jobs, querying and managing
 * workers, cluster logs, user identity and authentication, event listening, and saving and
 * restoring client state. The job creation calls return Uuids. Batched work on jobs and tasks goes
 * through the ClientJobAccess, ClientTaskAccess and ClientSimultaneousTasksJobAccess objects
 * handed out at the end. Most calls declare CallableExecutionException. promptForIdentity and
 * setCurrentUser declare MJSException and RemoteException instead, and accessors such as getID,
 * getCurrentUser and getCredentialStore declare no checked exceptions.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.MpiOption;
import com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Interface that provides client access to JobManager.
 */
public interface JobManagerClient {

     JobIDAndMLType[] getJobs()
     throws CallableExecutionException;

     /**
      * The no-argument form returns a flat array, while passing several state codes returns a
      * two-dimensional array.
      */
     JobIDAndMLType[][] getJobs(int[] states)
     throws CallableExecutionException;

     String getName()
     throws CallableExecutionException;

     boolean requireWebLicensing()
     throws CallableExecutionException;

     /**
      * Takes UserCredentials, a different type from the UserIdentity used by the user management
      * calls.
      */
     void updateStorageCredentials(UserCredentials credentials)
     throws CallableExecutionException;

     /**
      * Counts come back as ints. The idle and busy property getters return WorkerProperties, and
      * getIdleWorkers and getBusyWorkers return Worker objects.
      */
     int getNumIdleWorkers()
     throws CallableExecutionException;

     int getNumBusyWorkers()
     throws CallableExecutionException;

     WorkerProperties[] getIdleWorkerProperties()
     throws CallableExecutionException;

     WorkerProperties[] getBusyWorkerProperties()
     throws CallableExecutionException;

     WorkerPoolSummary getWorkerPoolSummary()
     throws CallableExecutionException;

     String getClusterOperatingSystem()
     throws CallableExecutionException;

     String getLookupURL()
     throws CallableExecutionException;

     String getHostName()
     throws CallableExecutionException;

     String getComputerMLType()
     throws CallableExecutionException;

     String getClusterMatlabRoot()
     throws CallableExecutionException;

     boolean isUsingSecureCommunication()
     throws CallableExecutionException;

     boolean requireClientCertificate()
     throws CallableExecutionException;

     JobManagerLocal getJobManager();

    /**
     * @param fileName location in which to store the retrieved cluster logs
     */
    void getClusterLogs(String fileName) throws IOException, CallableExecutionException;

    /**
     * Sets the level of logging at which messages will be sent to the cluster logs
     */
    void setClusterLogLevel(int logLevel) throws CallableExecutionException;

    /**
     * Gets the level of logging at which messages will be sent to the cluster logs
     */
    int getClusterLogLevel() throws CallableExecutionException;

    /**
     * The log specification is a String, separate from the int level handled by setClusterLogLevel
     * and getClusterLogLevel.
     */
    void setClusterLogSpec(String dcsLogSpecification) throws CallableExecutionException;

    String getClusterLogSpec() throws CallableExecutionException;

    Uuid getID();

    /**
     * All four creation calls take a JobInfo and return a Uuid; createMatlabPoolJob also takes two
     * byte arrays.
     */
    Uuid createJob(final JobInfo info)
    throws CallableExecutionException;

    Uuid createParallelJob(final JobInfo info)
    throws CallableExecutionException;

    Uuid createMatlabPoolJob(
                               final JobInfo info,
                               final byte[] serializedUserSuppliedFirstTask,
                               final byte[] reservedQueue) throws CallableExecutionException;

    Uuid createConcurrentJob(final JobInfo info)
    throws CallableExecutionException;

    void pauseQueue()
    throws CallableExecutionException;

    void resumeQueue()
    throws CallableExecutionException;

    Worker[] getIdleWorkers()
    throws CallableExecutionException;

    Worker[] getBusyWorkers()
    throws CallableExecutionException;

    int getSecurityLevel()
    throws CallableExecutionException;

    /**
     * promote, demote and removeWorker each take a single worker Uuid rather than an array.
     */
    void promote(final Uuid workerID)
    throws CallableExecutionException;

    void demote(final Uuid workerID)
    throws CallableExecutionException;

    void removeWorker(final Uuid workerID)
    throws CallableExecutionException;

    boolean allowClientPasswordCache()
    throws CallableExecutionException;

    String[] getAllHostAddresses()
    throws CallableExecutionException;

    int getState()
    throws CallableExecutionException;

    DistcompServiceInfo getServiceInfo()
    throws CallableExecutionException;

    NodeInfo getNodeInfo()
    throws CallableExecutionException;

    void prepareForShutdown()
    throws CallableExecutionException;

    boolean workerProxiesPoolConnections()
    throws CallableExecutionException;

    /**
     * attachToListenableObject and detachFromListenableObject take the same three arguments: an
     * access object, its target IDs and event types. A detach can therefore name exactly what an
     * earlier attach named.
     */
    void attachToListenableObject(
                                    final ClientWorkUnitAccess target,
                                    final Uuid[] targetIDs,
                                    final EventType[] eventTypes) throws CallableExecutionException;

    ListenerInfo[] createListenerInfoArrayForAllStateEvents()
    throws CallableExecutionException;

    void detachFromListenableObject(
                                      final ClientWorkUnitAccess target,
                                      final Uuid[] targetIDs,
                                      final EventType[] eventTypes) throws CallableExecutionException;

    /**
     * addEventAdaptor declares CallableExecutionException, while its counterpart
     * removeEventAdaptor declares no checked exception.
     */
    void addEventAdaptor(final MatlabEventAdaptor sink)
    throws CallableExecutionException;

    void removeEventAdaptor(final MatlabEventAdaptor sink);

    ServerSocketConnectInfo getBrokerServerSocketConnectInfo();

    ServerSocketAcceptInfo getWorkerAcceptInfoTemplate();

    /**
     * userExists, addNewUser and changeCredentialsOfExistingUser all take a UserIdentity, while
     * addAdminUser takes a SignatureModule.Signer instead.
     */
    boolean userExists(final UserIdentity userIdentity)
    throws CallableExecutionException;

    void addNewUser(final UserIdentity userIdentity)
    throws CallableExecutionException;

    void changeCredentialsOfExistingUser(final UserIdentity userIdentity)
    throws CallableExecutionException;

    UserIdentity getAdminUser()
    throws CallableExecutionException;

    void addAdminUser(final SignatureModule.Signer signer)
    throws CallableExecutionException;

    void changeStorage(final StorageFactory newStorageFactory)
    throws CallableExecutionException;

    boolean isResizable()
    throws CallableExecutionException;

    /**
     * Capacity is an int array in both directions, so setMaxCapacity accepts the same shape
     * getMaxCapacity returns.
     */
    int[] getMaxCapacity()
    throws CallableExecutionException;

    void setMaxCapacity(final int[] maxCapacity)
    throws CallableExecutionException;

    void dispose()
    throws CallableExecutionException;

    /**
     * Returns a UserIdentity for a host address, the same type that setCurrentUser accepts and
     * getCurrentUser and revokeAuthentication work with.
     */
    UserIdentity promptForIdentity(final String hostAddress)
    throws MJSException, RemoteException;

    void setCurrentUser(final UserIdentity userIdentity)
    throws MJSException, RemoteException;

    UserIdentity getCurrentUser();

    void revokeAuthentication(final UserIdentity userIdentity);

    CredentialStore<AuthenticationToken> getCredentialStore();

    void setCredentialConsumerFactory(final CredentialConsumerFactory consumerFactory);

    CredentialConsumerFactory getCredentialConsumerFactory();

    /**
     * The memento is typed only as Object, so this interface does not fix what it holds;
     * restoreFromMemento takes one back.
     */
    Object createMemento();

    void restoreFromMemento(final Object memento);

    @Override
    String toString();

    /**
     * Each of the three access getters returns a batched access object whose calls take Uuid
     * arrays, such as IDs returned by the create calls.
     */
    ClientJobAccess getJobAccess()
    throws CallableExecutionException;

    ClientTaskAccess getTaskAccess()
    throws CallableExecutionException;

    ClientSimultaneousTasksJobAccess getSimultaneousTasksJobAccess()
    throws CallableExecutionException;
    
    /**
     * Declares no checked exception, unlike the three access getters above it.
     */
    MpiOption getMpiOption();
}
