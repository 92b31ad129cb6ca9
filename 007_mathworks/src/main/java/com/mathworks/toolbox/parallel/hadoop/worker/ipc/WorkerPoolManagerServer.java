/*
 * Runs a named worker pool manager as its own process. main exits early unless it holds the
 * process singleton for the given name, then sets up logging and moves into a new process group
 * before building the server. The constructor creates a folder owned by this PID, points
 * java.io.tmpdir into it, copies the Hadoop token file, and wires an MVM pool, a
 * WorkerPoolManagerImpl and a reply socket whose dispatcher hands each decoded request to that
 * impl. run polls until the socket server stops or the impl has been idle too long, after which
 * close tears everything down. A delayed halt ends the process even if shutdown work hangs.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.hadoop.JobUtils;
import com.mathworks.toolbox.parallel.hadoop.MhlmEnvironment;
import com.mathworks.toolbox.parallel.hadoop.worker.MvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolRequest;
import com.mathworks.toolbox.parallel.mapreduce.EnvironmentManipulation;
import com.mathworks.toolbox.parallel.mapreduce.ipc.ProcessSingleton;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompFileHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.RootLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Server that manages a pool of MVMs.
 * 
 */
public class WorkerPoolManagerServer implements AutoCloseable {
    /**
     * Read once at class load; Long.getLong falls back to the default of 1 * 60 * 1000 = 60000 ms
     * when the property is missing or not a number.
     */
    private static final String IDLE_PROCESS_TIMEOUT_PROPERTY_NAME = "mathworks.hadoop.workerpoolmanager.IdleProcessTimeout";
    private static final long IDLE_PROCESS_TIMEOUT_DEFAULT_VALUE = 1 * 60 * 1000;
    private static final long IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS = Long.getLong(
        IDLE_PROCESS_TIMEOUT_PROPERTY_NAME, IDLE_PROCESS_TIMEOUT_DEFAULT_VALUE);

    /**
     * Time allowed for close and exit before scheduleCleanupTimeoutHalt forces a halt; defaults to
     * 30000 ms.
     */
    private static final String CLEANUP_TIMEOUT_PROPERTY_NAME = "mathworks.hadoop.workerpoolmanager.CleanupTimeout";
    private static final long CLEANUP_TIMEOUT_DEFAULT_VALUE = 30 * 1000;
    private static final long CLEANUP_TIMEOUT_IN_MILLISECONDS = Long.getLong(
        CLEANUP_TIMEOUT_PROPERTY_NAME, CLEANUP_TIMEOUT_DEFAULT_VALUE);
    /**
     * How often run wakes to check the idle time while the socket server is still running.
     */
    private static final long CLEANUP_POLL_INTERVAL_IN_MILLISECONDS = 1000;

    private static final boolean LOG_APPEND_FLAG = true;
    private static final int LOG_LEVEL = 6;

    /**
     * Name of the environment variable that holds the token file path, itself configurable by a
     * system property.
     */
    private static final String HADOOP_TOKEN_ENV_NAME_PROPERTY_NAME = "mathworks.hadoop.workerpoolmanager.HadoopTokenFolderEnvironmentName";
    private static final String HADOOP_TOKEN_ENV_NAME_DEFAULT_VALUE = "HADOOP_TOKEN_FILE_LOCATION";
    private static final String HADOOP_TOKEN_ENV_NAME = System.getProperty(
        HADOOP_TOKEN_ENV_NAME_PROPERTY_NAME, HADOOP_TOKEN_ENV_NAME_DEFAULT_VALUE);
    private static final String HADOOP_TOKEN_WORKER_COPY_FILENAME = "worker_tokens";

    private static final int SUCCESS_EXIT_CODE = 0;
    private static final int FAILURE_EXIT_CODE = 1;

    private final WorkerPoolManagerFolder fWorkerPoolManagerFolder;
    private final WorkerPoolManagerImpl fWorkerPoolManagerImpl;
    private final ReplySocketServer fReplySocketServer;
    private final ProcessSingleton fProcessSingleton;

    /**
     * Lets close run its teardown once; main's try-with-resources and the shutdown hook can both
     * call it.
     */
    private final AtomicBoolean fIsClosed = new AtomicBoolean(false);

    private WorkerPoolManagerServer(final String name, final File sharedFolder,
        final MhlmEnvironment environment, final File logDirectory,
        final ProcessSingleton processSingleton) throws IOException {
        final ProcessManipulation processManipulation = new ProcessManipulation();
        fWorkerPoolManagerFolder = WorkerPoolManagerFolder.createAsOwner(sharedFolder.toPath(),
            name, processManipulation.getPID());
        // Set before the MVM pool is built, so temporary files made after this point in this
        // process go under the manager's own temp folder.
        System.setProperty("java.io.tmpdir", fWorkerPoolManagerFolder.getTempFolder()
            .toAbsolutePath().toString());
        // Needs the folder created above, because the copy is written into its temp folder.
        copyContainerTokens();

        // The pool gets the log directory only in debug mode; otherwise it receives null.
        final MvmPool mvmPool = new MvmPool(environment, (JobUtils.isMdceDebug() ? logDirectory
            : null));
        fWorkerPoolManagerImpl = new WorkerPoolManagerImpl(mvmPool, fWorkerPoolManagerFolder);
        fReplySocketServer = new ReplySocketServer(fWorkerPoolManagerFolder.getEndpoint(),
            new WorkerPoolManagerDispatcher());
        fProcessSingleton = processSingleton;
        // Registered last so that the hook's call to close sees every field assigned.
        addShutdownHook();
    }

    /**
     * Run the worker pool server main loop once this WorkerPoolManagerServer has been created. Will
     * terminate if the server is closed, or if it has timed out.
     * 
     * @throws InterruptedException
     *             if interrupted while running
     */
    public void run() throws InterruptedException {
        Log.LOGGER.info("WorkerPoolManagerServer: Entering server loop.");

        fReplySocketServer.asyncRun();
        // awaitTermination returns false after each 1000 ms wait while the socket server is still
        // running. The impl adds 1000 ms of idle time per second with no sessions, so at the 60000
        // ms default the check first passes after about 61 such seconds.
        while (!fReplySocketServer.awaitTermination(CLEANUP_POLL_INTERVAL_IN_MILLISECONDS,
            TimeUnit.MILLISECONDS)) {
            if (fWorkerPoolManagerImpl.getIdleTime(TimeUnit.MILLISECONDS) > IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS) {
                Log.LOGGER.info("WorkerPoolManagerServer: Closing due to idle timeout.");
                // Returning does not close anything; the try-with-resources in main closes the
                // server.
                return;
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (!fIsClosed.get()) {
            // Each step has its own catch, so one failure does not skip the rest. The socket
            // closes first so no new requests arrive while sessions and folders are torn down.
            try {
                fReplySocketServer.close();
            } catch (Throwable ex) {
                Log.LOGGER.log(Level.SEVERE,
                    "WorkerPoolManagerServer: Exception caught while closing socket.", ex);
            }
            try {
                fWorkerPoolManagerFolder.deleteSharedFolder();
            } catch (Throwable ex) {
                Log.LOGGER
                    .log(Level.SEVERE,
                        "WorkerPoolManagerServer: Exception caught while deleting "
                            + "shared folder content.", ex);
            }
            try {
                fProcessSingleton.close();
            } catch (Throwable ex) {
                Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: "
                    + "Exception caught while closing process singleton.", ex);
            }
            try {
                fWorkerPoolManagerImpl.close();
            } catch (Throwable ex) {
                Log.LOGGER.log(Level.SEVERE,
                    "WorkerPoolManagerServer: Exception caught while shutting "
                        + "down workers.", ex);
            }
            try {
                fWorkerPoolManagerFolder.close();
            } catch (Throwable ex) {
                Log.LOGGER
                    .log(Level.SEVERE,
                        "WorkerPoolManagerServer: Exception caught while deleting "
                            + "private folder content.", ex);
            }
            // Set even if steps failed, so a second call does not retry a partial teardown.
            fIsClosed.set(true);
        }
    }

    /**
     * Entry point of a worker pool manager server process. Runs the server in this process unless
     * another server with the same name is already running.
     * 
     * @param args
     *            Two parameters are expected:
     *            <p>
     *            <ol>
     *            <li>The unique name for this worker pool manager server, and
     *            <li>The directory in which logs should be written to.
     *            </ol>
     */
    public static void main(final String[] args) {
        // Anything other than exactly a name and a log directory ends main before logging or any
        // other setup.
        if (args.length != 2) {
            return;
        }

        final String name = args[0];
        try (ProcessSingleton processSingleton = new ProcessSingleton(name)) {
            // Another process already holds this name, so this one exits without starting a
            // server.
            if (!processSingleton.isSingleton()) {
                return;
            }

            final MhlmEnvironment environment = new MhlmEnvironment();
            final File logDirectory = new File(args[1]);
            initializeLogging(logDirectory, name + ".log");

            // A failure here is only logged as a warning, and startup continues.
            moveToNewProcessGroup();

            // The shared folder is the process's current working directory.
            final File sharedFolder = new File(".");
            try (final WorkerPoolManagerServer server = new WorkerPoolManagerServer(name,
                sharedFolder, environment, logDirectory, processSingleton)) {
                server.run();
                // Runs after run returns but before the implicit close, so the halt timer also
                // covers the time close takes.
                scheduleCleanupTimeoutHalt(processSingleton);
            }
        } catch (Throwable ex) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught in main.", ex);
            // Any failure during setup, run or close ends the process with exit code 1.
            System.exit(FAILURE_EXIT_CODE);
        }

        // System.exit also fires the shutdown hook; its close call finds fIsClosed already set and
        // does nothing.
        System.exit(SUCCESS_EXIT_CODE);
    }

    /**
     * Add a shutdown hook that will ensure that the server closes if this process is shutting down.
     */
    private void addShutdownHook() {
        // Runs on System.exit or on a termination signal. The halt timer is scheduled before
        // close, so a hung close still ends the process within the cleanup timeout.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Log.LOGGER.info("WorkerPoolManagerServer: In close shutdown hook.");
                scheduleCleanupTimeoutHalt(fProcessSingleton);

                try {
                    close();
                } catch (IOException ex) {
                    Log.LOGGER.log(Level.SEVERE,
                        "WorkerPoolManagerServer: Exception thrown while closing.", ex);
                } finally {
                    // In finally, so handlers are closed even when close throws.
                    closeLogging();
                }
            }
        });
    }

    /**
     * Initializes the central logger, pushing logs to the given folder, which must not be null.
     * 
     * @param logDirectory
     *            Location to place log files in.
     * @param logFilename
     *            Name of the log file.
     */
    private static void initializeLogging(final File logDirectory, final String logFilename)
        throws IOException {
        assert (logDirectory != null);

        // Stops records from also going to the parent logger's handlers, so they reach only the
        // handler added below.
        RootLog.LOG.setUseParentHandlers(false);
        if (JobUtils.isMdceDebug()) {
            try {
                // mkdir returns false for a folder that already exists, so the exists check lets
                // an existing log folder be used too.
                if (logDirectory.mkdir() || logDirectory.exists()) {
                    final Handler fileHandler = new DistcompFileHandler(new File(logDirectory,
                        logFilename).toString(), LOG_APPEND_FLAG, LOG_LEVEL);
                    RootLog.LOG.addHandler(fileHandler);
                }
            } catch (Exception ex) {
                // Unable to set up logging
            }
        } else {
            // Outside debug mode the only handler writes to a stream that discards all bytes, so
            // log output is dropped.
            RootLog.LOG.addHandler(new StreamHandler(new NullOutputStream(), new SimpleFormatter()));
        }
    }

    /**
     * Creates a new process group and moves this process into it.
     */
    private static void moveToNewProcessGroup() {
        try {
            ProcessManipulation.setProcessGroup(0, 0);
            Log.LOGGER.info("WorkerPoolManagerServer: "
                + "Successfully created and moved to a new process group.");
        } catch (Exception ex) {
            Log.LOGGER.log(Level.WARNING,
                "WorkerPoolManagerServer: Unable to create and move to a new process group.", ex);
        }
    }

    private void copyContainerTokens() throws IOException {
        // If the variable is unset or the file it names is missing, nothing is copied and the
        // variable is left as it is.
        final String env = System.getenv(HADOOP_TOKEN_ENV_NAME);
        if (env == null) {
            return;
        }

        final Path tokenPath = Paths.get(env);
        if (!Files.exists(tokenPath)) {
            return;
        }

        final Path destination = fWorkerPoolManagerFolder.getTempFolder().resolve(
            HADOOP_TOKEN_WORKER_COPY_FILENAME);
        // REPLACE_EXISTING lets a leftover copy from an earlier run be overwritten; the variable
        // is then set to the copy's path.
        Files.copy(tokenPath, destination, StandardCopyOption.COPY_ATTRIBUTES,
            StandardCopyOption.REPLACE_EXISTING);

        EnvironmentManipulation.setVariable(HADOOP_TOKEN_ENV_NAME, destination.toString());
    }

    /**
     * Closes all logs.
     */
    private static void closeLogging() {
        for (final Handler handler : RootLog.LOG.getHandlers()) {
            handler.close();
        }
    }

    /**
     * Each call makes its own single-thread scheduler on a daemon thread, so a pending timer never
     * keeps the JVM alive if exit finishes first.
     */
    private static void scheduleCleanupTimeoutHalt(final ProcessSingleton processSingleton) {
        final ScheduledExecutorService executorService = Executors
            .newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory(
                "CleanupTimeout", Log.LOGGER));
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                Log.LOGGER.info("WorkerPoolManagerServer: Triggering halt due to shutdown timeout.");

                try {
                    // Runtime.halt runs no shutdown hooks, so the singleton and the logs are
                    // closed here before halting.
                    processSingleton.close();
                } catch (Throwable ex) {
                    Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: "
                        + "Exception caught while closing process singleton before halt.", ex);
                }
                try {
                    closeLogging();
                } finally {
                    // In finally so the halt, with exit code 1, happens even if closing the logs
                    // throws.
                    Runtime.getRuntime().halt(FAILURE_EXIT_CODE);
                }
            }
        }, CLEANUP_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    /**
     * An instance of a <code>IDispatcher</code> capable of dispatching requests to this
     * WorkerPoolManagerServer.
     * 
     */
    private class WorkerPoolManagerDispatcher implements IDispatcher {
        @Override
        public ByteBuffer dispatch(final ByteBuffer request) throws InterruptedException {
            // Decodes the bytes into an IWorkerPoolRequest, lets it act on the shared impl, and
            // encodes its return value as the reply.
            return ByteBufferSerializer.serialize(ByteBufferSerializer.deserialize(request,
                IWorkerPoolRequest.class).dispatch(fWorkerPoolManagerImpl));
        }
    }

    /**
     * Sink used by the non-debug log handler; every byte written to it is dropped.
     */
    private static class NullOutputStream extends OutputStream {
        @Override
        public void write(final int b) throws IOException {
            // Discard all output
        }
    }
}
