package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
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
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProviderTrivial;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.InvocationWithDataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.queue.QueueListener;
import com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor.DistcompObjectRemoteEventListener;
import com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor.MatlabEventAdaptor;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupCreationException;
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
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public class JobManagerProxy extends DistcompServiceProxy implements JobManagerLocal {

    /**
     * Keeps the stream version fixed. Only the non-transient fields below travel in the serialized
     * form; every transient field starts null or false in a deserialized copy.
     */
    private static final long serialVersionUID = 1L;

    // Not final, as it can be changed through setLookupURL.
    private String fLookupURL;
    /**
     * Read only when the large data invoker is first created. The threshold is therefore fixed for
     * that invoker's lifetime and is also reported unchanged by getDataStoreMinLimit.
     */
    private final long fDataStoreMinLimit;
    /**
     * Serialized with the proxy and returned as-is by getSessionID.
     */
    private final String fSessionID;
    /**
     * Authorisation module for this job manager. getRemoteAuth returns the result of its copy
     * method, never this field directly.
     */
    private final RemoteAuthorisationModule fRemoteAuth;
    /**
     * A non-null value, together with fForceVanillaRmi being false, makes usePeerRmi true, so
     * callbacks are exported over PeerRmi. The same value is passed to the factory when the proxy
     * peer session is fetched.
     */
    private final ServerSocketConnectInfo fPeerSessionConnectInfo;
    /**
     * Serialized with the proxy and reported unchanged by requireWebLicensing.
     */
    private final boolean fRequireWebLicensing;
    /**
     * Serialized with the proxy and returned unchanged by getWorkerAcceptInfoTemplate.
     */
    private ServerSocketAcceptInfo fWorkerAcceptInfoTemplate;
    /**
     * Reported unchanged by workerProxiesPoolConnections.
     */
    private final boolean fWorkerProxiesPoolConnections;
    /**
     * Reported unchanged by requireClientCertificate; this proxy does not act on it itself.
     */
    private final boolean fRequireClientCertificate;
    /**
     * Transient, so each deserialized copy generates its own alias the first time
     * getSSLCertificateAlias runs. A certificate stored under an earlier copy's alias is not found
     * through a new copy.
     */
    private transient String fSSLCertificateAlias;
    /**
     * Created on first use by getLargeDataInvokerOrNull and disposed and cleared by dispose. It is
     * null again after deserialization, so the access getters recreate it.
     */
    private transient LargeDataInvoker fLargeDataInvoker;
    /**
     * Single exported listener that holds the event adaptors added through addEventAdaptor. Every
     * attach and detach names its proxy. It is created by getEventForwarder and unexported in
     * dispose.
     */
    private transient DistcompObjectRemoteEventListener fEventForwarder;
    /**
     * Each exporter factory is created once on first use and then reused. Its transport is
     * whatever usePeerRmi returned at that moment, so a later forceVanillaRmi call does not change
     * factories that already exist.
     */
    private transient ExporterFactory fCredentialProviderExporterFactory;
    private transient ExporterFactory fRemoteEventListenerExporterFactory;
    private transient ExporterFactory fLargeDataInvokerExporterFactory;
    private transient ExporterFactory fRemoteInputStreamFactoryExporterFactory;
    private transient ExporterFactory fRemoteOutputStreamFactoryExporterFactory;
    private transient ExporterFactory fLogExporterFactory;
    /**
     * Lets registerWithPeerSessionFactory register only once. Because it is transient, a
     * deserialized copy registers again, and dispose resets it after shutting down the peer
     * session.
     */
    private transient boolean fRegisteredWithPeerSessionFactory;
    /**
     * Not transient, so a forced switch to plain RMI survives serialization of the proxy. When
     * true, usePeerRmi returns false even when peer session connect info exists.
     */
    private boolean fForceVanillaRmi = false;
    private final MpiOption fMpiOption;
    
    // The credential provider is created once and shared across jobs rather than
    // being re-exported for each job.
    private transient CredentialProviderImpl<AuthenticationToken> fCredentialProvider;

    //--------------------------------------------------------------------------

    /**
     * Construct a JobManagerProxy.
     *
     * @param jobManagerProxy - A reference to the actual remote job manager.
     * @param jobManagerServiceUUID  - The job manager service UUID.
     * @param dataStoreMinLimit - The minimum data size for which data should be handled by
     *                            a data store, rather than RMI.
     * @param hostNames - An array of host names for the object.
     * @param port - The TCP port at which the object can be contacted.
     * @param hostName - The host name used to lookup the remote object.
     * @param displayName Human-readable name for display.
     * @param lookupURL - The URL at which the remote object result from lookup.
     * @param sessionID - A string representing the current session.
     * @param authz - Authorisation object for this job manager.
     * @throws IOException On failure to communicate with remote object.
     */
    public JobManagerProxy( JobManagerRemote jobManagerProxy,
                            Uuid jobManagerServiceUUID,
                            long dataStoreMinLimit,
                            String[] hostNames,
                            String port,
                            String hostName,
                            String displayName,
                            String lookupURL,
                            String sessionID,
                            RemoteAuthorisationModule authz,
                            int rmiPort,
                            ServerSocketConnectInfo peerSessionConnectInfo,
                            ServerSocketAcceptInfo workerAcceptInfoTemplate,
                            boolean requireWebLicensing,
                            String jobManagerVersion,
                            boolean workerProxiesPoolConnections,
                            boolean requireClientCertificate,
                            MpiOption mpiOption) throws IOException {
        // Connection identity goes to the superclass: remote stub, service UUID, hosts, port, host
        // name, display name, RMI port and version. getRemoteObject later obtains the remote
        // reference through getSerializedProxy. The remaining arguments are stored here without
        // any checks.
        super(jobManagerProxy,
            jobManagerServiceUUID,
            hostNames,
            port,
            hostName,
            displayName,
            rmiPort,
            jobManagerVersion);
        fLookupURL = lookupURL;
        fDataStoreMinLimit = dataStoreMinLimit;
        fSessionID = sessionID;
        fRemoteAuth = authz;
        fPeerSessionConnectInfo = peerSessionConnectInfo;
        fWorkerAcceptInfoTemplate = workerAcceptInfoTemplate;
        fRequireWebLicensing = requireWebLicensing;
        fWorkerProxiesPoolConnections = workerProxiesPoolConnections;
        fRequireClientCertificate = requireClientCertificate;
        fMpiOption = mpiOption;
    }
    /**
     * The four access proxies are not transient, so they travel with this proxy. Their transient
     * helpers are injected again each time the matching get...Access method runs. Each stays null
     * until setAccessProxies is called.
     */
    private JobAccessLocal fJobAccessProxy;
    private SimultaneousTasksJobAccessLocal fSimultaneousTasksJobAccessProxy;
    private TaskAccessLocal fTaskAccessProxy;
    private DataAccessLocal fDataAccessProxy;
    
    /**
     * Replaces all four access proxies at once. The data access argument is typed DataAccessProxy
     * but stored in a DataAccessLocal field. A null argument makes the matching getter return null
     * and skip its initialisation.
     */
    @Override
    public void setAccessProxies(final JobAccessLocal jobAccessProxyLocal,
                                 final SimultaneousTasksJobAccessLocal simultaneousTasksJobAccessProxyLocal,
                                 final TaskAccessLocal taskAccessProxyLocal,
                                 DataAccessProxy dataAccessProxyLocal) {
        fJobAccessProxy = jobAccessProxyLocal;
        fSimultaneousTasksJobAccessProxy = simultaneousTasksJobAccessProxyLocal;
        fTaskAccessProxy = taskAccessProxyLocal;
        fDataAccessProxy = dataAccessProxyLocal;
    }
    
    @Override
    public String getSessionID() {
        return fSessionID;
    }

    //--------------------------------------------------------------------------

    @Override
    public void attachToListenableObject(DistcompListenableAccess parent,
                                         Uuid[] uuids,
                                         EventType[] eventIDs)
            throws RemoteException, MJSException {

        // Every attach uses the one shared event forwarder, so events from all attached objects
        // reach the same exported listener. Obtaining it exports it on first use and may throw
        // PortUnavailableException.
        RemoteEventListener[] listeners = new RemoteEventListener[]{(RemoteEventListener)getEventForwarder().getProxy()};
        // The one-element arrays line up with the single listener: a start offset of 0 and a
        // handback slot left null.
        long[] startOffsets = new long[]{0};
        MarshalledObject[] handbacks = new MarshalledObject[1];
        
        // Convert the event types to their long type codes.
        final long[] theseCodes = Arrays.stream(eventIDs)
                .map(EventType::getCode)
                .mapToLong(Long::longValue)
                .toArray();
        // The stream turns each EventType into its boxed code and then unboxes it. Example: two
        // event types give a two-element long array passed with the uuids to the parent. An empty
        // eventIDs gives an empty code array.
        parent.addEventListener(uuids, listeners, theseCodes, startOffsets, handbacks);
    }
    
    /** {@inheritDoc} */
    @Override
    public ListenerInfo[] createListenerInfoArrayForAllStateEvents() throws IOException, MJSException {
        // The handback is the forwarder's proxy wrapped in a MarshalledObject. Building it
        // serializes the proxy immediately, which is why this method can throw IOException.
        MarshalledObject marshalledHandback = new MarshalledObject<>(getEventForwarder().getProxy());
        long stateEventCode = EventType.STATE.getCode();
        // Returns exactly one entry, for the STATE event code, with 0L as its start value and null
        // as its last argument.
        return new ListenerInfo[] { new ListenerInfo(marshalledHandback, stateEventCode, 0L, null) };
    }
    

    @Override
    public void detachFromListenableObject(DistcompListenableAccess parent,
                                             Uuid[] uuids,
                                             EventType[] eventIDs)
            throws RemoteException, MJSException {

        // Uses the same forwarder proxy, start offset and code conversion as
        // attachToListenableObject, so a detach names the same listener and codes as an earlier
        // attach of those uuids and types. If the forwarder was disposed, a new one is created
        // here.
        RemoteEventListener[] listeners = new RemoteEventListener[]{(RemoteEventListener)getEventForwarder().getProxy()};
        long[] startOffsets = new long[]{0};

        // Convert the event types to their long type codes.
        final long[] theseCodes = Arrays.stream(eventIDs)
                .map(EventType::getCode)
                .mapToLong(Long::longValue)
                .toArray();
        parent.removeEventListener(uuids, listeners, theseCodes, startOffsets);
    }

    //--------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    @Override
    public void addEventAdaptor(MatlabEventAdaptor eventAdaptor)
            throws PortUnavailableException {
        // Creates and exports the forwarder on first use. Adding an adaptor can therefore fail
        // with PortUnavailableException even before any object has been attached.
        getEventForwarder().addEventAdaptor(eventAdaptor);
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one exported forwarder. An
     * ExportException is wrapped as PortUnavailableException with its cause kept. After dispose
     * the field is null, and the next call exports a fresh forwarder.
     */
    private synchronized DistcompObjectRemoteEventListener getEventForwarder()
            throws PortUnavailableException {
        if (fEventForwarder == null) {
            final Exporter exporter = getRemoteEventListenerExporterFactory().createExporter();
            try {
                fEventForwarder = new DistcompObjectRemoteEventListener(exporter);
            } catch (ExportException e) {
                // The exception will explain the problem
                throw new PortUnavailableException(e);
            }
        }

        return fEventForwarder;
    }

    //--------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public synchronized void removeEventAdaptor(MatlabEventAdaptor eventAdaptor) {
        // Does not create the forwarder. With none exported there is no adaptor to remove, so the
        // call does nothing.
        if (fEventForwarder != null) {
            fEventForwarder.removeEventAdaptor(eventAdaptor);
        }
    }

    //--------------------------------------------------------------------------

    @Override
    public ServerSocketConnectInfo getBrokerServerSocketConnectInfo() {
        return fPeerSessionConnectInfo;
    }

    //--------------------------------------------------------------------------

    @Override
    public ServerSocketAcceptInfo getWorkerAcceptInfoTemplate() {
        return fWorkerAcceptInfoTemplate;
    }

    //--------------------------------------------------------------------------

    @Override
    public boolean workerProxiesPoolConnections() {
        return fWorkerProxiesPoolConnections;
    }

    //--------------------------------------------------------------------------

    @Override
    public RemoteAuthorisationModule getRemoteAuth() {
        // Return a defensive copy.
        return fRemoteAuth.copy();
    }

    //--------------------------------------------------------------------------

    @Override
    public void pauseQueue() throws RemoteException, MJSException {
        // Queue control is forwarded directly, with no AuthorisationContext, unlike job creation
        // and the cluster log setters.
        getRemoteObject().pauseQueue();
    }

    //--------------------------------------------------------------------------

    @Override
    public void resumeQueue() throws RemoteException, MJSException {
        getRemoteObject().resumeQueue();
    }

    //--------------------------------------------------------------------------

    @Override
    public JobIDAndMLType[] getJobs() throws RemoteException, MJSException {
        return getRemoteObject().getJobs();
    }

    //--------------------------------------------------------------------------

    @Override
    public JobIDAndMLType[][] getJobs(int[] uuids) throws RemoteException, MJSException {
        return getRemoteObject().getJobs(uuids);
    }

    //--------------------------------------------------------------------------

    @Override
    public JobManagerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // Make sure this proxy is registered with the peer session factory
        // before the remote object is used.
        registerWithPeerSessionFactory();

        // Registration is attempted on every call but only takes effect once. The cast relies on
        // the superclass holding the JobManagerRemote passed to the constructor.
        return (JobManagerRemote) getSerializedProxy();
    }

    /**
     * Create a job.
     * @param authorisationContext Authorisation
     * @param job Job information
     * @return UUID of the created job
     * @throws RemoteException on communication failure
     * @throws MJSException on any internal exception
     */
    @Override
    public Uuid createJob( final AuthorisationContext authorisationContext,
                           final JobInfo job )
            throws RemoteException, MJSException {

        // Put the large job data in the data store.
        putJobDataInDataStore(job);

        // Order matters here. Large data is moved to the data store first, so the JobInfo sent
        // remotely carries transferable references. Credentials are stored next, and only then
        // does the remote create run under the job user's identity. The try-with-resources closes
        // the storer after the call returns or throws.
        final UserIdentity userIdentity = new UserIdentity(job.getUserName());
        try (final RemoteCredentialStorer credentialStorer = new RemoteCredentialStorer(getCredentialProviderExporterFactory())) {
            // Swaps the job's local credential provider for one backed by this storer, unless the
            // job has no credentials to transfer.
            putCredentialsInCredentialStore(credentialStorer, job);

            // invokeWithAuth drives the invocation object, built with the shared credential
            // provider and this proxy. Its invoke method makes the remote create call with the
            // credential provider the invocation supplies, and the returned Uuid identifies the
            // new job.
            return authorisationContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>(userIdentity,
                            getJobManagerProxyCredentialProvider(),
                            this) {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException {
                            return JobManagerProxy.this.getRemoteObject().createJob(job, getCredentialProvider());
                        }
                    });
        }
    }
    /**
     * Create a parallel job.
     * @param authorisationContext Authorisation
     * @param job Job information
     * @return UUID of the created job
     * @throws RemoteException on communication failure
     * @throws MJSException on any internal exception
     */
    @Override
    public Uuid createParallelJob( final AuthorisationContext authorisationContext,
                                   final JobInfo job )
            throws RemoteException, MJSException {

        // Put the large job data in the data store.
        putJobDataInDataStore(job);

        // Follows the same sequence as createJob; only the remote method differs.
        final UserIdentity userIdentity = new UserIdentity(job.getUserName());
        try (final RemoteCredentialStorer credentialStorer = new RemoteCredentialStorer(getCredentialProviderExporterFactory())) {
            putCredentialsInCredentialStore(credentialStorer, job);

            // Invoke the remote method using the user's identity
            return authorisationContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>(userIdentity,
                            getJobManagerProxyCredentialProvider(),
                            this) {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException {
                            return JobManagerProxy.this.getRemoteObject().createParallelJob(job, getCredentialProvider());
                        }
                    });
        }
    }
    /**
     * Create a MATLAB pool job.
     * @param authorisationContext Authorisation
     * @param job Job information
     * @return UUID of the created job
     * @throws RemoteException on communication failure
     * @throws MJSException on any internal exception
     */
    @Override
    public Uuid createMatlabPoolJob( final AuthorisationContext authorisationContext,
                                   final JobInfo job,
final byte[] serializedNopFunction,
final byte[] serializedEmptyCell )throws RemoteException, MJSException {

        // Put the large job data in the data store.
        putJobDataInDataStore(job);

        // Follows the same sequence as createJob. The two serialized byte arrays are passed
        // through to the remote call untouched.
        final UserIdentity userIdentity = new UserIdentity(job.getUserName());
        try (final RemoteCredentialStorer credentialStorer = new RemoteCredentialStorer(getCredentialProviderExporterFactory())) {
            putCredentialsInCredentialStore(credentialStorer, job);

            // Invoke the remote method using the user's identity
            return authorisationContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>(userIdentity,
                            getJobManagerProxyCredentialProvider(),
                            this) {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException {
                            return JobManagerProxy.this.getRemoteObject().createMatlabPoolJob(job, getCredentialProvider(),serializedNopFunction,serializedEmptyCell);
                        }
                    });
        }
    }
    /**
     * Create a concurrent job.
     * @param authorisationContext Authorisation
     * @param job Job information
     * @return UUID of the created job
     * @throws RemoteException on communication failure
     * @throws MJSException on any internal exception
     */
    @Override
    public Uuid createConcurrentJob( final AuthorisationContext authorisationContext,
                                     final JobInfo job )
            throws RemoteException, MJSException {

        // Put the large job data in the data store.
        putJobDataInDataStore(job);

        // Follows the same sequence as createJob, ending in the remote createConcurrentJob call.
        final UserIdentity userIdentity = new UserIdentity(job.getUserName());
        try (final RemoteCredentialStorer credentialStorer = new RemoteCredentialStorer(getCredentialProviderExporterFactory())) {
            putCredentialsInCredentialStore(credentialStorer, job);

            // Invoke the remote method using the user's identity
            return authorisationContext.invokeWithAuth(
                    new InvocationWithAuth<Uuid>(userIdentity,
                            getJobManagerProxyCredentialProvider(),
                            this) {
                        @Override
                        public Uuid invoke() throws RemoteException, MJSException {
                            return JobManagerProxy.this.getRemoteObject().createConcurrentJob(job, getCredentialProvider());
                        }
                    });
        }
    }

    /**
     * Wraps the single JobInfo in an array because the WorkUnitInfo helpers work on arrays. Items
     * are read out, handed to the large data invoker, and written back, so the JobInfo ends up
     * holding TransferableData in place of its LargeData. Failure to export the invoker surfaces
     * as PortUnavailableException before anything is stored.
     */
    private void putJobDataInDataStore( final JobInfo jobInfo )
            throws DataStoreException, DistcompException, PortUnavailableException {
        // Get list of large data items
        JobInfo[] infoArray = new JobInfo[]{jobInfo};
        LargeData[] largeDataItems = WorkUnitInfo.getWorkUnitInfoLargeDataItems(infoArray);

        // Put large data items in the data store
        TransferableData[] transData = putLargeInputsInDataStore(largeDataItems);

        // Put the list of transferable data items back into the WorkUnitInfo
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(infoArray, transData);
    }

    /**
     * Reads the user's credentials through the job's current provider using a trivial crypto
     * module, puts them in the storer, and writes the returned provider back into the JobInfo.
     * Example: if the provider holds no credentials, getCredentials throws NoCredentialsException,
     * the job keeps its original provider, and creation carries on.
     */
    private static void putCredentialsInCredentialStore(RemoteCredentialStorer credentialStorer,
                                                        JobInfo jobInfo) throws CredentialTransferException, RemoteException {
        CredentialProviderLocal credentialProvider = jobInfo.getLocalCredentialProvider();
        UserIdentity userIdentity = new UserIdentity(jobInfo.getUserName());
        CredentialProviderLocal newCredProvider;
        try {
            // The cast expects the provider to return UserCredentials; any other type fails here
            // with a ClassCastException before anything is stored.
            UserCredentials creds = (UserCredentials) credentialProvider.getCredentials(userIdentity, new CryptoModuleProviderTrivial());
            newCredProvider = credentialStorer.putCredentialsInCredentialStore(creds);
        } catch (NoCredentialsException nce) {
            // No credentials to transfer, so keep the original credential provider.
            newCredProvider = credentialProvider;
        }
        jobInfo.setLocalCredentialProvider(newCredProvider);
    }

    //--------------------------------------------------------------------------

    /**
     * Get the credential provider.
     * @return Credential provider: we are exporting this object.
     * @throws RemoteException On failure to communicate with the remote Job Manager.
     */
    @Override
    public synchronized CredentialProviderImpl<AuthenticationToken> getJobManagerProxyCredentialProvider()
            throws RemoteException {
        // Created once per proxy instance under the object lock and shared by every job creation
        // and credential check. The credential provider exporter factory decides whether it is
        // exported over PeerRmi or secure JRMP. dispose unexports it and clears the field, so the
        // next call builds and exports a fresh one.
        if (fCredentialProvider == null) {
            final MultiUserCredentialStore<AuthenticationToken> store = new MultiUserCredentialStore<>();
            Exporter exporter = getCredentialProviderExporterFactory().createExporter();
            fCredentialProvider = new CredentialProviderImpl<>(store, exporter);
        }

        return fCredentialProvider;
    }

    //--------------------------------------------------------------------------

    @Override
    public boolean requireWebLicensing() {
        return fRequireWebLicensing;
    }

    //--------------------------------------------------------------------------

    @Override
    public void getClusterLogs( final AuthorisationContext authorisationContext,
                                final OutputStream outputStream )
            throws RemoteException, MJSException {

        // The admin identity is fetched from the remote side before authorisation runs. This
        // remote call is made even if the caller is not the admin.
        UserIdentity adminIdentity = getRemoteObject().getAdminUserIdentity();

        // Create a remote output stream from the output stream passed to this method
        final RemoteOutputStreamImpl remoteOutputStream =
                new RemoteOutputStreamImpl(outputStream, getLogExporterFactory().createExporter());

        try {
            authorisationContext.invokeWithAuth(
                    new InvocationAdminOnly<Object>(adminIdentity, this) {
                        @Override
                        public Object invoke() throws RemoteException, MJSException {
                            // The remote call receives the exported stream's proxy, not the local
                            // OutputStream, and the invocation returns null because there is no
                            // result to pass back.
                            JobManagerProxy.this.getRemoteObject().getClusterLogs(remoteOutputStream.getProxy(),
                                    getCredentialProvider());
                            return null;
                        }
                    });
        } finally {
            // Closing in finally releases the exported stream whether the call succeeded or
            // failed. An IOException from close is dropped, so it cannot replace the call's own
            // exception.
            try {
                remoteOutputStream.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    //--------------------------------------------------------------------------

    @Override
    public void setClusterLogLevel( final AuthorisationContext authorisationContext,
                                    final int level )
            throws MJSException, RemoteException {

        // Same admin-only pattern as getClusterLogs but without a stream. The level is captured by
        // the invocation and sent with the invocation's credential provider.
        UserIdentity adminIdentity = getRemoteObject().getAdminUserIdentity();

        authorisationContext.invokeWithAuth(
                new InvocationAdminOnly<Object>(adminIdentity, this) {
                    @Override
                    public Object invoke() throws RemoteException, MJSException {
                        JobManagerProxy.this.getRemoteObject().setClusterLogLevel(level, getCredentialProvider());
                        return null;
                    }
                });
    }

    //--------------------------------------------------------------------------

    @Override
    public int getClusterLogLevel() throws MJSException, RemoteException {
        // Reading the log level and spec needs no authorisation context, unlike setting them.
        return getRemoteObject().getLogLevel();
    }

    //--------------------------------------------------------------------------

    @Override
    public void setClusterLogSpec( final AuthorisationContext authorisationContext,
                                   final String spec )
            throws MJSException, RemoteException {

        // Same admin-only pattern as setClusterLogLevel, with the spec string captured by the
        // invocation.
        UserIdentity adminIdentity = getRemoteObject().getAdminUserIdentity();

        authorisationContext.invokeWithAuth(
                new InvocationAdminOnly<Object>(adminIdentity, this) {
                    @Override
                    public Object invoke() throws RemoteException, MJSException {
                        JobManagerProxy.this.getRemoteObject().setClusterLogSpec(spec, getCredentialProvider());
                        return null;
                    }
                });
    }

    //--------------------------------------------------------------------------

    @Override
    public String getClusterLogSpec() throws MJSException, RemoteException {
        return getRemoteObject().getClusterLogSpec();
    }

    //--------------------------------------------------------------------------

    /**
     * Get the number of idle workers.
     * @return int - The number of idle workers.
     */
    @Override
    public int getNumIdleWorkers() throws RemoteException, MJSException {
        // The worker counts and lists come from separate remote calls, each made at the moment it
        // is requested.
        return getRemoteObject().getNumIdleWorkers();
    }

    //--------------------------------------------------------------------------

    /**
     * Get the number of busy workers.
     * @return int - The number of busy workers.
     */
    @Override
    public int getNumBusyWorkers() throws RemoteException, MJSException {
        return getRemoteObject().getNumBusyWorkers();
    }

    //--------------------------------------------------------------------------

    /**
     * Get an array of the idle workers.
     * @return Worker[] - The idle workers.
     */
    @Override
    public Worker[] getIdleWorkers() throws RemoteException, MJSException {
        return getRemoteObject().getIdleWorkers();
    }

    //--------------------------------------------------------------------------

    /**
     * Get an array of the busy workers.
     * @return Worker[] - The busy workers.
     */
    @Override
    public Worker[] getBusyWorkers() throws RemoteException, MJSException {
        return getRemoteObject().getBusyWorkers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JobAccessLocal getJobAccess() throws MJSException {
        // Runs on every call, not only the first. The invoker and factories are cached on this
        // proxy, so repeated calls pass the same instances. Obtaining the invoker creates it on
        // first use and can throw PortUnavailableException.
        if (fJobAccessProxy != null) {
            // initialize the JobAccessLocal with components that cannot be initialized
            // upon deserialization
            fJobAccessProxy.initLargeDataInvoker(getLargeDataInvokerOrNull());
            fJobAccessProxy.initRemoteInputStreamExporterFactory(getRemoteInputStreamExporterFactory());
            fJobAccessProxy.initRemoteOutputStreamExporterFactory(getRemoteOutputStreamExporterFactory());
        }
        return fJobAccessProxy;
    }

    @Override
    public SimultaneousTasksJobAccessLocal getSimultaneousTasksJobAccess() throws MJSException {
        // Receives the same three components as the job access proxy: invoker, input stream
        // factory and output stream factory.
        if (fSimultaneousTasksJobAccessProxy != null) {
            fSimultaneousTasksJobAccessProxy.initLargeDataInvoker(getLargeDataInvokerOrNull());
            fSimultaneousTasksJobAccessProxy.initRemoteInputStreamExporterFactory(getRemoteInputStreamExporterFactory());
            fSimultaneousTasksJobAccessProxy.initRemoteOutputStreamExporterFactory(getRemoteOutputStreamExporterFactory());
        }
        return fSimultaneousTasksJobAccessProxy;
    }

    @Override
    public TaskAccessLocal getTaskAccess() throws MJSException {
        // Only the invoker and the input stream factory are injected; no output stream factory is
        // set on the task access proxy.
        if (fTaskAccessProxy != null) {
            // initialize the TaskAccessLocal with components that cannot be initialized
            // upon deserialization
            fTaskAccessProxy.initLargeDataInvoker(getLargeDataInvokerOrNull());
            fTaskAccessProxy.initRemoteInputStreamExporterFactory(getRemoteInputStreamExporterFactory());
        }
        return fTaskAccessProxy;
    }

    @Override
    public DataAccessLocal getDataAccess() throws MJSException {
        // Only the large data invoker is injected into the data access proxy.
        if (fDataAccessProxy != null) {
            // initialize the DataAccessLocal with components that cannot be initialized
            // upon deserialization
            fDataAccessProxy.initLargeDataInvoker(getLargeDataInvokerOrNull());
        }
        return fDataAccessProxy;
    }

    /**
     * @see com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal#getWorkerRegistration()
     * @deprecated Returns the worker registration.
     */
    @Override
    @Deprecated
    public WorkerRegistration getWorkerRegistration() throws RemoteException {
        return getRemoteObject().getWorkerRegistration();
    }

    @Override
    public JobManagerQueueInfo getQueueInfo( Set<Integer> pausedJobIds, Set<Integer> forcedIndepIds )
            throws RemoteException, MJSException {
        // Both id sets are passed through unchanged to the remote queue query.
        return getRemoteObject().getQueueInfo(pausedJobIds, forcedIndepIds);
    }

    @Override
    public ResizeInfo getResizeInfo() throws RemoteException, MJSException {
        return getRemoteObject().getResizeInfo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ClientSessionInfo getClientSessionInfo() throws RemoteException, MJSException {
        return getRemoteObject().getClientSessionInfo();
    }

    @Override
    public boolean allowClientPasswordCache() throws RemoteException {
        return getRemoteObject().allowClientPasswordCache();
    }

    /**
     * Returns true only when the exception is a ClientOutputGroupCreationException whose direct
     * cause is a CouldNotConnectMissingCertificateException. Causes nested deeper are not
     * examined.
     */
    private static boolean isMissingCertificateException(RemoteException re) {
        if (!(re instanceof ClientOutputGroupCreationException)) {
            return false;
        }
        if (re.getCause() instanceof PeerConnector.CouldNotConnectMissingCertificateException) {
            return true;
        }
        return false;
    }

    @Override
    public TestResult testCommunication() {
        try {
            // A lightweight call should suffice to check the comms are OK.
            getRemoteObject().getState();
            return new TestResult(true);
        } catch (RemoteException re) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "testCommunication failed due to a RemoteException", re);

            // Example: a missing client certificate gives shouldRetry false, telling the caller
            // not to retry. Any other RemoteException gives true. Either way the exception's
            // localized message goes into the result.
            final boolean shouldRetry = !isMissingCertificateException(re);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "testCommunication saying shouldRetry: " + shouldRetry);
            return new TestResult(false, re.getLocalizedMessage(), shouldRetry);
        }
    }

    /**
     * When usePeerRmi is false, no checks run and the result is success.
     */
    @Override
    public TestResult testPeerSession() {
        // If using PeerRmi, we want to also check that the proxy PeerSession is connected.
        if (usePeerRmi()) {

            // Connection is checked before the error state. When it fails, the message comes from
            // the localized message catalogue rather than from an exception.
            if (!getProxyPeerSession().isConnected()) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "The proxy peer session is not connected.");
                final String message = ((I18nMessageCreator) new XMLMessageCreator()).createLocalizedMessage(new mjs.FailedToConnect());
                return new TestResult(false, message);
            }

            // It is also possible that the Session has errored.
            Throwable connectError = getProxyPeerSession().hasErrored();
            // A non-null Throwable marks the session as failed even though it reported itself
            // connected. Its localized message becomes the result text.
            if (connectError != null) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "The proxy peer session failed", connectError);
                return new TestResult(false, connectError.getLocalizedMessage());
            }
        }

        // All checks passed
        return new TestResult(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void promote(Uuid workerId) throws RemoteException, MJSException {
        getRemoteObject().promote(workerId);
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void demote(Uuid workerId) throws RemoteException, MJSException {
        getRemoteObject().demote(workerId);
    }

    //--------------------------------------------------------------------------

    @Override
    public String getLookupURL() {
        // Returns the current value, which setLookupURL may have replaced since construction.
        return fLookupURL;
    }

    @Override
    public void setLookupURL( final String lookupURL ) {
        // Changes only this field. An SSL alias generated earlier keeps the old URL inside its
        // text.
        fLookupURL = lookupURL;
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public MpiOption getMpiOption() {
        return fMpiOption;
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeWorker( final Uuid uuid ) throws RemoteException, MJSException {
        getRemoteObject().removeWorker(uuid);
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeCredentialsOfExistingUser(final AuthorisationContext authorisationContext,
                                                final UserIdentity userIdentity)
            throws RemoteException, MJSException {
        // Fills in whichever identity is missing using the other one. Example: current null and
        // given userA gives userA for both, a first login. Current userB and given null gives
        // userB for both, a password change. Both set leaves userA as the requested identity and
        // userB as the current one. Both null stays null.
        UserIdentity givenUserIdentity = userIdentity;
        UserIdentity currentUserIdentity = authorisationContext.getCurrentUser();
        if (currentUserIdentity == null) {
            // no current user identity means that this client was not
            // previously authorised so treat as new login
            currentUserIdentity = givenUserIdentity;
        } else if (givenUserIdentity == null) {
            // no given user identity means an identity change is not
            // being requested so treat as change of password
            givenUserIdentity = currentUserIdentity;
        }

        // InvocationChangePassword receives the given identity first and the current one second.
        // Its invoke sends the invocation's identity, token provider and credential provider, not
        // the shared provider of this proxy.
        authorisationContext.invokeWithAuth(
                new InvocationChangePassword(givenUserIdentity, currentUserIdentity) {
                    @Override
                    public Object invoke() throws RemoteException, MJSException {
                        JobManagerProxy.this.getRemoteObject().changeCredentialsOfExistingUser(
                                getUserIdentity(), getTokenProvider(), getCredentialProvider());
                        return null;
                    }
                });
    }

    //--------------------------------------------------------------------------

    @Override
    public void updateStorageCredentials( final UserCredentials credentials )
            throws RemoteException, MJSException {

        // Ensure credentials are placed in a credential store.
        try (final RemoteCredentialStorer credentialStorer = new RemoteCredentialStorer(getCredentialProviderExporterFactory())) {
            // The storer stays open until the remote update returns, so the provider it produced
            // is available during the call. It is closed when the block exits.
            final CredentialProviderLocal localCredentials = credentialStorer.putCredentialsInCredentialStore(credentials);
            getRemoteObject().updateStorageCredentials(credentials.getUserIdentity(), localCredentials);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeStorage(StorageFactory storageFactory)
            throws RemoteException, MJSException {
        getRemoteObject().changeStorage(storageFactory);
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkCredentialsUserOnly( final AuthorisationContext authorisationContext,
                                          final UserIdentity userIdentity )
            throws RemoteException, MJSException {

        // Uses the shared credential provider, so a check reuses the already exported provider
        // instead of exporting one per call.
        authorisationContext.invokeWithAuth(
                new InvocationWithAuth<Object>(userIdentity, getJobManagerProxyCredentialProvider(), this) {
                    @Override
                    public Object invoke() throws RemoteException, MJSException {
                        JobManagerProxy.this.getRemoteObject().checkCredentialsUserOnly(userIdentity, getCredentialProvider());
                        return null;
                    }
                });
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean userExists(UserIdentity userIdentity)
            throws RemoteException, MJSException {
        return getRemoteObject().userExists(userIdentity);
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean userExists2(UserIdentity userIdentity)
            throws RemoteException, MJSException {
        return getRemoteObject().userExists2(userIdentity);
    }

    //--------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public void addNewUser( final AuthorisationContext authorisationContext,
                            final UserIdentity userIdentity )
            throws RemoteException, MJSException {

        // The credential provider comes from the InvocationNewUser itself, not from
        // getJobManagerProxyCredentialProvider.
        authorisationContext.invokeWithAuth(
                new InvocationNewUser(userIdentity) {
                    @Override
                    public Object invoke() throws RemoteException, MJSException {
                        JobManagerProxy.this.getRemoteObject().addNewUser(userIdentity, getCredentialProvider());
                        return null;
                    }
                });
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public UserIdentity getAdminUser()
            throws RemoteException, MJSException {
        return getRemoteObject().getAdminUserIdentity();
    }

    //--------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAdminUser( final AuthorisationContext authorisationContext,
                              final SignatureModule.Signer signer )
            throws RemoteException, MJSException {

        // The admin identity is read from the remote side first. It is then handed, together with
        // the local signer, to the InvocationNewAdminUser that authorises the add.
        final UserIdentity adminUserIdentity = getRemoteObject().getAdminUserIdentity();

        authorisationContext.invokeWithAuth(new InvocationNewAdminUser(adminUserIdentity, signer) {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                JobManagerProxy.this.getRemoteObject().addAdminUser(getCredentialProvider());
                return null;
            }
        });
    }

    //--------------------------------------------------------------------------

    @Override
    public void testCommunicationWithWorker(WorkerLocal workerProxy)
            throws RemoteException, MJSException {
        // The worker proxy is wrapped in a test info object and passed to the remote job manager's
        // testCommunicationWithClient.
        testCommunicationWithClient(new BasicWorkerCommTestInfo(workerProxy));
    }

    //--------------------------------------------------------------------------

    @Override
    public JobManagerRegistrationInfo register(RemoteWorker worker, WorkerProxy workerProxy,
                                               CryptoModule.Encryptor encryptor)
            throws RegistrationAuthority.RegistrationFailedException, RemoteException {
        // Forwarded with no authorisation context. A refused registration surfaces as
        // RegistrationFailedException.
        return getRemoteObject().register(worker, workerProxy, encryptor);
    }

    //--------------------------------------------------------------------------

    private static class BasicWorkerCommTestInfo implements CommTestInfo {

        private static final long serialVersionUID = 5452720725314422786L;

        /**
         * Serialized along with the test info, so whoever runs testCommunication calls this worker
         * proxy.
         */
        private final WorkerLocal fWorkerProxy;

        BasicWorkerCommTestInfo(WorkerLocal workerProxy) {
            fWorkerProxy = workerProxy;
        }

        /**
         * getState's result is discarded; a thrown RemoteException is the failure signal.
         */
        @Override
        public void testCommunication() throws RemoteException {
            // A lightweight call should suffice to check the comms are OK.
            fWorkerProxy.getState();
        }
    }

    //--------------------------------------------------------------------------

    @Override
    public void testTwoWayDataStoreCommunication() throws RemoteException, MJSException {
        // Runs through the large data invoker, so getDataStore inside invoke refers to the data
        // store the invoker provides. The invocation returns null. It needs the invoker, so it can
        // fail first with PortUnavailableException or NullLargeDataInvokerException.
        setInvokeWithDataStore(new InvocationWithDataStore<Object>() {
            @Override
            public Object invoke() throws RemoteException, MJSException {
                JobManagerProxy.this.testCommunicationWithClient(
                        new DataStoreCommTestInfo(getDataStore()));
                return null;
            }
        });
    }

    //--------------------------------------------------------------------------

    private static class DataStoreCommTestInfo implements CommTestInfo {

        /**
         * Fixed stream version for this test info, which is passed to the remote side with its
         * data store proxy inside.
         */
        private static final long serialVersionUID = 3736013659380311554L;

        private final DataStore fDataStoreProxy;

        DataStoreCommTestInfo(DataStore dataStoreProxy) {
            fDataStoreProxy = dataStoreProxy;
        }

        @Override
        public void testCommunication() throws RemoteException, MJSException {
            // A lightweight call should suffice to check the comms are OK.
            if (fDataStoreProxy != null) {
                // The data returned by the read is ignored; only whether the read throws matters.
                fDataStoreProxy.read(new DataStoreItem(0L, fDataStoreProxy), 0);
            } else {
                // A null data store is reported as a DistcompException wrapping a
                // NullPointerException, not as a bare NullPointerException.
                throw new DistcompException(new NullPointerException("DataStoreProxy was null"));
            }
        }
    }

    //--------------------------------------------------------------------------

    @Override
    public void testCommunicationWithClient(CommTestInfo testInfo)
            throws RemoteException, MJSException {
        // Shared by both communication tests: the test info is handed to the remote job manager
        // as-is.
        getRemoteObject().testCommunicationWithClient(testInfo);
    }

    @Override
    public boolean requireClientCertificate() {
        return fRequireClientCertificate;
    }

    // Get the alias to use for our ssl certificate.
    // The first time this is called the alias will be generated and stored
    // thereafter, so the same alias will be used in future.
    // The alias has the form: <name>@<lookup URL> <random UUID>
    @Override
    public synchronized String getSSLCertificateAlias() {
        // Synchronized so concurrent first calls agree on one alias. The random UUID keeps two
        // proxies with the same name and URL from sharing an alias. The name and URL are read at
        // this moment and never refreshed.
        if(fSSLCertificateAlias==null) {
            String uuid = UUID.randomUUID().toString();
            fSSLCertificateAlias = String.format("%s@%s %s", getName() , getLookupURL(), uuid);
        }
        return fSSLCertificateAlias;
    }


    
    // Set the client's SSL certificate, this is used in 2-way SSL handshake to
    // identify the client.
    @Override
    public void setSSLCertificate(final Certificate certificate) {
        // All three overloads store the certificate under this proxy's alias in the shared
        // ClientCertificateStore instance, generating the alias first if needed.
        final String certificateAlias = getSSLCertificateAlias();
        ClientCertificateStore.getInstance().setCertificateEntry(certificateAlias, certificate);
    }

    @Override
    public void setSSLCertificate(final File certFile)
            throws CertificateException, FileNotFoundException {
        final String certificateAlias = getSSLCertificateAlias();
        ClientCertificateStore.getInstance().setCertificateEntry(certificateAlias, certFile);
    }

    @Override
    public void setSSLCertificate(final String certificateText) throws CertificateException {
        final String certificateAlias = getSSLCertificateAlias();
        ClientCertificateStore.getInstance().setCertificateEntry(certificateAlias, certificateText);
    }

    // Any client specific certificates will be stored in the ClientCertificateStore ... we should tidy these up.
    private void removeSSLCertificate() {
        // If no alias existed yet, this call creates one. That new alias matches no entry, so
        // nothing is removed.
        final String certificateAlias = getSSLCertificateAlias();
        if (ClientCertificateStore.getInstance().containsEntry(certificateAlias)) {
            ClientCertificateStore.getInstance().removeCertificateEntry(certificateAlias);
        }
    }
    
    @Override
    public void forceVanillaRmi(boolean forceRmi) {
        // Takes effect for the next usePeerRmi check and for exporter factories not yet created. A
        // registration already made with the peer session factory stays in place.
        fForceVanillaRmi = forceRmi;
    }
    /**
     * Get the minimum size of large data that should be uploaded into a data store.
     *
     * @return minimum size of large data in bytes.
     */
    @Override
    public long getDataStoreMinLimit() {
        return fDataStoreMinLimit;
    }

    /**
     * Upload large data to the data store if necessary.
     *
     * @param largeDataItems List of LargeData objects.
     * @return list of TransferableData objects.
     * @throws DistcompException On problem uploading large data to the data store.
     * @throws DataStoreException On failure to communicate since we were unable to contact the DataStore.
     * @throws PortUnavailableException On failure since we were unable to set up the listener port used to communicate with the DataStore.
     */
    private TransferableData[] putLargeInputsInDataStore(LargeData[] largeDataItems)
            throws DistcompException, DataStoreException,
                PortUnavailableException {
        // Fails with NullLargeDataInvokerException if no invoker could be obtained, before any
        // item is touched.
        return getLargeDataInvoker().putLargeInputsInDataStore(largeDataItems);
    }

    //--------------------------------------------------------------------------

    /**
     * Set the InvocationWithDataStore object for the LargeDataInvoker.
     *
     * @param <T>             Return type for the invoke method.
     * @param invokeWithDataStore InvocationWithDataStore object.
     * @return value returned by the invoke method.
     * @throws RemoteException Remote Exception
     * @throws MJSException    MJS exception
     */
    private <T> T setInvokeWithDataStore(InvocationWithDataStore<T> invokeWithDataStore)
            throws RemoteException, MJSException {
        // The invoker runs the given invocation and returns its result;
        // testTwoWayDataStoreCommunication is the caller.
        return getLargeDataInvoker().setInvokeWithDataStore(invokeWithDataStore);
    }

    /**
     * Get the large data invoker.
     *
     * @return Large data invoker
     * @throws PortUnavailableException On failure to set up the listener port used to communication with the data store.
     * @throws NullLargeDataInvokerException When the large data invoker has not been created successfully.
     */
    private synchronized LargeDataInvoker getLargeDataInvoker()
            throws PortUnavailableException, NullLargeDataInvokerException {
        // Turns a null invoker into NullLargeDataInvokerException, so callers that need one get a
        // checked failure instead of a null.
        LargeDataInvoker instance = getLargeDataInvokerOrNull();
        if (instance == null) {
            throw new NullLargeDataInvokerException("Client not configured correctly.");
        }
        return instance;
    }

    private synchronized LargeDataInvoker getLargeDataInvokerOrNull()
            throws PortUnavailableException {
        // Created once, using the size threshold and a fresh exporter. A failed export leaves the
        // field null, so a later call tries again with a new exporter.
        if (fLargeDataInvoker == null) {
            final Exporter exporter = getLargeDataInvokerExporterFactory().createExporter();
            try {
                fLargeDataInvoker =
                        LargeDataInvoker.createLargeDataInvoker(fDataStoreMinLimit, exporter);
            } catch (ExportException e) {
                // The exception will explain the problem
                throw new PortUnavailableException(e);
            }
        }

        return fLargeDataInvoker;
    }

    /**
     * Each lazy getter here is synchronized and keeps a separate factory per kind of callback
     * object, created on first use with the non-secure setting.
     */
    private synchronized ExporterFactory getRemoteInputStreamExporterFactory() {
        if (fRemoteInputStreamFactoryExporterFactory == null) {
            fRemoteInputStreamFactoryExporterFactory = createExporterFactory();
        }
        return fRemoteInputStreamFactoryExporterFactory;
    }

    private synchronized ExporterFactory getRemoteOutputStreamExporterFactory() {
        if (fRemoteOutputStreamFactoryExporterFactory == null) {
            fRemoteOutputStreamFactoryExporterFactory = createExporterFactory();
        }
        return fRemoteOutputStreamFactoryExporterFactory;
    }

    private synchronized ExporterFactory getLargeDataInvokerExporterFactory() {
        if (fLargeDataInvokerExporterFactory == null) {
            fLargeDataInvokerExporterFactory = createExporterFactory();
        }
        return fLargeDataInvokerExporterFactory;
    }

    /**
     * Gets the exporter factory that creates credential providers.
     * When not using PeerRmi this is a secure exporter factory.
     * @return The exporter factory that creates credential providers.
     */
    @Override
    public synchronized ExporterFactory getCredentialProviderExporterFactory() {
        if (fCredentialProviderExporterFactory == null) {
            // The secure setting matters only on the JRMP path; createExporterFactory ignores it
            // when PeerRmi is used.
            fCredentialProviderExporterFactory = createExporterFactory(true);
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

    private ExporterFactory createExporterFactory(final boolean secure) 
    {
        // The secure flag is dropped on the PeerRmi branch, so PeerRmi factories are built the
        // same way whatever is requested.
        if (!usePeerRmi()) {
            return createJrmpExporterFactory(secure);
        } else {
            return createPeerRmiExporterFactory();
        }
    }
    
    private ExporterFactory createExporterFactory() 
    {  
        return createExporterFactory(false);
    }



    private ExporterFactory createJrmpExporterFactory(boolean secure) 
    {        
        // Secure factories identify the client with its SSL certificate alias.
        final int[] portRange = ExportConfigInfo.getPortRange();
        final int portRangeStart = portRange[0];
        final int portRangeEnd   = portRange[1];
        // The secure factory is bound to this proxy's SSL alias, so building it fixes that alias
        // for the proxy if it was not set already.
        if (secure) { 
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating secure JRMP exporter factory.");
            return SecureServiceExporterFactory.create(portRangeStart, portRangeEnd,
                    getSSLCertificateAlias());
        } else { 
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating JRMP exporter factory.");
            return new ServiceExporterFactory(portRangeStart, portRangeEnd);
        }
    }
    
    private ExporterFactory createPeerRmiExporterFactory() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Creating PeerRmi exporter factory.");
        // Fetching the session registers this proxy first; the factory then exports through that
        // proxy peer session.
        return getProxyPeerSession().createPeerRmiExporterFactory();
    }
    
    private boolean usePeerRmi() {
        // Example: connect info present and not forced gives true. forceVanillaRmi(true), or null
        // connect info, gives false.
        return !fForceVanillaRmi && (fPeerSessionConnectInfo != null);
    }
    
    @Override
    public void registerWithPeerSessionFactory() {
        // This may be called more than once; only register the first time.
        if (!fRegisteredWithPeerSessionFactory && usePeerRmi()) {
            // The flag is set only after registration returns, and only when PeerRmi is in use, so
            // with plain RMI nothing is recorded and later calls check again.
            JobManagerProxyPeerSessionFactory.registerJobManagerProxy(this);
            fRegisteredWithPeerSessionFactory = true;
        }
    }
    
    @Override
    @Deprecated
    public void addQueueListener(QueueListener listener) {}

    @Override
    @Deprecated
    public void removeQueueListener(QueueListener listener) {}

    private synchronized JobManagerProxyPeerSession getProxyPeerSession() {
        // Registers first so the factory knows this proxy before its session is fetched by the
        // connect info.
        registerWithPeerSessionFactory();
        return JobManagerProxyPeerSessionFactory.getProxyPeerSession(fPeerSessionConnectInfo);
    }
    
    //--------------------------------------------------------------------------------------------

    /**
     * Adds a shutdown hook to the currently running MCR that disposes of this proxy.
     */
    @Override
    public void addShutdownHookForCurrentMCR() {
        // The hook thread calls dispose on this proxy when the current MCR shuts down, and the
        // disposer holds a reference to the proxy until then.
        JobManagerProxyDisposer disposer = new JobManagerProxyDisposer(this);
        MCRShutdownHandler.addShutdownHookForCurrentMCR(new Thread(disposer));
    }
    
    @Override
    public boolean isResizable() throws RemoteException {
        return getRemoteObject().isResizable();
    }

    //--------------------------------------------------------------------------

    @Override
    public int[] getMaxCapacity() throws RemoteException, MJSException {
        return getRemoteObject().getMaxCapacity();
    }

    //--------------------------------------------------------------------------

    @Override
    public void setMaxCapacity( final int[] capacity )
            throws RemoteException, MJSException {
        // The capacity array is passed through unchanged to the remote side.
        getRemoteObject().setMaxCapacity(capacity);
    }

    //-----------------------------------------------------------------------------------------------------
    //------------------------------------ Disposal/cleanup -----------------------------------------------
    //-----------------------------------------------------------------------------------------------------

    @Override
    public synchronized void dispose() {
        // Each resource is released only if present and then its field is cleared, so dispose can
        // run more than once, for instance from both the shutdown hook and finalize. Lazy getters
        // rebuild anything used afterwards.
        PackageInfo.LOGGER.finer("Disposing job manager proxy: " + toString());

        if (fEventForwarder != null) {
            fEventForwarder.unexport();
        }
        fEventForwarder = null;

        if (fLargeDataInvoker != null) {
            PackageInfo.LOGGER.finer("Disposing large data invoker: " + fLargeDataInvoker);
            fLargeDataInvoker.dispose();
        }
        fLargeDataInvoker = null;

        // Removes only the certificate entry stored under this proxy's alias.
        removeSSLCertificate();

        if (fCredentialProvider != null) {
            fCredentialProvider.unexport();
        }
        fCredentialProvider = null;

        // The peer session is shut down through the factory using this proxy, and resetting the
        // flag lets a later use register again.
        if (fRegisteredWithPeerSessionFactory) {
            JobManagerProxyPeerSessionFactory.shutdownProxyPeerSession(this);
            fRegisteredWithPeerSessionFactory = false;
        }
    }
    
    /**
     * Method to clean up resources when this object is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        // dispose runs first, and super.finalize still runs if dispose throws.
        try {
            PackageInfo.LOGGER.finer(this.getClass().getSimpleName()
                             + " finalize started");
            dispose();
        } finally {
            // Execute inherited finalizer
            super.finalize();
        }
    }

    // Disposes of the job manager proxy when run.
    private static class JobManagerProxyDisposer implements Runnable {
        
        /**
         * Holds the proxy to dispose for the lifetime of the hook.
         */
        private JobManagerProxy fProxy;
        
        JobManagerProxyDisposer(JobManagerProxy proxy) {
            fProxy = proxy;
        }

        @Override
        public void run() {
            fProxy.dispose();
            
        }
    }

    //--------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    //--------------------------------------------------------------------------

    /** Get an array of the WorkerProperties representing the idle workers.
     *
     * @return An array of WorkerProperties objects.
     * @see JobManager#getIdleWorkerProperties()
     */
    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException, MJSException {
        // Forwarded through getRemoteObject, so the peer session registration happens here as for
        // every forwarded call.
        return getRemoteObject().getIdleWorkerProperties();
    }

    //--------------------------------------------------------------------------

    /** Get an array of the WorkerProperties representing the busy workers.
     *
     * @return An array of WorkerProperties objects.
     * @see JobManager#getBusyWorkerProperties()
     */
    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException, MJSException {
        return getRemoteObject().getBusyWorkerProperties();
    }

    //--------------------------------------------------------------------------

    /** Get a summary of the worker pool
     *
     * @return A WorkerPoolSummary object.
     * @see JobManager#getWorkerPoolSummary()
     */
    @Override
    public WorkerPoolSummary getWorkerPoolSummary() throws RemoteException, MJSException {
        return getRemoteObject().getWorkerPoolSummary();
    }

    //--------------------------------------------------------------------------

    /** Get the operating system running on the cluster.
     *
     * @return A String describing the operating system.
     * @see JobManager#getClusterOperatingSystem()
     */
    @Override
    public String getClusterOperatingSystem() throws RemoteException, MJSException {
        return getRemoteObject().getClusterOperatingSystem();
    }

    //--------------------------------------------------------------------------

    /** Get the database directory that this cluster is connected to or null if not applicable.
     *
     * @return The database directory or null.
     * @see JobManager#getDatabaseDirectory()
     */
    @Override
    public String getDatabaseDirectory() throws RemoteException, MJSException {
        return getRemoteObject().getDatabaseDirectory();
    }

    //--------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public void addPeerSessionProfileListener( final SessionProfilingListener listener ) {
        // Goes through getProxyPeerSession, which registers this proxy with the peer session
        // factory if that has not happened yet.
        getProxyPeerSession().addPeerSessionProfileListener(listener);
    }

    //--------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public void removePeerSessionProfileListener( final SessionProfilingListener listener ) {
        // Also goes through getProxyPeerSession, so removing a listener can itself trigger
        // registration.
        getProxyPeerSession().removePeerSessionProfileListener(listener);
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public String toString() {
        // Used in the dispose log message; shows only the name and host, not the lookup URL or
        // session.
        return "JobManagerProxy [name=" + getName() + ", host=" + getHostName()
               + "]";
    }

}
