package com.mathworks.toolbox.distcomp.pmode.io;

/**
 * Start off with a single source of constants - these are common to
 * multiple io.* classes.
 */
public final class IoConstants {

    /**
     * Prevent instantiation.
     */
    private IoConstants() {
        // nothing
    }

    /** Timeout for selector.select where we periodically drop out to check self status, in milliseconds. */
    public static final int sSELECT_TIMEOUT_MILLIS = 5000;

    /** Timeout for threadpool terminations - small, but we should never hit this issue */
    public static final int sSHUTDOWN_TIMEOUT_MILLIS = 100;

    /** Initial sleep amount, in milliseconds. */
    public static final int sINITIAL_SLEEP_AMOUNT_MILLIS = 50;

    /** How many bytes we shove across the wire initially to set up a connection. */
    public static final int sBYTES_FOR_COMM_BOOTSTRAP = 16;

    /** What we expect to see as the first integer on initialization for a good connection. */
    public static final int sMAGIC_COMM_BOOTSTRAP_NUMBER = 1174419120;

    /** How long to wait for bootstrap to complete on a new connection. */
    public static final int sTIMEOUT_FOR_COMM_BOOTSTRAP_MILLIS = 10000;

    /** How many bytes we read off the wire after initial connection. */
    public static final int sBYTES_FOR_CONN_ACK = 4;

    /** Payload size (100KiB) at which we switch to direct buffers */
    public static final int sPAYLOAD_BYTES_SWITCHOVER_TO_DIRECT = 100 * 1024;
    
    /** Maximum amount of data in HeapByteBuffers we can queue at any one point in time */
    public static final int sHEAP_KB_MAX = 50 * 1024;
    
    /** Maximum amount of data in DirectByteBuffers we can queue at any one point in time */
    public static final int sDIRECT_KB_MAX = 500 * 1024;

    /** Flag to ask TCP to coalesce tiny writes */
    public static final boolean sTCP_NODELAY = false;

    /** Total header - bootstrap, size, header serial, etc */
    public static final int sHEADER_BYTES = 80;
    
    /** Largest amount of data we send.  This must be <= Integer.MAX_VALUE. */
    public static final int sMAX_SEND_LIMIT_BYTES = 3 * 1024 * 1024; 

    /** Socket performance preferences: connection time, latency, bandwidth */
    public static final int[] sSOCKET_PERFORMANCE_PREFS = new int[] { 0, 2, 1 };

    /** Delay between read retries for payload data, in milliseconds */
    public static final int sREAD_PAYLOAD_RETRY_MILLIS = 5;
}
