/*
 * Routes incoming transfer commands to the single transfer in progress and tracks the sequence
 * number that ties commands to it. initiateTransfer targets a lab and increments the number, while
 * respondToTransferInitiation targets the client and adopts a given number. Both create a monitor,
 * let the transfer prepare, and then apply any error that arrived early. dispatch sends data items
 * to the transfer and ready, finished and error commands to the monitor, drops stale commands, and
 * cancels the current transfer when the other end is ahead. The monitor's completion callback
 * clears the current transfer, so later commands are handled as idle.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.Executor;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

class TransferManagerImpl implements TransferManager {

    /**
     * Non-null exactly while fCurrMonitor is; together they decide whether a transfer is in
     * progress.
     */
    DataTransfer fCurrTransfer;

    // Only non-null during transfer.
    TransferMonitor fCurrMonitor;
    /**
     * A lab for initiated transfers, the client for responding ones.
     */
    ProcessInstance fCurrDestID;
    OutputGroup fOutGroup;
    private Executor fListenerExec;
    private ErrorHandler fErrorHandler;

    // The transfer sequence number of the current or previous transfer.
    long fTransferSeqNumber;

    // A TransferError received while no transfer was in progress.
    TransferError fStoredError;

    /** If this is true when a TransferFinished packet arrives,
     *  drop it because we are still waiting on a labs completion
     * observer.
     */
    boolean fWaitForLabsObserver;

    public TransferManagerImpl(SessionService currEnv,
        OutputGroup localGroupObj) {
        super();

        fOutGroup = localGroupObj;
        fListenerExec = currEnv.getListenerExecutor();
        fErrorHandler = currEnv.getErrorHandler();

        fCurrDestID = null;
        // Starting at -1 makes the first initiated transfer number 0, which meets
        // TransferCommand's non-negative assertion.
        fTransferSeqNumber = -1;

        fWaitForLabsObserver = false;
        fStoredError = null;
    }

    /**
     * Synchronized with dispatch, so no command is routed while the transfer, monitor and number
     * are being replaced.
     */
    public synchronized TransferMonitorAndStarter initiateTransfer(
        DataTransfer transferObj, int labIndex, boolean muteLabObserver) {
        assert 1 <= labIndex;
        assert labIndex <= fOutGroup.getNumDestinations();

        fCurrTransfer = transferObj;
        fCurrDestID = ProcessInstance.getLabInstance(labIndex);
        // On this side the remote end is marked finished by the labs completion observer, so a
        // TransferFinished from the lab is dropped.
        fWaitForLabsObserver = true;

        // Example: after transfers 0 and 1 this one is 2, so leftover commands numbered 0 or 1
        // compare lower and are dropped.
        fTransferSeqNumber++;

        fCurrMonitor = new TransferMonitorAndStarterImpl(fListenerExec,
            fErrorHandler, fTransferSeqNumber,
            fOutGroup, fCurrDestID, getCompletedListener());

        // An empty eval carries a TransferCompletionObserver, whose completion sets an interrupted
        // local error on this monitor.
        if (!muteLabObserver)
            MatlabRefStore.getMatlabRef().eval("", new TransferCompletionObserver(fCurrMonitor));

        // Make sure we get any stored errors and the Transfer Sequence number
        // from our transfer before we dispatch any of its commands.
        fCurrTransfer.prepareForTransfer(fTransferSeqNumber, fCurrDestID);
        handleStoredErrorsWhenStartingTransfer();

        // The cast holds because the monitor was just created as TransferMonitorAndStarterImpl.
        return (TransferMonitorAndStarterImpl) fCurrMonitor;
    }

    public synchronized TransferMonitor respondToTransferInitiation(
        DataTransfer transferObj, long seqNum) {

        fCurrTransfer = transferObj;
        fCurrDestID = ProcessInstance.getClientInstance();
        // Here a TransferFinished from the client marks the remote side finished directly.
        fWaitForLabsObserver = false;

        // Adopts the initiator's number instead of incrementing, so both ends stamp this transfer
        // identically.
        fTransferSeqNumber = seqNum;
        fCurrMonitor = new TransferMonitorImpl(fListenerExec, fErrorHandler,
                fTransferSeqNumber, fOutGroup, fCurrDestID, getCompletedListener());

        // Make sure we get any stored errors and the Transfer Sequence number
        // from our transfer before we dispatch any of its commands.
        fCurrTransfer.prepareForTransfer(fTransferSeqNumber, fCurrDestID);
        handleStoredErrorsWhenStartingTransfer();

        return fCurrMonitor;
    }

    /**
     * Branch order matters: idleness is checked first, so with no transfer only errors are kept;
     * the number is checked next, so only current commands reach the transfer or monitor.
     */
    public synchronized void dispatch(TransferCommand cmd, ProcessInstance srcID) {
        boolean isCorrectSeqNumber = (cmd.getTransferSeqNumber() == fTransferSeqNumber);

        if (!isTransferInProgress()) {
            handleCommandsWhileIdle(cmd);
        } else if (!isCorrectSeqNumber) {
            handleIncorrectSeqNumber(cmd);
        } else {
            assertSeqNumber(cmd.getTransferSeqNumber());

            if (cmd instanceof TransferDataItem) {
                TransferDataItem dataObj = (TransferDataItem) cmd;
                fCurrTransfer.dispatch(dataObj, srcID);
            } else if (cmd instanceof TransferReady) {
                fCurrMonitor.setRemoteReady();
            } else if (cmd instanceof TransferFinished) {
                if (fWaitForLabsObserver) {
                    PackageInfo.LOGGER.log(DistcompLevel.TWO,
                        "Dropping TransferFinished packet.");
                } else {
                    fCurrMonitor.setRemoteFinished();
                }
            } else if (cmd instanceof TransferError) {
                TransferError err = (TransferError) cmd;
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "Received a TransferError.  Error ID: " +
                        err.getErrorIdentifier() + ".  Error message: " +
                        err.getErrorMessage() + ".");
                // The received error is recorded without being sent back, because
                // setOutsideLocalMError sends nothing.
                fCurrMonitor.setOutsideLocalMError(err);
            } else {
                String msg = sMsgUnexpectedTransferCommand(cmd);
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, msg);
                assert false : msg;
            }
        }
    }

    /**
     * The session-destroyed error completes the monitor and notifies its listener; the transfer is
     * then cleared at once rather than waiting for that callback.
     */
    public synchronized void destroy() {
        if (fCurrMonitor != null) {
            fCurrMonitor.setOutsideLocalMError(TransferError.getSessionDestroyedError(
                fTransferSeqNumber));
        }

        // Hang on to client and lab IDs in case someone wants to know about
        // them.
        reset();
    }

    private boolean isTransferInProgress() {
        assert (fCurrTransfer == null) == (fCurrMonitor == null) :
            "Objects should either both be null or both be non-null.";
        return (fCurrTransfer != null || fCurrMonitor != null);
    }

    /**
     * Only one error is kept, so a later one replaces an earlier stored error.
     */
    private void handleCommandsWhileIdle(TransferCommand cmd) {
        assert !isTransferInProgress();
        if (cmd instanceof TransferError) {
            // Keep the error until the matching transfer starts.
            fStoredError = (TransferError) cmd;

            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Storing a TransferError while idle.");

        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "No transfer currently in progress.  Dropping transfer object " +
                    cmd.getClass().getName() + " with transfer sequence number" +
                    cmd.getTransferSeqNumber());
        }
    }

    /**
     * Example with current number 5: a command numbered 3 is only logged, while one numbered 7
     * cancels transfer 5 with a remote-is-ahead error.
     */
    private void handleIncorrectSeqNumber(TransferCommand cmd) {
        assert isTransferInProgress();
        assert cmd.getTransferSeqNumber() != fTransferSeqNumber;

        if (cmd.getTransferSeqNumber() < fTransferSeqNumber) {
            // Stale transfer object.
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Dropping transfer object " + cmd.getTransferSeqNumber());
        }

        if (cmd.getTransferSeqNumber() > fTransferSeqNumber) {
            // Opposite end is ahead.
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Received transfer object " + cmd.getTransferSeqNumber() +
                    ".  Cancelling current transfer.");
            fCurrMonitor.setOutsideLocalMError(TransferError.getRemoteIsAhead(fTransferSeqNumber));
        }
    }

    /**
     * The number check stops a late notification for an earlier transfer from clearing a newer
     * one, e.g. completion of 2 arriving after transfer 3 started is ignored.
     */
    private synchronized void onCompleted(long seqNum) {
        if (fTransferSeqNumber == seqNum) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Notified of completion of current transfer.");
            reset();
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Dropping notification of completion of transfer " + seqNum);
        }
    }

    private void reset() {
        fCurrTransfer = null;
        fCurrMonitor = null;
    }

    /**
     * Each monitor gets its own listener, which forwards the completed number to onCompleted.
     */
    private TransferCompletedListener getCompletedListener() {
        return new TransferCompletedListener() {
            public void transferCompleted(long seqNum) {
                onCompleted(seqNum);
            }
        };
    }

    /**
     * Example with current number 4: a stored error for 3 is discarded, one for 4 is applied and
     * cleared, and one for 6 cancels transfer 4.
     */
    private void handleStoredErrorsWhenStartingTransfer() {
        assert isTransferInProgress();

        if (fStoredError == null) {
            return;
        }

        if (fStoredError.getTransferSeqNumber() < fTransferSeqNumber) {
            // Our stored error is for a previous transfer, so we no longer
            // need to worry about it.
            fStoredError = null;
        } else if (fStoredError.getTransferSeqNumber() == fTransferSeqNumber) {
            // Tell the monitor that it has an error.
            fCurrMonitor.setOutsideLocalMError(fStoredError);
            fStoredError = null;
        } else {
            // The stored error belongs to a later transfer; cancel this one.
            assert fStoredError.getTransferSeqNumber() > fTransferSeqNumber;

            fCurrMonitor.setOutsideLocalMError(TransferError.getTransferAlreadyCancelled(
                fTransferSeqNumber));
        }
    }

    private void assertSeqNumber(long seqNum) {
        assert fTransferSeqNumber == seqNum :
            "Invalid Transfer sequence number. Was " + seqNum + ". Expected " +
                fTransferSeqNumber + ".";
    }

    /**
     * Builds the text used both for logging and for the assertion on an unknown command type.
     */
    private static String sMsgUnexpectedTransferCommand(TransferCommand cmd) {
        return "Received unexpected transfer object of type " +
            cmd.getClass().getName() + " with transfer sequence number " +
            cmd.getTransferSeqNumber() + ".";
    }
}
