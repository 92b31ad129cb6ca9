package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.MatlabDirectories;

import java.io.File;
import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Configuration for one worker service. Timeouts use mixed units, so check each getter's name
 * before comparing values.
 */
public interface WorkerConfiguration extends ServiceConfiguration {
    
    /**
     * These are compile-time constants, so they are inlined into callers. Changing one needs a
     * rebuild of every class that uses it.
     */
    public static final String SUB_DIR_FOR_ROOT_DIR =        "matlab";
    public static final String SUB_DIR_FOR_FILE_DEPENDENCY = "filedependencies";
    public static final String SUB_DIR_FOR_WORK =            "work";
    
    public boolean isRunAsUser();

    public String getServiceName();

    public UUID getServiceID();

    /**
     * Matlab output file pattern "{0}" represents the worker name and "{1}" represents the Matlab process number
     */
    public String getMatlabOutputFilePattern();

    /**
     * The log file pattern "{0}" represents the worker name and "{1}" represents the Matlab process number
     */
    public String getMatlabLogFilePattern();

    public Set<String> getSupportedReleases();

    public long getMaxLogFileSizeBytes();

    public int getMaxNumLogFiles();

    public int getLogLevel();

    public void ensureLoggingStarted() throws IOException;

    public int getLogPort();

    public MatlabDirectories getMatlabDirectories();

    public long getMvmPollIntervalMillis();

    public Certificate getSharedSecretCertificate();

    public long getLookupServiceQueryIntervalMillis();

    public String getLogDirectory();

    public boolean requireWebLicensing();

    public int getMatlabOutputMaxTotalSize();

    public int getMatlabOutputMaxNumFiles();

    public boolean getUseMatlabOnDemand();

    /**
     * This value is in seconds. The startup and shutdown timeouts below are in milliseconds.
     */
    public long getIdleKillTimeoutInSeconds();

    public long getMatlabStartupTimeoutMillis();

    public long getMatlabShutdownTimeoutMillis();

    public int getSecurityLevel();

    public String getWindowsDomain();

    /**
     * These take a release string, while WorkerGroupConfiguration's matching methods name their
     * parameter label.
     */
    public String getMatlabRoot(String release);
    
    public String getMatlabExecutable(String release);

    public String[] getWorkerInstrumentation();

    public String[] getMatlabArguments();

    public String[] getMatlabArgumentsDmlWorker();

    public String[] getMatlabArgumentsMvm();

    /**
     * The environment is given both as an array here and as a name-to-value map in
     * getMatlabEnvironmentMap.
     */
    public String[] getMatlabEnvironment();

    public Map<String, String> getMatlabEnvironmentMap();

    public int getMinExportPort();
    
    public int getMaxNumPorts();

    public File getTaskRootDirectory();
    public File getFileDependencyDir();
    /**
     * Get the Worker persistence dir reference.
     * @return the worker directory
     */
    public File getWorkerDir();

    public String getWorkerPersistenceDir();

    public String getJobManagerName();
    public String getJobManagerHostName();
    public int getLookupPort();
    public JobManagerLocal getJobManagerProxy();

    public boolean getDelayRegistration();

    /**
     * A switch for selecting the implementation of the task handling code in the worker. 
     */
    public String getTaskEvaluator();

    /**
     * Whether to report stdout and stderr to the MVM.
     */
    public boolean enableMvmOutput();

    public void setJobManagerName(String name);

    public void setJobManagerHostName(String name);

    public void setLookupPort(int value);

    /**
     * Unlike the other setters this declares PersistenceDirException, so setting the proxy can
     * fail on the persistence directory.
     */
    public void setJobManagerProxy(JobManagerLocal jobManager) throws PersistenceDirException;

    /**
     * Can throw MJSException, so callers must handle a rejected level.
     */
    public void setLogLevel(int level) throws MJSException;
    
    // Signals the worker process configuration that it is now running
    public void setIsRunning(boolean running);
    
}
