/*
 * Client-side proxy for a remote job manager. Most methods fetch the remote object through
 * getRemoteObject, which first registers with the peer session factory when peer RMI is in use,
 * and then forward the call unchanged. Job creation first moves large job inputs into a data store
 * through a LargeDataInvoker built on first use. It then hands the user's credentials to a
 * RemoteCredentialStorer and calls the remote side inside an AuthorisationContext invocation that
 * carries this proxy's shared credential provider. Objects the remote side is given to call back
 * on are exported through exporter factories, also created on first use, and usePeerRmi decides
 * whether each factory is peer-RMI or JRMP. dispose unexports those objects, removes this proxy's
 * SSL certificate entry and shuts the peer session down; it runs explicitly, from an MCR shutdown
 * hook, or from finalize.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationAdminOnly;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationChangePassword;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationNewAdminUser;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationNewUser;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.MultiUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.RemoteCredentialStorer;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.InvocationWithDataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.mjs.service.ExportConfigInfo;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.SecureServiceExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.uddadaptor.DistcompObjectRemoteEventListener;
import com.mathworks.toolbox.distcomp.mjs.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.UUID;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Non-transient fields are serialized with the proxy. Transient fields (callback objects, exporter
 * factories, certificate alias, registration flag) start empty in a deserialized copy, and the
 * lazy getters build them again for that JVM.
 */
public class JobManagerProxy extends DistcompServiceProxy
    implements JobManagerLocal
{
    private static final long serialVersionUID = 1;

    private final String fLookupURL;
    /**
     * Passed to LargeDataInvoker.createLargeDataInvoker when the invoker is first built.
     */
    private final long fDataStoreMinLimit;
    private final String fSessionID;
    private final RemoteAuthorisationModule fRemoteAuth;
    /**
     * A null value turns peer RMI off, so every exporter factory then uses JRMP and the proxy
     * never registers with the peer session factory.
     */
    private final ServerSocketConnectInfo fPeerSessionConnectInfo;
    private final boolean fRequireWebLicensing;
    private ServerSocketAcceptInfo fWorkerAcceptInfoTemplate;
    private final boolean fWorkerProxiesPoolConnections;
    private transient String fSSLCertificateAlias;

    private transient LargeDataInvoker fLargeDataInvoker;
    private transient DistcompObjectRemoteEventListener fEventForwarder;
    private transient ExporterFactory fCredentialProviderExporterFactory;
    private transient ExporterFactory fRemoteEventListenerExporterFactory;
    private transient ExporterFactory fLargeDataInvokerExporterFactory;
    private transient ExporterFactory fRemoteInputStreamFactoryExporterFactory;
    private transient ExporterFactory fLogExporterFactory;
    private transient boolean fRegisteredWithPeerSessionFactory;
    /**
     * Serialized with the proxy. Its value is read through usePeerRmi only when a factory is first
     * created or when registration is attempted, so factories already cached keep their transport.
     */
    private boolean fForceVanillaRmi = false;

    private final MpiOption fMpiOption;

    /**
     * Built once by getJobManagerProxyCredentialProvider and shared by every authorised call.
     * dispose unexports it and clears it.
     */
    private transient CredentialProviderImpl<AuthenticationToken> fCredentialProvider;

    /**
     * These three fields are set only by setAccessProxies. Until it is called they are null, and
     * the matching getters return null.
     */
    private JobAccessLocal fJobAccessProxy;
    private SimultaneousTasksJobAccessLocal fSimultaneousTasksJobAccessProxy;
    private TaskAccessLocal fTaskAccessProxy;

    /**
     * Only stores the given settings. This constructor exports nothing; exporters, the large data
     * invoker, the event forwarder and the credential provider are all created on first use.
     */
    public JobManagerProxy( JobManagerRemote aJobManagerRemote,
                            Uuid aJobManagerUuid,
                            long aDataStoreMinLimit,
                            String[] aServiceAddresses,
                            String aServiceName,
                            String aServiceMachineName,
                            String aServiceDomain,
                            String aLookupURL,
                            String aSessionID,
                            RemoteAuthorisationModule aRemoteAuth,
                            int aServicePort,
                            ServerSocketConnectInfo aPeerSessionConnectInfo,
                            ServerSocketAcceptInfo aWorkerAcceptInfoTemplate,
                            boolean aRequireWebLicensing,
                            String aServiceKey,
                            boolean aWorkerProxiesPoolConnections,
                            MpiOption aMpiOption )
        throws IOException
    {
        super( aJobManagerRemote,
               aJobManagerUuid,
               aServiceAddresses,
               aServiceName,
               aServiceMachineName,
               aServiceDomain,
               aServicePort,
               aServiceKey );

        fLookupURL = aLookupURL;
        fDataStoreMinLimit = aDataStoreMinLimit;
        fSessionID = aSessionID;
        fRemoteAuth = aRemoteAuth;
        fPeerSessionConnectInfo = aPeerSessionConnectInfo;
        fWorkerAcceptInfoTemplate = aWorkerAcceptInfoTemplate;
        fRequireWebLicensing = aRequireWebLicensing;
        fWorkerProxiesPoolConnections = aWorkerProxiesPoolConnections;
        fMpiOption = aMpiOption;
    }

    /**
     * The proxies are stored as given. The getters call initLargeDataInvoker on them each time
     * they are fetched, not here.
     */
    @Override
    public void setAccessProxies(
        JobAccessLocal aJobAccessProxy,
        SimultaneousTasksJobAccessLocal aSimultaneousTasksJobAccessProxy,
        TaskAccessLocal aTaskAccessProxy )
    {
        fJobAccessProxy = aJobAccessProxy;
        fSimultaneousTasksJobAccessProxy = aSimultaneousTasksJobAccessProxy;
        fTaskAccessProxy = aTaskAccessProxy;
    }

    @Override
    public String getSessionID()
    {
        return fSessionID;
    }

    @Override
    public void attachToListenableObject( DistcompListenableAccess aObjectAccess,
                                          Uuid[] aObjectIDs )
        throws RemoteException, MJSException
    {
        // Fetching the forwarder exports it on first use, so this can fail with
        // PortUnavailableException before any remote call is made.
        RemoteEventListener remoteListener =
            (RemoteEventListener)getEventForwarder().getProxy();
        // Registers one listener for all the given IDs. Each parallel array has exactly one
        // element to match the one listener: 0 in both long arrays and a null MarshalledObject.
        aObjectAccess.addEventListener( aObjectIDs,
                                        new RemoteEventListener[] { remoteListener },
                                        new long[] { 0 },
                                        new long[] { 0 },
                                        new MarshalledObject[ 1 ] );
    }

    @Override
    public ListenerInfo[] createListenerInfoArrayForAllEvents()
        throws IOException, MJSException
    {
        // Wrapping the forwarder's proxy in a MarshalledObject serializes it immediately, which is
        // why this method can throw IOException.
        MarshalledObject remoteListener =
            new MarshalledObject<>( getEventForwarder().getProxy() );

        // Only one ListenerInfo is returned. Its two numeric arguments are 0 and its last argument
        // is null, as in attachToListenableObject.
        return new ListenerInfo[] { new ListenerInfo( remoteListener,
                                                      0,
                                                      0,
                                                      null ) };
    }

    @Override
    public void detachFromListenableObject( DistcompListenableAccess aObjectAccess,
                                            Uuid[] aObjectIDs )
        throws RemoteException, MJSException
    {
        // Uses the same single forwarder proxy that attach registered, so the removal matches that
        // registration. If no forwarder existed yet, this call exports one first.
        RemoteEventListener remoteListener =
            (RemoteEventListener)getEventForwarder().getProxy();
        aObjectAccess.removeEventListener( aObjectIDs,
                                           new RemoteEventListener[] { remoteListener } );
    }

    @Override
    public void addEventAdaptor( MatlabEventAdaptor aListener ) throws PortUnavailableException
    {
        getEventForwarder().addEventAdaptor( aListener );
    }

    /**
     * Exports at most one forwarder per proxy instance; the synchronized guard stops two callers
     * from exporting two. An ExportException is rethrown as PortUnavailableException and leaves
     * the field null, so the next call tries again.
     */
    private synchronized DistcompObjectRemoteEventListener getEventForwarder()
            throws PortUnavailableException  {
        if( fEventForwarder == null ) {
            Exporter exporter = getRemoteEventListenerExporterFactory().createExporter();
            try {
                fEventForwarder = new DistcompObjectRemoteEventListener( exporter );
            }
            catch( ExportException e ) {
                throw new PortUnavailableException(e);
            }
        }
        return fEventForwarder;
    }

    /**
     * Deliberately does not create a forwarder. If none has been exported, no adaptor can have
     * been added, so the call does nothing.
     */
    @Override
    public synchronized void removeEventAdaptor( MatlabEventAdaptor aListener )
    {
        if( fEventForwarder != null ) {
            fEventForwarder.removeEventAdaptor( aListener );
        }
    }

    @Override
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo()
    {
        return fPeerSessionConnectInfo;
    }

    @Override
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate()
    {
        return fWorkerAcceptInfoTemplate;
    }

    @Override
    public boolean workerProxiesPoolConnections()
    {
        return fWorkerProxiesPoolConnections;
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuth()
    {
        // Callers receive the result of copy() rather than the stored module itself.
        return fRemoteAuth.copy();
    }

    @Override
    public void pauseQueue() throws RemoteException, MJSException
    {
        getRemoteObject().pauseQueue();
    }

    @Override
    public void resumeQueue() throws RemoteException, MJSException
    {
        getRemoteObject().resumeQueue();
    }

    @Override
    public JobIDAndMLType[] getJobs() throws RemoteException, MJSException
    {
        return getRemoteObject().getJobs();
    }

    @Override
    public JobIDAndMLType[][] getJobs( int[] aWorkflowIDs )
            throws RemoteException, MJSException
    {
        return getRemoteObject().getJobs( aWorkflowIDs );
    }

    /**
     * Order matters. Large inputs are swapped into the data store, and jobInfo's local credential
     * provider is replaced, before the remote createJob sees jobInfo. Try-with-resources closes
     * the storer only after invokeWithAuth returns or throws, so the stored credentials stay
     * reachable for the whole remote call.
     */
    @Override
    public Uuid createJob( AuthorisationContext aContext,
                           final JobInfo jobInfo )
            throws RemoteException, MJSException
    {
        // Mutates jobInfo in place by replacing its large-data items with the values returned by
        // the data store.
        putJobDataInDataStore( jobInfo );
        UserIdentity userIdentity = new UserIdentity( jobInfo.getUserName() );
        try (RemoteCredentialStorer storer = new RemoteCredentialStorer( getCredentialProviderExporterFactory() )) {
            putCredentialsInCredentialStore( storer, jobInfo );
            // The context receives the job's user identity and this proxy's shared credential
            // provider. Inside invoke, getCredentialProvider resolves to the invocation object's
            // method, not to anything on this proxy.
            return aContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>( userIdentity, getJobManagerProxyCredentialProvider() )
                    {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException
                        {
                            return getRemoteObject().createJob( jobInfo, getCredentialProvider() );
                        }
                    } );
        }
    }

    /**
     * Same sequence as createJob: data store, then credential storer, then the authorised remote
     * call. Only the remote method differs.
     */
    @Override
    public Uuid createParallelJob( AuthorisationContext aContext,
                                   final JobInfo jobInfo )
            throws RemoteException, MJSException
    {
        putJobDataInDataStore( jobInfo );
        UserIdentity userIdentity = new UserIdentity( jobInfo.getUserName() );
        try (RemoteCredentialStorer storer = new RemoteCredentialStorer( getCredentialProviderExporterFactory() )) {
            putCredentialsInCredentialStore( storer, jobInfo );
            return aContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>( userIdentity, getJobManagerProxyCredentialProvider() )
                    {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException
                        {
                            return getRemoteObject().createParallelJob( jobInfo, getCredentialProvider() );
                        }
                    } );
        }
    }

    /**
     * Same sequence as createJob. The two byte arrays are passed straight through to the remote
     * createMatlabPoolJob.
     */
    @Override
    public Uuid createMatlabPoolJob( AuthorisationContext aContext,
                                     final JobInfo jobInfo,
                                     final byte[] aSerializedNopFunction,
                                     final byte[] aSetUpCell )
            throws RemoteException, MJSException
    {
        putJobDataInDataStore( jobInfo );
        UserIdentity userIdentity = new UserIdentity( jobInfo.getUserName() );
        try (RemoteCredentialStorer storer = new RemoteCredentialStorer( getCredentialProviderExporterFactory() )) {
            putCredentialsInCredentialStore( storer, jobInfo );
            return aContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>( userIdentity, getJobManagerProxyCredentialProvider() )
                    {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException
                        {
                            return getRemoteObject().createMatlabPoolJob( jobInfo,
                                                                          getCredentialProvider(),
                                                                          aSerializedNopFunction,
                                                                          aSetUpCell);
                        }
                    } );
        }
    }

    /**
     * Same sequence as createJob, ending in the remote createConcurrentJob.
     */
    @Override
    public Uuid createConcurrentJob( AuthorisationContext aContext,
                                     final JobInfo jobInfo )
            throws RemoteException, MJSException
    {
        putJobDataInDataStore( jobInfo );
        UserIdentity userIdentity = new UserIdentity( jobInfo.getUserName() );
        try (RemoteCredentialStorer storer = new RemoteCredentialStorer( getCredentialProviderExporterFactory() )) {
            putCredentialsInCredentialStore( storer, jobInfo );
            return aContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>( userIdentity, getJobManagerProxyCredentialProvider() )
                    {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException
                        {
                            return getRemoteObject().createConcurrentJob( jobInfo, getCredentialProvider() );
                        }
                    } );
        }
    }

    /**
     * Reads jobInfo's large-data items, stores them through the large data invoker, and writes the
     * returned TransferableData back into the same JobInfo. Both WorkUnitInfo helpers get the same
     * one-element array. NullLargeDataInvokerException from getLargeDataInvoker propagates from
     * here when no invoker is available.
     */
    private void putJobDataInDataStore( JobInfo jobInfo )
        throws DataStoreException, DistcompException, PortUnavailableException
    {
        TransferableData[] largeData = putLargeInputsInDataStore(
            WorkUnitInfo.getWorkUnitInfoLargeDataItems( new JobInfo[] { jobInfo } ) );

        WorkUnitInfo.setWorkUnitInfoLargeDataItems( new JobInfo[] { jobInfo },
                                                    largeData );
    }

    /**
     * Hands the user's credentials from the job's local provider to the storer, then points the
     * job at the provider the storer returns. When the local provider has no credentials for that
     * user, the job keeps its original provider.
     */
    private static void putCredentialsInCredentialStore( RemoteCredentialStorer aStorer,
                                                         JobInfo aJobInfo )
        throws CredentialTransferException, RemoteException
    {
        CredentialProviderLocal localCredentialProvider = aJobInfo.getLocalCredentialProvider();

        UserIdentity userIdentity = new UserIdentity( aJobInfo.getUserName() );
        CredentialProviderLocal credentialsProvider;
        try {
            // The credentials are fetched with a CryptoModuleTrivialImpl and passed directly to
            // the storer.
            credentialsProvider = aStorer.putCredentialsInCredentialStore(
                localCredentialProvider.getCredentials( userIdentity, new CryptoModuleTrivialImpl() ) );
        }
        catch( NoCredentialsException e ) {
            // No stored credentials; keep using the local credential provider.
            credentialsProvider = localCredentialProvider;
        }
        // Reached on both the stored path and the no-credentials path. Any other exception skips
        // it and leaves jobInfo unchanged.
        aJobInfo.setLocalCredentialProvider( credentialsProvider );
    }

    /**
     * Wraps a new, empty MultiUserCredentialStore and exports it through the credential-provider
     * factory. On the JRMP path that factory checks the server id and is tied to this proxy's SSL
     * alias. After dispose clears the field, the next call builds and exports a fresh provider.
     */
    @Override
    public synchronized CredentialProviderImpl<AuthenticationToken> getJobManagerProxyCredentialProvider() throws RemoteException
    {
        if( fCredentialProvider == null ) {
            MultiUserCredentialStore<AuthenticationToken> credentialStore = new MultiUserCredentialStore<>();
            Exporter exporter = getCredentialProviderExporterFactory().createExporter();
            fCredentialProvider = new CredentialProviderImpl<>( credentialStore, exporter );
        }
        return fCredentialProvider;
    }

    @Override
    public boolean requireWebLicensing() throws RemoteException
    {
        return fRequireWebLicensing;
    }

    /**
     * The admin identity is fetched remotely before the invocation, so that lookup happens even if
     * the context refuses the call.
     */
    @Override
    public void getClusterLogs( AuthorisationContext aContext, final OutputStream aOutputStream )
        throws RemoteException, MJSException
    {
        UserIdentity adminUserIdentity = getRemoteObject().getAdminUserIdentity();

        // The caller's stream is wrapped in a RemoteOutputStreamImpl exported through the log
        // factory. Its proxy, not the stream itself, is what goes to the remote getClusterLogs.
        final RemoteOutputStreamImpl remoteOutputStream = new RemoteOutputStreamImpl( aOutputStream,
                                                                                      getLogExporterFactory().createExporter() );

        try {
            aContext.invokeWithAuth(
                new InvocationAdminOnly<Object>( adminUserIdentity )
                {
                    @Override
                    public Object invoke() throws RemoteException, MJSException
                    {
                        getRemoteObject().getClusterLogs( remoteOutputStream.getProxy(), getCredentialProvider() );
                        return null;
                    }
                } );
        }
        finally {
            // Closing in finally runs whether the call succeeded, failed or was refused. An
            // IOException from close is dropped so it cannot replace an exception thrown by the
            // try block.
            try {
                remoteOutputStream.close();
            }
            catch( IOException aIgnored ) {
                // Ignore
            }
        }
    }

    /**
     * Admin-only, like getClusterLogs. The level is forwarded as given, with no range check in
     * this method.
     */
    @Override
    public void setClusterLogLevel( AuthorisationContext aContext, final int aLogLevel )
        throws MJSException, RemoteException
    {
        UserIdentity adminUserIdentity = getRemoteObject().getAdminUserIdentity();
        aContext.invokeWithAuth(
            new InvocationAdminOnly<Object>( adminUserIdentity )
            {
                @Override
                public Object invoke() throws RemoteException, MJSException
                {
                    getRemoteObject().setClusterLogLevel( aLogLevel, getCredentialProvider() );
                    return null;
                }
            } );
    }

    /**
     * Unlike setClusterLogLevel, reading the level needs no authorised invocation.
     */
    @Override
    public int getClusterLogLevel() throws MJSException, RemoteException
    {
        return getRemoteObject().getLogLevel();
    }

    @Override
    public int getNumIdleWorkers() throws RemoteException, MJSException
    {
        return getRemoteObject().getNumIdleWorkers();
    }

    @Override
    public int getNumBusyWorkers() throws RemoteException, MJSException
    {
        return getRemoteObject().getNumBusyWorkers();
    }

    @Override
    public Worker[] getIdleWorkers() throws RemoteException, MJSException
    {
        return getRemoteObject().getIdleWorkers();
    }

    @Override
    public Worker[] getBusyWorkers() throws RemoteException, MJSException
    {
        return getRemoteObject().getBusyWorkers();
    }

    /**
     * Each call, not just the first, re-initializes the stored proxy with this proxy's large data
     * invoker, creating the invoker on first use. Whatever getLargeDataInvokerOrNull returns is
     * handed over, even null, unlike getLargeDataInvoker which throws on null.
     */
    @Override
    public JobAccessLocal getJobAccess() throws MJSException
    {
        JobAccessLocal proxy = fJobAccessProxy;
        if( proxy != null ) {
            proxy.initLargeDataInvoker( getLargeDataInvokerOrNull() );
        }
        return proxy;
    }

    @Override
    public SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess() throws MJSException
    {
        SimultaneousTasksJobAccessLocal proxy = fSimultaneousTasksJobAccessProxy;
        if( proxy != null ) {
            proxy.initLargeDataInvoker( getLargeDataInvokerOrNull() );
        }
        return proxy;
    }

    /**
     * Same as getJobAccess. The task proxy also gets the input-stream exporter factory, which is
     * created on the first such call.
     */
    @Override
    public TaskAccessLocal getTaskAccess() throws MJSException
    {
        TaskAccessLocal proxy = fTaskAccessProxy;
        if( proxy != null ) {
            proxy.initLargeDataInvoker( getLargeDataInvokerOrNull() );
            proxy.initRemoteInputStreamExporterFactory( getRemoteInputStreamExporterFactory() );
        }
        return proxy;
    }

    @Override
    public WorkerRegistration getWorkerRegistration() throws RemoteException
    {
        return getRemoteObject().getWorkerRegistration();
    }

    @Override
    public JobManagerQueueInfo getQueueInfo( int[] aJobIDs, int[] aParallelJobIDs )
        throws RemoteException, MJSException
    {
        return getRemoteObject().getQueueInfo( aJobIDs, aParallelJobIDs );
    }

    @Override
    public boolean allowClientPasswordCache() throws RemoteException
    {
        return getRemoteObject().allowClientPasswordCache();
    }

    /**
     * getState serves only as a round trip, and its result is ignored. A RemoteException is logged
     * at level ONE and reported as false instead of being thrown.
     */
    @Override
    public boolean testCommunication()
    {
        try {
            getRemoteObject().getState();
            return true;
        }
        catch( RemoteException aRemoteException ) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                    "testCommunication failed due to a RemoteException",
                                    aRemoteException );
            return false;
        }
    }


    /**
     * Returns false only when peer RMI is in use and the shared session is either not connected or
     * has recorded an error. With peer RMI off it returns true without touching any session.
     */
    @Override
    public boolean testPeerSession()
    {
        if( usePeerRmi() ) {
            // getProxyPeerSession registers this proxy with the peer session factory if it has not
            // registered yet, so this check has that side effect.
            if( ! getProxyPeerSession().isConnected() ) {
                // Not yet connected
                PackageInfo.LOGGER.log( DistcompLevel.ONE, "The proxy peer session is not connected." );
                return false;
            }

            Throwable t = getProxyPeerSession().hasErrored();
            if( t != null ) {
                PackageInfo.LOGGER.log( DistcompLevel.ONE, "The proxy peer session failed", t );
                return false;
            }
        }

        // The proxy peer session is either connected or not in use.
        return true;
    }

    @Override
    public void promote( Uuid aWorkerUuid ) throws RemoteException, MJSException
    {
        getRemoteObject().promote( aWorkerUuid );
    }

    @Override
    public void demote( Uuid aWorkerUuid ) throws RemoteException, MJSException
    {
        getRemoteObject().demote( aWorkerUuid );
    }

    @Override
    public String getLookupURL()
    {
        return fLookupURL;
    }

    @Override
    public MpiOption getMpiOption()
    {
        return fMpiOption;
    }

    @Override
    public void removeWorker( Uuid aWorkerUuid ) throws RemoteException, MJSException
    {
        getRemoteObject().removeWorker( aWorkerUuid );
    }

    /**
     * A null hint makes the change apply to the context's current user. The chosen identity and
     * the current user are both given to InvocationChangePassword.
     */
    @Override
    public void changeCredentialsOfExistingUser( AuthorisationContext aContext,
                                                 UserIdentity aHintUserIdentity ) throws RemoteException, MJSException
    {
        final UserIdentity currentUser = aContext.getCurrentUser();
        if( aHintUserIdentity == null ) {
            aHintUserIdentity = currentUser;
        }

        final UserIdentity userIdentity = aHintUserIdentity;
        aContext.invokeWithAuth(
            new InvocationChangePassword( userIdentity, currentUser )
            {
                @Override
                public Object invoke() throws RemoteException, MJSException
                {
                    // getUserIdentity, getTokenProvider and getCredentialProvider here are the
                    // invocation object's own methods.
                    getRemoteObject().changeCredentialsOfExistingUser( getUserIdentity(),
                                                                       getTokenProvider(),
                                                                       getCredentialProvider() );
                    return null;
                }
            } );
    }

    /**
     * This path uses no AuthorisationContext. The credentials go straight into a storer, the
     * storer's provider goes to the remote call, and the storer is closed once that call returns
     * or throws.
     */
    @Override
    public void updateStorageCredentials( UserCredentials credentials )
        throws RemoteException, MJSException
    {
        try (RemoteCredentialStorer storer = new RemoteCredentialStorer( getCredentialProviderExporterFactory() )) {
            CredentialProviderLocal credentialsProvider = storer.putCredentialsInCredentialStore( credentials );
            getRemoteObject().updateStorageCredentials( credentials.getUserIdentity(),
                                                        credentialsProvider );
        }
    }

    @Override
    public void changeStorage( StorageFactory aNewStorageFactory ) throws RemoteException, MJSException
    {
        getRemoteObject().changeStorage( aNewStorageFactory );
    }

    /**
     * Uses the shared credential provider, as job creation does, but the remote side is asked only
     * to check the user's credentials.
     */
    @Override
    public void checkCredentialsUserOnly( AuthorisationContext aContext,
                                          final UserIdentity aUserIdentity )
        throws RemoteException, MJSException
    {
        aContext.invokeWithAuth(
            new InvocationWithAuth<Object>( aUserIdentity, getJobManagerProxyCredentialProvider() )
            {
                @Override
                public Object invoke() throws RemoteException, MJSException
                {
                    getRemoteObject().checkCredentialsUserOnly( aUserIdentity, getCredentialProvider() );
                    return null;
                }
            } );
    }

    @Override
    public boolean userExists( UserIdentity aUserIdentity ) throws RemoteException, MJSException
    {
        return getRemoteObject().userExists( aUserIdentity );
    }

    /**
     * No credential provider from this proxy is given to InvocationNewUser. The provider used in
     * invoke comes from the invocation object.
     */
    @Override
    public void addNewUser( AuthorisationContext aContext,
                            final UserIdentity aUserIdentity )
        throws RemoteException, MJSException
    {
        aContext.invokeWithAuth(
            new InvocationNewUser( aUserIdentity )
            {
                @Override
                public Object invoke() throws RemoteException, MJSException
                {
                    getRemoteObject().addNewUser( aUserIdentity, getCredentialProvider() );
                    return null;
                }
            } );
    }

    /**
     * The admin identity is looked up remotely first and passed to InvocationNewAdminUser together
     * with the supplied signer.
     */
    @Override
    public void addAdminUser( AuthorisationContext aContext,
                              SignatureModule.Signer aAdminSigner )
        throws RemoteException, MJSException
    {
        UserIdentity adminUserIdentity = getRemoteObject().getAdminUserIdentity();
        aContext.invokeWithAuth(
            new InvocationNewAdminUser( adminUserIdentity, aAdminSigner )
            {
                @Override
                public Object invoke() throws RemoteException, MJSException
                {
                    getRemoteObject().addAdminUser( getCredentialProvider() );
                    return null;
                }
            } );
    }

    /**
     * The wrapper is sent to the remote testCommunicationWithClient. Its testCommunication calls
     * getState on the worker proxy.
     */
    @Override
    public void testCommunicationWithWorker( WorkerProxy workerProxy )
        throws RemoteException, MJSException
    {
        testCommunicationWithClient( new BasicWorkerCommTestInfo( workerProxy ) );
    }

    /**
     * testCommunication completes when getState returns and propagates getState's RemoteException
     * otherwise.
     */
    private static class BasicWorkerCommTestInfo implements CommTestInfo
    {
        private WorkerProxy fWorkerProxy;

        BasicWorkerCommTestInfo( WorkerProxy workerProxy )
        {
            fWorkerProxy = workerProxy;
        }

        @Override
        public void testCommunication() throws RemoteException
        {
            fWorkerProxy.getState();
        }
    }

    /**
     * Runs inside the large data invoker's data-store invocation, so getDataStore within invoke
     * returns that invocation's data store. That data store is wrapped and sent to the remote
     * testCommunicationWithClient. This fails with NullLargeDataInvokerException when no invoker
     * is available.
     */
    @Override
    public void testTwoWayDataStoreCommunication()
        throws RemoteException, MJSException
    {
        setInvokeWithDataStore(
            new InvocationWithDataStore<Object>()
            {
                @Override
                public Object invoke() throws RemoteException, MJSException
                {
                    testCommunicationWithClient( new DataStoreCommTestInfo( getDataStore() ) );
                    return null;
                }
            } );
    }

    /**
     * Test object carrying a data store proxy. A null proxy is reported as a DistcompException
     * wrapping a NullPointerException, not as a bare NPE.
     */
    private static class DataStoreCommTestInfo implements CommTestInfo
    {
        private static final long serialVersionUID = 3736013659380311554L;

        private final DataStore fDataStoreProxy;

        DataStoreCommTestInfo( DataStore aDataStoreProxy )
        {
            fDataStoreProxy = aDataStoreProxy;
        }

        @Override
        public void testCommunication() throws RemoteException, MJSException
        {
            if( fDataStoreProxy != null ) {
                // The read's result is discarded; only whether the read completes or throws
                // matters.
                fDataStoreProxy.read( new DataStoreItem( 0, fDataStoreProxy ), 0 );
            }
            else {
                throw new DistcompException( new NullPointerException( "DataStoreProxy was null" ) );
            }
        }
    }

    @Override
    public void testCommunicationWithClient( CommTestInfo commTestInfo )
        throws RemoteException, MJSException
    {
        getRemoteObject().testCommunicationWithClient( commTestInfo );
    }

    /**
     * Generated once per proxy instance and transient, so a deserialized copy gets a new alias.
     * For the name myJM and the lookup URL host1 the alias is myJM@host1, a space, then a random
     * UUID. The UUID keeps two proxies for the same job manager from sharing an entry.
     */
    @Override
    public synchronized String getSSLCertificateAlias() {
        if ( fSSLCertificateAlias == null ) {
            String uniqueId = UUID.randomUUID().toString();
            fSSLCertificateAlias = String.format( "%s@%s %s", getName(), getLookupURL(), uniqueId );
        }

        return fSSLCertificateAlias;
    }

    @Override
    public void setSSLCertificate( final Certificate aSSLCertificate ) {
        // All three overloads store the certificate under this proxy's alias in the process-wide
        // ClientCertificateStore. The secure JRMP exporter factory is created with that same
        // alias.
        String certAlias = getSSLCertificateAlias();

        ClientCertificateStore.getInstance().setCertificateEntry( certAlias, aSSLCertificate );
    }

    @Override
    public void setSSLCertificate( final File aFile ) throws CertificateException, FileNotFoundException {
        String certAlias = getSSLCertificateAlias();

        ClientCertificateStore.getInstance().setCertificateEntry( certAlias, aFile );
    }

    @Override
    public void setSSLCertificate( final String aCertFilePath ) throws CertificateException {
        String certAlias = getSSLCertificateAlias();

        ClientCertificateStore.getInstance().setCertificateEntry( certAlias, aCertFilePath );
    }

    /**
     * Called from dispose. If no alias existed yet, getSSLCertificateAlias creates one here, and
     * removal happens only when the store contains that alias.
     */
    private void removeSSLCertificate() {
        String certAlias = getSSLCertificateAlias();

        if ( ClientCertificateStore.getInstance().containsEntry( certAlias ) ) {
            ClientCertificateStore.getInstance().removeCertificateEntry( certAlias );
        }
    }

    /**
     * Only factories created after this call, and registrations attempted after it, see the new
     * value.
     */
    @Override
    public void forceVanillaRmi( boolean aForceVanillaRmi )
    {
        fForceVanillaRmi = aForceVanillaRmi;
    }

    @Override
    public long getDataStoreMinLimit()
    {
        return fDataStoreMinLimit;
    }

    private TransferableData[] putLargeInputsInDataStore( LargeData[] aLargeData )
        throws DistcompException, DataStoreException, PortUnavailableException
    {
        return getLargeDataInvoker().putLargeInputsInDataStore( aLargeData );
    }

    private <T> T setInvokeWithDataStore( InvocationWithDataStore<T> aInvoker )
        throws RemoteException, MJSException
    {
        return getLargeDataInvoker().setInvokeWithDataStore( aInvoker );
    }

    /**
     * Every remote call passes through here, so the first one also registers this proxy with the
     * peer session factory when peer RMI is in use. The cast assumes the deserialized proxy is a
     * JobManagerRemote.
     */
    private JobManagerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException
    {
        registerWithPeerSessionFactory();
        return (JobManagerRemote)getSerializedProxy();
    }

    /**
     * Used where an invoker is required: a null result from getLargeDataInvokerOrNull becomes
     * NullLargeDataInvokerException.
     */
    private synchronized LargeDataInvoker getLargeDataInvoker()
        throws PortUnavailableException, NullLargeDataInvokerException
    {
        LargeDataInvoker invoker = getLargeDataInvokerOrNull();
        if( invoker == null ) {
            throw new NullLargeDataInvokerException( "Client not configured correctly." );
        }
        return invoker;
    }

    /**
     * Creates the invoker once, from fDataStoreMinLimit and an exporter from its own factory. An
     * ExportException becomes PortUnavailableException and leaves the field null, so a later call
     * retries.
     */
    private synchronized LargeDataInvoker getLargeDataInvokerOrNull()
        throws PortUnavailableException
    {
        if( fLargeDataInvoker == null ) {
            Exporter exporter = getLargeDataInvokerExporterFactory().createExporter();
            try {
                fLargeDataInvoker = LargeDataInvoker.createLargeDataInvoker( fDataStoreMinLimit, exporter );
            }
            catch( ExportException e ) {
                throw new PortUnavailableException(e);
            }
        }
        return fLargeDataInvoker;
    }

    /**
     * Each lazy factory getter caches one factory per role, and every export in that role reuses
     * it. Only the credential-provider getter asks for server-id checking.
     */
    private synchronized ExporterFactory getRemoteInputStreamExporterFactory()
    {
        if( fRemoteInputStreamFactoryExporterFactory == null ) {
            fRemoteInputStreamFactoryExporterFactory = createExporterFactory();
        }
        return fRemoteInputStreamFactoryExporterFactory;
    }

    private synchronized ExporterFactory getLargeDataInvokerExporterFactory()
    {
        if( fLargeDataInvokerExporterFactory == null ) {
            fLargeDataInvokerExporterFactory = createExporterFactory();
        }
        return fLargeDataInvokerExporterFactory;
    }

    @Override
    public synchronized ExporterFactory getCredentialProviderExporterFactory()
    {
        if( fCredentialProviderExporterFactory == null ) {
            // Built with server-id checking because it exports the credential provider. On the
            // JRMP path this yields SecureServiceExporterFactory bound to this proxy's SSL
            // certificate alias.
            fCredentialProviderExporterFactory = createExporterFactory( true );
        }
        return fCredentialProviderExporterFactory;
    }

    private synchronized ExporterFactory getRemoteEventListenerExporterFactory()
    {
        if( fRemoteEventListenerExporterFactory == null ) {
            fRemoteEventListenerExporterFactory = createExporterFactory();
        }
        return fRemoteEventListenerExporterFactory;
    }

    private synchronized ExporterFactory getLogExporterFactory()
    {
        if( fLogExporterFactory == null ) {
            fLogExporterFactory = createExporterFactory();
        }
        return fLogExporterFactory;
    }

    /**
     * Decides the transport from usePeerRmi when the factory is created. On the peer-RMI path
     * aCheckServerId has no effect.
     */
    private ExporterFactory createExporterFactory( boolean aCheckServerId )
    {
        if( ! usePeerRmi() ) {
            return createJrmpExporterFactory( aCheckServerId );
        }
        else {
            return createPeerRmiExporterFactory();
        }
    }

    private ExporterFactory createExporterFactory()
    {
        // Checking the server id is only needed for
        // sensitive interactions like passing credentials.
        return createExporterFactory( false );
    }

    private ExporterFactory createJrmpExporterFactory( boolean aCheckServerId )
    {
        // Both JRMP factories take elements 0 and 1 of the configured port range as their two
        // bounds.
        int[] portRange = ExportConfigInfo.getPortRange();

        if( aCheckServerId ) {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Creating secure JRMP exporter factory." );
            return SecureServiceExporterFactory.create( portRange[ 0 ],
                                                        portRange[ 1 ],
                                                        getSSLCertificateAlias() );
        }
        else {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Creating JRMP exporter factory." );
            return new ServiceExporterFactory( portRange[ 0 ], portRange[ 1 ] );
        }
    }

    private ExporterFactory createPeerRmiExporterFactory()
    {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Creating PeerRmi exporter factory." );

        return getProxyPeerSession().createPeerRmiExporterFactory();
    }

    /**
     * Peer RMI is used only when a peer session address was supplied and vanilla RMI has not been
     * forced.
     */
    private boolean usePeerRmi()
    {
        return ( ! fForceVanillaRmi ) && fPeerSessionConnectInfo != null;
    }

    /**
     * Registers at most once per proxy, and only when peer RMI is in use. The flag is transient,
     * so a deserialized copy registers again on its first remote call. dispose clears the flag
     * after shutting the session down.
     */
    @Override
    public void registerWithPeerSessionFactory()
    {
        if( ( ! fRegisteredWithPeerSessionFactory ) && usePeerRmi() ) {
            JobManagerProxyPeerSessionFactory.registerJobManagerProxy( this );
            fRegisteredWithPeerSessionFactory = true;
        }
    }

    /**
     * Makes sure this proxy is registered before asking the factory for the session keyed by
     * fPeerSessionConnectInfo.
     */
    private synchronized JobManagerProxyPeerSession getProxyPeerSession()
    {
        registerWithPeerSessionFactory();

        return JobManagerProxyPeerSessionFactory.getProxyPeerSession( fPeerSessionConnectInfo );
    }

    /**
     * The hook thread only runs dispose on this proxy. The disposer holds a strong reference to
     * the proxy.
     */
    @Override
    public void addShutdownHookForCurrentMCR()
    {
        JobManagerProxyDisposer handler = new JobManagerProxyDisposer( JobManagerProxy.this );
        Thread shutdownHookThread = new Thread( handler );
        MCRShutdownHandler.addShutdownHookForCurrentMCR( shutdownHookThread );
    }

    /**
     * Releases the lazily created resources in order: event forwarder, large data invoker, SSL
     * certificate entry, credential provider, then peer session. Each field is nulled so a later
     * call recreates it on demand, while cached exporter factories are kept. A second dispose
     * finds nothing left to release apart from re-checking the certificate store.
     */
    @Override
    public synchronized void dispose()
    {
        PackageInfo.LOGGER.finer( "Disposing job manager proxy: " + toString() );

        if( fEventForwarder != null ) {
            fEventForwarder.unexport();
        }
        fEventForwarder = null;

        if( fLargeDataInvoker != null ) {
            PackageInfo.LOGGER.finer( "Disposing large data invoker: " + fLargeDataInvoker );
            fLargeDataInvoker.dispose();
        }
        fLargeDataInvoker = null;

        removeSSLCertificate();

        if( fCredentialProvider != null ) {
            fCredentialProvider.unexport();
        }
        fCredentialProvider = null;

        // Only a proxy that actually registered asks the factory to shut its peer session down.
        if( fRegisteredWithPeerSessionFactory ) {
            JobManagerProxyPeerSessionFactory.shutdownProxyPeerSession( JobManagerProxy.this );
            fRegisteredWithPeerSessionFactory = false;
        }
    }

    /**
     * Disposes the proxy when it is garbage collected. super.finalize sits in finally, so it still
     * runs if dispose throws.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try {
            PackageInfo.LOGGER.finer( getClass().getSimpleName() + " finalize started" );
            dispose();
        }
        finally {
            super.finalize();
        }
    }

    private static class JobManagerProxyDisposer implements Runnable
    {
        private JobManagerProxy fProxy;

        JobManagerProxyDisposer( JobManagerProxy proxy )
        {
            fProxy = proxy;
        }

        @Override
        public void run()
        {
            fProxy.dispose();
        }
    }

    /**
     * Both worker-property queries forward straight to the remote object, with no authorisation
     * step.
     */
    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException
    {
        return getRemoteObject().getIdleWorkerProperties();
    }

    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException
    {
        return getRemoteObject().getBusyWorkerProperties();
    }
}
