/*
 * Collects the key strings of Java system properties used across the job scheduler code. Nothing
 * here reads or sets a property. Other code passes these names to the system property calls. All
 * keys but one start with com.mathworks.toolbox.distcomp. RMI_READ_TIMEOUT is instead the standard
 * key read by the Java RMI TCP transport. Changing any string changes which property the code
 * looks up, so existing launch settings that use the old name would stop taking effect.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * 
 * This class encapsulates the names of general system properties that are
 * used through the MATLAB Job Scheduler code.
 * 
 */
public class SystemPropertyNames {

    /**
     * These keys have no sub-prefix. Some use camelCase after the prefix, some underscores and
     * some neither, so each string must be copied exactly rather than derived from the constant's
     * name.
     */
    public static final String HOST_NAME = 
        "com.mathworks.toolbox.distcomp.hostname";
    
    public static final String BASE_PORT =
        "com.mathworks.toolbox.distcomp.base_port";
    
    public static final String SERVICE_NAME =
        "com.mathworks.toolbox.distcomp.servicename";
    
    public static final String JOBMANAGER_NAME =
        "com.mathworks.toolbox.distcomp.jobmanagername";

    public static final String CLEAN_CHECKPOINT_INFO =
        "com.mathworks.toolbox.distcomp.clean_checkpoint_info";

    public static final String DEFAULT_JOBMANAGER_NAME =
        "com.mathworks.toolbox.distcomp.default_jobmanager_name";

    public static final String DEFAULT_WORKER_NAME =
        "com.mathworks.toolbox.distcomp.default_worker_name";

    public static final String CONFIG_BASE =
        "com.mathworks.toolbox.distcomp.configbase";
    
    public static final String LOOKUP_HOSTS =
        "com.mathworks.toolbox.distcomp.lookup_hosts";
    
    public static final String LOG_DIR =
        "com.mathworks.toolbox.distcomp.logdir";

    public static final String CHECKPOINT_DIR =
        "com.mathworks.toolbox.distcomp.checkpointdir";

    public static final String SECURITY_LEVEL =
        "com.mathworks.toolbox.distcomp.securityLevel";

    /**
     * This key sits under the extra jobmanager segment, unlike its neighbours.
     */
    public static final String SERIALIZED_PUBLIC_KEY =
        "com.mathworks.toolbox.distcomp.jobmanager.serializedPublicKey";

    /**
     * The RMI keys from here to RMI_CLIENTS_ARE_TRUSTED share the rmi segment.
     */
    public static final String RMI_USE_SECURE_COMMUNICATION =
        "com.mathworks.toolbox.distcomp.rmi.useSecureCommunication";

    public static final String RMI_SECURE_DATA_TRANSFER =
        "com.mathworks.toolbox.distcomp.rmi.secureDataTransfer";

    /**
     * The three keystore keys share the mjs.security segment.
     */
    public static final String MJS_SECURITY_KEYSTORE_PATH =
        "com.mathworks.toolbox.distcomp.mjs.security.keystorePath";

    public static final String MJS_SECURITY_DEFAULT_KEYSTORE_PATH =
        "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath";

    /**
     * Only the property's name is held here. Its value comes from the running system.
     */
    public static final String MJS_SECURITY_KEYSTORE_PASSWORD =
        "com.mathworks.toolbox.distcomp.mjs.security.keystorePassword";

    public static final String RMI_USE_SERVER_SPECIFIED_HOSTNAME =
        "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname";

    public static final String RMI_ALWAYS_TRUST_SERVER =
        "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer";

    public static final String RMI_CLIENTS_ARE_TRUSTED =
        "com.mathworks.toolbox.distcomp.rmi.clientsAreTrusted";

    /**
     * Amount of time to wait for and RMI read completion
     * (ms)
     */
    public static final String RMI_READ_TIMEOUT =
        "sun.rmi.transport.tcp.readTimeout";

    public static final String MATLABROOT =
        "com.mathworks.toolbox.distcomp.matlabroot";

    public static final String MDCE_DEFFILE =
        "com.mathworks.toolbox.distcomp.mdceDefFile";
    
    public static final String TOOLBOXROOT =
        "com.mathworks.toolbox.distcomp.toolboxroot";
}
