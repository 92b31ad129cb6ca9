/*
 * Signals header data that fails validation when a message header is read from a buffer. Both its
 * plain and localized messages come from one message ID object, which is created with each
 * exception.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;

class InvalidHeaderDataException extends PeerMessagingException {
    
    /** For <code>Serializable</code>. */
    private static final long serialVersionUID = 1L;
    
    private final BaseMsgID fBaseMsgID = new peermessaging.InvalidHeaderData();
    
    InvalidHeaderDataException() {
        super();
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
}
