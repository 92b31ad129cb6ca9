/*
 * Forwards every client call to a single JobManagerLocal, handing it a
 * JobManagerAuthorisationContext on the calls that need user identity: creating jobs, reading
 * cluster logs, setting the log level, changing credentials and adding an admin user. Queue,
 * worker, listener and settings calls go straight through without the context. The job, task and
 * simultaneous-tasks access objects it returns wrap the job manager's local access together with
 * this same context. Identity, credential-store and memento methods are handled by the context
 * rather than the job manager. createNewClient pairs another job manager with a context derived
 * from this one, and equality and hashing depend on the job manager alone.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerAuthorisationContext;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.util.concurrent.CancellingExecutor;
import com.mathworks.toolbox.distcomp.util.concurrent.FileOutputStreamUsingTask;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.jini.id.Uuid;

/**
 * JobManagerClient that forwards calls to a JobManagerLocal, passing its
 * authorisation context to the calls that need one.
 *
 * createNewClient builds a new ProxiedJobManagerClient for another JobManagerLocal
 * with an authorisation context derived from this one.
 */
public final class ProxiedJobManagerClient implements JobManagerClient
{

    /**
     * Target of every forwarded call, and the only field that equals and hashCode look at.
     */
    private final JobManagerLocal fJobManager;
    /**
     * Final and shared: this same object is passed to every access wrapper this client returns and
     * to the job manager on authorised calls.
     */
    private final JobManagerAuthorisationContext fAuthorisationContext;

    /**
     * Builds the context with the default credential consumer factory and without an explicit
     * token store, unlike the three-argument constructor.
     */
    public ProxiedJobManagerClient(JobManagerLocal jobManager)
    {
        JobManagerLocal local = jobManager;

        fJobManager = local;

        CredentialConsumerFactory factory = CredentialConsumerFactory.getDefault();
        fAuthorisationContext = new JobManagerAuthorisationContext(fJobManager, factory);
    }

    /**
     * Constructor
     * @param jobManager is the JobManager calls are forwarded to
     * @param factory for creating credential consumers for gathering user credentials
     * @param tokenStore to store authentication tokens
     */
    public ProxiedJobManagerClient(JobManagerLocal jobManager, CredentialConsumerFactory factory, CredentialStore<AuthenticationToken> tokenStore)
    {
        fJobManager = jobManager;
        // The caller's factory and token store go into the context, so prompting and token storage
        // can be replaced, for example in tests or non-interactive use.
        fAuthorisationContext = new JobManagerAuthorisationContext(fJobManager, factory, tokenStore);
    }

    /**
     * Used only by createNewClient, which supplies an already derived context instead of building
     * one from a factory.
     */
    private ProxiedJobManagerClient(JobManagerLocal jobManager, JobManagerAuthorisationContext authorisationContext)
    {
        fJobManager = jobManager;
        fAuthorisationContext = authorisationContext;
    }

    public JobManagerClient createNewClient(JobManagerLocal jobManager)
    {
        JobManagerLocal local = jobManager;

        // The context comes from this client's context through createNew, not from a credential
        // factory as in the public constructors.
        JobManagerAuthorisationContext authorisationContext = fAuthorisationContext.createNew(local);

        return new ProxiedJobManagerClient(local, authorisationContext);
    }

    @Override
    public JobManagerLocal getJobManager()
    {
        return fJobManager;
    }

    @Override
    public Future<?> getClusterLogs(String destinationFilename) throws IOException, MJSException
    {
        // Daemon threads keep a pending log download from holding the JVM open. Each thread name
        // starts with this class's simple name followed by " getClusterLogs-".
        NamedThreadFactory daemonFactory = NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " getClusterLogs-", Log.LOG);
        // One core and one maximum thread with a one-second keep-alive and an unbounded queue;
        // only one task is ever submitted to it.
        ExecutorService getLogsExecutor = new CancellingExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), daemonFactory);

        File logsFile = new File(destinationFilename);
        // The file is opened on the caller's thread, so a bad path throws an IOException from this
        // method instead of failing later inside the Future.
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(logsFile));

        // The task is given both the stream and the file so that it can close the stream and
        // remove the file itself.
        Future<?> retVal = getLogsExecutor.submit(new FileOutputStreamUsingTask<Object>(os, logsFile)
        {

            @Override
            public Object call() throws IOException, MJSException
            {
                // Set only after getClusterLogs returns normally, so any exception, including a
                // cancelled prompt, leaves it false.
                boolean success = false;
                try
                {
                    // The context is passed so the job manager can gather credentials, which may
                    // mean prompting the user, before it writes the logs into the buffered stream.
                    fJobManager.getClusterLogs(fAuthorisationContext, getOutputStream());
                    success = true;
                }
                catch(NoCredentialsEnteredException e)
                {
                    // The user cancelled the credentials prompt; finish without an error.
                }
                finally
                {
                    // Closing in finally flushes the buffer and releases the file on every path,
                    // including when an exception is propagating.
                    getOutputStream().close();
                    if (!success)
                    {
                        // Removes a partial or empty file after failure or cancellation; the
                        // result of delete is not checked.
                        getFile().delete();
                    }
                }

                return null;
            }
        });

        // Shutdown still runs the task already submitted; it only stops new submissions and lets
        // the single thread end afterwards.
        getLogsExecutor.shutdown();

        // The caller waits on this Future. It completes with null both on success and when
        // credentials were not entered, and exceptions thrown by call appear as an
        // ExecutionException from get.
        return retVal;
    }

    @Override
    public void setClusterLogLevel(int level) throws RemoteException, MJSException
    {
        // Negative levels are ignored
        if(level >= 0)
        {
            // The level is checked first, so for example a level of -1 returns without contacting
            // the job manager at all.
            fJobManager.setClusterLogLevel(fAuthorisationContext, level);
        }
    }

    @Override
    public int getClusterLogLevel() throws RemoteException, MJSException
    {
        // Reading the log level is forwarded without the authorisation context, unlike setting it.
        return fJobManager.getClusterLogLevel();
    }

    @Override
    public Uuid getID()
    {
        return fJobManager.getID();
    }

    /* Job manipulation */

    @Override
    public Uuid createJob(JobInfo jobInfo) throws RemoteException, MJSException
    {
        // Each of the four create methods sends the context along with the JobInfo; none of them
        // changes the arguments.
        return fJobManager.createJob(fAuthorisationContext, jobInfo);
    }

    @Override
    public Uuid createParallelJob(JobInfo jobInfo) throws RemoteException, MJSException
    {
        return fJobManager.createParallelJob(fAuthorisationContext, jobInfo);
    }

    @Override
    public Uuid createMatlabPoolJob(JobInfo jobInfo, byte[] pathList, byte[] productList) throws RemoteException, MJSException
    {
        return fJobManager.createMatlabPoolJob(fAuthorisationContext, jobInfo, pathList, productList);
    }

    @Override
    public Uuid createConcurrentJob(final JobInfo jobInfo) throws RemoteException, MJSException
    {
        return fJobManager.createConcurrentJob(fAuthorisationContext, jobInfo);
    }

    @Override
    public JobIDAndMLType[] getJobs() throws RemoteException, StorageException
    {
        // don't filter the jobs on this version of getJobs
        return fJobManager.getJobs();
    }

    @Override
    public JobIDAndMLType[][] getJobs(int[] stateMasks) throws RemoteException, StorageException
    {
        // Forwarded unchanged, with no context and no check of the mask array.
        return fJobManager.getJobs(stateMasks);
    }

    @Override
    public void pauseQueue() throws RemoteException, MJSException
    {
        // Pausing and resuming the queue are logged at fine level and forwarded without the
        // authorisation context.
        Logger.LOGGER.fine("Pausing the queue from JobManager Client (pauseQueue)");
        fJobManager.pauseQueue();
    }

    @Override
    public void resumeQueue() throws RemoteException, MJSException
    {
        Logger.LOGGER.fine("Resuming the queue from JobManager Client(resumeQueue)");
        fJobManager.resumeQueue();
    }

    @Override
    public ClientJobAccess getJobAccess() throws RemoteException, MJSException
    {
        // A new wrapper is built on every call around the job manager's local access and this
        // client's context.
        return new ProxiedClientJobAccess(fJobManager.getJobAccess(), fAuthorisationContext);
    }

    @Override
    public ClientSimultaneousTasksJobAccess getSimultaneousTasksJobAccess() throws RemoteException, MJSException
    {
        return new ProxiedClientSimultaneousTasksJobAccess(fJobManager.getSimultaneousTasksJobAccess(), fAuthorisationContext);
    }

    @Override
    public ClientTaskAccess getTaskAccess() throws RemoteException, MJSException
    {
        return new ProxiedClientTaskAccess(fJobManager.getTaskAccess(), fAuthorisationContext);
    }

    @Override
    public ReadOnlyClientJobAccess getReadOnlyJobAccess() throws RemoteException, MJSException
    {
        // The full-access wrapper is returned as the read-only type, which compiles because
        // ClientJobAccess extends ReadOnlyClientJobAccess; the same holds for the two methods
        // below.
        return this.getJobAccess();
    }

    @Override
    public ReadOnlyClientTaskAccess getReadOnlyTaskAccess() throws RemoteException, MJSException
    {
        return this.getTaskAccess();
    }

    @Override
    public ReadOnlyClientSimultaneousTasksJobAccess getReadOnlySimultaneousTasksJobAccess() throws RemoteException, MJSException
    {
        return this.getSimultaneousTasksJobAccess();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumIdleWorkers() throws RemoteException
    {
        // This and the following worker, registration and lookup queries are plain pass-throughs
        // without the context.
        return fJobManager.getNumIdleWorkers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumBusyWorkers() throws RemoteException
    {
        return fJobManager.getNumBusyWorkers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Worker[] getIdleWorkers() throws RemoteException
    {
        return fJobManager.getIdleWorkers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Worker[] getBusyWorkers() throws RemoteException
    {
        return fJobManager.getBusyWorkers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException
    {
        return fJobManager.getIdleWorkerProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException
    {
        return fJobManager.getBusyWorkerProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkerRegistration getWorkerRegistration() throws RemoteException
    {
        return fJobManager.getWorkerRegistration();
    }

    @Override
    public String getLookupURL() throws RemoteException
    {
        return fJobManager.getLookupURL();
    }

    /* Settings etc. */

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSecurityLevel() throws RemoteException
    {
        return fJobManager.getSecurityLevel();
    }

    @Override
    public void promote(Uuid jobID) throws RemoteException, MJSException
    {
        // Promote, demote and removeWorker pass only the ID, with no authorisation context.
        fJobManager.promote(jobID);
    }

    @Override
    public void demote(Uuid jobID) throws RemoteException, MJSException
    {
        fJobManager.demote(jobID);
    }

    @Override
    public void removeWorker(Uuid workerID) throws RemoteException, MJSException
    {
        fJobManager.removeWorker(workerID);
    }

    @Override
    public boolean allowClientPasswordCache() throws RemoteException
    {
        return fJobManager.allowClientPasswordCache();
    }

    @Override
    public String[] getAllHostAddresses() throws RemoteException
    {
        return fJobManager.getAllHostAddresses();
    }

    @Override
    public String getHostName() throws RemoteException
    {
        return fJobManager.getHostName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() throws RemoteException
    {
        return fJobManager.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getComputerMLType() throws RemoteException
    {
        return fJobManager.getComputerMLType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClusterMatlabRoot() throws RemoteException
    {
        // The interface method name differs from the job manager method it calls:
        // getClusterMatlabRoot forwards to getMatlabRoot.
        return fJobManager.getMatlabRoot();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getState() throws RemoteException
    {
        return fJobManager.getState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DistcompServiceInfo getServiceInfo() throws RemoteException, StorageException
    {
        return fJobManager.getServiceInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeInfo getNodeInfo() throws RemoteException
    {
        return fJobManager.getNodeInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareForShutdown() throws RemoteException
    {
        fJobManager.prepareForShutdown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUsingSecureCommunication() throws RemoteException
    {
        return fJobManager.isUsingSecureCommunication();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean workerProxiesPoolConnections() throws RemoteException
    {
        return fJobManager.workerProxiesPoolConnections();
    }

    /* Client proxy interface. */

    @Override
    public void attachToListenableObject(ClientWorkUnitAccess obj, Uuid[] theObjectIDs) throws RemoteException, MJSException
    {
        // The client-side access is unwrapped with getAccessLocal before forwarding, so obj must
        // not be null.
        fJobManager.attachToListenableObject(obj.getAccessLocal(), theObjectIDs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException, MJSException
    {
        return fJobManager.createListenerInfoArrayForAllEvents();
    }

    @Override
    public void detachFromListenableObject(ClientWorkUnitAccess obj, Uuid[] theObjectIDs) throws RemoteException, MJSException
    {
        ClientWorkUnitAccess access = obj;
        // Mirrors attach: the same unwrapping is done before detaching.
        fJobManager.detachFromListenableObject(access.getAccessLocal(), theObjectIDs);
    }

    /* UDD handling. */

    @Override
    public void addEventAdaptor(MatlabEventAdaptor adaptor) throws MJSException
    {
        // Event adaptors are registered and removed directly on the job manager.
        fJobManager.addEventAdaptor(adaptor);
    }

    @Override
    public void removeEventAdaptor(MatlabEventAdaptor adaptor)
    {
        fJobManager.removeEventAdaptor(adaptor);
    }

    /* PMODE */

    @Override
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo()
    {
        return fJobManager.getBrokerServerSocketConnectInfo();
    }

    @Override
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate()
    {
        return fJobManager.getWorkerAcceptInfoTemplate();
    }

    @Override
    public void changeCredentialsOfExistingUser(UserIdentity userIdentity) throws MJSException, RemoteException
    {
        // Credential changes and admin-user creation both send the context, like the create calls.
        fJobManager.changeCredentialsOfExistingUser(fAuthorisationContext, userIdentity);
    }

    @Override
    public void addAdminUser(SignatureModule.Signer signer) throws MJSException, RemoteException
    {
        fJobManager.addAdminUser(fAuthorisationContext, signer);
    }

    @Override
    public boolean requireWebLicensing() throws RemoteException
    {
        return fJobManager.requireWebLicensing();
    }

    @Override
    public void dispose()
    {
        // Only the job manager is disposed; the authorisation context is not touched here.
        fJobManager.dispose();
    }

    /* Authorisation context delegation */

    @Override
    public UserIdentity promptForIdentity(String user) throws MJSException, RemoteException
    {
        // These identity calls go to the context alone. The context may contact the job manager
        // itself, since it was built with it.
        return fAuthorisationContext.promptForIdentity(user);
    }

    @Override
    public void setCurrentUser(UserIdentity newUser) throws MJSException, RemoteException
    {
        fAuthorisationContext.setCurrentUser(newUser); 
    }

    @Override
    public UserIdentity getCurrentUser()
    {
        return fAuthorisationContext.getCurrentUser();
    }

    @Override
    public void revokeAuthentication(UserIdentity user)
    {
        fAuthorisationContext.revokeAuthentication(user);
    }

    @Override
    public void updateStorageCredentials(UserCredentials currentCredentials) throws MJSException, RemoteException
    {
        // The credentials are passed explicitly, and the context is not involved.
        fJobManager.updateStorageCredentials(currentCredentials);
    }

    @Override
    public CredentialStore<AuthenticationToken> getCredentialStore()
    {
        return fAuthorisationContext.getCredentialStore();
    }

    @Override
    public void setCredentialConsumerFactory(CredentialConsumerFactory factory)
    {
        fAuthorisationContext.setCredentialConsumerFactory(factory);
    }

    @Override
    public CredentialConsumerFactory getCredentialConsumerFactory()
    {
        return fAuthorisationContext.getCredentialConsumerFactory();
    }

    @Override
    public Object createMemento()
    {
        // The memento comes from the context and is opaque here; restoreFromMemento hands back
        // whatever object it is given.
        return fAuthorisationContext.createMemento();
    }

    @Override
    public void restoreFromMemento(Object memento)
    {
        fAuthorisationContext.restoreFromMemento(memento);
    }

    @Override
    public String toString()
    {
        return "ProxiedJobManagerClient{" + "fJobManager=" + fJobManager + ", fAuthorisationContext=" + fAuthorisationContext + '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ProxiedJobManagerClient that = (ProxiedJobManagerClient)o;

        // Only the job manager is compared, so two clients for the same job manager with different
        // contexts are equal. This matches hashCode below and needs a non-null fJobManager.
        if (!fJobManager.equals(that.fJobManager))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return fJobManager.hashCode();
    }
}
