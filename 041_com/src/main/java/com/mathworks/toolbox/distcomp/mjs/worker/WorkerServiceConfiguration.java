package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.logging.SocketLogRecordReceiver;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.MatlabDirectories;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompFileHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompSimpleFormatter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * Holds all information related to the configuration of a single worker
 * instance. Holds the instance-specific values itself, and a reference to the
 * {@code WorkerGroupConfiguration} which holds those settings which are shared
 * by all worker instances.
 * <p>
 * @see WorkerGroupConfiguration
 */
public final class WorkerServiceConfiguration implements WorkerConfiguration,
    Serializable {

    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = 1703238180197475780L;

    /**
     * Holds the configuration which is shared across all worker instances.
     */
    private WorkerGroupConfiguration fGroupConfiguration = null;

    /**
     * The name of this worker service to be used when registering with the
     * lookup service. A worker instance's service name uniquely identifies that
     * worker in the context of the <em>lookup service</em>.
     */
    private final String fServiceName;

    /**
     * Name to be used for looking up the {@link JobManagerLocal} proxy on the
     * lookup service.
     */
    private String fJobManagerName;

    /**
     * Name of the host on which the {@link JobManagerLocal} proxy is running.
     */
    private String fJobManagerHostName;

    /**
     * File pattern for MATLAB output.
     */
    private final String fMatlabOutputFilePattern;

    /**
     * File pattern for MATLAB log.
     */
    private final String fMatlabLogFilePattern;

    /**
     * File pattern for MATLAB Java log.
     */
    private final String fMatlabJavaLogFilePattern;

    /**
     * Log level (defaults to the enclosing {@code WorkerGroupConfiguration}'s
     * log value).
     */
    private int fLogLevel;

    /**
     * Maximum number of bytes that the logger writes to each log file.
     */
    private final long fMaxLogFileSizeBytes;

    /**
     * Maximum number of log files to maintain.
     */
    private final int fMaxNumLogFiles;

    /**
     * Lookup port to be used by the {@link JobManagerLocal} proxy in case it
     * cannot be found on the lookup service.
     */
    private int fLookupPort;

    /**
     * Whether this worker service delays its registration.
     */
    private final boolean fDelayRegistration;

    /**
     * Work directory for this worker service.
     */
    private final String fWorkingDirectory;

    /**
     * The proxy to the job manager; may be null.
     */
    private JobManagerLocal fJobManagerProxy;

    /**
     * True while the worker has not been notified to shut down.
     */
    private volatile boolean fIsRunning = true;

    /**
     * Stays null until ensureLoggingStarted starts the socket receiver. getLogPort unboxes it, so
     * it must be set before that call.
     */
    private Integer fLogPort;

    /**
     * Stays null until the first getMatlabHandler call. While it is null, getLogLevel reports
     * fLogLevel; once it is set, the handler's own level is reported.
     */
    private Handler fMatlabHandler;

    /**
     * Stays null until the first getServiceID call generates it.
     */
    private UUID fServiceID;

    private final boolean fEnableMvmOutput;

    /**
     * Constructor - need to call {@link #initFromWorkerGroup(
     * WorkerGroupConfiguration)} before this object is ready to use.
     *
     * @param matlabJavaLogFilePattern the file pattern used for writing out
     *        Java related MATLAB log messages.
     * @param workingDirectory the working directory of the service
     * @param jobManagerName the JobManagerName
     * @param jobManagerHostname the hostname of the machine on which the job
     *        manager is running
     * @param matlabOutputFilePattern the file pattern used for writing out
     *        MATLAB standard output
     * @param matlabLogFilePattern the file pattern used for writing out generic
     *        related MATLAB log messages
     * @param maxLogFileSizeBytes the maximum number of bytes written by the
     *        logger to each log file
     * @param maxNumLogFiles the maximum number of log files
     * @param lookupPort the port which will be used to
     *        connect to the job manager if looking up the job manager is not
     *        possible
     * @param delayRegistration whether or not this service will need to delay
     *        registration
     * @param serviceName the name of this worker service
     * @param jobManagerProxy the proxy to the {@code JobManager} - may be null
     * @param enableMvmOutput whether to enable MVM output
     */
    
    public WorkerServiceConfiguration(@Nonnull final String matlabJavaLogFilePattern,
                                      @Nonnull final String workingDirectory,
                                      @Nonnull final String jobManagerName,
                                      @Nonnull final String jobManagerHostname,
                                      @Nonnull final String matlabOutputFilePattern,
                                      @Nonnull final String matlabLogFilePattern,
                                      final long maxLogFileSizeBytes,
                                      final int maxNumLogFiles,
                                      final int lookupPort,
                                      final boolean delayRegistration,
                                      @Nonnull final String serviceName,
                                      JobManagerLocal jobManagerProxy,
                                      final boolean enableMvmOutput) {
        // Every constructor argument is stored as given, with no null or range checks. The object
        // is not usable until initFromWorkerGroup has run, because the forwarding getters depend
        // on the group configuration.
        fServiceName = serviceName;

        fWorkingDirectory = workingDirectory;
        fJobManagerName = jobManagerName;
        fJobManagerHostName = jobManagerHostname;
        fMatlabOutputFilePattern = matlabOutputFilePattern;
        fMatlabLogFilePattern = matlabLogFilePattern;
        fMatlabJavaLogFilePattern = matlabJavaLogFilePattern;
        fMaxLogFileSizeBytes = maxLogFileSizeBytes;
        fMaxNumLogFiles = maxNumLogFiles;
        fLookupPort = lookupPort;
        fDelayRegistration = delayRegistration;
        fJobManagerProxy = jobManagerProxy;
        fEnableMvmOutput = enableMvmOutput;
    }

    /**
     * If this worker service configuration is to be used, this method must be
     * called to properly initialize it.
     * <p>
     * @param groupConfiguration the group configuration to extract information
     *        from.
     */
    public synchronized void initFromWorkerGroup(
        @Nonnull final WorkerGroupConfiguration groupConfiguration) {
        // Methods that forward to the group read this reference through getGroupConfiguration.
        // Calling them before this assignment trips that method's assertion, or returns null if
        // assertions are off.
        fGroupConfiguration = groupConfiguration;

        // Take the log level from the group configuration.
        fLogLevel = groupConfiguration.getLogLevel();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized UUID getServiceID() {
        // The ID is created lazily, once per instance, and then stays fixed. The method is
        // synchronized, so concurrent first callers all see the same UUID.
        if (fServiceID == null) {
            fServiceID = UUID.randomUUID();
        }

        return fServiceID;
    }

    /**
     * Builds and caches the file handler for writing MATLAB Java log messages.
     * The file handler is only created and cached the first time this is called.
     * <p>
     * @return matlabHandler The {@code Handler} used for writing out MATLAB Java
     *         log messages
     */
    @Nonnull
    public synchronized Handler getMatlabHandler() throws IOException {
        if (fMatlabHandler == null) {
            // Order matters here. createMatlabLogFileHandler calls getLogLevel while
            // fMatlabHandler is still null, so the new handler starts at fLogLevel.
            fMatlabHandler = createMatlabLogFileHandler(fMatlabJavaLogFilePattern);
        }

        return fMatlabHandler;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized int getLookupPort() {
        return fLookupPort;
    }

    // Forwarding methods

    /** {@inheritDoc} */
    @Override
    public boolean isRunAsUser() {
        // Derived from the group's security level, not stored per worker.
        return SecurityModuleProvider.isRunAsUser(getSecurityLevel());
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public String getServiceName() {
        return fServiceName;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String getJobManagerName() {
        return fJobManagerName;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized JobManagerLocal getJobManagerProxy() {
        return fJobManagerProxy;
    }

    /** {@inheritDoc} */
    @Override
    public String getMatlabOutputFilePattern() {
        return fMatlabOutputFilePattern;
    }

    /** {@inheritDoc} */
    @Override
    public String getMatlabLogFilePattern() {
        return fMatlabLogFilePattern;
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public Set<String> getSupportedReleases() {
        return getGroupConfiguration().getSupportedReleases();
    }

    /** {@inheritDoc} */
    @Override
    public long getMaxLogFileSizeBytes() {
        return fMaxLogFileSizeBytes;
    }

    /** {@inheritDoc} */
    @Override
    public int getMaxNumLogFiles() {
        return fMaxNumLogFiles;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized int getLogLevel() {
        // Once the handler exists, its level is the reported value. This includes a level set on
        // the handler directly, without going through setLogLevel.
        if (fMatlabHandler == null) {
            return fLogLevel;
        } else {
            return DistcompLevel.getValueFromLevel(fMatlabHandler.getLevel());
        }
    }

    /**
     * Generates the {@code Handler} for writing out log messages that are generated
     * by the MATLAB instances started by this worker, using the current overall log
     * value.
     * <p>
     * @param matlabJavaLogFilePattern the file pattern to use for the {@code Handler}
     *        used for MATLAB Java log messages
     * @return {@code Handler} for MATLAB Java log messages
     * @throws IOException if the files used by the file handler cannot be opened for
     *         writing
     */
    private Handler createMatlabLogFileHandler(final String matlabJavaLogFilePattern) throws IOException {
        final int logLevel = getLogLevel();
        final int maxLogFiles = getMaxNumLogFiles();
        // The handler is given the combined size across all files. For example, 1,000,000 bytes
        // per file and 5 files gives 5,000,000.
        final int maxTotalSizeBytes = (int) Math.min((long) Integer.MAX_VALUE,
            getMaxLogFileSizeBytes() * maxLogFiles);

        return new DistcompFileHandler(matlabJavaLogFilePattern, true, DistcompLevel
                .getLevelFromValue(logLevel), maxLogFiles, maxTotalSizeBytes,
            new DistcompSimpleFormatter());
    }

    /**
     * Starts a socket log record receiver that writes to the MATLAB handler,
     * unless one has already been started.
     * <p>
     * @throws java.io.IOException if an I/O error occurs
     */
    @Override
    public void ensureLoggingStarted() throws IOException {
        // A port is assigned only on the first call. Later calls reuse the running receiver. The
        // receiver writes to the same handler that getMatlabHandler caches.
        if (fLogPort == null) {
            fLogPort = SocketLogRecordReceiver.startSocketLogRecordReceiver(
                getMatlabHandler(), getServiceName());
        }
    }

    /**
     * Return the port on which the worker's socket log receiver is listening.
     * Must be called after {@link #ensureLoggingStarted()}
     * @return the port
     */
    @Override
    public int getLogPort() {
        // Unboxing throws NullPointerException if ensureLoggingStarted has not yet set the port.
        return fLogPort;
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public MatlabDirectories getMatlabDirectories() {
        // A new object is built on every call. All three paths sit under the working directory:
        // "/w" gives "/w/matlab", "/w/matlab/filedependencies" and "/w/matlab/work".
        return new MatlabDirectories(getTaskRootDirectory(),
                                        getFileDependencyDir(),
                                        getWorkerDir());
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public long getMvmPollIntervalMillis() {
        return getGroupConfiguration().getMvmPollIntervalMillis();
    }

    // Mutative methods

    /** {@inheritDoc} */
    @Override
    public synchronized void setJobManagerName(@Nonnull final String name) {
        fJobManagerName = name;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setJobManagerHostName(@Nonnull final String name) {
        fJobManagerHostName = name;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setLookupPort(final int port) {
        fLookupPort = port;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setJobManagerProxy(@Nonnull final JobManagerLocal proxy) {
        fJobManagerProxy = proxy;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setLogLevel(int logLevel) throws MJSException {
        // The fields are updated in this order: local field, group configuration, then the handler
        // if it exists. If the group update throws MJSException, fLogLevel already holds the new
        // value but the handler keeps its old level.
        fLogLevel = logLevel;

        // Make sure the worker group configuration gets the new value.
        getGroupConfiguration().setLogLevel(logLevel);

        // If we've already built our MATLAB log handler, change its log value too
        if (fMatlabHandler != null) {
            // The integer level is mapped to a java.util.logging Level, so the handler's filtering
            // follows the new value immediately.
            final Level level = DistcompLevel.getLevelFromValue(logLevel);
            fMatlabHandler.setLevel(level);
        }
    }

    // Forwarding methods, again.

    /** {@inheritDoc} */
    @Override
    @Nullable
    public Certificate getSharedSecretCertificate() {
        return getGroupConfiguration().getSharedSecretCertificate();
    }

    /** {@inheritDoc} */
    @Override
    public long getLookupServiceQueryIntervalMillis() {
        return getGroupConfiguration().getLookupServiceQueryIntervalMillis();
    }

    /** {@inheritDoc} */
    @Override
    public String getLogDirectory() {
        return getGroupConfiguration().getLogDirectory();
    }

    /** {@inheritDoc} */
    @Override
    public boolean requireWebLicensing() {
        return getGroupConfiguration().requireWebLicensing();
    }

    /** {@inheritDoc} */
    @Override
    public int getMatlabOutputMaxTotalSize() {
        return getGroupConfiguration().getMatlabOutputMaxTotalSize();
    }

    /** {@inheritDoc} */
    @Override
    public int getMatlabOutputMaxNumFiles() {
        return getGroupConfiguration().getMatlabOutputMaxNumFiles();
    }

    /** {@inheritDoc} */
    @Override
    public boolean getUseMatlabOnDemand() {
        return getGroupConfiguration().getUseMatlabOnDemand();
    }

    /** {@inheritDoc} */
    @Override
    public long getIdleKillTimeoutInSeconds() {
        return getGroupConfiguration().getIdleKillTimeoutInSeconds();
    }

    /** {@inheritDoc} */
    @Override
    public long getMatlabStartupTimeoutMillis() {
        return getGroupConfiguration().getMatlabStartupTimeoutMillis();
    }

    /** {@inheritDoc} */
    @Override
    public long getMatlabShutdownTimeoutMillis() {
        return getGroupConfiguration().getMatlabShutdownTimeoutMillis();
    }

    /** {@inheritDoc} */
    @Override
    public int getSecurityLevel() {
        return getGroupConfiguration().getSecurityLevel();
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String getWindowsDomain() {
        return getGroupConfiguration().getWindowsDomain();
    }

    /** {@inheritDoc} */
    @Override
    public String getMatlabRoot(
        @Nonnull final String release) {
        return getGroupConfiguration().getMatlabRoot(release);
    }

    /** {@inheritDoc} */
    @Override
    public String getMatlabExecutable(
        @Nonnull final String release) {
        return getGroupConfiguration().getMatlabExecutable(release);
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String[] getWorkerInstrumentation() {
        return getGroupConfiguration().getWorkerInstrumentation();
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String[] getMatlabArguments() {
        return getGroupConfiguration().getMatlabArguments();
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String[] getMatlabArgumentsDmlWorker() {
        return getGroupConfiguration().getMatlabArgumentsDmlWorker();
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String[] getMatlabArgumentsMvm() {
        return getGroupConfiguration().getMatlabArgumentsMvm();
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String[] getMatlabEnvironment() {
        return getGroupConfiguration().getMatlabEnvironment();
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, String> getMatlabEnvironmentMap() {
        Map<String, String> envMap = new LinkedHashMap<String, String>();
        // Expected as alternating name/value entries, e.g. {"A","1","B","2"} gives A=1, B=2 in
        // that order. An odd-length array throws ArrayIndexOutOfBoundsException on the last name.
        String[] array = getMatlabEnvironment();
        if (array != null) {
            for (int i = 0; i < array.length; i+=2) {
                // A repeated name replaces the earlier value but keeps the earlier insertion
                // position.
                envMap.put(array[i], array[i+1]);
            }
        }
        // A null environment yields an empty, mutable map rather than null.
        return envMap;
    }

    /** {@inheritDoc} */
    @Override
    public int getMinExportPort() {
        return getGroupConfiguration().getMinExportPort();
    }

    /** {@inheritDoc} */
    @Override
    public int getMaxNumPorts() {
        return getGroupConfiguration().getMaxNumPorts();
    }

    // Getters for directories

    /**
     * Where the MATLAB process is running.
     * <p>
     * @return the task root directory
     */
    @Override
    @Nonnull
    public File getTaskRootDirectory() {
        // The MATLAB process directory is always the "matlab" child of the working directory.
        return new File(fWorkingDirectory, "matlab");
    }

    /**
     * Where file dependencies will be copied at runtime.
     * <p>
     * @return the file dependency directory.
     */
    @Override
    @Nonnull
    public File getFileDependencyDir() {
        return new File(getTaskRootDirectory(), "filedependencies");
    }

    /** {@inheritDoc} */
    @Override
    public String getWorkerPersistenceDir() {
        // Returned as a String, unlike the File-based directory getters.
        return fWorkingDirectory;
    }

    /**
     * Where the worker serializes data. Task state, for example.
     * <p>
     * @return the matlabWorkDir.
     */
    @Override
    @Nonnull
    public File getWorkerDir() {
        return new File(getTaskRootDirectory(), "work");
    }

    /**
     * If true, then this worker instance will delay registration and a reconnection
     * attempt will need to be made with a job manager.
     *
     * @return true if the worker needs to delay registration
     */
    @Override
    public boolean getDelayRegistration() {
        return fDelayRegistration;
    }

    /** {@inheritDoc} */
    @Override
    public boolean enableMvmOutput() {
        return fEnableMvmOutput;
    }

    /** {@inheritDoc} */
    @Override
    public String getTaskEvaluator() {
        return getGroupConfiguration().getTaskEvaluator();
    }

    // Other helpful methods

    /**
     * Method for verifying that the configuration is complete.
     * <p>
     * @return the group configuration.
     */
    private synchronized WorkerGroupConfiguration getGroupConfiguration(
        ) {
        // This assertion only runs with assertions enabled. Without them, an uninitialised
        // instance returns null, and the forwarding caller throws NullPointerException.
        assert (fGroupConfiguration != null);
        return fGroupConfiguration;
    }

    /**
     * @return true when the worker is running. Once notified to shut down, it becomes false.
     */
    boolean getIsRunning() {
        // The field is volatile, so this unsynchronized read sees a value written by setIsRunning
        // on another thread.
        return fIsRunning;
    }

    /**
     * Sets the running state of the worker.
     * <p>
     * @param running {@code true} when the worker is running
     */
    @Override
    public void setIsRunning(final boolean running) {
        fIsRunning = running;
    }

    /**
     * ToString for displaying what is written to disk when a worker instance
     * generates a LookupService file for itself.
     *
     * @return the String representation of this object
     */
    @Override
    public synchronized String toString() {
        // Only the locally held fields are listed. The proxy, service ID, log port, MVM output
        // flag and group settings are left out.
        String str = "\n";
        str += "ServiceName:              " + fServiceName + "\n";
        str += "WorkingDirectory:         " + fWorkingDirectory + "\n";
        str += "JobManagerName:           " + fJobManagerName + "\n";
        str += "JobManagerHostName:       " + fJobManagerHostName + "\n";
        str += "MatlabOutputFilePattern:  " + fMatlabOutputFilePattern + "\n";
        str += "MatlabLogFilePattern:     " + fMatlabLogFilePattern + "\n";
        str += "MatlabJavaLogFilePattern: " + fMatlabJavaLogFilePattern + "\n";
        str += "MaxLogFileSizeBytes:      " + fMaxLogFileSizeBytes + "\n";
        str += "MaxNumLogFiles:           " + fMaxNumLogFiles + "\n";
        str += "LookupPort:               " + fLookupPort + "\n";
        str += "DelayRegistration:        " + fDelayRegistration + "\n";
        str += "IsRunning:                " + fIsRunning + "\n";

        return str;
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        // Do nothing
    }

    /** {@inheritDoc} */
    @Override
    public String getPersistenceDirectory() {
        return getGroupConfiguration().getPersistenceDirectory();
    }

    /** {@inheritDoc} */
    @Override
    public void close() {
        // Do nothing
    }
}
