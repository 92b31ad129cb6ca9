package com.mathworks.toolbox.distcomp.remote;

/**
 * A reference providing functionality relating to an arbitrary command that may either have been
 * completed or is presently running on the remote host.
 */
public interface Future {

    /**
     * Issues a request to stop the asynchronous process referenced by this handle.
     * 
     */
    void cancel();

    /**
     * Return whether the asynchronous process associated with this future is still running.
     * 
     * 
     * @return whether the asynchronous process associated with this future is still running
     */
    boolean isRunning();

    /**
     * Block until the asynchronous process associated with this future is finished.
     * 
     * 
     * @throws InterruptedException
     *             if interrupted while waiting
     * @throws FulfillmentException
     *             if the process fails
     */
    void awaitEnd() throws InterruptedException, FulfillmentException;
}
