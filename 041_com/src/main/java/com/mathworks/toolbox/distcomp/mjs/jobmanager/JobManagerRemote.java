package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.PasswordHandlerRemote;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.queue.QueueListener;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceRemote;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Set;

import net.jini.id.Uuid;

/**
 * The client-side view of the JobManager.
 */
public interface JobManagerRemote extends JobManager,
                                          DistcompServiceRemote,
                                          PasswordHandlerRemote
{
    /**
     * Add a new job to the JobManager, using the provided credentials to
     * start that job.
     *
     * @return The ID assigned to the job.
     */
    Uuid
    createJob(JobInfo info,
              CredentialProviderLocal credentialProvider)
    throws RemoteException, TransferableMJSException;

    /**
     * Add a new parallel job to the JobManager.
     *
     * A MATLAB JOB SCHEDULER PARALLEL JOB is just like a standard singleton
     * job (e.g. a batch job) except that, when a task is being executed,
     * additional information like the number of workers assigned to the job,
     * and the current worker's ID, is made available in the worker's
     * environment.
     *
     * @param info Information about the job to be created.
     * @param credentialProvider Credentials for starting the job.
     *
     * @return The ID assigned to the job.
     */
    Uuid
    createParallelJob(JobInfo info,
                      CredentialProviderLocal credentialProvider)
    throws RemoteException, TransferableMJSException;

    /**
     * Add a new matlabpool job to the JobManager, using the provided
     * credentials to start the job.
     * 
     * A MATLAB JOB SCHEDULER MATLABPOOL JOB is just like a standard parallel
     * job except that  when a task is being executed, we perform
     * a matlabpool open after the job's start itme is executed and a matlabpool
     * close after the job's finish item is executed.
     * 
     * The job matlabpool start item contains a String that needs to be evaluated
     * to open the matlabpool.  The finish item is a no-op.  These items are created 
     * on the client side and saved in the db and then the contained String is 
     * deserialized during a matlabpool open.
     *     
     * @param info Information about the job to be created.
     * @param credentialProvider Credentials for starting the job.
     * 
     * @return The ID assigned to the job.
     */
    Uuid
    createMatlabPoolJob(JobInfo info,
                        CredentialProviderLocal credentialProvider,
                        byte [] startItemData, byte [] finishItemData)
    throws RemoteException, TransferableMJSException;

    /**
     * Add a new concurrent job to the JobManager.
     *
     * A MATLAB JOB SCHEDULER CONCURRENT JOB is just like a standard singleton
     * job (e.g. a batch job) except that, when a task is being executed,
     * additional information like the number of workers assigned to the job,
     * and the current worker's ID, is made available in the worker's
     * environment.
     *
     * @param info Information about the job to be created.
     * @param credentialProvider Credentials for starting the job.
     *
     * @return The ID assigned to the job.
     */
    Uuid
    createConcurrentJob(JobInfo info,
                        CredentialProviderLocal credentialProvider)
    throws RemoteException, TransferableMJSException;
    
    /**
     * This method is used as part of a strategy to determine if the jobmanager
     * can communicate with the client for peermessaging.
     * 
     * The client creates a informative record of the communication information.
     * The jobmanager first tries to create a connection by connecting in the 
     * reverse direction. If the reverse direction connection fails a proxy for the
     * jobmanager is passed to the client and several instances of the call testCommunication
     * are used to determine if the client can connect to the jobmanager. If the
     * connection succeeds, then the jobmanager has determined that the client is
     * reachable.
     * @param communicationTestInfo - Informative Data
     */

    void testCommunicationWithClient(CommTestInfo communicationTestInfo)
    throws RemoteException, TransferableMJSException;
    
    /**
     * Change the credentials to be used for updating the storage.
     */
    void
    updateStorageCredentials(UserIdentity user,
                             CredentialProviderLocal credentialProvider)
    throws RemoteException, TransferableMJSException;

    /**
     * Change the storage which the JobManager is using.
     *
     * @param storageFactory The factory for the new Storage which tasks will
     * be read from/written to.
     */
    void changeStorage(StorageFactory storageFactory)
    throws RemoteException, TransferableMJSException;

    /**
     * Get the full logs for the cluster.
     */
    void
    getClusterLogs(OutputStream outputWriter,
                   CredentialProviderLocal credentialProvider)
    throws RemoteException, TransferableMJSException;

    /**
     * Set the cluster log threshold. Every component in the cluster will use
     * this threshold.
     *
     * @param logLevel Must be one of the values in the LoggerLevel enumeration.
     */
    void
    setClusterLogLevel(int logLevel,
                       CredentialProviderLocal credentialProvider)
    throws RemoteException, TransferableMJSException;

    /**
     * Get the spec used to resolve the cluster log level.
     */
    String getClusterLogSpec()
    throws RemoteException, TransferableMJSException;

    /**
     * Set the cluster log spec. This may be a single word string or the full
     * path to a properties file.
     */
    void setClusterLogSpec(String specifier,
                           CredentialProviderLocal credentialProvider)
    throws RemoteException, TransferableMJSException;

    /**
     * A method that exists purely for checking the credentials.
     */
    void checkCredentialsUserOnly(UserIdentity user,
                                  CredentialProviderLocal credentials)
    throws RemoteException, TransferableMJSException;

    /** Flag whether or not the job manager can be resized.<br>
     *  This would return true if either 
     *  the resizable property is set, or if the jobmanager uses a dataStore.. */
    boolean isResizable() 
        throws RemoteException;

    /** Get the max capacity (maximum number of workers used for scale up) */
    int []getMaxCapacity()
        throws RemoteException, TransferableMJSException;


    /**
     * Get the max number of sinks that will successfully subscribe to this
     * broker.
     *
     * @return -1 for unlimited
     */
    @Deprecated
    int getMaxNumWorkers() throws RemoteException, TransferableMJSException;


    /**
     * Check if the given user exists in the config database or not.
     */
    @Override
    @Deprecated
    boolean
    userExists(UserIdentity user) throws RemoteException, TransferableMJSException;
    /**
     * Unlike userExists above, this override is not deprecated. It declares both RemoteException
     * and TransferableMJSException, so callers must handle failures of the remote call as well as
     * errors raised by the server.
     */
    @Override
    boolean
    userExists2(UserIdentity user) throws RemoteException, TransferableMJSException;

    /**
     * Add a new user to the credentials database, so that new tasks can be
     * executed with that user's credentials.
     */
    @Override
    void
    addNewUser(UserIdentity user,
               CredentialProviderLocal credentials)
    throws RemoteException, TransferableMJSException;

    /**
     * Add a new admin user, so that admin services can be executed with that user's credentials.
     */
    @Override
    void
    addAdminUser(CredentialProviderLocal credentials)
    throws RemoteException, TransferableMJSException;

    /**
     * Change the credentials for an existing user.
     */
    @Override
    void
    changeCredentialsOfExistingUser(UserIdentity user,
                                    CredentialProviderLocal oldCredentials,
                                    CredentialProviderLocal newCredentials)
    throws RemoteException, TransferableMJSException;

    /**
     * Get the UserIdentity of the admin (superuser).
     */
    @Override
    UserIdentity getAdminUserIdentity()
    throws RemoteException, TransferableMJSException;

    /**
     * @return An array of all the jobs which the jobmanager
     * is managing.
     */
    @Override
    JobIDAndMLType[] getJobs()
    throws RemoteException, MJSException;
    
    /**
     * @return An array of arrays, where each array contains the ids of jobs
     * in a single state. The arrays are ordered corresponding to state
     * ie argument {PENDING, FAILED} returns array {array of PENDING job ids, array of FAILED job ids}
     */
    @Override
    JobIDAndMLType[][] getJobs(int[] jobStates)
    throws RemoteException, MJSException;
    
    /**
     * Pause the execution of tasks.
     */
    @Override
    void pauseQueue()
    throws RemoteException, MJSException;

    /**
     * Resume the execution of tasks.
     */
    @Override
    void resumeQueue()
    throws RemoteException, MJSException;

    /**
     * @return The number of idle workers managed by the broker.
     */
    @Override
    int getNumIdleWorkers()
    throws RemoteException, MJSException;

    /**
     * @return The number of busy workers managed by the broker.
     */
    @Override
    int getNumBusyWorkers()
    throws RemoteException, MJSException;

    /**
     * @return This broker's idle pool of workers.
     */
    @Override
    Worker [] getIdleWorkers()
    throws RemoteException, MJSException;

    /**
     * @return This broker's busy pool of workers.
     */
    @Override
    Worker [] getBusyWorkers()
    throws RemoteException, MJSException;

    /**
     * Deprecated. Unlike most methods here, it declares only RemoteException and no MJSException,
     * so callers see only failures of the remote call.
     */
    @Override
    @Deprecated
    WorkerRegistration getWorkerRegistration()
    throws RemoteException;

    /**
     * Method for getting the lookup URL this job manager is registered with.
     * This is most useful when this job manager is running as a service,
     * and has registered with multiple lookup services.
     *
     * @return the LookupURL for this JobManager.
     * @throws RemoteException
     */
    @Override
    String getLookupURL()
    throws RemoteException, MJSException;

    /**
     * Promote the worker to the front of the queue.
     *
     * @param worker ID of the worker to promote.
     */
    @Override
    void promote(Uuid worker)
    throws RemoteException, MJSException;

    /**
     * Demote the worker to the back of the queue.
     *
     * @param worker ID of the worker to demote.
     */
    @Override
    void demote(Uuid worker)
    throws RemoteException, MJSException;

    /**
     * Remove the worker from the broker.
     * The worker will stop and then be removed from the list of known workers.
     *
     * @param workerId the ID of the worker to remove.
     */
    @Override
    @Deprecated
    void removeWorker(Uuid workerId)
    throws RemoteException, MJSException;

    /**
     * Checks whether or not the client should allow its password to be cached
     * in memory (as opposed to e.g. prompting the user each time the password
     * is needed). 
     * <p>
     * We specifically ask the manager whether it will allow this, so that for 
     * example the jobs actually spawned by the manager won't automatically be 
     * allowed to cache the password if the client calls
     * {@link com.mathworks.toolbox.distcomp.mjs.auth.PasswordVaultSet#setAllowCaching(boolean) setAllowCaching(true)}.
     * 
     * @return true iff caching the password in memory is allowed
     */
    @Override
    boolean allowClientPasswordCache() throws RemoteException;

    /**
     * @return true iff MPSLM license confirmation is required.
     */
    @Override
    boolean requireWebLicensing() throws RemoteException;


    /**
     * One entry per idle worker. getWorkerPoolSummary below gives a single aggregate instead,
     * which avoids transferring properties for every node.
     */
    @Override
    WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException;

    /**
     * One entry per busy worker. The idle and busy arrays come from separate remote calls, so a
     * caller combining them makes two round trips.
     */
    @Override
    WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException;

    /**
     * this returns summary properties about the worker pool, instead of the the properties of every node in the pool
     */
    @Override
    WorkerPoolSummary getWorkerPoolSummary() throws RemoteException, MJSException;

    /**
     * @return The operating system platform being run on the cluster.
     */
    @Override
    String getClusterOperatingSystem()
        throws RemoteException, MJSException;

    /**
     * @return The MPI option describing the MPI requirements for using parallel jobs.
     */
    @Override
    MpiOption getMpiOption()
        throws RemoteException, MJSException;

    /**
     * @return All JobManagerQueueInfo checking for the jobs in the specified states
     */
    @Override
    JobManagerQueueInfo getQueueInfo(Set<Integer> includedStates,
                                                Set<Integer> excludedStates)
    throws RemoteException, MJSException;

    /**
     * @return The state of the jobmanager's resizable capacity (max capacity, current capacity, etc)
     */
    @Override
    ResizeInfo getResizeInfo()
        throws RemoteException, MJSException;

    /**
     * Sets the maximum number of workers to be allocated by this pool.
     */
    @Override
    void setMaxCapacity(int[] maxCapacity)
        throws RemoteException, MJSException;
    
    /**
     * Deprecated. The listener is passed across the remote interface, and it should be removed
     * later through removeQueueListener using the same object.
     */
    @Override
    @Deprecated
    void addQueueListener(QueueListener listener)
    throws MJSException, RemoteException;

    /**
     * Deprecated counterpart of addQueueListener. It takes the same listener object that was
     * added.
     */
    @Override
    @Deprecated
    void removeQueueListener(QueueListener listener)
    throws MJSException, RemoteException;

    /**
     * @return The client session info.
     * 
     * The session info includes the lookupURL for the jobmanager,
     * the serialized broker proxy used by the client for accessing the
     * MJSBroker object in the JobManager,
     * and the version of the client communication protocol.
     *
     * The broker proxy object is returned in the form of a byte[] in order
     * to provide connection specific deserialization.
     */
    @Override
    ClientSessionInfo getClientSessionInfo()
        throws RemoteException, MJSException;

    /**
     * Returns the directory of the database file
     * 
     * @return URI of database location if the datastore type is file. Otherwise, null.
     * 
     * @throws RemoteException
     * @throws MJSException
     */
    @Override
    String getDatabaseDirectory() 
        throws RemoteException, MJSException;
    
    /**
     * Registration failures surface as RegistrationAuthority.RegistrationFailedException rather
     * than MJSException. The encryptor travels with the worker and its proxy. The returned info
     * holds its own copy of the proxy map.
     */
    @Override
    public JobManagerRegistrationInfo 
    register(RemoteWorker worker, 
             WorkerProxy proxy,
             CryptoModule.Encryptor encryptor)
             throws RegistrationAuthority.RegistrationFailedException, RemoteException;
    
    /**
     * Declared only on this interface, not overridden, and throws only RemoteException.
     */
    public JobManagerProxy getJobManagerProxy() throws RemoteException;
}
