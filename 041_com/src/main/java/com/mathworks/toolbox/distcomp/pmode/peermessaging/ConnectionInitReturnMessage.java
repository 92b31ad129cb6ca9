/*
 * Reply to ConnectionInitMessage that hands a sequence number to DefaultFinalReturnMessage. Its
 * toString prints a fixed name without that number.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * This is the return message for the {@link ConnectionInitMessage}.
 */
public class ConnectionInitReturnMessage extends DefaultFinalReturnMessage {

    private static final long serialVersionUID = 1L;
    /**
     * Protected, so only this package and subclasses can create one.
     */
    protected ConnectionInitReturnMessage(long sequenceNumber) {
        super(sequenceNumber);
    }

    @Override
    public String toString() {
        return "ConnectionInitReturnMessage"; //$NON-NLS-1$
    }
}
