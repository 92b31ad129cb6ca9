/*
 * Holds the job manager's settings: they are read once from a Jini Configuration, then saved to
 * and restored from a byte stream. create builds an instance through the private constructor and
 * calls initialise(). The overriding initServiceInfo fills each field from entries under the
 * shared prefix, after the superclass has read its own part. snapshot(OutputStream) writes the
 * fields after the superclass's data, and recover(InputStream) reads them back in the identical
 * order, so both lists must change together. Accessors and the two setters synchronize on the
 * instance, so a reader sees the whole of an update made by initialisation, recovery or a setter.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.auth.CredentialsCheckerConfig;
import com.mathworks.toolbox.distcomp.mjs.service.LookupHelper;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistentDistcompServiceConfiguration;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.discovery.LookupLocator;

/**
 * Adds the job manager fields below to the inherited persistent service settings and implements
 * JobManagerConfiguration through the getters. Each field is filled from the Configuration and
 * also travels through the stream that snapshot writes.
 */
public final class PersistentJobManagerConfiguration extends PersistentDistcompServiceConfiguration
        implements JobManagerConfiguration {
    
    /**
     * Fixed version id for Java serialization of this class. Changing it makes instances
     * serialized under the old id fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3500642525041066681L;
    
    /**
     * Holds the value that JobManagerConfiguration.convertMemoryString produces from the
     * maxJobManagerHeapMemory string entry. It is set in setMaxJobManagerHeapMemory rather than
     * inline.
     */
    private long fMaxJobManagerHeapMemory;
    private int fInMemoryLargeDataLimitBytes;
    private long fInMemoryTaskDispatchDataLimitBytes;
    /**
     * Built by LookupHelper from the config prefix and the lookupPort entry. getLookupURL uses
     * only the first element and copes with null or empty.
     */
    private LookupLocator[] fLookupLocators;
    private int fMaxNumWorkers;
    private int fMaxNumClients;
    private int fNumTaskDispatcherThreads;
    private int fMaxConcurrentResultSubmissions;
    /**
     * Stored in milliseconds although the configuration entry is in seconds; initServiceInfo
     * multiplies by 1000.
     */
    private long fInvocationRetryIntervalMillis;
    private long fWorkerTimeoutIntervalMillis;
    private long fWorkerRenewalIntervalMillis;
    /**
     * Not taken from the configuration. It starts at 0 in initServiceInfo, changes through
     * setJobManagerState, and is restored by recover.
     */
    private int fJobManagerState;
    private String fDatabaseToUse;
    private String fDatabaseDirectory;
    private boolean fAllowClientPasswordCache;
    private String fAdminUser;
    private String fAllowedUsers;
    private boolean fAllServerSocketsInCluster;
    private boolean fDuplexPeerRmiEnabled;
    private boolean fWorkerProxiesPoolConnections;
    private boolean fSendActivityNotifications;
    private String fScriptRoot;
    private int fWaitOnNumWorkers;
    private boolean fAllowResizing;
    /**
     * Kept as a String. Unlike most fields it can change after initialisation, through
     * setMaxCapacity.
     */
    private String fMaxCapacity;
    private String fPoolResizerClass;
    private int fResizePeriodSecs;
    private String fCloudCenterToken;
    private String fClusterID;
    private long fJobManagerProxyJoinTimeLimit;
    private String fSPFLogFile;
    private long fSPFMaxLogFileSizeBytes;
    private int fSPFMaxNumLogFiles;
    private long fSessionLifetimeMinutes;
    private long fSPFBindTimeout;
    private long fSPFPublishTimeout;
    private boolean fDisableTLSClientVerification;
    /**
     * The LDAP fields from here down to fLDAPEnvironment have no getters of their own. They leave
     * this class only together, through createCredentialsCheckerConfig.
     */
    private boolean fIsLDAP;
    private String fLDAPURL;
    private String fLDAPSecurityPrincipalFormat;
    private int fLDAPSynchronizationIntervalSecs;
    private String fLDAPUsernameToken;
    private String fLDAPUserFilter;
    private String fLDAPUserFilterSearchBase;
    private Map<String,String> fLDAPEnvironment;
    private boolean fExportMetrics;
    private int fMetricsPort;
    private boolean fUseSecureMetrics;
    private String fMetricsCAFile;
    private String fMetricsCertFile;
    private String fMetricsKeyFile;
    private long fMetricsPollPeriodMillis;
    private String fSchedulingAlgorithm;

    /*
     * Job history settings
     */
    private boolean fSaveJobHistory;
    private String fJobHistoryDirectory;
    private String fJobHistoryFilePattern;
    private int fJobHistoryMaxFileSizeBytes;
    private int fJobHistoryMaxNumFiles;
    
    /**
     * Only forwards to the superclass and sets no job manager field. An instance made by this
     * constructor alone holds zero, false and null values until initialisation fills them.
     */
    private PersistentJobManagerConfiguration(final Configuration configuration, 
                                              final String configPrefix) 
    throws ConfigurationException, PersistenceDirException {
        super(configuration, configPrefix);
    }
    
    /**
     * The constructor is private, so this package-level factory is how other classes get an
     * instance. It runs initialise() on the new object before returning it. An exception from
     * either step propagates, and no instance is returned.
     */
    static PersistentJobManagerConfiguration create(Configuration configuration,
                                                   final String configPrefix) 
    throws PersistenceDirException, ConfigurationException, ServiceStarterException {
        PersistentJobManagerConfiguration config = new PersistentJobManagerConfiguration(
            configuration, configPrefix);
        config.initialise();
        return config;
    }
    
    /**
     * {@inheritDoc}
     */
    protected synchronized void initServiceInfo() throws ServiceStarterException {
        // The superclass part is read first. Each entry below is then looked up in fConfig under
        // fConfigPrefix. A missing entry, or one of the wrong type, makes getEntry throw
        // ConfigurationException, which the catch at the end wraps.
        super.initServiceInfo();
        try {
            setMaxJobManagerHeapMemory(fConfig, fConfigPrefix);
            fInMemoryLargeDataLimitBytes = ((Integer) fConfig.getEntry(fConfigPrefix, 
                "inMemoryLargeDataLimitBytes", Integer.TYPE)).intValue();
            fInMemoryTaskDispatchDataLimitBytes = ((Long) fConfig.getEntry(fConfigPrefix,
                "inMemoryTaskDispatchDataLimitBytes", Long.TYPE)).longValue();
            // lookupPort is not kept as a field; it only feeds LookupHelper when building
            // fLookupLocators.
            int lookupPort = ((Integer) fConfig.getEntry(fConfigPrefix, 
                "lookupPort", Integer.TYPE)).intValue();
            setLookupLocators(fConfig, fConfigPrefix, lookupPort);
            fMaxNumWorkers = ((Integer) fConfig.getEntry(fConfigPrefix,
                "maxNumWorkers", Integer.TYPE)).intValue();
            fMaxNumClients = ((Integer) fConfig.getEntry(fConfigPrefix,
                "maxNumClients", Integer.TYPE)).intValue();
            fNumTaskDispatcherThreads = ((Integer) fConfig.getEntry(fConfigPrefix,
                "numTaskDispatcherThreads", Integer.TYPE)).intValue();
            // The entry is in seconds and is stored in milliseconds: a value of 30 becomes 30 *
            // 1000 = 30000. The product is computed in long arithmetic because the right operand
            // is a long.
            fInvocationRetryIntervalMillis = 1000 * ((Long) fConfig.getEntry(fConfigPrefix, 
                "invocationRetryIntervalSecs", Long.TYPE)).longValue();
            fWorkerTimeoutIntervalMillis = 1000 * ((Long) fConfig.getEntry(fConfigPrefix,
                "workerTimeoutIntervalSecs", Long.TYPE)).longValue();
            fWorkerRenewalIntervalMillis = 1000 * ((Long) fConfig.getEntry(fConfigPrefix,
                "workerRenewalIntervalSecs", Long.TYPE)).longValue();
            fMaxConcurrentResultSubmissions = ((Integer) fConfig.getEntry(fConfigPrefix,
                "maxConcurrentResultSubmissions", Integer.TYPE)).intValue();
            // Each initialisation resets the state to 0. A nonzero value comes only from
            // setJobManagerState or from recover.
            fJobManagerState = 0;
            fDatabaseToUse = ((String) fConfig.getEntry(fConfigPrefix,
                "databaseToUse", String.class));
            fDatabaseDirectory = ((String) fConfig.getEntry(fConfigPrefix,
                "databaseDirectory", String.class));
            // This entry is a String, not a Boolean. Boolean.valueOf gives true only for "true" in
            // any letter case, so "yes", "1" or null all give false. The same rule holds for the
            // parseBoolean calls on allowResizing, useLDAPServerAuthentication, exportMetrics,
            // useSecureMetrics and saveJobHistory.
            fAllowClientPasswordCache = Boolean.valueOf((String) fConfig.getEntry(
                fConfigPrefix, 
                "allowClientPasswordCache",
                String.class)).booleanValue();
            fAdminUser = ((String) fConfig.getEntry(fConfigPrefix, 
                "adminUser", String.class));
            fAllowedUsers = ((String) fConfig.getEntry(fConfigPrefix, 
                "allowedUsers", String.class));
            // Unlike the string-valued flags, this entry and the next three must be real boolean
            // values in the configuration. A String there fails getEntry's type check with
            // ConfigurationException.
            fAllServerSocketsInCluster = ((Boolean) fConfig.getEntry(fConfigPrefix,
                "allServerSocketsInCluster", Boolean.TYPE)).booleanValue();
            fDuplexPeerRmiEnabled = ((Boolean) fConfig.getEntry(fConfigPrefix,
                "duplexPeerRmiEnabled", Boolean.TYPE)).booleanValue();
            fWorkerProxiesPoolConnections = ((Boolean) fConfig.getEntry(fConfigPrefix,
                "workerProxiesPoolConnections", Boolean.TYPE)).booleanValue();
            fSendActivityNotifications = ((Boolean) fConfig.getEntry(fConfigPrefix,
                "sendActivityNotifications", Boolean.TYPE)).booleanValue();
            fScriptRoot = ((String) fConfig.getEntry(fConfigPrefix,
                "scriptRoot", String.class));
            fWaitOnNumWorkers = ((Integer) fConfig.getEntry(fConfigPrefix,
                "waitOnNumWorkers", Integer.TYPE)).intValue();
            fAllowResizing = Boolean.parseBoolean((String) fConfig.getEntry(fConfigPrefix,
                "allowResizing", String.class));
            fMaxCapacity = ((String) fConfig.getEntry(fConfigPrefix,
                "maxCapacity", String.class));
            fPoolResizerClass = ((String) fConfig.getEntry(fConfigPrefix, 
                "poolResizerClass", String.class));
            fResizePeriodSecs = ((Integer) fConfig.getEntry(fConfigPrefix, 
                "resizePeriodSecs", Integer.TYPE)).intValue();
            fCloudCenterToken = ((String) fConfig.getEntry(fConfigPrefix,
                "cloudCenterToken", String.class));
            fClusterID = ((String) fConfig.getEntry(fConfigPrefix,
                "clusterID", String.class));
            fJobManagerProxyJoinTimeLimit = ((Long) fConfig.getEntry(fConfigPrefix,
                "jobManagerProxyJoinTimeLimit", Long.TYPE)).longValue();
            fSPFLogFile = ((String) fConfig.getEntry(fConfigPrefix,
                "SPFLogFile", String.class));
            fSPFMaxLogFileSizeBytes = ((Long) fConfig.getEntry(fConfigPrefix,
                "SPFMaxLogFileSizeBytes", Long.TYPE)).longValue();
            fSPFMaxNumLogFiles = ((Integer) fConfig.getEntry(fConfigPrefix,
                "SPFMaxNumLogFiles", Integer.TYPE)).intValue();
            fSessionLifetimeMinutes = ((Long) fConfig.getEntry(fConfigPrefix,
                "sessionLifetimeMinutes", Long.TYPE)).longValue();
            fSPFBindTimeout = ((Long) fConfig.getEntry(fConfigPrefix,
                "SPFBindTimeout", Long.TYPE)).longValue();
            fSPFPublishTimeout = ((Long) fConfig.getEntry(fConfigPrefix,
                "SPFPublishTimeout", Long.TYPE)).longValue();
            fDisableTLSClientVerification = ((Boolean) fConfig.getEntry(fConfigPrefix,
                "disableTLSClientVerification", Boolean.TYPE)).booleanValue();
            fIsLDAP = Boolean.parseBoolean((String) fConfig.getEntry(fConfigPrefix,
                "useLDAPServerAuthentication", String.class));
            fLDAPURL = ((String) fConfig.getEntry(fConfigPrefix, 
                "ldapURL", String.class));
            fLDAPSecurityPrincipalFormat = ((String) fConfig.getEntry(fConfigPrefix,
                "ldapSecurityPrincipalFormat", String.class));
            // The entry is a String parsed to an int, so "300" gives 300. Callers see the value
            // only inside the object built by createCredentialsCheckerConfig.
            fLDAPSynchronizationIntervalSecs =
                Integer.parseInt((String) fConfig.getEntry(fConfigPrefix,
                "ldapSynchronizationIntervalSecs", String.class));
            fLDAPUsernameToken = ((String) fConfig.getEntry(fConfigPrefix,
                "ldapUsernameToken", String.class));
            fLDAPUserFilter = ((String) fConfig.getEntry(fConfigPrefix,
                "ldapUserFilter", String.class));
            fLDAPUserFilterSearchBase = ((String) fConfig.getEntry(fConfigPrefix,
                "ldapUserFilterSearchBase", String.class));
            // The raw Map from the configuration is stored as Map<String,String> through an
            // unchecked assignment; its key and value types are not checked here.
            fLDAPEnvironment = ((Map) fConfig.getEntry(fConfigPrefix,
                "ldapEnvironment", Map.class));
            fExportMetrics = Boolean.parseBoolean((String) fConfig.getEntry(fConfigPrefix,
                "exportMetrics", String.class));
            // The port and, further down, the poll period are string entries parsed to numbers, so
            // "9910" gives 9910.
            fMetricsPort = Integer.parseInt((String) fConfig.getEntry(fConfigPrefix,
                "metricsPort", String.class));
            fUseSecureMetrics = Boolean.parseBoolean((String) fConfig.getEntry(fConfigPrefix,
                "useSecureMetrics", String.class));
            fMetricsCAFile = ((String) fConfig.getEntry(fConfigPrefix,
                "metricsCAFile", String.class));
            fMetricsCertFile = ((String) fConfig.getEntry(fConfigPrefix,
                "metricsCertFile", String.class));
            fMetricsKeyFile = ((String) fConfig.getEntry(fConfigPrefix,
                "metricsKeyFile", String.class));
            fMetricsPollPeriodMillis = Long.parseLong((String) fConfig.getEntry(fConfigPrefix, 
                "metricsPollPeriodMillis", String.class));
            fSchedulingAlgorithm = (String) fConfig.getEntry(fConfigPrefix,
                "schedulingAlgorithm", String.class);

            fSaveJobHistory = Boolean.parseBoolean((String) fConfig.getEntry(fConfigPrefix,
                "saveJobHistory", String.class));
            fJobHistoryDirectory = (String) fConfig.getEntry(fConfigPrefix,
                "jobHistoryDirectory", String.class);
            fJobHistoryFilePattern = (String) fConfig.getEntry(fConfigPrefix, 
                "jobHistoryFilePattern", String.class);
            // Auto-unboxing of the Integer returned by getEntry, the same in effect as the
            // explicit intValue() calls above.
            fJobHistoryMaxFileSizeBytes = (Integer) fConfig.getEntry(fConfigPrefix,
                "jobHistoryMaxFileSizeBytes", Integer.TYPE);
            fJobHistoryMaxNumFiles = (Integer) fConfig.getEntry(fConfigPrefix,
                "jobHistoryMaxNumFiles", Integer.TYPE);
        } catch (final ConfigurationException e) {
            // Turns any ConfigurationException from the lookups into a
            // JobManagerConfigInvalidException, which is a ServiceStarterException and so fits the
            // throws clause. Fields assigned before the failing entry keep their new values.
            throw new JobManagerConfigInvalidException(e);
        }
    }

    /**
     * Delegates to LookupHelper and stores its result as returned. The port read from lookupPort
     * is passed through unchanged.
     */
    private void setLookupLocators(final Configuration configuration, 
                                   final String configPrefix, 
                                   final int lookupPort) throws ConfigurationException {
        fLookupLocators = LookupHelper.getLookupLocators(configuration, 
                                                         configPrefix, 
                                                         lookupPort);
    }
    
    public synchronized int getJobManagerState() {
        return fJobManagerState;
    }
    
    /**
     * Package-private; the value is already in milliseconds.
     */
    synchronized long getInvocationRetryInterval() {
        return fInvocationRetryIntervalMillis;
    }
    
    public synchronized long getMaxJobManagerHeapMemory() {
        return fMaxJobManagerHeapMemory;
    }
    
    public synchronized int getInMemoryLargeDataLimitBytes() {
        return fInMemoryLargeDataLimitBytes;
    }
    
    public synchronized long getInMemoryTaskDispatchDataLimitBytes() {
        return fInMemoryTaskDispatchDataLimitBytes;
    }
    
    public synchronized LookupLocator[] getLookupLocators() {
        return fLookupLocators;
    }

    /**
     * Adds the client and worker limits: 100 clients and 500 workers give 600 callers.
     */
    public synchronized int getMaxNumberOfCallers() {
        return fMaxNumClients + fMaxNumWorkers;
    }
    
    synchronized int getMaxNumberOfClients() {
        return fMaxNumClients;
    }
    
    /**
     * Not synchronized itself. It fetches the array once through the synchronized getter and reads
     * only element 0. The result looks like "hostA:4160", or "" when the array is null or empty.
     */
    public String getLookupURL() {
        final LookupLocator[] lookupLocators = getLookupLocators();
        if (lookupLocators != null && lookupLocators.length > 0) {
            return lookupLocators[0].getHost() + ':' + lookupLocators[0].getPort();
        }
        
        return "";
    }
    
    public synchronized int getNumTaskDispatcherThreads() {
        return fNumTaskDispatcherThreads;
    }
    
    public synchronized long getWorkerTimeoutIntervalMillis() {
        return fWorkerTimeoutIntervalMillis;
    }
    
    public synchronized long getWorkerRenewalIntervalMillis() {
        return fWorkerRenewalIntervalMillis;
    }
    
    public synchronized int getMaxConcurrentResultSubmissions() {
        return fMaxConcurrentResultSubmissions;
    }
    
    public synchronized String getDatabaseToUse() {
        return fDatabaseToUse;
    }
    
    public synchronized String getDatabaseDirectory() {
        return fDatabaseDirectory;
    }
    
    public synchronized boolean allowClientPasswordCache() { 
        return fAllowClientPasswordCache;
    }
    
    public synchronized String getAdminUser() {
        return fAdminUser;
    }
    
    public synchronized String getAllowedUsers() {
        return fAllowedUsers;
    }
    
    public synchronized long getJobManagerProxyJoinTimeLimit() {
        return fJobManagerProxyJoinTimeLimit;
    }
    
    /**
     * Sets the state, then calls the inherited no-argument snapshot() while still holding the
     * lock, so no other synchronized accessor sees the new state before that call returns. If
     * snapshot() throws PersistenceDirException, the field has already changed.
     */
    public synchronized void setJobManagerState(final int state) throws PersistenceDirException {
        fJobManagerState = state;
        snapshot();
    }
    
    /**
     * Follows the same pattern as setJobManagerState. The field is assigned before snapshot(), so
     * a PersistenceDirException leaves the new capacity in memory.
     */
    public synchronized void setMaxCapacity(final String capacity) throws PersistenceDirException {
        fMaxCapacity = capacity;
        snapshot();
    }
    
    public synchronized boolean allServerSocketsInCluster() {
        return fAllServerSocketsInCluster;
    }
    
    public synchronized boolean duplexPeerRmiEnabled() {
        return fDuplexPeerRmiEnabled;
    }

    public synchronized boolean getWorkerProxiesPoolConnections() {
        return fWorkerProxiesPoolConnections;
    }

    /**
     * The worker pool port range comes from the inherited export port settings. The minimum is
     * getMinExportPort(), and the maximum adds getMaxNumPorts() to it, so 27350 and 100 give the
     * range 27350 to 27450.
     */
    public synchronized int getWorkerMatlabPoolMinPort() {
        return getMinExportPort();
    }
    
    public synchronized int getWorkerMatlabPoolMaxPort() {
        return getMinExportPort() + getMaxNumPorts();
    }
    
    public synchronized boolean isSendingActivityNotifications() {
        return fSendActivityNotifications;
    }
    
    public synchronized String getScriptRoot() {
        return fScriptRoot;
    }
    
    public synchronized int getWaitOnNumWorkers() {
        return fWaitOnNumWorkers;
    }
    
    public synchronized boolean allowResizing() {
        return fAllowResizing;
    }

    public synchronized String getMaxCapacity() {
        return fMaxCapacity;
    }

    public synchronized String getPoolResizerClass() {
        return fPoolResizerClass;
    }

    /**
     * The stored int widens to long on return.
     */
    public synchronized long getResizePeriodSecs() {
        return fResizePeriodSecs;
    }
   
    public synchronized String getCloudCenterToken() {
        return fCloudCenterToken;
    }

    public synchronized String getClusterID() {
        return fClusterID;
    }

    public synchronized String getSPFLogFile() {
        return fSPFLogFile;
    }

    public synchronized long getSPFMaxLogFileSizeBytes() {
        return fSPFMaxLogFileSizeBytes;
    }

    public synchronized int getSPFMaxNumLogFiles() {
        return fSPFMaxNumLogFiles;
    }

    public synchronized long getSessionLifetimeMinutes() { return fSessionLifetimeMinutes; }

    public synchronized long getSPFBindTimeout() {
        return fSPFBindTimeout;
    }

    public synchronized long getSPFPublishTimeout() {
        return fSPFPublishTimeout;
    }

    public synchronized boolean isTLSClientVerificationDisabled() {
        return fDisableTLSClientVerification;
    }

    /**
     * Builds a new CredentialsCheckerConfig on every call. All eight LDAP fields are read under
     * one lock, so they come from a single consistent state.
     */
    public synchronized CredentialsCheckerConfig createCredentialsCheckerConfig() {
        return new CredentialsCheckerConfig(fIsLDAP, fLDAPURL, fLDAPSecurityPrincipalFormat,
                                            fLDAPSynchronizationIntervalSecs, fLDAPUsernameToken,
                                            fLDAPUserFilter, fLDAPUserFilterSearchBase, fLDAPEnvironment);
    }

    public synchronized boolean exportMetrics() {
        return fExportMetrics;
    }

    public synchronized int getMetricsPort() {
        return fMetricsPort;
    }

    public synchronized boolean useSecureMetrics() {
        return fUseSecureMetrics;
    }

    public synchronized String getMetricsCAFile() {
        return fMetricsCAFile;
    }

    public synchronized String getMetricsCertFile() {
        return fMetricsCertFile;
    }

    public synchronized String getMetricsKeyFile() {
        return fMetricsKeyFile;
    }

    public synchronized long getMetricsPollPeriodMillis() {
        return fMetricsPollPeriodMillis;
    }

    public synchronized String getSchedulingAlgorithm() {
        return fSchedulingAlgorithm;
    }

    /**
     * The job history getters below override JobManagerConfiguration methods and return the values
     * read at the end of initServiceInfo or recover.
     */
    @Override
    public synchronized boolean getSaveJobHistory() {
        return fSaveJobHistory;
    }

    @Override
    public synchronized String getJobHistoryDirectory() {
        return fJobHistoryDirectory;
    }

    @Override
    public synchronized String getJobHistoryFilePattern() {
        return fJobHistoryFilePattern;
    }

    @Override
    public synchronized int getJobHistoryMaxFileSizeBytes() {
        return fJobHistoryMaxFileSizeBytes;
    }

    @Override
    public synchronized int getJobHistoryMaxNumFiles() {
        return fJobHistoryMaxNumFiles;
    }

    /**
     * Must read exactly what snapshot(OutputStream) wrote, in the same order and with the same
     * boxed types. The superclass data comes first, through super.recover, then one object per
     * field. A difference in order or type shows up as ClassCastException or as values landing in
     * the wrong fields. A stream holding fewer objects fails with an exception once it runs out.
     */
    public synchronized void recover(final InputStream is) throws Exception {
        super.recover(is);
        
        // Opens a new ObjectInputStream on the same stream after super.recover. It expects the
        // header that snapshot's own ObjectOutputStream wrote at this point.
        final ObjectInputStream ois = new ObjectInputStream(is);
        fMaxJobManagerHeapMemory = ((Long) ois.readObject()).longValue();
        fInMemoryLargeDataLimitBytes = ((Integer) ois.readObject()).intValue();
        fInMemoryTaskDispatchDataLimitBytes = ((Long) ois.readObject()).longValue();
        fLookupLocators = (LookupLocator[]) ois.readObject();
        fMaxNumWorkers = ((Integer) ois.readObject()).intValue();
        fMaxNumClients = ((Integer) ois.readObject()).intValue();
        fNumTaskDispatcherThreads = ((Integer) ois.readObject()).intValue();
        fInvocationRetryIntervalMillis = ((Long) ois.readObject()).longValue();
        fWorkerTimeoutIntervalMillis = ((Long) ois.readObject()).longValue();
        fWorkerRenewalIntervalMillis = ((Long) ois.readObject()).longValue();
        // The state is restored from the stream here, whereas initServiceInfo always sets it to 0.
        fJobManagerState = ((Integer) ois.readObject()).intValue();
        fMaxConcurrentResultSubmissions = ((Integer) ois.readObject()).intValue();
        fDatabaseToUse = (String) ois.readObject();
        fDatabaseDirectory = (String) ois.readObject();
        fAllowClientPasswordCache = ((Boolean) ois.readObject()).booleanValue();
        fAdminUser = (String) ois.readObject();
        fAllowedUsers = (String) ois.readObject();
        fAllServerSocketsInCluster = ((Boolean) ois.readObject()).booleanValue();
        fDuplexPeerRmiEnabled = ((Boolean) ois.readObject()).booleanValue();
        fWorkerProxiesPoolConnections = ((Boolean) ois.readObject()).booleanValue();
        fSendActivityNotifications = ((Boolean) ois.readObject()).booleanValue();
        fScriptRoot = (String) ois.readObject();
        fWaitOnNumWorkers = ((Integer) ois.readObject());
        fAllowResizing = ((Boolean) ois.readObject()).booleanValue();
        fMaxCapacity = (String) ois.readObject();
        fPoolResizerClass = (String) ois.readObject();
        fResizePeriodSecs = ((Integer) ois.readObject()).intValue();
        fCloudCenterToken = (String) ois.readObject();
        fClusterID = (String) ois.readObject();
        fJobManagerProxyJoinTimeLimit = ((Long) ois.readObject()).longValue();
        fSPFLogFile = (String) ois.readObject();
        fSPFMaxLogFileSizeBytes = ((Long) ois.readObject()).longValue();
        fSPFMaxNumLogFiles = ((Integer) ois.readObject()).intValue();
        fSessionLifetimeMinutes = ((Long) ois.readObject()).longValue();
        fSPFBindTimeout = ((Long) ois.readObject()).longValue();
        fSPFPublishTimeout = ((Long) ois.readObject()).longValue();
        fDisableTLSClientVerification = ((Boolean) ois.readObject()).booleanValue();
        fIsLDAP = ((Boolean) ois.readObject()).booleanValue();
        fLDAPURL = (String) ois.readObject();
        fLDAPSecurityPrincipalFormat = (String) ois.readObject();
        fLDAPSynchronizationIntervalSecs = ((Integer) ois.readObject()).intValue();
        fLDAPUsernameToken = (String) ois.readObject();
        fLDAPUserFilter = (String) ois.readObject();
        fLDAPUserFilterSearchBase = (String) ois.readObject();
        // Unchecked cast: only the Map type is checked at runtime, not the types of its keys and
        // values.
        fLDAPEnvironment = (Map<String,String>) ois.readObject();
        fExportMetrics = ((Boolean) ois.readObject()).booleanValue();
        fMetricsPort = ((Integer) ois.readObject()).intValue();
        fUseSecureMetrics = ((Boolean) ois.readObject()).booleanValue();
        fMetricsCAFile = (String) ois.readObject();
        fMetricsCertFile = (String) ois.readObject();
        fMetricsKeyFile = (String) ois.readObject();
        fMetricsPollPeriodMillis = ((Long) ois.readObject()).longValue();
        fSchedulingAlgorithm = (String) ois.readObject();

        // The job history values come last in both recover and snapshot. A new field must take the
        // same position in both lists.
        fSaveJobHistory = ((Boolean) ois.readObject()).booleanValue();
        fJobHistoryDirectory = (String) ois.readObject();
        fJobHistoryFilePattern = (String) ois.readObject();
        fJobHistoryMaxFileSizeBytes = ((Integer) ois.readObject()).intValue();
        fJobHistoryMaxNumFiles = ((Integer) ois.readObject()).intValue();
    }
    
    /**
     * Writes the superclass data first, then each field as one object in a fixed order that
     * recover depends on. Primitives are boxed so that recover can cast each readObject result
     * back.
     */
    public synchronized void snapshot(final OutputStream os) throws Exception {
        super.snapshot(os);
        
        // A new ObjectOutputStream writes its own stream header after the superclass output. The
        // ObjectInputStream in recover expects that header at the same place.
        final ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(Long.valueOf(fMaxJobManagerHeapMemory));
        oos.writeObject(Integer.valueOf(fInMemoryLargeDataLimitBytes));
        oos.writeObject(Long.valueOf(fInMemoryTaskDispatchDataLimitBytes));
        oos.writeObject(fLookupLocators);
        oos.writeObject(Integer.valueOf(fMaxNumWorkers));
        oos.writeObject(Integer.valueOf(fMaxNumClients));
        oos.writeObject(Integer.valueOf(fNumTaskDispatcherThreads));
        oos.writeObject(Long.valueOf(fInvocationRetryIntervalMillis));
        oos.writeObject(Long.valueOf(fWorkerTimeoutIntervalMillis));
        oos.writeObject(Long.valueOf(fWorkerRenewalIntervalMillis));
        // Here the state comes before fMaxConcurrentResultSubmissions, unlike in initServiceInfo.
        // recover reads the two in this same order, and only the snapshot/recover order has to
        // match.
        oos.writeObject(Integer.valueOf(fJobManagerState));
        oos.writeObject(Integer.valueOf(fMaxConcurrentResultSubmissions));
        oos.writeObject(fDatabaseToUse);
        oos.writeObject(fDatabaseDirectory);
        oos.writeObject(Boolean.valueOf(fAllowClientPasswordCache));
        oos.writeObject(fAdminUser);
        oos.writeObject(fAllowedUsers);
        oos.writeObject(Boolean.valueOf(fAllServerSocketsInCluster));
        oos.writeObject(Boolean.valueOf(fDuplexPeerRmiEnabled));
        oos.writeObject(Boolean.valueOf(fWorkerProxiesPoolConnections));
        oos.writeObject(Boolean.valueOf(fSendActivityNotifications));
        oos.writeObject(fScriptRoot);
        oos.writeObject(Integer.valueOf(fWaitOnNumWorkers));
        oos.writeObject(Boolean.valueOf(fAllowResizing));
        oos.writeObject(fMaxCapacity);
        oos.writeObject(fPoolResizerClass);
        oos.writeObject(Integer.valueOf(fResizePeriodSecs));
        oos.writeObject(fCloudCenterToken);
        oos.writeObject(fClusterID);
        oos.writeObject(Long.valueOf(fJobManagerProxyJoinTimeLimit));
        oos.writeObject(fSPFLogFile);
        oos.writeObject(Long.valueOf(fSPFMaxLogFileSizeBytes));
        // Autoboxed to Integer, matching recover's cast; the job history values at the end are
        // boxed the same way.
        oos.writeObject(fSPFMaxNumLogFiles);
        oos.writeObject(Long.valueOf(fSessionLifetimeMinutes));
        oos.writeObject(Long.valueOf(fSPFBindTimeout));
        oos.writeObject(Long.valueOf(fSPFPublishTimeout));
        oos.writeObject(Boolean.valueOf(fDisableTLSClientVerification));
        oos.writeObject(Boolean.valueOf(fIsLDAP));
        oos.writeObject(fLDAPURL);
        oos.writeObject(fLDAPSecurityPrincipalFormat);
        oos.writeObject(Integer.valueOf(fLDAPSynchronizationIntervalSecs));
        oos.writeObject(fLDAPUsernameToken);
        oos.writeObject(fLDAPUserFilter);
        oos.writeObject(fLDAPUserFilterSearchBase);
        oos.writeObject(fLDAPEnvironment);
        oos.writeObject(Boolean.valueOf(fExportMetrics));
        oos.writeObject(Integer.valueOf(fMetricsPort));
        oos.writeObject(Boolean.valueOf(fUseSecureMetrics));
        oos.writeObject(fMetricsCAFile);
        oos.writeObject(fMetricsCertFile);
        oos.writeObject(fMetricsKeyFile);
        oos.writeObject(Long.valueOf(fMetricsPollPeriodMillis));
        oos.writeObject(fSchedulingAlgorithm);

        oos.writeObject(fSaveJobHistory);
        oos.writeObject(fJobHistoryDirectory);
        oos.writeObject(fJobHistoryFilePattern);
        oos.writeObject(fJobHistoryMaxFileSizeBytes);
        oos.writeObject(fJobHistoryMaxNumFiles);

        // Pushes the buffered object data to os without closing it, so the caller still owns and
        // closes the stream.
        oos.flush();
    }
    
    /**
     * Reads the entry as a memory string and turns it into a long through convertMemoryString. A
     * ConfigurationException from getEntry propagates to the catch in initServiceInfo.
     */
    private void setMaxJobManagerHeapMemory(final Configuration configuration, 
            final String configPrefix) throws ConfigurationException {
        fMaxJobManagerHeapMemory = JobManagerConfiguration.convertMemoryString(
                (String) configuration.getEntry(configPrefix, 
                "maxJobManagerHeapMemory", 
                String.class));
    }
    
    /**
     * Wraps a configuration failure in a ConfigurationFileServiceStarterException that carries a
     * fixed message and the original cause. The class is private, so only this class creates it.
     */
    private static class JobManagerConfigInvalidException
            extends ConfigurationFileServiceStarterException {
        private static final long serialVersionUID = 8032538033967086258L;

        private JobManagerConfigInvalidException(final Throwable e) {
            super(new ConfigurationException("Invalid job manager configuration. " + 
                    "Check the mjs_def file and the \ncommand line flags.", e));
        }
    }
    
    /**
     * Supplies this class's wrapper for a ConfigurationException to the superclass; it is the same
     * type that the catch in initServiceInfo throws.
     */
    protected ServiceStarterException getConfigurationException(final ConfigurationException e) {
        return new JobManagerConfigInvalidException(e);
    }
        
}
