package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Controls one parfor-loop from the client. The order is: acquireLabs, then beginLoop, then
 * addInterval and addFinalInterval. Results are taken from the interval complete queue.
 */
public interface ParforController
{
    /**
     * Try to acquire a number of labs for MATLAB to use to
     * execute parfor-loop intervals.
     *
     * Note: there is no guarantee that the requested number of
     * labs will actually be acquired.  If not enough labs are
     * free then the number returned will be less than the number
     * requested.
     *
     * @param requestedNumLabs the number of requested labs
     * @return the number of labs acquired
     * @throws SessionDestroyedException
     */
    int acquireLabs(int requestedNumLabs)
        throws SessionDestroyedException;


    /**
     * Return the number of labs currently acquired
     * @return the total number of labs acquired
     */
    int getNumAcquiredLabs();


    /**
     * Wait until all of the parfor-loop intervals are complete and
     * all messages are received.
     *
     * @param timeout
     * @param unit
     * @return true if the process is completed or false if we timeout
     */
    boolean awaitCompleted(int timeout, TimeUnit unit);

    /**
     * Begin a new parfor-loop. All MATLAB variables referenced in
     * a parfor-loop are stored in the initData.
     *
     * @param initData
     */
    void beginLoop(ByteBufferHandle initData);


    /**
     * Add a new interval to the parfor-loop.  Each interval is
     * passed in along with a unique tag that is used to correlate
     * the interval with the returned result.  Each interval is a
     * different set of data that needs to be sent to the labs
     * in order to execute one or more iterations of the parfor-loop.
     *
     * @param tag
     * @param interval
     */
    boolean addInterval(int tag, ByteBufferHandle interval);

    /**
     * Add the final interval to the parfor-loop.  The final interval
     * will be run on one MATLAB and then the lab will be removed
     * from the acquired list rather than returned to the available
     * list.  Once all intervals have been completed then the
     * parfor-loop is finished.
     *
     * @param tag
     * @param interval
     */
    boolean addFinalInterval(int tag, ByteBufferHandle interval);


    /**
     * Interface used to return the results of a parfor interval
     */
    public static interface IntervalResult
    {
        /**
         * The tag passed to addInterval or addFinalInterval, used to match this result to its
         * interval.
         */
        int getTag();
        boolean hasError();
        Object getResult();
        Object getError();
    }


    /**
     * Receives one IntervalResult per completed interval, in completion order, so match results by
     * tag rather than by position.
     */
    BlockingQueue<IntervalResult> getIntervalCompleteQueue();


    /**
     * Notify ParforController that a fatal error occurred.  The loop
     * will be interrupted and no intervals will be allowed to be added.
     */
    public void interruptOnError();

    /**
     * Interrupt the currently running parfor-loop.  All labs running
     * intervals are interrupted and no new intervals will be
     * sent to any labs.
     */
    public void interrupt();

    /**
     * Get the DrainableOutput, which is the MATLAB output
     * returned from each of the labs processing this parfor-loop.
     */
    public DrainableOutput getDrainableOutput();
}
