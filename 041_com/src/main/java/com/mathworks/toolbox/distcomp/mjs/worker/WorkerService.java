/*
 * Runs one worker's side of a job manager connection. A static factory builds the service, exports
 * it as an RMI remote object, loads a TaskEvaluator by reflection and gives a RemoteWorkerImpl the
 * job of registering and receiving tasks. Each task arrives through DisposableTaskExecutor and is
 * turned into MATLAB execution data with decrypted credentials in doExecute. It is then submitted
 * to the evaluator, and the resulting WorkerServiceFuture is what later MATLAB calls
 * (submitResult, makeJavaWorkerIdle, notifyTaskErrored) act on. The current task, last task,
 * current future, remote worker and shutdown flags are shared under fLock, and retireTask moves
 * the current task to last when evaluation ends; when an executor shuts down, shutdown() either
 * runs a pending stop action or installs and registers a fresh remote worker.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.RemoteWorkerTaskExecutor;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.SerializableResult;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.TaskExecutionInfo;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.AssignableRemoteWorkerTaskFuture;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerImpl;
import com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RemoteWorkerRegistrationServer;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.RegistrationAuthority;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterImpl;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerServiceMatlabTaskExecutionData;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.MatlabTaskExecutionData;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.zip.FileZipEntryWriter;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.server.ExportException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipOutputStream;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

/**
 * Service run by a worker to connect a jobmanager service.
 */
public final class WorkerService implements WorkerRemote, Worker
{
    /**
     * Owning group service; host-wide queries such as addresses, security level, MATLAB root,
     * evidence, salt and transfer crypto are delegated to it rather than computed here.
     */
    private final WorkerGroupService fGroup;
    /**
     * Holds the parallel port info string that MATLAB sets for the current job and task; doExecute
     * clears it before each new task so a value never carries over.
     */
    private final ParallelPortInfoManager fParallelPortInfoManager = new ParallelPortInfoManager();
    // Guards the mutable state below. Do not invoke alien methods while holding it;
    // an alien method might itself take this lock and deadlock.
    private final Object fLock = new Object();

    // mutable state - begins
    private volatile JobManagerConnector fConnector;
    /**
     * Set once in init; getNodeInfo reports a null start time if this holds -1.
     */
    private volatile long fStartTime;
    private volatile String fName;
    /**
     * Worker configuration, merged with the group's persistent configuration in init; most
     * directory, log-level and job manager settings are read from it.
     */
    private volatile WorkerConfiguration fWorkerConfiguration;
    /**
     * Exports this service; the same exporter is passed to every RemoteWorkerImpl this class
     * creates.
     */
    private volatile ExporterImpl fExporter;
    /**
     * Exported remote reference to this service; its port is what getExportPorts reports and what
     * WorkerProxy wraps.
     */
    private volatile WorkerRemote fStub;
    private volatile WorkerProxy fWorkerProxy;
    /**
     * Evaluator created by reflection in createTaskEvaluator; doExecute submits each task to it
     * and prepareForShutdown shuts it down.
     */
    private volatile TaskEvaluator fTaskEvaluator;
    /**
     * Job manager proxies keyed by MATLAB version number; doExecute picks one using the version
     * parsed from each task's release string.
     */
    private volatile Map<Integer, JobManagerProxy> fJobManagerProxies;
    /**
     * Job manager details copied into every task's execution data and used to set the worker's
     * initial log level.
     */
    private volatile WorkerServiceJobManagerInfo fJobManagerInfo;
    // mutable state - end

    // Mutable state protected with fLock - begins
    private RemoteWorkerImpl fRemoteWorker;
    /**
     * Task being evaluated; set in doExecute and moved to fLastTask by retireTask, so it is
     * non-null only while a task is in progress.
     */
    private WorkerServiceMatlabTaskExecutionData fCurrentTask;
    /**
     * Previous task; doExecute compares the new task against it to decide whether job
     * initialisation and a worker restart are needed.
     */
    private WorkerServiceMatlabTaskExecutionData fLastTask;
    /**
     * Wrapper for the running task's futures; MATLAB callbacks find the task through it, and when
     * it is null those callbacks do nothing.
     */
    private WorkerServiceFuture fCurrentFuture;
    /**
     * Set by prepareForShutdown or shutdownOnIdle; while true, shutdown() does not install a
     * replacement remote worker.
     */
    private boolean fAwaitingShutdown;
    /**
     * Stop action stored by shutdownOnIdle and run by shutdown() once the remote worker has
     * stopped; null when no such action is pending.
     */
    private Runnable fShutdownRunnable;
    // Mutable state protected with fLock - end

    private volatile String fLogSpec;
    
    /**
     * Private constructor to avoid leaking partially constructed object.
     */
    private WorkerService(WorkerGroupService group) {
        fGroup = group;
    }
    
    /**
     * Construct a new worker instance.
     * 
     * @param configuration worker configuration
     * @throws DistcompException
     *             if the worker cannot be initialised, e.g. if an RMI remote object cannot be exported
     */
    static WorkerService createAndConnectToJobManager(final WorkerGroupService service,
                                                      final WorkerServiceConfiguration configuration,
                                                      final JobManagerConnector connector) throws DistcompException {
        
        // Initialisation runs after the constructor returns, so `this` is exported and handed to
        // the evaluator only once construction is complete.
        final WorkerService worker = new WorkerService(service);
        worker.init(configuration, connector);
        return worker;
    }
    
    /**
     * Steps are ordered: the configuration must be merged before directories, the evaluator and
     * the exporter are created, and the stub must exist before WorkerProxy is built from it.
     */
    private void init(final WorkerServiceConfiguration configuration,
                      final JobManagerConnector connector) throws DistcompException {
        
        fName = configuration.getServiceName();
        fStartTime = System.currentTimeMillis();
        
        // Fills this worker's configuration from the group's persistent configuration before any
        // of its values are read below.
        configuration.initFromWorkerGroup(fGroup.getPersistentConfiguration());
        fWorkerConfiguration = configuration;

        createDirectoriesForWorker();
        fTaskEvaluator = createTaskEvaluator();
        
        fExporter = new ExporterImpl(fGroup.getExporterFactoryProvider());
        try {
            // An ExportException here means the port could not be bound, so it is reported as a
            // network configuration error wrapping PortUnavailableException.
            fStub = fExporter.export(this);
            Logger.log(DistcompLevel.ONE, this, "Successfully exported worker service on port: " + fExporter.getExportPort(fStub));
        } catch (ExportException e) {
            throw new DistcompException(new NetworkConfigException(new PortUnavailableException(e)));
        }
        
        try {
            // The proxy bundles the exported stub with this worker's identity, host details,
            // security level and supported releases for remote clients.
            fWorkerProxy = new WorkerProxy(fStub,
                    getID(), getAllHostAddresses(), getHostName(), getName(),
                    getMatlabRoot(), getSecurityLevel(), getComputerMLType(),
                    fWorkerConfiguration.getSupportedReleases());
        } catch (IOException e) {
            throw new DistcompException(e);
        }
        
        // The remote worker is created from fConnector, so set it first.
        fConnector = connector;
        
        // Built outside the lock, then published together with a reset of all task and shutdown
        // state in one locked block.
        final RemoteWorkerImpl worker = createRemoteWorker(fConnector);
        synchronized (fLock)
        {
            fRemoteWorker = worker;
            fCurrentTask = null;
            fCurrentFuture = null;
            fLastTask = null;
            fAwaitingShutdown = false;
            fShutdownRunnable = null;
        }
        
        Logger.log(DistcompLevel.ONE, this, "Started but not yet registered with a jobmanager");
        
        // Don't register with a job manager if we want to wait
        if (!fWorkerConfiguration.getDelayRegistration()) {
            // When registration is delayed, the worker stays unregistered until
            // registerWithJobManager is called later.
            registerWithJobManager();
        }
    }

    private void createDirectoriesForWorker() {
        File taskRootDirectory = fWorkerConfiguration.getTaskRootDirectory();
        // A failure to create the task root directory is only logged; initialisation continues.
        if ( ! taskRootDirectory.isDirectory() ) {
            if (taskRootDirectory.mkdirs()) {
                Logger.log(DistcompLevel.FOUR, this, "Created directories for worker: " + taskRootDirectory);
            }
            else {
                Logger.log(DistcompLevel.ZERO, this, "Unable to create directories for worker: " + taskRootDirectory);
            }
        }
        
        // Must allow completion by other processes.
        FileUtils.setTraversableByAllUsers(new File(fWorkerConfiguration.getWorkerPersistenceDir()));
    }
    
    private TaskEvaluator createTaskEvaluator() throws DistcompException {
        try {
            // The evaluator class name comes from the configuration; the class must extend
            // TaskEvaluator and have a public constructor taking (WorkerService,
            // WorkerConfiguration), since getClass() is this final class.
            final Class<? extends TaskEvaluator> taskEvaluatorClass = Class.forName(fWorkerConfiguration.getTaskEvaluator()).asSubclass(TaskEvaluator.class);
            final Constructor<? extends TaskEvaluator> constructor = taskEvaluatorClass.getConstructor(getClass(), WorkerConfiguration.class);
            return constructor.newInstance(this, fWorkerConfiguration);
        } catch (InvocationTargetException ex) {
            // A constructor that throws is reported with its real cause as a DistcompException;
            // any other reflection failure, such as an unknown class, a wrong type or a missing
            // constructor, becomes the unchecked TaskEvaluatorInstantationException.
            throw new DistcompException(ex.getCause());
        } catch (Throwable ex) {
            throw new TaskEvaluatorInstantationException(ex);
        }
    }
    
    private RemoteWorkerImpl createRemoteWorker(final JobManagerConnector connector) {
        // Each remote worker gets a new registration server and a new DisposableTaskExecutor, so
        // the executor's shut-down flag applies to one remote worker only.
        JobManagerRegistrationServer server = new JobManagerRegistrationServer(this, connector);
        return new RemoteWorkerImpl(fName, server, new DisposableTaskExecutor(), fExporter);
    }
    
    /**
     * Package-private method to configure this worker with the job manager proxy to use for
     * each allowable version.
     * 
     * This method <strong>must</strong> be called before the worker tries to connect to the job manager.
     * 
     * @param jobManagerProxies the proxy to use for each version
     */
    void setJobManagerProxies(final Map<Integer, JobManagerProxy> jobManagerProxies) {
        // Copies the caller's map into a ConcurrentHashMap; later changes to the argument are not
        // seen, and null keys or values are rejected by that map.
        fJobManagerProxies = new ConcurrentHashMap<Integer, JobManagerProxy>(jobManagerProxies);
    }
    
    /**
     * Package-private method to configure this worker with the job manager info to use when
     * starting up the evaluator.
     * 
     * This method <strong>must</strong> be called before the worker tries to connect to the job manager.
     * 
     * @param jobManagerInfo the info of the job manager
     */
    void setJobManagerInfo(final WorkerServiceJobManagerInfo jobManagerInfo) {
        fJobManagerInfo = jobManagerInfo;
        try {
            // setLogLevel also resets fLogSpec, so applying the job manager's level replaces any
            // earlier log spec.
            setLogLevel(fJobManagerInfo.getLogLevel());
        } catch (MJSException e) {
            // A failed attempt is logged, and the worker keeps its current level.
            Logger.log(DistcompLevel.ONE,
                    this,
                    "Failed to set log level to that of the job manager, i.e. " +
                    fJobManagerInfo.getLogLevel() + "). Continuing with log level " + this.getLogLevel());
        }
    }
    
	/**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Used as the log source name, e.g. "WorkerService [worker1]" for a worker named worker1.
        return this.getClass().getSimpleName() + " [" + fName + "]";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareForShutdown() {
        // The flag is set under the lock so a later shutdown() neither installs nor registers a
        // new remote worker; the remote worker is read here and stopped outside the lock.
        RemoteWorkerImpl worker;
        synchronized (fLock) {
            fAwaitingShutdown = true;
            worker = fRemoteWorker;
        }

        // stopNow runs outside fLock because it calls into the remote worker, which may call back
        // into this service.
        worker.stopNow();
        fTaskEvaluator.shutdown();
        fWorkerConfiguration.close();
    }

    private void cleanPersistentState() {
        // Removes the worker's persisted configuration; only reached through the shutdownOnIdle
        // runnable when permanent removal is requested.
        fWorkerConfiguration.destroy();
    }

    //
    // Implement DistcompService
    //
    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getAllHostAddresses() {
        // Host-level queries such as this one return the group's values, so every worker in a
        // group reports the same host.
        return fGroup.getAllHostAddresses();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getHostName() {
        return fGroup.getHostName();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getComputerMLType() {
        return fGroup.getComputerMLType();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return fName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getState() {
        // Always returns 0.
        return 0;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public DistcompServiceInfo getServiceInfo() {
        JobAndTaskIdentifier currentId;
        JobAndTaskIdentifier lastId;
        int state;
        // The lock is reentrant, so the nested getters take it again on this thread; holding it
        // across all three calls makes the current and last identifiers one consistent snapshot.
        synchronized (fLock) {
            currentId = getCurrentJobAndTask();
            lastId = getLastJobAndTask();
            state = getState();
        }
        return new WorkerServiceInfo(currentId, lastId, state);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NodeInfo getNodeInfo() {
        // A null proxy, meaning no job manager is known, is reported as empty names and an
        // unreachable job manager.
        final JobManagerLocal jobManager = getJobManagerProxy();
        // The job manager proxy may be null.
        final String jobManagerName = (jobManager == null)
                                    ? ""
                                    : jobManager.getName();
        final String jobManagerHostName = (jobManager == null)
                                        ? ""
                                        : jobManager.getHostName();
        final boolean jobManagerIsReachable;
        if (jobManager == null) {
            // No JobManager available.
            jobManagerIsReachable = false;
        } else {
            // The peer session test contacts the job manager, so it runs before and outside fLock.
            jobManagerIsReachable = jobManager.testPeerSession().isSuccess();
        }
        
        final String targetJobManagerName = fWorkerConfiguration.getJobManagerName();
        final String targetJobManagerHostName = fWorkerConfiguration.getJobManagerHostName();
        final String fileDependencyDir = getFileDependencyDir();
        final String workerDir = getWorkerDir();
        final boolean delayRegistration = fWorkerConfiguration.getDelayRegistration();
        
        final boolean awaitingShutdown;
        final RegistrationInfo registrationInfo;
        final boolean isEvaluatingTask;
        final RemoteWorkerImpl remoteWorker;
        final WorkerServiceMatlabTaskExecutionData internalCurrentTask;
        synchronized (fLock) {
            // The shutdown flag, remote worker and current task are read together under one lock
            // hold.
            awaitingShutdown = fAwaitingShutdown;
            remoteWorker = fRemoteWorker;
            internalCurrentTask = fCurrentTask;
        }

        // True only when no task is running and none has finished since the last reset; shutdown()
        // clears fLastTask, so this becomes true again after a restart.
        final boolean jobNeverExecuted = internalCurrentTask == null && getLastTask() == null;
        // Registration state is queried on the remote worker outside the lock and mapped to this
        // package's RegistrationInfo.
        registrationInfo = convert(remoteWorker.getRegistrationInfo());
        isEvaluatingTask = internalCurrentTask != null;
        final WorkerNodeInfo nodeInfo = new WorkerNodeInfo(jobManagerName, jobManagerHostName,
                                                           targetJobManagerName, targetJobManagerHostName,
                                                           fileDependencyDir, workerDir,
                                                           isEvaluatingTask, jobNeverExecuted, awaitingShutdown,
                                                           jobManagerIsReachable, registrationInfo, delayRegistration);

        // -1 marks an unknown start, reported as null.
        final Date startTime = fStartTime == -1 ? null : new Date(fStartTime);
        nodeInfo.setNodeInfo(getHostName(), getAllHostAddresses(),
                             getExportPorts(), getName(), startTime);
        return nodeInfo;
    }
    
    /*
     * Returns a read-only list of the export ports in use by the worker.
     * In practice, this is just a single port number, as the worker does not need to export
     * any other interfaces.
     * 
     * @return an unmodifiable list of port numbers
     */
    private List<Integer> getExportPorts() {
        // Reports the port of the single exported stub.
        return Collections.singletonList(fExporter.getExportPort(fStub));
    }
    
    private static RegistrationInfo convert(final com.mathworks.toolbox.distcomp.mjs.core.worker.remote.RegistrationInfo regInfo) {
        // Connected maps to success with no error; lost registration maps to
        // WorkerInvalidException; any other state is a connection failure carrying the remote
        // worker's exception.
        if (regInfo.isConnected()) {
            return new RegistrationInfo(true, null);
        } else if (regInfo.isRegistrationLost()) {
            return new RegistrationInfo(false, new WorkerInvalidException());
        } else {
            final Exception cause = regInfo.getException();
            return new RegistrationInfo(false,
                                        new WorkerRegistrationConnectionFailedException(cause));
        }
    }
    
    //
    // Implement Worker
    //
    @Override
    public boolean isUsingSecureCommunication() {
        // These Worker methods delegate to the group service, which owns security and identity for
        // all of its workers.
        return fGroup.isUsingSecureCommunication();
    }
    
    @Override
    public int getSecurityLevel() {
        return fGroup.getSecurityLevel();
    }
    
    @Override
    public String getMatlabRoot() {
        return fGroup.getMatlabRoot();
    }
    
    @Override
    public Object provideEvidence(final Object challenge) {
        return fGroup.provideEvidence(challenge);
    }
    
    @Override
    public byte[] createSalt() {
        return fGroup.createSalt();
    }
    
    @Override
    public int getLogLevel() {
        return fWorkerConfiguration.getLogLevel();
    }
    
    @Override
    public void setLogLevel(final int level) throws MJSException {
        // Any earlier log spec is replaced with the empty string, so the next task is given this
        // level together with that empty spec.
        fWorkerConfiguration.setLogLevel(level);
        fLogSpec = "";
    }
    
    @Override
    public void setLogSpec(final String logSpec) {
        fLogSpec = logSpec;
    }
    
    /**
     * {@inheritDoc}
     * 
     * Deprecated, so have no implementation.
     */
    @Deprecated
    @Override
    public void executeTask(final JobAndTaskIdentifier jobAndTask,
                            final int timeoutMins,
                            final boolean runAsUser,
                            final int secLevel,
                            final UserIdentity userID,
                            final CredentialProviderLocal webLicensingCreds,
                            final String serverName,
                            final PortSelectionInformation portSelectionInformation) {
        throw new UnsupportedOperationException("Deprecated");
    }
    
    /**
     * {@inheritDoc}
     * 
     * Deprecated, so have no implementation.
     */
    @Deprecated
    @Override
    public void cancelRunningTask(final TaskAttemptIdentifier attemptID) {
        throw new UnsupportedOperationException("Deprecated");
    }
    
    @Override
    public WorkerProperties getWorkerProperties() {
        // Built from the same identity values as WorkerProxy in init.
        return new WorkerProperties(getID(), getHostName(), getComputerMLType(), getName(), getAllHostAddresses(), fWorkerConfiguration.getSupportedReleases());
    }
    
    @Override
    public JobAndTaskIdentifier getCurrentJobAndTask() {
        final WorkerServiceMatlabTaskExecutionData task = getCurrentTask();
        // With no task running, an empty JobAndTaskIdentifier is returned instead of null.
        return task == null ? new JobAndTaskIdentifier() : task.getJobAndTaskID();
    }
    
    /**
     * Lock-guarded reads; callers use the returned reference after the lock is released.
     */
    private WorkerServiceMatlabTaskExecutionData getCurrentTask() {
        synchronized (fLock) {
            return fCurrentTask;
        }
    }
    
    private WorkerServiceFuture getCurrentFuture() {
        synchronized (fLock) {
            return fCurrentFuture;
        }
    }
    
    @Override
    public JobAndTaskIdentifier getLastJobAndTask() {
        final WorkerServiceMatlabTaskExecutionData task = getLastTask();
        return task == null ? new JobAndTaskIdentifier() : task.getJobAndTaskID();
    }
    
    private WorkerServiceMatlabTaskExecutionData getLastTask() {
        synchronized (fLock) {
            return fLastTask;
        }
    }
    
    @Override
    public JobManagerLocal getJobManager() {
        return getJobManagerProxy();
    }
    
    @Override
    public void setJobManagerConnectionInfo(final String jobManagerName, final String jobManagerHostName, 
                                            final int jobManagerPort) {
        // Set the information in the WorkerConfiguration
        fWorkerConfiguration.setJobManagerName(jobManagerName);
        // Name and host are stored in the configuration, and getNodeInfo reports them as the
        // target job manager.
        fWorkerConfiguration.setJobManagerHostName(jobManagerHostName);
    }
    
    // Allows the worker to register with a job manager after it has already been started up.
    @Override
    public void registerWithJobManager()
    {
        Logger.log(DistcompLevel.ONE, this, "Worker will now attempt to register with the jobmanager");
        // Registration runs on another thread, and the remote worker is read when that thread
        // runs, so a worker swapped in by shutdown() in the meantime is the one that registers.
        ConcurrencyUtil.runAsync(this, () -> getRemoteWorker().registerWithServer());
        // Printed once registration has been scheduled, whether or not it later succeeds.
        System.out.println(new Date() + " Worker started: " + getName());
    }
    
    private RemoteWorkerImpl getRemoteWorker() {
        synchronized (fLock)
        {
            // fRemoteWorker is set in init before any caller can reach this method.
            assert(fRemoteWorker != null);
            return fRemoteWorker;
        }
    }
    
    @Override
    public boolean okayToSubmitResult() {return true;}
    
    @Override
    public void notifyFunctionEvaluationComplete() {}
    
    @Override
    public String getFileDependencyDir() {
        // Returns the path string of the configured directory.
        return fWorkerConfiguration.getFileDependencyDir().getPath();
    }
    
    @Override
    public String getWorkerDir() {
        return fWorkerConfiguration.getWorkerDir().getPath();
    }
    
    void shutdownOnIdle(final boolean doPermanentRemoval) {
        // Run later by shutdown(): removes this worker from the group and, for permanent removal,
        // also deletes its persisted configuration.
        final Runnable shutdownRunnable = () -> {
            fGroup.removeWorker(getName(), doPermanentRemoval);
            if (doPermanentRemoval) {
                cleanPersistentState();
            }
        };
        
        final RemoteWorkerImpl worker;
        synchronized (fLock)
        {
            // Stored before stopOnIdle is called so that shutdown(), triggered when the remote
            // worker stops, sees both the flag and the runnable.
            fShutdownRunnable = shutdownRunnable;
            fAwaitingShutdown = true;
            worker = fRemoteWorker;
        }
        
        // Stop once the remote worker becomes idle.
        worker.stopOnIdle();
    }
    
    @Deprecated
    @Override
    public void setAwaitingShutdown(final boolean awaitingShutdown) {
        throw new UnsupportedOperationException("setAwaitingShutdown is no longer a supported method.");
    }
    
    @Deprecated
    @Override
    public boolean isReadyToShutdown() {
        throw new UnsupportedOperationException("isReadyToShutdown is no longer a supported method.");
    }
    
    @Override
    public void submitResult(final MatlabTaskResult result) {
        // Assert that this thread does not hold the lock because we implicitly
        // take the lock later, and if this code were reentered through an alien method then
        // that would cause a deadlock.
        assert (!Thread.holdsLock(fLock)) : "This method must not be called while holding a lock because it invokes alien methods";
        // With no current future, the result is dropped.
        final WorkerServiceFuture future = getCurrentFuture();
        if (future != null)
        {
            // Results go straight to the remote task future, not through the evaluator future.
            future.setResult(result);
        }
    }
    
    @Override
    public void makeJavaWorkerIdle(final JobAndTaskIdentifier directionFromMATLAB) {
        assert (!Thread.holdsLock(fLock)) : "This method must not be called while holding a lock because it invokes alien methods";
        
        final WorkerServiceFuture future = getCurrentFuture();
        if (future != null)
        {
            // Completes the evaluator future without a reuse flag; the overload below passes
            // MATLAB's choice about reusing the evaluator.
            future.complete();
        }
    }
    
    @Override
    public void makeJavaWorkerIdle(final JobAndTaskIdentifier directionFromMATLAB, final boolean okayToReuseWorkerEvaluator) {
        assert (!Thread.holdsLock(fLock)) : "This method must not be called while holding a lock because it invokes alien methods";
        
        final WorkerServiceFuture future = getCurrentFuture();
        if (future != null)
        {
            // okayToReuseWorkerEvaluator is passed to the evaluator future as its continue flag.
            future.complete(okayToReuseWorkerEvaluator);
        }
    }
    
    @Deprecated
    @Override
    public void notifyTaskErrored(final JobAndTaskIdentifier directionFromMATLAB,
                                  final String errorMessage) {
        // The job and task argument is ignored; only the message is used.
        notifyTaskErrored(errorMessage);
    }
    
    @Override
    public void notifyTaskErrored(final String errorMessage) {
        assert (!Thread.holdsLock(fLock)) : "This method must not be called while holding a lock because it invokes alien methods";
        
        Logger.log(DistcompLevel.ONE, this, "Notified that task has errored with message: " + errorMessage);
        final WorkerServiceFuture future = getCurrentFuture();
        if (future != null)
        {
            // The error is recorded and the evaluator future cancelled on another thread, so the
            // MATLAB-side caller does not do that work itself.
            ConcurrencyUtil.runAsync(this, () -> future.completeExceptionally(errorMessage) );
        }
    }

    //
    // Implement Parallel Port-Related Functionality
    //
    @Override
    public void setParallelPortInfo(final JobAndTaskIdentifier directionFromMATLAB, final String portInfo) {
        // Check that we are still dealing with the same job and task.
        // This is not done under the lock.
        final JobAndTaskIdentifier currentJobAndTask = directionFromMATLAB == null ? null : getCurrentJobAndTask();
        // A null argument yields a null current identifier and so fails here; e.g. if the current
        // task is job 3 task 7 and MATLAB passes job 3 task 8, the call throws.
        if (currentJobAndTask == null || ! directionFromMATLAB.equals(currentJobAndTask)) {
            throw new IllegalStateException("You cannot set the parallel port info if the job and task info does not match the current info");
        }
        
        // The identifier is passed on so the port info manager can associate the value with this
        // job and task.
        fParallelPortInfoManager.setParallelPortInfo(directionFromMATLAB, portInfo);
    }
    
    @Override
    public String getParallelPortInfo() {
        return fParallelPortInfoManager.getParallelPortInfo();
    }
    
    @Override
    public String waitforParallelPortInfo(final JobAndTaskIdentifier jobAndTask, 
                                          final long timeout, 
                                          final TimeUnit unit) {
        // Blocks for up to the given timeout for port info matching jobAndTask.
        return fParallelPortInfoManager.waitForParallelPortInfo(jobAndTask, timeout, unit);
    }
    
    @Override
    public void getLogs(OutputStream os) throws IOException {
        Collection<File> files = listLogs();
        // Each log file is written as one zip entry; finish and flush, not close, are called so
        // the caller's stream stays open.
        final ZipOutputStream zos = new ZipOutputStream(os);
        try {
            for (File file : files) {
                final FileZipEntryWriter writer = new FileZipEntryWriter(file);
                writer.writeEntry(zos);
            }
        } finally {
            zos.finish();
            zos.flush();
        }
    }
    
    private Collection<File> listLogs() {
        final File logDir = new File(fWorkerConfiguration.getLogDirectory());
        
        // A directory filter of FALSE means no recursion, so only files directly in the log
        // directory are listed, and ".lck" lock files are excluded.
        return org.apache.commons.io.FileUtils.listFiles(logDir, 
                                   new NotFileFilter(new SuffixFileFilter(".lck")), 
                                   FalseFileFilter.FALSE);
    }
    
    @Override
    public Uuid getID() {
        final UUID id = fWorkerConfiguration.getServiceID();
        // Converts the configured java.util.UUID to a Jini Uuid with the same 128 bits.
        return UuidFactory.create(id.getMostSignificantBits(), id.getLeastSignificantBits());
    }
    
    /**
     * One executor per RemoteWorkerImpl; its methods synchronise on the executor, so a submit and
     * a shutdown on the same executor never overlap, and after shutdown every submit is rejected
     * with a "worker was stopped" message.
     */
    private class DisposableTaskExecutor implements RemoteWorkerTaskExecutor
    {
        private boolean fIsShutdown = false;
        
        @Override
        public synchronized void submit(TaskExecutionInfo taskExecInfo, AssignableRemoteWorkerTaskFuture future)
        {
            if (fIsShutdown) {
                final String message = new WorkerWasStoppedMessage().getLocalizedMessage();
                future.assignExceptionally(message);
            } else {
                // Runs the task set-up on the calling thread while the executor's monitor is held.
                execute(taskExecInfo, future);
            }
        }
        
        @Override
        public synchronized void shutdown()
        {
            // Only the first shutdown of this executor reaches WorkerService.shutdown; repeated
            // calls do nothing.
            if (!fIsShutdown)
            {
                WorkerService.this.shutdown();
                fIsShutdown = true;
            }
        }
    }
    
    private void execute(final TaskExecutionInfo taskExecInfo, final AssignableRemoteWorkerTaskFuture future)
    {
        // The remote worker hands over generic execution info; this worker can run only MATLAB
        // task data.
        assert taskExecInfo instanceof MatlabTaskExecutionData : "Can only execute a MATLAB task execution data!";
        try
        {
            doExecute((MatlabTaskExecutionData) taskExecInfo, future);
        }
        catch (TaskExecutionException | CredentialCreationException | CryptoException e)
        {
            Logger.log(DistcompLevel.ZERO, this, "Exception thrown while preparing task to execute", e);
            // No WorkerServiceFuture was stored for a failed preparation, so null matches the
            // assertion in retireTask; this clears the current task so the next submit can
            // proceed.
            retireTask(null);
            // The message is built from the exception's cause chain and sent back through the
            // remote future as the task's failure.
            final String msg = ErrorPrinterImpl.getReverseCauseMessage(e, true);
            future.assignExceptionally(msg);
        }
    }
    
    private void doExecute(final MatlabTaskExecutionData taskExecInfo, final AssignableRemoteWorkerTaskFuture future) throws TaskExecutionException, CryptoException, CredentialCreationException
    {
        // Wraps the incoming data with this worker's job manager info, port selection, proxy and
        // directories before MATLAB receives it.
        WorkerServiceMatlabTaskExecutionData task = new WorkerServiceMatlabTaskExecutionData(taskExecInfo, fJobManagerInfo);
        task.setPortSelectionInformation(fGroup.getPortSelectionInformation(this));
        task.setWorker(getProxy());
        task.setFileDependencyDir(getFileDependencyDir());
        task.setWorkerDir(getWorkerDir());
        
        // The task's release string gives the MATLAB version number that selects the job manager
        // proxy; a version with no entry leaves the proxy null.
        final int matlabVersion = Version.getVersionNumberFromReleaseString(task.getMatlabRelease());
        task.setJobManager(fJobManagerProxies.get(Integer.valueOf(matlabVersion)));
        
        // Explicitly clear the parallel port info left over from any previous task.
        fParallelPortInfoManager.clearParallelPortInfo();
        
        final WorkerServiceMatlabTaskExecutionData oldLastTask;
        // Only one task may be current; the previous last task is read in the same lock hold for
        // the same-job check below.
        synchronized (fLock) {
            assert (fCurrentTask == null);
            fCurrentTask = task;
            oldLastTask = fLastTask;
        }
        
        // These are based on the given requirements, and the fact this is a new task.
        task.setPerformUserInit(!getWorkerConfiguration().requireWebLicensing());
        // Consecutive tasks from the same job skip job initialisation and are never restarted; a
        // task from a new job restarts only if the task itself asks for it.
        final boolean isSameJob = task.isSameJob(oldLastTask);
        task.setPerformJobInit(!isSameJob);
        // Can't restart if it's the same job, or if it's set not to be restarted.
        task.setRestartWorker(!isSameJob && task.isRestartWorker());
        
        // Credentials arrive encrypted and are decrypted with the current transfer crypto module.
        final UserCredentials credsForTask = task.unpackUserCredentials(getTransferCryptoModule().getCurrentModule().getDecryptor());
        // Validation throws before anything is serialised, so invalid credentials never reach
        // MATLAB.
        checkCredentialsAreValid(credsForTask);
        try
        {
            // If serialisation fails the plain credentials are erased before rethrowing; on
            // success they are erased in the finally block below once the task is submitted.
            task.setSerializedCredentials(credsForTask.prepare(false, null, null));
        }
        catch (CredentialCreationException e)
        {
            credsForTask.erase();
            throw e;
        }
        
        // The worker's current log level and spec are copied onto each task, so changes made after
        // submission do not affect a running task.
        task.setLogLevel(getLogLevel());
        task.setLogSpec(fLogSpec);
        
        try
        {
            Logger.log(DistcompLevel.TWO, this, "Calling MATLAB to execute task");
            // The wrapper links the remote future, the evaluator's future and retireTask, which it
            // calls when evaluation ends; fCurrentFuture stays null if submit throws.
            synchronized (fLock) {
                fCurrentFuture = WorkerServiceFuture.create(future,
                                                            this::retireTask,
                                                            fTaskEvaluator.submit(task));
            }
        }
        catch (Throwable ex)
        {
            // Any failure, including unchecked ones, is wrapped as TaskExecutionException so
            // execute reports it to the remote future.
            Logger.log(DistcompLevel.ZERO, this, "Error caught while submitting task", ex);
            throw new TaskExecutionException(ex);
        }
        finally
        {
            // The serialized form has been set on the task, so the credentials can be erased.
            credsForTask.erase();
        }
    }
    
    private void checkCredentialsAreValid(final UserCredentials credsForTask) throws InvalidCredentialsException {
        // Checks in order: run-as-user security needs a password, every task needs an auth token,
        // and web licensing needs licence info; e.g. a task with only a password fails the second
        // check.
        if (SecurityModuleProvider.isRunAsUser(getSecurityLevel()) &&
            !credsForTask.hasCredentialsForRole(CredentialRole.PASSWORD)) {
            throw new InvalidCredentialsException(new mjs.RunAsUserError(credsForTask.getUserIdentity().toString(),
                                                                       getSecurityLevel()));
        }
        
        if (!credsForTask.hasCredentialsForRole(CredentialRole.AUTH_TOKEN)) {
            throw new InvalidCredentialsException(new mjs.OnlyAuthenticationToken(credsForTask.getUserIdentity().toString()));
        }
        
        if (fWorkerConfiguration.requireWebLicensing() &&
            !credsForTask.hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO)) {
            throw new InvalidCredentialsException(new mjs.WebLicensingRequired(credsForTask.getUserIdentity().toString()));
        }
    }
    
    /**
     * Called by the task's WorkerServiceFuture when evaluation ends, or with null from execute
     * when preparation fails; it moves the current task to last and clears the current future.
     */
    private void retireTask(final WorkerServiceFuture future)
    {
        synchronized (fLock) {
            assert fCurrentFuture == future : "Unexpected future when retireTask() was called";
            fLastTask = fCurrentTask;
            fCurrentTask = null;
            fCurrentFuture = null;
        }
    }
    
    /**
     * Called at most once per executor: cancels any running task, then either finishes a requested
     * stop or replaces the remote worker so the worker can register and take tasks again.
     */
    private void shutdown() {
        // If a task is still running, cancel it to ensure we are not blocked by the evaluator.
        final WorkerServiceFuture future = getCurrentFuture();
        if (future != null)
        {
            // Cancelling releases anything blocked waiting on the evaluator for the running task.
            future.cancel();
        }

        Logger.log(DistcompLevel.FOUR, this, "Creating new remote worker");
        // Created before taking the lock because construction calls other classes; it is discarded
        // unused if the worker is awaiting shutdown.
        final RemoteWorkerImpl newRemoteWorker = createRemoteWorker(fConnector);
        final boolean awaitingShutdown;
        Runnable shutdownRunnable = null;
        
        // Only take the lock after all code that calls into alien code.
        synchronized (fLock) {
            // When awaiting shutdown without a runnable (the prepareForShutdown path) nothing else
            // is done; with a runnable (the shutdownOnIdle path) it runs after the lock is
            // released.
            if (fAwaitingShutdown) {
                // Compute this before releasing the lock.
                awaitingShutdown = true;
                // If there is no shutdown runnable to call, you can 
                // return here because there is no registration to be be done
                if (fShutdownRunnable == null) {
                    return;
                } else {
                    shutdownRunnable = fShutdownRunnable;
                }
            } else {
                awaitingShutdown = false;
                // We're not shutting down - so get ready to accept tasks again.
                fRemoteWorker = newRemoteWorker;
                // The last task is cleared too, so the first task on the new remote worker
                // performs job initialisation.
                fCurrentTask = null;
                fLastTask = null;
                fCurrentFuture = null;
            }
        }
        
        // If the worker was asked to stop, complete that now; the new
        // remote worker is not registered.
        if (awaitingShutdown) {
            // Runs outside fLock because it calls into the group service.
            shutdownRunnable.run();
        } else {
            Logger.log(DistcompLevel.FOUR, this, "New remote worker registering with server");
            // Registration is synchronous here, on the thread that shut down the executor.
            newRemoteWorker.registerWithServer();
        }
    }
    
    //
    // Methods for testing.
    //
    
    /**
     * Shutdown immediately, remove persistent state and delete the task root directory.
     * 
     * To be called <em>only</em> by unit tests.
     */
    void destroyForUnitTests() {
        // Stops the worker, then deletes persisted configuration and the task root directory.
        prepareForShutdown();
        fWorkerConfiguration.destroy();
        destroyDirectoryForUnitTests(fWorkerConfiguration.getTaskRootDirectory());
    }
    
    private static void destroyDirectoryForUnitTests(final File directory) {
        if (directory.isDirectory()) {
            try {
                // Deletes the directory with its contents.
                org.apache.commons.io.FileUtils.deleteDirectory(directory);
            } catch (IOException e) {
                // Failing to delete the directory is not reported.
            }
        }
    }
    
    /**
     * Publishes the new remote worker under the lock, then registers outside it, synchronously on
     * the caller's thread.
     */
    private void createAndAssignRemoteWorker(final RemoteWorkerRegistrationServer registrationServer) throws ExportException {
        final RemoteWorkerImpl remoteWorker = new RemoteWorkerImpl(fName, registrationServer, new DisposableTaskExecutor(), fExporter);
        synchronized (fLock) {
            fRemoteWorker = remoteWorker;
        }
        remoteWorker.registerWithServer();
    }
    
    /**
     * Obtain remotely invocable DistcompService proxy around this worker service.
     * 
     * @return DistcompService proxy
     */
    public DistcompService getDistcompService() {
        // Returns the WorkerProxy built in init.
        return getProxy();
    }
    
    WorkerProxy getProxy() {
        return fWorkerProxy;
    }
    
    /*
     * Returns the WorkerConfiguration for this worker service.
     */
    WorkerConfiguration getWorkerConfiguration() {
        return fWorkerConfiguration;
    }
    
    /*
     * Returns the CryptoModuleProvider to use for transfer security
     */
    CryptoModuleProvider getTransferCryptoModule() {
        return fGroup.getTransferCryptoModule();
    }
    
    private JobManagerLocal getJobManagerProxy() {
        // Read from the configuration, not from fJobManagerProxies; may be null when no job
        // manager is known.
        return fWorkerConfiguration.getJobManagerProxy();
    }
    
    /**
     * Joins one task's remote future to its evaluator future: the remote side can cancel or wait
     * through it, MATLAB callbacks complete or fail it, and a background thread retires the task
     * when evaluation ends.
     */
    private static class WorkerServiceFuture
    {
        private final AssignableRemoteWorkerTaskFuture fRemoteWorkerTaskFuture;
        private final Consumer<WorkerServiceFuture> fTaskRetirer;
        private final TaskEvaluatorFuture fTaskEvaluatorFuture;
        /**
         * Completed only after the task is retired, so anyone waiting through waitForCompletion
         * sees the worker's task state already updated.
         */
        private final CompletableFuture<Void> fCompletableFuture = new CompletableFuture<>();
        /**
         * Set by completeExceptionally; null means no error was reported, and a null message is
         * stored as the empty string.
         */
        private volatile String fErrorMessage;
        
        static WorkerServiceFuture create(final AssignableRemoteWorkerTaskFuture future,
                                          final Consumer<WorkerServiceFuture> taskRetirer,
                                          final TaskEvaluatorFuture taskEvalutarFuture)
        {
            final WorkerServiceFuture workerFuture = new WorkerServiceFuture(future, taskRetirer, taskEvalutarFuture);
            // init runs after construction because it hands method references on this object to
            // the remote future and another thread.
            workerFuture.init();
            
            return workerFuture;
        }
        
        private WorkerServiceFuture(final AssignableRemoteWorkerTaskFuture future,
                                    final Consumer<WorkerServiceFuture> taskRetirer,
                                    final TaskEvaluatorFuture taskEvalutarFuture)
        {
            fRemoteWorkerTaskFuture = future;
            fTaskRetirer = taskRetirer;
            fTaskEvaluatorFuture = taskEvalutarFuture;
        }
        
        private void init()
        {
            // The remote worker cancels through cancel and waits through waitForCompletion.
            fRemoteWorkerTaskFuture.assign(this::cancel, this::waitForCompletion);
            // A background thread waits on the evaluator so the task is retired however evaluation
            // ends.
            ConcurrencyUtil.runAsync(this, this::ensureFutureCompletes);
        }
        
        private void ensureFutureCompletes()
        {
            // Interruption and execution failure are both absorbed here; the finally block still
            // retires the task and sets the outcome.
            try
            {
                // If the future has finished, then make sure the task is retired.
                fTaskEvaluatorFuture.waitForCompletion();
            }
            catch (InterruptedException e1)
            {
                Logger.log(DistcompLevel.ONE, this, "Unexpected thread interruption in WorkerServiceFuture.ensureFutureCompletes()", e1);
                Thread.currentThread().interrupt();
            }
            catch (ExecutionException e)
            {
                // Ignored; the task is retired and completed below.
            }
            finally
            {
                // Retire first, then complete the outcome; with an error message the outcome fails
                // with that message.
                fTaskRetirer.accept(this);
                
                if (fErrorMessage == null)
                {
                    fCompletableFuture.complete(null);
                }
                else
                {
                    fCompletableFuture.completeExceptionally(new Exception(fErrorMessage));
                }
            }
        }
        
        void setResult(final SerializableResult result)
        {
            fRemoteWorkerTaskFuture.setResult(result);
        }
        
        void completeExceptionally(final String message)
        {
            // Keep track of the error so that it can be used when the task is retired.
            fErrorMessage = message == null ? "" : message;
            // Cancelling stops evaluation; waitForCompletion then turns the resulting cancellation
            // into a failure carrying this message.
            fTaskEvaluatorFuture.cancel();
        }
        
        void complete(final boolean okToContinue)
        {
            // okToContinue tells the evaluator future whether its evaluator may be reused for a
            // later task.
            fTaskEvaluatorFuture.complete(okToContinue);
        }
        
        void complete()
        {
            fTaskEvaluatorFuture.complete();
        }
        
        private void cancel()
        {
            // Cancellation requested by the remote worker; no error message is recorded, so
            // waiters see a CancellationException.
            fTaskEvaluatorFuture.cancel();
        }
        
        private void waitForCompletion() throws InterruptedException, ExecutionException
        {
            try
            {
                // A CancellationException is swallowed when an error message was recorded, so
                // get() below fails with an ExecutionException wrapping that message; e.g. after
                // notifyTaskErrored("out of memory"), waiters see that text instead of a cancel.
                fTaskEvaluatorFuture.waitForCompletion();
            }
            catch (CancellationException e)
            {
                // We only propagate this exception if there was no error message recorded.
                if (fErrorMessage == null)
                {
                    throw e;
                }
            }
            
            // Blocks until ensureFutureCompletes has retired the task and set the outcome.
            fCompletableFuture.get();
        }
    }

    private static class WorkerRegistrationConnectionFailedException extends RegistrationAuthority.RecoverableRegistrationFailedException
    {
        private static final long serialVersionUID = 1L;
        
        private WorkerRegistrationConnectionFailedException(final Exception cause)
        {
            // Recoverable failure: the registration connection failed, and the remote worker's
            // exception is kept as the cause.
            super(new mjs.WorkerRegistrationConnectionFailed(), cause);
        }
    }
    
    private static class WorkerInvalidException extends RegistrationAuthority.RegistrationFailedException
    {
        private static final long serialVersionUID = 1L;
        
        private WorkerInvalidException()
        {
            // Non-recoverable failure used when registration was lost; no cause is attached.
            super(new mjs.WorkerRegistrationInvalidWorker(), null);
        }
    }
    
    private static class TaskEvaluatorInstantationException extends RuntimeException {
        private static final long serialVersionUID = -1280327413424239269L;
        
        private TaskEvaluatorInstantationException(final Throwable cause) {
            // Unchecked, so reflection failures in createTaskEvaluator leave init without a
            // DistcompException.
            super("Failed to instantiate TaskEvaluator", cause);
        }
    }

    private static class WorkerWasStoppedMessage extends SimpleCancelMessage
    {
        private WorkerWasStoppedMessage()
        {
            // Message used by DisposableTaskExecutor to fail tasks submitted after it has shut
            // down.
            super(new mjs.WorkerWasStopped());
        }
    }
}
