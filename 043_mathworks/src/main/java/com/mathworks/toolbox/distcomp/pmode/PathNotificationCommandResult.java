package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * <p>The result from a PN command.</p>
 */
class PathNotificationCommandResult extends DefaultFinalReturnMessage {

    /**
     * Constructs a result for a PN command.
     * 
     * @param sequenceNumber The sequence number of the command that originated this result.
     */
    protected PathNotificationCommandResult(long sequenceNumber) {
        // Carries only the originating command's sequence number, so the sender can match this
        // final reply to its command.
        super(sequenceNumber);
    }
}
