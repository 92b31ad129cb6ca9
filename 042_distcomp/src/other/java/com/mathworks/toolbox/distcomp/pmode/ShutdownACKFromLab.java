package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * A ReturnMessage sent when a session interrupt is granted, and thus also
 * that the session is shutting down.
 */
class ShutdownACKFromLab implements ReturnMessage {
    /**
     * Echoes the sequence number of the call that caused this message, so the receiver can match
     * the acknowledgement to that call.
     */
    private final long fSequenceNumber;
    
    /**
     * Construct a new empty ShutdownACKFromLab with the same sequence number
     * as the call that caused it.
     * @param sequenceNumber the sequence number of the call that caused this.
     */
    ShutdownACKFromLab(long sequenceNumber) {
        fSequenceNumber = sequenceNumber;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage#getOriginalSequenceNumber()
     */
    @Override
    public long getOriginalSequenceNumber() {
        return fSequenceNumber;
    }
}
