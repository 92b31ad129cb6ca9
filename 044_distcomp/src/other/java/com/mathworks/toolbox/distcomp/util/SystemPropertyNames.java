package com.mathworks.toolbox.distcomp.util;

/**
 * Defines the names of standard Java system properties used by Parallel Computing Toolbox.
 */
public class SystemPropertyNames {
    /**
     * System property name for the host name that clients expect to find the Job Manager running on.
     */
    public static final String HOST_NAME = "com.mathworks.toolbox.distcomp.hostname";

    /**
     * System property name for the base port used by the Job Manager.
     */
    public static final String BASE_PORT = "com.mathworks.toolbox.distcomp.base_port";

    /**
     * System property name for the service name that the Job Manager is looking for.
     */
    public static final String SERVICE_NAME = "com.mathworks.toolbox.distcomp.servicename";

    /**
     * System property name for the job manager being looked for, as specified by plug-in.
     */
    public static final String JOBMANAGER_NAME = "com.mathworks.toolbox.distcomp.jobmanagername";

    /**
     * System property name. If set to 'true', then the Job Manager will clean its checkpoint
     * information when starting up.
     */
    public static final String CLEAN_CHECKPOINT_INFO = "com.mathworks.toolbox.distcomp.clean_checkpoint_info";

    /**
     * System property name. Specifies the Job Manager (per plug-in) to use by default, if none
     * is otherwise specified.
     */
    public static final String DEFAULT_JOBMANAGER_NAME = "com.mathworks.toolbox.distcomp.default_jobmanager_name";

    /**
     * System property name. Specifies the worker name (per plug-in) to use by default, if none
     * is otherwise specified.
     */
    public static final String DEFAULT_WORKER_NAME = "com.mathworks.toolbox.distcomp.default_worker_name";

    /**
     * System property name for the config base directory passed with mdce.
     */
    public static final String CONFIG_BASE = "com.mathworks.toolbox.distcomp.configbase";

    /**
     * System property name. If this system property is set to "None" then hostname lookups
     * will not be performed.
     */
    public static final String LOOKUP_HOSTS = "com.mathworks.toolbox.distcomp.lookup_hosts";

    /**
     * System property name for the location of the job and worker logs.
     */
    public static final String LOG_DIR = "com.mathworks.toolbox.distcomp.logdir";

    /**
     * System property name for the location of the checkpoint files.
     */
    public static final String CHECKPOINT_DIR = "com.mathworks.toolbox.distcomp.checkpointdir";

    /**
     * System property name for the current security level.
     * Applicable for Job Manager and workers, but not for clients.
     */
    public static final String SECURITY_LEVEL = "com.mathworks.toolbox.distcomp.securityLevel";

    /**
     * System property name for the Job Manager's serialized public key.
     * Applicable for Job Manager and clients, but not for workers.
     */
    public static final String SERIALIZED_PUBLIC_KEY = "com.mathworks.toolbox.distcomp.jobmanager.serializedPublicKey";

    /**
     * System property name for used to set whether to use secure socket communication
     * for RMI communication.
     */
    public static final String RMI_USE_SECURE_COMMUNICATION = "com.mathworks.toolbox.distcomp.rmi.useSecureCommunication";

    /**
     * System property name for used to set whether to use secure data transfer communication
     * for RMI data transfer. Similar to {@code #RMI_USE_SECURE_COMMUNICATION}, but for
     * performance or stability considerations one may wish to enable secure socket
     * communication for RMI data transfer, but not for RMI control communication.
     */
    public static final String RMI_SECURE_DATA_TRANSFER = "com.mathworks.toolbox.distcomp.rmi.secureDataTransfer";

    /**
     * System property name for the path to the keystore for the RMI server. This
     * property is only meaningful at the Worker or Job Manager (i.e., the RMI
     * server).
     */
    public static final String RMI_KEYSTORE_PATH = "com.mathworks.toolbox.distcomp.rmi.keystorePath";

    /**
     * System property name for the path to the default keystore for the RMI server. This
     * property is only meaningful at the RMI client (i.e. the Client or Job Manager)
     */
    public static final String RMI_DEFAULT_KEYSTORE_PATH = "com.mathworks.toolbox.distcomp.rmi.defaultKeystorePath";

    /**
     * System property name for the password to the keystore for the RMI server.
     */
    public static final String RMI_KEYSTORE_PASSWORD = "com.mathworks.toolbox.distcomp.rmi.keystorePassword";

    /**
     * System property name for whether to use the specified hostname for when generating
     * the SSL certificate for the RMI server -- if false, attempts to use the machine's IP
     * address.
     */
    public static final String RMI_USE_SERVER_SPECIFIED_HOSTNAME = "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname";

    /**
     * System property name for whether SSL certificates should be automatically trusted
     * by the RMI Identity Trust mechanism and checked based on the hashcode of the certificate
     * rather than attempting to perform any Identity checks.
     */
    public static final String RMI_ALWAYS_TRUST_SERVER = "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer";

    /**
     * System property set to specify whether clients connecting to the job
     * manager should be trusted automatically and the check for identity trust
     * bypassed. Similar to {@code #RMI_ALWAYS_TRUST_SERVER}, but indicates we
     * should automatically trust the job manager's clients, via the client's
     * hashcode, rather than any of those trusting the job manager.
     */
    public static final String RMI_CLIENTS_ARE_TRUSTED = "com.mathworks.toolbox.distcomp.rmi.clientsAreTrusted";

    /**
     * System property name for RMI socket read timeout in milliseconds. If the value
     * is less than or equals to zero, read will not time out.
     */
    public static final String RMI_READ_TIMEOUT ="sun.rmi.transport.tcp.readTimeout";

    /**
     * System property name for matlabroot -- only applicable for script generated JobManagers and Workers.
     */
    public static final String MATLABROOT = "com.mathworks.toolbox.distcomp.matlabroot";

    /**
     * System property name. Defines the default mdce def-file.
     */
    public static final String MDCE_DEFFILE = "com.mathworks.toolbox.distcomp.mdceDefFile";

    /**
     * System property name for toolboxroot -- only applicable for script generated JobManagers and Workers.
     */
    public static final String TOOLBOXROOT = "com.mathworks.toolbox.distcomp.toolboxroot";
}
