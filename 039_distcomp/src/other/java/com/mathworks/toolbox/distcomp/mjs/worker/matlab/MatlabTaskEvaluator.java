package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.logging.SocketLogRecordReceiver;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedUserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.worker.InvalidCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.worker.MatlabFailedToStartException;
import com.mathworks.toolbox.distcomp.mjs.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskExecutionException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerImpl;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors.ErrorCatcherFuture;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors.MatlabLicenseErrorCatcher;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.io.ACLPermissionSetter;
import com.mathworks.toolbox.parallel.pctutil.io.NullOutputStream;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributes;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;

/**
 * Controlling class to enable the JobManager to launch
 * MATLAB and use the function distcomp_evaluate_task.
 */
public class MatlabTaskEvaluator implements TaskEvaluator, ProcessEndedListener {

    private static final int MATLAB_EXIT_TIMEOUT_SECS = 5;

    private static final Pattern START_PATTERN = Pattern.compile("=+BEGIN LICENSE MANAGER ERROR=+");

    private static final Pattern END_PATTERN = Pattern.compile("=+END LICENSE MANAGER ERROR=+");
    
    private static final String MATLABPATH_ENVIRONMENT_VARIABLE = "MATLABPATH";

    /**
     * Used to determine if we have a running MATLAB process. Updated when we
     * start MATLAB and when MATLAB ends.
     */
    private final ProcessShepherd fMatlabShepherd;

    /**
     * Delegate class to perform 'feval' calls.
     */
    private final FevalProvider fFevalProvider;

    private final Worker fWorker;

    private final PersistentWorkerConfiguration fWorkerConfig;

    /**
     * Used as the base IPC address for creating the IPC address used to
     * contact this MATLAB.
     */
    private final String fBaseIpcAddress = "MathWorks." + UUID.randomUUID().toString();

    
    /**
     * Used to signal the executing task that MATLAB has just been started.
     */
    private AtomicBoolean fMatlabJustStarted = new AtomicBoolean(false);

    /**
     * If MATLAB currently reported to be evaluating a task
     */
    private final CanEvaluateTask fCanEvaluateTask = new CanEvaluateTask();

    /**
     * Whether errors should currently be reported to the job manager.
     */
    private AtomicBoolean fHandleErrors = new AtomicBoolean(false);

    /**
     * The port that MATLAB should use when starting log redirection.
     */
    private int fMatlabLogPort = -1;

    /** Stream to write all MATLAB output to. */
    private OutputStream fMatlabOutputStream = null;

    private static final UserIdentity MDCE_USER_IDENTITY = new UserIdentity("the MDCE user");

    private static final UserCredentials MDCE_USER_CREDENTIALS = new UserCredentials(MDCE_USER_IDENTITY);

    private UserIdentity fCurrentUserIdentity = MDCE_USER_IDENTITY;

    private MatlabDirectories fMatlabDirectories;

    private final Certificate fCertificate;

    private MatlabShutdownInitiator fMatlabShutdownInitiator = null;

    private CommandLine fCurrentCommandLine = null;

    private Lock fMatlabStartLock = new ReentrantLock();

    private CommandLineBuilder fCommandLineBuilder = null;
    
    /** Used to detect errors during MATLAB startup */
    private ExecutorService fErrorCatcherExecutor;
    
    /**
     * Captured results from the ErrorCatcher
     * 
     * Protected by fMatlabStartLock in startNewMatlab
     */
    private ErrorCatcherFuture fCaughtError = null;

    /**
     * Constructor for a MatlabTaskEvaluator without a worker.
     */
    public MatlabTaskEvaluator(ProcessShepherd shepherd, FevalProvider provider, PersistentWorkerConfiguration workerConfig)
            throws IOException, MatlabFailedToStartException {
        this(shepherd, provider, null, workerConfig);
    }

    /**
     * Constructor for a MatlabTaskEvaluator.
     * <p>
     * Note: unlike {@link #MatlabTaskEvaluator(WorkerImpl, PersistentWorkerConfiguration)}, this constructor will not launch
     * MATLAB automatically. MATLAB will only be launched if one of the 'startMatlab' methods is explicitly called.
     */
    public MatlabTaskEvaluator(ProcessShepherd shepherd, FevalProvider fevalProvider, Worker worker, PersistentWorkerConfiguration workerConfig)
            throws IOException, MatlabFailedToStartException {
        fMatlabShepherd = shepherd;
        fFevalProvider = fevalProvider;
        fWorker = worker;
        fWorkerConfig = workerConfig;
        // The output stream starts as a null stream, so the close in processEnded and dispose
        // always has something to close before any start.
        fMatlabOutputStream = new NullOutputStream();

        fErrorCatcherExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory
            .createDaemonThreadFactory(getClass().getSimpleName() + " fErrorCatcherExecutor-", PackageInfo.LOGGER));

        File taskRootDirectory = fWorkerConfig.getTaskRootDirectory();
        fMatlabDirectories = new MatlabDirectories(taskRootDirectory);
        // HACK: this constructor does not support shared secrets
        fCertificate = null;
        // This constructor starts no log redirection, so fMatlabLogPort is still -1 when passed to
        // the builder.
        fCommandLineBuilder = new MatlabCommandLineBuilder(fWorkerConfig, fMatlabDirectories, fMatlabLogPort, fCertificate);

        if (!fWorkerConfig.getUseMatlabOnDemand()) {
            fMatlabShutdownInitiator = new ImmediateShutdownInitiator(fMatlabShepherd);
        } else {
            fMatlabShutdownInitiator = new ScheduledShutdownInitiator(fMatlabShepherd);
        }
    }

    /**
     * Constructor for a MatlabTaskEvaluator for IPC communication with MATLAB.
     * 
     * @param worker
     *          Cannot be null
     */
    public MatlabTaskEvaluator(WorkerImpl worker, PersistentWorkerConfiguration workerConfig) throws MatlabFailedToStartException,
        WorkerLicenseErrorException, IOException, InvalidUserOrPasswordException, InterruptedException {

        NativeIpcPinger pinger = new NativeIpcPinger(this);

        fMatlabShepherd = new ProcessShepherdImpl(pinger, this);
        fFevalProvider = new NativeIpcFevalProvider(this);
        fWorker = worker;
        fWorkerConfig = workerConfig;

        // Log redirection must start before the command line builder is made, because the builder
        // is given its port.
        fMatlabLogPort = startMatlabLogRedirection(fWorkerConfig.getMatlabHandler());

        fErrorCatcherExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory
            .createDaemonThreadFactory(getClass().getSimpleName() + " fErrorCatcherExecutor-", PackageInfo.LOGGER));

        File taskRootDirectory = fWorkerConfig.getTaskRootDirectory();
        fMatlabDirectories = new MatlabDirectories(taskRootDirectory);
        // Directories must exist before their permissions can be changed for run-as-user.
        fMatlabDirectories.makeDirectories();
        if (isRunAsUser()) {
            setDirectoryPermissionsForRunAsUser();
        }

        fCertificate = worker.getSharedSecretCertificate();
        fCommandLineBuilder = new MatlabCommandLineBuilder(fWorkerConfig, fMatlabDirectories, fMatlabLogPort, fCertificate);

        // In on-demand mode MATLAB is not started here, and it is shut down when idle.
        if (fWorkerConfig.getUseMatlabOnDemand()) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Worker MATLAB will shut down when idle");
            fMatlabShutdownInitiator = new ScheduledShutdownInitiator(fMatlabShepherd);
        } else if (fWorkerConfig.requireWebLicensing()) {
            fMatlabShutdownInitiator = new ImmediateShutdownInitiator(fMatlabShepherd);
        } else {
            // Start MATLAB now as the MDCE user so it is ready for the first task.
            UserCredentials mdceUserCredentials = MDCE_USER_CREDENTIALS;
            // The prestarted MATLAB runs as the MDCE user, with the release string as its
            // arguments.
            CommandLine commandLine = makeCommandLine(mdceUserCredentials,
                NativeMATLABReleaseProvider.getMATLABReleaseString());
            fMatlabShutdownInitiator = new ImmediateShutdownInitiator(fMatlabShepherd);

            try {
                ensureMatlabIsRunning(mdceUserCredentials, commandLine);
            } catch (MatlabLicenseErrorException e) {
                // A license error during prestart makes the whole worker fail to start.
                throw new WorkerLicenseErrorException(new mjs.FailedToStartLicenseError(), e);
            }
        }
    }

    /**
     * Evaluate a task in the MATLAB worker.
     */
    @Override
    public void evaluateTask(JobManagerLocal jobManager, WorkerProxy proxy, JobAndTaskIdentifier currentTask,
                             int taskId, String matlabArgs, boolean restartWorker, boolean alwaysRestart,
                             int block, UserCredentials userCredentials) throws TaskExecutionException {
        assert fFevalProvider != null : "FevalProvider should not be null";
        assert fMatlabShepherd != null : "ProcessShepherd should not be null";
        assert userCredentials.hasCredentialsForRole(CredentialRole.AUTH_TOKEN);
        assert fMatlabShutdownInitiator != null : "ShutdownInitiator should not be null";

        // Only one task can be evaluated at a time. A busy evaluator rejects the request instead
        // of queueing it.
        if (!canEvaluateTask()) {
            throw new TaskExecutionException(new mjs.TaskEvaluatorBusy());
        }

        // Cancel any scheduled MATLAB shutdowns - this ensures that if we receive a task
        // for this worker, we will not kill MATLAB until it is done with this task.
        fMatlabShutdownInitiator.cancelScheduledShutdown();

        // Set this up now so that during the prepare step we can return any task errors to the job manager
        fCanEvaluateTask.setCurrentJobAndTask(currentTask);

        // The start lock is held across the whole prepare step, so the shutdown check, directory
        // cleaning and start happen atomically with respect to startMatlab. The lock is reentrant,
        // so startNewMatlab can take it again inside.
        fMatlabStartLock.lock();
        try {
            prepareForTaskEvaluation(alwaysRestart, userCredentials, matlabArgs);
        } finally {
            fMatlabStartLock.unlock();
        }

        // Error handling is enabled only after preparation. Failures before this point are thrown
        // to the caller rather than sent through handleError.
        enableErrorHandling();

        // Tell MATLAB to restart if we've been asked to or if MATLAB has just been started.
        final boolean matlabJustStarted = hasMatlabJustStarted();
        // The flag is read and then cleared, so only the first task after a MATLAB start sees it.
        // That task gets the restart and cache-clear flags passed to distcomp_evaluate_task.
        setMatlabJustStarted(false);
        final boolean alwaysMATLABRestart = restartWorker || matlabJustStarted;
        final boolean alwaysCacheClear = matlabJustStarted;

        final EncryptedUserCredentials preparedCredentials;
        try {
            // Credentials are prepared for passing to distcomp_evaluate_task, and a failure here
            // is treated as a programming error.
            preparedCredentials = userCredentials.prepare(false, null, null);
        } catch (final CredentialCreationException e) {
            throw new IllegalStateException("Failed to prepare credentials for distcomp_evaluate_task", e);
        }

        final TaskCancellingFevalErrorHandler errorHandler = new TaskCancellingFevalErrorHandler(
            proxy, currentTask);
        Object[] fevalInArgs = new Object[] {errorHandler, jobManager
            .getLookupURL(), jobManager.getName(), proxy, currentTask,
            Integer.valueOf(taskId), alwaysMATLABRestart, alwaysCacheClear,
            Integer.valueOf(block), preparedCredentials};

        // Feval the MATLAB function asynchronously.
        TaskFevalCompleteCallback completionCallback = new TaskFevalCompleteCallback();

        // The feval is marked as started before asyncfeval, so the completion callback's
        // finishTaskFeval can never run ahead of it.
        fCanEvaluateTask.startTaskFeval();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Calling distcomp_evaluate_task");
        fFevalProvider.asyncfeval("distcomp_evaluate_task", fevalInArgs, completionCallback);
    }

    private void prepareForTaskEvaluation(boolean alwaysMATLABRestart, UserCredentials userCredentials, String matlabArgs) throws TaskExecutionException {
        // Determine if we need to start a MATLAB or restart it.
        CommandLine commandLine = makeCommandLine(userCredentials, matlabArgs);
        UserIdentity newUserIdentity = userCredentials.getUserIdentity();
        boolean needToShutDownMatlab = isShutdownRequired(alwaysMATLABRestart, newUserIdentity, commandLine);

        // If we need to restart MATLAB, do it now before the task is assigned
        if (needToShutDownMatlab) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Restarting MATLAB before task feval");

            // kill MATLAB now
            fMatlabShutdownInitiator.shutdownMatlabNow();
        }

        // After we discovered MATLAB shutdown needed to be done check if the
        // MATLAB's running user and new user are the same user.

        if (!hasRunningMatlab() && !newUserIdentity.equals(getCurrentUserIdentity())) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "MATLAB process was not running, clearing worker directories.");
            // If user identity changes we need to clear the worker, file dependency,
            // preference and home directories.
            deleteDirectoryBeforeTaskExecution(fWorkerConfig.getWorkerDir());
            deleteDirectoryBeforeTaskExecution(fWorkerConfig.getFileDependencyDir());
            try {
                fMatlabDirectories.cleanPrefDirectory();
                fMatlabDirectories.cleanHomeDirectory();
            } catch (IOException e) {
                throw new TaskExecutionException(new mjs.CleanPrefdirFailed(), e);
            }
        }

        // Clean up the logs before the task runs.
        try {
            // A log directory that cannot be cleaned only produces a warning and does not stop the
            // task.
            fMatlabDirectories.cleanLogDirectory();
        } catch (IOException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Failed to clean the MATLAB log directory. ", e);
        }

        try {
            // Ensure MATLAB is started using the correct command line
            ensureMatlabIsRunning(userCredentials, commandLine);
        } catch (MatlabFailedToStartException e) {
            // A MATLAB that failed to start is stopped, so the next task begins from SHUTDOWN
            // rather than a half-started process.
            fMatlabShutdownInitiator.shutdownMatlabNow();
            throw new TaskExecutionException(e);
        } catch (InvalidUserOrPasswordException e) {
            // An invalid user or password shuts MATLAB down and is reported as a credentials
            // failure naming the task's user.
            fMatlabShutdownInitiator.shutdownMatlabNow();
            final String userName = userCredentials.getUserIdentity().getSimpleUsername();
            PackageInfo.LOGGER.log(Level.WARNING, "Invalid User or Password ", e);
            throw new InvalidCredentialsException(new mjs.FailedToEvaluateTaskAsUser(userName), e);
        } catch (MatlabLicenseErrorException e) {
            // A license error found during startup shuts MATLAB down and is reported as a task
            // license error.
            fMatlabShutdownInitiator.shutdownMatlabNow();
            throw new TaskLicenseErrorException(new mjs.MATLABLicenseError(), e);
        }
    }

    private void setDirectoryPermissionsForRunAsUser() throws IOException {
        // MATLAB runs as a different user, so the task root, log and preference
        // directories must be readable and writable by everyone.
        setWorldReadableAndWritable(fWorkerConfig.getTaskRootDirectory());
        setWorldReadableAndWritable(fMatlabDirectories.getLogDirectory());
        setWorldReadableAndWritable(fMatlabDirectories.getPrefDirectory());
    }

    /**
     * @param alwaysMATLABRestart If we have been asked to restart MATLAB before a task.
     * @param newUserIdentity The user identity that MATLAB should launch as
     * @param commandLine The command line we are going to pass to MATLAB before a task.
     * @return Whether we need to shutdown MATLAB before evaluating this task.
     */
    private boolean isShutdownRequired(boolean alwaysMATLABRestart, UserIdentity newUserIdentity, CommandLine commandLine) {
        boolean needToShutDownMatlab;
        if (!hasRunningMatlab()) {
            needToShutDownMatlab = false;
        } else {
            // If the method has already restarted this MATLAB, there is no need to restart it again.
            // But we can not reuse a MATLAB whose process identity needs to change.
            final UserIdentity newProcessIdentity = getProcessIdentity(newUserIdentity);
            final UserIdentity currentProcessIdentity = getCurrentProcessIdentity();

            // Only process identities are compared. When not running as the user, both sides are
            // always the MDCE identity, so a change of task user never forces a restart here.
            if (!newProcessIdentity.equals(currentProcessIdentity)) {
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "MATLAB shutdown required because user "
                    + "changing from " + getCurrentUserIdentity() + " to " + newUserIdentity);
                needToShutDownMatlab = true;
            } else if (alwaysMATLABRestart && !hasMatlabJustStarted()) {
                // Shutdown MATLAB if explicitly asked to
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "MATLAB shutdown required because restartWorker is true.");
                needToShutDownMatlab = true;
            } else if (!commandLine.equals(fCurrentCommandLine)) {
                // If the command line has been changed then we need to shut down MATLAB.
                PackageInfo.LOGGER.log(DistcompLevel.TWO,
                    "MATLAB shutdown required because the command line has changed.");
                needToShutDownMatlab = true;
            } else {
                needToShutDownMatlab = false;
            }
        }
        return needToShutDownMatlab;
    }

    /**
     * Add a listener that will be informed when evaluating tasks become possible on this worker.
     *
     * @param listener non-null listener object
     */
    @Override
    public void addCanEvaluateTaskChangedListener(CanEvaluateTaskChangedListener listener) {
        fCanEvaluateTask.addCanEvaluateTaskChangedListener(listener);
    }

    /**
     * Remove a listener that was informed when evaluating tasks become possible on this worker.
     *
     * @param listener previously added listener instance.
     */
    @Override
    public void removeCanEvaluateTaskChangedListener(CanEvaluateTaskChangedListener listener) {
        fCanEvaluateTask.removeCanEvaluateTaskChangedListener(listener);
    }

    /**
     * Callback to the asynchronous feval to find out when it has completed
     * and if it was successful or not.
     */
    private class TaskFevalCompleteCallback implements FevalCompleteCallback {

        private static final String LOGID = "TaskFevalCompleteCallback: ";

        @Override
        public void complete(boolean success, Exception exception) {
            try {
                if (success) {
                    fevalCompletedNormally();
                } else {
                    if (isMATLABStillRunning()) {
                        fevalCompletedErrorAndMATLABStillRunning(exception);
                    } else {
                        fevalCompletedErrorAndMATLABEnded();
                    }
                }
            } finally {
                // The task slot is released whatever the outcome, after any error has been handled.
                fCanEvaluateTask.finishTaskFeval();
            }
        }

        private boolean isMATLABStillRunning() {
            // The error may have been caused by MATLAB exiting, so give the
            // process a short time to shut down before checking whether it
            // is still running.
            try {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, LOGID
                    + "Waiting to see if this exception was caused by MATLAB exiting.");
                // This waits up to MATLAB_EXIT_TIMEOUT_SECS, 5 seconds, for the process to exit
                // before deciding whether the error came from MATLAB ending.
                fMatlabShepherd.waitForProcessToShutdown(MATLAB_EXIT_TIMEOUT_SECS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller still sees it. The running check
                // below still happens.
                Thread.currentThread().interrupt();
            }
            return isMatlabRunning();
        }

        private void fevalCompletedNormally() {
            // The feval has completed normally.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOGID + "Feval of distcomp_evaluate_task"
                + " has completed successfully.");
        }

        private void fevalCompletedErrorAndMATLABStillRunning(Exception exception) {
            // The feval threw an exception or reported an error.
            if (exception == null) {
                // The feval reported an error. We need to tell the job manager
                // about the error.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, LOGID + "Feval of distcomp_evaluate_task"
                    + " errored.");

                handleError(MatlabTaskEvaluatorErrorCode.TASK_FEVAL_ERROR, getWorkerHostName(),
                    getMatlabOutputFile());
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, LOGID + "MATLAB is still running.");

                // Report this exception back to the job manager.
                handleError(MatlabTaskEvaluatorErrorCode.TASK_FEVAL_EXCEPTION,
                    exception.getLocalizedMessage());
            }
        }

        /**
         * Nothing is reported here. processEnded reports the exit, and handleError ensures it is
         * reported only once.
         */
        private void fevalCompletedErrorAndMATLABEnded() {
            // The ProcessEndedListener will handle this.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOGID + "Feval of distcomp_evaluate_task"
                + " errored because MATLAB exited.");
        }

    }

    @Override
    public void processEnded(int exitValue) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "MATLAB ended with exit value: " + exitValue);

        // A scheduled shutdown is cancelled only when no shutdown is under way, so an exit in the
        // middle of a shutdown is left to the initiator.
        if (!fMatlabShutdownInitiator.isShutdownInProgress()) {
            fMatlabShutdownInitiator.cancelScheduledShutdown();
        }

        // Make sure we close the stream that stores all MATLAB
        // output.
        try {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Closing MATLAB output stream.");
            if (fMatlabOutputStream != null) {
                fMatlabOutputStream.close();
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "MATLAB output stream closed.");
            }
        } catch (IOException e) {
            PackageInfo.LOGGER.fine("Failed to close the MATLAB output file stream.");
        }

        // Copy any crash dump files to the worker log directory.
        File logDir = new File(fWorkerConfig.getLogDirectory());
        // Crash dump files mean MATLAB crashed. Without them, the exit is reported with its exit
        // value.
        Set<File> crashFiles = fMatlabDirectories.copyCrashDumpFilesTo(logDir);
        if (!crashFiles.isEmpty()) {

            String shortMessage = "Copied " + crashFiles.size() + " 'matlab_crash_dump' file(s) to " + logDir + "\n"
                + "These files indicate that MATLAB exited during task evaluation due to a SEGV.";
            PackageInfo.LOGGER.severe(shortMessage);
            handleError(MatlabTaskEvaluatorErrorCode.MATLAB_CRASHED_DURING_TASK, getWorkerHostName(),
                crashFiles.toString());
        } else {
            handleError(MatlabTaskEvaluatorErrorCode.MATLAB_EXITED_DURING_TASK, exitValue);
        }
    }

    private void handleError(final MatlabTaskEvaluatorErrorCode errorCode, final Object... errorMessageArgs) {
        // getAndSet(false) lets only one caller through per enableErrorHandling call. processEnded
        // and the feval callback can both report the same failure, and only the first sends
        // notifyTaskErrored. After taskFinished or cancelTask, nothing is reported.
        if (disableErrorHandling()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Calling notifyTaskErrored with error code: " + errorCode
                + ", " + Arrays.deepToString(errorMessageArgs));

            try {
                final String errorMessage = errorCode.formatMessage(errorMessageArgs);
                fWorker.notifyTaskErrored(fCanEvaluateTask.getCurrentJobAndTask(), errorMessage);
            } catch (RemoteException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to call notifyTaskErrored", e);
                // A failure to reach the worker propagates as an unchecked exception. Error
                // handling has already been disabled by this point.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void taskFinished() {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "MatlabTaskEvaluator:taskFinished");

        // We've done all we actually wanted to do, so we now disable any error
        // handling.
        disableErrorHandling();

        // At this point, we are no longer involved with any tasks, so we
        // can set the current job and task to empty again.
        fCanEvaluateTask.setCurrentJobAndTask(new JobAndTaskIdentifier());

        // Schedule MATLAB to be shutdown after the idle kill timeout - if the worker receives a task
        // before this timeout expires, this shutdown call will be cancelled.
        fMatlabShutdownInitiator.scheduleMatlabShutdown(fWorkerConfig.getIdleKillTimeoutInSeconds());
    }

    @Override
    public void cancelTask() {
        // We've been asked to kill this task, so kill MATLAB.

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Shutting down MATLAB because the task has been cancelled.");

        // We've done all we actually wanted to do, so we now disable any
        // error handling.
        disableErrorHandling();

        try {
            // A failed shutdown is only logged, and the finally block always clears the current
            // task.
            fMatlabShutdownInitiator.shutdownMatlabNow();
        } catch (RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Shutting down MATLAB failed.", e);
        } finally {
            // At this point, we are no longer involved with any tasks, so we
            // can set the current job and task to empty again.
            fCanEvaluateTask.setCurrentJobAndTask(new JobAndTaskIdentifier());
        }
    }

    /**
     * @return whether the underlying MATLAB is considered to be able to accept another task.
     */
    @Override
    public boolean canEvaluateTask() {
        return fCanEvaluateTask.canEvaluateTask();
    }

    /**
     * Start-up a MATLAB process as the MDCE user.
     * 
     * @throws MatlabFailedToStartException
     */
    @Override
    public void startMatlab(String matlabArgs) throws MatlabFailedToStartException {
        UserCredentials credentials = MDCE_USER_CREDENTIALS;

        try {
            CommandLine commandLine = makeCommandLine(credentials, matlabArgs);
            startNewMatlab(credentials, commandLine);
        } catch (IOException e) {
            throw new MatlabFailedToStartException(new mjs.MATLABFailedToStart(), getMatlabOutputFile(), e);
        } catch (InvalidUserOrPasswordException e) {
            PackageInfo.LOGGER.log(Level.WARNING, "Invalid User or Password ", e);
            throw new MatlabFailedToStartException(new mjs.InvalidCredentials(), null, e);
        }
    }

    /**
     * @return Whether there is a MATLAB process that is currently running.
     */
    @Override
    public boolean hasRunningMatlab() {
        return isMatlabRunning();
    }

    /**
     * Shuts down the MATLAB and removes any created directories, streams and
     * internal connections.
     */
    @Override
    public void dispose() {
        // Close down MATLAB if it is running
        fMatlabShutdownInitiator.shutdownMatlabNow();
        // shutdownNow interrupts a catcher that is still running.
        fErrorCatcherExecutor.shutdownNow();

        // Make sure we close the stream that stores all MATLAB output.
        try {
            fMatlabOutputStream.close();
        } catch (IOException e) {
            // Ignored while disposing.
        }

        // Make sure we delete any directories that we created
        try {
            fMatlabDirectories.deleteDirectories();
        } catch (IOException e) {
            // Ignored while disposing.
        }
    }

    /**
     * Start MATLAB if it is not currently running.
     */
    private void ensureMatlabIsRunning(UserCredentials userCredentials, CommandLine commandLine)
        throws MatlabFailedToStartException, InvalidUserOrPasswordException, MatlabLicenseErrorException {
        try {
            // start MATLAB - startNewMatlab holds the start lock to ensure we only start
            // MATLAB once.
            startNewMatlab(userCredentials, commandLine);
        } catch (IOException e) {
            String outputLog = getMatlabOutputFile();
            throw new MatlabFailedToStartException(new mjs.IOExceptionAtMATLABStart(), outputLog, e);
        }

        // wait for MATLAB to start up, even if it was started by someone else.
        waitForProcessToStart(fWorkerConfig.getMatlabStartupTimeoutMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * Used to wait for the process to start.
     * 
     * @param timeout
     *            Amount of time to wait.
     * @param unit
     *            Units used to interpret the timeout.
     * @throws MatlabFailedToStartException
     * @throws MatlabLicenseErrorException
     */
    private void waitForProcessToStart(long timeout, TimeUnit unit) throws MatlabFailedToStartException,
        MatlabLicenseErrorException {
        try {
            fMatlabShepherd.waitForProcessToStopStarting(timeout, unit);
            // If we don't have a running MATLAB then the process must have exited at startup.
            // In this case we have to report a problem back to the job manager.
            if (!isMatlabRunning()) {
                // fCaughtError holds whatever the license error catcher collected for the latest
                // start. An empty string means no license error block was found.
                final String capturedError = fCaughtError.get();

                // Check if the error matches a known license error
                // If yes throw a distinct exception type to allow for special handling
                // If no, simply throw a generic MatlabFailedToStartException
                if (!capturedError.isEmpty()) {
                    throw new MatlabLicenseErrorException(capturedError);
                }
                throw new MatlabFailedToStartException(new mjs.MATLABExitAtStartup(), getMatlabOutputFile(), null);
            }
        } catch (ProcessTimeoutException e) {
            // Unable to start MATLAB because it has taken too long to "start up".
            throw new MatlabFailedToStartException(new mjs.StartupTimeout(), getMatlabOutputFile(),
                e);
        } catch (InterruptedException e) {
            throw new MatlabFailedToStartException(new mjs.WorkerInterrupted(), getMatlabOutputFile(),
                e);
        }
    }

    /**
     * Starts a new MATLAB if none is running.
     */
    private void startNewMatlab(UserCredentials userCredentials, CommandLine commandLine) throws IOException,
        InvalidUserOrPasswordException {
        assert userCredentials != null : "Credentials can not be null";
        fMatlabStartLock.lock();
        try {
            // A start happens only from SHUTDOWN. In any other state another caller has already
            // started this MATLAB, and the given command line is ignored.
            if (isMatlabShutdown()) {
                final UserIdentity processIdentity = getProcessIdentity(userCredentials.getUserIdentity());
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Starting MATLAB as " + processIdentity
                    + " to execute tasks for " + userCredentials.getUserIdentity());
                fMatlabOutputStream = startNewOutputStream();
                // stderr is merged into stdout so that a license error banner reaches the catcher
                // whichever stream MATLAB prints it on.
                commandLine.redirectErrorStream(true);
                commandLine.redirectOutput(fMatlabOutputStream);

                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to write time stamp to matlab output file");
                // The banner is written before the process starts, so it comes before that
                // session's output. It also passes through the catcher pipe.
                writeTimeStampToMatlabOutputFile();

                fMatlabShepherd.start(commandLine);

                // The command line and identity are recorded only after a successful start.
                // isShutdownRequired compares the next task's command line with this one.
                fCurrentCommandLine = commandLine;

                setCurrentUserIdentity(userCredentials.getUserIdentity());

                setMatlabJustStarted(true);
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Started MATLAB as " + processIdentity);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.SIX,
                    "Not starting MATLAB as another process has already started it and it is " + fMatlabShepherd.getState());
            }
        } finally {
            fMatlabStartLock.unlock();
        }
    }
    
    private OutputStream startNewOutputStream() throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Starting new MATLAB output stream");
        final PipedOutputStream matlabErrorCatcherOutputStream = new PipedOutputStream();
        // A piped stream must be read on a different thread from the writer. When its buffer
        // fills, writes through the tee block until the catcher on fErrorCatcherExecutor reads, so
        // the catcher has to keep draining.
        final PipedInputStream matlabErrorCatcherInputStream = new PipedInputStream(
            matlabErrorCatcherOutputStream);
        // Pipe the MATLAB output to the error catcher so we can scan through it for "known" errors.
        MatlabLicenseErrorCatcher matlabErrorCatcher = new MatlabLicenseErrorCatcher(
            matlabErrorCatcherInputStream, START_PATTERN, END_PATTERN);
        
        // The executor has a single thread, so a catcher still reading the previous MATLAB's pipe
        // would hold the new catcher in the queue. The earlier future is therefore cancelled
        // before the new one is submitted.
        if (fCaughtError != null) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Cancelling previous caught error future");
            fCaughtError.cancel(true);
        }
        
        fCaughtError = new ErrorCatcherFuture(fErrorCatcherExecutor.submit(matlabErrorCatcher));

        // Pipe MATLAB output to the output file also.
        final OutputStream matlabFileOutputStream = new BufferedOutputStream(new FileOutputStream(getMatlabOutputFile(),
                                                                                                  true));
        // Every MATLAB byte goes to both the catcher pipe and the output file. Closing the tee
        // closes both, which gives the catcher end-of-stream.
        return new TeeOutputStream(matlabErrorCatcherOutputStream, matlabFileOutputStream);
    }

    /**
     * Determines the user identity that MATLAB will execute as, based on the
     * security level and the given user identity.
     * 
     * @param userIdentity
     * @return UserIdentity
     */
    private UserIdentity getProcessIdentity(final UserIdentity userIdentity) {
        if (isRunAsUser()) {
            // When running as the user, MATLAB runs as the task's user. Otherwise it always runs
            // as the MDCE user.
            return userIdentity;
        } else {
            return MDCE_USER_IDENTITY;
        }
    }

    private UserIdentity getCurrentProcessIdentity() {
        return getProcessIdentity(fCurrentUserIdentity);
    }

    private void writeTimeStampToMatlabOutputFile() throws IOException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        String timeStamp = String.format("    Starting new MATLAB at %s    ", dateFormatter.format(new Date()));

        // The dash lines are exactly as long as the timestamp line, so the banner lines up.
        char[] dashes = new char[timeStamp.length()];
        Arrays.fill(dashes, '-');

        // The writer is flushed but never closed, because closing it would close
        // fMatlabOutputStream before MATLAB writes to it.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fMatlabOutputStream, Charset.defaultCharset()));

        writer.newLine();
        writer.write(dashes);
        writer.newLine();
        writer.write(timeStamp);
        writer.newLine();
        writer.write(dashes);
        writer.newLine();
        
        writer.flush();
    }

    /**
     * Helper method to create the command line to use if we have to launch
     * MATLAB. It is not guaranteed that the command line will be used to launch
     * a new process as MATLAB may already be running.
     * 
     * @return CommandLine object to use to launch MATLAB
     */
    private CommandLine makeCommandLine(UserCredentials userCredentials, String matlabArgs) {
        final String ipcAddressToUse = getIpcAddressForUserIdentity(userCredentials.getUserIdentity());
        // The decorators wrap in this order: IPC address innermost, then run-as-user when a
        // password is present, then web licensing outermost.
        final CommandLineBuilder ipcAwareCommandLineBuilder = new NativeIpcCommandLineDecorator(fCommandLineBuilder,
            ipcAddressToUse);
        final CommandLineBuilder transientCrendentialCommandLineBuilder;
        if (userCredentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
            final PlainCredentials userNameAndPassword = (PlainCredentials) userCredentials
                .getCredentialsForRole(CredentialRole.PASSWORD);
            transientCrendentialCommandLineBuilder = new MatlabRunAsUserCommandLineDecorator(ipcAwareCommandLineBuilder,
                fWorkerConfig, userNameAndPassword);
        } else {
            transientCrendentialCommandLineBuilder = ipcAwareCommandLineBuilder;
        }

        final CommandLineBuilder finalBuilder;
        if (userCredentials.hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO)) {
            final WebLicenseCredentials webLicenseCredentials = (WebLicenseCredentials) userCredentials
                .getCredentialsForRole(CredentialRole.WEB_LICENSE_INFO);

            finalBuilder = new WebLicensingCommandLineDecorator(transientCrendentialCommandLineBuilder,
                webLicenseCredentials);
        } else {
            finalBuilder = transientCrendentialCommandLineBuilder;
        }

        CommandLine cl = finalBuilder.getCommandLine(matlabArgs);
        filterCommandLineEnvironment(cl);

        return cl;
    }

    private void filterCommandLineEnvironment(CommandLine cl) {
        // Clear the MATLABPATH in the environment of the MATLAB process.
        cl.environment().put(MATLABPATH_ENVIRONMENT_VARIABLE, "");
    }

    /**
     * Starts up the log redirection service, which is responsible for scooping up logging information from MATLAB
     * and adding it to the worker logging.
     * 
     * @param handler handler api for logging
     * @return The TCP port number that the socket server is listening on.
     */
    private int startMatlabLogRedirection(Handler handler) throws IOException, InterruptedException {
        return SocketLogRecordReceiver.startSocketLogRecordReceiver(handler);
    }

    /**
     * Enable MATLAB so it is able to report fatal errors.
     */
    private void enableErrorHandling() {
        fHandleErrors.set(true);
    }

    /**
     * Don't allow MATLAB to report fatal errors.
     * 
     * @return true if we have just been able to disable error handling.
     */
    private boolean disableErrorHandling() {
        return fHandleErrors.getAndSet(false);
    }

    /**
     * @return File where all MATLAB output is stored.
     */
    private String getMatlabOutputFile() {
        return fWorkerConfig.getMatlabOutputFile();
    }

    /**
     * @return File where all MATLAB log info is saved.
     */
    private String getMatlabLogFile() {
        return fWorkerConfig.getMatlabLogFile();
    }

    /**
     * @return Whether MATLAB is shutdown.
     */
    private boolean isMatlabShutdown() {
        return fMatlabShepherd.getState() == ProcessShepherd.State.SHUTDOWN;
    }

    /**
     * @return Whether MATLAB is running.
     */
    private boolean isMatlabRunning() {
        return fMatlabShepherd.getState() == ProcessShepherd.State.RUNNING;
    }
    
    /**
     * @return Whether the MATLAB will run as the task's user.
     */
    private boolean isRunAsUser() {
        return SecurityModuleProvider.isRunAsUser(fWorkerConfig.getSecurityLevel());
    }

    /**
     * Gets the user identity that MATLAB was last started for.
     * 
     * @return the current user identity
     */
    private UserIdentity getCurrentUserIdentity() {
        return fCurrentUserIdentity;
    }

    /**
     * @param userIdentity
     *          the user identity that MATLAB was last started for
     */
    private void setCurrentUserIdentity(UserIdentity userIdentity) {
        fCurrentUserIdentity = userIdentity;
    }

    /**
     * @return if MATLAB has just launched a new instance
     */
    private boolean hasMatlabJustStarted() {
        return fMatlabJustStarted.get();
    }

    /**
     * Sets if MATLAB has just launched a new instance.
     * 
     * @param justStarted
     *            true if the MATLAB has just launched a new instance.
     */
    private void setMatlabJustStarted(boolean justStarted) {
        fMatlabJustStarted.set(justStarted);
    }

    /**
     * Returns the IPC address for the given user identity.
     * 
     * @param userIdentity
     * @return the IPC address used to communicate with MATLAB.
     */
    private String getIpcAddressForUserIdentity(final UserIdentity userIdentity) {
        final UserIdentity processIdentity = getProcessIdentity(userIdentity);

        // The reference check works because getProcessIdentity returns the MDCE_USER_IDENTITY
        // constant itself. MDCE-user processes use the bare base address, and any other user gets
        // a suffix of ".<simple username>".
        if (processIdentity == MDCE_USER_IDENTITY) {
            return fBaseIpcAddress;
        } else {
            return fBaseIpcAddress + "." + processIdentity.getSimpleUsername();
        }
    }
    
    String getIpcAddressForCurrentUserIdentity() {
        return getIpcAddressForUserIdentity(getCurrentUserIdentity());
    }

    /**
     * Gets the host name of the worker.
     * 
     * @return The host name for this worker on the network.
     */
    private String getWorkerHostName() {
        try {
            return fWorker.getHostName();
        } catch (RemoteException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to call fWorker.getHostName()", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Attempts to set a file to be readable and writable by all users.
     * On Windows, write access is granted to "Authenticated Users".
     * 
     * @param file The file to change.
     * @throws IOException This is thrown if the method fails to set a file to be readable and writable.
     */
    private static void setWorldReadableAndWritable(final File file) throws IOException {

        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Attempting to give everyone Read and Write access to " + file);
        if (PlatformInfo.isWindows()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting dos permissions.");
            // The attribute is read back because setting it is not taken as proof that read-only
            // was cleared.
            Path path = Files.setAttribute(file.toPath(), "dos:readonly", false);
            final DosFileAttributes attributes = Files.readAttributes(path, DosFileAttributes.class);
            if (attributes.isReadOnly()) {
                throw new IOException("Failed to make " + file + " world writable.");
            }
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Setting Windows ACL permissions.");

            // On Windows, write access is granted to "Authenticated Users" through an ACL entry.
            ACLPermissionSetter.setWritable(path, "Authenticated Users");
        } else {
            // non-windows operating systems
            if (!file.setWritable(true, false)) {
                throw new FileNotReadWriteEnabledException(new mjs.NotWorldWritable(file.toString()));
            }
            if (!file.setReadable(true, false)) {
                throw new FileNotReadWriteEnabledException(new mjs.NotWorldReadable(file.toString()));
            }
        }
    }

    private static final class FileNotReadWriteEnabledException extends IOException implements I18nMatlabIdentifiedException {

        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;

        private FileNotReadWriteEnabledException(BaseMsgID messageID) {
            super();
            fMessageID = messageID;
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            // The ID has the form "catalogId:messageId".
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
        }

    }

    /**
     * Method used to delete a directory. This method will handle the case in
     * which the file does not exist or is not a directory by only logging it.
     * 
     * @param fileToDelete
     *            The file which should be deleted.
     * @throws TaskExecutionException
     */
    private static void deleteDirectoryBeforeTaskExecution(final File fileToDelete) throws TaskExecutionException {
        try {
            // A missing path, or one that is not a directory, is only logged. Only a failed delete
            // raises TaskExecutionException.
            if (fileToDelete.exists() && fileToDelete.isDirectory()) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Deleting: " + fileToDelete);
                FileUtils.deleteDirectory(fileToDelete);
            } else {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Cannot delete: '" + fileToDelete
                    + "'. It does not exist, or is not a directory.");
            }
        } catch (IOException e) {
            throw new TaskExecutionException(new mjs.FailedToDeleteDirectory(fileToDelete.toString()), e);
        }
    }

}
