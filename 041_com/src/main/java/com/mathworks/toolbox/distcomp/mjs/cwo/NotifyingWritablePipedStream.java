package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * This is a truncated and modified version of {@link java.io.PipedOutputStream}. Used to buffer the
 * written bytes and to notify a reader of new data.
 * 
 * Assumption on how we use this:
 *    Only one thread is writing. Only one thread reads
 */
public final class NotifyingWritablePipedStream extends OutputStream {

    private final ConcurrentBuffer<byte[]> fBuffer;
    private final NotifiableTaskReader fReader;
    private final TaskCWOStreamIdentifier fTaskCWOStreamId;

    /**
     * Creates a new notifying piped output stream.
     *
     * @param taskCWOStreamId the task CWO stream id to signal to the reader
     * @param reader the reader to signal onto
     * @param bufferSize the size of the internal buffer
     */
    public NotifyingWritablePipedStream(final TaskCWOStreamIdentifier taskCWOStreamId, NotifiableTaskReader reader, int bufferSize) {
        fTaskCWOStreamId = taskCWOStreamId;
        fReader = reader;
        // Holds written chunks until the reader drains them. Its capacity is bufferSize.
        fBuffer = new ByteArrayConcurrentBuffer(bufferSize);
    }

    /**
     * Writes the specified byte to this piped output stream. 
     *
     * @param      b   the <code>byte</code> to be written.
     */
    @Override
    public void write(int b) throws IOException {
        // Single bytes go through the array path, so every write shares the same notification
        // logic.
        byte[] bToWrite = {(byte) b};
        this.write(bToWrite);
    }

    /**
     * Atomically writes bytes to the underlying buffer
     * 
     * @param bytes The array of bytes to write
     * @throws IOException if interrupted or the reader could not be notified
     */
    @Override
    public void write(byte[] bytes) throws IOException {
        boolean shouldSignalReader;
        try {
            // The reader is signalled only when this put finds the buffer empty. While chunks are
            // still queued, a notification is already outstanding.
            shouldSignalReader = fBuffer.checkEmptyAndPut(bytes);
        } catch (InterruptedException e) {
            // Needed as we are implementing the core java OutputStream
            Thread.currentThread().interrupt();
            // The interrupt status is restored before throwing, so callers can still see it.
            throw new InterruptedIOException("Interrupted while waiting for buffer to drain.");
        }

        if (shouldSignalReader) {
            try {
                Log.LOGGER.log(DistcompLevel.SIX, "Notifying " + fReader + " of new bytes for " + fTaskCWOStreamId);
                fReader.notifyBytesAvailable(fTaskCWOStreamId);
            } catch (MJSException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Failed to notify task: " + fTaskCWOStreamId + " of new bytes", e);
                // The bytes are already in the buffer when this is thrown.
                throw new IOException("Failed to notify reader of new bytes", e);
            }
        }
    }

    /**
     * Writes {@code len} bytes from the specified byte array
     * starting at offset {@code off} to this piped output stream.
     *
     * @param      bytes     the data.
     * @param      offset      the start offset in the data.
     * @param      length      the number of bytes to write.
     */
    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // Copies exactly the requested slice, so the stored chunk is independent of the caller's
        // array.
        byte[] bytesToWrite = Arrays.copyOfRange(bytes, offset, offset + length);
        this.write(bytesToWrite);
    }

    /**
     * Waits for the buffer to drain and closes this piped output stream.
     *
     * @exception  IOException  if an I/O error has occurred.
     */
    @Override
    public void close() throws IOException {
        try {
            // Waits until the reader has drained every chunk. If interrupted, it logs and still
            // closes.
            fBuffer.awaitEmpty();
        } catch (InterruptedException e) {
            // Needed as we are implementing the core java OutputStream
            Thread.currentThread().interrupt();
            Log.LOGGER.log(DistcompLevel.ONE, "NotifyingWritablePipedStream interrupted during close", e);
        }
        flush();
        super.close();
    }

    ConcurrentBuffer<byte[]> getBuffer() {
        return fBuffer;
    }
}
