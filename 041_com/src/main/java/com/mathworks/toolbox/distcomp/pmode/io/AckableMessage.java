/*
 * Holds a payload message together with a sequence number in a wrapper whose fields never change;
 * a subclass for buffer-carrying payloads reuses both fields and forwards buffer access to the
 * payload.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

public class AckableMessage implements Message {
    
    /** For <code>Serializable</code>. */
    private static final long serialVersionUID = 1L;
    
    private final long fSequenceNumber;
    private final Message fPayloadMessage;
    
    public AckableMessage(final long sequenceNumber, final Message payloadMessage) {
        fSequenceNumber = sequenceNumber;
        fPayloadMessage = payloadMessage;
    }
    
    public long getSequenceNumber() {
        return fSequenceNumber;
    }
    
    public Message getPayloadMessage() {
        return fPayloadMessage;
    }

}
