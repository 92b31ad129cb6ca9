/*
 * Holds one boolean guarded by a lock so that threads can block until it takes a wanted value.
 * Every read and write takes fLock. set signals the single condition fChanged only when the value
 * really changes, and the await methods loop on that condition until the value matches or a
 * deadline passes. compareAndSet and getAndSet call set while already holding the lock, which
 * works because the lock is reentrant.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class SignalingAtomicBoolean {

    /**
     * This is the package's own ReentrantLock, so newCondition returns its ConditionImpl rather
     * than the JDK condition.
     */
    private final Lock fLock = new ReentrantLock();

    private final Condition fChanged = fLock.newCondition();

    private boolean fValue = false;

    public SignalingAtomicBoolean() {
    }

    public SignalingAtomicBoolean(final boolean value) {
        fValue = value;
    }

    public final boolean get() {
        fLock.lock();
        try {
            return fValue;
        } finally {
            fLock.unlock();
        }
    }

    public boolean compareAndSet(final boolean expect,
                                 final boolean newValue) {
        fLock.lock();
        try {
            if (fValue != expect) {
                return false;
            }
            set(newValue);
            return true;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Setting the same value again wakes nobody, so waiters are disturbed only by a real change.
     */
    public void set(final boolean newVal) {
        fLock.lock();
        try {
            final boolean oldVal = fValue;
            fValue = newVal;
            if (fValue != oldVal) {
                fChanged.signalAll();
            }
        } finally {
            fLock.unlock();
        }
    }

    public boolean getAndSet(final boolean newValue) {
        fLock.lock();
        try {
            final boolean result = fValue;
            set(newValue);
            return result;
        } finally {
            fLock.unlock();
        }
    }

    public void awaitValue(final boolean val) throws InterruptedException {
        fLock.lock();
        try {
            // The check repeats after each wakeup, so a thread that wakes to find the value
            // changed back waits again.
            while (val != fValue) {
                fChanged.await();
            }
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


    public boolean awaitValue(final boolean val,
                              final long time,
                              final TimeUnit unit) throws InterruptedException {
        fLock.lock();
        try {
            // A value that already matches returns true at once, even for a zero or negative
            // timeout.
            if (val == fValue) {
                return true;
            }
            final long startTime = System.currentTimeMillis();
            // The wait is measured in milliseconds of wall-clock time, so a positive time must
            // convert to at least one millisecond or the assertion fails when assertions are
            // enabled. For a time of 0, endTime equals startTime, the loop is skipped and the
            // result is false.
            final long endTime = startTime + TimeUnit.MILLISECONDS.convert(time, unit);
            assert time <= 0 || endTime > startTime :
                    "awaitValue() asked to wait " + time + " " + unit + "s. Write code to support wait times less than one millisecond.";
            final Date target = new Date(endTime);
            boolean success = false;
            // Rechecks both the value and the clock after each wakeup. The result is whether the
            // value holds when the wait ends.
            while (val != fValue && System.currentTimeMillis() < endTime) {
                success = fChanged.awaitUntil(target);
            }
            return success && val == fValue;
        } finally {
            fLock.unlock();
        }
    }

    public boolean awaitTrue(final long timeout,
                             final TimeUnit unit) throws InterruptedException {
        return awaitValue(true, timeout, unit);
    }

    public boolean awaitFalse(final long timeout,
                              final TimeUnit unit) throws InterruptedException {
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
}
