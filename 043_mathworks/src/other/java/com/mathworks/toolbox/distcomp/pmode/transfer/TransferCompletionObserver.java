package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

/**
 * Registered with an empty eval, so completed() fires when the client stops running it.
 */
class TransferCompletionObserver implements CompletionObserver {

    private TransferMonitor fCurrMonitor;

    /**
     * @param monitor If the client finishes running the transfer command,
     *                a local error is set on this monitor.
     */
    public TransferCompletionObserver(TransferMonitor monitor) {
        super();
        fCurrMonitor = monitor;
    }

    // The client going idle during a transfer is treated as an interruption.
    public void completed(int id, Object userData) {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
            "The MATLAB client has now finished running the transfer command.");

        // Ignored by the monitor if the transfer has already completed normally or with an error.
        fCurrMonitor.setLocalMError(TransferError.sMSG_TRANSFER_INTERRUPTED_ID,
            TransferError.sMSG_CLIENT_INTERRUPTED_MSG);
    }
}
