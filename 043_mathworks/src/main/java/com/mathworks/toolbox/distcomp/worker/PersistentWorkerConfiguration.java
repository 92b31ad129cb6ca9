/*
 * Holds the worker's settings and task bookkeeping, read from a Jini Configuration in
 * initServiceInfo and written to and read back from the service file by snapshot and recover. The
 * setters for the restart entry, the job manager proxy and the current-and-last pair call the
 * inherited snapshot() so each change is persisted at once. setCurrentJobAndTask does not persist,
 * and the current task is transient and not written by snapshot. Every accessor synchronizes on
 * the instance.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.service.PersistentServiceConfiguration;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * 
 * Worker configuration to persist across Worker restarts.
 *
 */
public class PersistentWorkerConfiguration extends PersistentServiceConfiguration {
    
    private String fJobManagerName;
    private String fJobManagerHostName;
    /**
     * Read in seconds and stored in milliseconds; the task evaluator waits a fifth of this value
     * before terminating MATLAB on restart.
     */
    private long fMaxWaitBeforeShutdownMillis;
    /**
     * Milliseconds, converted from the lookupServiceQueryIntervalSecs entry.
     */
    private long fLookupServiceQueryIntervalMillis;
    private JobManagerProxy fJobManagerProxy;
    /**
     * Task saved for the next process to run after a restart; null until an entry is set or
     * recovered.
     */
    private JobAndTaskInfoForRestart fJobAndTaskInfoForRestart;
    /**
     * Identifier of the previous task; persisted, and replaced by a default identifier if still
     * null after construction.
     */
    private JobAndTaskIdentifier fLastJobAndTask;
    /**
     * Transient and not written by snapshot, so after each restart it starts again as a default
     * identifier.
     */
    private transient JobAndTaskIdentifier fCurrentJobAndTask;
    
    private String fTaskEvaluator;
    private String fMatlabExecutable;
    private String fMatlabLogFile;
    private String[] fMatlabExtraArguments;
    /**
     * Milliseconds, converted from the matlabStartupTimeoutSecs entry.
     */
    private long fMatlabStartupTimeoutMillis;
    
    /**
     * 
     * Create the configuration for a persistent worker.
     * 
     * @param config Configuration specified by the user
     * @param serviceName Worker service name
     * @throws ConfigurationException
     * @throws PersistenceDirException
     */
    public PersistentWorkerConfiguration(Configuration config, String serviceName) 
            throws ConfigurationException, PersistenceDirException {
        // These fields have no initializers, so values set while the superclass constructor runs
        // are kept; the checks below fill in only those still null.
        super(config, serviceName);
        if (fLastJobAndTask == null) {
            fLastJobAndTask = new JobAndTaskIdentifier();
        }
        if (fCurrentJobAndTask == null) {
            fCurrentJobAndTask = new JobAndTaskIdentifier();
        }
    }
    
    /**
     * Reads the superclass state first, then this class's values from a new object stream on the
     * same input, in exactly the order snapshot writes them; a change to either method must be
     * mirrored in the other or reading the file fails with a cast or stream error.
     */
    public synchronized void recover(InputStream serviceFile) throws Exception {
        super.recover(serviceFile);
        ObjectInputStream objIn = new ObjectInputStream(serviceFile);
        fJobManagerName = (String)objIn.readObject();
        fJobManagerHostName = (String)objIn.readObject();
        
        // Intervals are stored as boxed Long objects and unboxed here; a missing or reordered
        // entry throws ClassCastException.
        fLookupServiceQueryIntervalMillis = ((Long)objIn.readObject()).longValue();
        fMaxWaitBeforeShutdownMillis = ((Long)objIn.readObject()).longValue();
        
        fJobManagerProxy = (JobManagerProxy)objIn.readObject();
        // May be null, in which case recoverStoredTask finds no task to recover.
        fJobAndTaskInfoForRestart = (JobAndTaskInfoForRestart)objIn.readObject();
        fLastJobAndTask = (JobAndTaskIdentifier)objIn.readObject();
        
        fTaskEvaluator = (String)objIn.readObject();
        fMatlabExecutable = (String)objIn.readObject();
        fMatlabLogFile = (String)objIn.readObject();
        fMatlabExtraArguments = (String[])objIn.readObject();
        fMatlabStartupTimeoutMillis = ((Long)objIn.readObject()).longValue();
    }
    
    public synchronized void snapshot(OutputStream serviceFile) throws Exception {
        super.snapshot(serviceFile);
        // Wraps the stream after the superclass has written its part; fCurrentJobAndTask is left
        // out.
        ObjectOutputStream objOut = new ObjectOutputStream(serviceFile);
        objOut.writeObject(fJobManagerName);
        objOut.writeObject(fJobManagerHostName);
        objOut.writeObject(Long.valueOf(fLookupServiceQueryIntervalMillis));
        objOut.writeObject(Long.valueOf(fMaxWaitBeforeShutdownMillis));
        
        objOut.writeObject(fJobManagerProxy);
        objOut.writeObject(fJobAndTaskInfoForRestart);
        objOut.writeObject(fLastJobAndTask);
        
        objOut.writeObject(fTaskEvaluator);
        objOut.writeObject(fMatlabExecutable);
        objOut.writeObject(fMatlabLogFile);
        objOut.writeObject(fMatlabExtraArguments);
        objOut.writeObject(Long.valueOf(fMatlabStartupTimeoutMillis));
        
        // Pushes the object stream's buffered bytes into serviceFile, since that stream is not
        // closed here.
        objOut.flush();
    }
    
    synchronized long getMaxWaitBeforeShutdownMillis() {
        return fMaxWaitBeforeShutdownMillis;
    }
    
    synchronized long getLookupServiceQueryIntervalMillis() {
        return fLookupServiceQueryIntervalMillis;
    }
    
    /**
     * 
     * Returns the job and task which is to be restarted. 
     * 
     * @return Information on job and task to restart
     */
    synchronized JobAndTaskInfoForRestart getJobAndTaskInfoForRestart() {
        return fJobAndTaskInfoForRestart;
    }
    
    /**
     * Stores the entry and persists the whole configuration at once so the next process can read
     * it; if persisting fails the exception reaches the caller after the field has already
     * changed.
     */
    synchronized void setJobAndTaskInfoForRestart(JobAndTaskInfoForRestart jobAndTaskInfoForRestart) 
            throws PersistenceDirException {
        fJobAndTaskInfoForRestart = jobAndTaskInfoForRestart;
        snapshot();
    }
    
    synchronized JobManagerProxy getJobManagerProxy() {
        return fJobManagerProxy;
    }
    
    /**
     * Persisted at once, so a restarted worker gets the same proxy back through recover.
     */
    synchronized void setJobManagerProxy(JobManagerProxy jm)
            throws PersistenceDirException {
        fJobManagerProxy = jm;
        snapshot();
    }
    
    synchronized JobAndTaskIdentifier getLastJobAndTask() {
        return fLastJobAndTask;
    }

    synchronized JobAndTaskIdentifier getCurrentJobAndTask() {
        return fCurrentJobAndTask;
    }

    /**
     * Updates only the transient field and does not persist, although PersistenceDirException is
     * declared.
     */
    synchronized void setCurrentJobAndTask(
            JobAndTaskIdentifier currentJobAndTask) 
            throws PersistenceDirException {
        fCurrentJobAndTask = currentJobAndTask;
    }

    /**
     * Reads both identifiers under one lock and returns them in the order current then last.
     */
    synchronized JobAndTaskIdentifier[] getCurrentAndLastJobsAndTasks() {
        return new JobAndTaskIdentifier[] {fCurrentJobAndTask, fLastJobAndTask};
    }

    /**
     * Sets both under one lock and persists; only the last identifier ends up in the snapshot
     * because the current one is transient.
     */
    synchronized void setCurrentAndLastJobsAndTasks(
            JobAndTaskIdentifier currentJobAndTask,
            JobAndTaskIdentifier lastJobAndTask) 
            throws PersistenceDirException {
        fCurrentJobAndTask = currentJobAndTask;
        fLastJobAndTask = lastJobAndTask;
        snapshot();
    }

    synchronized String getFileDependencyDir() {
        // Joins the persistence directory and the fixed subdirectory name with the platform
        // separator.
        return getPersistenceDirectory() + File.separator +
               getSubDirForFileDependency();
    }
    
    synchronized String getWorkerDir() {
        return getPersistenceDirectory() + File.separator +
               getSubDirForWork();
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
    
    synchronized String getMatlabExecutable() {
        return fMatlabExecutable;
    }
    
    synchronized String getMatlabLogFile() {
        return fMatlabLogFile;
    }
    
    synchronized String[] getMatlabExtraArguments() {
        // Returns a copy so callers cannot change the stored arguments.
        return fMatlabExtraArguments.clone();
    }
    
    synchronized long getMatlabStartupTimeoutMillis() {
        return fMatlabStartupTimeoutMillis;
    }
    
    /**
     * Runs the superclass setup, then reads each worker entry under serviceName, falling back to
     * the defaults below; entries given in seconds are multiplied by 1000, so a
     * maxWaitBeforeShutdownSecs of 10 becomes 10000 ms.
     */
    protected void initServiceInfo(final Configuration config, 
            final String serviceName) throws ConfigurationException {
        try {
            super.initServiceInfo(config, serviceName);
            
            fJobManagerName = (String)config.getEntry(serviceName,
                    "jobManagerName", String.class, 
                    getJobManagerNameForUnitTests());
            // The job manager host name comes from the lookupHosts entry.
            fJobManagerHostName = (String)config.getEntry(serviceName,
                    "lookupHosts", String.class,
                    getJobManagerHostNameForUnitTests());
            // The entry is requested as primitive long, but getEntry returns it boxed, hence the
            // cast to Long.
            fLookupServiceQueryIntervalMillis = 
                ((Long)config.getEntry(serviceName,
                                       "lookupServiceQueryIntervalSecs",
                                       long.class, 
                                       Long.valueOf(getLookupServiceQueryIntervalSecsForUnitTests()))).longValue() * 1000;
            fMaxWaitBeforeShutdownMillis = 
                ((Long)config.getEntry(serviceName,
                                       "maxWaitBeforeShutdownSecs",
                                       long.class, 
                                       Long.valueOf(getMaxWaitBeforeShutdownSecsForUnitTests()))).longValue() * 1000;
            fTaskEvaluator = (String)config.getEntry(serviceName,
                                                     "taskEvaluator", String.class,
                                                     getTaskEvaluatorForUnitTests());
            fMatlabExecutable = (String)config.getEntry(serviceName,
                                                        "matlabExecutable", String.class,
                                                        getMatlabExecutableForUnitTests());
            fMatlabLogFile = (String)config.getEntry(serviceName,
                                                     "matlabLogFile", String.class,
                                                     getMatlabLogFileForUnitTests());
            fMatlabExtraArguments = (String[])config.getEntry(serviceName,
                                                              "matlabExtraArguments", String[].class,
                                                              getMatlabExtraArgumentsForUnitTests());
            fMatlabStartupTimeoutMillis = 
                ((Long)config.getEntry(serviceName,
                                       "matlabStartupTimeoutSecs",
                                       long.class, 
                                       Long.valueOf(getMatlabStartupTimeoutSecsForUnitTests()))).longValue() * 1000;

        } catch (ConfigurationException e) {
            // Any bad entry is rethrown with a message pointing to the definition file and
            // command-line flags, keeping the original exception as the cause.
            throw new ConfigurationException("Invalid worker configuration. Check " +
                    "the mdce_def file and the \ncommand line flags.", e);
        }
    }

    /**
     * Subdirectory names under the persistence directory, used by getFileDependencyDir and
     * getWorkerDir.
     */
    public static String getSubDirForFileDependency() {
        return "matlabDependencyDir";
    }
    
    public static String getSubDirForWork() {
        return "work";
    }
    
    /**
     * Defaults used by initServiceInfo when an entry is absent; the name and host defaults come
     * from the superclass.
     */
    public static String getJobManagerNameForUnitTests() {
        return getServiceNameForUnitTests();
    }
    
    public static String getJobManagerHostNameForUnitTests() {
        return getServiceHostNameForUnitTests();
    }
    
    /**
     * Thirty seconds between lookup queries when no entry is given.
     */
    public static long getLookupServiceQueryIntervalSecsForUnitTests() {
        return 30;
    }
    
    /**
     * Ten seconds when no entry is given, which gives the task evaluator a 2000 ms restart delay.
     */
    public static long getMaxWaitBeforeShutdownSecsForUnitTests() {
        return 10;
    }
    
    private static String getTaskEvaluatorForUnitTests() {
        return "com.mathworks.toolbox.distcomp.worker.unittest.HTaskEvaluator";
    }
    
    private static String getMatlabExecutableForUnitTests() {
        return "";
    }
    
    private static String getMatlabLogFileForUnitTests() {
        return "";
    }
    
    private static String[] getMatlabExtraArgumentsForUnitTests() {
        return new String[0];
    }
    
    /**
     * A default of 0 seconds, stored as 0 ms.
     */
    private static long getMatlabStartupTimeoutSecsForUnitTests() {
        return 0;
    }

}
