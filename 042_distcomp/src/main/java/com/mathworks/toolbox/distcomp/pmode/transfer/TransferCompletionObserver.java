package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

/**
 * Waits for MATLAB client completion. The remote side sends completion so we actually
 * only to note that completion has occurred in order to determine whether the 
 * DataSender or DataReceiver was interrupted. This is only relevant when we are 
 * the sender/receiver and the other side is not so we can wait until the local M 
 * completes. If the other side is the receiver/sender then we wait for its completion.
 * 
 */
class TransferCompletionObserver implements CompletionObserver
{

    private TransferMonitor fCurrMonitor;
	
	/**
	 * Each observer reports only to the monitor it was built with.
	 */
	public TransferCompletionObserver( TransferMonitor currMonitor ) {
		fCurrMonitor = currMonitor;
	}
	
    /**
     * Whatever the status or data, this records ClientTransferInterrupted as the local M error on
     * the monitor.
     */
    public void completed( int status, Object data )
    {
        PackageInfo.LOGGER.log( DistcompLevel.FIVE, "The MATLAB client has now finished running the transfer command." );

        // Either send() or receive() was executed (not both!) so we can mark the M transfer
        // as complete.
        fCurrMonitor.setLocalMError( TransferError.TransferErrorCode.ClientTransferInterrupted );
    }
}
