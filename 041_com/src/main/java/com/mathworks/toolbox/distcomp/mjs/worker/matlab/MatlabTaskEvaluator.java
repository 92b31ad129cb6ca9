package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.Logger;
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
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluatorFuture;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskExecutionException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerConfiguration;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerService;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors.ErrorCatcherFuture;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.errors.MatlabLicenseErrorCatcher;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.MatlabTaskExecutionInfo;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.NullOutputStream;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.apache.commons.io.output.TeeOutputStream;

/**
 * Evaluates tasks by passing them to MATLAB
 */
public class MatlabTaskEvaluator implements TaskEvaluator, ProcessEndedListener {
    
    private static final int MATLAB_EXIT_TIMEOUT_SECS = 5;
    
    /**
     * Match the banner lines around a license manager error, with one or more '=' on each side.
     */
    private static final Pattern START_PATTERN = Pattern.compile("=+BEGIN LICENSE MANAGER ERROR=+");
    private static final Pattern END_PATTERN = Pattern.compile("=+END LICENSE MANAGER ERROR=+");

    private static final String MATLABPATH_ENVIRONMENT_VARIABLE = "MATLABPATH";

    private final ProcessShepherd fMatlabShepherd;
    private final FevalProvider fFevalProvider;
    
    private final Worker fWorker;
    
    private final WorkerConfiguration fWorkerConfig;
    
    /**
     * The random UUID makes the IPC address unique to this evaluator instance.
     * getIpcAddressForUserIdentity appends the username.
     */
    private final String fBaseIpcAddress = "MathWorks." + UUID.randomUUID().toString();
    private final int fMatlabLogPort;

    private final MatlabOutputHandler fMatlabOutputHandler;
    private final MatlabDirectories fMatlabDirectories;
    private final Certificate fCertificate;
    private final String fName;
    
    private final MatlabShutdownInitiator fMatlabShutdownInitiator;
    
    private final CommandLineBuilder fCommandLineBuilder;
    private final ExecutorService fErrorCatcherExecutor;

    
    // Held while deciding whether MATLAB needs to be shut down and started anew, and while
    // doing so, so that no other thread can shut down or start MATLAB in between.
    private final ReentrantLock fMatlabStartLock = new ReentrantLock();
    private OutputStream fMatlabOutputStream = null;
    
    /**
     * The first task's identity is compared against this placeholder.
     */
    private volatile UserIdentity fCurrentUserIdentity = new UserIdentity("null"); 
    private int fCurrentMatlabVersion = Version.VERSION_NUM;

    
    private CommandLine fCurrentCommandLine = null;
    private ErrorCatcherFuture fCaughtError = null;
    private final AtomicBoolean fHandleErrors = new AtomicBoolean(false); 

    private final CanEvaluateTask fCanEvaluateTask = new CanEvaluateTask();

    /** Is this Worker in a state in which it can execute a job of any kind */
    private boolean fIsValid = false;
    
    private final AtomicBoolean fMatlabJustStarted = new AtomicBoolean(false);
    
    /**
     * Create an instance of a MatlabTaskEvaluator to execute tasks in MATLAB
     * @param matlabShepherd
     * @param fevalProvider
     * @param workerConfig
     * @throws IOException
     * @throws MatlabFailedToStartException
     */
    public MatlabTaskEvaluator(final ProcessShepherd matlabShepherd,
                               final FevalProvider fevalProvider,
                               final WorkerConfiguration workerConfig)
        throws IOException, MatlabFailedToStartException {
        this(matlabShepherd, fevalProvider, null, workerConfig);
    }

    /**
     * Full constructor.
     * 
     * @param matlabShepherd 
     * @param fevalProvider
     * @param worker
     * @param workerConfig
     * @throws IOException
     * @throws MatlabFailedToStartException
     */
    
    public MatlabTaskEvaluator(final ProcessShepherd matlabShepherd,
                               final FevalProvider fevalProvider,
                               final Worker worker,
                               final WorkerConfiguration workerConfig)
        throws IOException, MatlabFailedToStartException {

        fMatlabShepherd = matlabShepherd;
        fFevalProvider = fevalProvider;
        fWorker = worker;
        fName = (fWorker == null) ? "" : fWorker.getName();
        fWorkerConfig = workerConfig;

        fMatlabOutputStream = new NullOutputStream();
        
        // The daemon thread means a blocked catcher never keeps the JVM from exiting.
        fErrorCatcherExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName()
                                                                                                               + " fErrorCatcherExecutor-",
                                                                                                               PackageInfo.LOGGER));

        fMatlabDirectories = fWorkerConfig.getMatlabDirectories();
        fMatlabDirectories.makeDirectories();

        fCertificate = null;
        fMatlabLogPort = -1;
        // build the command line
        fCommandLineBuilder = new MatlabCommandLineBuilder(fName,
                                                           fWorkerConfig,
                                                           fMatlabDirectories,
                                                           fMatlabLogPort,
                                                           fCertificate);

        //build the output stream handler
        fMatlabOutputHandler = new MatlabOutputHandler(getMatlabOutputFilePattern(),
                                                       true,
                                                       fWorkerConfig.getMatlabOutputMaxTotalSize(),
                                                       fWorkerConfig.getMatlabOutputMaxNumFiles());

        // In this constructor the initiator depends only on whether MATLAB on demand is used.
        if (!workerConfig.getUseMatlabOnDemand()) {
            fMatlabShutdownInitiator =
                      new ImmediateShutdownInitiator(fName, fMatlabShepherd);
        } else {
            fMatlabShutdownInitiator =
                      new ScheduledShutdownInitiator(fName, fMatlabShepherd);
        }
    }


    /**
     * Constructor that creates its own process shepherd and feval provider.
     * 
     * @param worker The worker process controlling this evaluator.
     * @param workerConfig The configuration for this worker.
     * @throws IOException
     */
    public MatlabTaskEvaluator(WorkerService worker, WorkerConfiguration workerConfig)
        throws IOException {
        final NativeIpcPinger ping = new NativeIpcPinger(this);
        fMatlabShepherd = new ProcessShepherdImpl(ping, this);

        fWorker = worker;
        fWorkerConfig = workerConfig;
        fName = (fWorker == null) ? "" : fWorker.getName();
        fFevalProvider = new NativeIpcFevalProvider(fName, this);
        
        // Logging must be started before its port is read for the command line.
        fWorkerConfig.ensureLoggingStarted();
        fMatlabLogPort = fWorkerConfig.getLogPort();
        fErrorCatcherExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName()
                                                                                                               + " fErrorCatcherExecutor-",
                                                                                                               PackageInfo.LOGGER));

        fMatlabDirectories = fWorkerConfig.getMatlabDirectories();
        fMatlabDirectories.makeDirectories();

        fCertificate = fWorkerConfig.getSharedSecretCertificate();

        // build the command line
        fCommandLineBuilder = new MatlabCommandLineBuilder(fName,
                                                           fWorkerConfig,
                                                           fMatlabDirectories,
                                                           fMatlabLogPort,
                                                           fCertificate);

        //build the output stream handler
        fMatlabOutputHandler = new MatlabOutputHandler(getMatlabOutputFilePattern(),
                                                       true,
                                                       fWorkerConfig.getMatlabOutputMaxTotalSize(),
                                                       fWorkerConfig.getMatlabOutputMaxNumFiles());

        // Here MATLAB is shut down immediately only when web licensing is required and MATLAB on
        // demand is off. Every other configuration keeps MATLAB until it is idle.
        if (fWorkerConfig.requireWebLicensing() && !workerConfig.getUseMatlabOnDemand()) {
            fMatlabShutdownInitiator =
                      new ImmediateShutdownInitiator(fName, fMatlabShepherd);
        } else {
            Logger.log(DistcompLevel.TWO, this, "Worker MATLAB will shut down when idle");
            fMatlabShutdownInitiator =
                      new ScheduledShutdownInitiator(fName, fMatlabShepherd);
         }
    }

    /**
     * This method wraps the actual MATLAB command invocation within the 
     * evaluateTask method to return a MatlabTaskFuture. This future can be used
     * to wait for the evaluation of the task.
     * <b>NOTE:</b> This method should always return immediately so that
     *              we don't hold up the worker service.
     * 
     * @param taskExecutionData The data required to run the task
     * @return A future allowing to wait for the task evaluation to finished 
     *         and to act upon the status of the evaluation process
     */
    @Override
    public TaskEvaluatorFuture submit(WorkerServiceMatlabTaskExecutionData taskExecutionData) {
        final JobManagerLocal jobManagerLocal = taskExecutionData.getJobManagerLocal();
        final Worker worker = taskExecutionData.getWorker();
        final boolean performJobInit = taskExecutionData.getPerformJobInit();
        final boolean restartWorker = taskExecutionData.isRestartWorker();
        final UserCredentials userCredentials = taskExecutionData.getUserCredentials();
        synchronized (this) {
            // A busy evaluator rejects the task without touching the task already running.
            if (!canEvaluateTask()) {
                throw new RejectedExecutionException(new TaskExecutionException(new mjs.TaskEvaluatorBusy()));
            }
            try {
                evaluateTask(jobManagerLocal, worker, performJobInit, restartWorker, 
                             userCredentials, taskExecutionData);
            } catch (TaskExecutionException e) {
                // Any failure to start the task shuts MATLAB down and marks the evaluator free again.
                // The checked exception is wrapped because submit cannot declare it.
                cancelTask();
                throw new RejectedExecutionException(e);
            } catch (RejectedExecutionException e) {
                cancelTask();
                throw e;
            }
        }
        // The returned future is not tied to the feval. It completes only when complete or cancel
        // is called on it.
        return new MatlabTaskFuture();
    }
        
    /**
     * Evaluate a task in MATLAB, starting MATLAB first if required.
     * 
     * @param jobManagerLocal The local job manager for this Job
     * @param worker The remote worker instance
     * @param performJobInit Does this job's jobinit get called
     * @param restartWorker Need to restart the matlab
     * @param credentials The credentials of the client that submitted the job
     * @param taskExecutionData The data required to run the task
     * @throws TaskExecutionException If the evaluator is busy or MATLAB could not be started
     */
    public synchronized void evaluateTask(JobManagerLocal jobManagerLocal,
                                          Worker worker,
                                          boolean performJobInit,
                                          boolean restartWorker,
                                          UserCredentials credentials,
                                          WorkerServiceMatlabTaskExecutionData taskExecutionData)
                                               throws TaskExecutionException {

        assert fFevalProvider != null                          : "FevalProvider should not be null";
        assert fMatlabShepherd != null                         : "ProcessShepherd should not be null";
        // Callers must supply credentials carrying an auth token.
        assert credentials.hasCredentialsForRole(CredentialRole.AUTH_TOKEN);
        assert fMatlabShutdownInitiator != null                : "ShutdownInitiator should not be null";
        
        // Extract the required information
        final JobAndTaskIdentifier jobAndTaskID = taskExecutionData.getJobAndTaskID();
        final int jobMLType = taskExecutionData.getJobMLType();
        final String matlabRelease = taskExecutionData.getMatlabRelease();
                
        // evaluateTask is synchronized, so this check and the busy marking below cannot interleave
        // with another evaluateTask call.
        if (!canEvaluateTask()) {
            throw new TaskExecutionException(new mjs.TaskEvaluatorBusy());
        }
        // Cancel any outstanding shutdown task.
        fMatlabShutdownInitiator.cancelScheduledShutdown();
        
        // Signal the task evalutor is now busy. 
        fCanEvaluateTask.setCurrentJobAndTask(jobAndTaskID);
        
        final boolean parallelType = JobMLType.isParallelType(jobMLType);
        // The purpose of this lock is to ensure that there is only one thread
        // in this section.
        fMatlabStartLock.lock();
        try {
            prepareForTaskEvaluation(restartWorker, parallelType, credentials, matlabRelease);
            
            // Before release 28, MATLAB stays valid after a communicating job
            // only on 64-bit Linux
            if (parallelType && fCurrentMatlabVersion < 28) {
                // Holds because prepareForTaskEvaluation restarts MATLAB for a communicating job
                // whenever fIsValid is false, and startNewMatlab sets it back to true.
                assert fIsValid                    : "Expected to be able to run communicating jobs";
                fIsValid = PlatformInfo.isLinux64();
            }
        } finally {
            fMatlabStartLock.unlock();
        }
        
        // Errors are armed only after MATLAB has been prepared. A MATLAB shut down or restarted
        // inside prepareForTaskEvaluation ends while the flag is still false, so its processEnded
        // is not reported as a task error.
        fHandleErrors.set(true);
        // The just-started flag is consumed here. Only the first task run on a freshly started
        // MATLAB sees true; later tasks on the same process see false.
        final boolean justStarted = fMatlabJustStarted.getAndSet(false);
        
        final EncryptedUserCredentials preparedCredentials;
        try {
            preparedCredentials = credentials.prepare(false, null, null);
        } catch (CredentialCreationException cce) {
            throw new IllegalStateException("Failed to prepare credentials for distcomp_evaluate_task", 
                                            cce);
        }
        
        final TaskCancellingFevalErrorHandler errorHandler = new TaskCancellingFevalErrorHandler(worker, 
                                                                                                 jobAndTaskID);
        
        // A freshly started MATLAB has no job state yet, so job initialisation is forced even when
        // performJobInit is false.
        final boolean initialiseJob = performJobInit || justStarted;
        final Object[] fevalArgs;
        final int releaseNumber = Version.getVersionNumberFromReleaseString(matlabRelease);
        // The arguments expected by distcomp_evaluate_task depend on the MATLAB release
        if (releaseNumber <= 26) {
            fevalArgs = new Object[] { errorHandler, 
                                       jobManagerLocal.getLookupURL(),
                                       jobManagerLocal.getName(), 
                                       worker,
                                       jobAndTaskID,
                                       jobMLType,
                                       initialiseJob,
                                       justStarted,
                                       0, 
                                       preparedCredentials };
        // Also pass the port selection information
        } else if (releaseNumber <= 28) {
            fevalArgs = new Object[] { errorHandler, 
                                       jobManagerLocal.getLookupURL(),
                                       jobManagerLocal.getName(), 
                                       worker,
                                       jobAndTaskID,
                                       jobMLType, 
                                       initialiseJob, 
                                       justStarted,
                                       0,
                                       preparedCredentials,
                                       taskExecutionData.getPortSelectionInformation() };
        } else {
            fevalArgs = new Object[] { errorHandler,
                                       worker,
                                       initialiseJob,
                                       justStarted,
                                       preparedCredentials,
                                       MatlabTaskExecutionInfo.createFromDataWrapper(taskExecutionData) };
        }
        
        final FevalCompleteCallback taskFevalCompleteCallback
                       = new TaskFevalCompleteCallback();

        // Paired with finishTaskFeval in the callback, which runs on every completion path.
        fCanEvaluateTask.startTaskFeval();
        Logger.log(DistcompLevel.FOUR,
                   this,
                   "Calling distcomp_evaluate_task");
        // asyncfeval does not wait for the task. This method returns while the task runs, and the
        // outcome arrives in TaskFevalCompleteCallback.
        fFevalProvider.asyncfeval("distcomp_evaluate_task",
                                  fevalArgs,
                                  taskFevalCompleteCallback);
    }

    /**
     * Shut down MATLAB if it cannot be reused for the next task, and make sure a
     * suitable MATLAB is running. Requires fMatlabStartLock to be held.
     * 
     * @param restartWorker Need to restart the matlab
     * @param parallelType Whether the task belongs to a communicating job
     * @param credentials The credentials with which to run MATLAB
     * @param matlabRelease The release of MATLAB we're expecting to start up
     * @throws TaskExecutionException If MATLAB could not be started
     */
    private void prepareForTaskEvaluation(final boolean restartWorker,
                                          final boolean parallelType,
                                          final UserCredentials credentials,
                                          final String matlabRelease)
        throws TaskExecutionException {

        assert fMatlabStartLock.isHeldByCurrentThread() : "prepareForTaskEvaluation must hold fMatlabStartLock";

        // The command line is built for the new credentials before deciding on shutdown, so the
        // comparison is against what would be started for this task.
        final CommandLine commandLine = makeCommandLine(credentials, matlabRelease);
        final UserIdentity userIdentity = credentials.getUserIdentity();
        if (isShutdownRequired(restartWorker, parallelType, userIdentity, commandLine)) {
            Logger.log(DistcompLevel.ONE, this, "Restarting MATLAB before task feval");
            fMatlabShutdownInitiator.shutdownMatlabNow();
        }

        // Before a MATLAB is started for another user, that user's directories are cleared so
        // files do not carry over between users.
        if (!hasRunningMatlab() && !userIdentity.equals(fCurrentUserIdentity)) {
            Logger.log(DistcompLevel.ONE, this, "MATLAB process was not running, clearing worker directories.");
            fMatlabDirectories.cleanUserDirectories();
            if (fWorkerConfig.isRunAsUser()) {
                try {
                    // A failure to restrict the directories is only logged, and MATLAB startup
                    // continues.
                    fMatlabDirectories.makeUserExclusive(userIdentity.getSimpleUsername());
                } catch (IOException e) {
                    Logger.log(DistcompLevel.SEVERE, this, "Failed to set permissions", e);
                }
            }
        }
        // The log directory is cleaned before every task, including when MATLAB is reused.
        fMatlabDirectories.cleanLogDirectory();

        try {
            ensureMatlabIsRunning(credentials, commandLine, matlabRelease);
        } catch (MatlabFailedToStartException e) {
            // Each startup failure shuts MATLAB down, so a half-started process is not reused by
            // the next task.
            fMatlabShutdownInitiator.shutdownMatlabNow();
            throw new TaskExecutionException(e);
        } catch (InvalidUserOrPasswordException e) {
            fMatlabShutdownInitiator.shutdownMatlabNow();
            final String username = credentials.getUserIdentity().getSimpleUsername();
            Logger.log(DistcompLevel.ZERO, this, "Invalid User or Password ", e);
            throw new InvalidCredentialsException(new mjs.FailedToEvaluateTaskAsUser(username), e);
        } catch (MatlabLicenseErrorException e) {
            fMatlabShutdownInitiator.shutdownMatlabNow();
            throw new TaskLicenseErrorException(new mjs.MATLABLicenseError(), e);
        }
    }

    /**
     * Decide whether the running MATLAB must be shut down before the next task.
     * Requires fMatlabStartLock to be held.
     * 
     * @return true if a running MATLAB cannot be reused
     */
    private boolean isShutdownRequired(final boolean restartWorker,
                                       final boolean parallelType,
                                       final UserIdentity userIdentity,
                                       final CommandLine commandLine) {
        assert fMatlabStartLock.isHeldByCurrentThread() : "isShutdownRequired must hold fMatlabStartLock";

        // Only a RUNNING process is judged here. In any other state there is nothing to shut down,
        // and ensureMatlabIsRunning decides whether to start one.
        if (!hasRunningMatlab()) {
            return false;
        }

        // User changing
        if (!userIdentity.equals(fCurrentUserIdentity)) {
            Logger.log(DistcompLevel.TWO, this, 
                       "MATLAB shutdown required because user changing from " + fCurrentUserIdentity 
                       + " to " + userIdentity);
            return true;
        }

        // Restart requested and MATLAB has not just started
        if (restartWorker && !fMatlabJustStarted.get()) {
            Logger.log(DistcompLevel.TWO, this, 
                       "MATLAB shutdown required because restartWorker is true.");
            return true;
        }

        // Communicating job on a MATLAB that is no longer valid
        if (parallelType && !fIsValid) {
            Logger.log(DistcompLevel.TWO, this, 
                       "MATLAB shutdown required for communicating job because fIsValid is false");
            return true;
        }

        // Command line change
        if (!commandLine.equals(fCurrentCommandLine)) {
            Logger.log(DistcompLevel.TWO, this, 
                       "MATLAB shutdown required because the command line has changed.");
            return true;
        }
        return false;
    }

    private class TaskFevalCompleteCallback implements FevalCompleteCallback {

        // LogID for identifying this class in the log
        private static final String LOGID = "TaskFevalCompleteCallback: ";
        
        @Override
        public void complete(final boolean result, 
                             final Exception error) {
            
            try {
                if (result) {
                    fevalCompletedNormally();
                } else {
                    // Give MATLAB a chance to exit before deciding how to handle the error
                    if (isMATLABStillRunning()) {
                        fevalCompletedErrorAndMATLABStillRunning(error);
                    } else {
                        fevalCompletedErrorAndMATLABEnded();
                    }
                }
            } finally {
                // Always called, whichever completion path was taken, so the evaluator can finish its
                // feval bookkeeping.
                fCanEvaluateTask.finishTaskFeval();
            }

        }
        
        /**
         * Wait for MATLAB to exit MATLAB_EXIT_TIMEOUT_SECS seconds and check whether it is running.
         * @return true if MATLAB is still running, false if it finished.
         */
        private boolean isMATLABStillRunning() {
            try {
                Logger.log(DistcompLevel.FIVE, this, LOGID
                        + "Waiting to see if this exception was caused by MATLAB exiting.");
                fMatlabShepherd.waitForProcessToShutdown(MATLAB_EXIT_TIMEOUT_SECS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restore the interrupt status. The state is then checked at once without waiting
                // further.
                Thread.currentThread().interrupt();
            }
            return isMatlabRunning();
        }
        
        private void fevalCompletedNormally() {
            // Normal, expected completion.
            Logger.log(DistcompLevel.FOUR, this, LOGID
                    + "Feval of distcomp_evaluate_task has completed successfully.");
        }

        private void fevalCompletedErrorAndMATLABStillRunning(Exception error) {
            // The feval failed but MATLAB is still running
            if (error == null) {
                Logger.log(DistcompLevel.ONE, this, LOGID + "Feval of distcomp_evaluate_task errored.");

                handleError(MatlabTaskEvaluatorErrorCode.TASK_FEVAL_ERROR,
                        getWorkerHostName(),
                        getMatlabOutputFile());
            } else {
                Logger.log(DistcompLevel.FIVE, this, LOGID
                        + "MATLAB is still running.");

                // The feval returned an exception; report it to the worker.
                handleError(MatlabTaskEvaluatorErrorCode.TASK_FEVAL_EXCEPTION,
                        error.getLocalizedMessage());
            }
        }

        private void fevalCompletedErrorAndMATLABEnded() {
            // The feval failed because MATLAB has ended.
            Logger.log(DistcompLevel.FOUR, this, LOGID +
                    "Feval of distcomp_evaluate_task errored because MATLAB exited.");
        }
    }

    @Override
    public void processEnded(final int exitValue) {

        Logger.log(DistcompLevel.ONE, this, "MATLAB ended with exit value: " + exitValue);

        // If the exit was not caused by a shutdown in progress, any pending scheduled shutdown has
        // nothing left to stop.
        if (!fMatlabShutdownInitiator.isShutdownInProgress()) {
            fMatlabShutdownInitiator.cancelScheduledShutdown();
        }

        try {
            Logger.log(DistcompLevel.SIX, this, "Closing MATLAB output stream.");
            // Closing the tee closes both the file and the pipe, which gives the license error
            // catcher end of stream.
            if (fMatlabOutputStream != null) {
                fMatlabOutputStream.close();
                Logger.log(DistcompLevel.SIX, this, "MATLAB output stream closed.");
            }
        } catch (final IOException e) {
            Logger.log(DistcompLevel.FOUR, this, "Failed to close the MATLAB output file stream.");
        }

        // Look for crash dump files, copy into the logging directory so that they are easily found
        final File logFile = new File(fWorkerConfig.getLogDirectory());
        // Crash dump files mark a crash. Without them, the exit value is reported, and on Unix an
        // exit value of 9 is reported as the out-of-memory variant.
        final Set<File> crashDumpFiles = fMatlabDirectories.copyCrashDumpFilesTo(logFile);
        if (!crashDumpFiles.isEmpty()) {
            Logger.log(DistcompLevel.ONE, this, "Copied " + crashDumpFiles.size()
                                                + " 'matlab_crash_dump' file(s)" + " to " + logFile 
                                                + "\nThese files indicate that MATLAB exited during task evaluation due to a SEGV.");

            // Passes through handleError, so this is reported only while a task is running.
            handleError(MatlabTaskEvaluatorErrorCode.MATLAB_CRASHED_DURING_TASK,
                        getWorkerHostName(),
                        crashDumpFiles.toString());
        } else {
            // The following error code is designed to provide more useful information to the user
            // as to why MATLAB might have exited:
            MatlabTaskEvaluatorErrorCode errorCode =
                        PlatformInfo.isUnix() && exitValue == 9 ? MatlabTaskEvaluatorErrorCode.MATLAB_EXITED_DURING_TASK_OUT_OF_MEMORY :
                                                                  MatlabTaskEvaluatorErrorCode.MATLAB_EXITED_DURING_TASK;
            handleError(errorCode, exitValue);
        }
    }

    /**
     * Handle an error.
     * @param errorCode
     * @param args
     */
    private void handleError(final MatlabTaskEvaluatorErrorCode errorCode, final Object... args) {
        // Only the first error reported after a task starts reaches the worker, because the flag
        // is cleared as it is read. A feval error followed by the process ending therefore yields
        // one notification, not two.
        if (fHandleErrors.getAndSet(false)) {
            Logger.log(DistcompLevel.FOUR, this, "Calling notifyTaskErrored with error code: "
                    + errorCode + ", " + Arrays.deepToString(args));

            try {
                final String errorMessage = errorCode.formatMessage(args);
                fWorker.notifyTaskErrored(errorMessage);
            } catch (RemoteException re) {
                Logger.log(DistcompLevel.ONE, this, "Failed to call notifyTaskErrored", re);
                // The error flag is already cleared, so this error is not retried for the same
                // task.
                throw new RuntimeException(re);
            }
        }
    }

    /**
     * Attempt to schedule a shutdown of the MATLAB process when the idle kill timeout
     * is exceeded. If a task is evaluated before this time is exceeded, then the shutdown
     * will be cancelled.
     */
    public synchronized void taskFinished() {
        Logger.log(DistcompLevel.FIVE, this, "MatlabTaskEvaluator:taskFinished()");
        // Cleared before scheduling the idle shutdown, so MATLAB exiting later while idle is not
        // reported against the finished task.
        fHandleErrors.set(false);
        
        // An empty identifier marks the evaluator as free to take another task.
        fCanEvaluateTask.setCurrentJobAndTask(new JobAndTaskIdentifier());
        
        fMatlabShutdownInitiator.scheduleMatlabShutdown(fWorkerConfig.getIdleKillTimeoutInSeconds());
    }
    
    /**
     * Notify that a task has finished and whether or not it was successful.
     * 
     * Marking the task as finished triggers the use of the kill idle timeout if this is valid.
     * @param isEvaluatorStillValid
     */
    public synchronized void taskFinished(final boolean isEvaluatorStillValid) {
        Logger.log(DistcompLevel.FIVE, this, "MatlabTaskEvaluator:taskFinished(" + isEvaluatorStillValid + "), " + fIsValid);
        
        // This only ever clears fIsValid. Only starting a new MATLAB sets it back to true.
        if (isEvaluatorStillValid == false) {
            fIsValid = false;
        }
        taskFinished();
    }

    
    /**
     * Cancel a task being executed in MATLAB
     */
    public synchronized void cancelTask() {
        Logger.log(DistcompLevel.ONE, this, "Shutting down MATLAB because the task has been cancelled.");
        // Cleared before the shutdown so that the processEnded caused by this deliberate shutdown
        // is not reported as a task error.
        fHandleErrors.set(false);
        try {
            fMatlabShutdownInitiator.shutdownMatlabNow();
        } catch (RuntimeException e) {
            Logger.log(DistcompLevel.ONE, this, "Shutting down MATLAB failed.", e);
        } finally {
            //Tell the manager that this worker is available.
            fCanEvaluateTask.setCurrentJobAndTask(new JobAndTaskIdentifier());
        }
    }

    /**
     * Can this evaluator accept a new task
     * @return true if a new task can be evaluated
     */
    public boolean canEvaluateTask() {
        return fCanEvaluateTask.canEvaluateTask();
    }


    /**
     * Start MATLAB for the given release as a dummy user.
     * @param matlabRelease the release of matlab
     * @throws MatlabFailedToStartException
     */
    public void startMatlab(final String matlabRelease) throws MatlabFailedToStartException {
        try {
            // Starts MATLAB under a placeholder identity. The first real task with a different
            // identity fails the user check in isShutdownRequired and restarts MATLAB.
            UserCredentials matlabStartDummy = new UserCredentials(new UserIdentity("dummy user"));
            CommandLine commandLine = makeCommandLine(matlabStartDummy, matlabRelease);
            startNewMatlab(matlabStartDummy, commandLine, matlabRelease);
        } catch (IOException e) {
            final String outputFile = getMatlabOutputFile();
            throw new MatlabFailedToStartException(new mjs.MATLABFailedToStart(), outputFile, e);
        } catch (InvalidUserOrPasswordException e) {
            Logger.log(DistcompLevel.ZERO, this, "Invalid User or Password ", e);
            throw new MatlabFailedToStartException(new mjs.InvalidCredentials(), null, e);
        }
    }

    /**
     * Does this Task evaluator have a MATLAB process running
     * 
     * @return true if there is a running MATLAB process
     */
    public boolean hasRunningMatlab() {
        return isMatlabRunning();
    }
    
    /**
     * Shut down the MATLAB being used by this task evaluator. The evaluator can
     * still be used later on if required.
     */
    @Override
    public void hibernate() {
        fMatlabShutdownInitiator.shutdownMatlabNow();
    }   
    
    @Override
    public void shutdown() {
        dispose();
    }

    /**
     * Dispose the worker and delete all the temporary dirs, etc that aren't
     * needed once it shutsdown.
     */
    public void dispose() {
        try {
            fMatlabShutdownInitiator.shutdownMatlabNow();
        } catch (RuntimeException e) {
            Logger.log(DistcompLevel.ONE, this, "RuntimeException caught while shutting down MATLAB", e);
        }
    
        // Interrupts a catcher still reading the pipe.
        fErrorCatcherExecutor.shutdownNow();
        
        try {
            if(fMatlabOutputStream != null) {
                fMatlabOutputStream.close();    
            }
        } catch (IOException e) {
            // ignore as this may be a NullOutputStream
        }
        // Directories are deleted only after MATLAB is shut down and its output stream closed.
        fMatlabDirectories.deleteDirectories();
    }
    
    // PRIVATE METHODS

    /**
     * Start MATLAB if it is shut down and wait for it to finish starting.
     * 
     * @param credentials The credentials with which to start MATLAB
     * @param commandLine The command line to run to instantiate MATLAB
     * @param matlabRelease The release of MATLAB we're expecting to start up
     * @throws MatlabFailedToStartException
     * @throws InvalidUserOrPasswordException
     * @throws MatlabLicenseErrorException
     */
    private void ensureMatlabIsRunning(final UserCredentials credentials, 
                                       final CommandLine commandLine,
                                       final String matlabRelease)
        throws MatlabFailedToStartException,
               InvalidUserOrPasswordException,
               MatlabLicenseErrorException {

        try {
            startNewMatlab(credentials, commandLine, matlabRelease);
        } catch (IOException e) {
            final String outputFile = getMatlabOutputFile();
            throw new MatlabFailedToStartException(new mjs.IOExceptionAtMATLABStart(), 
                                                   outputFile, e);
        }

        waitForProcessToStart(fWorkerConfig.getMatlabStartupTimeoutMillis(), TimeUnit.MILLISECONDS);
    }

    private void waitForProcessToStart(final long timeout,
                                       final TimeUnit unit) 
        throws MatlabFailedToStartException, MatlabLicenseErrorException {
        try {
            fMatlabShepherd.waitForProcessToStopStarting(timeout, unit);
            if (!isMatlabRunning()) {
                // A MATLAB that stopped starting without reaching RUNNING is reported as a license
                // error if the catcher found a license manager banner in its output, otherwise as
                // an exit at startup.
                final String errorText = fCaughtError.get(); 
                if (!errorText.isEmpty()) {
                    throw new MatlabLicenseErrorException(errorText);
                }
                throw new MatlabFailedToStartException(
                        new mjs.MATLABExitAtStartup(), 
                        getMatlabOutputFile(),
                        null);

            }
        } catch (ProcessTimeoutException e) {
            throw new MatlabFailedToStartException(new mjs.StartupTimeout(), 
                                                   getMatlabOutputFile(), 
                                                   e);
        } catch (InterruptedException e) {
            throw new MatlabFailedToStartException(
                    new mjs.WorkerInterrupted(), 
                    getMatlabOutputFile(), 
                    e);        
        }
    }

    /**
     * Start MATLAB.
     * 
     * @param credentials The credentials to start MATLAB as
     * @param commandLine The command to run
     * @throws IOException if something goes wrong with starting the process
     * @throws InvalidUserOrPasswordException if the credentials are wrong
     */
    private void startNewMatlab(final UserCredentials credentials,
                                final CommandLine commandLine,
                                final String matlabRelease)
                                        throws IOException, 
                                               InvalidUserOrPasswordException {

        assert credentials != null : "Credentials can not be null";

        // ReentrantLock lets this be called both with the lock already held, via
        // prepareForTaskEvaluation, and without it, via startMatlab.
        fMatlabStartLock.lock();
        try {
            // Because we have the lock, we know that no-one else can manipulate MATLAB at this time
            // so an assessment about whether or not we are shutdown at this time will be valid in 
            // that we may decide what to do next without worrying about another thread jumping in 
            // and culling the very instance of MATLAB that we were about to reuse.
            if (!isMatlabShutdown()) {
                Logger.log(DistcompLevel.SIX, this, "Not starting MATLAB as another " 
                                                    + "process has already started it and " 
                                                    + "it is " + fMatlabShepherd.getState());
                return;
            }
            
            final UserIdentity userIdentity = credentials.getUserIdentity();
            Logger.log(DistcompLevel.FOUR, this, "Starting MATLAB as " + userIdentity + 
                                                 " to execute tasks for " + credentials.getUserIdentity());

            // Each MATLAB process gets its own output stream and catcher. The previous stream is
            // closed in processEnded.
            fMatlabOutputStream = startNewOutputStream();

            // stderr is merged into stdout so that a license error banner printed on either stream
            // reaches both the file and the catcher.
            commandLine.redirectErrorStream(true);
            commandLine.redirectOutput(fMatlabOutputStream);
            
            Logger.log(DistcompLevel.FOUR, this, "About to write time stamp to matlab output file");
            // Written before the process starts so the marker precedes all output of this MATLAB
            // in the file.
            writeTimeStampToMatlabOutputFile(fMatlabOutputStream);

            // IMPORTANT:
            // This needs to happen before we start up MATLAB, because
            // getIpcAddressForCurrentUserIdentity() needs to pick up
            // this new user identity.                                        
            fCurrentUserIdentity = credentials.getUserIdentity();
            // Like the user identity, the version is set before start so it describes the process
            // being launched.
            fCurrentMatlabVersion = Version.getVersionNumberFromReleaseString(matlabRelease);

            fMatlabShepherd.start(commandLine);
            
            // Record the commandLine once it has been started
            fCurrentCommandLine = commandLine;
            fMatlabJustStarted.set(true);
            // We have just started a new MATLAB so a check of this worker's validity can reset
            // it to true
            fIsValid = true;
            
            Logger.log(DistcompLevel.FOUR,
                    this,
                    "Started MATLAB as " + userIdentity);
        } finally {
            fMatlabStartLock.unlock();
        }
    }
    
    private OutputStream startNewOutputStream() throws IOException {
        
        assert fMatlabStartLock.isHeldByCurrentThread() : "startNewOutputStream requires fMatlabStartLock";
        
        // Before starting a new MATLAB, make sure there's a new output stream

        Logger.log(DistcompLevel.SIX, this, "Starting new MATLAB output stream");

        // MATLAB output is written through a tee: one branch goes to the output file and the other
        // into a pipe read by the license error catcher. A PipedOutputStream blocks once the pipe
        // buffer is full until the reader drains it, so the catcher must keep reading.
        final PipedOutputStream matlabOutputStreamTee = new PipedOutputStream();
        PipedInputStream matlabOutputStream = new PipedInputStream(matlabOutputStreamTee);
        MatlabLicenseErrorCatcher licensErrorCatcher = new MatlabLicenseErrorCatcher(matlabOutputStream, START_PATTERN, END_PATTERN);
        
        if (fCaughtError != null) {
            Logger.log(DistcompLevel.SIX, this, "Cancelling previous caught error future");
            // The catcher executor has a single thread. The previous catcher is cancelled with
            // interruption so the new one is not queued behind it.
            fCaughtError.cancel(true);            
        }
        // fCaughtError is only replaced here, so it always refers to the catcher for the most
        // recently started MATLAB output.
        fCaughtError = new ErrorCatcherFuture(fErrorCatcherExecutor.submit(licensErrorCatcher));

        final OutputStream fileOutputStream = fMatlabOutputHandler.createNewOutputStream();
        final OutputStream matlabOutputStream2 = new TeeOutputStream(matlabOutputStreamTee, fileOutputStream);
        return matlabOutputStream2;
    }
    
    private static void writeTimeStampToMatlabOutputFile(final OutputStream outputStream) 
                                             throws IOException {
        
        final SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        final String dateString = formatter.format(new Date());
        final String message = String.format("    Starting new MATLAB at %s    ", dateString );
        
        // The dash rule has exactly the message's length, so the rules line up above and below the
        // message.
        final char[] eqChars = new char[message.length()];
        Arrays.fill(eqChars, '-');

        // The writer is flushed but not closed, because closing it would close the MATLAB output
        // stream it wraps.
        final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream, 
                                                                            Charset.defaultCharset()));
        bw.newLine();
        bw.write(eqChars);
        bw.newLine();
        bw.write(message);
        bw.newLine();
        bw.write(eqChars);
        bw.newLine();
        bw.flush();
    }
   
    /**
     * Build the command line used to start MATLAB for the given credentials.
     * @param credentials
     * @param matlabRelease The release of MATLAB to start
     * @return the command line to start MATLAB with
     */
    private CommandLine makeCommandLine(final UserCredentials credentials,
                                        final String matlabRelease) {

        // The decorators wrap in this order: native IPC, then the parallel user, then run-as
        // credentials when a password is present, then web licensing outermost.
        final String ipcAddress = getIpcAddressForUserIdentity(credentials.getUserIdentity());
        
        final CommandLineBuilder nativeIpcCommandBuilder 
                = new NativeIpcCommandLineDecorator(fCommandLineBuilder, ipcAddress);
   
        final CommandLineBuilder userFiltered = 
                new ParallelUserCommandLineDecorator(nativeIpcCommandBuilder, credentials.getUserIdentity().getSimpleUsername());
        
        final CommandLineBuilder credentialBuilder;
        // Credentials under the PASSWORD role are cast to PlainCredentials, so they must be that
        // type.
        if (credentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
            //credentials contains a runAs password 
            final PlainCredentials runAsCredentials = (PlainCredentials) credentials.getCredentialsForRole(CredentialRole.PASSWORD);

            credentialBuilder = new MatlabRunAsUserCommandLineDecorator(userFiltered,
                                                                        fWorkerConfig,
                                                                        runAsCredentials);
        } else {
            // no password is required
            credentialBuilder = userFiltered;
        }

        //Use web licensing on the command line if web license credentials are present
        final CommandLineBuilder wlCommandBuilder;        
        if (credentials.hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO)) {
            final WebLicenseCredentials webLicenseCredentials = 
                (WebLicenseCredentials) credentials.getCredentialsForRole(CredentialRole.WEB_LICENSE_INFO);
            wlCommandBuilder = new WebLicensingCommandLineDecorator(credentialBuilder, webLicenseCredentials);
        } else {
            wlCommandBuilder = credentialBuilder;
        }

        final CommandLine commandLine = wlCommandBuilder.getCommandLine(matlabRelease);
        filterCommandLineEnvironment(commandLine);
        return commandLine;
    }
     
    /**
     * Some added protection to help filter out anything from the MATLAB env that might
     * cause the worker MATLAB to start in an unsuitable state.
     * @param commandLine The commandLine to filter
     */
    private void filterCommandLineEnvironment(final CommandLine commandLine) {
        // Ensure that the worker MATLAB does not inherit a MATLABPATH
        commandLine.environment().put(MATLABPATH_ENVIRONMENT_VARIABLE, "");
    }

    private String getMatlabOutputFilePattern() {
        return fWorkerConfig.getMatlabOutputFilePattern();
    }

    private String getMatlabOutputFile() {
        final String errFile = fWorkerConfig.getMatlabOutputFilePattern();
        // Turns the file pattern into a wildcard for messages, for example "out_%u_%g.log" becomes
        // "out_*_*.log".
        return errFile.replace("%u", "*").replace("%g", "*");
    }

    public static final class FileNotReadWriteEnabledException extends IOException 
                                                               implements I18nMatlabIdentifiedException {
        
        private static final long serialVersionUID = 8496101352106595030L;
        
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        public FileNotReadWriteEnabledException(final BaseMsgID messageID) {
            fMessageID = messageID;
        }
        
        @Override
        public String getMessage() {
            // Messages are created from the message ID each time they are requested.
            return fErrorMessageCreator.createMessage(fMessageID);
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(fMessageID);
        }
    }

    private boolean isMatlabShutdown() {
        // Starting and other intermediate states count as neither shut down nor running.
        return fMatlabShepherd.getState() == ProcessShepherd.State.SHUTDOWN;
    }
    
    private boolean isMatlabRunning() {
        return fMatlabShepherd.getState() == ProcessShepherd.State.RUNNING;
    }

    /**
     * Version of the MATLAB most recently started
     * @return the number of the MATLAB version being used 
     */
    int getCurrentMatlabVersion() {
        return fCurrentMatlabVersion;
    }

    /**
     * Return the IPC address to pass to a new MATLAB instance started for the given user.
     * @param user The user to start for
     * @return An IPC address to start MATLAB on.
     */
    private String getIpcAddressForUserIdentity(UserIdentity user) {
        // For example, the base address plus ".user1" for the simple username user1, so each
        // user's MATLAB listens on its own address.
        return fBaseIpcAddress + "." + user.getSimpleUsername();
    }
    
    /**
     * Get the IPC address that should be passed to a new MATLAB instance.
     * @return The IPC string to use.
     */
    String getIpcAddressForCurrentUserIdentity() {
        return getIpcAddressForUserIdentity(fCurrentUserIdentity);
    }
    
    private String getWorkerHostName() {
        try {
            return fWorker.getHostName();
        } catch (RemoteException re) {
            Logger.log(DistcompLevel.ONE, this, "Failed to call fWorker.getHostName()", re);
            throw new RuntimeException(re);
        }
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + fName + "]";
    }
    
    /**
     * Simple implementation of {@link TaskEvaluatorFuture}. Allows simple 
     * blocking and cancelling of the task.
     */
    private class MatlabTaskFuture implements TaskEvaluatorFuture {
        
        /**
         * One count. Whichever of cancel or complete comes first releases waitForCompletion, and
         * later countDown calls have no effect.
         */
        private final CountDownLatch iLatch = new CountDownLatch(1);
        
        @Override
        public void cancel() {
            cancelTask();
            iLatch.countDown();
        }
        
        @Override
        public void waitForCompletion() throws InterruptedException {
            iLatch.await();
        }

        @Override
        public void complete(final boolean success) {
            taskFinished(success);
            iLatch.countDown();
        }
        
        @Override
        public void complete() {
            taskFinished();
            iLatch.countDown();
        }
    }
}
