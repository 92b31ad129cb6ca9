package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CredentialsCheckerConfig;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;

import java.util.HashMap;
import java.util.logging.Handler;

/**
 * Configuration class for running job managers
 */
public class DefaultJobManagerConfiguration implements JobManagerConfiguration
{
    /**
     * Only these four values vary. Every other setting is a constant, and the setters below
     * discard their arguments, so a getter never returns a value that was set.
     */
    private final String fMatlabroot;
    private final String fWorkingDir;
    private final String fLookupURL;
    /**
     * Kept as a string and handed to PortConfig on every port query, so every port range below is
     * derived from it.
     */
    private final String fBasePort;

    /**
     * Construct a JobManagerConfiguration
     *
     * @param jobManagerURL the lookup url for this job manager
     * @param matlabroot the root matlab applications directory.
     * @param workingDir the working directory for the job manager.
     * @param basePort the base port used to calculate ports for a job manager
     */
    public DefaultJobManagerConfiguration(String jobManagerURL, String matlabroot, String workingDir, String basePort)
    {
        this.fLookupURL = jobManagerURL;
        this.fMatlabroot = matlabroot;
        this.fWorkingDir = workingDir;
        this.fBasePort = basePort;
    }

    /**
     * @return the lookup url on which the job manager is to be deployed
     */
    @Override
    public String getLookupURL()
    {
        return fLookupURL;
    }

    /**
     * @return The name of this service
     */
    @Override
    public String getServiceName()
    {
        return "default_jobmanager";
    }

    /**
     * @return true if job manager is configured to require web licensing (never true here)
     */
    @Override
    public boolean requireWebLicensing()
    {
        return false;
    }

    /**
     * @return the number of threads used by the task dispatcher to dispatch work to workers.
     *         Note that it can make sense for this number to be higher than
     *         the maximum number of workers, since some workers may have
     *         multiple cores.
     */
    @Override
    public int getNumTaskDispatcherThreads()
    {
        return 4;
    }

    /**
     * @return int the maximum number of callers allowed on the JobManager
     */
    @Override
    public int getMaxNumberOfCallers()
    {
        return 512;
    }

    /**
     * @return int maximim job manager heap memory. Used to restrict the JVM of
     *         the Job Manager to use only the specified max memory.
     */
    @Override
    public long getMaxJobManagerHeapMemory()
    {
        return 1024000000L;
    }

    /**
     * @return The maximum amount of task space data that will be
     *         written into the task dispatch message 
     */
    @Override
    public long getInMemoryTaskDispatchDataLimitBytes()
    {
        return 16656;
    }

    /**
     * @return The maximum size of data that will be written in memory (as
     *         opposed to to a file) in binary serialized objects sent across
     *         distcomp.
     */
    @Override
    public int getInMemoryLargeDataLimitBytes()
    {
        // Kept equal to the task dispatch data limit above.
        return 16656;
    }

    /**
     * @return the interval in milliseconds between which a Worker must report back in to the Job Manager.
     *         This must be faster than the worker timeout.
     */
    @Override
    public long getWorkerRenewalIntervalMillis()
    {
        // A 10000 ms (10 s) renewal against a 900000 ms (15 min) timeout keeps the rule that
        // renewal is faster than timeout. That allows about 90 renewal intervals to pass before a
        // worker is considered dead.
        return 10000;
    }

    /**
     * @return the interval in milliseconds after which the job manager can consider a worker dead
     *         if it has not re-reported itself in that timeframe
     */
    @Override
    public long getWorkerTimeoutIntervalMillis()
    {
        return 900000;
    }

    /**
     * @return true if job manager is permitted to request that its WorkerGroup resizes
     *         (always false here)
     */
    @Override
    public boolean allowResizing()
    {
        return false;
    }

    /**
     * @return maximum number of workers supported by the job manager (never set here)
     */
    @Override
    public String getMaxCapacity()
    {
        // An empty string, not null, stands for no capacity; setMaxCapacity never changes it.
        return "";
    }

    /**
     * Sets the maximum number of workers supported by the job manager
     * (does nothing here)
     *
     * @param val
     * @throws MJSException
     */
    @Override
    public void setMaxCapacity(String val) throws MJSException
    {
    }

    /**
     * @return the class implementing the logic for resizing WorkerGroup
     *         (never set here)
     */
    @Override
    public String getPoolResizerClass()
    {
        return "";
    }

    /**
     * @return the period in seconds above this job manager's WorkerGroup can be resized
     *         (never set here)
     */
    @Override
    public long getResizePeriodSecs()
    {
        // Zero matches allowResizing returning false.
        return 0;
    }

    /**
     * @return the number of workers that must be up and running before the JobManager will start
     *         scheduling work
     */
    @Override
    public int getWaitOnNumWorkers()
    {
        // Zero lets scheduling start before any worker has registered.
        return 0;
    }

    /**
     * @return true if the SPF Service for the job manager is to be enabled
     */
    @Override
    public boolean isSPFJobManagerEnabled()
    {
        return true;
    }

    /**
     * @return the registry port the service is using
     */
    @Override
    public int getMinExportPort()
    {
        // The export, peer session and worker pool ranges all start at this same port.
        return PortConfig.getMinDistcompServiceExportPort(fBasePort);
    }

    /**
     * @return max number of ports the service is using.  Zero or less mean unlimited
     */
    @Override
    public int getMaxNumPorts()
    {
        // Positive, so the export range is capped at 100 ports rather than unlimited.
        return 100;
    }

    /**
     * @return time in milliseconds to wait for bind
     */
    @Override
    public long getSPFBindTimeout()
    {
        return 5000L;
    }

    /**
     * @return lifetime of sessions created by the service in minutes
     */
    @Override
    public long getSessionLifetimeMinutes()
    {
        return 10L;
    }

    /**
     * @return the Service Provider logger appender URL (the full logfile path
     *         including file pattern).
     */
    @Override
    public String getSPFLogFile()
    {
        return "";
    }

    /**
     * @return the SPF maximum log file size in bytes
     */
    @Override
    public long getSPFMaxLogFileSizeBytes()
    {
        return 0;
    }

    /**
     * @return the SPF maximum number of log files to create
     */
    @Override
    public int getSPFMaxNumLogFiles() {
        return 0;
    }

    /**
     *
     * @return Logging level indicating what log messages to accept.
     */
    @Override
    public int getLogLevel()
    {
        // Fixed, because setLogLevel ignores its argument.
        return 4;
    }

    /**
     * Sets the logging level.
     *
     * @param logLevel  Logging level indicating what log messages to accept.
     * @throws MJSException
     */
    @Override
    public void setLogLevel(int logLevel) throws MJSException
    {
    }

    /**
     * @return the time in milliseconds to wait publishing a service
     */
    @Override
    public long getSPFPublishTimeout()
    {
        return 5000L;
    }

    /**
     * @return true when the job manager will be using secure communication
     */
    @Override
    public boolean isUsingSecureCommunication()
    {
        // Consistent with the zero security level, the absent client certificate requirement and
        // the disabled TLS client verification below.
        return false;
    }

    /**
     * @return the security level of the job manager
     */
    @Override
    public int getSecurityLevel()
    {
        return 0;
    }

    /**
     * @return the MATLABROOT to use
     */
    @Override
    public String getMatlabRoot()
    {
        return fMatlabroot;
    }

    /**
     * @return the security directory to use
     */
    @Override
    public String getSecurityDirectory()
    {
        // Security, log, database, persistence, script and job history files all share this one
        // working directory.
        return fWorkingDir;
    }

    /**
     * @return an error handler to be added to the Service Provider
     */
    @Override
    public Handler getServiceHandler()
    {
        // A new handler is created on every call.
        return new DistcompConsoleHandler(6);
    }

    /**
     * @return the full logfile path for the appender
     */
    @Override
    public String getLogDirectory()
    {
        return fWorkingDir;
    }

    /**
     * @return true if Service Provider requires a peer certificate
     */
    @Override
    public boolean requireClientCertificate()
    {
        return false;
    }

    /**
     * @return true if the client can call into the Session objects
     */
    @Override
    public boolean duplexPeerRmiEnabled()
    {
        return false;
    }

    /**
     * @return true if the server socket factory is supposed to only create connections
     *         that are inside the cluster
     */
    @Override
    public boolean allServerSocketsInCluster()
    {
        return false;
    }

    /**
     * @return port the service provider will use to do the onward connection to the session server
     */
    @Override
    public int getPeerSessionMinPort()
    {
        return PortConfig.getMinDistcompServiceExportPort(fBasePort);
    }

    /**
     * @return maximum port the service provider will use to be to connect to the session server
     */
    @Override
    public int getPeerSessionMaxPort()
    {
        // Spans from the minimum export port to 1000 above it. For example, a minimum of 30000
        // gives 30000 to 31000.
        return PortConfig.getMinDistcompServiceExportPort(fBasePort) + 1000;
    }

    @Override
    public long getJobManagerProxyJoinTimeLimit()
    {
        return 10000L;
    }
    
    /**
     * Create a CredentialsChecker configuration based on this configuration
     *
     * @return CredentailsCheckerConfig
     */
    @Override
    public CredentialsCheckerConfig createCredentialsCheckerConfig()
    {
        return new CredentialsCheckerConfig(false, "", "", 0, "", new HashMap<String, String>());
    }

    @Override
    public int getWorkerMatlabPoolMinPort()
    {
        return PortConfig.getMinDistcompServiceExportPort(fBasePort);
    }

    @Override
    public int getWorkerMatlabPoolMaxPort()
    {
        // Uses the same 1000-port span and the same start as the peer session range.
        return PortConfig.getMinDistcompServiceExportPort(fBasePort) + 1000;
    }

    @Override
    public int getDefaultRmiClientConnectTimeoutSecs()
    {
        return 0;
    }

    @Override
    public boolean isTLSClientVerificationDisabled()
    {
        return true;
    }

    @Override
    public boolean isUsingActivatableExporter()
    {
        return false;
    }

    /**
     * @return true if the Workers should pool their client connections
     */
    @Override
    public boolean getWorkerProxiesPoolConnections()
    {
        return true;
    }

    /**
     * @return true if worker should redirect parallel port to support MSMPI
     */
    @Override
    public boolean isUsingMSMPI()
    {
        return false;
    }

    /**
     * @return the database to use with the JobManager
     */
    @Override
    public String getDatabaseToUse()
    {
        return "H2";
    }

    /**
     * @return the database directory to use
     */
    @Override
    public String getDatabaseDirectory()
    {
        return fWorkingDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPersistenceDirectory()
    {
        return fWorkingDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxConcurrentResultSubmissions()
    {
        return 10;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSendingActivityNotifications()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScriptRoot()
    {
        return fWorkingDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getJobManagerState()
    {
        // Fixed at zero, because setJobManagerState ignores its argument.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setJobManagerState(int state) throws MJSException
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean allowClientPasswordCache()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAdminUser()
    {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAllowedUsers()
    {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close()
    {
        /* Nothing to do */
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSchedulingAlgorithm()
    {
        return "standard";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getSaveJobHistory() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getJobHistoryDirectory() {
        return fWorkingDir;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getJobHistoryFilePattern() {
        return "job_history.%g.csv";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getJobHistoryMaxFileSizeBytes() {
        // With 10 files this allows up to 10,000,000,000 bytes of history in the working
        // directory. Each per-file value still fits in an int.
        return 1000000000;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getJobHistoryMaxNumFiles() {
        return 10;
    }
}
