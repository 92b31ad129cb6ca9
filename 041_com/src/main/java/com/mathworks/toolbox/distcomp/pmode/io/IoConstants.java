package com.mathworks.toolbox.distcomp.pmode.io;

import java.nio.charset.Charset;
import java.util.UUID;

public final class IoConstants {
    
    private IoConstants() {
    }
    
    public static final long sSELECT_TIMEOUT_MILLIS = 5000L;
    public static final long sREAD_PAYLOAD_RETRY_MILLIS = 5L;
    public static final long sSHORT_SELECT_TIMEOUT_MILLIS = 200L;
    /**
     * 200 / 2 = 100 ms.
     */
    public static final int sSHUTDOWN_TIMEOUT_MILLIS = (int) (sSHORT_SELECT_TIMEOUT_MILLIS / 2);
    /**
     * The cast applies to the select timeout before multiplying: 5000 * 12 = 60000 ms.
     */
    public static final int sTIMEOUT_FOR_COMM_BOOTSTRAP_MILLIS = (int) sSELECT_TIMEOUT_MILLIS * 12;
    
    /**
     * Message payloads of this size or smaller are sent using the
     * ByteBufferHandle.TransferModel.Heap memory model; message payloads of this size or larger will be
     * sent using the ByteBufferHandle.TransferModel.Direct memory model.
     */
    public static final int sPAYLOAD_BYTES_SWITCHOVER_TO_DIRECT = 100 * (1 << 10); // 100 KB
    
    /**
     * These limits are in KB: 500 * 1024 KB = 500 MB, and the heap limit is 50 * 1024 KB = 50 MB.
     */
    public static final int sDIRECT_KB_MAX = 500 * (1 << 10); // 500 MB
    public static final int sHEAP_KB_MAX = 50 * (1 << 10); // 50 MB
    
    /** TCP_NODELAY setting for ordinary connections. */
    public static final boolean sTCP_NODELAY = false;
    
    /** Enable TCP_NODELAY on reliable connections. */
    public static final boolean sTCP_NODELAY_RELIABLE_CONNECTIONS = true;
    
    /**
     * Socket performance preferences: connection time, latency and bandwidth.
     */
    public static final int[] sSOCKET_PERFORMANCE_PREFS = { 0, 2, 1 };
    
    /** Backoff time used by the rate limiter. */
    static final long RATE_LIMITER_BACKOFF_MILLIS = 500L;
    
    /**
     * This is the default size for the header.  The header will consist of an 8 byte signed long for
     * the Created time followed by a 4 byte signed int for MSG type followed by a 4 byte signed for
     * num ByteBuffers followed by numByteBuffers of 4 byte signed ints for buffer sizes.  This covers
     * messages up to 16 ByteBuffers.
     */
    public static final int sHEADER_BYTES = 16 + (4 * 16);
    /**
     * Maximum size for the header.
     */
    public static final int sMAX_HEADER_BYTES = 1024 * 1024;
    
    // Limits on the size of sent and received messages.
    public static final int sMAX_SEND_LIMIT_BYTES = 0x300000;
    /**
     * Receiving is bounded only by int range, unlike the send limit above of 0x300000 = 3 MB.
     */
    public static final int sMAX_RECEIVE_LIMIT_BYTES = Integer.MAX_VALUE;
        
    /**
     * A name-based UUID from a fixed string, so every process computes the same value.
     */
    public static final UUID MDCS_COMMAND_GROUP_UUID = UUID.nameUUIDFromBytes(
        "commandSenderListenerUUIDString".getBytes(Charset.forName("US-ASCII")));
}
