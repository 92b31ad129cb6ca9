package com.mathworks.toolbox.shared.computils.threads.lock;

import java.util.concurrent.locks.Lock;

/**
 * Wraps a {@link Lock} for use with try-with-resources: the lock is taken on creation
 * and released on close.
 */
public class AcquiredLock implements AutoCloseable {

    private final Lock fLock;   

    /**
     * The lock is taken in the constructor. If lock() throws, no instance exists, so close never
     * runs without a matching lock.
     */
    private AcquiredLock(Lock lock) {
        fLock = lock;
        fLock.lock();
    }

    @Override
    public void close() {
        // Must run on the thread that took the lock for owner-checked locks, and exactly once per
        // take.
        fLock.unlock();
    }

    public static AcquiredLock take(final Lock lock) {
        return new AcquiredLock(lock);
    }
}
