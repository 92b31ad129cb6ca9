/*
 * Runs worker tasks on one long-lived PCTMvm process, kept in fMvm under fLock and reused while
 * its environment, user and validity still fit each new task, otherwise replaced. create
 * initialises the session, builds the evaluator and, unless run-as-user or on-demand mode is set,
 * starts a default MVM on a background thread. submit builds a TaskExecutionEnvironment from the
 * task's release, credentials and job environment, picks or replaces the MVM, then hands the task
 * and its output writer to PctMvm.evaluate. An MvmTaskEvaluatorFuture waits for the result on its
 * own thread and runs runCompletionHook, which closes the writer, turns abnormal exits into
 * messages and may schedule idle termination. hibernate and shutdown terminate the MVM under the
 * same lock, and shutdown also makes later submits fail.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.mjs.core.util.ConcurrencyUtil;
import com.mathworks.toolbox.distcomp.mjs.cwo.CWOStreamingWriter;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluatorFuture;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskExecutionEnvironment;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerConfiguration;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm.PCTMvm;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm.PCTMvmFactory;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.mvm.PCTMvmImplFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.NullWriter;

/**
 * Evaluates tasks using a managed {@link PCTMvm} instance.
 *
 * <p>This class maintains a single MVM which is reused for subsequent tasks when possible, and replaced by a
 * new MVM when a task requires a different environment or user.
 */
public class MvmTaskEvaluator2 implements TaskEvaluator
{
    /**
     * Used only by startDefaultMvm; it has no PASSWORD or WEB_LICENSE_INFO handling of its own, so
     * the default MVM logs in with MJS_WORKER_USERNAME and MJS_WORKER_PASSWORD.
     */
    private static final UserCredentials DEFAULT_USER_CREDENTIALS = new UserCredentials(new UserIdentity("default"));
    private static final Map<String, String> DEFAULT_JOB_ENVIRONMENT = Collections.emptyMap();
    /**
     * Read once at class load and used as the MVM login whenever a task's credentials carry no
     * PASSWORD role; both are null when the variables are unset.
     */
    private static final String MJS_WORKER_USERNAME = System.getenv("MJS_WORKER_USERNAME");
    private static final String MJS_WORKER_PASSWORD = System.getenv("MJS_WORKER_PASSWORD");

    private final WorkerConfiguration fWorkerConfig;
    private final String fWorkerHostname;
    private final PCTMvmFactory fPCTMvmFactory;
    /**
     * Runs only the idle-termination timers scheduled by runCompletionHook; shutdown drops the
     * pending ones.
     */
    private final ScheduledExecutorService fExecutor = ConcurrencyUtil
            .createScheduledExecutor(getClass().getSimpleName() + " fExecutor-");

    private final Object fLock = new Object(); // to guard all accesses to fMvm
    /**
     * Null until startDefaultMvm or the first submit creates an MVM. terminateMvm never clears it,
     * so after hibernate or a crash it can point at a terminated MVM, which canEvaluate then
     * rejects.
     */
    private PctMvm fMvm;
    /**
     * Set once by shutdown and never cleared; afterwards submit throws, and hibernate and
     * startDefaultMvm do nothing.
     */
    private boolean fIsShutdown;

    /**
     * Creates a task evaluator using the default MVM factory.
     *
     * @param config
     *         the evaluator configuration
     * @return the newly created {@code MvmTaskEvaluator2}
     * @throws IOException
     *         if the evaluator cannot be set up successfully
     * @see #startDefaultMvm
     */
    public static MvmTaskEvaluator2 create(MvmTaskEvaluatorConfig config) throws IOException
    {
        return create(config, new PCTMvmImplFactory());
    }
    /**
     * Same as the one-argument create, but MVMs are built with the given factory; initMvmSession
     * runs before the constructor, as the constructor requires.
     */
    public static MvmTaskEvaluator2 create(MvmTaskEvaluatorConfig config, PCTMvmFactory factory) throws IOException
    {
        MvmTaskEvaluator.initMvmSession(config);
        final MvmTaskEvaluator2 evaluator = new MvmTaskEvaluator2(config, factory);
        // With either flag set no MVM exists until the first submit creates one for that task's
        // own environment and user.
        if (!config.getWorkerConfig().isRunAsUser() && !config.getWorkerConfig().getUseMatlabOnDemand()) {
            evaluator.startDefaultMvm();
        }
        return evaluator;
    }

    /**
     * Initializes the new task evaluator.
     *
     * <p>Note that {@code MvmTaskEvaluator.initMvmSession} must be called before this constructor.
     */
    private MvmTaskEvaluator2(final MvmTaskEvaluatorConfig config, PCTMvmFactory factory) throws IOException
    {
        fWorkerConfig = config.getWorkerConfig();
        fWorkerHostname = config.getWorkerHostname();
        fPCTMvmFactory = factory;
        // Directories are created before any MVM starts, because getTaskExecutionEnvironment
        // points the preference, user path, log and home variables into them.
        fWorkerConfig.getMatlabDirectories().makeDirectories();
    }

    /**
     * Asynchronously starts the default MVM; that is, the MVM that runs tasks in the worker's MATLAB release
     * with the default user credentials.
     *
     * @see #create
     */
    private void startDefaultMvm()
    {
        // create returns without waiting for MATLAB to start. The MVM is built while holding
        // fLock, so a submit arriving meanwhile blocks until it is ready and may then reuse it; if
        // a submit got the lock first, this default MVM is skipped.
        ConcurrencyUtil.runAsync(this, () -> {
            final TaskExecutionEnvironment taskExecutionEnvironment = getTaskExecutionEnvironment(
                    fWorkerConfig, Version.RELEASE_STRING, DEFAULT_USER_CREDENTIALS, DEFAULT_JOB_ENVIRONMENT);
            synchronized (fLock) {
                // Only create the MVM if a submitted task hasn't already created one and the
                // evaluator has not been shut down.
                if (fMvm == null && !fIsShutdown) {
                    fMvm = createMvm(taskExecutionEnvironment);
                }
            }
        });
    }

    // ======================================================================
    // methods from TaskEvaluator
    // ======================================================================

    /**
     * {@inheritDoc}
     *
     * <p>This implementation reuses the current MVM when it can evaluate the task, and otherwise replaces it
     * with a new MVM.
     */
    @Override
    public TaskEvaluatorFuture submit(final WorkerServiceMatlabTaskExecutionData data)
    {
        // The environment and the writer are built outside the lock. From here the writer must be
        // closed on every path: by the completion hook once evaluation ends, or by the catch below
        // if no evaluation was started.
        final TaskExecutionEnvironment taskExecutionEnvironment = getTaskExecutionEnvironment(data);
        final MatlabDirectories matlabDirectories = fWorkerConfig.getMatlabDirectories();
        // If the command window writer cannot be created, RejectedExecutionException leaves submit
        // here, before there is anything to close.
        final Writer writer = createCommandWindowOutputWriter(data);

        try {
            synchronized (fLock) {
                if (fIsShutdown) {
                    throw new RejectedExecutionException(this + " has been shut down");
                }
                // Replacement is needed when there is no MVM, the task asks for a restart, or the
                // current MVM is terminated, incompatible, invalidated, or (in run-as-user mode)
                // running as another user.
                if (fMvm == null || data.isRestartWorker() ||
                        !fMvm.canEvaluate(data, taskExecutionEnvironment, fWorkerConfig.isRunAsUser())) {
                    Logger.log(DistcompLevel.FOUR, this, "A new MVM is required to evaluate " + data);

                    if (fMvm != null) {
                        // fMvm still refers to the terminated MVM after this call, which lets the
                        // next check compare its user with the task's.
                        terminateMvm(fMvm);
                    }
                    // User directories are wiped only for the first MVM or a change of username,
                    // so a restart for the same user keeps that user's files. Example: old MVM
                    // username null, task username "u1" gives a mismatch and a clean.
                    if (fMvm == null || !fMvm.isSameUserAs(taskExecutionEnvironment)) {
                        matlabDirectories.cleanUserDirectories();

                        final String usernameForUserExclusiveDirs = taskExecutionEnvironment.getUsername();
                        // A null username (no PASSWORD credentials and MJS_WORKER_USERNAME unset)
                        // leaves the directories' ownership and the log permissions as they are.
                        if (usernameForUserExclusiveDirs != null) {
                            try {
                                matlabDirectories.makeUserExclusive(usernameForUserExclusiveDirs);
                            } catch (IOException e) {
                                // A permission failure is only logged; the MVM is still created
                                // for the task.
                                Logger.log(DistcompLevel.SEVERE, this, "Failed to set permissions", e);
                            }
                            // Runs whenever a username is set, even if making the directories
                            // exclusive failed above.
                            makeLogsWorldReadableAndWritable();
                        }
                    }

                    // If startup fails this throws RejectedExecutionException, fMvm keeps the old
                    // terminated MVM, and the catch below closes the writer.
                    fMvm = createMvm(taskExecutionEnvironment);
                } else {
                    Logger.log(DistcompLevel.FOUR, this, "Using existing MVM to evaluate " + data);
                }

                // The log directory is cleaned before every evaluation, whether the MVM is new or
                // reused.
                matlabDirectories.cleanLogDirectory();

                Logger.log(DistcompLevel.FOUR, this, "Submitting feval request to MVM");
                // The hook closes this task's writer before runCompletionHook runs, so the output
                // stream is finished before any crash message or idle timer is handled; the
                // returned future completes only after both.
                return fMvm.evaluate(
                        data, writer,
                        (f, evaluationSucceeded, evaluationException) -> {
                            safeClose(writer);
                            return runCompletionHook(f, evaluationSucceeded, evaluationException);
                        });
            }
        } catch (RejectedExecutionException ree) {
            // Covers rejection from the shutdown check, MVM creation and evaluate; none of them
            // reaches the completion hook, so the writer is closed here.
            safeClose(writer);
            throw ree;
        }
    }

    /**
     * Task-specific form of the method below, using the task's MATLAB release, credentials and job
     * startup environment.
     */
    private TaskExecutionEnvironment getTaskExecutionEnvironment(final WorkerServiceMatlabTaskExecutionData data)
    {
        return getTaskExecutionEnvironment(fWorkerConfig,
                data.getMatlabRelease(),
                data.getUserCredentials(),
                data.getData().getJobData().getJobExecutionOptions().getStartupEnvironment());
    }

    /**
     * Later steps override earlier ones: worker environment, then the worker config map, then
     * preference and user work directories only if still absent, then forced log, home and
     * log-rotation values, then credentials, then an empty MATLABPATH, and finally the job
     * environment, which overrides everything. Example: a job environment with MATLABPATH "/a"
     * yields "/a", not "".
     */
    private static TaskExecutionEnvironment getTaskExecutionEnvironment(
            final WorkerConfiguration configuration, final String matlabRelease, final UserCredentials credentials,
            final Map<String, String> jobEnvironment)
    {
        final String matlabRoot = configuration.getMatlabRoot(matlabRelease);

        String[] matlabArgumentsMvm = configuration.getMatlabArgumentsMvm();
        // Boolean.parseBoolean accepts "true" in any case; an unset variable or any other value
        // leaves the arguments unchanged.
        if (Boolean.parseBoolean(System.getenv("NO_JVM"))) {
            matlabArgumentsMvm = Stream.concat(
                    Arrays.stream(matlabArgumentsMvm), Stream.of("-nojvm"))
                    .toArray(String[]::new);
        }
        // Copy the worker's environment variables.
        final Map<String, String> environmentVariables = new HashMap<>(System.getenv());

        // Add additional environment variables specific to the worker configuration.
        environmentVariables.putAll(configuration.getMatlabEnvironmentMap());

        final MatlabDirectories matlabDirectories = configuration.getMatlabDirectories();

        // putIfAbsent lets a value already set by the worker environment or the config map win
        // over the directory default.
        environmentVariables.putIfAbsent("MATLAB_PREFDIR", matlabDirectories.getPrefDirectory().getPath());

        environmentVariables.putIfAbsent("MATLAB_USERWORKDIR", matlabDirectories.getUserPathDirectory().getPath());

        // Unlike the two above, these are always overwritten so the MVM logs and home stay inside
        // the managed directories.
        environmentVariables.put("MATLAB_LOG_DIR", matlabDirectories.getLogDirectory().getPath());
        environmentVariables.put("HOME", matlabDirectories.getHomeDirectory().getPath());

        environmentVariables.put("WORKER_LOG_FILE_PATH", configuration.getMatlabLogFilePattern());
        environmentVariables.put("WORKER_MAX_LOG_FILE_SIZE_BYTES",
                String.valueOf(configuration.getMaxLogFileSizeBytes()));
        environmentVariables.put("WORKER_MAX_NUM_LOG_FILES", String.valueOf(configuration.getMaxNumLogFiles()));

        // Defaults for the MVM login; replaced below when the task supplies PASSWORD credentials.
        String username = MJS_WORKER_USERNAME;
        String password = MJS_WORKER_PASSWORD;
        if (credentials.hasCredentialsForRole(CredentialRole.PASSWORD)) {
            // Assumes the PASSWORD role always holds PlainCredentials; anything else fails the
            // cast with ClassCastException.
            final PlainCredentials credentialsForRole = (PlainCredentials) credentials.getCredentialsForRole(CredentialRole.PASSWORD);
            username = credentialsForRole.getUserIdentity().getSimpleUsername();
            if (PlatformInfo.isWindows()) {
                final String windowsDomain = configuration.getWindowsDomain();
                environmentVariables.put("USERNAME", username);
                environmentVariables.put("USERDOMAIN", windowsDomain);
                if (windowsDomain != null && !windowsDomain.isEmpty()) {
                    username = windowsDomain + "\\" + username;
                }
            } else {
                environmentVariables.put("USER", username);
            }
            final Erasable credentialPassword = credentialsForRole.getPassword();
            // The plain-text copy goes into the returned TaskExecutionEnvironment and is what
            // PctMvm passes to the factory as the login password.
            password = new String(credentialPassword.toCharArray());
            // erase password credentials now that it has been extracted for use.
            credentialPassword.erase();
        }
        if (credentials.hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO)) {
            final WebLicenseCredentials credentialsForRole = (WebLicenseCredentials) credentials.getCredentialsForRole(CredentialRole.WEB_LICENSE_INFO);
            final String webLicenseToken = credentialsForRole.getWebLicenseToken();
            final String licenseID = credentialsForRole.getLicenseID();
            final String licenseNumber = credentialsForRole.getLicenseNumber();
            // These four values are set together whenever the WEB_LICENSE_INFO role is present,
            // and the job environment added below can still override them.
            environmentVariables.put("MLM_WEB_LICENSE", "true");
            environmentVariables.put("MLM_WEB_USER_CRED", webLicenseToken);
            environmentVariables.put("MLM_WEB_ID", licenseID);
            environmentVariables.put("MDCE_LICENSE_NUMBER", licenseNumber);
        }
        // Explicitly unset the MATLABPATH.
        environmentVariables.put("MATLABPATH", "");

        // Applied last so the job's startup environment takes precedence over every worker and
        // credential setting.
        environmentVariables.putAll(jobEnvironment);

        return new TaskExecutionEnvironment(
                matlabRelease, matlabRoot, matlabArgumentsMvm, environmentVariables, username, password);
    }

    /**
     * Output is discarded by a NullWriter unless the task asks for capture; then it is streamed to
     * the task's record, and a failure to set that up becomes RejectedExecutionException from
     * submit.
     */
    private static Writer createCommandWindowOutputWriter(WorkerServiceMatlabTaskExecutionData data)
    {
        if (!data.isCaptureCommandWindowOutput()) {
            return new NullWriter();
        } else {
            // Command window output is captured for this task.
            try {
                final Writer commandWindowOutputWriter = CWOStreamingWriter
                        .create(data.getJobAndTaskID().getTaskID(),
                                data.getJobManagerLocal().getTaskAccess(), 512 * 1024);
                return commandWindowOutputWriter;
            } catch (MJSException | IOException e) {
                throw new RejectedExecutionException(e);
            }
        }
    }

    /**
     * Log files are selected by name from the pattern's directory: the exact file plus rotated
     * siblings. Example: pattern "/logs/w.log" matches "w.log" and "w_2.log", since the prefix is
     * "w_" and the suffix ".log".
     */
    private void makeLogsWorldReadableAndWritable()
    {
        final String matlabLogFilePattern = fWorkerConfig.getMatlabLogFilePattern();
        final String filename = FilenameUtils.getName(matlabLogFilePattern);
        final String baseNamePrefix = FilenameUtils.getBaseName(matlabLogFilePattern) + "_";
        final String baseNameSuffix = "." + FilenameUtils.getExtension(matlabLogFilePattern);
        File[] logFiles = new File(matlabLogFilePattern).getParentFile()
                .listFiles((dir, name) ->
                        name.equals(filename) || (name.startsWith(baseNamePrefix) &&
                                name.endsWith(baseNameSuffix)));
        // File.listFiles returns null when the directory cannot be read or is not a directory.
        if (logFiles == null) {
            Logger.log(DistcompLevel.ONE, this,
                    "Failed to list log files for this worker. MATLAB logging may not function properly.");
        } else {
            // Each file is handled independently; one failure is logged and the rest are still
            // processed.
            for (File logFile : logFiles) {
                try {
                    FileUtils.setWorldReadableAndWritable(logFile);
                } catch (IOException e) {
                    Logger.log(DistcompLevel.ONE, this,
                            "Failed to make log file " + logFile + " world readable and writable", e);
                }
            }
        }
    }

    /**
     * Tolerates null, and only logs close failures, so neither the completion hook nor submit's
     * rejection path is interrupted by them.
     */
    private void safeClose(Writer w)
    {
        if (w != null) {
            try {
                w.close();
            } catch (IOException e) {
                Logger.log(DistcompLevel.ONE, this, "Failed to close CWOStreamingWriter");
            }
        }
    }

    /**
     * Writes the PRE_JOB_STARTUP_FCN value verbatim as startup.m in the user path directory,
     * replacing any existing file, unless it is absent or equals the not-specified marker. The
     * value comes from the merged environment, so the worker environment, config map or job
     * environment can set it. A write failure is only logged and the MVM is still created.
     */
    private void createStartupFile(TaskExecutionEnvironment taskExecutionEnvironment)
    {
        final MatlabDirectories matlabDirectories = fWorkerConfig.getMatlabDirectories();
        final Map<String, String> environment = taskExecutionEnvironment.getEnvironmentVariables();
        if (environment.containsKey("PRE_JOB_STARTUP_FCN") &&
                !environment.get("PRE_JOB_STARTUP_FCN").equals("PRE_JOB_STARTUP_FCN_NOT_SPECIFIED")) {
            final File userPathDirectory = matlabDirectories.getUserPathDirectory();
            Logger.log(DistcompLevel.FOUR, this, "Creating startup.m file in worker userpath folder: " + userPathDirectory);
            String preStartUpCommand = environment.get("PRE_JOB_STARTUP_FCN");
            final File startUpFile = new File(userPathDirectory,"startup.m");
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(startUpFile))) {
                bw.write(preStartUpCommand);
            } catch (IOException e) {
                Logger.log(DistcompLevel.WARNING, this, "Failed to write startup.m", e);
            }
        }
    }

    /**
     * Called with fLock held by both startDefaultMvm and submit; the startup file is written
     * before the process starts, and a startup failure or interruption becomes
     * RejectedExecutionException.
     */
    private PctMvm createMvm(TaskExecutionEnvironment taskExecutionEnvironment)
    {
        Logger.log(DistcompLevel.FOUR, this, "Creating new MVM");

        createStartupFile(taskExecutionEnvironment);

        final PctMvm mvm;
        try {
            mvm = new PctMvm(
                    taskExecutionEnvironment,
                    fWorkerConfig.getMatlabStartupTimeoutMillis(),
                    fWorkerConfig.getMatlabShutdownTimeoutMillis(),
                    fPCTMvmFactory,
                    fWorkerConfig.enableMvmOutput());
        } catch (InterruptedException | IOException e) {
            Logger.log(DistcompLevel.ZERO, this, "Error occurred while creating MVM", e);
            throw new RejectedExecutionException(e);
        }

        Logger.log(DistcompLevel.FOUR, this, "Created " + mvm);

        return mvm;
    }

    /**
     * Runs on an MVM completion. On abnormal completion, copies crash dump files, terminates the MVM and
     * returns an error message. Otherwise invalidates the MVM if the evaluation did not succeed, and when
     * MATLAB on demand is used, schedules termination of the MVM once it has been idle for the configured
     * timeout.
     */
    private String runCompletionHook(
            final MvmTaskEvaluatorFuture<Boolean> f, final Boolean evaluationSucceeded,
            final Throwable evaluationException)
    {
        // Abnormal completion covers execution failure, cancellation, interruption and any other
        // Throwable raised while waiting for the evaluation.
        if (evaluationException != null) {
            Logger.log(DistcompLevel.ONE, this, "MVM feval request completed abnormally");

            final File logDirectory = new File(fWorkerConfig.getLogDirectory());
            // Crash dumps are copied before the MVM is terminated, and their presence decides
            // which message is returned below.
            final Set<File> crashDumpFiles = fWorkerConfig.getMatlabDirectories()
                    .copyCrashDumpFilesTo(logDirectory);
            if (!crashDumpFiles.isEmpty()) {
                Logger.log(DistcompLevel.ONE, this,
                        "Copied crash dump files " + crashDumpFiles + " to " + logDirectory);
            }

            final int mvmExitCode;
            // Terminates whatever fMvm refers to now, under the lock because submit, hibernate and
            // shutdown may touch it concurrently.
            synchronized (fLock) {
                mvmExitCode = terminateMvm(fMvm);
            }
            // Exit code 9 off Unix falls through to the generic messages; 72 gets its own message
            // on every platform. The returned text becomes the message of the exception
            // doWaitForCompletion raises.
            switch (mvmExitCode) {
            case 9:
                if (PlatformInfo.isUnix()) {
                    // Exit code 9 on Unix is reported as running out of memory.
                    return new OutOfMemoryMessage(mvmExitCode,
                            ErrorPrinterImpl.getReverseCauseMessage(evaluationException, true))
                            .getLocalizedMessage();
                }
                break;
            case 72:
                // Exit code 72 is reported as an MPI connect/accept timeout.
                return new MPIConnectAcceptTimeoutMessage(mvmExitCode)
                        .getLocalizedMessage();
            }
            // If there are crash dump files, report them to the user; otherwise report the exit code.
            return crashDumpFiles.isEmpty() ?
                    new MvmWorkerExitedMessage(mvmExitCode,
                            ErrorPrinterImpl.getReverseCauseMessage(evaluationException, true))
                            .getLocalizedMessage() :
                    new MvmWorkerExitedMessage(crashDumpFiles, fWorkerHostname)
                            .getLocalizedMessage();
        }

        Logger.log(DistcompLevel.FOUR, this, "MVM feval request completed");

        // Normal completion with a false result: the MVM keeps running but canEvaluate now fails,
        // so the next submit replaces it.
        if (!evaluationSucceeded) {
            // Don't reuse this MVM for later tasks.
            fMvm.invalidate();
        }

        // Example: a timeout of 60 means that 60 seconds after this task ends the MVM is
        // terminated, unless another evaluate has since replaced fCurrentFuture, which makes
        // isIdleSince false.
        if (fWorkerConfig.getUseMatlabOnDemand()) {
            final long idleKillTimeoutInSeconds = fWorkerConfig.getIdleKillTimeoutInSeconds();
            Logger.log(DistcompLevel.FOUR, this, "Terminating MVM in " + idleKillTimeoutInSeconds +
                    " second(s) if no additional tasks are submitted.");
            fExecutor.schedule(() -> {
                synchronized (fLock) {
                    // check if the MVM has been used by another feval call
                    if (fMvm.isIdleSince(f)) {
                        Logger.log(DistcompLevel.FOUR, this, "MVM has reached its idle timeout of " +
                                idleKillTimeoutInSeconds + " second(s)");
                        terminateMvm(fMvm);
                    }
                }

            }, idleKillTimeoutInSeconds, TimeUnit.SECONDS);
        }
        // Null signals no error; on the success path doWaitForCompletion ignores the hook's return
        // value.
        return null;
    }

    /**
     * Terminates the given MVM and returns its exit code, or 0 if there is no MVM.
     */
    private int terminateMvm(final PctMvm mvm)
    {
        // A null MVM counts as a clean exit, so callers need no null check before calling this.
        if (mvm == null) {
            return 0;
        }

        Logger.log(DistcompLevel.FOUR, this, "Terminating MVM");
        final int mvmExitCode = mvm.terminate();
        Logger.log(DistcompLevel.FOUR, this, "MVM terminated with exit code " + mvmExitCode);
        return mvmExitCode;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Terminates the current MVM while holding {@link #fLock}.
     */
    @Override
    public void hibernate()
    {
        // After this the MVM is terminated but still held in fMvm, so the next submit sees
        // canEvaluate fail and starts a new one.
        synchronized (fLock) {
            if (fIsShutdown) {
                return;
            }
            Logger.log(DistcompLevel.FOUR, this, "Hibernating");
            terminateMvm(fMvm);
        }
    }
    /** {@inheritDoc} */
    @Override
    public void shutdown()
    {
        // All steps run under fLock, so no submit or startDefaultMvm can create an MVM between
        // them; repeated calls return immediately.
        synchronized (fLock) {
            if (fIsShutdown) {
                return;
            }
            Logger.log(DistcompLevel.FOUR, this, "Shutting down");
            fIsShutdown = true;

            // Drops pending idle timers so none fires against the MVM after shutdown.
            fExecutor.shutdownNow();
            terminateMvm(fMvm);

            fWorkerConfig.getMatlabDirectories().deleteDirectories();

            Logger.log(DistcompLevel.FOUR, this, "Shutdown complete");
        }
    }

    @Override
    public String toString()
    {
        return "MvmTaskEvaluator2 [" + fWorkerConfig.getServiceName() + "]";
    }

    // ======================================================================
    // helper classes to manage all of the above
    // ======================================================================

    /**
     * A {@link PCTMvm} wrapper that holds the environment the MVM was started with, the current command
     * window output writer, the current evaluation future and whether the MVM may still be reused.
     */
    private static class PctMvm
    {
        private final PCTMvm fMvm;
        /**
         * Shared with the text callback given to the factory; holds the current evaluation's
         * writer, and is null between evaluations, when incoming text is dropped.
         */
        private final AtomicReference<Writer> fCurrentWriter;
        private final TaskExecutionEnvironment fTaskExecutionEnvironment;
        private final long fShutdownTimeoutMillis;
        /**
         * Written by invalidate from the completion thread and read by canEvaluate from submit,
         * hence volatile.
         */
        private volatile boolean fIsValid = true;
        /**
         * The future of the latest evaluation; the idle timer compares against it to tell whether
         * a newer task has started.
         */
        private volatile MvmTaskEvaluatorFuture<Boolean> fCurrentFuture;

        /**
         * Note that {@code fCurrentWriter} receives the text output of the MVM for the current evaluation.
         *
         * @throws IOException
         *         if the MVM cannot be started successfully
         * @throws InterruptedException
         *         if interrupted while starting the MVM
         */
        private PctMvm(
                final TaskExecutionEnvironment taskExecutionEnvironment, final long matlabStartupTimeoutMillis,
                final long shutdownTimeoutMillis, PCTMvmFactory mvmImpl, boolean enableMvmOutput)
                throws IOException, InterruptedException
        {
            fTaskExecutionEnvironment = taskExecutionEnvironment;
            final String matlabRoot = taskExecutionEnvironment.getMatlabRoot();
            final String[] matlabArguments = taskExecutionEnvironment.getMatlabArguments();
            final String lUsername = taskExecutionEnvironment.getUsername();
            final String lPassword = taskExecutionEnvironment.getPassword();
            final Map<String, String> environmentVariables = taskExecutionEnvironment.getEnvironmentVariables();
            fShutdownTimeoutMillis = shutdownTimeoutMillis;

            // A local reference is used because the callback lambda is built before the final
            // field can be assigned; the same object is stored in the field afterwards.
            final AtomicReference<Writer> currentWriter = new AtomicReference<>();
            fMvm = mvmImpl.createMVM(
                    matlabRoot, lUsername, lPassword, environmentVariables,
                    matlabArguments, matlabStartupTimeoutMillis, shutdownTimeoutMillis,
                    (String text) -> {
                        try {
                            Writer writer = currentWriter.get();
                            if (writer != null) {
                                writer.write(text);
                                writer.flush();
                            }
                        } catch (IOException e) {
                            Logger.log(DistcompLevel.ONE, "SinkTextEvent", "Failed to write text: " + text);
                        }
                    }, enableMvmOutput);
            fCurrentWriter = currentWriter;
        }

        boolean canEvaluate(WorkerServiceMatlabTaskExecutionData data, TaskExecutionEnvironment requiredEnvironment,
                boolean runAsUser)
        {
            // All four conditions must hold; when runAsUser is false a different username does not
            // prevent reuse.
            return !fMvm.isTerminated() &&
                    fTaskExecutionEnvironment.isCompatibleWith(requiredEnvironment) &&
                    (!runAsUser || isSameUserAs(requiredEnvironment)) &&
                    fIsValid;
        }

        boolean isSameUserAs(TaskExecutionEnvironment other)
        {
            // Objects.equals treats two null usernames as the same user.
            return Objects.equals(other.getUsername(), fTaskExecutionEnvironment.getUsername());
        }

        MvmTaskEvaluatorFuture<Boolean> evaluate(WorkerServiceMatlabTaskExecutionData data, Writer writer,
                CompletionHook<Boolean> runCompletionHookAfterClosing)
        {
            // Set before submit so the first output of this evaluation already reaches the new
            // writer.
            fCurrentWriter.set(writer);

            final Future<Boolean> future;
            try {
                Logger.log(DistcompLevel.FOUR, "PctMvm", "Calling fMvm.submit");
                future = fMvm.submit(writer, data);
            } catch (RejectedExecutionException ree) {
                // The MVM is terminated so later canEvaluate calls reject it; the exception then
                // reaches submit's catch, which closes the writer.
                terminate();
                throw ree;
            }

            fCurrentFuture = MvmTaskEvaluatorFuture.create(future,
                    (completedFuture, result, error) -> {
                        // Cleared before the evaluator's hook closes the writer, so late MVM text
                        // is dropped rather than written to a closed writer.
                        fCurrentWriter.set(null);
                        return runCompletionHookAfterClosing.run(completedFuture, result, error);
                    });
            return fCurrentFuture;
        }

        void invalidate()
        {
            fIsValid = false;
        }

        boolean isIdleSince(MvmTaskEvaluatorFuture<Boolean> f)
        {
            // Identity comparison: true only while f is still the most recent evaluation.
            return fCurrentFuture == f;
        }

        /**
         * Terminates the MVM and returns its exit code.
         */
        int terminate()
        {
            // Passes the shutdown timeout given at construction to the underlying terminate.
            final int mvmExitCode = fMvm.terminate(fShutdownTimeoutMillis);
            return mvmExitCode;
        }

        @Override
        public String toString()
        {
            final String matlabRelease = fTaskExecutionEnvironment.getMatlabRelease();
            final String username = fTaskExecutionEnvironment.getUsername();
            return "MVM of version '" + matlabRelease + "' running as " +
                    (username == null ? "the default user" : "user '" + username + "'");
        }
    }

    /**
     * A {@link TaskEvaluatorFuture} that waits asynchronously for an MVM evaluation to finish, runs a
     * completion hook, and then completes {@link #waitForCompletion}.
     */
    private static class MvmTaskEvaluatorFuture<V> implements TaskEvaluatorFuture
    {
        private final Future<V> fMvmFuture;
        private final CompletionHook<V> fCompletionHook;
        /**
         * Completed only after the completion hook has run, so a waiter sees the hook's effects,
         * such as a terminated or invalidated MVM.
         */
        private final CompletableFuture<Void> fWaitForCompletionFuture = new CompletableFuture<>();

        /**
         * Starts a task to asynchronously wait for the MVM to finish, invoking {@code completionHook}
         * when the task finishes.
         *
         * @param mvmFuture
         *         the future returned by submitting an evaluation to the MVM
         * @param completionHook
         *         the hook to run on completion
         */
        private static <V> MvmTaskEvaluatorFuture<V> create(
                final Future<V> mvmFuture, final CompletionHook<V> completionHook)
        {
            // The background wait is started only after construction has finished, so it never
            // runs against a partly built object.
            final MvmTaskEvaluatorFuture<V> mvmFuture2 = new MvmTaskEvaluatorFuture<>(mvmFuture, completionHook);
            mvmFuture2.init();
            return mvmFuture2;
        }
        private MvmTaskEvaluatorFuture(final Future<V> mvmFuture, final CompletionHook<V> completionHook)
        {
            fMvmFuture = mvmFuture;
            fCompletionHook = completionHook;
        }
        private void init()
        {
            ConcurrencyUtil.runAsync(this, this::doWaitForCompletion);
        }

        /**
         * Waits for completion of the MVM's evaluation. If the failure cause is itself an
         * {@link ExecutionException}, that cause is thrown.
         */
        @Override
        public void waitForCompletion() throws InterruptedException, ExecutionException
        {
            // For an MVM failure, get throws an ExecutionException whose cause is the one built in
            // doWaitForCompletion with the hook's message, and that inner exception is rethrown.
            // CompletableFuture.get throws a stored CancellationException directly, and other
            // causes, such as an interruption, stay wrapped.
            try {
                fWaitForCompletionFuture.get();
            } catch (ExecutionException re) {
                Throwable cause = re.getCause();
                throw cause instanceof ExecutionException ? (ExecutionException) cause : re;
            }
        }

        /**
         * Runs on a background thread for each evaluation; every branch runs the hook exactly once
         * before completing fWaitForCompletionFuture.
         */
        private void doWaitForCompletion()
        {
            try {
                // Blocks until the MVM evaluation finishes, fails or is cancelled.
                final V result = fMvmFuture.get();
                fCompletionHook.run(this, result, null);
                fWaitForCompletionFuture.complete(null);
            } catch (final ExecutionException e) {
                Logger.log(DistcompLevel.ONE, this, "MVM execution exception caught while waiting for task to complete", e);
                // The hook's message becomes the text of the exception seen by waitForCompletion,
                // with the original failure kept as its cause.
                String message = fCompletionHook.run(this, null, e);
                fWaitForCompletionFuture.completeExceptionally(new ExecutionException(message, e));
            } catch (final CancellationException e) {
                Logger.log(DistcompLevel.ONE, this, "Cancellation exception caught while waiting for task to complete", e);
                String message = fCompletionHook.run(this, null, e);
                // The new CancellationException carries only the hook's message; the original
                // exception is logged above but not attached.
                fWaitForCompletionFuture.completeExceptionally(new CancellationException(message));
            } catch (final InterruptedException e) {
                Logger.log(DistcompLevel.ONE, this, "Interrupted while waiting for MVM feval request to complete", e);
                // The hook still terminates the MVM here, but its message is not used.
                fCompletionHook.run(this, null, e);
                // Propagate interrupts to the waiter, and restore interrupt status before returning.
                fWaitForCompletionFuture.completeExceptionally(e);
                Thread.currentThread().interrupt();
            } catch (final Throwable t) {
                Logger.log(DistcompLevel.ONE, this, "Throwable caught while waiting for MVM feval request to complete", t);
                fCompletionHook.run(this, null, t);
                fWaitForCompletionFuture.completeExceptionally(t);
                // Rethrown after the waiter has been released so the background executor also sees
                // the failure.
                throw t;
            }
        }

        /** {@inheritDoc} */
        @Override
        public void cancel()
        {
            // Requests interruption of the MVM evaluation; Future.get then throws
            // CancellationException, so doWaitForCompletion runs the hook, which terminates the
            // MVM.
            fMvmFuture.cancel(true);
        }

        /**
         * The methods {@link #complete(boolean)} and {@link #complete()} are not meant to be called, as
         * completion is not triggered externally.
         */
        @Override
        public void complete(boolean isCancelled)
        {
            // Assertions are checked only when enabled; otherwise both methods do nothing.
            assert false : "MvmTaskEvaluator2 does not rely on an external call for completion";
        }
        /** {@inheritDoc} */
        @Override
        public void complete()
        {
            assert false : "This deprecated method predates MvmTaskEvaluator2 and so cannot be called";
        }
    }

    /**
     * Indicates that the MVM ran out of memory during evaluation.
     */
    private static class OutOfMemoryMessage extends SimpleCancelMessage
    {
        /**
         * Returned by runCompletionHook for exit code 9 on Unix, with the reversed cause chain of
         * the evaluation failure.
         */
        private OutOfMemoryMessage(final int mvmExitCode, final String mvmExceptionMessage)
        {
            super(new mjs.MvmWorkerExitedOutOfMemory(mvmExitCode, mvmExceptionMessage));
        }
    }
    /**
     * Returned by runCompletionHook for exit code 72.
     */
    private static class MPIConnectAcceptTimeoutMessage extends SimpleCancelMessage
    {
        private MPIConnectAcceptTimeoutMessage(final int mvmExitCode)
        {
            super(new job.WorkerExitCodeMPIConnectAccept(mvmExitCode));
        }
    }
    /**
     * Generic exit message: the first constructor reports the exit code and failure text, the
     * second the copied crash dump files and the worker host.
     */
    private static class MvmWorkerExitedMessage extends SimpleCancelMessage
    {
        private MvmWorkerExitedMessage(final int mvmExitCode, final String mvmExceptionMessage)
        {
            super(new mjs.MvmWorkerExited(mvmExitCode, mvmExceptionMessage));
        }
        private MvmWorkerExitedMessage(final Set<File> crashDumpFiles, final String hostname)
        {
            // The set is rendered with Set.toString, so all copied file paths appear in one
            // bracketed list.
            super(new mjs.MvmWorkerCrashed(crashDumpFiles.toString(), hostname));
        }
    }

    /**
     * Called once an evaluation ends; returns an error message for abnormal completion, or null.
     */
    private interface CompletionHook<V>
    {
        /**
         * The second parameter carries the future's result, null on every failure path, and the
         * third is null on success.
         */
        String run(MvmTaskEvaluatorFuture<V> f, V evaluationSucceeded, Throwable evaluationException);
    }
}
