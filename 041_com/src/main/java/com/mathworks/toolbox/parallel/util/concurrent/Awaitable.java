package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.concurrent.TimeUnit;

/**
 * The <code>Awaitable</code> interface represents an entity of
 * which a thread may wait for completion, with a time out.
 */
public interface Awaitable {
    /**
     * Await the entity represented by this <code>Awaitable</code>.
     *
     * @param timeout How long to wait
     * @param timeunit The unit of time
     * @return <code>true</code> if the entity terminated, <code>false</code> if the time out elapsed
     * @throws InterruptedException If the current thread is interrupted during the call.
     */
    boolean await(long timeout, TimeUnit timeunit) throws InterruptedException;
}
