package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Runs on the listener executor, not on the thread that ended the transfer.
 */
interface TransferCompletedListener {

    /** 
     * Indicates that the given transfer has completed or been cancelled.
     */
    void transferCompleted(long seqNum);
}
