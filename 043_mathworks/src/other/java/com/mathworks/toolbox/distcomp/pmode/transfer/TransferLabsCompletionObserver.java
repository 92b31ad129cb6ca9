/*
 * Watches the labs running a transfer command and turns their final execution statuses into one
 * outcome on the monitor. Each status marks that lab as answered. Once every expected lab has
 * answered, an interruption takes precedence over a failure. Only when neither occurred is the
 * remote side marked finished. Output from the transfer's source lab is accumulated so a failure
 * message can show it.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

class TransferLabsCompletionObserver implements LabsCompletionObserver {

    TransferMonitor fMonitor;
    long fTransferSeqNumber;
    ProcessInstance fSrcID;
    String fCmdWinOutput;
    LabsResponseVector fResponses;
    boolean fWasInterrupted;
    boolean fFailed;

    public TransferLabsCompletionObserver(long transferSeqNumber,
        ProcessInstance transferSource, int numResponses,
        TransferMonitor monitor) {
        super();
        fTransferSeqNumber = transferSeqNumber;
        fSrcID = transferSource;
        fMonitor = monitor;
        fResponses = new LabsResponseVector(numResponses);
        fCmdWinOutput = "";
    }

    /**
     * Null output is skipped, and text is appended in arrival order so the failure message shows
     * the source's output as printed.
     */
    public synchronized void handleOutput(String output, ProcessInstance numLab) {
        // We only care about the output from the source of the transfer.
        if (numLab.equals(fSrcID) && output != null) {
            fCmdWinOutput += output;
        }
    }

    public synchronized void handleExecStatus(int execStatus,
        ProcessInstance num) {
        fResponses.receivedResponse(num);

        // Status 0 leaves both flags unset; 4 sets fWasInterrupted; any other value sets fFailed,
        // and flags from different labs accumulate.
        switch (Matlab.getExecutionStatus(execStatus)) {
        case 0:
            // nothing to do.
            break;

        case 4:
            // Interrupted.
            fWasInterrupted = true;
            break;

        default:
            fFailed = true;
            break;
        }

        // The outcome is decided only at the last expected response, e.g. with four labs the
        // fourth status triggers it.
        if (fResponses.hasAllResponses()) {
            completed();
        }
    }

    private void completed() {
        if (fWasInterrupted) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "Labs were interrupted during the transfer.");
            fMonitor.setOutsideLocalMError(TransferError
                .getLabsInterruptedError(fTransferSeqNumber));
        } else if (fFailed) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "Labs completed transfer command earlier than expected.");
            fMonitor.setOutsideLocalMError(TransferError.getLabsUnexpectedError(
                fTransferSeqNumber, fSrcID, fCmdWinOutput));
        } else {
            fMonitor.setRemoteFinished();
        }
    }
}
