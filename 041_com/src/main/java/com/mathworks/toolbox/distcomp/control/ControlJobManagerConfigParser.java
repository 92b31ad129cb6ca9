/*
 * Builds a job manager start or stop process from a parsed configuration file.
 * createControlProcess reads the remote host and remote command port from the same configuration
 * and turns that port into a base port. It then constructs a ControlJobmanager and copies each job
 * manager setting into it through the matching setter. Entries that are absent fall back to the
 * defaults written beside each read, which is mostly an empty string. The fConfig field,
 * isStarting, the service name and the service config file all come from the superclass, whose
 * constructor has already run.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * This class derives the configuration for a Job Manager based on the specified configuration file.
 */
class ControlJobManagerConfigParser extends ControlStartStopConfigParser {

    /**
     * Keys looked up in the configuration file. Each is read once in createControlProcess and
     * handed to the matching ControlJobmanager setter, so adding a setting needs a key here, a
     * read below, and a setter plus an override field in ControlJobmanager.
     */
    private static final String PRESERVE_JOBS                = "preserveJobs";
    private static final String DATABASE_DIRECTORY           = "databaseDirectoryOverride";
    private static final String WAIT_ON_NUM_WORKERS          = "waitOnNumWorkers";
    private static final String ALLOW_RESIZING               = "allowResizing";
    private static final String POOL_RESIZER_CLASS           = "poolResizerClass";
    private static final String MAX_CAPACITY                 = "maxCapacity";
    private static final String RESIZE_PERIOD_SECS           = "resizePeriodSecs";
    private static final String CLOUD_CENTER_TOKEN           = "cloudCenterToken";
    private static final String CLUSTER_ID                   = "clusterID";
    private static final String DISABLE_TLS_CLIENT_VERIFICATION = "disableTLSClientVerification";
    private static final String USE_LDAP_SERVER_AUTHENTICATION = "useLDAPServerAuthentication";
    private static final String LDAP_URL                     = "ldapURL";
    private static final String LDAP_SECURITY_PRINCIPAL_FORMAT = "ldapSecurityPrincipalFormat";
    private static final String LDAP_SYNCHRONIZATION_INTERVAL_SECS = "ldapSynchronizationIntervalSecs";
    private static final String EXPORT_METRICS = "exportMetrics";
    private static final String METRICS_PORT = "metricsPort";
    private static final String USE_SECURE_METRICS = "useSecureMetrics";
    private static final String METRICS_CA_FILE = "metricsCAFile";
    private static final String METRICS_CERT_FILE = "metricsCertFile";
    private static final String METRICS_KEY_FILE = "metricsKeyFile";
    private static final String SCHEDULING_ALGORITHM = "schedulingAlgorithm";
    private static final String SAVE_JOB_HISTORY = "saveJobHistory";

    ControlJobManagerConfigParser(final ConfigFileWrapper config) throws ControlMessageException, ConfigurationException {
        super(config);
    }

    @Override
    protected ControlStartStopProcess createControlProcess() throws ConfigurationException {
        // Host and port come from the same configuration as the job manager settings, not from a
        // separate command line.
        final String host = CommandConfigParser.getRemoteHostname(fConfig);
        // The job manager is built with a base port derived from the remote command port rather
        // than with that port itself. The same base port later forms the host:port string used to
        // register the admin user.
        int basePort = PortConfig.getBasePortFromRemoteCommandPort(CommandConfigParser.getRemotePort(fConfig));

        ControlJobmanager jobManager = new ControlJobmanager(isStarting(),
                                                             getServiceConfigFile(),
                                                             getServiceName(),
                                                             new Host(host),
                                                             basePort);
        if (isStarting()) {
            // Lookup hosts are only set when starting the Job Manager.
            jobManager.setLookupHosts(fConfig.getStringEntry("lookupHosts"));
        }
        // Typed reads: preserveJobs defaults to false and waitOnNumWorkers to 0. The setters store
        // them as strings, so an absent preserveJobs entry becomes "false".
        jobManager.setPreserveJobs(fConfig.getBooleanEntry(PRESERVE_JOBS, false));
        jobManager.setDatabaseDirectory(fConfig.getStringEntry(DATABASE_DIRECTORY));
        jobManager.setWaitOnNumWorkers(fConfig.getIntEntry(WAIT_ON_NUM_WORKERS, 0));
        jobManager.setAllowResizing(fConfig.getStringEntry(ALLOW_RESIZING, ""));
        // When no resizer class is configured, the trivial resizer class named here is used.
        jobManager.setPoolResizerClass(fConfig.getStringEntry(POOL_RESIZER_CLASS, "com.mathworks.toolbox.distcomp.mjs.jobmanager.TrivialPoolResizer"));
        jobManager.setMaxCapacity(fConfig.getStringEntry(MAX_CAPACITY, ""));
        // A missing resizePeriodSecs yields 60, which the setter stores as the string "60". The
        // remaining string entries default to an empty string and are passed on unchanged.
        jobManager.setResizePeriodSecs(fConfig.getIntEntry(RESIZE_PERIOD_SECS, 60));
        jobManager.setCloudCenterToken(fConfig.getStringEntry(CLOUD_CENTER_TOKEN, ""));
        jobManager.setClusterID(fConfig.getStringEntry(CLUSTER_ID, ""));
        jobManager.setDisableTLSClientVerification(fConfig.getBooleanEntry(DISABLE_TLS_CLIENT_VERIFICATION, false));
        jobManager.setUseLDAPServerAuthentication(fConfig.getStringEntry(USE_LDAP_SERVER_AUTHENTICATION, ""));
        jobManager.setLDAPURL(fConfig.getStringEntry(LDAP_URL, ""));
        jobManager.setLDAPSecurityPrincipalFormat(fConfig.getStringEntry(LDAP_SECURITY_PRINCIPAL_FORMAT, ""));
        jobManager.setLDAPSynchronizationIntervalSecs(fConfig.getStringEntry(LDAP_SYNCHRONIZATION_INTERVAL_SECS, ""));
        jobManager.setExportMetrics(fConfig.getStringEntry(EXPORT_METRICS, ""));
        jobManager.setMetricsPort(fConfig.getStringEntry(METRICS_PORT, ""));
        jobManager.setUseSecureMetrics(fConfig.getStringEntry(USE_SECURE_METRICS, ""));
        jobManager.setMetricsCAFile(fConfig.getStringEntry(METRICS_CA_FILE, ""));
        jobManager.setMetricsCertFile(fConfig.getStringEntry(METRICS_CERT_FILE, ""));
        jobManager.setMetricsKeyFile(fConfig.getStringEntry(METRICS_KEY_FILE, ""));
        jobManager.setSchedulingAlgorithm(fConfig.getStringEntry(SCHEDULING_ALGORITHM, ""));
        jobManager.setSaveJobHistory(fConfig.getStringEntry(SAVE_JOB_HISTORY, ""));
        return jobManager;
    }
}
