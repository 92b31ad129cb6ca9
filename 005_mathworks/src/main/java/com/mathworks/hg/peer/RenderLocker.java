package com.mathworks.hg.peer;

/**
 * A lock that keeps the event thread from painting a component while the engine renders into it:
 * gotLock takes it (within the timeout), freeLock gives it back.
 */
public interface RenderLocker {
    boolean gotLock();

    void freeLock();

    boolean isLocked();

    void setTimeout(long timeout);

    long getTimeout();

    void setLocktimeout(long seconds);

    long getLocktimeout();
}
