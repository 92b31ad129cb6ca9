package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * One end of a transfer in which the data is sent as a stream of blocks.
 */
public abstract class DataTransfer
{
    abstract void dispatch(TransferDataItem transferObject, ProcessInstance src);
    /**
     * Implementations discard earlier state, then bind to this sequence number and peer.
     */
    abstract void prepareForTransfer(long transferSeqNumber, ProcessInstance id);
}
