package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.hadoop.worker.IMvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.MvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.RemoteMvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFactory;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerParams;
import com.mathworks.toolbox.parallel.mapreduce.EnvironmentManipulation;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import org.apache.hadoop.conf.Configuration;

/**
 * A per-JVM window onto MATLAB.
 */
public final class MatlabWorkerSingleton
{
    // For computing the location of the worker logs:
    private static final String YARN_LOG_DIR_PROPERTY_NAME = "yarn.app.container.log.dir";
    /**
     * Fallback when no YARN log property is set: <hadoop.log.dir>/userlogs/<jobId>.
     */
    private static final String HADOOP_LOG_BASE_DIR_PROPERTY_NAME = "hadoop.log.dir";
    private static final String HADOOP_USERLOGS_DIR_NAME = "userlogs";

    // The pool that manages the MATLAB workers.
    private static IMvmPool sWorkerPool = null;
    // The job configuration used to initialize the pool. We persist this for
    // use when creating workers.
    private static Configuration sConfiguration = null;

    // Suffix appended to the worker name to form its log subfolder.
    private static final String LOG_APPEND_STRING = "_log";

    /**
     * Initializes MATLAB.
     * @param aHadoopConfiguration the Job configuration, used for getting worker pool
     * configuration
     * @param aJobId the Job ID
     * @throws IOException if MATLAB startup fails
     * @throws InterruptedException if this thread is interrupted during startup
     */
    public static synchronized void initialize(final Configuration aHadoopConfiguration, final String aJobId)
        throws IOException, InterruptedException
    {
        // Must run at most once per JVM. Callers check isInitialized first.
        assert sWorkerPool == null;

        final MatlabConfiguration config = new MatlabConfiguration(aHadoopConfiguration);

        // Reusing workers tries a remote pool first. If the manager cannot be created, a local
        // pool is used below.
        if (config.shouldReuseWorker()) {
            final WorkerPoolManagerParams managerParams = new WorkerPoolManagerParams();
            // When reusing workers, the pool is named ml_JOBID.
            managerParams.setName("ml_" + aJobId);
            // The log folder is derived from the pool name, e.g. "<base>/ml_<jobId>_log".
            managerParams.setLogFolder(getWorkerLogFolder(managerParams.getName(), aHadoopConfiguration, aJobId));
            managerParams.setClusterMatlabRoot(config.getClusterMatlabRoot());
            final Map<String, String> envMap = config.getMhlmEnvironment().getAsEnvironmentMap();
            // For the remote pool, HOME is passed in the worker environment. The local pool path
            // sets it on this process instead.
            envMap.put("HOME", getWorkerHome(aHadoopConfiguration));
            managerParams.setAdditionalEnvironment(envMap);
            managerParams.setJavaOptions(config.getWorkerPoolManagerJavaOptions());
            managerParams.setWorkerBaseFolder(getWorkerBaseFolder(aHadoopConfiguration));
            try {
                sWorkerPool = new RemoteMvmPool(managerParams);
            } catch (WorkerPoolManagerFactory.CannotCreateManagerException e) {
                // Only CannotCreateManagerException triggers the fallback. Any other exception
                // escapes from initialize.
                Log.LOGGER.log(Level.WARNING, "Exception caught while attempting to create a remote MVM Pool. " +
                                              "Switching back to non-remote behavior.", e);
                // That's okay! We're going to switch out to a non-remote worker pool,
                // and proceed from there.
            }
        }

        // Reached when workers are not reused, or when creating the remote pool failed.
        if (sWorkerPool == null) {
            // Changes this process's environment and is done before the local pool is created.
            EnvironmentManipulation.setVariable("HOME", getWorkerHome(aHadoopConfiguration));
            // A null worker name means no "_log" subfolder is appended.
            sWorkerPool = new MvmPool(config.getMhlmEnvironment(), getWorkerLogFolder(null, aHadoopConfiguration, aJobId));
        }

        // Stored only after a pool exists. Every later worker in this JVM is configured with this
        // first job configuration.
        sConfiguration = aHadoopConfiguration;
        // The hook is registered only after a successful initialize. A failed startup leaves none.
        addShutdownHook();
    }

    /**
     * @return TRUE if a MATLAB worker pool has been initialized for this VM
     */
    public static synchronized boolean isInitialized() {
        return sWorkerPool != null;
    }

    /**
     * Returns a new Worker backed by an Mvm from the pool.
     * @return the Worker
     * @throws IOException if MATLAB fails to start
     * @throws InterruptedException if the thread calling this method is interrupted
     */
    public static synchronized HadoopMatlabWorker getOrCreateWorker() throws IOException, InterruptedException
    {
        assert isInitialized();
        // Synchronized, so worker creation, including its blocking configure call into MATLAB, is
        // serialized across threads.
        return new HadoopMatlabWorker(sWorkerPool, sConfiguration);
    }

    /**
     * Adds a shutdown hook to close the worker pool in the event the JVM shuts
     * down.
     */
    private static void addShutdownHook()
    {
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                try {
                    // Exceptions are swallowed here so pool shutdown errors do not disturb JVM
                    // exit.
                    close();
                } catch (Exception exception) {
                    // The JVM is shutting down, so ignore the error
                }
            }
        });
    }

    /**
     * Closes the worker pool, if alive.
     */
    private static synchronized void close()
    {
        if (sWorkerPool != null) {
            sWorkerPool.close();
            // Clearing the field makes isInitialized false and makes a repeat close a no-op.
            sWorkerPool = null;
        }
    }

    /**
     * Don't allow instantiations.
     */
    private MatlabWorkerSingleton() {
        // Singleton
    }

    /**
     * @param aHadoopConfiguration The Hadoop Job configuration from which the desired
     *  HOME location should be set
     * @return the worker HOME directory
     */
    private static String getWorkerHome(final Configuration aHadoopConfiguration)
    {
        // A configured home folder wins. Otherwise the JVM's HOME is used, and the result is null
        // if both are absent.
        String home = new MatlabConfiguration(aHadoopConfiguration).getHomeFolder();
        if (home == null) {
            home = EnvironmentManipulation.getVariable("HOME"); // inherit from the JVM
        }
        return home;
    }

    /**
     * @param aHadoopConfiguration The Hadoop Job configuration from which the desired
     *  worker base folder should be taken
     * @return the worker base folder
     */
    private static File getWorkerBaseFolder(final Configuration aHadoopConfiguration)
    {
        final MatlabConfiguration config = new MatlabConfiguration(aHadoopConfiguration);
        if (config.shouldReuseWorker()) {
            // The worker base folder is explicitly configurable only when we're reusing workers.
            return config.getWorkerBaseFolder();
        } else {
            // Otherwise, the worker base folder is the current folder.
            return new File(".");
        }
    }

    /**
     * @param aWorkerName The worker name, or null if not reusing workers
     * @param aHadoopConfiguration The Hadoop Job configuration in which the desired log folder
     * may be present
     * @param aJobId The Job ID, necessary for computing the container log directory as a fallback
     * @return the worker log folder
     * @throws IOException if an I/O error occurs resolving the folder
     */
    private static File getWorkerLogFolder(final String aWorkerName, final Configuration aHadoopConfiguration, final String aJobId)
        throws IOException
    {
        File logFolder;
        final MatlabConfiguration config = new MatlabConfiguration(aHadoopConfiguration);
        // An explicit log folder overrides every default, but a reused worker still gets its
        // "_log" subfolder.
        logFolder = config.getWorkerLogFolder();

        if (logFolder == null) {
            if (aWorkerName == null) {
                // If we're doing a normal worker.
                logFolder = new File(getContainerLogDir(aJobId));
            } else {
                // If we're a reused worker:
                logFolder = config.getWorkerBaseFolder();
            }
        }

        if (aWorkerName != null) {
            // Example: name "ml_job_7" with base "/data/w" gives "/data/w/ml_job_7_log".
            logFolder = new File(logFolder, aWorkerName + LOG_APPEND_STRING);
        }

        return logFolder;
    }

    /**
     * Gets the specific directory of the Hadoop Job's userlog folder. Starting with
     * YARN, we can easily get this path from a system property. On earlier styles of
     * MapReduce, we need to piece it together. If none of those seem to work,
     * we just return the current folder.
     */
    private static String getContainerLogDir(final String aJobId) throws IOException {
        // If we're in YARN, life is much easier!
        final String yarnLogDir = System.getProperty(YARN_LOG_DIR_PROPERTY_NAME);
        // The YARN folder is used only if it exists or can be created. Otherwise the next fallback
        // is tried.
        if (yarnLogDir != null) {
            final File result = new File(yarnLogDir);
            if (ensurePathExists(result)) {
                return result.toString();
            }
            // Otherwise, just move through the normal process
        }

        final String logBaseDir = System.getProperty(HADOOP_LOG_BASE_DIR_PROPERTY_NAME);
        if (logBaseDir != null) {
            // Example: hadoop.log.dir "/var/log/hadoop" with job "job_7" gives
            // "/var/log/hadoop/userlogs/job_7".
            final File userlogs = new File(new File(logBaseDir, HADOOP_USERLOGS_DIR_NAME), aJobId);
            if (ensurePathExists(userlogs)) {
                return userlogs.toString();
            }
        }

        // Last resort. The canonical path resolves "." and may throw IOException.
        return new File(".").getCanonicalPath();
    }

    /**
     * Creates a file path if it doesn't seem to exist already.
     *
     * @param aPath the path to be created if it doesn't exist
     * @return TRUE if this path already existed or was able to be created
     */
    private static boolean ensurePathExists(final File aPath) {
        // An existing regular file also counts as existing. mkdirs creates any missing parents.
        return aPath.exists() || aPath.mkdirs();
    }
}
