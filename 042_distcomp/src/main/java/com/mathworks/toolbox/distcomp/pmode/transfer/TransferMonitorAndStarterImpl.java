/*
 * Monitors a transfer for the side that starts it, keeping all the ready/finished/error state and
 * listener notification of the base monitor, and adds a factory for a labs completion observer
 * bound to this transfer's sequence number, destination and monitor.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;

import java.util.concurrent.ExecutorService;

/**
* When starting a transfer, transfer has to monitor its LabsCompletionObserver
* (so that it won't wait forever if the labs error out before
* the transfer has been completed).
 */
//STARTER
public class TransferMonitorAndStarterImpl extends TransferMonitorImpl
    implements TransferMonitorAndStarter {
    //
    //PUBLIC
    //
    public TransferMonitorAndStarterImpl(final ExecutorService objectExecutor,
                                         final ErrorHandler errorHandler,
                                         final long transferSeqNumber,
                                         final RoleOutputGroup outGroup,
                                         final ProcessInstance destID,
                                         final TransferCompletedListener listener) {
        // All state, locking and listener notification live in the base class; this subclass adds
        // no fields.
        super(objectExecutor, errorHandler, transferSeqNumber,
                outGroup, destID, listener);
    }

    /**
     * Each call builds a new observer rather than caching one, so the connected process instances
     * are queried from the output group at the time of the call.
     */
    public LabsCompletionObserver getLabsCompletionObserver() {
        // The observer is handed this monitor itself, together with the same sequence number and
        // destination the monitor was built with.
        return new TransferLabsCompletionObserver(getTransferSeqNumber(),
                                                  fDestID,
                                                  fOutGroup.getConnectedProcessInstances(),
                                                  this);
    }
}
