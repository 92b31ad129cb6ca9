/*
 * Defines the property key strings used across the parallel computing code, with no behaviour of
 * its own. Keys needing one name are plain String constants; the others are
 * SystemPropertyConfigPair objects built from a com.mathworks.toolbox.distcomp name and a second
 * name under com.sun.jini.start. The pairs are created once when the class initialises and are
 * shared by all readers.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * List of property "names" used by the parallel computing product.
 *
 */
public class SystemPropertyNames {
    /**
     * Plain String keys are compile-time constants, so classes that use them keep their own copy
     * of the text and must be recompiled if a value here changes.
     */
    public static final String HOST_NAME ="com.mathworks.toolbox.distcomp.hostname";
    public static final String BASE_PORT ="com.mathworks.toolbox.distcomp.base_port";
    
    /**
     * Each pair takes the distcomp property name first and the com.sun.jini.start name second;
     * every pair in this class follows that order, so a new pair should too.
     */
    public static final SystemPropertyConfigPair SERVICE_NAME          = 
    	new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.servicename"       ,"com.sun.jini.start.serviceName");
    public static final SystemPropertyConfigPair JOBMANAGER_NAME       = 
    	new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.jobmanagername"    ,"com.sun.jini.start.jobmanagerName");
    public static final SystemPropertyConfigPair CLEAN_CHECKPOINT_INFO = 
    	new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.clean_checkpoint_info","com.sun.jini.start.cleanCheckpointInfo");
    public static final SystemPropertyConfigPair PRESERVE_JOB_DATABASE = 
    	new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.preserve_job_database","com.sun.jini.start.preserveJobs");
    /**
     * Unlike the String keys, pair fields are not compile-time constants, so reading one triggers
     * class initialisation, which builds every pair in this class.
     */
    public static final SystemPropertyConfigPair USE_GDS_STORAGE       = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.use_GDS_storage"            ,"com.sun.jini.start.useGDSStorage");
    public static final SystemPropertyConfigPair GDS_END_POINT         = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.GDS_end_point"              ,"com.sun.jini.start.GDSEndPoint");
    public static final SystemPropertyConfigPair GDS_LOGIN_TOKEN       = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.GDS_login_token"            ,"com.sun.jini.start.GDSLoginToken");
    public static final SystemPropertyConfigPair GDS_QUEUE_ID          = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.GDS_queue_id"               ,"com.sun.jini.start.GDSQueueID");
    public static final SystemPropertyConfigPair USE_MSMPI             = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.use_MSMPI"                  ,"com.sun.jini.start.useMSMPI");
    public static final SystemPropertyConfigPair NUM_COMMANDS          = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.num_commands"               ,"com.sun.jini.start.numCommands");

    /**
     * These two are plain keys with no com.sun.jini.start counterpart, unlike JOBMANAGER_NAME
     * above.
     */
    public static final String DEFAULT_JOBMANAGER_NAME = "com.mathworks.toolbox.distcomp.default_jobmanager_name";
    public static final String DEFAULT_WORKER_NAME     = "com.mathworks.toolbox.distcomp.default_worker_name";
    
    public static final SystemPropertyConfigPair DELAY_REGISTRATION = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.delay_registration", "com.sun.jini.start.delayRegistration");;
    public static final String CONFIG_BASE="com.mathworks.toolbox.distcomp.configbase";;
    public static final SystemPropertyConfigPair LOOKUP_HOSTS = new SystemPropertyConfigPair("com.mathworks.toolbox.distcomp.lookup_hosts", "com.sun.jini.start.lookupHosts");
    
    public static final String LOG_DIR             = "com.mathworks.toolbox.distcomp.logdir";
    public static final String CHECKPOINT_DIR      = "com.mathworks.toolbox.distcomp.checkpointdir";
    
    /**
     * Security keys, some under an mjs or rmi sub-namespace; the keystore password constant is
     * only the name of a property, not a password.
     */
    public static final String SECURITY_LEVEL                            = "com.mathworks.toolbox.distcomp.securityLevel";
    public static final String SERIALIZED_PUBLIC_KEY                     = "com.mathworks.toolbox.distcomp.mjs.jobmanager.serializedPublicKey";
    public static final String RMI_USE_SECURE_COMMUNICATION              = "com.mathworks.toolbox.distcomp.rmi.useSecureCommunication";
    public static final String RMI_SECURE_DATA_TRANSFER                  = "com.mathworks.toolbox.distcomp.rmi.secureDataTransfer"; 
    public static final String MJS_SECURITY_KEYSTORE_PATH                = "com.mathworks.toolbox.distcomp.mjs.security.keystorePath"; 
    public static final String MJS_SECURITY_DEFAULT_KEYSTORE_PATH        = "com.mathworks.toolbox.distcomp.mjs.security.defaultKeystorePath";
    public static final String MJS_SECURITY_KEYSTORE_PASSWORD            = "com.mathworks.toolbox.distcomp.mjs.security.keystorePassword"; 
    public static final String RMI_USE_SERVER_SPECIFIED_HOSTNAME         = "com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname";
    public static final String RMI_ALWAYS_TRUST_SERVER                   = "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer";
    public static final String RMI_CLIENTS_ARE_TRUSTED                   = "com.mathworks.toolbox.distcomp.rmi.clientsAreTrusted";
    /**
     * Unlike the rest, this key is in the sun.rmi namespace, which the JDK's RMI TCP transport
     * reads as its socket read timeout in milliseconds.
     */
    public static final String RMI_READ_TIMEOUT                          = "sun.rmi.transport.tcp.readTimeout";

    /**
     * The keep-alive period and its time unit are held under two separate keys in the pmode
     * namespace.
     */
    public static final String PEERSESSION_KEEP_ALIVE_PERIOD    = "com.mathworks.toolbox.distcomp.pmode.keepAlivePeriod";
    public static final String PEERSESSION_KEEP_ALIVE_TIME_UNIT = "com.mathworks.toolbox.distcomp.pmode.keepAliveTimeUnit";

    /**
     * Install-location keys; MDCE_DEFFILE, like the others, is only the name of a property, not a
     * file path.
     */
    public static final String MATLABROOT = "com.mathworks.toolbox.distcomp.matlabroot";
    public static final String MDCE_DEFFILE = "com.mathworks.toolbox.distcomp.mdceDefFile";
    public static final String TOOLBOXROOT = "com.mathworks.toolbox.distcomp.toolboxroot";
}
