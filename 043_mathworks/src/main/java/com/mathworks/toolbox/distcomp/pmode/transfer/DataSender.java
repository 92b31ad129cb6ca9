package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * This is a Sender, that does the sending side operations of transferring data
 * safely from one process to another. 
 */
public abstract class DataSender extends DataTransfer {
    /**
     * Sends a block of byte data to the destination process.
     * 
     * @param blockData byte data of the block
     */
    public abstract void sendNextBlock(byte[] blockData);

    /**
     * Sets the header for the next transfer. Must be set before actual data is sent.
     * 
     * @param transferredDataSize size of transferred data
     * @param numberOfBlocks number of bytes blocks
     */
    public abstract void setHeader(long transferredDataSize, long numberOfBlocks);

    /**
     * @return true if the next block should be sent.
     */
    public abstract boolean isReadyForNextBlock();
}
