/*
 * Runs a compute worker as an activatable remote service that takes tasks from a job manager and
 * hands them to a pluggable TaskEvaluator. Construction exports the service, then builds the
 * worker proxy, the task log handler and the evaluator, registers with lookup services, and starts
 * a RegistrationMaintainer that keeps the worker registered with a job manager as idle or busy.
 * executeTask checks credentials, stores the task as current in PersistentWorkerConfiguration and
 * starts evaluation, and taskFinished moves the current task to the last-task slot. Cancellation,
 * error reports and result submission all read or claim the fOkayToCancelRunningTask flag.
 * Parallel jobs exchange port info through a lock with predicate conditions.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.SingleUserCredentialStore;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.jobmanager.RegistrationAuthority;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerRegistration;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.logging.TaskHandler;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.client.ClientTaskAccess;
import com.mathworks.toolbox.distcomp.mjs.client.JobManagerClient;
import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.service.DistcompServiceImpl;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.concurrent.Predicate;
import com.mathworks.toolbox.distcomp.util.concurrent.PredicateNotTrueException;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;
import com.mathworks.toolbox.distcomp.util.zip.FileZipEntryWriter;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleReporter;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleTracker;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.TaskTrackable;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.WorkerTrackable;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.JobMLType;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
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
import net.jini.id.Uuid;

import org.apache.commons.io.FileUtils;

public class WorkerImpl extends DistcompServiceImpl implements WorkerRemote {
    private static final String WORKERCONFIG = "com.mathworks.toolbox.distcomp.mlworker";
    /**
     * Serializable proxy that wraps this service's stub. initWorker creates it before registration
     * starts, and it is handed to lookup services, the job manager and the evaluator.
     */
    private WorkerProxy fWorkerProxy;
    /**
     * Background registrar with the job manager. It is paused while a task is being set up and
     * resumed once task state is stored or the evaluator's readiness changes.
     */
    private RegistrationMaintainer fRegistrationMaintainer;
    /**
     * Set to true when a task is handed to the evaluator. It goes back to false when function
     * evaluation completes or a cancellation claims it. cancelRunningTask clears it with
     * getAndSet, so only one caller can win a cancel; okayToSubmitResult and error reporting only
     * read it.
     */
    private AtomicBoolean fOkayToCancelRunningTask = new AtomicBoolean(false);
    /**
     * Makes notifyTaskErrored act once per task; taskStarted resets it to false.
     */
    private AtomicBoolean fHasTaskErrored = new AtomicBoolean(false);
    /**
     * Sticky: it becomes true after the first parallel-type job and is never reset, so on macOS
     * every later parallel job forces a MATLAB restart.
     */
    private boolean fParallelJobWasExecuted = false;
    /**
     * Logging handler attached to the parent of the package logger. It is tagged with the running
     * task's ID and log level and flushed when the task finishes.
     */
    private TaskHandler fTaskHandler;
    private TaskEvaluator fTaskEvaluator;
    /**
     * Outcome of the latest registration attempt. Every attempt overwrites it, and getNodeInfo
     * reports it.
     */
    private AtomicReference<RegistrationInfo> fRegistrationInfo = new AtomicReference();
    /**
     * Port info published for the current task, paired with the task it belongs to. It is reset to
     * null at the start of each task and guarded by fParallelPortInfoLock.
     */
    private Pair<JobAndTaskIdentifier, String> fParallelPortInfo;
    /**
     * Reports worker and task starts and stops using the heartbeat intervals from the
     * configuration.
     */
    private LifecycleTracker fLifecycleTracker;

    /**
     * Startup order matters. The service is exported before initWorker builds a proxy from
     * getStub(), and the proxy must exist before it is registered with lookup services. The
     * registration maintainer starts last because its callbacks use the proxy, the task handler
     * and the evaluator. Each failure is wrapped in DistcompException, so a failure in an earlier
     * step means no maintainer is ever started.
     */
    public WorkerImpl(ActivationID activationID, MarshalledObject marshalledObject) throws DistcompException {
        super(activationID, marshalledObject, "com.mathworks.toolbox.distcomp.mlworker");

        try {
            this.exportDistcompService();
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        }

        try {
            this.initWorker();
        } catch (PersistenceDirException e) {
            throw new DistcompException(new PersistenceDirServiceStarterException(e));
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        }

        try {
            this.registerWithLookupServices(this.fWorkerProxy);
        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }

        this.initRegistrationMaintainer();
        this.initLifespanTracker();
        this.fLifecycleTracker.workerStarted(this.getTrackableForWorker());
        this.printWorkerStartupMessage();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Started Worker");
    }

    /**
     * Variant that stores a known job manager proxy in the persistent configuration before
     * initWorker. initTaskHandler can then fetch TaskAccess at once, and the registration
     * maintainer starts with that proxy. Unlike the other constructor it prints no startup
     * message, and its persistence-directory error names the directory.
     */
    public WorkerImpl(ActivationID activationID, MarshalledObject marshalledObject, JobManagerProxy jobManagerProxy) throws DistcompException {
        super(activationID, marshalledObject, "com.mathworks.toolbox.distcomp.mlworker");

        try {
            this.exportDistcompService();
        } catch (NetworkConfigException e) {
            throw new DistcompException(e);
        } catch (ServiceExportException e) {
            throw new DistcompException(e);
        }

        try {
            this.getPersistentConfiguration().setJobManagerProxy(jobManagerProxy);
            this.initWorker();
        } catch (PersistenceDirException e) {
            throw new DistcompException(new PersistenceDirServiceStarterException("This worker cannot save information to the directory:\n\t" + e.getPersistenceDir(), e));
        } catch (ProxyCreationException e) {
            throw new DistcompException(e);
        }

        try {
            this.registerWithLookupServices(this.fWorkerProxy);
        } catch (ServiceStarterException e) {
            throw new DistcompException(e);
        }

        this.initRegistrationMaintainer();
        this.initLifespanTracker();
        this.fLifecycleTracker.workerStarted(this.getTrackableForWorker());
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Started Worker");
    }

    /**
     * Heartbeat intervals are in seconds as read from the configuration. The tracker must exist
     * before the constructor reports workerStarted.
     */
    private void initLifespanTracker() {
        LifecycleReporter lifecycleReporter = this.getPersistentConfiguration().getLifecycleReporter();
        long workerHeartBeatSeconds = this.getPersistentConfiguration().getWorkerLifecycleHeartBeatSeconds();
        long taskHeartBeatSeconds = this.getPersistentConfiguration().getTaskLifecycleHeartBeatSeconds();
        this.fLifecycleTracker = new LifecycleTracker(lifecycleReporter, workerHeartBeatSeconds, taskHeartBeatSeconds);
    }

    /**
     * Stops the registration maintainer first, so the worker is not registered again while the job
     * manager is told to remove it; the evaluator is disposed after that. Any failure in these
     * steps is logged and swallowed, and workerStopped is reported in every case.
     */
    public void prepareForShutdown() {
        try {
            this.terminateRegistrationMaintainer();
            JobManagerProxy jobManagerProxy = this.getJobManagerProxy();
            if (jobManagerProxy != null) {
                jobManagerProxy.removeWorker(this.getID());
            }

            this.fTaskEvaluator.dispose();
        } catch (Throwable e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Worker dispose errored.", e);
        }

        this.fLifecycleTracker.workerStopped(this.getTrackableForWorker());
    }

    /**
     * Synchronized with the other task-state methods so that one task is set up at a time.
     * Registration is paused during setup so the job manager gets no registration midway, and
     * resumeRegistrationIfPaused in finally restores it on every path. On any failure the task is
     * cancelled locally, which clears the stored current task, and the error is rethrown; errors
     * that are not TaskExecutionException are wrapped in one. If the evaluator is not ready,
     * WorkerNotReadyException is thrown and no state is touched.
     */
    public synchronized void executeTask(JobAndTaskIdentifier jobAndTask, int jobMLType, boolean isFirstTask, int logLevel, UserIdentity userIdentity, CredentialProviderLocal credentialProvider) throws TaskExecutionException {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Received task to execute");
        if (this.fTaskEvaluator.canEvaluateTask()) {
            try {
                this.fRegistrationMaintainer.pauseRegistration();
                this.executeTaskInMATLAB(this.fTaskEvaluator, jobAndTask, jobMLType, isFirstTask, logLevel, userIdentity, credentialProvider);
            } catch (InvalidCredentialsException e) {
                this.cancelTaskLocally(jobAndTask);
                throw e;
            } catch (TaskExecutionException e) {
                printWorkerError(e);
                this.cancelTaskLocally(jobAndTask);
                throw e;
            } catch (Throwable e) {
                printWorkerError(e);
                this.cancelTaskLocally(jobAndTask);
                throw new TaskExecutionException(e);
            } finally {
                this.fRegistrationMaintainer.resumeRegistrationIfPaused();
            }

        } else {
            throw new WorkerNotReadyException();
        }
    }

    private boolean isCurrentRunningTaskAttempt(TaskAttemptIdentifier taskAttempt) {
        // Compares against the task attempt stored as current in the persistent configuration.
        return taskAttempt.equals(this.getCurrentJobAndTask().getTaskAttemptIdentifier());
    }

    /**
     * Cancels only if the attempt matches the running one and the flag was still true.
     * getAndSet(false) claims the cancel, so a second cancel, or one after
     * notifyFunctionEvaluationComplete, is ignored. Because && short-circuits, a mismatched
     * attempt leaves the flag untouched. When the request is ignored, registration is resumed so
     * the job manager receives a fresh registration of this worker's actual state.
     */
    public synchronized void cancelRunningTask(TaskAttemptIdentifier taskAttempt) throws DistcompException {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Received new cancellation message from job manager");
        if (this.isCurrentRunningTaskAttempt(taskAttempt) && this.checkAndSetOkayToCancelRunningTask(false)) {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancelling running task (matching task attempts)");
            this.cancelTaskLocally(this.getCurrentJobAndTask());
        } else {
            this.fRegistrationMaintainer.resumeRegistration();
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Ignoring cancelRunningTask request because task attempt doesn't match,  isOkayToCancelTaskOrSubmitResult()=" + this.isOkayToCancelTaskOrSubmitResult());
        }
    }

    private boolean isOkayToCancelTaskOrSubmitResult() {
        return this.fOkayToCancelRunningTask.get();
    }

    /**
     * Atomically stores the new value and returns the previous one, so exactly one caller sees
     * true.
     */
    private boolean checkAndSetOkayToCancelRunningTask(boolean okay) {
        return this.fOkayToCancelRunningTask.getAndSet(okay);
    }

    public JobAndTaskIdentifier getCurrentJobAndTask() {
        return this.getPersistentConfiguration().getCurrentJobAndTask();
    }

    public JobAndTaskIdentifier getLastJobAndTask() {
        return this.getPersistentConfiguration().getLastJobAndTask();
    }

    public JobManager getJobManager() {
        return this.getJobManagerProxy();
    }

    public int getState() {
        return 0;
    }

    public DistcompServiceInfo getServiceInfo() {
        // Current and last tasks are read together from one configuration call: index 0 is the
        // current task and index 1 the last.
        JobAndTaskIdentifier[] currentAndLast = this.getPersistentConfiguration().getCurrentAndLastJobsAndTasks();
        JobAndTaskIdentifier current = currentAndLast[0];
        JobAndTaskIdentifier last = currentAndLast[1];
        return new WorkerServiceInfo(current, last, 0);
    }

    /**
     * Separates the job manager the worker is connected to from the one named in the
     * configuration. The connected one comes from the proxy; when there is no proxy its names are
     * empty and canCommunicate stays false. isBusy means the stored current task identifier is
     * valid. The result is also stored through setDistcompServiceNodeInfo.
     */
    public NodeInfo getNodeInfo() {
        JobManagerProxy jobManagerProxy = this.getJobManagerProxy();
        String connectedJobManagerName = "";
        String connectedJobManagerHostName = "";
        boolean canCommunicate = false;
        if (jobManagerProxy != null) {
            connectedJobManagerName = jobManagerProxy.getName();
            connectedJobManagerHostName = jobManagerProxy.getHostName();
            canCommunicate = jobManagerProxy.testCommunication();
        }

        String jobManagerName = this.getPersistentConfiguration().getJobManagerName();
        String jobManagerHostName = this.getPersistentConfiguration().getJobManagerHostName();
        String fileDependencyDir = this.getFileDependencyDir();
        String workerDir = this.getWorkerDir();
        boolean isBusy = this.getCurrentJobAndTask().areValid();
        WorkerNodeInfo nodeInfo = new WorkerNodeInfo(connectedJobManagerName, connectedJobManagerHostName, jobManagerName, jobManagerHostName, fileDependencyDir, workerDir, isBusy, canCommunicate, (RegistrationInfo)this.fRegistrationInfo.get());
        this.setDistcompServiceNodeInfo(nodeInfo);
        return nodeInfo;
    }

    public DistcompService getDistcompProxy() {
        return this.fWorkerProxy;
    }

    private WorkerProxy getWorkerProxy() {
        return this.fWorkerProxy;
    }

    /**
     * Guards fParallelPortInfo and fWaiters, and creates the predicate conditions used by
     * waitforParallelPortInfo.
     */
    private final ReentrantLock fParallelPortInfoLock = new ReentrantLock();
    /**
     * Conditions of the threads waiting in waitforParallelPortInfo. Each waiter adds its own
     * condition and removes it in finally.
     */
    private List<Condition> fWaiters = new ArrayList();

    /**
     * Publishes port info only for the task that is currently running. Any other identifier, or a
     * null one, gets an IllegalStateException. Every registered waiter is signalled, and each
     * waiter's predicate decides whether the new info belongs to its own task attempt.
     */
    public void setParallelPortInfo(final JobAndTaskIdentifier jobAndTask, String portInfo) {
        assert portInfo != null : "String must not be null";

        if (jobAndTask != null && jobAndTask.equals(this.getCurrentJobAndTask())) {
            this.fParallelPortInfoLock.lock();

            try {
                this.fParallelPortInfo = new Pair(jobAndTask, portInfo);
                Iterator waiterIterator = this.fWaiters.iterator();

                while(waiterIterator.hasNext()) {
                    Condition waiter = (Condition)waiterIterator.next();

                    try {
                        // A PredicateNotTrueException from one waiter is ignored, so the remaining
                        // waiters are still signalled.
                        waiter.signalAll();
                    } catch (PredicateNotTrueException e) {
                        ;
                    }
                }
            } finally {
                this.fParallelPortInfoLock.unlock();
            }

        } else {
            throw new IllegalStateException("You cannot set the parallel port info if the job and task info does not match the current info");
        }
    }

    /**
     * Returns the port string from the published pair while holding the lock. The pair is set to
     * null at the start of each task, so this has a value only after setParallelPortInfo for the
     * current task.
     */
    public String getParallelPortInfo() {
        this.fParallelPortInfoLock.lock();

        String portInfo;
        try {
            portInfo = (String)this.fParallelPortInfo.getSecond();
        } finally {
            this.fParallelPortInfoLock.unlock();
        }

        return portInfo;
    }

    /**
     * Waits until port info for the same task attempt as other is published, or until the timeout
     * elapses. The predicate checks the published pair's task attempt, not just whether info is
     * present. Returns the info when signalled and null otherwise. The condition stays in fWaiters
     * only for the duration of the wait.
     */
    public String waitforParallelPortInfo(final JobAndTaskIdentifier other, long timeout, TimeUnit unit) {
        assert other != null && other.areValid() : "Input other cannot be null and must be valid";

        this.fParallelPortInfoLock.lock();

        try {
            Predicate portInfoMatches = new Predicate() {
                public boolean test() {
                    return null != WorkerImpl.this.fParallelPortInfo && other.isSameTaskAttempt((JobAndTaskIdentifier)WorkerImpl.this.fParallelPortInfo.getFirst());
                }
            };
            Condition condition = this.fParallelPortInfoLock.newPredicateCondition(portInfoMatches);
            this.fWaiters.add(condition);

            Object result;
            try {
                boolean signalled = condition.await(timeout, unit);
                result = signalled ? (String)this.fParallelPortInfo.getSecond() : null;
                return (String)result;
            } catch (InterruptedException e) {
                // An interrupt is treated like a timeout and yields null.
                result = null;
            } finally {
                this.fWaiters.remove(condition);
            }

            return (String)result;
        } finally {
            this.fParallelPortInfoLock.unlock();
        }
    }

    public WorkerProperties getWorkerProperties() {
        return new WorkerProperties(this.getID(), this.getHostName(), this.getComputerMLType(), this.getName(), this.getAllHostAddresses());
    }

    /**
     * Submission is allowed only while the task has not been cancelled and function evaluation has
     * not been marked complete.
     */
    public synchronized boolean okayToSubmitResult() {
        return this.isOkayToCancelTaskOrSubmitResult();
    }

    /**
     * Clearing the flag turns later cancelRunningTask calls for this task into no-ops, and makes
     * doNotifyTaskErrored cancel only locally.
     */
    public void notifyFunctionEvaluationComplete() {
        this.fOkayToCancelRunningTask.set(false);
    }

    /**
     * Clears the stored current task if it matches jobAndTask, then lets the evaluator go idle. A
     * persistence failure propagates before the evaluator is told.
     */
    public synchronized void makeJavaWorkerIdle(JobAndTaskIdentifier jobAndTask) throws PersistenceDirException {
        this.taskFinished(jobAndTask);
        this.fTaskEvaluator.taskFinished();
    }

    /**
     * Only the first call per task acts: getAndSet(true) marks later calls, which are logged and
     * dropped until taskStarted resets the flag. The cancel work runs on a new single-thread
     * executor, so the caller is not held up by job manager calls. shutdown right after execute
     * lets that thread end once its single job is done.
     */
    public void notifyTaskErrored(final JobAndTaskIdentifier jobAndTask, final String errMessage) {
        if (this.fHasTaskErrored.getAndSet(true)) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Call to notifyTaskErrored ignored as it has already been called for this task. Message: " + errMessage);
        } else {
            ExecutorService executor = Executors.newSingleThreadExecutor(NamedThreadFactory.createThreadFactory("notifyTaskErrored", PackageInfo.LOGGER));
            executor.execute(new Runnable() {
                public void run() {
                    WorkerImpl.this.doNotifyTaskErrored(jobAndTask, errMessage);
                }
            });
            executor.shutdown();
        }
    }

    /**
     * If the task may still be cancelled, asks the job manager to rerun or cancel it with the
     * error message, using the task's stored authentication token. Otherwise, or if the job
     * manager call fails, the task is cancelled only locally. The token is erased on every path.
     */
    private void doNotifyTaskErrored(JobAndTaskIdentifier jobAndTask, String errMessage) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Worker has been notified of a error during task evaluation.");
        AuthenticationToken authToken = this.getPersistentConfiguration().getCurrentTaskAuthenticationToken();

        try {
            if (this.isOkayToCancelTaskOrSubmitResult()) {
                this.cancelTaskViaJobManager(jobAndTask, errMessage, authToken);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Not cancelling task - task has already been cancelled or a result has been submitted.");
                this.cancelTaskLocally(jobAndTask);
            }
        } catch (WorkUnitNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to cancel task (" + e.getMessage() + ")");
            this.cancelTaskLocally(jobAndTask);
        } catch (MJSException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to cancel task", e);
            this.cancelTaskLocally(jobAndTask);
        } catch (RemoteException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to cancel task", e);
            this.cancelTaskLocally(jobAndTask);
        } finally {
            authToken.erase();
        }

    }

    /**
     * Builds a short-lived client that acts as the task's user through a store holding only this
     * token. rerunOrCancel takes parallel arrays of task IDs and messages, here one entry each.
     * The client is disposed even if the call throws.
     */
    private void cancelTaskViaJobManager(JobAndTaskIdentifier jobAndTask, String errMessage, AuthenticationToken authToken) throws MJSException, RemoteException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Cancelling task because an error occurred during task evaluation.");
        SingleUserCredentialStore credentialStore = new SingleUserCredentialStore(authToken);
        JobManagerClient client = new JobManagerClient(this.getJobManagerProxy(), CredentialConsumerFactory.TRIVIAL_FACTORY, credentialStore);

        try {
            client.setCurrentUser(authToken.getUserIdentity());
            ClientTaskAccess taskAccess = client.getTaskAccess();
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Worker is attempting to cancel task " + jobAndTask.getTaskID() + " because '" + errMessage + "'");
            taskAccess.rerunOrCancel(new Uuid[]{jobAndTask.getTaskID()}, new String[]{errMessage});
        } finally {
            client.dispose();
        }

    }

    /**
     * Clears the stored current task, then tells the evaluator to cancel. A persistence failure is
     * ignored here because taskFinished has already printed it. The failure paths of executeTask,
     * cancelRunningTask and error reporting all come through here.
     */
    private synchronized void cancelTaskLocally(JobAndTaskIdentifier jobAndTask) {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Doing local task cancellation");

        try {
            this.taskFinished(jobAndTask);
        } catch (PersistenceDirException e) {
            ;
        }

        this.fTaskEvaluator.cancelTask(jobAndTask);
    }

    public void startMatlabRunning() throws MatlabFailedToStartException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Received startMatlabRunning request");
        this.fTaskEvaluator.startMatlab();
    }

    public boolean hasRunningMatlab() {
        boolean hasRunningMatlab = this.fTaskEvaluator.hasRunningMatlab();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Received hasRunningMatlab request. Returning " + hasRunningMatlab);
        return hasRunningMatlab;
    }

    public String getFileDependencyDir() {
        return this.getPersistentConfiguration().getFileDependencyDir().getPath();
    }

    public String getWorkerDir() {
        return this.getPersistentConfiguration().getWorkerDir().getPath();
    }

    /**
     * Factory hook for the superclass. Returning a PersistentWorkerConfiguration is what makes the
     * cast in getPersistentConfiguration hold.
     */
    protected PersistentServiceConfiguration createServiceConfiguration(Configuration configuration, String componentName) throws ConfigurationException, PersistenceDirException {
        return new PersistentWorkerConfiguration(configuration, componentName);
    }

    protected String serviceTypeForPrinting() {
        return "worker";
    }

    /**
     * getNodeInfo, prepareForShutdown and initTaskHandler handle a null result.
     */
    private JobManagerProxy getJobManagerProxy() {
        return this.getPersistentConfiguration().getJobManagerProxy();
    }

    /**
     * Order: the task root directory, then the proxy, then the log handler, then the evaluator,
     * which is built with this worker and the configuration. The listener makes any change in the
     * evaluator's readiness trigger a fresh registration, so the job manager learns whether the
     * worker is idle or busy.
     */
    private synchronized void initWorker() throws DistcompException, PersistenceDirException, ProxyCreationException {
        this.createDirectoriesForWorker();
        this.createWorkerProxy();
        this.initTaskHandler();
        this.fTaskEvaluator = this.createTaskEvaluator();
        this.fTaskEvaluator.addCanEvaluateTaskChangedListener(new TaskEvaluator.CanEvaluateTaskChangedListener() {
            public void statusChanged(boolean canEvaluateTask) {
                WorkerImpl.this.fRegistrationMaintainer.resumeRegistration();
            }
        });
        assert this.fTaskEvaluator.canEvaluateTask() : "TaskEvaluator should be ready after construction";

    }

    /**
     * Loads the evaluator class named in the configuration and calls the constructor whose
     * parameter types are exactly the runtime classes of this worker and of the configuration. An
     * exception thrown inside that constructor is unwrapped into DistcompException. Anything else,
     * such as a missing class or constructor, becomes TaskEvaluatorInstantationError.
     */
    private TaskEvaluator createTaskEvaluator() throws PersistenceDirException, DistcompException {
        PersistentWorkerConfiguration configuration = this.getPersistentConfiguration();

        try {
            return (TaskEvaluator)Class.forName(configuration.getTaskEvaluator()).asSubclass(TaskEvaluator.class).getConstructor(this.getClass(), configuration.getClass()).newInstance(this, configuration);
        } catch (InvocationTargetException e) {
            throw new DistcompException(e.getCause());
        } catch (Throwable e) {
            throw new TaskEvaluatorInstantationError(e);
        }
    }

    /**
     * Compares only the job IDs with the last finished task; the task IDs may differ.
     */
    private boolean isSameJobAsLastJob(JobAndTaskIdentifier jobAndTask) {
        return jobAndTask.getJobID().equals(this.getLastJobAndTask().getJobID());
    }

    /**
     * Passing the current task to taskFinished clears it whenever it is valid, so a new task never
     * starts on top of stale current-task state.
     */
    private synchronized void finishPreviousTask() throws PersistenceDirException {
        this.taskFinished(this.getCurrentJobAndTask());
    }

    /**
     * Steps in order: clear any stale current task, decide whether MATLAB must restart, tag the
     * log handler, open the cancel gate, fetch and check credentials, store the task with its
     * token, then evaluate. MATLAB restarts for the first task of a job that differs from the last
     * job, or on macOS for any parallel job after the first. For example, task 1 of job B run
     * after job A restarts, but task 2 of job B does not. Credentials are erased whether
     * evaluation returns or throws.
     */
    private synchronized void executeTaskInMATLAB(TaskEvaluator evaluator, JobAndTaskIdentifier jobAndTask, int jobMLType, boolean isFirstTask, int logLevel, UserIdentity userIdentity, CredentialProviderLocal credentialProvider) throws TaskExecutionException {
        try {
            this.finishPreviousTask();
        } catch (PersistenceDirException e) {
            throw new TaskExecutionException(e);
        }

        boolean sameJobAsLastJob = this.isSameJobAsLastJob(jobAndTask);
        // Port info from an earlier task must not satisfy waiters for this one.
        this.fParallelPortInfo = null;
        this.fTaskHandler.setTaskIDAndLevel(jobAndTask.getTaskID(), logLevel);
        // Set before the credential checks, so a cancel can arrive while the task is still being
        // set up.
        this.fOkayToCancelRunningTask.set(true);
        boolean restartMatlab = !sameJobAsLastJob && isFirstTask || this.isMacSecondParallelJob(jobMLType);
        // Runs after isMacSecondParallelJob, so the first parallel job does not itself force a
        // restart.
        this.checkFirstParallelJob(jobMLType);
        boolean isNewJob = !sameJobAsLastJob;

        UserCredentials credentials;
        try {
            credentials = (UserCredentials)credentialProvider.getCredentials(userIdentity, this.getCryptoModule());
        } catch (NoCredentialsException e) {
            throw new TaskExecutionException("No credentials found for " + userIdentity + ". ", e);
        } catch (CredentialTransferException e) {
            throw new TaskExecutionException("Could not retrieve credentials for " + userIdentity + ". ", e);
        }

        this.checkCredentialsAreValid(credentials);
        // Stores the AUTH_TOKEN credential with the task for later use by doNotifyTaskErrored.
        // taskStarted also resumes registration, which now reports this task as busy.
        this.taskStarted(jobAndTask, (AuthenticationToken)credentials.getCredentialsForRole(CredentialRole.AUTH_TOKEN));

        try {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Calling MATLAB to execute task");
            evaluator.evaluateTask(this.getJobManagerProxy(), this.fWorkerProxy, jobAndTask, jobMLType, isNewJob, restartMatlab, logLevel, credentials);
        } finally {
            credentials.erase();
        }

    }

    /**
     * Run-as-user security needs a password credential. Every other level needs an authentication
     * token and rejects a password. Web licensing is checked separately: if the configuration
     * requires it, WEB_LICENSE_INFO must be present. For example, a token plus a password at a
     * non-run-as-user level fails with "Worker requires only an AuthenticationToken."
     */
    private void checkCredentialsAreValid(UserCredentials credentials) throws InvalidCredentialsException {
        if (SecurityModuleProvider.isRunAsUser(this.getSecurityLevel())) {
            if (!credentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
                throw new InvalidCredentialsException("RunAsUser requires PlainCredentials  (security level = " + this.getSecurityLevel() + ").", credentials.getUserIdentity());
            }
        } else if (!credentials.hasCredentialsForRole(CredentialRole.AUTH_TOKEN) || credentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
            throw new InvalidCredentialsException("Worker requires only an AuthenticationToken.", credentials.getUserIdentity());
        }

        if (this.getPersistentConfiguration().requireWebLicensing() && !credentials.hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO)) {
            throw new InvalidCredentialsException("Worker requires web licensing.", credentials.getUserIdentity());
        }
    }

    /**
     * True only on macOS, for a parallel-type job, after a parallel job has already run on this
     * worker.
     */
    private boolean isMacSecondParallelJob(int jobMLType) {
        return PlatformInfo.isMacintosh() && JobMLType.isParallelType(jobMLType) && this.fParallelJobWasExecuted;
    }

    private void checkFirstParallelJob(int jobMLType) {
        if (!this.fParallelJobWasExecuted) {
            this.fParallelJobWasExecuted = JobMLType.isParallelType(jobMLType);
        }

    }

    /**
     * mkdir creates only the final path element.
     */
    private void createDirectoriesForWorker() {
        File taskRootDirectory = this.getPersistentConfiguration().getTaskRootDirectory();
        if (!taskRootDirectory.isDirectory()) {
            taskRootDirectory.mkdir();
        }

    }

    /**
     * The proxy carries the stub plus this worker's identity, addresses, MATLAB root and security
     * level. Serialization and I/O failures both become ProxyCreationException.
     */
    private void createWorkerProxy() throws ProxyCreationException {
        try {
            this.fWorkerProxy = new WorkerProxy((Worker)this.getStub(), this.getID(), this.getAllHostAddresses(), this.getHostName(), this.getName(), this.getMatlabRoot(), this.getSecurityLevel(), this.getComputerMLType());
        } catch (DistcompProxy.SerializeProxyException e) {
            throw new ProxyCreationException("Unable to serialize the worker proxy", e);
        } catch (IOException e) {
            throw new ProxyCreationException("Unable to create a proxy to the worker", e);
        }
    }

    /**
     * Builds the two callbacks RegistrationMaintainer needs and starts its thread. The maintainer
     * is given the configured job manager name, query interval, lookup locators and any saved job
     * manager proxy.
     */
    private void initRegistrationMaintainer() throws DistcompException {
        JobManagerProxy jobManagerProxy = this.getJobManagerProxy();
        String jobManagerName = this.getPersistentConfiguration().getJobManagerName();
        long queryIntervalMillis = this.getPersistentConfiguration().getLookupServiceQueryIntervalMillis();
        LookupLocator[] lookupLocators = this.fServiceConfig.getLookupLocators();
        // Accepts a discovered job manager only if communication works both ways: from the worker
        // to the job manager, and from the job manager back to this worker's proxy. An accepted
        // proxy is stored, with a persistence failure ignored, and the log handler is switched to
        // its TaskAccess. Failing to get TaskAccess is logged but still counts as accepted.
        RegistrationMaintainer.JobManagerProxySaver proxySaver = new RegistrationMaintainer.JobManagerProxySaver() {
            public boolean saveJobManagerProxy(JobManagerProxy proxy) {
                if (!proxy.testCommunication()) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Worker failed to communicate with job manager during registration");
                    return false;
                } else {
                    try {
                        proxy.testCommunicationWithWorker(WorkerImpl.this.fWorkerProxy);
                    } catch (RemoteException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Job manager failed to communicate with worker during registration", e);
                        return false;
                    }

                    try {
                        WorkerImpl.this.getPersistentConfiguration().setJobManagerProxy(proxy);
                    } catch (PersistenceDirException e) {
                        ;
                    }

                    try {
                        WorkerImpl.this.fTaskHandler.setTaskAccess(proxy.getTaskAccess());
                    } catch (RemoteException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to update TaskHandler's TaskAccess", e);
                    } catch (MJSException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to update TaskHandler's TaskAccess", e);
                    }

                    return true;
                }
            }
        };
        // Registers as idle when the evaluator is ready and there is no valid current task, and
        // otherwise as busy with the current task. Every attempt records its outcome in
        // fRegistrationInfo through finally. A fatal registration failure returns Long.MAX_VALUE
        // to the maintainer, and an ordinary failure returns 0.
        RegistrationMaintainer.WorkerRegistrant registrant = new RegistrationMaintainer.WorkerRegistrant() {
            public long register(WorkerRegistration registration) throws RemoteException {
                WorkerProxy proxy = WorkerImpl.this.getWorkerProxy();
                boolean succeeded = true;
                RegistrationAuthority.RegistrationFailedException failure = null;

                Object failureResult;
                try {
                    long result;
                    if (WorkerImpl.this.shouldRegisterAsIdle()) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Registering with job manager as idle");
                        result = registration.registerAsIdle(proxy);
                        return result;
                    }

                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Registering with job manager as busy");
                    JobAndTaskIdentifier currentJobAndTask = WorkerImpl.this.getCurrentJobAndTask();
                    result = registration.registerAsBusy(new WorkerTaskInfo(proxy, currentJobAndTask));
                    return result;
                } catch (RegistrationAuthority.FatalRegistrationFailedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Registration failed: " + e.getMessage());
                    succeeded = false;
                    failure = e;
                    failureResult = Long.MAX_VALUE;
                } catch (RegistrationAuthority.RegistrationFailedException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Registration failed: " + e.getMessage());
                    succeeded = false;
                    failure = e;
                    failureResult = 0L;
                    return (Long)failureResult;
                } finally {
                    WorkerImpl.this.fRegistrationInfo.set(new RegistrationInfo(succeeded, (RegistrationAuthority.RegistrationFailedException)failure));
                }

                return (Long)failureResult;
            }
        };
        this.fRegistrationMaintainer = new RegistrationMaintainer(registrant, proxySaver, jobManagerName, queryIntervalMillis, lookupLocators, jobManagerProxy);
        this.fRegistrationMaintainer.start();
    }

    /**
     * A null or invalid current task counts as having no task.
     */
    private boolean shouldRegisterAsIdle() {
        JobAndTaskIdentifier currentJobAndTask = this.getCurrentJobAndTask();
        return this.fTaskEvaluator.canEvaluateTask() && (currentJobAndTask == null || !currentJobAndTask.areValid());
    }

    /**
     * A persistence-directory failure gets a message naming the directory and saying the worker
     * will be restarted. Other errors are printed as they are.
     */
    private static void printWorkerError(Throwable error) {
        if (error instanceof PersistenceDirException) {
            (new ErrorPrinterImpl()).printError("This worker was restarted because it could not save information to the directory:\n\t" + ((PersistenceDirException)error).getPersistenceDir() + "\nThe worker will be restarted because it cannot run tasks without accessing the directory.", (Exception)((PersistenceDirException)error));
        } else {
            (new ErrorPrinterImpl()).printError(error);
        }

    }

    private synchronized void terminateRegistrationMaintainer() {
        this.fRegistrationMaintainer.terminate();
    }

    /**
     * Resets the per-task error flag, stores the task and token as current, and reports the task
     * start. It then resumes registration so the job manager sees the new busy state.
     */
    private void taskStarted(JobAndTaskIdentifier jobAndTask, AuthenticationToken authToken) {
        assert authToken != null : "UserCredentials must contain credentials with CredentialRole.AUTH_TOKEN";

        this.fHasTaskErrored.set(false);
        this.getPersistentConfiguration().setCurrentTaskInformation(jobAndTask, authToken);
        this.fLifecycleTracker.taskStarted(this.getTrackableForCurrentTask());
        this.fRegistrationMaintainer.resumeRegistration();
    }

    /**
     * Acts only if finishedJobAndTask is valid and its task ID equals the current one; otherwise
     * it only logs, so stale or repeated calls do nothing. On a match it reports the stop and
     * flushes and untags the log handler. It then stores an empty identifier with no token as
     * current and the finished task as last. A persistence failure is printed and rethrown.
     */
    private synchronized void taskFinished(JobAndTaskIdentifier finishedJobAndTask) throws PersistenceDirException {
        JobAndTaskIdentifier currentJobAndTask = this.getCurrentJobAndTask();
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "ENTERING WorkerImpl:taskFinished finishedJobAndTask=" + finishedJobAndTask + ", currentJobAndTask=" + currentJobAndTask);
        if (finishedJobAndTask.areValid() && finishedJobAndTask.getTaskID().equals(currentJobAndTask.getTaskID())) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "WorkerImpl:taskFinished(" + finishedJobAndTask + ")");
            // Reported before the current task is cleared, because getTrackableForCurrentTask
            // reads it.
            this.fLifecycleTracker.taskStopped(this.getTrackableForCurrentTask());
            this.fTaskHandler.flush();
            this.fTaskHandler.clearTaskIDAndLevel();

            try {
                JobAndTaskIdentifier lastJobAndTask = currentJobAndTask;
                JobAndTaskIdentifier emptyJobAndTask = new JobAndTaskIdentifier();
                this.getPersistentConfiguration().setCurrentAndLastTaskInformation(emptyJobAndTask, (AuthenticationToken)null, lastJobAndTask);
            } catch (PersistenceDirException e) {
                printWorkerError(e);
                throw e;
            }
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "WorkerImpl:taskFinished - task IDs do not match.");
        }

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "EXITING WorkerImpl:taskFinished finishedJobAndTask=" + finishedJobAndTask + ", currentJobAndTask=" + currentJobAndTask);
    }

    /**
     * Printed through the native output channel, prefixed with the current date.
     */
    private void printWorkerStartupMessage() {
        String message = new Date() + " Worker started: " + this.getName() + '\n';
        (new NativeMethods()).printOutput(message);
    }

    /**
     * Writes each log file from listLogs as one entry of a zip stream over outputStream. finish
     * and flush complete the archive without closing the caller's stream.
     */
    public void getLogs(OutputStream outputStream) throws IOException {
        Collection logFiles = this.listLogs();
        ZipOutputStream zipStream = new ZipOutputStream(outputStream);

        try {
            Iterator logIterator = logFiles.iterator();

            while(logIterator.hasNext()) {
                File logFile = (File)logIterator.next();
                (new FileZipEntryWriter(logFile)).writeEntry(zipStream);
            }
        } finally {
            zipStream.finish();
            zipStream.flush();
        }

    }

    /**
     * TaskAccess stays null when no job manager is known or fetching it fails; the proxy saver
     * replaces it once a job manager is accepted. Adding the handler to the parent logger lets it
     * receive records logged below that logger.
     */
    private void initTaskHandler() {
        JobManager jobManager = this.getJobManagerProxy();
        TaskAccessLocal taskAccess = null;
        if (jobManager != null) {
            try {
                taskAccess = jobManager.getTaskAccess();
            } catch (RemoteException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to get TaskAccess for TaskHandler.", e);
            } catch (MJSException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Failed to get TaskAccess for TaskHandler.", e);
            }
        }

        this.fTaskHandler = new TaskHandler(taskAccess);
        PackageInfo.LOGGER.getParent().addHandler(this.fTaskHandler);
    }

    /**
     * Describes this worker for lifecycle reporting, keyed by its service ID converted to a
     * java.util.UUID. The scheduler type is fixed.
     */
    private WorkerTrackable getTrackableForWorker() {
        UUID uuid = convertToUUID(this.getID());
        WorkerTrackable trackable = new WorkerTrackable(uuid);
        trackable.getProperties().put("Name", this.getName());
        trackable.getProperties().put("HostName", this.getHostName());
        trackable.getProperties().put("SchedulerType", "MATHWORKS_JOBMANAGER");
        return trackable;
    }

    /**
     * Reads the stored current task and its user, so it must run while a task is current, as in
     * taskStarted and taskFinished.
     */
    private TaskTrackable getTrackableForCurrentTask() {
        UUID uuid = convertToUUID(this.getCurrentJobAndTask().getTaskID());
        TaskTrackable trackable = new TaskTrackable(uuid);
        String simpleUsername = this.getPersistentConfiguration().getCurrentTaskUserIdentity().getSimpleUsername();
        trackable.getProperties().put("UserName", simpleUsername);
        return trackable;
    }

    /**
     * Copies both 64-bit halves, so the UUID holds the same 128-bit value.
     */
    private static UUID convertToUUID(Uuid uuid) {
        return new UUID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /**
     * Valid because createServiceConfiguration returns a PersistentWorkerConfiguration.
     */
    private PersistentWorkerConfiguration getPersistentConfiguration() {
        return (PersistentWorkerConfiguration)this.fServiceConfig;
    }

    /**
     * Stops the maintainer and waits for its thread to end before tearing down the log handler,
     * the service and its configuration, and then deletes the task root directory. An interrupted
     * join is ignored.
     */
    public void destroyForUnitTests() throws Exception {
        this.terminateRegistrationMaintainer();

        try {
            this.fRegistrationMaintainer.join();
        } catch (InterruptedException e) {
            ;
        }

        if (this.fTaskHandler != null) {
            this.fTaskHandler.close();
            PackageInfo.LOGGER.getParent().removeHandler(this.fTaskHandler);
        }

        super.destroyForUnitTests();
        this.fServiceConfig.destroy();
        destroyDirectoryForUnitTests(this.getPersistentConfiguration().getTaskRootDirectory());
    }

    /**
     * A directory that does not exist is skipped, and a failed deletion is ignored.
     */
    private static void destroyDirectoryForUnitTests(File directory) {
        if (directory.isDirectory()) {
            try {
                FileUtils.deleteDirectory(directory);
            } catch (IOException e) {
                ;
            }
        }

    }

    /**
     * An Error rather than an exception, so it passes through the constructors, which wrap only
     * PersistenceDirException and ProxyCreationException from initWorker.
     */
    private static class TaskEvaluatorInstantationError extends Error {
        TaskEvaluatorInstantationError(Throwable cause) {
            super("Failed to instantiate TaskEvaluator", cause);
        }
    }
}
