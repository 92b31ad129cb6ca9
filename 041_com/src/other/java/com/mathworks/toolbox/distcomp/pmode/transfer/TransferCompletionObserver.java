package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

class TransferCompletionObserver implements CompletionObserver {
    
    private TransferMonitor fCurrMonitor;
    
    TransferCompletionObserver(final TransferMonitor currMonitor) {
        fCurrMonitor = currMonitor;
    }
    
    // this is not an error message that will be returned by the transfer command
    // rather, this tells us when the clients are done
    public void completed(int arg0, Object arg1) {
        // set local m error so that the spmd transfer will also terminate
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
        "The MATLAB client has now finished running the transfer command.");
        // Completion is reported as a ClientTransferInterrupted error, so whatever watches the
        // monitor's local error stops. Both arguments are ignored and any completion counts.
        TransferErrorMessage lErrorMessage = new TransferErrorMessage(
                new peermessaging.ClientTransferInterrupted());
        fCurrMonitor.setLocalMError( lErrorMessage );
    }
}
