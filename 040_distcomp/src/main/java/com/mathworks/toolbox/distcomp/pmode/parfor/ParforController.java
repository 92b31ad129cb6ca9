package com.mathworks.toolbox.distcomp.pmode.parfor;

import com.mathworks.toolbox.distcomp.pmode.CannotAcquireLabsException;
import com.mathworks.toolbox.distcomp.pmode.DrainableOutput;
import com.mathworks.toolbox.distcomp.pmode.SessionDestroyedException;
import com.mathworks.toolbox.distcomp.pmode.SessionService;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates a parfor loop's execution on the pool.
 *
 */
public interface ParforController
{
    /**
     * A completed result of an interval.
     */
    public interface IntervalResult
    {
        /**
         * Returns the tag of the interval to which this result corresponds.
         * @return the tag of the interval to which this result corresponds.
         */
        int getTag();

        /**
         * Returns true if this result represents a failure.
         *
         * @return true if this result represents a failure.
         */
        boolean hasError();

        /**
         * Gets the result of execution if it's not an error.
         *
         * @return result
         */
        Object getResult();

        /**
         * Gets the error if it is an error.
         *
         * @return error
         */
        Object getError();

        /** Returns true iff this IntervalResult represents an interval that was aborted because a worker was aborted */
        boolean isWorkerAbortedError();
    }

    /**
     * Returns the number of participating workers after trying to acquire at least minNumber and at most maxNumber.
     *
     * @param minNumber the desired minimum number of workers.
     * @param maxNumber the desired maximum number of workers.
     *
     * @return number of acquired workers.
     *
     * @exception SessionDestroyedException This is thrown if the Session is destroyed.
     */
    int acquireWorkers(final int minNumber, final int maxNumber) throws SessionDestroyedException;

    /**
     * Waits up to the given amount of time for the parfor loop execution to complete.
     *
     * @param timeout the duration to wait before returning.
     * @param timeUnit the units for the timeout
     * @return true if the parfor loop has reached completion within the timeout, false if the timeout was reached
     * before completion.
     */
    boolean awaitCompleted(int timeout, TimeUnit timeUnit);

    /**
     * Initializes a parfor loop with the given broadcast data
     *
     * @param data the broadcast data, serialized into ByteBuffers.
     */
    void beginLoop(ByteBufferHandle[] data);

    /**
     * Adds an interval for execution.
     *
     * @param index the index of the interval (used when collecting completed results).
     * @param data the data for this interval, serialized into ByteBuffers.
     * @return whether the interval was added.
     */
    boolean addInterval(int index, ByteBufferHandle[] data);

    /**
     * Returns true if we have been informed that all intervals will be added, false otherwise.
     * @return true if we have been informed that all intervals will be added, false otherwise.
     */
    boolean allIntervalsAdded();

    /**
     * Returns a queue that can be used to retrieve interval completion data.
     */
    BlockingQueue<IntervalResult> getIntervalCompleteQueue();

    /** Interrupts the parfor execution. */
    void interrupt();

    /** Interrupts the parfor execution because of an error. */
    void interruptOnError();

    /**
     * Get the output used by parfor.
     *
     * @return The drainable output used by parfor.
     */
    DrainableOutput getDrainableOutput();

    /** @return true if data broadcast to workers should be sent in small buffers rather than a large buffer. */
    boolean preferSmallInitDataBuffers();

    /** Used to create parfor controllers. */
    interface Factory
    {
        /**
         * Each call builds a controller over the given SessionService. Both exceptions are
         * checked, so callers must handle a destroyed session or a failure to acquire workers
         * before any loop is started. Both failures surface here, at build time.
         */
        ParforController build(SessionService sessionService) throws SessionDestroyedException, CannotAcquireLabsException;
    }
}
