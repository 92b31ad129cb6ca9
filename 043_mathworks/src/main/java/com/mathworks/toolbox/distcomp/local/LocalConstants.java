package com.mathworks.toolbox.distcomp.local;

/**
 * Constants for the local scheduler
 */
public class LocalConstants {
    // Timeout values in seconds
    public static long sPARALLEL_JOB_FINISH_TIMEOUT = 60; // One minute
    /**
     * The interval, in seconds, at which a parallel job polls its lab futures before any lab has
     * finished.
     */
    public static long sPARALLEL_JOB_CHECK_TIMEOUT = 5; // Check to see if process done every 5 seconds
    public static int sLOCAL_THREAD_LIFETIME = 5;

    public static final int sMAX_AVAILABLE_LICENSES = 8;
    /**
     * Both the token count and the dispatch pool size use this value, so these two limits always
     * match.
     */
    public static final int sMAX_NUMBER_OF_WORKERS = sMAX_AVAILABLE_LICENSES;

    // For ProcessBuilderUtils
    public static int sPROCESS_RETRY_INTERVAL = 500;
    public static int sNUMBER_OF_PROCESS_RETRIES = 5;
}
