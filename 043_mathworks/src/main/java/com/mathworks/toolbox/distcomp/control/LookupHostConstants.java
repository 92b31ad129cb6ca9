package com.mathworks.toolbox.distcomp.control;

/**
 * String constants that represent settings for the lookup property.
 * Used in worker and jobmanager commands.
 */
public class LookupHostConstants {
    
    /**
     * Indicates that multicast should be used to locate the job manager
     * for a worker.
     */
    public static final String USE_MULTICAST = "USE_MULTICAST";
    /**
     * These are the defaults of the worker and job manager lookup properties. They are compared
     * with equals to tell that nothing was set through setLookupHosts.
     */
    public static final String WORKER_LOOKUP_NOT_SPECIFIED = "WORKER_LOOKUP_NOT_SPECIFIED";
    public static final String JOB_MANAGER_LOOKUP_NOT_SPECIFIED = "JOB_MANAGER_LOOKUP_NOT_SPECIFIED";
    
    /**
     * Value of the lookup hosts system property when the mdce_def file
     * does not specify the lookup hosts.
     */
    public static final String MDCE_LOOKUP_NOT_SPECIFIED = "MDCE_LOOKUP_NOT_SPECIFIED";
}
