package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.InvocationAdminOnly;
import com.mathworks.toolbox.distcomp.auth.InvocationChangePassword;
import com.mathworks.toolbox.distcomp.auth.InvocationNewAdminUser;
import com.mathworks.toolbox.distcomp.auth.InvocationNewUser;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.RemoteCredentialStorer;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.distcompobjects.ListenerInfo;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.InvocationWithDataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.remoteio.RemoteOutputStreamImpl;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.service.ExportConfigInfo;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.service.ServiceExporterFactory;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.uddadaptor.DistcompObjectRemoteEventListener;
import com.mathworks.toolbox.distcomp.uddadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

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
import java.util.logging.Level;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * A <code>JobManagerProxy</code> is the local representative of a remote {@link JobManagerRemote}.
 * 
 * @see JobManagerRemote
 */
public class JobManagerProxy extends DistcompServiceProxy implements JobManagerLocal {
    /**
     * Serialisation ID.
     */
    private static final long serialVersionUID = 1;

    /**
     * The lookup URL of the job manager.
     */
    private final String fLookupURL;

    /**
     * Job manager shared its minimum value of the data store limit to decide if a data store is to
     * be used or not
     */
    private final long fDataStoreMinLimit;

    /**
     * Session identifier supplied at construction and returned unchanged by getSessionID; no
     * remote call is made to read it.
     */
    private final String fSessionID;

    /**
     * The authorisation module of the job manager. Copies of it are handed out by
     * {@link #getRemoteAuth()}.
     */
    private final RemoteAuthorisationModule fRemoteAuth;

    /**
     * If non-null, then the proxy should try to export using peer-to-peer RMI. This field also
     * supplies the peer group used to form the peer session.
     */
    private ServerSocketConnectInfo fPeerSessionConnectInfo;

    /**
     * If non-null, a template giving some properties of the server side of the broker socket that
     * will be used to accept worker connections.
     */
    private ServerSocketAcceptInfo fWorkerAcceptInfoTemplate;

    /**
     * Whether Web Licensing is required for the MATLAB worker.
     */
    private final boolean fRequireWebLicensing;

    /**
     * Alias under which the SSL certificate is stored in the {@link ClientCertificateStore}. This
     * is a transient field, so will only exist locally to the JVM where this JobManagerProxy was
     * instantiated. It is lazily created.
     */
    private transient String fSSLCertificateAlias;

    /**
     * A lazily created {@link LargeDataInvoker} used to put large data in the {@link DataStore}.
     */
    private transient LargeDataInvoker fLargeDataInvoker;

    /**
     * Exported listener that receives remote events and passes them to the registered MATLAB event
     * adaptors. It is created by the first addEventAdaptor call and unexported and cleared by
     * dispose. attachToListenableObject, detachFromListenableObject and
     * createListenerInfoArrayForAllEvents read it without a null check, so addEventAdaptor must
     * have run first.
     */
    private transient DistcompObjectRemoteEventListener fEventForwarder;

    /**
     * One exporter factory per kind of exported object, each created on first use by its
     * synchronized getter through createExporterFactory. Because they are transient, a
     * deserialized copy of this proxy starts with all of them null and builds its own.
     */
    private transient ExporterFactory fCredentialProviderExporterFactory;
    private transient ExporterFactory fRemoteEventListenerExporterFactory;
    private transient ExporterFactory fLargeDataInvokerExporterFactory;
    private transient ExporterFactory fRemoteInputStreamFactoryExporterFactory;
    private transient ExporterFactory fLogExporterFactory;

    /**
     * Peer identity of this proxy within the peer group, built lazily by getPeerInstance with a
     * fresh random UUID.
     */
    private transient PeerInstance fPeerInstance;
    /**
     * Peer session that produces peer-to-peer RMI exporter factories and is inspected by
     * testPeerSession. dispose shuts it down and clears it.
     */
    private transient JobManagerProxyPeerSession fProxyPeerSession;

    /**
     * If true, vanilla RMI is used even when the proxy has all the connectivity details required
     * for Peer-to-peer RMI.
     */
    private boolean fForceVanillaRmi = false;

    /**
     * Main constructor - sets up the proxy to perform remote method calls on the job manager remote
     * returned by an MJS, using the specified authorisation module.
     * 
     * @param parent parent remote object.
     * @param mdeID identifier of the mde.
     * @param minLimit DataStores minimum data limit.
     * @param remoteAuth authorisation module to be used
     * @param remotePort port to be used for exporting.
     * @param peerSessionConnectInfo If non-null a valid ServerSocketConnectInfo that will enable a
     *        Peer-to-peer RMI session to be established.
     * @param workerAcceptInfoTemplate If non-null, a valid {@link ServerSocketAcceptInfo} giving
     *        the properties of the server side of the broker socket.
     * @throws IOException
     */
    public JobManagerProxy(JobManagerRemote parent,
                           Uuid mdeID,
                           long minLimit,
                           String[] addresses,
                           String hostName,
                           String OSName,
                           String platformArchitecture,
                           String lookup,
                           String sessionID,
                           RemoteAuthorisationModule remoteAuth,
                           int remotePort,
                           ServerSocketConnectInfo peerSessionConnectInfo,
                           ServerSocketAcceptInfo workerAcceptInfoTemplate,
                           boolean requireWebLicensing,
                           String logDirectory) throws IOException {
        // The base class receives the remote object and the host and port details. The fields set
        // below keep what this class needs for data store sizing, authorisation, peer connectivity
        // and licensing queries.
        super(parent, mdeID, addresses, hostName, OSName, platformArchitecture, remotePort,
              logDirectory);
        fLookupURL = lookup;
        fDataStoreMinLimit = minLimit;
        // Stored as given; getSessionID hands it back without any check, so a null session ID
        // stays null.
        fSessionID = sessionID;
        fRemoteAuth = remoteAuth;
        fPeerSessionConnectInfo = peerSessionConnectInfo;
        fWorkerAcceptInfoTemplate = workerAcceptInfoTemplate;
        fRequireWebLicensing = requireWebLicensing;
    }

    @Override
    public String getSessionID() {
        return fSessionID;
    }

    /**
     * Registers the one shared forwarder's proxy for all of the given uuids. The long arrays and
     * the MarshalledObject array each have a single entry to match the single listener, and the
     * MarshalledObject entry is left null. Synchronized, like detach and addEventAdaptor, so the
     * forwarder cannot be replaced midway.
     */
    @Override
    public synchronized void attachToListenableObject(DistcompListenableAccess object,
                                                      Uuid[] uuids) throws RemoteException,
                                                                   MJSException {
        final RemoteEventListener listener =
            (RemoteEventListener) fEventForwarder.getProxy();
        object.addEventListener(uuids, new RemoteEventListener[] { listener },
                                new long[] { 0 }, new long[] { 0 }, new MarshalledObject[1]);

    }

    /**
     * Wraps the forwarder's proxy in a MarshalledObject so the listener can travel inside a
     * ListenerInfo. The result is a one-element array covering all events with that single
     * listener. This method is not synchronized, unlike attach and detach.
     */
    @Override
    public ListenerInfo[] createListenerInfoArrayForAllEvents() throws IOException {
        MarshalledObject marshalledListener =
            new MarshalledObject<>(fEventForwarder.getProxy());
        ListenerInfo info =
            new ListenerInfo(marshalledListener, 0, 0, null);
        return new ListenerInfo[] { info };
    }

    /**
     * Removes the same shared forwarder proxy that attachToListenableObject registered, for the
     * given uuids only.
     */
    @Override
    public synchronized void detachFromListenableObject(DistcompListenableAccess object,
                                                        Uuid[] uuids) throws RemoteException,
                                                                     MJSException {
        final RemoteEventListener listener =
            (RemoteEventListener) fEventForwarder.getProxy();
        object.removeEventListener(uuids, new RemoteEventListener[] { listener });
    }

    /**
     * Every adaptor shares one exported forwarder, which is created on the first call. If
     * exporting throws ExportException, the assignment never happens, so fEventForwarder stays
     * null and a later call tries again. The failure reaches the caller as
     * PortUnavailableException.
     */
    @Override
    public synchronized void addEventAdaptor(MatlabEventAdaptor adaptor)
                                                                        throws PortUnavailableException {
        if (fEventForwarder == null) {
            ExporterFactory exporterFactory = getRemoteEventListenerExporterFactory();
            Exporter exporter;
            exporter = exporterFactory.createExporter();
            try {
                fEventForwarder = new DistcompObjectRemoteEventListener(exporter);
            } catch (ExportException e) {
                throw new PortUnavailableException();
            }
        }
        fEventForwarder.addEventAdaptor(adaptor);
    }

    /**
     * Does nothing when no forwarder exists yet. This method is not synchronized, so it relies on
     * the forwarder itself to handle concurrent adaptor changes.
     */
    @Override
    public void removeEventAdaptor(MatlabEventAdaptor adaptor) {
        if (fEventForwarder != null) {
            fEventForwarder.removeEventAdaptor(adaptor);
        }
    }

    /**
     * Returns the constructor's peer session connect info. This is what usePeerRmi tests for null,
     * so a null here means JRMP exporting.
     */
    @Override
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
        return fPeerSessionConnectInfo;
    }

    @Override
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
        return fWorkerAcceptInfoTemplate;
    }

    /**
     * Callers get the result of copy(), never the field itself, so the module held by this proxy
     * is not handed out directly.
     */
    @Override
    public RemoteAuthorisationModule getRemoteAuth() {
        return fRemoteAuth.copy();
    }

    @Override
    public void pauseQueue() throws RemoteException, MJSException {
        this.getRemoteObject().pauseQueue();
    }

    @Override
    public void resumeQueue() throws RemoteException, MJSException {
        this.getRemoteObject().resumeQueue();
    }

    /**
     * Job listings come from the remote object on every call; nothing is cached locally.
     */
    @Override
    public JobIDAndMLType[] getJobs() throws RemoteException, WorkUnitStorageException {
        return this.getRemoteObject().getJobs();
    }

    /**
     * The two-level array is returned exactly as the remote object builds it for the requested
     * states.
     */
    @Override
    public JobIDAndMLType[][] getJobs(int[] states) throws RemoteException, WorkUnitStorageException {
        return this.getRemoteObject().getJobs(states);
    }

    /**
     * Order matters: large data is moved to the data store first, so the JobInfo already carries
     * TransferableData when the credentials are stored and the remote createJob is made.
     */
    @Override
    public Uuid createJob(AuthorisationContext context, final JobInfo jobInfo)
                                                                              throws RemoteException,
                                                                              MJSException {
        // place all of the data fields that could be in the data store into it
        putJobDataInDataStore(jobInfo);

        // Create a credential storer to install all the credentials from the job
        // before sending it to the MJS.
        RemoteCredentialStorer remoteCredentialStorer =
            new RemoteCredentialStorer(getCredentialProviderExporterFactory());
        // After this call the JobInfo's local credential provider is the one returned by the
        // storer, so the remote side receives credentials from the store rather than the caller's
        // original provider.
        putCredentialsInCredentialStore(remoteCredentialStorer, jobInfo);

        {
            // The invocation runs as the job's owner, taken from the JobInfo's user name. The
            // context supplies the credential provider that invoke reads through
            // getCredentialProvider.
            final UserIdentity user = new UserIdentity(jobInfo.getUserName());

            try {
                return context.invokeWithAuth(new InvocationWithAuth<Uuid>(user) {
                    @Override
                    public Uuid invoke() throws RemoteException, MJSException {
                        return getRemoteObject().createJob(jobInfo, this.getCredentialProvider());
                    }
                });
            } finally {
                // The finally block disposes the storer whether the authorised call returns or
                // throws. It is not reached if storing the credentials itself fails.
                remoteCredentialStorer.dispose();
            }
        }
    }

    /**
     * Follows the same sequence as createJob (data store, credential store, authorised call,
     * storer disposal) but calls createParallelJob on the remote object.
     */
    @Override
    public Uuid createParallelJob(AuthorisationContext context, final JobInfo jobInfo)
                                                                                      throws RemoteException,
                                                                                      MJSException {
        // place all of the data fields that could be in the data store into it
        putJobDataInDataStore(jobInfo);

        RemoteCredentialStorer remoteCredentialStorer =
            new RemoteCredentialStorer(getCredentialProviderExporterFactory());
        putCredentialsInCredentialStore(remoteCredentialStorer, jobInfo);

        {
            final UserIdentity user = new UserIdentity(jobInfo.getUserName());

            try {
                return context.invokeWithAuth(new InvocationWithAuth<Uuid>(user) {
                    @Override
                    public Uuid invoke() throws RemoteException, MJSException {
                        return getRemoteObject().createParallelJob(jobInfo,
                                                                   this.getCredentialProvider());
                    }
                });
            } finally {
                remoteCredentialStorer.dispose();
            }

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid createMatlabPoolJob(AuthorisationContext context,
                                    final JobInfo info,
                                    final byte[] serializedNopFunction,
                                    final byte[] serializedEmptyCell) throws RemoteException,
                                                                     MJSException {
        // place all of the data fields that could be in the data store into it
        putJobDataInDataStore(info);

        // The credential storer uses the same lazily created credential provider exporter factory
        // as createJob and createParallelJob.
        RemoteCredentialStorer remoteCredentialStorer =
            new RemoteCredentialStorer(getCredentialProviderExporterFactory());
        putCredentialsInCredentialStore(remoteCredentialStorer, info);

        final UserIdentity user = new UserIdentity(info.getUserName());
        try {
            // The two serialized byte arrays are passed to the remote createMatlabPoolJob
            // unchanged, together with the job info and the context's credential provider.
            return context.invokeWithAuth(new InvocationWithAuth<Uuid>(user) {
                @Override
                public Uuid invoke() throws RemoteException, MJSException {
                    return getRemoteObject().createMatlabPoolJob(
                                                                 info,
                                                                 this.getCredentialProvider(),
                                                                 serializedNopFunction,
                                                                 serializedEmptyCell);
                }
            });
        } finally {
            remoteCredentialStorer.dispose();
        }
    }

    /**
     * The single job is wrapped in a one-element array because the WorkUnitInfo helpers work on
     * arrays. Its large data items are written to the data store, and the returned
     * TransferableData array is set back on the same JobInfo. It fails with
     * PortUnavailableException if the invoker cannot be exported.
     */
    private void putJobDataInDataStore(JobInfo info) throws DataStoreException, DistcompException,
                                                    PortUnavailableException {
        TransferableData[] transferableLargeData =
            putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(new JobInfo[] { info }));
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(new JobInfo[] { info }, transferableLargeData);
    }

    /**
     * Static, so it touches only the given storer and info. The user identity passed to the storer
     * is rebuilt from the info's user name, matching the identity used for the later authorised
     * call.
     */
    private static void putCredentialsInCredentialStore(
                                                        RemoteCredentialStorer remoteCredentialStorer,
                                                        JobInfo info)
                                                                     throws CredentialTransferException,
                                                                     RemoteException {
        // Put all of the credentials in the credential store and set the result as the new
        // local credential provider on the JobInfo object.
        info.setLocalCredentialProvider(remoteCredentialStorer
            .putCredentialsInCredentialStore(info.getLocalCredentialProvider(),
                                             new UserIdentity(info.getUserName())));
    }

    /**
     * Answers from the value fixed at construction without contacting the job manager, although
     * the interface declares RemoteException.
     */
    @Override
    public boolean requireWebLicensing() throws RemoteException {
        return fRequireWebLicensing;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getClusterLogs(AuthorisationContext context, final OutputStream stream)
                                                                                       throws RemoteException,
                                                                                       MJSException {
        // The admin identity is fetched from the job manager before the context is invoked,
        // because InvocationAdminOnly is built with it. This fetch is a remote call made outside
        // the authorised invocation.
        final UserIdentity identity;
        identity = getRemoteObject().getAdminUserIdentity();
        // Wraps the caller's stream in an exported remote stream so the job manager can write logs
        // back into it. It is exported through the log exporter factory, peer RMI or JRMP
        // depending on usePeerRmi.
        final RemoteOutputStreamImpl remotableOutputStream =
            new RemoteOutputStreamImpl(stream, getLogExporterFactory().createExporter());

        try {
            context.invokeWithAuth(new InvocationAdminOnly<Object>(identity) {
                @Override
                public Object invoke() throws RemoteException, MJSException {
                    // An IOException from the remote call is logged at SEVERE and then rethrown as
                    // LogRetrievalException with the same message and cause.
                    try {
                        getRemoteObject().getClusterLogs(remotableOutputStream.getProxy(),
                                                         this.getCredentialProvider());
                    } catch (IOException e) {
                        PackageInfo.LOGGER.log(Level.SEVERE,
                                               "Failed to retrieve logs from the job manager", e);
                        throw new LogRetrievalException("Failed to retrieve logs from the job manager",
                                                        e);
                    }
                    return null;
                }
            });
        } finally {
            // The remote stream is closed even when authorisation or the remote call fails. A
            // failure to close is ignored, so it cannot replace the exception already in flight.
            try {
                remotableOutputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClusterLogLevel(AuthorisationContext context, final int logLevel)
                                                                                    throws MJSException,
                                                                                    RemoteException {
        // As with getClusterLogs, the admin identity is fetched first and the change runs only
        // through the admin-only invocation.
        final UserIdentity identity;
        identity = getRemoteObject().getAdminUserIdentity();
        context.invokeWithAuth(new InvocationAdminOnly<Object>(identity) {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                getRemoteObject().setClusterLogLevel(logLevel, this.getCredentialProvider());
                return null;
            }
        });
    }

    /**
     * Reading the level needs no authorisation context, unlike setClusterLogLevel.
     */
    @Override
    public int getClusterLogLevel() throws MJSException, RemoteException {
        return getRemoteObject().getLogLevel();
    }

    /**
     * Counts and worker lists are separate remote calls and nothing is cached, so a count and a
     * later list may disagree if workers change state in between.
     */
    @Override
    public int getNumIdleWorkers() throws RemoteException {
        return getRemoteObject().getNumIdleWorkers();
    }

    @Override
    public int getNumBusyWorkers() throws RemoteException {
        return getRemoteObject().getNumBusyWorkers();
    }

    @Override
    public Worker[] getIdleWorkers() throws RemoteException {
        return getRemoteObject().getIdleWorkers();
    }

    @Override
    public Worker[] getBusyWorkers() throws RemoteException {
        return getRemoteObject().getBusyWorkers();
    }

    @Override
    public JobAccessLocal getJobAccess() throws RemoteException, MJSException {
        final JobAccessLocal access = getRemoteObject().getJobAccess();
        // The job manager may return null, and then no invoker is attached. The invoker passed is
        // created here on first use, under this object's lock.
        if (access != null) {
            access.initLargeDataInvoker(getLargeDataInvokerOrNull());
        }
        return access;
    }

    /**
     * Like getJobAccess, attaches the shared large data invoker only when the job manager returns
     * a non-null access object.
     */
    @Override
    public ParallelJobAccessLocal getParallelJobAccess() throws RemoteException, MJSException {
        final ParallelJobAccessLocal access = getRemoteObject().getParallelJobAccess();
        if (access != null) {
            access.initLargeDataInvoker(getLargeDataInvokerOrNull());
        }
        return access;
    }

    /**
     * Task access is prepared like job access, but also gets the remote input stream exporter
     * factory.
     */
    @Override
    public TaskAccessLocal getTaskAccess() throws RemoteException, MJSException {
        final TaskAccessLocal access = getRemoteObject().getTaskAccess();
        if (access != null) {
            access.initLargeDataInvoker(getLargeDataInvokerOrNull());
            // The remote input stream factory is created lazily and shared by every
            // TaskAccessLocal this proxy returns.
            access.initRemoteInputStreamExporterFactory(getRemoteInputStreamExporterFactory());
        }
        return access;
    }

    /**
     * Forwarded to the remote object unchanged.
     */
    @Override
    public WorkerRegistration getWorkerRegistration() throws RemoteException {
        return getRemoteObject().getWorkerRegistration();
    }

    /**
     * The job manager decides this on each call; the answer is not stored here.
     */
    @Override
    public boolean allowClientPasswordCache() throws RemoteException {
        return getRemoteObject().allowClientPasswordCache();
    }

    /**
     * A getState round trip is used as the probe. Only a RemoteException is turned into false,
     * after it is logged at level ONE; any other exception propagates to the caller.
     */
    @Override
    public boolean testCommunication() {
        try {
            getRemoteObject().getState();
            return true;
        } catch (RemoteException re) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "testCommunication failed due to a RemoteException", re);
            return false;
        }
    }

    /**
     * When peer RMI is off, because there is no connect info or vanilla RMI is forced, there is no
     * session to check and the result is true.
     */
    @Override
    public boolean testPeerSession() {
        if (!usePeerRmi()) {
            return true;
        }

        // Calling getProxyPeerSession may create the session here if no exporter has needed it
        // yet, in which case it may not be connected yet.
        if (!getProxyPeerSession().isConnected()) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "The proxy peer session is not connected.");
            return false;
        }

        // Connection is checked before any recorded error, so a disconnected session reports false
        // without looking at hasErrored.
        final Throwable throwable = getProxyPeerSession().hasErrored();
        if (throwable != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "The proxy peer session failed", throwable);
            return false;
        }

        return true;
    }

    /**
     * Forwarded with no local checks; the same is true of demote and removeWorker.
     */
    @Override
    public void promote(Uuid workerID) throws RemoteException, MJSException {
        getRemoteObject().promote(workerID);
    }

    @Override
    public void demote(Uuid workerID) throws RemoteException, MJSException {
        getRemoteObject().demote(workerID);
    }

    @Override
    public String getLookupURL() {
        return fLookupURL;
    }

    /**
     * Forwarded with no local checks or authorisation context; validation is left to the remote
     * object.
     */
    @Override
    public void removeWorker(Uuid workerID) throws RemoteException, MJSException {
        getRemoteObject().removeWorker(workerID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeCredentialsOfExistingUser(AuthorisationContext context,
                                                UserIdentity identity) throws RemoteException,
                                                                      MJSException {
        // The current user is read from the context. It is always passed to the invocation as the
        // acting user, whatever target identity is given.
        UserIdentity currentUser = context.getCurrentUser();

        // A null identity means the current user is changing their own credentials.
        if (identity == null) {
            identity = currentUser;
        }

        // The target identity and token provider used in the remote call come from the
        // InvocationChangePassword built here, not directly from the parameters.
        context.invokeWithAuth(new InvocationChangePassword(identity, currentUser) {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                getRemoteObject().changeCredentialsOfExistingUser(getUserIdentity(),
                                                                  getTokenProvider(),
                                                                  this.getCredentialProvider());
                return null;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkCredentialsUserOnly(AuthorisationContext context,
                                         final UserIdentity userIdentity) throws RemoteException,
                                                                         MJSException {
        // Checks the given user's credentials by running an authorised remote call as that user.
        // The call returns nothing; failure shows up as an exception.
        context.invokeWithAuth(new InvocationWithAuth<Object>(userIdentity) {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                getRemoteObject().checkCredentialsUserOnly(userIdentity,
                                                           this.getCredentialProvider());
                return null;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean userExists(UserIdentity userIdentity) throws RemoteException, MJSException {
        // Queries the job manager directly without an authorisation context.
        return this.getRemoteObject().userExists(userIdentity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNewUser(AuthorisationContext context, final UserIdentity userIdentity)
                                                                                         throws RemoteException,
                                                                                         MJSException {
        // InvocationNewUser supplies the credential provider with which the new user is registered
        // remotely.
        context.invokeWithAuth(new InvocationNewUser(userIdentity) {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                getRemoteObject().addNewUser(userIdentity, this.getCredentialProvider());
                return null;
            }
        });
    }

    @Override
    public void addAdminUser(AuthorisationContext context, SignatureModule.Signer tokenSigner)
                                                                              throws RemoteException,
                                                                              MJSException {
        // The admin identity comes from the job manager. The caller's token signer is handed to
        // InvocationNewAdminUser, and the remote addAdminUser receives only the resulting
        // credential provider.
        final UserIdentity adminIdentity;
        adminIdentity = getRemoteObject().getAdminUserIdentity();
        context.invokeWithAuth(new InvocationNewAdminUser(adminIdentity, tokenSigner) {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                getRemoteObject().addAdminUser(this.getCredentialProvider());
                return null;
            }
        });
    }

    /**
     * Hands the job manager a CommTestInfo whose test is a getState call on the given worker
     * proxy.
     */
    @Override
    public void testCommunicationWithWorker(final WorkerProxy workerProxy) throws RemoteException {
        testCommunicationWithClient(new BasicWorkerCommTestInfo(workerProxy));
    }

    /**
     * The test passes when getState on the wrapped worker proxy returns without throwing.
     */
    private static class BasicWorkerCommTestInfo implements CommTestInfo {
        private WorkerProxy fWorkerProxy;

        BasicWorkerCommTestInfo(WorkerProxy workerProxy) {
            fWorkerProxy = workerProxy;
        }

        @Override
        public void testCommunication() throws RemoteException {
            fWorkerProxy.getState();
        }
    }

    /**
     * The test must run inside the data store invocation, because getDataStore inside invoke reads
     * the data store that the large data invoker supplies. Without a configured invoker this
     * throws NullLargeDataInvokerException.
     */
    @Override
    public void testTwoWayDataStoreCommunication() throws RemoteException, MJSException {
        setInvokeWithDataStore(new InvocationWithDataStore<Object>() {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                testCommunicationWithClient(new DataStoreCommTestInfo(getDataStore()));
                return null;
            }
        });
    }

    /**
     * The test passes when a read from the captured data store proxy returns without throwing.
     */
    private static class DataStoreCommTestInfo implements CommTestInfo {
        private final DataStore fDataStoreProxy;

        DataStoreCommTestInfo(final DataStore dataStoreProxy) {
            fDataStoreProxy = dataStoreProxy;
        }

        @Override
        public void testCommunication() throws RemoteException {
            // A null data store fails the test with a DistcompException wrapping a
            // NullPointerException, rather than with a bare NullPointerException.
            if (fDataStoreProxy != null) {
                fDataStoreProxy.read(new DataStoreItem(0, fDataStoreProxy), 0);
            } else {
                throw new DistcompException(new NullPointerException("DataStoreProxy was null"));
            }
        }
    }

    /**
     * Both communication tests end here. The CommTestInfo object is passed to the remote
     * testCommunicationWithClient as an argument.
     */
    @Override
    public void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException {
        getRemoteObject().testCommunicationWithClient(testInfo);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two different aliases. For a job
     * manager named jm with lookup URL u, the alias is "jm@u " followed by a random UUID, so two
     * proxies for the same job manager in one JVM get separate store entries.
     */
    @Override
    public synchronized String getSSLCertificateAlias() {
        if (fSSLCertificateAlias == null) {
            String uniqueId = UUID.randomUUID().toString();
            fSSLCertificateAlias = String.format("%s@%s %s", getName(), getLookupURL(), uniqueId);
        }
        return fSSLCertificateAlias;
    }

    /**
     * All three setSSLCertificate overloads store the certificate under this proxy's alias in the
     * JVM-wide ClientCertificateStore, replacing whatever that alias held.
     */
    @Override
    public void setSSLCertificate(Certificate certificate) {
        String alias = getSSLCertificateAlias();
        ClientCertificateStore.getInstance().setCertificateEntry(alias, certificate);
    }

    /**
     * Same alias as the other overloads; reading the file may throw FileNotFoundException or
     * CertificateException.
     */
    @Override
    public void setSSLCertificate(File certificateFile) throws CertificateException,
                                                       FileNotFoundException {
        String alias = getSSLCertificateAlias();
        ClientCertificateStore.getInstance().setCertificateEntry(alias, certificateFile);
    }

    /**
     * Same alias as the other overloads; the certificate is supplied as a string.
     */
    @Override
    public void setSSLCertificate(String certificate) throws CertificateException {
        String alias = getSSLCertificateAlias();
        ClientCertificateStore.getInstance().setCertificateEntry(alias, certificate);
    }

    /**
     * Removes the entry only if it is present. If no alias existed yet, getSSLCertificateAlias
     * creates one here that the store cannot contain, so nothing is removed.
     */
    private void removeSSLCertificate() {
        String alias = getSSLCertificateAlias();
        ClientCertificateStore store = ClientCertificateStore.getInstance();
        if (store.containsEntry(alias)) {
            store.removeCertificateEntry(alias);
        }
    }

    /** 
     * Forces use of vanilla RMI when the proxy actually does have all the
     * connectivity details required for Peer-to-peer RMI.
     * 
     *   @param vanillaRmi if true then the proxy will use vanilla RMI even when 
     *   connectivity details for Peer-to-peer RMI were supplied in the constructor. 
     */
    @Override
    public void forceVanillaRmi(boolean vanillaRmi) {
        // Only exporter factories created after this call are affected, because factories already
        // built are cached in their fields. testPeerSession reads the flag live through
        // usePeerRmi.
        fForceVanillaRmi = vanillaRmi;
    }

    /**
     * @return default datastore limit value
     */
    @Override
    public long getDataStoreMinLimit() {
        return fDataStoreMinLimit;
    }

    /**
     * Writes the list of given {@link LargeData} to the data store through the
     * {@link LargeDataInvoker}.
     * 
     * @return an array of {@link TransferableData} for the written {@link LargeData}
     * @throws DistcompException
     * @throws PortUnavailableException Used to indicate that a port needed to correctly carry out
     *         the current action was not available.
     * @throws DataStoreException An exception occurred when doing an operation on the data store.
     */
    private TransferableData[] putLargeInputsInDataStore(final LargeData[] largeInputs)
                                                                                      throws DistcompException,
                                                                                      DataStoreException,
                                                                                      PortUnavailableException {
        // pass the input to the large data invoker and obtain the result
        return getLargeDataInvoker().putLargeInputsInDataStore(largeInputs);
    }

    /**
     * Runs the invocation through the large data invoker, which provides the data store seen by
     * the invocation. It fails with NullLargeDataInvokerException when no invoker can be obtained.
     */
    private <T> T setInvokeWithDataStore(InvocationWithDataStore<T> invoke) throws RemoteException,
                                                                            MJSException {
        return getLargeDataInvoker().setInvokeWithDataStore(invoke);
    }

    /**
     * Every remote call goes through this cast of the base class's serialized proxy; it may throw
     * DeserializeProxyException.
     */
    private JobManagerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        return (JobManagerRemote) getSerializedProxy();
    }

    /**
     * Turns a null invoker into NullLargeDataInvokerException, so callers that need to write data
     * never receive null.
     */
    private synchronized LargeDataInvoker getLargeDataInvoker() throws PortUnavailableException,
                                                              NullLargeDataInvokerException {
        LargeDataInvoker invoker = getLargeDataInvokerOrNull();
        if (invoker == null) {
            throw new NullLargeDataInvokerException("Client not configured correctly.");
        }
        return invoker;
    }

    /**
     * Creates the invoker once, with the job manager's minimum data store limit and an exporter
     * from its own factory. If exporting throws ExportException, fLargeDataInvoker stays null and
     * PortUnavailableException is thrown, so a later call retries. getJobAccess and the other
     * access getters use this form.
     */
    private synchronized LargeDataInvoker getLargeDataInvokerOrNull() throws PortUnavailableException {
        if (fLargeDataInvoker == null) {
            ExporterFactory exporterFactory = getLargeDataInvokerExporterFactory();
            Exporter exporter;
            exporter = exporterFactory.createExporter();
            try {
                fLargeDataInvoker = LargeDataInvoker.createLargeDataInvoker(fDataStoreMinLimit,
                                                                            exporter);
            } catch (ExportException e) {
                throw new PortUnavailableException();
            }
        }
        return fLargeDataInvoker;
    }

    /**
     * The lazily cached exporter factories below all follow the same pattern: synchronized,
     * created once through createExporterFactory, and kept until the object is discarded. dispose
     * does not clear them.
     */
    private synchronized ExporterFactory getRemoteInputStreamExporterFactory() {
        if (fRemoteInputStreamFactoryExporterFactory == null) {
            fRemoteInputStreamFactoryExporterFactory = createExporterFactory();
        }
        return fRemoteInputStreamFactoryExporterFactory;
    }

    private synchronized ExporterFactory getLargeDataInvokerExporterFactory() {
        if (fLargeDataInvokerExporterFactory == null) {
            fLargeDataInvokerExporterFactory = createExporterFactory();
        }
        return fLargeDataInvokerExporterFactory;
    }

    /**
     * Public, unlike the other factory getters, and used by all three job creation methods for
     * their credential storers.
     */
    @Override
    public synchronized ExporterFactory getCredentialProviderExporterFactory() {
        if (fCredentialProviderExporterFactory == null) {
            fCredentialProviderExporterFactory = createExporterFactory();
        }
        return fCredentialProviderExporterFactory;
    }

    private synchronized ExporterFactory getRemoteEventListenerExporterFactory() {
        if (fRemoteEventListenerExporterFactory == null) {
            fRemoteEventListenerExporterFactory = createExporterFactory();
        }
        return fRemoteEventListenerExporterFactory;
    }

    private synchronized ExporterFactory getLogExporterFactory() {
        if (fLogExporterFactory == null) {
            fLogExporterFactory = createExporterFactory();
        }
        return fLogExporterFactory;
    }

    /**
     * Picks the export mechanism at the moment the factory is first needed, based on usePeerRmi at
     * that time.
     */
    private ExporterFactory createExporterFactory() {
        if (!usePeerRmi()) {
            return createJrmpExporterFactory();
        }
        return createPeerRmiExporterFactory();
    }

    /**
     * Uses the first two entries of the configured export port range as the bounds passed to
     * ServiceExporterFactory.
     */
    private ExporterFactory createJrmpExporterFactory() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating JRMP exporter factory.");
        final int[] portRange = ExportConfigInfo.getPortRange();
        return new ServiceExporterFactory(portRange[0], portRange[1]);
    }

    /**
     * Delegates to the peer session, creating it and its peer instance on first use.
     */
    private ExporterFactory createPeerRmiExporterFactory() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating PeerRmi exporter factory.");
        return getProxyPeerSession().createPeerRmiExporterFactory();
    }

    /**
     * For example, with connect info present and vanilla RMI not forced, peer RMI is used. Forcing
     * vanilla RMI, or a null connect info, selects JRMP instead.
     */
    private boolean usePeerRmi() {
        return !fForceVanillaRmi && (fPeerSessionConnectInfo != null);
    }

    /**
     * Reached only after usePeerRmi has returned true, so fPeerSessionConnectInfo is non-null
     * here. Synchronized so only one session is created.
     */
    private synchronized JobManagerProxyPeerSession getProxyPeerSession() {
        if (fProxyPeerSession == null) {
            fProxyPeerSession =
                new JobManagerProxyPeerSession(getPeerInstance(), fPeerSessionConnectInfo);
        }
        return fProxyPeerSession;
    }

    /**
     * The instance uses the MJS protocol and the group UUID from the peer connect info, which must
     * be non-null. A fresh random UUID identifies this proxy's peer.
     */
    private synchronized PeerInstance getPeerInstance() {
        if (fPeerInstance == null) {
            fPeerInstance =
                new PeerInstance(ProtocolId.MJS, fPeerSessionConnectInfo.getGroupUUID(),
                                 UUID.randomUUID());
        }
        return fPeerInstance;
    }

    /**
     * Registers a shutdown hook for the current MCR. Calling {@link #dispose} as a shutdown hook
     * ensures we do a tidy shutdown.
     */
    @Override
    public void addShutdownHookForCurrentMCR() {
        // The thread is only created and registered here, not started. On MCR shutdown it calls
        // dispose on this proxy.
        final Runnable disposer = new JobManagerProxyDisposer(this);
        final Thread thread = new Thread(disposer);

        MCRShutdownHandler.addShutdownHookForCurrentMCR(thread);
    }

    /**
     * Holds the proxy whose dispose runs when the shutdown thread executes.
     */
    private static class JobManagerProxyDisposer implements Runnable {
        private JobManagerProxy fProxy;

        JobManagerProxyDisposer(JobManagerProxy proxy) {
            fProxy = proxy;
        }

        @Override
        public void run() {
            fProxy.dispose();
        }
    }

    /**
     * Releases the local resources of this proxy: unexports the event forwarder, disposes the
     * large data invoker, removes the stored SSL certificate (reversing
     * {@link #setSSLCertificate(Certificate)}) and shuts down the proxy peer session.
     */
    @Override
    public synchronized void dispose() {
        // Each resource is null-checked and then cleared, so calling dispose twice is harmless.
        // Later use rebuilds the forwarder, invoker and peer session lazily.
        if (fEventForwarder != null) {
            fEventForwarder.unexport();
        }
        fEventForwarder = null;
        if (fLargeDataInvoker != null) {
            fLargeDataInvoker.dispose();
        }
        fLargeDataInvoker = null;
        // This step runs even when no certificate was set; in that case it only creates an alias
        // and finds nothing to remove.
        removeSSLCertificate();

        if (fProxyPeerSession != null) {
            // Shutting down the peer session does not clear the cached peer RMI exporter factories
            // or the peer instance.
            fProxyPeerSession.shutdown();
        }
        fProxyPeerSession = null;
    }

    /**
     * Disposes local resources if the proxy becomes unreachable without an explicit dispose.
     * super.finalize runs even when dispose throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            PackageInfo.LOGGER.finest(getClass().getSimpleName() + " finalize started");
            dispose();
        } finally {
            super.finalize();
        }
    }

    /** 
     * @return The idle worker details
     * @throws RemoteException
     * 
     * @see WorkerProperties
     */
    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException {
        // Worker details come from the job manager on every call and are not cached; the busy list
        // is fetched separately.
        return getRemoteObject().getIdleWorkerProperties();
    }

    /** 
     * @return The busy worker details
     * @throws RemoteException
     * 
     * @see WorkerProperties
     */
    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException {
        return getRemoteObject().getBusyWorkerProperties();
    }
}
