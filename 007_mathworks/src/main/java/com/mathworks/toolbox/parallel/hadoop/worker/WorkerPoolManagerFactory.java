/*
 * Produces pinged WorkerPoolManagerClient connections to the manager process named in the params,
 * starting that process when none answers. createManager tries one connection; if that fails, it
 * runs a launch script with an environment pointing at the cluster's Java runtime, classpath and
 * native library folder. It reads the pid the script prints and retries connecting until the retry
 * limit runs out. The endpoint, architecture and classpath are computed once in the constructor
 * and shared by every call. fProcessManipulation supplies this process's pid to each client and
 * checks whether the launched pid is alive.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.distcomp.nativedmatlab.ProcessManipulation;
import com.mathworks.toolbox.parallel.hadoop.ClasspathManager;
import com.mathworks.toolbox.parallel.hadoop.JobUtils;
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

public class WorkerPoolManagerFactory {
    private static final String JAVA_HOME_ENVIRONMENT_NAME = "JAVA_HOME";

    private static final String JAVA_OPTIONS_ENVIRONMENT_NAME = "ML_JAVA_OPTIONS";

    private static final String JAVA_CLASSPATH_ENVIRONMENT_NAME = "ML_JAVA_CLASSPATH";

    private static final String JAVA_LIBRARYPATH_ENVIRONMENT_NAME = "ML_JAVA_LIBRARYPATH";

    private static final String MANAGER_OUT_ENVIRONMENT_NAME = "ML_MANAGER_OUT";

    private static final String MANAGER_OUT_DEFAULT_VALUE = "/dev/null";
    
    /**
     * Each connection attempt waits up to this long for a ping reply, which also paces the retry
     * loop in createManager.
     */
    private static final long PING_TIMEOUT_IN_MILLISECONDS = 1000;

    /**
     * Only attempts made while the launched process is not alive count toward this limit.
     */
    private static final int NUM_CONNECTION_RETRIES_AFTER_LAUNCH_EXIT = 10;

    private final String fName;

    private final Endpoint fEndpoint;

    private final File fLogFolder;

    private final String fClusterMatlabRoot;

    private final String fClusterArchitecture;

    private final File fWorkingDirectory;

    private final Map<String, String> fAdditionalEnvironment;

    private final String fJavaOptions;

    private final String fJavaClasspath;

    private final ProcessManipulation fProcessManipulation = new ProcessManipulation();

    public WorkerPoolManagerFactory(final WorkerPoolManagerParams params) {
        fName = params.getName();
        
        // Uses the same folder layout that clients use, so a factory with the same name and base
        // folder reaches the same manager.
        fEndpoint = createEndpoint(params.getName(), params.getWorkerBaseFolder());
        
        fLogFolder = params.getLogFolder();
        
        fClusterMatlabRoot = params.getClusterMatlabRoot();
        
        // The architecture picks the launch script and the Java and library folders used when
        // launching.
        fClusterArchitecture = ClasspathManager.discoverClusterArchitecture("glnxa64");
        
        fWorkingDirectory = params.getWorkerBaseFolder();
        
        // Copied, so changes to the caller's map after construction do not reach later launches.
        fAdditionalEnvironment = new HashMap<String, String>(params.getAdditionalEnvironment());
        
        fJavaOptions = params.getJavaOptions();
        
        fJavaClasspath = createClasspathString(fClusterMatlabRoot);
    }
    
    /**
     * Returns an existing manager if one answers a ping; otherwise it launches one and polls until
     * a connection succeeds or the retry limit is reached.
     */
    public WorkerPoolManagerClient createManager() throws CannotCreateManagerException, InterruptedException {
        WorkerPoolManagerClient workerPoolManagerClient = attemptConnection();
        
        if (workerPoolManagerClient != null) {
            return workerPoolManagerClient;
        }
        
        final int pid = launchWorkerProcess();
        
        int numAttemptsLaunchProcessExited = 0;
        
        // Retries are only counted once the launched process is no longer alive.
        while (numAttemptsLaunchProcessExited < NUM_CONNECTION_RETRIES_AFTER_LAUNCH_EXIT) {
            workerPoolManagerClient = attemptConnection();
            
            if (workerPoolManagerClient != null) {
                return workerPoolManagerClient;
            }
            
            // A pid of 0 means the script's output could not be read, so every failed attempt
            // counts. With a live pid, failed attempts are not counted. Once the process is gone,
            // 10 more failures lead to CannotCreateManagerException.
            final boolean isLaunchProcessAlive = (pid != 0) && fProcessManipulation.isPIDAlive(pid);
            
            if (!isLaunchProcessAlive) {
                ++numAttemptsLaunchProcessExited;
            }
        }
        
        throw new CannotCreateManagerException();
    }

    private WorkerPoolManagerClient attemptConnection() {
        WorkerPoolManagerClient workerPoolManagerClient;
        
        try {
            // Any failure to build the client is turned into null, so createManager simply tries
            // again.
            workerPoolManagerClient = new WorkerPoolManagerClient(
                fEndpoint,
                WorkerPoolManagerFolder.createAsClient(fWorkingDirectory.toPath(), fName),
                fProcessManipulation.getPID()
            );
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.WARNING, "WorkerPoolManagerFactory: Exception thrown when attempting to communicate with worker", ex);
            
            return null;
        }
        
        // A client that does not answer within the timeout is closed and discarded rather than
        // returned.
        if (workerPoolManagerClient.ping(PING_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
            return workerPoolManagerClient;
        } else {
            try {
                workerPoolManagerClient.close();
            } catch (final IOException ex) {
                Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown when closing a WorkerPoolManagerClient", ex);
            }
            
            return null;
        }
    }
    
    private int launchWorkerProcess() throws CannotCreateManagerException, InterruptedException {
        // The script receives the manager name and the absolute log folder path as its two
        // arguments.
        final ProcessBuilder processBuilder = new ProcessBuilder(
            getLaunchScript(fClusterMatlabRoot, fClusterArchitecture),
            fName,
            fLogFolder.getAbsolutePath()
        );
        
        // mkdir returns false when the folder already exists, so only an existing directory is
        // accepted. A missing path that cannot be created, or a plain file at that path, aborts
        // the launch.
        if (!fWorkingDirectory.mkdir() && (!fWorkingDirectory.exists() || !fWorkingDirectory.isDirectory())) {
            Log.LOGGER.severe("WorkerPoolManagerFactory: Could not ensure the current working directory of the workers exist.");
            
            throw new CannotCreateManagerException();
        }
        
        processBuilder.directory(fWorkingDirectory);
        
        processBuilder.environment().put(JAVA_HOME_ENVIRONMENT_NAME, getJavaHome(fClusterMatlabRoot, fClusterArchitecture));
        
        processBuilder.environment().put(JAVA_OPTIONS_ENVIRONMENT_NAME, fJavaOptions);
        
        processBuilder.environment().put(JAVA_CLASSPATH_ENVIRONMENT_NAME, fJavaClasspath);
        
        processBuilder.environment().put(JAVA_LIBRARYPATH_ENVIRONMENT_NAME, getLibraryPath(fClusterMatlabRoot, fClusterArchitecture));
        
        processBuilder.environment().put(MANAGER_OUT_ENVIRONMENT_NAME, getOutFile());
        
        // Added last, so any caller entry with one of the five names above overrides the value set
        // here.
        processBuilder.environment().putAll(fAdditionalEnvironment);
        
        try {
            final Process managerProcess = processBuilder.start();
            
            // The script exits before its output is read; extractPidFromOutput takes the first
            // integer it printed as the manager's pid.
            managerProcess.waitFor();
            
            final int launchPid = extractPidFromOutput(managerProcess);
            
            return launchPid;
        } catch (final IOException ex) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown while launching WorkerPoolManager process.", ex);
            
            throw new CannotCreateManagerException(ex);
        }
    }
    
    private int extractPidFromOutput(final Process managerProcess) throws IOException {
        // Any failure, including output with no integer, yields 0, which createManager treats as a
        // process that is not alive.
        try (final Scanner scanner = new Scanner(managerProcess.getInputStream(), Charset.defaultCharset().name())) {
            return scanner.nextInt();
        } catch (final Exception ex) {
            Log.LOGGER.log(Level.SEVERE, "WorkerPoolManagerFactory: Exception thrown while reading the PID of the WorkerPoolManager process.", ex);
            
            return 0;
        }
    }

    private static Endpoint createEndpoint(final String name, final File workerBaseFolder) {
        return WorkerPoolManagerFolder.createAsClient(workerBaseFolder.toPath(), name).getEndpoint();
    }
    
    /**
     * Joins the URL paths with the platform separator. For example, "/a.jar" and "/b.jar" become
     * "/a.jar:/b.jar" on Unix, and an empty array gives "".
     */
    private static String createClasspathString(final String clusterMatlabRoot) {
        final URL[] clusterClasspath = ClasspathManager.generateClasspath(clusterMatlabRoot);
        
        final StringBuilder classpathBuilder = new StringBuilder();
        
        if (clusterClasspath.length > 0) {
            classpathBuilder.append(clusterClasspath[0].getPath());
        }
        
        for (int i = 1; i < clusterClasspath.length; ++i) {
            classpathBuilder.append(File.pathSeparator).append(clusterClasspath[i].getPath());
        }
        
        return classpathBuilder.toString();
    }
    
    private static String getLaunchScript(final String clusterMatlabRoot, final String clusterArchitecture) {
        // Windows architectures are rejected here, so launching works only for non-Windows
        // clusters.
        if (clusterArchitecture.startsWith("win")) {
            throw new UnsupportedOperationException();
        } else {
            return Paths.get(clusterMatlabRoot, "toolbox", "parallel", "bigdata", "bin", "launchworkermanager.sh").toAbsolutePath().toString();
        }
    }

    /**
     * Returns "" for Windows. In debug mode it returns <logFolder>/<name>.out if the log folder
     * exists or can be created. Otherwise it returns /dev/null.
     */
    private String getOutFile() {
        if (fClusterArchitecture.startsWith("win")) {
            return "";
        }
        
        if (JobUtils.isMdceDebug()) {
            final boolean outputFolderExists = fLogFolder.mkdir() || (fLogFolder.exists() && fLogFolder.isDirectory());
            
            if (outputFolderExists) {
                return new File(fLogFolder, fName + ".out").getAbsolutePath();
            } else {
                return MANAGER_OUT_DEFAULT_VALUE;
            }
        } else {
            return MANAGER_OUT_DEFAULT_VALUE;
        }
    }
    
    /**
     * For a root <root> and architecture <arch>, this gives <root>/sys/java/jre/<arch>/jre as an
     * absolute path.
     */
    private static String getJavaHome(final String clusterMatlabRoot, final String clusterArchitecture) {
        return Paths.get(clusterMatlabRoot, "sys", "java", "jre", clusterArchitecture, "jre").toAbsolutePath().toString();
    }
    
    private static String getLibraryPath(final String clusterMatlabRoot, final String clusterArchitecture) {
        // Gives the absolute path <root>/bin/<arch>, passed to the manager as its library path
        // variable.
        return Paths.get(clusterMatlabRoot, "bin", clusterArchitecture).toAbsolutePath().toString();
    }
    
    /**
     * Checked, with or without a cause; RemoteMvmPool declares it, and RemoteMvm wraps it
     * unchecked.
     */
    public static class CannotCreateManagerException extends Exception {
        private static final long serialVersionUID = 1L;
        
        CannotCreateManagerException(final Throwable cause) {
            super(cause);
        }
        
        CannotCreateManagerException() {
            super();
        }
    }
}
