package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

/**
 * Indicates that the request has been successfully dispatched on the remote end.
 */
final public class SuccessfulDispatchMessage extends DefaultReturnMessage {

    /**
     * Carries only the sequence number of the request that was dispatched.
     */
    public SuccessfulDispatchMessage(long sequenceNumber) {
        super(sequenceNumber);
    }  
    
}
