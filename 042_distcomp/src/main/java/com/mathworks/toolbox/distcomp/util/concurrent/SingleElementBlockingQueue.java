package com.mathworks.toolbox.distcomp.util.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Effectively a one element thread-safe blocking queue.
 * <p>
 * <code>null</code> elements are not supported, use <code>abort</code> instead
 * to queue a null value.
 *
 * @param <T> Type of elements stored in the blocking queue.
 */
public class SingleElementBlockingQueue<T> {

    private final AtomicReference<T> fReference = new AtomicReference<T>();
    /**
     * Capacity one: a second put blocks until take removes the first.
     */
    private final BlockingQueue<AtomicReference<T>> fResults = new ArrayBlockingQueue<AtomicReference<T>>(1);

    public void put(final T putRef) throws InterruptedException {
        assert putRef != null : "Null is not supported. Use the method abort to assign the value as null.";
        // The shared reference is written before put waits for space, so a take returns the most
        // recently set value, not necessarily the one queued with it.
        fReference.set(putRef);
        fResults.put(fReference);
    }

    public T take() throws InterruptedException {
        // Returns null after abort.
        return fResults.take().get();
    }

    /**
     * Abort something that is waiting during <code>take()</code>. The <code>fReference</code> will be null.
     *
     * @throws InterruptedException
     */
    public void abort() throws InterruptedException {
        fReference.set(null);
        fResults.put(fReference);
    }
}
