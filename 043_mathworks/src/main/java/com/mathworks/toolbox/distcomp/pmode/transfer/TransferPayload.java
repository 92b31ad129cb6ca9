package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Hands down some amount of data to be transferred.
 */
class TransferPayload extends TransferDataItem {
    /** Data to be transferred */
    public byte[] fData;
    /** Block number */
    public long fBlockNumber;

    public TransferPayload(long id, final byte[] data, final long blockNumber) {
        super(id);
        assert data != null : "Data for transmission must never be null.";
        // These checks run only with assertions enabled. The caller's array is stored by
        // reference, not copied.
        assert blockNumber >= 0 : "Block numbers must be >= 0.";
        fData = data;
        fBlockNumber = blockNumber;
    }
}
