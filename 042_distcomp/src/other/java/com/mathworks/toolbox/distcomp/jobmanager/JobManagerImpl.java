/*
 * Runs the cluster's job manager as a remotely exported service: it stores jobs and tasks,
 * authorises clients and workers, and hands work to a worker pool. The constructor builds
 * everything in a fixed order, and later steps read fields filled by earlier ones: export,
 * optional peer session, storage, security, proxy, job counters, access objects, worker pool with
 * job runner and dispatchers, the command window output reader, and last, lookup registration. Job
 * creation, queue promotion and demotion, log collection and status queries all go through the
 * shared storage object and the worker pool singleton. prepareForShutdown drains command window
 * output before it closes the storages, then flags the reader thread to stop.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.AllowedUserList;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.permissions.ClientPermission;
import com.mathworks.toolbox.distcomp.jobmanager.permissions.ClientPermissionStore;
import com.mathworks.toolbox.distcomp.jobmanager.permissions.PermissionChecker;
import com.mathworks.toolbox.distcomp.jobmanager.permissions.PermissionStore;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOWriteRequestor;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskInputStreamHandler;
import com.mathworks.toolbox.distcomp.pml.MatlabPoolJobImpl;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessImpl;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pml.ParallelJobImpl;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.storage.InMemoryH2StorageFactory;
import com.mathworks.toolbox.distcomp.storage.JobManagerStorage;
import com.mathworks.toolbox.distcomp.storage.OnDiskH2StorageFactory;
import com.mathworks.toolbox.distcomp.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.storage.StorageInitException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.test.CommTestException;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.zip.DirectoryZipEntryWriter;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerLocal;
import com.mathworks.toolbox.distcomp.worker.WorkerLogsZipEntryWriter;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.rmi.server.ExportException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.id.Uuid;

/**
 * Job Manager implementation.
 */
public class JobManagerImpl extends DistcompServiceImpl implements JobManagerRemote,
                                                                   RegistrationAuthority
{
    /**
     * Configuration component name, passed to the superclass constructor together with the
     * marshalled configuration data.
     */
    private static final String JMCONFIG =
                "com.mathworks.toolbox.distcomp.jobmanager"; //$NON-NLS-1$

    /**
     * The number of database storage connections to create per caller.
     */
    public static final int NUM_WORK_UNITS_PER_CALLER = 4;

    /**
     * The number of on-disk storage connections to create per caller.
     */
    private static final int NUM_BLOB_FILE_STORAGE_ITEMS = 1;

    /**
     * Maximum number of file-handles that the on-disk storage may open.
     */
    public static final int MAX_OPEN_FILE_HANDLES = 200;

    /**
     * Suffix of ZIP file containing JM and MJS worker logs.
     */
    private static final String ZIPPED_LOGS_SUFFIX = "-logs.zip"; //$NON-NLS-1$

    /**
     * Minimum size of data to transfer using the data store.
     */
    private long fMinTransferUsingDataStore;

    /**
     * Proxy object for the job manager.
     */
    private JobManagerProxy fJobManagerProxy;

    /**
     * Instance of the JobAccess object used by the job manager.
     */
    private JobAccessImpl fJobAccess;

    /**
     * Instance of the ParallelJobAccess object used by the job manager.
     */
    private ParallelJobAccessImpl fParallelJobAccess;

    /**
     * Instance of the TaskAccess object used by the job manager.
     */
    private TaskAccessImpl fTaskAccess;

    /**
     * Interface allowing the JobManager to access the storage service.
     */
    private JobManagerStorage fStorage;

    /**
     * Large data storage object.
     */
    private DataStorage fLargeDataStorage;

    /**
     * Large *appendable* data storage.
     */
    private DataStorage fAppendableDataStorage;

    /**
     * Credential storage object
     */
    private CredentialStorage fCredentialStorage;

    /**
     * Work unit initializer.
     */
    private WorkUnitInitializer fWorkUnitInitializer;

    /**
     * Command Window Output stream handler.
     */
    private TaskInputStreamHandler fCWOStreamHandler;

    /**
     * Atomic boolean to maintain the shutdown state of the service
     */
    private AtomicBoolean fIsShutdown = new AtomicBoolean(false);

    /**
     * The timeout used when waiting for the command window output streams to shut down.
     */
    private static final long SHUTDOWN_TIMEOUT = 10;

    /**
     * The authorisation module used by the job manager.
     */
    private AuthorisationModule fAuthorisationModule;

    /**
     * Both fields point at the same ClientPermissionStore, set in initSecurity.
     * authoriseRegistration writes grants through fPermissionStore, while both task dispatchers
     * receive fPermissionChecker to read them.
     */
    private PermissionChecker fPermissionChecker;
    private PermissionStore fPermissionStore;

    /**
     * Lock used to provide synchronisation during job promotion/demotion.
     */
    private final Object fPromoteDemoteLock = new Object();

    /**
     * Set only when shouldStartPeerSession is true; otherwise both stay null.
     * createJobManagerProxy then publishes no peer connect information and no worker accept
     * template.
     */
    private PeerInstance fPeerInstance;
    private JobManagerImplPeerSession fJobManagerPeerSession = null;

    /******************************** CONSTRUCTOR *********************************/

    /**
     * Constructor.
     *
     * @param activationID     activation ID
     * @param marshalledObject configuration data
     * @throws com.mathworks.toolbox.distcomp.distcompobjects.DistcompException if the object cannot be constructed
     */
    public JobManagerImpl(final ActivationID activationID,
                          final MarshalledObject marshalledObject) throws DistcompException
    {
        // The superclass is built first because every later step reads the persistent
        // configuration, which getPersistentConfiguration takes from the superclass field
        // fServiceConfig.
        super(activationID,
              marshalledObject,
              JMCONFIG);

        // Exporting comes before proxy creation because createJobManagerProxy wraps getStub().
        // Both export failures are rewrapped as DistcompException, the only checked exception the
        // constructor declares.
        try {
            super.exportDistcompService();
        } catch (NetworkConfigException e){
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        }

        // The peer session must start before createJobManagerProxy, which reads
        // fJobManagerPeerSession to decide whether the proxy carries peer connect details.
        if (shouldStartPeerSession()) {
            try {
                initPeerSession();
            } catch (AbstractPeerAcceptor.InitializeServerSocketChannelException e) {
                throw new DistcompException(e);
            }
        }

        // The caller count sizes the storage connection pools in initStorage and also divides the
        // heap for the transfer threshold below.
        final int maxNumberOfCallers = getPersistentConfiguration().getMaxNumberOfCallers();

        // Splits the configured heap limit evenly over all the work units that callers may hold at
        // once. Example: a heap limit of 1073741824 bytes with 8 callers gives 1073741824 / 4 / 8
        // = 33554432 bytes. The configuration must supply a positive caller count, because a zero
        // divisor makes this integer division throw ArithmeticException.
        fMinTransferUsingDataStore = getPersistentConfiguration().getMaxJobManagerHeapMemory() /
                                     NUM_WORK_UNITS_PER_CALLER /
                                     maxNumberOfCallers;

        // Open database storage and get storage objects
        try {
            // Storage must exist before initSecurity, which reads fCredentialStorage and
            // fWorkUnitInitializer. Every later step that uses fStorage also depends on it.
            initStorage(maxNumberOfCallers);
        } catch (StorageInitException e) {
            throw new DistcompException(e);
        }

        // Force security initialisation
        initSecurity(fCredentialStorage);

        // Initialize Job Manager proxy
        try {
            // The proxy needs the authorisation module from initSecurity and the peer session
            // details. It must exist before initAccessObjects, which passes fJobManagerProxy to
            // each access object it builds.
            createJobManagerProxy();
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        }

        // Set storage in timeout checker
        WorkUnitTimeoutChecker.init(fStorage);

        // Order matters here. Counters are primed from stored jobs before the job runner starts,
        // and initJobAndTaskRunner needs fPermissionChecker from initSecurity. Any failure aborts
        // construction as a DistcompException.
        try {
            initJobCounter();
            initAccessObjects();
            initJobAndTaskRunner();
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        } catch (MJSException e){
            throw new DistcompException(e);
        }

        // Needs fTaskAccess from initAccessObjects, because the output stream handler is installed
        // on it and writes through it.
        initCWOHandler();

        // Register with the lookup service
        try {
            // Registration comes last, so the proxy is advertised only after storage, security,
            // access objects, the worker pool and the output reader are in place.
            registerWithLookupServices(fJobManagerProxy);
        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Started JM"); //$NON-NLS-1$
    }

    // Starts a listening server socket and prepares for job manager peer to peer connections.
    private void initPeerSession() throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // Fresh random peer and group IDs are drawn on each start, so they differ after every
        // restart.
        final UUID peerId = UUID.randomUUID();
        final UUID groupId = UUID.randomUUID();

        // Create Peer Instance.
        fPeerInstance = new PeerInstance(ProtocolId.MJS, peerId, groupId);

        // The server side always uses the shared secret SSL context. The shared secret certificate
        // is passed to the session only when the configuration trusts clients; otherwise the
        // session receives null.
        final SSLContext serverSslContext = createSharedSecretSSLContext();
        PackageInfo.LOGGER.info("Created shared secret SSLContext " + serverSslContext); //$NON-NLS-1$

        // obtain the shared secret client certificate when trusting clients
        final Certificate clientAuthCert =
                (getPersistentConfiguration().isTrustingClients()) ?
                getSharedSecretCertificate() :
                null;
        PackageInfo.LOGGER.info("Obtained shared secret certificate " + clientAuthCert);


        // create and start jobmanager peer session
        fJobManagerPeerSession = new JobManagerImplPeerSession(fPeerInstance, serverSslContext, clientAuthCert);
        // Listens on this host's name at the configured peer session port. Any
        // InitializeServerSocketChannelException from setting up the session is rewrapped by the
        // constructor as DistcompException.
        fJobManagerPeerSession.start(getHostName(), getPeerSessionPort(), 1024);
    }

    /**
     * A peer session is started only when the configuration says all server sockets are in the
     * cluster.
     */
    private boolean shouldStartPeerSession() {
        return getPersistentConfiguration().allServerSocketsInCluster();
    }

    private int getPeerSessionPort() {
        return getPersistentConfiguration().getPeerSessionPort();
    }

    /**
     * The steps run in this order so that pending command window output, which is written through
     * fTaskAccess into storage, is flushed before the storages close. Each close sits in its own
     * try block, so one failure is logged and does not stop the others. Nothing is rethrown to the
     * caller.
     */
    @Override
    public void prepareForShutdown() {
        // Ensure all command window output writing has finished before shutting down storage
        try {
            // Waits at most SHUTDOWN_TIMEOUT for the output streams. An interrupt while waiting is
            // logged, and the storage closes below still run.
            fCWOStreamHandler.shutdown(SHUTDOWN_TIMEOUT);
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupted while waiting for CWO streams to finish", e); //$NON-NLS-1$
        }

        try {
            fStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to shutdown database", e); //$NON-NLS-1$
        }

        try {
           fCredentialStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close credential storage", e); //$NON-NLS-1$
        }

        try {
            fLargeDataStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close large data storage", e); //$NON-NLS-1$
        }

        try {
            fAppendableDataStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close appendable data storage", e); //$NON-NLS-1$
        }

        // The flag is set only after every close has been attempted. The output reader thread
        // checks it after each read pass and leaves its loop once it sees true.
        fIsShutdown.set(true);
    }

    @Override
    public void setClusterLogLevel(final int level,
                                   final CredentialProviderLocal credentials) throws RemoteException,
                                                                                     MJSException
    {
        // Admin only: the check runs before any level changes. The job manager's own level is set
        // first, then each worker's level in name order. A RemoteException from one worker ends
        // the loop, so later workers keep their old level.
        checkCredentialsAdminOnly(credentials);

        setLogLevel(level);

        // The cast assumes the pool returns an array whose runtime type is WorkerLocal[]; any
        // other array type throws ClassCastException here.
        final WorkerLocal[] workers = (WorkerLocal[]) WorkerPool.instance().getAllWorkersOrderedByName();

        for (final WorkerLocal worker : workers) {
            worker.setLogLevel(level);
        }
    }

    @Override
    public synchronized void getClusterLogs(final OutputStream outputStream,
                                            final CredentialProviderLocal credentials) throws IOException,
                                                                                              MJSException
    {
        // Synchronized on this instance, so only one log collection runs at a time. Writes one zip
        // entry per host: the job manager's logs come first, then one entry for each worker host
        // not yet seen.
        checkCredentialsAdminOnly(credentials);

        final WorkerLocal[] workers = (WorkerLocal[]) WorkerPool.instance().getAllWorkersOrderedByName();

        final ZipOutputStream outputStreamZ = new ZipOutputStream(new BufferedOutputStream(outputStream));

        try {

            // one entry per worker plus an extra one for the JM
            final List<String> hostNamesInZipAlready = new ArrayList<String>(workers.length + 1);

            // First add job manager's logs to the zip outputStream.
            final String jmLogsZipName = getHostName() + ZIPPED_LOGS_SUFFIX;
            // Example: with the job manager on hostA, worker w1 on hostA and worker w2 on hostB,
            // the output holds hostA-logs.zip with the job manager's logs and hostB-logs.zip from
            // w2. Nothing is taken from w1, because hostA is already listed.
            final DirectoryZipEntryWriter entryWriter = new DirectoryZipEntryWriter(listLogs(),
                                                                                    jmLogsZipName);
            entryWriter.writeEntry(outputStreamZ);

            // Add to list of hosts whose logs have been zipped.
            hostNamesInZipAlready.add(getHostName());

            // Now add all worker's logs
            addWorkerLogs(workers, outputStreamZ, hostNamesInZipAlready);

        } finally {
            // Runs even after a failure. finish writes the zip's trailing directory without
            // closing the underlying stream, which remains the caller's to close.
            outputStreamZ.finish();
            outputStreamZ.flush();

        }
    }

    // Zips and adds worker logs to the outputStreamZ
    private void addWorkerLogs(final WorkerLocal[] workers,
                               final ZipOutputStream outputStreamZ,
                               final List<String> hostNamesInZipAlready) throws IOException {

        // Workers arrive in name order, so when several share a host, the first by name supplies
        // that host's entry.
        for (final WorkerLocal worker : workers) {
            final String workerHost = worker.getHostName();

            if (hostNamesInZipAlready.contains(workerHost)) {
                // If have already grabbed a worker's logs from this host, don't do it again
                continue;
            }

            // Get all logs using the worker's list logs, and getLog methods
            final String workerLogsZipName = workerHost + ZIPPED_LOGS_SUFFIX;
            // Collects logs through the worker's own listing and retrieval calls, using the
            // exporter factory. An IOException from any worker aborts the loop, and the remaining
            // hosts get no entry.
            final WorkerLogsZipEntryWriter entryWriter = new WorkerLogsZipEntryWriter(worker,
                                                                                      getExporterFactory(),
                                                                                      workerLogsZipName);
            entryWriter.writeEntry(outputStreamZ);

            hostNamesInZipAlready.add(workerHost);
        }
    }

    /**
     * Checks the credentials against the given user name and passes an empty list as the module's
     * second argument. A failure throws AuthorisationFailedException, so callers such as createJob
     * stop before anything is stored.
     */
    @Override
    public void checkCredentials(final String userName,
                                 final CredentialProviderLocal credentials) throws AuthorisationFailedException,
                                                                                   CredentialStorageException
    {
        getAuthorisationModule().checkCredentials(new UserIdentity(userName),
                                                  new LinkedList<>(),
                                                  credentials);
    }

    /**
     * This method and the credential methods below only delegate to the authorisation module built
     * in initSecurity. Before that step runs, the module field is still null.
     */
    public void checkCredentialsUserOnly(final UserIdentity userIdentity,
                                         final CredentialProviderLocal credentials) throws AuthorisationFailedException,
                                                                                           CredentialStorageException
    {
        getAuthorisationModule().checkCredentialsUserOnly(userIdentity, credentials);
    }

    /**
     * Guards setClusterLogLevel and getClusterLogs. It returns nothing and signals refusal only by
     * throwing.
     */
    private void checkCredentialsAdminOnly(final CredentialProviderLocal credentials) throws AuthorisationFailedException,
                                                                                             RemoteException,
                                                                                             CredentialStorageException
    {
        getAuthorisationModule().checkCredentialsAdminOnly(credentials);
    }

    public boolean userExists(final UserIdentity userIdentity) throws CredentialStorageException
    {
        return getAuthorisationModule().userExists(userIdentity);
    }

    public void addNewUser(final UserIdentity newUserIdentity,
                           final CredentialProviderLocal adminCredentials) throws AuthorisationFailedException,
                                                                                  CredentialStorageException
    {
        getAuthorisationModule().addNewUser(newUserIdentity, adminCredentials);
    }

    /**
     * Registers the admin user name read from configuration through getAdminUserIdentity, using
     * the supplied credentials.
     */
    public void addAdminUser(final CredentialProviderLocal credentials) throws AuthorisationFailedException,
                                                                               CredentialStorageException
    {
        getAuthorisationModule().addAdminUser(getAdminUserIdentity(), credentials);
    }

    public void changeCredentialsOfExistingUser(final UserIdentity userIdentity,
                                                final CredentialProviderLocal oldCredentials,
                                                final CredentialProviderLocal newCredentials) throws AuthorisationFailedException,
                                                                                                     CredentialStorageException
    {
        getAuthorisationModule().changeCredentialsOfExistingUser(userIdentity, oldCredentials, newCredentials);
    }

    /**
     * {@inheritDoc}
     */
    public void authoriseRegistration(final Worker registeredWorker) throws RegistrationAuthority.RegistrationFailedException
    {
        // The cast assumes every registering worker is a WorkerProxy; any other Worker type fails
        // with ClassCastException before any check runs.
        final WorkerProxy workerProxy = (WorkerProxy) registeredWorker;
        final int workerSecurityLevel = workerProxy.getSecurityLevel();
        final int jobManagerSecurityLevel = getSecurityLevel();

        // The job manager and worker must have the same security level, no exceptions
        if (jobManagerSecurityLevel != workerSecurityLevel) {
            // Mismatched levels are refused outright, whatever the worker's trust. For example, a
            // worker at level 2 and a job manager at level 3 fail here.
            throw new MisMatchedSecurityLevelException(workerProxy.getName(),
                                                       workerSecurityLevel,
                                                       jobManagerSecurityLevel);
        } else {
            // If we're running as user, the worker must be trusted.
            final boolean securityModuleRunsAsUser =
                    SecurityModuleProvider.isRunAsUser(jobManagerSecurityLevel);
            // Trust is queried for every worker, but it changes the outcome only when the security
            // level runs jobs as the submitting user.
            final boolean isWorkerTrusted = getTrustModule().isTrusted(workerProxy);

            // Rejected only when both conditions hold: the level runs as user and the worker is
            // untrusted. A worker that passes both checks goes on to the grant below, which gives
            // it ALL_PERMISSIONS in the shared permission store.
            if (securityModuleRunsAsUser && !isWorkerTrusted) {
                // Running as user and the worker is not trusted. This is not allowed.
                throw new WorkerNotTrustedException(workerProxy.getName());
            }
        }

        // Job managers assign all permissions to worker clients in the cluster.
        fPermissionStore.addPermission(workerProxy, ClientPermission.ALL_PERMISSIONS);
    }

    /**
     * Indicates that the worker could not register with the job manager because
     * it was not trusted.
     */
    public static final class WorkerNotTrustedException
                                extends RegistrationAuthority.FatalRegistrationFailedException
    {
        /**
         * Fatal registration failure whose message names the untrusted worker.
         */
        WorkerNotTrustedException(final String workerName)
        {
            super("Worker "+workerName+" is not trusted!"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Indicates that the worker could not register with the job manager because
     * they have mismatched security levels.
     */
    public static final class MisMatchedSecurityLevelException
                                extends RegistrationAuthority.FatalRegistrationFailedException
    {
        /**
         * The message lists both levels, so the reader can see which side differs.
         */
        MisMatchedSecurityLevelException(final String workerName,
                                         final int workerLevel,
                                         final int jobManagerLevel)
        {
            super("Worker " +workerName+ " " + //$NON-NLS-1$ //$NON-NLS-2$
                  "can not register with the job manager as it has the wrong security level.\n" + //$NON-NLS-1$
                  "Job manager security level = " + jobManagerLevel + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                  "Worker security level = " + workerLevel); //$NON-NLS-1$
        }
    }

    /**
     * Builds the accept template from the configured worker pool port range and a backlog of 10.
     * The template is published in the proxy only when a peer session runs.
     */
    private ServerSocketAcceptInfo createWorkerAcceptInfo()
    {
        final int workerMatlabPoolMinPort = getPersistentConfiguration().getWorkerMatlabPoolMinPort();
        final int workerMatlabPoolMaxPort = getPersistentConfiguration().getWorkerMatlabPoolMaxPort();
        final int backlog = 10;
        return ServerSocketAcceptInfo.createTemplate(workerMatlabPoolMinPort, workerMatlabPoolMaxPort, backlog);
    }



    /**
     * Packs into the serializable proxy what clients need: the remote stub, the transfer
     * threshold, host details, the remote authorisation module, the security level and licensing
     * flag, plus the peer details when they exist. Serialization and I/O failures are both
     * reported as ProxyCreationException.
     */
    private void createJobManagerProxy() throws ProxyCreationException
    {
        try {
            // Example: a service named jm1 on host node7 with persistent session ID abc gives
            // jm1_node7_abc.
            final String name = getName() + "_" + //$NON-NLS-1$
                                getHostName() + "_" + //$NON-NLS-1$
                                getPersistentSessionID();

            ServerSocketConnectInfo peerConnectInfo = null;
            ServerSocketAcceptInfo serverSocketAcceptInfo = null;
            // Without a peer session both values stay null, and the proxy carries no peer connect
            // or worker accept details.
            if (fJobManagerPeerSession != null) {
                peerConnectInfo = fJobManagerPeerSession.getConnectInfo();
                serverSocketAcceptInfo = createWorkerAcceptInfo();
            }

            // create the job manager proxy
            final JobManagerProxy jmpl =
                    new JobManagerProxy((JobManagerRemote) getStub(),
                                        getID(),
                                        fMinTransferUsingDataStore,
                                        getAllHostAddresses(),
                                        getHostName(),
                                        getName(),
                                        getMatlabRoot(),
                                        getLookupURL(),
                                        name,
                                        getAuthorisationModule().getRemoteAuthorisationModule(),
                                        getSecurityLevel(),
                                        peerConnectInfo,
                                        serverSocketAcceptInfo,
                                        getPersistentConfiguration().requireWebLicensing(),
                                        getComputerMLType());

            // Assigned only after the proxy is built, so a failure leaves fJobManagerProxy null.
            fJobManagerProxy = jmpl;

        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException("Unable to serialize the job manager proxy", e); //$NON-NLS-1$
        } catch (IOException e) {
            throw new ProxyCreationException("Unable to create a proxy to the job manager", e); //$NON-NLS-1$
        }
    }

    private void initJobAndTaskRunner() throws ServiceExportException,
                                               WorkUnitStorageException
    {
        final long workerTimeoutIntervalMillis =
            getPersistentConfiguration().getWorkerTimeoutIntervalMillis();

        final long workerRenewalIntervalMillis =
            getPersistentConfiguration().getWorkerRenewalIntervalMillis();

        // state 2: running
        final Uuid[] runningTasks = fStorage.readTasksByState(2);

        // The IDs of tasks stored as running (state 2) are passed to the pool together with the
        // timeout and renewal intervals, this job manager and the exporter factory. An
        // ExportException becomes ServiceExportException. The pool is created before the runner
        // and the dispatchers are initialised.
        try {
            WorkerPool.create(workerTimeoutIntervalMillis,
                              workerRenewalIntervalMillis,
                              fStorage,
                              runningTasks,
                              this,
                              getExporterFactory(),
                              fUnitTesting);
        } catch (ExportException e) {
            throw new ServiceExportException("Unable to export a Worker Pool", e); //$NON-NLS-1$
        }

        JobRunner.init(this, fStorage);

        // Both dispatchers get the non-trusting exporter factory, unlike the pool. They read
        // permissions through fPermissionChecker, so initSecurity must already have run.
        TaskDispatcherForJobs.init(fStorage,
                                   getAuthorisationModule(),
                                   getNonTrustingExporterFactory(),
                                   fPermissionChecker);

        TaskDispatcherForParallelJobs.init(fStorage,
                                           getAuthorisationModule(),
                                           getNonTrustingExporterFactory(),
                                           fPermissionChecker);

    }

    /**
     * Initialise access to data storage.
     */
    private void initStorage(final int maxNumberOfCallers) throws StorageInitException
    {
        // each caller gets NUM_WORK_UNITS_PER_CALLER database storage connections
        final int numConnections = NUM_WORK_UNITS_PER_CALLER * maxNumberOfCallers;
        // Example with 8 callers: 4 × 8 = 32 database connections, and 1 × 8 = 8 blob file storage
        // items for the on-disk factory.
        final int numCallerConnections = NUM_BLOB_FILE_STORAGE_ITEMS * maxNumberOfCallers;

        final DatabaseStorage databaseStorageForDeletes;

        final String databaseToUse = getPersistentConfiguration().getDatabaseToUse();
        StorageFactory storageFactory;
        final String persistenceDir = getPersistentConfiguration().getPersistenceDirectory();
        // The configured name is matched ignoring case. "H2" and any unrecognised name both give
        // the on-disk factory rooted at the persistence directory; an unknown name is only logged.
        // "H2mem" gives the in-memory factory, which receives only the service name.
        if ("H2".equalsIgnoreCase(databaseToUse)) { //$NON-NLS-1$
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using H2 database."); //$NON-NLS-1$
            storageFactory = new OnDiskH2StorageFactory(persistenceDir, numCallerConnections, MAX_OPEN_FILE_HANDLES);
        } else if ("H2mem".equalsIgnoreCase(databaseToUse)) { //$NON-NLS-1$
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using in memory H2 database."); //$NON-NLS-1$
            storageFactory = new InMemoryH2StorageFactory(getName());
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unknown database name " + databaseToUse + " found in config."); //$NON-NLS-1$ //$NON-NLS-2$
            storageFactory = new OnDiskH2StorageFactory(persistenceDir, numCallerConnections, MAX_OPEN_FILE_HANDLES);
        }

        // One database storage object serves as fStorage, as the large data storage, and as both
        // storage arguments of the work unit initializer. Credentials and appendable data get
        // separate stores from the same factory.
        final DatabaseStorage storage = storageFactory.createDatabaseStorage(numConnections);
        fCredentialStorage = storageFactory.createCredentialStorage();
        fLargeDataStorage = storage;
        fAppendableDataStorage = storageFactory.createAppendableLargeDataStorage();
        databaseStorageForDeletes = storage;

        fStorage = databaseStorageForDeletes;

        fWorkUnitInitializer = new WorkUnitInitializer(databaseStorageForDeletes,
                                                       databaseStorageForDeletes,
                                                       fLargeDataStorage,
                                                       fAppendableDataStorage);

        // Hands the initializer back to the storage, so the storage and the initializer each hold
        // a reference to the other.
        databaseStorageForDeletes.setWorkUnitInitializer(fWorkUnitInitializer);
    }

    private void initSecurity(final CredentialStorage credentialStorage)
    {
        // Used for SSL traffic based security mechanisms. (Secret Key or description of keystore)
        fWorkUnitInitializer.setCryptoModule(getCryptoModule());

        // Hanging on to the permission store.
        final ClientPermissionStore permissionStore = new ClientPermissionStore();
        fPermissionStore = permissionStore;
        fPermissionChecker = permissionStore;

        final AuthorisationModuleConfig moduleConfig = new AuthorisationModuleConfig(
                                                                    getSecurityLevel(),
                                                                    allowGlobalPasswordlessLogon(),
                                                                    allowClientPasswordCache(),
                                                                    getName(),
                                                                    getHostName(),
                                                                    getCryptoModule(),
                                                                    credentialStorage,
                                                                    getAdminUserIdentity(),
                                                                    getAllowedUsers());

        // Create the AuthorisationModule.
        fAuthorisationModule = SecurityModuleProvider.createAuthorisationModule(moduleConfig);
    }

    private AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }

    /**
     * Initialize the job counter.
     */
    private void initJobCounter() throws WorkUnitStorageException
    {
        // Get running and queued jobs (state 1: queued, 2: running, 3: finished)
        final int queuedJobCount = fStorage.readJobsByState(1).length;
        // Every job stored as queued (state 1) adds to the queued count. Counts are added rather
        // than set, so the counter must start from zero; destroyForUnitTests clears it.
        JobCounter.instance().incQueuedJobs(queuedJobCount);

        final Uuid[] jobsIds = fStorage.readJobsByState(2);
        int numberOfRunningJobs = 0;
        for (Uuid jobId : jobsIds) {
            // A job stored as running counts only if at least one of its tasks is still before the
            // finished state (3). Example: three running jobs, one of them with all tasks
            // finished, add 2 to the running count.
            if (fStorage.countTasksByJobIDAndBeforeState(jobId, 3) > 0) {
                numberOfRunningJobs++;
            }
        }

        JobCounter.instance().incRunningJobs(numberOfRunningJobs);
    }

    /**
     * Initialize the access objects.
     *
     * @throws ProxyCreationException if proxies cannot be serialized.
     * @throws ServiceExportException if the access objects cannot be exported.
     */
    private void initAccessObjects() throws ProxyCreationException,
                                            ServiceExportException
    {
        // All three access objects share the transfer threshold, storage, persistence directory,
        // proxy, authorisation module and exporter factory. Only TaskAccessImpl also takes the
        // limit on concurrent result submissions. Export and serialization errors are converted to
        // the two exceptions the constructor handles.
        final String persistenceDir = getPersistentConfiguration().getPersistenceDirectory();
        final int maxConcurrentResultSubmissions =  getPersistentConfiguration().getMaxConcurrentResultSubmissions();
        try {
            fJobAccess = new JobAccessImpl(fMinTransferUsingDataStore, fStorage, persistenceDir,
                                           fJobManagerProxy, getAuthorisationModule(), getExporterFactory());

            fParallelJobAccess = new ParallelJobAccessImpl(fMinTransferUsingDataStore, fStorage, persistenceDir,
                                                           fJobManagerProxy, getAuthorisationModule(), getExporterFactory());

            fTaskAccess = new TaskAccessImpl(fMinTransferUsingDataStore, fStorage,
                                             persistenceDir, fJobManagerProxy,
                                             getAuthorisationModule(), maxConcurrentResultSubmissions,
                                             getExporterFactory());
        } catch (ExportException e) {
            throw new ServiceExportException("Unable to export proxies to the access objects on " +
                                             "the job manager", e);
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException("Unable to serialize the job manager proxy", e); //$NON-NLS-1$
        }
    }

    private void initCWOHandler() {
        // Start the listening thread
        final ExecutorService threadPool = Executors.newSingleThreadExecutor(
                NamedThreadFactory.createDaemonThreadFactory("Command window output input stream handler-", //$NON-NLS-1$
                        PackageInfo.LOGGER));

        // Output is written back through a requestor wrapping fTaskAccess. The handler is sized by
        // the transfer threshold narrowed to int.
        final CWOWriteRequestor writeRequestor = new CWOWriteRequestor(fTaskAccess);

        fCWOStreamHandler = new CWOInputStreamHandler(writeRequestor, (int)fMinTransferUsingDataStore);

        // The reader loops: wait for bytes, read everything available, then check the shutdown
        // flag. It stops after a read pass that follows prepareForShutdown, or on an IOException
        // or interrupt, each of which is logged. An interrupt also restores the thread's interrupt
        // flag.
        final Runnable readTask = new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        fCWOStreamHandler.waitForBytes();

                        fCWOStreamHandler.readAvailableBytesFromStreams();

                        if (fIsShutdown.get()) {
                            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Shutting down command window output stream handler"); //$NON-NLS-1$
                            break;
                        }
                    }
                } catch (final IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "Command window output handler thread terminated due to an IOException", //$NON-NLS-1$
                                           e
                    );

                } catch (final InterruptedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "Command window output handler thread terminated due to an interruption", //$NON-NLS-1$
                                           e
                    );

                    // Restore interrupt flag.
                    Thread.currentThread().interrupt();
                }
            }
        };

        // The handler is installed on fTaskAccess before the reader starts, so output sent through
        // task access reaches the same handler the thread reads.
        fTaskAccess.setCWOInputStreamHandler(fCWOStreamHandler);

        threadPool.execute(readTask);

        // Calling shutdown right after execute lets the single submitted reader keep running while
        // refusing further tasks. The daemon thread then ends when the loop does.
        threadPool.shutdown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PersistentServiceConfiguration createServiceConfiguration(final Configuration config,
                                                                        final String serviceName)
                                                        throws ConfigurationException,
                                                               PersistenceDirException
    {
        // Supplies the configuration type that getPersistentConfiguration later casts
        // fServiceConfig to.
        return new PersistentJobManagerConfiguration(config, serviceName);
    }

    /**
     * {@inheritDoc}
     */
    protected String serviceTypeForPrinting ()
    {
        return "jobmanager"; //$NON-NLS-1$
    }

    public DistcompService getDistcompProxy()
    {
        // Returns null if the constructor failed before createJobManagerProxy finished.
        return fJobManagerProxy;
    }

    /**
     * {@inheritDoc}
     */
    public void pauseQueue() throws RemoteException, MJSException
    {
        // The old state is read before the write so a save failure can be judged. Only a running
        // (0) to paused transition reports it; if the queue was already paused, the failure is
        // dropped and the call returns normally.
        final int oldState = getState();

        try {
            // state 1: paused
            getPersistentConfiguration().setJobManagerState(1);

        } catch (PersistenceDirException e) {

            // state 0: running
            if (oldState == 0) {
                // If the old state of the job manager was running, the new state
                // (paused) has not been saved to a persistence dir. This means
                // if the job manager is restarted (while in the paused state),
                // the job manager will come up running which may not be what
                // was intended.
                final String message =
                        "The job manager's queue has been paused.\n" + //$NON-NLS-1$
                        "However, the state of the queue could not be saved " + //$NON-NLS-1$
                        "in the directory:\n\t" + e.getPersistenceDir() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                        "on the job manager computer. Restarting the job manager may cause jobs\n" + //$NON-NLS-1$
                        "in the queue to begin running."; //$NON-NLS-1$

                // Log before it is marshalled.
                new ErrorPrinterImpl().printError(message, e);

                // The message is printed locally first, then thrown to the remote caller as
                // SavePausedStateException wrapping the cause.
                throw new SavePausedStateException(message, e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void resumeQueue() throws RemoteException, MJSException
    {
        // Mirror of pauseQueue: only a paused (1) to running transition reports a save failure;
        // otherwise the failure is dropped.
        final int oldState = getState();

        // Set the state of the JobManager (state 0: running)
        try {
            getPersistentConfiguration().setJobManagerState(0);

        } catch (PersistenceDirException e) {

            // state 1: paused
            if (oldState == 1) {
                // If the job manager is currently paused, the new state (running)
                // has not been saved to a persistence dir. This means if the job
                // manager is restarted (while in the running state), the job manager
                // will come up paused which may not be what was intended.
                final String message =
                        "Jobs in the job manager's queue can begin running.\n" + //$NON-NLS-1$
                        "However, the state of the queue could not be saved " + //$NON-NLS-1$
                        "in the directory:\n\t" + e.getPersistenceDir() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                        "on the job manager computer. Restarting the job manager may cause the\n" + //$NON-NLS-1$
                        "queue to be paused again."; //$NON-NLS-1$

                // Log before it is marshalled.
                new ErrorPrinterImpl().printError(message, e);

                throw new SaveRunningStateException(message, e);
            }
        }

        // Reached after a successful save or a silently dropped failure, so waiting tasks can
        // start at once. It is skipped when SaveRunningStateException is thrown.
        JobRunner.instance().runAvailableTasks();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid createJob(final JobInfo jobInfo, final CredentialProviderLocal credentials)
                   throws AuthorisationFailedException, MJSException
    {
        // Checks the caller against the job's user, takes the next job number, stores a bare job,
        // then applies the job info through fJobAccess. If applying the info fails with
        // MJSException, the stored job is removed and the error rethrown, so no half-configured
        // job stays in storage.
        checkCredentials(jobInfo.getUserName(), credentials);

        final int jobMLType = jobInfo.getJobMLType();

        final long jobNum = fStorage.nextJobNum();
        final Uuid jobID = createJobInStorage(jobNum, jobMLType, jobInfo.getUserName());

        try {
            fJobAccess.setWorkUnitInfo(new Uuid[] { jobID }, new JobInfo[] { jobInfo }, credentials);
        } catch (MJSException e) {
            // Remove the job we just created
            fStorage.removeJob(jobID);
            // Rethrow the exception
            throw e;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "job " + (jobNum) + " has been created"); //$NON-NLS-1$ //$NON-NLS-2$
        return jobID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid createParallelJob(final JobInfo jobInfo, final CredentialProviderLocal credentials)
                           throws AuthorisationFailedException, MJSException
    {
        // Same flow as createJob, except the stored object is a ParallelJobImpl and the info goes
        // through fParallelJobAccess.
        checkCredentials(jobInfo.getUserName(), credentials);

        final int jobMLType = jobInfo.getJobMLType();

        final long jobNum = fStorage.nextJobNum();
        final Uuid jobID = createParallelJobInStorage(jobNum, jobMLType, jobInfo.getUserName());

        try {
            fParallelJobAccess.setWorkUnitInfo(new Uuid[] { jobID }, new JobInfo[] { jobInfo }, credentials);
        } catch (MJSException e) {
            // Remove the job we just created
            fStorage.removeJob(jobID);
            // Rethrow the exception
            throw e;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "parallel job " + (jobNum) + " has been created"); //$NON-NLS-1$ //$NON-NLS-2$
        return jobID;
    }

    @Override
    public Uuid createMatlabPoolJob(final JobInfo jobInfo,
                                    final CredentialProviderLocal credentials,
                                    final byte[] trustedJobClientPublicKey,
                                    final byte[] trustedKeystorePassword)
            throws AuthorisationFailedException, MJSException
    {
        // Same flow again. The trusted client public key and keystore password bytes are stored
        // with the MatlabPoolJobImpl, and the info is applied through fParallelJobAccess as for
        // parallel jobs.
        checkCredentials(jobInfo.getUserName(), credentials);

        final int jobMLType = jobInfo.getJobMLType(); // ml type of creating client

        final long jobNum = fStorage.nextJobNum();

        final Uuid jobID =
                createMatlabPoolJobInStorage(jobNum,
                                             jobMLType,
                                             jobInfo.getUserName(),
                                             trustedJobClientPublicKey,
                                             trustedKeystorePassword);

        try {
            fParallelJobAccess.setWorkUnitInfo(new Uuid[] { jobID }, new JobInfo[] { jobInfo }, credentials);
        } catch (MJSException e) {
            // Remove the job we just created
            fStorage.removeJob(jobID);
            // Rethrow the exception
            throw e;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "MatlabPool job " + (jobNum) + " has been created"); //$NON-NLS-1$ //$NON-NLS-2$
        return jobID;
    }

    // = = = = = = = == = = = = = = = = = = = = = = = == = = = = = = = = = = = == = = = == =

    /**
     * {@inheritDoc}
     */
    @Override
    public JobIDAndMLType[] getJobs() throws WorkUnitStorageException
    {
        return fStorage.readJobsAndTypes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JobIDAndMLType[][] getJobs(final int[] states) throws WorkUnitStorageException
    {
        return getJobsFromStorage(states);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JobAccessLocal getJobAccess() {
        // Each getter exposes the access object's proxy under its local interface. The cast
        // assumes the proxy implements that interface.
        return (JobAccessLocal)fJobAccess.getProxy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ParallelJobAccessLocal getParallelJobAccess() {
        return (ParallelJobAccessLocal)fParallelJobAccess.getProxy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskAccessLocal getTaskAccess() {
        return (TaskAccessLocal)fTaskAccess.getProxy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkerRegistration getWorkerRegistration() {
        // Workers register through the stub exported by the pool singleton created in
        // initJobAndTaskRunner.
        return WorkerPool.instance().getStub();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getState()
    {
        // State codes used in this class: 0 means running and 1 means paused.
        return getPersistentConfiguration().getJobManagerState();
    }

    /**
     * {@inheritDoc}
     */
    public boolean allowClientPasswordCache()
    {
        return getPersistentConfiguration().allowClientPasswordCache();
    }

    public UserIdentity getAdminUserIdentity()
    {
        // Builds a new identity from the configured admin name on each call.
        return new UserIdentity(getPersistentConfiguration().getAdminUser());
    }

    private AllowedUserList getAllowedUsers()
    {
        return AllowedUserList.create(getPersistentConfiguration().getAllowedUsers());
    }

    private boolean allowGlobalPasswordlessLogon()
    {
        return getPersistentConfiguration().allowGlobalPasswordlessLogon();
    }

    /**
     * {@inheritDoc}
     */
    public boolean requireWebLicensing()
    {
        return getPersistentConfiguration().requireWebLicensing();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DistcompServiceInfo getServiceInfo() throws WorkUnitStorageException
    {
        final int state = getPersistentConfiguration().getJobManagerState();

        // Idle and busy arrays come from two separate pool calls, so a worker that changes state
        // between them can appear in both or in neither. The counts are taken from these same
        // arrays, so they always match the listed properties.
        final WorkerProperties[] idleWorkers = getIdleWorkerProperties();
        final WorkerProperties[] busyWorkers = getBusyWorkerProperties();

        return new JobManagerServiceInfo(idleWorkers,
                busyWorkers,
                idleWorkers.length,
                busyWorkers.length,
                getJobs(),
                state);
    }

    /**
     * Assemble job manager node information.
     *
     * @return a node information instance.
     * @throws java.rmi.RemoteException due to RMI.
     */
    @Override
    public NodeInfo getNodeInfo() throws RemoteException
    {
        final long freeHeapSpace       = Runtime.getRuntime().totalMemory();
        final String persistenceDir        = getPersistentConfiguration().getPersistenceDirectory();
        // The recursive size of the persistence directory; it is -1 when that directory itself
        // cannot be listed.
        final long reservedDiskSpace       = getFileOrDirectorySize(new File(persistenceDir));
        final long renewalPeriodMilliSecs  = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
        final String[][] workerDescription = getAllWorkerHostsAndNames();
        final long cacheSize               = fStorage.getCacheSize();

        final JobManagerNodeInfo nodeInfo = new JobManagerNodeInfo(freeHeapSpace,
                                                                  reservedDiskSpace,
                                                                  cacheSize,
                                                                  renewalPeriodMilliSecs,
                                                                  workerDescription[0],  // host names
                                                                  workerDescription[1]); // worker names

        // The node info is also stored in the superclass before it is returned.
        super.setDistcompServiceNodeInfo(nodeInfo);

        return nodeInfo;
    }

    /**
    * Get all worker host names and names.
    * @return - first array contains host names, second array contain names.
    * @throws RemoteException
    */
   private String[][] getAllWorkerHostsAndNames() throws RemoteException
   {
       // Row 0 holds host names and row 1 worker names; column i describes the same worker, in
       // name order. With no workers, both rows are empty.
       final Worker[] workers = WorkerPool.instance().getAllWorkersOrderedByName();

       final String[][] description = new String[2][workers.length];

       int i = 0;

       for (Worker worker: workers) {
           description[0][i] = worker.getHostName();
           description[1][i++] = worker.getName();
       }

       return description;
   }

   /**
    * Walk the files on the disk and compute how much space it takes up.
    * This could be a time intensive operation for a large number of files.
    *
    * @param fileOrDirectory The File or directory to process
    * @return The size of the disk utilisation in bytes, or -1 if a directory cannot be listed.
    */
   private long getFileOrDirectorySize(final File fileOrDirectory)
   {
       long size;

       // Example: a directory holding a 100-byte file, a 50-byte file and a subdirectory that
       // cannot be listed gives 150, because the subdirectory's -1 is skipped. For anything that
       // is not a directory, the size comes from File.length, which is 0 for a missing path.
       if (fileOrDirectory.isDirectory()) {
           // listFiles returns null when the directory cannot be read, which becomes the -1
           // result.
           File[] files = fileOrDirectory.listFiles();
           if (files != null) {
               long dirSize = 0L;
               for (File f : files) {
                    long fileSize = getFileOrDirectorySize(f);
                    if (fileSize != -1) {
                        dirSize += fileSize;
                    }
               }
               size = dirSize;
           } else {
               size = -1;
           }
       } else {
           size = fileOrDirectory.length();
       }

       return size;
   }



    /**
     * {@inheritDoc}
     */
    public int getNumIdleWorkers()
    {
        // These worker queries all read the pool singleton, so they are valid only after
        // initJobAndTaskRunner has run.
        return WorkerPool.instance().getNumIdleWorkers();
    }

    /**
     * {@inheritDoc}
     */
    public int getNumBusyWorkers()
    {
        return WorkerPool.instance().getNumBusyWorkers();
    }

    /**
     * {@inheritDoc}
     */
    public Worker[] getIdleWorkers()
    {
        return WorkerPool.instance().getIdleWorkers();
    }

    /**
     * {@inheritDoc}
     */
    public Worker[] getBusyWorkers()
    {
        return WorkerPool.instance().getBusyWorkers();
    }

    /**
     * {@inheritDoc}
     */
    public WorkerProperties[] getIdleWorkerProperties()
    {
        return WorkerPool.instance().getIdleWorkerProperties();
    }

    /**
     * {@inheritDoc}
     */
    public WorkerProperties[] getBusyWorkerProperties()
    {
        return WorkerPool.instance().getBusyWorkerProperties();
    }

    /**
     * {@inheritDoc}
     */
    public void promote(final Uuid id) throws MJSException {
        // Each call swaps the job with at most one neighbour: promote uses the previous queued job
        // and demote uses the next one.
        jobPromoteOrDemote(true, id);
    }

    /**
     * {@inheritDoc}
     */
    public void demote(final Uuid id) throws MJSException {
        jobPromoteOrDemote(false, id);
    }

    @Override
    public void testCommunicationWithClient(final CommTestInfo commTestInfo) throws DistcompException {
        try {
            // Only RemoteException is caught. It is wrapped first in CommTestException, then in
            // DistcompException.
            commTestInfo.testCommunication();
        } catch (RemoteException e) {
            throw new DistcompException(new CommTestException(e)); // corralling RemoteExceptions
        }
    }

    /**
     * Returns the URL of the lookup service that
     * the JobManager is registered with or an empty
     * String if it isn't.
     */
    @Override
    public String getLookupURL(){

        // Only the first lookup locator counts. Example: a first locator on host lookuphost at
        // port 1234 gives "lookuphost:1234"; a null or empty locator array leaves the empty
        // string.
        String retval ="";
        LookupLocator[] locators = super.fServiceConfig.getLookupLocators();
        if (locators != null && locators.length > 0) {
            retval = locators[0].getHost() + ':' + locators[0].getPort();
        }

        return retval;
    }

    public void removeWorker(final Uuid workerId) throws MJSException {
        WorkerPool.instance().removeWorker(workerId);
    }

    //--------------------------------------------------------------

    private void jobPromoteOrDemote(final boolean promote,
                                    final Uuid jobId) throws MJSException
    {
        // This first read, outside the lock, only validates the job. It throws
        // WorkUnitStateException or WorkUnitNotFoundException for a job that is not queued,
        // without ever taking the lock.
        JobImpl job = retrieveQueuedJob(jobId);

        // The lock serialises promote and demote calls within this job manager, so two swaps
        // cannot interleave on the same queue numbers.
        synchronized (fPromoteDemoteLock) {
            boolean success = false;
            while (!success) {
                // Re-read on each pass, because a failed swap or other queue changes may have
                // moved the job. If the job has left the queue, this throws and ends the loop.
                job = retrieveQueuedJob(jobId);
                final long queueNum = job.getQueueNum();

                final Uuid swapJobId;
                if (promote) {
                    // Previous and next are relative to the job's current queue number. A null
                    // neighbour means the job is already first (promote) or last (demote), so
                    // nothing changes.
                    swapJobId = fStorage.readPreviousQueuedJob(queueNum);
                } else {
                    swapJobId = fStorage.readNextQueuedJob(queueNum);
                }

                // If there is no job to swap with then return
                if (swapJobId == null) {
                    return;
                }

                // False, returned when the neighbour left the queue or the job's own update
                // failed, starts another pass with fresh reads. Example: job A at queue number 5
                // promoted past job B at 3 ends with A at 3 and B at 5.
                success = swapQueuePosition(job, swapJobId);
            }
        } // end synchronized
    }

    private JobImpl retrieveQueuedJob(final Uuid jobId) throws WorkUnitStateException,
                                                               WorkUnitNotFoundException
    {
        // Used both for the moving job and for its neighbour. Any state other than queued (1) is
        // rejected with WorkUnitStateException.
        final JobImpl job = (JobImpl)fStorage.readWorkUnit(jobId);

        // If the state is not queued (state 1) then throw an exception
        if (job.getState() != 1) {
            throw new WorkUnitStateException("Job is not in the queued state"); //$NON-NLS-1$
        }

        return job;

    }

    private boolean swapQueuePosition(JobImpl job, Uuid swapJobId) throws MJSException
    {
        JobImpl swapJob = null;

        try {
            swapJob = retrieveQueuedJob(swapJobId);
        } catch (WorkUnitStateException e) {
            // If you can't find the job then return false. This will cause the decision to move the
            // job be recalculated.
            return false;
        } catch (WorkUnitNotFoundException e) {
            return false;
        }

        // Swap the queue numbers
        final long jobQueueNum  = job.getQueueNum();
        // Both queue numbers are read before either write, so the exchange uses the values as they
        // were.
        final long otherQueueNum = swapJob.getQueueNum();

        try {
            // If updating the moving job fails, neither job has changed, and false makes the
            // caller retry.
            job.setQueueNum(otherQueueNum);
        } catch (WorkUnitNotFoundException e) {
            return false;
        } catch (WorkUnitStateException e) {
            return false;
        }
        try {
            // Once the moving job has its new number, the swap counts as done. An MJSException
            // while updating the neighbour is swallowed, and true is still returned.
            swapJob.setQueueNum(jobQueueNum);
        } catch (MJSException e) {
            // A failure to update the other job is ignored.
        }

        return true;
    }

    private Uuid createJobInStorage(final long nextJobNum, final int jobMLType,
                                    final String owner)
                             throws DataStorageException, WorkUnitStorageException
    {
        // Storage keeps the new job and returns its ID; the job number, type and owner come from
        // the caller. The two methods below do the same for parallel and pool jobs.
        return fStorage.putJob(new JobImpl(nextJobNum, jobMLType, owner));
    }

    private Uuid createParallelJobInStorage(final long nextJobNum, final int jobMLType,
                                            final String owner)
                                     throws DataStorageException, WorkUnitStorageException
    {
        return fStorage.putJob(new ParallelJobImpl(nextJobNum, jobMLType, owner));
    }

    private Uuid createMatlabPoolJobInStorage(final long nextJobNum,
                                              final int jobMLType,
                                              final String owner,
                                              final byte[] trustedJobClientPublicKey,
                                              final byte[] trustedKeystorePassword)
                                     throws DataStorageException, WorkUnitStorageException
    {
        return fStorage.putJob(new MatlabPoolJobImpl(nextJobNum,
                                                     jobMLType,
                                                     owner,
                                                     trustedJobClientPublicKey,
                                                     trustedKeystorePassword));
    }

    private JobIDAndMLType[][] getJobsFromStorage(final int[] stateCodes)
            throws WorkUnitStorageException
    {
        return fStorage.readJobsAndTypesByState(stateCodes);
    }

    private PersistentJobManagerConfiguration getPersistentConfiguration()
    {
        // The cast holds because createServiceConfiguration returns a
        // PersistentJobManagerConfiguration; any other fServiceConfig type would throw
        // ClassCastException.
        return (PersistentJobManagerConfiguration)fServiceConfig;
    }

    public long getMaxJMHeapMemoryForUnitTests()
    {
        // Test hooks exposing the configured heap limit and the threshold derived from it in the
        // constructor.
        return getPersistentConfiguration().getMaxJobManagerHeapMemory();
    }

    public long getMinTransferUsingDataStoreForUnitTests()
    {
        return fMinTransferUsingDataStore;
    }

    @Override
    public void destroyForUnitTests() throws Exception {
        // These classes are reached through static instance methods, so their state outlives this
        // object unless it is cleared here. Clearing happens before the superclass teardown and
        // before prepareForShutdown closes the storages.
        JobCounter.clear();
        JobRunner.clear();
        WorkerPool.destroy();
        TaskDispatcherForJobs.clear();
        TaskDispatcherForParallelJobs.clear();
        WorkUnitTimeoutChecker.clear();
        super.destroyForUnitTests();
        // close down IOStreamHandler, db storage, large data storage, appendable storage
        prepareForShutdown();

        // Clear peer session
        if (fJobManagerPeerSession != null) {
            // stop runs only if a session was started; the field is set to null either way, and
            // the configuration is destroyed last.
            fJobManagerPeerSession.stop();
        }
        fJobManagerPeerSession = null;

        getPersistentConfiguration().destroy();
    }

}
