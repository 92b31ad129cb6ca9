package com.mathworks.toolbox.parallel.pctutil.concurrent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 Class for awaiting completion of a group of objects being processed.

 Simulates a CountDownLatch, with removal of distinct objects being
 substituted for decrement of the count.

 create with:            fLatch = new ObjectCountDownLatch<ObjectIdentifier>(<ObjectIdentifier Set>);
 //set up timeouts as you would normally on a CountDownLatch
 fLatch.await(timeout, unit)
 */
public final class ObjectCountDownLatch<T> {
    /**
     * The latch count is the set size, so each element needs exactly one countDown. An empty set
     * gives a latch whose awaits return at once.
     */
    public ObjectCountDownLatch(final Set<? extends T> objects) {
        final int count = objects.size();
        fComplete = false;
        fCompleteSignal = new CountDownLatch(count);
        // Working on a copy keeps countDown removals out of the caller's set.
        fObjects = new HashSet<T>(objects);   //using copy constructor
    }
    
    public ObjectCountDownLatch(final List<? extends T> objects) {
        // Duplicates collapse in the HashSet, so a size mismatch reveals them. The check can only
        // follow this(), which must come first.
        this(new HashSet<T>(objects)); 
        
        if (fObjects.size() != objects.size()) {
            throw new IllegalArgumentException("ObjectCountDownLatch " +
                                               "requires a list of unique objects");
        }
    }

    /**
     * Call to see if we have completed easily without waiting.
     *
     * @return True - are done, false - have work outstanding
     */
    public synchronized boolean complete() {
        return fComplete;
    }

    /**
     * Call to countDown, removing the count for this object
     *
     * @param object Object mark as done in the count down
     * @throws IllegalArgumentException Object did not exist
     */
    public synchronized void countDown(final T object) throws IllegalArgumentException {
        // Once complete, any object, even an unknown one, is accepted without error.
        if (fComplete) {
            return; //Already complete; nothing left to count off.
        }

        //Make sure the remove works.  If so, count us off.
        if (!fObjects.remove(object)) {
            throw new IllegalArgumentException("Invalid object removed from " +
                                               "ObjectCountDownLatch");
        }

        //If we finished, set complete
        if (fObjects.isEmpty()) {
            // fComplete is set before the final countDown releases waiters, so a released waiter
            // sees complete() return true.
            fComplete = true;
        }

        fCompleteSignal.countDown();
    }

    /**
     * Wait for the latch to complete, allowing the wait to be interrupted.
     *
     * @param time     Amount of time to wait
     * @param timeUnit Units for time
     * @return Whether the latch completed before the wait time expired
     * @throws InterruptedException Thrown when wait is interrupted.
     */
    public boolean awaitInterruptibly(final long time, final TimeUnit timeUnit)
        throws InterruptedException {
        assert (time >= 0) : "Wait time must be positive.";
        return fCompleteSignal.await(time, timeUnit);
    }

    /**
     * Allows external waiters to wait uninterruptibly. Interrupts that occur
     * during the wait are thrown away and the wait continues for the
     * remaining time.
     * @param time     Amount of time to wait
     * @param timeUnit Units for time
     * @return Whether the latch completed before the wait time expired
     */
    public boolean await(final long time, final TimeUnit timeUnit) {
        assert (time >= 0) : "Wait time must be positive.";

        // Time is tracked in wall-clock milliseconds. A sub-millisecond wait becomes 0 and only
        // polls once.
        final long expectedDur = timeUnit.toMillis(time);
        final long startTime = System.currentTimeMillis();

        long dur = 0;
        while (dur <= expectedDur) {
            try {
                // Each interrupt re-enters the wait with the time left. The interrupt status is
                // cleared and not restored.
                return fCompleteSignal.await(expectedDur - dur, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
                dur = System.currentTimeMillis() - startTime;
            }
        }

        return false;
    }

    public void awaitInterruptibly()
        throws InterruptedException {
        fCompleteSignal.await();
    }

    /**
     * Wait indefinitely for all of the work to complete
     */
    public void await() {
        // Loops until the latch opens. Interrupts cannot end this wait.
        while (true) {
            try {
                fCompleteSignal.await();
                return;
            } catch (InterruptedException ignored) {
                // Ignore the interrupt and keep waiting.
            }
        }
    }
    
    private final Set<T> fObjects;
    private final CountDownLatch fCompleteSignal;
    private boolean fComplete;
}
