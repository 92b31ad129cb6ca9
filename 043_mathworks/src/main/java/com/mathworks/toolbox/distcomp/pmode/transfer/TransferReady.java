package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Indicates that producer's transfer is ready to begin.
 */
class TransferReady extends TransferCommand {
    /**
     * Carries no data of its own beyond the id given to its superclass.
     */
    public TransferReady(long id) {
        super(id);
    }
}
