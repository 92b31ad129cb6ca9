/*
 * Runs a cluster job manager service. The constructors work out memory limits from the
 * configuration, then set up storage, security, export managers and proxies, the core scheduler,
 * the wait-for-workers handler and finally an SPF service front end. After that the service
 * answers remote calls. Job creation and queries go to a swappable storage under a read-write
 * lock, and queue pause and priority changes reach the core job manager. User management goes to
 * the authorisation module, and log collection reaches every host. Workers join through
 * register(), which checks releases, security level and trust, then records them in maps that tie
 * scheduler Worker objects to their proxies. Shutdown closes streams, storage and the
 * authorisation module, then runs shutdown listeners in the order init added them.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AllowedUserList;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationLevel;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.core.CoreJobManager;
import com.mathworks.toolbox.distcomp.mjs.core.JobManagerConfig;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolContents;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.ResizablePool;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.strategy.ResourceSelector;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.RemoteTaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorker;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerListener;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOWriteRequestor;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.datastore.FixedTargetSizeLargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.ClientPermission;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.ClientPermissionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions.PermissionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.queue.QueueListener;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.session.ClientSession;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.session.ClientSessionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.SPFJobManagerService;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.ServiceConfig;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SecurityConfig;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SecurityModule;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufAccessAdaptor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufJobManagerAdaptor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufSecurityModuleAdaptor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.JobActivityListener;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.MJSActivityNotifier;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.ScriptNotificationSender;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.statenotification.StateChangeListener;
import com.mathworks.toolbox.distcomp.mjs.pml.ConcurrentJobImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.MatlabPoolJobImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.ParallelJobImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.pml.SimultaneousTasksJobAccessRemote;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ExportManager;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterImpl;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentDistcompServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceID;
import com.mathworks.toolbox.distcomp.mjs.service.Release;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceRegistrar;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorageWithWorkUnitCache;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorageWithWorkUnitInitializer;
import com.mathworks.toolbox.distcomp.mjs.storage.H2StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.InMemoryH2StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.IncorrectStateToDemoteJobException;
import com.mathworks.toolbox.distcomp.mjs.storage.IncorrectStateToPromoteJobException;
import com.mathworks.toolbox.distcomp.mjs.storage.LoggingDatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.OnDiskH2StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.distcomp.mjs.storage.UnsafeSwappableDataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.UnsafeSwappableDatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestException;
import com.mathworks.toolbox.distcomp.mjs.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.MJSWorker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerLogsZipEntryWriter;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerServiceJobManagerInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerStatus;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.NativeMATLABReleaseProvider;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.IndependentJob;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessRemote;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobExecutionOptions;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobQueueInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyAccessLevel;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGet;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySet;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessRemote;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttempt;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitAccessProvider;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInitializer;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.ClientCallback;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.spf.SPFFramework;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.StringUtils;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.zip.DirectoryZipEntryWriter;
import com.mathworks.toolbox.distcomp.util.zip.ZipEntryWriter;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.spf.endpoint.ConnectEndpoint;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.AlreadyBoundException;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.id.Uuid;
import net.jini.lookup.entry.Name;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Acts as the remote job manager, as the registration authority for workers and as the
 * WorkUnitJobManager that stored work units call back into. Most public remote methods wrap any
 * Throwable in TransferableMJSException, so callers see one exception type whatever fails inside.
 * Fields set in init() are written once during construction. The exceptions are the storage crypto
 * module and the authorisation module, which changeStorage rebuilds, and the inner storages, which
 * it swaps behind their wrapper objects.
 */
public class JobManagerService extends DistcompServiceImpl implements JobManagerRemote, RegistrationAuthority, WorkUnitJobManager {

    /**
     * Passed as the configuration component name to the superclass activation constructor, which
     * reads this service's settings under it.
     */
    private static final String JMCONFIG = "com.mathworks.toolbox.distcomp.mjs.jobmanager";
    
    /**
     * Used in two places. init divides the configured heap by it to get the total transfer budget.
     * decorateDatabaseStorage multiplies it by the caller count to size the work unit cache, so 4
     * × 20 callers gives 80 cache entries.
     */
    public static final int NUM_WORK_UNITS_PER_CALLER = 4;
    /**
     * createStorageFactory multiplies this by fMaxNumberOfCallers to get the storage IO count for
     * the on-disk H2 factory, so 20 callers give 20.
     */
    private static final int NUM_BLOB_FILE_STORAGE_ITEMS = 1;
    /**
     * Passed to the on-disk H2 storage factory as its open file handle limit. The in-memory
     * factory is built without it.
     */
    private static final int MAX_OPEN_FILE_HANDLES = 200;

    /**
     * Entry name for the head node's own logs, given to the directory zip writer in
     * doGetClusterLogs. For host "h1" the entry is "h1-headnode-logs.zip".
     */
    private static final String HEADNODE_ZIPPED_LOGS_SUFFIX = "-headnode-logs.zip";
    /**
     * Suffix both for worker-host entries and for each temporary per-host zip file. For example,
     * host "node1" gets the temp file "node1-logs.zip" inside the temp directory.
     */
    private static final String ZIPPED_LOGS_SUFFIX = "-logs.zip";

    // Jobs will not run before the minimum number of workers will have registered with the job
    // manager. However, if not enough workers have registered after a certain amount of time,
    // the jobs are allowed to run.
    private static final long DEFAULT_WAIT_ON_WORKERS_PERIOD_MILLIS = 5 * 60 * 1000;

    // How many threads are used to collect logs from the cluster
    private static final int GET_CLUSTER_LOGS_MAX_NUM_THREADS = 64;

    // Size for buffers used to move zipped log files around the cluster
    private static final int GET_CLUSTER_LOGS_BUFFER_SIZE = 1024 * 1024;

    /**
     * Transfer size from which data goes through the data store instead of memory. init sets it
     * equal to fMaxTransferInMemory and hands it to every access object, access proxy and job
     * manager proxy.
     */
    private long fMinTransferUsingDataStore;
    /**
     * Smaller of the configured in-memory task dispatch limit and fMinTransferUsingDataStore. It
     * is exposed only through getMaxTaskDispatchDataNumBytes.
     */
    private long fMaxTaskDispatchDataNumBytes;
    /**
     * Per-caller in-memory transfer budget, equal to heap / NUM_WORK_UNITS_PER_CALLER /
     * fMaxNumberOfCallers. The same value is narrowed to int and passed to the CWO handler.
     */
    private long fMaxTransferInMemory;
    /**
     * Sized with the total transfer budget (heap / NUM_WORK_UNITS_PER_CALLER), not the per-caller
     * share. One instance is shared by all three access objects.
     */
    private LargeDataBufferFactory fBufferFactory;

    /**
     * The three access objects are created once in initAccessObjects and shared by every export
     * manager. fJobAccess also sets job info for independent jobs in createJob, answers
     * getQueueInfo and backs both SPF adaptors.
     */
    private JobAccessImpl fJobAccess;
    /**
     * Sets job info at creation for parallel, pool and concurrent jobs.
     */
    private SimultaneousTasksJobAccessImpl fSimultaneousTasksJobAccess;
    /**
     * Gets the CWO input stream handler from initCWOHandler and supplies task states to
     * getQueueInfo.
     */
    private TaskAccessImpl fTaskAccess;
    /**
     * Wrapper around the decorated database storage. changeStorage swaps the storage inside it
     * rather than replacing this field, so the work unit initializer, the access objects and the
     * timeout checker keep working with the new storage.
     */
    private UnsafeSwappableDatabaseStorage fStorage;
    /**
     * Same swapping arrangement as fStorage, but for appendable large data.
     */
    private UnsafeSwappableDataStorage fAppendableLargeDataStorage;
    /**
     * Startup factory, kept for initSecurity's encryption-support query. changeStorage passes its
     * own factory to initSecurity and leaves this field unchanged.
     */
    private StorageFactory fStorageFactory;
    /**
     * Created in initStorage. During init it is linked to the storages, both crypto modules, this
     * service, the session store, the task dispatcher and the activity listener.
     */
    private WorkUnitInitializer fWorkUnitInitializer;

    /**
     * Created near the end of init by initCWOHandler. doPrepareForShutdown gives its streams up to
     * SHUTDOWN_TIMEOUT_MILLIS (10 s) to finish.
     */
    private TaskInputStreamHandler fCWOStreamHandler;
    private static final long SHUTDOWN_TIMEOUT_MILLIS = 10000L;

    /**
     * Rebuilt by every initSecurity(StorageFactory) call and passed on to the work unit
     * initializer.
     */
    private CryptoModule fStorageCryptoModule;
    /**
     * Replaced by initSecurity at startup and again on each changeStorage. doPrepareForShutdown
     * closes it.
     */
    private AuthorisationModule fAuthorisationModule;
    /**
     * Each worker that passes authoriseRegistration is added here with ALL_PERMISSIONS.
     */
    private PermissionStore fPermissionStore; // what client can do what

    /**
     * Stays null unless init started a peer session. createProxy only fills in peer connection
     * details when it is set.
     */
    private JobManagerServicePeerSession fJobManagerPeerSession = null;

    // Cannot do lookups or create jobs while this is being written to
    private final ReadWriteLock fJobLock = new ReentrantReadWriteLock();

    /**
     * Single-thread scheduler that runs the busy/idle notifier when activity notifications are
     * enabled. Shutdown stops it with shutdownNow, which also interrupts a notifier run in
     * progress.
     */
    private ScheduledExecutorService fActivityNotificationRunner;
    // this is how frequently we check whether the job manager should start or stop running the busy script
    private static final long ACTIVITY_NOTIFICATION_INTERVAL = 1L; // will be in minutes
    /**
     * Script names for the two notifications, resolved against the configured script root in
     * initActivityNotifier.
     */
    private static final String BUSY_SCRIPT_NAME = "busy";
    private static final String IDLE_SCRIPT_NAME = "idle";

    // Max number of callers plus the task dispatcher threads
    private int fMaxNumberOfCallers;

    /**
     * Set only by the activation constructors, and before init, so that createJobManagerProxy can
     * hand each proxy and its attributes to it. The other constructors leave it null.
     */
    private ServiceRegistrar fServiceRegistrar;

    /**
     * Holds at most two entries: JRMP always, and PeerRmi when duplex peer RMI is enabled. As an
     * EnumMap it iterates in the enum's declaration order.
     */
    private Map<ServiceCompatibilityType, JobManagerExportManager> fExportManagers = new EnumMap<>(ServiceCompatibilityType.class);

    /**
     * Every provider exported in initAccessObjects, kept so destroyForUnitTests can unexport them.
     */
    private List<WorkUnitAccessProvider<?, ?>> fAccessProviders = new ArrayList<>();

    /**
     * Taken from the PeerRmi export manager when duplex is enabled, otherwise from the JRMP
     * manager.
     */
    private ExporterFactory fExporterFactory;
    /**
     * Core scheduler. init creates it with the resizable pool when resizing is allowed and without
     * a pool otherwise.
     */
    private CoreJobManager fJobManager;

    /**
     * Last priority value handed out. loadJobsToResubmit resets it to the highest stored priority
     * and getNextPriority increments it.
     */
    private final AtomicLong fPriority = new AtomicLong();

    /**
     * Release string of this process. It is merged into every worker's supported set before
     * comparison, so the reference set always contains it.
     */
    private static final Set<String> CURRENT_RELEASE_SET = Collections.singleton(NativeMATLABReleaseProvider.getMATLABReleaseString());
    /**
     * Stays null until the first worker registration passes the release check. From then on it is
     * the set every later worker's merged set must equal.
     */
    private AtomicReference<Set<String>> fSupportedReleases = new AtomicReference<>();

    // This map is used to find the WorkerProxy corresponding to a Worker
    private final Map<Pair<String, String>, WorkerProxy> fWorkerProxies = new ConcurrentHashMap<>();
    // This map is used to find the MJSWorker corresponding to a Worker
    private final Map<Worker, MJSWorker> fMJSWorkers = new ConcurrentHashMap<>();

    /**
     * fPoolResizer and fResizablePool are either both set (resizing allowed) or both null.
     * isResizable requires both to be non-null.
     */
    private MJSPoolResizer fPoolResizer;
    private ResizablePool fResizablePool;
    //add any listeners registered here
    private Collection<Runnable> fOnShutdownListeners = new ConcurrentLinkedQueue<>();

    // This map holds only one proxy per release for all exporter not just JRMP
    private final Map<Integer, JobManagerProxy> fJobManagerProxies = new ConcurrentHashMap<>();

    /**
     * Configured in-memory large data limit, passed into the constructor of every new job object.
     */
    private int fInMemoryLargeDataLimitBytes;

    // Logging spec for the entire cluster - may not correspond to the log level
    private volatile String fLogSpec;

    /**
     * Created in init from the configuration. Its service ID becomes part of the SPF session ID,
     * and its create timestamp names the job history directory.
     */
    private volatile PersistentServiceID fServiceID;
    // Can be null if we are not storing job history
    private volatile JobHistory fJobHistory;

    // SPF job manager fields
    private volatile SecurityModule fSecurityModule;
    /**
     * Created last in init. Its destroy call is the last shutdown listener added.
     */
    private volatile SPFJobManagerService fSPFJobManagerService;

    // splitting cliensession storage out of client permission store for now
    private final ClientSessionStore fClientSessionStore = new ClientSessionStore();

    /**
     * ConnectEndpoint for workers to connect to the SPFJobManagerService, if configured (null otherwise)
     */
    private volatile ConnectEndpoint fConnectEndpoint;

    /**
     * The jobmanager proxy used for accessing the router interface provided by the service.
     * As there will only ever be one proxy we can create this at initialisation time.
     */
    private JobManagerProxy fJobManagerProxy;

    /**
     * Starts a JobManagerService
     */
    public static void main(final String[] args) throws RemoteException,
            NetworkConfigException, ParseException {

        JobManagerService jm;
        try {
            CommandLineParser parser = new BasicParser();
            Options options = new Options();

            options.addOption(new Option("p", "basePort", true,
                    "Base port for Job Manager to use for its port range"));

            options.addOption(new Option("r", "registryPort", true,
                    "Port to use for the RMI registry"));

            // Two positional arguments are read: [0] the resources directory and [1] matlabRoot.
            // The options are -p for the base port (default 27350) and -r for the registry port
            // (default 1099, the usual RMI registry port).
            CommandLine commandLine = parser.parse(options, args);
            // Initialise XML message system to look for error codes in the right place

            final String resourcesDir = commandLine.getArgs()[0];
            XMLMessageSystem.initializeXMLMessageSystem(resourcesDir);

            // The root dir of this installation of MATLAB.
            final String matlabRoot = commandLine.getArgs()[1];
            // basePort stays a string. It is only joined into the host:port name and passed
            // through to the configuration.
            String basePort = Integer.toString(27350);
            if (commandLine.hasOption("p")) {
                basePort = commandLine.getOptionValue("p");
            }
            int registryPort = 1099;
            if (commandLine.hasOption("r")) {
                registryPort = Integer.parseInt(commandLine.getOptionValue("r"));
            }

            // Creates an RMI registry inside this JVM. A failure raises RemoteException, which
            // main lets propagate.
            Registry localRegistry = LocateRegistry.createRegistry(registryPort);

            final String hostName = LocalNetworkInfo.findHostName();
            // With host "h1" and the default base port this gives "h1:27350", the name the default
            // configuration receives.
            String hostnamePort = hostName + ':' + basePort;

            jm = new JobManagerService(hostnamePort, resourcesDir, matlabRoot, basePort);

            // Binds the service under its own name. If that name is already bound, the job manager
            // is logged as failed and main returns.
            localRegistry.bind(jm.getName(), jm);
        } catch (AlreadyBoundException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to start job manager.", e);
            return;
        } catch (DistcompException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to start job manager.", e);
            return;
        }

        // Keep the main thread alive
        // Interrupted probably means some other thread wants to stop the register
        try {
            // Keeps the JVM alive by sleeping a second at a time. An interrupt that arrives during
            // sleep reaches the catch below, which runs prepareForShutdown.
            while (!Thread.interrupted()) {
                Thread.sleep(1000L);
            }
        } catch (InterruptedException e) {
            try {
                jm.prepareForShutdown();
            } catch (TransferableMJSException e1) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to stop job manager.", e1);
            }
        }
    }

    /**
     * @param hostnamePort  Fully-qualified hostname of the computer on which
     *                      the job manager runs, plus the port on which it was
     *                      started.
     * @param resourcesDirectory
     * @param matlabRoot
     * @param basePort
     * @throws DistcompException
     */
    public JobManagerService(final String hostnamePort,
            final String resourcesDirectory,
            final String matlabRoot,
            final String basePort) throws DistcompException {
        // Wraps the four arguments in a DefaultJobManagerConfiguration and takes the configuration
        // constructor's path.
        this(new DefaultJobManagerConfiguration(hostnamePort,
                resourcesDirectory,
                matlabRoot,
                basePort));
    }

    /**
     * No service registrar is created on this path, so createJobManagerProxy registers no proxies
     * with lookup services.
     */
    public JobManagerService(final JobManagerConfiguration config)
            throws DistcompException {
        super(config);
        init();
    }

    /**
     * Constructor which requires configuration from previous activations
     * @param activationID The ID used for activation
     * @param marshalledArgs The arguments for the service
     * @throws DistcompException
     */
    public JobManagerService(final ActivationID activationID,
                             final MarshalledObject<?> marshalledArgs)
                throws DistcompException {
        // Same as the three-argument activation constructor with destroyingArgs set to false.
        this(activationID, marshalledArgs, false);
    }

    /**
     * Constructor which requires configuration from previous activations
     * @param activationID The ID used for activation
     * @param marshalledArgs The arguments for the service
     * @param destroyingArgs A boolean value passed on to the ServiceRegistrar
     * @throws DistcompException 
     */
    public JobManagerService(final ActivationID activationID,
            final MarshalledObject<?> marshalledArgs,
            final boolean destroyingArgs)
                    throws DistcompException {
        super(activationID, marshalledArgs,
                JobManagerService.JMCONFIG);

        // The registrar is built before init because createJobManagerProxy adds each proxy to it
        // during init. registerProxies then publishes them only after init has created them all.
        LookupLocator[] locators = ((PersistentJobManagerConfiguration) getPersistentConfiguration()).getLookupLocators();
        fServiceRegistrar = new ServiceRegistrar(locators, destroyingArgs);
        
        init();

        try {
            fServiceRegistrar.registerProxies();
        } catch (final ServiceStarterException e) {
            throw new DistcompException(e);
        }
    }

    /**
     * Steps run in dependency order, and any checked failure is rethrown as DistcompException,
     * which aborts construction. Moving a step can break later ones. Examples: proxies need the
     * authorisation module, access objects need the registered proxies, and the SPF service needs
     * the access objects and the service ID.
     */
    private void init() throws DistcompException {

        // The peer session has to start before the export managers, because with duplex peer RMI
        // the PeerRmi export manager takes its exporter factory from that session.
        final boolean shouldStartPeerSession = shouldStartPeerSession();
        if (shouldStartPeerSession) {
            try {
                initPeerSession();
            } catch (AbstractPeerAcceptor.InitializeServerSocketChannelException e) {
                throw new DistcompException(e);
            }
        }

        initExportManagers();

        // Do this early for the moment...
        try {
            initSecurity();
        } catch (CryptoException e) {
            throw new DistcompException(e);
        }

        // Sizing example: 800 MB heap with 18 callers and 2 dispatcher threads.
        // fMaxNumberOfCallers becomes 20. maxBytesForTransfer is 800 / 4 = 200 MB, and
        // fMaxTransferInMemory is 200 / 20 = 10 MB per caller.
        int taskThreads = getPersistentConfiguration().getNumTaskDispatcherThreads();
        fMaxNumberOfCallers = getPersistentConfiguration().getMaxNumberOfCallers() + taskThreads;
        final long maxBytesForTransfer = getPersistentConfiguration().getMaxJobManagerHeapMemory() / NUM_WORK_UNITS_PER_CALLER;
        fMaxTransferInMemory = maxBytesForTransfer / fMaxNumberOfCallers;
        fMinTransferUsingDataStore = fMaxTransferInMemory;
        final long inMemoryLimit = getPersistentConfiguration().getInMemoryTaskDispatchDataLimitBytes();
        // Continuing the example, a configured dispatch limit of 4 MB gives
        // fMaxTaskDispatchDataNumBytes = min(4 MB, 10 MB) = 4 MB.
        fMaxTaskDispatchDataNumBytes = Math.min(inMemoryLimit, fMinTransferUsingDataStore);

        fBufferFactory = new FixedTargetSizeLargeDataBufferFactory(maxBytesForTransfer);
        fInMemoryLargeDataLimitBytes = getPersistentConfiguration().getInMemoryLargeDataLimitBytes();

        try {
            // initStorage creates fWorkUnitInitializer, which both decorateDatabaseStorage and
            // initSecurity(StorageFactory) write to, so it must run first.
            initStorage(createStorageFactory());
        } catch (StorageInitException e) {
            throw new DistcompException(e);
        }

        try {
            initPermissionStoreAndChecker();
            // Builds the authorisation module that createProxy reads, so this must come before
            // createJobManagerProxies.
            initSecurity(fStorageFactory);
        } catch (StorageInitException e) {
            throw new DistcompException(e);
        } catch (CryptoException e) {
            throw new DistcompException(e);
        }
        try {
            // Exports the service through each export manager and registers one proxy per manager.
            // initAccessObjects later attaches access proxies to those registered proxies.
            createJobManagerProxies();
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        }

        // puts the timeout checker into the statics of the workunit timeoutchecker class ;(
        WorkUnitTimeoutChecker.init(fStorage);

        JobManagerConfiguration config = getPersistentConfiguration();
        fServiceID = PersistentServiceID.createPersistentServiceID(config, ServiceCompatibilityType.SPFSERVICENAME);
        if (config.getSaveJobHistory()) {
            // With history enabled, the directory is <job history dir>/<service name>_<create
            // timestamp>. It is created up front, and an IOException aborts startup.
            final File jobHistoryDir = new File(config.getJobHistoryDirectory(), getName() + "_" + fServiceID.getCreateTimestamp());
            try {
                Files.createDirectories(jobHistoryDir.toPath());
            } catch (IOException e) {
                throw new DistcompException(e);
            }
            fJobHistory = new JobHistory(jobHistoryDir,
                                         config.getJobHistoryFilePattern(),
                                         config.getJobHistoryMaxFileSizeBytes(),
                                         config.getJobHistoryMaxNumFiles());
        } else {
            fJobHistory = null;
        }

        final int numTaskDispatcherThreads = getPersistentConfiguration().getNumTaskDispatcherThreads();
        long workerRenewalIntervalMillis = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
        long workerTimeoutIntervalMillis = getPersistentConfiguration().getWorkerTimeoutIntervalMillis();
        final boolean allowResizing = getPersistentConfiguration().allowResizing();
        final ResourceSelector selector = createResourceSelector(getPersistentConfiguration().getSchedulingAlgorithm());
        // Collects the dispatcher thread count, worker renewal and timeout intervals and the
        // scheduling algorithm for the core job manager. An unknown algorithm name has already
        // thrown in createResourceSelector.
        final JobManagerConfig coreConfig = new JobManagerConfig(numTaskDispatcherThreads, workerRenewalIntervalMillis,
            workerTimeoutIntervalMillis, selector);
        if (allowResizing) {
            final Capacity maxCapacity = parseCapacity(getPersistentConfiguration().getMaxCapacity());
            fPoolResizer = createPoolResizer(getPersistentConfiguration());
            // The configuration stores the period in seconds, so 30 becomes 30000 ms.
            final long resizePeriodMillis = getPersistentConfiguration().getResizePeriodSecs() * 1000L;
            fResizablePool = ResizablePool.createAndStart(maxCapacity, fPoolResizer, resizePeriodMillis);

            //add resizable pool to listener list
            fOnShutdownListeners.add(new Runnable() {
                public void run() {
                    fResizablePool.shutdown();
                }
            });

            // The pool's shutdown listener was queued before the job manager's, so on shutdown the
            // pool stops first.
            fJobManager = CoreJobManager.create(coreConfig, fResizablePool);
        } else {
            fPoolResizer = null;
            fResizablePool = null;
            fJobManager = CoreJobManager.create(coreConfig);
        }

        //add job manager to listener list
        fOnShutdownListeners.add(new Runnable() {
            public void run() {
                fJobManager.shutdown();
            }
        });

        try {
            // Runs after createJobManagerProxies, whose registered proxies receive the access
            // proxies. The initializer is then given this service, the session store and the
            // dispatcher the core job manager created.
            initAccessObjects();
            fWorkUnitInitializer.setWorkUnitJobManager(this);
            fWorkUnitInitializer.setClientSessionStore(fClientSessionStore);
            fWorkUnitInitializer.setTaskDispatcher(fJobManager.getTaskDispatcher());
            initActivityNotifier();
            List<Job> resubmittableJobs;
            // Reads all queued and running jobs, which also resets fPriority to their highest
            // priority.
            resubmittableJobs = loadJobsToResubmit();
            final int waitOnNumWorkers = getPersistentConfiguration().getWaitOnNumWorkers();
            // A positive configured count is waited for with no time limit (Long.MAX_VALUE).
            // Otherwise the target is the largest minimum worker count among stored active jobs,
            // and the wait gives up after DEFAULT_WAIT_ON_WORKERS_PERIOD_MILLIS.
            if (waitOnNumWorkers > 0) {
                initWaitOnWorkersHandler(resubmittableJobs, waitOnNumWorkers, Long.MAX_VALUE);
            } else {
                initWaitOnWorkersHandler(resubmittableJobs, getMinNumWorkersForActiveJobs(), DEFAULT_WAIT_ON_WORKERS_PERIOD_MILLIS);
            }

        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        } catch (MJSException e) {
            throw new DistcompException(e);
        }

        // Pass the maxTransferSize (for large in-memory transfers) into the CWO handler
        initCWOHandler((int) fMaxTransferInMemory, numTaskDispatcherThreads);

        // Last step. The SPF service needs fJobAccess, fTaskAccess, the session store and
        // fServiceID, all created above.
        createSPFService();

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Started JM");
    }

    /**
     * Create the correct SPF connect endpoint for an SPF job manager service
     * based on secure communications and TLS client authentication settings.
     */
    private static ConnectEndpoint createWorkerConnectEndpoint(
            final String hostname,
            final int port,
            final boolean secureCommunication,
            final boolean tlsClientAuthentication) {
        // Three cases. Without secure communication the endpoint is plain. With it, the shared
        // secret builds a mutual-TLS endpoint when client authentication is on, or a server-only
        // TLS endpoint otherwise.
        if (secureCommunication) {
            SharedSecret sharedSecret = SharedSecret.getInstance();
            if (tlsClientAuthentication) {
                return sharedSecret.createMutualTLSWorkerEndpoint(hostname, port);
            } else {
                return sharedSecret.createTLSWorkerEndpoint(hostname, port);
            }
        } else {
            return ConnectEndpoint.createConnectEndpoint(hostname, port);
        }
    }

    /**
     * Builds the SPF framework and service workers connect to, and registers each created piece's
     * cleanup as a shutdown listener. The ports, certificates and session ID follow the rules
     * commented below.
     */
    private void createSPFService() throws DistcompException {
        PackageInfo.LOGGER.log(DistcompLevel.CONFIG, "Starting SPF Job Manager service");
        final JobManagerConfiguration config = getPersistentConfiguration();
        // Port range example: min export port 27350 with 10 ports gives lastPort = 27350 + 10 − 1
        // = 27359, an inclusive range of exactly 10 ports.
        final int firstPort = config.getMinExportPort();
        // The number of ports reserved means that firstPort + numPorts - 1
        // is the 'last' port and should be included in the range
        final int lastPort = firstPort + config.getMaxNumPorts() - 1;
        // Client authentication is on only when client certificates are required and TLS client
        // verification is not disabled in the configuration.
        final boolean clientAuth = config.requireClientCertificate() && !config.isTLSClientVerificationDisabled();
        final SPFFramework spf;
        try {
            spf = SPFFramework.getOrCreateSPFFramework(firstPort,
                                                       lastPort,
                                                       config.getSPFBindTimeout(),
                                                       config.isUsingSecureCommunication(),
                                                       clientAuth,
                                                       new File(config.getLogDirectory(), config.getSPFLogFile()),
                                                       config.getSPFMaxLogFileSizeBytes(),
                                                       config.getSPFMaxNumLogFiles(),
                                                       config.getLogLevel());
            // Queued before the security module's and service's listeners, so the framework is
            // destroyed first when the listeners run.
            fOnShutdownListeners.add(SPFFramework::destroyFramework);
        } catch (IOException e) {
            throw new DistcompException(e);
        }
        // Workers get the port the framework actually bound within the range, which need not be
        // firstPort.
        fConnectEndpoint = createWorkerConnectEndpoint(
            getHostName(),
            spf.getBindPort(),
            config.isUsingSecureCommunication(),
            clientAuth);
        // Session ID has the form name_host_serviceID, for example "jm1_h1_<uuid>", the same
        // format createProxy uses.
        final String sessionID = createSessionID(fServiceID.getServiceID());
        final SecurityConfig securityConfig = SecurityModuleProvider.createSPFSecurityConfig(
            getSecurityDir(),
            config.getSessionLifetimeMinutes());
        final String serverCertificate;
        // A server certificate is sent only when communication is secure and client certificates
        // are not required. Otherwise it is null.
        if (!config.isUsingSecureCommunication() || config.requireClientCertificate()) {
            serverCertificate = null;
        } else {
            serverCertificate = SharedSecret.getInstance().getServerSigningCertificate();
        }
        final ServiceConfig serviceConfig = new ServiceConfig(
                spf,
                getHostName(),
                getName(),
                sessionID,
                getAdminUsername(),
                getSecurityLevel(),
                Version.RELEASE_STRING,
                Version.VERSION_NUM,
                Version.MINIMUM_COMPATIBLE_VERSION_STRING,
                23,
                config.requireClientCertificate(),
                serverCertificate);
        try {
            // Destroying the security module is queued right after it is created, before the SPF
            // service that uses it is built.
            fSecurityModule = new SecurityModule(securityConfig);
            fOnShutdownListeners.add(fSecurityModule::destroy);
            ProtobufSecurityModuleAdaptor securityAdapter = new ProtobufSecurityModuleAdaptor(fSecurityModule);
            fSPFJobManagerService = SPFJobManagerService.createService(
                new ProtobufJobManagerAdaptor(this, securityAdapter, fJobAccess),
                new ProtobufAccessAdaptor(fJobAccess, fTaskAccess, securityAdapter, fClientSessionStore),
                securityAdapter,
                serviceConfig,
                config.getSPFPublishTimeout());
            fOnShutdownListeners.add(fSPFJobManagerService::destroy);
        } catch (Throwable t) {
            // Any failure, errors included, is logged and rethrown as a ServiceStarterException
            // inside DistcompException, which aborts construction.
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to start SPF Job Manager service", t);
            throw new DistcompException(new ServiceStarterException(new mjs.SPFJobmanagerServiceServiceNotStarted(), t));
        }
    }

    /**
     * Parse a String into a Capacity object.
     *
     * The String should have 3 integers separated by colons, representing the capacity of linux,
     * windows and mac resources, in that order.
     */
    private static Capacity parseCapacity(final String s) {
        // Turns the configured max capacity string, such as "4:2:0", into a Capacity of 4 linux, 2
        // windows and 0 mac resources.
        return createCapacityFromNumbers(parseCapacityNumbers(s));
    }

    /**
     * Parse a String into three numbers representing linux, windows and mac resources
     *
     * 3 integers separated by colons, representing the number of linux, windows and mac resources, in that order.
     */
    public static int[] parseCapacityNumbers(String capacity) {
        // Split on colons, then padded or truncated to three values. "4:2" → [4,2,0]; "4::" →
        // [4,0,0], because split drops trailing empties; "::3" → [0,0,3]; "1:2:3:4" → [1,2,3]; ""
        // → [0,0,0]. Non-numeric text throws NumberFormatException.
        String[] values = Arrays.copyOf(capacity.split(":"), 3);
        return new int[] {
                parseInt(values[0]),
                parseInt(values[1]),
                parseInt(values[2]) };
    }

    private static int parseInt(final String s) {
        // A missing (null) or empty field counts as 0, which makes short or sparse strings valid.
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    @Override
    public Uuid getID() {
        // Always reports the JRMP export manager's service ID, even when PeerRmi is also present.
        return fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME).getServiceID();
    }

    public void createClientSession(final String sessionID,
                                    final ClientCallback callback) {
        // Sessions are stored by ID in fClientSessionStore, the same store the work unit
        // initializer and the SPF access adaptor hold.
        PackageInfo.LOGGER.log(Level.FINE, "Creating client session with ID: " + sessionID);
        final ClientSession session = new ClientSession(sessionID, callback);
        fClientSessionStore.addSession(session);
    }

    public void closeClientSession(final String sessionID) {
        // An unknown ID removes nothing and is ignored. Only a session actually removed is closed.
        final ClientSession session = fClientSessionStore.removeSession(sessionID);
        if (session != null) {
            session.close();
        }
    }

    private void initPeerSession() throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // A fresh pair of random UUIDs identifies this peer instance on every start.
        UUID instanceUuid = UUID.randomUUID();
        UUID privateUuid = UUID.randomUUID();
        PeerInstance peerInstance = new PeerInstance(ProtocolId.MJS, instanceUuid, privateUuid);
        SSLContext sslContext = createSharedSecretSSLContext();

        PackageInfo.LOGGER.info("Created shared secret SSLContext " + sslContext);

        // Despite its name, this flag reads requireClientCertificate. The shared secret
        // certificate is passed only when client certificates are not required, and null
        // otherwise.
        final boolean secureCommunication = getPersistentConfiguration().requireClientCertificate();
        final Certificate certificate = secureCommunication ? null : getSharedSecretCertificate();

        PackageInfo.LOGGER.info("Obtained shared secret certificate " + certificate);
        PackageInfo.LOGGER.info("DuplexPeerRmiEnabled: " + isDuplexPeerRmiEnabled());

        // Chooses the exporting session when duplex peer RMI is enabled. initExportManagers then
        // builds its PeerRmi exporter factory from that session.
        if (isDuplexPeerRmiEnabled()) {
            fJobManagerPeerSession = new JobManagerServiceExportingPeerSession(peerInstance, sslContext, certificate);
        } else {
            fJobManagerPeerSession = new JobManagerServiceNonExportingPeerSession(peerInstance, sslContext, certificate);
        }

        final String hostname = getHostName();
        final int minPort = getPeerSessionMinPort();
        final int maxPort = getPeerSessionMaxPort();
        final long joinTimeLimit = getJoinTimeLimit();
        final int receiveBufferSize = 1024;

        // Any uncaught exception in the session's threads stops the session and runs the full
        // shutdown sequence, since the job manager cannot continue without it.
        final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler(){
            public void uncaughtException(final Thread t, final Throwable e){
                PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                           "Uncaught exception thrown in JobManagerPeerSession, we cannot recover from this, shutting down job manager.",
                           e);
                fJobManagerPeerSession.stop();
                doPrepareForShutdown();

            }
        };
        // Binds within the configured peer session port range, using the proxy join time limit and
        // a 1024-byte receive buffer.
        fJobManagerPeerSession.start(hostname, minPort, maxPort, joinTimeLimit, receiveBufferSize, handler);
    }

    private boolean isDuplexPeerRmiEnabled() {
        return getPersistentConfiguration().duplexPeerRmiEnabled();
    }

    private boolean shouldStartPeerSession() {
        return getPersistentConfiguration().allServerSocketsInCluster();
    }

    private int getPeerSessionMinPort() {
        return getPersistentConfiguration().getPeerSessionMinPort();
    }

    private int getPeerSessionMaxPort() {
        return getPersistentConfiguration().getPeerSessionMaxPort();
    }

    private long getJoinTimeLimit() {
        return getPersistentConfiguration().getJobManagerProxyJoinTimeLimit();
    }

    @Override
    public void prepareForShutdown()
            throws TransferableMJSException {
        try {
            // Wraps the shutdown so remote callers receive any failure as
            // TransferableMJSException.
            doPrepareForShutdown();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private void doPrepareForShutdown() {
        // Order: drain CWO streams (up to 10 s), stop the activity notifier, close storage, close
        // the authorisation module, then run shutdown listeners. An interrupt while draining is
        // logged and re-asserted, and the later steps still run.
        try {
            fCWOStreamHandler.shutdown(SHUTDOWN_TIMEOUT_MILLIS);
        } catch (final InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupted while waiting for CWO streams to finish", e);
            Thread.currentThread().interrupt();
        }
        fActivityNotificationRunner.shutdownNow();
        closeStorage();
        try {
            fAuthorisationModule.close();
        } catch (final Exception e) {
            // Try not to worry too much, log the shutdown
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close authorisation module", e);
        }

        // Listeners run in the order they were added: resizable pool (if any), core job manager,
        // SPF framework, security module, SPF service. An exception from one stops the rest.
        for (final Runnable listener : fOnShutdownListeners) {
            listener.run();
        }
    }

    private void closeStorage() {
        // Each close is tried on its own, so a failure to close the database still lets the
        // appendable data storage close.
        try {
            fStorage.close();
        } catch (final Exception e) {
            // Try not to worry too much, log the shutdown
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to shutdown database", e);
        }

        try {
            fAppendableLargeDataStorage.close();
        } catch (final Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close appendable data storage", e);
        }
    }

    @Override
    public void setClusterLogLevel(int logLevel, CredentialProviderLocal authoriser) throws TransferableMJSException {
        try {
            // Only the admin user may change the cluster log level. The credential check comes
            // before any change.
            checkCredentialsAdminOnly(authoriser);
            doSetClusterLogLevel(logLevel);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Sets the level on this service, on the SPF framework if one exists, then on every registered
     * worker in name order, whatever the worker's state. The first RemoteException stops the loop
     * and is rethrown, leaving later workers at their old level.
     */
    void doSetClusterLogLevel(int logLevel) throws MJSException {
        setLogLevel(logLevel);

        SPFFramework spf = SPFFramework.getSPFFramework();
        if (spf != null) {
            spf.setLogLevel(logLevel);
        }

        // Set the log level on all workers regardless of their state
        for (MJSWorker worker : getAllWorkersOrderedByName()) {
            try {
                worker.getWorkerProxy().setLogLevel(logLevel);
            } catch (RemoteException e) {
                throw TransferableMJSException.createException(e);
            }
        }
    }

    @Override
    public String getClusterLogSpec() {
        // Returns the last spec stored by doSetClusterLogSpec, which is null until one is set.
        return fLogSpec;
    }

    @Override
    public void setClusterLogSpec(String logSpec, CredentialProviderLocal authoriser) throws TransferableMJSException {
        try {
            checkCredentialsAdminOnly(authoriser);
            doSetClusterLogSpec(logSpec);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /* Set the cluster log spec.
     */
    void doSetClusterLogSpec(String logSpec) throws MJSException {
        // TODO should we check that logSpec is valid?
        fLogSpec = logSpec;

        // fLogSpec is updated before anything is pushed, so it holds the new value even if a
        // worker call fails. A null or empty spec makes SPF fall back to the current log level,
        // while workers receive the value unchanged.
        try {
            SPFFramework spf = SPFFramework.getSPFFramework();
            if (spf != null) {
                if (logSpec != null && !logSpec.isEmpty()) {
                    spf.setLogSpec(logSpec);
                } else {
                    // We have to reset the log level for SPF otherwise a previously set spec will remain active
                    spf.setLogLevel(getLogLevel());
                }
            }

            // Set the log spec on all workers regardless of their state
            for (MJSWorker worker : getAllWorkersOrderedByName()) {
                try {
                    worker.getWorkerProxy().setLogSpec(logSpec);
                } catch (RemoteException e) {
                    throw TransferableMJSException.createException(e);
                }
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public synchronized void getClusterLogs(final OutputStream out, final CredentialProviderLocal authoriser)
            throws TransferableMJSException {
        // Synchronized, as is doGetClusterLogs, so one collection runs at a time per service.
        try {
            checkCredentialsAdminOnly(authoriser);
            doGetClusterLogs(out);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    public StreamSerializable getClusterLogs(final CredentialProviderLocal authoriser) throws TransferableMJSException {
        try {
            checkCredentialsAdminOnly(authoriser);
            // The admin check happens now, but the logs are gathered only when the returned object
            // writes to a stream. An interrupt is turned into InterruptedIOException so it can
            // leave through the stream-writing call.
            return out -> {
                try {
                    doGetClusterLogs(out);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("Interrupted while reading cluster logs: " + e);
                }
            };
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /* Zip the logs of the head node and of every worker host in parallel, then copy all
     * the entries into a single zip written to the given stream.
     */
    private synchronized void doGetClusterLogs(final OutputStream out) throws IOException, InterruptedException {
        // Writers are keyed by host name. The head node's directory writer goes in first, and
        // computeIfAbsent adds one worker writer per other host. A worker on a host whose name
        // equals the head node's name reuses the existing entry.
        final Map<String, ZipEntryWriter> writers = new HashMap<>();
        writers.put(getHostName(), new DirectoryZipEntryWriter(listLogs(), getHostName() + HEADNODE_ZIPPED_LOGS_SUFFIX));
        for (MJSWorker worker : getAllWorkersOrderedByName()) {
            final WorkerProxy workerProxy = worker.getWorkerProxy();
            final String hostName = workerProxy.getHostName();
            // Only one writer per host, it collects the logs of all workers on that host
            writers.computeIfAbsent(hostName, host -> new WorkerLogsZipEntryWriter(workerProxy,
                    getExporterFactory(), hostName + ZIPPED_LOGS_SUFFIX));
        }
        // Uses an executor named getClusterLogs with GET_CLUSTER_LOGS_MAX_NUM_THREADS (64) as its
        // thread argument, so many hosts are zipped at the same time.
        final ExecutorService executor = ConcurrencyUtil.createScheduledExecutor("getClusterLogs", GET_CLUSTER_LOGS_MAX_NUM_THREADS);
        final CompletionService<File> completionService = new ExecutorCompletionService<>(executor);
        final Path tempDir = Files.createTempDirectory(getName() + "-logs");
        // The caller's stream is wrapped in a 1 MiB buffer. It is finished and flushed but never
        // closed here, so the caller keeps ownership of it.
        final ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(out, GET_CLUSTER_LOGS_BUFFER_SIZE));
        try {
            writers.forEach((host, writer) -> {
                final File zipFile = new File(tempDir.toString(), host + ZIPPED_LOGS_SUFFIX);
                // Each host is zipped into its own temp file named after the host key. The
                // completion service hands the files back as they finish.
                completionService.submit(() -> zipFiles(writer, zipFile));
            });
            // Stops new submissions while already submitted tasks keep running.
            executor.shutdown();
            final byte[] buffer = new byte[GET_CLUSTER_LOGS_BUFFER_SIZE];
            // Takes exactly one result per writer, in completion order rather than host order, so
            // the combined zip's entry order can vary between calls.
            for (int i = 0; i < writers.size(); i++) {
                writeNextZipFileAndDeleteQuietly(completionService, zipOut, buffer);
            }
        } finally {
            // Always removes the temp directory and finishes the combined zip, including after an
            // interrupt.
            FileUtils.deleteQuietly(tempDir.toFile());
            zipOut.finish();
            zipOut.flush();
        }
    }

    /**
     * Writes one host's entries into the given file and returns it. On IOException the partial
     * file is deleted and the exception rethrown, which the completion service reports as
     * ExecutionException.
     */
    private static File zipFiles(final ZipEntryWriter writer, final File file) throws IOException {
        try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file), GET_CLUSTER_LOGS_BUFFER_SIZE))) {
            writer.writeEntry(zipOut);
            return file;
        } catch (IOException e) {
            FileUtils.deleteQuietly(file);
            throw e;
        }
    }

    private static void writeNextZipFileAndDeleteQuietly(final CompletionService<File> completionService,
                                                         final ZipOutputStream zipOut,
                                                         final byte[] buffer) throws InterruptedException {
        final File file;
        try {
            // A host whose zip task failed is logged and skipped. Its file was already deleted by
            // zipFiles, and the remaining hosts are still copied.
            file = completionService.take().get();
        } catch (ExecutionException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to retrieve zip file for a node", e);
            return;
        }
        // Copies every entry of the host's zip into the combined zip through the shared 1 MiB
        // buffer. An IOException, such as a duplicate entry name, is logged and the remaining
        // entries of that host are skipped.
        try (ZipFile zipFile = new ZipFile(file)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                zipOut.putNextEntry(entry);
                IOUtils.copyLarge(zipFile.getInputStream(entry), zipOut, buffer);
                zipOut.closeEntry();
            }
        } catch (IOException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to write zip file '" + file + "'", e);
        } finally {
            // The per-host temp file is deleted whether or not copying succeeded.
            FileUtils.deleteQuietly(file);
        }
    }
    
    private void checkCredentials(final String username, final CredentialProviderLocal credentials) throws CredentialStorageException, AuthorisationFailedException {
        final List <Uuid> emptyList = new LinkedList <>();
        UserIdentity identity = new UserIdentity(username);
        // Checks the user against the authorisation module with an empty work unit ID list. This
        // is the check the job creation methods use.
        getAuthorisationModule().checkCredentials(identity, emptyList, credentials);
    }

    @Override
    public void updateStorageCredentials(final UserIdentity user, final CredentialProviderLocal authorizer) throws TransferableMJSException {
        try {
            try {
                // Fetches the user's credentials through the transfer crypto module and hands them
                // to storage. A missing-credentials failure is logged here before being wrapped
                // for the caller.
                final UserCredentials credentials = (UserCredentials) authorizer.getCredentials(user, getTransferCryptoModule());
                fStorage.updateCredentials(credentials);
            } catch (NoCredentialsException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to get credentials from credential provider in updateStorageCredentials", e);
                throw e;
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    } 

    @Override
    public void changeStorage(StorageFactory storageFactory) throws TransferableMJSException {
        try {
            // Sequence: close current storage, swap in a new database storage, swap in a new
            // appendable storage, rebuild security against the new factory, then resubmit active
            // jobs. Each failure becomes FailedToChangeStorageException, and steps already done
            // are not undone.
            PackageInfo.LOGGER.log(Level.INFO, "Changing storage using storage factory provided: " + storageFactory);
            // Shut down current storage.
            closeStorage();

            // Replace storage with new storage.
            try {
                // The new storage gets the same logging, initializer and cache layers as at
                // startup. It reuses the existing work unit initializer so jobs read later are set
                // up the same way.
                DatabaseStorage swappedDatabaseStorage = decorateDatabaseStorage(storageFactory.createDatabaseStorage());
                fStorage.swapStorage(swappedDatabaseStorage);
            } catch (StorageInitException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to change database storage.", e);
                throw new FailedToChangeStorageException(e);
            }

            try {
                fAppendableLargeDataStorage.swapStorage(storageFactory.createAppendableLargeDataStorage());
            } catch (StorageInitException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to change appendable data storage.", e);
                throw new FailedToChangeStorageException(e);
            }

            try {
                // Replaces both crypto modules and the authorisation module based on the new
                // factory's encryption support.
                initSecurity(storageFactory);
            } catch (StorageInitException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to change database storage.", e);
                throw new FailedToChangeStorageException(e);
            }

            // Need to "resubmit" jobs wich had been either queued or running.
            // Running jobs will go to the queue. Jobs in the queue will just remain in place. 
            for (final Job job : loadJobsToResubmit()) {
                // Loading the jobs also resets fPriority to the highest priority found in the new
                // storage, or to 0 if it holds no active jobs.
                job.resubmit();
            }

            PackageInfo.LOGGER.log(Level.INFO, "Successfully replaced JM storage.");
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private static class FailedToChangeStorageException extends JobManagerException {
        private FailedToChangeStorageException(Throwable e) {
            // Carries the localized failed-to-change-storage message with the underlying storage
            // error as its cause.
            super(new mjs.FailedToChangeStorage(), e);
        }
    }

    public void getClusterProperties(final List <PropertyGet<?, ? super JobManagerService>> getList) throws TransferableMJSException {
        try {
            // No credential check is made. Each getter is applied to this service in list order,
            // and the first failure stops the rest.
            for (final PropertyGet<?, ? super JobManagerService> getter : getList) {
                getter.apply(this);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
        
    }

    public void setClusterProperties(final List <PropertySet<?, ? super JobManagerService>> setList, final CredentialProviderLocal authorizer) throws TransferableMJSException {
        try {
            // The admin check runs only if at least one setter has ADMIN access level. Setters
            // then apply in order, and one that fails leaves the earlier ones applied.
            if (setList.stream().map(PropertySet::getAccessLevel).anyMatch(level -> level.equals(PropertyAccessLevel.ADMIN))) {
                checkCredentialsAdminOnly(authorizer);
            }
            for (final PropertySet<?, ? super JobManagerService> setter : setList) {
                setter.apply(this);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public boolean isBusy() {
        return fJobManager.isBusy();
    }

    @Override
    public void submit(SchedulingUnit schedulingUnit) {
        fJobManager.submit(schedulingUnit);
    }

    @Override
    public void submitAll(Collection <? extends SchedulingUnit> units) {
        fJobManager.submitAll(units);
    }

    @Override
    public void checkCredentialsUserOnly(final UserIdentity user,
                                         final CredentialProviderLocal authoriser)
            throws TransferableMJSException {
        try {
            AuthorisationModule authorisationModule = getAuthorisationModule();
            // Checks only that the credentials belong to the given user. No admin rights or work
            // unit IDs are involved.
            authorisationModule.checkCredentialsUserOnly(user, authoriser);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public boolean isResizable() {
        // True only when init built both the resizer and the resizable pool.
        return fPoolResizer != null && fResizablePool != null;
    }

    @Override
    public int[] getMaxCapacity() throws TransferableMJSException {
        try {
            // Returned as [linux, windows, mac], for example [4, 2, 0].
            return convertCapacityToNumbers(fJobManager.viewPoolContents().getMaxCapacity());
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    @Deprecated
    public int getMaxNumWorkers() throws TransferableMJSException {
        int sum = 0;
        // Totals the three counts, so a max capacity of [4, 2, 1] gives 7.
        for (int n : getMaxCapacity()) {
            sum += n;
        }
        return sum;
    }

    @Override
    public void setMaxCapacity(final int[] maxCapacity) throws TransferableMJSException {
        try {
            // We should tolerate missing nums, within reason
            final Capacity capacity = convertNumbersToCapacity(maxCapacity);
            // The new capacity is saved to the configuration even when resizing is disabled, but
            // only applied to a running pool when resizing is enabled. A save failure is only
            // logged.
            updatePersistentConfigurationMaxCapacity(capacity);
            if (isResizable()) {
                fResizablePool.setMaxCapacity(capacity);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private void updatePersistentConfigurationMaxCapacity(final Capacity capacity) {
        try {
            // Saved as "linux:windows:mac", for example "4:2:0", which parseCapacity reads back at
            // the next start.
            getPersistentConfiguration().setMaxCapacity(convertCapacityToString(capacity));
        } catch (MJSException e) {
            Logger.log(DistcompLevel.ONE, this,
                "Failed to update MaxCapacity in persistent configuration", e);
        }
    }

    @Override
    public ResizeInfo getResizeInfo() {
        // Combines the pool's max capacity, the core job manager's desired capacity and the
        // name-sorted statuses of workers currently in the pool.
        final PoolContents contents = fJobManager.viewPoolContents();
        final int[] desiredCapacity = convertCapacityToNumbers(fJobManager.getDesiredCapacity());
        final int[] maxCapacity = convertCapacityToNumbers(contents.getMaxCapacity());
        final List<WorkerStatus> worker = getWorkerStatusesSortedByName(contents);
        return new ResizeInfo(worker, desiredCapacity, maxCapacity);
    }

    @Override
    public ClientSessionInfo getClientSessionInfo() {
        return new ClientSessionInfo(fClientSessionStore.listSessions());
    }

    private static String convertCapacityToString(Capacity capacity) {
        // [4, 2, 0] becomes "4:2:0".
        return Arrays.stream(convertCapacityToNumbers(capacity))
                .mapToObj(Integer::toString)
                .collect(Collectors.joining(":"));
    }

    private static Capacity convertNumbersToCapacity(int[] maxCapacity) {
        // Pads with zeros or truncates to three values, so [5] means 5 linux and no windows or
        // mac, and extra values beyond three are ignored.
        final int[] capacity = Arrays.copyOf(maxCapacity, 3);
        return new Capacity(capacity[0], OperatingSystem.LINUX)
                .plus(new Capacity(capacity[1], OperatingSystem.WINDOWS))
                .plus(new Capacity(capacity[2], OperatingSystem.MAC));
    }

    private static int[] convertCapacityToNumbers(Capacity c) {
        // Index order is linux, windows, mac, matching convertNumbersToCapacity and
        // parseCapacityNumbers.
        return new int[] {
            c.getNumResources(OperatingSystem.LINUX),
            c.getNumResources(OperatingSystem.WINDOWS),
            c.getNumResources(OperatingSystem.MAC)
        };
    }

    private static Capacity createCapacityFromNumbers(int[] a) {
        // Same padding rule as convertNumbersToCapacity: a short array gets zeros for the missing
        // operating systems.
        final int[] capacity = Arrays.copyOf(a, 3);
        return new Capacity(capacity[0], OperatingSystem.LINUX)
                .plus(new Capacity(capacity[1], OperatingSystem.WINDOWS))
                .plus(new Capacity(capacity[2], OperatingSystem.MAC));
    }

    private List<WorkerStatus> getWorkerStatusesSortedByName(PoolContents contents) {
        List<WorkerStatus> statuses = new ArrayList<>();
        for (final Resource r : contents.getResources()) {
            // Every pool resource is cast to Worker. Resources without an MJSWorker entry, for
            // example one already replaced by a newer registration, are left out.
            MJSWorker mjsWorker = getMJSWorker((Worker)r);
            if (mjsWorker != null) {
                statuses.add(WorkerStatus.create(mjsWorker));
            }
        }
        // Sorted with case-sensitive String.compareTo, unlike the case-insensitive comparators
        // used for worker lists elsewhere in this class.
        Collections.sort(statuses, new Comparator<WorkerStatus>() {
            public int compare(WorkerStatus lhs, WorkerStatus rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return statuses;
    }

    /**
     * Checks that the credentials of the current operation belong to the admin user
     * @param authoriser The credentials to check
     * @throws AuthorisationFailedException if the credentials do not have admin permissions
     */
    private void checkCredentialsAdminOnly(final CredentialProviderLocal authoriser)
        throws AuthorisationFailedException, CredentialStorageException {
        // Delegates to the current authorisation module, which changeStorage may have replaced
        // since startup.
        final AuthorisationModule authorisationModule = getAuthorisationModule();
        authorisationModule.checkCredentialsAdminOnly(authoriser);
    }


    @Override
    @Deprecated
    public boolean userExists(final UserIdentity user) throws TransferableMJSException {
        try {
            final AuthorisationModule authorisationModule = getAuthorisationModule();
            // The deprecated form asks whether the user exists and is valid. userExists2 below
            // asks only whether the user exists.
            return authorisationModule.userExistsAndIsValid(user);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public boolean userExists2(final UserIdentity user) throws TransferableMJSException {
        try {
            final AuthorisationModule authorisationModule = getAuthorisationModule();
            return authorisationModule.userExists(user);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    public boolean allServerSocketsInCluster() {
        // Same setting that decides whether init starts a peer session.
        return getPersistentConfiguration().allServerSocketsInCluster();
    }

    @Override
    public void addNewUser(final UserIdentity user, final CredentialProviderLocal authoriser) throws TransferableMJSException {
        try {
            final AuthorisationModule authorisationModule = getAuthorisationModule();
            // The authorisation module decides whether the authoriser may add this user.
            authorisationModule.addNewUser(user, authoriser);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Add an admin user to the authorisation module.
     * @param authoriser 
     * @throws TransferableMJSException
     */
    @Override
    public void addAdminUser(CredentialProviderLocal authoriser) throws TransferableMJSException {
        try {
            // The admin identity comes from the configured admin user name, not from the caller.
            getAuthorisationModule().addAdminUser(doGetAdminUserIdentity(), authoriser);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public void changeCredentialsOfExistingUser(final UserIdentity user, final CredentialProviderLocal newCredentials, final CredentialProviderLocal authoriser) throws TransferableMJSException {
        try {
            getAuthorisationModule().changeCredentialsOfExistingUser(user, newCredentials, authoriser);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    // RegistrationAuthority
    @Override
    public void authoriseRegistration(final WorkerProxy worker) throws RegistrationAuthority.RegistrationFailedException {

        // Checks run in order: supported releases, exact security level match, then trust (only
        // when the level runs jobs as the user). The release check records the reference set on
        // its first success.
        final Set<String> workerSupportedReleases = worker.getWorkerProperties().getSupportedReleases();
        if (!addOrCheckSupportedReleases(workerSupportedReleases)) {
            throw new MisMatchedSupportedReleasesException(worker.getName(), getSupportedReleases(), workerSupportedReleases);
        }

        final int workerSecurityLevel = worker.getSecurityLevel();
        final int jmSecurityLevel = getSecurityLevel();
        if (jmSecurityLevel != workerSecurityLevel) {
            throw new MisMatchedSecurityLevelException(worker.getName(), workerSecurityLevel, jmSecurityLevel);
        }

        // Workers must be trusted only at security levels that run jobs as the submitting user. At
        // other levels an untrusted worker is accepted.
        final boolean needToRun = SecurityModuleProvider.isRunAsUser(jmSecurityLevel);
        final boolean isTrustedWorker = getTrustModule().isTrusted(worker);
        if (needToRun && !(isTrustedWorker)) {
            throw new WorkerNotTrustedException(worker.getName());
        }

        // A worker passing every check is granted all client permissions.
        fPermissionStore.addPermission(worker, ClientPermission.ALL_PERMISSIONS);
    }

    private static final class WorkerNotTrustedException extends RegistrationAuthority.FatalRegistrationFailedException {
        private static final long serialVersionUID = 1L;

        WorkerNotTrustedException(final String workerName) {
            super(new mjs.WorkerNotTrusted(workerName));
        }
    }

    private static final class MisMatchedSecurityLevelException extends RegistrationAuthority.FatalRegistrationFailedException {
        private static final long serialVersionUID = 1L;

        MisMatchedSecurityLevelException(final String workerName, final int securityLevel, final int jmSecurityLevel) {
            // The message receives the job manager's level before the worker's, the reverse of
            // this constructor's parameter order.
            super(new mjs.MisMatchedSecurityLevel(workerName, Integer.toString(jmSecurityLevel), Integer.toString(securityLevel)));
        }
    }

    private static final class MisMatchedSupportedReleasesException extends RegistrationAuthority.FatalRegistrationFailedException {
        private static final long serialVersionUID = 1L;

        MisMatchedSupportedReleasesException(final String workerName, final Set<String> serviceSupportedReleases, final Set<String> workerSupportedReleases) {
            super(new mjs.MisMatchedSupportedReleases(workerName, StringUtils.convertStringSetToString(serviceSupportedReleases, ", "), StringUtils.convertStringSetToString(workerSupportedReleases, ", ")));
        }
    }

    /**
     * Check that the supported releases supplied match the already known set of supported releases.
     * The first set of supported releases to be added will be treated as the reference set for the rest of the session,
     * and all supported releases MUST contain the current release.
     *
     * @param supportReleases the release set to add
     * @return true if the supplied release set was added, or if it matches the already known set. False if it does not match.
     */
    private boolean addOrCheckSupportedReleases(final Set<String> supportReleases) {

        // Merges the worker's releases with the current one. With current release R, a first
        // worker reporting {A} fixes the reference set {A,R}. Later workers reporting {A} or {A,R}
        // match it, while one reporting {B} gives {B,R} and is rejected.
        final Set<String> mergedSet = new ConcurrentSkipListSet<>(supportReleases);
        mergedSet.addAll(CURRENT_RELEASE_SET);

        // The first registration to arrive wins atomically. Concurrent first registrations cannot
        // both set the reference, and losers are compared against the winner's set.
        if (fSupportedReleases.compareAndSet(null, mergedSet)) {
            return true;
        } else {
            return fSupportedReleases.get().equals(mergedSet);
        }
    }

    /**
     * Get the set of releases supported by the cluster.
     *
     * @return the set of supported releases.
     */
    public Set<String> getSupportedReleases() {
        final Set<String> supportedReleases = fSupportedReleases.get();
        // Before any worker has registered, the cluster is taken to support only the release this
        // process runs.
        return supportedReleases == null ? CURRENT_RELEASE_SET : supportedReleases;
    }

    String [] getSupportedReleasesArray() {
        return getSupportedReleases().stream().toArray(String[]::new);
    }

    private boolean isReleaseSupported(final String release) {
        return getSupportedReleases().contains(release);
    }

    private ServerSocketAcceptInfo createWorkerAcceptInfo() {
        final int minPort = getPersistentConfiguration().getWorkerMatlabPoolMinPort();
        final int maxPort = getPersistentConfiguration().getWorkerMatlabPoolMaxPort();
        // Uses the worker pool port range from the configuration. The remaining arguments are
        // passed as they stand.
        return ServerSocketAcceptInfo.createTemplate(DirectCommunicationGroup.class, minPort, maxPort, 60000L, 10);
    }

    private String createSessionID(Uuid serviceID) {
        // Example: name "jm1", host "h1" and service ID "<uuid>" give "jm1_h1_<uuid>".
        return getName() + '_' + getHostName() + '_' + serviceID.toString();
    }

    private JobManagerProxy createProxy(final JobManagerRemote remoteInterface, final Uuid serviceID) throws ProxyCreationException {
        try {
            final String sessionID = createSessionID(serviceID);
            // Peer session connection details are only available when a peer session was started
            ServerSocketConnectInfo connectInfo = null;
            ServerSocketAcceptInfo acceptInfo = null;
            // Peer connect and accept details are filled in only when init started a peer session;
            // otherwise both are null.
            if (fJobManagerPeerSession != null) {
                connectInfo = fJobManagerPeerSession.getConnectInfo();
                acceptInfo = createWorkerAcceptInfo();
            }
            // Captures the transfer threshold, host addresses, lookup URL, remote authorisation
            // module, security and licensing settings, and the MPI option at creation time. Later
            // configuration changes do not reach proxies already handed out.
            return new JobManagerProxy(remoteInterface, serviceID,
                    fMinTransferUsingDataStore, getAllHostAddresses(), getHostName(), getName(),
                    getMatlabRoot(), doGetLookupURL(), sessionID, getAuthorisationModule().getRemoteAuthorisationModule(),
                    getSecurityLevel(), connectInfo, acceptInfo,
                    getPersistentConfiguration().requireWebLicensing(), getComputerMLType(),
                    workerProxiesPoolConnections(), getPersistentConfiguration().requireClientCertificate(), doGetMpiOption());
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
        //JRMP layer
        ServiceExporterFactory jrmpExporterFactory = ServiceExporterFactory.createExporterFactory(fServiceConfig);
        JobManagerExportManager jrmpExportManager = JobManagerExportManager.createJrmpExportManager(jrmpExporterFactory, getActivationID(), fServiceConfig);
        fExportManagers.put(ServiceCompatibilityType.JRMPSERVICENAME, jrmpExportManager);
        // The non-trusting exporter factory wraps the JRMP factory. getNeedToEncrypt reports
        // whether it is secure.
        setNonTrustingExporterFactory(ServiceExporterFactory.createNonTrustingExporterFactory(fServiceConfig, jrmpExporterFactory));

        // With duplex, JRMP serves only the JRMP-only versions, and PeerRmi serves the
        // duplex-capable ones and becomes the default exporter factory.
        if (isDuplexPeerRmiEnabled()) {
            //PeerRmi layer
            JobManagerExportManager peerRmiExportManager = JobManagerExportManager.createPeerRmiExportManager(fJobManagerPeerSession.createExporterFactory(), fServiceConfig);
            fExportManagers.put(ServiceCompatibilityType.PEERRMISERVICENAME, peerRmiExportManager);

            //register supported versions and obtain exporterfactory
            jrmpExportManager.registerSupportedVersions(Version.getJrmpOnlyVersions());
            peerRmiExportManager.registerSupportedVersions(Version.getDuplexPeerRmiCapableVersions());
            fExporterFactory = peerRmiExportManager.getExporterFactoryProvider().getExporterFactory();
        } else {
            //register supported versions and obtain exporterfactory
            jrmpExportManager.registerSupportedVersions(ArrayUtils.addAll(Version.getJrmpOnlyVersions(), Version.getDuplexPeerRmiCapableVersions()));
            // Without duplex, JRMP alone serves both version groups and supplies the default
            // exporter factory.
            fExporterFactory = jrmpExportManager.getExporterFactoryProvider().getExporterFactory();
        }
    }

    /**
     * Create a JobManagerProxy using the supplied export manager.
     */
    private void createJobManagerProxy(ExportManager<JobManagerProxy, JobManager> exportManager)
        throws NetworkConfigException, ServiceExportException, ProxyCreationException {

        // Exports this service through the manager, builds a proxy around the resulting stub and
        // registers that proxy with the manager.
        exportManager.export(this);
        final JobManagerProxy jmp = createProxy((JobManagerRemote) exportManager.getStub(),exportManager.getServiceID());
        exportManager.registerProxy(jmp);
        // Overwritten for each manager, so the field ends up holding the proxy of the last manager
        // in EnumMap order.
        fJobManagerProxy = jmp;
        List<Entry> attrList = new ArrayList<>();
        final Name serviceName = new Name(getName());
        attrList.add(serviceName);

        // Adds a Release attribute per supported version and maps that version to this proxy. A
        // version served by two managers would keep the later proxy.
        for (int ver : exportManager.getSupportedVersions()) {
            attrList.add(new Release(ver));
            fJobManagerProxies.put(ver, jmp);
        }

        Entry[] attrs = attrList.toArray(new Entry[attrList.size()]);

        // Only the activation constructors create a registrar, so only they publish proxies to
        // lookup services.
        if (fServiceRegistrar != null) {
            fServiceRegistrar.addServiceProxy(jmp, attrs);
        }
    }

    /**
     * Create the job manager proxies, one per export manager.
     */
    private void createJobManagerProxies()
        throws ProxyCreationException, NetworkConfigException, ServiceExportException {

        for (JobManagerExportManager jobManagerExportManager : fExportManagers.values()) {
            createJobManagerProxy(jobManagerExportManager);
        }

        // The JRMP stub is used for the proxy accessor whatever other managers exist.
        setProxyAccessorStub(fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME).getStub());
    }

    private ResourceSelector createResourceSelector(String type) throws DistcompException {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using '" + type + "' scheduling algorithm");
        // Matching is exact and case-sensitive, so "Standard" or "load-balancing" fails startup
        // with InvalidSchedulingAlgorithmException.
        switch (type) {
            case "standard":
                return ResourceSelector.STANDARD;
            case "loadBalancing":
                return ResourceSelector.LOAD_BALANCING;
            default:
                throw new DistcompException(new InvalidSchedulingAlgorithmException(type));
        }
    }

    private static final class InvalidSchedulingAlgorithmException extends JobManagerException {
        private static final long serialVersionUID = 1L;

        private InvalidSchedulingAlgorithmException(final String invalidType) {
            super(new mjs.InvalidSchedulingAlgorithm(invalidType), null);
        }
    }

    /**
     * Instantiate an object of the MJSPoolResizer used by this MJS. 
     * 
     * @return  This MJS Service's MJSPoolResizer.
     * @throws DistcompException 
     */
    private MJSPoolResizer createPoolResizer(final JobManagerConfiguration configuration) throws DistcompException {
        try {
            // Loads the configured class by name, which must be a subclass of MJSPoolResizer with
            // a public constructor. getConstructor matches the runtime classes of the
            // configuration and of this service exactly, so a constructor declared with supertypes
            // is not found. Any failure becomes DistcompException.
            final Class<? extends MJSPoolResizer> clazz = Class.forName(configuration.getPoolResizerClass())
                                                               .asSubclass(MJSPoolResizer.class);
            final Constructor<? extends MJSPoolResizer> constructor = clazz.getConstructor(configuration.getClass(), this.getClass());
            return constructor.newInstance(configuration, this);
        } catch (final Throwable t) {
            throw new DistcompException(t);
        }
    }

    /**
     * Return whether the worker proxies should pool connections to the client
     */
    public boolean workerProxiesPoolConnections() {
        return getPersistentConfiguration().getWorkerProxiesPoolConnections();
    }

    public boolean requireClientCertificate() {
        return getPersistentConfiguration().requireClientCertificate();
    }

    @Override
    public MpiOption getMpiOption() throws TransferableMJSException {
        try {
            // Public form of doGetMpiOption, with failures wrapped for remote callers.
            return doGetMpiOption();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /* Determine the appropriate MpiOption based on the platform and worker configuration
     */
    private MpiOption doGetMpiOption() {
        // A configured MSMPI setting wins. Otherwise Windows uses MPICH2_SOCK and other platforms
        // use the default option.
        if (getPersistentConfiguration().isUsingMSMPI()) {
            return MpiOption.MSMPI;
        } else {
            return PlatformInfo.isWindows() ? MpiOption.MPICH2_SOCK : MpiOption.getDefault();
        }
    }

    @Override
    public long getMaxTaskDispatchDataNumBytes() {
        return fMaxTaskDispatchDataNumBytes;
    }

    @Override
    public WorkUnitInitializer getWorkUnitInitializer() {
        return fWorkUnitInitializer;
    }

    @Override
    public int getInMemoryLargeDataLimitBytes() {
        return fInMemoryLargeDataLimitBytes;
    }

    @Override
    public ConnectEndpoint getConnectEndpoint() {
        return fConnectEndpoint;
    }

    private static class NotEnoughWorkersMessage extends SimpleCancelMessage {
        /**
         * Cancel message that reports the requirement's minimum worker count.
         */
        private NotEnoughWorkersMessage(Requirements unschedulableRequirements) {
            super(new mjs.NotEnoughWorkers(unschedulableRequirements.getMin()));
        }
    }

    /**
     * If we have a configured resizer, then ask it whether it wants to cancel the task,
     * otherwise cancel it because we do not have enough workers.
     */
    @Override
    public CancelMessage getUnableToScheduleMessage(final Requirements unschedulableRequirements) {
        // A resizer may supply its own cancel message. Without a resizer, or when it returns null,
        // the job is cancelled with NotEnoughWorkersMessage.
        final CancelMessage msg = fPoolResizer == null ? null : fPoolResizer.getUnsupportedCancelMessage(unschedulableRequirements);
        return msg == null ? new NotEnoughWorkersMessage(unschedulableRequirements) : msg;
    }

    @Override
    public void recordHistory(final Job job, final Task task, final TaskAttempt taskAttempt,
                              final Date taskAssignedToWorkerTime, final Date taskRemovedFromWorkerTime,
                              final FinishedState finishedState,
                              final com.mathworks.toolbox.distcomp.mjs.worker.Worker worker) {
        // Record the information if we are storing job history
        if (fJobHistory != null) {
            fJobHistory.record(job, task, taskAttempt, taskAssignedToWorkerTime, taskRemovedFromWorkerTime, finishedState, worker);
        }
    }

    private StorageFactory createStorageFactory() throws StorageInitException {
        // One storage IO slot per caller. With 20 callers the on-disk factory gets 20 slots and at
        // most MAX_OPEN_FILE_HANDLES (200) open files.
        final int numStorageIO = NUM_BLOB_FILE_STORAGE_ITEMS * fMaxNumberOfCallers;
        H2StorageFactory storageFactory;

        final String databaseName = getPersistentConfiguration().getDatabaseToUse();
        final String databaseDirectory = getPersistentConfiguration().getDatabaseDirectory();

        // The database name is compared case-insensitively, so "h2" and "H2MEM" are accepted.
        if ("H2".equalsIgnoreCase(databaseName)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using H2 database.");
            storageFactory = new OnDiskH2StorageFactory(databaseDirectory, numStorageIO, MAX_OPEN_FILE_HANDLES);
        } else if ("H2mem".equalsIgnoreCase(databaseName)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using in memory H2 database.");
            // The in-memory database is named after the service. Nothing in it survives a restart.
            storageFactory = new InMemoryH2StorageFactory(getName());
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unknown database name " + databaseName + " found in config.");
            // An unrecognised name is logged and falls back to the on-disk H2 database rather than
            // failing startup.
            storageFactory = new OnDiskH2StorageFactory(databaseDirectory, numStorageIO, MAX_OPEN_FILE_HANDLES);
        }
        return storageFactory;
    }

    private void initStorage(final StorageFactory storageFactory) throws StorageInitException {
        fStorageFactory = storageFactory;
        // A new initializer is created here, before the decorated storage is built, because
        // decorateDatabaseStorage wraps the storage with it.
        fWorkUnitInitializer = new WorkUnitInitializer();

        final DatabaseStorage storage = decorateDatabaseStorage(storageFactory.createDatabaseStorage());
        fStorage = new UnsafeSwappableDatabaseStorage(storage);

        fAppendableLargeDataStorage = new UnsafeSwappableDataStorage(storageFactory.createAppendableLargeDataStorage());

        // The same swappable wrapper serves as both job and task storage for the initializer.
        fWorkUnitInitializer.setJobStorage(fStorage)
                            .setTaskStorage(fStorage)
                            .setLargeDataStorage(fAppendableLargeDataStorage);
        //When we swap out the storage in CHANGESTORAGE, we want to still be able to decrypt
        //the jobs stored in the storage prior to the change, so we pass in the storagefactory
        //and query it in initSecurity to see if it supports encryption
    }

    private DatabaseStorage decorateDatabaseStorage(final DatabaseStorage storage) {
        // Layers from inside out: optional logging, the work unit initializer, then a cache of
        // NUM_WORK_UNITS_PER_CALLER × fMaxNumberOfCallers entries, for example 4 × 20 = 80.
        final int numEntries = NUM_WORK_UNITS_PER_CALLER * fMaxNumberOfCallers;

        DatabaseStorage maybeLoggingStorage;
        // Logging storage is added only when the configured log level equals 6. The level is read
        // once, so a later log level change does not add or remove it.
        if (getPersistentConfiguration().getLogLevel() == 6) {
            maybeLoggingStorage = new LoggingDatabaseStorage(storage);
        } else {
            maybeLoggingStorage = storage;
        }
        DatabaseStorageWithWorkUnitInitializer withInitializer = new DatabaseStorageWithWorkUnitInitializer(maybeLoggingStorage, fWorkUnitInitializer);
        return new DatabaseStorageWithWorkUnitCache(withInitializer, numEntries);
    }

    private void initPermissionStoreAndChecker() {
        // Starts with an empty permission store. Workers are added to it as they register.
        fPermissionStore = new ClientPermissionStore();
    }

    private void initSecurity(final StorageFactory storageFactory) throws StorageInitException, CryptoException {
        // The storage crypto module depends on the security level, web licensing, whether this
        // factory supports encryption, and the security directory. A factory without encryption
        // support can yield a different module.
        fStorageCryptoModule = SecurityModuleProvider.createStorageCryptoModule(getSecurityLevel(), requireWebLicensing(),
                                                                       storageFactory.isEncryptionSupported(),
                getSecurityDir());
        fWorkUnitInitializer.setStorageCryptoModule(getStorageCryptoModule());
        fWorkUnitInitializer.setTransferCryptoModule(getTransferCryptoModule());

        final List<CryptoModule.Digester> digestChain = SecurityModuleProvider.getDigestChain();
        final CryptoModule.Hasher hasher = SecurityModuleProvider.createJavaClientHasher();
        // The module receives the crypto modules just set, the hasher and digest chain, the
        // storage factory, the admin identity, the allowed users, the digest settings and the
        // credentials checker settings.
        final AuthorisationModuleConfig config = new AuthorisationModuleConfig(getSecurityLevel(), allowClientPasswordCache(),
                                                                               getName(), getHostName(), getTransferCryptoModule(),
                                                                               getStorageCryptoModule(), hasher, digestChain, storageFactory,
                                                                               doGetAdminUserIdentity(), getAllowedUsers(),
                                                                               SecurityModuleProvider.getDatabaseDigestAlgorithm(),
                                                                               SecurityModuleProvider.getDatabaseDigestSaltLength(),
                getPersistentConfiguration().createCredentialsCheckerConfig());
        fAuthorisationModule = SecurityModuleProvider.createAuthorisationModule(config);
    }

    private CryptoModule getStorageCryptoModule() {
        return fStorageCryptoModule;
    }

    private AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }

    @Override
    public UserCredentials getWorkerCredentials(final UserIdentity userIdentity, final JobExecutionOptions jobExecutionOptions)
            throws CredentialsNotFoundException, CredentialCreationException, CredentialStorageException {

        // Passes the inverse of the job's force-Java-worker option to the authorisation module
        // along with the user.
        return getAuthorisationModule().getWorkerCredentials(userIdentity, !jobExecutionOptions.isForceJavaWorker());
    }

    @Override
    public boolean getNeedToEncrypt() {
        // Encryption is needed whenever the non-trusting exporter factory does not export
        // securely.
        return !getNonTrustingExporterFactory().isExportSecure();
    }

    private int getMinNumWorkersForActiveJobs() throws StorageException {
        // Returns the largest minimum worker count among queued and running jobs. Jobs needing 2
        // and 8 give 8; no active jobs give 0.
        List<Uuid> queuedJobs = new ArrayList<>();
        queuedJobs.addAll(Arrays.asList(fStorage.readJobsByState(1)));
        queuedJobs.addAll(Arrays.asList(fStorage.readJobsByState(2)));
        int minNumWorkers = 0;
        for (final Uuid jobID : queuedJobs) {
            JobImpl job = (JobImpl) fStorage.readWorkUnit(jobID);
            minNumWorkers = Math.max(minNumWorkers, job.getMinWorkers());
        }
        return minNumWorkers;
    }

    /**
     * Returns all queued and running jobs.
     * 
     * @throws StorageException
     */
    private List<Job> loadJobsToResubmit() throws StorageException {
        // Example: stored priorities 7, 3 and 5 are returned as 3, 5, 7 and fPriority is set to 7,
        // so the next new job gets 8. With no active jobs fPriority becomes 0.
        List<Job> resubmittableJobs = new ArrayList<>();
        resubmittableJobs.addAll(readJobsByState(1));
        resubmittableJobs.addAll(readJobsByState(2));
        // sort jobs in priority order (lowest first)
        Collections.sort(resubmittableJobs, new Comparator<Job>() {
            public int compare(Job lhs, Job rhs) {
                return Long.compare(lhs.getPriority(), rhs.getPriority());
            }
        });
        // find the maximum priority, so we can be sure to set the priority value higher than that
        long maxPriority = 0L;
        for (final Job job : resubmittableJobs) {
            maxPriority = Math.max(maxPriority, job.getPriority());
        }
        fPriority.set(maxPriority);
        return resubmittableJobs;
    }

    private List<JobImpl> readJobsByState(final int jobState) throws StorageException {
        // Every listed ID is read back and cast to JobImpl, so each must name a stored job.
        final Uuid[] jobIDs = fStorage.readJobsByState(jobState);
        final List<JobImpl> jobs = new ArrayList<>(jobIDs.length);
        for (Uuid jobID : jobIDs) {
            JobImpl job = (JobImpl) fStorage.readWorkUnit(jobID);
            jobs.add(job);
        }
        return jobs;
    }

    private void initAccessObjects() throws ProxyCreationException, ServiceExportException {

        // Three access objects are shared by all export managers. They take the data-store
        // threshold, storage, authorisation module, buffer factory and in-memory budget.
        final int defaultMaxConcurrentSubmissions = getPersistentConfiguration().getMaxConcurrentResultSubmissions();

        fJobAccess = new JobAccessImpl(fMinTransferUsingDataStore, fStorage, getAuthorisationModule(), fBufferFactory, fMaxTransferInMemory);
        fSimultaneousTasksJobAccess  = new SimultaneousTasksJobAccessImpl(fMinTransferUsingDataStore, fStorage, getAuthorisationModule(), fBufferFactory, fMaxTransferInMemory);
        fTaskAccess = new TaskAccessImpl(fMinTransferUsingDataStore, fStorage, getAuthorisationModule(),
                defaultMaxConcurrentSubmissions, fBufferFactory, fMaxTransferInMemory);
        try {
            for (JobManagerExportManager jobManagerExportManager : fExportManagers.values()) {

                // For each manager, the three objects are exported through that manager's exporter
                // factory. The resulting stubs are wrapped in access proxies and attached to the
                // manager's registered job manager proxy.
                final ExporterFactory factory = jobManagerExportManager.getExporterFactoryProvider().getExporterFactory();

                final JobManagerLocal jobManagerLocal = jobManagerExportManager.getProxy();

                WorkUnitAccessProvider<JobAccessImpl, JobAccessRemote> jobAccessProvider = WorkUnitAccessProvider.create(fJobAccess, factory);
                WorkUnitAccessProvider<SimultaneousTasksJobAccessImpl, SimultaneousTasksJobAccessRemote> simultaneousTasksJobAccessProvider = WorkUnitAccessProvider.create(fSimultaneousTasksJobAccess, factory);
                WorkUnitAccessProvider<TaskAccessImpl, TaskAccessRemote> taskAccessProvider = WorkUnitAccessProvider.create(fTaskAccess, factory);

                fAccessProviders.add(jobAccessProvider);
                fAccessProviders.add(simultaneousTasksJobAccessProvider);
                fAccessProviders.add(taskAccessProvider);

                jobAccessProvider.export();
                simultaneousTasksJobAccessProvider.export();
                taskAccessProvider.export();

                JobAccessProxy jobAccess = new JobAccessProxy(jobAccessProvider.getStub(), fMinTransferUsingDataStore, jobManagerLocal);
                SimultaneousTasksJobAccessProxy simTaskAccess = new SimultaneousTasksJobAccessProxy(simultaneousTasksJobAccessProvider.getStub(), fMinTransferUsingDataStore, jobManagerLocal);
                TaskAccessProxy taskAccess = new TaskAccessProxy(taskAccessProvider.getStub(), fMinTransferUsingDataStore, jobManagerLocal);
                DataAccessProxy dataAccessProxy = new DataAccessProxy(fMinTransferUsingDataStore);
                jobManagerLocal.setAccessProxies(jobAccess, simTaskAccess, taskAccess, dataAccessProxy);
            }
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException(new mjs.UnableToSerializeJMProxy(), e);
        } catch (ExportException e) {
            throw new ServiceExportException(new mjs.UnableToExportProxies(), e);
        }
    }

    private void initCWOHandler(final int maxTransferInMemory,
                                final int numberWorkers) {
        // The handler is started with the narrowed per-caller budget and the dispatcher thread
        // count, then attached to the task access object that writes through it.
        fCWOStreamHandler = CWOInputStreamHandler.createAndStart(new CWOWriteRequestor(fTaskAccess), maxTransferInMemory, numberWorkers);
        fTaskAccess.setCWOInputStreamHandler(fCWOStreamHandler);
    }

    private void initActivityNotifier() {
        // The executor is always created because shutdown calls shutdownNow on it. Its daemon
        // thread does not keep the JVM alive.
        fActivityNotificationRunner = new ScheduledThreadPoolExecutor(1, NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " activityNotificationRunner-", PackageInfo.LOGGER));
        boolean sendActivityNotifications = getPersistentConfiguration().isSendingActivityNotifications();
        PackageInfo.LOGGER.log(Level.FINEST, "sendActivityNotifications: " + sendActivityNotifications);
        final StateChangeListener activityNotifier;
        if (sendActivityNotifications) {
            final String scriptDirectory = getPersistentConfiguration().getScriptRoot();
            final File busyScript = new File(scriptDirectory, BUSY_SCRIPT_NAME);
            final File idleScript = new File(scriptDirectory, IDLE_SCRIPT_NAME);
            final ScriptNotificationSender scriptNotificationSender = new ScriptNotificationSender(busyScript, idleScript);
            // The one-minute interval is also given to the notifier in milliseconds, so 1 becomes
            // 60000.
            final MJSActivityNotifier mjsActivityNotifier = new MJSActivityNotifier(fJobManager, scriptNotificationSender, TimeUnit.MILLISECONDS.convert(ACTIVITY_NOTIFICATION_INTERVAL, TimeUnit.MINUTES));
            // The first check runs immediately, then one runs every minute.
            fActivityNotificationRunner.scheduleAtFixedRate(mjsActivityNotifier, 0L, ACTIVITY_NOTIFICATION_INTERVAL, TimeUnit.MINUTES);
            activityNotifier = new JobActivityListener(mjsActivityNotifier);
        } else {
            // Without notifications the initializer still gets a listener, one that ignores both
            // state changes.
            activityNotifier = new NoopListener();
        }
        fWorkUnitInitializer.setActivityListener(activityNotifier);
    }

    /**
     * This runs asynchronously and keeps track of whether mininum number of workers are available.
     * There is a timeout period for how long we will wait for the workers to start up. 
     */
    private void initWaitOnWorkersHandler(final List<Job> resubmittableJobs, final int minNumWorkers, final long waitTimeoutMillis) {
        // Runs on another thread, so init returns while the queue is still paused.
        PackageInfo.LOGGER.log(Level.CONFIG, "Job manager waiting for " + minNumWorkers + " workers to start before processing queue");
        final Requirements requirements = new Requirements(minNumWorkers, minNumWorkers, true);
        ConcurrencyUtil.runAsync(JobManagerService.this, new Runnable() {
            public void run() {
                // Long.MAX_VALUE means no limit. Adding a timeout to it would overflow to a
                // negative end time and end the wait at once.
                final long endTime = waitTimeoutMillis == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + waitTimeoutMillis;
                // initially pause the queue so no jobs start before we have the minNumWorkers available
                doPauseQueue();
                // Polls every 2 s until the pool's max capacity can support the requirement of
                // exactly minNumWorkers workers, or until the end time. An interrupt ends the wait
                // early.
                while (!fJobManager.viewPoolContents().getMaxCapacity().canSupport(requirements) && System.currentTimeMillis() < endTime) {
                    try {
                        Thread.sleep(2000);
                    } catch (final InterruptedException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Job manager failed to wait for the minimum number of workers", e);
                        break;
                    }
                }

                // On every path out of the loop, timeout and interrupt included, active jobs are
                // resubmitted and the queue is resumed. Resuming also persists the resumed state.
                for (final Job job : resubmittableJobs) {
                    job.resubmit();
                }
                doResumeQueue();
            }
        });
    }

    private static class NoopListener implements StateChangeListener {
        /**
         * Listener for when activity notifications are off; both callbacks do nothing.
         */
        @Override
        public void stateChangedToBusy() {
        }

        @Override
        public void stateChangedToIdle() {
        }
    }

    private String[][] getAllWorkerHostsAndNames() {
        List<MJSWorker> mjsWorkers = getAllWorkersOrderedByName();
        // Row 0 holds host names and row 1 worker names, aligned by index in name order. Two
        // workers give a 2 × 2 array.
        String[][] results = new String[2][mjsWorkers.size()];
        int i=0;
        for (MJSWorker mjsWorker : mjsWorkers) {
            results[0][i] = mjsWorker.getWorkerProxy().getHostName();
            results[1][i++] = mjsWorker.getWorkerProxy().getName();
        }
        return results;
    }

    /**
     * Return the size of the file in bytes.
     * If argument is a directory then recurse over its contents.
     */
    private long getFileOrDirectorySize(final File fileOrDirectory) {
        // Sums file lengths recursively. A directory with files of 10 and 20 bytes and one
        // unlistable subdirectory gives 30, because that subdirectory's −1 is skipped. A missing
        // path counts as 0, the value File.length returns.
        PackageInfo.LOGGER.log(Level.FINEST, "Getting size of: " + fileOrDirectory.getAbsolutePath());
        if (fileOrDirectory.isDirectory()) {
            PackageInfo.LOGGER.log(Level.FINEST, fileOrDirectory.getAbsolutePath() + " is a directory. Recursing.");
            final File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                long totalSize = 0;
                for (final File child : children) {
                    long size = getFileOrDirectorySize(child);
                    if (size != -1) {
                        totalSize += size;
                    }
                }
                PackageInfo.LOGGER.log(Level.FINEST, "Total size of " + fileOrDirectory.getAbsolutePath() + ", is: " + totalSize);
                return totalSize;
            } else {
                // listFiles returns null when the directory cannot be listed, and that is reported
                // as −1.
                return -1;
            }
        } else {
            PackageInfo.LOGGER.log(Level.FINEST, "Total size of " + fileOrDirectory.getAbsolutePath() + ", is: " + fileOrDirectory.length());
            return fileOrDirectory.length();
        }
    }

    @Override
    protected PersistentDistcompServiceConfiguration createServiceConfiguration(final Configuration commonConfiguration,
                                                                                final String overridesFile)
            throws ConfigurationException, PersistenceDirException, ServiceStarterException {
        // Builds the job-manager-specific persistent configuration that getPersistentConfiguration
        // later casts back.
        return PersistentJobManagerConfiguration.create(commonConfiguration, overridesFile);
    }
    
    @Override
    public List <Integer> getExportPorts() {
        // Collects one export port per export manager, sorted ascending.
        final List <Integer> exportPorts = new ArrayList <>(fExportManagers.size());
        
        for (final JobManagerExportManager em : fExportManagers.values()) {
            exportPorts.add(em.getExportPort());
        }
        Collections.sort(exportPorts);
        return exportPorts;
    }

    @Override
    protected String serviceTypeForPrinting() {
        return "jobmanager";
    }

    /**
     * Calculates nodeinfo for MJS service (job manager).
     * 
     * @return NodeInfo
     * @throws TransferableMJSException
     */
    @Override
    public NodeInfo getNodeInfo() throws TransferableMJSException {
        try {
            // Gathers lookup services, heap total, database size on disk, cache size, worker names
            // and hosts, supported releases and job counts, then adds the base service details.
            final Set<String> currentLookupServices = fServiceRegistrar.getCurrentLookupServices();

            final long currentMemUsage = Runtime.getRuntime().totalMemory();
            final String databaseDirectory = getDatabaseDirectory();
            final long databaseSize = getFileOrDirectorySize(new File(databaseDirectory));
            final long workerRenewalIntervalMillis = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
            final String[][] workerDetails = getAllWorkerHostsAndNames();
            final long cacheSize = fStorage.getCacheSize();
            final Set<String> mjsSupportedReleases = getSupportedReleases();
            // Reads job lists for states 0 through 3 and reports only their lengths.
            final JobIDAndMLType[][] jobsByState = getJobsFromStorage(new int[] {0, 1, 2, 3});
            final String algorithm = getPersistentConfiguration().getSchedulingAlgorithm();
            final JobManagerNodeInfo nodeInfo = new JobManagerNodeInfo(currentMemUsage, databaseSize, cacheSize,
                    workerRenewalIntervalMillis, workerDetails[0], workerDetails[1], mjsSupportedReleases, 
                    jobsByState[0].length,
                    jobsByState[1].length,
                    jobsByState[2].length,
                    jobsByState[3].length,
                    getState(), algorithm, getPersistentConfiguration().getSaveJobHistory(), 
                    System.getProperty("java.version")); // get the version of Java that this MJS is running


            // Reports both the configured lookup URL and the lookup services the registrar
            // currently knows.
            final String [] lookupServices = new String[currentLookupServices.size()];
            currentLookupServices.toArray(lookupServices);
            nodeInfo.setLookupInfo(getLookupServicesInConfiguration(), lookupServices);
            setDistcompServiceNodeInfo(nodeInfo);
            return nodeInfo;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public DistcompServiceInfo getServiceInfo() throws TransferableMJSException {
        try {
            // Reports queue state, name-sorted idle and busy worker properties with their counts,
            // total max capacity, every job and the lookup URL.
            final int condition = getPersistentConfiguration().getJobManagerState();
            final WorkerProperties[][] idleAndBusyWorkers = getIdleAndBusyWorkerProperties();
            final WorkerProperties[] idleWorkers = idleAndBusyWorkers[0];
            final WorkerProperties[] busyWorkers = idleAndBusyWorkers[1];
            final String lookupURL = doGetLookupURL();

            final JobManagerServiceInfo jobManagerServiceInfo = new JobManagerServiceInfo(idleWorkers, busyWorkers, idleWorkers.length, busyWorkers.length,
                fJobManager.viewPoolContents().getMaxCapacity().size(), doGetJobs(), condition, lookupURL);
            return jobManagerServiceInfo;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public void pauseQueue() throws TransferableMJSException {
        try {
            // Public form of doPauseQueue, with failures wrapped for remote callers.
            doPauseQueue();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
   }

    private void doPauseQueue() {
        // The old state is read first so the console warning is printed only when this call
        // changes the queue from the resumed value 0.
        final int oldState = getPersistentConfiguration().getJobManagerState();
        try {
            getPersistentConfiguration().setJobManagerState(1);
        } catch (PersistenceDirException e ) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to persist job manager state while pausing queue: " , e);
            printPauseError(oldState, e);
        } catch (MJSException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to persist job manager state while pausing queue: " , e);
        }
        // The core job manager pauses even if saving the state failed, so the in-memory queue and
        // the saved state can disagree until the next change.
        fJobManager.pause();
    }

    private static void printPauseError(final int oldState, final PersistenceDirException pde) {
        // Warns only if the queue had been running (0), since only then could a restart undo this
        // pause.
        if (oldState == 0) {
            final String message = "The job manager's queue has been paused.\n" +
                "However, the state of the queue could not be saved in the directory:\n\t" +
                pde.getPersistenceDir() + '\n' +
                "on the job manager computer. Restarting the job manager may cause jobs\n" +
                "in the queue to begin running.";
            new ErrorPrinterImpl().printError(message, pde);
        }
    }

    @Override
    public void resumeQueue() throws TransferableMJSException {
        try {
            // Public form of doResumeQueue, with failures wrapped for remote callers.
            doResumeQueue();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private void doResumeQueue() {
        final int oldState = getPersistentConfiguration().getJobManagerState();
        try {
            // Saves the resumed value 0, the one doPauseQueue's warning checks for. A failure to
            // save is logged, and the core job manager resumes anyway.
            getPersistentConfiguration().setJobManagerState(0);
        } catch (PersistenceDirException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to persist job manager state while resuming queue: " , e);
            printResumeError(oldState, e);
        } catch (MJSException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to persist job manager state while resuming queue: ", e);
        }
        fJobManager.resume();
    }

    private static void printResumeError(final int oldState, final PersistenceDirException pde) {
        // Warns only if the queue had been paused (1), since only then could a restart pause it
        // again.
        if (oldState == 1) {
            final String message = "Jobs in the job manager's queue can begin running.\n" +
                "However, the state of the queue could not be saved in the directory:\n\t" +
                pde.getPersistenceDir() + '\n' +
                "on the job manager computer. Restarting the job manager may cause the\n" +
                "queue to be paused again.";
            new ErrorPrinterImpl().printError(message, pde);
        }
    }
    
    @Override
    public Uuid createJob(final JobInfo rawJobInfo,
                          final CredentialProviderLocal authoriser)
            throws TransferableMJSException {
        try {
            // Checks the job's release before the caller's credentials. The other creation methods
            // check credentials first.
            checkSupportedReleases(rawJobInfo);
            checkCredentials(rawJobInfo.getUserName(), authoriser);
            final int type = rawJobInfo.getJobMLType();
            Uuid jobID = null;
            // The write lock keeps job listing, promotion and demotion out while a job exists in
            // storage but has no info yet.
            fJobLock.writeLock().lock();
            try {
                // We have to create the job in fStorage so that we don't try and add job info
                // to a job that does not exist
                jobID = createJobInStorage(type, rawJobInfo.getUserName());
                // Sets the client's job info on the new job through fJobAccess with the caller's
                // authoriser, so this call can still fail after the job was stored.
                fJobAccess.setWorkUnitInfo(new Uuid[] {jobID}, new JobInfo[] {rawJobInfo}, authoriser);
                final JobImpl job = (JobImpl) fStorage.readWorkUnit(jobID);
                Logger.log(DistcompLevel.ONE, this, job + " (" + job.workUnitTypeForPrinting() +
                                                    ") [id=" + job.getID() + "] has been created");
            } catch (MJSException e) {
                // Job was not set up correctly so delete it
                try {
                    // On an MJSException the half-built job is removed. A failure to remove it is
                    // only logged, so the original error reaches the caller.
                    fStorage.removeJob(jobID);
                } catch(Exception ie) {
                    // Try not to worry too much, log the cleanup failure
                    PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cleanup job after creation error", ie);
                }
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
            // Can't return jobID from the finally because then any thrown exceptions are masked
            return jobID;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private void checkSupportedReleases(final JobInfo rawJobInfo) throws MJSException {
        final String jobRelease = rawJobInfo.getMATLABRelease();
        // Until a worker has fixed the supported release set, any release is accepted.
        if (fSupportedReleases.get() == null) {
            // If the set is unknown, we don't know if it will be compatible - just trust the user
            return;
        }
        if (!isReleaseSupported(jobRelease)) {
            throw new ReleaseNotSupportedException(jobRelease, getSupportedReleases());
        }
    }

    private static class ReleaseNotSupportedException extends MJSException implements I18nMatlabIdentifiedException {
        private static final long serialVersionUID = 1L;

        /**
         * The message, localized message and message ID are each built from the message ID on
         * every call.
         */
        private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fBaseMsgID;

        ReleaseNotSupportedException(final String release, final Set<String> supportedReleases) {
            fBaseMsgID = new mjs.ReleaseNotSupported(release, StringUtils.convertStringSetToString(supportedReleases, ", "));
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
            return fMessageCreator.createMessageID(fBaseMsgID);
        }
    }

    @Override
    public Uuid createParallelJob(final JobInfo rawJobInfo,
                            final CredentialProviderLocal authoriser)
            throws TransferableMJSException {
        try {
            // Parallel jobs get their info through the simultaneous-tasks access object rather
            // than fJobAccess.
            checkCredentials(rawJobInfo.getUserName(), authoriser);
            checkSupportedReleases(rawJobInfo);
            final int type = rawJobInfo.getJobMLType();
            Uuid jobID = null;
            fJobLock.writeLock().lock();
            try {
                // We have to create the job in fStorage so that we don't try and add job info
                // to a job that does not exist
                jobID = createParallelJobInStorage(type, rawJobInfo.getUserName());
                fSimultaneousTasksJobAccess.setWorkUnitInfo(new Uuid[] {jobID}, new JobInfo[] {rawJobInfo}, authoriser);
                final JobImpl job = (JobImpl) fStorage.readWorkUnit(jobID);
                Logger.log(DistcompLevel.ONE, this, job + " (" + job.workUnitTypeForPrinting() +
                        ") [id=" + job.getID() + "] has been created");
            } catch (MJSException e) {
                // Job was not set up correctly so delete it
                fStorage.removeJob(jobID);
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
            // Can't return jobID from the finally because then any thrown exceptions are masked
            return jobID;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public Uuid createMatlabPoolJob(final JobInfo rawJobInfo,
                                    final CredentialProviderLocal authoriser,
                                    final byte[] preSerialisedJobData,
                                    final byte[] preSerialisedTaskData)
            throws TransferableMJSException {
        try {
            // Pool jobs are stored with the client's pre-serialised job and task data.
            checkCredentials(rawJobInfo.getUserName(), authoriser);
            checkSupportedReleases(rawJobInfo);
            final int type = rawJobInfo.getJobMLType();
            Uuid jobID = null;
            fJobLock.writeLock().lock();
            try {
                // We have to create the job in fStorage so that we don't try and add job info
                // to a job that does not exist
                jobID = createMatlabPoolJobInStorage(type, rawJobInfo.getUserName(), preSerialisedJobData, preSerialisedTaskData);
                fSimultaneousTasksJobAccess.setWorkUnitInfo(new Uuid[] {jobID}, new JobInfo[] {rawJobInfo}, authoriser);
                final JobImpl job = (JobImpl) fStorage.readWorkUnit(jobID);
                Logger.log(DistcompLevel.ONE, this, job + " (" + job.workUnitTypeForPrinting() +
                        ") [id=" + job.getID() + "] has been created");
            } catch (MJSException e) {
                // Job was not set up correctly so delete it
                fStorage.removeJob(jobID);
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
            // Can't return jobID from the finally because then any thrown exceptions are masked
            return jobID;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    @Override
    public Uuid createConcurrentJob(final JobInfo rawJobInfo,
                                    final CredentialProviderLocal authoriser)
            throws TransferableMJSException {
        try {
            // Concurrent jobs follow the parallel job path with their own job class.
            checkCredentials(rawJobInfo.getUserName(), authoriser);
            checkSupportedReleases(rawJobInfo);
            final int type = rawJobInfo.getJobMLType();
            Uuid jobID = null;
            fJobLock.writeLock().lock();
            try {
                // We have to create the job in fStorage so that we don't try and add job info
                // to a job that does not exist
                jobID = createConcurrentJobInStorage(type, rawJobInfo.getUserName());
                fSimultaneousTasksJobAccess.setWorkUnitInfo(new Uuid[] {jobID}, new JobInfo[] {rawJobInfo}, authoriser);
                final JobImpl job = (JobImpl) fStorage.readWorkUnit(jobID);
                Logger.log(DistcompLevel.ONE, this, job + " (" + job.workUnitTypeForPrinting() +
                        ") [id=" + job.getID() + "] has been created");
            } catch (MJSException e) {
                // Job was not set up correctly so delete it
                fStorage.removeJob(jobID);
                throw e;
            } finally {
                fJobLock.writeLock().unlock();
            }
            // Can't return jobID from the finally because then any thrown exceptions are masked
            return jobID;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }    

    @Override
    public JobIDAndMLType[] getJobs() throws TransferableMJSException {
        try {
            return doGetJobs();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private JobIDAndMLType[] doGetJobs() throws StorageException {
        // Readers share the lock, so listings run alongside each other but wait for any job
        // creation or priority change.
        fJobLock.readLock().lock();
        try {
            return fStorage.readJobsAndTypes();
        } finally {
            fJobLock.readLock().unlock();
        }
    }

    @Override
    public JobIDAndMLType[][] getJobs(final int[] states) throws TransferableMJSException {
        try {
            // Takes the read lock around the per-state lookup, in which queued jobs come back in
            // priority order.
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

    @Override
    @Deprecated
    public WorkerRegistration getWorkerRegistration() {
        // Always throws. Workers now join through register.
        throw new UnsupportedOperationException("This method has been deprecated and can no longer be used!");
    }

    @Override
    public int getState() {
        // Reads the saved queue state that pause and resume write.
        return getPersistentConfiguration().getJobManagerState();
    }

    @Override
    public boolean allowClientPasswordCache() {
        return getPersistentConfiguration().allowClientPasswordCache();
    }
    
    @Override
    public UserIdentity getAdminUserIdentity() throws TransferableMJSException {
        try {
            return doGetAdminUserIdentity();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    public String getAdminUsername() {
        // Simple user name of the configured admin, as given to the SPF service config.
        return doGetAdminUserIdentity().getSimpleUsername();
    }

    private UserIdentity doGetAdminUserIdentity() {
        // A new identity is built from the configuration on each call.
        return new UserIdentity(getPersistentConfiguration().getAdminUser());
    }

    private AllowedUserList getAllowedUsers() {
        // Built from the configured allowed users and passed to the authorisation module config.
        return AllowedUserList.create(getPersistentConfiguration().getAllowedUsers());
    }

    AuthorisationLevel getAuthorisationLevel() {
        // The required authorisation level is derived from the security level alone.
        return SecurityModuleProvider.getRequiredAuthorisationLevel(getSecurityLevel());
    }
    
    boolean isRunAsUser() {
        return SecurityModuleProvider.isRunAsUser(getSecurityLevel());
    }

    boolean requiresSystemUser() {
        return getAuthorisationModule().requiresSystemUser();
    }

    boolean verifiesSystemCredentials() {
        return getAuthorisationModule().verifiesSystemCredentials();
    }
    
    @Override
    public boolean requireWebLicensing() {
        return getPersistentConfiguration().requireWebLicensing();
    }

    @Override
    public int getNumIdleWorkers() throws TransferableMJSException {
        try {
            // Builds the full idle worker array just to count it.
            return getIdleWorkers().length;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public int getNumBusyWorkers() throws TransferableMJSException {
        try {
            return getBusyWorkers().length;
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    public int getNumWorkers() {
        // Counts only idle and busy workers. Workers in any other state are left out.
        final WorkerProperties[][] idleAndBusyWorkers = getIdleAndBusyWorkerProperties();
        return idleAndBusyWorkers[0].length + idleAndBusyWorkers[1].length;
    }

    @Override
    public com.mathworks.toolbox.distcomp.mjs.worker.Worker[] getIdleWorkers() throws TransferableMJSException {
        try {
            // Workers come back in case-insensitive name order because getWorkersByState walks the
            // sorted list.
            final Collection<WorkerProxy> workers = getWorkersByState(State.IDLE);
            return workers.toArray(new com.mathworks.toolbox.distcomp.mjs.worker.Worker[workers.size()]);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public com.mathworks.toolbox.distcomp.mjs.worker.Worker[] getBusyWorkers() throws TransferableMJSException {
        try {
            final Collection<WorkerProxy> workers = getWorkersByState(State.BUSY);
            return workers.toArray(new com.mathworks.toolbox.distcomp.mjs.worker.Worker[workers.size()]);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private Collection<WorkerProxy> getWorkersByState(final State state) {
        final Collection<WorkerProxy> workers = new ArrayList<>();
        
        // Compares each worker's state by identity against the requested state constant.
        for (MJSWorker w : getAllWorkersOrderedByName()) {
            if (w.getState() == state) {
                workers.add(w.getWorkerProxy());
            }
        }
        
        return workers;
    }

    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws TransferableMJSException {
        try {
            // Properties are re-sorted by name, case-insensitively, before being returned.
            return toSortedArray(getWorkerPropertiesByState(State.IDLE));
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws TransferableMJSException {
        try {
            return toSortedArray(getWorkerPropertiesByState(State.BUSY));
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private List<WorkerProperties> getWorkerPropertiesByState(final State state) {
        final List<WorkerProperties> workerProps = new ArrayList<>();
        final Collection<WorkerProxy> workers = getWorkersByState(state);
        
        for (final com.mathworks.toolbox.distcomp.mjs.worker.Worker w : workers) {
            // Properties are read from each worker proxy at call time.
            final WorkerProperties props = w.getWorkerProperties();
            workerProps.add(props);
        }
        
        return workerProps;
    }
    
    public WorkerProperties[][] getIdleAndBusyWorkerProperties() {
        final List<WorkerProperties> idleWorkerProps = new ArrayList<>();
        final List<WorkerProperties> busyWorkerProps = new ArrayList<>();
        
        // Splits workers into idle and busy in one pass over the sorted list, so the two arrays
        // reflect a single snapshot.
        for (MJSWorker w : getAllWorkersOrderedByName()) {
            final WorkerProperties props = w.getWorkerProxy().getWorkerProperties();
            switch (w.getState()) {
                case IDLE: idleWorkerProps.add(props); break;
                case BUSY: busyWorkerProps.add(props); break;
                default: break;
            }
        }
        
        return new WorkerProperties[][] { toSortedArray(idleWorkerProps), toSortedArray(busyWorkerProps) };
    }
    
    public WorkerPoolProperties getWorkerPoolProperties() {
        final WorkerProperties[][] idleAndBusyWorkers = getIdleAndBusyWorkerProperties();
        return new WorkerPoolProperties(idleAndBusyWorkers[0], idleAndBusyWorkers[1]);
    }

    @Override
    public WorkerPoolSummary getWorkerPoolSummary() throws TransferableMJSException {
        try {
            // Counts pool resources by state, so workers in other states count toward neither
            // figure.
            final PoolContents poolContents = fJobManager.viewPoolContents();
            final int maxCapacity = poolContents.getMaxCapacity().size();
            final Map<State, Long> resources = poolContents.getResources().stream()
                .collect(Collectors.groupingBy(resource -> ((Worker) resource).getState(), Collectors.counting()));

            // A state with no workers is missing from the grouping and counts as 0.
            final int numBusyWorkers = Math.toIntExact(resources.getOrDefault(State.BUSY, 0L));
            final int numIdleWorkers = Math.toIntExact(resources.getOrDefault(State.IDLE, 0L));
            return new WorkerPoolSummary(maxCapacity, numBusyWorkers, numIdleWorkers);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private WorkerProperties[] toSortedArray(final List<WorkerProperties> workerProps) {
        // Sorts the given list in place, then copies it to an array.
        Collections.sort(workerProps, WORKER_PROPERTIES_NAME_COMPARATOR);
        return workerProps.toArray(new WorkerProperties[workerProps.size()]);
    }

    @Override
    public String getClusterOperatingSystem() throws TransferableMJSException {
        try {
            // No workers yields the head node's own type. Workers all on one operating system
            // yield that type's name, and anything else yields "MIXED".
            final Set<OperatingSystem> workerTypes = getAllWorkers().stream()
                .map(MJSWorker::getType)
                .collect(Collectors.toSet());
            switch (workerTypes.size()) {
                case 0: return getComputerType();
                case 1: return workerTypes.iterator().next().getComputerMLType();
                default: return "MIXED";
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    private List<MJSWorker> getAllWorkersOrderedByName() {
        // getAllWorkers returns a new list, so sorting it changes no shared state.
        final List<MJSWorker> workers = getAllWorkers();
        workers.sort(WORKER_NAME_COMPARATOR);
        return workers;
    }

    private static final Comparator<MJSWorker> WORKER_NAME_COMPARATOR = new Comparator<MJSWorker>() {
        @Override
        public int compare(MJSWorker first, MJSWorker second) {
            // Null entries compare as "" and sort first. The order ignores case, so "worker10"
            // sorts before "Worker2".
            final String firstName = first == null ? "" : first.getWorkerProxy().getName();
            final String secondName = second == null ? "" : second.getWorkerProxy().getName();
            return String.CASE_INSENSITIVE_ORDER.compare(firstName, secondName);
        }
    };

    private static final Comparator<WorkerProperties> WORKER_PROPERTIES_NAME_COMPARATOR = new Comparator<WorkerProperties>() {
        @Override
        public int compare(WorkerProperties first, WorkerProperties second) {
            // Same null and case rule as the MJSWorker comparator, applied to property names.
            final String firstName = (first == null) ? "" : first.getName();
            final String secondName = (second == null) ? "" : second.getName();
            return String.CASE_INSENSITIVE_ORDER.compare(firstName, secondName);
        }
    };

    private List<MJSWorker> getAllWorkers() {
        // Workers known to the core job manager but missing from fMJSWorkers are skipped.
        Collection<Worker> workers = fJobManager.getWorkers();
        List<MJSWorker> mjsWorkers = new ArrayList<>(workers.size());
        for (Worker worker : workers) {
            MJSWorker mjsWorker = getMJSWorker(worker);
            if (mjsWorker != null) {
                mjsWorkers.add(mjsWorker);
            }
        }
        return mjsWorkers;
    }

    public MJSWorker getMJSWorker(final Worker worker) {
        // Returns null for a Worker with no entry, for example one removed when a replacement
        // registered.
        return fMJSWorkers.get(worker);
    }

    @Override
    public JobManagerQueueInfo getQueueInfo(final Set<Integer> jobStates,
                                            final Set<Integer> taskStates) throws TransferableMJSException {
        try {
            
            // A list is created for each requested job state, so a requested state with no jobs
            // still appears, empty.
            final Map<Integer, List<JobQueueInfo>> jobQueueInfo = new HashMap<>();
            
            //populate queue info map according to stateFilter
            for (int jobState : jobStates) {
                jobQueueInfo.put(jobState, new ArrayList<JobQueueInfo>());
            }
            
            //go through all jobs and collate information (filter using jobSates and taskStates)
            for (JobIDAndMLType jobIDMLType : getJobs()) {
                final Uuid[] idA = {jobIDMLType.getJobID()};
                final JobInfo jobInfo = (JobInfo) fJobAccess.getWorkUnitInfoSmallItems(idA)[0];
                final Map<Integer, Integer> taskStateCounts = new HashMap<>();
                // Only requested task states are counted. With task states {0, 2}, a job whose
                // tasks are in states [0, 0, 2, 3] gets {0: 2, 2: 1}, and the task in state 3 is
                // ignored.
                for (int taskState : taskStates) {
                    taskStateCounts.put(taskState, 0);
                }

                final Uuid[][] taskIds = fJobAccess.getTasks(idA);
                for (int taskState : fTaskAccess.getState(taskIds[0])) {
                    if (taskStateCounts.containsKey(taskState)) {
                        taskStateCounts.put(taskState, taskStateCounts.get(taskState)+1);
                    }
                }

                final JobQueueInfo jqi = new JobQueueInfo(jobInfo.getNum(),
                                                          jobIDMLType.getJobType(),
                                                          jobInfo.getUserName(),
                                                          jobInfo.getSubmitTime(),
                                                          jobInfo.getStartTime(),
                                                          jobInfo.getNumThreads(),
                                                          jobInfo.getMinWorkers(),
                                                          jobInfo.getMaxWorkers(),
                                                          taskStateCounts);
                // Jobs in unrequested states are read but dropped here.
                List<JobQueueInfo> jobQueueInfoList = jobQueueInfo.get(jobInfo.getState());
                if (jobQueueInfoList != null) {
                    jobQueueInfoList.add(jqi);
                }
            }
            return new JobManagerQueueInfo(jobQueueInfo);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public long getNextPriority() {
        // Each call returns a value one higher than the last, starting above the highest priority
        // loaded at startup.
        return fPriority.incrementAndGet();
    }

    @Override
    public void promote(Uuid jobId) throws TransferableMJSException {
        try {
            // Only queued jobs (state 1) may move. The swap happens under the write lock so no
            // listing or other move sees half-swapped priorities.
            fJobLock.writeLock().lock();
            try {
                JobImpl jobToPromote = (JobImpl) fStorage.readWorkUnit(jobId);
                if (jobToPromote.getState() != 1) {
                    // We can't promote a non-queued job
                    throw new IncorrectStateToPromoteJobException();
                }
                // Queued priorities 3, 5, 9: promoting the job at 9 swaps it with the one at 5.
                // Promoting the job at 3 finds no neighbour and changes nothing.
                JobImpl jobToSwapWith = getHigherPriorityQueuedJob(jobToPromote);
                if (jobToSwapWith != null) {
                    swapPriorities(jobToPromote, jobToSwapWith);
                }
            } finally {
                fJobLock.writeLock().unlock();
            }
            // Outside of the lock we signal the scheduler to try again
            fJobManager.priorityChanged();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /** gets the job with highest priority, but priority lower than inputJob (returns null if none exists) */
    private JobImpl getHigherPriorityQueuedJob(final Job inputJob) throws StorageException {
        // Finds the queued job with the largest priority value still below the input's. Queued
        // jobs are listed in ascending priority, so this is the job just ahead of the input.
        JobImpl otherJob = null;
        long otherPriority = Long.MIN_VALUE;
        final long inputPriority = inputJob.getPriority();
        for (final Uuid jobId : fStorage.readJobsByState(1)) {
            JobImpl possibleOtherJob = (JobImpl) fStorage.readWorkUnit(jobId);
            long possibleOtherPriority = possibleOtherJob.getPriority();
            // Strict comparisons mean a job with an equal priority value is never chosen.
            if (possibleOtherPriority < inputPriority && possibleOtherPriority > otherPriority) {
                otherJob = possibleOtherJob;
                otherPriority = possibleOtherPriority;
            }
        }
        return otherJob;
    }
    
    @Override
    public void demote(Uuid jobId) throws TransferableMJSException {
        try {
            fJobLock.writeLock().lock();
            try {
                // Same rules as promote, moving the job one place later in the queue.
                JobImpl jobToDemote = (JobImpl) fStorage.readWorkUnit(jobId);
                if (jobToDemote.getState() != 1) {
                    // We can't demote a non-queued job
                    throw new IncorrectStateToDemoteJobException();
                }
                JobImpl jobToSwapWith = getLowerPriorityQueuedJob(jobToDemote);
                if (jobToSwapWith != null) {
                    swapPriorities(jobToDemote, jobToSwapWith);
                }
            } finally {
                fJobLock.writeLock().unlock();
            }

            // Outside of the lock we signal the scheduler to try again
            fJobManager.priorityChanged();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /** gets the job with lowest priority, but priority higher than inputJob (returns null if none exists) */
    private JobImpl getLowerPriorityQueuedJob(final Job inputJob) throws StorageException {
        // Finds the queued job with the smallest priority value still above the input's. With 3,
        // 5, 9, demoting the job at 3 picks 5.
        JobImpl otherJob = null;
        long otherPriority = Long.MAX_VALUE;
        final long inputPriority = inputJob.getPriority();
        for (final Uuid jobId : fStorage.readJobsByState(1)) {
            JobImpl possibleOtherJob = (JobImpl) fStorage.readWorkUnit(jobId);
            long possibleOtherPriority = possibleOtherJob.getPriority();
            if (possibleOtherPriority > inputPriority && possibleOtherPriority < otherPriority) {
                otherJob = possibleOtherJob;
                otherPriority = possibleOtherPriority;
            }
        }
        return otherJob;
    }

    /** Swap the priorities of two jobs - not thread safe by design as the locks to ensure safety should be held by the calling code */
    private void swapPriorities(final Job lhs, final Job rhs) {
        // Callers hold the write lock, which keeps other listings and moves from seeing the two
        // jobs half-swapped.
        long jobPriority = lhs.getPriority();
        lhs.setPriority(rhs.getPriority());
        rhs.setPriority(jobPriority);
    }

    @Override
    public void testCommunicationWithClient(final CommTestInfo testInfo) throws TransferableMJSException {
        try {
            try {
                // The comm test runs against the client, and a RemoteException from it becomes a
                // CommTestException.
                testInfo.testCommunication();
            } catch (RemoteException e) {
                throw new DistcompException(new CommTestException(e));
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    @Override
    public String getLookupURL() throws TransferableMJSException {
        try {
            return doGetLookupURL();
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    private String[] getLookupServicesInConfiguration() {
        // Only the single configured lookup URL is reported.
        return new String[] { getPersistentConfiguration().getLookupURL() };
    }
    
    private String doGetLookupURL() {
        return getPersistentConfiguration().getLookupURL();
    }
    
    @Override
    @Deprecated
    public void removeWorker(final Uuid workerID) {
        // No legacy support for removing workers
    }

    @Override
    public String getDatabaseDirectory() {
        return getPersistentConfiguration().getDatabaseDirectory();
    }

    @Override
    @Deprecated
    public void addQueueListener(final QueueListener listener) {
        // No legacy support for requesting queue updates
    }

    @Override
    @Deprecated
    public void removeQueueListener(final QueueListener queueListener) {
        // No legacy support for requesting queue updates
    }

    @Override
    public JobManagerRegistrationInfo register(final RemoteWorker remoteWorker,
                                               final WorkerProxy proxy,
                                               final CryptoModule.Encryptor encryptor)
        throws RegistrationAuthority.RegistrationFailedException, RemoteException {

        // Authorisation runs first, so a rejected worker is never recorded. Only then is the
        // worker's encryptor set.
        authoriseRegistration(proxy);
        proxy.setEncryptor(encryptor);

        final String name = proxy.getName();
        // The proxy's computer type string is converted to the OperatingSystem used by the pool's
        // capacity.
        final OperatingSystem type = OperatingSystem.fromName(proxy.getComputerMLType());
        final String host = proxy.getHostName();

        // If this worker replaces a different worker with the same name/host, i.e., the previous worker
        // is stopped or no longer functional, then remove the previous worker information.
        Collection<MJSWorker> removedWorkers = removeExistingWorkers(name, host);

        // Probably better to put this is CoreJobManager#register, but too much signature changing
        // (CoreJobManager#register deals only with Worker, not WorkerProxy)
        final Pair<String, String> key = new Pair<>(name, host);
        // The proxy map key is (name, host), so a re-registering worker's new proxy overwrites the
        // old one.
        fWorkerProxies.put(key, proxy);

        final State initialState = State.IDLE;
        // Every new registration starts IDLE in the core job manager.
        final Pair<Worker, RemoteTaskExecutor> pair = fJobManager.register(name, type, host, remoteWorker, initialState);
        final MJSWorker mjsWorker = new MJSWorker(pair.getFirst(), pair.getSecond(), proxy);
        fMJSWorkers.put(pair.getFirst(), mjsWorker);
        // Replaced workers' task executors are told they stopped only after the new worker is
        // registered.
        for (MJSWorker removedWorker : removedWorkers) {
            // Tell the task executor that the old replaced worker has been removed
            removedWorker.getRemoteTaskExecutor().remoteWorkerStopped();
        }
        // The new task executor is exported through the JRMP export manager, whatever else is
        // enabled, and returned to the worker as its listener.
        final RemoteWorkerListener jobListener = (RemoteWorkerListener) new ExporterImpl(
                fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME).getExporterFactoryProvider())
                .export((Remote) pair.getSecond());
        // Sends the worker the security and connection settings it must match: secure
        // communication, the SPF endpoint, admin identity, authorisation level, password caching,
        // MPI library, run-as-user and credential rules, and the log level.
        final WorkerServiceJobManagerInfo serviceJMInfo =
                new WorkerServiceJobManagerInfo(isUsingSecureCommunication(),
                                                getConnectEndpoint(),
                                                doGetAdminUserIdentity(),
                                                getAuthorisationLevel(),
                                                getPersistentConfiguration().allowClientPasswordCache(),
                                                doGetMpiOption().getLibraryName(),
                                                isRunAsUser(),
                                                requiresSystemUser(),
                                                verifiesSystemCredentials(),
                                                getLogLevel());
        // Passes the live version-to-proxy map, not a copy.
        return new JobManagerRegistrationInfo(jobListener, fJobManagerProxies, serviceJMInfo);
    }

    @Override
    public JobManagerProxy getJobManagerProxy() {
        return fJobManagerProxy;
    }

    private Collection<MJSWorker> removeExistingWorkers(final String name, final String host) {
        // Matching is exact and case-sensitive on name and host. Only fMJSWorkers is trimmed here;
        // the proxy map entry is overwritten by register.
        final Collection<MJSWorker> removed = new ArrayList<>();
        for (Iterator<MJSWorker> it = fMJSWorkers.values().iterator(); it.hasNext(); ) {
            final MJSWorker mjsWorker = it.next();
            final WorkerProxy workerProxy = mjsWorker.getWorkerProxy();
            if (workerProxy.getName().equals(name) && workerProxy.getHostName().equals(host)) {
                it.remove();
                removed.add(mjsWorker);
            }
        }
        return removed;
    }

    @Override
    public WorkerProxy getWorkerProxy(final Worker worker) {
        // Looks up by the Worker's name and node, which match the name and host given to the core
        // job manager in register.
        final Pair<String, String> key = new Pair<>(worker.getName(), worker.getNode());
        return fWorkerProxies.get(key);
    }

    // These Uuids are created in storage as the storage layer
    // may need files named by the jobID in order to write data
    private Uuid createJobInStorage(final int jobMLType,
                                    final String rawUserName) throws StorageException {
        // The new job's ID comes from storage, as the comment above explains.
        return fStorage.putJob(new IndependentJob(jobMLType, rawUserName, fInMemoryLargeDataLimitBytes));
    }

    private Uuid createParallelJobInStorage(final int jobMLType,
                                    final String rawUserName) throws StorageException {
        return fStorage.putJob(new ParallelJobImpl(jobMLType, rawUserName, fInMemoryLargeDataLimitBytes));
    }

    private Uuid createMatlabPoolJobInStorage(final int jobMLType,
                                              final String rawUserName,
                                              final byte[] preSerialisedJobData,
                                              final byte[] preSerialisedTaskData) throws StorageException {
        return fStorage.putJob(new MatlabPoolJobImpl(jobMLType, rawUserName, preSerialisedJobData, preSerialisedTaskData, fInMemoryLargeDataLimitBytes));
    }
    
    private Uuid createConcurrentJobInStorage(final int jobMLType,
                                              final String rawUserName) throws StorageException {
        return fStorage.putJob(new ConcurrentJobImpl(jobMLType, rawUserName, fInMemoryLargeDataLimitBytes));
    }    

    private JobIDAndMLType[][] getJobsFromStorage(int[] states) throws StorageException {

        // Non-queued states keep storage order. Queued jobs are re-sorted by ascending priority.
        JobIDAndMLType[][] results = fStorage.readJobsAndTypesByState(states);

        for (int i = 0; i < states.length; i++) {

            // Jobs in the queue are returned in priority order
            if (states[i] == 1) {

                // Each priority is read once into a map keyed by the array's own elements, so the
                // sort does not read storage on every comparison.
                final Map<JobIDAndMLType,Long> priorities = new HashMap<>(results[i].length);
                for (int j = 0; j < results[i].length; j++) {
                    JobImpl job = (JobImpl) fStorage.readWorkUnit(results[i][j].getJobID());
                    priorities.put(results[i][j], job.getPriority());
                }

                Arrays.sort(results[i], new Comparator<JobIDAndMLType>() {
                    public int compare(final JobIDAndMLType lhs, final JobIDAndMLType rhs) {
                        return Long.compare(priorities.get(lhs), priorities.get(rhs));
                    }
                });
            }
        }

        return results;
    }
    
    // Keep the cast to a minimum
    @SuppressWarnings("unchecked")
    private JobManagerConfiguration getPersistentConfiguration() {
        // The configuration is always built by createServiceConfiguration as a job manager
        // configuration, so this cast holds.
        return (JobManagerConfiguration) fServiceConfig;
    }
    
    /**
     * Heap setting behind the transfer budget, exposed for tests.
     */
    public long getMaxJMHeapMemoryForUnitTests() {
        return getPersistentConfiguration().getMaxJobManagerHeapMemory();
    }

    /**
     * Threshold computed in init, exposed for tests.
     */
    public long getMinTransferUsingDataStoreForUnitTests() {
        return fMinTransferUsingDataStore;
    }

    @Override
    public void destroyForUnitTests() throws Exception {
        // Clears the timeout checker statics, then tears down export managers, unexports access
        // providers, shuts down, stops the peer session and destroys the configuration.
        WorkUnitTimeoutChecker.clear();
        super.destroyForUnitTests();
        for (final JobManagerExportManager mgr : fExportManagers.values()) {
            mgr.destroyForUnitTests();
        }
        for (final WorkUnitAccessProvider accessProvider : fAccessProviders) {
            accessProvider.unexport();
        }
        prepareForShutdown();
        if (fJobManagerPeerSession != null) {
            fJobManagerPeerSession.stop();
        }
        fJobManagerPeerSession = null;
        getPersistentConfiguration().destroy();
    }

    private DistcompService getDistcompService(final int releaseVersion) {
        // Relies on the registrar, which only the activation constructors create.
        return fServiceRegistrar.getDistcompService(releaseVersion);
    }
    
    @Override
    public String toString() {
        // Fixed text, used where this service is logged as the source.
        return "Job Manager Service";
    }
}
