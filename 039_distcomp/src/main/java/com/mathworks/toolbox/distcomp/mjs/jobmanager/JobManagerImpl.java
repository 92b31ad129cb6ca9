/*
 * Runs the job manager service. The constructor builds its parts in a fixed order: peer session,
 * exporters, security, storage, exported proxies, job counter, work-unit access objects, worker
 * pool, job runner and dispatchers, activity notifier and command-window stream handler. Only then
 * does it register its proxies. Most remote entry points check credentials where needed, delegate
 * to the authorisation module, storage or worker pool, and turn any Throwable into a
 * TransferableMJSException. Job creation and queue reordering hold the write side of one shared
 * read-write lock, and job listing holds its read side. Storage can be swapped at runtime, and
 * shutdown stops the stream handler, notifier, storage and authorisation module.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AllowedUserList;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOWriteRequestor;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.ClientPermission;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.ClientPermissionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.PermissionChecker;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.PermissionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.MJSActivityNotifier;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.PendingJobModificationListener;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.ScriptNotificationSender;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.mjs.pml.ConcurrentJobImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.MatlabPoolJobImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.ParallelJobImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessRemote;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ExportManager;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.service.Release;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorageWithWorkUnitCache;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorageWithWorkUnitInitializer;
import com.mathworks.toolbox.distcomp.mjs.storage.InMemoryH2StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.LoggingDatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.OnDiskH2StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.distcomp.mjs.storage.UnsafeSwappableDataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.UnsafeSwappableDatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.cloud.GDSStorageFactory;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestException;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerLocal;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerLogsZipEntryWriter;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessRemote;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobQueueInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessRemote;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitAccessProvider;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInitializer;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.StringUtils;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.zip.DirectoryZipEntryWriter;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.PlatformInfo;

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
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.id.Uuid;
import net.jini.lookup.entry.Name;

import org.apache.commons.lang.ArrayUtils;

/**
 * Exported business object for the job manager.
 */
public class JobManagerImpl extends DistcompServiceImpl implements JobManagerRemote, RegistrationAuthority {
    /**
     * Component name handed to the superclass constructor. It equals the package name of this
     * class.
     */
    private static final String JMCONFIG = "com.mathworks.toolbox.distcomp.mjs.jobmanager";
    
    /**
     * Number of work units cached per caller; also divides the job manager heap
     * when sizing the threshold for transfers using the data store.
     */
    public static final int NUM_WORK_UNITS_PER_CALLER = 4;
    /**
     * Multiplier applied to the maximum caller count to get the open-connection limit of the
     * on-disk H2 storage. With the value 1 the limit equals the caller count, so 50 callers give
     * 50 connections.
     */
    private static final int NUM_BLOB_FILE_STORAGE_ITEMS = 1;
    /**
     * Open file handle limit passed to the on-disk H2 storage factory. It is used both when H2 is
     * configured and in the fallback for an unrecognised database name.
     */
    public static final int MAX_OPEN_FILE_HANDLES = 200;
    /**
     * Every zip entry written by getClusterLogs is named as a host name followed by this suffix,
     * so a host called node1 yields node1-logs.zip.
     */
    private static final String ZIPPED_LOGS_SUFFIX = "-logs.zip";
        
    /**
     * Size threshold shared by the job manager proxy, the three access objects and their proxies,
     * and the command-window stream handler. It is assigned only in the constructor, as heap
     * memory divided by NUM_WORK_UNITS_PER_CALLER and then by the caller count, both with integer
     * division.
     */
    private long fMinTransferUsingDataStore;
    /**
     * Server-side access objects for jobs, simultaneous-task jobs and tasks. Each is created once
     * and exported once per export manager through its own WorkUnitAccessProvider, so every
     * protocol reaches the same instance and the same storage wrapper.
     */
    private JobAccessImpl fJobAccess;
    private SimultaneousTasksJobAccessImpl fSimultaneousTasksJobAccess;
    /**
     * Also the target of command-window output: initCWOHandler wraps it in a CWOWriteRequestor and
     * installs the stream handler on it.
     */
    private TaskAccessImpl fTaskAccess;
    
    /**
     * Assigned only in initStorage, so every component built later keeps holding this same wrapper
     * object. changeStorage swaps the storage inside it instead of replacing the field, which lets
     * the access objects, worker pool, runner and dispatchers follow the new storage without being
     * rebuilt.
     */
    private UnsafeSwappableDatabaseStorage fStorage;
    /**
     * Swappable in the same way as fStorage. initStorage registers this one object with the work
     * unit initializer as both the large data storage and the appendable data storage.
     */
    private UnsafeSwappableDataStorage fAppendableDataStorage;
    /**
     * Kept from construction so the constructor can build the storage-backed security modules once
     * permissions exist. changeStorage works directly with the factory it is given.
     */
    private StorageFactory fStorageFactory;
    /**
     * Collects dependencies through setters spread over the constructor: storages, crypto modules,
     * worker pool, job runner, job counter and state-change listener. It is also placed inside the
     * storage decoration chain. All these setters have run before cancelRunningTasksIfRequired
     * first reads whole work units from storage.
     */
    private WorkUnitInitializer fWorkUnitInitializer;
    /**
     * Created in initCWOHandler and polled by one daemon thread. doPrepareForShutdown shuts it
     * down with SHUTDOWN_TIMEOUT.
     */
    private TaskInputStreamHandler fCWOStreamHandler;
    /**
     * Set by doPrepareForShutdown. The stream listener checks it only after each read, so the loop
     * ends after its next wake-up from waitForBytes rather than at once.
     */
    private final AtomicBoolean fIsShutdown = new AtomicBoolean(false);
    /**
     * Passed to the stream handler's shutdown. If the wait is interrupted, the interruption is
     * logged and shutdown continues with the remaining steps.
     */
    private static final long SHUTDOWN_TIMEOUT = 10000;
    
    /**
     * Rebuilt by initSecurity(StorageFactory) at construction and on every storage change, because
     * it depends on whether the current storage factory supports encryption.
     */
    private CryptoModule fStorageCryptoModule;
    /**
     * Replaced along with the storage crypto module on every storage change. It is closed on
     * shutdown, and any error from closing is only logged.
     */
    private AuthorisationModule fAuthorisationModule;
    /**
     * fPermissionChecker and fPermissionStore hold the same ClientPermissionStore.
     * authoriseRegistration writes worker permissions through the store, and both task dispatchers
     * receive the checker.
     */
    private PermissionChecker fPermissionChecker;
    private PermissionStore fPermissionStore;
    /**
     * Stays null unless the configuration asks for all server sockets in the cluster. createProxy
     * and destroyForUnitTests test for null before using it.
     */
    private JobManagerImplPeerSession fJobManagerPeerSession = null;
    /**
     * Seeded from storage by initJobCounter and reset and reseeded by changeStorage. The same
     * object is captured by the job runner, the activity notifier and the work unit initializer.
     */
    private JobCounter fJobCounter;
    private JobRunner fJobRunner;
    /**
     * Built in createWorkerPool, seeded with the stored state-2 task tokens in initWorkerPool, and
     * consulted for supported releases, worker registration, log collection and worker queries.
     */
    private WorkerPool fWorkerPool;
    /**
     * The write lock guards job creation, promote and demote. The read lock guards both getJobs
     * methods, including doGetJobs as used by getServiceInfo.
     */
    private final ReadWriteLock fJobLock = new ReentrantReadWriteLock();
    
    /**
     * Always created in initActivityNotifier, even when notifications are disabled, so
     * doPrepareForShutdown can call shutdownNow on it without a null check.
     */
    private ScheduledExecutorService fActivityNotificationRunner;
    /**
     * Counted in minutes: the schedule uses it with TimeUnit.MINUTES, and the notifier receives it
     * converted to milliseconds, so a value of 1 gives 60000.
     */
    private static final long ACTIVITY_NOTIFICATION_INTERVAL = 1;
    
    /**
     * File names of the busy and idle scripts, resolved under the configured script root only when
     * activity notifications are enabled.
     */
    private static final String BUSY_SCRIPT_NAME = "busy";
    private static final String IDLE_SCRIPT_NAME = "idle";

    /**
     * Drives three sizes: the data-store threshold divisor, the work unit cache size (times 4) and
     * the H2 connection limit (times 1). A value of zero would make the threshold division throw
     * ArithmeticException during construction.
     */
    private final int fMaxNumberOfCallers;

    /**
     * EnumMap, so iteration follows the declaration order of ServiceCompatibilityType. The JRMP
     * entry is always present, and the peer RMI entry only when duplex peer RMI is enabled.
     */
    private Map<ServiceCompatibilityType, JobManagerExportManager> fExportManagers;
    /**
     * Holds three providers per export manager so destroyForUnitTests can unexport all of them.
     */
    private List<WorkUnitAccessProvider<?, ?>> fAccessProviders;
    
    /**
     * Chosen in initExportManagers: the peer RMI manager's factory when duplex peer RMI is
     * enabled, otherwise the JRMP manager's. It is handed to the worker pool and to each worker
     * log writer.
     */
    private ExporterFactory fExporterFactory;
    
    /**
     * Create the JobManager. This constructor performs all initialization.
     *  
     *  The order of these initializations matters.
     */
    public JobManagerImpl(ActivationID activationID, MarshalledObject data) throws DistcompException {
        // Every later step reads configuration through getPersistentConfiguration, which casts
        // fServiceConfig. The superclass construction here must therefore have produced that
        // configuration.
        super(activationID, data, JMCONFIG);
        
        // Both collections are created before anything fills them: initExportManagers fills the
        // map and initAccessObjects fills the list.
        fExportManagers = new EnumMap<ServiceCompatibilityType, JobManagerExportManager>(ServiceCompatibilityType.class);
        fAccessProviders = new ArrayList<WorkUnitAccessProvider<?, ?>>();
        
        // The peer session starts before the export managers, because initExportManagers asks the
        // session for an exporter factory when duplex peer RMI is enabled.
        if (shouldStartPeerSession()) {
            try {
                initPeerSession();
            } catch (AbstractPeerAcceptor.InitializeServerSocketChannelException e) {                
                throw new DistcompException(e);
            }
        }
        
        // The export managers must exist before createJobManagerProxies and initAccessObjects
        // iterate over them.
        initExportManagers();
        
        try {
            // A CryptoException here, or in the later storage-backed security step, is wrapped in
            // a DistcompException and aborts construction.
            initSecurity();
        } catch (CryptoException e) {
            throw new DistcompException(e);
        }
        
        // Worked example: a heap figure of 1,000,000,000 divided by 4 gives 250,000,000, and
        // divided by 50 callers gives a threshold of 5,000,000. Both divisions truncate.
        fMaxNumberOfCallers = getPersistentConfiguration().getMaxNumberOfCallers();
        fMinTransferUsingDataStore = (getPersistentConfiguration().getMaxJobManagerHeapMemory() / NUM_WORK_UNITS_PER_CALLER) / fMaxNumberOfCallers;
              
        try {
            // Storage is built before the storage-backed security step, because
            // initSecurity(StorageFactory) writes into fWorkUnitInitializer, which initStorage
            // creates.
            initStorage(createStorageFactory());
        } catch (StorageInitException e) {
            throw new DistcompException(e);
        }
        
        try {
            initPermissionStoreAndChecker();
            // The authorisation module must exist before createJobManagerProxies, because
            // createProxy embeds its remote authorisation module in every proxy.
            initSecurity(fStorageFactory);
        } catch (StorageInitException e) {
            throw new DistcompException(e);
        } catch (CryptoException e) {
            throw new DistcompException(e);
        }
        
        try {
            // Each export manager is exported and receives a registered proxy. initAccessObjects
            // later fetches that proxy with getProxy, so this step must come first.
            createJobManagerProxies();
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        }
        
        // Static initialisation receives the swappable wrapper, so a later storage change reaches
        // it without a new init call.
        WorkUnitTimeoutChecker.init(fStorage);

        try {                     
            // The counter object is created before initJobCounter seeds it and before the job
            // runner and activity notifier capture it.
            fJobCounter = new JobCounter();
            initJobCounter();
            // Access objects come before initCWOHandler, which needs fTaskAccess.
            initAccessObjects();
            // The worker pool is created before the job runner, whose constructor takes it. Each
            // of the two registers itself with the work unit initializer.
            createWorkerPool();
            createJobAndTaskRunner();
            // The state-change listener is installed on the initializer before
            // cancelRunningTasksIfRequired loads any task or job.
            initActivityNotifier();
            // The worker pool learns about tasks stored in state 2 before
            // cancelRunningTasksIfRequired destroys, reruns or cancels any of them.
            initWorkerPool();
           
            // Stored state-2 tasks are settled before fJobRunner.init and the dispatcher init
            // calls run.
            cancelRunningTasksIfRequired();
            
            initJobAndTaskRunner();
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        } catch (MJSException e) {
            throw new DistcompException(e);
        }

        // Runs before registerProxies, so the task access object already has its stream handler
        // when registration happens.
        initCWOHandler();
        try {
            // Registration is the last step, after every component it could lead callers to has
            // been initialised.
            super.registerProxies();
        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Started JM");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid getID() {
        // The JRMP manager is always present in fExportManagers, so this lookup never returns null
        // after construction.
        return fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME).getServiceID();
    }

    /**
     * Loads each task stored in state 2. It skips tasks already deleted and destroys the whole job
     * of an interactive task whatever the configuration says. It reruns or cancels a
     * non-interactive task only when the task is rerunnable and cancel-on-start is configured, and
     * otherwise just logs the three deciding flags. Example: a rerunnable batch task with the flag
     * off is only logged.
     */
    private void cancelRunningTasksIfRequired() throws MJSException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Cancelling previously running tasks");
        
        for (Uuid tokenForRunningTask : fStorage.readTasksByState(2)) {
            TaskImpl runningTask;
            try {
                // Reading by token can fail if the task was removed after the state query. That
                // case is logged and the loop moves on.
                runningTask = (TaskImpl) fStorage.readWorkUnit(tokenForRunningTask);
            } catch (WorkUnitNotFoundException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Ignoring previous running task with ID: " + tokenForRunningTask + ", as it has already been deleted");
                continue;
            }
            
            // An interactive task destroys the entire job rather than only the task, and the job
            // may itself be gone already.
            if (runningTask.isInteractive()) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Destroying previously running task " + runningTask.getNum() + " on job UUID " + runningTask.getJob() + " because it is part of an interactive job.");
                
                Uuid tokenForJob = runningTask.getJob();
                try {
                    JobImpl job = (JobImpl) fStorage.readWorkUnit(tokenForJob);
                    job.destroy();
                } catch (WorkUnitNotFoundException wunfe) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Job with ID: " + tokenForJob + " has already been destroyed.");
                }
            }
            
            else if (runningTask.isRerunnable() && getPersistentConfiguration().getCancelRunningTasksOnStart()) {
                // Reached only for non-interactive tasks that are rerunnable when the
                // configuration also asks to cancel running tasks on start.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Cancelling previously running task " + runningTask.getNum() + " on job UUID " + runningTask.getJob());
                
                // The message attached to the rerun or cancel states that the task was cancelled
                // because of a cluster restart.
                runningTask.rerunOrCancel(new TasksCanceledWorkerRestartedMessage(), false);
            }
            else {
                // Logs every flag behind the decision so an operator can see why a state-2 task
                // was kept as it was.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Not cancelling previously running task " + runningTask.getNum() + " on job UUID " + runningTask.getJob() + ". " +
                         "isInteractive: " + runningTask.isInteractive() + ", " +
                         "isRerunnable: " + runningTask.isRerunnable() + ", " + 
                         "cancelRunningTasksOnStart: " + getPersistentConfiguration().getCancelRunningTasksOnStart());
            }            
        }            
    }

    /**
     * Cancellation message carrying the localised cluster-restart reason. It is built by
     * cancelRunningTasksIfRequired for each task it reruns or cancels.
     */
    private static class TasksCanceledWorkerRestartedMessage extends SimpleCancelMessage {

        TasksCanceledWorkerRestartedMessage() {
            super(new mjs.TaskCanceledDueToClusterRestart());
        }        
    }
    
    /**
     * Builds the peer instance with two fresh random licence UUIDs for each start. It creates a
     * shared-secret SSL context and picks the exporting or non-exporting session type from the
     * duplex setting. It then starts the session on the configured host and port range. A failure
     * to open the server socket channel propagates to the constructor.
     */
    private void initPeerSession() throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        UUID localLicenseId = UUID.randomUUID();
        UUID remoteLicenseId = UUID.randomUUID();
        PeerInstance peerInstance = new PeerInstance(ProtocolId.MJS, localLicenseId, remoteLicenseId);
        
        SSLContext sslContext = createSharedSecretSSLContext(); 
        PackageInfo.LOGGER.info("Created shared secret SSLContext " + sslContext);
        
        // The shared-secret certificate is fetched only when clients are trusted, and is null
        // otherwise.
        Certificate sharedSecretCertificate = getPersistentConfiguration().isTrustingClients() ? getSharedSecretCertificate() : null;        
        PackageInfo.LOGGER.info("Obtained shared secret certificate " + sharedSecretCertificate);        
        PackageInfo.LOGGER.info("DuplexPeerRmiEnabled: " + isDuplexPeerRmiEnabled());
               
        if (isDuplexPeerRmiEnabled()) {
            fJobManagerPeerSession = new JobManagerImplExportingPeerSession(peerInstance, sslContext, sharedSecretCertificate);
        } else {
            fJobManagerPeerSession = new JobManagerImplNonExportingPeerSession(peerInstance, sslContext, sharedSecretCertificate);
        }
               
        // Any uncaught exception on a session thread stops the session and runs the full shutdown
        // sequence, because the job manager cannot continue without it.
        fJobManagerPeerSession.start(getHostName(), getPeerSessionMinPort(), getPeerSessionMaxPort(), 1024, new Thread.UncaughtExceptionHandler() {            
            public void uncaughtException(Thread t, Throwable e) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Uncaught exception thrown in JobManagerPeerSession, we cannot recover from this, shutting down job manager.", e);
                fJobManagerPeerSession.stop();
                doPrepareForShutdown();
            }
        });
    }
    
    private boolean isDuplexPeerRmiEnabled() {
        return getPersistentConfiguration().duplexPeerRmiEnabled();
    }
    
    /**
     * The peer session is created only when the configuration reports that all server sockets are
     * in the cluster.
     */
    private boolean shouldStartPeerSession() {
        return getPersistentConfiguration().allServerSocketsInCluster();
    }

    private int getPeerSessionMinPort() {
        return getPersistentConfiguration().getPeerSessionMinPort();
    }
    
    private int getPeerSessionMaxPort() {
        return getPersistentConfiguration().getPeerSessionMaxPort();
    }

    /**
     * {@inheritDoc}
     */
    public void prepareForShutdown() throws TransferableMJSException {
        // Remote wrapper that converts any failure from the shutdown sequence into a transferable
        // exception.
        try {
            doPrepareForShutdown();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }
    }
    
    /**
     * The flag is set first so the stream listener loop exits after its next read. The stream
     * handler gets up to SHUTDOWN_TIMEOUT to finish before storage closes, because its writes go
     * through the task access object, which stores through fStorage.
     */
    private void doPrepareForShutdown() {
        fIsShutdown.set(true);
        try {
            fCWOStreamHandler.shutdown(SHUTDOWN_TIMEOUT);
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupted while waiting for CWO streams to finish", e);
        }
        // shutdownNow interrupts the notifier if it is running and drops future runs.
        fActivityNotificationRunner.shutdownNow();
        closeStorage();
        try {
            fAuthorisationModule.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close authorisation module", e);
        }
    }
    
    /**
     * Each close has its own try block, so a failure closing the database still lets the
     * appendable data storage close.
     */
    private void closeStorage() {
        try {
            fStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to shutdown database", e);
        }
        try {
            fAppendableDataStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close appendable data storage", e);
        }
    }
    
    /**
     * Only administrators may call this. The job manager's own level changes first, then each
     * worker's in name order. If one worker fails, the remaining workers are not updated, the job
     * manager level stays changed, and the error is converted.
     */
    public void setClusterLogLevel(int logLevel, CredentialProviderLocal credentials) throws RemoteException, TransferableMJSException {
        try {
            checkCredentialsAdminOnly(credentials);
            
            setLogLevel(logLevel);
                    
            WorkerLocal[] allWorkers = fWorkerPool.getAllWorkersOrderedByName();
            for (WorkerLocal worker : allWorkers) {
                worker.setLogLevel(logLevel);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }     
    }
    
    /**
     * Only administrators may call this. The job manager's logs go into the archive first, then
     * one entry per further worker host. The method is synchronized, so concurrent requests do not
     * interleave entries in their archives.
     */
    @Override
    public synchronized void getClusterLogs(OutputStream outputStream, CredentialProviderLocal credentials) throws RemoteException, TransferableMJSException {
        try {
            checkCredentialsAdminOnly(credentials); 
            
            WorkerLocal[] allWorkers = fWorkerPool.getAllWorkersOrderedByName();
            ZipOutputStream zipped = new ZipOutputStream(new BufferedOutputStream(outputStream));
    
            try {
                // Capacity covers one name per worker plus the job manager host.
                List<String> usedEntryNames = new ArrayList<String>(allWorkers.length + 1);
    
                String jobManagerLogsZipFilename = getHostName() + ZIPPED_LOGS_SUFFIX;
                new DirectoryZipEntryWriter(listLogs(), jobManagerLogsZipFilename).writeEntry(zipped);
                // The host name, not the zip file name, is recorded, so any worker on the job
                // manager's own host is skipped later.
                usedEntryNames.add(getHostName());
                
                addWorkerLogs(allWorkers, zipped, usedEntryNames);
            } finally {
                // finish writes the zip central directory even when an entry fails, and flush
                // pushes the buffered bytes out. The caller's output stream is not closed here.
                zipped.finish();
                zipped.flush();
            }           
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }        
    }

    /**
     * Writes at most one entry per host, so the first worker by name on each host supplies that
     * host's logs. Example: with the job manager on A and workers on A, A and B, only one B entry
     * is added.
     */
    private void addWorkerLogs(WorkerLocal[] allWorkers,
            ZipOutputStream zipped, List<String> usedEntryNames) throws IOException {
        for (WorkerLocal worker : allWorkers) {
            String workerHostName = worker.getHostName();
            if (! usedEntryNames.contains(workerHostName)) {
                String workerLogsZipFilename = workerHostName + ZIPPED_LOGS_SUFFIX;
                new WorkerLogsZipEntryWriter(worker, getExporterFactory(), workerLogsZipFilename).writeEntry(zipped);
                usedEntryNames.add(workerHostName);
            }
        }
    }
    
    /*
     * Utility methods for ensuring the caller is permitted to make 
     * this call. 
     */

    private void checkCredentials(String origPseudoClient, CredentialProviderLocal credProvider) 
    throws CredentialStorageException, AuthorisationFailedException {
        // Passes an empty list of required permissions, so only the caller's credentials for the
        // given user name are checked.
        UserIdentity originatingPseudoClient = new UserIdentity(origPseudoClient);
        LinkedList requiredPermissions = new LinkedList();
        getAuthorisationModule().checkCredentials(originatingPseudoClient, requiredPermissions, credProvider);
    }
    
    /**
     * Obtains credentials for the given identity, using the transfer crypto module, and pushes
     * them into the current storage. If the provider has none, the error is logged and the assert
     * fires only when assertions are enabled. Otherwise the method returns without updating
     * anything.
     */
    public void updateStorageCredentials(UserIdentity originatingPseudoClient, CredentialProviderLocal provider) throws RemoteException, TransferableMJSException {
        try {
            try {
                fStorage.updateCredentials((UserCredentials) provider.getCredentials(originatingPseudoClient, getTransferCryptoModule()));
            } catch (NoCredentialsException noCredsException) {
                // Should not happen.
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to get credentials from credential provider in updateStorageCredentials", noCredsException);
                assert(false);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }         
    }
    
    /**
     * Closes both current stores before building the new ones, then swaps each wrapper's contents
     * and rebuilds the security modules for the new factory. The counter is then reset and
     * reseeded, and the state-2 tasks in the new storage are handled as at startup. If the
     * database swap fails, both old stores are already closed and the appendable store is left
     * unswapped.
     */
    public void changeStorage(StorageFactory storageFactory) throws RemoteException, TransferableMJSException {
        try {
            PackageInfo.LOGGER.log(Level.INFO, "Changing storage using storage factory provided: " + storageFactory);
            
            closeStorage();
            
            try {
                DatabaseStorage fileStorage = storageFactory.createDatabaseStorage();
                // The new database storage gets the same logging, initializer and cache decoration
                // as at startup, so its behaviour and cache size match.
                DatabaseStorage cachedFileStorage = decorateDatabaseStorage(fileStorage);            
                fStorage.swapStorage(cachedFileStorage);
            } catch (StorageInitException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to change database storage.", e);
                throw new FailedToChangeStorageException(e);
            }
            
            try {            
                fAppendableDataStorage.swapStorage(storageFactory.createAppendableLargeDataStorage());
            } catch (StorageInitException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to change appendable data storage.", e);
                throw new FailedToChangeStorageException(e);
            }

            try {
                initSecurity(storageFactory);
            } catch (StorageInitException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to change database storage.", e);
                throw new FailedToChangeStorageException(e);
            }
            
            // Counts are rebuilt from the new storage rather than carried over from the old one.
            fJobCounter.reset();
            initJobCounter();
            cancelRunningTasksIfRequired();
        
            PackageInfo.LOGGER.log(Level.INFO, "Successfully replaced JM storage.");
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }         
    }
    
    /**
     * Raised by changeStorage when the database storage, appendable storage or security rebuild
     * fails for the new factory.
     */
    private static class FailedToChangeStorageException extends JobManagerException {       
        public FailedToChangeStorageException(final Throwable cause) {
            super(new mjs.FailedToChangeStorage(), cause);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void checkCredentialsUserOnly(UserIdentity originUserIdentity, CredentialProviderLocal argCredProvider) throws TransferableMJSException {
        // Delegates to the authorisation module, which checks the credentials against the given
        // user only, with no admin path.
        try {
            getAuthorisationModule().checkCredentialsUserOnly(originUserIdentity, argCredProvider);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }         
    }

    /**
     * Admin-only gate used by the cluster log-level and log-collection calls. Its exceptions
     * propagate to those callers, which convert them.
     */
    private void checkCredentialsAdminOnly(
            CredentialProviderLocal argCredProvider) throws AuthorisationFailedException, RemoteException, CredentialStorageException {
        getAuthorisationModule().checkCredentialsAdminOnly(argCredProvider);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean userExists(UserIdentity user) throws TransferableMJSException {
        try {
            return getAuthorisationModule().userExists(user);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }         
    }
    
    /**
     * {@inheritDoc}
     */
    public void addNewUser(UserIdentity user, CredentialProviderLocal credProvider) throws TransferableMJSException {
        try {
            getAuthorisationModule().addNewUser(user, credProvider);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }         
    }
        
    /**
     * {@inheritDoc}
     */
    public void addAdminUser(CredentialProviderLocal credProvider) throws TransferableMJSException {
        try {
            // The admin identity comes from configuration, not from the caller, so only the
            // supplied credentials vary.
            getAuthorisationModule().addAdminUser(doGetAdminUserIdentity(), credProvider);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }         
    }
    
    /**
     * {@inheritDoc}
     */
    public void changeCredentialsOfExistingUser(UserIdentity user, 
                                CredentialProviderLocal credProvider, CredentialProviderLocal newCredProvider) throws TransferableMJSException {
        try {
            getAuthorisationModule().changeCredentialsOfExistingUser(user, credProvider, newCredProvider);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }   
    }

    /**
     * {@inheritDoc}
     */
    public void authoriseRegistration(Worker workerIn) throws RegistrationFailedException {
        // Rejects the worker if its supported releases do not fit the pool, if its security level
        // differs from the job manager's, or if it is untrusted while the level runs jobs as
        // users. Only a worker that passes all three checks is granted ALL_PERMISSIONS. The cast
        // requires the argument to be a WorkerProxy.
        WorkerProxy worker = (WorkerProxy) workerIn;

        Set<String> workerReleases = worker.getWorkerProperties().getSupportedReleases();
        if (!fWorkerPool.addOrCheckSupportedReleases(workerReleases)) {
            throw new MisMatchedSupportedReleasesException(worker.getName(), fWorkerPool.getSupportedReleases(), workerReleases);
        }
        
        int workerSecurityLevel = worker.getSecurityLevel();
        int jmSecurityLevel = getSecurityLevel();
        if (jmSecurityLevel != workerSecurityLevel) {            
            throw new MisMatchedSecurityLevelException(worker.getName(), workerSecurityLevel, jmSecurityLevel);
        }

        // Trust is enforced only at security levels that run jobs as the submitting user. At other
        // levels an untrusted worker may still register.
        boolean runAsUser = SecurityModuleProvider.isRunAsUser(jmSecurityLevel);
        boolean isTrusted = getTrustModule().isTrusted(worker);
        if (runAsUser && !isTrusted) {
            throw new WorkerNotTrustedException(worker.getName());
        } 

        fPermissionStore.addPermission(worker, ClientPermission.ALL_PERMISSIONS);
    }


    /**
     * Fatal registration failure for an untrusted worker at a run-as-user security level.
     */
    public static final class WorkerNotTrustedException extends FatalRegistrationFailedException  {
        private static final long serialVersionUID = 1L;

        WorkerNotTrustedException(String workerName) {
            super(new mjs.WorkerNotTrusted(workerName));
        }
    }
    
    /**
     * Fatal registration failure. Both security levels are converted to strings for the localised
     * message.
     */
    public static final class MisMatchedSecurityLevelException extends FatalRegistrationFailedException {
        private static final long serialVersionUID = 1L;
        MisMatchedSecurityLevelException(String workerName, int workerSecLevel, int jmSecLevel) {
            super(new mjs.MisMatchedSecurityLevel(workerName, Integer.toString(workerSecLevel), Integer.toString(jmSecLevel)));
        }
    }
    
    /**
     * Fatal registration failure. Both release sets are flattened to strings for the message.
     */
    public static final class MisMatchedSupportedReleasesException extends FatalRegistrationFailedException {
        private static final long serialVersionUID = 1L;
        MisMatchedSupportedReleasesException(String workerName, Set<String> jobManagerReleases, Set<String> workerReleases) {
            super(new mjs.MisMatchedSupportedReleases(workerName, StringUtils.convertStringSetToString(jobManagerReleases), StringUtils.convertStringSetToString(workerReleases)));
        }
    }

    /**
     * Builds the accept template for direct communication groups from the configured worker pool
     * port range. It is used only when a peer session exists.
     */
    private ServerSocketAcceptInfo createWorkerAcceptInfo() {
        int workerMatlabPoolMinPort = getPersistentConfiguration().getWorkerMatlabPoolMinPort();
        int workerMatlabPoolMaxPort = getPersistentConfiguration().getWorkerMatlabPoolMaxPort();
        return ServerSocketAcceptInfo.createTemplate(DirectCommunicationGroup.class, workerMatlabPoolMinPort, workerMatlabPoolMaxPort, 60000L, 10);
    }
    
    /**
     * The proxy id joins name, host and service ID with underscores, for example mjs_host1_<uuid>.
     * Connect and accept info stay null without a peer session. Serialisation failure and other IO
     * failure map to separate proxy creation messages.
     */
    private JobManagerProxy createProxy(JobManagerRemote jobManager, Uuid serviceID) throws ProxyCreationException {
        try {            
            String proxyId = getName() + "_" + getHostName() + "_" + serviceID.toString();
            
            ServerSocketConnectInfo connectInfo = null;
            ServerSocketAcceptInfo acceptInfo = null;
            
            if (fJobManagerPeerSession != null) {
                connectInfo = fJobManagerPeerSession.getConnectInfo();
                acceptInfo = createWorkerAcceptInfo();
            }
            
            return new JobManagerProxy(jobManager, serviceID, fMinTransferUsingDataStore, getAllHostAddresses(), getHostName(), getName(), getMatlabRoot(), doGetLookupURL(), proxyId, getAuthorisationModule().getRemoteAuthorisationModule(), getSecurityLevel(), connectInfo, acceptInfo, getPersistentConfiguration().requireWebLicensing(), getComputerMLType(), getPersistentConfiguration().getWorkerProxiesPoolConnections(), doGetMpiOption());
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException(new mjs.UnableToSerializeJMProxy(), e);
        } catch (IOException e) {
            throw new ProxyCreationException(new mjs.UnableToCreateJMProxy(), e);
        }
    }

    @Override
    protected ExporterFactory getExporterFactory() {
        return fExporterFactory;
    }

    private void initExportManagers() throws DistcompException {
        // The non-trusting exporter factory is built from the same service exporter factory, and
        // the task dispatchers receive it later.
        ServiceExporterFactory serviceExporterFactory = ServiceExporterFactory.createExporterFactory(fServiceConfig);
        JobManagerExportManager jrmpUnicastServiceNameManager = JobManagerExportManager.createJrmpExportManager(serviceExporterFactory, getActivationID(), fServiceConfig);
        fExportManagers.put(ServiceCompatibilityType.JRMPSERVICENAME, jrmpUnicastServiceNameManager);
        setNonTrustingExporterFactory(ServiceExporterFactory.createNonTrustingExporterFactory(fServiceConfig, serviceExporterFactory));
        
        // With duplex enabled, JRMP advertises only JRMP-only versions and peer RMI the
        // duplex-capable ones. Without it, JRMP advertises both sets, so every client version
        // still finds a service.
        if (isDuplexPeerRmiEnabled()) {
            JobManagerExportManager peerRMIServiceNameManager = JobManagerExportManager.createPeerRmiExportManager(fJobManagerPeerSession.createExporterFactory(), fServiceConfig);
            fExportManagers.put(ServiceCompatibilityType.PEERRMISERVICENAME, peerRMIServiceNameManager);

            jrmpUnicastServiceNameManager.registerSupportedVersions(Version.getJrmpOnlyVersions());
            peerRMIServiceNameManager.registerSupportedVersions(Version.getDuplexPeerRmiCapableVersions());
            
            fExporterFactory = peerRMIServiceNameManager.getExporterFactoryProvider().getExporterFactory();
        } else {
            jrmpUnicastServiceNameManager.registerSupportedVersions(ArrayUtils.addAll(Version.getJrmpOnlyVersions(), Version.getDuplexPeerRmiCapableVersions()));
            
            fExporterFactory = jrmpUnicastServiceNameManager.getExporterFactoryProvider().getExporterFactory();
        }
    }
    
    /**
     * Exports this object, wraps the resulting stub in a proxy and registers that proxy with the
     * manager. The proxy is then added as a service with a Name entry and one Release entry per
     * supported version, so three versions give four entries.
     */
    private void createJobManagerProxy(ExportManager<JobManagerProxy, JobManager> managerToCreateProxyFor) throws NetworkConfigException, ServiceExportException, ProxyCreationException {
        managerToCreateProxyFor.export(this);
        JobManagerProxy proxy = createProxy((JobManagerRemote) managerToCreateProxyFor.getStub(), managerToCreateProxyFor.getServiceID());
        managerToCreateProxyFor.registerProxy(proxy);        
        
        List<Entry> entryList = new ArrayList<Entry>();
        entryList.add(new Name(getName()));

        for (int version : managerToCreateProxyFor.getSupportedVersions() ) {
            entryList.add(new Release(version));
        }
        addServiceProxy(proxy, entryList.toArray(new Entry[entryList.size()]));

    }
    
    private void createJobManagerProxies() throws ProxyCreationException, NetworkConfigException, ServiceExportException  {
        for (JobManagerExportManager managerToCreateProxyFor: fExportManagers.values()) {
            createJobManagerProxy(managerToCreateProxyFor);
        }
        
        // The proxy accessor always uses the JRMP stub, whether or not a peer RMI manager exists.
        setProxyAccessorStub(fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME).getStub());
    }

    public MpiOption getMpiOption() throws TransferableMJSException {
        try {
            return doGetMpiOption();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * The MSMPI setting wins. Otherwise Windows gets MPICH2_SOCK and other platforms get DEFAULT.
     */
    private MpiOption doGetMpiOption() {
        if (getPersistentConfiguration().isUsingMSMPI()) {
            return MpiOption.MSMPI;
        }
        
        return PlatformInfo.isWindows() ? MpiOption.MPICH2_SOCK : MpiOption.DEFAULT;
    }

    /**
     * Timeout and renewal intervals come from configuration in milliseconds. The pool is built on
     * the swappable storage and registered with the work unit initializer.
     */
    private void createWorkerPool() throws MJSException {
        long workerTimeoutInterval = getPersistentConfiguration().getWorkerTimeoutIntervalMillis();
        long workerRenewalInterval = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
        
        fWorkerPool = new JobManagerWorkerPool(workerTimeoutInterval, workerRenewalInterval,
                                    fStorage, this, getExporterFactory(), fUnitTesting);
        fWorkUnitInitializer.setWorkerPool(fWorkerPool);
    }
    
    /** 
     * Initialize the worker pool with the tasks that are stored as running.
     */
    private void initWorkerPool() throws ServiceExportException, MJSException {
        // An export failure while initialising the pool is rethrown as ServiceExportException with
        // a worker-pool message.
        Uuid[] runningTokens =
            fStorage.readTasksByState(2);
        try {
            fWorkerPool.init(runningTokens);
        } catch (ExportException e) {
            throw new ServiceExportException(new mjs.UnableToExportWorkerPool(), e);
        }
    }
    
    private void createJobAndTaskRunner() throws ServiceExportException, MJSException {
        fJobRunner = new JobRunner(this, fStorage, fJobCounter, fWorkerPool);
        fWorkUnitInitializer.setJobRunner(fJobRunner);
    }
    
    /**
     * Both dispatchers are initialised statically with the non-trusting exporter factory and the
     * shared permission checker.
     */
    private void initJobAndTaskRunner() {
        fJobRunner.init();
        TaskDispatcherForJobs.init(fStorage, getAuthorisationModule(), getNonTrustingExporterFactory(), fPermissionChecker, fWorkerPool);
        TaskDispatcherForParallelJobs.init(fStorage, getAuthorisationModule(), getNonTrustingExporterFactory(), fPermissionChecker, fWorkerPool);

    }
    
    /**
     * Create the appropriate storage factory based on config parameters.
     */
    private StorageFactory createStorageFactory() throws StorageInitException {
        // GDS storage takes precedence over the database name. Otherwise H2 and H2mem are matched
        // ignoring case, so h2mem selects an in-memory database named after the service. Any other
        // name is logged and falls back to on-disk H2.
        int maxOpenConnections = fMaxNumberOfCallers * NUM_BLOB_FILE_STORAGE_ITEMS;
        String databaseToUse = getPersistentConfiguration().getDatabaseToUse();
        String databaseDir = getPersistentConfiguration().getDatabaseDirectory();
        StorageFactory storageFactory;
        
        if (getPersistentConfiguration().useGDSStorage()) {
            String gdsEndPoint = getPersistentConfiguration().getGDSEndPoint();
            String gdsLoginToken = getPersistentConfiguration().getGDSLoginToken();
            String gdsQueueID = getPersistentConfiguration().getGDSQueueID();
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using GDS storage.");
            storageFactory = new GDSStorageFactory(gdsEndPoint, gdsLoginToken, gdsQueueID);
        } else if ("H2".equalsIgnoreCase(databaseToUse)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using H2 database.");
            storageFactory = new OnDiskH2StorageFactory(databaseDir, maxOpenConnections, MAX_OPEN_FILE_HANDLES);
        } else if ("H2mem".equalsIgnoreCase(databaseToUse)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using in memory H2 database.");
            storageFactory = new InMemoryH2StorageFactory(getName());
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unknown database name " + databaseToUse + " found in config.");
            storageFactory = new OnDiskH2StorageFactory(databaseDir, maxOpenConnections, MAX_OPEN_FILE_HANDLES);
        }        
        return storageFactory;
    }
    
    /**
     * The initializer must exist before decorateDatabaseStorage places it in the chain. Both
     * stores are wrapped in swappable holders so changeStorage can replace their contents.
     */
    private void initStorage(StorageFactory storageFactory) throws StorageInitException {
        fStorageFactory = storageFactory;
        fWorkUnitInitializer = new WorkUnitInitializer();
        DatabaseStorage fileStorage = storageFactory.createDatabaseStorage();
        DatabaseStorage cachedFileStorage = decorateDatabaseStorage(fileStorage);
        fStorage = new UnsafeSwappableDatabaseStorage(cachedFileStorage);
        fAppendableDataStorage = new UnsafeSwappableDataStorage(storageFactory.createAppendableLargeDataStorage());

        fWorkUnitInitializer.setJobStorage(fStorage)
                            .setTaskStorage(fStorage)
                            .setLargeDataStorage(fAppendableDataStorage)
                            .setAppendableDataStorage(fAppendableDataStorage);
    }

    /**
     * Builds the chain from inside out: an optional logging layer (only when the configured log
     * level is exactly 6), then the initializer layer, then a cache holding callers times 4 work
     * units, for example 200 with 50 callers.
     */
    private DatabaseStorage decorateDatabaseStorage(DatabaseStorage fileStorage)
            throws StorageInitException {
        int cacheSize = fMaxNumberOfCallers * NUM_WORK_UNITS_PER_CALLER;
        
        DatabaseStorage loggingFileStorage;
        if (getPersistentConfiguration().getLogLevel() == 6)
            loggingFileStorage = new LoggingDatabaseStorage(fileStorage);
        else
            loggingFileStorage = fileStorage;
        
        DatabaseStorage storageWithInitializer = new DatabaseStorageWithWorkUnitInitializer(loggingFileStorage, fWorkUnitInitializer);
        DatabaseStorage cachedFileStorage = new DatabaseStorageWithWorkUnitCache(storageWithInitializer, cacheSize);
        return cachedFileStorage;
    }
    
    /**
     * A single ClientPermissionStore serves both as the store written at registration and as the
     * checker passed to the dispatchers.
     */
    private void initPermissionStoreAndChecker() {
        ClientPermissionStore permissionStore = new ClientPermissionStore();
        fPermissionStore = permissionStore;
        fPermissionChecker = permissionStore;
    }
    
    private void initSecurity(StorageFactory storageFactory) throws StorageInitException, CryptoException {
        // The storage crypto module depends on the security level, web licensing and whether the
        // factory supports encryption.
        fStorageCryptoModule = SecurityModuleProvider.createStorageCryptoModule(getSecurityLevel(), requireWebLicensing(), storageFactory.isEncryptionSupported(), getSecurityDir());
        fWorkUnitInitializer.setStorageCryptoModule(getStorageCryptoModule());
        fWorkUnitInitializer.setTransferCryptoModule(getTransferCryptoModule());
                
        // The authorisation module takes both crypto modules, the storage factory, the admin
        // identity and the allowed-user list, so all of them must be ready first.
        fAuthorisationModule = SecurityModuleProvider.createAuthorisationModule(new AuthorisationModuleConfig(getSecurityLevel(), allowGlobalPasswordlessLogon(), allowClientPasswordCache(), getName(), getHostName(), getTransferCryptoModule(), getStorageCryptoModule(), getHasher(), storageFactory, doGetAdminUserIdentity(), getAllowedUsers()));
    }
    
    private CryptoModule getStorageCryptoModule() {
        return fStorageCryptoModule;        
    }   
    
    private AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }
    
    /**
     * Get the initial count of queued and running jobs and use them to initialise the job counter.
     */
    private void initJobCounter() throws StorageException {     
        // Every job in state 1 counts as queued. A state-2 job counts as running only if it has at
        // least one task before state 3. Example: three state-2 jobs with 2, 0 and 5 such tasks
        // add 2 running jobs.
        Uuid[] queuedJobIds = fStorage.readJobsByState(1);
        int noOfQueuedJobs = queuedJobIds.length;
        fJobCounter.incQueuedJobs(noOfQueuedJobs);
        
        Uuid[] runningJobIds = fStorage.readJobsByState(2);
        int noOfRunningJobs = 0;
        for (Uuid runningJobId : runningJobIds) {     
            if (fStorage.countTasksByJobIDAndBeforeState(runningJobId, 3) > 0) {
                noOfRunningJobs ++;
            }
        }
        fJobCounter.incRunningJobs(noOfRunningJobs);
        
        // Called again by changeStorage, which re-registers the same counter object after
        // reseeding it.
        fWorkUnitInitializer.setJobCounter(fJobCounter);
    }

    /**
     * Create access objects for all the work units and export them for each export manager.
     */
    private void initAccessObjects() throws ProxyCreationException, ServiceExportException {
        // The three access objects are created once and shared. For each export manager they get
        // their own providers, are exported with that manager's exporter factory, and are wired
        // into that manager's proxy.
        int maxConcurrentResultSubmissions = getPersistentConfiguration().getMaxConcurrentResultSubmissions();
        fJobAccess = new JobAccessImpl(fMinTransferUsingDataStore, fStorage, getAuthorisationModule());
        fSimultaneousTasksJobAccess = new SimultaneousTasksJobAccessImpl(fMinTransferUsingDataStore, fStorage, getAuthorisationModule());
        fTaskAccess = new TaskAccessImpl(fMinTransferUsingDataStore, fStorage, getAuthorisationModule(), maxConcurrentResultSubmissions);
        
        try {
            for (JobManagerExportManager managerToCreateProxyFor: fExportManagers.values()) {
                ExporterFactory exporterFactory = managerToCreateProxyFor.getExporterFactoryProvider().getExporterFactory();
                JobManagerLocal proxy = managerToCreateProxyFor.getProxy();

                WorkUnitAccessProvider jobAccessProvider = WorkUnitAccessProvider.create(fJobAccess, exporterFactory);
                WorkUnitAccessProvider simultaneousTasksJobAccessProvider = 
                    WorkUnitAccessProvider.create(fSimultaneousTasksJobAccess, exporterFactory);

                WorkUnitAccessProvider taskAccessProvider = WorkUnitAccessProvider.create(fTaskAccess, exporterFactory);
                
                // Providers are recorded before export, so destroyForUnitTests reaches them even
                // if a later export fails.
                fAccessProviders.add(jobAccessProvider);
                fAccessProviders.add(simultaneousTasksJobAccessProvider);
                fAccessProviders.add(taskAccessProvider);
                
                jobAccessProvider.export();
                simultaneousTasksJobAccessProvider.export();
                taskAccessProvider.export();
                
                // The proxy fetched from the manager is the one registerProxy stored in
                // createJobManagerProxy, so access proxies attach to the proxy that was
                // advertised.
                proxy.setAccessProxies(new JobAccessProxy((JobAccessRemote) jobAccessProvider.getStub(), fMinTransferUsingDataStore, proxy),
                                       new SimultaneousTasksJobAccessProxy((SimultaneousTasksJobAccessRemote) simultaneousTasksJobAccessProvider.getStub(), fMinTransferUsingDataStore, proxy),
                                       new TaskAccessProxy((TaskAccessRemote) taskAccessProvider.getStub(), fMinTransferUsingDataStore, proxy));
            }
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException(new mjs.UnableToSerializeJMProxy(), e);
        } catch (ExportException e) {
            throw new ServiceExportException(new mjs.UnableToExportProxies(), e);
        }
    }

    /**
     * Starts one daemon thread that waits for command-window bytes and reads them. The data-store
     * threshold is passed to the handler as an int.
     */
    private void initCWOHandler() {
        // Before client or worker can obtain a reference to the task
        // register the command window stream handler 
        ExecutorService inputHandlerExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(
                this.getClass().getSimpleName() + " inputHandlerExecutor-", PackageInfo.LOGGER));
        
        CWOWriteRequestor writeRequestor = new CWOWriteRequestor(fTaskAccess);
        fCWOStreamHandler = new CWOInputStreamHandler(writeRequestor, (int) fMinTransferUsingDataStore);
        
        Runnable streamListener = new Runnable() {
            public void run() {                
                try {
                    // The loop ends when the shutdown flag is seen after a read, on an
                    // IOException, or on an interruption. In the interruption case the thread's
                    // interrupt flag is restored before exiting.
                    while (true) {
                        fCWOStreamHandler.waitForBytes();
                        fCWOStreamHandler.readAvailableBytesFromStreams();
                        if (fIsShutdown.get()) {
                            break;
                        }
                    }  
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Shutting down command window output stream handler");
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Command window output handler thread terminated due to an IOException", e);
                } catch (InterruptedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Command window output handler thread terminated due to an interruption", e);
                    Thread.currentThread().interrupt();
                }
            }        
        };
        
        // The handler is installed on the task access object before the listener thread starts.
        fTaskAccess.setCWOInputStreamHandler(fCWOStreamHandler);
        inputHandlerExecutor.execute(streamListener);
        // shutdown accepts no more tasks but lets the already submitted listener keep running
        // until its loop exits.
        inputHandlerExecutor.shutdown();
    }
    
    /**
     * When activity notifications are enabled, a notifier runs the busy or idle script on a
     * one-minute schedule and is also poked through a listener on job modifications. When
     * disabled, a no-op listener is installed instead.
     */
    private void initActivityNotifier() {
        fActivityNotificationRunner = new ScheduledThreadPoolExecutor(1, NamedThreadFactory.createDaemonThreadFactory(this.getClass().getSimpleName() + " activityNotificationRunner-", PackageInfo.LOGGER));
        StateChangeListener stateChangeListener;
        boolean shouldSendActivityNotifications = getPersistentConfiguration().isSendingActivityNotifications();
        
        PackageInfo.LOGGER.log(Level.FINEST, "sendActivityNotifications: " + shouldSendActivityNotifications);
        
        if (shouldSendActivityNotifications) {
            String scriptRootPath = getPersistentConfiguration().getScriptRoot();
            File busyFile = new File(scriptRootPath, BUSY_SCRIPT_NAME);
            File idleFile = new File(scriptRootPath, IDLE_SCRIPT_NAME);
            ScriptNotificationSender notificationSender = new ScriptNotificationSender(busyFile, idleFile);
            MJSActivityNotifier activityNotifier = new MJSActivityNotifier(fJobCounter, notificationSender, TimeUnit.MILLISECONDS.convert(ACTIVITY_NOTIFICATION_INTERVAL, TimeUnit.MINUTES));
            // Initial delay 0, so the first notification check runs at once and then every minute.
            fActivityNotificationRunner.scheduleAtFixedRate(activityNotifier, 0, ACTIVITY_NOTIFICATION_INTERVAL, TimeUnit.MINUTES);
            stateChangeListener = new PendingJobModificationListener(activityNotifier);
        } else {
            stateChangeListener = new NoopListener();          
        }
        
        fWorkUnitInitializer.setPendingModificationListener(stateChangeListener);
    }
    
    /**
     * Listener with an empty update, used when activity notifications are off.
     */
    private static class NoopListener implements StateChangeListener {
        public void update() {
            // A NULL StateChangeListener
        }        
    }

    /**
     * Utility method for admin convenience.
     */
    private String[][] getAllWorkerHostsAndNames() throws RemoteException {
        // Row 0 holds host names and row 1 worker names. Each worker keeps the same column in both
        // rows, in the pool's name order.
        Worker[] workers = fWorkerPool.getAllWorkersOrderedByName();
        String[][] hostsAndNames = new String[2][workers.length];
        int workerPosn = 0;
        for (Worker worker : workers) {
            hostsAndNames[0][workerPosn] = worker.getHostName();
            hostsAndNames[1][workerPosn++] = worker.getName();
        }
        return hostsAndNames;
    }

    /**
     * Reports the size of a file, or the total size of a directory tree.
     * Returns -1 for a directory that cannot be listed.
     */
    private long getFileOrDirectorySize(File file) {
        // Sums regular file lengths recursively. A subdirectory that cannot be listed adds
        // nothing, and only an unlistable top-level directory returns -1. Example: a 100-byte file
        // next to an unreadable subdirectory gives 100.
        if (file.isDirectory()) {
            long totalSize = 0;
                        
            File[] files = file.listFiles();
            if (files != null) {
                for (File fileItem : files) {
                    long minusOneOrSize = getFileOrDirectorySize(fileItem);
                    if (minusOneOrSize != -1) {
                        totalSize += minusOneOrSize;
                    }
                }
                return totalSize;
            } 
            return -1;
        } else {
            return file.length();
        }
    }
    
    @Override
    protected PersistentServiceConfiguration createServiceConfiguration(Configuration config,
            String configLabel) throws ConfigurationException, PersistenceDirException {
        // Returning the job manager configuration type is what makes the cast in
        // getPersistentConfiguration valid.
        return new PersistentJobManagerConfiguration(config, configLabel);
    }
    
    @Override
    public List<Integer> getExportPorts() {
        // Gives one port per export manager, in the map's key order.
        List<Integer> exportPorts = new ArrayList<Integer>(fExportManagers.size());
        for (JobManagerExportManager exportManager: fExportManagers.values()) {
            exportPorts.add(exportManager.getExportPort());
        }
        
        return exportPorts;
    }

    
    @Override
    protected String serviceTypeForPrinting() {
        return "jobmanager";
    }

    /**
     * Sets the queue state to 1. If saving fails while the queue was at 0, the error is printed
     * and SavePausedStateException is thrown. If the queue was already 1, the save failure is
     * ignored.
     */
    public void pauseQueue() throws RemoteException, TransferableMJSException {
        try {
            int oldJobManagerState = getPersistentConfiguration().getJobManagerState();
    
            try {
                getPersistentConfiguration().setJobManagerState(1);         
            } catch (PersistenceDirException e) {
                if (oldJobManagerState == 0) {        
                    // queue was running so convert to warning
                    String message = "The job manager's queue has been paused.\n" +
                                     "However, the state of the queue could not be saved in the directory:\n\t" + 
                                     e.getPersistenceDir() + "\n" +             
                                     "on the job manager computer. Restarting the job manager may cause jobs\n" +
                                     "in the queue to begin running.";
                                     
                    ErrorPrinterImpl errorPrinter = new ErrorPrinterImpl();
                    errorPrinter.printError(message, e);                
                    throw new SavePausedStateException(message, e);
                } 
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }         
    }

    /**
     * Sets the queue state to 0. If saving fails while the queue was at 1, the error is printed
     * and thrown, and runAvailableTasks is skipped. If it was already 0, the failure is ignored
     * and available tasks still run.
     */
    public void resumeQueue() throws RemoteException, TransferableMJSException {
        try {
            int oldJobManagerState = getPersistentConfiguration().getJobManagerState();
            
            try {
                getPersistentConfiguration().setJobManagerState(0);        
            } catch (PersistenceDirException e) {
                if (oldJobManagerState == 1) { 
                    // queue was paused so convert to warning    
                    String message = "Jobs in the job manager's queue can begin running.\n" +
                                     "However, the state of the queue could not be saved in the directory:\n\t" +
                                     e.getPersistenceDir() + "\n" +
                                     "on the job manager computer. Restarting the job manager may cause the\n" +
                                     "queue to be paused again.";
                                     
                    ErrorPrinterImpl errorPrinter = new ErrorPrinterImpl();
                    errorPrinter.printError(message, e);                
                    throw new SaveRunningStateException(message, e);
                }
            }
            // Reached only when no exception was thrown, so resumed jobs start without waiting for
            // another trigger.
            fJobRunner.runAvailableTasks();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }

    /**
     * {@inheritDoc}
     */
    public Uuid createJob(JobInfo jobInfo, CredentialProviderLocal originatingPseudoClient) throws TransferableMJSException {
        // Checks the release before the credentials, unlike the other create methods. The write
        // lock is held across the storage insert, the job info update and the read-back, so
        // listing calls cannot observe the new job half-created.
        try {
            checkSupportedReleases(jobInfo);
            checkCredentials(jobInfo.getUserName(), originatingPseudoClient);
            Uuid uuid = null;
            int mlType = jobInfo.getJobMLType();
            
            fJobLock.writeLock().lock();
            try {
                uuid = createJobInStorage(mlType, jobInfo.getUserName());
                fJobAccess.setWorkUnitInfo(new Uuid[]{uuid}, new JobInfo[]{jobInfo}, originatingPseudoClient);
                WorkUnitImpl job = fStorage.readWorkUnit(uuid);
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "job " + job.getNum() + " has been created");
                return uuid;
            } catch (MJSException e) {
                // remove the partially created job before rethrowing
                try {
                    // uuid is still null if the insert itself failed. A removal failure is only
                    // logged, so the original MJSException is the one rethrown.
                    fStorage.removeJob(uuid);
                } catch (Exception ie) {
                    PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cleanup job after creation error", ie);
                }
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * With no registered workers, any release is accepted. Otherwise the job's MATLAB release must
     * be supported by the pool.
     */
    private void checkSupportedReleases(JobInfo jobInfo) throws MJSException {
        String matlabRelease = jobInfo.getMATLABRelease();
        
        // Don't enforce this check if there are no extant workers.
        if (fWorkerPool.getNumWorkers() == 0) {
            return;
        }
        
        if (!fWorkerPool.isReleaseSupported(matlabRelease)) {
            throw new ReleaseNotSupportedException(matlabRelease, fWorkerPool.getSupportedReleases());
        }
    }
    
    /**
     * Its message ID joins catalog ID and message ID with a colon. Both message getters build text
     * from the same message ID.
     */
    private static class ReleaseNotSupportedException  extends MJSException implements I18nMatlabIdentifiedException {
        private static final long serialVersionUID = 1L;
        private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fBaseMsgID;
        
        ReleaseNotSupportedException(String matlabRelease, Set<String> supportedReleases) {
            // The supported release set is flattened to a string when the exception is created, so
            // later pool changes do not alter the message.
            fBaseMsgID = new mjs.ReleaseNotSupported(matlabRelease, StringUtils.convertStringSetToString(supportedReleases));
        }
        
        @Override
        public String getMessage() {
             return fMessageCreator.createMessage(fBaseMsgID);
        }

        @Override
        public String getLocalizedMessage() {
             return fMessageCreator.createLocalizedMessage(fBaseMsgID);
        }

        @Override
        public String getMessageID() {
            return fBaseMsgID.getCatalogId() + ":" + fBaseMsgID.getMessageId();
        }        
    }

    /**
     * {@inheritDoc}
     */
    public Uuid createParallelJob(JobInfo jobInfo, CredentialProviderLocal originatingPseudoClient) throws TransferableMJSException {
        // Same flow as createJob, but credentials are checked before the release and the info goes
        // through the simultaneous-tasks access object.
        try {  
            checkCredentials(jobInfo.getUserName(), originatingPseudoClient);
            checkSupportedReleases(jobInfo);
            Uuid uuid = null;
            int mlType = jobInfo.getJobMLType();
           
            fJobLock.writeLock().lock();
            try {
                uuid = createParallelJobInStorage(mlType, jobInfo.getUserName());           
                fSimultaneousTasksJobAccess.setWorkUnitInfo(new Uuid[]{uuid}, new JobInfo[]{jobInfo}, originatingPseudoClient);
                WorkUnitImpl job = fStorage.readWorkUnit(uuid);
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "parallel job " + job.getNum() + " has been created");
                return uuid;
            } catch (MJSException e) {
                // remove the partially created job before rethrowing
                fStorage.removeJob(uuid);
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * The run and stop method name bytes are stored in the pool job as given. Otherwise this
     * follows createParallelJob.
     */
    public Uuid createMatlabPoolJob(JobInfo jobInfo, CredentialProviderLocal originatingPseudoClient, byte[] runMethodNameBytes, byte[] stopMethodNameBytes) throws TransferableMJSException {
        try {  
            checkCredentials(jobInfo.getUserName(), originatingPseudoClient);
            checkSupportedReleases(jobInfo);
            Uuid poolUuid = null;
            int mlType = jobInfo.getJobMLType();
                      
            fJobLock.writeLock().lock();
            try {
                poolUuid = createMatlabPoolJobInStorage(mlType, jobInfo.getUserName(), runMethodNameBytes, stopMethodNameBytes);  
                fSimultaneousTasksJobAccess.setWorkUnitInfo(new Uuid[]{poolUuid}, new JobInfo[]{jobInfo}, originatingPseudoClient);
                WorkUnitImpl pool = fStorage.readWorkUnit(poolUuid);
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "MatlabPool job " + pool.getNum() + " has been created");
                return poolUuid;
            } catch (MJSException e) {
                // remove the partially created job before rethrowing
                fStorage.removeJob(poolUuid);
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }

    /**
     * Concurrent jobs also use the simultaneous-tasks access object for their job info.
     */
    public Uuid createConcurrentJob(JobInfo jobInfo, CredentialProviderLocal originatingPseudoClient) throws TransferableMJSException {
        try {
            checkCredentials(jobInfo.getUserName(), originatingPseudoClient);
            checkSupportedReleases(jobInfo);
            Uuid concurrentUuid = null;
            int mlType = jobInfo.getJobMLType();
                      
            fJobLock.writeLock().lock();
            try {
                concurrentUuid = createConcurrentJobInStorage(mlType, jobInfo.getUserName());      
                fSimultaneousTasksJobAccess.setWorkUnitInfo(new Uuid[]{concurrentUuid}, new JobInfo[]{jobInfo}, originatingPseudoClient);
                WorkUnitImpl pool = fStorage.readWorkUnit(concurrentUuid);
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Concurrent job " + pool.getNum() + " has been created");
                return concurrentUuid;
            } catch (MJSException e) {
                // remove the partially created job before rethrowing
                fStorage.removeJob(concurrentUuid);
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }
    }
    
    /**
     * Return the JobIDAndMLType for all jobs in storage.
     */
    public JobIDAndMLType[] getJobs() throws TransferableMJSException {
        try {
            return doGetJobs();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }

    /**
     * Do get jobs.
     *
     * @return the job id and ml type[]
     * @throws StorageException the storage exception
     */
    private JobIDAndMLType[] doGetJobs() throws StorageException {
        // Uses the read lock, so several listings may run together but none overlaps a create,
        // promote or demote.
        fJobLock.readLock().lock();
        try {
            return fStorage.readJobsAndTypes();
        } finally {
            fJobLock.readLock().unlock();
        }
    }
    
    /**
     * Return the JobIDAndMLType of all jobs, sorted by state.
     */
    public JobIDAndMLType[][] getJobs(int[] states) throws TransferableMJSException {
        // getNodeInfo reads the result by position, in the same order as the states it passes in.
        try {
            fJobLock.readLock().lock();
            try {
                return getJobsFromStorage(states);
            } finally {
                fJobLock.readLock().unlock();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        } 
    }
    
    /**
     * Returns the worker pool's exported stub through which workers register.
     */
    public WorkerRegistration getWorkerRegistration() {
        return fWorkerPool.getStub();
    }

    public int getState() {
        return getPersistentConfiguration().getJobManagerState();
    }
    
    /**
     * @return the allowClientPasswordCache.
     */
    public boolean allowClientPasswordCache() {
        return getPersistentConfiguration().allowClientPasswordCache();
    }

    /**
     * {@inheritDoc}
     */
    public UserIdentity getAdminUserIdentity() throws TransferableMJSException {
        try {
            return doGetAdminUserIdentity();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        } 
    }
    
    /**
     * Builds a new identity from the configured admin user name on every call.
     */
    private UserIdentity doGetAdminUserIdentity() {
        String adminUser = getPersistentConfiguration().getAdminUser();
        return new UserIdentity(adminUser);
    }
    
    private AllowedUserList getAllowedUsers() {
        return AllowedUserList.create(getPersistentConfiguration().getAllowedUsers());
    }
    
    private boolean allowGlobalPasswordlessLogon() {
       return getPersistentConfiguration().allowGlobalPasswordlessLogon();
    }
    
    /**
     * Return value for the security parameter.
     */
    public boolean requireWebLicensing() {
       return getPersistentConfiguration().requireWebLicensing();
    }
    
    private boolean useGDSStorage() {
        return getPersistentConfiguration().useGDSStorage();
    }
    
    /**
     * Row 0 of the pool's result holds idle workers and row 1 busy ones, and the counts are those
     * array lengths. The job list is read under the read lock.
     */
    public DistcompServiceInfo getServiceInfo() throws TransferableMJSException {
        try {
            int state = getPersistentConfiguration().getJobManagerState();

            WorkerProperties[][] propertiesArray = getIdleAndBusyWorkerProperties();
            
            WorkerProperties[] idleWorkerProperties = propertiesArray[0];
            WorkerProperties[] busyWorkerProperties = propertiesArray[1];
            
                            
            String lookupURL = doGetLookupURL();
               
            return new JobManagerServiceInfo(idleWorkerProperties, busyWorkerProperties, idleWorkerProperties.length, busyWorkerProperties.length, doGetJobs(), state, lookupURL);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * Gathers JVM total memory, persistence directory size (-1 if unlistable), storage cache size,
     * renewal interval, worker hosts and names, supported releases, per-state job counts and queue
     * state. The result is also stored through setDistcompServiceNodeInfo before being returned.
     */
    public NodeInfo getNodeInfo() throws RemoteException, TransferableMJSException {
        try {
            //  report JVM and dir infos
            long jvmMemory = Runtime.getRuntime().totalMemory();
            String persistDir = getPersistentConfiguration().getPersistenceDirectory();           
            long afilestorage = getFileOrDirectorySize(new File(persistDir));       
            long workerRenewalInterval = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
            
            String[][] hostsAndNames = getAllWorkerHostsAndNames();
                                 
            long assetCacheSize = fStorage.getCacheSize();
            Set<String> workerSet = fWorkerPool.getSupportedReleases();
                     
            // The job arrays are read by position for states 0 to 3, without taking fJobLock.
            JobIDAndMLType[][] jobIDs = getJobsFromStorage(new int[]{0, 1, 2, 3});
                    
            // report job, worker, and state counts
            int nQueuedJobs = jobIDs[0].length;
            int nRunningJobs = jobIDs[1].length;
            int nFinishedJobs = jobIDs[2].length;
            int nFailedJobs = jobIDs[3].length;
            
            int resumed = getState();
            
            JobManagerNodeInfo result = new JobManagerNodeInfo(
                            jvmMemory, 
                            afilestorage, 
                            assetCacheSize,
                            workerRenewalInterval, 
                            hostsAndNames[0], 
                            hostsAndNames[1], 
                            workerSet,
                            nQueuedJobs, 
                            nRunningJobs, 
                            nFinishedJobs, 
                            nFailedJobs, 
                            resumed);
                        
            setDistcompServiceNodeInfo(result);
            
            return result;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * {@inheritDoc}
     */
    public int getNumIdleWorkers() throws TransferableMJSException {
        try {
            return fWorkerPool.getNumIdleWorkers();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * {@inheritDoc}
     */
    public int getNumBusyWorkers() throws TransferableMJSException {
        try {
            return fWorkerPool.getNumBusyWorkers();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * {@inheritDoc}
     */
    public Worker[] getIdleWorkers() throws TransferableMJSException {
        try {
            return fWorkerPool.getIdleWorkers();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
       
    }
    
    /**
     * {@inheritDoc}
     */
    public Worker[] getBusyWorkers() throws TransferableMJSException {
        try {
            return fWorkerPool.getBusyWorkers();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * {@inheritDoc}
     */
    public WorkerProperties[] getIdleWorkerProperties() throws TransferableMJSException {
        try {
            return fWorkerPool.getIdleWorkerProperties();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }
    
    /**
     * {@inheritDoc}
     */ 
    public WorkerProperties[] getBusyWorkerProperties() throws TransferableMJSException {
        try {
            return fWorkerPool.getBusyWorkerProperties();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }  
    
    private WorkerProperties[][] getIdleAndBusyWorkerProperties() {
        return fWorkerPool.getIdleAndBusyWorkerProperties();
    }
    
    /**
     * Groups the task infos of the jobs in the given job states by task state.
     */
   public JobManagerQueueInfo getQueueInfo(int[] jobStates, int[] taskStates) throws TransferableMJSException {
        // For each requested job state, maps every job's info to a JobQueueInfo holding one task
        // info list per requested task state. The outer map is keyed by job state, so a repeated
        // job state replaces the earlier grouping.
        try {
            Map<Integer, Map<JobInfo, JobQueueInfo>> stateToJobQueueInfo = new HashMap<Integer, Map<JobInfo, JobQueueInfo>>();
            for (int state : jobStates) {
                Map<JobInfo, JobQueueInfo> jobGrouping = new HashMap<JobInfo, JobQueueInfo>();
                
                Uuid[] jobIDs = fStorage.readJobsByState(state);
                
                int[][] taskStatesWithDups = new int[jobIDs.length][];
                // Every job gets the same task-state array, so the returned task IDs are indexed
                // as [job][task state position][task].
                Arrays.fill(taskStatesWithDups, taskStates);
                Uuid[][][] taskIDs = fJobAccess.getTasks(jobIDs, taskStatesWithDups);
                JobInfo[] jobInfos = fJobAccess.getWorkUnitInfoSmallItems(jobIDs);
                for (int jobIDIndex = 0; jobIDIndex < jobIDs.length; jobIDIndex++) {
                    Uuid[][] jobTaskIDs = taskIDs[jobIDIndex];
                    Map<Integer, List<TaskInfo>> taskInfoList = new HashMap<Integer, List<TaskInfo>>();
                    // The position in taskStates selects both the task-ID fragment and the key it
                    // is stored under.
                    for (int taskIDIndex = 0; taskIDIndex < taskStates.length; taskIDIndex++) {
                        TaskInfo[] fragmentTaskInfos = fTaskAccess.getWorkUnitInfoSmallItems(jobTaskIDs[taskIDIndex]);
                        int taskState = taskStates[taskIDIndex];
                        // A repeated task state keeps only the list from its last position.
                        taskInfoList.put(taskState, Arrays.asList(fragmentTaskInfos));
                    }
                    jobGrouping.put(jobInfos[jobIDIndex], new JobQueueInfo(taskInfoList));
                }
                stateToJobQueueInfo.put(state, jobGrouping);
            }

            return new JobManagerQueueInfo(stateToJobQueueInfo);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }
    }    

    /**
     * {@inheritDoc}
     */
    public void promote(Uuid jobToken) throws TransferableMJSException {
        // Reordering takes the write lock, so it never interleaves with job creation or guarded
        // listings.
        try {
            fJobLock.writeLock().lock();
            try {
                fStorage.promoteJob(jobToken);
            } finally {
                fJobLock.writeLock().unlock();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }                 
    }

    /**
     * {@inheritDoc}
     */
    public void demote(Uuid jobToken) throws TransferableMJSException {
        try {
            fJobLock.writeLock().lock();
            try {
                fStorage.demoteJob(jobToken);
            } finally {
                fJobLock.writeLock().unlock();
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }        
    }
    
    public void testCommunicationWithClient(CommTestInfo commTestInfo) throws TransferableMJSException {
        try {
            try {
                // A RemoteException is wrapped first in CommTestException, then in
                // DistcompException, and finally converted to a transferable exception.
                commTestInfo.testCommunication();
            } catch (RemoteException re) {
                throw new DistcompException(new CommTestException(re)); 
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }        
    }
    
    public String getLookupURL() throws TransferableMJSException {
        try {
            return doGetLookupURL();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }
    }
    
    /**
     * Uses only the first configured lookup locator, for example host1 with port 4160 gives
     * host1:4160, and returns an empty string when none are configured.
     */
    private String doGetLookupURL() {
        LookupLocator[] lookupLocators = fServiceConfig.getLookupLocators();

        if (lookupLocators != null && lookupLocators.length > 0) {
            return lookupLocators[0].getHost() + ':' + lookupLocators[0].getPort();
        } else {
            return "";
        }        
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeWorker(Uuid workerToken) throws TransferableMJSException {
        // Delegates removal by token to the worker pool, converting any failure.
        try {
            fWorkerPool.removeWorker(workerToken);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);           
        }
    }
    
    /************************************************************************************************************************
     *   BELOW THIS POINT ARE HELPER METHODS. NONE OF THESE MODIFY DATASTRUCTURES STORED LOCALLY IN THIS CLASS
     *   OTHER THAN via the storage.
     */
    private Uuid createJobInStorage(int mlType, String userName) throws StorageException {
        // Each helper builds one job type and stores it, returning the new token. Every caller
        // holds the write lock.
        return this.fStorage.putJob(new JobImpl(mlType, userName));
    }
    
    private Uuid createParallelJobInStorage(int mlType, String userName) throws StorageException {
        return this.fStorage.putJob(new ParallelJobImpl(mlType, userName));
    }
    
    private Uuid createMatlabPoolJobInStorage(int mlType, String userName, byte[] runMethodNameBytes, byte[] stopMethodNameBytes) throws StorageException {
        return this.fStorage.putJob(new MatlabPoolJobImpl(mlType, userName, runMethodNameBytes, stopMethodNameBytes));
    }
    
    private Uuid createConcurrentJobInStorage(int mlType, String userName) throws StorageException {
        return this.fStorage.putJob(new ConcurrentJobImpl(mlType, userName));
    }
    
    /**
     * Return all info for jobs in various states.
     * @param jobStates
     */
    private JobIDAndMLType[][] getJobsFromStorage(int[] jobStates) throws StorageException {
        // Takes no lock itself. getJobs(int[]) adds the read lock, while getNodeInfo calls it
        // without one.
        return fStorage.readJobsAndTypesByState(jobStates);
    }
       
    /**
     * Valid because createServiceConfiguration returns a PersistentJobManagerConfiguration.
     */
    private PersistentJobManagerConfiguration getPersistentConfiguration() {
        return (PersistentJobManagerConfiguration) fServiceConfig;
    }
    
    
        
    /**
     * Gets the max heap memory size.
     *
     * @return the max heap memory size.
     */
    public long getMaxJMHeapMemoryForUnitTests() {
        return getPersistentConfiguration().getMaxJobManagerHeapMemory();
    }
    
    /**
     * Gets the minimum transfer size using the data store.
     *
     * @return the minimum transfer size using the data store.
     */
    public long getMinTransferUsingDataStoreForUnitTests() {
        return fMinTransferUsingDataStore;
    }
        
    /**
     * {@inheritDoc}
     */
    public void destroyForUnitTests() throws Exception {
        // Clears counters, the runner, the pool and the static dispatchers and checker first, then
        // the superclass and export managers, unexports every access provider, runs the shutdown
        // sequence, stops and clears the peer session, and destroys the configuration last.
        fJobCounter.reset();
        fJobRunner.clear();
        fWorkerPool.destroy();
        TaskDispatcherForJobs.clear();
        TaskDispatcherForParallelJobs.clear();
        WorkUnitTimeoutChecker.clear();
        super.destroyForUnitTests();
        for (JobManagerExportManager proxyManager : fExportManagers.values()) {
            proxyManager.destroyForUnitTests();
        }
        for (WorkUnitAccessProvider<?,?> provider : fAccessProviders) {
            provider.unexport();
        }
        
        prepareForShutdown();

        if (fJobManagerPeerSession != null) {
            fJobManagerPeerSession.stop();
        }
        
        fJobManagerPeerSession = null;
  
        getPersistentConfiguration().destroy();
    }
}
