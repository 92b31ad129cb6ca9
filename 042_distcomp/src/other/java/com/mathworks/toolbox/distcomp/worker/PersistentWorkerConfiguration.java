package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.worker.sessiontracking.LifecycleReporter;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Handler;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * Stores information about a {@link Worker} that should persist across runs.
 */
public class PersistentWorkerConfiguration extends PersistentServiceConfiguration {
    // Tag for starting or reinstating service - the following fields
    // affect the state of the service.
    private String fJobManagerName;

    /**
     * Fields without the transient modifier are written by snapshot() and read by recover(). The
     * transient ones are rebuilt from configuration on every construction.
     */
    private String fJobManagerHostName;

    private long fMaxWaitBeforeShutdownMillis;

    private long fLookupServiceQueryIntervalMillis;

    private JobManagerProxy fJobManagerProxy;

    private JobAndTaskIdentifier fLastJobAndTask;

    /**
     * Not persisted, so after a restart no current job, task or token is known.
     */
    private transient JobAndTaskIdentifier fCurrentJobAndTask;

    private transient EncryptedAuthenticationToken fCurrentTaskAuthenticationToken;

    private String fTaskEvaluator;

    private String fMatlabExecutable;

    private String fMatlabOutputFile;

    private String fMatlabLogFile;

    /**
     * Log handler that stores MATLAB log output - matches the behaviour of
     * other worker loggers.
     */
    private transient Handler fMatlabHandler;

    private String[] fMatlabArguments;

    private String[] fMatlabEnvironment;

    private long fMatlabStartupTimeoutMillis;

    private String fWindowsDomain;

    private transient LifecycleReporter fLifecycleReporter;

    private transient long fWorkerLifecycleHeartBeatSeconds;

    private transient long fTaskLifecycleHeartBeatSeconds;
    
    private boolean fUseMatlabOnDemand;
    
    private long fIdleMatlabKillTimeoutInSeconds;              
    
    /**
     * Creates a new PersistentWorkerConfiguration.
     */
    public PersistentWorkerConfiguration(final Configuration config,
                                         final String componentName)
            throws ConfigurationException, PersistenceDirException {
        // No field here has an initialiser, so values assigned during super(...) survive. Each
        // block below fills a field only if it is still null. Adding "= null" or any other
        // initialiser would overwrite such values once super(...) returns.
        super(config, componentName);
        
        // The handler is transient, so it is always rebuilt here, with its level taken from the
        // current log level.
        if (fMatlabHandler == null) {
            fMatlabHandler = (Handler) config.getEntry(componentName,
                                                       "matlabHandler",
                                                       Handler.class);
            final Level fqfsLevel = DistcompLevel.getLevelFromValue(getLogLevel());
            fMatlabHandler.setLevel(fqfsLevel);
        }
        // fMatlabOutputFile is not part of the snapshot, so after recovery it is null and is read
        // again from configuration.
        if (null == fMatlabOutputFile) {
            initMatlabOutputFile(config, componentName);
        }
        // After construction fLastJobAndTask is never null; a recovered value is kept.
        if (fLastJobAndTask == null) {
            fLastJobAndTask = new JobAndTaskIdentifier();
        }
        if (fCurrentJobAndTask == null) {
            fCurrentJobAndTask = new JobAndTaskIdentifier();
        }

        // Also sets both heartbeat intervals, which are transient too.
        if (fLifecycleReporter == null) {
            initLifecycleReporter(config, componentName);
        }

    }

    @Override
    public synchronized void recover(final InputStream in) throws Exception {
        // The superclass data comes first in the stream, matching the order in snapshot().
        super.recover(in);
       
        // Reads must match snapshot() exactly in order and type. A new field has to be added at
        // the same position in both methods; a stream written without it ends early and readObject
        // throws.
        final ObjectInputStream oin = new ObjectInputStream(in);

        fJobManagerName = (String) oin.readObject();
        fJobManagerHostName = (String) oin.readObject();
        // Primitives were written as boxed objects by writeObject, so they are read as Long or
        // Boolean and unboxed.
        fLookupServiceQueryIntervalMillis = (Long) oin.readObject();
        fMaxWaitBeforeShutdownMillis = (Long) oin.readObject();
        fJobManagerProxy = (JobManagerProxy) oin.readObject();
        fLastJobAndTask = (JobAndTaskIdentifier) oin.readObject();
        fTaskEvaluator = (String) oin.readObject();
        fMatlabExecutable = (String) oin.readObject();
        fMatlabLogFile = (String) oin.readObject();
        fMatlabArguments = (String[]) oin.readObject();
        fMatlabEnvironment = (String[]) oin.readObject();
        fMatlabStartupTimeoutMillis = (Long) oin.readObject();
        fWindowsDomain = (String) oin.readObject();
        fUseMatlabOnDemand = (Boolean)oin.readObject();
        fIdleMatlabKillTimeoutInSeconds =(Long)oin.readObject();
    }

    @Override
    public synchronized void snapshot(final OutputStream out) throws Exception {
        super.snapshot(out);

        // Every value, primitives included, goes through writeObject so recover() can read each
        // one with readObject.
        final ObjectOutputStream oos = new ObjectOutputStream(out);

        oos.writeObject(fJobManagerName);
        oos.writeObject(fJobManagerHostName);
        oos.writeObject(fLookupServiceQueryIntervalMillis);
        oos.writeObject(fMaxWaitBeforeShutdownMillis);
        oos.writeObject(fJobManagerProxy);
        oos.writeObject(fLastJobAndTask);
        oos.writeObject(fTaskEvaluator);
        oos.writeObject(fMatlabExecutable);
        oos.writeObject(fMatlabLogFile);
        oos.writeObject(fMatlabArguments);
        oos.writeObject(fMatlabEnvironment);
        oos.writeObject(fMatlabStartupTimeoutMillis);
        oos.writeObject(fWindowsDomain);
        oos.writeObject(fUseMatlabOnDemand);
        oos.writeObject(fIdleMatlabKillTimeoutInSeconds);
        
        // ObjectOutputStream buffers, so without the flush the tail may never reach out. The
        // stream is not closed, so it stays open for the caller.
        oos.flush();

    }

    /**
     * Gets the maximum wait before shutdown (msec).
     * @return the maximum wait before shutdown (in msec).
     */
    synchronized long getMaxWaitBeforeShutdownMillis() {
        return fMaxWaitBeforeShutdownMillis;
    }

    /**
     * Gets the time in milliseconds to wait after failing to access the lookup
     * service before trying again (msec).
     * @return the time to wait after failing to access the lookup service
     * before trying again (in msec).
     */
    synchronized long getLookupServiceQueryIntervalMillis() {
        return fLookupServiceQueryIntervalMillis;
    }

    /**
     * Gets the most recently found job manager proxy.
     * @return a <code>JobManagerProxy</code> object.
     */
    synchronized JobManagerProxy getJobManagerProxy() {
        return fJobManagerProxy;
    }

    /**
     * Sets the last found job manager.
     * @param proxy The job manager proxy to set
     * @throws PersistenceDirException If an error occurs saving the new proxy.
     */
    synchronized void setJobManagerProxy(final JobManagerProxy proxy)
            throws PersistenceDirException {
        fJobManagerProxy = proxy;
        // Persists at once. If snapshot() throws, the new proxy is still held in memory.
        snapshot();
    }

    /**
     * Gets the ID of the last job and task accepted by this worker
     * @return the ID of the last job and task accepted by this worker
     */
    synchronized JobAndTaskIdentifier getLastJobAndTask() {
        return fLastJobAndTask;
    }

    /**
     * Gets the ID of the current job and task accepted by this worker
     * @return the ID of the current job and task accepted by this worker
     */
    synchronized JobAndTaskIdentifier getCurrentJobAndTask() {
        return fCurrentJobAndTask;
    }

    /**
     * Sets the ID and token of the current task worked on from this worker
     * @param current
     * @param token the token for the current task
     */
    synchronized void setCurrentTaskInformation(final JobAndTaskIdentifier current,
                                                final AuthenticationToken token) {
        // The log records only whether a token exists, never the token itself.
        PackageInfo.LOGGER.info("Setting current task information: " + current
                                + ", AuthenticationToken:" + ((token == null) ? "null" : "<present>"));
        fCurrentJobAndTask = current;
        // The token is held only in its prepared form and unpacked on each read; a null token
        // clears it.
        fCurrentTaskAuthenticationToken = ((token == null) ? null : token.prepare());
    }

    /**
     * Retrieves the current and last (ie most recently completed) jobs and tasks.
     * @return The current and last (ie most recently completed) jobs and tasks.
     */
    synchronized JobAndTaskIdentifier[] getCurrentAndLastJobsAndTasks() {
        // Index 0 is the current job and task, index 1 the last one.
        return new JobAndTaskIdentifier[] {fCurrentJobAndTask, fLastJobAndTask};
    }

    /**
     * Gets the token for the current task worked on from this worker
     * @return receives the token for the current task
     */
    synchronized AuthenticationToken getCurrentTaskAuthenticationToken() {
        return (fCurrentTaskAuthenticationToken == null) ?
            null : fCurrentTaskAuthenticationToken.unpack();
    }

    /**
     * Gets the user identity for the current task
     * @return the identity for the user that submitted the current task
     */
    synchronized UserIdentity getCurrentTaskUserIdentity() {
        return (fCurrentTaskAuthenticationToken == null) ?
            null : fCurrentTaskAuthenticationToken.getUserIdentity();
    }


    /**
     * Sets the current and last tasks
     * @param currentTaskId
     * @param currentTaskAuthenticationToken the authentication token for the current task
     *      This is passed here to ensure that we do not have a window of inconsistency
     *      in the worker's persistent state
     * @param lastTaskId
     * @throws PersistenceDirException
     */
    synchronized void setCurrentAndLastTaskInformation(final JobAndTaskIdentifier currentTaskId,
                                                       final AuthenticationToken currentTaskAuthenticationToken,
                                                       final JobAndTaskIdentifier lastTaskId)
            throws PersistenceDirException {
        // One lock and one snapshot cover both updates, so no reader sees the new current task
        // beside an old last task. Only the last task is persisted; the current task and token are
        // transient.
        setCurrentTaskInformation(currentTaskId, currentTaskAuthenticationToken);
        fLastJobAndTask = lastTaskId;
        snapshot();
    }
    
    /**
     * Gets the worker's task root directory.
     * @return The worker's task root directory.
     */
    public synchronized File getTaskRootDirectory() {
        // For example, with persistence directory /p this gives /p/matlab, containing
        // /p/matlab/filedependencies and /p/matlab/work.
        return new File(getPersistenceDirectory(), getSubDirForRootDir());
    }

    /**
     * Gets the worker's file dependency directory.
     * @return The worker's file dependency directory.
     */
    public synchronized File getFileDependencyDir() {
        return new File(getTaskRootDirectory(), getSubDirForFileDependency());
    }

    /**
     * Gets the worker's work directory.
     * @return The worker's work directory.
     */
    public synchronized File getWorkerDir() {
        return new File(getTaskRootDirectory(), getSubDirForWork());
    }

    synchronized String getJobManagerName() {
        return fJobManagerName;
    }

    synchronized String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    synchronized String getTaskEvaluator() {
        return fTaskEvaluator;
    }

    public synchronized String getMatlabExecutable() {
        return fMatlabExecutable;
    }

    public synchronized String getMatlabLogFile() {
        return fMatlabLogFile;
    }

    public synchronized Handler getMatlabHandler() {
        return fMatlabHandler;
    }

    @Override
    public synchronized void setLogLevel(final int logLevel)
        throws PersistenceDirException {

        // Propagate the log level to the MATLAB handler
        final Level level = DistcompLevel.getLevelFromValue(logLevel);
        // The handler is updated before super.setLogLevel(), so if persisting fails the handler
        // keeps the new level.
        fMatlabHandler.setLevel(level);
        
        super.setLogLevel(logLevel);
    }
    
    public synchronized String getMatlabOutputFile() {
        return fMatlabOutputFile;
    }

    public synchronized String[] getMatlabArguments() {
        // Copies are returned so callers cannot change the stored array.
        return fMatlabArguments.clone();
    }

    public synchronized String[] getMatlabEnvironment() {
        return fMatlabEnvironment.clone();
    }

    public synchronized long getMatlabStartupTimeoutMillis() {
        return fMatlabStartupTimeoutMillis;
    }

    public synchronized String getWindowsDomain() {
        return fWindowsDomain;
    }
    
    public synchronized boolean getUseMatlabOnDemand() {        
        return fUseMatlabOnDemand;
    }
    
    public synchronized long getIdleKillTimeoutInSeconds() {        
        return fIdleMatlabKillTimeoutInSeconds;
    }

    synchronized LifecycleReporter getLifecycleReporter() {
        return fLifecycleReporter;
    }

    synchronized long getWorkerLifecycleHeartBeatSeconds() {
        return fWorkerLifecycleHeartBeatSeconds;
    }

    synchronized long getTaskLifecycleHeartBeatSeconds() {
        return fTaskLifecycleHeartBeatSeconds;
    }

    /**
     * Obtain configuration information for this service.
     * @param config <code>Configuration</code> object for this service
     * @param componentName the configuration component name.
     * @throws ConfigurationException if an error occurs.
     * @see com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration#initServiceInfo
     */
    @Override
    protected void initServiceInfo(final Configuration config,
                                 final String componentName)
            throws ConfigurationException {
        /** Throw a more appropriate exception if problem. */
        try {
            super.initServiceInfo(config, componentName);


            fJobManagerName = (String) config.getEntry(componentName,
                                                       "jobManagerName",
                                                       String.class);

            /** Initialize jobManagerHostName. */
            fJobManagerHostName = (String) config.getEntry(componentName,
                                                      "lookupHosts",
                                                      String.class);

            // The configuration gives seconds; the arithmetic is done in long, so 30 becomes 30000
            // with no int overflow. The same applies to the other Secs entries.
            fLookupServiceQueryIntervalMillis = 1000 *
                    (Long) config.getEntry(componentName,
                                           "lookupServiceQueryIntervalSecs",
                                           long.class);
            
            
            /** Initialize maxWaitBeforeShutdown. */
            fMaxWaitBeforeShutdownMillis = 1000 *
                (Long) config.getEntry(componentName,
                "maxWaitBeforeShutdownSecs",
                long.class);

            fTaskEvaluator = (String) config.getEntry(componentName,
                                                      "taskEvaluator",
                                                      String.class);
            
            fMatlabExecutable = (String) config.getEntry(componentName,
                                                         "matlabExecutable",
                                                         String.class);

            /** Also called from the constructor when the setting is not yet known */
            initMatlabOutputFile(config, componentName);

            // The MATLAB log file is specifed as a pattern
            fMatlabLogFile = (String) config.getEntry(componentName,
                                                      "matlabLogFilePattern",
                                                      String.class);

            fMatlabArguments = (String[]) config.getEntry(componentName,
                                                          "matlabArguments",
                                                          String[].class);

            fMatlabEnvironment = (String[]) config.getEntry(componentName,
                                                            "matlabEnvironment",
                                                            String[].class);
          
            fMatlabStartupTimeoutMillis = 1000 *
                (Long) config.getEntry(componentName,
                "matlabStartupTimeoutSecs",
                long.class);

            fWindowsDomain = (String) config.getEntry(componentName,
                                                      "windowsDomain",
                                                      String.class);

            // onDemand is a string. Only "true", in any case, gives true; any other value, null
            // included, gives false.
            fUseMatlabOnDemand =Boolean.valueOf((String)config.getEntry(componentName,
                    "onDemand",
                    String.class));

            // Unlike the other timeouts, this one stays in seconds.
            fIdleMatlabKillTimeoutInSeconds = (Long)config.getEntry(componentName,
                    "idleKillTimeoutInSeconds",
                    long.class);
            
            // This runs again even if the constructor also calls it later, but the constructor
            // skips it once fLifecycleReporter is set.
            initLifecycleReporter(config, componentName);

        } catch (ConfigurationException e) {
            /** Give a hint about what a configuration file is. */
            throw new ConfigurationException("Invalid worker configuration. " +
                                             "Check the mdce_def file and the \n" +
                                             "command line flags.", e);
        }
    }

    private void initMatlabOutputFile(final Configuration config,
                                      final String componentName) throws ConfigurationException {
        fMatlabOutputFile = (String) config.getEntry(componentName,
                                                     "matlabOutputFile",
                                                     String.class);
        
    }

    private void initLifecycleReporter(final Configuration config,
                                       final String componentName) throws ConfigurationException {
        final String lifecycleReporterClassName =
            (String) config.getEntry(componentName, "lifecycleReporter", String.class);

        // Instantiate the lifecycle reporter
        try {
            // The configured class must be loadable and have an accessible no-argument
            // constructor; each failure becomes a ConfigurationException naming the class.
            final Class<?> reporterClass = Class.forName(lifecycleReporterClassName);
            fLifecycleReporter = (LifecycleReporter) reporterClass.newInstance();
        } catch (ClassNotFoundException e) {
            throw new ConfigurationException("Failed to find lifecycle reporter class " + lifecycleReporterClassName, e);
        } catch (InstantiationException e) {
            throw new ConfigurationException("Failed to instantiate lifecycle reporter " + lifecycleReporterClassName, e);
        } catch (IllegalAccessException e) {
            throw new ConfigurationException("Failed to instantiate lifecycle reporter " + lifecycleReporterClassName, e);
        } catch (ClassCastException e) {
            // Raised when the class exists but is not a LifecycleReporter.
            throw new ConfigurationException("Failed to cast lifecycle reporter " + lifecycleReporterClassName, e);
        }

        fWorkerLifecycleHeartBeatSeconds =
            (Long) config.getEntry(componentName, "workerLifecycleHeartBeatSeconds", long.class);
        fTaskLifecycleHeartBeatSeconds =
            (Long) config.getEntry(componentName, "taskLifecycleHeartBeatSeconds", long.class);
    }        

    
    /**
     * @return the name of the sub directory for the root directory
     */
    public static String getSubDirForRootDir() {
        // The directory names are fixed and shared by all workers through the static accessors.
        return "matlab";
    }

    /**
     * @return the name of the subdirectory containing files that this
     * worker depends on
     */
    public static String getSubDirForFileDependency() {
        return "filedependencies";
    }

    public static String getSubDirForWork() {
        return "work";
    }
}
