package com.mathworks.toolbox.distcomp.util;

import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Composite read/write lock that supports "downgrade" from the write lock
 * to the read lock without "releasing" the write lock to other waiting writers.
 */
public final class RWDowngradeLock
{
    /**
     * Readers and the current writer coordinate on this lock. A downgraded writer releases it but
     * keeps fDowngradeLock.
     */
    private final ReentrantReadWriteLock fRWLock = new ReentrantReadWriteLock();
    /**
     * Held for the whole writer session, including while downgraded, so only one writer at a time
     * can proceed.
     */
    private final ReentrantLock fDowngradeLock = new ReentrantLock();
    
    /**
     * Acquire the read lock.
     */
    public void getReadLock()
    {
        fRWLock.readLock().lock();
    }
    
    /**
     * Release the read lock.
     */
    public void releaseReadLock()
    {
        fRWLock.readLock().unlock();
    }
    
    /**
     * Acquire the write lock.
     */
    public void getWriteLock()
    {
        // Order matters: the writer-exclusion lock comes first, so a second writer queues here
        // rather than on the read/write lock.
        fDowngradeLock.lock();
        fRWLock.writeLock().lock();
    }
    
    /**
     * Release the write lock.
     */
    public void releaseWriteLock()
    {
        // Call only while the underlying write lock is held, i.e. after upgradeWriteLock if a
        // downgrade happened.
        fDowngradeLock.unlock();
        fRWLock.writeLock().unlock();
    }
    
    /**
     * Release the underlying write lock so that readers can proceed, while
     * still keeping other writers out.
     * 
     * @throws IllegalStateException if current thread does not hold the write lock
     */
    public void downgradeWriteLock()
    {
        if (!fDowngradeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Current thread does not hold a write lock to downgrade");
        }
        // Afterwards haveWriteLock reports false even though other writers are still excluded.
        fRWLock.writeLock().unlock();
    }
    
    /**
     * Reacquire the underlying write lock after a downgrade, without
     * letting other writers in between.
     * 
     * @throws IllegalStateException if current thread does not hold the write lock
     */
    public void upgradeWriteLock()
    {
        if (!fDowngradeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Current thread does not hold a write lock to upgrade");
        }
        // Waits for all readers to leave. If the caller took the read lock after downgrading, it
        // must release it first or this blocks forever.
        fRWLock.writeLock().lock();
    }

    /**
     * Does current thread have the write lock?
     */
    public boolean haveWriteLock()
    {
        return fRWLock.writeLock().isHeldByCurrentThread();
    }
}
