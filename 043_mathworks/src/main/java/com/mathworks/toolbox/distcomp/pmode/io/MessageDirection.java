package com.mathworks.toolbox.distcomp.pmode.io;

/**
 * Direction of message (incoming or outgoing).  Used to track
 * memory usage for incoming and outgoing messages separately.
 */
enum MessageDirection {

    /** Inbound message */
    INCOMING,

    /** Outbound message */
    OUTGOING;

}
