/*
 * Client-side wrapper around a JobManagerLocal that pairs it with a
 * JobManagerAuthorisationContext. Operations that create jobs, change log level, fetch logs,
 * manage credentials or hand out job, parallel job and task access pass that context along so the
 * job manager can check the current user; most queries and queue or worker controls go straight to
 * the job manager without it. Identity, credential store and memento calls are forwarded to the
 * context itself. createNewClient carries the authorisation state over to another job manager
 * through the context's createNew.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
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
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.util.concurrent.CancellingExecutor;
import com.mathworks.toolbox.distcomp.util.concurrent.FileOutputStreamUsingTask;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;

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
 * Holds no mutable state of its own; all per-user state lives in fAuthorisationContext.
 */
public final class JobManagerClient {
   private final JobManagerLocal                 fJobManager;
   /**
    * Shared by every access object this client creates, so a user change here affects them too.
    */
   private final JobManagerAuthorisationContext  fAuthorisationContext;
   
   /**
    * Uses the default credential consumer factory and lets the context pick its own credential
    * store.
    */
   public JobManagerClient( JobManagerLocal jobManager ) {
      fJobManager = jobManager;
      final CredentialConsumerFactory factory = CredentialConsumerFactory.getDefault();
      fAuthorisationContext = new JobManagerAuthorisationContext( fJobManager, factory );
   }
   
   /**
    * Lets the caller choose how credentials are gathered and where tokens are kept.
    */
   public JobManagerClient( JobManagerLocal jobManager, 
                            CredentialConsumerFactory credentialConsumerFactory, 
                            CredentialStore<AuthenticationToken> credentialStore ) {
      fJobManager = jobManager;
      fAuthorisationContext = new JobManagerAuthorisationContext( fJobManager, 
                                                                  credentialConsumerFactory, 
                                                                  credentialStore );
   }
   
   /**
    * Used only by createNewClient, which supplies a context already derived from this client's.
    */
   private JobManagerClient( JobManagerLocal jobManager, 
                             JobManagerAuthorisationContext jobManagerAuthorisationContext ) {
      fJobManager = jobManager;
      fAuthorisationContext = jobManagerAuthorisationContext;
   }
   
   /**
    * The derived context belongs to newJobManager; this client and its context are left as they
    * were.
    */
   public JobManagerClient createNewClient( JobManagerLocal newJobManager ) {
      final JobManagerAuthorisationContext newContext = fAuthorisationContext.createNew( newJobManager );
      return new JobManagerClient( newJobManager, newContext );
   }
   
   public JobManagerLocal getJobManager() {
      return fJobManager;
   }

   /**
    * Opening the file here means a bad path fails in the calling thread before any task is queued.
    * The returned future yields null once the logs are written, or null too if the user entered no
    * credentials.
    */
   public Future<?> getClusterLogs( String fileName ) throws IOException, MJSException {
      // Single-thread executor dedicated to this one download.
      ExecutorService service = new CancellingExecutor( 1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>() );
      File destinationFile = new File( fileName );
     
      BufferedOutputStream logStream = new BufferedOutputStream( new FileOutputStream( destinationFile ) );
      
      // The task owns logStream and destinationFile from here on and is responsible for closing
      // the stream.
      Future<?> future = service.submit( new FileOutputStreamUsingTask<Object>( logStream, destinationFile ) { 
         public Object call() throws IOException, MJSException {
            boolean succeeded = false;
            
            try {
               fJobManager.getClusterLogs( fAuthorisationContext, getOutputStream() );
               succeeded = true;
               return null;
            }
            catch ( NoCredentialsEnteredException e ) {
               return null;
            }
            finally {
               // Closed on every path, including exceptions from the job manager, before the file
               // can be deleted.
               getOutputStream().close();
               
               if ( !succeeded ) {
                  //If anything goes wrong we want to remove the invalid or incomplete log file
                  getFile().delete();
               }
            }
         }
      } );
      

      // Lets the already-submitted task run to completion, then lets the executor's thread end; no
      // further tasks are accepted.
      service.shutdown();
      return future;
   }
   
   /**
    * Negative levels are silently ignored and nothing is sent.
    */
   public void setClusterLogLevel( int newLevel ) throws RemoteException, MJSException {
      if ( newLevel >= 0 ) {
         fJobManager.setClusterLogLevel( fAuthorisationContext, newLevel );
      }
   }

   /**
    * Reading the level needs no authorisation context, unlike setting it.
    */
   public int getClusterLogLevel() throws RemoteException, MJSException {
      return fJobManager.getClusterLogLevel();
   }
   
   public Uuid getID() {
      return fJobManager.getID();
   }

   /**
    * The context is passed so the job manager can identify the job's owner.
    */
   public Uuid createJob( JobInfo jobInfo ) throws RemoteException, MJSException {
      return fJobManager.createJob( fAuthorisationContext, jobInfo );
   }
   
   public Uuid createParallelJob( JobInfo jobInfo ) throws RemoteException, MJSException {
      return fJobManager.createParallelJob( fAuthorisationContext, jobInfo );
   }

   /**
    * The two byte arrays are forwarded unchanged alongside the job description.
    */
   public Uuid createMatlabPoolJob( final JobInfo jobInfo,
                                    final byte[] applicationLayerState,
                                    final byte[] userCredentials )
         throws RemoteException, MJSException {
      return fJobManager.createMatlabPoolJob( fAuthorisationContext, 
                                              jobInfo,
                                              applicationLayerState,
                                              userCredentials );
   }
   
   public JobIDAndMLType[] getJobs() throws RemoteException, WorkUnitStorageException {
      return fJobManager.getJobs();
   }

   /**
    * Returns one array of jobs per requested state, in the order of states.
    */
   public JobIDAndMLType[][] getJobs( int[] states ) throws RemoteException, WorkUnitStorageException {
      return fJobManager.getJobs( states );
   }
   
   /**
    * Queue control, like promote, demote and removeWorker below, is called without the
    * authorisation context.
    */
   public void pauseQueue() throws RemoteException, MJSException {
      fJobManager.pauseQueue();
   }
   
   public void resumeQueue() throws RemoteException, MJSException {
      fJobManager.resumeQueue();
   }
   
   /**
    * Each call builds a new access wrapper bound to this client's context, and likewise for
    * parallel job and task access.
    */
   public ClientJobAccess getJobAccess() throws RemoteException, MJSException {
      return new ClientJobAccess( fJobManager.getJobAccess(), fAuthorisationContext );
   }
   
   public ClientParallelJobAccess getParallelJobAccess() throws RemoteException, MJSException {
      return new ClientParallelJobAccess( fJobManager.getParallelJobAccess(), fAuthorisationContext );
   }
   
   public ClientTaskAccess getTaskAccess() throws RemoteException, MJSException {
      return new ClientTaskAccess( fJobManager.getTaskAccess(), fAuthorisationContext );
   }

   public int getNumIdleWorkers() throws RemoteException {
      return fJobManager.getNumIdleWorkers();
   }

   public int getNumBusyWorkers() throws RemoteException {
      return fJobManager.getNumBusyWorkers();
   }

   public Worker[] getIdleWorkers() throws RemoteException {
      return fJobManager.getIdleWorkers();
   }
   
   public Worker[] getBusyWorkers() throws RemoteException {
      return fJobManager.getBusyWorkers();
   }

   public WorkerProperties[] getIdleWorkerProperties() throws RemoteException {
      return fJobManager.getIdleWorkerProperties();
   }

   public WorkerProperties[] getBusyWorkerProperties() throws RemoteException {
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

   public void promote( Uuid uuid ) throws RemoteException, MJSException {
      fJobManager.promote( uuid );
   }
   
   public void demote( Uuid uuid ) throws RemoteException, MJSException {
      fJobManager.demote( uuid );
   }
   
   public void removeWorker( Uuid workerID ) throws RemoteException, MJSException {
      fJobManager.removeWorker( workerID );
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

   /**
    * Asks the job manager for its own MATLAB root, which is the cluster's rather than this
    * client's.
    */
   public String getClusterMatlabRoot() throws RemoteException {
      return fJobManager.getMatlabRoot();
   }
   
   public int getState() throws RemoteException {
      return fJobManager.getState();
   }

   public DistcompServiceInfo getServiceInfo() throws RemoteException, WorkUnitStorageException {
      return fJobManager.getServiceInfo();
   }

   public NodeInfo getNodeInfo() throws RemoteException {
      return fJobManager.getNodeInfo();
   }
   
   public void prepareForShutdown() throws RemoteException {
      fJobManager.prepareForShutdown();
   }
   
   public boolean isUsingSecureCommunication() throws RemoteException {
      return fJobManager.isUsingSecureCommunication();
   }
   
   /**
    * Registers for events on the given objects through the job manager, using the access object's
    * underlying local handle.
    */
   public void attachToListenableObject( ClientWorkUnitAccess uda, Uuid[] uids )
         throws RemoteException, MJSException {
      fJobManager.attachToListenableObject( uda.getAccessLocal(), uids );   
   }
   
   public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException {
      return fJobManager.createListenerInfoArrayForAllEvents();
   }
   
   public void detachFromListenableObject( ClientWorkUnitAccess uda, Uuid[] uids )
         throws RemoteException, MJSException {
      fJobManager.detachFromListenableObject( uda.getAccessLocal(), uids );   
   }

   public void addEventAdaptor( MatlabEventAdaptor adaptor ) throws MJSException {
      fJobManager.addEventAdaptor( adaptor );
   }
   
   public void removeEventAdaptor( MatlabEventAdaptor adaptor ) {
      fJobManager.removeEventAdaptor( adaptor );
   }

   public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
      return fJobManager.getBrokerServerSocketConnectInfo();
   }

   public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
      return fJobManager.getWorkerAcceptInfoTemplate();
   }

   /**
    * Sent with the context so the job manager can check who is allowed to change these
    * credentials.
    */
   public void changeCredentialsOfExistingUser( UserIdentity identity )
         throws MJSException, RemoteException {
      fJobManager.changeCredentialsOfExistingUser( fAuthorisationContext, identity );
   }

   public void addAdminUser( SignatureModule.Signer signer ) throws MJSException, RemoteException {
      fJobManager.addAdminUser( fAuthorisationContext, signer );
   }

   public boolean requireWebLicensing() throws RemoteException {
      return fJobManager.requireWebLicensing();
   }

   /**
    * Disposes of the wrapped job manager itself, so other clients sharing it are affected.
    */
   public void dispose() {
      fJobManager.dispose();
   }
   
   /**
    * Asks the user for an identity through the context; reason is the message shown for why it is
    * needed.
    */
   public UserIdentity promptForIdentity( String reason ) throws MJSException, RemoteException {
      return fAuthorisationContext.promptForIdentity( reason );
   }
   
   /**
    * Changes who later context-bearing calls act as, for this client and every access object it
    * created.
    */
   public void setCurrentUser( UserIdentity identity ) throws MJSException, RemoteException {
      fAuthorisationContext.setCurrentUser( identity );
   }
   
   public UserIdentity getCurrentUser() {
      return fAuthorisationContext.getCurrentUser();
   }
   
   /**
    * Forwards removal of identity's authentication to the context.
    */
   public void revokeAuthentication( UserIdentity identity ) {
      fAuthorisationContext.revokeAuthentication( identity );
   }
   
   public CredentialStore<AuthenticationToken> getCredentialStore() {
      return fAuthorisationContext.getCredentialStore();
   }

   public void setCredentialConsumerFactory( CredentialConsumerFactory credentialConsumerFactory ) {
      fAuthorisationContext.setCredentialConsumerFactory( credentialConsumerFactory );
   }
   
   public CredentialConsumerFactory getCredentialConsumerFactory() {
      return fAuthorisationContext.getCredentialConsumerFactory();
   }

   /**
    * Captures the context's state as an opaque object that only restoreFromMemento should read
    * back.
    */
   public Object createMemento() {
      return fAuthorisationContext.createMemento();
   }

   /**
    * Restores authorisation state saved by createMemento, typically from the same kind of context.
    */
   public void restoreFromMemento( Object memento ) {
      fAuthorisationContext.restoreFromMemento( memento );
   }

   public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append( "JobManagerClient" );
      sb.append( "{fJobManager=" ).append( fJobManager );
      sb.append( ", fAuthorisationContext=" ).append( fAuthorisationContext );
      sb.append( '}' );
      return sb.toString();
   }
}
