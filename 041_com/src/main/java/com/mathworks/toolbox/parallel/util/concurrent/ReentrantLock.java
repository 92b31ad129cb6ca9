/*
 * Extends the JDK reentrant lock with two kinds of condition. A predicate condition wraps a plain
 * condition of this lock: its waits loop until a caller's predicate holds, and signalling throws
 * unless that predicate is already true. The counting condition returned by newCondition is built
 * from two predicate conditions over shared counters. Each signal goes only to a thread already
 * waiting, and later arrivals are held at a gate until those wakeups are used.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import org.jetbrains.annotations.NotNull;

public final class ReentrantLock extends java.util.concurrent.locks.ReentrantLock {
    @NotNull
    public PredicateCondition newPredicateCondition(final Predicate predicate) {
        return new PredicateConditionImpl(predicate);
    }

    @Override
    @NotNull
    public PredicateCondition newCondition() {
        return new ConditionImpl();
    }

    private class PredicateConditionImpl implements PredicateCondition {

        private final Predicate fPredicate;
        private final Condition fCondition;
        private static final String PREDICATE_FALSE_BEFORE_SIGNALLING =
                "Predicate must be true before signalling that it is true.";

        PredicateConditionImpl(final Predicate predicate) {
            fPredicate = predicate;
            // Must call the superclass method: the overridden newCondition builds a ConditionImpl,
            // which constructs PredicateConditionImpl objects, so calling it here would recurse
            // without end.
            fCondition = ReentrantLock.super.newCondition();
        }

        public void await() throws InterruptedException {
            ownLockCheck();
            // Looping rechecks the predicate after every wakeup, so a spurious or stale wakeup
            // just waits again.
            while (!fPredicate.test()) {
                fCondition.await();
            }
        }

        public void awaitUninterruptibly() {
            ownLockCheck();
            while (!fPredicate.test()) {
                fCondition.awaitUninterruptibly();
            }
        }

        public long awaitNanos(long nanosTimeout) throws InterruptedException {
            ownLockCheck();
            while (!fPredicate.test()) {
                if (nanosTimeout <= 0) {
                    return nanosTimeout;
                } else {
                    nanosTimeout = fCondition.awaitNanos(nanosTimeout);
                }
            }
            return nanosTimeout;
        }

        public boolean await(final long time, final TimeUnit unit) throws InterruptedException {
            // The predicate retest covers a used-up budget: with time 0 and the predicate already
            // true, awaitNanos returns 0, yet the second check still reports success.
            return awaitNanos(unit.toNanos(time)) > 0 || fPredicate.test();
        }

        public boolean awaitUntil(@NotNull final Date deadline) throws InterruptedException {
            ownLockCheck();
            return awaitDeadline(deadline);
        }

        /**
         * Waits until the predicate is true or the deadline passes,
         * without checking that the lock is held.
         *
         * @param deadline See {@link Condition#awaitUntil}
         * @return See {@link Condition#awaitUntil}
         * @throws InterruptedException See {@link Condition#awaitUntil}
         */
        boolean awaitDeadline(@NotNull final Date deadline) throws InterruptedException {
            // The predicate is tested once more after the wait reports the deadline passed, so a
            // predicate that became true at the deadline still yields true.
            boolean notTimedOut = true;
            while (!fPredicate.test()) {
                if (!notTimedOut) {
                    return false;
                }
                notTimedOut = fCondition.awaitUntil(deadline);
            }
            return true;
        }

        public void signal() {
            ownLockCheck();
            // Signalling with a false predicate throws, so callers must change the guarded state
            // before signalling.
            if (fPredicate.test()) {
                fCondition.signal();
            } else {
                throw new PredicateNotTrueException(PREDICATE_FALSE_BEFORE_SIGNALLING);
            }
        }

        public void signalAll() {
            ownLockCheck();
            if (fPredicate.test()) {
                fCondition.signalAll();
            } else {
                throw new PredicateNotTrueException(PREDICATE_FALSE_BEFORE_SIGNALLING);
            }
        }
    }

    private class ConditionImpl implements PredicateCondition {

        /**
         * fCondition is where counted waiters sleep, passable once a wakeup is pending;
         * fSignallingFinished is the gate new callers pass, open once none is pending.
         */
        private final PredicateConditionImpl fCondition;
        private final PredicateConditionImpl fSignallingFinished;
        /**
         * fNumToSignal counts wakeups granted but not yet taken; fNumWaiters counts threads
         * between beforeWait and onAwaitExit; both change only under this lock.
         */
        private int fNumToSignal = 0;
        private int fNumWaiters = 0;

        ConditionImpl() {
            fCondition = new PredicateConditionImpl(new Predicate() {
                public boolean test() {
                    return fNumToSignal > 0;
                }
            });
            fSignallingFinished = new PredicateConditionImpl(new Predicate() {
                public boolean test() {
                    return fNumToSignal <= 0;
                }
            });
        }

        public void await() throws InterruptedException {
            ownLockCheck();
            // New callers wait here while wakeups are pending, so a thread arriving after a signal
            // cannot take the wakeup meant for an earlier waiter.
            fSignallingFinished.await();
            try {
                beforeWait();
                fCondition.await();
                afterWait();
            } finally {
                // Runs even when the inner wait throws, so an interrupted waiter still drops out
                // of the waiter count.
                onAwaitExit();
            }
        }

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

        public long awaitNanos(final long nanosTimeout) throws InterruptedException {
            ownLockCheck();
            long nanoSeconds = fSignallingFinished.awaitNanos(nanosTimeout);
            // Out of time, zero included, skips the counting, so no wakeup is taken from an older
            // waiter.
            if (nanoSeconds <= 0) {
                return nanoSeconds;
            } else {
                try {
                    beforeWait();
                    nanoSeconds = fCondition.awaitNanos(nanoSeconds);
                    afterWait();
                    return nanoSeconds;
                } finally {
                    onAwaitExit();
                }
            }
        }

        public boolean await(final long time, final TimeUnit unit) throws InterruptedException {
            // Unlike the predicate version there is no retest: true only when time remained after
            // the wait.
            return awaitNanos(unit.toNanos(time)) > 0;
        }

        public boolean awaitUntil(@NotNull final Date deadline) throws InterruptedException {
            ownLockCheck();
            if (!fSignallingFinished.awaitDeadline(deadline)) {
                return false;
            }
            try {
                beforeWait();
                final boolean result = fCondition.awaitDeadline(deadline);
                afterWait();
                return result;
            } finally {
                onAwaitExit();
            }
        }

        public void signal() {
            ownLockCheck();
            // Recorded only while some counted waiter lacks a wakeup; with no waiters, or two
            // waiters and two pending wakeups, the call does nothing and is not kept for later
            // waiters.
            if (fNumWaiters > 0 && fNumToSignal < fNumWaiters) {
                ++fNumToSignal;
                fCondition.signal();
            }
        }

        public void signalAll() {
            ownLockCheck();
            if (fNumWaiters > 0 && fNumToSignal < fNumWaiters) {
                fNumToSignal = fNumWaiters;
                fCondition.signalAll();
            }
        }

        private void beforeWait() {
            ++fNumWaiters;
        }

        /**
         * Each returning waiter takes one pending wakeup; the one that brings the count from 1 to
         * 0 opens the gate.
         */
        private void afterWait() {
            if (fNumToSignal > 0) {
                --fNumToSignal;
                if (fNumToSignal == 0) {
                    fSignallingFinished.signalAll();
                }
            }
        }

        /**
         * If the last counted waiter leaves while wakeups are still pending, nobody remains to
         * take them, so the count is reset and the gate opened instead of blocking later callers.
         */
        private void onAwaitExit() {
            --fNumWaiters;
            if (fNumWaiters == 0 && fNumToSignal > 0) {
                fNumToSignal = 0;
                fSignallingFinished.signalAll();
            }
        }
    }

    private void ownLockCheck() {
        if (!isHeldByCurrentThread()) {
            throw new IllegalMonitorStateException();
        }
    }
}
