package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

/**
 * This exception is thrown when an SCP command receives an error or fatal ACK.
 */
abstract class JSchSCPAcknowledgeException extends ProtocolFulfillmentException {
    
    /**
     * The raw ACK value is kept next to the raw message. Subclasses supply the error code.
     */
    private final int fAck;
    
    private final String fRawMessage;
    
    JSchSCPAcknowledgeException(final SpiRemoteErrorCode theErrorCode, final String aRawMessage, final int aAck) {
        super(theErrorCode);
        fRawMessage = aRawMessage;
        fAck = aAck;
    }
    
    int getAck() {
        return fAck;
    }
    
    String getRawMessage() {
        return fRawMessage;
    }
}
