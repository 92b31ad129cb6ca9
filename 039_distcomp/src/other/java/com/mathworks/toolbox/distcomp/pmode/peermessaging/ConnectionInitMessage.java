package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

/**
 * A no-op message that carries only its sequence number.
 */
public class ConnectionInitMessage implements ObservableMessage {
    private static final long serialVersionUID = 1L;

    /**
     * The number is drawn once, when the message is constructed, so every new instance gets its
     * own value from SequenceGenerator.
     */
    private final long fSequenceNumber = SequenceGenerator.nextID();
    
    public long getSequenceNumber() {
        return fSequenceNumber;
    }

}
