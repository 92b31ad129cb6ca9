package com.mathworks.toolbox.distcomp.util;

/**
 * Holds the names of Java system properties as constants. A plain String entry is a single key.
 * Each SystemPropertyConfigPair couples a com.mathworks.toolbox.distcomp key with a
 * com.sun.jini.start key. Changing a string changes which property is looked up, so a value set
 * under the old name is no longer found.
 */
public class SystemPropertyNames {
    
    /**
     * System property for the host name.
     */
    public static final String HOST_NAME = 
        "com.mathworks.toolbox.distcomp.hostname";
    
    /**
     * System property for the base port.
     */
    public static final String BASE_PORT =
        "com.mathworks.toolbox.distcomp.base_port";
    
    // // // // // // // // // // // // // // // // // // // // // // //
    
    //
    // Service Starter Specific Config-Level Properties
    //
    
    /**
     * System property for the service name.
     */
    public static final SystemPropertyConfigPair SERVICE_NAME = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.servicename", 
                "com.sun.jini.start.serviceName");
    
    /**
     * Name of JobManager.
     */
    public static final SystemPropertyConfigPair JOBMANAGER_NAME =
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.jobmanagername", 
                "com.sun.jini.start.jobmanagerName");
    
    /**
     * System property for whether to clean the checkpoint info or not
     */
    public static final SystemPropertyConfigPair CLEAN_CHECKPOINT_INFO = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.clean_checkpoint_info", 
                "com.sun.jini.start.cleanCheckpointInfo");

    /**
     * Whether to preserve the job database
     */
    public static final SystemPropertyConfigPair PRESERVE_JOB_DATABASE = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.preserve_job_database", 
                "com.sun.jini.start.preserveJobs");

    /**
     * Override directory for database.
     */
    public static final SystemPropertyConfigPair DATABASE_DIRECTORY = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.database_directory_override", 
                "com.sun.jini.start.databaseDirectoryOverride");

    /**
     * Number of workers to wait on
     */
    public static final SystemPropertyConfigPair WAIT_ON_NUM_WORKERS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.wait_on_num_workers", 
                "com.sun.jini.start.waitOnNumWorkers");

    /**
     * System property for allowing the pool to be resized
     */
    public static final SystemPropertyConfigPair ALLOW_RESIZING = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.allowResizing", 
                "com.sun.jini.start.allowResizing");
    
    /**
     * System property for the class used for resizing the pool
     */
    public static final SystemPropertyConfigPair POOL_RESIZER_CLASS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.pool_resizer_class", 
                "com.sun.jini.start.poolResizerClass");
    
    /**
     * System property for the maximum capacity.
     */
    public static final SystemPropertyConfigPair MAX_CAPACITY = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.max_capacity", 
                "com.sun.jini.start.maxCapacity");

    /**
     * System property for the resize period in seconds.
     */
    public static final SystemPropertyConfigPair RESIZE_PERIOD_SECS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.resize_period_secs", 
                "com.sun.jini.start.resizePeriodSecs");
    
    /**
     * System property for disabling client certificate verification for TLS
     * connections.
     */
    public static final SystemPropertyConfigPair DISABLE_TLS_CLIENT_VERIFICATION = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.disable_tls_client_verification", 
                "com.sun.jini.start.disableTLSClientVerification");
    
    /**
     * System property for whether to use LDAP server authentication.
     */
    public static final SystemPropertyConfigPair USE_LDAP_SERVER_AUTHENTICATION = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.useLDAPServerAuthentication", 
                "com.sun.jini.start.useLDAPServerAuthentication");
    
    /**
     * System property for the LDAP server
     */
    public static final SystemPropertyConfigPair LDAP_URL = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.ldapURL", 
                "com.sun.jini.start.ldapURL");
    
    /**
     * System property for the LDAP security principal format string
     */
    public static final SystemPropertyConfigPair LDAP_SECURITY_PRINCIPAL_FORMAT = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.ldapSecurityPrincipalFormat", 
                "com.sun.jini.start.ldapSecurityPrincipalFormat");

    /**
     * System property for the LDAP synchronization interval.
     */
    public static final SystemPropertyConfigPair LDAP_SYNCHRONIZATION_INTERVAL_SECS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.ldapSynchronizationIntervalSecs", 
                "com.sun.jini.start.ldapSynchronizationIntervalSecs");

    /**
     * System property for whether to export metrics.
     */
    public static final SystemPropertyConfigPair EXPORT_METRICS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.exportMetrics", 
                "com.sun.jini.start.exportMetrics");

    /**
     * System property for the metrics port.
     */
    public static final SystemPropertyConfigPair METRICS_PORT = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.metricsPort", 
                "com.sun.jini.start.metricsPort");

    /**
     * System property for whether the metrics server should use secure communications.
     */
    public static final SystemPropertyConfigPair USE_SECURE_METRICS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.useSecureMetrics", 
                "com.sun.jini.start.useSecureMetrics");

    /**
     * System property for the location of the CA certificate for the metrics server.
     */
    public static final SystemPropertyConfigPair METRICS_CA_FILE = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.metricsCAFile", 
                "com.sun.jini.start.metricsCAFile");

    /**
     * System property for the location of the certificate for the metrics server.
     */
    public static final SystemPropertyConfigPair METRICS_CERT_FILE = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.metricsCertFile", 
                "com.sun.jini.start.metricsCertFile");

    /**
     * System property for the location of the private key for the metrics server.
     */
    public static final SystemPropertyConfigPair METRICS_KEY_FILE = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.metricsKeyFile", 
                "com.sun.jini.start.metricsKeyFile");

    /**
     * System property for the scheduling algorithm
     */
    public static final SystemPropertyConfigPair SCHEDULING_ALGORITHM = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.schedulingAlgorithm", 
                "com.sun.jini.start.schedulingAlgorithm");

    /**
     * System property for saving job history.
     */
    public static final SystemPropertyConfigPair SAVE_JOB_HISTORY = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.saveJobHistory", 
                "com.sun.jini.start.saveJobHistory");

    /**
     * System property for the cloud center token
     */
    public static final SystemPropertyConfigPair CLOUD_CENTER_TOKEN = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.cloud_center_token", 
                "com.sun.jini.start.cloudCenterToken");

    /**
     * System property for the cluster ID
     */
    public static final SystemPropertyConfigPair CLUSTER_ID = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.mjs.cluster_id", 
                "com.sun.jini.start.clusterID");

    /**
     * System property for the number of commands.
     */
    public static final SystemPropertyConfigPair NUM_COMMANDS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.num_commands", 
                "com.sun.jini.start.numCommands");
    
    // // // // // // // // // // // // // // // // // // // // 
    
    //
    // JINI Configuration Level Properties
    //
    
    /** Default JobManager name */
    public static final String DEFAULT_JOBMANAGER_NAME = 
        "com.mathworks.toolbox.distcomp.default_jobmanager_name";
    
    /** Default worker name */
    public static final String DEFAULT_WORKER_NAME =
        "com.mathworks.toolbox.distcomp.default_worker_name";
    
    /** Tells the service to do a delayed registration */
    public static final SystemPropertyConfigPair DELAY_REGISTRATION = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.delay_registration", 
                "com.sun.jini.start.delayRegistration");
    
    /** Enables MVM output */
    public static final SystemPropertyConfigPair ENABLE_MVM_OUTPUT = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.enable_mvm_output", 
                "com.sun.jini.start.enableMvmOutput");

    /** Stop when idle */
    public static final SystemPropertyConfigPair STOP_ON_IDLE = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.stop_on_idle", 
                "com.sun.jini.start.stopOnIdle");
    
    /** Stop all */
    public static final SystemPropertyConfigPair STOP_ALL = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.stop_all", 
                "com.sun.jini.start.stopAll");

    /** Configuration base */
    public static final String CONFIG_BASE = 
        "com.mathworks.toolbox.distcomp.configbase";

    /**
     * System property for the lookup hosts.
     */
    public static final SystemPropertyConfigPair LOOKUP_HOSTS = 
        new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.lookup_hosts", 
                "com.sun.jini.start.lookupHosts");

    /** This is the directory where the logs are kept */
    public static final String LOG_DIR = 
        "com.mathworks.toolbox.distcomp.logdir";
    
    /**
     * This is the directory in which checkpoint information is placed.
     */
    public static final String CHECKPOINT_DIR = 
        "com.mathworks.toolbox.distcomp.checkpointdir";
    
    //The security level.
    public static final String SECURITY_LEVEL = 
        "com.mathworks.toolbox.distcomp.securityLevel";
    
    // // // // // // // // // // // // // // // // // // // // 
    
    //
    // Security and RMI Properties
    //
    
    public static final String SERIALIZED_PUBLIC_KEY = 
        "com.mathworks.toolbox.distcomp.mjs.jobmanager.serializedPublicKey";
    
    // Whether RMI connections use secure communication.
    public static final String RMI_USE_SECURE_COMMUNICATION = 
        "com.mathworks.toolbox.distcomp.rmi.useSecureCommunication";

    /**
     * This is a plain key with no com.sun.jini.start counterpart, like the others in this section.
     * It shares the rmi prefix with RMI_USE_SECURE_COMMUNICATION above.
     */
    public static final String RMI_SECURE_DATA_TRANSFER = 
        "com.mathworks.toolbox.distcomp.rmi.secureDataTransfer";
    
    //The keystore path.
    public static final String MJS_SECURITY_KEYSTORE_PATH = 
        "com.mathworks.toolbox.distcomp.mjs.security.keystorePath";
    
    //The default keystore path.
    public static final String MJS_SECURITY_DEFAULT_KEYSTORE_PATH = 
        "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath";

    // The RMI keystore of 043's secure communication utility: its path, default path and password.
    public static final String RMI_KEYSTORE_PATH = "com.mathworks.toolbox.distcomp.rmi.keystorePath";

    public static final String RMI_DEFAULT_KEYSTORE_PATH = "com.mathworks.toolbox.distcomp.rmi.defaultKeystorePath";

    public static final String RMI_KEYSTORE_PASSWORD = "com.mathworks.toolbox.distcomp.rmi.keystorePassword";
    
    /**
     * Unlike its neighbours, this key has neither an rmi nor an mjs segment. It sits directly
     * under com.mathworks.toolbox.distcomp.
     */
    public static final String REQUIRE_SCRIPT_VERIFICATION = 
        "com.mathworks.toolbox.distcomp.requireScriptVerification";
    
    public static final String RMI_USE_SERVER_SPECIFIED_HOSTNAME = 
        "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname";

    public static final String RMI_ALWAYS_TRUST_SERVER = 
        "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer";

    public static final String RMI_REQUIRE_CLIENT_CERTIFICATE = 
        "com.mathworks.toolbox.distcomp.rmi.requireClientCertificate";
    
    /**
     * This is the only key here outside the com.mathworks namespace. It is the JDK's own RMI TCP
     * read timeout property, and the RMI transport reads it as a number of milliseconds. The
     * string must stay exactly as the JDK spells it.
     */
    public static final String RMI_READ_TIMEOUT = 
        "sun.rmi.transport.tcp.readTimeout";

    // // // // // // // // // // // // // // // // // // // // 
    
    //
    // Peer Session Properties
    //
    
    // The period of the keepAlive heartbeat
    public static final String PEERSESSION_KEEP_ALIVE_PERIOD = 
        "com.mathworks.toolbox.distcomp.pmode.keepAlivePeriod";
    
    // The TimeUnit for the keepAlivePeriod
    public static final String PEERSESSION_KEEP_ALIVE_TIME_UNIT = 
        "com.mathworks.toolbox.distcomp.pmode.keepAliveTimeUnit";

    // // // // // // // // // // // // // // // // // // // // 
    
    public static final String MATLABROOT = 
        "com.mathworks.toolbox.distcomp.matlabroot";
    
    /**
    * Custom MDCE definition file.
    **/
    public static final String MDCE_DEFFILE = 
        "com.mathworks.toolbox.distcomp.mdceDefFile";
    
    //The toolbox root.
    public static final String TOOLBOXROOT = 
        "com.mathworks.toolbox.distcomp.toolboxroot";
    
    /**
     * The constant name and the key differ: the key is useReliableConnections. Search for that
     * spelling when tracing where the setting is read.
     */
    public static final String USE_RECONNECTABILITY = 
        "com.mathworks.toolbox.distcomp.useReliableConnections";
    
    /**
     * This key and the three below carry their unit in the name, so their values are milliseconds.
     * RESIZE_PERIOD_SECS and LDAP_SYNCHRONIZATION_INTERVAL_SECS use seconds instead.
     */
    public static final String RECONNECTABILITY_HEARTBEAT_INTERVAL_MILLIS = 
        "com.mathworks.toolbox.distcomp.reconnectabilityHeartbeatIntervalMillis";
    
    public static final String RECONNECTABILITY_CHECK_INTERVAL_MILLIS = 
        "com.mathworks.toolbox.distcomp.reconnectabilityCheckIntervalMillis";
    
    public static final String RECONNECTABILITY_TIME_LIMIT_INTERVAL_MILLIS = 
        "com.mathworks.toolbox.distcomp.reconnectabilityTimeLimitIntervalMillis";
    
    public static final String RECONNECTABILITY_RESEND_CHECK_INTERVAL_MILLIS = 
        "com.mathworks.toolbox.distcomp.reconnectabilityResendCheckIntervalMillis";

}
