package com.mathworks.toolbox.distcomp.process;

import java.io.IOException;

/**
 * Java handle to a native pipe used to communicate with a sub-process
 * using an interface similar to normal file IO.
 *
 * <p>The read end of the pipe returns data previously written to the write
 * pipe.</p>
 */
class IoPipe {

    /** Pointer to a C type - initalized to 0 on creation to ensure
     *  an exception will be thrown if a call is attempted before
     *  the pipe is live. */
    private long fPtr = 0;


    /**
     * Check that the native pipe pointer is live by throwing an exception
     * if it is currently 0. This avoids the potential of a SEGV if the object
     * has been finalized.
     *
     * @throws IOException if C level {@link IoPipe} is null.
     */
    private void checkPipePtr() throws IOException {
        // Zero means the native pipe is not live. Guarding here stops the native read, write and
        // flush calls from receiving a zero pointer.
        if (fPtr == 0) throw new IOException("Pipe has been closed.");
    }

    /**
     * Read an int representing the next byte from the pipe.
     *
     * @return int byte value or -1 if the end of the pipe was hit.
     *
     * @throws IOException if pipe closed or broken or nativeReadNextByte fails.
     */
    int read() throws IOException {
        checkPipePtr();
        // Returns -1 at the end of the data, not an exception.
        return nativeReadNextByte(fPtr);
    }

    /**
     * Read bytes from the pipe into the input byte array.
     *
     * <p>The number of bytes read will be less than or equal to
     * <code>length</code>.</p>
     *
     * @param returnArray A preallocated byte array for the data read from
     *                    the pipe to be added to.
     * @param offset          The point within <code>returnArray</code> at
     *                    which to start placing data.
     * @param length          The maximum number of data bytes to be read
     *                    from the pipe.
     *
     * @return int number of bytes read into returnArray
     *             (-1  if nothing to be read indicating pipe closure.)
     *
     * @throws NullPointerException      If <code>returnArray</code> is null.
     * @throws IndexOutOfBoundsException If <code>offset</code> or
     *                                   <code>length</code> is less than zero
     *                                   or if <code>offset+length</code> is
     *                                   greater than the length of the array.
     * @throws IOException               If the pipe is closed or broken or
     *                                   <code>nativeReadByteArray</code> fails.
     */
    int read(final byte[] returnArray,
             final int offset,
             final int length)
            throws IOException {

        checkPipePtr();

        /*  Check arguments.  */
        if (returnArray == null) {
            throw new NullPointerException("byte array is null");
        }
        // Example: with an array of length 10, offset 4 and length 6 is allowed, but length 7 is
        // rejected.
        if (offset < 0 ||
            length < 0 ||
            offset + length > returnArray.length) {
                throw new IndexOutOfBoundsException();
        }

        // May fill fewer than length bytes. -1 means the pipe has been closed.
        return nativeReadByteArray(fPtr, returnArray, offset, length);
    }

    /**
     * Write a single byte into the pipe.
     *
     * @param data value whose low-order byte is written
     *
     * @throws IOException              If C level {@link IoPipe} null or
     *                                  if <code>write()</code> fails.
     */
    void write(final int data) throws IOException {
        checkPipePtr();
        // Only the low-order 8 bits are written. For example, 300 is sent as 44 (300 - 256), and
        // 255 becomes byte -1.
        final Integer a = Integer.valueOf(data);
        final byte byteData = a.byteValue();
        nativeWriteByte(fPtr, byteData);
    }

    /**
     * Write <code>length</code> bytes into the pipe from the
     * <code>returnArray</code>.
     *
     * @param returnArray         A byte array holding the data to write
     *                            to the pipe.
     * @param offset              The point within <code>returnArray</code> at
     *                            which to start taking data.
     * @param length              The maximum number of data bytes to be
     *                            written to the pipe.
     *
     * @throws NullPointerException      If <code>returnArray</code> is null.
     * @throws IndexOutOfBoundsException If <code>offset</code> or
     *                                   <code>length</code> is less than zero
     *                                   or if <code>offset+length</code> is
     *                                   greater than the length of the array.
     * @throws IOException               If the C level {@link IoPipe} is null
     *                                   or if <code>write()</code> fails.
     */
    void write(final byte[] returnArray,
               final int offset,
               final int length)
            throws IOException {
        checkPipePtr();

        /*  Check arguments.  */
        if (returnArray == null) {
            throw new NullPointerException("byte array is null");
        }
        // Same bounds as read. For example, an array of 10 accepts offset 4 with length 6, but not
        // length 7.
        if (offset < 0 ||
            length < 0 ||
            offset + length > returnArray.length) {
                throw new IndexOutOfBoundsException();
        }

        nativeWriteByteArray(fPtr, returnArray, offset, length);
    }

    /**
     * Call <code>flush()</code> with the data already written into the pipe.
     *
     * @throws IOException If C level {@link IoPipe} is null
     *                     or if <code>write()</code> fails.
     */
    public void flush() throws IOException {
        checkPipePtr();
        nativeFlush(fPtr);
    }

    /**
     * Close the native pipe if it is live. The pointer itself is not reset.
     *
     * @throws IOException If the native close fails.
     */
    void close() throws IOException {
        // The pointer is left unchanged, so finalize can still release the native object
        // afterwards.
        if (fPtr != 0) {
            nativeClose(fPtr);
        }
    }

    /**
     * Free the memory associated with our C level IoPipe.
     */
    protected void finalize() throws Throwable {
        // The native call returns the pointer value to keep. A zero result makes checkPipePtr
        // reject any later use.
        fPtr = nativeFinalize(fPtr);
    }

    /**
     * Read the next byte from the pipe and return it as an int.
     *
     * @param pipePtr       Pointer to a C IoPipe object.
     *
     * @return int          Value of byte read or -1 if no more bytes were
     *                      written into the pipe.
     */
    private native static int nativeReadNextByte(final long pipePtr);

    /**
     * Read bytes from the Iopipe into array until we reach length.
     *
     * @param pipePtr      Pointer to a C IoPipe object.
     * @param returnArray  Preallocated array to be filled by reading from
     *                     the pipe.
     * @param offset       Place at which to start filling
     *                     <code>returnArray</code>.
     * @param length       Maximum number of array positions to fill from
     *                     the pipe.
     *
     * @return int Number of bytes read into returnArray.
     */
    private native static int nativeReadByteArray(final long pipePtr,
                                                  final byte[] returnArray,
                                                  final int offset,
                                                  final int length);

    /**
     * Write a byte to the specified pipe.
     *
     * @param pipePtr  Pointer to a C IoPipe object.
     * @param data     The data which is to be written to the pipe.
     */
    private native static void nativeWriteByte(final long pipePtr,
                                               final byte data);

    /**
     * Write a byte array to the specified pipe.
     *
     * @param pipePtr      Pointer to a C IoPipe object.
     * @param returnArray  The data which is to be written to the pipe.
     * @param offset       The offset in the array from which to start the
     *                     write.
     * @param length       The maximum number of bytes to write.
     */
    private native static void nativeWriteByteArray(final long pipePtr,
                                                    final byte[] returnArray,
                                                    final int offset,
                                                    final int length);

    /**
     * Flush data buffered in the specified pipe.
     *
     * @param pipePtr Pointer to a C IoPipe object.
     */
    private native static void nativeFlush(final long pipePtr);

    /**
     * Call <code>close()</code> on the specified pipe.
     *
     * @param pipePtr Pointer to a C IoPipe object.
     */
    private native static void nativeClose(final long pipePtr);

    /**
     * Delete our C IOPipe in Java managed space.
     *
     * @param pipePtr Pointer to a C IoPipe object.
     *
     * @return long The new pipe pointer value.
     */
    private native static long nativeFinalize(final long pipePtr);

}
