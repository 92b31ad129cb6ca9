/*
 * Runs worker tasks inside MATLAB virtual machines created through one process-wide MvmSession,
 * holding one current PctMvm per evaluator and replacing it when a task needs a restart, a
 * different user or an incompatible environment. submit builds a TaskExecutionEnvironment from the
 * worker configuration and the task's release and credentials, reuses or recreates the MVM under
 * fLock, and sends a serialized feval request whose result is wrapped in an
 * MvmTaskEvaluatorFuture. That future waits for the feval on a background thread and then, if the
 * task is not yet completed, polls the MVM process until the worker calls complete or cancel or
 * the process dies. On finish it runs a completion hook that closes the Command Window writer and
 * either terminates the MVM and maps its exit code to a user message, or schedules an idle
 * termination in on-demand mode. create calls initMvmSession before building the evaluator, so the
 * shared session exists before any MVM is started.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOStreamingWriter;
import com.mathworks.toolbox.distcomp.mjs.security.CertificateBase64Encoder;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluatorFuture;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskExecutionEnvironment;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerConfiguration;
import com.mathworks.toolbox.distcomp.mjs.workunit.MatlabTaskExecutionInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ShutdownRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.io.output.NullWriter;

import static com.mathworks.toolbox.distcomp.mjs.Logger.log;
import static com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole.PASSWORD;
import static com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole.WEB_LICENSE_INFO;
import static com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil.createScheduledExecutor;
import static com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil.runAsync;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.FIVE;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.FOUR;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.ONE;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.SEVERE;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.ZERO;
import static com.mathworks.util.PlatformInfo.isWindows;
import static java.util.concurrent.TimeUnit.SECONDS;

/** An implementation of {@link TaskEvaluator} that uses MATLAB(R) Virtual Machines (MVMs).
 *
 * <p>This Evaluator makes use of a {@link #sMvmSession single shared MvmSession}.
 *
 * <p>{@link #submit(WorkerServiceMatlabTaskExecutionData)} can cause the current PctMvm to be terminated and a new
 * one created for the given task.
 */
public class MvmTaskEvaluator implements TaskEvaluator {

    /**
     * Identity used for the MVM started eagerly by startDefaultMvm, before any task supplies its
     * own credentials.
     */
    private static final UserCredentials DEFAULT_USER_CREDENTIALS
            = new UserCredentials(new UserIdentity("default"));

    /**
     * Guards sMvmSession, both while it is created and when the shutdown hook reads it.
     */
    private static final Object LOCK = new Object();

    /**
     * Process-wide session shared by every evaluator; it is set once by initMvmSession and never
     * replaced.
     */
    private static MvmSession sMvmSession;

    /** Initialises the {@link #sMvmSession shared MvmSession} if has not already been initialised. */
    static void initMvmSession(MvmTaskEvaluatorConfig evaluatorConfig) {
        // Read outside the lock because only the license mode depends on it; a second caller with
        // a different setting still gets the session built for the first.
        boolean requireWebLicensing = evaluatorConfig.getWorkerConfig().requireWebLicensing();
        synchronized (LOCK) {
            // Returning here also skips registering the shutdown hook, so exactly one hook is
            // added for the one session that is created.
            if (sMvmSession != null) {
                return;
            }
            MvmSession.SessionOptions options = new MvmSession.SessionOptions();
            options.fDisableLocalMVM = true;
            options.fThreadPoolSize = 12;
            // When web licensing is not required the session uses the commercial warm-up license
            // mode; otherwise the license option keeps its default.
            if (!requireWebLicensing) {
                options.fLicense = MvmSession.SessionOptions.LicenseType.CommercialLicenseWarmupMode;
            }
            sMvmSession = MvmSession.createSession(options);
        }

        // Close the shared MvmSession when the JVM shuts down
        Runnable hook = () -> {
            // The session reference is copied under the lock and closed outside it, so closing
            // does not hold LOCK.
            MvmSession session;
            synchronized (LOCK) {
                session = sMvmSession;
            }
            session.close();
        };
        Runtime.getRuntime().addShutdownHook(new Thread(hook, "MvmTaskEvaluator - MvmSession shutdown"));
    }

    /**
     * Source of directories, timeouts, logging, licensing and run-as-user settings for every MVM
     * this evaluator creates.
     */
    private final WorkerConfiguration fWorkerConfig;
    /**
     * Runs the delayed idle-termination checks scheduled by runCompletionHook; shutdown stops it
     * with shutdownNow, which drops pending checks.
     */
    private final ScheduledExecutorService fExecutor
            = createScheduledExecutor(getClass().getSimpleName() + " fExecutor-");

    /**
     * Every read or replacement of fMvm and every change of fIsShutdown happens while holding this
     * lock, including the idle-timeout task.
     */
    private final Object fLock = new Object(); // for fMvm state and fIsShutdown

    /** The MVM in which this evaluator is running its tasks.
     *
     * At any time, this may be {@code null}, indicating that no MVM currently exists but might in future.
     * This can happen when no task has been submitted, after an MVM is terminated, etc.
     */
    private PctMvm fMvm;
    /**
     * Once true, submit rejects tasks and hibernate and shutdown do nothing; it is never reset.
     */
    private boolean fIsShutdown;

    /**
     * Only used to name this host in the crash-dump failure message.
     */
    private final String fWorkerHostname;

    /**
     * Creates an MvmTaskEvaluator. If {@code !workerConfig.isRunAsUser() && !workerConfig.getUseMatlabOnDemand()}
     * asynchronously creates and stores a default-user MVM.
     */
    static MvmTaskEvaluator create(MvmTaskEvaluatorConfig evaluatorConfig) throws IOException {
        initMvmSession(evaluatorConfig);
        MvmTaskEvaluator evaluator = new MvmTaskEvaluator(evaluatorConfig);
        // Only a worker that runs as one fixed user and keeps MATLAB running warms up an MVM at
        // creation; the other modes wait for the first task.
        if (!evaluatorConfig.getWorkerConfig().isRunAsUser() && !evaluatorConfig.getWorkerConfig().getUseMatlabOnDemand()) {
            evaluator.startDefaultMvm();
        }
        return evaluator;
    }

    /**
     * Private so that instances come from create, which initialises the shared session first.
     */
    private MvmTaskEvaluator(MvmTaskEvaluatorConfig evaluatorConfig) throws IOException {
        fWorkerConfig = evaluatorConfig.getWorkerConfig();
        fWorkerHostname = evaluatorConfig.getWorkerHostname();

        // Ensure the required output directories exist
        fWorkerConfig.getMatlabDirectories().makeDirectories();
    }

    private void startDefaultMvm() {
        // Started in the background so create returns without waiting for MATLAB to start up.
        runAsync(this, () -> {
            TaskExecutionEnvironment execEnv;
            // Failure here only means no warm MVM; the first submit will then create one itself.
            try {
                execEnv = getTaskExecutionEnvironment(
                        fWorkerConfig, Version.RELEASE_STRING, DEFAULT_USER_CREDENTIALS);
            }
            catch (IOException e) {
                log(ZERO, this, "Failed to start default MVM", e);
                return;
            }
            synchronized (fLock) {
                // A task submitted while this was starting may already have set fMvm, and shutdown
                // may have run; in both cases the warm MVM is not created.
                if (fMvm == null && !fIsShutdown) {
                    fMvm = createMvm(execEnv);
                }
            }
        });
    }

    /** Evaluates the given task, first creating a new MVM if the current one cannot evaluate it.
     *
     * @param taskData the task to be executed.
     * @return a {@link TaskEvaluatorFuture} representing the state of this task's execution.
     */
    @Override
    public TaskEvaluatorFuture submit(WorkerServiceMatlabTaskExecutionData taskData) {
        // Both this call and the writer creation turn failures into RejectedExecutionException
        // before the try, so nothing needs closing if they throw.
        TaskExecutionEnvironment execEnv = getTaskExecutionEnvironment(taskData);
        MatlabDirectories matlabDirectories = fWorkerConfig.getMatlabDirectories();
        // Ownership of the writer passes to the completion hook once evaluate succeeds; until then
        // the catch below closes it.
        Writer cwow = createCommandWindowOutputWriter(taskData);
        try {
            // The lock is held through MVM creation and submission, so hibernate, shutdown and the
            // idle check wait until the task is handed to the MVM.
            synchronized (fLock) {
                if (fIsShutdown) {
                    throw new RejectedExecutionException(this + " has been shut down");
                }

                // A new MVM is needed when none exists yet, when the task asks for a restart, or
                // when the current one is terminated, invalidated, incompatible or, in run-as-user
                // mode, belongs to another user.
                if (fMvm == null
                        || taskData.isRestartWorker()
                        || !fMvm.canEvaluate(taskData, execEnv, fWorkerConfig.isRunAsUser())
                ) {
                    // terminateMvm leaves fMvm pointing at the old MVM, so the user comparison
                    // below still sees the previous owner.
                    log(FOUR, this, "A new MVM is required to evaluate " + taskData);
                    // terminateMvm() checks for null
                    terminateMvm(fMvm);

                    // Ensure the user directories are set up properly
                    if (fMvm == null || !fMvm.isSameUserAs(execEnv)) {
                        // User directories are only wiped and re-permissioned when the user
                        // changes or there was no MVM, so a restart for the same user keeps their
                        // files.
                        matlabDirectories.cleanUserDirectories();
                        // A permission failure is logged and the task still runs.
                        if (fWorkerConfig.isRunAsUser()) {
                            try {
                                matlabDirectories.makeUserExclusive(execEnv.getUsername());
                            }
                            catch (IOException e) {
                                log(SEVERE, this, "Failed to set permissions", e);
                            }
                        }
                    }
                    // If creation fails, createMvm throws RejectedExecutionException and fMvm
                    // still refers to the terminated MVM, which canEvaluate will reject next time.
                    fMvm = createMvm(execEnv);
                }

                // Tidy up the log files from previous runs
                matlabDirectories.cleanLogDirectory();

                log(FOUR, this, "Submitting feval request to MVM");

                // The hook closes the writer first so all captured output is flushed before the
                // worker sees the result; it runs on the future's waiting thread.
                return fMvm.evaluate(taskData, cwow, (future, thrown) -> {
                    safeClose(cwow);
                    return runCompletionHook(future, thrown);
                }, fWorkerConfig.getMvmPollIntervalMillis());
            }
        }
        catch (RejectedExecutionException e) {
            // Covers rejection from shutdown, MVM creation, serialization or feval submission, all
            // of which happen before the hook can take over the writer.
            safeClose(cwow);
            throw e;
        }
    }

    /**
     * Wraps the checked IOException so submit can report a bad release or environment as a
     * rejected task.
     */
    private TaskExecutionEnvironment getTaskExecutionEnvironment(WorkerServiceMatlabTaskExecutionData taskData) {
        try {
            return getTaskExecutionEnvironment(
                    fWorkerConfig, taskData.getMatlabRelease(), taskData.getUserCredentials());
        }
        catch (IOException e) {
            throw new RejectedExecutionException(e);
        }
    }

    /**
     * The environment starts from the current process environment, then configured values override
     * it, then the worker's own directory, logging, certificate, credential and license variables
     * are applied.
     */
    private static TaskExecutionEnvironment getTaskExecutionEnvironment(
            WorkerConfiguration workerConfig, String release, UserCredentials userCredentials
    ) throws IOException {
        // The release picks which MATLAB installation is used; it also feeds the compatibility
        // check in canEvaluate.
        String matlabRoot = workerConfig.getMatlabRoot(release);
        String[] matlabArguments = workerConfig.getMatlabArgumentsMvm();

        // Real env vars overridden and added to by our-known configuration
        Map<String, String> environment = new HashMap<>(System.getenv());
        environment.putAll(workerConfig.getMatlabEnvironmentMap());

        // Set up the file environment
        MatlabDirectories matlabDirectories = workerConfig.getMatlabDirectories();
        // putIfAbsent lets a preference directory from the real environment or the configuration
        // win, while the log and home directories below always overwrite.
        environment.putIfAbsent("MATLAB_PREFDIR", matlabDirectories.getPrefDirectory().getPath());
        environment.put("MATLAB_LOG_DIR", matlabDirectories.getLogDirectory().getPath());
        environment.put("HOME", matlabDirectories.getHomeDirectory().getPath());

        // Set the log level and port
        int logLevel = workerConfig.getLogLevel();
        // Logging is started before the port is read, so the MVM receives the port of a running
        // log service.
        workerConfig.ensureLoggingStarted();
        int logPort = workerConfig.getLogPort();
        environment.put("WORKER_LOG_LEVEL", String.valueOf(logLevel));
        environment.put("WORKER_LOG_PORT", String.valueOf(logPort));

        // Pass on the shared secret certificate
        Certificate certificate = workerConfig.getSharedSecretCertificate();
        // The variable is only set when a shared secret certificate is configured, and its value
        // is the Base64 encoding of that certificate.
        if (certificate != null) {
            environment.put(
                    "WORKER_CERTIFICATE",
                    new CertificateBase64Encoder().encode(certificate));
        }

        String username = null;
        String password = null;
        // Without PASSWORD credentials username and password stay null, and the MVM runs as the
        // default user, as toString reports.
        if (userCredentials.hasCredentialsForRole(PASSWORD)) {
            PlainCredentials plainCredentials = (PlainCredentials) userCredentials.getCredentialsForRole(PASSWORD);
            username = plainCredentials.getUserIdentity().getSimpleUsername();
            if (isWindows()) {
                String domain = workerConfig.getWindowsDomain();
                environment.put("USERNAME", username);
                environment.put("USERDOMAIN", domain);

                // Username is now the fully-qualified name
                if (domain != null && !domain.isEmpty()) {
                    username = domain + "\\" + username;
                }
            }
            else {
                environment.put("USER", username);
            }

            // The password is copied into a String for the MVM factory and the Erasable copy is
            // then erased.
            Erasable erasablePassword = plainCredentials.getPassword();
            password = new String(erasablePassword.toCharArray());
            erasablePassword.erase();
        }
        // Web license credentials are exported to MATLAB as environment variables, independently
        // of any password credentials.
        if (userCredentials.hasCredentialsForRole(WEB_LICENSE_INFO)) {
            WebLicenseCredentials webLicenseCredentials = (WebLicenseCredentials) userCredentials.getCredentialsForRole(WEB_LICENSE_INFO);
            String webLicenseToken = webLicenseCredentials.getWebLicenseToken();
            String licenseID = webLicenseCredentials.getLicenseID();
            String licenseNumber = webLicenseCredentials.getLicenseNumber();
            environment.put("MLM_WEB_LICENSE", "true");
            environment.put("MLM_WEB_USER_CRED", webLicenseToken);
            environment.put("MLM_WEB_ID", licenseID);
            environment.put("MDCE_LICENSE_NUMBER", licenseNumber);
        }

        // Give the worker MATLAB an empty MATLABPATH
        environment.put("MATLABPATH", "");

        // Everything the MVM factory needs, including the combined environment, travels in this
        // one object, which canEvaluate and isSameUserAs later compare.
        return new TaskExecutionEnvironment(
                release, matlabRoot, matlabArguments, environment, username, password);
    }

    /**
     * Tasks that do not capture Command Window output get a writer that discards everything, so
     * callers can always write to and close the result.
     */
    private Writer createCommandWindowOutputWriter(WorkerServiceMatlabTaskExecutionData taskData) {
        if (!taskData.isCaptureCommandWindowOutput()) {
            return new NullWriter();
        }
        // The streaming writer is sized at 512 * 1024 = 524288 units and sends the output to the
        // task's record through the job manager's task access.
        final int BUFFER_SIZE = 512 * 1024;
        try {
            return CWOStreamingWriter.create(
                    taskData.getJobAndTaskID().getTaskID(), taskData.getJobManagerLocal().getTaskAccess(), BUFFER_SIZE);
        }
        catch (MJSException | IOException e) {
            throw new RejectedExecutionException(e);
        }
    }

    /**
     * Close failures are only logged, because the writer is closed on the way to reporting a
     * result or a rejection and must not replace that outcome.
     */
    private void safeClose(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            }
            catch (IOException e) {
                log(ONE, this, "Failed to close CWOStreamingWriter");
            }
        }
    }

    /**
     * All creation failures, including interruption while MATLAB starts, become
     * RejectedExecutionException so submit reports them as a rejected task.
     */
    private PctMvm createMvm(TaskExecutionEnvironment execEnv) {
        log(FOUR, this, "Creating new MVM");
        PctMvm mvm;
        try {
            mvm = PctMvm.create(execEnv,
                    fWorkerConfig.getMatlabStartupTimeoutMillis(),
                    fWorkerConfig.getMatlabShutdownTimeoutMillis());
        }
        catch (InterruptedException | IOException e) {
            log(ZERO, this, "Error occurred while creating MVM", e);
            throw new RejectedExecutionException(e);
        }
        log(FOUR, this, "Created " + mvm);
        return mvm;
    }

    /**
     * Returns null on a normal finish, which the worker treats as success; on an abnormal finish
     * it returns the failure message to report.
     */
    private String runCompletionHook(MvmTaskEvaluatorFuture future, Throwable thrown) {
        boolean abnormalCompletion = thrown != null;
        if (abnormalCompletion) {
            log(ONE, this, "MVM feval request completed abnormally");

            // Crash dumps are copied out before the MVM is terminated and before shutdown can
            // delete the MATLAB directories.
            File logDirectory = new File(fWorkerConfig.getLogDirectory());
            Set<File> crashdumps = fWorkerConfig.getMatlabDirectories().copyCrashDumpFilesTo(logDirectory);
            if (!crashdumps.isEmpty()) {
                log(ONE, this, "Copied crash dump files " + crashdumps + " to " + logDirectory);
            }

            // Terminating here means the next submit finds an MVM that isTerminated and starts a
            // new one.
            int exitCode;
            synchronized (fLock) {
                exitCode = terminateMvm(fMvm);
            }

            // Exit code 9 maps to the out-of-memory message only on Unix; on other platforms it
            // falls through to the generic exited or crashed message.
            switch (exitCode) {
                case 9:
                    // SIGKILL is returned when OOM killer triggers on Unix.
                    if (PlatformInfo.isUnix()) {
                        return new OutOfMemoryMessage(
                                exitCode, ErrorPrinterImpl.getReverseCauseMessage(thrown, true))
                                    .getLocalizedMessage();
                    }
                    break;
                case 72:
                    // Exit code 72 is reported as an MPI connect/accept timeout.
                    return new MPIConnectAcceptTimeoutMessage(exitCode).getLocalizedMessage();
            }

            // When crash dumps were found the message names the copied files and this host;
            // otherwise it gives the exit code and the cause chain of the error.
            String failureMessageForWorker = crashdumps.isEmpty()
                    ? new MvmWorkerExitedMessage(exitCode, ErrorPrinterImpl.getReverseCauseMessage(thrown, true))
                                    .getLocalizedMessage()
                    : new MvmWorkerExitedMessage(crashdumps, fWorkerHostname).getLocalizedMessage();
            return failureMessageForWorker;
        }

        log(FOUR, this, "MVM feval request completed");
        // Only on-demand workers shut an idle MVM down; otherwise it stays running for the next
        // task.
        if (fWorkerConfig.getUseMatlabOnDemand()) {
            // Schedule a timeout to terminate the MVM if we've not been given another task in a while
            long idleTimeoutInSeconds = fWorkerConfig.getIdleKillTimeoutInSeconds();
            log(FOUR, this, "Terminating MVM in " + idleTimeoutInSeconds + " second(s) if no additional tasks are submitted.");
            // The check runs on fExecutor after the timeout and takes fLock, so it cannot race a
            // submit that is choosing or creating an MVM.
            fExecutor.schedule(() -> {
                synchronized (fLock) {
                    // Identity check on the last submitted future: if another task was submitted
                    // to this MVM, or a new MVM replaced it, the current future differs and
                    // nothing is terminated.
                    if (fMvm.isIdleSince(future)) {
                        log(FOUR, this, "MVM has reached its idle timeout of " + idleTimeoutInSeconds + " second(s)");
                        terminateMvm(fMvm);
                    }
                }
            }, idleTimeoutInSeconds, SECONDS);
        }
        return null;
    }

    /**
     * A null MVM counts as exit code 0 so callers can pass fMvm without checking; the field itself
     * is left unchanged.
     */
    private int terminateMvm(PctMvm mvm) {
        if (mvm == null) {
            return 0;
        }
        log(FOUR, this, "Terminating MVM");
        int exitCode = mvm.terminate();
        log(FOUR, this, "MVM terminated with exit code " + exitCode);
        return exitCode;
    }

    /**
     * Stops the MVM but leaves the evaluator usable; the next submit sees a terminated MVM and
     * creates a new one.
     */
    @Override
    public void hibernate() {
        synchronized (fLock) {
            if (fIsShutdown) {
                return;
            }
            log(FOUR, this, "Hibernating");
            terminateMvm(fMvm);
        }
    }

    /**
     * Idempotent; the flag is set first so a concurrent submit waiting on fLock is rejected
     * afterwards.
     */
    @Override
    public void shutdown() {
        synchronized (fLock) {
            if (fIsShutdown) {
                return;
            }

            log(FOUR, this, "Shutting down");
            fIsShutdown = true;
            // Pending idle checks are dropped, and the MVM is terminated before its directories
            // are deleted.
            fExecutor.shutdownNow();
            terminateMvm(fMvm);
            fWorkerConfig.getMatlabDirectories().deleteDirectories();
            log(FOUR, this, "Shutdown complete");
        }
    }

    /**
     * Identifies the evaluator in log messages and in the rejection message from submit.
     */
    @Override
    public String toString() {
        return "MvmTaskEvaluator [" + fWorkerConfig.getServiceName() + "]";
    }

    /** A facade around an {@link MVM} that encapsulates properties of its environment. */
    private static class PctMvm {

        /**
         * MATLAB function that evaluate calls with the serialized task info and no outputs.
         */
        private static final String MATLAB_EVALUATE_TASK_FUNCTION = "distcomp_evaluate_task_mvm";
        /**
         * Cheap function evaluated by isProcessAlive only to see whether the MVM still answers.
         */
        private static final String MATLAB_TEST_FUNCTION = "deal";

        private final MvmFactory fMvmFactory;
        private final MVM fMvm;
        private final TaskExecutionEnvironment fTaskExecutionEnvironment;
        private final long fShutdownTimeoutMillis;
        /**
         * Cleared by invalidate when a task completes without keeping the MVM, which makes
         * canEvaluate refuse it.
         */
        private volatile boolean fIsValid = true;
        /**
         * Volatile because evaluate sets it on the submitting thread and the idle-timeout task
         * reads it on fExecutor.
         */
        private volatile MvmTaskEvaluatorFuture fCurrentFuture;

        /**
         * The factory owns the MATLAB process; the MVM is created from it and PctMvm keeps both so
         * terminate can stop the process through the factory.
         */
        private static PctMvm create(
                TaskExecutionEnvironment execEnv, long startupTimeoutMillis, long shutdownTimeoutMillis
        ) throws IOException, InterruptedException {
            String matlabRoot = execEnv.getMatlabRoot();
            String[] matlabOptions = execEnv.getMatlabArguments();
            String username = execEnv.getUsername();
            String password = execEnv.getPassword();
            Map<String, String> environment = execEnv.getEnvironmentVariables();

            // The environment map is copied so the factory gets its own map, separate from the one
            // kept in execEnv.
            MvmFactory.ExecOptions execOptions = new MvmFactory.ExecOptions(
                    matlabRoot, username, password, new HashMap<>(environment));
            MvmFactory.FactoryOptions factoryOptions = new MvmFactory.FactoryOptions(
                    MvmFactory.JavaLevel.SimpleJVM, true, matlabOptions);
            MvmFactory factory = MvmFactory.createFactory(factoryOptions, "PCT Worker", execOptions);
            try {
                // MATLAB's standard output and error both go to this JVM's System.out, encoded as
                // UTF-8.
                Writer stdout = new OutputStreamWriter(System.out, StandardCharsets.UTF_8);
                MvmFactory.MvmOptions mvmOptions = new MvmFactory.MvmOptions(stdout, stdout);
                MVM mvm = factory.createMVM(mvmOptions, startupTimeoutMillis);

                return new PctMvm(factory, mvm, execEnv, shutdownTimeoutMillis);
            }
            catch (Throwable throwable) {
                // A failed start must not leave the factory's process running; the precise rethrow
                // keeps only the checked exceptions declared by this method.
                factory.terminate(shutdownTimeoutMillis);
                throw throwable;
            }
        }

        private PctMvm(
                MvmFactory mvmFactory,
                MVM mvm,
                TaskExecutionEnvironment execEnv,
                long shutdownTimeoutMillis
        ) {
            fMvmFactory = mvmFactory;
            fMvm = mvm;
            fTaskExecutionEnvironment = execEnv;
            fShutdownTimeoutMillis = shutdownTimeoutMillis;
        }

        /**
         * Operator precedence groups runAsUser && !isSameUserAs(execEnv), so the user only matters
         * in run-as-user mode.
         */
        boolean canEvaluate(
                WorkerServiceMatlabTaskExecutionData taskData,
                TaskExecutionEnvironment execEnv,
                boolean runAsUser
        ) {
            // *must* be alive, have compatible config, belong to same user if MW is running
            // as the user, and be valid
            return !(fMvm.isTerminated()
                    || !fTaskExecutionEnvironment.isCompatibleWith(execEnv)
                    || runAsUser && !isSameUserAs(execEnv)
                    || !fIsValid);
        }

        /**
         * Objects.equals makes two default-user environments, whose usernames are both null, count
         * as the same user.
         */
        boolean isSameUserAs(TaskExecutionEnvironment execEnv) {
            return Objects.equals(execEnv.getUsername(), fTaskExecutionEnvironment.getUsername());
        }

        /**
         * The task info is serialized first so a serialization failure rejects the task before
         * anything is sent to MATLAB.
         */
        MvmTaskEvaluatorFuture evaluate(
                WorkerServiceMatlabTaskExecutionData taskData,
                Writer cwow,
                CompletionHook hook,
                long pollIntervalMillis
        ) {
            byte[] serializedArgs;
            try {
                serializedArgs = MvmUtils.serialize(MatlabTaskExecutionInfo.createFromDataWrapper(taskData));
            }
            catch (IOException e) {
                log(ZERO, this, "Error occurred while serializing task arguments", e);
                throw new RejectedExecutionException(e);
            }

            // Both the output and the error streams of the feval go to the same Command Window
            // writer.
            MatlabFevalRequest.Options options = new MatlabFevalRequest.Options(cwow, cwow, true, false);
            MatlabFevalRequest fevalRequest = new MatlabFevalRequest(
                    MATLAB_EVALUATE_TASK_FUNCTION, 0, options, serializedArgs);
            fevalRequest.setOkToFlushSparingly(true);
            FutureFevalResult<Void> fevalResult;
            try {
                log(FOUR, "PctMvm", "Calling fMvm.getExecutor().submit(fevalRequest)");
                fevalResult = fMvm.getExecutor().submit(fevalRequest);
            }
            catch (RejectedExecutionException e) {
                // A rejected submission leaves this MVM unusable, so its process is terminated
                // before the rejection reaches submit.
                terminate();
                throw e;
            }

            // Recording the future here is what isIdleSince compares against in the idle-timeout
            // check.
            fCurrentFuture = MvmTaskEvaluatorFuture.create(this, fevalResult, hook, pollIntervalMillis);
            return fCurrentFuture;
        }

        /**
         * Blocks until the test evaluation finishes; this is called repeatedly from
         * watchForMvmProcessEnded while a task is outstanding.
         */
        boolean isProcessAlive() {
            try {
                // A completed test evaluation proves the process answers; its result is ignored.
                fMvm.eval(MATLAB_TEST_FUNCTION).get();
                return true;
            }
            catch (CancellationException e) {
                // A cancelled test request still implies a responding process, so cancellation
                // counts as alive.
                log(FIVE, this, "CancellationException caught while checking if MVM process is alive, which means it is", e);
                return true;
            }
            catch (ExecutionException | IllegalStateException | RejectedExecutionException | ShutdownRuntimeException e) {
                log(FOUR, this, "Exception caught while checking if MVM process is alive", e);
                return false;
            }
            catch (InterruptedException e) {
                // The interrupt flag is restored so the polling loop's caller can still see it.
                log(FOUR, this, "InterruptedException caught while checking if MVM process is alive", e);
                Thread.currentThread().interrupt();
                return false;
            }
            catch (Throwable e) {
                log(FOUR, this, "Throwable caught while checking if MVM process is alive", e);
                throw e;
            }
        }

        /**
         * Called from complete(false); takes effect on the next canEvaluate, not on the running
         * task.
         */
        void invalidate() {
            fIsValid = false;
        }

        /**
         * Reference equality: the MVM is idle since future only if no later evaluate has replaced
         * fCurrentFuture.
         */
        boolean isIdleSince(MvmTaskEvaluatorFuture future) {
            return fCurrentFuture == future;
        }

        /**
         * Returns the process exit code; runCompletionHook maps it to a failure message.
         */
        int terminate() {
            return fMvmFactory.terminate(fShutdownTimeoutMillis);
        }

        @Override
        public String toString() {
            String release = fTaskExecutionEnvironment.getMatlabRelease();
            String username = fTaskExecutionEnvironment.getUsername();
            return "MVM of version '" + release + "' running as "
                    + (username == null ? "the default user" : "user '" + username + "'");
        }

    }

    /** A {@link TaskEvaluatorFuture} implementation which wraps an MVM feval result. */
    private static class MvmTaskEvaluatorFuture implements TaskEvaluatorFuture {

        /**
         * The background wait starts only after the object is fully constructed, so the waiting
         * thread never sees unset fields.
         */
        private static MvmTaskEvaluatorFuture create(
                PctMvm mvm,
                FutureFevalResult<Void> mvmFuture,
                CompletionHook completionHook,
                long pollIntervalMillis
        ) {
            MvmTaskEvaluatorFuture taskFuture = new MvmTaskEvaluatorFuture(mvm, mvmFuture, completionHook);
            taskFuture.init(pollIntervalMillis);
            return taskFuture;
        }

        /**
         * Used to poll the process during a task and to invalidate the MVM when the task is
         * completed without keeping it.
         */
        private final PctMvm fMvm;
        private final FutureFevalResult<Void> fMvmFuture;
        private final CompletionHook fCompletionHook;

        /** Complete when {@link #complete(boolean)} is called, or the task is cancelled, or an error occurs. */
        private final CompletableFuture<Void> fTaskFuture = new CompletableFuture<>();
        /** Complete when the feval request is complete and {@link #complete(boolean)} is called on {@link #fTaskFuture}. */
        private final CompletableFuture<Void> fWaitForCompletionFuture = new CompletableFuture<>();

        private MvmTaskEvaluatorFuture(PctMvm mvm, FutureFevalResult<Void> mvmFuture, CompletionHook completionHook) {
            fMvm = mvm;
            fMvmFuture = mvmFuture;
            fCompletionHook = completionHook;
        }

        /**
         * Runs doWaitForCompletion on another thread; that thread alone runs the completion hook
         * and completes fWaitForCompletionFuture.
         */
        private void init(long pollIntervalMillis) {
            runAsync(this, () -> doWaitForCompletion(pollIntervalMillis));
        }

        /**
         * Returns only after the completion hook has run, so the writer is closed and any MVM
         * termination has happened.
         */
        @Override
        public void waitForCompletion() throws InterruptedException, ExecutionException {
            try {
                fWaitForCompletionFuture.get();
            }
            catch (ExecutionException e) {
                // fWaitForCompletionFuture holds an ExecutionException carrying the hook's
                // message, and get wraps it again; unwrapping gives callers the one with the
                // message, while other causes stay wrapped.
                Throwable cause = e.getCause();
                throw cause instanceof ExecutionException
                        ? (ExecutionException) cause
                        : e;
            }
        }

        /**
         * Two stages: the feval result, then the worker's complete or cancel on fTaskFuture; every
         * path runs the hook once and completes fWaitForCompletionFuture.
         */
        private void doWaitForCompletion(long pollIntervalMillis) {
            try {
                // throws for most states of interest
                fMvmFuture.get();

                // handle the state where fMvmFuture.get does not indicate an error, but the MVM process has died
                // before the task finishes
                if (!fTaskFuture.isDone()) {
                    // The feval can return before the worker calls complete; the watcher cancels
                    // fTaskFuture if the process dies meanwhile, which unblocks the get below.
                    runAsync(this, () -> watchForMvmProcessEnded(pollIntervalMillis));
                }
                // Blocks until complete, cancel or the watcher's cancellation; a cancellation
                // throws CancellationException into the handlers below.
                fTaskFuture.get();
                fCompletionHook.run(this, null);
                fWaitForCompletionFuture.complete(null);
            }
            catch (MvmExecutionException e) {
                log(ONE, this, "MVM execution exception caught while waiting for task to complete", e);
                // The MVM's own cause is passed to the hook when present so the failure message
                // describes the MATLAB error rather than the wrapper.
                String message = fCompletionHook.run(this, e.getMvmCause() == null ? e : e.getMvmCause());
                fWaitForCompletionFuture.completeExceptionally(new ExecutionException(message, e));
            }
            catch (ExecutionException e) {
                log(ONE, this, "Execution exception caught while waiting for task to complete", e);
                String message = fCompletionHook.run(this, e);
                fWaitForCompletionFuture.completeExceptionally(new ExecutionException(message, e));
            }
            catch (MvmCancellationException e) {
                log(ONE, this, "MVM cancellation exception caught while waiting for task to complete", e);
                String message = fCompletionHook.run(this, e.getMvmCause() == null ? e : e.getMvmCause());
                // Completing with a CancellationException makes waitForCompletion throw it
                // directly as a cancellation carrying the hook's message.
                fWaitForCompletionFuture.completeExceptionally(new CancellationException(message));
            }
            catch (CancellationException e) {
                log(ONE, this, "Cancellation exception caught while waiting for task to complete", e);
                String message = fCompletionHook.run(this, e);
                fWaitForCompletionFuture.completeExceptionally(new CancellationException(message));
            }
            catch (InterruptedException e) {
                log(ONE, this, "Interrupted while waiting for MVM feval request to complete", e);
                // The hook still runs so the writer is closed and the MVM terminated, then the
                // interrupt flag is restored.
                fCompletionHook.run(this, e);
                fWaitForCompletionFuture.completeExceptionally(e);
                Thread.currentThread().interrupt();
            }
            catch (Throwable e) {
                log(ONE, this, "Throwable caught while waiting for MVM feval request to complete", e);
                fCompletionHook.run(this, e);
                fWaitForCompletionFuture.completeExceptionally(e);
                // Rethrown after completing the future so callers of waitForCompletion are not
                // left blocked.
                throw e;
            }
        }

        /** Watches for when the {@link #fMvm local MVM process} is no longer alive. */
        private void watchForMvmProcessEnded(long pollIntervalMillis) {
            // Exits as soon as the task is completed or cancelled, checking the process about once
            // per poll interval.
            while (!fTaskFuture.isDone()) {
                if (fMvm.isProcessAlive()) {
                    try {
                        // An interrupted sleep only shortens the wait; the loop keeps polling
                        // until the task ends.
                        Thread.sleep(pollIntervalMillis);
                    }
                    catch (InterruptedException e) {
                        // Keep looping
                        log(ONE, this, "Interrupted while watching for process to end", e);
                    }
                }
                else {
                    log(ONE, this, "MVM process has ended before task finished. Cancelling task");
                    // Cancelling fTaskFuture unblocks doWaitForCompletion, which then runs the
                    // hook with a CancellationException.
                    fTaskFuture.cancel(true);
                    break;
                }
            }
        }

        /**
         * The feval is cancelled first, then fTaskFuture, which releases doWaitForCompletion if
         * the feval had already returned.
         */
        @Override
        public void cancel() {
            fMvmFuture.cancel(true);
            fTaskFuture.cancel(true);
        }

        /**
         * Invalidation happens before fTaskFuture completes, so the MVM is already refused by
         * canEvaluate when the completion hook runs.
         */
        @Override
        public void complete(boolean keepMvm) {
            if (!keepMvm) {
                fMvm.invalidate();
            }
            fTaskFuture.complete(null);
        }

        /**
         * Does nothing when assertions are disabled.
         */
        @Override
        public void complete() {
            assert false: "This deprecated method predates MvmTaskEvaluator and so cannot be called";
        }

    }

    /**
     * Supplied by submit; it runs once per task on the waiting thread, after the feval and the
     * worker's completion or cancellation.
     */
    private interface CompletionHook {
        /**
         * @param future the future for the completed request.
         * @param thrown the {@link Throwable} with which the request completed, or {@code null} if it
         *               completed normally.
         * @return a failure message for the worker, or {@code null} to signify that, for the worker,
         *         the request must be considered a success even if {@code future} reports that it failed.
         */
        String run(MvmTaskEvaluatorFuture future, Throwable thrown);
    }

    /* A message to indicate to the user that the MATLAB thread throwing an out of memory exception
     * caused the termination of the MATLAB that the worker has attached to. This message is dependent
     * on the operating system killing the process.
     */
    private static class OutOfMemoryMessage extends SimpleCancelMessage {
        /**
         * Carries the exit status and the error's cause chain into the MvmWorkerExitedOutOfMemory
         * resource message.
         */
        private OutOfMemoryMessage(int exitStatus, String message) {
            super(new mjs.MvmWorkerExitedOutOfMemory(exitStatus, message));
        }
    }

    /* A message to indicate to the user that the MATLAB did not accept a connection from MPI
     * within the specified timeout period. This will most likely be a configuration error.
     */
    private static class MPIConnectAcceptTimeoutMessage extends SimpleCancelMessage {
        /**
         * Only the exit status is passed; the resource message supplies the text.
         */
        private MPIConnectAcceptTimeoutMessage(int exitStatus) {
            super(new job.WorkerExitCodeMPIConnectAccept(exitStatus));
        }
    }

    /**
     * Generic message for an MVM that ended abnormally, chosen by runCompletionHook when no more
     * specific exit code matched.
     */
    private static class MvmWorkerExitedMessage extends SimpleCancelMessage {
        private MvmWorkerExitedMessage(int exitStatus, String message) {
            super(new mjs.MvmWorkerExited(exitStatus, message));
        }

        /**
         * Used when crash dumps were found; the message lists the copied files and the host they
         * were copied on.
         */
        private MvmWorkerExitedMessage(Set<File> crashdumps, String workerHostname) {
            super(new mjs.MvmWorkerCrashed(crashdumps.toString(), workerHostname));
        }
    }

}
