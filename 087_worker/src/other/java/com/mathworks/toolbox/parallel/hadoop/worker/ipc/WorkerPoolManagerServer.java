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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class WorkerPoolManagerServer implements AutoCloseable {

    /**
     * Property name for worker pool manager idle timeout.
     */
    private static final String IDLE_PROCESS_TIMEOUT_PROPERTY_NAME = "mathworks.hadoop.workerpoolmanager.IdleProcessTimeout";
    /**
     * Default value for idle timeout in milliseconds.
     */
    private static final long IDLE_PROCESS_TIMEOUT_DEFAULT_VALUE = 60 * 1000;
    /**
     * Idle process timeout value represented in milliseconds.
     */
    private static final long IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS = Long.getLong(IDLE_PROCESS_TIMEOUT_PROPERTY_NAME, IDLE_PROCESS_TIMEOUT_DEFAULT_VALUE);
    /**
     * Property name for worker pool manager cleanup timeout.
     */
    private static final String CLEANUP_TIMEOUT_PROPERTY_NAME = "mathworks.hadoop.workerpoolmanager.CleanupTimeout";
    /**
     * Default value for cleanup timeout in milliseconds.
     */
    private static final long CLEANUP_TIMEOUT_DEFAULT_VALUE = 30 * 1000;
    /**
     * Cleanup timeout value represented in milliseconds.
     */
    private static final long CLEANUP_TIMEOUT_IN_MILLISECONDS = Long.getLong(CLEANUP_TIMEOUT_PROPERTY_NAME, CLEANUP_TIMEOUT_DEFAULT_VALUE);
    /**
     * Poll interval in milliseconds.
     */
    private static final long CLEANUP_POLL_INTERVAL_IN_MILLISECONDS = 1 * 1000;
    /**
     * Append flag for log file.
     */
    private static final boolean LOG_APPEND_FLAG = true;
    /**
     * RootLog level for file handler.
     */
    private static final int LOG_LEVEL = 6;
    /**
     * Property name for the environment variable that sets the container token
     * folder.
     */
    private static final String HADOOP_TOKEN_ENV_NAME_PROPERTY_NAME = "mathworks.hadoop.workerpoolmanager.HadoopTokenFolderEnvironmentName";
    /**
     * Default value for the environment variable that sets the container token
     * folder.
     */
    private static final String HADOOP_TOKEN_ENV_NAME_DEFAULT_VALUE = "HADOOP_TOKEN_FILE_LOCATION";
    /**
     * Environment variable that sets the container token folder.
     */
    private static final String HADOOP_TOKEN_ENV_NAME = System.getProperty(HADOOP_TOKEN_ENV_NAME_PROPERTY_NAME, HADOOP_TOKEN_ENV_NAME_DEFAULT_VALUE);
    /**
     * Token file name when copying tokens to a private token folder for the
     * child MVMs.
     */
    private static final String HADOOP_TOKEN_WORKER_COPY_FILENAME = "worker_tokens";
    /**
     * Success exit code from the process.
     */
    private static final int SUCCESS_EXIT_CODE = 0;
    /**
     * Failure exit code from the process.
     */
    private static final int FAILURE_EXIT_CODE = 1;
    /**
     * Fields.
     */
    private final WorkerPoolManagerFolder fWorkerPoolManagerFolder;
    private final WorkerPoolManagerImpl fWorkerPoolManagerImpl;
    private final ReplySocketServer fReplySocketServer;
    private final ProcessSingleton fProcessSingleton;
    private final AtomicBoolean fIsClosed = new AtomicBoolean(false);

    /**
     * Private constructor.
     */
    private WorkerPoolManagerServer(final String folderName, final File rootFolder, final MhlmEnvironment environment,
                                    final File logFolder, final ProcessSingleton processSingleton) throws IOException {
        final ProcessManipulation processManipulation = new ProcessManipulation();

        // The folder is created with this process's PID as owner; close() deletes its shared and
        // private content.
        fWorkerPoolManagerFolder = WorkerPoolManagerFolder.createAsOwner(rootFolder.toPath(), folderName, processManipulation.getPID());

        /**
        * Set the temp folder.
        */
        System.setProperty("java.io.tmpdir", fWorkerPoolManagerFolder.getTempFolder().toAbsolutePath().toString());

        /**
        * Copy container tokens to the temp folder so that children Matlabs can access/use them.
        */
        copyContainerTokens();

        // Workers get a log folder only in debug mode; otherwise null.
        final MvmPool mvmPool = new MvmPool(environment, JobUtils.isMdceDebug() ? logFolder : null);
        fWorkerPoolManagerImpl = new WorkerPoolManagerImpl(mvmPool, fWorkerPoolManagerFolder);

        // Requests arrive on the folder's endpoint and are handled by the dispatcher on
        // fWorkerPoolManagerImpl.
        fReplySocketServer = new ReplySocketServer(fWorkerPoolManagerFolder.getEndpoint(), new WorkerPoolManagerDispatcher());
        fProcessSingleton = processSingleton;
        // Registered last, so the hook only exists once every field is assigned; if construction
        // throws, no hook runs close().
        addShutdownHook();
    }

    /**
     * Run the worker pool manager server.
     */
    public void run() throws InterruptedException {
        Log.LOGGER.info("WorkerPoolManagerServer: Entering server loop.");
        // asyncRun returns at once; the loop below polls once per second.
        fReplySocketServer.asyncRun();

        // Wait for termination of server, unless the idle timeout is reached.
        while (!fReplySocketServer.awaitTermination(CLEANUP_POLL_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
            // Idle time is checked once per poll, so exit happens up to one poll interval after
            // the 60000 ms default is passed. Returning lets main's try-with-resources call
            // close().
            if (fWorkerPoolManagerImpl.getIdleTime(TimeUnit.MILLISECONDS) > IDLE_PROCESS_TIMEOUT_IN_MILLISECONDS) {
                // Idle timeout exceeded, exit run loop.
                Log.LOGGER.info("WorkerPoolManagerServer: Closing due to idle timeout.");
                return;
            }
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // Later calls return at once. The flag is set only at the end, which is always reached
        // because every step catches its own Throwable.
        if (fIsClosed.get()) {
            return;
        }

        // Shutdown should be as forcible and thorough as possible.
        try {
            // The socket goes first so no new requests arrive while folders and workers are torn
            // down.
            fReplySocketServer.close();
        } catch (final Throwable e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught while closing socket.", e);
        }

        try {
            fWorkerPoolManagerFolder.deleteSharedFolder();
        } catch (final Throwable e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught while deleting shared folder content.", e);
        }

        try {
            fProcessSingleton.close();
        } catch (final Throwable e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught while closing process singleton.", e);
        }

        try {
            fWorkerPoolManagerImpl.close();
        } catch (final Throwable e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught while shutting down workers.", e);
        }

        try {
            fWorkerPoolManagerFolder.close();
        } catch (final Throwable e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught while deleting private folder content.", e);
        }

        fIsClosed.set(true);
    }

    /**
     * Main method.
     *
     * @param args The folder name and the log folder.
     */
    public static void main(final String[] args) {
        // Returns without System.exit and without creating anything.
        if (args.length != 2) {
            // Running the worker pool manager requires exactly 2 arguments, folderName and logFolder.
            return;
        }

        final String folderName = args[0];

        try (final ProcessSingleton processSingleton = new ProcessSingleton(folderName)) {

            // Another process already holds the singleton for this folder name; returning closes
            // it and exits with the success code.
            if (!processSingleton.isSingleton()) {
                // Try to exit quickly without doing anything else.
                return;
            }

            final MhlmEnvironment environment = new MhlmEnvironment();
            final File logFolder = new File(args[1]);

            initializeLogging(logFolder, folderName + ".log");
            moveToNewProcessGroup();

            final File currentFolder = new File(".");
            // The current directory is the root for the worker pool manager folder.
            try (final WorkerPoolManagerServer server = new WorkerPoolManagerServer(folderName, currentFolder, environment, logFolder, processSingleton)) {
                server.run();
                // Armed before close() runs, so a hanging close ends in a halt with the failure
                // code after the cleanup timeout.
                scheduleCleanupTimeoutHalt();
            }
        } catch (final Throwable e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception caught in main.", e);
            // System.exit runs the shutdown hook when the server was constructed; close() then
            // returns at once if it already finished.
            System.exit(FAILURE_EXIT_CODE);
        }

        System.exit(SUCCESS_EXIT_CODE);
    }

    /**
     * Add shutdown hook to execute worker pool manager cleanup.
     */
    private void addShutdownHook() {
        // Covers exits caused by signals as well as the System.exit calls in main.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Log.LOGGER.info("WorkerPoolManagerServer: In close shutdown hook.");

                // Armed first, so a close() that hangs cannot block JVM exit past the cleanup
                // timeout.
                scheduleCleanupTimeoutHalt();

                try {
                    WorkerPoolManagerServer.this.close();
                } catch (final IOException e) {
                    Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerServer: Exception thrown while closing.", e);
                } finally {
                    // In finally so handlers are closed even when close() fails.
                    closeLogging();
                }
            }
        });
    }

    /**
     * Dispatches requests to the worker pool manager implementation.
     */
    private class WorkerPoolManagerDispatcher implements IDispatcher {
        @Override
        public ByteBuffer dispatch(final ByteBuffer byteBuffer) throws InterruptedException {
            // The request object chooses which fWorkerPoolManagerImpl method runs; its result is
            // serialized as the reply.
            final IWorkerPoolRequest request = ByteBufferSerializer.deserialize(byteBuffer, IWorkerPoolRequest.class);
            return ByteBufferSerializer.serialize(request.dispatch(fWorkerPoolManagerImpl));
        }
    }

    /**
     * Worker pool manager logging initialization.
     *
     * @param logFile Log file.
     * @param logFileName Log file name.
     */
    private static void initializeLogging(final File logFile, final String logFileName) throws IOException {

        assert (logFile != null);
        // Records are not passed to parent handlers, only to the handler added below.
        RootLog.LOG.setUseParentHandlers(false);
        // Only try to write to log file if we're in debug mode.
        if (JobUtils.isMdceDebug()) {
            try {
                // mkdir returns false for an existing folder, so exists() covers reuse. Any
                // failure leaves no file handler and is ignored.
                if (logFile.mkdir() || logFile.exists()) {
                    final String path = new File(logFile, logFileName).toString();
                    final DistcompFileHandler fileHandler = new DistcompFileHandler(path, LOG_APPEND_FLAG, LOG_LEVEL);
                    RootLog.LOG.addHandler(fileHandler);
                }
            } catch (final Exception e) {
                // Ignore
            }
        } else {
            // Use the null output stream when not in debug mode.
            final StreamHandler nullHandler = new StreamHandler(new NullOutputStream(), new SimpleFormatter());
            // Outside debug mode, records go to a handler whose output is discarded.
            RootLog.LOG.addHandler(nullHandler);
        }
    }

    /**
     * Create a Null output stream.
     */
    private static class NullOutputStream extends OutputStream {
        /**
         * Every byte is discarded.
         */
        @Override
        public void write(final int b) throws IOException { }
    }

    /**
     * Create and move to a new process group.
     */
    private static void moveToNewProcessGroup() {
        try {
            // A failure is only logged; the server keeps running in its current process group.
            ProcessManipulation.setProcessGroup(0, 0);
            Log.LOGGER.info("WorkerPoolManagerServer: Successfully created and moved to a new process group.");
        } catch (final Exception e) {
            Log.LOGGER.log(Level.WARNING, "WorkerPoolManagerServer: Unable to create and move to a new process group.", e);
        }
    }

    /**
     * Copy container tokens to the temp folder.
     */
    private void copyContainerTokens() throws IOException {
        // The variable name comes from a system property. If it is unset or its path is missing,
        // nothing is copied and the variable is left unchanged.
        final String tokenFolderString = System.getenv(HADOOP_TOKEN_ENV_NAME);
        if (tokenFolderString == null) {
            return;
        }

        final Path tokenFolder = Paths.get(tokenFolderString);
        if (!Files.exists(tokenFolder)) {
            return;
        }

        final Path destination = fWorkerPoolManagerFolder.getTempFolder().resolve(HADOOP_TOKEN_WORKER_COPY_FILENAME);
        // REPLACE_EXISTING overwrites an earlier copy. The variable is then pointed at the copy so
        // child processes read it.
        Files.copy(tokenFolder, destination, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);

        // Change the environment variable to point to the new token file
        EnvironmentManipulation.setVariable(HADOOP_TOKEN_ENV_NAME, destination.toString());
    }

    /**
     * Shutting down logging.
     */
    private static void closeLogging() {
        // Called last in the shutdown hook; closing flushes each handler.
        for (final Handler handler : RootLog.LOG.getHandlers()) {
            handler.close();
        }
    }

    /**
     * Schedules a halt of the process, indicating failure, if cleanup has not
     * completed within the cleanup timeout.
     */
    private static void scheduleCleanupTimeoutHalt() {

        // Each call starts its own daemon thread, which never keeps the JVM alive and is never
        // shut down.
        Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory("CleanupTimeout", Log.LOGGER)).schedule(new Runnable() {
            @Override
            public void run() {
                // halt skips shutdown hooks, so it works even when called while a hook is still
                // running.
                Runtime.getRuntime().halt(FAILURE_EXIT_CODE);
            }
        }, CLEANUP_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }
}
