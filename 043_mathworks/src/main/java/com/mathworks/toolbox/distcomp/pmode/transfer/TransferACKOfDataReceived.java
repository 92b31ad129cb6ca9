package com.mathworks.toolbox.distcomp.pmode.transfer;

/*
 * Command sent to the Sender only after a block of data has been received.
 */
@SuppressWarnings("serial")
class TransferACKOfDataReceived extends TransferDataItem {
    public long fBlockNumber;
    
    public TransferACKOfDataReceived(long transferSeqNumber, long blockNumber) {
        super(transferSeqNumber);
        // Block numbers are 0-based, matching the sender, which numbers blocks from 0.
        assert blockNumber >= 0 : "Block numbers must be >= 0.";
        fBlockNumber = blockNumber;
    }
}
