/*
 * An immutable message that carries only a sequence number and shows it in toString; its
 * package-private constructor means only code in this package can create one.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

public final class AckMessage implements Message {
    
    /** For <code>Serializable</code>. */
    private static final long serialVersionUID = 1L;
    
    private final long fSequenceNumber;
    
    AckMessage(final long sequenceNumber) {
        fSequenceNumber = sequenceNumber;
    }
    
    public long getSequenceNumber() {
        return fSequenceNumber;
    }
    
    @Override
    public String toString() {
        return "AckMessage{SeqNumber=" + fSequenceNumber + '}';
    }
}
