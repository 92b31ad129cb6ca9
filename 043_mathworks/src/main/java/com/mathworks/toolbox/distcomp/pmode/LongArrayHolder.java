package com.mathworks.toolbox.distcomp.pmode;

import java.io.Serializable;
import java.nio.LongBuffer;
import java.util.Queue;

/**
 * A serializable holder for a <code>long</code> array.
 */
final class LongArrayHolder implements Serializable {

    /**
     * May be shared with the caller; array() returns this same array.
     */
    private long[] fArray;


    /**
     * Creates a new <code>LongArrayHolder</code> instance
     *
     * @param array an <code>long[]</code> value
     */
    private LongArrayHolder(final long[] array) {
        fArray = array;
    }


    /**
     * Creates a new <code>LongArrayHolder</code> instance from a {@link
     * java.util.Queue}.
     *
     * @param queue a <code>Queue</code> value containing only {@link Long}s
     * @return a <code>LongArrayHolder</code> value
     * @throws ClassCastException if <code>queue</code> holds objects other
     * than {@link Long}s  
     */
    static LongArrayHolder build(final Queue<Long> queue)
    {
        // Sized from queue.size() once. Adding elements during the loop overflows the buffer, and
        // a null element fails when unboxed.
        final LongBuffer ar = LongBuffer.allocate(queue.size());
        for(Long l : queue) { ar.put(l.longValue()); }
        // A heap buffer's array() returns its backing array, so no extra copy is made. An empty
        // queue gives an empty array.
        return new LongArrayHolder(ar.array());
    }


    /**
     * Returns the base <code>long</code> array
     *
     * @return a <code>long[]</code> value
     */
    public long[] array() {
        // Returns the stored array itself, so changes by the caller are seen by this holder.
        return fArray;
    }

}
