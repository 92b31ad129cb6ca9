package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Sent to the opposite end when the transfer has finished on the local side.
 */
class TransferFinished extends TransferCommand {

    /**
     * The initiating side drops this while waiting for its labs completion observer.
     */
    public TransferFinished(long transferSeqNumber) {
        super(transferSeqNumber);
    }
}
