package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CredentialsCheckerConfig;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceConfiguration;

/**
 * Configuration for job manager services
 */
public interface JobManagerConfiguration extends DistcompServiceConfiguration
{
    /**
     * @return the lookup url on which the job manager will be deployed
     */
    public String getLookupURL();
    
    /**
     * @return the number of threads used by the task dispatcher to dispatch work to workers.
     *         Note that it can make sense for this number to be higher than
     *         the maximum number of workers, since some workers may have
     *         multiple cores.
     */
    public int getNumTaskDispatcherThreads();
    
    /**
     * @return the maximum number of callers allowed on the JobManager
     */
    public int getMaxNumberOfCallers();
    
    /**
     * @return the maximim job manager heap memory. Used to restrict the JVM of
     *         the Job Manager to use only the specified max memory.
     */
    public long getMaxJobManagerHeapMemory();
    
    /**
     * @return The maximum amount of task space data that will be
     *         written into the task dispatch message 
     */
    public long getInMemoryTaskDispatchDataLimitBytes();

    /**
     * @return The maximum size of data that will be written in memory (as
     *         opposed to to a file) in binary serialized requests.
     */
    public int getInMemoryLargeDataLimitBytes();
    
    /**
     * @return the interval in milliseconds between which a Worker must report back in to the Job Manager.
     *         This must be faster than the worker timeout.
     */
    public long getWorkerRenewalIntervalMillis();
    
    /**
     * @return the interval in milliseconds after which the job manager can consider a worker dead
     *         if it has not re-reported itself in that timeframe
     */
    public long getWorkerTimeoutIntervalMillis();
    
    /**
     * @return true if job manager is permitted to request that its WorkerGroup resizes
     */
    public boolean allowResizing();
    
    /**
     * @return maximum number of workers supported by the job manager
     */
    public String getMaxCapacity();
    
    /**
     * Sets the maximum number of workers supported by the job manager
     *
     * @param val
     * @throws MJSException
     */
    public void setMaxCapacity(String val) throws MJSException;
    
    /**
     * @return the class implementing the logic for resizing WorkerGroup
     */
    public String getPoolResizerClass();
    
    /**
     * @return the period in seconds above this job manager's WorkerGroup can be resized
     */
    public long getResizePeriodSecs();
    
    /**
     * @return the number of workers that must be up and running before the JobManager will start
     *         scheduling work
     */
    public int getWaitOnNumWorkers();
    
    /**
     * @return true if the SPF Service for the job manager is to be enabled
     */
    public boolean isSPFJobManagerEnabled();
    
    /**
     * @return the registry port the service is using
     */
    @Override
    public int getMinExportPort();
    
    /**
     * @return max number of ports the service is using.
     *         Zero or less means  unlimited.
     */
    public int getMaxNumPorts();
    
    /**
     * @return time in milliseconds to wait for bind
     */
    public long getSPFBindTimeout();
    
    /**
     * @return lifetime of sessions created by the service in minutes
     */
    public long getSessionLifetimeMinutes();
    
    /**
     * @return the Service Provider logger appender URL (the full logfile path
     *         including file pattern).
     */
    public String getSPFLogFile();
    
    /**
     * @return the SPF maximum log file size in bytes
     */
    public long getSPFMaxLogFileSizeBytes();
    
    /**
     * @return the SPF maximum number of log files to create
     */
    public int getSPFMaxNumLogFiles();
    
    /**
     * @return Logging level indicating what log messages to accept.
     */
    public int getLogLevel();
    
    /**
     * @return the time in milliseconds to wait publishing a service
     */
    public long getSPFPublishTimeout();
    
    /**
     * @return true if Service Provider requires a peer certificate
     */
    @Override
    public boolean requireClientCertificate();
    
    /**
     * @return true if the client can call into the Session objects
     */
    public boolean duplexPeerRmiEnabled();
    
    /**
     * @return true if the server socket factory is supposed to only create connections
     *         that are inside the cluster
     */
    public boolean allServerSocketsInCluster();
    
    /**
     * @return port the service provider will use to do the onward connection to the session server
     */
    public int getPeerSessionMinPort();
    
    /**
     * @return maximum port the service provider will use to be to connect to the session server
     */
    public int getPeerSessionMaxPort();
    
    /**
     * @return time period in milliseconds after which a proxy to the Job Manager
     *         is thrown away and re-created to try and pick up a failover
     */
    public long getJobManagerProxyJoinTimeLimit();
    
    /**
     * Lowest port of the range used for worker MATLAB pools. DefaultJobManagerConfiguration starts
     * this range at its minimum export port, the same start as the export and peer session ranges.
     */
    public int getWorkerMatlabPoolMinPort();
    
    /**
     * Highest port of the worker MATLAB pool range. DefaultJobManagerConfiguration returns the
     * pool minimum plus 1000, matching its peer session range.
     */
    public int getWorkerMatlabPoolMaxPort();
    
    /**
     * DefaultJobManagerConfiguration returns true here, alongside false from both
     * isUsingSecureCommunication and requireClientCertificate.
     */
    public boolean isTLSClientVerificationDisabled();
    
    /**
     * @return true if the Workers should pool their client connections
     */
    public boolean getWorkerProxiesPoolConnections();
    
    /**
     * @return true if worker should redirect parallel port to support MSMPI
     */
    public boolean isUsingMSMPI();
    
    /**
     * @return the database to use with the JobManager
     */
    public String getDatabaseToUse();
    
    /**
     * @return the database directory to use
     */
    public String getDatabaseDirectory();
    
    /**
     * @return the maximum number of workers that can submit results concurrently
     */
    public int getMaxConcurrentResultSubmissions();
    
    /**
     * @return true if activity notifications should be sent to clients
     */
    public boolean isSendingActivityNotifications();
    
    /**
     * @return the directory used to load scripts from for plugins
     */
    public String getScriptRoot();
    
    /**
     * Gets the state the job manager should start out in
     * @return
     */
    public int getJobManagerState();
    
    /**
     * Sets the state for the job manager
     * @param state
     * @throws MJSException
     */
    public void setJobManagerState(int state) throws MJSException;
    
    /**
     * @return true if users can cache their passwords
     */
    public boolean allowClientPasswordCache();
    
    /**
     * @return the name of the administration user
     */
    public String getAdminUser();
    
    /**
     * @return a string containing a list of users that are allowed to connect to this job manager
     */
    public String getAllowedUsers();
    
    /**
     * Create a CredentialsChecker configuration based on this configuration
     *
     * @return CredentailsCheckerConfig
     */
    public CredentialsCheckerConfig createCredentialsCheckerConfig();
    
    /**
     * @return The name of the algorithm being used for scheduling.
     */
    public String getSchedulingAlgorithm();

    /**
     * @return Whether job history is being saved to file.
     */
    public boolean getSaveJobHistory();

    /**
     * @return The directory where job history will be saved.
     */
    public String getJobHistoryDirectory();

    /**
     * @return The name pattern for job history files.
     */
    public String getJobHistoryFilePattern();

    /**
     * @return The maximum size in bytes of job history log files.
     */
    public int getJobHistoryMaxFileSizeBytes();

    /**
     * @return The max number of job history log files to keep at the same time.
     */
    public int getJobHistoryMaxNumFiles();
}
