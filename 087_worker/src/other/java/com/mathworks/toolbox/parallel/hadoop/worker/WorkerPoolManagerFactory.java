package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.hadoop.ClasspathManager;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.WorkerPoolManagerClient;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * A factory to create clients for communicating with {@link MvmWorkerPoolManager}. If it is
 * necessary to construct a new WorkerPoolManager to communicate with, this factory is responsible
 * for launching the worker.
 */
public class WorkerPoolManagerFactory
{
    public static class CannotCreateManagerException extends Exception {
        private static final long serialVersionUID = 1L;

        CannotCreateManagerException() {
        }
        
        CannotCreateManagerException(Throwable cause) {
            super(cause);
        }
    }
    
    private static final String JAVA_HOME_ENVIRONMENT_NAME = "JAVA_HOME";
    private static final String JAVA_OPTIONS_ENVIRONMENT_NAME = "ML_JAVA_OPTIONS";
    private static final String JAVA_CLASSPATH_ENVIRONMENT_NAME = "ML_JAVA_CLASSPATH";
    private static final String JAVA_LIBRARYPATH_ENVIRONMENT_NAME = "ML_JAVA_LIBRARYPATH";
    
    /**
     * The amount of time to wait for a ping response from the worker.
     */
    private static final long PING_TIMEOUT_IN_MILLISECONDS = 1000L;
    
    /**
     * The number of retries to perform after the launched process has exited.
     */
    private static final int NUM_CONNECTION_RETRIES_AFTER_LAUNCH_EXIT = 10;
    
    /**
     * The name for the worker.
     */
    private final String fName;
    
    /**
     * The endpoint for the worker's IPC framework.
     */
    private final Endpoint fEndpoint;
    
    /**
     * The folder where log files will be created.
     */
    private final File fLogFolder;
    
    /**
     * The MATLAB root on the cluster.
     */
    private final String fClusterMatlabRoot;
    
    /**
     * The architecture of the cluster.
     */
    private final String fClusterArchitecture;
    
    /**
     * The current working directory of the manager to be created.
     */
    private final File fWorkingDirectory;
    
    /**
     * Additional environment variables to store in the worker.
     */
    private final Map<String, String> fAdditionalEnvironment;
    
    /**
     * Java Options used by the manager.
     */
    private final String fJavaOptions;
    
    /**
     * Classpath that should be used by the manager.
     */
    private final String fJavaClasspath;
    
    /**
     * A class for managing processes that this factory launches.
     */
    private final ProcessManipulation fProcessManipulation = new ProcessManipulation();
    
    /**
     * Constructor.
     * 
     * @param params The parameters to create the worker pool
     */
    public WorkerPoolManagerFactory(WorkerPoolManagerParams params)
    {
        fName = params.getName();
        fEndpoint = createEndpoint(params.getName(), params.getWorkerBaseFolder());
        fLogFolder = params.getLogFolder();
        fClusterMatlabRoot = params.getClusterMatlabRoot();
        fClusterArchitecture = ClasspathManager.discoverClusterArchitecture("glnxa64");
        fWorkingDirectory = params.getWorkerBaseFolder();
        // Copied, so later changes to the caller's map do not affect launches.
        fAdditionalEnvironment = new HashMap<String, String>(params.getAdditionalEnvironment());
        fJavaOptions = params.getJavaOptions();
        // The classpath is built once, here, and reused for every launch.
        fJavaClasspath = createClasspathString(fClusterMatlabRoot);
    }
    
    /**
     * Creates a client for communicating with a {@link MvmWorkerPoolManager}. If necessary, then
     * this method will launch a {@link MvmWorkerPoolManager}.
     * 
     * @return A client for {@link MvmWorkerPoolManager}. Will not be null.
     * @throws InterruptedException If this thread is interrupted.
     * @throws CannotCreateManagerException If no connection to a manager could be established.
     */
    public WorkerPoolManagerClient createManager() throws CannotCreateManagerException, InterruptedException
    {
        // Reuse a manager that is already running; launch a new one only when none answers the
        // ping.
        WorkerPoolManagerClient client = attemptConnection();
        
        if (client != null) {
            // Connection is successful.
            return client;
        }
        
        // Connection was unsuccessful, so a new WorkerPoolManager
        // must be started in order to communicate with it.
        int pid = launchWorkerProcess();
        
        // Only attempts made after the launched process has died, or when its PID is unknown (0),
        // are counted. While the PID is alive, the loop keeps retrying with no bound. With PID 0
        // it makes exactly 10 attempts.
        int i = 0;
        while (i < NUM_CONNECTION_RETRIES_AFTER_LAUNCH_EXIT) {
            // attempt connection again.
            client = attemptConnection();
            
            if (client != null) {
                // Connection has succeeded.
                return client;
            }
            
            if (pid != 0 && fProcessManipulation.isPIDAlive(pid)) {
                // Launched process is still alive, retry without counting this attempt.
                continue;
            }
            i++;
        }
        
        // Reached only after 10 counted attempts have all failed.
        throw new CannotCreateManagerException();
    }
    
    /**
     * @return WorkerPoolManagerClient if connection was successful. Otherwise returns null,
     * and it is likely that a new MvmWorkerPoolManager is needed.
     */
    private WorkerPoolManagerClient attemptConnection()
    {
        WorkerPoolManagerClient client;
        try {
            client = new WorkerPoolManagerClient(fEndpoint, 
                                                 WorkerPoolManagerFolder.createAsClient(fWorkingDirectory.toPath(), fName), 
                                                 fProcessManipulation.getPID());
        } catch (IOException e1) {
            Log.LOGGER.log(Level.WARNING, "WorkerPoolManagerFactory: Exception thrown when attempting to communicate with worker", e1);
            return null;
        }
        
        // Waits up to 1000 ms for the manager to answer.
        if (client.ping(PING_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
            // Client is communicating.
            return client;
        }
        
        try {
            // Close the unresponsive client before discarding it.
            client.close();
        } catch (IOException e) {
            // Failed to close the client. However the return value is null anyway, so
            // this has no effect anyway. Just log the error, this can be debugged later.
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown when closing a WorkerPoolManagerClient", e);
        }
        return null;
    }
    
    /**
     * Launches a new worker process. 
     * @return the PID printed by the launch script upon completion, or 0 if it is not available.
     * @throws CannotCreateManagerException If the manager cannot be created.
     * @throws InterruptedException If this thread is interrupted.
     */
    private int launchWorkerProcess() throws CannotCreateManagerException, InterruptedException {
        
        // The script receives the worker name and the absolute log folder, so fLogFolder must be
        // non-null here.
        final ProcessBuilder processBuilder = new ProcessBuilder(getLaunchScript(fClusterMatlabRoot, fClusterArchitecture), fName, fLogFolder.getAbsolutePath());
        
        // mkdir creates only the last folder level and returns false if the folder already exists,
        // so the existence check decides. The parent must already exist.
        if (!fWorkingDirectory.mkdir() 
                && !(fWorkingDirectory.exists() && fWorkingDirectory.isDirectory())) 
        {
            Log.LOGGER.severe("WorkerPoolManagerFactory: Could not ensure the current working directory of the workers exist.");
            throw new CannotCreateManagerException();
        }

        processBuilder.directory(fWorkingDirectory);
        processBuilder.environment().put(JAVA_HOME_ENVIRONMENT_NAME, getJavaHome(fClusterMatlabRoot, fClusterArchitecture));
        processBuilder.environment().put(JAVA_OPTIONS_ENVIRONMENT_NAME, fJavaOptions);
        processBuilder.environment().put(JAVA_CLASSPATH_ENVIRONMENT_NAME, fJavaClasspath);
        processBuilder.environment().put(JAVA_LIBRARYPATH_ENVIRONMENT_NAME, getLibraryPath(fClusterMatlabRoot, fClusterArchitecture));
        // Added last, so additional entries override any of the four variables set above that have
        // the same name.
        processBuilder.environment().putAll(fAdditionalEnvironment);

        try {
            final Process launcher = processBuilder.start();
            
            // Wait for the launch script to exit, then read the PID it printed
            launcher.waitFor();
            return extractPidFromOutput(launcher);
        } catch (IOException ex) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown while launching WorkerPoolManager process.", ex);
            throw new CannotCreateManagerException(ex);
        }
    }
    
    /**
     * Extracts the PID of the WorkerPoolManager process from its output.
     * @param process The WorkerPoolManager
     * @return the PID of the WorkerPoolManager process, or 0 if it is not available.
     */
    private int extractPidFromOutput(Process process) throws IOException {
        // Reads the first whitespace-separated integer printed on standard output. No output or a
        // non-numeric value gives 0, which createManager treats as a PID it cannot watch.
        try (final Scanner scanner = new Scanner(process.getInputStream(), Charset.defaultCharset().name())) {
            return scanner.nextInt();
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown while reading the PID of the WorkerPoolManager process.", e);
            return 0;
        }
    }

    private static Endpoint createEndpoint(String name, File workerBaseFolder)
    {
        WorkerPoolManagerFolder workerFolder = WorkerPoolManagerFolder.createAsClient(workerBaseFolder.toPath(), name);
        return workerFolder.getEndpoint();
    }
    
    private static String createClasspathString(String matlabRoot)
    {
        final URL[] classpathURLs = ClasspathManager.generateClasspath(matlabRoot);
        StringBuilder classpathStringBuilder = new StringBuilder();
        // Entries are joined with File.pathSeparator. For example, two URLs give "/a.jar:/b.jar"
        // on Unix, and an empty array gives "".
        if (classpathURLs.length > 0) {
            classpathStringBuilder.append(classpathURLs[0].getPath());
        }
        for (int i = 1; i < classpathURLs.length; i++) {
            classpathStringBuilder.append(File.pathSeparator).append(classpathURLs[i].getPath());
        }
        return classpathStringBuilder.toString();
    }

    private static String getLaunchScript(String matlabRoot, String clusterArchitecture)
    {
        // Architectures starting with "win" are rejected, because launching is done only through a
        // shell script.
        if (clusterArchitecture.startsWith("win")) {
            throw new UnsupportedOperationException();
        }
                
        // For example, matlabRoot /opt/matlab gives
        // /opt/matlab/toolbox/parallel/bigdata/bin/launchworkermanager.sh.
        return Paths.get(matlabRoot, "toolbox", "parallel", "bigdata", "bin", "launchworkermanager.sh").toAbsolutePath().toString();
    }

    private static String getJavaHome(String matlabRoot, String clusterArchitecture)
    {
        // For example, /opt/matlab with glnxa64 gives /opt/matlab/sys/java/jre/glnxa64/jre.
        return Paths.get(matlabRoot, "sys", "java", "jre", clusterArchitecture, "jre").toAbsolutePath().toString();
    }
    
    private static String getLibraryPath(String matlabRoot, String clusterArchitecture)
    {
        // For example, /opt/matlab with glnxa64 gives /opt/matlab/bin/glnxa64.
        return Paths.get(matlabRoot, "bin", clusterArchitecture).toAbsolutePath().toString();
    }
}
