package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedUserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.logging.SocketLogRecordReceiver;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.toolbox.distcomp.util.NullOutputStream;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;
import com.mathworks.toolbox.distcomp.worker.InvalidCredentialsException;
import com.mathworks.toolbox.distcomp.worker.MatlabFailedToStartException;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.distcomp.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.worker.TaskExecutionException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerImpl;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.worker.matlab.errors.ErrorCatcherFuture;
import com.mathworks.toolbox.distcomp.worker.matlab.errors.MatlabLicenseErrorCatcher;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.text.DateFormat;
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
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;

/**
 * MatlabTaskEvaluator executes tasks in a dedicated MATLAB session by
 * fevalling distcomp_evaluate_task. Tasks are not evaluated in parallel;
 * only a single task may be evaluated at a time.
 */
public class MatlabTaskEvaluator implements TaskEvaluator, ProcessEndedListener {
    /**
     * This is the number of seconds the feval callback waits for a possible MATLAB exit before
     * judging whether MATLAB is still running.
     */
    private static final int MATLAB_EXIT_TIMEOUT_SECS = 5;

    /**
     * The start and end markers delimit a license manager error in MATLAB output. Each accepts any
     * run of '=' characters.
     */
    private static final Pattern START_PATTERN =
        Pattern.compile("=+BEGIN LICENSE MANAGER ERROR=+");
    private static final Pattern END_PATTERN =
        Pattern.compile("=+END LICENSE MANAGER ERROR=+");

    private final ProcessShepherd fMatlabShepherd;
    private final FevalProvider fFevalProvider;
    private final Worker fWorker;
    private final PersistentWorkerConfiguration fWorkerConfig;
    /**
     * The random UUID keeps this evaluator's IPC addresses distinct from those of any other
     * evaluator.
     */
    private final String fBaseIpcAddress = "MathWorks." + UUID.randomUUID().toString();
    private AtomicBoolean fMatlabJustStarted = new AtomicBoolean(false);
    private final CanEvaluateTask fCanEvaluateTask = new CanEvaluateTask();
    private AtomicBoolean fHandleErrors = new AtomicBoolean(false);
    private int fMatlabLogPort = -1;
    private OutputStream fMatlabOutputStream = null;
    /**
     * This is a sentinel compared by reference in getIpcAddressForUserIdentity. It must stay a
     * single shared instance.
     */
    private static final UserIdentity MDCE_USER_IDENTITY = new UserIdentity("the MDCE user");
    private static final UserCredentials MDCE_USER_CREDENTIALS =
        new UserCredentials(MDCE_USER_IDENTITY);
    private UserIdentity fCurrentUserIdentity = MDCE_USER_IDENTITY;
    private MatlabPrefAndLogDirectories fMatlabPrefAndLogDirectories;
    private final Certificate fCertificate;
    private MatlabShutdownInitiator fMatlabShutdownInitiator = null;
    private CommandLine fCurrentCommandLine = null;
    private Lock fMatlabStartLock = new ReentrantLock();
    private CommandLineBuilder fCommandLineBuilder = null;
    private ExecutorService fErrorCatcherExecutor;
    private ErrorCatcherFuture fCaughtError = null;
    
    /**
     * TaskEvaluator without a Worker.
     * @param matlabProc Shepherd to start and stop MATLAB and provide status
     * @param fevalProvider FevalProvider to feval functions to MATLAB
     * @param workerConfig the worker configuration
     * @throws java.io.IOException
     */
    public MatlabTaskEvaluator(ProcessShepherd matlabProc,
                               FevalProvider fevalProvider,
                               PersistentWorkerConfiguration workerConfig)
                               throws IOException, MatlabFailedToStartException {
        this (matlabProc, fevalProvider, null, workerConfig);
    }
    
    /**
     * TaskEvaluator using the given shepherd and feval provider.
     * @param matlabProc Shepherd to start and stop MATLAB and provide status
     * @param fevalProvider FevalProvider to feval functions to MATLAB
     * @param worker the worker to notify of task errors
     * @param workerConfig the worker configuration
     * @throws java.io.IOException
     */
    public MatlabTaskEvaluator(ProcessShepherd matlabProc,
                               FevalProvider fevalProvider,
                               Worker worker,
                               PersistentWorkerConfiguration workerConfig)
                               throws IOException, MatlabFailedToStartException {
        fMatlabShepherd = matlabProc;
        fFevalProvider = fevalProvider;
        fWorker = worker;
        fWorkerConfig = workerConfig;
        // A NullOutputStream lets close and writes work before the first MATLAB start.
        fMatlabOutputStream = new NullOutputStream();
        // The single thread runs one license error catcher at a time.
        fErrorCatcherExecutor = Executors.newSingleThreadExecutor();
        final File taskRoot = fWorkerConfig.getTaskRootDirectory();
        fMatlabPrefAndLogDirectories = new MatlabPrefAndLogDirectories(taskRoot);
        // No shared secret certificate is used here.
        fCertificate = null;
        // fMatlabLogPort is still -1 here because no log redirection was started.
        fCommandLineBuilder =
            new MatlabCommandLineBuilder(fWorkerConfig, fMatlabPrefAndLogDirectories,
                                         fMatlabLogPort, fCertificate);
        // Without MATLAB on demand, the session is shut down only when asked, with no idle
        // shutdown.
        if (!fWorkerConfig.getUseMatlabOnDemand()) {
            fMatlabShutdownInitiator = new ImmediateShutdownInitiator(fMatlabShepherd);
        } else {
            fMatlabShutdownInitiator = new ScheduledShutdownInitiator(fMatlabShepherd);
        }
    }
    
    public MatlabTaskEvaluator(WorkerImpl worker,
                               PersistentWorkerConfiguration workerConfig)
                               throws MatlabFailedToStartException,
                                      WorkerLicenseErrorException,
                                      IOException,
                                      InvalidUserOrPasswordException, 
                                      InterruptedException {
        NativeIpcPinger ipcPinger = new NativeIpcPinger(this);
        fMatlabShepherd = new ProcessShepherdImpl(ipcPinger, this);
        fFevalProvider = new NativeIpcFevalProvider(this);
        fWorker = worker;
        fWorkerConfig = workerConfig;
        // Log redirection must start before the command line builder is created, since the builder
        // receives the port.
        fMatlabLogPort = startMatlabLogRedirection(fWorkerConfig.getMatlabHandler());
        fErrorCatcherExecutor = Executors.newSingleThreadExecutor();
        final File taskRoot = fWorkerConfig.getTaskRootDirectory();
        fMatlabPrefAndLogDirectories = new MatlabPrefAndLogDirectories(taskRoot);
        // The directories must exist before their permissions are changed. setWritable and
        // setReadable return false for a missing file, which raises IOException.
        fMatlabPrefAndLogDirectories.makeDirectories();
        // If this Worker is running with 'run_as_user' security, we want
        // to set world-readable/writable permissions on the region of the MDCE
        // directory structure related to a run_as_user job.
        if (isRunAsUser()) {
            setDirectoryPermissionsForRunAsUser();
        }
        // The certificate must be set before it is passed to the command line builder below.
        fCertificate = worker.getSharedSecretCertificate();
        fCommandLineBuilder =
            new MatlabCommandLineBuilder(fWorkerConfig, fMatlabPrefAndLogDirectories,
                                         fMatlabLogPort, fCertificate);
        if (fWorkerConfig.getUseMatlabOnDemand()) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                   "Worker MATLAB will shut down when idle");
            fMatlabShutdownInitiator = new ScheduledShutdownInitiator(fMatlabShepherd);
        } else if (fWorkerConfig.requireWebLicensing()) {
            // With web licensing, MATLAB is started once a task supplies the
            // web license credentials, as they determine the command line.
            fMatlabShutdownInitiator = new ImmediateShutdownInitiator(fMatlabShepherd);
        } else {
            // Otherwise start MATLAB now as the MDCE user.
            UserCredentials userCredentials = MDCE_USER_CREDENTIALS;
            final CommandLine commandLine = makeCommandLine(userCredentials);
            // The shutdown initiator must exist before MATLAB can end
            fMatlabShutdownInitiator = new ImmediateShutdownInitiator(fMatlabShepherd);
            try {
                ensureMatlabIsRunning(userCredentials, commandLine);
            } catch (MatlabLicenseErrorException e) {
                // A license error during this start is raised to the caller instead of being left
                // for the first task.
                throw new WorkerLicenseErrorException("MATLAB failed to start due to a license error", e);
            }
        }
    }

    /**
     * Evaluate a task using MATLAB's feval function.
     *
     * @param restartRequested whether the scheduler has asked for a
     *                         MATLAB session to be fresh when executing
     *                         this task.
     * @param restartWorker whether MATLAB must be restarted before the task
     * @param taskJobAndTaskId the job and task identifier of the task to evaluate
     * @throws TaskExecutionException if the task cannot be executed.
     */
    @Override
    public void evaluateTask(final JobManagerProxy jobManagerProxy,
                             final WorkerProxy workerProxy,
                             final JobAndTaskIdentifier taskJobAndTaskId,
                             final int uncaughtExceptionTime,
                             final boolean restartRequested,
                             final boolean restartWorker,
                             final int pathCacheSize,
                             final UserCredentials userCredentials)
                             throws TaskExecutionException {
        assert fFevalProvider != null : "FevalProvider should not be null";
        assert fMatlabShepherd != null : "ProcessShepherd should not be null";
        assert userCredentials.hasCredentialsForRole(CredentialRole.AUTH_TOKEN);
        assert fMatlabShutdownInitiator != null : "ShutdownInitiator should not be null";
        if (!canEvaluateTask()) {
            throw new TaskExecutionException("TaskEvaluator is already evaluating a task.");
        }
        // This is called to get rid of any previously scheduled MATLAB shutdown
        fMatlabShutdownInitiator.cancelScheduledShutdown();
        // Signify we are in the process of evaluating a task, for anyone that
        // might be interested -- primarily the Worker
        fCanEvaluateTask.setCurrentJobAndTask(taskJobAndTaskId);
        
        //
        // Let's kick off the process to start up MATLAB here, so that any exceptions
        // involved with starting up MATLAB can be reported by the the Worker
        //
        fMatlabStartLock.lock();
        // startNewMatlab takes this same lock again on this thread, so the lock must allow
        // re-entry.
        try {
            prepareForTaskEvaluation(restartWorker, userCredentials);
        } finally {
            fMatlabStartLock.unlock();
        }
        // Error handling is enabled only after startup. If MATLAB exits while starting,
        // processEnded reports nothing, and the failure reaches the Worker through the exception
        // thrown above.
        enableErrorHandling();
        // The flag is read and cleared once per task. Only the first task in a new session sees it
        // set. For that task, isShutdownRequired ignores restartWorker, because a fresh session
        // already satisfies it.
        final boolean matlabJustStarted = hasMatlabJustStarted();
        setMatlabJustStarted(false);
        final boolean restartTask = restartRequested || matlabJustStarted;
        // Perform FEVAL operation
        final EncryptedUserCredentials encryptedCredentials;
        try {
            encryptedCredentials = userCredentials.prepare(false, null, null);
        } catch (final CredentialCreationException e) {
            // The failure is rethrown unchecked, not as TaskExecutionException.
            throw new IllegalStateException("Failed to prepare credentials " + "for distcomp_evaluate_task", e);
        }
        final FevalErrorHandler errorHandler = //
            new TaskCancellingFevalErrorHandler( //
                workerProxy, taskJobAndTaskId);
        // The arguments are positional, so their order must match the parameters of
        // distcomp_evaluate_task.
        final Object[] fevalArgs = new Object[] {errorHandler, jobManagerProxy, workerProxy, taskJobAndTaskId,
         uncaughtExceptionTime, restartTask, matlabJustStarted, pathCacheSize, encryptedCredentials};
        final FevalCompleteCallback callback = new TaskFevalCompleteCallback();
        // The feval is marked as started before asyncfeval. The callback's finishTaskFeval
        // therefore can never run ahead of it.
        fCanEvaluateTask.startTaskFeval();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Calling distcomp_evaluate_task");
        fFevalProvider.asyncfeval("distcomp_evaluate_task", fevalArgs, callback);
    }

    /*
     * Perform the work needed to make a MATLAB ready to start evaluating a new
     * task. This includes shutting down the MATLAB for a variety of reasons,
     * cleaning up directories, and then starting up a MATLAB session.
     */
    private void prepareForTaskEvaluation(final boolean restartWorker,
                                          final UserCredentials userCredentials)
                                          throws TaskExecutionException {
        // The command line is built before the shutdown check, because a change from
        // fCurrentCommandLine is one reason to restart.
        final CommandLine commandLine = makeCommandLine(userCredentials);
        final UserIdentity userIdentity = userCredentials.getUserIdentity();
        // Check if we need to shut down the currently running MATLAB session.
        if (isShutdownRequired(restartWorker, userIdentity, commandLine)) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Restarting MATLAB before task feval");
            fMatlabShutdownInitiator.shutdownMatlabNow();
            // This runs only when a shutdown was required, and it can run even if the process
            // identity stays the MDCE user.
            if (!userIdentity.equals(getCurrentUserIdentity())) {
                // The user has changed, so clear the Worker, File Dependency
                // and preference directories left by the previous user.
                deleteDirectoryBeforeTaskExecution(fWorkerConfig.getWorkerDir());
                deleteDirectoryBeforeTaskExecution(fWorkerConfig.getFileDependencyDir());
                try {
                    fMatlabPrefAndLogDirectories.cleanPrefDirectory();
                } catch (IOException e) {
                    throw new TaskExecutionException("Failed to clean MATLAB_PREFDIR directory", e);
                }
            }
        }
        try {
            // The log directory is cleaned before every task, whether or not MATLAB was restarted.
            fMatlabPrefAndLogDirectories.cleanLogDirectory();
        } catch (IOException e) {
            throw new TaskExecutionException("Failed to clean MATLAB_LOG_DIR directory", e);
        }
        // Start up MATLAB so that it will be ready to execute task
        try {
            ensureMatlabIsRunning(userCredentials, commandLine);
        } catch (MatlabFailedToStartException e) {
            // A failed start is shut down so the shepherd returns to SHUTDOWN. Without that,
            // startNewMatlab would refuse to start a new MATLAB for the next task.
            fMatlabShutdownInitiator.shutdownMatlabNow();
            throw new TaskExecutionException(e);
        } catch (InvalidUserOrPasswordException e) {
            fMatlabShutdownInitiator.shutdownMatlabNow();
            String userName = userCredentials.getUserIdentity().getSimpleUsername();
            throw new InvalidCredentialsException(
                "Failed to evaluate task as " + userName + " because: " + e.getMessage() + "\n\n"
                    + "The user name or password you entered does not match the system credentials\n"
                    + "on the cluster machines. To correct this, you can update the Username property\n"
                    + "of the job manager, or use changePassword to change the password to the correct\n"
                    + "system password. For information on this method, type help parallel.cluster.MJS/changePassword");
        } catch (MatlabLicenseErrorException ex) {
            fMatlabShutdownInitiator.shutdownMatlabNow();
            throw new TaskLicenseErrorException(MatlabTaskEvaluatorErrorCode.MATLAB_LICENSE_ERROR, ex);
        }
    }

    private void setDirectoryPermissionsForRunAsUser() throws IOException {
        setWorldReadableAndWritable(fWorkerConfig.getTaskRootDirectory());
        setWorldReadableAndWritable(fMatlabPrefAndLogDirectories.getLogDirectory());
        setWorldReadableAndWritable(fMatlabPrefAndLogDirectories.getPrefDirectory());
    }

    /*
     * Test whether the running MATLAB must be shut down before evaluating
     * the next task.
     */
    private boolean isShutdownRequired(final boolean restartWorker,
                                       final UserIdentity userIdentity,
                                       final CommandLine commandLine) {
        // Only a RUNNING MATLAB is considered. In any other state there is nothing to shut down
        // here.
        if (!hasRunningMatlab()) { return false; }
        // If we need to change users, the current MATLAB session will need to
        // stop as its user identity cannot be changed
        if (!getProcessIdentity(userIdentity).equals(getCurrentProcessIdentity())) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "MATLAB shutdown required "
                + "because user changing from " + getCurrentUserIdentity() + " to "
                + userIdentity);
            return true;
        }
        // If the scheduler says to restart MATLAB, do it unless MATLAB has just started
        if (restartWorker && !hasMatlabJustStarted()) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "MATLAB shutdown required because restartWorker is true.");
            return true;
        }
        // If we need to start up MATLAB with different command line, then
        // we'll need to restart MATLAB.
        if (!commandLine.equals(fCurrentCommandLine)) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "MATLAB shutdown required because the command line has changed.");
            return true;
        }
        return false;
    }

    /**
     * Register for change notification.
     *
     * @param listener the object to be notified of changes
     */
    @Override
    public void addCanEvaluateTaskChangedListener(final CanEvaluateTaskChangedListener listener) {
        fCanEvaluateTask.addCanEvaluateTaskChangedListener(listener);
    }

    /**
     * Deregister for change notification.
     *
     * @param listener the object to be removed from the notification list
     */
    @Override
    public void removeCanEvaluateTaskChangedListener(final CanEvaluateTaskChangedListener listener) {
        fCanEvaluateTask.removeCanEvaluateTaskChangedListener(listener);
    }

    /*
     * Callback for the completion of the distcomp_evaluate_task feval.
     */
    private class TaskFevalCompleteCallback implements FevalCompleteCallback {
        private String LOGID = "TaskFevalCompleteCallback: ";

        /**
         * Callback for handling completion of <b>distcomp_evaluate_task</b>.
         *
         * @param wasSuccessful true if the feval of <b>distcomp_evaluate_task</b>
         *        evaluated is error free.
         * @param e cause of failure if fevalling <b>distcomp_evaluate_task</b>
         */
        @Override
        public void complete(boolean wasSuccessful, Exception e) {
            if (wasSuccessful) {
                fevalCompletedNormally();
            } else if (isMATLABStillRunning()) {
                fevalCompletedErrorAndMATLABStillRunning(e);
            } else {
                fevalCompletedErrorAndMATLABEnded();
            }
            // finishTaskFeval runs after whichever branch was taken, frees the evaluator for the
            // next task.
            fCanEvaluateTask.finishTaskFeval();
        }

        // Check to see if MATLAB is still running.
        private boolean isMATLABStillRunning() {
            // Wait for a bit (if MATLAB is exiting, this will give
            // processEnded time to be called).
            try {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, LOGID
                    + "Waiting to see if this exception was caused by MATLAB" + " exiting.");
                // This waits up to MATLAB_EXIT_TIMEOUT_SECS for processEnded to run if MATLAB is
                // exiting. If MATLAB did exit, processEnded reports the error and this callback
                // stays quiet. Without the wait, a dying MATLAB could still read as RUNNING and be
                // reported here as a feval error.
                fMatlabShepherd.waitForProcessToShutdown(MATLAB_EXIT_TIMEOUT_SECS, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                // Send back the interruption to the Thread
                Thread.currentThread().interrupt();
            }
            return isMatlabRunning();
        }
        
        /*
         * Feval of Task has completed successfully.
         */
        private void fevalCompletedNormally() {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOGID
                + "Feval of distcomp_evaluate_task has completed successfully.");
        }
        
        /*
         * Feval of task completed in error, but MATLAB is still running.
         */
        private void fevalCompletedErrorAndMATLABStillRunning(Exception ex) {
            if (ex == null) {
                // Feval errored without an exception
                PackageInfo.LOGGER.log(DistcompLevel.ONE, LOGID + "Feval of distcomp_evaluate_task errored.");
                // The host name and output file fill TASK_FEVAL_ERROR's message arguments in this
                // order.
                handleError(MatlabTaskEvaluatorErrorCode.TASK_FEVAL_ERROR,
                            getWorkerHostName(), getMatlabOutputFile());
            } else {
                // Feval threw an exception; report its message
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, LOGID + "MATLAB is still running.");
                handleError(MatlabTaskEvaluatorErrorCode.TASK_FEVAL_EXCEPTION,
                            ex.getLocalizedMessage());
            }
        }

        /*
         * Feval of task completed in error because MATLAB exited.
         */
        private void fevalCompletedErrorAndMATLABEnded() {
            // processEnded reports the error in this case
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, LOGID
                + "Feval of distcomp_evaluate_task errored because MATLAB exited.");
        }
    }

    /**
     * This is a callback when MATLAB ends; it records the exit information
     * and notifies the Worker of the failure if a task was being evaluated.
     *
     * @param exitValue the exit value from MATLAB process.
     */
    @Override
    public void processEnded(final int exitValue) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "MATLAB ended with exit value: " + exitValue);
        // If no shutdown was in progress, MATLAB ended on its own. A pending idle shutdown then
        // has nothing left to stop.
        if (!fMatlabShutdownInitiator.isShutdownInProgress()) {
            // MATLAB ended on its own, so cancel any shutdown we have scheduled
            fMatlabShutdownInitiator.cancelScheduledShutdown();
        }
        // Close the MATLAB output stream, which also closes the pipe read
        // by the MatlabLicenseErrorCatcher.
        try {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Closing MATLAB output stream.");
            if (fMatlabOutputStream != null) {
                // Closing the tee also closes the pipe's write end. That gives the license error
                // catcher its end of stream, so its result can be collected.
                fMatlabOutputStream.close();
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "MATLAB output stream closed.");
            }
        } catch (final IOException e) {
            // Nothing we can do about this
            PackageInfo.LOGGER.fine("Failed to close the MATLAB output file stream.");
        }
        final File destDirectory = new File(fWorkerConfig.getLogDirectory());
        // If there are crash dump files, then this is a crash, so copy the
        // matlab_crash_dump files to our log directory
        final Set<File> crashDumpFiles = fMatlabPrefAndLogDirectories.
            copyCrashDumpFilesTo(destDirectory);
        // Crash dump files are what distinguish a crash from a plain exit. Only crash dump files
        // copied by this call count.
        if (!crashDumpFiles.isEmpty()) {
            // We count this as a crash
            PackageInfo.LOGGER.severe("Copied " + crashDumpFiles.size() + " 'matlab_crash_dump' "
                + "file(s) to " + destDirectory + "\n"
                + "These files indicate that MATLAB exited during task evaluation due to a SEGV.");
            // Like every processEnded report, this goes through handleError. It therefore reports
            // nothing while idle, after taskFinished, after cancelTask or during startup.
            handleError(MatlabTaskEvaluatorErrorCode.MATLAB_CRASHED_DURING_TASK,
                        getWorkerHostName(), crashDumpFiles.toString());            
        } else {
            handleError(MatlabTaskEvaluatorErrorCode.MATLAB_EXITED_DURING_TASK, exitValue);
        }
    }

    /**
     * Notify worker that task has ended with error, and set any
     * applicable error messages on the job.
     */
    private void handleError(final MatlabTaskEvaluatorErrorCode code,
                             final Object... args) {
        // Only the first caller after error handling was enabled reports the error
        if (disableErrorHandling()) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Calling notifyTaskErrored with error code: "
                + code + ", " + Arrays.deepToString(args));
            try {
                final String message = code.formatMessage(args);
                fWorker.notifyTaskErrored(fCanEvaluateTask.getCurrentJobAndTask(), message);
            } catch (RemoteException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to call notifyTaskErrored", e);
                // A RemoteException is rethrown unchecked because callers of handleError declare
                // no checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Tell the MatlabTaskEvaluator that the current task has finished, so that
     * it can start idle shutdown timer (if configured to do so).
     */
    @Override
    public void taskFinished() {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "MatlabTaskEvaluator:taskFinished");
        // Error handling is disabled before the current task is cleared. A late processEnded then
        // reports nothing, instead of reporting against the empty identifier.
        disableErrorHandling();
        fCanEvaluateTask.setCurrentJobAndTask(new JobAndTaskIdentifier());
        fMatlabShutdownInitiator.scheduleMatlabShutdown(fWorkerConfig.getIdleKillTimeoutInSeconds());
    }

    /**
     * Cancel the task that is currently being evaluated by evaluateTask.
     *
     * @param task identifier for the task that is to be cancelled.
     */
    @Override
    public void cancelTask(final JobAndTaskIdentifier task) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Shutting down MATLAB because the task has been cancelled.");
        // Error handling is switched off before the kill so that the processEnded caused by
        // shutting MATLAB down does not report the cancelled task as errored.
        disableErrorHandling();
        fMatlabShutdownInitiator.shutdownMatlabNow();
        fCanEvaluateTask.setCurrentJobAndTask(new JobAndTaskIdentifier());
    }

    /**
     * Test if the TaskEvaluator is free to evaluateTask.
     *
     * @return true if the TaskEvaluator is free to evaluate a Task
     */
    @Override
    public boolean canEvaluateTask() {
        return fCanEvaluateTask.canEvaluateTask();
    }

    /**
     * Tell MATLAB to start without a task.
     * @throws MatlabFailedToStartException 
     */
    @Override
    public void startMatlab() throws MatlabFailedToStartException {
        // Unlike ensureMatlabIsRunning, this starts MATLAB as the MDCE user without waiting for
        // startup to finish.
        final UserCredentials userCredentials = MDCE_USER_CREDENTIALS;
        final CommandLine commandLine = makeCommandLine(userCredentials);
        try {
            startNewMatlab(userCredentials, commandLine);
        } catch (IOException e) {
            final String matlabOutputFile = getMatlabOutputFile();
            throw new MatlabFailedToStartException("MATLAB failed to start.", e, matlabOutputFile);
        } catch (InvalidUserOrPasswordException e) {
            throw new MatlabFailedToStartException(
                "MATLAB failed to start due to invalid user credentials", e);
        }
    }

    /**
     * Tell the MatlabTaskEvaluator to check if MATLAB is running.
     * @return true if the MATLAB process has been started
     */
    @Override
    public boolean hasRunningMatlab() {
        return isMatlabRunning();
    }
    
    @Override
    public void dispose() {
        fMatlabShutdownInitiator.shutdownMatlabNow();
        // shutdownNow interrupts a catcher still reading the pipe.
        fErrorCatcherExecutor.shutdownNow();
        try {
            if (fMatlabOutputStream != null) {
                fMatlabOutputStream.close();
            }
        } catch (final IOException e) {
            // just delete as much as we can
        }
        try {
            fMatlabPrefAndLogDirectories.deleteDirectories();
        } catch (IOException imuldEx) {
            // Not much we can do 
        }
    }

// /////////////////////////////////////////////////////////////////////////
//
// Below are methods to start, monitor, and shutdown MATLAB
//
// /////////////////////////////////////////////////////////////////////////
    private void ensureMatlabIsRunning(UserCredentials userCredentials,
                                       final CommandLine commandLine)
                                       throws MatlabFailedToStartException,
                                              InvalidUserOrPasswordException,
                                              MatlabLicenseErrorException {
        try {
            startNewMatlab(userCredentials, commandLine);
        } catch (final IOException e) {
            final String matlabOutputFile = getMatlabOutputFile();
            throw new MatlabFailedToStartException("IOException during MATLAB start", //
                                                   e, matlabOutputFile);
        }
        // The startup timeout is given in milliseconds.
        waitForProcessToStart(fWorkerConfig.getMatlabStartupTimeoutMillis(), TimeUnit.MILLISECONDS);
    }

    // /////////////////////////////////////////////////////////////////////
    // waitForProcessToStart
    // /////////////////////////////////////////////////////////////////////
    private void waitForProcessToStart(long timeToWait, TimeUnit timeUnit)
        throws MatlabFailedToStartException, MatlabLicenseErrorException {
        try {
            // The shepherd leaves the starting phase either running or not. A timeout arrives as
            // ProcessTimeoutException.
            fMatlabShepherd.waitForProcessToStopStarting(timeToWait, timeUnit);
            // Must check whether MATLAB is running or not!!
            if (!isMatlabRunning()) {
                // MATLAB exited during startup: report a caught license
                // error if there is one
                final String licenseError = fCaughtError.get();
                if (licenseError.length() != 0) {
                    throw new MatlabLicenseErrorException(licenseError);
                } else {
                    throw //
                        new MatlabFailedToStartException("MATLAB exited during startup", //
                                                         null, getMatlabOutputFile());
                }
            }
        } catch (final ProcessTimeoutException e) {
            // Timed out
            throw new MatlabFailedToStartException(
                "Time out while waiting for MATLAB to start up", //
                e, getMatlabOutputFile());
        } catch (final InterruptedException e) {
            throw new MatlabFailedToStartException(
                "Worker was interrupted while waiting for MATLAB" + " to start.", //
                e, getMatlabOutputFile());
        }
    }

    /**
     * Start new MATLAB process with credentials, unless MATLAB is not shut down.
     */
    private void startNewMatlab(final UserCredentials userCredentials, 
                                final CommandLine commandLine) 
                                throws IOException, InvalidUserOrPasswordException {
        assert userCredentials != null : "Credentials can not be null";
        fMatlabStartLock.lock();
        try {
            // Check to see that no other process has started MATLAB
            if (!isMatlabShutdown()) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX,
                    "Not starting MATLAB as another process has already started"
                        + " it and it is " + fMatlabShepherd.getState());
                return;
            }
            final UserIdentity processID = getProcessIdentity(userCredentials.getUserIdentity());
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Starting MATLAB as " + processID
                + " to execute tasks for " + userCredentials.getUserIdentity());
            // Send MATLAB's stdout and stderr both to the MATLAB output file
            // and to the license error catcher.
            fMatlabOutputStream = startNewOutputStream();
            // Merging stderr into stdout sends both through the tee, so the license catcher sees
            // error output too.
            commandLine.redirectErrorStream(true);
            commandLine.redirectOutput(fMatlabOutputStream);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to write time stamp to matlab output file");
            // The banner is written before MATLAB starts, so it precedes that session's output in
            // the file.
            writeTimeStampToMatlabOutputFile();
            fMatlabShepherd.start(commandLine);
            // Update fCurrentCommandLine so that we don't restart MATLAB
            fCurrentCommandLine = commandLine;
            // update the current user identity, so that we don't have to
            // restart MATLAB for the same user identity
            setCurrentUserIdentity(userCredentials.getUserIdentity());
            // Well, if we just started up MATLAB then we don't need to restart it.
            setMatlabJustStarted(true);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Started MATLAB as " + processID);
        } finally {
            fMatlabStartLock.unlock();
        }
    }

    /*
     * Create the stream to capture MATLAB's stdout and stderr into MATLAB
     * output file. Also, create the diagnostic thread that parses MATLAB
     * output looking for license errors.
     */
    private OutputStream startNewOutputStream() throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Starting new MATLAB output stream");
        // This is the write end of the pipe, despite its name. The catcher reads from the
        // PipedInputStream connected to it.
        final PipedOutputStream inputStream = new PipedOutputStream();
        final PipedInputStream errorInputStream = new PipedInputStream(inputStream);
        final MatlabLicenseErrorCatcher details = 
            new MatlabLicenseErrorCatcher(errorInputStream, START_PATTERN, END_PATTERN);
        // The executor has a single thread, so a catcher still blocked on an earlier pipe would
        // hold back the new one. The previous future is cancelled with interruption allowed before
        // the new catcher is submitted.
        if (fCaughtError != null) { 
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Cancelling previous caught error future");
            fCaughtError.cancel(true);
        }
        fCaughtError = new ErrorCatcherFuture(fErrorCatcherExecutor.submit(details));
        // The file is opened in append mode, so output from successive sessions accumulates,
        // separated by timestamp banners.
        final FileOutputStream fileStream = new FileOutputStream(getMatlabOutputFile(), true);
        return new TeeOutputStream(inputStream, fileStream);
    }

    private UserIdentity getProcessIdentity(final UserIdentity userIdentity) {
        // Without run-as-user, every task runs under the MDCE identity.
        if (isRunAsUser()) { return userIdentity;
        } else { return MDCE_USER_IDENTITY; }
    }

    private UserIdentity getCurrentProcessIdentity() {
        return getProcessIdentity(fCurrentUserIdentity);
    }
        
    private void writeTimeStampToMatlabOutputFile() throws IOException {
        // Write out a useful time stamp to the MATLAB output file
        final DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        String message = String.format("    Starting new MATLAB at %s    ",
                                       dateFormat.format( new Date() ));
        // The bar has the same length as the message, so the three banner lines align. The message
        // includes four spaces of padding on each side.
        char[] bar = new char[message.length()];
        Arrays.fill(bar, '-');
        // The writer is flushed but not closed. Closing it would close fMatlabOutputStream, which
        // MATLAB's output still needs.
        final BufferedWriter writer = new BufferedWriter(//
            new OutputStreamWriter(fMatlabOutputStream));
        writer.newLine();
        writer.write(bar);
        writer.newLine();
        writer.write(message);
        writer.newLine();
        writer.write(bar);
        writer.newLine();
        writer.flush();
    }

    /*
     * Build the MATLAB command line for the IPC address of the given
     * credentials, adding run-as-user and web licensing options as needed.
     */
    private CommandLine makeCommandLine(final UserCredentials userCredentials) {
        // add credentials
        final String ipcAddress = getIpcAddressForUserIdentity(userCredentials.getUserIdentity());
        // Decorators wrap in order. The IPC address is always added. Run-as-user is added when a
        // PASSWORD role exists, and web licensing when WEB_LICENSE_INFO exists.
        CommandLineBuilder builderToUse = //
            new NativeIpcCommandLineDecorator(fCommandLineBuilder, ipcAddress);
        if (userCredentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
            // This cast assumes the PASSWORD role holds PlainCredentials. Anything else throws
            // ClassCastException.
            final PlainCredentials credentials = (PlainCredentials) //
                userCredentials.getCredentialsForRole(CredentialRole.PASSWORD);
            builderToUse = new MatlabRunAsUserCommandLineDecorator(builderToUse, //
                                                                   fWorkerConfig, credentials);
        }
        if (userCredentials.hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO)) {
            builderToUse = //
                new WebLicensingCommandLineDecorator(builderToUse, //
                                                     (WebLicenseCredentials) userCredentials
                                                         .getCredentialsForRole(CredentialRole.WEB_LICENSE_INFO));
        }
        return builderToUse.getCommandLine();
    }

    private int startMatlabLogRedirection(final Handler parent) //
            throws IOException, InterruptedException {
        // The port is passed to the MATLAB command line so MATLAB's log records reach the given
        // handler.
        final int port = SocketLogRecordReceiver.startSocketLogRecordReceiver(parent);
        return port;
    }

    private void enableErrorHandling() {
        fHandleErrors.set(true);
    }

    private boolean disableErrorHandling() {
        // getAndSet hands true to exactly one caller per enableErrorHandling, so a task error is
        // reported at most once. This holds even when the feval callback and processEnded race to
        // report the same failure.
        return fHandleErrors.getAndSet(false);
    }

    private String getMatlabOutputFile() {
        return fWorkerConfig.getMatlabOutputFile();
    }

    private String getMatlabLogFile() {
        return fWorkerConfig.getMatlabLogFile();
    }

    private boolean isMatlabShutdown() {
        return fMatlabShepherd.getState() == ProcessShepherd.State.SHUTDOWN;
    }

    private boolean isMatlabRunning() {
        return fMatlabShepherd.getState() == ProcessShepherd.State.RUNNING;
    }
    
    private boolean isRunAsUser() {
        return SecurityModuleProvider.isRunAsUser(fWorkerConfig.getSecurityLevel());
    }
    
    private UserIdentity getCurrentUserIdentity() {
        return fCurrentUserIdentity;
    }
    
    private void setCurrentUserIdentity(UserIdentity userIdentity) {
        fCurrentUserIdentity = userIdentity;
    }
    
    private boolean hasMatlabJustStarted() {
        return fMatlabJustStarted.get();
    }
    
    private void setMatlabJustStarted(boolean trueFalse) {
        fMatlabJustStarted.set(trueFalse);
    }

    /*
     * Return the base ipc address or base address dot user name.
     */
    private String getIpcAddressForUserIdentity(final UserIdentity userIdentity) {
        final UserIdentity id = getProcessIdentity(userIdentity);
        // The reference comparison works because getProcessIdentity returns the MDCE_USER_IDENTITY
        // constant itself. For user <u>, the address is "MathWorks.<uuid>.<u>".
        if (id == MDCE_USER_IDENTITY) { return fBaseIpcAddress;
        } else { return (fBaseIpcAddress + "." + id.getSimpleUsername()); }
    }
    
    /**
     * This follows the identity of the most recent successful start.
     */
    String getIpcAddressForCurrentUserIdentity() {
        return getIpcAddressForUserIdentity(getCurrentUserIdentity());
    }

    private String getWorkerHostName() {
        try {
            return fWorker.getHostName();
        } catch (RemoteException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Failed to call fWorker.getHostName()", e);
            throw new RuntimeException(e);
        }
    }
    
    private static void setWorldReadableAndWritable(final File file)
        throws IOException {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Attempting to give everyone Read and " +
                               "Write access to " + file);
        // Passing false for ownerOnly grants the permission to everyone.
        boolean success = file.setWritable(true, false);
        if (!success) { throw new IOException("Failed to make " + file + " world writable."); }
        success = file.setReadable(true, false);
        if (!success) { throw new IOException("Failed to make " + file + " world readable."); }
        // On Windows the File permission calls only toggle the read-only attribute, so an ACL
        // entry is added for Authenticated Users.
        if (PlatformInfo.isWindows()) {
            // Give Authenticated Users read and write access on Windows
            final WindowsFileAcl acl = new WindowsFileAcl(file);
            acl.modify("Authenticated Users", WindowsFileAcl.Permission.READWRITE);
        }
    }
    
    private static void deleteDirectoryBeforeTaskExecution(final File dir)
        throws TaskExecutionException {
        try {
            // A missing path or a path that is not a directory is skipped without error.
            if (dir.exists() && dir.isDirectory()) {
                FileUtils.deleteDirectory(dir);
            }
        } catch (IOException e) {
            throw new TaskExecutionException("Failed to delete " + dir +
                                             " before task execution.", e);
        }
        
    }
}
