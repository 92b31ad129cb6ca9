package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * Only RUNNING makes toString add extra fields and gives a worker a connection status.
 */
public enum ServiceStatus  {
    
    /** The MDCS/JobManager/Worker is running at the given host */ 
    RUNNING, 
    
    /** The mdce service is on the given host, but stopped */
    STOPPED, 

    /** A JobManager/Worker requested service info for cannot be found */
    NOT_RUNNING, 

    /**  The MDCS instance is not responding.  The local machine cannot
         connect to the name reported by the server, or an error has
         occured attempting to get the status information from the MDCS service */
    UNKNOWN;    
}
