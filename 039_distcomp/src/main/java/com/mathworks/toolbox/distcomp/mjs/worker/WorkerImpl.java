/*
 * Runs one compute worker as an exported remote service that takes tasks from a job manager and
 * hands them to a pluggable TaskEvaluator. The constructor exports the service, creates the task
 * directory, lookup proxies and evaluator, and then, unless registration is delayed, calls
 * registerWithJobManager. That method starts a RegistrationMaintainer that keeps registering the
 * worker as idle or busy. Tasks arrive through the synchronized executeTask, which finishes any
 * leftover task, checks credentials, records the new task in the persistent worker configuration
 * and starts evaluation. The fOkayToCancelRunningTask flag settles the race between a cancellation
 * and a result submission: whichever clears it first wins.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.client.ClientTaskAccess;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.client.ProxiedJobManagerClient;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.MpiOption;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.RegistrationAuthority;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.service.Release;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking.LifecycleReporter;
import com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking.LifecycleTracker;
import com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking.TaskTrackable;
import com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking.WorkerTrackable;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerTaskInfo;
import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.zip.FileZipEntryWriter;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Predicate;
import com.mathworks.toolbox.parallel.util.concurrent.PredicateNotTrueException;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.zip.ZipOutputStream;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.id.Uuid;
import net.jini.lookup.entry.Name;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Most state that remote callers read, such as the current and last job/task identifiers, the
 * current task's authentication token and the job manager proxy, lives in the persistent worker
 * configuration rather than in fields. Its setters can fail with PersistenceDirException.
 */
public class WorkerImpl extends DistcompServiceImpl implements WorkerRemote {
    /**
     * Configuration component name passed to the superclass by both constructors, so both read
     * their settings from the same section.
     */
    private static final String WORKERCONFIG = "com.mathworks.toolbox.distcomp.mlworker";

    /**
     * Assigned by initExportManager before any other setup step, because getID, the stub, the
     * proxy and the export port all come from it.
     */
    private WorkerExportManager fExportManager;
    /**
     * Assigned only in initRegistrationMaintainer, reached through registerWithJobManager. Code
     * that pauses, resumes or terminates it relies on that call having run.
     */
    private RegistrationMaintainer fRegistrationMaintainer; // handles registration

    /**
     * Indicates whether the worker is free to cancel the currently running Task
     * or to submit its result.
     */
    private AtomicBoolean fOkayToCancelRunningTask;
    /** Indicates if notifyTaskErrored() has already been called. This is used to prevent
     * the call being executed more than once for the same task.*/
    private AtomicBoolean fHasTaskErrored;

    /** Did we execute a parallel job? */
    private boolean fParallelJobWasExecuted = false;

    /** Handles taking MATLAB output and sending it to JobManager. */
    private TaskHandler fTaskHandler;

    /** Component that actually evaluates Tasks */
    private TaskEvaluator fTaskEvaluator;

    /** Result of the most recent registration attempt */
    private AtomicReference<RegistrationInfo> fRegistrationInfo;

    /** Store of ports for parallel job */
    private Pair<JobAndTaskIdentifier, String> fParallelPortInfo;

    /** Reports start and stop times of Worker and current Task */
    private LifecycleTracker fLifecycleTracker;

    /**
     * Creates a new Worker with parameters stored in the configuration provided.
     * 
     * @param activationId
     *            ActivationID needed to register this object with the activation system.
     * @param data
     *            marshalled data to use as additional construction parameters.
     * @throws DistcompException
     */
    public WorkerImpl(ActivationID activationId, MarshalledObject data) throws DistcompException {
        // Every collaborator below is created after the superclass has set up fServiceConfig,
        // which getPersistentConfiguration casts to the worker-specific type.
        super(activationId, data, WORKERCONFIG);

        // Starts false, so neither a cancel nor a result submission is accepted until
        // executeTaskInMATLAB sets it to true for a task.
        fOkayToCancelRunningTask = new AtomicBoolean(false);
        fHasTaskErrored = new AtomicBoolean(false);
        fRegistrationInfo = new AtomicReference<RegistrationInfo>();

        // Must come before exporting and before initWorker, since both read the stub, service ID
        // or proxy from the export manager.
        initExportManager(activationId);

        // The three checked failure types from security setup and export are each wrapped in
        // DistcompException, so the constructor declares only one type.
        try {
            initSecurity();
            exportDistcompService();
        } catch (final CryptoException e) {
            throw new DistcompException(e);
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        }

        try {
            // Creates directories, proxies and the task evaluator. A persistence directory failure
            // is wrapped twice so callers receive a starter-specific exception inside
            // DistcompException.
            initWorker();
        } catch (PersistenceDirException e) {
            throw new DistcompException(new PersistenceDirServiceStarterException(e));
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Worker has started but has not yet registered with a jobmanager");
        // With delayed registration the worker stays exported but has no task handler,
        // registration maintainer or lifecycle tracker until registerWithJobManager is called
        // later.
        if (!getPersistentConfiguration().getDelayRegistration()) {
            registerWithJobManager();
        }
    }

    /**
     * Builds a JRMP export manager on an RMI exporter factory and also installs a non-trusting
     * exporter factory that wraps the same RMI factory. The field is assigned only after every
     * step succeeds, so it stays null if any step throws.
     */
    private void initExportManager(ActivationID activationId) throws DistcompException {
        final ServiceExporterFactory rmiExportFactory = ServiceExporterFactory
                .createExporterFactory(fServiceConfig);
        final WorkerExportManager exportManager = WorkerExportManager
                .createJrmpExportManager(rmiExportFactory, activationId, getPersistentConfiguration());

        // ArrayUtils.addAll joins the JRMP-only versions and the duplex-peer-capable versions into
        // one array. createWorkerProxies later turns each supported version into a Release lookup
        // attribute.
        exportManager.registerSupportedVersions(ArrayUtils.addAll(Version.getJrmpOnlyVersions(),
                Version.getDuplexPeerRmiCapableVersions()));

        setNonTrustingExporterFactory(ServiceExporterFactory.createNonTrustingExporterFactory(fServiceConfig,
                rmiExportFactory));

        fExportManager = exportManager;
    }

    @SuppressWarnings("deprecation")
    private void exportDistcompService() throws NetworkConfigException, ServiceExportException {
        fExportManager.export(this);
        setProxyAccessorStub(fExportManager.getStub());
    }

    /**
     * The service ID assigned by the export manager. It is used for deregistration, the worker
     * proxy, WorkerProperties and, after conversion to java.util.UUID, the lifecycle trackable.
     */
    public Uuid getID() {
        return fExportManager.getServiceID();
    }

    /**
     * Attempts to register with the job manager.
     * 
     * @throws DistcompException
     */
    public void registerWithJobManager() throws DistcompException {
        // A failure to register the lookup proxies is wrapped in DistcompException, and then none
        // of the later steps run.
        try {
            registerProxies();
        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }

        // The task handler must exist before the registration maintainer starts, because the
        // maintainer's saver callback calls fTaskHandler.setTaskAccess when it accepts a job
        // manager.
        initTaskHandler();

        initRegistrationMaintainer();

        initLifespanTracker();
        // The tracker is created just before this call, and taskStarted/taskFinished use it
        // afterwards, so tasks can only be tracked once registration has begun.
        fLifecycleTracker.workerStarted(getTrackableForWorker());

        printWorkerStartupMessage();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Worker will now attempt to register with the jobmanager");

    }

    /**
     * Takes the job manager proxy directly. It stores the proxy after initWorker and always
     * registers at once, ignoring the delay-registration setting that the other constructor
     * honours.
     */
    public WorkerImpl(ActivationID activationId, MarshalledObject data, JobManagerLocal jobManager)
            throws DistcompException {
        super(activationId, data, WORKERCONFIG);

        fOkayToCancelRunningTask = new AtomicBoolean(false);
        fHasTaskErrored = new AtomicBoolean(false);
        fRegistrationInfo = new AtomicReference<RegistrationInfo>();

        initExportManager(activationId);

        try {
            initSecurity();
            exportDistcompService();
        } catch (final CryptoException e) {
            throw new DistcompException(e);
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        }

        try {
            initWorker();
            // Saved before registerWithJobManager so that initTaskHandler and
            // initRegistrationMaintainer both pick up this job manager as their starting one.
            getPersistentConfiguration().setJobManagerProxy(jobManager);
        } catch (PersistenceDirException e) {
            throw new DistcompException(new PersistenceDirServiceStarterException(
                    new mjs.WorkerCannotSaveInfo(e.getPersistenceDir()), e));
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        }

        registerWithJobManager();
    }

    /**
     * Builds the tracker from the configured reporter and two heartbeat intervals in seconds: one
     * for the worker and one for the running task.
     */
    private void initLifespanTracker() {
        final LifecycleReporter lifecycleReporter = getPersistentConfiguration().getLifecycleReporter();
        final long workerUpdateInterval = getPersistentConfiguration()
                .getWorkerLifecycleHeartBeatSeconds();
        final long taskUpdateInterval = getPersistentConfiguration().getTaskLifecycleHeartBeatSeconds();
        this.fLifecycleTracker = new LifecycleTracker(lifecycleReporter, workerUpdateInterval,
                taskUpdateInterval);
    }

    // Cannot throw exceptions as this will prevent the super class
    // finishing closing the worker
    @Override
    public void prepareForShutdown() {
        // Any Throwable from these steps is logged and swallowed. A failure while terminating the
        // maintainer therefore skips deregistration and evaluator disposal, but the lifecycle stop
        // report below still runs.
        try {
            terminateRegistrationMaintainer();

            // Deregister with the JobManager
            final JobManagerLocal jobManagerProxy = getJobManagerProxy();

            // jobManagerProxy could be null if we failed to register with a
            // JobManager.
            if (jobManagerProxy != null) {
                // Deregisters by this worker's service ID, then disposes of the local proxy
                // object.
                jobManagerProxy.removeWorker(getID());
                jobManagerProxy.dispose();
            }

            // Shutdown the taskEvaluator
            fTaskEvaluator.dispose();
        } catch (Throwable t) {
            // Catch anything because there is nothing the worker can really do
            // if disposing fails.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Worker dispose errored.", t);
        }

        // Null when registerWithJobManager never reached initLifespanTracker, for example under
        // delayed registration. In that case no stop is reported.
        if (fLifecycleTracker != null) {
            fLifecycleTracker.workerStopped(getTrackableForWorker());
        }
    }

    // ALL USES OF THIS METHOD MUST BE SYNCHRONIZED
    public synchronized void executeTask(JobAndTaskIdentifier jobAndTask, int taskType, boolean preemptAllowed,
            int taskLevel, UserIdentity userId, CredentialProviderLocal credentialProvider, String taskData)
            throws TaskExecutionException {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Received task to execute");

        // If the evaluator is not ready, this throws WorkerNotReadyException without touching
        // registration. Otherwise registration is paused while the task is set up and is resumed
        // in the finally block on every outcome. Each failure first clears the task locally: an
        // InvalidCredentialsException is rethrown without printing, other TaskExecutionExceptions
        // are printed and rethrown, and any other Throwable is printed and wrapped.
        if (fTaskEvaluator.canEvaluateTask()) {
            try {
                fRegistrationMaintainer.pauseRegistration();

                executeTaskInMATLAB(fTaskEvaluator, jobAndTask, taskType, preemptAllowed, taskData,
                        taskLevel, userId, credentialProvider);
            } catch (InvalidCredentialsException e) {
                cancelTaskLocally(jobAndTask);
                throw e;
            } catch (TaskExecutionException e) {
                printWorkerError(e);

                // There has been an error the task cannot be run so we cannot take
                // any more tasks
                cancelTaskLocally(jobAndTask);
                throw e;
            } catch (Throwable e) {
                printWorkerError(e);

                // There has been an error the task cannot be run so we cannot take
                // any more tasks
                cancelTaskLocally(jobAndTask);
                throw new TaskExecutionException(e);
            } finally {
                fRegistrationMaintainer.resumeRegistrationIfPaused();
            }
        } else {
            throw new WorkerNotReadyException();
        }
    }

    /**
     * Compares full task attempt identifiers, so a cancel aimed at an earlier attempt of the same
     * task does not match. The argument must be non-null because equals is called on it.
     */
    private boolean isCurrentRunningTaskAttempt(TaskAttemptIdentifier taskAttemptID) {
        // Get the current task attempt ID and check it against the requested task
        // attempt ID to be cancelled
        final TaskAttemptIdentifier currentTaskAttemptID = getCurrentJobAndTask().getTaskAttemptIdentifier();
        return taskAttemptID.equals(currentTaskAttemptID);
    }

    /**
     * Checks that the task attempt that has been requested to be cancelled is
     * currently running on this worker. If not, then the cancellation message is
     * ignored.
     */
    // ALL USES OF THIS METHOD MUST BE SYNCHRONIZED
    public synchronized void cancelRunningTask(TaskAttemptIdentifier taskAttemptID) throws DistcompException {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Received new cancellation message from job manager");

        // Because of the short-circuit, the flag is only cleared when the attempt matches, so a
        // stale cancel cannot use up the permission of the real one. getAndSet returns the
        // previous value. Example: okayToSubmitResult runs first and gets true, leaving false, so
        // a later cancel for the same attempt sees false and is ignored.
        if (isCurrentRunningTaskAttempt(taskAttemptID) && checkAndSetOkayToCancelRunningTask(false)) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancelling running task (matching task attempts)");
            cancelTaskLocally(getCurrentJobAndTask());
        } else {
            // Ignored cancel requests still nudge the registration maintainer, after which the log
            // line reports the current flag value.
            fRegistrationMaintainer.resumeRegistration();
            PackageInfo.LOGGER
                    .log(DistcompLevel.THREE,
                            "Ignoring cancelRunningTask request because task attempt doesn't match, "
                                    + " isOkayToCancelTaskOrSubmitResult()=" + isOkayToCancelTaskOrSubmitResult());
        }
    }

    private boolean isOkayToCancelTaskOrSubmitResult() {
        return fOkayToCancelRunningTask.get();
    }

    /**
     * Stores newValue and returns the previous value. Callers that pass false treat a true return
     * as having won the single right to cancel or submit for the current attempt.
     */
    private boolean checkAndSetOkayToCancelRunningTask(boolean newValue) {
        return fOkayToCancelRunningTask.getAndSet(newValue);
    }

    /**
     * After taskFinished this is a freshly constructed JobAndTaskIdentifier rather than null, so
     * callers check areValid instead of testing for null.
     */
    public JobAndTaskIdentifier getCurrentJobAndTask() {
        return getPersistentConfiguration().getCurrentJobAndTask();
    }

    /**
     * Set to the previous current identifier each time taskFinished clears a matching task.
     */
    public JobAndTaskIdentifier getLastJobAndTask() {
        return getPersistentConfiguration().getLastJobAndTask();
    }

    public JobManager getJobManager() {
        return getJobManagerProxy();
    }

    /**
     * The name and host are stored before the lookup locators. A ConfigurationException from
     * setting locators is wrapped in MJSException and leaves the name and host already updated.
     */
    public void setJobManagerConnectionInfo(String jobManagerName, String jobManagerHost, int unicastPort)
            throws RemoteException, MJSException {
        final PersistentWorkerConfiguration persistConfig = getPersistentConfiguration();
        persistConfig.setJobManagerName(jobManagerName);
        persistConfig.setJobManagerHostName(jobManagerHost);
        try {
            persistConfig.setLookupLocators(jobManagerHost, unicastPort);
        } catch (ConfigurationException e) {
            throw new MJSException(e);
        }
    }

    /**
     * Always returns 0, the same constant getServiceInfo passes as the worker state.
     */
    public int getState() {
        return 0;
    }

    public DistcompServiceInfo getServiceInfo() {
        // Index 0 is the current identifier and index 1 the last, both taken from a single
        // configuration call rather than two separate getters.
        JobAndTaskIdentifier[] jobsAndTasks = getPersistentConfiguration().getCurrentAndLastJobsAndTasks();
        JobAndTaskIdentifier currentJobAndTask = jobsAndTasks[0];
        JobAndTaskIdentifier lastJobAndTask = jobsAndTasks[1];

        int workerState = 0;
        return new WorkerServiceInfo(currentJobAndTask, lastJobAndTask, workerState);
    }

    /**
     * Live values come from the job manager proxy when there is one; otherwise they fall back to
     * empty strings and false. The stored name and host from the configuration are reported
     * alongside, so the two can be compared. The result is also passed to
     * setDistcompServiceNodeInfo before it is returned.
     */
    public NodeInfo getNodeInfo() {
        final JobManagerLocal jobManager = getJobManagerProxy();
        String jobManagerName = "";
        String jobManagerHost = "";
        boolean testCommunication = false;

        if (jobManager != null) {
            jobManagerName = jobManager.getName();
            jobManagerHost = jobManager.getHostName();
            testCommunication = jobManager.testCommunication();
        }

        final String jobManagerNameStored = getPersistentConfiguration().getJobManagerName();
        final String jobManagerHostStored = getPersistentConfiguration().getJobManagerHostName();

        final String fileDirectory = getFileDependencyDir();
        final String workerDirectory = getWorkerDir();

        boolean isTaskRunning = getCurrentJobAndTask().areValid();

        final WorkerNodeInfo nodeInfo = new WorkerNodeInfo(jobManagerName, jobManagerHost, jobManagerNameStored,
                jobManagerHostStored, fileDirectory, workerDirectory, isTaskRunning, testCommunication,
                fRegistrationInfo.get(), getPersistentConfiguration().getDelayRegistration());

        setDistcompServiceNodeInfo(nodeInfo);

        return nodeInfo;
    }

    /**
     * The result of the superclass lookup is cast to WorkerProxy. The null assertion only takes
     * effect when assertions are enabled.
     */
    private WorkerProxy getWorkerProxy() {
        final WorkerProxy workerProxy = (WorkerProxy) getDistcompService(24);
        assert workerProxy != null;
        return workerProxy;
    }

    /** Lock to handle changing the parallel port info */
    private final ReentrantLock fParallelPortInfoLock = new ReentrantLock();
    /** Condition queue for handling waiting for the parallel port */
    private List<Condition> fWaiters = new ArrayList<Condition>();
    /**
     * An identifier that is null or differs from the current one is rejected before the lock is
     * taken. Under the lock the new pair is stored and every registered waiter's condition is
     * signalled. A PredicateNotTrueException from one signal is ignored, so the loop still reaches
     * the remaining waiters.
     */
    public void setParallelPortInfo(JobAndTaskIdentifier taskIdentifier, String parallelPortInfo) {
        assert parallelPortInfo != null : "String must not be null";
        if( taskIdentifier == null || !taskIdentifier.equals( getCurrentJobAndTask() ) ) {
            throw new IllegalStateException("You cannot set the parallel port info if the job and task info does not match the current info");
        }
        fParallelPortInfoLock.lock();
        try {
            fParallelPortInfo = new Pair<JobAndTaskIdentifier, String>(taskIdentifier, parallelPortInfo);
            for (Condition c : fWaiters) {
                try {
                    c.signalAll();
                } catch (PredicateNotTrueException e1) {
                    // Ignored
                }
            }
        } finally {
            fParallelPortInfoLock.unlock();
        }
    }

    /**
     * Reads under the same lock as the setter. The field is set to null at the start of each task
     * in executeTaskInMATLAB and stays null until setParallelPortInfo runs for that task.
     */
    public String getParallelPortInfo() {
        fParallelPortInfoLock.lock();
        try {
            return fParallelPortInfo.getSecond();
        } finally {
            fParallelPortInfoLock.unlock();
        }
    }

    /**
     * Registers a predicate condition that holds once the stored pair belongs to the same task
     * attempt as taskIdentifier, then waits up to the given time. It returns the port string on
     * success, and null on timeout or interruption. fWaiters is a plain list, but every add,
     * remove and iteration happens while holding fParallelPortInfoLock; the finally block always
     * removes the condition.
     */
    public String waitforParallelPortInfo(final JobAndTaskIdentifier taskIdentifier, long time, TimeUnit unit) {
        assert taskIdentifier != null && taskIdentifier.areValid() : "Input other cannot be null and must be valid";
        fParallelPortInfoLock.lock();
        try {
            Predicate included = new Predicate() {
                @Override
                public boolean test() {
                    return fParallelPortInfo != null && taskIdentifier.isSameTaskAttempt(fParallelPortInfo.getFirst());
                }
            };
            Condition c = fParallelPortInfoLock.newPredicateCondition(included);
            fWaiters.add(c);
            try {
                // The Condition contract releases the lock while awaiting and reacquires it before
                // returning, which is what lets setParallelPortInfo store the pair and signal
                // meanwhile.
                boolean added = c.await(time, unit);
                return (added) ? fParallelPortInfo.getSecond() : null;
            } catch (InterruptedException e) {
                return null;
            } finally {
                fWaiters.remove(c);
            }
        } finally {
            fParallelPortInfoLock.unlock();
        }
    }

    /**
     * Builds a fresh snapshot on each call from the service ID, host, platform type, name,
     * addresses and the configured supported releases.
     */
    public WorkerProperties getWorkerProperties() {
        return new WorkerProperties(getID(), getHostName(), getComputerMLType(), getName(),
                getAllHostAddresses(), getPersistentConfiguration().getSupportedReleases());
    }

    // Synchronized so that cancelRunningTask() cannot run at the same time
    public synchronized boolean okayToSubmitResult() {
        // This clears the flag, so a later cancel for the same attempt is refused.
        return checkAndSetOkayToCancelRunningTask(false);
    }

    /**
     * Clears the flag and discards the old value. After this, both cancelRunningTask and
     * okayToSubmitResult refuse until executeTaskInMATLAB sets the flag to true for the next task.
     */
    public void notifyFunctionEvaluationComplete() {
        checkAndSetOkayToCancelRunningTask(false);
    }

    // ALL USES OF THIS METHOD MUST BE SYNCHRONIZED
    public synchronized void makeJavaWorkerIdle(JobAndTaskIdentifier taskFinishedIdentifier)
            throws PersistenceDirException {
        // taskFinished only clears state when the identifier matches the current task, but the
        // evaluator is told the task finished either way. If taskFinished throws
        // PersistenceDirException, the evaluator is not notified.
        taskFinished(taskFinishedIdentifier);

        fTaskEvaluator.taskFinished();
    }

    /** Handles an error during task evaluation; only the first call per task is acted upon. */
    public void notifyTaskErrored(final JobAndTaskIdentifier jobAndTask, final String errMessage) {
        // getAndSet(true) lets only the first call per task proceed. taskStarted resets the flag
        // to false, so for example two error reports for one task produce a single cancellation
        // attempt.
        if (fHasTaskErrored.getAndSet(true)) {
            PackageInfo.LOGGER
                    .log(DistcompLevel.SIX,
                            "Call to notifyTaskErrored ignored as it has already been called for this task. Message: "
                                    + errMessage);
            return;
        }

        // Use an ExecutorService so the work is done after we return from this call.
        ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory
                .createDaemonThreadFactory(this.getClass().getSimpleName() + " executor-",
                        PackageInfo.LOGGER));
        // Each accepted call gets its own single-thread executor with daemon threads. shutdown
        // lets the one queued job finish and then the thread exits, while this method returns
        // straight away.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doNotifyTaskErrored(jobAndTask, errMessage);
            }
        });
        threadPoolExecutor.shutdown();
    }

    /**
     * A null cached token means no task information is recorded, since taskFinished stores a null
     * token, so only local cleanup happens. If the cancel flag is still set, the job manager is
     * asked to cancel; otherwise, and whenever that request fails, the task is cancelled locally.
     * A successful remote cancel does no local cleanup here.
     */
    private void doNotifyTaskErrored(final JobAndTaskIdentifier jobAndTask, final String errMessage) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                "Worker has been notified of a error during task evaluation.");

        // Try and cancel the task on the JobManager.
        AuthenticationToken cachedToken = getPersistentConfiguration().getCurrentTaskAuthenticationToken();
        if (cachedToken == null) {
            PackageInfo.LOGGER
                    .log(DistcompLevel.ONE,
                            "Failed to cancel task due to null authentication token. There was probably no task running.");
            cancelTaskLocally(jobAndTask);
            return;
        }

        try {
            if (isOkayToCancelTaskOrSubmitResult()) {
                cancelTaskViaJobManager(jobAndTask, errMessage, cachedToken);
            } else {
                PackageInfo.LOGGER
                        .log(DistcompLevel.FOUR,
                                "Not cancelling task - task has already been cancelled or a result has been submitted. Original cancel message: "
                                        + errMessage);
                cancelTaskLocally(jobAndTask);
            }
        } catch (WorkUnitNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to cancel task (" + e.getMessage() + ")");
            cancelTaskLocally(jobAndTask);
            return;
        } catch (MJSException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to cancel task", e);
            cancelTaskLocally(jobAndTask);
            return;
        } catch (RemoteException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to cancel task", e);
            cancelTaskLocally(jobAndTask);
            return;
        } finally {
            // Runs on every path past the null check, so the cached token is erased whether the
            // remote cancel succeeds, fails or is skipped.
            cachedToken.erase();
        }
    }

    /**
     * Builds a job manager client whose only credentials are the cached token in a single-user
     * store, with the trivial consumer factory, and acts as the token's user. rerunOrCancel pairs
     * task IDs with reasons by index, so both arrays hold exactly one element here.
     */
    private void cancelTaskViaJobManager(final JobAndTaskIdentifier jobAndTask,
            final String errMessage, AuthenticationToken cachedToken) throws MJSException, RemoteException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "Cancelling task because an error occurred during task evaluation.");
        final SingleUserCredentialStore cachedCredentials = new SingleUserCredentialStore(cachedToken);
        final JobManagerClient jobManager = new ProxiedJobManagerClient(getJobManagerProxy(),
                CredentialConsumerFactory.TRIVIAL_FACTORY, cachedCredentials);

        jobManager.setCurrentUser(cachedToken.getUserIdentity());
        final ClientTaskAccess taskAccess = jobManager.getTaskAccess();

        // Cancel the task that errored and log the original message. Rerun or cancel takes an array of task ids
        // and per-task cancellation reasons.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Worker is attempting to cancel task "
                + jobAndTask.getTaskID() + " because '" + errMessage + "'");
        taskAccess.rerunOrCancel(new Uuid[] { jobAndTask.getTaskID() }, new String[] { errMessage });
    }

    /**
     * A PersistenceDirException from taskFinished is ignored so that the evaluator is still
     * cancelled. If the identifier does not match the current task, taskFinished leaves the
     * persistent state alone but the evaluator is cancelled anyway.
     */
    private synchronized void cancelTaskLocally(final JobAndTaskIdentifier jobAndTask) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Doing local task cancellation");

        try {
            taskFinished(jobAndTask);
        } catch (PersistenceDirException e) {
            // Ignored
        }

        fTaskEvaluator.cancelTask();
    }

    /**
     * Passes the argument string straight to the evaluator; any start failure surfaces as
     * MatlabFailedToStartException.
     */
    public void startMatlabRunning(String matlabArgs) throws MatlabFailedToStartException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Received startMatlabRunning request");
        fTaskEvaluator.startMatlab(matlabArgs);
    }

    public boolean hasRunningMatlab() {
        boolean hasRunningMatlab = fTaskEvaluator.hasRunningMatlab();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Received hasRunningMatlab request. Returning "
                + hasRunningMatlab);
        return hasRunningMatlab;
    }

    /**
     * Returns the path of the configured File object as a string. getNodeInfo reports it next to
     * the worker directory.
     */
    public String getFileDependencyDir() {
        return getPersistentConfiguration().getFileDependencyDir().getPath();
    }

    public String getWorkerDir() {
        return getPersistentConfiguration().getWorkerDir().getPath();
    }

    /**
     * Supplies the worker-specific configuration type, which is what the cast in
     * getPersistentConfiguration relies on.
     */
    @Override
    protected PersistentServiceConfiguration createServiceConfiguration(Configuration configuration,
            final String dataDir) throws ConfigurationException, PersistenceDirException {
        return new PersistentWorkerConfiguration(configuration, dataDir);
    }

    @Override
    public List<Integer> getExportPorts() {
        // A single-element list holding the one port the export manager exported on.
        return Arrays.asList(fExportManager.getExportPort());
    }

    @Override
    protected ExporterFactory getExporterFactory() {
        return fExportManager.getExporterFactoryProvider().getExporterFactory();
    }

    @Override
    protected String serviceTypeForPrinting() {
        return "worker";
    }

    /**
     * Can be null before any job manager has been found or saved. getNodeInfo, prepareForShutdown
     * and initTaskHandler check for that.
     */
    private JobManagerLocal getJobManagerProxy() {
        return getPersistentConfiguration().getJobManagerProxy();
    }

    ///////////////////////////////////
    // Methods concerned with initialization and registration
    ///////////////////////////////////
    private synchronized void initWorker() throws DistcompException, PersistenceDirException,
            ProxyCreationException {
        // Directories and proxies are created first; the proxies need the export manager's stub
        // and ID. The evaluator's readiness listener then resumes registration whenever readiness
        // changes, so the job manager is told about idle/busy changes. That listener relies on
        // registerWithJobManager having run before the first change.
        createDirectoriesForWorker();
        createWorkerProxies();

        fTaskEvaluator = createTaskEvaluator();
        fTaskEvaluator.addCanEvaluateTaskChangedListener(new TaskEvaluator.CanEvaluateTaskChangedListener() {
            public void statusChanged(boolean newCanEvaluateState) {
                // Trigger registration with the current state
                fRegistrationMaintainer.resumeRegistration();
            }
        });
        // Checked only with assertions enabled: a newly constructed evaluator must report that it
        // can take a task.
        assert fTaskEvaluator.canEvaluateTask() : "TaskEvaluator should be ready after construction";
    }

    /**
     * The evaluator class is named in the configuration and must subclass TaskEvaluator.
     * getConstructor matches the exact runtime classes of this worker and of the configuration, so
     * the evaluator needs a public constructor with precisely those parameter types. An exception
     * thrown inside that constructor becomes a DistcompException carrying the cause; every other
     * failure, such as an unknown class or a missing constructor, becomes an Error.
     */
    private TaskEvaluator createTaskEvaluator() throws PersistenceDirException, DistcompException {
        PersistentWorkerConfiguration persistConf = getPersistentConfiguration();
        final Constructor<? extends TaskEvaluator> constructor;
        try {
            final Class<? extends TaskEvaluator> evaluatorClass = Class.forName(
                    persistConf.getTaskEvaluator()).asSubclass(TaskEvaluator.class);
            constructor = evaluatorClass.getConstructor(this.getClass(),
                    persistConf.getClass());
            return constructor.newInstance(this, persistConf);
        } catch (InvocationTargetException e) {
            throw new DistcompException(e.getCause());
        } catch (Throwable t) {
            throw new TaskEvaluatorInstantationError(t);
        }
    }

    /**
     * An Error subtype, so evaluator instantiation failures pass through the constructor's checked
     * exception handling unwrapped.
     */
    private static class TaskEvaluatorInstantationError extends Error {
        TaskEvaluatorInstantationError(Throwable t) {
            super("Failed to instantiate TaskEvaluator", t);
        }
    }

    /**
     * Compares job IDs only. For example, last task J/T1 and new task J/T2 count as the same job,
     * so evaluation is not flagged as a new job.
     */
    private boolean isSameJobAsLastJob(JobAndTaskIdentifier currentJobAndTask) {
        final JobAndTaskIdentifier lastJobAndTask = getLastJobAndTask();

        return (currentJobAndTask.getJobID().equals(lastJobAndTask.getJobID()));
    }

    /**
     * Passes the current identifier to taskFinished, so the state is cleared whenever the current
     * identifier is valid and left alone otherwise.
     */
    private synchronized void finishPreviousTask() throws PersistenceDirException {
        final JobAndTaskIdentifier previousJobAndTask = getCurrentJobAndTask();
        taskFinished(previousJobAndTask);
    }

    // ALL USES OF THIS METHOD MUST BE SYNCHRONIZED
    private synchronized void executeTaskInMATLAB(TaskEvaluator taskEvaluator,
            JobAndTaskIdentifier currentJobAndTask, int taskType, boolean preemptAllowed, String taskData,
            int taskLevel, UserIdentity userId, CredentialProviderLocal credentialProvider)
                    throws TaskExecutionException {
        // Must run before isSameJobAsLastJob, because it moves the current identifier into last.
        // Example: with J/T1 still current, this makes last J/T1, so a new task J/T2 is then seen
        // as the same job.
        try {
            finishPreviousTask();
        } catch (PersistenceDirException e) {
            // We've already handled printing an error message so we can just propagate on the exception.
            throw new TaskExecutionException(e);
        }

        final boolean isSameAsLastJob = isSameJobAsLastJob(currentJobAndTask);

        // Clears the previous task's port so that getParallelPortInfo reports nothing until the
        // new task's port is set.
        fParallelPortInfo = null;

        // Set the current task information for the TaskHandler.
        fTaskHandler.setTaskIDAndLevel(currentJobAndTask.getTaskID(), taskLevel);

        // From here until a cancel, a result submission or notifyFunctionEvaluationComplete clears
        // it, the current attempt may be cancelled or submit its result.
        checkAndSetOkayToCancelRunningTask(true);
        // && binds tighter than ||, giving (new job and preemption allowed) or a restart forced
        // for a repeated parallel job. Example: same job with preemption allowed gives false; a
        // different job without preemption, on macOS, for a parallel task after an earlier
        // parallel one, gives true.
        final boolean shouldRestartMatlab = !isSameAsLastJob
                && preemptAllowed
                || isSecondParallelJobRequiringRestart(taskType);

        // Must follow the restart check, which reads fParallelJobWasExecuted before this task can
        // set it. Example: the first parallel task sees false and does not force a restart, then
        // sets the flag; the second parallel task forces one.
        checkFirstParallelJob(taskType);

        final boolean isNewJob = !isSameAsLastJob;

        final UserCredentials credentials;
        try {
            // Credentials are fetched for the user through the transfer crypto module. Missing
            // credentials and transfer failures are each reported with the user identity in the
            // message.
            credentials = (UserCredentials) credentialProvider.getCredentials(userId, getTransferCryptoModule());
        } catch (NoCredentialsException e) {
            throw new TaskExecutionException(new mjs.NoCredentialsForUser(userId.toString()), e);
        } catch (CredentialTransferException e) {
            throw new TaskExecutionException(new mjs.CouldNotRetrieveCredentials(userId.toString()), e);
        }

        // Validated before taskStarted, so invalid credentials are never recorded as the current
        // task. executeTask then clears the task locally and rethrows.
        checkCredentialsAreValid(credentials);

        // The token is stored by taskStarted in the persistent configuration, where
        // doNotifyTaskErrored later reads it to cancel the task on the user's behalf.
        final AuthenticationToken authToken = (AuthenticationToken) credentials
                .getCredentialsForRole(CredentialRole.AUTH_TOKEN);
        taskStarted(currentJobAndTask, authToken);

        try {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Calling MATLAB to execute task");

            taskEvaluator.evaluateTask(getJobManagerProxy(),
                    fExportManager.getProxy(), currentJobAndTask, taskType, taskData, isNewJob,
                    shouldRestartMatlab, taskLevel, credentials);
        } finally {
            // The credentials are erased once evaluateTask returns or throws.
            credentials.erase(); // Clear out the credentials.
        }
    }

    /**
     * Run-as-user security levels require a password. Every other level requires an authentication
     * token and rejects any password, so token plus password fails with OnlyAuthenticationToken.
     * The web licensing check is separate and applies at every security level.
     */
    private void checkCredentialsAreValid(final UserCredentials credentials)
            throws InvalidCredentialsException {
        if (SecurityModuleProvider.isRunAsUser(getSecurityLevel())) {
            if (!credentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
                throw new InvalidCredentialsException(new mjs.RunAsUserError(credentials.getUserIdentity()
                        .toString(), getSecurityLevel()));
            }
        } else {
            if (!credentials.hasCredentialsForRole(CredentialRole.AUTH_TOKEN)
                    || credentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
                throw new InvalidCredentialsException(new mjs.OnlyAuthenticationToken(credentials
                        .getUserIdentity().toString()));
            }
        }

        final boolean requireWebLicensing = getPersistentConfiguration().requireWebLicensing();
        final boolean hasWebCredentials = credentials
                .hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO);
        if (requireWebLicensing && !hasWebCredentials) {
            throw new InvalidCredentialsException(new mjs.WebLicensingRequired(credentials.getUserIdentity()
                    .toString()));
        }
    }

    /**
     * A restart is forced only on macOS, or on Windows with the MSMPI option, and only for a
     * parallel task type after an earlier parallel task. isUsingMSMPI is reached only on Windows
     * because of the short-circuit.
     */
    private boolean isSecondParallelJobRequiringRestart(int taskType) {
        boolean needsToRestart = PlatformInfo.isMacintosh()
                || (PlatformInfo.isWindows() && isUsingMSMPI());
        return (needsToRestart && JobMLType.isParallelType(taskType) && fParallelJobWasExecuted);
    }

    private boolean isUsingMSMPI() {
        // Reads the MPI option from the job manager proxy, so this needs a saved job manager
        // proxy.
        final MpiOption mpiOption = getJobManagerProxy().getMpiOption();
        return mpiOption == MpiOption.MSMPI;
    }

    /**
     * Once true, the flag is never reset in this class, so it records whether any parallel task
     * has run since construction.
     */
    private void checkFirstParallelJob(int taskType) {
        if (!fParallelJobWasExecuted) {
            fParallelJobWasExecuted = JobMLType.isParallelType(taskType);
        }
    }

    /**
     * mkdir creates only the last path element, so the parent of the task root must already exist.
     */
    private void createDirectoriesForWorker() {
        final File taskWorkingRoot = getPersistentConfiguration().getTaskRootDirectory();
        if (!taskWorkingRoot.isDirectory()) {
            taskWorkingRoot.mkdir();
        }
    }

    /**
     * Builds the worker proxy from the stub and host facts. Serialization failures and other I/O
     * failures are mapped to different messages. The lookup attributes are the worker name plus
     * one Release entry per version the export manager supports.
     */
    private void createWorkerProxies() throws ProxyCreationException {
        try {
            WorkerProxy localWorkerProxy = new WorkerProxy(fExportManager.getStub(), getID(),
                    getAllHostAddresses(), getHostName(), getName(), getMatlabRoot(),
                    getSecurityLevel(), getComputerMLType(),
                    getPersistentConfiguration().getSupportedReleases());

            fExportManager.registerProxy(localWorkerProxy);
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException(new mjs.UnableToSerializeWorkerProxy(), e);
        } catch (IOException e) {
            throw new ProxyCreationException(new mjs.UnableToCreateWorkerProxy(), e);
        }

        List<Entry> attributeList = new ArrayList<Entry>();
        attributeList.add(new Name(getName()));
        for (Integer release : fExportManager.getSupportedVersions()) {
            attributeList.add(new Release(release));
        }

        final Entry[] attributes = attributeList.toArray(new Entry[attributeList.size()]);

        addServiceProxy(fExportManager.getProxy(), attributes);
    }

    /**
     * The maintainer starts from the current saved job manager, which may be null, and also gets
     * the stored name, the lookup query interval in milliseconds and the configured locators. The
     * saver callback decides whether a discovered job manager is accepted, and the registrant
     * performs each registration.
     */
    private void initRegistrationMaintainer() throws DistcompException {
        final JobManagerLocal jobManager = getJobManagerProxy();
        final String jobManagerName = getPersistentConfiguration().getJobManagerName();
        final long queryFrequency = getPersistentConfiguration().getLookupServiceQueryIntervalMillis();
        final LookupLocator[] locators = fServiceConfig.getLookupLocators();
        final RegistrationMaintainer.JobManagerProxySaver saverMethod = new RegistrationMaintainer.JobManagerProxySaver() {
            public boolean saveJobManagerProxy(JobManagerLocal jobManager) {
                // A job manager is accepted only if communication works both ways: this worker
                // reaching it, and it reaching this worker through the exported proxy. A failure
                // in either direction returns false.
                if (!jobManager.testCommunication()) {
                    PackageInfo.LOGGER
                            .log(DistcompLevel.ONE,
                                    "Worker failed to communicate with job manager during registration");
                    return false;
                }

                try {
                    jobManager.testCommunicationWithWorker((WorkerProxy) fExportManager.getProxy());
                } catch (RemoteException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "Job manager failed to communicate with worker during registration", e);
                    return false;
                } catch (MJSException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "Job manager failed to communicate with worker during registration", e);
                    return false;
                }

                try {
                    // A PersistenceDirException while saving is swallowed, and the job manager is
                    // still accepted when this callback returns true.
                    getPersistentConfiguration().setJobManagerProxy(jobManager);
                } catch (PersistenceDirException e) {
                    // Swallowed
                }

                // Update the TaskHandler's TaskAccess with one pointing at the new JobManager.
                try {
                    // Points the task handler's TaskAccess at the accepted job manager. On failure
                    // the handler keeps its old TaskAccess and the callback still returns true.
                    fTaskHandler.setTaskAccess(jobManager.getTaskAccess());
                } catch (RemoteException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to update TaskHandler's TaskAccess",
                            e);
                } catch (MJSException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to update TaskHandler's TaskAccess",
                            e);
                }

                return true;
            }
        };
        final RegistrationMaintainer.WorkerRegistrant registrant = new RegistrationMaintainer.WorkerRegistrant() {
            // Registers as idle or as busy on the current identifier and returns that
            // registration's value. A fatal registration failure returns Long.MAX_VALUE and an
            // ordinary one returns 0. The finally block records each outcome, with success as
            // (true, null), so getNodeInfo can report the latest attempt.
            public long register(final WorkerRegistration registration) throws RemoteException {
                boolean registrationSucceeded = true;
                RegistrationAuthority.RegistrationFailedException regFailedException = null;

                final WorkerProxy workerProxy = getWorkerProxy();

                try {
                    if (shouldRegisterAsIdle()) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Registering with job manager as idle");

                        return registration.registerAsIdle(workerProxy);
                    } else {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Registering with job manager as busy");
                        // Register as busy on the current task
                        final JobAndTaskIdentifier jobAndTask = getCurrentJobAndTask();
                        return registration.registerAsBusy(new WorkerTaskInfo(workerProxy, jobAndTask));
                    }
                } catch (RegistrationAuthority.FatalRegistrationFailedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Registration failed: " + e.getMessage());
                    registrationSucceeded = false;
                    regFailedException = e;

                    return Long.MAX_VALUE;
                } catch (RegistrationAuthority.RegistrationFailedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Registration failed: " + e.getMessage());
                    registrationSucceeded = false;
                    regFailedException = e;

                    return 0;
                } finally {
                    fRegistrationInfo.set(new RegistrationInfo(registrationSucceeded, regFailedException));
                }
            }
        };

        fRegistrationMaintainer = new RegistrationMaintainer(registrant, saverMethod, jobManagerName,
                queryFrequency, locators, jobManager);
        fRegistrationMaintainer.start();
    }

    /**
     * Idle only when the evaluator is ready and there is no valid current task; a null or invalid
     * identifier counts as no task. A valid current task always gives a busy registration.
     */
    private boolean shouldRegisterAsIdle() {
        final JobAndTaskIdentifier jobAndTask = getCurrentJobAndTask();
        return fTaskEvaluator.canEvaluateTask() && (jobAndTask == null || !jobAndTask.areValid());
    }

    ///////////////////////////////////
    // Methods concerned with lifecycle
    ///////////////////////////////////
    private static void printWorkerError(Throwable throwable) {
        // A persistence directory failure gets a message naming the directory, and every other
        // Throwable is printed by the generic error printer.
        if (throwable instanceof PersistenceDirException) {
            PersistenceDirException pde = (PersistenceDirException) throwable;

            new ErrorPrinterImpl()
                    .printError(
                            "This worker was restarted because it could not save information to the directory:\n\t"
                                    + pde.getPersistenceDir()
                                    + "\nThe worker will be restarted because it cannot run tasks without accessing the directory.",
                            pde);
        } else {
            new ErrorPrinterImpl().printError(throwable);
        }
    }

    /**
     * Synchronized on the worker, the same monitor executeTask holds, so termination waits for any
     * task setup in progress.
     */
    private synchronized void terminateRegistrationMaintainer() {
        fRegistrationMaintainer.terminate();
    }

    /**
     * Called when a task is started on the worker.
     * 
     * @param jobAndTaskIdentifier
     *            Identifiers for the job and task starting.
     * @param authToken
     *            Credentials of the user running the task.
     */
    private void taskStarted(JobAndTaskIdentifier jobAndTaskIdentifier, AuthenticationToken authToken) {
        assert (authToken != null) : "UserCredentials must contain credentials with CredentialRole.AUTH_TOKEN";

        // Re-arms the once-per-task guard in notifyTaskErrored for the task that is starting.
        fHasTaskErrored.set(false);
        // Must come before the tracker call, because getTrackableForCurrentTask reads the current
        // task and its user from the persistent configuration.
        getPersistentConfiguration().setCurrentTaskInformation(jobAndTaskIdentifier, authToken);

        fLifecycleTracker.taskStarted(getTrackableForCurrentTask());

        // Force the registration maintainer to switch to busy to the job manager
        fRegistrationMaintainer.resumeRegistration();
    }

    /**
     * Acts only when the finished identifier is valid and its task ID equals the current one;
     * attempt numbers are not compared. Example: with J/T5 current, finishing J/T5 makes current
     * empty and last J/T5, while finishing J/T4 only logs the mismatch.
     */
    private synchronized void taskFinished(JobAndTaskIdentifier jobAndTaskIdentifier)
            throws PersistenceDirException {

        // Get the current job.
        final JobAndTaskIdentifier currentJobAndTask = getCurrentJobAndTask();

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "ENTERING WorkerImpl:taskFinished finishedJobAndTask="
                + jobAndTaskIdentifier + ", currentJobAndTask=" + currentJobAndTask);

        if (jobAndTaskIdentifier.areValid()
                && jobAndTaskIdentifier.getTaskID().equals(currentJobAndTask.getTaskID())) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "WorkerImpl:taskFinished(" + jobAndTaskIdentifier
                    + ")");

            // Reported before the identifiers are cleared, since the trackable is built from the
            // current task.
            fLifecycleTracker.taskStopped(getTrackableForCurrentTask());

            // Ask the TaskHandler to flush its buffer.
            fTaskHandler.flush();

            // Update the identifiers.
            fTaskHandler.clearTaskIDAndLevel();
            try {
                final JobAndTaskIdentifier lastJobAndTask = currentJobAndTask;
                final AuthenticationToken authToken = null;
                final JobAndTaskIdentifier newJobAndTask = new JobAndTaskIdentifier();
                // The new empty current identifier, the null token and the new last identifier are
                // written in one call. On failure the error is printed and rethrown, and the
                // in-memory handler has already been flushed and cleared.
                getPersistentConfiguration().setCurrentAndLastTaskInformation(newJobAndTask, authToken,
                        lastJobAndTask);
            } catch (PersistenceDirException e) {
                printWorkerError(e);
                throw e;
            }
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "WorkerImpl:taskFinished - task IDs do not match.");
        }

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "EXITING WorkerImpl:taskFinished finishedJobAndTask="
                + jobAndTaskIdentifier + ", currentJobAndTask=" + currentJobAndTask);
    }

    /**
     * Prints a message to stdout indicating that the worker has started successfully.
     */
    private void printWorkerStartupMessage() {
        // The line begins with Date's default string form and is printed through NativeMethods
        // instead of the logger.
        final String trailingNewline = "\n";
        final String message = new Date() + " Worker started: " + getName() + trailingNewline;

        new NativeMethods().printOutput(message);
    }

    @SuppressWarnings("unchecked")
    public void getLogs(OutputStream stream) throws IOException {
        // Each log file from the superclass is written as a zip entry. finish writes the zip
        // trailer without closing the caller's stream, which is then flushed.
        final Collection<File> logFiles = listLogs();
        final ZipOutputStream zipOutput = new ZipOutputStream(stream);
        try {
            for (File toAdd : logFiles) {
                new FileZipEntryWriter(toAdd).writeEntry(zipOutput);
            }
        } finally {
            zipOutput.finish();
            zipOutput.flush();
        }
    }

    /**
     * TaskAccess stays null when there is no saved job manager or fetching it fails. The
     * registration saver replaces it once a job manager is accepted.
     */
    private void initTaskHandler() {
        TaskAccessLocal taskAccess = null;

        final JobManagerLocal jobManagerProxy = getJobManagerProxy();
        if (jobManagerProxy != null) {
            try {
                taskAccess = jobManagerProxy.getTaskAccess();
            } catch (RemoteException e) {
                // Just do not set the task access.
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to get TaskAccess for TaskHandler.", e);
            } catch (MJSException e) {
                // Just do not set the task access.
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to get TaskAccess for TaskHandler.", e);
            }
        }

        // Added as a handler on the parent of the package logger, so records logged there also
        // reach the task handler.
        fTaskHandler = new TaskHandler(taskAccess);

        // Attach the TaskHandler to the logger.
        PackageInfo.LOGGER.getParent().addHandler(fTaskHandler);
    }

    ///////////////////////
    // Lifecycle Tracker methods
    ///////////////////////
    /**
     * Gets a trackable for the worker
     * 
     * @return the trackable
     */
    private WorkerTrackable getTrackableForWorker() {
        // Identifies the worker by its service ID converted to java.util.UUID, plus fixed name,
        // host and scheduler type properties.
        final UUID uuid = convertToUUID(getID());

        final WorkerTrackable trackable = new WorkerTrackable(uuid);
        trackable.getProperties().put("Name", getName());
        trackable.getProperties().put("HostName", getHostName());
        trackable.getProperties().put("SchedulerType", "MATHWORKS_JOBMANAGER");
        return trackable;
    }

    /**
     * Returns a trackable for the current job & task on the worker
     * 
     * @return the task trackable
     */
    private TaskTrackable getTrackableForCurrentTask() {
        // Needs task information recorded by taskStarted, since both the task ID and the user come
        // from the persistent configuration.
        final JobAndTaskIdentifier currentJobAndTask = getCurrentJobAndTask();
        final Uuid taskId = currentJobAndTask.getTaskID();

        final UUID uuid = convertToUUID(taskId);
        final TaskTrackable trackable = new TaskTrackable(uuid);
        final String currentTaskUserId = getPersistentConfiguration().getCurrentTaskUserIdentity()
                .getSimpleUsername();
        trackable.getProperties().put("UserName", currentTaskUserId);
        return trackable;
    }

    /**
     * Copies the two 64-bit halves, so the result has the same 128-bit value. It is used for task
     * IDs as well as the worker ID.
     */
    private static UUID convertToUUID(final Uuid workerId) {
        return new UUID(workerId.getMostSignificantBits(), workerId.getLeastSignificantBits());
    }

    /**
     * The superclass field holds the type produced by createServiceConfiguration, which makes this
     * cast hold.
     */
    private PersistentWorkerConfiguration getPersistentConfiguration() {
        return (PersistentWorkerConfiguration) fServiceConfig;
    }

    ////////////
    // UNIT TEST SUPPORT
    ////////////
    @Override
    public void destroyForUnitTests() throws Exception {
        // The maintainer is terminated and joined before the task handler is closed, and an
        // interrupted join is ignored. After that come the superclass, the export manager and the
        // configuration, and finally the task root directory is deleted.
        terminateRegistrationMaintainer();
        try {
            fRegistrationMaintainer.join();
        } catch (InterruptedException e) {
            // catch - no need to do anything here
        }

        if (fTaskHandler != null) {
            fTaskHandler.close();
            PackageInfo.LOGGER.getParent().removeHandler(fTaskHandler);
        }

        super.destroyForUnitTests();
        fExportManager.destroyForUnitTests();
        fServiceConfig.destroy();
        destroyDirectoryForUnitTests(getPersistentConfiguration().getTaskRootDirectory());
    }

    /**
     * Deletes recursively only when the path is a directory; an IOException during deletion is
     * ignored.
     */
    private static void destroyDirectoryForUnitTests(File directory) {
        if (directory.isDirectory()) {
            try {
                FileUtils.deleteDirectory(directory);
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
