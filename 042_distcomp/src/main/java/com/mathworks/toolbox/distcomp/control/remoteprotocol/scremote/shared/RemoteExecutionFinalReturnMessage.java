package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * The superclass of all return messages which are sent back from the
 * control server as a result of attempting to run a particular
 * remote execution. This is used to communicate the final
 * state of the running remote process for instance whether it
 * terminated successfully or not.
 */
abstract class RemoteExecutionFinalReturnMessage extends DefaultFinalReturnMessage {
    
    /**
     * Package-private, so only classes in this package can extend it.
     */
    RemoteExecutionFinalReturnMessage(final long originalSequenceNumber) {
        super(originalSequenceNumber);
    }
}
