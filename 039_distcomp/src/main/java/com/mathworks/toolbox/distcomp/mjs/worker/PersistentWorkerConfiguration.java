/*
 * Holds a worker service's settings and its job and task tracking state, filled from a Jini
 * Configuration by initServiceInfo and persisted through the inherited snapshot and recover
 * mechanism. snapshot writes sixteen values after the superclass's own data and recover reads them
 * back in the same order, so the two lists must always change together. Transient fields, the
 * MATLAB output file path and the MATLAB log handler are not in that stream, and the constructor
 * rebuilds them from the configuration. Getters and setters synchronize on the instance, and the
 * setters for the proxy and for the last task take a snapshot so those changes reach the persisted
 * state.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking.LifecycleReporter;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

public class PersistentWorkerConfiguration extends PersistentServiceConfiguration {

    //Changing this value will result in previously saved backup being invalid
    private static final long serialVersionUID = 1706271696311907440L;

    // The JobManager that this worker belongs to
    private String fJobManagerName;
    /**
     * Read from the "lookupHosts" entry, not from an entry of its own.
     */
    private String fJobManagerHostName;
    /**
     * Stored in milliseconds: initServiceInfo multiplies the configured seconds by 1000, so 5
     * seconds become 5000.
     */
    private long fLookupServiceQueryIntervalMillis;
    // The Worker's way of handling problems with connecting to the JobManager instead of the
    // LookupService going down
    private long fMaxWaitBeforeShutdownMillis;

    /**
     * Written by snapshot and read back by recover; setJobManagerProxy takes a snapshot on each
     * change.
     */
    private JobManagerLocal fJobManagerProxy;

    // The last job and task completed by this worker
    private JobAndTaskIdentifier fLastJobAndTask = null;
    // The JobAndTaskIdentifier of the task currently run by this worker
    private transient JobAndTaskIdentifier fCurrentJobAndTask = null;
    // The EncryptedAuthenticationToken of the task currently run by this worker
    private transient EncryptedAuthenticationToken fCurrentTaskAuthenticationToken;

    // For matlab.
    private String fTaskEvaluator;
    /**
     * Unmodifiable map from release string to executable path, built by parseMatlabExecutable; its
     * key set is what getSupportedReleases reports and what getMatlabExecutable accepts.
     */
    private Map<String, String> fMatlabExecutable;
    /**
     * Not part of the snapshot stream, so the constructor reads it from the configuration whenever
     * it is still null.
     */
    private String fMatlabOutputFile = null;
    private String fMatlabLogFile;
    /**
     * Transient, so the constructor takes it from the "matlabHandler" entry; its level follows the
     * service log level through setLogLevel.
     */
    private transient Handler fMatlabHandler = null;
    /**
     * This array and fMatlabEnvironment are handed out only as clones, so callers cannot change
     * the stored arrays.
     */
    private String[] fMatlabArguments;
    private String[] fMatlabEnvironment;
    /**
     * Milliseconds, from the "matlabStartupTimeoutSecs" entry times 1000.
     */
    private long fMatlabStartupTimeoutMillis;
    private String fWindowsDomain;

    // Reports worker and task lifecycle changes
    private transient LifecycleReporter fLifecycleReporter = null;
    /**
     * Both heartbeat intervals stay in seconds and are transient, so they are read again alongside
     * the lifecycle reporter instead of being recovered.
     */
    private transient long fWorkerLifecycleHeartBeatSeconds;
    private transient long fTaskLifecycleHeartBeatSeconds;
    /**
     * True only when the "onDemand" entry equals "true" ignoring case, as Boolean.valueOf parses
     * it.
     */
    private boolean fUseMatlabOnDemand;

    // Kill an idle MATLAB after this many seconds have elapsed
    private long fIdleMatlabKillTimeoutInSeconds;
    
    // If true, Worker will not register with JobManager when it starts
    private boolean fDelayRegistration;
    
    
    /**
     * Lets the superclass constructor set up the persisted state, then fills each field it finds
     * still null: the MATLAB log handler, the output file path, empty job and task identifiers and
     * the lifecycle reporter.
     */
    public PersistentWorkerConfiguration(final Configuration config, final String persistenceKey) throws ConfigurationException, PersistenceDirException {
        super(config, persistenceKey);
        if (fMatlabHandler == null) {
            fMatlabHandler = (Handler) config.getEntry(persistenceKey, "matlabHandler", Handler.class);
            // The handler starts at the service's current log level, converted from its int value,
            // so MATLAB log output is filtered like the service's own from the start.
            Level logLevel = DistcompLevel.getLevelFromValue(getLogLevel());
            fMatlabHandler.setLevel(logLevel);
        }
        if (fMatlabOutputFile == null) {
            initMatlabOutputFile(config, persistenceKey);
        }
        // Empty identifiers keep getLastJobAndTask and getCurrentJobAndTask from returning null
        // before any task has run.
        if (fLastJobAndTask == null) {
            fLastJobAndTask = new JobAndTaskIdentifier();
        }
        if (fCurrentJobAndTask == null) {
            fCurrentJobAndTask = new JobAndTaskIdentifier();
        }
        if (fLifecycleReporter == null) {
            initLifecycleReporter(config, persistenceKey);
        }        
    }
    
    @Override
    public synchronized void recover(InputStream inStream) throws Exception {
        // The superclass reads its part first, as snapshot writes it first, so this object's
        // values begin where the superclass data ends.
        super.recover(inStream);

        // Reads the values in exactly the order snapshot writes them; numbers and booleans arrive
        // boxed and are unboxed by these casts, so a null in their place fails with a
        // NullPointerException.
        ObjectInputStream input = new ObjectInputStream(inStream);
        fJobManagerName = (String) input.readObject();
        fJobManagerHostName = (String) input.readObject();
        fLookupServiceQueryIntervalMillis = (Long) input.readObject();
        fMaxWaitBeforeShutdownMillis = (Long) input.readObject();
        fJobManagerProxy = (JobManagerLocal) input.readObject();
        fLastJobAndTask = (JobAndTaskIdentifier) input.readObject();
        fTaskEvaluator = (String) input.readObject();
        fMatlabExecutable = (Map<String, String>) input.readObject();
        fMatlabLogFile = (String) input.readObject();
        fMatlabArguments = (String[]) input.readObject();
        fMatlabEnvironment = (String[]) input.readObject();
        fMatlabStartupTimeoutMillis = (Long) input.readObject();
        fWindowsDomain = (String) input.readObject();
        fUseMatlabOnDemand = (Boolean) input.readObject();
        fIdleMatlabKillTimeoutInSeconds = (Long) input.readObject();
        fDelayRegistration = (Boolean) input.readObject();
    }

    @Override
    public synchronized void snapshot(OutputStream outStream) throws Exception {
        // The superclass writes its data first; recover depends on that order.
        super.snapshot(outStream);
        ObjectOutputStream out = new ObjectOutputStream(outStream);
        out.writeObject(fJobManagerName);
        out.writeObject(fJobManagerHostName);
        // Primitive fields are autoboxed to Long or Boolean here, matching the casts in recover.
        out.writeObject(fLookupServiceQueryIntervalMillis);
        out.writeObject(fMaxWaitBeforeShutdownMillis);
        out.writeObject(fJobManagerProxy);
        out.writeObject(fLastJobAndTask);
        out.writeObject(fTaskEvaluator);
        out.writeObject(fMatlabExecutable);
        out.writeObject(fMatlabLogFile);
        out.writeObject(fMatlabArguments);
        out.writeObject(fMatlabEnvironment);
        out.writeObject(fMatlabStartupTimeoutMillis);
        out.writeObject(fWindowsDomain);
        out.writeObject(fUseMatlabOnDemand);
        out.writeObject(fIdleMatlabKillTimeoutInSeconds);
        out.writeObject(fDelayRegistration);
        // Flushes so the buffered object data reaches the underlying stream before the caller goes
        // on.
        out.flush();
    }
    
    synchronized long getMaxWaitBeforeShutdownMillis() {
        return fMaxWaitBeforeShutdownMillis;
    }
    
    synchronized long getLookupServiceQueryIntervalMillis() {
        return fLookupServiceQueryIntervalMillis;
    }

    synchronized JobManagerLocal getJobManagerProxy() {
        return fJobManagerProxy;
    }

    synchronized void setJobManagerProxy(JobManagerLocal jobManagerProxy) throws PersistenceDirException {
        // The snapshot follows the assignment under the same lock, so the persisted state holds
        // the new proxy.
        fJobManagerProxy = jobManagerProxy;
        snapshot();
    }

    /**
     * Overridden only to take the instance lock around the superclass call.
     */
    @Override
    protected synchronized void setLookupLocators(String lookupHosts, int lookupPort) throws ConfigurationException {
        super.setLookupLocators(lookupHosts, lookupPort);
    }

    synchronized boolean getDelayRegistration() {
        return fDelayRegistration;
    }

    synchronized JobAndTaskIdentifier getLastJobAndTask() {
        return fLastJobAndTask;
    }

    synchronized JobAndTaskIdentifier getCurrentJobAndTask() {
        return fCurrentJobAndTask;
    }

    /**
     * Stores the identifier and token without a snapshot; both fields are transient, so neither is
     * persisted. The log line shows only whether a token was given.
     */
    synchronized void setCurrentTaskInformation(JobAndTaskIdentifier jobAndTask,
                                                AuthenticationToken token) {
        // The token itself is a credential and is not written to the log.
        PackageInfo.LOGGER.info("Setting current task information: " + jobAndTask +
                ", AuthenticationToken:" + (token == null ? null : "<hidden>"));
        fCurrentJobAndTask = jobAndTask;
        // prepare() turns the token into an EncryptedAuthenticationToken that can be serialized; a
        // null token clears the field.
        fCurrentTaskAuthenticationToken = (token == null)
                                        ? null
                                        // AuthenticationToken cannot be serialized as is
                                        // so prepare a proper EncryptedAuthenticationToken instance
                                        // for safe serialisation
                                        : token.prepare();
    }

    /**
     * Index 0 is the current task and index 1 the last one, read under one lock so the pair
     * belongs together.
     */
    synchronized JobAndTaskIdentifier[] getCurrentAndLastJobsAndTasks() {
        return new JobAndTaskIdentifier[] {fCurrentJobAndTask, fLastJobAndTask};
    }

    /**
     * Unpacks the stored encrypted token on every call; null when no token has been set.
     */
    synchronized AuthenticationToken getCurrentTaskAuthenticationToken() {
        return (fCurrentTaskAuthenticationToken == null)
               ? null
               : fCurrentTaskAuthenticationToken.unpack();
    }
    
    /**
     * Takes the identity from the stored encrypted token without unpacking it.
     */
    synchronized UserIdentity getCurrentTaskUserIdentity() {
    	return (fCurrentTaskAuthenticationToken == null)
    		   ? null
    		   : fCurrentTaskAuthenticationToken.getUserIdentity();
    }

    /**
     * Sets the current task (which also logs), then the last task, then snapshots; of these only
     * the last task is in the snapshot stream, since the current-task fields are transient.
     */
    synchronized void setCurrentAndLastTaskInformation(JobAndTaskIdentifier currentJobAndTask,
                                                       AuthenticationToken credentials,
                                                       JobAndTaskIdentifier lastJobAndTask) throws PersistenceDirException {
        setCurrentTaskInformation(currentJobAndTask, credentials);
        fLastJobAndTask = lastJobAndTask;
        snapshot();
    }

    /**
     * Resolves to <persistence dir>/matlab; the file dependency and work directories below it are
     * matlab/filedependencies and matlab/work.
     */
    public synchronized File getTaskRootDirectory() {
        return new File(getPersistenceDirectory(), getSubDirForRootDir());
    }

    public synchronized File getFileDependencyDir() {
        return new File(getTaskRootDirectory(), getSubDirForFileDependency());
    }

    public synchronized File getWorkerDir() {
        return new File(getTaskRootDirectory(), getSubDirForWork());
    }

    synchronized String getJobManagerName() {
        return fJobManagerName;
    }

    /**
     * Sets the name of the job manager that this worker belongs to.
     * @param jobManagerName JobManager name.
     */
    synchronized void setJobManagerName(String jobManagerName) {
        // Unlike setJobManagerProxy, this setter takes no snapshot.
        fJobManagerName = jobManagerName;
    }

    synchronized String getJobManagerHostName() {
    	return fJobManagerHostName;
    }
    
    /**
     * Like setJobManagerName, this changes only the in-memory value and takes no snapshot.
     */
    synchronized void setJobManagerHostName(String jobManagerHostName) {
    	fJobManagerHostName = jobManagerHostName;
    }

    synchronized String getTaskEvaluator() {
        return fTaskEvaluator;
    }

    public synchronized String getMatlabExecutable(String release) {
        // A release missing from the parsed map throws IllegalArgumentException instead of
        // yielding null.
        if (!fMatlabExecutable.containsKey(release)) {
            throw new IllegalArgumentException("MATLAB release '" + release + "' is not supported by this worker.");
        }
        return fMatlabExecutable.get(release);
    }

    public synchronized String getMatlabLogFile() {
        return fMatlabLogFile;
    }

    public synchronized Handler getMatlabHandler() {
        return fMatlabHandler;
    }

    @Override
    public synchronized void setLogLevel(int logLevel) throws PersistenceDirException {
        // The int is mapped to a Level by DistcompLevel and applied to the MATLAB handler before
        // the superclass takes the new level.
        final Level level = DistcompLevel.getLevelFromValue(logLevel);
        fMatlabHandler.setLevel(level);
        super.setLogLevel(logLevel);
    }

    public synchronized String getMatlabOutputFile() {
        return fMatlabOutputFile;
    }

    public synchronized String[] getMatlabArguments() {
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

    public synchronized Set<String> getSupportedReleases() {
        // Returns a new set, so changes made by the caller do not touch the executable map.
        return new HashSet<String>(fMatlabExecutable.keySet());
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
     * Reads the worker's entries after the superclass's own; interval and timeout entries given in
     * seconds become milliseconds, except the idle kill timeout, which stays in seconds.
     */
    @Override
    protected void initServiceInfo(final Configuration config, final String persistenceKey) throws ConfigurationException {
        // Any ConfigurationException from this block, including a WorkerConfigException from
        // initLifecycleReporter, is rethrown as an InvalidWorkerConfig WorkerConfigException with
        // the original as cause; the IllegalArgumentException from parseMatlabExecutable is not a
        // ConfigurationException and passes through unwrapped.
        try {
            super.initServiceInfo(config, persistenceKey);

            fJobManagerName = (String) config.getEntry(persistenceKey, "jobManagerName", String.class);
            fJobManagerHostName = (String) config.getEntry(persistenceKey, "lookupHosts", String.class);
            // For example, an entry of 10 seconds gives 10000 milliseconds.
            fLookupServiceQueryIntervalMillis = 1000 * (Long) config.getEntry(persistenceKey, "lookupServiceQueryIntervalSecs",
                                                                              long.class);
            fMaxWaitBeforeShutdownMillis = 1000 * (Long) config.getEntry(persistenceKey, "maxWaitBeforeShutdownSecs", long.class);
            
            // Java task evaluator
            fTaskEvaluator = (String) config.getEntry(persistenceKey, "taskEvaluator", String.class);

            // MATLAB parameters.
            final String executables = (String) config.getEntry(persistenceKey, "matlabExecutable", String.class);
            fMatlabExecutable = parseMatlabExecutable(executables);
            initMatlabOutputFile(config, persistenceKey);
            fMatlabLogFile = (String) config.getEntry(persistenceKey, "matlabLogFilePattern", String.class);
            fMatlabArguments = (String[]) config.getEntry(persistenceKey, "matlabArguments", String[].class);
            fMatlabEnvironment = (String[]) config.getEntry(persistenceKey, "matlabEnvironment", String[].class);
            fMatlabStartupTimeoutMillis = 1000 * (Long) config.getEntry(persistenceKey, "matlabStartupTimeoutSecs", long.class);

            // Windows domain (not used on other platforms).
            fWindowsDomain = (String) config.getEntry(persistenceKey, "windowsDomain", String.class);

            fUseMatlabOnDemand = Boolean.valueOf((String) config.getEntry(persistenceKey, "onDemand", String.class));

            // Kept in seconds, unlike the other timeouts.
            fIdleMatlabKillTimeoutInSeconds = (Long) config.getEntry(persistenceKey, "idleKillTimeoutInSeconds", long.class);

            // As with onDemand, only "true" in any case turns on delayed registration.
            fDelayRegistration = Boolean.valueOf((String) config.getEntry(persistenceKey, "delayRegistration", String.class));

            initLifecycleReporter(config, persistenceKey);
        } catch (ConfigurationException ex) {
            throw new WorkerConfigException(new mjs.InvalidWorkerConfig(), ex);
        }
    }

    /**
     * Splits on ";" and each part on "=", trimming both halves: "a = /x/matlab;b=/y/matlab;" gives
     * a to /x/matlab and b to /y/matlab. A trailing ";" is fine because split drops trailing empty
     * strings, but an empty input, an empty part between two semicolons or a path containing "="
     * leaves a part without exactly two pieces and throws. A repeated release keeps the later
     * path.
     */
    private Map<String, String> parseMatlabExecutable(String matlabExecutables) {
        // String is of the form "releaseString=executablePath;releaseString2=executablePath2;...;".
        final String[] parts = matlabExecutables.split(";");
        final Map<String, String> executables = new HashMap<String, String>();
        for (String part : parts) {
            final String kvp[] = part.split("=");
            if (kvp.length != 2) {
                throw new IllegalArgumentException("matlabExecutable must be of the form " +
                        "'<release string>=<path to executable>;<release string>=<path to executable>;'. Actual string: " +
                        matlabExecutables);
            }
            executables.put(kvp[0].trim(), kvp[1].trim());
        }

        // Wrapped as unmodifiable, so the stored map cannot be altered through any reference to
        // it.
        return Collections.unmodifiableMap(executables);
    }

    /**
     * A ConfigurationException whose text comes from a message ID rather than from the string
     * given to the superclass, so configuration failures carry a catalog message and an
     * identifier.
     */
    private static class WorkerConfigException extends ConfigurationException implements I18nMatlabIdentifiedException {
        
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        private WorkerConfigException(BaseMsgID msgID, Throwable cause) {
            super("", cause); // The blank message is fine because getMessage is overridden.
            fMessageID = msgID;
        }
        
        @Override
        public String getMessage() {
            // Built from the message ID on every call through the XMLMessageCreator.
            return fErrorMessageCreator.createMessage(fMessageID);
        }
        
        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(fMessageID);
        }
        
        @Override
        public String getMessageID() {
            // Joins the IDs as "catalogId:messageId".
            final StringBuilder sb = new StringBuilder();
            sb.append(fMessageID.getCatalogId());
            sb.append(":");
            sb.append(fMessageID.getMessageId());
            return sb.toString();
        }
    }
    
    /**
     * Read the path of the MATLAB output file from the configuration.
     */
    private void initMatlabOutputFile(final Configuration config, final String persistenceKey) throws ConfigurationException {
        fMatlabOutputFile = (String) config.getEntry(persistenceKey, "matlabOutputFile", String.class);
    }

    /**
     * Create the lifecycle reporter and read the heartbeat intervals from the configuration.
     */
    private void initLifecycleReporter(final Configuration config, final String persistenceKey) throws ConfigurationException {
        /// Lifecycle reporting parameters
        final String lifecycleReporterClassname = (String) config.getEntry(persistenceKey, "lifecycleReporter", String.class);
        try {
            // Instantiates the configured class through its no-argument constructor; each checked
            // failure maps to its own message ID, and a class that is not a LifecycleReporter
            // fails the cast and gets the cast-failure message.
            fLifecycleReporter = (LifecycleReporter) Class.forName(lifecycleReporterClassname).newInstance();
        } catch (final ClassNotFoundException cnfe) {
            throw new WorkerConfigException(new mjs.NoLifecycleReporter(lifecycleReporterClassname), cnfe);
        } catch (InstantiationException ie) {
            throw new WorkerConfigException(new mjs.LifecycleReporterInstantiationFailed(lifecycleReporterClassname), ie);
        } catch (IllegalAccessException iae) {
            throw new WorkerConfigException(new mjs.LifecycleReporterInstantiationFailed(lifecycleReporterClassname), iae);
        } catch (ClassCastException cce) {
            throw new WorkerConfigException(new mjs.LifecycleReporterCastFailed(lifecycleReporterClassname), cce);
        }
        // Read only after the reporter exists, so a failed instantiation leaves both heartbeat
        // intervals unset.
        fWorkerLifecycleHeartBeatSeconds = (Long) config.getEntry(persistenceKey, "workerLifecycleHeartBeatSeconds", long.class);
        fTaskLifecycleHeartBeatSeconds = (Long) config.getEntry(persistenceKey, "taskLifecycleHeartBeatSeconds", long.class);
    }

    /**
     * Get the root subdirectory relative to the worker service's persistence directory.
     */
    public static String getSubDirForRootDir() {
        // These three static names fix the directory layout that getTaskRootDirectory,
        // getFileDependencyDir and getWorkerDir build under the persistence directory.
        return "matlab";
    }

    /**
     * Get the subdirectory of the root directory where file dependencies are copied.
     */
    public static String getSubDirForFileDependency() {
        return "filedependencies";
    }

    /**
     * Get the subdirectory of the root directory where working directories are created.
     */
    public static String getSubDirForWork() {
        return "work";
    }
}
