/*
 * Commands of this type are routed to the current transfer.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

class TransferDataItem extends TransferCommand {

    public TransferDataItem(long transferSeqNumber) {
        super(transferSeqNumber);
    }
}
