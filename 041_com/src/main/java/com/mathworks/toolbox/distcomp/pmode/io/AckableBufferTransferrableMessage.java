/*
 * Holds a payload message with a sequence number, as its parent does, and passes every byte-buffer
 * read and write straight through to that payload, so the buffers belong to the payload rather
 * than to this wrapper.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

public final class AckableBufferTransferrableMessage extends AckableMessage implements BufferTransferrable {
    
    /** For <code>Serializable</code>. */
    private static final long serialVersionUID = 1L;
    
    public AckableBufferTransferrableMessage(final long sequenceNumber, final Message payloadMessage) {
        super(sequenceNumber, payloadMessage);
    }
    
    @Override
    public ByteBufferHandle[] getByteBuffers() {
        // The payload must implement BufferTransferrable; otherwise this cast, and the one in
        // setByteBuffers, throws ClassCastException.
        return ((BufferTransferrable) getPayloadMessage()).getByteBuffers();
    }
    
    @Override
    public void setByteBuffers(final ByteBufferHandle[] bufferHandles) {
        ((BufferTransferrable) getPayloadMessage()).setByteBuffers(bufferHandles);
    }
}
