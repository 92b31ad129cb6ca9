/*
 * Keeps one boolean under a lock from this package and lets threads block until it takes a chosen
 * value. Two predicate conditions watch the field, one true while it is true and one while it is
 * false. set signals the one matching the new value, and only when the value actually changes, so
 * that condition's predicate holds when it is signalled. A wait returns at once if the value
 * already matches.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * An atomic boolean that provides mechanism to await it taking on a particular value.
 * Allows awaiting with or without timeout.
 */
public final class SignalingAtomicBoolean {
    private final ReentrantLock fLock;
    private final Condition fBecomeTrue;
    private final Condition fBecomeFalse;
    private boolean fValue;

    public SignalingAtomicBoolean() {
        fLock = new ReentrantLock();
        fBecomeTrue = fLock.newPredicateCondition(new Predicate() {
            public boolean test() {
                return fValue;
            }
        });
        fBecomeFalse = fLock.newPredicateCondition(new Predicate() {
            public boolean test() {
                return !fValue;
            }
        });
        fValue = false;
    }

    public SignalingAtomicBoolean(final boolean initialValue) {
        this();
        // Assigned after the conditions exist; no thread can be waiting yet, so no signal is
        // needed.
        fValue = initialValue;
    }

    /**
     * Reading under the lock makes writes from set visible, since the field is not volatile.
     */
    public final boolean get() {
        fLock.lock();
        try {
            return fValue;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Atomically set the value to the given updated value
     * if the current value {@code ==} the expected value.
     *
     * @param expect The expected value
     * @param update The new value
     * @return {@code true} if successful. False return indicates that
     *         the actual value was not equal to the expected value.
     */
    public boolean compareAndSet(final boolean expect, final boolean update) {
        fLock.lock();
        try {
            // The lock is reentrant, so the nested set call takes it again without blocking, and
            // the check and the update happen as one step.
            final boolean result = (fValue == expect);
            if (result) {
                set(update);
            }
            return result;
        } finally {
            fLock.unlock();
        }
    }

    public void set(final boolean newValue) {
        fLock.lock();
        try {
            if (fValue != newValue) {
                fValue = newValue;
                // Setting the current value again signals nobody; after a change the chosen
                // condition's predicate is true, so its signal does not throw.
                getCondition(newValue).signalAll();
            }
        } finally {
            fLock.unlock();
        }
    }

    public boolean getAndSet(final boolean newValue) {
        fLock.lock();
        try {
            final boolean ret = fValue;
            set(newValue);
            return ret;
        } finally {
            fLock.unlock();
        }
    }

    public void awaitValue(final boolean value) throws InterruptedException {
        fLock.lock();
        try {
            getCondition(value).await();
        } finally {
            fLock.unlock();
        }
    }

    public void awaitTrue() throws InterruptedException {
        awaitValue(true);
    }

    public void awaitFalse() throws InterruptedException {
        awaitValue(false);
    }

    public boolean awaitValue(final boolean value, final long timeout, final TimeUnit unit) throws InterruptedException {
        fLock.lock();
        try {
            // True when the value matches within the timeout; a zero timeout with the value
            // already matching still returns true through the predicate retest.
            return getCondition(value).await(timeout, unit);
        } finally {
            fLock.unlock();
        }
    }

    public boolean awaitTrue(final long timeout, final TimeUnit unit) throws InterruptedException {
        return awaitValue(true, timeout, unit);
    }

    public boolean awaitFalse(final long timeout, final TimeUnit unit) throws InterruptedException {
        return awaitValue(false, timeout, unit);
    }

    @Override
    public String toString() {
        fLock.lock();
        try {
            return Boolean.toString(fValue);
        } finally {
            fLock.unlock();
        }
    }

    private Condition getCondition(final boolean value) {
        if (value) {
            return fBecomeTrue;
        } else {
            return fBecomeFalse;
        }
    }
}
