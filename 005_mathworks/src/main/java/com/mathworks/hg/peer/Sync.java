package com.mathworks.hg.peer;

/**
 * Something a thread acquires (waiting until it may) and releases, such as a Latch.
 */
public interface Sync {
    void acquire() throws InterruptedException;

    boolean attempt(long msecs) throws InterruptedException;

    void release();
}
