package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

/**
 * All Transfer objects must also implement prepareForTransfer and 
 * dispatch.
 */
public abstract class DataTransfer {
    /**
     * Indicates Data mover's intention to transfer data. It is the responsibility of the 
     * implementor to make sure that the next data object orresponds to this transfer.
     * 
     * @param sequenceNumber transfer sequence number
     * @param destID process instance id
     */
    abstract void prepareForTransfer(long sequenceNumber, ProcessInstance destID);

    /**
     * Pass transfer messages from a Transfer object to the actual data transfer 
     * implementation.
     * 
     * @param message the message to pass.
     * @param source the process that sent the message.
     */
    abstract void dispatch(TransferDataItem message, ProcessInstance source);
}
