package com.mathworks.toolbox.distcomp.mjs.datastore;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A blob of bytes with a unique ID. This class is used as the returned values of
 * {@linkplain LargeDataBufferFactory#leaseBuffer(long)} so that the returned
 * buffers can be unambiguously keyed.
 */
public final class ReferencedLargeDataBuffer {
    /**
     * The array is final, so getLength never changes. That keeps the factory's add and subtract
     * amounts equal.
     */
    private final byte[] fBuffer;
    private final Uuid fID;
    
    ReferencedLargeDataBuffer(final int bufferSize) {
        fBuffer = new byte[bufferSize];
        // A fresh Uuid distinguishes buffers of equal size and content when they are used as
        // factory map keys.
        fID = UuidFactory.generate();
    }
    
    /** @return the length of {@linkplain #getBuffer()}. */
    public int getLength() { return fBuffer.length; }
    
    /** @return the raw bytes */
    public byte[] getBuffer() { return fBuffer; }
    
    public Uuid getID() { return fID; }
}
