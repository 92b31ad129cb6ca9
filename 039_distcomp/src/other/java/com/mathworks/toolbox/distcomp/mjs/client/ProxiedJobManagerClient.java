/*
 * Adapts a JobManagerLocal to the JobManagerClient interface, forwarding most calls to the wrapped
 * instance unchanged. A subset passes along the JobManagerAuthorisationContext this client holds:
 * job creation, setting the log level, fetching cluster logs, and credential and admin changes.
 * Worker and queue queries go through without it. The context is built once per instance and is
 * handed to each ProxiedClient*Access wrapper returned by the access getters. User, credential and
 * memento methods act on the context alone. createNewClient derives a new context for another job
 * manager, and getClusterLogs runs its download on a single pool thread and returns the Future.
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
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.util.concurrent.CancellingExecutor;
import com.mathworks.toolbox.distcomp.util.concurrent.FileOutputStreamUsingTask;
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
 * This class wraps a JobManagerLocal and delegates the client methods to it, passing its
 * JobManagerAuthorisationContext where a call needs to be authorised.
 */
public final class ProxiedJobManagerClient implements JobManagerClient {
  // The wrapped JobManager.
  private final JobManagerLocal               fJobManager;
  /**
   * Passed to every job-manager call in this class that takes a context, and to each access
   * wrapper created by getJobAccess, getTaskAccess and getSimultaneousTasksJobAccess.
   */
  private final JobManagerAuthorisationContext fAuthorisationContext;

  /**
   *
   * @param jobManager The JobManager to delegate to.
   */
  public ProxiedJobManagerClient(final JobManagerLocal jobManager) {
    fJobManager = jobManager;

    // Uses the default consumer factory and passes no credential store, unlike the three-argument
    // constructor.
    final CredentialConsumerFactory credentialConsumerFactory = CredentialConsumerFactory.getDefault();
    // This line reads fJobManager, so the assignment above must come first.
    fAuthorisationContext = new JobManagerAuthorisationContext(fJobManager, credentialConsumerFactory);
  }

  public ProxiedJobManagerClient(final JobManagerLocal jobManager,
                                 final CredentialConsumerFactory credentialConsumerFactory,
                                 final CredentialStore<AuthenticationToken> credentialStore) {
    fJobManager = jobManager;
    // Same as the one-argument form, but with a caller-chosen consumer factory and credential
    // store.
    fAuthorisationContext = new JobManagerAuthorisationContext(fJobManager,
                                                               credentialConsumerFactory,
                                                               credentialStore);
  }

  /**
   * Creates a new Client backed by the given JobManager and authorisation context.
   */
  private ProxiedJobManagerClient(final JobManagerLocal jobManager,
                                  final JobManagerAuthorisationContext authorisationContext) {
    // Only createNewClient calls this, with a context it has already built.
    fJobManager = jobManager;
    fAuthorisationContext = authorisationContext;
  }

  public JobManagerClient createNewClient(final JobManagerLocal jobManager) {
    // Derives the new context from the current one through createNew. The new client equals this
    // one only if the two job managers are equal, because equals compares nothing else.
    final JobManagerAuthorisationContext newJMAC = fAuthorisationContext.createNew(jobManager);
    return new ProxiedJobManagerClient(jobManager, newJMAC);
  }

  /** Return the wrapped JobManagerLocal */
  public JobManagerLocal getJobManager() {
    // Returns the field itself, so callers share the instance that dispose disposes.
    return fJobManager;
  }

  /**
   * Opens the target file on the calling thread, so a path that can't be written fails here with
   * IOException before anything is submitted. The fetch then runs on a separate pool thread. The
   * returned Future's value is null on every path, and a fetch that does not finish normally
   * leaves no file behind.
   */
  public Future<?> getClusterLogs(final String file) throws IOException, MJSException {
    // Pool threads are named with the class's simple name followed by " getClusterLogs-".
    final NamedThreadFactory namedThreadFactory =
        NamedThreadFactory.createDaemonThreadFactory(this.getClass().getSimpleName() + " getClusterLogs-", Log.LOG);
    final ExecutorService threadPool =
        new CancellingExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), namedThreadFactory);
    final File f = new File(file);
    final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
    final FileOutputStreamUsingTask<Object> task = new FileOutputStreamUsingTask<Object>(out, f){
      @Override
      public Object call() throws IOException, MJSException {
        // Set only after getClusterLogs returns normally. An exception or the early return below
        // leaves it false, so the finally block deletes the file.
        boolean logFileUpdated = false;
        try {
          fJobManager.getClusterLogs(fAuthorisationContext, getOutputStream());
          logFileUpdated = true;
        } catch(NoCredentialsEnteredException | NoCredentialsEnteredException.TransferableNoCredentialsEnteredException ex) {
          return null;
        } finally{
          // Closed on every path, and before the delete, so the file is no longer held open when
          // it is removed.
          getOutputStream().close();
          // Don't leave a partial log file behind
          if(!logFileUpdated){
            getFile().delete();
          }
        }
        return null;
      }
    };
    final Future<?> future = threadPool.submit(task);
    // shutdown right after the single submit lets the pool run that task and then accept no more
    // work; the caller waits or cancels through the Future.
    threadPool.shutdown();
    return future;
  }

  public void setClusterLogLevel(final int level) throws RemoteException, MJSException {
    // Negative levels are dropped without a call or an exception: -1 does nothing, while 0 is
    // forwarded.
    if (level >= 0) {
      fJobManager.setClusterLogLevel(fAuthorisationContext, level);
    }
  }

  /**
   * Unlike the setter, this read passes no authorisation context.
   */
  public int getClusterLogLevel() throws RemoteException, MJSException {
    return fJobManager.getClusterLogLevel();
  }

  public Uuid getID() {
    return fJobManager.getID();
  }

  /**
   * Each of the four create methods passes the context along with the JobInfo and returns the new
   * job's Uuid from the job manager.
   */
  public Uuid createJob(final JobInfo newJobData) throws RemoteException, MJSException {
    return fJobManager.createJob(fAuthorisationContext, newJobData);
  }

  public Uuid createParallelJob(final JobInfo newJobData) throws RemoteException, MJSException {
    return fJobManager.createParallelJob(fAuthorisationContext, newJobData);
  }

  public Uuid createMatlabPoolJob(final JobInfo newJobData,
                                  final byte[] productBytes,
                                  final byte[] configListBytes) throws RemoteException, MJSException {
    // The product and config byte arrays are handed on as given.
    return fJobManager.createMatlabPoolJob(fAuthorisationContext,
                                           newJobData,
                                           productBytes,
                                           configListBytes);
  }

  public Uuid createConcurrentJob(final JobInfo newJobData) throws RemoteException, MJSException {
    return fJobManager.createConcurrentJob(fAuthorisationContext, newJobData);
  }

  /**
   * Listing jobs needs no context; the overload below takes an int array of ids and returns an
   * array of arrays.
   */
  public JobIDAndMLType[] getJobs() throws RemoteException, MJSException {
    return fJobManager.getJobs();
  }

  public JobIDAndMLType[][] getJobs(final int[] ids) throws RemoteException, MJSException {
    return fJobManager.getJobs(ids);
  }

  public void pauseQueue() throws RemoteException, MJSException {
    // Logs at fine level before forwarding; pausing and resuming the queue pass no context.
    Logger.LOGGER.fine("Pausing the queue from JobManager Client (pauseQueue)");
    fJobManager.pauseQueue();
  }

  public void resumeQueue() throws RemoteException, MJSException {
    Logger.LOGGER.fine("Resuming the queue from JobManager Client(resumeQueue)");
    fJobManager.resumeQueue();
  }

  public ClientJobAccess getJobAccess() throws RemoteException, MJSException {
    // Each call creates a new ProxiedClientJobAccess around what the job manager returns, giving
    // it this client's shared context.
    return new ProxiedClientJobAccess(fJobManager.getJobAccess(), fAuthorisationContext);
  }

  public ClientSimultaneousTasksJobAccess getSimultaneousTasksJobAccess() throws RemoteException, MJSException {
    return new ProxiedClientSimultaneousTasksJobAccess(fJobManager.getSimultaneousTasksJobAccess(),
                                                       fAuthorisationContext);
  }

  public MpiOption getMpiOption() {
    return fJobManager.getMpiOption();
  }

  public ClientTaskAccess getTaskAccess() throws RemoteException, MJSException {
    return new ProxiedClientTaskAccess(fJobManager.getTaskAccess(), fAuthorisationContext);
  }

  public ReadOnlyClientJobAccess getReadOnlyJobAccess() throws RemoteException, MJSException {
    // This compiles only because ClientJobAccess is a subtype of ReadOnlyClientJobAccess.
    // Read-only callers therefore also get a new wrapper holding the same context, and the two
    // getters below work the same way.
    return getJobAccess();
  }

  public ReadOnlyClientTaskAccess getReadOnlyTaskAccess() throws RemoteException, MJSException {
    return getTaskAccess();
  }

  public ReadOnlyClientSimultaneousTasksJobAccess getReadOnlySimultaneousTasksJobAccess()
      throws RemoteException, MJSException {
    return getSimultaneousTasksJobAccess();
  }

  /**
   * Worker counts, worker lists and their properties are fetched without the context.
   */
  public int getNumIdleWorkers() throws RemoteException, MJSException {
    return fJobManager.getNumIdleWorkers();
  }

  public int getNumBusyWorkers() throws RemoteException, MJSException {
    return fJobManager.getNumBusyWorkers();
  }

  public Worker[] getIdleWorkers() throws RemoteException, MJSException {
    return fJobManager.getIdleWorkers();
  }

  public Worker[] getBusyWorkers() throws RemoteException, MJSException {
    return fJobManager.getBusyWorkers();
  }

  public WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException {
    return fJobManager.getIdleWorkerProperties();
  }

  public WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException {
    return fJobManager.getBusyWorkerProperties();
  }

  public WorkerRegistration getWorkerRegistration() throws RemoteException {
    return fJobManager.getWorkerRegistration();
  }

  public String getLookupURL() throws RemoteException {
    return fJobManager.getLookupURL();
  }

  public int getSecurityLevel() throws RemoteException {
    return fJobManager.getSecurityLevel();
  }

  /**
   * Promote, demote and removeWorker are forwarded with only the Uuid; no context is passed.
   */
  public void promote(final Uuid id) throws RemoteException, MJSException {
    fJobManager.promote(id);
  }

  public void demote(final Uuid id) throws RemoteException, MJSException {
    fJobManager.demote(id);
  }

  public void removeWorker(final Uuid workerID) throws RemoteException, MJSException {
    fJobManager.removeWorker(workerID);
  }

  public boolean allowClientPasswordCache() throws RemoteException {
    return fJobManager.allowClientPasswordCache();
  }


  public String[] getAllHostAddresses() throws RemoteException {
    return fJobManager.getAllHostAddresses();
  }

  public String getHostName() throws RemoteException {
    return fJobManager.getHostName();
  }

  public String getName() throws RemoteException {
    return fJobManager.getName();
  }

  public String getComputerMLType() throws RemoteException {
    return fJobManager.getComputerMLType();
  }

  public String getClusterMatlabRoot() throws RemoteException {
    // Forwards to the job manager's getMatlabRoot under the client-side name.
    return fJobManager.getMatlabRoot();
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

  public void prepareForShutdown() throws RemoteException, MJSException {
    fJobManager.prepareForShutdown();
  }

  public boolean isUsingSecureCommunication() throws RemoteException {
    return fJobManager.isUsingSecureCommunication();
  }
  
  public boolean workerProxiesPoolConnections() throws RemoteException {
      return fJobManager.workerProxiesPoolConnections();
  }

  public void attachToListenableObject(ClientWorkUnitAccess clientAccess, Uuid[] uuidArray)
    throws RemoteException, MJSException {
    // Hands the job manager clientAccess.getAccessLocal() rather than the wrapper itself. A null
    // clientAccess throws NullPointerException here, and detachFromListenableObject below behaves
    // the same way.
    fJobManager.attachToListenableObject(clientAccess.getAccessLocal(), uuidArray);
  }

  public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException, MJSException {
    return fJobManager.createListenerInfoArrayForAllEvents();
  }

  public void detachFromListenableObject(ClientWorkUnitAccess clientAccess, Uuid[] uuidArray)
    throws RemoteException, MJSException {
    fJobManager.detachFromListenableObject(clientAccess.getAccessLocal(), uuidArray);
  }

  public void addEventAdaptor(MatlabEventAdaptor adaptor) throws MJSException {
    fJobManager.addEventAdaptor(adaptor);
  }

  public void removeEventAdaptor(MatlabEventAdaptor adaptor) {
    fJobManager.removeEventAdaptor(adaptor);
  }

  public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
    return fJobManager.getBrokerServerSocketConnectInfo();
  }

  public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
    return fJobManager.getWorkerAcceptInfoTemplate();
  }

  public void changeCredentialsOfExistingUser(final UserIdentity userIdentity)
      throws MJSException, RemoteException {
    // Credential changes and adding an admin pass the context; changeStorage and
    // updateStorageCredentials below do not.
    fJobManager.changeCredentialsOfExistingUser(fAuthorisationContext, userIdentity);
  }

  public void addAdminUser(final SignatureModule.Signer signer) throws MJSException, RemoteException {
    fJobManager.addAdminUser(fAuthorisationContext, signer);
  }

  public void changeStorage(final StorageFactory sStorageFactory) throws MJSException, RemoteException {
    fJobManager.changeStorage(sStorageFactory);
  }

  public boolean requireWebLicensing() throws RemoteException {
    return fJobManager.requireWebLicensing();
  }

  public void dispose() {
    // Disposes the wrapped job manager itself, the same instance getJobManager returns, not just
    // this wrapper.
    fJobManager.dispose();
  }

  /**
   * Prompts for a user identity through the authorisation context.
   *
   * @param defaultUsername The username to use in the prompt.
   * @return The identity entered by the user.
   */
  public UserIdentity promptForIdentity(final String defaultUsername) throws MJSException, RemoteException {
    return fAuthorisationContext.promptForIdentity(defaultUsername);
  }

  public void setCurrentUser(final UserIdentity user) throws MJSException, RemoteException {
    // setCurrentUser, getCurrentUser and revokeAuthentication act only on the context; the job
    // manager is not called here.
    fAuthorisationContext.setCurrentUser(user);
  }

  public UserIdentity getCurrentUser() {
    return fAuthorisationContext.getCurrentUser();
  }

  public void revokeAuthentication(final UserIdentity userId) {
    fAuthorisationContext.revokeAuthentication(userId);
  }

  public void updateStorageCredentials(final UserCredentials userCredentials)
      throws MJSException, RemoteException {
    fJobManager.updateStorageCredentials(userCredentials);
  }

  public CredentialStore<AuthenticationToken> getCredentialStore() {
    return fAuthorisationContext.getCredentialStore();
  }

  public void setCredentialConsumerFactory(final CredentialConsumerFactory credentialConsumerFactory) {
    fAuthorisationContext.setCredentialConsumerFactory(credentialConsumerFactory);
  }

  public CredentialConsumerFactory getCredentialConsumerFactory() {
    return fAuthorisationContext.getCredentialConsumerFactory();
  }

  public Object createMemento() {
    // The memento is an Object this class never inspects; it is returned by the context and handed
    // back to it unchanged in restoreFromMemento.
    return fAuthorisationContext.createMemento();
  }

  public void restoreFromMemento(final Object memento) {
    fAuthorisationContext.restoreFromMemento(memento);
  }

  @Override
  public String toString() {
    // Includes both fields' own toString output, so the text depends on JobManagerLocal and the
    // context.
    final StringBuilder builder = new StringBuilder();
    builder.append("ProxiedJobManagerClient");
    builder.append('{');
    builder.append("fJobManager=");
    builder.append(fJobManager);
    builder.append(", fAuthorisationContext=");
    builder.append(fAuthorisationContext);
    builder.append('}');
    return builder.toString();
  }

  // Two clients are considered equal if the wrapped JobManager objects are equal.

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ProxiedJobManagerClient that = (ProxiedJobManagerClient)o;

    // The context is ignored, so clients with different current users or credential stores still
    // compare equal.
    if (!fJobManager.equals(that.fJobManager)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Uses only fJobManager, matching equals. No constructor checks for null, so a null job
    // manager would make this throw NullPointerException.
    return fJobManager.hashCode();
  }
}
