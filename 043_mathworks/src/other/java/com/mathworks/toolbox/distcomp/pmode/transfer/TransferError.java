/*
 * Carries an error identifier and message for one transfer sequence number, so either end can
 * report why a transfer ended abnormally. Static factories build the fixed error kinds. The
 * labs-interrupted, cancelled and remote-is-ahead kinds, plus the client-idle error, share one
 * identifier and differ only in message. Session destruction and unexpected lab failures have
 * their own identifiers. Monitors send or record these objects, and the manager keeps one that
 * arrives while idle.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

/**
 * Sent when a transfer has ended with an error.
 */
class TransferError extends TransferCommand {

    /**
     * Public because the client-idle observer sets a local error with this identifier and the
     * client message below.
     */
    public static final String sMSG_TRANSFER_INTERRUPTED_ID = "distcomp:pmode:TransferInterrupted";
    public static final String sMSG_CLIENT_INTERRUPTED_MSG = "The client became idle in the middle of the data transfer.\nMost likely, it was interrupted with Ctrl+C.";
    private static final String sMSG_SESSION_DESTROYED_ID = "distcomp:pmode:SessionDestroyed";
    private static final String sMSG_SESSION_DESTROYED_MSG = "The pmode session has been destroyed.  Halting data transfer.";
    private static final String sMSG_UNEXPECTED_ID = "distcomp:pmode:UnexpectedTransferError";
    private static final String sMSG_LAB_INTERRUPTED_MSG = "The labs were interrupted during the transfer with Ctrl+C.";
    private static final String sMSG_TRANSFER_CANCELLED_MSG = "The transfer was cancelled.";
    private static final String sMSG_REMOTE_IS_AHEAD_MSG   = "The opposite end had already halted its transfer.";

    private String fErrorID;
    private String fErrorMsg;

    public TransferError(long transferSeqNumber, String errorID, String errorMsg) {
        super(transferSeqNumber);
        fErrorID = errorID;
        fErrorMsg = errorMsg;
    }

    public String getErrorIdentifier() {
        return fErrorID;
    }

    public String getErrorMessage() {
        return fErrorMsg;
    }

    public static TransferError getSessionDestroyedError(long transferNum) {
        return new TransferError(transferNum, sMSG_SESSION_DESTROYED_ID,
            sMSG_SESSION_DESTROYED_MSG);
    }

    /**
     * Used when labs end the transfer command with a failing status; the message embeds the source
     * lab's command window output.
     */
    public static TransferError getLabsUnexpectedError(long transferNum,
        ProcessInstance labIdx, String cmdWinOutput) {
        return new TransferError(transferNum, sMSG_UNEXPECTED_ID,
                msgLabsUnexpected(labIdx, cmdWinOutput));
    }

    public static TransferError getLabsInterruptedError(long transferNum) {
        return new TransferError(transferNum, sMSG_TRANSFER_INTERRUPTED_ID,
            sMSG_LAB_INTERRUPTED_MSG);
    }

    /**
     * Used when a stored error with a later sequence number shows this transfer was already
     * cancelled by the other end.
     */
    public static TransferError getTransferAlreadyCancelled(long transferNum) {
        return new TransferError(transferNum, sMSG_TRANSFER_INTERRUPTED_ID,
            sMSG_TRANSFER_CANCELLED_MSG);
    }

    /**
     * Used when a command arrives whose sequence number is higher than the current transfer's.
     */
    public static TransferError getRemoteIsAhead(long transferNum) {
        return new TransferError(transferNum, sMSG_TRANSFER_INTERRUPTED_ID,
            sMSG_REMOTE_IS_AHEAD_MSG);
    }

    /**
     * Example: lab index 3 and output "boom" give "Data transfer failed with the following command
     * window output from lab 3:" followed by a blank line and "boom".
     */
    private static String msgLabsUnexpected(ProcessInstance labIdx, String cmdWinOutput) {
        StringBuffer buf = new StringBuffer();
        buf.append("Data transfer failed with the following command window output from lab ");
        buf.append(labIdx.getLabIndex());
        buf.append(":\n\n");
        buf.append(cmdWinOutput);
        return buf.toString();
    }

}
