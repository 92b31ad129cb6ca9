package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * FinalReturnMessage marks all ReturnMessageGroups that are the last in their
 * corresponding sequence for the operation that sent them.  ReturnMessage
 * subclasses that are only expected to be received once for their originating
 * message command should subclass FinalReturnMessage.
 *
 */
public abstract class FinalReturnMessage extends ReturnMessage {

    /**
     * Create a new FinalReturnMessage with the original sequence number
     *
     * @param sequenceNumber the sequence number supplied in original message
     * command.
     */
    protected FinalReturnMessage(long sequenceNumber) {
        // The sequence number must be the one from the originating command, since return messages
        // are matched to commands by it.
        super(sequenceNumber);
    }
}
