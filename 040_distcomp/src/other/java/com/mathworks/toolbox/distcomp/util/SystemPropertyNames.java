package com.mathworks.toolbox.distcomp.util;

/**
 * Class which defines the static strings corresponding to system properties.
 * <p>
 * Note that MDCE-specific system properties should start with "com.mathworks.toolbox.distcomp".
 * <p>
 * For system property names that are used in the mjs configuration file, these
 * will have a corresponding configuration value name. Declare them initially as
 * {@link SystemPropertyConfigPair}.
 * <p>
 * If the system/config property does not make sense in the configuration, simply
 * declare it as a single string, its corresponding system property value will be
 * used.
 * 
 * 
 */
public class SystemPropertyNames {
    
    ///////////////////////////////////////////////////////////
    // Properties that contain only a system property
    
    /**
     * The hostname of the host on which this service resides/started upon.
     */
    public static final String HOST_NAME =
                "com.mathworks.toolbox.distcomp.hostname";
    
    /**
     * The base TCP port used by the services.
     */
    public static final String BASE_PORT =
                "com.mathworks.toolbox.distcomp.base_port";
    
    //////////////////////////////////////////////////////////
    // Properties that contain both a system property and its equivalent config name
    
    /**
     * The name of the service.
     */
    public static final SystemPropertyConfigPair SERVICE_NAME =
                                        new SystemPropertyConfigPair(
                                                     "com.mathworks.toolbox.distcomp.servicename",
                                                     "com.sun.jini.start.serviceName");

    /**
     * The name of the jobmanager.
     */
    public static final SystemPropertyConfigPair JOBMANAGER_NAME =
                                        new SystemPropertyConfigPair(
                                                "com.mathworks.toolbox.distcomp.jobmanagername",
                                                "com.sun.jini.start.jobmanagerName");

    /**
     * A system property that defines whether or not the JobManager's
     * checkpoint information should be cleaned when reading it back in.
     */
    public static final SystemPropertyConfigPair CLEAN_CHECKPOINT_INFO =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.clean_checkpoint_info",
                                              "com.sun.jini.start.cleanCheckpointInfo");
    
    /**
     * Whether or not the job database is to be preserved throughout an MDCE shutdown.
     */
    public static final SystemPropertyConfigPair PRESERVE_JOB_DATABASE =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.preserve_job_database",
                                              "com.sun.jini.start.preserveJobs");
    
    /**
     * Whether or not MS-MPI is to be used.
     */
    public static final SystemPropertyConfigPair USE_MSMPI =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.use_MSMPI",
                                              "com.sun.jini.start.useMSMPI");
    
    /**
     * The system property defining a directory that overrides where the
     * database directory is located.
     */
    public static final SystemPropertyConfigPair DATABASE_DIRECTORY =
                                        new SystemPropertyConfigPair(
                                            "com.mathworks.toolbox.distcomp.database_directory_override",
                                            "com.sun.jini.start.databaseDirectoryOverride");

    /**
     * If used, this system property specifies the number of workers to wait on.
     */
    public static final SystemPropertyConfigPair WAIT_ON_NUM_WORKERS =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.wait_on_num_workers",
                                              "com.sun.jini.start.waitOnNumWorkers");
    
    ///////////////////////////////////
    // Resizing-related paramters
    
    /**
     * Whether or not this job manager will allow resizing at all.
     */
    public static final SystemPropertyConfigPair ALLOW_RESIZING =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.allowResizing",
                                              "com.sun.jini.start.allowResizing");
    
    /**
     * The classname that dictates which automatic resizing policy to
     * pursue.
     */
    public static final SystemPropertyConfigPair POOL_RESIZER_CLASS =
        new SystemPropertyConfigPair(
                              "com.mathworks.toolbox.distcomp.mjs.pool_resizer_class",
                              "com.sun.jini.start.poolResizerClass");
    
    /**
     * The maximum capacity to which the pool may be resized.
     */
    public static final SystemPropertyConfigPair MAX_CAPACITY =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.mjs.max_capacity",
                                              "com.sun.jini.start.maxCapacity");
    
    /**
     * The number of seconds between pool size evaluations when the pool is
     * being resized.
     */
    public static final SystemPropertyConfigPair RESIZE_PERIOD_SECS =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.mjs.resize_period_secs",
                                              "com.sun.jini.start.resizePeriodSecs");
    
    /**
     * Property which defines whether or not TLS client verification should be disabled.
     */
    public static final SystemPropertyConfigPair DISABLE_TLS_CLIENT_VERIFICATION =
                                        new SystemPropertyConfigPair(
                                              "com.mathworks.toolbox.distcomp.mjs.disable_tls_client_verification",
                                              "com.sun.jini.start.disableTLSClientVerification");
    
    /**
     * A property dictating whether or not the MJS will authenticate users against an LDAP server.
     */
    public static final SystemPropertyConfigPair USE_LDAP_SERVER_AUTHENTICATION =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.useLDAPServerAuthentication",
                "com.sun.jini.start.useLDAPServerAuthentication");
    
    /**
     * String representing the URL of the LDAP server to authenticate against.
     */
    public static final SystemPropertyConfigPair LDAP_URL =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.ldapURL",
                "com.sun.jini.start.ldapURL");
    
    /**
     * Key for a {@code String} value that will be "injected" into the username
     * to generate the subject to authenticate.
     */
    public static final SystemPropertyConfigPair LDAP_SECURITY_PRINCIPAL_FORMAT =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.ldapSecurityPrincipalFormat",
                "com.sun.jini.start.ldapSecurityPrincipalFormat");
    
    /**
     * Key for an {@code int} value representing the number of seconds
     * between successive LDAP synchronization attempts.
     */
    public static final SystemPropertyConfigPair LDAP_SYNCHRONIZATION_INTERVAL_SECS =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.ldapSynchronizationIntervalSecs",
                "com.sun.jini.start.ldapSynchronizationIntervalSecs");
    
    /**
     * A property dictating which job scheduling algorithm to use for arbitrating
     * access to the cluster.
     */
    public static final SystemPropertyConfigPair SCHEDULING_ALGORITHM =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.schedulingAlgorithm",
                "com.sun.jini.start.schedulingAlgorithm");
    
    /**
     * A property specifying whether or not to save the job history.
     */
    public static final SystemPropertyConfigPair SAVE_JOB_HISTORY =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.saveJobHistory",
                "com.sun.jini.start.saveJobHistory");
    
    
    /**
     * A property specifying the cloud center token of a service running in the cloud.
     */
    public static final SystemPropertyConfigPair CLOUD_CENTER_TOKEN =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.cloud_center_token",
                "com.sun.jini.start.cloudCenterToken");
    
    /**
     * A property specifying the cluster ID.
     */
    public static final SystemPropertyConfigPair CLUSTER_ID =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.mjs.cluster_id",
                "com.sun.jini.start.clusterID");
    
    /**
     * A property specifying the number of commands.
     */
    public static final SystemPropertyConfigPair NUM_COMMANDS =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.num_commands",
                "com.sun.jini.start.numCommands");
    
    ///////////////////////////////////////////////////////////
    // Worker-based properties
    
    /**
     * The default JobManager service name.
     */
    public static final String DEFAULT_JOBMANAGER_NAME = 
        "com.mathworks.toolbox.distcomp.default_jobmanager_name";
    
    /**
     * The default Worker service name.
     */
    public static final String DEFAULT_WORKER_NAME =
        "com.mathworks.toolbox.distcomp.default_worker_name";
    
    /**
     * Defines whether or not the registration of a service is delayed at start up.
     */
    public static final SystemPropertyConfigPair DELAY_REGISTRATION =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.delay_registration",
                "com.sun.jini.start.delayRegistration");
    
    /**
     * A property used to specify whether a worker stops when it is idle.
     */
    public static final SystemPropertyConfigPair STOP_ON_IDLE =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.stop_on_idle",
                "com.sun.jini.start.stopOnIdle");
    
    /**
     * A property used to specify whether all services are stopped.
     */
    public static final SystemPropertyConfigPair STOP_ALL =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.stop_all",
                "com.sun.jini.start.stopAll");

    /**
     * The base location of the configuration.
     */
    public static final String CONFIG_BASE =
        "com.mathworks.toolbox.distcomp.configbase";
    
    /**
     * A property specifying the hosts of the lookup services.
     */
    public static final SystemPropertyConfigPair LOOKUP_HOSTS =
        new SystemPropertyConfigPair(
                "com.mathworks.toolbox.distcomp.lookup_hosts",
                "com.sun.jini.start.lookupHosts");
    
    /**
     * The directory to which log files are outputted.
     */
    public static final String LOG_DIR =
        "com.mathworks.toolbox.distcomp.logdir";

    /**
     * The directory to which checkpoint files are written out.
     */
    public static final String CHECKPOINT_DIR =
        "com.mathworks.toolbox.distcomp.checkpointdir";
    
    /**
     * A property configuring the security level used throughout the
     * distributed system.
     */
    public static final String SECURITY_LEVEL =
                          "com.mathworks.toolbox.distcomp.securityLevel";
    
    /**
     * A property used to configure a jobmanager's public key.
     */
    public static final String SERIALIZED_PUBLIC_KEY =
        "com.mathworks.toolbox.distcomp.mjs.jobmanager.serializedPublicKey";
    
    /**
     * A property used to configure whether the RMI communications used by
     * the distributed infrastructure are secure.
     */
    public static final String RMI_USE_SECURE_COMMUNICATION =
        "com.mathworks.toolbox.distcomp.rmi.useSecureCommunication";
    
    /**
     * A property used to configure the data transfer mechanism used by
     * the distributed infrastructure.
     */
    public static final String RMI_SECURE_DATA_TRANSFER =
        "com.mathworks.toolbox.distcomp.rmi.secureDataTransfer";

    /**
     * String property containing the path of the MJS keystore.
     */
    public static final String MJS_SECURITY_KEYSTORE_PATH =
        "com.mathworks.toolbox.distcomp.mjs.security.keystorePath";
    
    /**
     * String property containing default location of keystore, independent of
     * security level.
     */
    public static final String MJS_SECURITY_DEFAULT_KEYSTORE_PATH =
        "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath";

    /**
     * Boolean property that configures whether or not scripts
     * submitted to the system are to be verified.
     */
    public static final String REQUIRE_SCRIPT_VERIFICATION =
        "com.mathworks.toolbox.distcomp.requireScriptVerification";
    
    /**
     * Boolean property that dictates whether or not an RMI client uses the
     * server-specified hostname.
     */
    public static final String RMI_USE_SERVER_SPECIFIED_HOSTNAME =
            "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname";
    
    /**
     * A boolean system property that dictates whether an RMI client should
     * always trust the server it is connecting to. This value should only be
     * set to true if the client has explicit knowledge that a server is to be
     * trusted.
     */
    public static final String RMI_ALWAYS_TRUST_SERVER =
        "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer";
    
    /**
     * This boolean system property dictates whether or not an RMI client
     * needs to supply a certificate to the server for validation or not.
     */
    public static final String RMI_REQUIRE_CLIENT_CERTIFICATE =
        "com.mathworks.toolbox.distcomp.rmi.requireClientCertificate";
    
    /**
     * The read timeout of Java's RMI TCP transport.
     * <p>
     * Note: this is not part of MDCE, but an internal system property used in
     * Java's RMI socket implementation.
     */
    public static final String RMI_READ_TIMEOUT =
        "sun.rmi.transport.tcp.readTimeout";

    /**
     * The system property for determining the keep alive period for a peerSession
     * of the interactive local pool
     */
    public static final String PEERSESSION_KEEP_ALIVE_PERIOD =
        "com.mathworks.toolbox.distcomp.pmode.keepAlivePeriod";

    /**
     * The system property for determining the keep alive period time unit for a
     * peerSession of the interactive local pool
     */
    public static final String PEERSESSION_KEEP_ALIVE_TIME_UNIT =
        "com.mathworks.toolbox.distcomp.pmode.keepAliveTimeUnit";

    /**
     * This system property defines the path to the root of the MATLAB
     * installation.
     */
    public static final String MATLABROOT =
        "com.mathworks.toolbox.distcomp.matlabroot";
    
    /**
     * This system property defines the path to the MDCE definition file.
     */
    public static final String MDCE_DEFFILE =
            "com.mathworks.toolbox.distcomp.mdceDefFile";
    
    /**
     * This system property defines the path to the toolbox root.
     */
    public static final String TOOLBOXROOT =
        "com.mathworks.toolbox.distcomp.toolboxroot";

    /**
     * A property used to control whether or not communications within MDCE
     * are performed using reliable connections with reconnectability capabilities.
     */
    public static final String USE_RECONNECTABILITY =
        "com.mathworks.toolbox.distcomp.useReliableConnections";
    
    /**
     * Property that describes the interval (in milliseconds) between heartbeat messages.
     */
    public static final String RECONNECTABILITY_HEARTBEAT_INTERVAL_MILLIS =
            "com.mathworks.toolbox.distcomp.reconnectabilityHeartbeatIntervalMillis";
    
    /**
     * Property that describes the interval (in milliseconds) between checks of
     * whether the remote server is still alive.
     */
    public static final String RECONNECTABILITY_CHECK_INTERVAL_MILLIS =
            "com.mathworks.toolbox.distcomp.reconnectabilityCheckIntervalMillis";
    
    /**
     * Property that describes the time limit (in milliseconds) for reconnecting.
     */
    public static final String RECONNECTABILITY_TIME_LIMIT_INTERVAL_MILLIS =
            "com.mathworks.toolbox.distcomp.reconnectabilityTimeLimitIntervalMillis";
    
    /** 
     * Property that describes the interval (in milliseconds) between checks of
     * whether messages are still resending.
     */
    public static final String RECONNECTABILITY_RESEND_CHECK_INTERVAL_MILLIS =
            "com.mathworks.toolbox.distcomp.reconnectabilityResendCheckIntervalMillis";
}
