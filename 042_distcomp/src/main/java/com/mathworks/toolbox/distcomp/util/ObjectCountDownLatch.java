package com.mathworks.toolbox.distcomp.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Implements a count down latch that is decremented by a completion of a particular described object.
 *
 */
public final class ObjectCountDownLatch<T> {
    private final Set<T> fObjects;
    private final int fCount;
    private final CountDownLatch fCompleteSignal;
    private boolean fComplete;

    /** Creates an object count down latch from a set of elements.
     *
     * @param objects the set of elements to include. No duplicate elements are allowed. So a set
     * is an appropriate description of this precondition.
     */
    public ObjectCountDownLatch(Set<? extends T> objects) {
        fCount = objects.size();
        fComplete = false;
        fCompleteSignal = new CountDownLatch(fCount);
        fObjects = new HashSet<T>(objects);
    }

    /** Creates an object count down latch from a list of elements.
     *
     * @param objects the list of elements to include. No duplicate elements are allowed.
     */
    public ObjectCountDownLatch(List<? extends T> objects) {
        this(new HashSet<T>(objects));
        if (fObjects.size() != objects.size()) {
            throw new IllegalArgumentException("ObjectCountDownLatch requires a list of unique objects");
        }
    }

    public synchronized boolean complete() {
        return fComplete;
    }

    /** Decrements the count down latch for a particular object.
     *
     * @param object the object to remove from the set of elements being counted down.
     * @throws IllegalArgumentException if the object is unknown to the count down latch.
     */
    public synchronized void countDown(T object) throws IllegalArgumentException {
        if (fComplete) {
            return;
        }
        if (!fObjects.remove(object)) {
            throw new IllegalArgumentException("Invalid object removed from ObjectCountDownLatch");
        }
        if (fObjects.isEmpty()) {
            fComplete = true;
        }
        fCompleteSignal.countDown();
    }

    /** Await completion of the count down latch. This method can be interrupted.
     *
     * @param timeout the maximum time to wait.
     * @param unit the time unit of the timeout argument
     * @return true if the count is zero and false if the waiting time elapsed before the number reached zero
     * @throws InterruptedException if thread is interrupted
     */
    public boolean awaitInterruptibly(long timeout, TimeUnit unit) throws InterruptedException {
        assert timeout >= 0 : "Wait time must be positive.";
        return fCompleteSignal.await(timeout, unit);
    }

    /** Await completion of the count down latch. This method cannot be interrupted.
     *
     * @param timeout the maximum time to wait.
     * @param unit the time unit of the timeout argument
     * @return true if the count is zero and false if the waiting time elapsed before the number reached zero
     */
    public boolean await(long timeout, TimeUnit unit) {
        assert timeout >= 0 : "Wait time must be positive.";
        long timeoutMillis = unit.toMillis(timeout);
        long startTime = System.currentTimeMillis();
        long totalWaitTime = 0;
        while (totalWaitTime <= timeoutMillis) {
            try {
                return fCompleteSignal.await(timeoutMillis - totalWaitTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
                totalWaitTime = System.currentTimeMillis() - startTime;
            }
        }
        return false;
    }

    /** Await completion of the count down latch. This method can be interrupted.
     *
     * @throws InterruptedException if thread is interrupted
     */
    public void awaitInterruptibly() throws InterruptedException {
        fCompleteSignal.await();
    }

    /** Await completion of the count down latch. This method cannot be interrupted.
     */
    public void await() {
        while (true) {
            try {
                fCompleteSignal.await();
                break;
            } catch (InterruptedException ignored) {
                // Ignore
            }
        }
    }
}
