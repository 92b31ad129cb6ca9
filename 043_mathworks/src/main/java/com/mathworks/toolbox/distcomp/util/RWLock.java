package com.mathworks.toolbox.distcomp.util;

import java.util.LinkedList;

/**
 * RWLock is a class that provides a simple reader/writer lock.
 * This class also allows the reentering of read and write locks
 * (as opposed to the textbook primitive RW Locks given in CLRS), 
 * ensuring that the reader/writer property of the lock holds with
 * the added capability of reentrance.
 * This lock can only be released after they are acquired (thus, acts
 * more like a recursive MutEx than a pure read/write lock).
 *
 */
public class RWLock {
    /**
     * Per-thread hold counts let a thread re-enter either lock. The g-fields count holds across
     * all threads.
     */
    private ThreadLocal fReadLocksByThread = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new Counter();
        }
    };

    private ThreadLocal fWriteLocksByThread = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new Counter();
        }
    };

    /*
     * Counter is a mutable integer, à la AtomicInteger.
     */
    private static class Counter {
        private int fCount = 0;

        public void increment() {
            fCount++;
        }

        public void decrement() {
            fCount--;
        }

        public int getValue() {
            return fCount;
        }
    }

    /**
     * The shared counters are read and changed only under this object's monitor.
     */
    private int gCurrentReadLocks;

    private int gWaitingReaders;

    private int gReaderGeneration;

    private int gCurrentWriteLocks;

    /**
     * Each waiting writer waits on its own monitor, so exactly one writer wakes, in arrival order.
     */
    private final LinkedList<Object> gWaitingWriters = new LinkedList<Object>();

    /**
     * Constructor
     *
     */
    public RWLock() {
    }

    /**
     * Check if the read lock is held.
     */
    public synchronized boolean haveReadLock() {
        return ((Counter) fReadLocksByThread.get()).getValue() > 0;
    }

    /**
     * Check if the write lock is held.
     */
    public synchronized boolean haveWriteLock() {
        return ((Counter) fWriteLocksByThread.get()).getValue() > 0;
    }

    /**
     * Method to acquire the read lock.
     */
    public synchronized void getReadLock() {
        // Allow readers to reacquire locks.
        if (haveReadLock() || haveWriteLock() || (gCurrentWriteLocks == 0 && gWaitingWriters.size() == 0)) {
            // A new reader enters only when no writer holds or waits, so queued writers are not
            // starved. A thread that already holds either lock enters at once.
            ++gCurrentReadLocks;
            ( (Counter)fReadLocksByThread.get() ).increment();
            return;
        }

        // Waiting readers are counted, not queued. notifyReaders adds them to gCurrentReadLocks
        // before waking them, so a woken reader only updates its own count.
        ++gWaitingReaders;
        int generation = gReaderGeneration;

        while (true) {
            try {
                // An interrupt does not end the wait; the thread keeps waiting.
                wait();
            } catch (InterruptedException e) {
                // Keep waiting if interrupted.
            }
            if (generation != gReaderGeneration) {
                ((Counter) fReadLocksByThread.get()).increment();
                return;
            }
        }

    }

    private synchronized void notifyReaders() {
        gCurrentReadLocks += gWaitingReaders;
        gWaitingReaders = 0;
        ++gReaderGeneration;
        notifyAll();
    }

    /**
     * Method to acquire the write lock.
     */
    public void getWriteLock() {
        // The mutex monitor is held from queuing until wait() releases it. notifyNextWriter needs
        // that monitor to notify, so the wakeup cannot arrive too early.
        final boolean[] mutex = new boolean[1]; // local to method => impossible to hog

        // If we already have a write lock, or there are no waiting writers and the read & write locks
        // are not in use, give a write lock to the calling thread
        synchronized (mutex) {
            synchronized (this) {

                if (haveWriteLock() || (gWaitingWriters.size() == 0 && gCurrentReadLocks == 0 && gCurrentWriteLocks == 0)) {
                    gCurrentWriteLocks++;
                    ((Counter) fWriteLocksByThread.get()).increment();
                    return;
                }

                // Queued while both monitors are held. This object's monitor is released before
                // waiting so that releases can proceed.
                gWaitingWriters.addLast(mutex); // awaken in FIFO order
            }

            // wait for a write lock
            while (!mutex[0]) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    continue;
                }
            }
            synchronized(this) {
                ((Counter) fWriteLocksByThread.get()).increment();
            }
        }
    }

    private synchronized void notifyNextWriter() {
        if (gWaitingWriters.size() > 0) {
            // The write count is raised on the waiter's behalf before it wakes, so no other thread
            // can slip in. The woken writer only bumps its own counter.
            ++gCurrentWriteLocks;
            Object mutex = gWaitingWriters.removeFirst();
            synchronized (mutex) {
                ((boolean[]) mutex)[0] = true;
                mutex.notify();
            }
        }
    }

    /**
     * Release a read lock held by this thread
     */
    public synchronized void releaseReadLock() {
        if (!haveReadLock()) {
            return;
        } else {
            --gCurrentReadLocks;
            ( (Counter)fReadLocksByThread.get() ).decrement();
            // A read released while this thread still holds the write lock wakes nobody, because
            // the write lock still excludes all others.
            if (haveWriteLock()) {
                return;
            }
        }
        // If we were the last readlock, and there are waiting writers, wake up the next writer
        if (gCurrentReadLocks == 0) {
            notifyNextWriter();
        }
    }

    /**
     * Release a write lock held by this thread.
     */
    public synchronized void releaseWriteLock() {
        if (!haveWriteLock()) {
            return;
        } else {
            --gCurrentWriteLocks;
            ( (Counter)fWriteLocksByThread.get() ).decrement();
            // If we were the last write lock, and there are waiting readers, wake up all the 
            // readers, else, if there are no waiting readers and no read locks, wake up the next writer
            // (which may be this thread again).
            if (gCurrentWriteLocks == 0) {
                // When the last write lock is released, waiting readers take priority over waiting
                // writers.
                if (gWaitingReaders > 0) {
                    notifyReaders();
                } else if (gCurrentReadLocks == 0) {
                    notifyNextWriter();
                }
            }
        }
    }

    /**
     * Exception signalling that a lock is needed.
     *
     */
    public static class NeedLockException extends Exception {
        /**
         * Constructor
         * @param msg
         */
        public NeedLockException(String msg) {
            super(msg);
        }
    }
}
