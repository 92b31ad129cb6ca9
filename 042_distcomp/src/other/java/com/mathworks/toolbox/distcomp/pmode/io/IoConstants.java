package com.mathworks.toolbox.distcomp.pmode.io;

/**
 * This class contains all basic, sundry information that is used by the IO
 * layer of the Pmode system.
 */
public final class IoConstants {
    
    /**
     * Holds only static constants, so it is never instantiated. The *_KB_MAX values are counted in
     * kilobytes and become semaphore permit counts: 50 * 1024 = 51,200 KB of heap and 500 * 1024 =
     * 512,000 KB of direct memory per direction. sMAX_SEND_LIMIT_BYTES is 3 * 1024 * 1024 =
     * 3,145,728 bytes per write.
     */
    private IoConstants() {
    }
    

    /** The time out for selector for the current thread to be awakened
     * for serious business. */
    public static final int sSELECT_TIMEOUT_MILLIS = 5000;
    
    /** The time in milliseconds to wait when shutting down. */
    public static final int sSHUTDOWN_TIMEOUT_MILLIS = 100;
    
    /** The amount of time to sleep initially when busy waiting on an
     * ebb and flow of bytes.
     */
    public static final int sINITIAL_SLEEP_AMOUNT_MILLIS = 50;
    
    /** How many bytes expected to receive as communication ID bootstrap. */
    public static final int sBYTES_FOR_COMM_BOOTSTRAP = 32; 
    
    /** The number used to bootstrap confirm the connection. */
    public static final int sMAGIC_COMM_BOOTSTRAP_NUMBER = 1174419120;
    
    /**
     * How long should we wait (in millis) for the communication bootstrap data.
     */
    public static final int sTIMEOUT_FOR_COMM_BOOTSTRAP_MILLIS = 10 * 1000;
    
    /** How many bytes expected to be returned by a connection test. */
    public static final int sBYTES_FOR_CONN_ACK = 4; 
    
    /**
     * If the payload is longer than this size (in bytes), then do not use heap, but
     * direct buffers instead. 
     */
    public static final int sPAYLOAD_BYTES_SWITCHOVER_TO_DIRECT = 100 * 1024;
    
    /**
     * How many Kb do we allow into direct before backing off.
     */
    public static final int sDIRECT_KB_MAX = 500 * 1024;
    
    /**
     * How many Kb do we allow into the heap before backing off.
     */
    public static final int sHEAP_KB_MAX = 50 * 1024;
    
    /**
     * Whether TCP_NODELAY is to be set on sockets.
     */
    public static final boolean sTCP_NODELAY = false;
    
    /**
     * Our settings for socket performance. See Jdocs on
     * java.net.Socket#setPerformancePreferences for details.
     */
    public static final int[] sSOCKET_PERFORMANCE_PREFS = { 0, 2, 1 };
    
    /**
     * If a read returns nothing but there is a payload message partially there
     * then retry for this many milliseconds.
     */
    public static final int sREAD_PAYLOAD_RETRY_MILLIS = 5;

    /**
     * The number of bytes in the header 
     */
    public static final int sHEADER_BYTES = 80;
    
    ////////////////////////////////////////////////////////////////////////////
    // Limits on data transfer
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * The most data we will send per write, per connection.
     */
    public static final int sMAX_SEND_LIMIT_BYTES = 3 * 1024 * 1024;
    
    /** The most we will accept in a single read from a connection. */
    public static final int sMAX_RECEIVE_LIMIT_BYTES = 2147483647;
}
