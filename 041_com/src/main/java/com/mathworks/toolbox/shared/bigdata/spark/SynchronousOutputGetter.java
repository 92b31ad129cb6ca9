/*
 * Hands output events from producer threads to one consumer, one at a time, through a
 * SynchronousQueue that holds nothing, so each put waits until poll takes the entry. Producers are
 * the observer from getOutputObserver and, when redirection is enabled, a storage context set on
 * SerializedMatlabArray. Both wrap their payload in an (EventType, payload) entry and go through
 * put. close sets the cancelled flag and clears the context reference. After that, a producer
 * blocked in put gets a CancellationException within about one offer interval.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SynchronousOutputGetter implements AutoCloseable {
    //=========================================================================
    //
    //  PUBLIC TYPES
    //
    //=========================================================================
    public enum EventType { REDIRECT, OUTPUT, END_OF_PARTITION, END_OF_DATA }

    //=========================================================================
    //
    //  PRIVATE FIELDS
    //
    //=========================================================================
    private final BlockingQueue<Map.Entry<EventType, Object>> fQueue = new SynchronousQueue<>();
    /**
     * Set by close and read by put before each offer attempt. Once true it is never reset.
     */
    private final AtomicBoolean fIsCancelled = new AtomicBoolean(false);
    private final boolean fIsRedirectEnabled;

    //=========================================================================
    //
    //  PRIVATE STATIC FIELDS
    //
    //=========================================================================
    private static final AtomicLong NEXT_ID = new AtomicLong(0);
    /**
     * Length of each offer attempt in put. A producer blocked when close runs notices cancellation
     * after at most about this long.
     */
    private static final long POLL_TIME_IN_MILLIS = 1000;

    //=========================================================================
    //
    //  PUBLIC CONSTRUCTORS
    //
    //=========================================================================
    public SynchronousOutputGetter(boolean enableRedirection) {
        if (enableRedirection) {
            // Add this object to the thread process context so that SerializedMatlabArrays running this thread can find this object
            SerializedMatlabArray.setProcessContextRef(new OutputStorageContext());
        }
        // Kept so close clears the process context only if this constructor set it.
        fIsRedirectEnabled = enableRedirection;
    }

    //=========================================================================
    //
    //  PUBLIC INSTANCE METHODS
    //
    //=========================================================================
    @Override
    public void close() {
        // Once the flag is set, a later call does nothing, so the context is cleared at most once
        // in sequential use.
        if (!fIsCancelled.get()) {
            if (fIsRedirectEnabled) {
                SerializedMatlabArray.setProcessContextRef(null);
            }
            fIsCancelled.set(true);
        }
    }

    public OutputObserver getOutputObserver() {
        return new OutputObserverImpl();
    }

    public Map.Entry<EventType, Object> poll(long timeout, TimeUnit units) throws InterruptedException {
        // Returns null if no producer hands over an entry within the timeout. A waiting producer's
        // offer succeeds only while a consumer is in this call.
        return fQueue.poll(timeout, units);
    }

    //=========================================================================
    //
    //  PRIVATE INSTANCE METHODS
    //
    //=========================================================================
    private void put(Map.Entry<EventType, Object> object) throws InterruptedException {
        boolean isAdded;
        // Offers in one-second slices instead of blocking forever, so cancellation is rechecked
        // between attempts. An InterruptedException from offer passes straight out.
        do {
            if (fIsCancelled.get()) {
                throw new CancellationException();
            }
            isAdded = fQueue.offer(object, POLL_TIME_IN_MILLIS, TimeUnit.MILLISECONDS);
        } while (!isAdded);
    }

    //=========================================================================
    //
    //  PRIVATE INNER CLASSES
    //
    //=========================================================================
    private class OutputObserverImpl implements OutputObserver {
        @Override
        public void add(int partitionIndex, Object value) throws InterruptedException {
            // The OUTPUT payload is itself an entry: add(3, v) yields (OUTPUT, (3, v)).
            Map.Entry<Integer, Object> entry = new AbstractMap.SimpleEntry<>(partitionIndex, value);
            put(new AbstractMap.SimpleEntry<>(EventType.OUTPUT, entry));
        }

        @Override
        public void markEndOfPartition(int partitionIndex) throws InterruptedException {
            // The payload is the boxed partition index.
            put(new AbstractMap.SimpleEntry<EventType, Object>(EventType.END_OF_PARTITION, partitionIndex));
        }

        @Override
        public void finish() throws InterruptedException {
            // Carries a null payload. The consumer tells it apart from a poll timeout because the
            // entry itself is non-null.
            put(new AbstractMap.SimpleEntry<EventType, Object>(EventType.END_OF_DATA, null));
        }
    }

    private class OutputStorageContext implements StorageContext {
        @Override
        public long store(Object data) throws InterruptedException {
            // The counter is static, so ids rise from 0 across every getter in the JVM. The id is
            // returned only after a consumer has taken the entry, because put waits for the
            // hand-off.
            long id = NEXT_ID.getAndIncrement();
            put(new AbstractMap.SimpleEntry<EventType, Object>(EventType.REDIRECT, new AbstractMap.SimpleEntry(id, data)));
            return id;
        }
    }
}
