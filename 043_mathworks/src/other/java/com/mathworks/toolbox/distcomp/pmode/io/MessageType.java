package com.mathworks.toolbox.distcomp.pmode.io;

/**
 * Whether incoming bytes are plain serial or payload/serial.
 */
enum MessageType {
    /** Payload only in the Serial buffer */
    PLAIN_SERIAL,
    /** Payload in another buffer (used for direct buffer attachments) */
    BUFFER_ATTACHED;
}
