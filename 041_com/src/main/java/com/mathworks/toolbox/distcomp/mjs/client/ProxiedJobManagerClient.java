/*
 * Wraps a local job manager so that most client operations run through InterruptibleUtils.execute
 * as a Callable, with failures reported as CallableExecutionException. Operations that create
 * jobs, change cluster logging, manage users or fetch cluster logs also pass the authorisation
 * context held by this client as their first argument. Identity, credential-store, factory and
 * memento calls go straight to that context without the executor. A few read-only or adaptor calls
 * go directly to the job manager. Equality and hash code depend only on the wrapped job manager,
 * so two clients with different contexts over the same job manager compare equal.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerAuthorisationContext;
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
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;
import com.mathworks.toolbox.distcomp.util.InterruptibleUtils;
import com.mathworks.toolbox.distcomp.util.concurrent.CancellableTaskUsingFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.concurrent.Callable;

import net.jini.id.Uuid;

/**
 * An implementation of {@link JobManagerClient} that forwards calls to a
 * local JobManager, using an authorisation context where one is required.
 */
public final class ProxiedJobManagerClient implements JobManagerClient {

    /**
     * Target of every forwarded job manager call, and the only field that equals and hashCode look
     * at.
     */
    private final JobManagerLocal fJobManager;
    /**
     * Passed to operations that need permission. It also holds the current user, credential store,
     * consumer factory and memento state. The public constructors build it from the same job
     * manager held in fJobManager.
     */
    private final JobManagerAuthorisationContext fAuthorisationContext;


    /**
     * Creates a new {@link JobManagerClient} with the default
     * {@link CredentialConsumerFactory}.
     *
     * @param jobManager Local JobManager
     */
    public ProxiedJobManagerClient(JobManagerLocal jobManager) {
        // Delegates to the two-argument constructor, so the context is built against this same job
        // manager with the default consumer factory.
        this(jobManager, CredentialConsumerFactory.getDefault());
    }


    /**
     * Creates a new {@link JobManagerClient} with the specific
     * {@link CredentialConsumerFactory}.
     *
     * @param jobManager Local JobManager
     * @param credentialFactory The credential consumer factory
     */
    public ProxiedJobManagerClient(JobManagerLocal jobManager,
                                   CredentialConsumerFactory credentialFactory) {
        this.fJobManager = jobManager;
        // The context is created from the same jobManager, so authorisation for forwarded calls is
        // tied to the manager that receives them.
        this.fAuthorisationContext = new JobManagerAuthorisationContext(jobManager, credentialFactory);
    }


    /**
     * Creates a new {@link JobManagerClient} with the specific
     * {@link CredentialConsumerFactory} and {@link CredentialStore} used to
     * back the authentication.
     *
     * @param jobManager Local JobManager
     * @param factory The credential consumer factory
     * @param store The credential store
     */
    public ProxiedJobManagerClient(JobManagerLocal jobManager,
                                   CredentialConsumerFactory factory,
                                   CredentialStore<AuthenticationToken> store) {
        fJobManager = jobManager;
        // Same as the two-argument form, except that the supplied store backs the authentication
        // tokens instead of whatever the two-argument context constructor chooses.
        fAuthorisationContext = new JobManagerAuthorisationContext(jobManager, factory, store);
    }


    /**
     * Used only by createNewClient, which supplies a context already derived from an existing one
     * rather than building it from a factory.
     */
    private ProxiedJobManagerClient(JobManagerLocal jobManager,
                                    JobManagerAuthorisationContext authorisationContext) {
        this.fJobManager = jobManager;
        this.fAuthorisationContext = authorisationContext;
    }


    /**
     * The new client wraps the given job manager, and its context comes from
     * fAuthorisationContext.createNew. What state carries over from this client depends on that
     * call. This client and its context are left unchanged.
     */
    public JobManagerClient createNewClient(JobManagerLocal jobManager) {
        JobManagerAuthorisationContext newAuthorisationContext
            = fAuthorisationContext.createNew(jobManager);
        return new ProxiedJobManagerClient(jobManager, newAuthorisationContext);
    }


    @Override
    public JobManagerLocal getJobManager() {
        return fJobManager;
    }


    @Override
    public void getClusterLogs(String destination) throws IOException, CallableExecutionException {
        // The file is opened here, before the task runs. If FileOutputStream cannot open it, the
        // IOException reaches the caller and nothing is sent to the job manager.
        final File f = new File(destination);
        final BufferedOutputStream bOut =
            new BufferedOutputStream(new FileOutputStream(f));

        // The anonymous task is handed the stream and file so that call() can reach them through
        // getOutputStream and getFile.
        InterruptibleUtils.execute(new CancellableTaskUsingFileOutputStream<Object>(bOut, f) {
            @Override
            public Object call() throws IOException, MJSException {
                // Becomes true only after getClusterLogs returns normally. Any exception,
                // including a cancelled credential prompt, leaves it false and triggers the delete
                // below.
                boolean success = false;
                try {
                    // The context may prompt for credentials before the job manager writes the
                    // logs into the buffered stream.
                    fJobManager.getClusterLogs(fAuthorisationContext, getOutputStream());
                    success = true;
                } catch (NoCredentialsEnteredException
                         | NoCredentialsEnteredException.TransferableNoCredentialsEnteredException nCEE) {
                    // Don't propagate this exception; it happens when a user presses Cancel
                    // on an authentication dialog.
                } finally {
                    // Runs on every path, which flushes the buffer and releases the file handle
                    // before any delete is attempted.
                    getOutputStream().close();
                    if (!success) {
                        // Removes a partial or empty log file. The boolean from delete is ignored.
                        // After a cancelled prompt the method therefore returns normally with no
                        // file left behind.
                        getFile().delete();
                    }
                }
                // The Callable's value is not used. null just satisfies the Object return type.
                return null;
            }
        });
    }


    /**
     * A negative level is silently ignored: for example, -1 sends nothing and throws nothing,
     * while 0 is forwarded.
     */
    @Override
    public void setClusterLogLevel(final int newLevel) throws CallableExecutionException {
        // Only send the message if a valid new level has been requested
        if (newLevel >= 0) {
            // Changing the level requires authorisation, whereas getClusterLogLevel below reads it
            // without the context.
            InterruptibleUtils.execute(() -> fJobManager.setClusterLogLevel(fAuthorisationContext, newLevel));
        }
    }


    @Override
    public int getClusterLogLevel() throws CallableExecutionException {
        // Reading the level passes no context, unlike setClusterLogLevel.
        return InterruptibleUtils.execute(fJobManager::getClusterLogLevel);
    }


    @Override
    public void setClusterLogSpec(final String logSpec) throws CallableExecutionException {
        // Sets the spec with authorisation. Unlike the level setter, there is no check on the
        // value here.
        InterruptibleUtils.execute(() -> fJobManager.setClusterLogSpec(fAuthorisationContext, logSpec));
    }


    @Override
    public String getClusterLogSpec() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getClusterLogSpec);
    }


    @Override
    public Uuid getID() {
        // Called directly rather than through the executor, so no CallableExecutionException can
        // arise here.
        return fJobManager.getID();
    }


    @Override
    public Uuid createJob(final JobInfo jobInfo) throws CallableExecutionException {
        // Each job-creation variant passes the context, so the job is created on behalf of the
        // context's user.
        return InterruptibleUtils.execute(() -> fJobManager.createJob(fAuthorisationContext, jobInfo));
    }


    @Override
    public Uuid createParallelJob(final JobInfo jobInfo) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fJobManager.createParallelJob(fAuthorisationContext, jobInfo));
    }


    @Override
    public Uuid createMatlabPoolJob(final JobInfo jobInfo, final byte[] class1, final byte[] class2)
        throws CallableExecutionException {
        // The two byte arrays are forwarded unchanged along with the job info.
        return InterruptibleUtils.execute(() -> fJobManager.createMatlabPoolJob(fAuthorisationContext,
                                                                               jobInfo, class1, class2));
    }


    @Override
    public Uuid createConcurrentJob(final JobInfo jobInfo) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fJobManager.createConcurrentJob(fAuthorisationContext, jobInfo));
    }


    @Override
    public JobIDAndMLType[] getJobs() throws CallableExecutionException {
        // The cast fixes the method reference as a Callable, so the executor returns the
        // zero-argument getJobs result as a typed array.
        return InterruptibleUtils.execute((Callable<JobIDAndMLType[]>)fJobManager::getJobs);
    }


    @Override
    public JobIDAndMLType[][] getJobs(final int[] numQueues) throws CallableExecutionException {
        // Uses the overload that takes an int array, returning a two-dimensional array instead of
        // the flat one above.
        return InterruptibleUtils.execute(() -> fJobManager.getJobs(numQueues));
    }


    @Override
    public void pauseQueue() throws CallableExecutionException {
        // Logged at fine level before forwarding. Pausing and resuming the queue pass no context.
        Logger.LOGGER.fine("Pausing the queue from JobManager Client (pauseQueue)");
        InterruptibleUtils.execute(fJobManager::pauseQueue);
    }


    @Override
    public void resumeQueue() throws CallableExecutionException {
        Logger.LOGGER.fine("Resuming the queue from JobManager Client(resumeQueue)");
        InterruptibleUtils.execute(fJobManager::resumeQueue);
    }


    @Override
    public ClientJobAccess getJobAccess() throws CallableExecutionException {
        // The job manager's job access is wrapped together with this client's context, so later
        // calls through the returned object can use the same authorisation. Both steps run inside
        // the executor, so a failure in either surfaces as CallableExecutionException.
        return InterruptibleUtils.execute(() -> new ProxiedClientJobAccess(fJobManager.getJobAccess(),
                                                                           fAuthorisationContext));
    }


    @Override
    public ClientSimultaneousTasksJobAccess getSimultaneousTasksJobAccess()
        throws CallableExecutionException {
        // Same wrapping as getJobAccess, applied to the simultaneous-tasks job access.
        return InterruptibleUtils.execute(() ->
            new ProxiedClientSimultaneousTasksJobAccess(fJobManager.getSimultaneousTasksJobAccess(),
                                                        fAuthorisationContext));
    }


    @Override
    public MpiOption getMpiOption() {
        // Direct call with no executor, like getID.
        return fJobManager.getMpiOption();
    }


    @Override
    public ClientTaskAccess getTaskAccess() throws CallableExecutionException {
        // Same wrapping as getJobAccess, applied to task access.
        return InterruptibleUtils.execute(() -> new ProxiedClientTaskAccess(fJobManager.getTaskAccess(),
                                                                          fAuthorisationContext));
    }


    @Override
    public int getNumIdleWorkers() throws CallableExecutionException {
        // The worker counts, worker lists and pool summary that follow are plain reads through the
        // executor, with no context.
        return InterruptibleUtils.execute(fJobManager::getNumIdleWorkers);
    }


    @Override
    public int getNumBusyWorkers() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getNumBusyWorkers);
    }


    @Override
    public Worker[] getIdleWorkers() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getIdleWorkers);
    }


    @Override
    public Worker[] getBusyWorkers() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getBusyWorkers);
    }


    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getIdleWorkerProperties);
    }


    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getBusyWorkerProperties);
    }


    @Override
    public WorkerPoolSummary getWorkerPoolSummary() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getWorkerPoolSummary);
    }


    @Override
    public String getClusterOperatingSystem() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getClusterOperatingSystem);
    }


    @Override
    public String getLookupURL() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getLookupURL);
    }


    @Override
    public int getSecurityLevel() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getSecurityLevel);
    }


    @Override
    public void promote(final Uuid workerProxyID) throws CallableExecutionException {
        // Promote, demote and removeWorker forward only the worker proxy ID, with no context.
        InterruptibleUtils.execute(() -> fJobManager.promote(workerProxyID));
    }


    @Override
    public void demote(final Uuid workerProxyID) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fJobManager.demote(workerProxyID));
    }


    @Override
    public void removeWorker(final Uuid workerProxyID) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fJobManager.removeWorker(workerProxyID));
    }


    @Override
    public boolean allowClientPasswordCache() throws CallableExecutionException {
        // Forwarded as a plain read without the context.
        return InterruptibleUtils.execute(fJobManager::allowClientPasswordCache);
    }


    @Override
    public String[] getAllHostAddresses() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getAllHostAddresses);
    }


    @Override
    public String getHostName() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getHostName);
    }


    @Override
    public String getName() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getName);
    }


    @Override
    public String getComputerMLType() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getComputerMLType);
    }


    @Override
    public String getClusterMatlabRoot() throws CallableExecutionException {
        // Maps to the job manager's getMatlabRoot, which has a different name from this method.
        return InterruptibleUtils.execute(fJobManager::getMatlabRoot);
    }


    @Override
    public int getState() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getState);
    }


    @Override
    public DistcompServiceInfo getServiceInfo() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getServiceInfo);
    }


    @Override
    public NodeInfo getNodeInfo() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getNodeInfo);
    }


    @Override
    public void prepareForShutdown() throws CallableExecutionException {
        // Forwarded through the executor like the other calls, with no context.
        InterruptibleUtils.execute(fJobManager::prepareForShutdown);
    }


    @Override
    public boolean isUsingSecureCommunication() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::isUsingSecureCommunication);
    }


    @Override
    public boolean requireClientCertificate() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::requireClientCertificate);
    }


    @Override
    public boolean workerProxiesPoolConnections() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::workerProxiesPoolConnections);
    }


    @Override
    public void attachToListenableObject(final ClientWorkUnitAccess workUnitAccess, final Uuid[] arrayType,
                                         final EventType[] eventTypes)
        throws CallableExecutionException {
        // The job manager receives the local access obtained from getAccessLocal, not the client
        // wrapper. The lookup happens inside the Callable, so any failure there is reported by the
        // executor.
        InterruptibleUtils.execute(() -> fJobManager.attachToListenableObject(workUnitAccess.getAccessLocal(),
                                                                              arrayType, eventTypes));
    }


    @Override
    public ListenerInfo[] createListenerInfoArrayForAllStateEvents() throws CallableExecutionException {
        // Forwarded without the context.
        return InterruptibleUtils.execute(fJobManager::createListenerInfoArrayForAllStateEvents);
    }


    @Override
    public void detachFromListenableObject(final ClientWorkUnitAccess workUnitAccess, final Uuid[] arrayType,
                                           final EventType[] eventTypes)
        throws CallableExecutionException {
        // Mirrors attachToListenableObject, again unwrapping the access with getAccessLocal.
        InterruptibleUtils.execute(() -> fJobManager.detachFromListenableObject(workUnitAccess.getAccessLocal(),
                                                                                arrayType, eventTypes));
    }


    @Override
    public void addEventAdaptor(final MatlabEventAdaptor eventAdaptor) throws CallableExecutionException {
        // Adding an adaptor runs through the executor. Removing one below is a direct call that
        // cannot raise CallableExecutionException.
        InterruptibleUtils.execute(() -> fJobManager.addEventAdaptor(eventAdaptor));
    }


    @Override
    public void removeEventAdaptor(final MatlabEventAdaptor eventAdaptor) {
        // Direct call, unlike addEventAdaptor, so any unchecked exception from the job manager
        // reaches the caller unwrapped.
        fJobManager.removeEventAdaptor(eventAdaptor);
    }


    @Override
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
        // Both socket-info getters are direct calls with no executor and no context.
        return fJobManager.getBrokerServerSocketConnectInfo();
    }


    @Override
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
        return fJobManager.getWorkerAcceptInfoTemplate();
    }


    @Override
    public boolean userExists(final UserIdentity username) throws CallableExecutionException {
        // Checking whether a user exists passes no context. Adding a user or changing credentials,
        // below, does pass it.
        return InterruptibleUtils.execute(() -> fJobManager.userExists(username));
    }


    @Override
    public void addNewUser(final UserIdentity username) throws CallableExecutionException {
        // Runs with authorisation from the context.
        InterruptibleUtils.execute(() -> fJobManager.addNewUser(fAuthorisationContext, username));
    }


    @Override
    public void changeCredentialsOfExistingUser(final UserIdentity username) throws CallableExecutionException {
        // Runs with authorisation from the context, like addNewUser.
        InterruptibleUtils.execute(() -> fJobManager.changeCredentialsOfExistingUser(fAuthorisationContext,
                                                                                     username));
    }


    @Override
    public UserIdentity getAdminUser() throws CallableExecutionException {
        // Reading the admin user passes no context, while adding one does.
        return InterruptibleUtils.execute(fJobManager::getAdminUser);
    }


    @Override
    public void addAdminUser(final SignatureModule.Signer signer) throws CallableExecutionException {
        // The signer is forwarded with the context, so adding the admin is authorised like the
        // other user changes.
        InterruptibleUtils.execute(() -> fJobManager.addAdminUser(fAuthorisationContext, signer));
    }


    @Override
    public void changeStorage(final StorageFactory storageFactory) throws CallableExecutionException {
        // Forwarded without the context.
        InterruptibleUtils.execute(() -> fJobManager.changeStorage(storageFactory));
    }


    @Override
    public boolean isResizable() throws CallableExecutionException {
        // The three capacity calls pass no context. The maxCapacity array is forwarded as given.
        return InterruptibleUtils.execute(fJobManager::isResizable);
    }


    @Override
    public int[] getMaxCapacity() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::getMaxCapacity);
    }


    @Override
    public void setMaxCapacity(final int[] maxCapacity) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fJobManager.setMaxCapacity(maxCapacity));
    }


    @Override
    public boolean requireWebLicensing() throws CallableExecutionException {
        return InterruptibleUtils.execute(fJobManager::requireWebLicensing);
    }


    @Override
    public void dispose() throws CallableExecutionException {
        // Disposes the job manager through the executor. The context and this client are left as
        // they are.
        InterruptibleUtils.execute(fJobManager::dispose);
    }


    @Override
    public UserIdentity promptForIdentity(final String realm) throws MJSException, RemoteException {
        // Goes to the context directly, so MJSException and RemoteException propagate as declared
        // rather than as CallableExecutionException.
        return fAuthorisationContext.promptForIdentity(realm);
    }


    @Override
    public void setCurrentUser(final UserIdentity userIdentity) throws MJSException, RemoteException {
        // Changes the user held by the shared context, which affects every later authorised call
        // made through this client.
        fAuthorisationContext.setCurrentUser(userIdentity);
    }


    @Override
    public UserIdentity getCurrentUser() {
        // Read straight from the context, so no remote call is made here.
        return fAuthorisationContext.getCurrentUser();
    }


    @Override
    public void revokeAuthentication(final UserIdentity currentUser) {
        // Goes to the context directly; any effect on cached credentials is decided there.
        fAuthorisationContext.revokeAuthentication(currentUser);
    }


    @Override
    public void updateStorageCredentials(final UserCredentials userCredentials) throws CallableExecutionException {
        // Forwarded through the executor without the context, even though it concerns credentials.
        InterruptibleUtils.execute(() -> fJobManager.updateStorageCredentials(userCredentials));
    }


    @Override
    public CredentialStore<AuthenticationToken> getCredentialStore() {
        // Returns whatever store the context holds, which is the one given to the three-argument
        // constructor when that was used.
        return fAuthorisationContext.getCredentialStore();
    }


    @Override
    public void setCredentialConsumerFactory(final CredentialConsumerFactory newFactory) {
        // Replaces the factory inside the shared context, so later credential prompts use the new
        // factory.
        fAuthorisationContext.setCredentialConsumerFactory(newFactory);
    }


    @Override
    public CredentialConsumerFactory getCredentialConsumerFactory() {
        // Read from the context, which may differ from the factory given at construction if
        // setCredentialConsumerFactory was called.
        return fAuthorisationContext.getCredentialConsumerFactory();
    }


    @Override
    public Object createMemento() {
        // The returned object is opaque here. Its contents and how restoreFromMemento reads it are
        // defined by the context.
        return fAuthorisationContext.createMemento();
    }


    @Override
    public void restoreFromMemento(final Object memento) {
        // Hands the object straight to the context without checking it.
        fAuthorisationContext.restoreFromMemento(memento);
    }


    @Override
    public String toString() {
        // Includes both fields, so the context's own toString is part of the output.
        return "ProxiedJobManagerClient{" +
               "fJobManager=" + fJobManager +
               ", fAuthorisationContext=" + fAuthorisationContext +
               '}';
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes. Since the class is final, this accepts only another
        // ProxiedJobManagerClient.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ProxiedJobManagerClient that = (ProxiedJobManagerClient)obj;
        // The context is ignored, so two clients over the same job manager are equal even if their
        // current users differ.
        return fJobManager.equals(that.fJobManager);
    }


    @Override
    public int hashCode() {
        // Uses only fJobManager, matching equals so that equal clients share a hash code.
        return fJobManager.hashCode();
    }

}
