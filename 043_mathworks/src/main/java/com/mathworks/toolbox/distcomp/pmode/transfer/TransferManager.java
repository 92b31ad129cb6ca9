package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleDispatcher;

/**
 * Incoming TransferCommands arrive through dispatch(), inherited from Dispatcher.
 */
public interface TransferManager extends RoleDispatcher<TransferCommand> {
    /**
     * Initiate a transfer.
     *
     * @param transferObj The object that performs the transfer.
     * @param labIndex The labIndex to which the data will be sent.
     * @param muteLabObserver If false, a completion observer is registered
     * with the client so that the transfer fails if the client becomes idle.
     *
     * @return A monitor with completion status, a local error,
     * and a way to set the completion status or local error.
     */
    TransferMonitorAndStarter initiateTransfer(DataTransfer transferObj, int labIndex,
        boolean muteLabObserver);

    /**
     * Notify the manager that it should respond to an initial
     * transfer request.
     *
     * @return A monitor for the started transfer.
     */
    TransferMonitor respondToTransferInitiation(DataTransfer transferObj, long seqNum);

    /**
     * Destroy this object; call this method when the client session has been destroyed.
     *
     * This method will result in any transfer being halted.
     */
    void destroy();
}
