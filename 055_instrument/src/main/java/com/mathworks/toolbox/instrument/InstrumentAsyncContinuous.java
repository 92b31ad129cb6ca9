package com.mathworks.toolbox.instrument;

/**
 * Base of the stream objects whose writes go out in blocks within the timeout (Bluetooth): the
 * bytes still to go, the data type and kind (asynchronous or not) of the last write, and the
 * clock the timeouts are measured with.
 */
public abstract class InstrumentAsyncContinuous extends InstrumentAsync {

    /** The bytes of the current write not yet sent. */
    protected int localBytesToOutput = 0;

    /** The precision index of the last binary write. */
    protected int datatype = 0;

    /** Whether the last write was asynchronous. */
    protected boolean asyncWriteFlag = false;

    protected static long currentNanoTicTime() {
        return System.nanoTime();
    }

    /** Whether more than timeout seconds passed since the start time. */
    protected static boolean nanoTicTimeout(long startTime, double timeout) {
        return System.nanoTime() - startTime > (long) (timeout * 1e9);
    }
}
