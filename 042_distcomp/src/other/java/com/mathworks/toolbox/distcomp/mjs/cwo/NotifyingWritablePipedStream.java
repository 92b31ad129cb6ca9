/*
 * Write end of an in-process pipe: each write puts a byte array into a bounded
 * ByteArrayConcurrentBuffer. The reader is notified of the stream identifier only when
 * checkEmptyAndPut returns true, so a run of writes into a non-empty buffer produces no further
 * notifications. flush blocks until the buffer has drained, and close flushes first. getBuffer
 * gives code in the same package access to the buffer.
 */
package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writing end of a pipe which notifies the reader when bytes are put into an empty buffer.
 */
public final class NotifyingWritablePipedStream extends OutputStream {
    private final ConcurrentBuffer<byte[]> fBuffer;
    private final NotifiableTaskReader fReader;
    private final TaskCWOStreamIdentifier fTaskCWOStreamId;

    public NotifyingWritablePipedStream(final TaskCWOStreamIdentifier taskCWOStreamId,
                                        final NotifiableTaskReader reader, final int bufferSize) {
        fTaskCWOStreamId = taskCWOStreamId;
        fReader = reader;
        fBuffer = new ByteArrayConcurrentBuffer(bufferSize);
    }

    public void write(final int c) throws IOException {
        // Keeps only the low 8 bits of c, as OutputStream.write(int) requires.
        write(new byte[]{(byte) c});
    }

    public void write(final byte[] bytes) throws IOException {

        final boolean isBufferEmptyAndBytesPut;
        try {
            isBufferEmptyAndBytesPut = fBuffer.checkEmptyAndPut(bytes);
        } catch (final InterruptedException e) {
            // A write blocked on a full buffer surfaces an interrupt as InterruptedIOException.
            throw new InterruptedIOException("Interrupted while waiting for buffer to drain.");
        }

        if (isBufferEmptyAndBytesPut) {
            try {
                Log.LOGGER.log(DistcompLevel.SIX,
                               "Notifying " + fReader + " of new bytes for " + fTaskCWOStreamId);
                fReader.notifyBytesAvailable(fTaskCWOStreamId);
            } catch (final MJSException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Failed to notify task: " + fTaskCWOStreamId + " of new bytes", e);
                // The bytes are already in the buffer when this is thrown, so they can still be
                // read once another notification arrives.
                throw new IOException("Failed to notify reader of new bytes", e);
            }
        }
    }

    public void write(final byte[] bytes, final int off, final int len) throws IOException {
        // Copies the requested slice, for example off 2 and len 3 copy indices 2 to 4, so the
        // buffer holds its own array independent of the caller's.
        write(Arrays.copyOfRange(bytes, off, off + len));
    }

    /**
     * Blocks until the buffer drains. An interrupt is logged, the interrupt flag is restored, and
     * InterruptedIOException is thrown.
     */
    public void flush() throws IOException {
        try {
            fBuffer.awaitEmpty();
        } catch (final InterruptedException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "NotifyingWritablePipedStream interrupted during flush", e);
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while waiting for buffer to drain.");
        }
        super.flush();
    }

    public void close() throws IOException {
        flush();
        super.close();
    }
    
    ConcurrentBuffer<byte[]> getBuffer() {
      return fBuffer;
    }
}
