package com.mathworks.toolbox.distcomp.pmode.transfer;

/**
 * Observe the progress of an in-progress transfer.
 */
public interface TransferMonitor {

    /**
     * Sets an outside non-client transfer error.
     */
    void setOutsideLocalMError(TransferError cmd);

    /**
     * If a non-local error has occurred, then it can be retrieved
     * by all objects wanting to know.
     */
    TransferError getOutsideLocalMError();

    /**
     * Sends the remote end a local error identifier/message.
     */
    void setLocalMError(String errorID, String errorMsg);

    /**  
     * Signal to the remote end that we are ready for data to be transferred.
     */
    void setLocalReady();

    /**
     * @return Has the remote end signalled their readiness?
     */
    boolean isRemoteReady();

    /**
     * Record that the remote end has signalled its readiness.
     */
    void setRemoteReady();

    /**
     * Indicate to the other end that the transfer has finished on the local
     * side.  Once both sides have finished, the TransferCompletedListener is
     * notified.  Further calls have no effect.
     */
    void setLocalFinished();

    /**
     * @return Has the remote end finished its part of the transfer?
     */
    boolean isRemoteFinished();

    /**
     * Record that the transfer has finished on the remote side.  Once both
     * sides have finished, the TransferCompletedListener is notified.
     * Further calls have no effect.
     */
    void setRemoteFinished();
}
