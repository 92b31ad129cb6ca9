package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.shared.Message;

/**
 * Base class for all commands or messages to be sent while transferring data.
 *
 * Every TransferCommand must have a transfer sequence number, indicating the
 * sequence number of the transfer in which it will be participating.  This
 * facilitates transferring data back and forth multiple times.
 */
public abstract class TransferCommand implements Message {

    /**
     * Fixed at construction; commands are matched to a transfer only by this number.
     */
    private long fTransferSeqNumber;

    public TransferCommand(long transferSeqNumber) {
        // Checked only when assertions are enabled; otherwise negative numbers are stored
        // unchanged.
        assert transferSeqNumber >= 0 : "Data transfer sequence numbers must be >= 0.";
        fTransferSeqNumber = transferSeqNumber;
    }

    public long getTransferSeqNumber() {
        return fTransferSeqNumber;
    }
}
