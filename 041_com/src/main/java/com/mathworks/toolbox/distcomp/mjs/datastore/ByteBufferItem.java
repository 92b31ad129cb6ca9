/*
 * Holds one payload as an ordered array of byte buffer handles and reads or writes it as if it
 * were one contiguous run of bytes. The payload may be split across several buffers, so it can be
 * larger than one buffer holds. Sizes come from each buffer's limit, while read and write progress
 * comes from each buffer's position, so rewind returns reads to the start without losing data.
 * putData fills the buffers in order and getData drains them in order, and both skip buffers with
 * nothing left. The public methods synchronize on the item, so a transfer that spans several
 * buffers does not interleave with another.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class ByteBufferItem implements LargeData {
	/**
	 * Transient, so the buffers are not serialized with the item; the array order is the byte
	 * order of the payload.
	 */
	private transient ByteBufferHandle[] fBufferHandles;

    private static final int DEFAULT_MAX_SINGLE_BUFFER_SIZE = Integer.MAX_VALUE;

    public ByteBufferItem(ByteBuffer data) {
        fBufferHandles = new ByteBufferHandle[] {ByteBufferHandle.wrap(data)};
    }

    public ByteBufferItem(ByteBufferHandle[] bufferHandles) {
        fBufferHandles = bufferHandles;
    }

    public ByteBufferItem(long numBytes) {
        this(numBytes, DEFAULT_MAX_SINGLE_BUFFER_SIZE);
    }

    public ByteBufferItem(long numBytes, int maxSingleBufferSize) {
        fBufferHandles = ByteBufferHandle.allocateMultipleBuffers(numBytes, maxSingleBufferSize);
    }

    public synchronized ByteBufferHandle[] getData() {
        return fBufferHandles;
    }

    /**
     * Sums limits, not remaining counts, so the result is the payload size whatever the current
     * read or write positions are.
     */
    public synchronized long getNumBytes() {
        long totalBytes = 0;
        for (ByteBufferHandle buffer : fBufferHandles) {
            totalBytes += buffer.get().limit();
        }
        return totalBytes;
    }

    public synchronized void duplicate() {
        for (ByteBufferHandle buffer : fBufferHandles) {
            buffer.duplicate();
        }
    }
    
    public synchronized void rewind() {
        for (ByteBufferHandle buffer : fBufferHandles) {
            buffer.get().rewind();
        }
    }
    
    public synchronized void delete() {
        for (ByteBufferHandle buffer : fBufferHandles) {
            buffer.free();
        }
    }

    /**
     * Counts the bytes between position and limit across all buffers: the space left for putData,
     * or the data left for getData. It is package-visible for DataStoreImpl and is not
     * synchronized itself.
     */
    long getRemainingBytes() {
        long remaining = 0;
        for (ByteBufferHandle buffer : fBufferHandles) {
            remaining += buffer.get().remaining();
        }
        return remaining;
    }

    /**
     * Caps the remaining count at maxBytesToRead so it fits an int array; for example, 10
     * remaining with a cap of 4 gives 4, and 3 remaining with a cap of 4 gives 3.
     */
    int calculateNumBytesToRead(int maxBytesToRead) {
        long remaining = getRemainingBytes();
        int bytesToRead;
        if (remaining > maxBytesToRead) {
            bytesToRead = maxBytesToRead;    
        } else {
            assert remaining < Integer.MAX_VALUE : "Total bytes remaining is too large to fit in a byte array.";
            bytesToRead = (int) remaining;
        }
        return bytesToRead;
    }

    public synchronized byte[] getData(int maxBytesToRead) {
        int bytesToRead = calculateNumBytesToRead(maxBytesToRead);
        
        byte[] result = new byte[bytesToRead];
        readData(result, bytesToRead);
        return result;
    }

    /**
     * Fills output from index 0 and returns the number of bytes copied; this is below
     * output.length only when fewer bytes remain, and 0 once everything has been read.
     */
    public synchronized int getData(byte[] output) {
        int bytesToRead = calculateNumBytesToRead(output.length);
        
        readData(output, bytesToRead);
        return bytesToRead;
    }

    /**
     * Walks the buffers from the first one, taking what each has left until bytesToRead is
     * reached; for example, buffers with 3 and 5 bytes remaining and 6 requested give 3 and then
     * 3. Callers pass a count from calculateNumBytesToRead, so the loop stays within the array.
     */
    private void readData(byte[] output, int bytesToRead) {
        int currentBufferIndex = 0;
        int outputOffset = 0;
        
        while (outputOffset < bytesToRead) {
            assert currentBufferIndex < fBufferHandles.length : "The current buffer index should always be less than the number of buffers";
            ByteBuffer currentBuffer = fBufferHandles[currentBufferIndex].get();
            int currentBufferRemaining = currentBuffer.remaining();
            if (currentBufferRemaining > 0) {
                int currentBufferBytesToRead = Math.min(currentBufferRemaining, bytesToRead - outputOffset);
                currentBuffer.get(output, outputOffset, currentBufferBytesToRead);
                outputOffset += currentBufferBytesToRead;
            }
            currentBufferIndex++;
        }
    }

    public synchronized void putData(byte[] data) throws BufferOverflowException {
        putData(data, 0, data.length);
    }

    public synchronized void putData(byte[] data, int offset, int length) throws BufferOverflowException {
        // A null array is ignored. An oversized length is rejected before any buffer is touched,
        // so a failed call leaves every position unchanged.
        if (data != null) {
            long remaining = getRemainingBytes();
            if (length > remaining) {
                throw new IllegalArgumentException("There is not enough room to put the given data. Size of data: " + length + ", space available: " + remaining);
            }

            int inputOffset = 0;
            int currentBufferIndex = 0;
            while (inputOffset < length) {
                assert currentBufferIndex < fBufferHandles.length : "The current buffer index should always be less than the number of buffers";
                ByteBuffer currentBuffer = fBufferHandles[currentBufferIndex].get();
                int currentBufferRemaining = currentBuffer.remaining();
                // A partly filled buffer is visited again; the index moves on only once that
                // buffer reports no space left.
                if (currentBufferRemaining > 0) {
                    int currentBufferBytesToPut = Math.min(length - inputOffset, currentBufferRemaining);
                    currentBuffer.put(data, inputOffset + offset, currentBufferBytesToPut);
                    inputOffset += currentBufferBytesToPut;
                } else {
                    currentBufferIndex++;
                }
            }
            assert inputOffset == length;
        }
    }

    /**
     * Creates an item sized exactly to the array and copies the array into it. This leaves the
     * positions at the end, so the item must be rewound before it is read.
     */
    public static ByteBufferItem create(ByteArrayItem data) {
        byte[] bytes = data.getData();
        ByteBufferItem newByteBufferItem = new ByteBufferItem(bytes.length);
        newByteBufferItem.putData(bytes);
        return newByteBufferItem;
    }
}
