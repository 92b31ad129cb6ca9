package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;
import com.mathworks.toolbox.distcomp.util.NullOutputStream;
import com.mathworks.toolbox.distcomp.worker.InvalidCredentialsException;
import com.mathworks.toolbox.distcomp.worker.MatlabFailedToStartException;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.distcomp.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.worker.TaskExecutionException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerImpl;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;

/**
 * {@code MatlabTaskEvaluator} is responsible for communication with MATLAB
 * 
 * This class handles MATLAB input/output, as well as process creation/death
 * through interaction with {@code ProcessShepherd} instances.
 */
public class MatlabTaskEvaluator implements
                                TaskEvaluator,
                                ProcessEndedListener {
    private final ProcessShepherd fMatlabShepherd;
    private final FevalProvider fFevalProvider;
    private final Worker fWorker;
    private final PersistentWorkerConfiguration fWorkerConfig;

    /** base IPC address for distcomp communication with MATLAB. */
    private final String fBaseIpcAddress = "MathWorks." + UUID.randomUUID().toString();

    private boolean fMatlabJustStarted = false;
    private JobAndTaskIdentifier fCurrentJobAndTask = null;
    private boolean fMatlabShutdownInProgress = false;
    /** The state of the error handling: the first error is handled. */
    private AtomicBoolean fHandleErrors = new AtomicBoolean( false );
    private int fMatlabLogPort = -1;
    private final OutputStream fMatlabOutputFileStream;
    private static final UserIdentity MDCE_USER_IDENTITY = new UserIdentity( "the MDCE user" );
    private static final PlainCredentials MDCE_USER_CREDENTIALS = new PlainCredentials( MDCE_USER_IDENTITY, new Erasable() );
    private UserIdentity fCurrentUserIdentity = MDCE_USER_IDENTITY;
    private MatlabPrefAndLogDirectories fMatlabPrefAndLogDirectories;

    /**
     * Convenience constructor that only takes a {@code FevalProvider}.
     *
     * @param fevalProvider {@code FevalProvider} that implements {@code feval()}
     *
     * @throws IOException if logging output stream fails to create
     * @throws MatlabFailedToStartException if MATLAB fails to start
     */
    public MatlabTaskEvaluator(final FevalProvider fevalProvider) throws IOException, MatlabFailedToStartException {
        this( null, fevalProvider, null, null );
    }

    /**
     * Convenience constructor without a worker object.
     *
     * @param workerProcessShepherd {@code ProcessShepherd} to manage Worker Process
     * @param fevalProvider {@code FevalProvider} that implements {@code feval()}
     * @param workerConfig {@code PersistentWorkerConfiguration}
     *
     * @throws IOException if logging output stream fails to create
     * @throws MatlabFailedToStartException if MATLAB fails to start
     */
    public MatlabTaskEvaluator(final ProcessShepherd workerProcessShepherd,
                               final FevalProvider fevalProvider,
                               final PersistentWorkerConfiguration workerConfig) throws IOException, MatlabFailedToStartException {
        this( workerProcessShepherd, fevalProvider, null, workerConfig );
    }

    /**
     * Constructor that allows customization of all the objects including the worker object.
     *
     * @param workerProcessShepherd {@code ProcessShepherd} to manage Worker Process
     * @param fevalProvider {@code FevalProvider} that implements {@code feval()}
     * @param worker Local worker to provide information for the Job Manager regarding this task evaluator
     * @param workerConfig {@code PersistentWorkerConfiguration}
     *
     * @throws IOException if logging output stream fails to create
     * @throws MatlabFailedToStartException if MATLAB fails to start
     */
    public MatlabTaskEvaluator(final ProcessShepherd workerProcessShepherd,
                               final FevalProvider fevalProvider,
                               final Worker worker,
                               final PersistentWorkerConfiguration workerConfig) throws IOException,
                                                                                        MatlabFailedToStartException {
        fMatlabShepherd = workerProcessShepherd;
        fFevalProvider = fevalProvider;
        fWorker = worker;
        fWorkerConfig = workerConfig;
        // MATLAB output and start banners are discarded here, and fMatlabLogPort stays -1 because
        // no log redirection is started.
        fMatlabOutputFileStream = new NullOutputStream();
        if (fWorkerConfig != null) {
            File taskRootDirectory = fWorkerConfig.getTaskRootDirectory();
            fMatlabPrefAndLogDirectories = new MatlabPrefAndLogDirectories(taskRootDirectory);
        }
    }

    /**
     * Constructs a new {@code MatlabTaskEvaluator} and starts MATLAB.
     * 
     * @param worker {@code Worker} used to call restartOnError methods when MATLAB fails
     * @param workerConfig {@code PersistentWorkerConfiguration} used to get configuration
     * 
     * @throws MatlabFailedToStartException if MATLAB fails to start
     * @throws IOException if MATLAB fails to write to output stream
     * @throws InvalidUserOrPasswordException if the credentials used to start MATLAB are invalid
     */
    public MatlabTaskEvaluator(final WorkerImpl worker,
                               final PersistentWorkerConfiguration workerConfig) throws MatlabFailedToStartException,
                                                                                        IOException,
                                                                                        InvalidUserOrPasswordException {
        // Construct process shepherd with native IPC pinger
        NativeIpcPinger pinger = new NativeIpcPinger(this);
        fMatlabShepherd = new ProcessShepherdImpl(pinger, this);
        fFevalProvider = new NativeIpcFevalProvider(this);
        fWorker = worker;
        fWorkerConfig = workerConfig;
        // The log port must exist before any command line is built, because makeCommandLine passes
        // it to MATLAB.
        fMatlabLogPort = startMatlabLogRedirection(getMatlabLogFile());
        // Stream for redirecting MATLAB process output
        fMatlabOutputFileStream = new FileOutputStream(getMatlabOutputFile(), true);
        File taskRootDirectory = fWorkerConfig.getTaskRootDirectory();
        fMatlabPrefAndLogDirectories = new MatlabPrefAndLogDirectories(taskRootDirectory);
        // The directories are created before permissions are set. setWritable and setReadable
        // return false for a missing path, which would throw.
        fMatlabPrefAndLogDirectories.makeDirectories();
        if (SecurityModuleProvider.isRunAsUser(fWorkerConfig.getSecurityLevel())) {
            setDirectoryPermissionsForRunAsUser();
        }
        // The constructor returns only once MATLAB is RUNNING as the MDCE user, or it throws.
        ensureMatlabIsRunning(MDCE_USER_CREDENTIALS);
    }

    /**
     * Calls {@code testTwoWayDataStoreCommunication} with JobManagerProxy.
     * 
     * Method used to test two-way communication between Data Store and Worker
     * 
     * @param jobManagerProxy {@code JobManagerProxy}
     * 
     * @return whether two-way Data Store communication can be guaranteed
     * 
     */
    @Override
    public boolean testTwoWayDataStoreCommunication(final JobManagerProxy jobManagerProxy) {
        try {
            // MATLAB is started as the MDCE user only if it is shut down. A MATLAB already running
            // as another user is kept.
            ensureMatlabIsRunning(MDCE_USER_CREDENTIALS);
        } catch (MatlabFailedToStartException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Starting MATLAB for testTwoWayDataStoreCommunication errored: " + ex.getMessage());
            return false;
        } catch (InvalidUserOrPasswordException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Starting MATLAB for testTwoWayDataStoreCommunication errored: " + ex.getMessage());
            return false;
        }
        
        try {
            return fFevalProvider.feval("testTwoWayDataStoreCommunication", new Object[] {jobManagerProxy} );
        } catch (IOException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "testTwoWayDataStoreCommunication errored: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Evaluates a task on MATLAB, restarting if necessary.
     * 
     * Delegates to the overload that takes credentials, using the default MDCE credentials.
     * 
     * @param jobManagerProxy {@code JobManagerProxy} used to communicate with job manager
     * @param workerProxy {@code WorkerProxy} used to get and set tasks
     * @param jobAndTaskIdentifier {@code JobAndTaskIdentifier} for getting the task, as is in the {@code WorkUnit}
     * @param dbgOption option passed on to distcomp_evaluate_task
     * @param debug flag passed on to distcomp_evaluate_task
     * @param stopFirst whether to restart MATLAB before evaluating the task
     * @param tempVar option passed on to distcomp_evaluate_task
     * @param authenticationToken token used to authenticate credentials
     * 
     * @throws TaskExecutionException an umbrella exception for any errors during task evaluation, wrapping other exceptions
     */
    @Override
    public void evaluateTask(final JobManagerProxy jobManagerProxy,
                             final WorkerProxy workerProxy,
                             final JobAndTaskIdentifier jobAndTaskIdentifier,
                             final int dbgOption,
                             final boolean debug,
                             final boolean stopFirst,
                             final int tempVar,
                             final AuthenticationToken authenticationToken) throws TaskExecutionException {
        evaluateTask(jobManagerProxy, workerProxy, jobAndTaskIdentifier, dbgOption, debug,
                     stopFirst, tempVar, authenticationToken, MDCE_USER_CREDENTIALS);
    }

    /**
     * Evaluates a task on MATLAB, restarting if necessary.
     * 
     * Provides the general feval of distcomp_evaluate_task
     * on the MATLAB process shepherd to evaluate a task.
     * This will restart MATLAB if specified as necessary.
     * 
     * @param jobManagerProxy {@code JobManagerProxy} used to communicate with job manager
     * @param workerProxy {@code WorkerProxy} used to get and set tasks
     * @param jobAndTaskIdentifier {@code JobAndTaskIdentifier} for getting the task, as is in the {@code WorkUnit}
     * @param dbgOption option passed on to distcomp_evaluate_task
     * @param debug flag passed on to distcomp_evaluate_task
     * @param stopFirst whether to restart MATLAB before evaluating the task
     * @param tempVar option passed on to distcomp_evaluate_task
     * @param authenticationToken token used to authenticate credentials
     * @param credentials credentials of the user to run MATLAB as
     * 
     * @throws TaskExecutionException an umbrella exception for any errors during task evaluation, wrapping other exceptions
     */
    @Override
    public void evaluateTask(final JobManagerProxy jobManagerProxy,
                             final WorkerProxy workerProxy,
                             final JobAndTaskIdentifier jobAndTaskIdentifier,
                             final int dbgOption,
                             final boolean debug,
                             final boolean stopFirst,
                             final int tempVar,
                             final AuthenticationToken authenticationToken,
                             final PlainCredentials credentials) throws TaskExecutionException {
        assert fFevalProvider != null : "FevalProvider should not be null";
        assert fMatlabShepherd != null : "ProcessShepherd should not be null";
        
        // Tasks are rejected while one is still set or a shutdown is in progress.
        if ( !canEvaluateTask() ) {
            throw new TaskExecutionException( "TaskEvaluator is already evaluating a task." );
        }
        // This is set before preparation. If preparation throws, the identifier stays set, and
        // canEvaluateTask returns false until taskFinished, cancelTask or restart clears it.
        setCurrentJobAndTask( jobAndTaskIdentifier );
        
        prepareForTaskEvaluation(stopFirst, credentials);
        
        // Register error handler
        enableErrorHandling();
        
        // Clear the just-started flag, since we are about to start execution
        boolean hasMatlabJustStarted = hasMatlabJustStarted();
        // The flag is cleared once the task has seen it, so a later stopFirst is honoured. Until
        // the first task runs, a MATLAB started by the constructor or startMatlab still counts as
        // just started.
        setMatlabJustStarted(false);
        // A freshly started MATLAB or a debug run is reported to distcomp_evaluate_task as needing
        // a restart.
        boolean needsRestart = debug || hasMatlabJustStarted;
        // Prepare authentication token
        final EncryptedAuthenticationToken authTokenPrepared = authenticationToken.prepare();
                    
        // Arguments to feval callback method
        Object[] args = new Object[]{jobManagerProxy, workerProxy,
                                     jobAndTaskIdentifier,
                                     dbgOption,
                                     needsRestart,
                                     hasMatlabJustStarted,
                                     tempVar,
                                     authTokenPrepared};
    
        // Create a completion callback to listen for the completion of this feval
        FevalCompleteCallback callback = makeFevalCompletionCallback();
        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Calling distcomp_evaluate_task" );
        // Request asynchronous feval
        fFevalProvider.asyncfeval("distcomp_evaluate_task", args, callback);
    }

    private void prepareForTaskEvaluation(final boolean stopFirst, PlainCredentials credentials) throws TaskExecutionException {
        // Shutdown MATLAB so it is ready to evaluate a new task
        UserIdentity taskUser = credentials.getUserIdentity();
        if (isShutdownRequired(stopFirst, taskUser)) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "Restarting MATLAB before task feval" );
            shutdownMatlab();
            // This still sees the previous user, because shutdownMatlab does not reset the
            // current identity.
            if (!taskUser.equals(getCurrentUserIdentity())) {
                // Delete the taskLocation directories owned by the previous user.
                deleteDirectoryBeforeTaskExecution(fWorkerConfig.getWorkerDir());
                deleteDirectoryBeforeTaskExecution(fWorkerConfig.getFileDependencyDir());
            }
        }
        
        // Ensure the MATLAB prefdir and log dir are clean before doing anything else.
        try {
            // The directories are cleaned before every task, whether or not MATLAB was restarted.
            fMatlabPrefAndLogDirectories.cleanDirectories();
        } catch (final IOException ex) {
            throw new TaskExecutionException("Failed to clean MATLAB_LOG_DIR and MATLAB_PREFDIR directories", ex);
        }
        
        // Make sure MATLAB is running as the task user.
        try {
            ensureMatlabIsRunning(credentials);
        } catch (final MatlabFailedToStartException ex) {
            // Ensure MATLAB shutdown if we failed to start it
            shutdownMatlab();
            throw new TaskExecutionException(ex);
        } catch (final InvalidUserOrPasswordException ex) {
            // Ensure MATLAB shutdown if we failed to start it
            shutdownMatlab();
            final String username = credentials.getUserIdentity().getSimpleUsername();
            throw new InvalidCredentialsException("Failed to evaluate task as " + username
                    + " because: " + ex.getMessage() + "\n\n"
                    + "The user name or password you entered does not match the system credentials\n"
                    + "on the cluster machines. To correct this, you can update the Username property\n"
                    + "of the job manager, or use changePassword to change the password to the correct\n"
                    + "system password. For information on this method, type help distcomp.jobmanager/changePassword");
        }
    }

    /**
     * Set permissions on directories so that files and folders created by
     * a different user can be accessed.
     */
    private void setDirectoryPermissionsForRunAsUser() throws IOException {
        setWorldReadableAndWritable(fWorkerConfig.getTaskRootDirectory());
        setWorldReadableAndWritable(fMatlabPrefAndLogDirectories.getLogDirectory());
        setWorldReadableAndWritable(fMatlabPrefAndLogDirectories.getPrefDirectory());
    }
    
    private boolean isShutdownRequired(final boolean stopFirst, final UserIdentity taskUser) {
        if (!hasRunningMatlab()) {
            return false;
        }
        // MDCE credentials never force a restart here, so a task run with them reuses whatever
        // MATLAB is running, whichever user started it. Other users are compared by equals, so an
        // equal identity in a different object does not force a restart either.
        if (taskUser != MDCE_USER_IDENTITY && !taskUser.equals(getCurrentUserIdentity())) {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "MATLAB shutdown required because user changing from "
                    + getCurrentUserIdentity() + " to " + taskUser);
            return true;
        }
        // stopFirst is ignored for a freshly started MATLAB, so a brand-new process is not
        // restarted again before its first task.
        if (stopFirst && !hasMatlabJustStarted()) {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "MATLAB shutdown required because restartWorker is true." );
            return true;
        }
        return false;
    }
    
    private FevalCompleteCallback makeFevalCompletionCallback() {
        return new FevalCompleteCallback() {
            @Override
            public void complete(final boolean wasSuccessful, final Exception fevalException) {
                if (wasSuccessful) {
                    PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Feval of distcomp_evaluate_task has completed successfully." );
                } else {
                    // Error on feval
                    if (fevalException != null) {
                        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Feval of distcomp_evaluate_task threw exception.", fevalException );
                    } else {
                        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Feval of distcomp_evaluate_task errored." );
                    }
                    handleError();
                }
            }
        };
    }

    // Callback from ProcessShepherdImpl
    @Override
    public void processEnded(int exitValue) {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "MATLAB ended with exit value: " + exitValue );
        // Copy any matlab_crash_dump files to our debug log directory and log a message if any are found.
        final File debugLogDir = new File(fWorkerConfig.getLogDirectory());
        // Crash dumps are copied on every process end, including ones caused by a requested
        // shutdown.
        final int crashDumpFilesCopied = fMatlabPrefAndLogDirectories.copyCrashDumpFilesTo(debugLogDir);
        if (crashDumpFilesCopied > 0) { 
            PackageInfo.LOGGER.severe("Copied " + crashDumpFilesCopied + " 'matlab_crash_dump' file(s) to "
                    + debugLogDir + "\n"
                    + "These files indicate that MATLAB exited during task evaluation due to a segv.");
        }
        
        // This runs for every process end. It only calls restartWorkerOnError if handling is still
        // enabled, so ends caused by cancelTask, restart or taskFinished are ignored.
        handleError();
    }

    private void handleError() {
        // Check if we should handle an error
        boolean shouldHandleError = disableErrorHandling();
        if (shouldHandleError) {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Calling restartWorkerOnError" );
            try {
                // Call restartWorkerOnError on the worker
                fWorker.restartWorkerOnError(getCurrentJobAndTask());
            } catch (RemoteException ex) {
                PackageInfo.LOGGER.log( DistcompLevel.ONE, "Failed to call restartWorkerOnError", ex );
                // This is rethrown unchecked on the calling thread, which is the feval callback or
                // the shepherd's process-ended notification.
                throw new RuntimeException(ex);
            }
        } // Else we have already called restartWorkerOnError, so do not do it again
    }

    @Override
    public void taskFinished() {
        // Disable error handling
        disableErrorHandling();
        // We have finished our task
        setCurrentJobAndTask(null);
    }

    @Override
    public void cancelTask(final JobAndTaskIdentifier jobAndTaskIdentifier) {
        // We are dealing with a cancel, so kill MATLAB
        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Shutting down MATLAB because the task has been cancelled." );
        // This must come before shutdownMatlab. The process end it causes reaches processEnded,
        // and with handling still enabled that would call restartWorkerOnError for the cancelled
        // task.
        disableErrorHandling();
        
        // Shutdown MATLAB
        shutdownMatlab();
        
        // We have finished our task
        setCurrentJobAndTask(null);
    }

    @Override
    public void restart(String cause) {
        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Shutting down MATLAB because: " + cause );
        disableErrorHandling();

        // Shutdown MATLAB
        shutdownMatlab();

        // We have finished our task
        setCurrentJobAndTask(null);
    }

    @Override
    public boolean canEvaluateTask() {
        return !isEvaluatingTask() && !isMatlabShutdownInProgress();
    }

    /**
     * Start a new instance of MATLAB, if no MATLAB currently running.
     * Note that MATLAB may still be in the process of starting.
     * 
     * @throws MatlabFailedToStartException if {@code startNewMatlab(...)} throws {@code IOException} 
     */
    @Override
    public void startMatlab() throws MatlabFailedToStartException {
        try {
            if (isMatlabShutdown()) {
                startNewMatlab(MDCE_USER_CREDENTIALS);
            } else {
                // The state is STARTING or RUNNING here, and no wait is done for a starting
                // process.
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Ignoring startMatlab as MATLAB is already " + fMatlabShepherd.getState() );
            }
        } catch (IOException ex) {
            final String matlabOutputFile = getMatlabOutputFile();
            throw new MatlabFailedToStartException("MATLAB failed to start.", ex, matlabOutputFile);
        } catch (InvalidUserOrPasswordException ex) {
            throw new MatlabFailedToStartException("MATLAB failed to start due to invalid user credentials", ex);
        }
    }
    
    @Override
    public boolean hasRunningMatlab() {
        return isMatlabRunning();
    }

    @Override
    public void dispose() {
        shutdownMatlab();
        
        try {
            // Deletion is best effort after MATLAB has been shut down.
            fMatlabPrefAndLogDirectories.deleteDirectories();
        } catch (final IOException ex) {
            // Ignore failures to delete the directories.
        }
    }

    /**
     * Shutdown the MATLAB process managed by ProcessShepherd.
     */
    private void shutdownMatlab() {
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Starting MATLAB shutdown." );
        // While true, canEvaluateTask returns false, so no task is accepted mid-shutdown.
        setMatlabShutdownInProgress(true);
        
        // Start MATLAB shutdown
        try {
            fMatlabShepherd.shutdown();
            // This blocks until the process is gone, so a following start sees SHUTDOWN rather
            // than a process still shutting down.
            fMatlabShepherd.waitForProcessToShutdown();
        } catch (InterruptedException ex) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, "MATLAB shutdown was interrupted." );
            setMatlabShutdownInProgress(false);
            throw new RuntimeException(ex);
        }

        setMatlabShutdownInProgress(false);
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "MATLAB shutdown complete." );
    }

    /**
     * Ensure MATLAB instance is running, starting a process if needed.
     * 
     * @param credentials plain username password credentials
     * 
     * @throws MatlabFailedToStartException if {@code startNewMatlab(...)} throws {@code IOException} or {@code ProcessShepherd} times out waiting for MATLAB to start 
     * @throws InvalidUserOrPasswordException if taskUser does not exist or has invalid password
     */
    private void ensureMatlabIsRunning(final PlainCredentials credentials) throws MatlabFailedToStartException,
                                                                                  InvalidUserOrPasswordException {
        // Only a SHUTDOWN state starts a new process. A process still STARTING is left alone and
        // is covered by the wait below.
        if (isMatlabShutdown()) {
            try {
                startNewMatlab(credentials);
            } catch (IOException ex) {
                String matlabOutputFile = getMatlabOutputFile();
                throw new MatlabFailedToStartException("IOException during MATLAB start", ex, matlabOutputFile);
            }
        }
        try {
            // Allow MATLAB to start given time
            long startupTimeout = fWorkerConfig.getMatlabStartupTimeoutMillis();
            // If the timeout passes while MATLAB is still starting, ProcessTimeoutException is
            // thrown.
            fMatlabShepherd.waitForProcessToStopStarting(startupTimeout, TimeUnit.MILLISECONDS);
            // The wait can end with the process already gone. Anything other than RUNNING, such as
            // SHUTDOWN after an early exit, counts as a failed start.
            if (!isMatlabRunning()) {
                throw new MatlabFailedToStartException("MATLAB exited during startup", null, getMatlabOutputFile());
            }
        } catch (ProcessTimeoutException ex) {
            // Timeout while waiting to MATLAB to start
            throw new MatlabFailedToStartException("Time out while waiting for MATLAB to start up", ex, getMatlabOutputFile());
        } catch (InterruptedException ex) {
            // Interrupted while waiting for MATLAB to start
            throw new MatlabFailedToStartException("Worker was interrupted while waiting for MATLAB to start.", ex, getMatlabOutputFile() );
        }
    }

    /**
     * Starts new MATLAB instance using ProcessShepherd.
     * 
     * @param credentials plain username password credentials
     * 
     * @throws IOException if {@code writeTimeStampToMatlabOutputFile()} or {@code fMatlabShepherd.start(...)} throw {@code IOException}
     * @throws InvalidUserOrPasswordException if taskUser does not exist or has invalid password
     */
    private void startNewMatlab(final PlainCredentials credentials) throws IOException, InvalidUserOrPasswordException {
        assert credentials != null : "Credentials can not be null";
        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Starting MATLAB as " + credentials.getUserIdentity() );
        // Create command line
        CommandLine commandLine = makeCommandLine(credentials);
        writeTimeStampToMatlabOutputFile();
        
        // Use ProcessShepherd to start MATLAB
        fMatlabShepherd.start(commandLine);
        // The identity is recorded only after start returns. If start throws, the previous
        // identity remains current, which still selects the IPC address used by feval.
        setCurrentUserIdentity(credentials.getUserIdentity());
        setMatlabJustStarted(true);
        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Started MATLAB as " + getCurrentUserIdentity() );
    }

    /**
     * Writes time stamp to MATLAB output file using output stream.
     * 
     * @throws IOException if IO exception occurs when trying to write or flush the buffer
     */
    private void writeTimeStampToMatlabOutputFile() throws IOException {
        // Needs a BufferedWriter in order to write charArrays
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
        final String timeStamp = String.format("    Starting new MATLAB at %s    ", sdf.format((new Date())));
        // The dash lines match the banner length. With a 28-character date such as a three-letter
        // zone, the banner is 4 + 23 + 28 + 4 = 59 characters, so each dash line is 59 dashes. Day
        // and month names follow the default locale, so the length can vary.
        char [] firstLastLine = new char[timeStamp.length()];
        Arrays.fill(firstLastLine, '-');
        
        // Write to the output stream
        BufferedWriter outputFilewriter = new BufferedWriter(new OutputStreamWriter(fMatlabOutputFileStream));
        outputFilewriter.newLine();
        outputFilewriter.write(firstLastLine);
        outputFilewriter.newLine();
    	outputFilewriter.write(timeStamp);
        outputFilewriter.newLine();
        outputFilewriter.write(firstLastLine);
        outputFilewriter.newLine();
        outputFilewriter.flush(); // Transfer bytes to the underlying stream and flush the stream
    }

    /**
     * Creates the full command line used to start distributed MATLAB worker process.
     * 
     * Constructs the command line using {@code MatlabCommandLineBuilder}, or
     * {@code MatlabRunAsUserCommandLineBuilder} for credentials other than the MDCE user.
     * 
     * @param credentials plain username password credentials
     * 
     * @throws IOException if building the command line fails
     */
    private CommandLine makeCommandLine(final PlainCredentials credentials) throws IOException {
        final String ipcAddress = getIpcAddressForUserIdentity(credentials.getUserIdentity());
        MatlabCommandLineBuilder builder;
        // This is a reference comparison. Only the shared MDCE_USER_CREDENTIALS instance gets the
        // plain builder. Any other PlainCredentials, even one carrying MDCE_USER_IDENTITY, gets
        // the run-as-user builder.
        if (credentials == MDCE_USER_CREDENTIALS) {
            builder = new MatlabCommandLineBuilder(
                    fWorkerConfig, fMatlabPrefAndLogDirectories, ipcAddress, fMatlabOutputFileStream, fMatlabLogPort);
        } else {
            builder = new MatlabRunAsUserCommandLineBuilder(
                    fWorkerConfig, fMatlabPrefAndLogDirectories, ipcAddress,
                    fMatlabOutputFileStream, fMatlabLogPort, credentials);
        }
        
        return builder.getCommandLine();
    }
    
    /**
     * Creates a {@code ServerSocket} to redirect MATLAB log output to {@code outputFileName}
     * 
     * @param outputFileName file the MATLAB log output is appended to
     * @return MATLAB Log Port
     * 
     * @throws IOException if {@code outputFileName} cannot be created/appended as needed
     */
    private static int startMatlabLogRedirection(final String outputFileName) throws IOException {
        // Create server socket on any free port and the output file stream
        ServerSocket serverSocket = new ServerSocket(0);
        FileOutputStream output;
        try {
            output = new FileOutputStream(outputFileName, true);
        } catch (IOException ex) {
            serverSocket.close();
            throw ex;
        }

        // Create runnable for output redirection
        SocketStreamRedirector redirector = new SocketStreamRedirector(serverSocket, output);
        // The socket and the file stream are not closed here. They are left to the redirector
        // thread for its lifetime.
        new Thread(redirector, "MATLAB log redirection").start();
        return serverSocket.getLocalPort();
    }

    /**
     * Check if the {@code TaskEvaluator} is currently evaluating a task on a {@code Worker}.
     * 
     * @return whether {@code TaskEvaluator} is currently evaluating a task
     */
    private boolean isEvaluatingTask() {
        return getCurrentJobAndTask() != null;
    }

    private JobAndTaskIdentifier getCurrentJobAndTask() {
        return fCurrentJobAndTask;
    }

    private void setCurrentJobAndTask(JobAndTaskIdentifier newJobAndTask) {
        fCurrentJobAndTask = newJobAndTask;
    }

    private boolean isMatlabShutdownInProgress() {
        return fMatlabShutdownInProgress;
    }

    private void setMatlabShutdownInProgress(final boolean shutdownInProgress) {
        fMatlabShutdownInProgress = shutdownInProgress;
    }

    /**
     * Set status of error handling to enabled (true)
     */
    private void enableErrorHandling() {
        fHandleErrors.set(true);
    }

    /**
     * Set status of error handling to disabled (false)
     * 
     * @return whether error handling was previously enabled
     */
    private boolean disableErrorHandling() {
        // getAndSet makes the feval failure callback and processEnded race safely. Only the first
        // one to arrive sees true and calls restartWorkerOnError, once per enableErrorHandling.
        return fHandleErrors.getAndSet(false);
    }

    private String getMatlabOutputFile() {
        return fWorkerConfig.getMatlabOutputFile();
    }

    private String getMatlabLogFile() {
        return fWorkerConfig.getMatlabLogFile();
    }

    private boolean isMatlabShutdown() {
        return fMatlabShepherd.getState() ==  ProcessShepherd.State.SHUTDOWN;
    }

    private boolean isMatlabRunning() {
        return fMatlabShepherd.getState() ==  ProcessShepherd.State.RUNNING;
    }
    
    private UserIdentity getCurrentUserIdentity() {
        return fCurrentUserIdentity;
    }

    private void setCurrentUserIdentity(final UserIdentity identity) {
        fCurrentUserIdentity = identity;
    }

    private boolean hasMatlabJustStarted() {
        return fMatlabJustStarted;
    }

    private void setMatlabJustStarted(final boolean matlabJustStarted) {
        fMatlabJustStarted = matlabJustStarted;
    }
    
    private String getIpcAddressForUserIdentity(final UserIdentity identity) {
        if (identity == MDCE_USER_IDENTITY) {
            return fBaseIpcAddress;
        } else {
            // Each run-as user gets its own address. For a simple username "worker1", this is
            // fBaseIpcAddress + ".worker1". The MDCE user uses the base address alone.
            return fBaseIpcAddress + '.' + identity.getSimpleUsername();
        }
    }

    /** Package scope so that {@code NativeIpcFevalProvider} can use it. */
    String getIpcAddressForCurrentUserIdentity() {
        return getIpcAddressForUserIdentity(getCurrentUserIdentity());
    }

    /**
     * Set Read and Write access for a file for all users.
     * @param directory file or directory to change
     * @throws IOException if the permissions cannot be changed
     */
    private static void setWorldReadableAndWritable(final File directory) throws IOException {
        // false applies the permission to all users, not just the owner.
        final boolean ownerOnly = false;
        PackageInfo.LOGGER.log( DistcompLevel.ONE, "Attempting to give everyone Read and Write access to " + directory);
        if (!directory.setWritable(true, ownerOnly)) {
            throw new IOException("Failed to make " + directory + " world writable.");
        }
        if (!directory.setReadable(true, ownerOnly)) {
            throw new IOException("Failed to make " + directory + " world readable.");
        }
        if (PlatformInfo.isWindows()) {
            // Also give all users belonging to group authenticated users read and write access
            new WindowsFileAcl(directory).modify("Authenticated Users", WindowsFileAcl.Permission.READWRITE);
        }
    }

    /**
     * Delete {@code directory} together with all its files and subdirectories.
     * No error is reported if {@code directory} does not exist.
     *
     * @param directory directory to be deleted
     * @throws TaskExecutionException wrapping {@code IOException} if {@code directory}
     *         cannot be deleted
     */
    private static void deleteDirectoryBeforeTaskExecution(final File directory) throws TaskExecutionException
    {
        try {
            // A missing path is not an error. A regular file at the path is left in place.
            if (directory.exists() && directory.isDirectory()) {
                FileUtils.deleteDirectory(directory);
            }
        } catch (IOException ex) {
            throw new TaskExecutionException("Failed to delete " + directory +
                                             " before task execution.", ex);
        }
    }
}
