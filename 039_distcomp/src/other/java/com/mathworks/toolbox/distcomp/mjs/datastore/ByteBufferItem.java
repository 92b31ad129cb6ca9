package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * An implementation of the LargeData interface. Essentially an array of byteBuffers.
 * Reading from a buffer always starts with the current position of the buffer.
 * To fill up this buffer, first the putData method must be used, afterwards the buffer must
 * be rewound to ready it for reading.
 * 
 * Copies of this class will operate on the same buffer.
 * This means if putData is called on one, it is called on the other as well.
 * If either sets getData to the end, the other too will be at the end
 */
public class ByteBufferItem implements LargeData {
    /** The maximum number of bytes in a single ByteBuffer. */
    private static final int DEFAULT_MAX_SINGLE_BUFFER_SIZE = Integer.MAX_VALUE;

    /** The encapsulated data that this item wraps. */
    private transient ByteBufferHandle[] fBufferHandles;

    /**
     * Public constructor.
     * @param buffer The buffer to encapsulate.
     */
    public ByteBufferItem(ByteBuffer buffer) {
        fBufferHandles = new ByteBufferHandle[] {ByteBufferHandle.wrap(buffer)};
    }

    /**
     * Public constructor.
     * @param bufferHandles The array of buffer handles to encapsulate.
     */
    public ByteBufferItem(ByteBufferHandle[] bufferHandles) {
        fBufferHandles = bufferHandles;
    }

    /**
     * Creates object capable of managing a buffer of the given size.
     * @param size The size of the buffer to manage.
     */
    public ByteBufferItem(long size) {
        // With the default maximum of Integer.MAX_VALUE, any size up to Integer.MAX_VALUE - 1 fits
        // in a single buffer.
        this(size, DEFAULT_MAX_SINGLE_BUFFER_SIZE);
    }

    /**
     * Creates object capable of managing a buffer of the given size.
     * @param size The size of the buffer to manage.
     * @param maxBufferSize The maximum size of a single buffer. If the requested size is not
     * less than this, multiple buffers will be allocated.
     */
    public ByteBufferItem(long size, int maxBufferSize) {
        // Below maxBufferSize the int cast is exact because size is smaller than an int. A size
        // equal to maxBufferSize takes the multi-buffer path and gets one whole buffer.
        if (size < maxBufferSize) {
            fBufferHandles = new ByteBufferHandle[] {ByteBufferHandle.allocateDirect((int) size)};
        } else {
            fBufferHandles = allocateMultipleBuffers(size, maxBufferSize);
        }
    }

    private ByteBufferHandle[] allocateMultipleBuffers(long size, int maxBufferSize) {

        // Example: size 10 with max 4 gives 2 whole buffers and 2 remaining bytes, so 3 buffers of
        // 4, 4 and 2. Size 8 gives 2 buffers of 4 and 4.
        int numWholeBuffers = (int) (size / maxBufferSize);
        int numRemainingBytes = (int) (size % maxBufferSize);
        int arraySize;
        int lastBufferSize;

        // With no remainder the last buffer is a whole buffer; otherwise an extra
        // buffer holds the remaining bytes.
        if (numRemainingBytes == 0) {
            arraySize = numWholeBuffers;
            lastBufferSize = maxBufferSize;
        } else {
            arraySize = numWholeBuffers + 1;
            lastBufferSize = numRemainingBytes;
        }

        ByteBufferHandle[] buffers = new ByteBufferHandle[arraySize];

        // Allocate all the buffers except for the last one.
        for (int i = 0; i < (arraySize - 1); i++) {
            buffers[i] = ByteBufferHandle.allocateDirect(maxBufferSize);
        }

        // The last buffer is allocated outside the loop because it may be shorter than
        // maxBufferSize.
        buffers[arraySize - 1] = ByteBufferHandle.allocateDirect(lastBufferSize);
        return buffers;
    }
    
    /**
     * Returns the internal array itself, so callers share the buffers and their positions.
     */
    public synchronized ByteBufferHandle[] getData() {
        return fBufferHandles;
    }

    @Override
    public synchronized long getNumBytes() {
        long sizeInBytes = 0;

        for (ByteBufferHandle buffer : fBufferHandles) {
            // Counts up to each buffer's limit, so the result does not depend on how far reading
            // or writing has advanced.
            sizeInBytes += buffer.get().limit();
        }

        return sizeInBytes;
    }

    public synchronized void duplicate() {
        for (ByteBufferHandle buffer : fBufferHandles) {
            buffer.duplicate();
        }
    }

    /**
     * Resets every position to zero. This is needed after putData and before reading, because
     * reads start at each buffer's current position.
     */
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

    // Sum the number of bytes remaining across all the buffers.
    private long getRemainingBytes() {
        // Counts position-to-limit bytes. Before rewinding this is the free space left for
        // putData; after rewinding it is the unread data.
        long remaining = 0;
        for (ByteBufferHandle buffer : fBufferHandles) {
            remaining += buffer.get().remaining();
        }
        return remaining;
    }

    // Limit the requested number of bytes to the number of bytes remaining in all the buffers.
    private int calculateNumBytesToRead(int requestedNumBytes) {
        int numBytesToRead;
        long totalBytesRemaining = getRemainingBytes();

        // Example: with 100 bytes remaining, a request for 30 reads 30 and a request for 500 reads
        // 100. In the else branch the cast is exact because the remaining count is no larger than
        // the int requested.
        if (totalBytesRemaining > requestedNumBytes) {
            numBytesToRead = requestedNumBytes;
        } else {
            assert (totalBytesRemaining < Integer.MAX_VALUE) : "Total bytes remaining is too large to fit in a byte array.";
            numBytesToRead = (int) totalBytesRemaining;
        }
        return numBytesToRead;
    }

    /**
     * The returned array is shorter than numBytes when fewer bytes remain, and empty when none
     * remain.
     */
    public synchronized byte[] getData(int numBytes) {
        // Find the size of the array to return.
        int numBytesToRead = calculateNumBytesToRead(numBytes);

        // Construct a return array of the right size
        byte[] returnArray = new byte[numBytesToRead];

        // Get the data into the return array.
        readData(returnArray, numBytesToRead);

        return returnArray;
    }


    /**
     * Fills data from index 0 and returns the count copied. This is less than data.length when the
     * buffers run out, and 0 when they are exhausted.
     */
    public synchronized int getData(byte[] data) {
        // Find the number of bytes to copy.
        int numBytesToRead = calculateNumBytesToRead(data.length);

        // Get the data into the return array.
        readData(data, numBytesToRead);

        return numBytesToRead;
    }

    // Read numBytes from the buffers (which have already been validated to make sure this is possible) and into
    // the given data array starting from index 0.
    private void readData(byte[] data, int numBytesToRead) {

        int numBytesCopied = 0;
        int currentBufferIdx = 0;

        // Buffers with nothing left are skipped, so copying continues from the first buffer that
        // still has bytes. Each buffer's position advances by what it gave.
        while (numBytesCopied < numBytesToRead) {

            assert (currentBufferIdx < fBufferHandles.length) : "The current buffer index should always be less than the number of buffers";

            int numBytesToCopyFromBuffer = Math.min(fBufferHandles[currentBufferIdx].get().remaining(), numBytesToRead - numBytesCopied);

            if (numBytesToCopyFromBuffer > 0) {
                fBufferHandles[currentBufferIdx].get().get(data, numBytesCopied, numBytesToCopyFromBuffer);
                numBytesCopied += numBytesToCopyFromBuffer;
            }
            currentBufferIdx++;
        }
    }

    public synchronized void putData(byte[] data) throws BufferOverflowException {
        // A null array is ignored and leaves the buffers unchanged.
        if (data != null) {
            // Make sure we have enough room.
            long totalBytesAvailable = getRemainingBytes();
            // The total free space across all buffers is checked before anything is copied, so an
            // oversized array is rejected with IllegalArgumentException and no buffer is changed.
            if (data.length > totalBytesAvailable) {
                throw new IllegalArgumentException("There is not enough room to put the given data. "
                        + "Size of data: " + data.length + ", space available: " + totalBytesAvailable);
            }

            int numBytesInData = data.length;
            int numBytesCopied = 0;

            // Copy the data into the buffers
            int currentBufferIdx = 0;
            while (numBytesCopied < numBytesInData) {
                assert (currentBufferIdx < fBufferHandles.length) : "The current buffer index should always be less than the number of buffers";

                ByteBuffer currentBuffer = fBufferHandles[currentBufferIdx].get();

                // Figure out how many bytes to copy, either fill up the current buffer or finishing any remainder of
                // the data array.
                int remaining = currentBuffer.remaining();

                // Full buffers are skipped, so successive puts append after earlier data. Example:
                // buffers of 4 and 4 holding 3 bytes; putting 3 more places 1 in the first buffer
                // and 2 in the second.
                if (remaining > 0) {
                    int numBytesToCopyIntoBuffer = Math.min(numBytesInData - numBytesCopied, remaining);
                    currentBuffer.put(data, numBytesCopied, numBytesToCopyIntoBuffer);
                    numBytesCopied += numBytesToCopyIntoBuffer;
                }
                currentBufferIdx++;
            }

            assert (numBytesCopied == numBytesInData);
        }
    }
}
