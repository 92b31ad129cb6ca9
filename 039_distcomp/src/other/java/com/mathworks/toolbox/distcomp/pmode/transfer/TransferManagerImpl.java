/*
 * Tracks at most one data transfer and its monitor, and routes incoming TransferCommand messages
 * to them. A transfer starts either locally through initiateTransfer, which increments the
 * sequence number and targets a lab, or in reply to the client through
 * respondToTransferInitiation, which adopts the client's number. dispatch filters commands by
 * whether a transfer is in progress and by sequence number. Older commands are dropped, and
 * commands from a later transfer fail the current one. The monitor reports completion through a
 * listener that calls onCompleted, which clears the transfer only if the numbers match. destroy
 * reports a session-destroyed error and then clears.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.ONE;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.TWO;
import static com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel.ZERO;

import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.concurrent.ExecutorService;

/**
 * All methods of this class that touch the transfer state are synchronized.
 */
class TransferManagerImpl implements TransferManager {
    private final RoleOutputGroup fOutGroup;
    private final ExecutorService fListenerExec;
    private final ErrorHandler fErrorHandler;

    /**
     * The transfer and its monitor are set together when a transfer starts and cleared together by
     * reset.
     */
    private DataTransfer fCurrTransfer; // null if no Transfer is in progress
    private TransferMonitor fCurrMonitor; // null if no Transfer is in progress

    private ProcessInstance fCurrDestID;

    /**
     * Starts at -1 so the first locally initiated transfer is numbered 0.
     */
    private long fTransferSeqNumber;

    /** When true, TransferFinished messages are dropped. Set when this side initiates a transfer
     * and cleared when responding to a remotely initiated one.
     */
    private boolean fWaitForLabsObserver;

    /** A TransferError received while idle, applied when the next transfer starts. */
    private TransferError fStoredError;

    TransferManagerImpl(SessionService session, RoleOutputGroup outGroup) {
        super();
        fOutGroup = outGroup;
        fListenerExec = session.getListenerExecutor();
        fErrorHandler = session.getErrorHandler();

        fCurrDestID = null;
        fTransferSeqNumber = -1;
        fWaitForLabsObserver = false;
        fStoredError = null;
    }

    @Override
    public synchronized TransferMonitorAndStarter initiateTransfer(DataTransfer transfer, int destId, boolean writeErrorIfConnectionFails) {
        // Lab IDs start at 1.
        assert 1 <= destId;

        fCurrTransfer = transfer;
        fCurrDestID = ProcessInstance.getLabInstance(destId);
        assert fOutGroup.getConnectedProcessInstances().contains(fCurrDestID);

        fWaitForLabsObserver = true;
        // Incremented before the monitor and the transfer are prepared so both carry the new
        // number. Commands still carrying the old number are then treated as stale.
        fTransferSeqNumber++;

        final TransferMonitorAndStarterImpl monitor = new TransferMonitorAndStarterImpl(
                fListenerExec, fErrorHandler, fTransferSeqNumber, fOutGroup, fCurrDestID, getCompletedListener());
        fCurrMonitor = monitor;

        // Only when writeErrorIfConnectionFails is false is a TransferCompletionObserver for the
        // new monitor handed to the MATLAB eval.
        if (!writeErrorIfConnectionFails) {
            MatlabRefStore.getMatlabRef().eval(
                    "",
                    new TransferCompletionObserver(fCurrMonitor));
        }

        fCurrTransfer.prepareForTransfer(fTransferSeqNumber, fCurrDestID);
        // Called after the new number is set, so any stored error is compared against this
        // transfer.
        handleStoredErrorsWhenStartingTransfer();

        return monitor;
    }

    /** Responds to a transfer initiated by the client, adopting its sequence number.
     *
     * <p>A {@link TransferMonitor} instance is returned so the
     * caller can monitor whether or not the transfer succeeds.
     */
    @Override
    public synchronized TransferMonitor respondToTransferInitiation(DataTransfer transfer, long seqNumber) {
        fCurrTransfer = transfer;
        fCurrDestID = ProcessInstance.getClientInstance();

        fWaitForLabsObserver = false;
        // Numbering follows the client here rather than the local counter, and the next locally
        // initiated transfer continues from this value.
        fTransferSeqNumber = seqNumber;

        // The responder gets a plain monitor rather than a starter, because the client drives the
        // start.
        fCurrMonitor = new TransferMonitorImpl(fListenerExec, fErrorHandler, fTransferSeqNumber, fOutGroup, fCurrDestID, getCompletedListener());

        fCurrTransfer.prepareForTransfer(fTransferSeqNumber, fCurrDestID);
        handleStoredErrorsWhenStartingTransfer();

        return fCurrMonitor;
    }

    @Override
    public Class<TransferCommand> getRootMessageClass() {
        return TransferCommand.class;
    }

    @Override
    public synchronized void dispatch(TransferCommand command, ProcessInstance srcId) {
        final boolean seqNumberIsCorrect = command.getTransferSeqNumber() == fTransferSeqNumber;

        // While idle, every command is dropped except a TransferError, which is stored for the
        // next transfer.
        if (!isTransferInProgress()) {
            handleCommandsWhileIdle(command);
            return;
        }

        if (!seqNumberIsCorrect) {
            handleIncorrectSeqNumber(command);
            return;
        }

        assertSeqNumber(command.getTransferSeqNumber());

        if (command instanceof TransferDataItem) {
            TransferDataItem transfer = (TransferDataItem) command;
            // Data items go to the transfer itself together with the sender's ID.
            fCurrTransfer.dispatch(transfer, srcId);
        } else if (command instanceof TransferReady) {
            fCurrMonitor.setRemoteReady();
        } else if (command instanceof TransferFinished) {
            if (fWaitForLabsObserver) {
                // Drop packet.
                PackageInfo.LOGGER.log(TWO, "Dropping TransferFinished packet.");
            } else {
                fCurrMonitor.setRemoteFinished();
            }
        } else if (command instanceof TransferError) {
            // Delivered whether or not fWaitForLabsObserver is set.
            TransferError error = (TransferError) command;
            PackageInfo.LOGGER.log(ONE, "Received a TransferError.  Error ID: " + error.getErrorIdentifier() + ".  Error message: " + error.getErrorMessage() + ".");
            fCurrMonitor.setOutsideLocalMError(error);
        } else {
            final String msg = sMsgUnexpectedTransferCommand(command);
            PackageInfo.LOGGER.log(ZERO, msg);
            assert false : msg;
        }
    }

    @Override
    public synchronized void destroy() {
        if (fCurrMonitor != null) {
            fCurrMonitor.setOutsideLocalMError(TransferError.getSessionDestroyedError(fTransferSeqNumber));
        }

        reset();
    }

    // ---------------------------------------------------------------------
    // END OF PUBLIC API
    // ---------------------------------------------------------------------

    private boolean isTransferInProgress() {
        // The assertion below makes either field alone sufficient as the test.
        final boolean isInProgress = (fCurrTransfer != null) || (fCurrMonitor != null);

        // The transfer and its monitor are set and cleared together.
        final String msg = "Objects should either both be null or both be non-null.";
        assert (fCurrTransfer == null) == (fCurrMonitor == null) : msg;

        return isInProgress;
    }

    private void handleCommandsWhileIdle(TransferCommand command) {
        assert !isTransferInProgress();

        if (command instanceof TransferError) {
            fStoredError = (TransferError) command;
            PackageInfo.LOGGER.log(TWO, "Storing a TransferError while idle.");
        } else {
            PackageInfo.LOGGER.log(TWO, "No transfer currently in progress.  Dropping transfer object " + command.getClass().getName() + " with transfer sequence number" + command.getTransferSeqNumber());
        }
    }

    private void handleIncorrectSeqNumber(TransferCommand command) {
        assert isTransferInProgress();
        assert command.getTransferSeqNumber() != fTransferSeqNumber;

        // Drop it
        if (command.getTransferSeqNumber() < fTransferSeqNumber) {
            PackageInfo.LOGGER.log(TWO, "Dropping transfer object " + command.getTransferSeqNumber());
        }

        if (command.getTransferSeqNumber() > fTransferSeqNumber) {
            PackageInfo.LOGGER.log(TWO, "Received transfer object " + command.getTransferSeqNumber() + ".  Cancelling current transfer.");
            fCurrMonitor.setOutsideLocalMError(TransferError.getRemoteIsAhead(fTransferSeqNumber));
        }
    }

    /**
     * Reached through the listener each monitor is given. A completion for an older transfer, such
     * as 3 while 4 is current, must not clear the newer transfer's state.
     */
    private synchronized void onCompleted(long completedSeqNumber) {
        if (fTransferSeqNumber != completedSeqNumber) {
            PackageInfo.LOGGER.log(TWO, "Dropping notification of completion of transfer " + completedSeqNumber);
            return;
        }

        PackageInfo.LOGGER.log(TWO, "Notified of completion of current transfer.");
        reset();
    }

    /**
     * Only the transfer and monitor are cleared. The sequence number, destination and stored error
     * are kept, so numbering continues across transfers.
     */
    private void reset() {
        fCurrTransfer = null;
        fCurrMonitor = null;
    }

    private TransferCompletedListener getCompletedListener() {
        return new TransferCompletedListener() {
            @Override
            public void transferCompleted(long seqNumber) {
                onCompleted(seqNumber);
            }
        };
    }

    private void handleStoredErrorsWhenStartingTransfer() {
        assert isTransferInProgress();

        if (fStoredError == null) {
            // Do nothing if there isn't a stored error
            return;
        }

        // Example: starting transfer 4 with a stored error for 5 fails transfer 4 but keeps the
        // error, so it is delivered when transfer 5 starts.
        if (fStoredError.getTransferSeqNumber() < fTransferSeqNumber) {
            // The stored error is for an earlier transfer; discard it.
            fStoredError = null;
        } else if (fStoredError.getTransferSeqNumber() == fTransferSeqNumber) {
            // The stored error is for this transfer; deliver it.
            fCurrMonitor.setOutsideLocalMError(fStoredError);
            fStoredError = null;
        } else {
            // The stored error is for a later transfer; cancel this one.
            assert fStoredError.getTransferSeqNumber() > fTransferSeqNumber;
            fCurrMonitor.setOutsideLocalMError(TransferError.getTransferAlreadyCancelled(fTransferSeqNumber));
        }
    }

    // ----------------------------------------
    // Assertion Helpers
    // ----------------------------------------

    private void assertSeqNumber(long transferSeqNumber) {
        assert fTransferSeqNumber == transferSeqNumber : "Invalid Transfer sequence number. Was " + transferSeqNumber + ". Expected " + fTransferSeqNumber + ".";
    }

    private static String sMsgUnexpectedTransferCommand(TransferCommand command) {
        return "Received unexpected transfer object of type "
                + command.getClass().getName()
                + " with transfer sequence number "
                + command.getTransferSeqNumber()
                + ".";
    }

}
