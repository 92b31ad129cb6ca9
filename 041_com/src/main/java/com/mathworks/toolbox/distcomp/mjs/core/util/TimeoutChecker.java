package com.mathworks.toolbox.distcomp.mjs.core.util;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Utility to check for timeouts. For a given expirable and given interval, this approach can be used:
 * <p>
 * Create a new TimeoutChecker with a timeout duration in milliseconds.
 * <p>
 * Add an Expirable object to be tracked.
 * <p>
 * Heartbeat the Expirable.
 * <p>
 * If heartbeats stop coming in and you don't unregister the timeout, then it's a time out.
 */
public final class TimeoutChecker {
    /** The timeout duration in milliseconds. */
    private final long fTimeoutInMillis;
    /** Server time provider */
    private final TimeProvider fTimeProvider;
    /** Track heartbeats */
    private final Map<Expirable, Long> fHeartbeats = new ConcurrentHashMap<>();
    /** Executor */
    private final ScheduledExecutorService fExecutor = ConcurrencyUtil.createScheduledExecutor(getClass().getSimpleName() + " fExecutor-");

    /**
     * Create and start a new TimeoutChecker with the given timeout duration in milliseconds.
     * <p>
     * This uses standard {@link System#currentTimeMillis()} to track the time.
     */
    public static TimeoutChecker createAndStart(long timeoutInMillis) {
        // Uses the system clock; the TimeProvider variant is private.
        return createAndStart(timeoutInMillis, new SystemTimeProvider());
    }

    /**
     * Create a new TimeoutChecker with the given timeout and time provider.
     */
    private static TimeoutChecker createAndStart(long timeoutInMillis, TimeProvider timeProvider) {
        TimeoutChecker timeoutChecker = new TimeoutChecker(timeoutInMillis, timeProvider);
        timeoutChecker.start();
        return timeoutChecker;
    }

    private TimeoutChecker(long timeoutInMillis, TimeProvider timeProvider) {
        fTimeoutInMillis = timeoutInMillis;
        fTimeProvider = timeProvider;
    }
    
    /**
     * Starts executing the timeout checker tasks. Note that it's safe to call this in the constructor
     * due to this class being final and due to the fact that this isn't an overloadable instance method.
     */
    private void start() {
        // Checks ten times per timeout, and at least every 1 ms. Example: a 30000 ms timeout is
        // checked every 3000 ms, so expiry is noticed within about 1.1 times the timeout.
        final long fixedDelay = Math.max(fTimeoutInMillis / 10, 1);
        // The first check runs immediately. If a check throws, for example from timedOut, the
        // executor runs no further checks.
        fExecutor.scheduleWithFixedDelay(() -> removeExpired(fTimeoutInMillis), 0, fixedDelay, TimeUnit.MILLISECONDS);
    }

    /**
     * Loop through all tracked timeouts and remove those that have timed out.
     */
    private void removeExpired(final long timeoutInMillis) {
        Logger.log(DistcompLevel.FOUR, this, "Checking for timed out objects");
    	Collection<Expirable> expired = new ArrayList<>();
        fHeartbeats.forEach((expirable, heartbeat) -> {
            // Strictly greater: an entry exactly at heartbeat plus timeout is not yet expired.
            if (fTimeProvider.currentTimeMillis() > heartbeat + timeoutInMillis) {
                // Add this item to the list of timed out items. Save for later so that we don't have to worry about locking.
                expired.add(expirable);
            }
        });
        Logger.log(DistcompLevel.FOUR, this, "Found " + expired.size() + " expired object(s)");
        
        // Notifications happen after the scan, so timedOut runs outside the map iteration.
        for (Expirable expirable : expired) {
            // Remove the entry. We do it like this so that we can invoke the items externally.
            fHeartbeats.remove(expirable);
            // The entry is removed first, so timedOut may register the same object again.
            expirable.timedOut();
        }
    }

    /**
     * Register a timeout using Expirable to track it
     * 
     * @param expirable
     *            Any expirable object that can be checked for timeouts
     */
    public void register(Expirable expirable) {
        // Overwrites any existing timestamp, so registering again acts as a heartbeat.
        fHeartbeats.put(expirable, fTimeProvider.currentTimeMillis());
    }

    /**
     * Heartbeat an existing timeout so that it's kept alive
     * 
     * @param expirable
     *            The expirable item
     */
    public void heartbeat(Expirable expirable) {
        long now = fTimeProvider.currentTimeMillis();
        // computeIfPresent ignores a heartbeat for an unregistered or already expired object and
        // does not re-register it.
        fHeartbeats.computeIfPresent(expirable, (e, last) -> now);
    }

    /**
     * Unregister the given expirable.
     * 
     * @param expirable
     *            The expirable item
     */
    public void unregister(Expirable expirable) {
        fHeartbeats.remove(expirable);
    }

    /**
     * Shutdown the timeout checker. No more timeouts will be honored.
     */
    public void shutdown() {
        // Interrupts any check in progress. Registered objects stay in the map but never time out.
        fExecutor.shutdownNow();
    }

    @Override
    public String toString() {
        return "Timeout Checker";
    }
}
