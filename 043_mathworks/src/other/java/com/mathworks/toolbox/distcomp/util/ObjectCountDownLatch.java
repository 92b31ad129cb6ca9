package com.mathworks.toolbox.distcomp.util;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A <em>counter</em>, similar to a
 * {@link java.util.concurrent.CountDownLatch CountDownLatch},
 * which counts down using arbitrary uniquely identifiable objects. 
 */
public final class ObjectCountDownLatch<T> {
    /**
     * Objects added so far; equals and hashCode of T decide uniqueness. The set is cleared on
     * completion.
     */
    private final HashSet<T> fObjects;
    /* The count at which the latch is triggered.
     */
    private final int fCount;
    /* A CountDownLatch used to signal completion to client threads.
     */
    private final CountDownLatch fCompleteSignal;
    /* Flag signalling completion. This must only be accessed inside a
     * block synchronized on this object.
     */
    private boolean fComplete;
    
    /**
     * Constructs a counter that counts up to the specified non-negative
     * number of arbitrary uniquely identifiable objects.
     * 
     * @param count
     * the number of uniquely identifiable objects which must be added to
     * this counter before it is complete
     * 
     * @throws IllegalArgumentException
     * thrown if the count is less than zero
     */
    public ObjectCountDownLatch(final int count) {
        // A negative count makes CountDownLatch throw IllegalArgumentException before the set is
        // built.
        fCount = count;
        fComplete = false;
        fCompleteSignal = new CountDownLatch(count);
        // Load factor 1.0 with an initial capacity of count lets the set hold count objects
        // without rehashing.
        fObjects = new HashSet<T>(count, 1.0f);
    }
    
    /**
     * Checks for completion of the counter.
     * 
     * @return
     *      true if the number of uniquely added objects has reached the
     *      configured count, otherwise false
     */
    public synchronized boolean complete() {
        return fComplete;
    }
    
    /**
     * Returns the number of <em>uniquely</em> added objects.  Callers should
     * check for completion using {@link #complete()}.
     * 
     * @return
     * the number of uniquely added objects if the counter is not complete,
     * or the configured count if the counter is complete
     */
    public synchronized int getCount() {
        // After completion the set is cleared, so its size no longer shows the count and fCount is
        // returned instead.
        final int result;
        if (fComplete) {
            result = fCount;
        } else {
            result = fObjects.size();
        }
        return result;
    }
    
    /**
     * Decrements the counter by adding a new uniquely identifiable object to
     * the configured count.  Once the counter is complete, no action is taken.
     * 
     * @param the_object
     * the uniquely identifiable object added during this count
     * 
     * @throws IllegalArgumentException
     * thrown if the object has already been added
     */
    public synchronized void countDown(final T the_object)
            throws IllegalArgumentException {
        // Once complete, further objects are ignored, repeats included, so no exception is thrown
        // after completion.
        if (fComplete) {
            return;
        }
        // A repeated object throws before the latch is touched, so it never counts twice.
        if (!fObjects.add(the_object)) {
            throw new IllegalArgumentException(
                    "Object already added to count");
        }
        // Clearing drops the references once they are no longer needed to detect repeats.
        if (fObjects.size() == fCount) {
            fComplete = true;
            fObjects.clear();
        }
        // Called once per unique object, so for a positive count the latch reaches zero on the
        // same call that sets fComplete.
        fCompleteSignal.countDown();
    }
    
    /**
     * Waits for a given time for the counter to reach its final value.
     * 
     * @param timeout Time to wait.  Must not be negative.
     * @param units Timeout units.
     * 
     * @return <b>true</b> if the counter reached its value within the specified time.
     * 
     * @throws InterruptedException
     * Interrupt occurred.
     *
     */
    public boolean awaitInterruptibly(final long timeout, final TimeUnit units
                         ) throws InterruptedException {
        // Checked only when assertions are enabled.
        assert timeout >= 0 : "Wait time must be positive.";
        
        // Returns false on timeout. With a count of zero it returns true at once.
        return fCompleteSignal.await(timeout, units);
        
    }

    /**
     * Waits for a given time for the counter to reach its final value.  In contrast
     * to <b>awaitInterruptibly</b>, method manages interruptions transparently and
     * calculates the remaining timeout period between multiple interruptions.
     * 
     * @param timeout Time to wait.  Must not be negative.
     * @param units Timeout units.
     * 
     * @return <b>true</b> if the counter reached its value within the specified time.
     *
     */
    public boolean await(final long timeout, final TimeUnit units) {
        assert timeout >= 0 : "Wait time must be positive.";
        
        // Example: a 5 s timeout is 5000 ms; an interrupt at 1200 ms resumes the wait with 3800 ms
        // left. Once the elapsed time passes the timeout the loop ends and false is returned.
        // Interrupts are consumed and not passed on to the caller.
        final long msTimeout = units.toMillis(timeout);
        final long msStart = System.currentTimeMillis();
        long msElapsed = 0;
        while (msElapsed <= msTimeout) {
            try {
                return fCompleteSignal.await(msTimeout - msElapsed,
                                             TimeUnit.MILLISECONDS);
            } catch (final InterruptedException exception) {
                msElapsed = System.currentTimeMillis() - msStart;
            }
        }
         
        return false;
    }
    
    /**
     * Waits until counter reaches its final value.
     * 
     * @throws InterruptedException
     * Interrupt occurred.
     *
     */
    public void awaitInterruptibly() throws InterruptedException {
        fCompleteSignal.await();
    }
    
    /**
     * Waits until counter reaches its final value.  Method ignores interruptions
     * and only terminates when counter completes.
     *
     */
    public void await() {
        // Loops on every interrupt, so it blocks until the count is reached, however long that
        // takes.
        boolean done = false;
        while (!done) {
            try {
                fCompleteSignal.await();
                
                done = true;
            } catch (final InterruptedException exception) {
                // Keep waiting until the counter completes.
            }
        }
    }
}
