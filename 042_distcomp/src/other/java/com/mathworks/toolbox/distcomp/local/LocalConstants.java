package com.mathworks.toolbox.distcomp.local;

/**
 * Miscellaneous constants
 */
public class LocalConstants {

    /**
     * How long (in seconds) to wait for the last job to complete once one has
     * finished
     */
    public static long sPARALLEL_JOB_FINISH_TIMEOUT = 60;
    /**
     * How long to wait between checking if all jobs have completed.
     */
    public static long sPARALLEL_JOB_CHECK_TIMEOUT = 5; // time in seconds to
    // check for
    // completion of
    // parallel jobs

    /**
     * How long the executors should stay alive for before they terminate (in
     * seconds).
     */
    public static int sLOCAL_THREAD_LIFETIME = 5;

    /**
     * maximum possible number of licenses in local scheduler (this should be equal to
     * the maximum number of workers requested by a client)
     */
    public static final int sMAX_AVAILABLE_LICENSES = 12;
    /**
     * maximum possible number of workers in local scheduler
     */
    public static final int sMAX_NUMBER_OF_WORKERS = 12;


    /**
     * Time interval between process creation retries (in milliseconds)
     */
    public static int sPROCESS_RETRY_INTERVAL = 500;

    /**
     * Number of retries for process creation
     */
    public static int sNUMBER_OF_PROCESS_RETRIES = 5;
}
