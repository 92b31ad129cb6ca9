/*
 * Tracks heap and direct memory, in KB, held by queued messages, and makes callers wait while
 * either total is over its limit. Totals stay accurate only if each consume is matched by a
 * release of the same amounts; release wakes all waiters, which recheck the totals. All counters
 * are guarded by one lock.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class RateLimiter {
    /**
     * Compared with >, so a total exactly at its limit still lets callers through.
     */
    private final int fHeapKbLimit;
    private final int fDirectKbLimit;
    
    private int fHeapKbConsumed = 0;
    private int fDirectKbConsumed = 0;
    
    /**
     * Consumes minus releases, used only in log output.
     */
    private int fNumMessagesQueued = 0;
    
    private final String fLogString;
    
    /**
     * Lock guarding access to the consumed memory counters and memory released signal.
     */
    private final Lock fLock = new ReentrantLock();
    
    /**
     * Condition that is signaled when memory is released.
     */
    private final Condition fMemoryReleased = fLock.newCondition();

    public RateLimiter(final String logString, final int heapKbLimit, final int directKbLimit) {
        fLogString = logString;
        fHeapKbLimit = heapKbLimit;
        fDirectKbLimit = directKbLimit;
    }

    /**
     * Adds without checking limits, so it never blocks and may push totals past them.
     */
    void consume(final int heapKb, final int directKb) {
        fLock.lock();
        try {
            fHeapKbConsumed += heapKb;
            fDirectKbConsumed += directKb;
            fNumMessagesQueued++;
            
            Log.LOGGER.log(DistcompLevel.FOUR, fLogString + " permit consume (" + heapKb + ", " + directKb + ")" +
                                               " - fHeapKbConsumed: " + fHeapKbConsumed + " of " + fHeapKbLimit +
                                               ", fDirectKbConsumed: " + fDirectKbConsumed + " of " + fDirectKbLimit +
                                               ", fNumMessagesQueued: " + fNumMessagesQueued);
        } finally {
            fLock.unlock();
        }
    }
    
    void release(final int heapKb, final int directKb) {
        fLock.lock();
        try {
            fHeapKbConsumed -= heapKb;
            fDirectKbConsumed -= directKb;
            fNumMessagesQueued--;
            
            Log.LOGGER.log(DistcompLevel.FOUR, fLogString + " permit release (" + heapKb + ", " + directKb + ")" +
                                               " - fHeapKbConsumed: " + fHeapKbConsumed + " of " + fHeapKbLimit + 
                                               ", fDirectKbConsumed: " + fDirectKbConsumed + " of " + fDirectKbLimit +
                                               ", fNumMessagesQueued: " + fNumMessagesQueued);
            // Wakes every waiter; each rechecks the limits in its own loop.
            fMemoryReleased.signalAll();
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Waits until neither limit is exceeded, then consumes the given amounts.
     * This method is thread-safe.
     */
    void waitToConsume(final int heapKb, final int directKb) {
        fLock.lock();
        try {
            // Tests current totals, not totals plus this request: with heap limit 100 and 90
            // consumed, a 50 KB request proceeds, leaving 140, and later callers wait until
            // releases bring it to 100 or less.
            while (fHeapKbConsumed > fHeapKbLimit || fDirectKbConsumed > fDirectKbLimit) {
                //
                // Wait uninterruptibly until some memory is released.
                //
                Log.LOGGER.log(DistcompLevel.FOUR, fLogString + ".waitToConsume(" + heapKb + ", " + directKb + ") is waiting...");
                // Interrupts do not end this wait; only a signal from release can.
                fMemoryReleased.awaitUninterruptibly();
            }
            // consume locks fLock again, which ReentrantLock allows, so the check and update are
            // atomic.
            consume(heapKb, directKb);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Same test as the wait loop, without blocking.
     */
    public boolean isLimitExceeded() {
        fLock.lock();
        try {
            return fHeapKbConsumed > fHeapKbLimit || fDirectKbConsumed > fDirectKbLimit;
        } finally {
            fLock.unlock();
        }
    }
}
