/*
 * Wraps a JobManagerLocal and passes calls on to it. Nearly every public method hands its
 * arguments unchanged to the wrapped instance and returns its result, so exceptions such as
 * RemoteException and MJSException reach the caller as thrown. The class is abstract, so it is
 * used through subclasses; a subclass can override single methods and reach the wrapped instance
 * through getJobManager while the other methods keep forwarding. The two deprecated queue listener
 * methods are the exceptions: they do nothing and never reach the wrapped instance. Equality and
 * hashing are also decided by the wrapped instance, so a wrapper hashes like the object it wraps.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.Identifiable;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.queue.QueueListener;
import com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.test.TestResult;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerLocal;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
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
import java.util.Set;

import net.jini.id.Uuid;

public abstract class ForwardingJobManagerProxy
    implements JobManagerLocal
{
    /**
     * Set once in the constructor and never reassigned. Every forwarding method dereferences it,
     * so a null here makes those calls throw NullPointerException. Only equals and hashCode check
     * for null.
     */
    private final JobManagerLocal fJobManager;
    
    /**
     * No null check is made and the reference is stored as given, not copied, so changes made
     * through any other holder of the same instance are seen through this wrapper too.
     */
    protected ForwardingJobManagerProxy( JobManagerLocal jobManager )
    {
        fJobManager = jobManager;
    }
    
    /**
     * Lets subclasses reach the wrapped instance, so an override can add its own steps and still
     * call through to the original method.
     */
    protected JobManagerLocal getJobManager()
    {
        return fJobManager;
    }
    
    public String getSessionID()
    {
        return fJobManager.getSessionID();
    }
    
    /**
     * Both arrays are handed over as the same references with no copying or checking here. How
     * empty or null arrays are treated is decided by the wrapped instance.
     */
    public void attachToListenableObject( DistcompListenableAccess listenableAccess,
                                          Uuid[] remoteAttacherIds, EventType[] events )
        throws RemoteException, MJSException
    {
        fJobManager.attachToListenableObject( listenableAccess, remoteAttacherIds, events );
    }
    
    public ListenerInfo[] createListenerInfoArrayForAllStateEvents()
        throws IOException, MJSException
    {
        return fJobManager.createListenerInfoArrayForAllStateEvents();
    }
    
    /**
     * Same pass-through as attachToListenableObject. Nothing about which attachers are registered
     * is tracked in this wrapper.
     */
    public void detachFromListenableObject( DistcompListenableAccess listenableAccess,
                                            Uuid[] remoteAttacherIds, EventType[] events )
        throws RemoteException, MJSException
    {
        fJobManager.detachFromListenableObject( listenableAccess, remoteAttacherIds, events );
    }
    
    /**
     * The MJSException comes from the wrapped call. Nothing is caught or translated in between,
     * and the adaptor is not kept by this wrapper.
     */
    @Override
    public void addEventAdaptor( MatlabEventAdaptor eventAdaptor )
        throws MJSException
    {
        fJobManager.addEventAdaptor( eventAdaptor );
    }
    
    @Override
    public void removeEventAdaptor( MatlabEventAdaptor eventAdaptor )
    {
        fJobManager.removeEventAdaptor( eventAdaptor );
    }
    
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo()
    {
        return fJobManager.getBrokerServerSocketConnectInfo();
    }
    
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate()
    {
        return fJobManager.getWorkerAcceptInfoTemplate();
    }
    
    public boolean workerProxiesPoolConnections()
    {
        return fJobManager.workerProxiesPoolConnections();
    }
    
    public void registerWithPeerSessionFactory()
    {
        fJobManager.registerWithPeerSessionFactory();
    }
    
    /**
     * Disposes the wrapped instance itself, not only this wrapper, so any other holder of that
     * instance is affected. The reference is kept afterwards, so later calls still go through to
     * the disposed instance.
     */
    public void dispose()
    {
        fJobManager.dispose();
    }
    
    public RemoteAuthorisationModule getRemoteAuth()
    {
        return fJobManager.getRemoteAuth();
    }
    
    /**
     * No paused flag is held here. resumeQueue below acts on the wrapped instance, so the queue
     * state lives only there.
     */
    public void pauseQueue() throws RemoteException, MJSException
    {
        fJobManager.pauseQueue();
    }
    
    public void resumeQueue() throws RemoteException, MJSException
    {
        fJobManager.resumeQueue();
    }
    
    public JobIDAndMLType[] getJobs() throws RemoteException, MJSException
    {
        return fJobManager.getJobs();
    }
    
    /**
     * The task id array goes through untouched. The shape of the returned two-dimensional array is
     * whatever the wrapped instance builds.
     */
    public JobIDAndMLType[][] getJobs( int[] taskIDs ) throws RemoteException,
                                                              MJSException
    {
        return fJobManager.getJobs( taskIDs );
    }
    
    /**
     * DeserializeProxyException from the wrapped call passes straight out to the caller.
     */
    public JobManagerRemote getRemoteObject()
        throws DistcompProxy.DeserializeProxyException
    {
        return fJobManager.getRemoteObject();
    }
    
    public Uuid createJob( AuthorisationContext authContext, JobInfo jobInfo )
        throws RemoteException, MJSException
    {
        return fJobManager.createJob( authContext, jobInfo );
    }
    
    public Uuid createParallelJob( AuthorisationContext authContext, JobInfo jobInfo )
        throws RemoteException, MJSException
    {
        return fJobManager.createParallelJob( authContext, jobInfo );
    }
    
    /**
     * Both byte arrays are passed by reference without inspection, so this layer neither reads nor
     * alters the storage arguments or the signed credentials.
     */
    public Uuid createMatlabPoolJob( AuthorisationContext authContext, JobInfo jobInfo, 
                                     byte[] storageConstructorArguments, byte[] signedCredentials )
        throws RemoteException, MJSException
    {
        return fJobManager.createMatlabPoolJob( authContext, jobInfo, 
                                                storageConstructorArguments, signedCredentials);
    }
    
    public Uuid createConcurrentJob( AuthorisationContext authContext, JobInfo jobInfo )
        throws RemoteException, MJSException
    {
        return fJobManager.createConcurrentJob( authContext, jobInfo );
    }
    
    public int getNumIdleWorkers() throws RemoteException, MJSException
    {
        return fJobManager.getNumIdleWorkers();
    }
    
    public int getNumBusyWorkers() throws RemoteException, MJSException
    {
        return fJobManager.getNumBusyWorkers();
    }
    
    public Worker[] getIdleWorkers() throws RemoteException, MJSException
    {
        return fJobManager.getIdleWorkers();
    }
    
    public Worker[] getBusyWorkers() throws RemoteException, MJSException
    {
        return fJobManager.getBusyWorkers();
    }
    
    public JobAccessLocal getJobAccess() throws RemoteException, MJSException
    {
        return fJobManager.getJobAccess();
    }
    
    public SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess()
        throws RemoteException, MJSException
    {
        return fJobManager.getSimultaneousTasksJobAccess();
    }
    
    public TaskAccessLocal getTaskAccess() throws RemoteException, MJSException
    {
        return fJobManager.getTaskAccess();
    }
    
    public DataAccessLocal getDataAccess() throws RemoteException, MJSException
    {
        return fJobManager.getDataAccess();
    }
    
    /** @deprecated */
    @Deprecated
    public WorkerRegistration getWorkerRegistration()
        throws RemoteException
    {
        // Still forwards, unlike the deprecated queue listener methods further down, which do
        // nothing.
        return fJobManager.getWorkerRegistration();
    }
    
    /**
     * The two state sets are handed over as the same Set objects, so anything the wrapped instance
     * does to them is seen by the caller.
     */
    public JobManagerQueueInfo getQueueInfo( Set<Integer> jobStates, Set<Integer> taskStates )
        throws RemoteException, MJSException
    {
        return fJobManager.getQueueInfo( jobStates, taskStates );
    }
    
    public ResizeInfo getResizeInfo()
        throws RemoteException, MJSException
    {
        return fJobManager.getResizeInfo();
    }
    
    public ClientSessionInfo getClientSessionInfo()
        throws RemoteException, MJSException
    {
        return fJobManager.getClientSessionInfo();
    }
    
    public String getDatabaseDirectory() throws RemoteException, MJSException
    {
        return fJobManager.getDatabaseDirectory();
    }
    
    public boolean allowClientPasswordCache() throws RemoteException
    {
        return fJobManager.allowClientPasswordCache();
    }
    
    public boolean requireWebLicensing()
    {
        return fJobManager.requireWebLicensing();
    }
    
    /**
     * The job id goes through unchanged. If the id is unknown, any error comes from the wrapped
     * instance, since this wrapper does no lookup.
     */
    public void promote( Uuid jobID ) throws RemoteException, MJSException
    {
        fJobManager.promote( jobID );
    }
    
    public void demote( Uuid jobID ) throws RemoteException, MJSException
    {
        fJobManager.demote( jobID );
    }
    
    public String getLookupURL()
    {
        return fJobManager.getLookupURL();
    }
    
    /**
     * Nothing is stored locally. getLookupURL above reads from the wrapped instance, so both calls
     * act on one shared value.
     */
    public void setLookupURL( String lookupURL )
    {
        fJobManager.setLookupURL( lookupURL );
    }
    
    /**
     * No check that the worker exists is made here. The id is passed on as given.
     */
    public void removeWorker( Uuid workerId ) throws RemoteException, MJSException
    {
        fJobManager.removeWorker( workerId );
    }
    
    /**
     * The authorisation context is passed through, not checked, so any permission check happens in
     * the wrapped instance.
     */
    public void changeCredentialsOfExistingUser( AuthorisationContext authContext, UserIdentity userIdentity )
        throws RemoteException, MJSException
    {
        fJobManager.changeCredentialsOfExistingUser( authContext, userIdentity );
    }
    
    public void checkCredentialsUserOnly( 
        AuthorisationContext authContext, UserIdentity userIdentity )
        throws RemoteException, MJSException
    {
        fJobManager.checkCredentialsUserOnly( authContext, userIdentity );
    }
    
    public boolean userExists( UserIdentity userIdentity )
        throws RemoteException, MJSException
    {
        return fJobManager.userExists( userIdentity );
    }
    
    public boolean userExists2( UserIdentity userIdentity )
        throws RemoteException, MJSException
    {
        return fJobManager.userExists2( userIdentity );
    }
    
    public void updateStorageCredentials( UserCredentials taskCredentials )
        throws RemoteException, MJSException
    {
        fJobManager.updateStorageCredentials( taskCredentials );
    }
    
    /**
     * The caller's stream is passed on as is. This method neither flushes nor closes it, so
     * closing it stays with the caller.
     */
    public void getClusterLogs( 
        AuthorisationContext authContext, OutputStream out )
        throws RemoteException, MJSException
    {
        fJobManager.getClusterLogs( authContext, out );
    }
    
    /**
     * The level is not range-checked here, so any int, negative or zero included, reaches the
     * wrapped instance.
     */
    public void setClusterLogLevel( AuthorisationContext authContext, int level )
        throws MJSException, RemoteException
    {
        fJobManager.setClusterLogLevel( authContext, level );
    }
    
    public int getClusterLogLevel() throws MJSException, RemoteException
    {
        return fJobManager.getClusterLogLevel();
    }

    /**
     * The spec string, null or empty included, goes through without validation.
     */
    public void setClusterLogSpec( AuthorisationContext authContext, String spec )
        throws MJSException, RemoteException
    {
        fJobManager.setClusterLogSpec( authContext, spec );
    }

    public String getClusterLogSpec() throws MJSException, RemoteException
    {
        return fJobManager.getClusterLogSpec();
    }

    public void addNewUser( AuthorisationContext authContext, UserIdentity userIdentity )
        throws RemoteException, MJSException
    {
        fJobManager.addNewUser( authContext, userIdentity );
    }
    
    /**
     * The signer is handed over directly. Which user becomes admin is decided entirely by the
     * wrapped instance.
     */
    public void addAdminUser( AuthorisationContext authContext, SignatureModule.Signer signer )
        throws RemoteException, MJSException
    {
        fJobManager.addAdminUser( authContext, signer );
    }
    
    public UserIdentity getAdminUser() throws RemoteException, MJSException
    {
        return fJobManager.getAdminUser();
    }
    
    /**
     * The worker object is passed by reference, and any failure in the test reaches the caller as
     * the wrapped call throws it.
     */
    public void testCommunicationWithWorker( WorkerLocal worker )
		throws RemoteException, MJSException
    {
        fJobManager.testCommunicationWithWorker( worker );
    }
    
	public void testTwoWayDataStoreCommunication() throws RemoteException,
			MJSException
    {
        fJobManager.testTwoWayDataStoreCommunication();
    }
    
    public void testCommunicationWithClient( CommTestInfo commTestInfo )
		throws RemoteException, MJSException
    {
        fJobManager.testCommunicationWithClient( commTestInfo );
    }
    
    public boolean requireClientCertificate()
    {
        return fJobManager.requireClientCertificate();
    }

    public String getSSLCertificateAlias()
    {
        return fJobManager.getSSLCertificateAlias();
    }

    /**
     * The three setSSLCertificate overloads differ only by parameter type. Java picks one at
     * compile time, so a call with a bare null argument does not compile; it needs a cast to
     * Certificate, File or String to choose one.
     */
    public void setSSLCertificate( Certificate certificate )
    {
        fJobManager.setSSLCertificate( certificate );
    }
    
    /**
     * FileNotFoundException and CertificateException both come from the wrapped call. The final
     * modifier only stops the parameter from being reassigned in this method.
     */
    public void setSSLCertificate( final File certificateFile )
        throws CertificateException, FileNotFoundException 
    {
        fJobManager.setSSLCertificate( certificateFile );
    }

    public void setSSLCertificate( String certificateAlias ) 
        throws CertificateException 
    {
        fJobManager.setSSLCertificate( certificateAlias );
    }
    
    /**
     * The flag is applied to the wrapped instance only. This wrapper holds no communication
     * settings of its own.
     */
    public void forceVanillaRmi( boolean forceVanillaRmi )
    {
        fJobManager.forceVanillaRmi( forceVanillaRmi );
    }

    public long getDataStoreMinLimit()
    {
        return fJobManager.getDataStoreMinLimit();
    }
    
    public void addShutdownHookForCurrentMCR()
    {
        fJobManager.addShutdownHookForCurrentMCR();
    }
    
    public ExporterFactory getCredentialProviderExporterFactory()
    {
        return fJobManager.getCredentialProviderExporterFactory();
    }
    
    /**
     * getJobAccess, getTaskAccess and the related getters also forward to the wrapped instance, so
     * the proxies installed here go onto the same object those getters query.
     */
    public void setAccessProxies( JobAccessLocal jobAccessProxy,
                                  SimultaneousTasksJobAccessLocal simulTasksJobAccessProxy,
                                  TaskAccessLocal taskAccessProxy,
                                  DataAccessProxy dataAccessProxy )
    {
        fJobManager.setAccessProxies( jobAccessProxy, simulTasksJobAccessProxy,
                                      taskAccessProxy, dataAccessProxy );
    }

	@Override
    public boolean isResizable() throws RemoteException
    {
	    return fJobManager.isResizable();
    }
	
	public int[] getMaxCapacity() throws RemoteException, MJSException
	{
	    return fJobManager.getMaxCapacity();
	}

	/**
	 * The capacity array is passed by reference, so changing it afterwards changes the same array
	 * the wrapped instance received.
	 */
	public void setMaxCapacity( int[] capacity ) throws RemoteException, MJSException
	{
	    fJobManager.setMaxCapacity( capacity );
	}
    
	public TestResult testCommunication()
    {
		return fJobManager.testCommunication();
    }

    public TestResult testPeerSession()
    {
        return fJobManager.testPeerSession();
    }
	
    public String[] getAllHostAddresses()
    {
        return fJobManager.getAllHostAddresses();
    }

    public String getHostName()
    {
        return fJobManager.getHostName();
    }

    public MpiOption getMpiOption()
    {
        return fJobManager.getMpiOption();
    }

    public String getComputerMLType()
    {
        return fJobManager.getComputerMLType();
    }

    public String getName()
    {
        return fJobManager.getName();
    }

    /**
     * Shutdown preparation happens in the wrapped instance, and this wrapper keeps accepting calls
     * afterwards because it holds no state to block them.
     */
    public void prepareForShutdown() throws RemoteException, MJSException
    {
        fJobManager.prepareForShutdown();
    }

    public boolean isUsingSecureCommunication() throws RemoteException {
        return fJobManager.isUsingSecureCommunication();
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

    public int getSecurityLevel() {
        return fJobManager.getSecurityLevel();
    }

    public String getMatlabRoot() {
        return fJobManager.getMatlabRoot();
    }

    public byte[] createSalt() throws RemoteException {
        return fJobManager.createSalt();
    }

    /**
     * Takes and returns a plain Object, so any cast of the result is left to the caller.
     */
    public Object provideEvidence(Object evidence) {
        return fJobManager.provideEvidence(evidence);
    }

    public Uuid getID() {
        return fJobManager.getID();
    }


    /**
     * The wrapped instance's provider is returned directly, without being wrapped or copied here.
     */
    public CredentialProviderImpl<AuthenticationToken> getJobManagerProxyCredentialProvider()
    throws RemoteException {
        return fJobManager.getJobManagerProxyCredentialProvider();
    }

    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException {
        return fJobManager.getIdleWorkerProperties();
    }

    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException {
        return fJobManager.getBusyWorkerProperties();
    }

    public WorkerPoolSummary getWorkerPoolSummary() throws RemoteException, MJSException {
        return fJobManager.getWorkerPoolSummary();
    }

    @Override
    public String getClusterOperatingSystem() throws RemoteException, MJSException
    {
        return fJobManager.getClusterOperatingSystem();
    }

    /**
     * Any replacement of the storage happens in the wrapped instance, so every later call through
     * this wrapper sees the new storage as well.
     */
    public void changeStorage(StorageFactory storageFactory) throws RemoteException, MJSException {
        fJobManager.changeStorage(storageFactory);
    }

    /** @deprecated */
    @Deprecated
    @Override
    public void addQueueListener( QueueListener queueListener )
        throws MJSException, RemoteException
    {
        // Intentionally does nothing
    }
    
    /** @deprecated */
    @Deprecated
    @Override    
    public void removeQueueListener( QueueListener queueListener )
        throws MJSException, RemoteException
    {
        // Intentionally does nothing
    }
    
    /**
     * RegistrationFailedException passes through unchanged, so callers see the same failure they
     * would get by calling the wrapped instance directly.
     */
    public JobManagerRegistrationInfo register( RemoteWorker remoteWorker, WorkerProxy workerProxy,
                                                CryptoModule.Encryptor jobManagerEncryptor )
        throws RegistrationAuthority.RegistrationFailedException, RemoteException
    {
        return fJobManager.register( remoteWorker, workerProxy, jobManagerEncryptor );
    }
    
    /**
     * The listener goes to the wrapped instance. This wrapper keeps no list of its own, and
     * removePeerSessionProfileListener below forwards to the same instance.
     */
    public void addPeerSessionProfileListener( SessionProfilingListener profileListener )
    {
        fJobManager.addPeerSessionProfileListener( profileListener );
    }
    
    public void removePeerSessionProfileListener( SessionProfilingListener profileListener )
    {
        fJobManager.removePeerSessionProfileListener( profileListener );
    }

    /**
     * True only when other is an Identifiable, the wrapped instance is not null, and the wrapped
     * instance reports itself equal to other. For example, with a null wrapped instance the result
     * is false for any argument, this wrapper included. Otherwise the answer is whatever the
     * wrapped instance's equals gives.
     */
    public boolean equals( Object other )
    {
        return other instanceof Identifiable &&
            fJobManager != null &&
            fJobManager.equals( other );
    }
    
    /**
     * Gives the wrapped instance's hash, or 0 when it is null. This keeps it in step with equals,
     * which also defers to the wrapped instance, so wrappers over equal instances hash alike.
     */
    public int hashCode()
    {
        return ( fJobManager == null ) ? 0 : fJobManager.hashCode();
    }
}
