/*
 * Adds to the basic monitor a way to create an observer of the labs running the transfer command.
 * That observer reports the labs' combined outcome back to this same monitor.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.Executor;

public class TransferMonitorAndStarterImpl
    extends TransferMonitorImpl implements TransferMonitorAndStarter {

    public TransferMonitorAndStarterImpl(Executor listenerExec,
        ErrorHandler errorHandler, long transferSeqNumber,
        OutputGroup outGroup, ProcessInstance idx,
        TransferCompletedListener listener) {
        super(listenerExec, errorHandler, transferSeqNumber,
            outGroup, idx, listener);
    }

    /**
     * Each call builds a new observer expecting one response per destination, e.g. four labs mean
     * four statuses, with fDestID as the lab whose output is kept.
     */
    public LabsCompletionObserver getLabsCompletionObserver() {
        return new TransferLabsCompletionObserver(getTransferSeqNumber(),
            fDestID, fOutGroup.getNumDestinations(), this);
    }
}
