/*
 * Holds a Lock for the life of an object meant for try-with-resources: take blocks until the lock
 * is acquired, and close releases it.
 */
package com.mathworks.toolbox.cmlinkutils.threads.lock;

import java.util.concurrent.locks.Lock;

public class AcquiredLock implements AutoCloseable{

    private final Lock fLock;

    private AcquiredLock(Lock lock) {
        fLock = lock;
        fLock.lock();
    }

    @Override
    public void close(){
        fLock.unlock();
    }

    public static AcquiredLock take(Lock lock){
        return new AcquiredLock(lock);
    }
}
