/*
 * Holds handshake flags for both ends plus the first error, all guarded by the object's lock.
 * Local calls such as setLocalReady, setLocalFinished and setLocalMError send a message to
 * fDestID. Remote calls record what the manager or the labs observer received, and outside errors
 * are recorded without sending. The listener is scheduled on the executor once both finished flags
 * are set or an error is recorded. After that, getIsCompleted makes both error setters return
 * early.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.Executor;

/**
 * Tracks the ready, finished and error state of both ends of a single
 * transfer, sends the corresponding TransferReady, TransferFinished and
 * TransferError messages to the destination, and notifies the listener
 * once the transfer has completed normally or abnormally.
 *
 * Once an error has been recorded, no further readiness or finished
 * messages are sent for the current transfer.
 */
class TransferMonitorImpl implements TransferMonitor {
    private Executor fListenerExec;
    private ErrorHandler fErrorHandler;

    protected OutputGroup fOutGroup;
    /**
     * Stamped on every message this monitor sends and passed to the listener.
     */
    private final long fTransferSeqNumber;
    protected ProcessInstance fDestID;

    private TransferCompletedListener fListener;

    /**
     * Set at most once, because both error setters return once getIsCompleted is true; while
     * non-null, ready and finished setters do nothing.
     */
    private TransferError fError;

    private boolean fIsRemoteReady;
    private boolean fIsLocalReady; 
    private boolean fIsLocalFinished;
    private boolean fIsRemoteFinished;

    /**
     * @param listenerExec Runs the listener.
     * @param errorHandler Notified if the listener executor has been destroyed.
     * @param outGroup Used to send messages to the remote end.
     * @param listener Notified when the transfer has completed.
     */
    public TransferMonitorImpl(Executor listenerExec, ErrorHandler errorHandler,
        long transferSeqNumber, OutputGroup outGroup, ProcessInstance destID,
        TransferCompletedListener listener) {
        super();

        fListenerExec = listenerExec;
        fErrorHandler = errorHandler;
        fTransferSeqNumber = transferSeqNumber;
        fOutGroup = outGroup;
        fDestID = destID;

        fIsLocalReady = false;
        fIsRemoteReady = false;
        fIsLocalFinished = false;
        fIsRemoteFinished = false;

        fListener = listener;
    }

    /**
     * The error came from elsewhere, so nothing is sent; an error after normal completion or after
     * an earlier error is ignored.
     */
    public synchronized void setOutsideLocalMError(TransferError transferError) {
        if (getIsCompleted()) {
            return;
        }

        fError = transferError;
        PackageInfo.LOGGER.log(DistcompLevel.ZERO,
            "Abnormal completion of data transfer due to a non-local m error: " +
            transferError.getErrorIdentifier() + " " +
            transferError.getErrorMessage());

        completedAbnormally();
    }

    public synchronized TransferError getOutsideLocalMError() {
        return fError;
    }

    /**
     * Unlike the outside variant, this builds the error and sends it to fDestID before completing,
     * so the other end learns of it.
     */
    public synchronized void setLocalMError(String errorIdentifier, String errorMsg) {
        if (getIsCompleted()) {
            return;
        }

        fError = new TransferError(fTransferSeqNumber, errorIdentifier, errorMsg);
        fOutGroup.sendTo(fDestID, fError);
        PackageInfo.LOGGER.log(DistcompLevel.ZERO,
            "Abnormal completion of data transfer due to a local M error: " +
            errorIdentifier + " " + errorMsg);

        completedAbnormally();
    }

    public synchronized void setLocalReady() {
        if (fIsLocalReady || fError != null) {
            return;
        }
        fIsLocalReady = true;
        fOutGroup.sendTo(fDestID, new TransferReady(fTransferSeqNumber));
    }

    public synchronized boolean isRemoteReady() {
        return fIsRemoteReady;
    }

    public synchronized void setRemoteReady() {
        if (fIsRemoteReady || fError != null) {
            return;
        }

        fIsRemoteReady = true;
        if (fIsLocalReady) {
            fOutGroup.sendTo(fDestID, new TransferReady(fTransferSeqNumber));
        }
    }

    public synchronized void setLocalFinished() {
        if (fIsLocalFinished || fError != null) {
            return;
        }

        fIsLocalFinished = true;
        fOutGroup.sendTo(fDestID, new TransferFinished(fTransferSeqNumber));
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
            "Transfer completed normally on the local side.");
        // Whichever finished setter runs second sees both flags and notifies, e.g. local then
        // remote finishing notifies from setRemoteFinished.
        if (getIsCompleted()) {
            completedNormally();
        }
    }

    public synchronized boolean isRemoteFinished() {
        return fIsRemoteFinished;
    }

    public synchronized void setRemoteFinished() {
        if (fIsRemoteFinished || fError != null) {
            return;
        }

        fIsRemoteFinished = true;
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
            "Transfer completed normally on the remote side.");
       if (getIsCompleted()) {
            completedNormally();
        }
    }

    public long getTransferSeqNumber() {
        return fTransferSeqNumber;
    }

    /**
     * @return True if both sides have finished or an error has occurred.
     */
    private boolean getIsCompleted() {
        return (fIsLocalFinished && fIsRemoteFinished) || fError != null;
    }

    private void completedNormally() {
        notifyListener();
    }

    /**
     * Both callers set fError first, so getIsCompleted stays true after clearing; isRemoteReady
     * and isRemoteFinished then report false.
     */
    private void completedAbnormally() {
    	fIsLocalReady = false;
        fIsLocalFinished = false;
        fIsRemoteFinished = false;
        fIsRemoteReady = false;
        
        notifyListener();
    }

    /**
     * With no listener, completion is still recorded in the flags and error, but nobody is called.
     */
    private void notifyListener() {
        if (fListener == null) {
            return;
        }

        try {
            // The task copies the listener into its own field when the Runnable is created, so it
            // uses the listener present at scheduling time.
            fListenerExec.execute(new Runnable() {
                final TransferCompletedListener fMyListener = fListener;
                public void run() {
                    // Anything the listener throws is logged here rather than propagated to the
                    // executor.
                    try {
                        fMyListener.transferCompleted(fTransferSeqNumber);
                    } catch (Throwable t) {
                        String msg = "TransferCompletedListener threw a Throwable.";
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, msg, t);
                    }
                }
            });
        } catch (Executor.ExecutorDestroyedException e) {
            fErrorHandler.executorError(e);
        }

    }
}
