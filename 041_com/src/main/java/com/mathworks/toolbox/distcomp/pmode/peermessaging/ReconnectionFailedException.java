package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;

/**
 * An exception that indicates that we attempted to reconnect to a peer and
 * were unable to do so.
 */
public class ReconnectionFailedException extends PeerMessagingException {

    private static final long serialVersionUID = 1L;
    
    /**
     * There are no arguments, so the plain and localized messages share this one ID.
     */
    private final BaseMsgID fBaseMsgID = new peermessaging.ReconnectionFailed();
    
    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

}
