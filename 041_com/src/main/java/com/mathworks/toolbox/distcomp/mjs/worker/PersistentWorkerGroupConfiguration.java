/*
 * Holds a worker group's settings, read in initServiceInfo from Jini configuration entries under
 * fConfigPrefix, together with a map of worker service configurations keyed by service name.
 * Instances come only from create, which builds the object and then runs the superclass initialise
 * step before handing it out. snapshot and recover write and read the superclass state first and
 * then these fields in one fixed order, so a persisted group can be restored. Each add or remove
 * method changes the worker map and then calls the no-argument snapshot, so each change is
 * persisted. Every public accessor is synchronized on the instance, and the array getters return
 * copies.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentDistcompServiceConfiguration;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * Persistent worker group configuration for the distributed computing server.
 */
public final class PersistentWorkerGroupConfiguration extends PersistentDistcompServiceConfiguration
        implements WorkerGroupConfiguration {

    private static final long serialVersionUID = 8354492990613933015L;

    // Configuration settings.
    private long                           fMaxWaitBeforeShutdownMillis;
    /**
     * Held in milliseconds: initServiceInfo multiplies the seconds entry by 1000, so 5 seconds is
     * stored as 5000.
     */
    private long                           fLookupServiceQueryIntervalMillis;
    private String[]                       fWorkerInstrumentation;
    private String                         fTaskEvaluator;
    /**
     * Maps a release string to the path of its executable, built by parseMatlabExecutable; its key
     * set is what getSupportedReleases reports.
     */
    private Map<String,String>             fMatlabExecutable;
    private int                            fMatlabOutputMaxTotalSize;
    private int                            fMatlabOutputMaxNumFiles;
    private String[]                       fMatlabArguments;
    private String[]                       fMatlabArgumentsDmlWorker;
    private String[]                       fMatlabArgumentsMvm;
    /**
     * Read from an entry already given in milliseconds, so unlike the other millisecond fields it
     * is not scaled by 1000.
     */
    private long                           fMvmPollIntervalMillis;
    private String[]                       fMatlabEnvironment;
    private long                           fMatlabStartupTimeoutMillis;
    private long                           fMatlabShutdownTimeoutMillis;
    private String                         fWindowsDomain;
    /**
     * Filled with Boolean.valueOf on a string entry, so only "true" in any letter case gives true;
     * any other text or null gives false.
     */
    private boolean                        fUseMatlabOnDemand;
    /**
     * Unlike most timeouts here, this one is kept in seconds, exactly as configured.
     */
    private long                           fIdleMatlabKillTimeoutInSeconds;
    /**
     * Keyed by worker service name; starts empty in initServiceInfo and is replaced by the
     * persisted map in recover.
     */
    private Map<String, WorkerServiceConfiguration> fWorkerConfigurations;

    /**
     * Create a new PersistentWorkerGroupConfiguration.
     */
    private PersistentWorkerGroupConfiguration(Configuration config, String persistenceDir)
            throws PersistenceDirException, ConfigurationException {
        // Private, so the only route to an instance is create, which finishes initialisation
        // before returning it.
        super(config, persistenceDir);
    }

    /**
     * Creates and initializes the persistent worker group configuration.
     *
     * @param config         the Jini configuration to use
     * @param persistenceDir the directory used to store the persisted state
     * @return the worker group configuration created
     *
     * @throws PersistenceDirException      if an error occurs loading the persisted state
     * @throws ServiceStarterException      if an error occurs retrieving configuration
     * @throws ConfigurationException       if an error occurs retrieving Jini configuration
     */
    public static PersistentWorkerGroupConfiguration create(Configuration config, String persistenceDir)
            throws PersistenceDirException, ServiceStarterException, ConfigurationException {
        PersistentWorkerGroupConfiguration groupConfig;
        
        groupConfig = new PersistentWorkerGroupConfiguration(config, persistenceDir);
        // Fields stay unset until this runs, so create returns only a fully initialised object.
        groupConfig.initialise();
        
        return groupConfig;
    }
    
    //---------------------------------------------------------------------
    // Configuration serialization
    //---------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentDistcompServiceConfiguration#recover(java.io.InputStream)
     */
    @Override
    public synchronized void recover(final InputStream inputStream)
            throws Exception {
        // The superclass reads its own state first because snapshot writes it first onto the same
        // stream.
        super.recover(inputStream);
        // The read order and casts must match the write order in snapshot exactly; a mismatch
        // fails with a ClassCastException or reads the wrong values.
        ObjectInputStream ois = new ObjectInputStream(inputStream);
        fLookupServiceQueryIntervalMillis = (Long)ois.readObject();
        fMaxWaitBeforeShutdownMillis      = (Long)ois.readObject();
        fTaskEvaluator                    = (String)ois.readObject();
        fMatlabExecutable                 = (Map)ois.readObject();
        fMatlabArguments                  = (String[])ois.readObject();
        fMatlabArgumentsDmlWorker         = (String[])ois.readObject();
        fMatlabArgumentsMvm               = (String[])ois.readObject();
        fMvmPollIntervalMillis            = (Long)ois.readObject();
        fWorkerInstrumentation            = (String[])ois.readObject();
        fMatlabEnvironment                = (String[])ois.readObject();
        fMatlabStartupTimeoutMillis       = (Long)ois.readObject();
        fMatlabShutdownTimeoutMillis      = (Long)ois.readObject();
        fWindowsDomain                    = (String)ois.readObject();
        // Matches snapshot, where writeObject autoboxes the boolean to a Boolean; the same holds
        // for the long and int fields read below.
        fUseMatlabOnDemand                = (Boolean)ois.readObject();
        fIdleMatlabKillTimeoutInSeconds   = (Long)ois.readObject();
        fMatlabOutputMaxTotalSize         = (Integer)ois.readObject();
        fMatlabOutputMaxNumFiles          = (Integer)ois.readObject();
        fWorkerConfigurations             = (Map)ois.readObject();
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentDistcompServiceConfiguration#snapshot(java.io.OutputStream)
     */
    @Override
    public synchronized void snapshot(final OutputStream outputStream)
            throws Exception {
        // The superclass writes its state first; recover depends on that order.
        super.snapshot(outputStream);
        // The fields are written in the order recover reads them; a field added here must be added
        // at the same position there.
        ObjectOutputStream oos = new ObjectOutputStream(outputStream);
        oos.writeObject(Long.valueOf(fLookupServiceQueryIntervalMillis));
        oos.writeObject(Long.valueOf(fMaxWaitBeforeShutdownMillis));
        oos.writeObject(fTaskEvaluator);
        oos.writeObject(fMatlabExecutable);
        oos.writeObject(fMatlabArguments);
        oos.writeObject(fMatlabArgumentsDmlWorker);
        oos.writeObject(fMatlabArgumentsMvm);
        oos.writeObject(Long.valueOf(fMvmPollIntervalMillis));
        oos.writeObject(fWorkerInstrumentation);
        oos.writeObject(fMatlabEnvironment);
        oos.writeObject(Long.valueOf(fMatlabStartupTimeoutMillis));
        oos.writeObject(Long.valueOf(fMatlabShutdownTimeoutMillis));
        oos.writeObject(fWindowsDomain);
        oos.writeObject(fUseMatlabOnDemand);
        oos.writeObject(fIdleMatlabKillTimeoutInSeconds);
        oos.writeObject(fMatlabOutputMaxTotalSize);
        oos.writeObject(fMatlabOutputMaxNumFiles);
        oos.writeObject(fWorkerConfigurations);
        // Flushed so the buffered object data reaches the underlying stream; the stream itself is
        // left open for the caller.
        oos.flush();
    }

    //---------------------------------------------------------------------
    // Worker group configuration
    //---------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getJobManagerHostName()
     */
    public String getJobManagerHostName() {
        // Always returns null; this configuration stores no job manager host name.
        return null;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getLookupServiceQueryIntervalMillis()
     */
    public synchronized long getLookupServiceQueryIntervalMillis() {
        return fLookupServiceQueryIntervalMillis;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getWorkerInstrumentation()
     */
    public synchronized String[] getWorkerInstrumentation() {
        // Returns a copy so callers cannot change the stored array.
        return fWorkerInstrumentation.clone();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getTaskEvaluator()
     */
    public synchronized String getTaskEvaluator() {
        return fTaskEvaluator;
    }

    /**
     * Gets the MATLAB distcomp installation root.
     *
     * @return the MATLAB distcomp installation root
     */
    public synchronized String getMatlabRoot(String matlabRelease) {
        // Throws IllegalArgumentException for a release with no configured executable, since
        // getMatlabExecutable is called first; the nested synchronized call is allowed because
        // Java monitors are reentrant.
        final String matlabExecutable = getMatlabExecutable(matlabRelease);
        File matlabExecFile = new File(matlabExecutable);
        if (PlatformInfo.isWindows()) {
            // On Windows the root lies three levels above the executable, e.g.
            // C:\R\bin\win64\matlab.exe gives win64, then bin, then C:\R.
            return matlabExecFile.getParentFile().getParentFile().getParent();
        } else {
            // Elsewhere it lies two levels above, e.g. /opt/R/bin/matlab gives bin, then /opt/R.
            return matlabExecFile.getParentFile().getParent();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabExecutable(java.lang.String)
     */
    public synchronized String getMatlabExecutable(String matlabRelease) {
        // Releases are matched exactly against the trimmed keys from parseMatlabExecutable, so
        // case and spelling must agree.
        if (!fMatlabExecutable.containsKey(matlabRelease)) {
            throw new IllegalArgumentException("MATLAB release '" + matlabRelease + "' is not supported by this worker.");
        } else {
            return fMatlabExecutable.get(matlabRelease);
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabOutputMaxTotalSize()
     */
    public synchronized int getMatlabOutputMaxTotalSize() {
        return fMatlabOutputMaxTotalSize;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabOutputMaxNumFiles()
     */
    public synchronized int getMatlabOutputMaxNumFiles() {
        return fMatlabOutputMaxNumFiles;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabArguments()
     */
    public synchronized String[] getMatlabArguments() {
        return fMatlabArguments.clone();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabArgumentsDmlWorker()
     */
    public synchronized String[] getMatlabArgumentsDmlWorker() {
        return fMatlabArgumentsDmlWorker.clone();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabArgumentsMvm()
     */
    public synchronized String[] getMatlabArgumentsMvm() {
        return fMatlabArgumentsMvm.clone();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMvmPollIntervalMillis()
     */
    public synchronized long getMvmPollIntervalMillis() {
        return fMvmPollIntervalMillis;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabEnvironment()
     */
    public synchronized String[] getMatlabEnvironment() {
        return fMatlabEnvironment.clone();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabStartupTimeoutMillis()
     */
    public synchronized long getMatlabStartupTimeoutMillis() {
        return fMatlabStartupTimeoutMillis;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getMatlabShutdownTimeoutMillis()
     */
    public synchronized long getMatlabShutdownTimeoutMillis() {
        return fMatlabShutdownTimeoutMillis;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getWindowsDomain()
     */
    public synchronized String getWindowsDomain() {
        return fWindowsDomain;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getUseMatlabOnDemand()
     */
    public synchronized boolean getUseMatlabOnDemand() {
        return fUseMatlabOnDemand;
    }

    @Override
    public synchronized long getIdleKillTimeoutInSeconds() {
        // Returned in seconds, unlike the millisecond getters.
        return fIdleMatlabKillTimeoutInSeconds;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getSupportedReleases()
     */
    public synchronized Set<String> getSupportedReleases() {
        // A new set, so the caller may change it without touching the configured releases.
        return new HashSet<String>(fMatlabExecutable.keySet());
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#getWorkers()
     */
    public synchronized Map<String, WorkerServiceConfiguration> getWorkers() {
        // A read-only view of the live map, not a copy: later adds and removes show through it,
        // and the WorkerServiceConfiguration values can still be changed.
        return Collections.unmodifiableMap(fWorkerConfigurations);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#isClean()
     */
    public synchronized boolean isClean() {
        // True when no worker service has been recorded, including right after
        // removeAllWorkerServices(true).
        return fWorkerConfigurations.isEmpty();
    }

    /**
     * Gets the certificate of the shared secret that is used for secure
     * communication between services in the group.
     *
     * @return the certificate of the shared secret, or null to indicate that
     *         there is no (and should be no) shared secret
     */
    public synchronized Certificate getSharedSecretCertificate() {
        // isUsingSecureCommunication decides the result; when it is false the shared secret is
        // never looked up.
        return isUsingSecureCommunication()
                ? SharedSecret.getInstance().getSharedSecretCertificate()
                : null;
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#addWorkerService(java.lang.String, com.mathworks.toolbox.distcomp.mjs.worker.WorkerServiceConfiguration, boolean)
     */
    public synchronized WorkerServiceConfiguration addWorkerService(final String workerServiceName,
            final WorkerServiceConfiguration workerConfig, boolean allowDuplicates) throws PersistenceDirException {
        
        // With the name already present and duplicates disallowed, the stored entry is marked
        // running and the passed workerConfig is ignored; otherwise workerConfig is stored,
        // replacing any entry with that name. For example, adding "w1" twice with allowDuplicates
        // false leaves the first config in place, now running.
        if (fWorkerConfigurations.containsKey(workerServiceName) && !allowDuplicates) {
            // Marking existing worker as 'running'.
            fWorkerConfigurations.get(workerServiceName).setIsRunning(true);
            // Persists right after the in-memory change; if snapshot throws, the change has
            // already been made in memory.
            snapshot();
            
            Logger.log(DistcompLevel.TWO, this,
                    "Existing worker service " + workerServiceName + " changed to running.");
        } else {
            // Adding new worker.
            fWorkerConfigurations.put(workerServiceName, workerConfig);
            snapshot();
            
            Logger.log(DistcompLevel.TWO, this,
                    "Added worker service " + workerServiceName + " to persistent worker group.");
        }
        
        // Returns the entry now held: the existing one in the first branch, workerConfig in the
        // second.
        return fWorkerConfigurations.get(workerServiceName);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#removeWorkerService(java.lang.String, boolean)
     */
    public synchronized void removeWorkerService(final String workerServiceName, boolean deleteWorker)
            throws PersistenceDirException {
        
        // Three cases: present with deleteWorker true removes the entry; present with deleteWorker
        // false marks it stopped; absent only logs at level ONE and takes no snapshot.
        if (fWorkerConfigurations.containsKey(workerServiceName) && deleteWorker) {
            // Removing worker from configurations.
            fWorkerConfigurations.remove(workerServiceName);
            snapshot();
            
            Logger.log(DistcompLevel.TWO, this,
                    "Removed worker service " + workerServiceName + " from persistent worker group.");
        } else if (fWorkerConfigurations.containsKey(workerServiceName)) {
            // Marking existing worker as 'stopped'.
            fWorkerConfigurations.get(workerServiceName).setIsRunning(false);
            snapshot();
            
            Logger.log(DistcompLevel.TWO, this,
                    "Existing worker service " + workerServiceName + " changed to stopped.");
        } else {
            Logger.log(DistcompLevel.ONE, this,
                    "Expected worker service " + workerServiceName + " not found in persistent worker group.");
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupConfiguration#removeAllWorkerServices(boolean)
     */
    public synchronized void removeAllWorkerServices(boolean deleteWorkers)
            throws PersistenceDirException {
        
        // With deleteWorkers true the map is emptied; otherwise every entry is kept and marked
        // stopped. A snapshot is taken in both cases, even when the map is already empty.
        if (deleteWorkers) {
            fWorkerConfigurations.clear();
            snapshot();
            
            Logger.log(DistcompLevel.TWO, this,
                    "Removed all worker services from persistent worker group.");
        } else {
            for (WorkerConfiguration workerConfig : fWorkerConfigurations.values()) {
                workerConfig.setIsRunning(false);
            }
            snapshot();
            
            Logger.log(DistcompLevel.TWO, this,
                    "All existing worker services changed to stopped.");
        }
    }

    //---------------------------------------------------------------------
    // Configuration
    //---------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentDistcompServiceConfiguration#initServiceInfo()
     */
    @Override
    protected synchronized void initServiceInfo()
            throws ServiceStarterException {
        // The superclass runs first; fConfig and fConfigPrefix, used below, come from it.
        super.initServiceInfo();
        
        // Initialise configuration.
        try {
            // The entry is in seconds and is stored in milliseconds, e.g. 10 becomes 10000.
            fLookupServiceQueryIntervalMillis = 1000L *
                (Long)fConfig.getEntry(fConfigPrefix, "lookupServiceQueryIntervalSecs", long.class);
            fMaxWaitBeforeShutdownMillis = 1000L *
                (Long)fConfig.getEntry(fConfigPrefix, "maxWaitBeforeShutdownSecs", long.class);
            fTaskEvaluator = (String)fConfig.getEntry(fConfigPrefix, "taskEvaluator", String.class);
            // The single string entry is turned into a release-to-path map; a badly formed value
            // throws IllegalArgumentException, which the catch below does not wrap.
            fMatlabExecutable = parseMatlabExecutable((String)
                fConfig.getEntry(fConfigPrefix, "matlabExecutable", String.class));
            fWorkerInstrumentation =
                (String[])fConfig.getEntry(fConfigPrefix, "workerInstrumentation", String[].class);
            fMatlabOutputMaxTotalSize =
                (Integer)fConfig.getEntry(fConfigPrefix, "matlabOutputMaxTotalSize", int.class);
            fMatlabOutputMaxNumFiles =
                (Integer)fConfig.getEntry(fConfigPrefix, "matlabOutputMaxNumFiles", int.class);
            fMatlabArguments =
                (String[])fConfig.getEntry(fConfigPrefix, "matlabArguments", String[].class);
            fMatlabArgumentsDmlWorker =
                (String[])fConfig.getEntry(fConfigPrefix, "matlabArgumentsDmlWorker", String[].class);
            fMatlabArgumentsMvm =
                (String[])fConfig.getEntry(fConfigPrefix, "matlabArgumentsMvm", String[].class);
            fMvmPollIntervalMillis =
                (Long)fConfig.getEntry(fConfigPrefix, "mvmPollIntervalMillis", long.class);
            fMatlabEnvironment =
                (String[])fConfig.getEntry(fConfigPrefix, "matlabEnvironment", String[].class);
            fMatlabStartupTimeoutMillis = 1000L *
                (Long)fConfig.getEntry(fConfigPrefix, "matlabStartupTimeoutSecs", long.class);
            // Scaled by 1000 like the startup timeout.
            fMatlabShutdownTimeoutMillis= 1000L *
                (Long)fConfig.getEntry(fConfigPrefix, "matlabShutdownTimeoutSecs", long.class);
            fWindowsDomain = (String)fConfig.getEntry(fConfigPrefix, "windowsDomain", String.class);
            fUseMatlabOnDemand =
                Boolean.valueOf((String)fConfig.getEntry(fConfigPrefix, "onDemand", String.class));
            fIdleMatlabKillTimeoutInSeconds =
                (Long)fConfig.getEntry(fConfigPrefix, "idleKillTimeoutInSeconds", long.class);
            // Always starts empty here; recover later replaces it with any persisted worker
            // configurations.
            fWorkerConfigurations = new HashMap<String, WorkerServiceConfiguration>();
            
        } catch (ConfigurationException ce) {
            // Each missing or mistyped entry ends up as a WorkerConfigInvalidException carrying
            // the original cause.
            throw new WorkerConfigInvalidException(ce);
        }
    }

    private Map<String,String> parseMatlabExecutable(final String matlabExecutable) {
        // Entries are separated by ";"; String.split drops trailing empty pieces, so a final ";"
        // is allowed.
        final String[] expectedFormatParsed = matlabExecutable.split(";");
        Map<String,String> matlabExecutableMap = new HashMap<String, String>();
        for (String matlabReleaseExecutable : expectedFormatParsed) {
            String[] releaseExecutablePair = matlabReleaseExecutable.split("=");
            // Each entry must split into exactly two parts on "=", so an empty middle entry such
            // as in "a=b;;c=d", or a path containing "=", throws.
            if (releaseExecutablePair.length != 2) {
                throw new IllegalArgumentException("matlabExecutable must be of the form '<release string>=<path to executable>;" +
                                                   "<release string>=<path to executable>;'. Actual string: " +
                                                   matlabExecutable);
            } else {
                // Both parts are trimmed, so " R2021b = /opt/m/bin/matlab " maps "R2021b" to
                // "/opt/m/bin/matlab"; a repeated release keeps the later path.
                matlabExecutableMap.put(releaseExecutablePair[0].trim(), releaseExecutablePair[1].trim());
            }
        } // for
        // Returned read-only, so the configured releases cannot change after parsing.
        return Collections.unmodifiableMap(matlabExecutableMap);
    }

    /**
     * Exception thrown when the worker service configuration is invalid.
     */
    private static class WorkerConfigInvalidException extends ConfigurationFileServiceStarterException {
        private static final long serialVersionUID = 5745152868329939788L;
        
        private WorkerConfigInvalidException(Throwable cause) {
            // Wraps the cause in a ConfigurationException with a fixed message before passing it
            // to the superclass.
            super(new ConfigurationException("Invalid worker group configuration. Check the mjs_def file and the \n" +
                                             "command line flags.", cause));
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.service.PersistentDistcompServiceConfiguration#getConfigurationException(net.jini.config.ConfigurationException)
     */
    @Override
    protected ServiceStarterException getConfigurationException(ConfigurationException ce) {
        // Superclass hook; returning the same wrapper as initServiceInfo reports configuration
        // errors in one form.
        return new WorkerConfigInvalidException(ce);
    }

    @Override
    public String toString() {
        // Gives text such as "PersistentWorkerGroupConfiguration [name=group1]".
        return this.getClass().getSimpleName() +
                " [name=" + this.getServiceName() + "]";
    }
}
