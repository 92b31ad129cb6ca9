package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 Monitor of a single transfer of distributed objects.
 I notify a listener when the transfer is completed, either normally or because of an error.
 */
public interface TransferMonitor {
    /**
     Called when another Matlab (a lab or a client) taking part in this transfer reports an error.
     */
    void setOutsideLocalMError(TransferError transferError);

    /**
     The cause of an object transfer failing.  If I return null, this transfer has not failed (yet).
     @return TransferError representing the error which caused the failure of this transfer.
     */
    TransferError getOutsideLocalMError();

    /**
     Records a local Matlab error, sends it to the remote side and completes the transfer abnormally.
     */
    void setLocalMError(String errorId, String errorMessage);

    /**
     Same as other setLocalMError, but takes a TransferErrorCode instead.
     */
    void setLocalMError(TransferError.TransferErrorCode code);

    /**
     Set that local has started the transfer.
     */
    void setLocalReady();

    /**
     @return boolean true if remote has started the transfer (sent a TRANSFER_READY).
     */
    boolean isRemoteReady();

    /**
     Remote has started a transfer.
     */
    void setRemoteReady();

    /**
     * Set that local has finished transferring objects.
     */
    void setLocalFinished();

    /**
     * @return true iff remote has finished transferring objects.
     */
    boolean isRemoteFinished();

    /**
     * Set that remote has finished transferring objects.
     */
    void setRemoteFinished();
}
