package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.FinalReturnMessage;

/**
 * Base class for the final return messages sent back to the client at the end
 * of a remote execution.
 */
abstract class RemoteExecutionFinalReturnMessage extends FinalReturnMessage {

    /**
     * Package-private, so only message classes in this package can extend it. Subclasses pass up
     * the sequence number of the execution they finish.
     */
    RemoteExecutionFinalReturnMessage(long sequenceNumber) {
        super(sequenceNumber);
    } 
    
}
