package com.mathworks.toolbox.distcomp.util;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * This class wraps a {@code ByteBuffer} for use by the Remoting API.  The
 * buffer may be freeable or not.
 */
public class ByteBufferItem extends LargeDataItem {
    /** The byte buffer wrapped by this object */
    protected transient ByteBufferHandle fBufferHandle;

    /**
     * Constructor
     * 
     * @param byteBuffer The {@code ByteBuffer} wrapped by this object.
     */
    public ByteBufferItem(final ByteBuffer byteBuffer) {
        fBufferHandle = ByteBufferHandle.wrap(byteBuffer);
    }
    
    
    /** Constructor that allocates a direct byte buffer of given capacity
     * @param size The allocated capacity of the buffer in bytes
     */
    public ByteBufferItem(final int size) {     
        fBufferHandle = ByteBufferHandle.allocateDirect(size);
    }
    
    /**
     * Gets the wrapped byte buffer. The <code>position</code>, 
     * <code>limit</code> and <code>mark</code> are retained.
     * 
     * @return the wrapped buffer
     */
    public synchronized ByteBuffer getData() {
        return fBufferHandle.get().asReadOnlyBuffer();
    }
    
    /**
     * Gets the number of bytes in this item's data payload.
     * 
     * @return the number of bytes in this item's data payload
     */
    public synchronized int getNumBytes() {
        return (fBufferHandle.get().limit());
    }
    
    /**
     * Call rewind on the wrapped bytebuffer. This sets the position of the
     * buffer to zero and the mark is discarded.
     */
    public synchronized void rewind() {
        fBufferHandle.get().rewind();
    }
    
    /**
     * Clear the buffer, set its limit to zero and free the buffer handle
     */
    public synchronized void delete() {
        fBufferHandle.get().clear();
        fBufferHandle.get().limit(0);
        fBufferHandle.free();
    }

    
    /** Reads the next {@code maxBytes} bytes from the buffer (or only the
     * number of bytes remaining if less than {@code maxBytes} remain).
     * 
     * @param maxBytes the max number of bytes to read from this buffer object
     * @return the array of bytes read from this buffer.
     */
    public synchronized byte[] getData(final int maxBytes) {
        final byte[] bytes = 
            new byte[Math.min(fBufferHandle.get().remaining(), maxBytes)];
        fBufferHandle.get().get(bytes); // Reads data from the buffer
        return bytes;
    }
    
    
    /** Writes all bytes from {@code data} into this buffer.
     * 
     * @param data the written data
     * @throws BufferOverflowException if the buffer does not have enough
     * space remaining for {@code data}
     */
    public synchronized void putData(final byte[] data) 
        throws BufferOverflowException 
    {
        if (data != null) {
            fBufferHandle.get().put(data);
        }
    }
}
