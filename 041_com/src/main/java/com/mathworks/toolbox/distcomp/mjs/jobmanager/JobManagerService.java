/*
 * Runs the cluster's job manager service. It builds storage, security, RMI export managers, an SPF
 * service and a core scheduler. It then accepts worker registrations, creates and reorders jobs,
 * and answers cluster and admin queries. Construction goes through init, whose steps depend on
 * each other: the peer session comes before the export managers, storage before authorisation, and
 * the core scheduler before the access objects and the wait-on-workers task. Most remote methods
 * record the call in JobManagerMetrics, delegate to a private do* method and rethrow any Throwable
 * as a TransferableMJSException. The inner Access class reuses those do* methods for the SPF
 * adaptor.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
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
import com.mathworks.toolbox.distcomp.mjs.storage.IncorrectStateToDemoteJobException;
import com.mathworks.toolbox.distcomp.mjs.storage.IncorrectStateToPromoteJobException;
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
import com.mathworks.toolbox.distcomp.util.FileUtils;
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
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.security.GeneralSecurityException;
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
import java.util.Objects;
import java.util.Optional;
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
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;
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
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * The job manager service.
 * 
 * This class can be instantiated as part of an ActivationGroup.
 */
public class JobManagerService extends DistcompServiceImpl implements
        JobManagerRemote, RegistrationAuthority, WorkUnitJobManager {

    /**
     * The name of this DistcompService in the configuration file.
     */
    private static final String JMCONFIG = "com.mathworks.toolbox.distcomp.mjs.jobmanager";

    /**
     * With respect to synchronous callers, the maximum number of parallel
     * requests allowed, per caller.
     */
    public static final int NUM_WORK_UNITS_PER_CALLER = 4;

    /**
     * The global maximum number of open data store items (across all work unit
     * types).
     */
    private static final int NUM_BLOB_FILE_STORAGE_ITEMS = 1;

    /**
     * The maximum number of open file handles to the relational database we are
     * allowed to have.
     */
    private static final int MAX_OPEN_FILE_HANDLES = 200;

    /**
     * The suffix of the zip file containing the logs for the job manager.
     */
    private static final String HEADNODE_ZIPPED_LOGS_SUFFIX = "-headnode-logs.zip";
    
    /**
     * The suffix of the zip file containing the logs for a node.
     */
    private static final String ZIPPED_LOGS_SUFFIX = "-logs.zip";

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000). init uses it as the wait deadline
     * only when no positive WaitOnNumWorkers count is configured. In that case the target is the
     * largest minimum worker count among stored queued or running jobs. A configured count waits
     * with no deadline.
     */
    private static final long DEFAULT_WAIT_ON_WORKERS_PERIOD_MILLIS = 5 * 60 * 1000;

    /**
     * The maximum number of threads used to read logs from all workers.
     */
    private static final int GET_CLUSTER_LOGS_MAX_NUM_THREADS = 64;

    /**
     * The size of the buffer used to write logs.
     * Set to 1MB.
     */
    private static final int GET_CLUSTER_LOGS_BUFFER_SIZE = 1024 * 1024;

    /**
     * Data to be transferred to and from this JM must be held in memory if it
     * is less than this number of bytes, and must be written into the data
     * store otherwise.
     */
    private long fMinTransferUsingDataStore;

    /**
     * Data to be transferred to and from this JM must be dispatched as task
     * input arguments if it is less than this number of bytes inclusive, and
     * must be dispatched as a stream otherwise.
     */
    private long fMaxTaskDispatchDataNumBytes;

    /**
     * The maximum size (in bytes) for any one piece of data transferred
     * into this JM.
     */
    private long fMaxTransferInMemory;
    
    /**
     * Created in init with a target size of one caller share, which is max heap divided by
     * NUM_WORK_UNITS_PER_CALLER, taken before dividing by the caller count. The same factory is
     * handed to the RMI and SPF job and task access objects.
     */
    private LargeDataBufferFactory fBufferFactory;

    /**
     * The access object for jobs.
     */
    private JobAccessImpl fJobAccess;

    /**
     * The access object for tasks running on multiple workers
     */
    private SimultaneousTasksJobAccessImpl fSimultaneousTasksJobAccess;

    /**
     * The access object for tasks.
     */
    private TaskAccessImpl fTaskAccess;

    /**
     * Storage for the job manager.
     */
    private UnsafeSwappableDatabaseStorage fStorage;
    /**
     * Swappable wrapper around the appendable large data store. changeStorage swaps the store
     * inside it, so the reference already handed to fWorkUnitInitializer in initStorage stays the
     * one in use.
     */
    private UnsafeSwappableDataStorage fAppendableLargeDataStorage;
    /**
     * Kept from initStorage so that init can pass the same factory to initSecurity once the
     * permission store exists.
     */
    private StorageFactory fStorageFactory;

    /**
     * Initialization utilities for client work units.
     */
    private WorkUnitInitializer fWorkUnitInitializer;

    /**
     * Handles incoming streams to tasks and feeds them where needed (workers).
     */
    private TaskInputStreamHandler fCWOStreamHandler;

    /**
     * The time to wait for CWO input streams from finished tasks to finish
     * when shutting down.
     */
    private static final long SHUTDOWN_TIMEOUT_MILLIS = 10 * 1000;

    /** Security module used to encrypt data at rest on the storage. */
    private CryptoModule fStorageCryptoModule;

    /** Security and authorisation module. */
    private AuthorisationModule fAuthorisationModule;

    /** Store for client permissions. */
    private PermissionStore fPermissionStore;

    /** The peer session for the head node. */
    private JobManagerServicePeerSession fJobManagerPeerSession = null;

    /** Guards job creation, reprioritisation and listing. */
    private final ReadWriteLock fJobLock = new ReentrantReadWriteLock();

    /**
     * Used to notify interested parties that the activity level of this JM has
     * changed.
     */
    private ScheduledExecutorService fActivityNotificationRunner;

    /**
     * The interval between checks for whether the JM has changed state from
     * busy to idle or vice versa. Once every minute.
     */
    private static final long ACTIVITY_NOTIFICATION_INTERVAL = 1;

    /**
     * The name of the script to run when the JM changes from idle to busy.
     */
    private static final String BUSY_SCRIPT_NAME = PlatformInfo.isWindows() ? "busy.bat"
            : "busy";

    /**
     * The name of the script to run when the JM changes from busy to idle.
     */
    private static final String IDLE_SCRIPT_NAME = PlatformInfo.isWindows() ? "idle.bat"
            : "idle";

    /**
     * The number of callers this JM is expecting to receive calls from, this is
     * used to determine data sizes and transfer methods.
     */
    private int fMaxNumberOfCallers;

    /**
     * Maintains a set of service proxies.
     */
    private ServiceRegistrar fServiceRegistrar;

    /**
     * Manages the exporting and unexporting of services corresponding to each
     * service compatibility type.
     */
    private Map<ServiceCompatibilityType, JobManagerExportManager> fExportManagers = new EnumMap<ServiceCompatibilityType, JobManagerExportManager>(
            ServiceCompatibilityType.class);

    /**
     * List of service proxies, one for each WorkUnitAccessProvider.
     */
    private List<WorkUnitAccessProvider<?, ?>> fAccessProviders = new ArrayList<WorkUnitAccessProvider<?, ?>>();

    /**
     * The exporter factory.
     */
    private ExporterFactory fExporterFactory;
    
    /**
     * Schedules {@link SchedulingUnit}s onto {@link Worker}s
     */
    private CoreJobManager fJobManager;

    /**
     * The priority for the next job. Initialized from the stored jobs and
     * incremented each time a new priority is requested.
     */
    private final AtomicLong fPriority = new AtomicLong();

    /**
     * Helpful to have the current release available.
     */
    private static final String CURRENT_RELEASE = NativeMATLABReleaseProvider
            .getMATLABReleaseString();

    /**
     * Singleton holding this node's own release. addOrCheckSupportedReleases merges it into every
     * worker's release set, and getSupportedReleases returns it while no worker has registered.
     */
    private static final Set<String> CURRENT_RELEASE_SET = Collections
            .singleton(JobManagerService.CURRENT_RELEASE);

    /**
     * The set of MATLAB releases that all workers connected to this JM must
     * support.
     */
    private AtomicReference<Set<String>> fSupportedReleases = new AtomicReference<Set<String>>();

    /**
     * A map of the WorkerProxies keyed on a Pair of their name and host name.
     */
    private final Map<Pair<String, String>, WorkerProxy> fWorkerProxies = new ConcurrentHashMap<Pair<String, String>, WorkerProxy>();

    /**
     * A map of the MJSWorkers keyed on the core Worker.
     */
    private final Map<Worker, MJSWorker> fMJSWorkers = new ConcurrentHashMap<Worker, MJSWorker>();

    /**
     * Resizes the worker pool; null if resizing is not allowed.
     */
    private MJSPoolResizer fPoolResizer;
    /**
     * Set only when allowResizing is configured, together with fPoolResizer. doIsResizable needs
     * both to be non-null, and a shutdown listener registered in init stops this pool.
     */
    private ResizablePool fResizablePool;

    /**
     * Runnables that should be run when this instance shuts down.
     */
    private Collection<Runnable> fOnShutdownListeners = new ConcurrentLinkedQueue<Runnable>();

    /**
     * Proxies keyed by protocol version number, filled in createJobManagerProxy; a later export
     * manager listing the same version would overwrite the entry. register returns this whole map
     * to each worker.
     */
    private final Map<Integer, JobManagerProxy> fJobManagerProxies = new ConcurrentHashMap<Integer, JobManagerProxy>();

    /**
     * The maximum number of bytes to load into memory for data that doesn't
     * require concatenation.
     */
    private int fInMemoryLargeDataLimitBytes;

    /**
     * A string specifying the JUL log levels for JUL loggers of specific service
     * packages in the cluster. This includes the job manager and all of its
     * workers.
     */
    private volatile String fLogSpec;

    /**
     * Persistent SPF service identity created in init. Its create timestamp names the job history
     * directory, and its service ID feeds createSessionID for SPF and for worker registration.
     */
    private volatile PersistentServiceID fServiceID;

    /**
     * Records task history if specified by config.
     */
    private volatile JobHistory fJobHistory;

    /**
     * The security module for this job manager.
     */
    private volatile SecurityModule fSecurityModule;

    /**
     * The SPF version of this job manager.
     */
    private volatile SPFJobManagerService fSPFJobManagerService;

    /**
     * Sessions for those clients currently connected to this job manager via
     * SPF.
     */
    private final ClientSessionStore fClientSessionStore = new ClientSessionStore();

    /** Connect endpoint for workers to connect to this job manager. */
    private volatile ConnectEndpoint fConnectEndpoint;

    /**
     * The JobManagerProxy.
     */
    private JobManagerProxy fJobManagerProxy;

    /**
     * Start the job manager.
     *
     * @param args the command line arguments
     * @throws IOException
     * @throws NetworkConfigException
     * @throws ParseException 
     */
    public static void main(final String[] args) throws IOException, NetworkConfigException, ParseException {

        // Defaults used when -p or -r is absent: the base port below, and the usual RMI registry
        // port 1099.
        String defaultBasePort = Integer.toString(27350);
        String defaultRegistryPort = Integer.toString(1099);
        
        // Parses the -p, -r, -c and -s options. Any remaining positional arguments stay in
        // cmd.getArgs() and are read only when no config file is given.
        CommandLine cmd = getCommandLineOptions(args);
        
        // -s carries the socket path as its value. Its presence alone decides whether the gRPC
        // server is started after binding.
        boolean hasUnixSocket = cmd.hasOption("s");

        String basePort = defaultBasePort;
        if (cmd.hasOption("p")) {
            basePort = cmd.getOptionValue("p");
        }

        
        // With -c the whole configuration comes from the file, so the positional arguments and the
        // -p value play no part in building it.
        String configFilePath = null;
        if (cmd.hasOption("c")) {
            configFilePath = cmd.getOptionValue("c");
            
        }
        
        String registryPort = defaultRegistryPort;
        if (cmd.hasOption("r")) {
            registryPort = cmd.getOptionValue("r");
        }
        
        JobManagerConfiguration jobConfiguration;
        try {
            if (configFilePath != null) {
                jobConfiguration = ProtoBackedJobManagerConfiguration.loadConfig(configFilePath);
            } else {
                // Without -c, two positional arguments must be present: the root directory first,
                // then a path. For example, arguments '/opt/root /var/jm' give matlabRoot
                // '/opt/root' and path '/var/jm'.
                String matlabRoot = cmd.getArgs()[0];
                String path = cmd.getArgs()[1];
                // The host name gets the base port appended. For example, host 'node1' with the
                // default port gives 'node1:27350', and '-p 30000' gives 'node1:30000'.
                String hostname = LocalNetworkInfo.findHostName() + ":" + basePort;
                jobConfiguration = new DefaultJobManagerConfiguration(hostname, matlabRoot, path, basePort);
            }

            // Initialize the messaging system before doing anything else that
            // might want to log messages.
            XMLMessageSystem.initializeXMLMessageSystem(jobConfiguration.getMatlabRoot());
            // Create the registry.
            Registry reg = LocateRegistry.createRegistry(Integer.parseInt(registryPort));
            
            // Start the service.
            JobManagerService jmgr = new JobManagerService(jobConfiguration);
            // Registers this service object in the RMI registry just created in this process,
            // under doGetName, so it can be looked up by that name.
            reg.bind(jmgr.doGetName(), jmgr);
            
            // The gRPC server is started only after binding succeeds, and it wraps the same
            // service instance that was bound.
            if (hasUnixSocket) {
                String socketPath = cmd.getOptionValue("s");
                
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Starting gRPC server on unix socket: " + socketPath);
                
                JobManagerGRPCServer jmgrServer = new JobManagerGRPCServer(socketPath, jmgr);
                jmgrServer.start();
            }
            
            
            // Keeps the main thread alive by sleeping one second per iteration. An interrupt that
            // arrives during the sleep leads to doPrepareForShutdown before main returns.
            try {
                while (!Thread.interrupted()) {
                    // Keep the main thread alive until it is interrupted.
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException e) {
                jmgr.doPrepareForShutdown();
            }
        } catch (AlreadyBoundException | DistcompException e) {
            // Binding and start failures are logged rather than rethrown. IOException,
            // NetworkConfigException and ParseException still propagate out of main.
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to start job manager.", e);
        }
    }

    /**
     * Instantiate a job manager service
     * 
     * @param config
     *            the configuration to use
     * @throws DistcompException
     *             if creation fails
     */
    public JobManagerService(final JobManagerConfiguration config) throws DistcompException {
        // Direct-construction path used by main. No Jini registrar is created here, so
        // fServiceRegistrar stays null and createJobManagerProxy skips lookup registration.
        super(config);
        init();
    }

    /**
     * Instantiate a job manager service
     * 
     * @param id
     *            the activation ID to use
     * @param data
     *            configuration
     * @throws DistcompException
     *             if creation fails
     */
    public JobManagerService(final ActivationID id, final MarshalledObject<?> data) throws DistcompException {
        // Activation path with Jini registration left enabled.
        this(id, data, false);
    }

    /**
     * Instantiate a job manager service
     * 
     * @param id
     *            the activation ID to use
     * @param data
     *            configuration
     * @param disableJiniRegistration
     *            whether to disable registration with Jini
     * @throws DistcompException
     *             if creation fails
     */
    public JobManagerService(final ActivationID id, final MarshalledObject<?> data, final boolean disableJiniRegistration) throws DistcompException {
        // JMCONFIG names the configuration entry the superclass reads. The registrar has to exist
        // before init, because createJobManagerProxy adds each proxy to it during init.
        super(id, data, JMCONFIG);
        final LookupLocator[] lookupLocators = ((PersistentJobManagerConfiguration) getPersistentConfiguration()).getLookupLocators();
        // Disable Jini registration only if required
        fServiceRegistrar = new ServiceRegistrar(lookupLocators, disableJiniRegistration);
        init();

        try {
            // Proxies are published to the lookup services only after init has finished. A
            // ServiceStarterException from publishing is rethrown as a DistcompException.
            fServiceRegistrar.registerProxies();
        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }
    }
    
    /**
     * Declares four options that each take a value. Arguments that are not options are left in
     * getArgs(), and an unrecognised option makes parse throw ParseException.
     */
    private static CommandLine getCommandLineOptions(String[] args) throws ParseException{
        CommandLineParser cliParser = new BasicParser();
        
        Options options = new Options();
        Option basePort = new Option("p", "basePort", true, "Base port for Job Manager to use for its port range");
        Option registryPort = new Option("r", "registryPort", true, "Port to use for the RMI registry");
        Option configFile = new Option("c", "configFile", true, "Configuration file for the Job Manager");
        Option unixSocket = new Option("s", "socket", true, "Unix domain socket to use for the Job Manager");
        
        options.addOption(basePort);
        options.addOption(registryPort);
        options.addOption(configFile);
        options.addOption(unixSocket);
        
        CommandLine line = cliParser.parse(options, args);
        
        return line;
    }
    
    /**
     * Initialize the job manager service
     * 
     * @throws DistcompException
     */
    private void init() throws DistcompException {

        // The peer session must exist before the export managers, which may use it.
        if (shouldStartPeerSession()) {
            // Runs only when allServerSocketsInCluster is configured; otherwise
            // fJobManagerPeerSession stays null and createProxy sends no peer connect or worker
            // accept info. initExportManagers reads this session when duplex peer RMI is enabled.
            try {
                initPeerSession();
            } catch (AbstractPeerAcceptor.InitializeServerSocketChannelException e) {
                throw new DistcompException(e);
            }
        }

        /*
         * Determines which exporters (AKA protocols) to use for communication.
         */
        initExportManagers();

        // This is the no-argument overload, not the private initSecurity(StorageFactory) defined
        // below. Its CryptoException is wrapped as a DistcompException.
        try {
            initSecurity();
        } catch (CryptoException e) {
            throw new DistcompException(e);
        }

        // Task dispatcher threads count as extra callers, so the transfer shares below are sized
        // for client callers plus dispatchers.
        final int numTaskDispatcherThreads = getPersistentConfiguration().getNumTaskDispatcherThreads();

        fMaxNumberOfCallers = getPersistentConfiguration().getMaxNumberOfCallers() + numTaskDispatcherThreads;

        // Divide the data storage space on the JM into shares for each caller.
        final long maxShare = getPersistentConfiguration().getMaxJobManagerHeapMemory() / NUM_WORK_UNITS_PER_CALLER;
        // Worked example: a 2 GiB heap gives maxShare 512 MiB. With 16 configured callers and 16
        // dispatcher threads, fMaxNumberOfCallers is 32, so each in-memory transfer is capped at
        // 16 MiB. That same value is the threshold above which data goes through the data store.
        fMaxTransferInMemory = maxShare / fMaxNumberOfCallers;
        fMinTransferUsingDataStore = fMaxTransferInMemory;

        final long in = getPersistentConfiguration().getInMemoryTaskDispatchDataLimitBytes();
        // The inline task dispatch limit is the smaller of the configured value and the data store
        // threshold. For example, a configured 64 MiB against a 16 MiB threshold gives 16 MiB, so
        // inline task arguments never exceed the in-memory cap.
        fMaxTaskDispatchDataNumBytes = Math.min(in, fMinTransferUsingDataStore);
        fBufferFactory = new FixedTargetSizeLargeDataBufferFactory(maxShare);
        fInMemoryLargeDataLimitBytes = getPersistentConfiguration().getInMemoryLargeDataLimitBytes();

        try {
            // Storage is built before the storage-based security step, because
            // initSecurity(StorageFactory) reads isEncryptionSupported from the factory and hands
            // the factory to the authorisation module.
            final StorageFactory storageFactory = createStorageFactory();
            initStorage(storageFactory);
        } catch (StorageInitException e) {
            throw new DistcompException(e);
        }

        try {
            // The permission store must exist before any worker registers, since
            // authoriseRegistration adds each accepted worker to it.
            initPermissionStoreAndChecker();
            initSecurity(fStorageFactory);
        } catch (StorageInitException | CryptoException e) {
            throw new DistcompException(e);
        }

        try {
            // Exports this object through every export manager and builds a proxy from each stub.
            // This needs the authorisation module, because createProxy embeds its remote
            // authorisation module.
            createJobManagerProxies();
        } catch (ProxyCreationException | ServiceExportException | NetworkConfigException e) {
            throw new DistcompException(e);
        }
        
        // Starts work unit timeout checks against the swappable storage wrapper;
        // destroyForUnitTests clears them again.
        WorkUnitTimeoutChecker.init(fStorage);
        
        final JobManagerConfiguration config = getPersistentConfiguration();
        fServiceID = PersistentServiceID.createPersistentServiceID(config, ServiceCompatibilityType.SPFSERVICENAME);
        // The history directory is the configured directory plus '<name>_<create timestamp>'. For
        // example, name 'jm1' gives 'jm1_' followed by the timestamp, so each persistent identity
        // writes to its own directory. createDirectories does nothing if it already exists.
        if (config.getSaveJobHistory()) {
            File jobHistoryDir = new File(
                    config.getJobHistoryDirectory(),
                    doGetName() + "_" + fServiceID.getCreateTimestamp());
            try {
                java.nio.file.Files.createDirectories(jobHistoryDir.toPath());
            } catch (IOException e) {
                throw new DistcompException(e);
            }
            fJobHistory = new JobHistory(jobHistoryDir, config.getJobHistoryFilePattern(),
                    config.getJobHistoryMaxFileSizeBytes(), config.getJobHistoryMaxNumFiles());
        } else {
            fJobHistory = null;
        }

        // numProcessors is the dispatcher thread count again; the core config receives it as its
        // processor count.
        final int numProcessors = getPersistentConfiguration().getNumTaskDispatcherThreads();
        final long workerRenewalInterval = getPersistentConfiguration().getWorkerRenewalIntervalMillis();
        final long timeoutInterval = getPersistentConfiguration().getWorkerTimeoutIntervalMillis();
        final boolean resizable = getPersistentConfiguration().allowResizing();
        // An unknown algorithm name aborts init with a DistcompException before the core scheduler
        // is built.
        final ResourceSelector resourceSelector = createResourceSelector(getPersistentConfiguration().getSchedulingAlgorithm());

        final JobManagerConfig jobManagerCoreConfig = new JobManagerConfig(numProcessors, workerRenewalInterval, timeoutInterval, resourceSelector);
                
        // In resizable mode the max capacity string is parsed with parseCapacityNumbers and the
        // resizer class is loaded reflectively. The pool starts at once, with its resize period
        // converted from seconds, so 30 becomes 30000 ms.
        if (resizable) {
            final Capacity maxCapacity = parseCapacity(getPersistentConfiguration().getMaxCapacity());
            fPoolResizer = createPoolResizer(getPersistentConfiguration());
            final long initialResizePeriod = TimeUnit.SECONDS.toMillis(getPersistentConfiguration().getResizePeriodSecs());
            fResizablePool = ResizablePool.createAndStart(maxCapacity, fPoolResizer, initialResizePeriod);
            // Shutdown listeners run in the order they were added, because ConcurrentLinkedQueue
            // iterates first in, first out. The resizable pool is therefore stopped before the
            // core scheduler.
            fOnShutdownListeners.add(new Runnable() {
              @Override
              public void run() {
                  fResizablePool.shutdown();
              }
            });

            // The pool is passed into the core scheduler here. The non-resizable branch uses the
            // plain create with no pool, and doIsResizable then reports false.
            fJobManager = CoreJobManager.create(jobManagerCoreConfig, fResizablePool);
        } else {
            fPoolResizer = null;
            fResizablePool = null;

            fJobManager = CoreJobManager.create(jobManagerCoreConfig);
        }
        
        // Registered in both modes, so doPrepareForShutdown always shuts down the core scheduler.
        fOnShutdownListeners.add(new Runnable() {
            @Override public void run() {
                fJobManager.shutdown();
            }
        });

        try {
            // Order: build the access objects and their exported proxies, link the initializer to
            // this service, the session store and the dispatcher, start the activity notifier, and
            // only then read the stored queued and running jobs through the initializer-decorated
            // storage.
            initAccessObjects();
            fWorkUnitInitializer.setWorkUnitJobManager(this);
            fWorkUnitInitializer.setClientSessionStore(fClientSessionStore);
            fWorkUnitInitializer.setTaskDispatcher(fJobManager.getTaskDispatcher());
            initActivityNotifier();
            final List<Job> jobsToResubmit = loadJobsToResubmit();
            final int waitOnNumWorkers = getPersistentConfiguration().getWaitOnNumWorkers();
            // A positive WaitOnNumWorkers waits with no deadline (Long.MAX_VALUE). Otherwise the
            // target is the largest minimum worker count among stored queued or running jobs, with
            // a five minute deadline; with no such jobs the target is 0.
            if (waitOnNumWorkers > 0) {
                initWaitOnWorkersHandler(jobsToResubmit, waitOnNumWorkers, Long.MAX_VALUE);
            } else {
                // Wait for the minimum necessary for all jobs.
                initWaitOnWorkersHandler(jobsToResubmit, getMinNumWorkersForActiveJobs(), DEFAULT_WAIT_ON_WORKERS_PERIOD_MILLIS);
            }
        } catch (ProxyCreationException | ServiceExportException | MJSException e) {
            throw new DistcompException(e);
        }

        // Casts fMaxTransferInMemory to int for the handler threshold. It runs after
        // initAccessObjects because the handler is built around fTaskAccess.
        initCWOHandler((int) fMaxTransferInMemory, numTaskDispatcherThreads);

        // SPF comes after storage and fServiceID exist, because it builds its own access objects
        // on fStorage and derives its session ID from the service ID.
        createSPFService();

        try {
            // Metrics are initialised last, since they read users, stored jobs, queue state and
            // pool resizability.
            initMetrics();
        } catch (GeneralSecurityException | IOException e) {
            throw new DistcompException(e);
        }
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Started JM");
    }
    
    /**
     * Seeds JobManagerMetrics with configuration flags, existing users and jobs, and size
     * suppliers, then starts the metrics endpoint if configured. A failure to read users or the
     * job list is logged and replaced by an empty input. Only GeneralSecurityException and
     * IOException propagate from here.
     */
    private void initMetrics() throws GeneralSecurityException, IOException {
        Collection existingUsers;
        try {
            existingUsers = fAuthorisationModule.getAllUsers();
        } catch (CredentialStorageException e) {
            // failure here is non-fatal
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to load existing users to initialize metrics", e);
            existingUsers = Collections.emptySet();
        }

        Stream<JobImpl> existingJobs;
        try {
            // The job stream is lazy: each job is read only when JobManagerMetrics consumes it.
            // safeReadJobForMetrics turns unreadable jobs into nulls, which the filter drops. Only
            // a failure of readJobsAndTypes itself is caught here.
            existingJobs = Arrays.stream(fStorage.readJobsAndTypes())
                .map(JobIDAndMLType::getJobID)
                .<JobImpl>map(this::safeReadJobForMetrics)
                .filter(Objects::nonNull);
        } catch (StorageException e) {
            // failure here is non-fatal
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to initialize metrics for all jobs", e);
            existingJobs = Stream.empty();
        }
        // Suppliers let metrics poll sizes later instead of fixing them now. Job history reports 0
        // while history is disabled.
        final LongSupplier jobHistorySize = () -> fJobHistory == null ? 0 : fJobHistory.getSizeOnDisk();

        final File logDirectory = new File(getPersistentConfiguration().getLogDirectory());
        final LongSupplier logDirectorySize = () -> FileUtils.getSizeOnDisk(logDirectory);
        final File dbDirectory = new File(getPersistentConfiguration().getDatabaseDirectory());
        final LongSupplier dbFreeSpace = dbDirectory::getFreeSpace;

        // doGetState() == 0 passes whether the queue is running, since doResumeQueue persists
        // state 0 and doPauseQueue persists 1.
        JobManagerMetrics.init(
                getPersistentConfiguration().getMetricsPollPeriodMillis(),
                doGetState() == 0,
                doIsResizable(),
                CURRENT_RELEASE,
                getPersistentConfiguration().getSchedulingAlgorithm(),
                doGetSecurityLevel(),
                doGetAdminUsername(),
                doIsUsingSecureCommunication(),
                doRequireClientCertificate(),
                doVerifiesSystemCredentials(),
                existingUsers,
                existingJobs,
                fStorage::getSizeOnDisk,
                fAppendableLargeDataStorage.getSizeOnDisk(),
                jobHistorySize,
                logDirectorySize,
                dbFreeSpace);

        // The metrics server starts only when exportMetrics is set. The CA, certificate and key
        // file paths are passed even when secure metrics are off.
        if (getPersistentConfiguration().exportMetrics()) {
            JobManagerMetrics.startPrometheusServer(
                    getPersistentConfiguration().getMetricsPort(),
                    getPersistentConfiguration().useSecureMetrics(),
                    new File(getPersistentConfiguration().getMetricsCAFile()),
                    new File(getPersistentConfiguration().getMetricsCertFile()),
                    new File(getPersistentConfiguration().getMetricsKeyFile()));
        }
    }

    /**
     * Returns null instead of throwing, so one unreadable job does not end the metrics stream for
     * the rest.
     */
    private JobImpl safeReadJobForMetrics(Uuid uuid) {
        try {
            return fStorage.readJob(uuid);
        } catch (StorageException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to initialize metrics for job " + uuid, e);
            return null;
        }
    }

    /**
     * Picks the endpoint workers use to reach the SPF port. It is plain when communication is not
     * secure, TLS when it is, and mutual TLS when isMTLS holds, meaning client certificates are
     * required and client verification is not disabled.
     */
    private static ConnectEndpoint createWorkerConnectEndpoint(String hostname, int port, boolean isSecure, boolean isMTLS) {
        if (isSecure) {
            final SharedSecret shared = SharedSecret.getInstance();
            return isMTLS
                ? shared.createMutualTLSWorkerEndpoint(hostname, port)
                : shared.createTLSWorkerEndpoint(hostname, port);
        }
        else {
            return ConnectEndpoint.createConnectEndpoint(hostname, port);
        }
    }

    /**
     * Builds the SPF service. It gets or creates the shared SPF framework over the export port
     * range, derives the worker connect endpoint from the bound port, then creates a security
     * module and separate job and task access objects, registering each for shutdown. Any failure
     * after the framework exists is logged and reported as a service-not-started error.
     */
    private void createSPFService() throws DistcompException {
        PackageInfo.LOGGER.log(DistcompLevel.CONFIG, "Starting SPF Job Manager service");
        JobManagerConfiguration config = getPersistentConfiguration();

        // Inclusive upper bound: a minimum of 27350 with 10 ports gives a maximum of 27359.
        int maxPort = config.getMinExportPort() + config.getMaxNumPorts() - 1;
        final boolean isMTLS = config.requireClientCertificate() && !config.isTLSClientVerificationDisabled();
        SPFFramework framework;
        try {
            framework = SPFFramework.getOrCreateSPFFramework(config.getMinExportPort(),
                    maxPort, config.getSPFBindTimeout(), config.isUsingSecureCommunication(),
                    isMTLS,
                    new File(config.getLogDirectory(), config.getSPFLogFile()),
                    config.getSPFMaxLogFileSizeBytes(), config.getSPFMaxNumLogFiles(),
                    config.getLogLevel());
            // Registered as soon as the framework exists. Because listeners run in order, the
            // framework is destroyed before the security module and the SPF service registered
            // below.
            fOnShutdownListeners.add(SPFFramework::destroyFramework);
        } catch (IOException e) {
            throw new DistcompException(e);
        }
        // Uses the port the framework actually bound, which can be anywhere in the range.
        fConnectEndpoint = createWorkerConnectEndpoint(doGetHostName(), framework.getBindPort(), config.isUsingSecureCommunication(), isMTLS);

        // The session ID is '<name>_<host>_<serviceID>'. For example, name 'jm1' on host 'node1'
        // gives 'jm1_node1_' followed by the service UUID. register sends workers the same form.
        String sessionID = createSessionID(fServiceID.getServiceID());
        SecurityConfig spfSecurityConfig = SecurityModuleProvider
                .createSPFSecurityConfig(getSecurityDir(), getPersistentConfiguration().getSessionLifetimeMinutes());
        String certificateFilename = null;
        if (config.isUsingSecureCommunication() && !config.requireClientCertificate()) {
            // The server signing certificate is only shared when client certificates are not required
            certificateFilename = SharedSecret.getInstance().getServerSigningCertificate();
        }
        ServiceConfig serviceConfiguration =
                new ServiceConfig(framework, doGetHostName(), doGetName(),
                        sessionID, doGetAdminUsername(), doGetSecurityLevel(),
                        Version.RELEASE_STRING, Version.VERSION_NUM,
                        Version.MINIMUM_COMPATIBLE_VERSION_STRING, 23,
                        config.requireClientCertificate(), certificateFilename);
        try {
            // SPF gets its own security module, built from the security directory and the
            // configured session lifetime in minutes.
            fSecurityModule = new SecurityModule(spfSecurityConfig);
            fOnShutdownListeners.add(fSecurityModule::destroy);

            ProtobufSecurityModuleAdaptor securityAdaptor =
                    new ProtobufSecurityModuleAdaptor(fSecurityModule);
            int sanitizedMaxConcurrentFinishedTasks = getPersistentConfiguration()
                    .getMaxConcurrentResultSubmissions();

            // These two access objects are separate from fJobAccess and fTaskAccess, which serve
            // RMI, but they share storage, the authorisation module, the buffer factory and the
            // transfer thresholds.
            JobAccessImpl nonConcurrentJobAccess = new JobAccessImpl(
                    fMinTransferUsingDataStore, fStorage,
                    getAuthorisationModule(), fBufferFactory,
                    fMaxTransferInMemory);
            TaskAccessImpl concurrentTaskAccess = new TaskAccessImpl(
                    fMinTransferUsingDataStore, fStorage,
                    getAuthorisationModule(), sanitizedMaxConcurrentFinishedTasks,
                    fBufferFactory, fMaxTransferInMemory);

            // Metrics recording is switched off on the two SPF-side access objects only.
            nonConcurrentJobAccess.disableMetrics();
            concurrentTaskAccess.disableMetrics();
            // The job manager adaptor gets a new Access view of this service. The access adaptor
            // shares fClientSessionStore, the same store the work unit initializer was given in
            // init.
            fSPFJobManagerService = SPFJobManagerService.createService(
                    new ProtobufJobManagerAdaptor(new Access(),
                            securityAdaptor,
                            nonConcurrentJobAccess),
                    new ProtobufAccessAdaptor(nonConcurrentJobAccess,
                            concurrentTaskAccess, securityAdaptor,
                            fClientSessionStore), securityAdaptor,
                            serviceConfiguration,
                            getPersistentConfiguration().getSPFPublishTimeout());
            fOnShutdownListeners.add(fSPFJobManagerService::destroy);
        } catch (Throwable e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to start SPF Job Manager service", e);
            throw new DistcompException(new ServiceStarterException(new mjs.SPFJobmanagerServiceServiceNotStarted(), e));
        }
    }

    /**
     * Turns a 'linux:windows:mac' count string into one combined Capacity, using
     * parseCapacityNumbers for the numbers.
     */
    private static Capacity parseCapacity(final String capacity) {
        return createCapacityFromNumbers(parseCapacityNumbers(capacity));
    }

    /**
     * Splits on ':' and pads to three slots, so missing or empty parts count as 0. For example,
     * '4' gives [4,0,0] and '4::2' gives [4,0,2]. Parts beyond the third are dropped, and a
     * non-numeric part throws NumberFormatException.
     */
    public static int[] parseCapacityNumbers(final String capacity) {
        final String[] capacities = Arrays.copyOf(capacity.split(":"), 3);
        return new int[]{parseInt(capacities[0]),
                                parseInt(capacities[1]),
                                parseInt(capacities[2])};
    }

    /**
     * Both null, which comes from padding, and the empty string read as 0.
     */
    private static int parseInt(final String relevantCapacity) {
        final boolean isNumeric = relevantCapacity != null && !relevantCapacity.isEmpty();
        return isNumeric ? Integer.parseInt(relevantCapacity) : 0;
    }

    /**
     * The ID comes from the JRMP export manager, which initExportManagers creates unconditionally;
     * a peer RMI manager, when present, has a service ID of its own.
     */
    @Override
    public Uuid getID() {
        return fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME).getServiceID();
    }
    
    /**
     * Utility class for SPF implementation to better abstract the job manager.
     */
    public final class Access {
        /**
         * Private, so instances come only from the enclosing service; createSPFService hands one
         * to the protobuf job manager adaptor.
         */
        private Access() {
            // empty
        }

        /**
         * These methods delegate one-to-one to the private do* methods and skip the metrics call
         * and Throwable wrapping done by the RMI entry points.
         */
        public void createClientSession(final String sessionID, final ClientCallback callback) {
            doCreateClientSession(sessionID, callback);
        }

        public void closeClientSession(final String sessionID) {
            doCloseClientSession(sessionID);
        }

        /**
         * Properties are applied in list order, each against this Access. The first MJSException
         * stops the loop, leaving the remaining properties unread.
         */
        public void getClusterProperties(final List<PropertyGet<?, Access>> properties) throws MJSException {
            for (PropertyGet<?, Access> property : properties) {
                property.apply(this);
            }
        }

        /**
         * The admin check runs once, before any property is applied, so a failed check applies
         * none of them. With no ADMIN-level property the credentials are not checked. A failure
         * partway through the loop leaves the earlier properties already set.
         */
        public void setClusterProperties(final List<PropertySet<?, Access>> properties, CredentialProviderLocal credentials) throws MJSException {
            if (properties.stream()
                    .map(PropertySet::getAccessLevel)
                    .anyMatch(level -> level.equals(PropertyAccessLevel.ADMIN))) {
                // any admin-level property requires admin credentials
                checkCredentialsAdminOnly(credentials);
            }

            for (PropertySet<?, Access> propertySet : properties) {
                propertySet.apply(this);
            }
        }

        public String getAdminUsername() {
            return doGetAdminUsername();
        }

        public String[] getAllHostAddresses() {
            return doGetAllHostAddresses();
        }

        public boolean allServerSocketsInCluster() {
            return doAllServerSocketsInCluster();
        }

        public boolean allowClientPasswordCache() {
            return doAllowClientPasswordCache();
        }

        public AuthorisationLevel getAuthorisationLevel() {
            return doGetAuthorisationLevel();
        }

        public WorkerProperties[] getBusyWorkerProperties() {
            return doGetBusyWorkerProperties();
        }

        /**
         * Get the computer type for this computer (according to MATLAB's <code>computer</code> function).
         * 
         * @return the computer type for this computer (according to MATLAB's <code>computer</code> function)
         */
        public String getComputerMLType() {
            return doGetComputerMLType();
        }

        public String getClusterOperatingSystem() {
            return doGetClusterOperatingSystem();
        }

        public String getHostName() {
            return doGetHostName();
        }

        public WorkerProperties[] getIdleWorkerProperties() {
            return doGetIdleWorkerProperties();
        }

        public boolean isResizable() {
            return doIsResizable();
        }

        public boolean isRunAsUser() {
            return doIsRunAsUser();
        }

        /**
         * Returns every stored job with no ordering by state; the overload taking states sorts
         * queued jobs by priority number.
         */
        public JobIDAndMLType[] getJobs() throws MJSException {
            return doGetJobs();
        }

        public int getLogLevel() {
            return doGetLogLevel();
        }

        public String getClusterLogSpec() {
            return doGetClusterLogSpec();
        }

        public String getLookupURL() {
            return doGetLookupURL();
        }

        public String getMatlabRoot() {
            return doGetMatlabRoot();
        }

        public int[] getMaxCapacity() {
            return doGetMaxCapacity();
        }

        public MpiOption getMpiOption() {
            return doGetMpiOption();
        }

        public String getName() {
            return doGetName();
        }

        public int getNumBusyWorkers() {
            return doGetNumBusyWorkers();
        }

        public int getNumIdleWorkers() {
            return doGetNumIdleWorkers();
        }

        public int getNumWorkers() {
            return doGetNumWorkers();
        }

        public boolean requireClientCertificate() {
            return doRequireClientCertificate();
        }

        public boolean requiresSystemUser() {
            return doRequiresSystemUser();
        }

        public boolean requireWebLicensing() {
            return doRequireWebLicensing();
        }

        public boolean isUsingSecureCommunication() {
            return doIsUsingSecureCommunication();
        }

        public int getSecurityLevel() {
            return doGetSecurityLevel();
        }

        public String[] getSupportedReleasesArray() {
            return doGetSupportedReleasesArray();
        }

        public int getState() {
            return doGetState();
        }

        public boolean verifiesSystemCredentials() {
            return doVerifiesSystemCredentials();
        }

        public WorkerPoolProperties getWorkerPoolProperties() {
            return doGetWorkerPoolProperties();
        }

        public WorkerPoolSummary getWorkerPoolSummary() {
            return doGetWorkerPoolSummary();
        }

        public boolean workerProxiesPoolConnections() {
            return doWorkerProxiesPoolConnections();
        }

        /**
         * Cluster-wide: changes this service's level, the SPF framework's level if one exists, and
         * every registered worker's level.
         */
        public void setClusterLogLevel(final int value) throws MJSException {
            doSetClusterLogLevel(value);
        }

        public void setClusterLogSpec(final String value) throws MJSException {
            doSetClusterLogSpec(value);
        }

        /**
         * No credential check is made here. On the SPF path, setClusterProperties checks admin
         * credentials for ADMIN-level properties before any setter runs.
         */
        public void setMaxCapacity(final int[] value) {
            doSetMaxCapacity(value);
        }

        //authorisation
        public void addNewUser(final UserIdentity userIdentity, final CredentialProviderLocal credentials) throws MJSException {
            doAddNewUser(userIdentity, credentials);
        }

        public void changeCredentialsOfExistingUser(final UserIdentity userIdentity, final CredentialProviderLocal credentials, final CredentialProviderLocal newCredentials) throws MJSException {
            doChangeCredentialsOfExistingUser(userIdentity, credentials, newCredentials);
        }

        public void checkCredentialsUserOnly(final UserIdentity userIdentity, final CredentialProviderLocal credentials) throws MJSException {
            doCheckCredentialsUserOnly(userIdentity, credentials);
        }

        /**
         * Uses the userExists2 logic, not the deprecated userExistsAndIsValid check.
         */
        public boolean userExists(final UserIdentity userIdentity) throws CredentialStorageException {
            return doUserExists2(userIdentity);
        }

        //job creation
        public Uuid createJob(final JobInfo workUnitInfo, final CredentialProviderLocal credentials) throws MJSException {
            // Job creation checks releases and credentials, then creates and stores the job under
            // the job write lock; see doCreateJob.
            return doCreateJob(workUnitInfo, credentials);
        }
        public Uuid createParallelJob(final JobInfo workUnitInfo, final CredentialProviderLocal credentials) throws MJSException {
            return doCreateParallelJob(workUnitInfo, credentials);
        }
        /**
         * updatedData and newData are passed unchanged to the MatlabPoolJobImpl constructor.
         */
        public Uuid createMatlabPoolJob(final JobInfo workUnitInfo, final CredentialProviderLocal credentials, final byte[] updatedData, final byte[] newData) throws MJSException {
            return doCreateMatlabPoolJob(workUnitInfo, credentials, updatedData, newData);
        }

        public Uuid createConcurrentJob(final JobInfo workUnitInfo, final CredentialProviderLocal credentials) throws MJSException {
            return doCreateConcurrentJob(workUnitInfo, credentials);
        }

        /**
         * Pausing persists state 1 and pauses the core scheduler; resuming persists 0 and resumes
         * it. Both go ahead on the scheduler even if persisting fails.
         */
        public void pauseQueue() {
            doPauseQueue();
        }

        public void resumeQueue() {
            doResumeQueue();
        }

        /**
         * Only queued jobs can move. promote swaps priority numbers with the nearest queued job
         * ahead of this one, and demote with the nearest one behind it.
         */
        public void promote(final Uuid jobID) throws MJSException {
            doPromote(jobID);
        }

        public void demote(final Uuid jobID) throws MJSException {
            doDemote(jobID);
        }

        public JobIDAndMLType[][] getJobs(final int[] states) throws MJSException {
            return doGetJobs(states);
        }

        /** Returns a result that will produce a stream on deserialization and then be closed. */
        public StreamSerializable getClusterLogs(final CredentialProviderLocal credentials) throws MJSException {
            // The admin check happens now, when the result is created; the logs are gathered only
            // when the result is later serialised to a stream.
            return doGetClusterLogs(credentials);
        }


    }
    
    /**
     * Test hooks that expose the configured heap limit and the data store threshold computed in
     * init.
     */
    public long getMaxJMHeapMemoryForUnitTests() {
        return getPersistentConfiguration().getMaxJobManagerHeapMemory();
    }

    public long getMinTransferUsingDataStoreForUnitTests() {
        return fMinTransferUsingDataStore;
    }

    /**
     * Helper method for unit tests.
     * 
     * {@inheritDoc}
     */
    @Override
    public void destroyForUnitTests() throws Exception {
        // Teardown order: clear the timeout checks, run the superclass teardown, tear down the
        // export managers, unexport the access providers, then run the normal shutdown path, stop
        // the peer session and destroy the persistent configuration.
        WorkUnitTimeoutChecker.clear();
        super.destroyForUnitTests();
        for (JobManagerExportManager exportManager : fExportManagers.values()) {
            exportManager.destroyForUnitTests();
        }
        for (WorkUnitAccessProvider<?, ?> provider : fAccessProviders) {
            provider.unexport();
        }
        // doPrepareForShutdown closes storage and runs the shutdown listeners after the providers
        // are unexported. The peer session is stopped separately, since it is not among the
        // shutdown listeners.
        doPrepareForShutdown();
        if (fJobManagerPeerSession != null) {
            fJobManagerPeerSession.stop();
        }
        fJobManagerPeerSession = null;
        getPersistentConfiguration().destroy();
    }
    
    /**
     * A null worker sorts under the empty name. Names compare case-insensitively, so 'worker2' and
     * 'Worker2' count as equal and keep their order from List.sort, which is stable.
     */
    private static final Comparator<MJSWorker> WORKER_NAME_COMPARATOR = new Comparator<MJSWorker>() {
        @Override
        public int compare(final MJSWorker o1, final MJSWorker o2) {
            final String n1 = (o1 == null) ? "" : o1.getWorkerProxy().getName();
            final String n2 = (o2 == null) ? "" : o2.getWorkerProxy().getName();
            return String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
        }
    };

    /**
     * Same rule as WORKER_NAME_COMPARATOR, applied to WorkerProperties names.
     */
    private static final Comparator<WorkerProperties> WORKER_PROPERTIES_NAME_COMPARATOR = new Comparator<WorkerProperties>() {
        @Override
        public int compare(final WorkerProperties o1, final WorkerProperties o2) {
            final String n1 = (o1 == null) ? "" : o1.getName();
            final String n2 = (o2 == null) ? "" : o2.getName();
            return String.CASE_INSENSITIVE_ORDER.compare(n1, n2);
        }
    };

    /**
     * The session goes into fClientSessionStore, the store also shared with the work unit
     * initializer and the SPF access adaptor.
     */
    private void doCreateClientSession(final String sessionID, final ClientCallback callback) {
        PackageInfo.LOGGER.log(Level.FINE, "Creating client session with ID: " + sessionID);
        final ClientSession session = new ClientSession(sessionID, callback);
        fClientSessionStore.addSession(session);
    }

    /**
     * Closing an unknown ID does nothing. A known session is removed from the store before it is
     * closed.
     */
    private void doCloseClientSession(final String sessionID) {
        final ClientSession session = fClientSessionStore.removeSession(sessionID);
        if (session != null) {
            session.close();
        }
    }

    /**
     * Starts the head node's peer messaging endpoint with new random group and instance UUIDs on
     * every start, over a shared-secret SSL context. An uncaught exception on a peer thread stops
     * the session and runs the shutdown path.
     */
    private void initPeerSession() throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        final UUID groupUuid = UUID.randomUUID();
        final UUID instanceUuid = UUID.randomUUID();
        final PeerInstance peerInstance = new PeerInstance(ProtocolId.MJS, groupUuid, instanceUuid);
        final SSLContext sslContext = createSharedSecretSSLContext();
        PackageInfo.LOGGER.info("Created shared secret SSLContext " + sslContext);
        // The certificate is null when client certificates are required; otherwise the
        // shared-secret certificate goes to the session.
        final Certificate certificate = doRequireClientCertificate() ? null : getSharedSecretCertificate();
        PackageInfo.LOGGER.info("Obtained shared secret certificate " + certificate);
        PackageInfo.LOGGER.info("DuplexPeerRmiEnabled: " + isDuplexPeerRmiEnabled());
        // An exporting session is used when duplex peer RMI is on, and initExportManagers then
        // builds the peer RMI exporter factory from it.
        if (isDuplexPeerRmiEnabled()) {
            fJobManagerPeerSession = new JobManagerServiceExportingPeerSession(peerInstance, sslContext, certificate);
        } else {
            fJobManagerPeerSession = new JobManagerServiceNonExportingPeerSession(peerInstance, sslContext, certificate);
        }
        // Binds within the range from getPeerSessionMinPort to getPeerSessionMaxPort and waits up
        // to the configured proxy join time limit.
        fJobManagerPeerSession.start(doGetHostName(), getPeerSessionMinPort(), getPeerSessionMaxPort(),
                getJoinTimeLimit(), 1024, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable t) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                        "Uncaught exception thrown in JobManagerPeerSession, we cannot recover from this, shutting down job manager.",
                        t);
                // This runs on the failing peer thread: the session is stopped first, then the
                // storage, the authorisation module and the listeners are shut down.
                fJobManagerPeerSession.stop();
                doPrepareForShutdown();
            }
        });
    }

    private boolean isDuplexPeerRmiEnabled() {
        return getPersistentConfiguration().duplexPeerRmiEnabled();
    }

    /**
     * Reads the same flag as doAllServerSocketsInCluster, so the SPF Access reports true exactly
     * when a peer session was started.
     */
    private boolean shouldStartPeerSession() {
        return getPersistentConfiguration().allServerSocketsInCluster();
    }

    private int getPeerSessionMinPort() {
        return getPersistentConfiguration().getMinExportPort();
    }

    private int getPeerSessionMaxPort() {
        // The upper bound is the minimum plus the port count; for example, 27350 with 10 ports
        // gives 27360.
        return getPersistentConfiguration().getMinExportPort() + getPersistentConfiguration().getMaxNumPorts();
    }

    private long getJoinTimeLimit() {
        return getPersistentConfiguration().getJobManagerProxyJoinTimeLimit();
    }

    @Override
    public void prepareForShutdown() throws TransferableMJSException {
      // Records the call, then runs the same path main uses on interrupt. Any Throwable reaches
      // the caller as a TransferableMJSException.
      try {
        JobManagerMetrics.recordIncomingNetworkCall("prepareForShutdown");
        doPrepareForShutdown();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * Order: give CWO input streams up to 10 s to finish, stop activity checks, close storage,
     * close the authorisation module, then run the shutdown listeners in the order they were
     * added. Failures closing storage or the authorisation module are logged, so the steps after
     * them still run.
     */
    private void doPrepareForShutdown() {
        try {
            fCWOStreamHandler.shutdown(SHUTDOWN_TIMEOUT_MILLIS);
        } catch (InterruptedException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupted while waiting for CWO streams to finish", e);
            // Restores the interrupt flag so callers further up the stack still see the interrupt
            // after the wait is abandoned.
            Thread.currentThread().interrupt();
        }
        fActivityNotificationRunner.shutdownNow();
        closeStorage();
        try {
            fAuthorisationModule.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close authorisation module", e);
        }
        for (Runnable listener : fOnShutdownListeners) {
            listener.run();
        }
    }

    /**
     * The two stores are closed in separate try blocks, so a failing database close still lets the
     * appendable store close.
     */
    private void closeStorage() {
        try {
            fStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to shutdown database", e);
        }
        try {
            fAppendableLargeDataStorage.close();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close appendable data storage", e);
        }
    }

    @Override
    public void setClusterLogLevel(final int logLevel, final CredentialProviderLocal credentialsProvider)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("setClusterLogLevel");
        // Admin credentials are checked before anything changes. A failed check leaves every level
        // as it was.
        checkCredentialsAdminOnly(credentialsProvider);
        doSetClusterLogLevel(logLevel);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * Applies the level to this service, then the SPF framework if one exists, then each worker in
     * name order. The first RemoteException stops the loop, leaving earlier workers updated and
     * later ones unchanged.
     */
    private void doSetClusterLogLevel(final int logLevel) throws MJSException {
        setLogLevel(logLevel);
        final SPFFramework framework = SPFFramework.getSPFFramework();
        if (framework != null) {
            framework.setLogLevel(logLevel);
        }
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
        JobManagerMetrics.recordIncomingNetworkCall("getClusterLogSpec");
        return doGetClusterLogSpec();
    }

    private String doGetClusterLogSpec() {
        return fLogSpec;
    }

    @Override
    public void setClusterLogSpec(final String logSpec, final CredentialProviderLocal credentialsProvider)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("setClusterLogSpec");
        checkCredentialsAdminOnly(credentialsProvider);
        doSetClusterLogSpec(logSpec);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private void doSetClusterLogSpec(final String logSpec) throws MJSException {
        // Stored before propagation, so getClusterLogSpec returns the new spec even if pushing it
        // to a worker fails.
        fLogSpec = logSpec;
        try {
            final SPFFramework framework = SPFFramework.getSPFFramework();
            if (framework != null) {
                // A null or empty spec makes the framework fall back to this service's plain log
                // level. Workers still receive the null or empty spec exactly as given.
                if (logSpec != null && !logSpec.isEmpty()) {
                    framework.setLogSpec(logSpec);
                } else {
                    framework.setLogLevel(doGetLogLevel());
                }
            }
            for (MJSWorker worker : getAllWorkersOrderedByName()) {
                try {
                    worker.getWorkerProxy().setLogSpec(logSpec);
                } catch (RemoteException e) {
                    throw TransferableMJSException.createException(e);
                }
            }
        } catch (Throwable t) {
            // Any Throwable, errors included, leaves this method as a TransferableMJSException.
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Synchronized on this service, like doGetClusterLogs, so collections made through the RMI and
     * SPF paths run one at a time.
     */
    @Override
    public synchronized void getClusterLogs(final OutputStream outputStream,
        final CredentialProviderLocal credentialsProvider) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getClusterLogs");
        checkCredentialsAdminOnly(credentialsProvider);
        doGetClusterLogs(outputStream);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * Checks admin credentials at once and returns a writer. Collection happens when the result is
     * serialised, and an interrupt during it surfaces as an InterruptedIOException.
     */
    private StreamSerializable doGetClusterLogs(final CredentialProviderLocal credentialsProvider)
        throws TransferableMJSException {
      try {
        checkCredentialsAdminOnly(credentialsProvider);
        return outputStream -> {
            try {
                doGetClusterLogs(outputStream);
            } catch (InterruptedException ie) {
                throw new InterruptedIOException("Interrupted while reading cluster logs: " + ie);
            }
        };
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * Zips the logs of the head node and of each worker host in parallel, then
     * copies all the entries into a single zip written to the given stream.
     */
    private synchronized void doGetClusterLogs(final OutputStream outputStream) throws IOException, InterruptedException {
        // Builds one writer per host: the head node's local logs go under
        // '<host>-headnode-logs.zip', and each worker host gets one writer however many workers it
        // runs. computeIfAbsent keeps the first worker in name order. A worker on the head node's
        // own host adds nothing, because that key already holds the head node writer.
        final Map<String, ZipEntryWriter> writersByHost = new HashMap<>();
        writersByHost.put(doGetHostName(),
                new DirectoryZipEntryWriter(listLogs(), doGetHostName() + HEADNODE_ZIPPED_LOGS_SUFFIX));
        for (MJSWorker worker : getAllWorkersOrderedByName()) {
            final WorkerProxy workerProxy = worker.getWorkerProxy();
            final String hostName = workerProxy.getHostName();
            writersByHost.computeIfAbsent(hostName,
                    host -> new WorkerLogsZipEntryWriter(workerProxy, getExporterFactory(), hostName + ZIPPED_LOGS_SUFFIX));
        }
        // Up to 64 threads zip hosts in parallel into a new temp directory, while this thread
        // merges each finished zip as it completes.
        final ExecutorService executor = ConcurrencyUtil.createScheduledExecutor("getClusterLogs",
                GET_CLUSTER_LOGS_MAX_NUM_THREADS);
        final CompletionService<File> completionService = new ExecutorCompletionService<>(executor);
        final Path tempDir = Files.createTempDirectory(doGetName() + "-logs");
        final ZipOutputStream zipOutput = new ZipOutputStream(
                new BufferedOutputStream(outputStream, GET_CLUSTER_LOGS_BUFFER_SIZE));
        try {
            writersByHost.forEach((host, writer) -> {
                // Each host's temporary file is '<host>-logs.zip' inside the temp directory.
                final File zipFile = new File(tempDir.toString(), host + ZIPPED_LOGS_SUFFIX);
                completionService.submit(() -> zipFiles(writer, zipFile));
            });
            // shutdown lets the queued tasks finish but accepts no new ones; every task was
            // submitted just above.
            executor.shutdown();
            final byte[] buffer = new byte[GET_CLUSTER_LOGS_BUFFER_SIZE];
            // Takes exactly one result per host, in completion order rather than host order. A
            // host that failed is skipped, not waited on again.
            for (int i = 0; i < writersByHost.size(); i++) {
                writeNextZipFileAndDeleteQuietly(completionService, zipOutput, buffer);
            }
        } finally {
            // Deletes the temp directory, then finishes and flushes the outer zip.
            // ZipOutputStream.finish leaves the caller's stream open.
            org.apache.commons.io.FileUtils.deleteQuietly(tempDir.toFile());
            zipOutput.finish();
            zipOutput.flush();
        }
    }

    /**
     * Writes one host's logs into its own zip file. On an I/O failure the partial file is deleted
     * before rethrowing, so the merge step gets an ExecutionException for that host and skips it.
     */
    private static File zipFiles(final ZipEntryWriter writer, final File zipFile) throws IOException {
        try (ZipOutputStream zipOutput = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(zipFile), GET_CLUSTER_LOGS_BUFFER_SIZE))) {
            writer.writeEntry(zipOutput);
        } catch (IOException e) {
            org.apache.commons.io.FileUtils.deleteQuietly(zipFile);
            throw e;
        }
        return zipFile;
    }

    /**
     * Merges one finished host zip. A host whose task failed is logged and skipped. A zip that
     * cannot be read or copied is logged, and entries copied before the failure stay in the
     * output. The temp file is deleted either way. Entry names are copied as they are, so an entry
     * name seen twice makes putNextEntry throw, which is handled as an IOException here.
     */
    private static void writeNextZipFileAndDeleteQuietly(final CompletionService<File> completionService,
            final ZipOutputStream zipOutput, final byte[] buffer) throws InterruptedException {
        final File zipFile;
        try {
            zipFile = completionService.take().get();
        } catch (ExecutionException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to retrieve zip file for a node", e);
            return;
        }
        try (ZipFile nodeZip = new ZipFile(zipFile)) {
            final Enumeration<? extends ZipEntry> entries = nodeZip.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                zipOutput.putNextEntry(entry);
                IOUtils.copyLarge(nodeZip.getInputStream(entry), zipOutput, buffer);
                zipOutput.closeEntry();
            }
        } catch (IOException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to write zip file '" + zipFile + "'", e);
        } finally {
            org.apache.commons.io.FileUtils.deleteQuietly(zipFile);
        }
    }

    /**
     * Wraps the plain user name in a UserIdentity; job creation uses this to check the submitting
     * user's credentials against the job's user name.
     */
    private void checkCredentials(final String userName, final CredentialProviderLocal credentialsProvider)
        throws CredentialStorageException, AuthorisationFailedException {
      final UserIdentity identity = new UserIdentity(userName);
      getAuthorisationModule().checkCredentials(identity, new LinkedList<>(), credentialsProvider);
    }

    @Override
    public void updateStorageCredentials(final UserIdentity identity,
        final CredentialProviderLocal credentialsProvider) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("updateStorageCredentials");
        try {
          // Obtains the credentials for the given identity using the transfer crypto module and
          // passes them to storage. A NoCredentialsException is logged as severe, then wrapped
          // like any other failure.
          fStorage.updateCredentials(
              (UserCredentials) credentialsProvider.getCredentials(identity, getTransferCryptoModule()));
        } catch (NoCredentialsException e) {
          PackageInfo.LOGGER.log(Level.SEVERE,
              "Failed to get credentials from credential provider in updateStorageCredentials", e);
          throw e;
        }
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    @Override
    public void changeStorage(final StorageFactory storageFactory) throws TransferableMJSException {
      // Storage swap sequence: close both stores, swap in a newly decorated database store, swap
      // the appendable store, rebuild storage crypto and authorisation from the new factory, then
      // resubmit queued and running jobs read from the new store. A failure stops at that step and
      // is reported as FailedToChangeStorage, leaving earlier steps done.
      try {
        JobManagerMetrics.recordIncomingNetworkCall("changeStorage");
        PackageInfo.LOGGER.log(Level.INFO, "Changing storage using storage factory provided: " + storageFactory);
        closeStorage();
        try {
          // Decorated as in initStorage, with the initializer and a work unit cache, then swapped
          // into the existing wrapper, so every holder of fStorage now reaches the new store.
          final DatabaseStorage storage = decorateDatabaseStorage(storageFactory.createDatabaseStorage());
          fStorage.swapStorage(storage);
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
          // Replaces fStorageCryptoModule and fAuthorisationModule and resets both crypto modules
          // on the work unit initializer.
          initSecurity(storageFactory);
        } catch (StorageInitException e) {
          PackageInfo.LOGGER.log(Level.SEVERE, "Failed to change database storage.", e);
          throw new FailedToChangeStorageException(e);
        }
        // loadJobsToResubmit returns jobs in ascending priority number and also resets the
        // priority counter to the highest stored value.
        for (Job job : loadJobsToResubmit()) {
          job.resubmit();
        }
        PackageInfo.LOGGER.log(Level.INFO, "Successfully replaced JM storage.");
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private static class FailedToChangeStorageException extends JobManagerException {
      /**
       * A single message ID covers a failure at any step of changeStorage; the cause carries the
       * detail.
       */
      private FailedToChangeStorageException(final Throwable cause) {
        super(new mjs.FailedToChangeStorage(), cause);
      }
    }
    
    @Override
    public boolean isBusy() {
      // Reported by the core scheduler; this service keeps no busy flag of its own.
      return fJobManager.isBusy();
    }
    
    /**
     * Create an Service ID based on the Job Manager's service parameters.
     * 
     * @param serviceID
     *            the Distcomp Service ID of the job manager
     * @return the created Session ID
     */
    private String createSessionID(final Uuid serviceID) {
        // Parts are joined as they are with underscores, with no escaping of underscores already
        // inside names.
        return doGetName() + "_" + doGetHostName() + "_" + serviceID.toString();
    }
    
    @Override
    public void submit(SchedulingUnit schedulingUnit) {
      // Forwarded unchanged to the core scheduler.
      fJobManager.submit(schedulingUnit);
    }

    @Override
    public void submitAll(Collection<? extends SchedulingUnit> units) {
      fJobManager.submitAll(units);
    }

    @Override
    public void checkCredentialsUserOnly(final UserIdentity identity,
        final CredentialProviderLocal credentialsProvider)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("checkCredentialsUserOnly");
        doCheckCredentialsUserOnly(identity, credentialsProvider);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private void doCheckCredentialsUserOnly(final UserIdentity identity,
        final CredentialProviderLocal credentialsProvider)
        throws AuthorisationFailedException, CredentialStorageException {
      getAuthorisationModule().checkCredentialsUserOnly(identity,
          credentialsProvider);
    }

    @Override
    public boolean isResizable() {
      JobManagerMetrics.recordIncomingNetworkCall("isResizable");
      return doIsResizable();
    }

    private boolean doIsResizable() {
      // Both are created together, only when allowResizing is true.
      return (fPoolResizer != null && fResizablePool != null);
    }

    @Override
    public int[] getMaxCapacity() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getMaxCapacity");
        return doGetMaxCapacity();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private int[] doGetMaxCapacity() {
      // The result is converted to [linux, windows, mac] counts.
      return convertCapacityToNumbers(doGetMaxCapacityObj());
    }

    private Capacity doGetMaxCapacityObj() {
      // Read from the core scheduler's current pool contents, not from the persisted configuration
      // string.
      return fJobManager.viewPoolContents().getMaxCapacity();
    }

    @Deprecated
    @Override
    public int getMaxNumWorkers() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getMaxNumWorkers");
        // Deprecated single number: collapses the per-platform max capacity into Capacity.size().
        return doGetMaxCapacityObj().size();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    @Override
    public void setMaxCapacity(final int[] capacity)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("setMaxCapacity");
        doSetMaxCapacity(capacity);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * Persists the new capacity first, then applies it to the live pool only when resizing is
     * enabled; for a fixed pool only the stored value changes. A short array is padded with zeros,
     * so [4,2] means 4 Linux, 2 Windows and 0 Mac.
     */
    private void doSetMaxCapacity(final int[] capacity) {
      final Capacity maxCapacity = convertNumbersToCapacity(capacity);
      updatePersistentConfigurationMaxCapacity(maxCapacity);
      if (doIsResizable()) {
        fResizablePool.setMaxCapacity(maxCapacity);
      }
    }

    /**
     * A persistence failure is logged at level ONE and not reported to the caller, so the live
     * pool can still change while the stored value stays old.
     */
    private void updatePersistentConfigurationMaxCapacity(
        final Capacity maxCapacity) {
      try {
        getPersistentConfiguration()
            .setMaxCapacity(convertCapacityToString(maxCapacity));
      } catch (MJSException e) {
        Logger.log(DistcompLevel.ONE, this,
            "Failed to update MaxCapacity in persistent configuration", e);
      }
    }

    @Override
    public ResizeInfo getResizeInfo() {
      JobManagerMetrics.recordIncomingNetworkCall("getResizeInfo");
      // Combines the sorted worker statuses with the scheduler's desired capacity and the pool's
      // max capacity, each given as [linux, windows, mac].
      final PoolContents poolContents = fJobManager.viewPoolContents();
      final int[] desiredCapacity = convertCapacityToNumbers(fJobManager.getDesiredCapacity());
      final int[] maxCapacity = convertCapacityToNumbers(poolContents.getMaxCapacity());
      return new ResizeInfo(getWorkerStatusesSortedByName(poolContents),
          desiredCapacity, maxCapacity);
    }

    @Override
    public ClientSessionInfo getClientSessionInfo() {
      JobManagerMetrics.recordIncomingNetworkCall("getClientSessionInfo");
      return new ClientSessionInfo(fClientSessionStore.listSessions());
    }

    /**
     * Formats [4,2,0] as '4:2:0', the form parseCapacityNumbers reads back.
     */
    private static String convertCapacityToString(final Capacity capacity) {
      return Arrays.stream(convertCapacityToNumbers(capacity))
          .mapToObj(Integer::toString).collect(Collectors.joining(":"));
    }

    /**
     * Pads to three elements with zeros and ignores any extra elements, then sums the per-platform
     * capacities.
     */
    private static Capacity convertNumbersToCapacity(final int[] capacityArray) {
      final int[] threeCapacities = Arrays.copyOf(capacityArray, 3);
      return new Capacity(threeCapacities[0], OperatingSystem.LINUX)
          .plus(new Capacity(threeCapacities[1], OperatingSystem.WINDOWS))
          .plus(new Capacity(threeCapacities[2], OperatingSystem.MAC));
    }

    /**
     * The order is fixed as Linux, Windows, Mac, matching the colon-separated string and the int
     * arrays used by RMI and SPF.
     */
    private static int[] convertCapacityToNumbers(final Capacity capacity) {
      return new int[]{capacity.getNumResources(OperatingSystem.LINUX),
          capacity.getNumResources(OperatingSystem.WINDOWS),
          capacity.getNumResources(OperatingSystem.MAC)};
    }

    /**
     * Same padding as convertNumbersToCapacity, used for counts parsed from the configuration
     * string.
     */
    private static Capacity createCapacityFromNumbers(
        final int[] maxCapacities) {
      final int[] threeCapacities = Arrays.copyOf(maxCapacities, 3);
      return new Capacity(threeCapacities[0], OperatingSystem.LINUX)
          .plus(new Capacity(threeCapacities[1], OperatingSystem.WINDOWS))
          .plus(new Capacity(threeCapacities[2], OperatingSystem.MAC));
    }

    /**
     * Pool resources with no registered MJSWorker are skipped. Names compare case-sensitively
     * here, unlike the two worker name comparators.
     */
    private List<WorkerStatus> getWorkerStatusesSortedByName(
        final PoolContents poolContents) {
      final List<WorkerStatus> statuses = new ArrayList<WorkerStatus>();
      for (Resource resource : poolContents.getResources()) {
        // The cast requires every pool resource to be a core Worker.
        final MJSWorker mjsWorker = getMJSWorker((Worker) resource);
        if (mjsWorker != null) {
          statuses.add(WorkerStatus.create(mjsWorker));
        }
      }
      Collections.sort(statuses, new Comparator<WorkerStatus>() {
        @Override
        public int compare(WorkerStatus s1, WorkerStatus s2) {
          return s1.getName().compareTo(s2.getName());
        }
      });
      return statuses;
    }

    private void checkCredentialsAdminOnly(
        final CredentialProviderLocal credentialsProvider)
        throws AuthorisationFailedException, CredentialStorageException {
      getAuthorisationModule().checkCredentialsAdminOnly(credentialsProvider);
    }

    @Deprecated
    @Override
    public boolean userExists(final UserIdentity identity)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("userExists");
        // Deprecated variant that also requires the user to be valid. Both variants record the
        // call under 'userExists'.
        return getAuthorisationModule().userExistsAndIsValid(identity);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    @Override
    public boolean userExists2(final UserIdentity identity)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("userExists");
        return doUserExists2(identity);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private boolean doUserExists2(final UserIdentity identity)
        throws CredentialStorageException {
      return getAuthorisationModule().userExists(identity);
    }

    private boolean doAllServerSocketsInCluster() {
      return getPersistentConfiguration().allServerSocketsInCluster();
    }

    @Override
    public void addNewUser(final UserIdentity identity,
        final CredentialProviderLocal credentialsProvider)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("addNewUser");
        doAddNewUser(identity, credentialsProvider);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private void doAddNewUser(final UserIdentity identity,
        final CredentialProviderLocal credentialsProvider)
        throws AuthorisationFailedException, CredentialStorageException {
      getAuthorisationModule().addNewUser(identity, credentialsProvider);
    }

    @Override
    public void addAdminUser(final CredentialProviderLocal credentialsProvider)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("addAdminUser");
        // The admin identity comes from configuration, not from the caller.
        getAuthorisationModule().addAdminUser(doGetAdminUserIdentity(),
            credentialsProvider);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    @Override
    public void changeCredentialsOfExistingUser(final UserIdentity identity,
        final CredentialProviderLocal oldCredentialsProvider,
        final CredentialProviderLocal newCredentialsProvider)
        throws TransferableMJSException {
      try {
        JobManagerMetrics
            .recordIncomingNetworkCall("changeCredentialsOfExistingUser");
        doChangeCredentialsOfExistingUser(identity, oldCredentialsProvider,
            newCredentialsProvider);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private void doChangeCredentialsOfExistingUser(final UserIdentity identity,
        final CredentialProviderLocal oldCredentialsProvider,
        final CredentialProviderLocal newCredentialsProvider)
        throws AuthorisationFailedException, CredentialStorageException {
      getAuthorisationModule().changeCredentialsOfExistingUser(identity,
          oldCredentialsProvider, newCredentialsProvider);
    }

    @Override
    public void authoriseRegistration(final WorkerProxy workerProxy)
        throws RegistrationFailedException {
      // Registration checks come in order: the release set, then the security level, then trust
      // when that level runs as user. Only a worker passing all three is given ALL_PERMISSIONS in
      // the permission store.
      final Set<String> supportedReleases = workerProxy.getWorkerProperties()
          .getSupportedReleases();
      // The first worker fixes the release set. Each later worker's set, after this node's release
      // is added, must equal it exactly.
      if (!addOrCheckSupportedReleases(supportedReleases)) {
        throw new MisMatchedSupportedReleasesException(workerProxy.getName(),
            getSupportedReleases(), supportedReleases);
      }
      final int wSecurityLevel = workerProxy.getSecurityLevel();
      final int jmSecurityLevel = doGetSecurityLevel();
      // Levels must be equal; a worker at a higher level than this service is rejected too.
      if (jmSecurityLevel != (wSecurityLevel)) {
        throw new MisMatchedSecurityLevelException(workerProxy.getName(),
            wSecurityLevel, jmSecurityLevel);
      }
      final boolean requiresTrusting = SecurityModuleProvider
          .isRunAsUser(jmSecurityLevel);
      // isTrusted is evaluated for every worker, even when the level does not require trust.
      final boolean isTrusted = getTrustModule().isTrusted(workerProxy);
      if (requiresTrusting && !isTrusted) {
        throw new WorkerNotTrustedException(workerProxy.getName());
      }
      fPermissionStore.addPermission(workerProxy,
          ClientPermission.ALL_PERMISSIONS);
    }

    private static final class WorkerNotTrustedException extends
        FatalRegistrationFailedException {
      private static final long serialVersionUID = 1L;

      WorkerNotTrustedException(final String workerName) {
        super(new mjs.WorkerNotTrusted(workerName));
      }
    }

    private static final class MisMatchedSecurityLevelException extends
        FatalRegistrationFailedException {
      private static final long serialVersionUID = 1L;

      MisMatchedSecurityLevelException(final String workerName,
          final int workerSecurityLevel, final int jmSecurityLevel) {
        // The message takes the job manager's level before the worker's, the reverse of the
        // constructor's parameter order.
        super(new mjs.MisMatchedSecurityLevel(workerName,
            Integer.toString(jmSecurityLevel),
            Integer.toString(workerSecurityLevel)));
      }
    }

    private static final class MisMatchedSupportedReleasesException extends
        FatalRegistrationFailedException {
      private static final long serialVersionUID = 1L;

      MisMatchedSupportedReleasesException(final String workerName,
          final Set<String> jmReleases,
          final Set<String> workerSupportedReleases) {
        // Both release sets are joined with ', ' for the message.
        super(new mjs.MisMatchedSupportedReleases(workerName,
            StringUtils.convertStringSetToString(jmReleases, ", "),
            StringUtils.convertStringSetToString(workerSupportedReleases,
                ", ")));
      }
    }

    /**
     * Check and ratify the crucial supported MATLAB releases against an
     * existing or new map in the JM.
     *
     * @param supportedReleases
     *            the set of supported MATLAB releases
     * @return true if the sets are the same, false otherwise
     */
    private boolean
        addOrCheckSupportedReleases(final Set<String> supportedReleases) {
      // Builds a sorted set of the worker's releases plus this node's. For example, worker {R2} on
      // a node at R1 gives {R1, R2}. Set equality ignores order, so arrival order of workers does
      // not matter.
      final Set<String> compatibleReleases = new ConcurrentSkipListSet<String>();
      compatibleReleases.addAll(supportedReleases);
      compatibleReleases.addAll(CURRENT_RELEASE_SET);
      // compareAndSet lets exactly one of several concurrent first registrations win; the others
      // compare against the winner's set. Only the winner registers its releases with metrics.
      if (fSupportedReleases.compareAndSet(null, compatibleReleases)) {
        // We were the first worker to register
        compatibleReleases.forEach(JobManagerMetrics::registerVersion);
        return true;
      } else {
        return fSupportedReleases.get().equals(compatibleReleases);
      }
    }

    /**
     * @return the set of supported MATLAB releases
     */
    @Override
    public Set<String> getSupportedReleases() {
      // Before any worker registers, this is just the current release.
      final Set<String> compatibleReleases = fSupportedReleases.get();
      return (compatibleReleases == null) ? CURRENT_RELEASE_SET
          : compatibleReleases;
    }

    private String[] doGetSupportedReleasesArray() {
      return getSupportedReleases().stream().toArray(String[]::new);
    }

    private boolean isReleaseSupported(final String release) {
      return getSupportedReleases().contains(release);
    }

    /**
     * Template for the port range on which workers accept direct communication, with a 60 s
     * timeout and a backlog of 10.
     */
    private ServerSocketAcceptInfo createWorkerAcceptInfo() {
      final int minPort = getPersistentConfiguration().getWorkerMatlabPoolMinPort();
      final int maxPort = getPersistentConfiguration().getWorkerMatlabPoolMaxPort();
      final long TIMEOUT = TimeUnit.SECONDS.toMillis(60);
      final int BACKLOG = 10;
      return ServerSocketAcceptInfo.createTemplate(DirectCommunicationGroup.class, minPort, maxPort, TIMEOUT, BACKLOG);
    }

    /**
     * Builds the client-facing proxy for one export: the remote stub plus connection, security,
     * licensing and MPI settings. Peer connect and worker accept info are filled in only when a
     * peer session exists. A serialisation failure and other I/O failures map to different
     * ProxyCreationException messages.
     */
    private JobManagerProxy createProxy(final JobManagerRemote remote,
        final Uuid serviceID) throws ProxyCreationException {
        try {
            final String sessionID = createSessionID(serviceID);
            ServerSocketConnectInfo workerConnect = null;
            ServerSocketAcceptInfo workerAccept = null;

            if (fJobManagerPeerSession != null) {
                workerConnect = fJobManagerPeerSession.getConnectInfo();
                workerAccept = createWorkerAcceptInfo();
            }

            return new JobManagerProxy(remote, serviceID, fMinTransferUsingDataStore,
                    doGetAllHostAddresses(), doGetHostName(), doGetName(),
                    doGetMatlabRoot(), doGetLookupURL(), sessionID, getAuthorisationModule()
                            .getRemoteAuthorisationModule(), doGetSecurityLevel(),
                    workerConnect, workerAccept, doRequireWebLicensing(),
                    doGetComputerMLType(), doWorkerProxiesPoolConnections(),
                    doRequireClientCertificate(), doGetMpiOption());
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException(
                    new mjs.UnableToSerializeJMProxy(), e);
        } catch (IOException e) {
            throw new ProxyCreationException(
                    new mjs.UnableToCreateJMProxy(), e);
        }
    }

    /**
     * Always creates a JRMP export manager. With duplex peer RMI it adds a peer RMI manager,
     * splits the protocol versions between the two, and makes the peer manager's exporter factory
     * the service default. Without it, JRMP serves both version lists and provides the default
     * factory.
     */
    private void initExportManagers() throws DistcompException {
        final ServiceExporterFactory jrmpFactory = ServiceExporterFactory
                .createExporterFactory(fServiceConfig);
        final JobManagerExportManager jrmpManager = JobManagerExportManager
                .createJrmpExportManager(jrmpFactory, getActivationID(), fServiceConfig);
        fExportManagers.put(ServiceCompatibilityType.JRMPSERVICENAME, jrmpManager);
        // The non-trusting exporter factory wraps the JRMP factory; getNeedToEncrypt asks it
        // whether exports are secure.
        setNonTrustingExporterFactory(ServiceExporterFactory
                .createNonTrustingExporterFactory(fServiceConfig, jrmpFactory));
        if (isDuplexPeerRmiEnabled()) {
            // The Peer RMI manager serves duplex capable versions, JRMP serves the JRMP-only versions
            final JobManagerExportManager peerRmiManager = JobManagerExportManager
                    .createPeerRmiExportManager(
                            fJobManagerPeerSession.createExporterFactory(), fServiceConfig);
            fExportManagers.put(ServiceCompatibilityType.PEERRMISERVICENAME, peerRmiManager);
            jrmpManager.registerSupportedVersions(Version.getJrmpOnlyVersions());
            peerRmiManager.registerSupportedVersions(Version.getDuplexPeerRmiCapableVersions());
            fExporterFactory = peerRmiManager.getExporterFactoryProvider()
                    .getExporterFactory();
        } else {
            jrmpManager.registerSupportedVersions(ArrayUtils.addAll(
                    Version.getJrmpOnlyVersions(), Version.getDuplexPeerRmiCapableVersions()));
            fExporterFactory = jrmpManager
                    .getExporterFactoryProvider().getExporterFactory();
        }
    }

    private void createJobManagerProxy(final ExportManager<JobManagerProxy, JobManager> exportManager)
            throws NetworkConfigException, ServiceExportException, ProxyCreationException {

        // Export must happen before getStub, since the proxy is built from the exported stub.
        exportManager.export(this);

        final JobManagerProxy proxy = createProxy((JobManagerRemote) exportManager.getStub(), exportManager.getServiceID());
        exportManager.registerProxy(proxy);

        // Overwritten for each export manager. EnumMap iterates in enum declaration order, so the
        // field ends up holding the proxy of the last manager in that order.
        fJobManagerProxy = proxy;

        final List<Entry> attrs = new ArrayList<Entry>();
        attrs.add(new Name(doGetName()));

        // Each supported version is advertised as a Release entry and mapped to this proxy in
        // fJobManagerProxies, which register returns to workers.
        for (int version : exportManager.getSupportedVersions()) {
            attrs.add(new Release(version));
            fJobManagerProxies.put(version, proxy);
        }

        final Entry[] attrSet = attrs.toArray(new Entry[attrs.size()]);

        // Only the activation constructors create a registrar.
        if (fServiceRegistrar != null) {
            fServiceRegistrar.addServiceProxy(proxy, attrSet);
        }
    }

    private void createJobManagerProxies() throws ProxyCreationException, NetworkConfigException, ServiceExportException {
        for (JobManagerExportManager exportManager : fExportManagers.values()) {
            createJobManagerProxy(exportManager);
        }
        // The proxy accessor stub is always the JRMP stub, whether or not duplex peer RMI is
        // enabled.
        setProxyAccessorStub(fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME).getStub());
    }

    /**
     * Creates a resource selector for the given scheduling algorithm.
     * 
     * @param algorithm the algorithm to use
     * @throws DistcompException if the algorithm is unknown
     */
    private ResourceSelector createResourceSelector(final String algorithm) throws DistcompException {
        // Names are matched case-sensitively: only 'standard' and 'loadBalancing' are accepted.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using '" + algorithm + "' scheduling algorithm");
        switch (algorithm) {
            case "standard":
                return ResourceSelector.STANDARD;
            case "loadBalancing":
                return ResourceSelector.LOAD_BALANCING;
            default:
                throw new DistcompException(new InvalidSchedulingAlgorithmException(algorithm));
        }
    }

    private static final class InvalidSchedulingAlgorithmException extends JobManagerException {
        private static final long serialVersionUID = 1L;

        private InvalidSchedulingAlgorithmException(final String name) {
            super(new mjs.InvalidSchedulingAlgorithm(name), null);
        }
    }

    /**
     * Loads the configured class by name. It must extend MJSPoolResizer and have a public
     * constructor whose parameters are exactly the configuration's runtime class and Function. The
     * Function maps core Workers to MJSWorkers through fMJSWorkers. Any failure, class loading
     * errors included, becomes a DistcompException.
     */
    private MJSPoolResizer createPoolResizer(final JobManagerConfiguration persistentConfiguration) throws DistcompException {
        try {
            final Class<? extends MJSPoolResizer> resizerClass =
                    Class.forName(persistentConfiguration.getPoolResizerClass())
                    .asSubclass(MJSPoolResizer.class);
            final Constructor<? extends MJSPoolResizer> constructor =
                    resizerClass.getConstructor(persistentConfiguration.getClass(), Function.class);

            final Function<Worker, MJSWorker> getMJSWorker = this::getMJSWorker;
            return constructor.newInstance(persistentConfiguration, getMJSWorker);
        } catch (Throwable t) {
            throw new DistcompException(t);

        }
    }

    private boolean doWorkerProxiesPoolConnections() {
        return getPersistentConfiguration().getWorkerProxiesPoolConnections();
    }

    private boolean doRequireClientCertificate() {
        return getPersistentConfiguration().requireClientCertificate();
    }

    @Override
    public MpiOption getMpiOption() throws TransferableMJSException {
        try {
            JobManagerMetrics.recordIncomingNetworkCall("getMpiOption");
            return doGetMpiOption();
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }

    /** Helper method for cluster property. */
    private MpiOption doGetMpiOption() {
        // Returns MpiOption.getDefault(); nothing in this service changes it.
        return MpiOption.getDefault();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getMaxTaskDispatchDataNumBytes() {
        return fMaxTaskDispatchDataNumBytes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkUnitInitializer getWorkUnitInitializer() {
        return fWorkUnitInitializer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInMemoryLargeDataLimitBytes() {
        return fInMemoryLargeDataLimitBytes;
    }
    
    @Override
    public ConnectEndpoint getConnectEndpoint() {
        return fConnectEndpoint;
    }

    private static class NotEnoughWorkersMessage extends SimpleCancelMessage {
        private NotEnoughWorkersMessage(final Requirements requirements) {
            // The message carries only the minimum worker count of the requirements.
            super(new mjs.NotEnoughWorkers(requirements.getMin()));
        }
    }

    @Override
    public CancelMessage getUnableToScheduleMessage(final Requirements requirements) {
        // If the pool resizer can give a better message then use that, otherwise give some basic info on the pool
        return Optional.ofNullable(fPoolResizer)
                       .map(resizer -> resizer.getUnsupportedCancelMessage(requirements))
                       .orElseGet(() -> new NotEnoughWorkersMessage(requirements));
    }

    @Override
    public void recordHistory(final Job job, final Task task, final TaskAttempt taskAttempt,
            final Date taskStartTime, final Date taskEndTime, final FinishedState state,
            final com.mathworks.toolbox.distcomp.mjs.worker.Worker worker) {
        // History is written only when enabled in configuration, but metrics record every call.
        if (fJobHistory != null) {
            fJobHistory.record(job, task, taskAttempt, taskStartTime, taskEndTime, state, worker);
        }
        JobManagerMetrics.recordHistory(
                job.getUserName(),
                job.getMATLABRelease(),
                job.getMATLABExecutionMode(),
                job.getJobMLType(),
                taskStartTime,
                taskEndTime,
                state);
    }

    /**
     * Configure and return the storage factory that will be responsible for
     * providing the job storage that this object will use.
     *
     * @return the storage factory that will be used for this object.
     * @throws StorageInitException
     */
    private StorageFactory createStorageFactory() throws StorageInitException {
        // NUM_BLOB_FILE_STORAGE_ITEMS is 1, so there is one connection per expected caller; for
        // example, 32 callers give 32 connections, alongside a cap of 200 open file handles.
        final int maxConcurrentConnections =
                NUM_BLOB_FILE_STORAGE_ITEMS * fMaxNumberOfCallers;
        final String dbName = getPersistentConfiguration().getDatabaseToUse();
        final String dbDir = getPersistentConfiguration().getDatabaseDirectory();
        StorageFactory storageFactory;
        // Any name other than 'H2', compared case-insensitively, is logged and falls back to the
        // same H2 factory, so both branches build identical storage.
        if("H2".equalsIgnoreCase(dbName)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Using H2 database.");
            storageFactory = new OnDiskH2StorageFactory(dbDir, maxConcurrentConnections, MAX_OPEN_FILE_HANDLES);
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unknown database name " + dbName + " found in config.");
            // Fall back to H2.
            storageFactory = new OnDiskH2StorageFactory(dbDir, maxConcurrentConnections, MAX_OPEN_FILE_HANDLES);
        }
        return storageFactory;
    }

    /**
     * Prepare the storage component given a storage factory.
     *
     * @param storageFactory
     * @throws StorageInitException
     */
    private void initStorage(final StorageFactory storageFactory) throws StorageInitException {
        // The initializer is created here, before the decorated storage that wraps it. The same
        // wrapper serves as both job and task storage for the initializer.
        fStorageFactory = storageFactory;
        fWorkUnitInitializer = new WorkUnitInitializer();
        final DatabaseStorage storage = decorateDatabaseStorage(storageFactory.createDatabaseStorage());
        fStorage = new UnsafeSwappableDatabaseStorage(storage);
        fAppendableLargeDataStorage = new UnsafeSwappableDataStorage(storageFactory.createAppendableLargeDataStorage());
        fWorkUnitInitializer.setJobStorage(fStorage).setTaskStorage(fStorage).setLargeDataStorage(fAppendableLargeDataStorage);
    }

    /**
     * Given a database storage, decorate it appropriately and return this
     * database storage.
     * @param storage the database storage to decorate
     * @return a decorated database storage.
     */
    private DatabaseStorage decorateDatabaseStorage(final DatabaseStorage storage) {
        // The cache holds four work units per caller; for example, 32 callers give 128 entries.
        // The cache wraps the initializer decorator, which wraps the raw store.
        final int workUnitCacheSize = JobManagerService.NUM_WORK_UNITS_PER_CALLER * fMaxNumberOfCallers;
        final DatabaseStorage workUnitInitializerStorage = new DatabaseStorageWithWorkUnitInitializer(storage, fWorkUnitInitializer);
        return new DatabaseStorageWithWorkUnitCache(workUnitInitializerStorage, workUnitCacheSize);
    }

    private void initPermissionStoreAndChecker() {
        fPermissionStore = new ClientPermissionStore();
    }

    /**
     * Creates the storage crypto module from the security level, the licensing flag and whether
     * the factory supports encryption. It gives both crypto modules to the work unit initializer,
     * then builds the authorisation module with the admin identity, allowed users and digest
     * settings. init and changeStorage both call it, replacing both modules each time.
     */
    private void initSecurity(StorageFactory storageFactory) throws StorageInitException, CryptoException {
        fStorageCryptoModule = SecurityModuleProvider.createStorageCryptoModule(
                doGetSecurityLevel(),
                doRequireWebLicensing(),
                storageFactory.isEncryptionSupported(),
                getSecurityDir());
        fWorkUnitInitializer.setStorageCryptoModule(getStorageCryptoModule());
        fWorkUnitInitializer.setTransferCryptoModule(getTransferCryptoModule());
        final List digestChain = SecurityModuleProvider.getDigestChain();
        final CryptoModule.Hasher digestHasher = SecurityModuleProvider.createJavaClientHasher();
        final AuthorisationModuleConfig authConfig = new AuthorisationModuleConfig(
                doGetSecurityLevel(),
                doAllowClientPasswordCache(),
                doGetName(),
                doGetHostName(),
                getTransferCryptoModule(),
                getStorageCryptoModule(),
                digestHasher,
                digestChain,
                storageFactory,
                doGetAdminUserIdentity(),
                getAllowedUsers(),
                SecurityModuleProvider.getDatabaseDigestAlgorithm(),
                SecurityModuleProvider.getDatabaseDigestSaltLength(),
                getPersistentConfiguration().createCredentialsCheckerConfig());
        fAuthorisationModule = SecurityModuleProvider.createAuthorisationModule(authConfig);
    }

    /**
     * @return the storage crypto module.
     */
    private CryptoModule getStorageCryptoModule() {
        return fStorageCryptoModule;
    }

    /**
     * @return the authorisation module.
     */
    private AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }

    @Override
    public UserCredentials getWorkerCredentials(final UserIdentity userIdentity,
            JobExecutionOptions options)
            throws CredentialsNotFoundException, CredentialCreationException, CredentialStorageException {
        // Requests credentials for use by a non-Java worker unless the job forces a Java worker,
        // so the option's flag is passed inverted.
        return getAuthorisationModule()
                .getWorkerCredentials(userIdentity, !options.isForceJavaWorker());
    }

    @Override
    public boolean getNeedToEncrypt() {
        // Encryption is needed exactly when the non-trusting exporter is not secure.
        return !getNonTrustingExporterFactory().isExportSecure();
    }
    
    /**
     * Get the minimum number of workers that tasks in the queue need. This will
     * give an acceptable lower bound for the minimum number of workers for the
     * job manager to have as a goal when waiting for workers to come up before
     * processing outstanding jobs on initialisation.
     *
     * @return the minimum number of workers for all tasks in the queue.
     * @throws StorageException
     */
    private int getMinNumWorkersForActiveJobs() throws StorageException {
        // States 1 and 2 are queued and running. For example, queued jobs needing 2 and 4 workers
        // and a running job needing 3 give 4. With no such jobs the result is 0.
        final List<Uuid> queuedAndRunningJobIDs = new ArrayList<Uuid>();
        queuedAndRunningJobIDs.addAll(Arrays.asList(fStorage.readJobsByState(1)));
        queuedAndRunningJobIDs.addAll(Arrays.asList(fStorage.readJobsByState(2)));
        int maxMinWorkers = 0;

        for(Uuid id : queuedAndRunningJobIDs) {
            int jobMinWorkers = fStorage.readJob(id).getMinWorkers();
            maxMinWorkers = Math.max(maxMinWorkers, jobMinWorkers);
        }
        return maxMinWorkers;
    }

    /**
     * Loads jobs from the storage layer. Returns the jobs that we need to
     * resubmit on restart as a list.
     *
     * @return A list of jobs that need to be resubmitted on restart.
     * @throws StorageException
     */
    private List<Job> loadJobsToResubmit() throws StorageException {
        // Sorted by ascending priority number. A smaller number is nearer the front of the queue,
        // as the promote and demote searches assume.
        final List<Job> jobsToResubmit = new ArrayList<Job>();
        jobsToResubmit.addAll(readJobsByState(1));
        jobsToResubmit.addAll(readJobsByState(2));
        Collections.sort(jobsToResubmit, new Comparator<Job>() {
            @Override
            public int compare(Job o1, Job o2) {
                return Long.compare(o1.getPriority(), o2.getPriority());
            }
        });
        // The counter restarts from the largest stored priority, so getNextPriority hands out
        // numbers above every stored job. For example, stored 5, 9 and 7 give 9, and the next job
        // gets 10. With no stored jobs it starts at 0.
        long maximumPriority = 0L;
        for (Job job : jobsToResubmit) {
            maximumPriority = Math.max(maximumPriority, job.getPriority());
        }

        fPriority.set(maximumPriority);
        return jobsToResubmit;
    }

    /**
     * Read the jobs with the given state from storage, and return them in a
     * list.
     *
     * @param state State to read from
     * @return List of jobs in given state
     * @throws StorageException
     */
    private List<JobImpl> readJobsByState(final int state) throws StorageException {
        // Reads each job on its own; a failure on any ID aborts the whole list.
        final Uuid[] jobsByState = fStorage.readJobsByState(state);
        final List<JobImpl> result = new ArrayList<JobImpl>(jobsByState.length);
        for(Uuid id : jobsByState) {
            final JobImpl job = fStorage.readJob(id);
            result.add(job);
        }
        return result;
    }

    /**
     * Creates the three RMI access objects once. Then, for each export manager, it exports three
     * access providers with that manager's exporter factory and installs proxies around their
     * stubs on that manager's prototype. Each provider is remembered so destroyForUnitTests can
     * unexport it.
     */
    private void initAccessObjects()
            throws ProxyCreationException, ServiceExportException {
        final int sanitizedMaxConcurrentFinishedTasks =
                getPersistentConfiguration().getMaxConcurrentResultSubmissions();
        fJobAccess = new JobAccessImpl(fMinTransferUsingDataStore,
                fStorage, getAuthorisationModule(), fBufferFactory,
                fMaxTransferInMemory);
        fSimultaneousTasksJobAccess = new SimultaneousTasksJobAccessImpl(
                fMinTransferUsingDataStore, fStorage,
                getAuthorisationModule(), fBufferFactory,
                fMaxTransferInMemory);
        fTaskAccess =
                new TaskAccessImpl(fMinTransferUsingDataStore, fStorage,
                        getAuthorisationModule(), sanitizedMaxConcurrentFinishedTasks,
                        fBufferFactory, fMaxTransferInMemory);
        try {
            for (JobManagerExportManager exportManager : fExportManagers.values()) {
                final ExporterFactory exporterFactory = exportManager.getExporterFactoryProvider().getExporterFactory();
                final JobManagerLocal exportPrototype = exportManager.getProxy();
                final WorkUnitAccessProvider<?, ?> jobAccessProvider =
                        WorkUnitAccessProvider.create(fJobAccess, exporterFactory);
                final WorkUnitAccessProvider<?, ?> simultaneousTasksJobAccessProvider =
                        WorkUnitAccessProvider.create(fSimultaneousTasksJobAccess, exporterFactory);
                final WorkUnitAccessProvider<?, ?> taskAccessProvider =
                        WorkUnitAccessProvider.create(fTaskAccess, exporterFactory);
                fAccessProviders.add(jobAccessProvider);
                fAccessProviders.add(simultaneousTasksJobAccessProvider);
                fAccessProviders.add(taskAccessProvider);
                jobAccessProvider.export();
                simultaneousTasksJobAccessProvider.export();
                taskAccessProvider.export();
                // The prototype gets one proxy per access object plus a DataAccessProxy, all built
                // with the same data store threshold.
                exportPrototype.setAccessProxies(
                        new JobAccessProxy((JobAccessRemote) jobAccessProvider.getStub(),
                                fMinTransferUsingDataStore,
                                exportPrototype),
                        new SimultaneousTasksJobAccessProxy((SimultaneousTasksJobAccessRemote) simultaneousTasksJobAccessProvider.getStub(),
                                fMinTransferUsingDataStore,
                        exportPrototype),
                        new TaskAccessProxy((TaskAccessRemote) taskAccessProvider.getStub(),
                                fMinTransferUsingDataStore,
                                exportPrototype),
                                new DataAccessProxy(fMinTransferUsingDataStore));
            }
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException(
                    new mjs.UnableToSerializeJMProxy(), e);
        } catch (ExportException e) {
            throw new ServiceExportException(
                    new mjs.UnableToExportProxies(), e);
        }
    }

    /**
     * CWOWriteRequestor wraps fTaskAccess, and fTaskAccess is then given the handler back, so this
     * must run after initAccessObjects.
     */
    private void initCWOHandler(final int minInMemoryThreshold, final int dispatchThreads) {
        fCWOStreamHandler = CWOInputStreamHandler.createAndStart(
                new CWOWriteRequestor(fTaskAccess), minInMemoryThreshold, dispatchThreads);
        fTaskAccess.setCWOInputStreamHandler(fCWOStreamHandler);
    }

    /**
     * The single-thread scheduler is always created, since doPrepareForShutdown shuts it down in
     * every case. It gets a task only when activity notifications are on: the notifier runs at
     * once and then every minute. Otherwise a no-op listener is installed so the initializer still
     * has a listener.
     */
    private void initActivityNotifier() {
        fActivityNotificationRunner =
                new ScheduledThreadPoolExecutor(1,
                        NamedThreadFactory.createDaemonThreadFactory(
                                this.getClass().getSimpleName() + " activityNotificationRunner-",
                                PackageInfo.LOGGER));
        final boolean sendActivityNotifications =
                getPersistentConfiguration().isSendingActivityNotifications();
        PackageInfo.LOGGER.log(Level.FINEST, "sendActivityNotifications: " + sendActivityNotifications);
        final StateChangeListener activityListener;
        if (sendActivityNotifications) {
            final String scriptRoot = getPersistentConfiguration().getScriptRoot();
            // Script names depend on the platform: 'busy.bat' and 'idle.bat' on Windows, 'busy'
            // and 'idle' elsewhere, both under the configured script root.
            final File busyScriptFile = new File(scriptRoot, BUSY_SCRIPT_NAME);
            final File idleScriptFile = new File(scriptRoot, IDLE_SCRIPT_NAME);
            final ScriptNotificationSender notificationSender =
                    new ScriptNotificationSender(busyScriptFile, idleScriptFile);
            final MJSActivityNotifier activityNotifier =
                    MJSActivityNotifier.create(fJobManager,
                            notificationSender,
                            TimeUnit.MINUTES.toMillis(ACTIVITY_NOTIFICATION_INTERVAL));
            fActivityNotificationRunner.scheduleAtFixedRate(
                    activityNotifier, 0, ACTIVITY_NOTIFICATION_INTERVAL, TimeUnit.MINUTES);
            activityListener = new JobActivityListener(activityNotifier);
        } else {
            activityListener = new NoopListener();
        }
        fWorkUnitInitializer.setActivityListener(activityListener);
    }

    /**
     * Runs as a background task, so init returns at once. The queue is paused, capacity is polled
     * every 2 s until it can support the requirement or the deadline passes, then stored jobs are
     * resubmitted in priority order and the queue is resumed. An interrupt ends the wait early but
     * still resubmits and resumes.
     */
    private void initWaitOnWorkersHandler(final List<Job> jobsToResubmit,
            final int numWorkersToWaitFor, final long maximumTimeToWaitForWorkersMillis) {
        PackageInfo.LOGGER.log(Level.CONFIG, "Job manager waiting for " +
                numWorkersToWaitFor + " workers to start before processing queue");
        // Requires exactly n workers, with n used for both the minimum and the maximum.
        final Requirements requirements = new Requirements(
                numWorkersToWaitFor, numWorkersToWaitFor, true);
        ConcurrencyUtil.runAsync(this, new Runnable() {
            @Override
            public void run() {
                // Long.MAX_VALUE means no deadline; adding it to the current time would overflow,
                // so it is kept as it is.
                final long deadline = (maximumTimeToWaitForWorkersMillis == Long.MAX_VALUE) ?
                        Long.MAX_VALUE :
                            System.currentTimeMillis() + maximumTimeToWaitForWorkersMillis;
                // doResumeQueue at the end persists state 0, so the queue runs after this wait
                // whatever state was stored before the restart.
                doPauseQueue();
                while (!doGetMaxCapacityObj().canSupport(requirements) &&
                        (System.currentTimeMillis() < deadline)) {
                    try {
                        // And poll to test if we've got our minimum.
                        Thread.sleep(2000L);
                    } catch (InterruptedException ie) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                "Job manager failed to wait for the minimum number of workers", ie);
                        break;
                    }
                }
                for (Job job : jobsToResubmit) {
                    job.resubmit();
                }

                doResumeQueue();
            }
        });
    }

    private static class NoopListener implements StateChangeListener {
        @Override
        public void stateChangedToBusy() { }
        @Override
        public void stateChangedToIdle() { }
    }

    /**
     * Get all registered workers' hostnames and user-defined names.
     *
     * @return hostnames and names of workers as a String[][], with the zeroth
     *         array being the hostnames, and the first array being the names.
     */
    private String[][] getAllWorkerHostsAndNames() {
        // Row 0 holds host names and row 1 worker names, both in name order, so column i describes
        // one worker. For example, three workers give a 2x3 array.
        final List<MJSWorker> workers = getAllWorkersOrderedByName();

        final String[][] hostNames = new String[2][workers.size()];
        int i = 0;
        for (MJSWorker worker : workers) {
            hostNames[0][i] = worker.getWorkerProxy().getHostName();
            hostNames[1][i++] = worker.getWorkerProxy().getName();
        }
        return hostNames;
    }

    /**
     * Get the size of a file.
     *
     * @return the size in bytes of the file or directory. A directory's size is
     * the sum of all of its contained files. If a directory cannot be listed, -1 is returned.
     */
    private long getFileOrDirectorySize(final File file) {
        // Sums regular files recursively. An unlistable subdirectory adds nothing, and an
        // unlistable top-level directory returns -1. File.length returns 0 for a missing file.
        PackageInfo.LOGGER.log(Level.FINEST, "Getting size of: " + file.getAbsolutePath());
        if (file.isDirectory()) {
            PackageInfo.LOGGER.log(Level.FINEST, file.getAbsolutePath() + " is a directory. Recursing.");
            final File[] files = file.listFiles();
            if (files != null) {
                long dirSize = 0;
                for (File f : files) {
                    final long dirContentSize = getFileOrDirectorySize(f);
                    if (dirContentSize != -1) {
                        dirSize += dirContentSize;
                    }
                }
                PackageInfo.LOGGER.log(Level.FINEST, "Total size of " + file.getAbsolutePath() + ", is: " + dirSize);
                return dirSize;
            } else {
                return -1;
            }
        } else {
            PackageInfo.LOGGER.log(Level.FINEST, "Total size of " + file.getAbsolutePath() + ", is: " + file.length());
            return file.length();
        }
    }

    @Override
    protected PersistentDistcompServiceConfiguration createServiceConfiguration(final Configuration configuration, final String defaultConfig) throws ConfigurationException, PersistenceDirException, ServiceStarterException {
        // Lets the superclass build the job manager's configuration type, which
        // getPersistentConfiguration later casts back.
        return PersistentJobManagerConfiguration.create(configuration, defaultConfig);
    }

    @Override
    public List<Integer> getExportPorts() {
        // One port per export manager, sorted in ascending order.
        final List<Integer> ports = new ArrayList<Integer>(fExportManagers.size());
        for (JobManagerExportManager manager : fExportManagers.values()) {
            ports.add(manager.getExportPort());
        }
        Collections.sort(ports);
        return ports;
    }

    @Override
    protected ExporterFactory getExporterFactory() {
        return fExporterFactory;
    }

    @Override
    protected String serviceTypeForPrinting() {
        return "jobmanager";
    }

    @Override
    public void pauseQueue() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("pauseQueue");
        doPauseQueue();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * The core scheduler is paused even when persisting state 1 fails. Only a persistence
     * directory failure prints a warning for the user; other MJSExceptions are only logged.
     */
    private void doPauseQueue() {

        final int originalState = doGetState();
        try {
            getPersistentConfiguration().setJobManagerState(1);
        } catch (PersistenceDirException e) {
            PackageInfo.LOGGER.log(
                    Level.SEVERE, "Failed to persist job manager state while " +
                            "pausing queue: ", e);
            printPauseError(originalState, e);
        } catch (MJSException e) {
            PackageInfo.LOGGER.log(
                    Level.SEVERE, "Failed to persist job manager state while " +
                            "pausing queue: ", e);
        }
        fJobManager.pause();
        JobManagerMetrics.recordSchedulerPaused();
    }
    
    /**
     * Print any appropriate error with minimal duplication.
     *
     * @param oldState what the state was before
     * @param e the generated exception
     *
     */
    private static void printPauseError(final int oldState, final PersistenceDirException e) {
      // Warns only when the queue had been running (state 0), which is when the pause changed
      // something that could not be saved.
      if (oldState == 0) {
        // The queue is paused, but the paused state was not persisted
        final String pauseErrorMessage =
            "The job manager's queue has been paused.\n" +
            "However, the state of the queue could not be saved in the directory:\n\t" +
            e.getPersistenceDir() + "\n" +
            "on the job manager computer. Restarting the job manager may cause jobs\n" +
            "in the queue to begin running.";
        new ErrorPrinterImpl().printError(pauseErrorMessage, e);
      }
    }

    @Override
    public void resumeQueue() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("resumeQueue");
        doResumeQueue();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * Mirror of doPauseQueue: persists 0, and the core scheduler resumes whether or not persisting
     * succeeds.
     */
    private void doResumeQueue() {

      final int originalState = doGetState();
      try {
        getPersistentConfiguration().setJobManagerState(0);
      } catch (PersistenceDirException e) {
          PackageInfo.LOGGER.log(
                Level.SEVERE, "Failed to persist job manager state while " +
                "resuming queue: ", e);
        printResumeError(originalState, e);
      } catch (MJSException e) {
          PackageInfo.LOGGER.log(
                  Level.SEVERE, "Failed to persist job manager state while " +
                  "resuming queue: ", e);
      }
      fJobManager.resume();
      JobManagerMetrics.recordSchedulerResumed();
    }

    /**
     * Print any appropriate error with minimal duplication.
     *
     * @param oldState what the state was before
     * @param e the generated exception
     *
     */
    private static void printResumeError(final int oldState, final PersistenceDirException e) {
      // Warns only when the queue had been paused (state 1).
      if (oldState == 1) {
        // The queue is resumed, but the resumed state was not persisted
        final String resumeErrorMessage =
            "Jobs in the job manager's queue can begin running.\n" +
            "However, the state of the queue could not be saved in the directory:\n\t" +
            e.getPersistenceDir() + "\n" +
            "on the job manager computer. Restarting the job manager may cause the\n" +
            "queue to be paused again.";
        new ErrorPrinterImpl().printError(resumeErrorMessage, e);
      }
    }

    @Override
    public Uuid createJob(final JobInfo workUnitInfo, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("createJob");
        return doCreateJob(workUnitInfo, credentialProvider);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private Uuid doCreateJob(final JobInfo workUnitInfo,
        final CredentialProviderLocal credentialsProvider)
        throws MJSException {
      // Checks the release first, then the credentials, before the lock is taken, so rejected
      // requests never block other creations.
      checkSupportedReleases(workUnitInfo);
      checkCredentials(workUnitInfo.getUserName(), credentialsProvider);
      final int jobMLType = workUnitInfo.getJobMLType();
      fJobLock.writeLock().lock();
      try {
        final JobImpl newJob = new IndependentJob(jobMLType,
            workUnitInfo.getUserName(), fInMemoryLargeDataLimitBytes);
        // Stores the job, reads it back and attaches the JobInfo; see createAndReadJob.
        final JobImpl job = createAndReadJob(newJob, workUnitInfo);
        Logger.log(DistcompLevel.ONE, this,
            job + " (" + job.workUnitTypeForPrinting() + ") [" +
                "id=" + job.getID() + "] " +
                "has been created");

        return job.getID();
      } finally {
        fJobLock.writeLock().unlock();
      }
    }

    private void checkSupportedReleases(final JobInfo jobInfo)
        throws MJSException {
      final String mATLABRelease = jobInfo.getMATLABRelease();
      // Any release is accepted while fSupportedReleases is unset. After the first registration,
      // the job's release must be in the registered set.
      if (fSupportedReleases.get() == null) {
        // No worker has registered yet, so the supported releases are not known
        return;
      }
      if (!isReleaseSupported(mATLABRelease)) {
        throw new ReleaseNotSupportedException(mATLABRelease, getSupportedReleases());
      }
    }

    private static class ReleaseNotSupportedException extends MJSException implements I18nMatlabIdentifiedException {
      private static final long serialVersionUID = 1L;

      /**
       * Each getter builds its text from the stored message ID on every call; nothing is cached.
       */
      private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
      private final BaseMsgID fBaseMsgID;

      ReleaseNotSupportedException(final String mATLABRelease,
          final Set<String> supportedReleases) {
        fBaseMsgID = new mjs.ReleaseNotSupported(mATLABRelease, StringUtils
            .convertStringSetToString(supportedReleases, ", "));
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
    public Uuid createParallelJob(final JobInfo workUnitInfo, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("createParallelJob");
        return doCreateParallelJob(workUnitInfo, credentialProvider);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private Uuid doCreateParallelJob(final JobInfo workUnitInfo,
        final CredentialProviderLocal credentialsProvider)
        throws MJSException {
      checkCredentials(workUnitInfo.getUserName(), credentialsProvider);
      checkSupportedReleases(workUnitInfo);
      final int jobMLType = workUnitInfo.getJobMLType();
      fJobLock.writeLock().lock();
      try {
        final JobImpl newJob = new ParallelJobImpl(jobMLType,
            workUnitInfo.getUserName(), fInMemoryLargeDataLimitBytes);
        final JobImpl job = createAndReadJob(newJob, workUnitInfo);
        Logger.log(DistcompLevel.ONE, this,
            job + " (" + job.workUnitTypeForPrinting() + ") [" +
                "id=" + job.getID() + "] " +
                "has been created");

        return job.getID();
      } finally {
        fJobLock.writeLock().unlock();
      }
    }

    @Override
    public Uuid createMatlabPoolJob(final JobInfo workUnitInfo,
        final CredentialProviderLocal credentialProvider,
        final byte[] updatedData, final byte[] newData)
        throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("createMatlabPoolJob");
        return doCreateMatlabPoolJob(workUnitInfo, credentialProvider,
            updatedData, newData);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private Uuid doCreateMatlabPoolJob(final JobInfo workUnitInfo,
        final CredentialProviderLocal credentialsProvider,
        final byte[] updatedData, final byte[] newData) throws MJSException {
      checkCredentials(workUnitInfo.getUserName(), credentialsProvider);
      checkSupportedReleases(workUnitInfo);
      final int jobMLType = workUnitInfo.getJobMLType();
      fJobLock.writeLock().lock();
      try {
        final JobImpl newJob = new MatlabPoolJobImpl(jobMLType,
            workUnitInfo.getUserName(), updatedData, newData,
            fInMemoryLargeDataLimitBytes);
        final JobImpl job = createAndReadJob(newJob, workUnitInfo);
        Logger.log(DistcompLevel.ONE, this,
            job + " (" + job.workUnitTypeForPrinting() + ") [" +
                "id=" + job.getID() + "] " +
                "has been created");

        return job.getID();
      } finally {
        fJobLock.writeLock().unlock();
      }
    }

    @Override
    public Uuid createConcurrentJob(final JobInfo workUnitInfo,
        final CredentialProviderLocal credentialProvider)
        throws TransferableMJSException {
      try {
        JobManagerMetrics
            .recordIncomingNetworkCall("createConcurrentJob");
        return doCreateConcurrentJob(workUnitInfo, credentialProvider);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private Uuid doCreateConcurrentJob(final JobInfo workUnitInfo,
        final CredentialProviderLocal credentialsProvider)
        throws MJSException {
      checkCredentials(workUnitInfo.getUserName(), credentialsProvider);
      checkSupportedReleases(workUnitInfo);
      final int jobMLType = workUnitInfo.getJobMLType();
      fJobLock.writeLock().lock();
      try {
        final JobImpl newJob = new ConcurrentJobImpl(jobMLType,
            workUnitInfo.getUserName(), fInMemoryLargeDataLimitBytes);
        final JobImpl job = createAndReadJob(newJob, workUnitInfo);
        Logger.log(DistcompLevel.ONE, this,
            job + " (" + job.workUnitTypeForPrinting() + ") [" +
                "id=" + job.getID() + "] " +
                "has been created");

        return job.getID();
      } finally {
        fJobLock.writeLock().unlock();
      }
    }

    @Override
    public JobIDAndMLType[] getJobs() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getJobs");
        return doGetJobs();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private JobIDAndMLType[] doGetJobs() throws StorageException {
        // The read lock lets listings run together, but not alongside job creation or priority
        // swaps, which hold the write lock.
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
        JobManagerMetrics.recordIncomingNetworkCall("getJobs");
        return doGetJobs(states);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private JobIDAndMLType[][] doGetJobs(final int[] states) throws StorageException {
        // Same locking as doGetJobs(); ordering is done by getJobsFromStorage.
        fJobLock.readLock().lock();
        try {
            return getJobsFromStorage(states);
        } finally {
            fJobLock.readLock().unlock();
        }
    }

    @Deprecated
    @Override
    public WorkerRegistration getWorkerRegistration() {
      JobManagerMetrics.recordIncomingNetworkCall("getWorkerRegistration");
      // Throws for every caller; the call is still counted in metrics.
      throw new UnsupportedOperationException(
          "This method has been deprecated and can no longer be used!");
    }

    @Override
    public int getState() {
      JobManagerMetrics.recordIncomingNetworkCall("getState");
      return doGetState();
    }

    private int doGetState() {
        // 0 means running and 1 means paused, as doResumeQueue and doPauseQueue persist them.
        return getPersistentConfiguration().getJobManagerState();
    }

    @Override
    public boolean allowClientPasswordCache() {
      JobManagerMetrics.recordIncomingNetworkCall("allowClientPasswordCache");
      return doAllowClientPasswordCache();
    }

    private boolean doAllowClientPasswordCache() {
      return getPersistentConfiguration().allowClientPasswordCache();
    }

    @Override
    public UserIdentity getAdminUserIdentity() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getAdminUserIdentity");
        return doGetAdminUserIdentity();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private UserIdentity doGetAdminUserIdentity() {
      return new UserIdentity(getPersistentConfiguration().getAdminUser());
    }
    
    private String doGetAdminUsername() {
        // Simple user name of the configured admin identity; the SPF and metrics paths use this
        // form.
        return doGetAdminUserIdentity().getSimpleUsername();
    }

    private AllowedUserList getAllowedUsers() {
      return AllowedUserList
          .create(getPersistentConfiguration().getAllowedUsers());
    }

    private AuthorisationLevel doGetAuthorisationLevel() {
        return SecurityModuleProvider.getRequiredAuthorisationLevel(doGetSecurityLevel());
    }

    private boolean doIsRunAsUser() {
        return SecurityModuleProvider.isRunAsUser(doGetSecurityLevel());
    }

    private boolean doRequiresSystemUser() {
        return getAuthorisationModule().requiresSystemUser();
    }

    private boolean doVerifiesSystemCredentials() {
        return getAuthorisationModule().verifiesSystemCredentials();
    }

    @Override
    public boolean requireWebLicensing() {
      JobManagerMetrics.recordIncomingNetworkCall("requireWebLicensing");
      return doRequireWebLicensing();
    }

    private boolean doRequireWebLicensing() {
        return getPersistentConfiguration().requireWebLicensing();
    }

    @Override
    public DistcompServiceInfo getServiceInfo() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getServiceInfo");
        final WorkerProperties[][] idleAndBusyWorkerProperties =
            getIdleAndBusyWorkerProperties();
        final WorkerProperties[] idlePropertyList = idleAndBusyWorkerProperties[0];
        final WorkerProperties[] busyPropertyList = idleAndBusyWorkerProperties[1];
        // The idle and busy lists come from one snapshot, so the counts passed alongside match the
        // arrays.
        return new JobManagerServiceInfo(idlePropertyList, busyPropertyList,
            idlePropertyList.length, busyPropertyList.length,
            doGetMaxCapacityObj().size(),
            doGetJobs(), doGetState(), doGetLookupURL());
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    @Override
    public NodeInfo getNodeInfo() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getNodeInfo");
        // get current lookup services
        final Set<String> currentLookupSet = fServiceRegistrar.getCurrentLookupServices();
        // Lookup services in use come from the Jini registrar; the configured lookup URL is
        // reported separately through setLookupInfo.
        String[] lookupInUse = new String[currentLookupSet.size()];
        lookupInUse = currentLookupSet.toArray(lookupInUse);

        // create node info
        final long jmMemory = Runtime.getRuntime().totalMemory();
        // path to database
        final String databasePath = doGetDatabaseDirectory();
        // size of database
        final long databaseSize = getFileOrDirectorySize(new File(databasePath));
        final long renewalInterval = getPersistentConfiguration().
                getWorkerRenewalIntervalMillis();
        final String[][] workerHostsAndNames = getAllWorkerHostsAndNames();
        final long storageCacheSize = fStorage.getCacheSize();
        final Set<String> supportedReleases = getSupportedReleases();
        // Row i of the result matches states[i]: 0 pending, 1 queued, 2 running, 3 finished.
        final JobIDAndMLType[][] jobCounters = getJobsFromStorage(
            new int[]{0, 1, 2, 3});
        final int pendingCount = jobCounters[0].length;
        final int queuedCount = jobCounters[1].length;
        final int runningCount = jobCounters[2].length;
        final int finishedCount = jobCounters[3].length;

        final int state = doGetState();
        final String schedulingAlgorithm = getPersistentConfiguration().getSchedulingAlgorithm();
        final boolean isSavingJobHistory = getPersistentConfiguration().getSaveJobHistory();
        final String metricsURL = getMetricsURL();
        final String javaVersion = System.getProperty("java.version");
        final JobManagerNodeInfo jobManagerInfo =
        		new JobManagerNodeInfo(jmMemory, databaseSize,
                        storageCacheSize, renewalInterval,
                        workerHostsAndNames[0],
                        workerHostsAndNames[1],
                        supportedReleases,
                        pendingCount, queuedCount, runningCount,
                        finishedCount, state, schedulingAlgorithm,
                        isSavingJobHistory, metricsURL, javaVersion);
        jobManagerInfo.setLookupInfo(
                getLookupServicesInConfiguration(), lookupInUse);
        
        // Lets the superclass fill in the general node fields before the info is returned.
        setDistcompServiceNodeInfo(jobManagerInfo);
        
        return jobManagerInfo;
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private String getMetricsURL() {
        if (getPersistentConfiguration().exportMetrics()) {
            final boolean isSecure = getPersistentConfiguration().useSecureMetrics();
            final int port = getPersistentConfiguration().getMetricsPort();
            return "http" + (isSecure ? "s" : "") + "://" + getHostName() + ":" + port;
        }
        return null;
    }

    @Override
    public int getNumIdleWorkers() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getNumIdleWorkers");
        return doGetNumIdleWorkers();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private int doGetNumIdleWorkers() {
        return doGetIdleWorkers().length;
    }

    @Override
    public int getNumBusyWorkers() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getNumBusyWorkers");
        return doGetNumBusyWorkers();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private int doGetNumBusyWorkers() {
        return doGetBusyWorkers().length;
    }

    /**
     * Counts only idle and busy workers; workers in any other state are left out.
     */
    private int doGetNumWorkers() {
        final WorkerProperties[][] idleAndBusyWorkerProperties =
            getIdleAndBusyWorkerProperties();
        final WorkerProperties[] idlePropertyList = idleAndBusyWorkerProperties[0];
        final WorkerProperties[] busyPropertyList = idleAndBusyWorkerProperties[1];
        return idlePropertyList.length + busyPropertyList.length;
    }

    @Override
    public com.mathworks.toolbox.distcomp.mjs.worker.Worker[] getIdleWorkers() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getIdleWorkers");
        return doGetIdleWorkers();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private com.mathworks.toolbox.distcomp.mjs.worker.Worker[] doGetIdleWorkers() {
        // Returns the worker proxies, in name order, typed as the public worker interface.
        final Collection<WorkerProxy> idleWorkers = getWorkersByState(State.IDLE);
        return idleWorkers.toArray(new com.mathworks.toolbox.distcomp.mjs.worker.Worker[idleWorkers.size()]);
    }

    @Override
    public com.mathworks.toolbox.distcomp.mjs.worker.Worker[] getBusyWorkers() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getBusyWorkers");
        return doGetBusyWorkers();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private com.mathworks.toolbox.distcomp.mjs.worker.Worker[] doGetBusyWorkers() {
        final Collection<WorkerProxy> busyWorkers = getWorkersByState(State.BUSY);
        return busyWorkers.toArray(new com.mathworks.toolbox.distcomp.mjs.worker.Worker[busyWorkers.size()]);
    }

    /**
     * Gets a collection WorkerProxies based on their state sorted by worker name.
     */
    private Collection<WorkerProxy> getWorkersByState(final State state) {
        // Filters the name-ordered list, so the result keeps name order.
        final Collection<WorkerProxy> workers = new ArrayList<WorkerProxy>();
        for (MJSWorker worker : getAllWorkersOrderedByName()) {
          if (worker.getState() == state) {
            workers.add(worker.getWorkerProxy());
          }
        }
        return workers;
    }

    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getIdleWorkerProperties");
        return doGetIdleWorkerProperties();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private WorkerProperties[] doGetIdleWorkerProperties() {
        return toSortedArray(getWorkerPropertiesByState(State.IDLE));
    }

    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getBusyWorkerProperties");
        return doGetBusyWorkerProperties();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private WorkerProperties[] doGetBusyWorkerProperties() {
        return toSortedArray(getWorkerPropertiesByState(State.BUSY));
    }

    /**
     * Gets the properties of the workers in the given state, ordered by worker name.
     */
    private List<WorkerProperties> getWorkerPropertiesByState(final State state) {
        final List<WorkerProperties> workers = new ArrayList<WorkerProperties>();
        for (com.mathworks.toolbox.distcomp.mjs.worker.Worker worker : getWorkersByState(state)) {
            workers.add(worker.getWorkerProperties());
        }
        return workers;
    }

    /**
     * Gets idle and busy worker properties lists.
     *
     */
    public WorkerProperties[][] getIdleAndBusyWorkerProperties() {
        // One pass over all workers, then each list is sorted again by properties name. Workers in
        // states other than BUSY and IDLE are dropped.
        final List<WorkerProperties> idleWorkers = new ArrayList<WorkerProperties>();
        final List<WorkerProperties> busyWorkers = new ArrayList<WorkerProperties>();
        for (MJSWorker worker : getAllWorkersOrderedByName()) {
            final WorkerProperties properties = worker.getWorkerProxy().getWorkerProperties();
            switch (worker.getState()) {
            case BUSY:
                busyWorkers.add(properties);
                break;
            case IDLE:
                idleWorkers.add(properties);
                break;
            default:
                break;
            }
        }
        return new WorkerProperties[][]{toSortedArray(idleWorkers), toSortedArray(busyWorkers)};
    }

    private WorkerPoolProperties doGetWorkerPoolProperties() {
        final WorkerProperties[][] idleAndBusyWorkerProperties = getIdleAndBusyWorkerProperties();
        return new WorkerPoolProperties(idleAndBusyWorkerProperties[0], idleAndBusyWorkerProperties[1]);
    }

    @Override
    public WorkerPoolSummary getWorkerPoolSummary() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getWorkerPoolSummary");
        return doGetWorkerPoolSummary();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private WorkerPoolSummary doGetWorkerPoolSummary() {
        // Counts come straight from the pool view, not from fMJSWorkers. A state with no workers
        // counts 0, and toIntExact throws only past Integer.MAX_VALUE.
        final PoolContents poolContents = fJobManager.viewPoolContents();

        final int capacity = poolContents.getMaxCapacity().size();

        final Map<State, Long> workersByState = poolContents.getResources().stream()
                .map(Worker.class::cast)
                .collect(Collectors.groupingBy(Worker::getState, Collectors.counting()));

        final int busy = Math.toIntExact(workersByState.getOrDefault(State.BUSY, 0L));
        final int idle = Math.toIntExact(workersByState.getOrDefault(State.IDLE, 0L));
        return new WorkerPoolSummary(capacity, busy, idle);
    }

    private WorkerProperties[] toSortedArray(final List<WorkerProperties> properties) {
        Collections.sort(properties, WORKER_PROPERTIES_NAME_COMPARATOR);
        return properties.toArray(new WorkerProperties[properties.size()]);
    }

    @Override
    public String getClusterOperatingSystem() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getClusterOperatingSystem");
        return doGetClusterOperatingSystem();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * No workers reports this node's own computer type, one platform reports that platform's type,
     * and two or more platforms report 'MIXED'.
     */
    private String doGetClusterOperatingSystem() {
        final Set<OperatingSystem> operatingSystems =
            getAllWorkers().stream().map(MJSWorker::getType).collect(Collectors.toSet());
        switch (operatingSystems.size()) {
        case 0:
            return getComputerType();
        case 1:
            return operatingSystems.iterator().next().getComputerMLType();
        default:
            return "MIXED";
        }
    }

    /**
     * Returns all MJSWorkers ordered by worker name.
     *
     * @return list of MJSWorker objects.
     */
    private List<MJSWorker> getAllWorkersOrderedByName() {
        final List<MJSWorker> workers = getAllWorkers();
        workers.sort(WORKER_NAME_COMPARATOR);
        return workers;
    }

    private List<MJSWorker> getAllWorkers() {
        // Core workers with no entry in fMJSWorkers are skipped, so the list can be shorter than
        // the pool.
        final Collection<Worker> allWorkers = fJobManager.getWorkers();
        final List<MJSWorker> mjsWorkers = new ArrayList<>(allWorkers.size());

        for (Worker worker : allWorkers) {
            final MJSWorker mjsWorker = getMJSWorker(worker);
            if(mjsWorker != null) {
                mjsWorkers.add(mjsWorker);
            }
        }
        return mjsWorkers;
    }

    public MJSWorker getMJSWorker(Worker worker) {
        return fMJSWorkers.get(worker);
    }

    @Override
    public JobManagerQueueInfo getQueueInfo(final Set<Integer> jobStates,
        final Set<Integer> taskStates) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getQueueInfo");
        // Buckets are created only for the requested job states; jobs in other states are read but
        // dropped. Task counts cover only the requested task states; for example, requested {2}
        // over task states [1,2,2] gives {2=2}.
        final Map<Integer, List<JobQueueInfo>> queueInfoMap = new HashMap<Integer, List<JobQueueInfo>>();
        for (Integer jobState : jobStates){
            queueInfoMap.put(jobState, new ArrayList<JobQueueInfo>());
        }
        // Each job's info and task states are fetched one job at a time after the listing returns.
        for (JobIDAndMLType job : doGetJobs()) {
            Uuid[] jobIds = new Uuid[]{job.getJobID()};
            final JobInfo workUnitInfo =
                (JobInfo) (fJobAccess.getWorkUnitInfoSmallItems(jobIds))[0];
            Map<Integer, Integer> taskStateCounts = new HashMap<Integer, Integer>();
            for (Integer taskState : taskStates) {
                taskStateCounts.put(taskState, 0);
            }
            Uuid[][] taskIDs = fJobAccess.getTasks(jobIds);
            int[] taskStateArray = fTaskAccess.getState(taskIDs[0]);
            for (int taskState : taskStateArray) {
                if (taskStateCounts.containsKey(taskState)) {
                    taskStateCounts.put(taskState, taskStateCounts.get(taskState) + 1);
                }
            }
            final JobQueueInfo queuedJob = new JobQueueInfo(workUnitInfo.getNum(),
                job.getJobType(), workUnitInfo.getUserName(),
                workUnitInfo.getSubmitTime(), workUnitInfo.getStartTime(),
                workUnitInfo.getNumThreads(),
                workUnitInfo.getMinWorkers(), workUnitInfo.getMaxWorkers(),
                taskStateCounts);

            List<JobQueueInfo> jobList = queueInfoMap.get(workUnitInfo.getState());
            if (jobList != null) {
                jobList.add(queuedJob);
            }
        }
        return new JobManagerQueueInfo(queueInfoMap);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    @Override
    public long getNextPriority() {
        // Atomic increment, so concurrent callers get distinct numbers, each above the value
        // loaded at startup.
        return fPriority.incrementAndGet();
    }

    @Override
    public void promote(final Uuid jobID) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("promote");
        doPromote(jobID);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    /**
     * Swaps priority numbers with the nearest queued job ahead; a job already at the front is left
     * as it is. The core scheduler is told after the lock is released, even when nothing moved.
     */
    private void doPromote(final Uuid jobID) throws StorageException, IncorrectStateToPromoteJobException {
        fJobLock.writeLock().lock();
        try {
          final JobImpl targetJob = fStorage.readJob(jobID);
          // Only queued jobs can be promoted
          if (targetJob.getState() != 1) {
            throw new IncorrectStateToPromoteJobException();
          }
          final JobImpl higherPriorityQueuedJob = getHigherPriorityQueuedJob(targetJob);
          if (null != higherPriorityQueuedJob) {
            swapPriorities(targetJob, higherPriorityQueuedJob);
            JobManagerMetrics.recordJobPromoted();
          }
        } finally {
          fJobLock.writeLock().unlock();
        }
        fJobManager.priorityChanged();
    }

    /**
     * Finds the queued job with the largest priority number still below the target's. For example,
     * target 7 among 3, 5 and 9 gives 5. An equal number is not treated as higher.
     */
    private JobImpl getHigherPriorityQueuedJob(final Job targetJob) throws StorageException {
        JobImpl higherPriorityQueuedJob = null;
        long lowestHigherPriority = Long.MIN_VALUE;
        final long targetJobPriority = targetJob.getPriority();
        final Uuid[] queuedJobIDs = fStorage.readJobsByState(1);
        for (Uuid queuedJobID : queuedJobIDs) {
            final JobImpl potentialJob = fStorage.readJob(queuedJobID);
            final long potentialJobPriority = potentialJob.getPriority();
            if (potentialJobPriority < targetJobPriority) { // potentialJob currently has higher priority
                if (potentialJobPriority > lowestHigherPriority) { // potentialJob is the closest found so far
                    lowestHigherPriority = potentialJobPriority;
                    higherPriorityQueuedJob = potentialJob;
                }
            }
        }
        return higherPriorityQueuedJob;
    }

    @Override
    public void demote(final Uuid jobID) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("demote");
        doDemote(jobID);
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private void doDemote(final Uuid jobID) throws StorageException, IncorrectStateToDemoteJobException {
        fJobLock.writeLock().lock();
        try {
          final JobImpl targetJob = fStorage.readJob(jobID);
          // Only queued jobs can be demoted
          if (targetJob.getState() != 1) {
            throw new IncorrectStateToDemoteJobException();
          }
          final JobImpl lowerPriorityQueuedJob = getLowerPriorityQueuedJob(targetJob);
          if (null != lowerPriorityQueuedJob) {
            swapPriorities(targetJob, lowerPriorityQueuedJob);
            JobManagerMetrics.recordJobDemoted();
          }
        } finally {
          fJobLock.writeLock().unlock();
        }
        fJobManager.priorityChanged();
    }

    /**
     * Mirror of the search above: the smallest number above the target's. For example, target 7
     * among 3, 5 and 9 gives 9.
     */
    private JobImpl getLowerPriorityQueuedJob(final Job targetJob) throws StorageException {
        JobImpl lowerPriorityQueuedJob = null;
        long highestLowerPriority = Long.MAX_VALUE;
        final long targetJobPriority = targetJob.getPriority();
        final Uuid[] queuedJobIDs = fStorage.readJobsByState(1);
        for (Uuid queuedJobID : queuedJobIDs) {
            final JobImpl potentialJob = fStorage.readJob(queuedJobID);
            final long potentialJobPriority = potentialJob.getPriority();
            if (potentialJobPriority > targetJobPriority) { // potentialJob currently has lower priority
                if (potentialJobPriority < highestLowerPriority) { // potentialJob is the closest found so far
                    highestLowerPriority = potentialJobPriority;
                    lowerPriorityQueuedJob = potentialJob;
                }
            }
        }
        return lowerPriorityQueuedJob;
    }

    /**
     * Exchanges the two numbers; for example, 5 and 7 become 7 and 5. No other job's number
     * changes.
     */
    private void swapPriorities(final Job targetJob, final Job otherJob) {
        final long targetJobPriority = targetJob.getPriority();
        targetJob.setPriority(otherJob.getPriority());
        otherJob.setPriority(targetJobPriority);
    }

    @Override
    public void testCommunicationWithClient(final CommTestInfo commTestInfo) throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("testCommunicationWithClient");
        try {
          // A RemoteException from the round trip to the client becomes a CommTestException, which
          // is then wrapped like any other failure.
          commTestInfo.testCommunication();
        } catch (RemoteException re) {
          throw new DistcompException(new CommTestException(re));
        }
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    @Override
    public String getLookupURL() throws TransferableMJSException {
      try {
        JobManagerMetrics.recordIncomingNetworkCall("getLookupURL");
        return doGetLookupURL();
      } catch (Throwable t) {
        throw TransferableMJSException.createException(t);
      }
    }

    private String[] getLookupServicesInConfiguration() {
        // Single-element array holding the configured lookup URL.
        return new String[]{getPersistentConfiguration().getLookupURL()};
    }
    
    private String doGetLookupURL() {
        return getPersistentConfiguration().getLookupURL();
    }

    @Deprecated
    @Override
    public void removeWorker(final Uuid workerID) {
        // Deprecated; only records the call. The queue listener methods below do the same.
        JobManagerMetrics.recordIncomingNetworkCall("removeWorker");
    }

    @Override
    public String getDatabaseDirectory() {
      JobManagerMetrics.recordIncomingNetworkCall("getDatabaseDirectory");
      return doGetDatabaseDirectory();
    }

    private String doGetDatabaseDirectory() {
        return getPersistentConfiguration().getDatabaseDirectory();
    }

    @SuppressWarnings("unused")
    @Deprecated
    @Override
    public void addQueueListener(final QueueListener queueListener) {
        JobManagerMetrics.recordIncomingNetworkCall("addQueueListener");
    }

    @SuppressWarnings("unused")
    @Deprecated
    @Override
    public void removeQueueListener(final QueueListener queueListener) {
        JobManagerMetrics.recordIncomingNetworkCall("removeQueueListener");
    }

    @Override
    public JobManagerRegistrationInfo register(final RemoteWorker taskExecutor,
        final WorkerProxy workerProxy, final CryptoModule.Encryptor encryptor)
            throws RegistrationFailedException, RemoteException {
        // Order: authorise, attach the encryptor, drop earlier entries with the same name and
        // host, record the proxy, register with the core scheduler, map the new core worker, then
        // shut down the replaced workers' executors. Authorisation throws before any state
        // changes, so a rejected worker leaves nothing behind.
        JobManagerMetrics.recordIncomingNetworkCall("register");
        authoriseRegistration(workerProxy);
        workerProxy.setEncryptor(encryptor);
        final String workerName = workerProxy.getName();
        // The platform type is derived from the worker's computer type string.
        final OperatingSystem type = OperatingSystem.fromName(workerProxy.getComputerMLType());
        final String hostName = workerProxy.getHostName();

        // A worker registering again with the same name and host replaces its old entries. The old
        // executors are shut down only after the new worker is registered.
        final Collection<MJSWorker> removed = removeExistingWorkers(workerName, hostName);

        final Pair<String, String> proxyKey = new Pair<String, String>(workerName, hostName);
        // Overwrites any previous proxy stored under the same (name, host) key.
        fWorkerProxies.put(proxyKey, workerProxy);
        final State initialState = State.IDLE;
        final Pair<Worker, RemoteTaskExecutor> result =
                fJobManager.register(workerName, type, hostName, taskExecutor, initialState);

        final MJSWorker mjsWorker = new MJSWorker(result.getFirst(), result.getSecond(), workerProxy);
        fMJSWorkers.put(result.getFirst(), mjsWorker);

        for (MJSWorker mjsWorker2 : removed) {
          mjsWorker2.getRemoteTaskExecutor().shutdown();
        }
        // The executor stub is always exported through the JRMP export manager's exporter factory.
        final RemoteWorkerListener taskExecutorStub = (RemoteWorkerListener) new ExporterImpl(
            fExportManagers.get(ServiceCompatibilityType.JRMPSERVICENAME)
            .getExporterFactoryProvider()).export(result.getSecond());
        String sessionID = createSessionID(fServiceID.getServiceID());

        // Sends the worker the security, authorisation and logging settings, plus a session ID in
        // the same form createSPFService uses.
        WorkerServiceJobManagerInfo workerServiceJobManagerInfo = new WorkerServiceJobManagerInfo(
            doIsUsingSecureCommunication(),
            getConnectEndpoint(), doGetAdminUserIdentity(),
            doGetAuthorisationLevel(),
            doAllowClientPasswordCache(),
            doGetMpiOption().getLibraryName(),
            doIsRunAsUser(), doRequiresSystemUser(),
            doVerifiesSystemCredentials(),
            doGetLogLevel(),
            sessionID);

        // Returns the exported executor stub and the full per-version proxy map.
        return new JobManagerRegistrationInfo(taskExecutorStub, fJobManagerProxies,
            workerServiceJobManagerInfo);
    }

    @Override
    public JobManagerProxy getJobManagerProxy() {
        JobManagerMetrics.recordIncomingNetworkCall("getJobManagerProxy");
        return fJobManagerProxy;
    }

    /**
     * Removes and returns the registered workers with the given name and host
     * name. An iterator is used so that entries can be removed while iterating.
     *
     * @param workerName The name of the worker.
     * @param hostName The host name of the worker.
     * @return The workers removed.
     */
    private Collection<MJSWorker> removeExistingWorkers(
            final String workerName, final String hostName) {
        // A match needs both the name and the host to be equal, compared case-sensitively; the
        // same name on another host is kept.
        final Collection<MJSWorker> removed = new ArrayList<>();
        for (Iterator<MJSWorker> iterator = fMJSWorkers.values().iterator();
                iterator.hasNext(); ) {
          final MJSWorker mjsWorker = iterator.next();
          final boolean alreadyExists = mjsWorker.getWorkerProxy().getName().equals(workerName)
                  && mjsWorker.getWorkerProxy().getHostName().equals(hostName);
            if (alreadyExists) {
                iterator.remove();
                removed.add(mjsWorker);
            }
        }
        return removed;
    }

    @Override
    public WorkerProxy getWorkerProxy(final Worker worker) {
        // The key is (name, node), matching the (worker name, host name) key that register stores.
        return fWorkerProxies.get(new Pair<String, String>(worker.getName(), worker.getNode()));
    }

    /**
     * Construct a job impl from its info/specification. This will store the job and attempt to read it
     * back.
     * @param jobImpl
     * @param jobInfo
     * @return the job as read back from storage
     * @throws MJSException
     */
    private JobImpl createAndReadJob(final JobImpl jobImpl, final JobInfo jobInfo)
            throws MJSException {
        // Stores the job first, then reads it back so the returned job is the storage-backed
        // instance, and applies the JobInfo to that instance. If the read-back or the update
        // fails, the stored job is removed and the original error rethrown; a failed cleanup is
        // only logged.
        fStorage.putJob(jobImpl);
        final Uuid id = jobImpl.getID();
        try {
            final JobImpl storedJob = fStorage.readJob(id);
            storedJob.setWorkUnitInfo(jobInfo);
            return storedJob;
        } catch (MJSException e) {
            try {
                fStorage.removeJob(jobImpl);
            } catch (StorageException e2) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to cleanup job after creation error", e2);
            }
            throw e;
        }
    }

    /**
     * Get all the jobs in the states specified.
     * Jobs in the queue will be put into the correct order.
     *
     * @param states The jobs will all be in one of these states.
     * @return An array (indexed by state) of the arrays of jobs in that state.
     * @throws StorageException
     */
    private JobIDAndMLType[][] getJobsFromStorage(final int[] states)
            throws StorageException {
        // Rows follow the order of states, and only rows for state 1 are reordered.
        final JobIDAndMLType[][] results = fStorage.readJobsAndTypesByState(states);

        for (int i = 0; i < states.length; i++) {
            if (states[i] == 1) {
                // Order queued jobs by priority.
                final Map <JobIDAndMLType, Long> prioritiesMap = new HashMap<JobIDAndMLType, Long>(results[i].length);
                for (int j = 0; j < results[i].length; j++) {
                    final JobImpl job = fStorage.readJob(results[i][j].getJobID());
                    prioritiesMap.put(results[i][j], job.getPriority());
                }
                Arrays.sort(results[i], new Comparator<JobIDAndMLType>() {
                    @Override
                    public int compare(JobIDAndMLType job1, JobIDAndMLType job2) {
                        return Long.compare(prioritiesMap.get(job1), prioritiesMap.get(job2));
                    }
                });
            }
        }

        return results;
    }

    /**
     * Get persistent configuration of this job manager service.
     *
     * @return configuration
     */
    private JobManagerConfiguration getPersistentConfiguration() {
        // fServiceConfig holds the object built by createServiceConfiguration, hence the cast.
        return (JobManagerConfiguration) fServiceConfig;
    }

    @Override
    public String toString() {
        return "Job Manager Service";
    }

    private DistcompService getDistcompService(final int index) {
        // Delegates to the registrar by index.
        return fServiceRegistrar.getDistcompService(index);
    }
}
