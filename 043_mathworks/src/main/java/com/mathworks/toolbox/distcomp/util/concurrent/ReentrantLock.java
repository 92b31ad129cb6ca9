package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * A ReentrantLock class that allows Predicate-based await and
 * signalling to be performed on a Condition.
 */
public class ReentrantLock extends java.util.concurrent.locks.ReentrantLock {
    /**
     * Create a new Condition for use with the Lock.
     * Returned Condition is backed by a PredicateCondition.
     */
    public Condition newPredicateCondition(Predicate predicate) {
        return new PredicateCondition(predicate);
    }

    /**
     * Create a new Condition for use with the Lock.
     * Returned Condition is backed by a ConditionImpl.
     */
    public Condition newCondition() {
        return new ConditionImpl();
    }

    /**
     * Implement Predicate-based Condition for use with a Reentrant Lock.
     */
    private class PredicateCondition implements Condition {
        private final Predicate fPredicate;
        private final Condition fCondition;

        PredicateCondition(Predicate predicate) {
            fPredicate = predicate;
            // Taken from the superclass on purpose, because this class's own newCondition returns
            // a ConditionImpl that is built from PredicateConditions and would recurse.
            fCondition = ReentrantLock.super.newCondition(); /* Underlying Condition for dispatch */
        }

        /**
         * Wait until the Predicate of this Condition is true
         * before returning.
         */
        public void await() throws InterruptedException {
            ownLockCheck();
            // The predicate is re-tested after every wakeup, so a spurious wakeup or an early
            // signal sends the caller back to waiting.
            while (!fPredicate.test()) {
                fCondition.await();
            }
        }

        /**
         * Wait until the Predicate of this Condition is true
         * before returning.
         */
        public void awaitUninterruptibly() {
            ownLockCheck();
            while (!fPredicate.test()) {
                fCondition.awaitUninterruptibly();
            }
        }

        /**
         * Wait until the Predicate of this Condition is true
         * before returning.
         */
        public long awaitNanos(long nanosTimeout) throws InterruptedException {
            ownLockCheck();
            while (!fPredicate.test()) {
                // The timeout is checked only while the predicate is false. A true predicate
                // returns the remaining time even when it is zero or negative.
                if (nanosTimeout <= 0) {
                    return nanosTimeout;
                }
                nanosTimeout = fCondition.awaitNanos(nanosTimeout);
            }
            return nanosTimeout;
        }

        /**
         * Wait until the Predicate of this Condition is true
         * before returning.
         */
        public boolean await(long time, TimeUnit unit) throws InterruptedException {
            ownLockCheck();
            // Truncates to whole milliseconds, so 999 microseconds becomes a deadline of now. The
            // timeout becomes a wall-clock deadline, so changes to the system clock move it.
            return awaitDeadline(new Date(System.currentTimeMillis() +
                    TimeUnit.MILLISECONDS.convert(time, unit)));
        }

        /**
         * Wait until the Predicate of this Condition is true
         * before returning.
         */
        public boolean awaitUntil(Date deadline) throws InterruptedException {
            ownLockCheck();
            return awaitDeadline(deadline);
        }

        /**
         * Wait until the Predicate of this Condition is true
         * or a deadline is reached, before returning.
         */
        boolean awaitDeadline(Date deadline) throws InterruptedException {
            boolean notTimedOut = true;
            while (!fPredicate.test()) {
                // After the deadline has passed, the predicate is tested once more. A predicate
                // that turned true at the deadline still yields true.
                if (!notTimedOut) {
                    return false;
                }
                notTimedOut = fCondition.awaitUntil(deadline);
            }
            return true;
        }

        /**
         * Check signalling is legal and wake a single blocking task.
         */
        public void signal() {
            ownLockCheck();
            // Signalling a false predicate is treated as a caller error and throws an
            // IllegalStateException rather than being ignored.
            if (!fPredicate.test()) {
                throw new IllegalStateException(
                        "A predicate must be true before signalling that it is true.");
            }
            fCondition.signal();
        }

        /**
         * Check signalling is legal and wake all blocking tasks.
         */
        public void signalAll() {
            ownLockCheck();
            if (!fPredicate.test()) {
                throw new IllegalStateException(
                        "A predicate must be true before signalling that it is true.");
            }
            fCondition.signalAll();
        }
    }


    /**
     * Implement a Condition for use with a Reentrant Lock.
     */
    private class ConditionImpl implements Condition {
        /**
         * Counting scheme: fNumToSignal is how many current waiters may wake, and it never exceeds
         * fNumWaiters. A new waiter must first wait for that count to reach zero.
         */
        private final PredicateCondition fCondition;
        private final PredicateCondition fSignallingFinished;
        private int fNumToSignal = 0;
        private int fNumWaiters = 0;

        ConditionImpl() {
            fCondition = new PredicateCondition(new Predicate() {
                public boolean test() {
                    return fNumToSignal > 0;
                }
            });
            fSignallingFinished = new PredicateCondition(new Predicate() {
                public boolean test() {
                    return fNumToSignal <= 0;
                }
            });
        }

        /**
         * Check blocking is legal and wait until sufficient signals have been
         * received.
         */
        public void await() throws InterruptedException {
            ownLockCheck();
            // Blocks late arrivals until the current signals are consumed, so they cannot take a
            // wakeup meant for a task that was already waiting.
            fSignallingFinished.await();
            try {
                beforeWait();
                fCondition.await();
                afterWait();
            } finally {
                onAwaitExit();
            }
        }

        /**
         * Check blocking is legal and wait until sufficient signals have been
         * received.
         */
        public void awaitUninterruptibly() {
            ownLockCheck();
            fSignallingFinished.awaitUninterruptibly();
            try {
                beforeWait();
                fCondition.awaitUninterruptibly();
                afterWait();
            } finally {
                onAwaitExit();
            }
        }

        /**
         * Check blocking is legal and wait until sufficient signals have been
         * received.
         */
        public long awaitNanos(long nanosTimeout) throws InterruptedException {
            ownLockCheck();
            final long signallingAwaitNanos = fSignallingFinished.awaitNanos(nanosTimeout);
            // Out of time, zero included, skips the counting, so no wakeup is taken from an older
            // waiter.
            if (signallingAwaitNanos <= 0) {
                return signallingAwaitNanos;
            }
            try {
                beforeWait();
                final long waitAwaitNanos = fCondition.awaitNanos(signallingAwaitNanos);
                afterWait();
                return waitAwaitNanos;
            } finally {
                onAwaitExit();
            }
        }

        /**
         * Check blocking is legal and wait until sufficient signals have been
         * received.
         */
        public boolean await(long time, TimeUnit unit) throws InterruptedException {
            ownLockCheck();
            final Date deadline =
                    new Date(System.currentTimeMillis() +
                            TimeUnit.MILLISECONDS.convert(time, unit));

            // Both phases share one deadline, so time spent in the first phase reduces the time
            // left for the second.
            if (!fSignallingFinished.awaitDeadline(deadline)) {
                return false;
            }
            try {
                beforeWait();
                final boolean waitAwaitSuccess = fCondition.awaitDeadline(deadline);
                afterWait();
                return waitAwaitSuccess;
            } finally {
                onAwaitExit();
            }
        }

        /**
         * Check blocking is legal and wait until sufficient signals have been
         * received.
         */
        public boolean awaitUntil(Date deadline) throws InterruptedException {
            ownLockCheck();
            if (!fSignallingFinished.awaitDeadline(deadline)) {
                return false;
            }
            try {
                beforeWait();
                final boolean waitAwaitSuccess = fCondition.awaitDeadline(deadline);
                afterWait();
                return waitAwaitSuccess;
            } finally {
                onAwaitExit();
            }
        }

        /**
         * Record signal and signal for waiting task to wakeup.
         */
        public void signal() {
            ownLockCheck();
            // A signal with no waiters is dropped, not remembered. Signals beyond the number of
            // waiters are also ignored.
            if (fNumWaiters > 0 && fNumToSignal < fNumWaiters) {
                fNumToSignal++;
                fCondition.signal();
            }
        }

        /**
         * Record signal and signal for waiting tasks to wakeup.
         */
        public void signalAll() {
            ownLockCheck();
            if (fNumWaiters > 0 && fNumToSignal < fNumWaiters) {
                // Every current waiter may wake. Tasks that arrive later block in
                // fSignallingFinished until these are consumed.
                fNumToSignal = fNumWaiters;
                fCondition.signalAll();
            }
        }

        private void beforeWait() {
            fNumWaiters++;
        }

        /**
         * Runs only on a normal return from the wait. An interrupt skips it, and onAwaitExit then
         * cleans up.
         */
        private void afterWait() {
            // Consume one pending signal; wake blocked waiters once all are consumed.
            if (fNumToSignal > 0) {
                fNumToSignal--;
                if (fNumToSignal == 0) {
                    fSignallingFinished.signalAll();
                }
            }
        }

        private void onAwaitExit() {
            fNumWaiters--;
            // When the last waiter leaves through a timeout or interrupt with signals unconsumed,
            // the count is cleared. Otherwise fSignallingFinished waiters would block forever.
            if (fNumWaiters == 0 && fNumToSignal > 0) {
                fNumToSignal = 0;
                fSignallingFinished.signalAll();
            }
        }
    }

    /**
     * Private method used to check that this task owns the Lock.
     */
    private void ownLockCheck() {
        // Every await and signal operation requires the caller to hold this lock, matching the
        // Condition contract.
        if (!this.isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException();
        }
    }
}
