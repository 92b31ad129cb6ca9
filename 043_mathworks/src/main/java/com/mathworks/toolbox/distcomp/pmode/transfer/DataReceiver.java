package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * This does the receiving side operation of the Transfer State machine.
 */
public abstract class DataReceiver extends DataTransfer {
    /**
     * Retrieves the next byte block repeatedly as long as they are available.
     * 
     * @return the next byte block if it is available.
     */
    public abstract byte[] getNextBlock();

    /**
     * Returns the TransferHeader if it is available. Otherwise returns null.
     * 
     * @return the TransferHeader if it is available, null otherwise
     */
    public abstract TransferHeader getHeader();
}
