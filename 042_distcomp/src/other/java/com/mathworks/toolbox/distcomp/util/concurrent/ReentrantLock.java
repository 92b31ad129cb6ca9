/*
 * Extends the JDK reentrant lock with two kinds of condition. A predicate condition wraps a JDK
 * condition and ties it to a Predicate: its waits return only once the predicate tests true or
 * time runs out, and signalling it while the predicate is false throws. newCondition is overridden
 * to return a condition built from two predicate conditions and two counters. This makes each
 * signal go to a thread that was already waiting when it was sent, so late arrivals cannot take
 * it.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

@SuppressWarnings("serial")
public final class ReentrantLock extends java.util.concurrent.locks.ReentrantLock {

    public Condition newPredicateCondition(final Predicate predicate) {
        return new PredicateCondition(predicate);
    }

    @Override
    public Condition newCondition() {
        return new ConditionImpl();
    }

    private class PredicateCondition implements Condition {

        private final Predicate fPredicate;

        private final Condition fCondition;

        private final static String PREDICATE_FALSE_BEFORE_SIGNALLING = "Predicate must be true before signalling that it is true.";

        PredicateCondition(final Predicate predicate) {
            fPredicate = predicate;
            // Uses the superclass condition directly; calling the overridden newCondition here
            // would build a ConditionImpl, whose constructor makes PredicateConditions again, and
            // so it would never end.
            fCondition = ReentrantLock.super.newCondition();
        }

        @Override
        public void await() throws InterruptedException {
            ownLockCheck();
            while (!fPredicate.test()) {
                fCondition.await();
            }
        }

        @Override
        public void awaitUninterruptibly() {
            ownLockCheck();
            while (!fPredicate.test()) {
                fCondition.awaitUninterruptibly();
            }
        }

        @Override
        public long awaitNanos(long nanosTimeout) throws InterruptedException {
            ownLockCheck();
            while (!fPredicate.test()) {
                // Returns the remaining time, zero or negative, once the budget is spent with the
                // predicate still false; a true predicate returns the given timeout unchanged.
                if (nanosTimeout <= 0L) {
                    return nanosTimeout;
                }
                nanosTimeout = fCondition.awaitNanos(nanosTimeout);
            }
            return nanosTimeout;
        }

        @Override
        public boolean await(final long time, final TimeUnit unit) throws InterruptedException {
            ownLockCheck();
            return awaitDeadline(new Date(System.currentTimeMillis()
                    + TimeUnit.MILLISECONDS.convert(time, unit)));
        }

        @Override
        public boolean awaitUntil(final Date deadline) throws InterruptedException {
            ownLockCheck();
            return awaitDeadline(deadline);
        }

        /**
         * The first pass through the loop always waits. Once a wait reports the deadline reached,
         * a false predicate gives false, while a true one still gives true.
         */
        boolean awaitDeadline(final Date deadline) throws InterruptedException {
            boolean waitSuceeded = true;
            while (!fPredicate.test()) {
                if (!waitSuceeded) {
                    return false;
                }
                waitSuceeded = fCondition.awaitUntil(deadline);
            }
            return true;
        }


        @Override
        public void signal() {
            ownLockCheck();
            // Requires the waker to set the state before signalling, so woken threads find the
            // predicate true.
            if (!fPredicate.test()) {
                throw new PredicateNotTrueException(PREDICATE_FALSE_BEFORE_SIGNALLING);
            }
            fCondition.signal();
        }

        @Override
        public void signalAll() {
            ownLockCheck();
            if (!fPredicate.test()) {
                throw new PredicateNotTrueException(PREDICATE_FALSE_BEFORE_SIGNALLING);
            }
            fCondition.signalAll();
        }
    }

    private class ConditionImpl implements Condition {

        private final PredicateCondition fCondition;

        private final PredicateCondition fSignallingFinished;

        /**
         * Count of releases handed out by signal or signalAll that no waiter has yet woken to
         * take; the main condition's predicate is this count being positive.
         */
        private int fNumToSignal = 0;

        /**
         * Count of threads past the gate and inside the main wait, from beforeWait until
         * onAwaitExit.
         */
        private int fNumWaiters = 0;

        ConditionImpl() {
            fCondition = new PredicateCondition(new Predicate() {
                @Override
                public boolean test() {
                    return fNumToSignal > 0;
                }
            });
            fSignallingFinished = new PredicateCondition(new Predicate() {
                @Override
                public boolean test() {
                    return fNumToSignal <= 0;
                }
            });
        }

        @Override
        public void await() throws InterruptedException {
            ownLockCheck();
            // This is the gate. A thread arriving while releases are still pending waits here
            // until all are taken, so it cannot take a release meant for an earlier waiter. For
            // example, with three waiters, signal sets fNumToSignal to 1; one waiter wakes and
            // afterWait brings it to 0, while the other two find the predicate false and keep
            // waiting.
            fSignallingFinished.await();
            try {
                beforeWait();
                fCondition.await();
                afterWait();
            } finally {
                onAwaitExit();
            }
        }

        @Override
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

        @Override
        public long awaitNanos(final long nanosTimeout) throws InterruptedException {
            ownLockCheck();
            // The time left after the gate is handed to the main wait, so both phases share one
            // budget.
            final long remaining = fSignallingFinished.awaitNanos(nanosTimeout);
            if (remaining <= 0) {
                return remaining;
            } else {
                try {
                    beforeWait();
                    final long finalRemaining = fCondition.awaitNanos(remaining);
                    afterWait();
                    return finalRemaining;
                } finally {
                    onAwaitExit();
                }
            }
        }

        @Override
        public boolean await(final long time, final TimeUnit unit)
                throws InterruptedException {
            ownLockCheck();
            final Date target = new Date(System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(time, unit));
            if (!fSignallingFinished.awaitDeadline(target)) {
                return false;
            } else {
                try {
                    beforeWait();
                    final boolean success = fCondition.awaitDeadline(target);
                    afterWait();
                    return success;
                } finally {
                    onAwaitExit();
                }
            }
        }

        @Override
        public boolean awaitUntil(final Date deadline) throws InterruptedException {
            ownLockCheck();
            if (!fSignallingFinished.awaitDeadline(deadline)) {
                return false;
            } else {
                try {
                    beforeWait();
                    final boolean success = fCondition.awaitDeadline(deadline);
                    afterWait();
                    return success;
                } finally {
                    onAwaitExit();
                }
            }
        }

        @Override
        public void signal() {
            ownLockCheck();
            // Does nothing when there are no waiters or every waiter already has a release, so
            // surplus signals are not stored for threads that arrive later.
            if (fNumWaiters > 0 && fNumToSignal < fNumWaiters) {
                ++fNumToSignal;
                fCondition.signal();
            }
        }

        @Override
        public void signalAll() {
            ownLockCheck();
            if (fNumWaiters > 0 && fNumToSignal < fNumWaiters) {
                // With three waiters, signalAll sets three releases; each woken waiter takes one,
                // and the third brings the count to 0 and opens the gate.
                fNumToSignal = fNumWaiters;
                fCondition.signalAll();
            }
        }

        private void beforeWait() {
            ++fNumWaiters;
        }

        private void afterWait() {
            if (fNumToSignal > 0) {
                --fNumToSignal;
                // Taking the last release opens the gate for threads held at fSignallingFinished.
                if (0 == fNumToSignal) {
                    fSignallingFinished.signalAll();
                }
            }
        }

        private void onAwaitExit() {
            --fNumWaiters;
            // If the last waiter leaves while releases remain, for example after an interruption,
            // those releases are dropped. The count is zeroed before signalAll because
            // fSignallingFinished throws PredicateNotTrueException when signalled with its
            // predicate false.
            if (0 == fNumWaiters && fNumToSignal > 0) {
                fNumToSignal = 0;
                fSignallingFinished.signalAll();
            }
        }
    }

    /**
     * Follows the Condition contract: waiting or signalling without holding this lock throws
     * IllegalMonitorStateException.
     */
    private void ownLockCheck() {
        if (!isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException();
        }
    }
}
