package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A NotifyingWritablePipedStream represents a writer into a buffer read by a {@link ReadablePipedStream}.
 * It signals a {@link NotifiableTaskReader} when some bytes can be read.
 */
public final class NotifyingWritablePipedStream extends OutputStream {

    /** The buffer into which the task writer writes. */
    private final ConcurrentBuffer<byte[]> fBuffer;
    
    private final NotifiableTaskReader fReader;

    private final TaskCWOStreamIdentifier fTaskCWOStreamId;

    /**
     * Create a NotifyingWritablePipedStream for a specified command window output stream ID which
     * notifies a given reader when bytes are available.
     * @param taskCwoId  The identifier of the command window output stream
     * @param reader The reader to notify of new bytes
     * @param numBytesForBlockingWrite The buffer size to allocate
     */
    public NotifyingWritablePipedStream(TaskCWOStreamIdentifier taskCwoId, NotifiableTaskReader reader, int numBytesForBlockingWrite) {
        fTaskCWOStreamId = taskCwoId;
        fReader = reader;
        // The capacity set here bounds how many bytes can be queued before a write waits for the
        // buffer to drain.
        fBuffer = new ByteArrayConcurrentBuffer(numBytesForBlockingWrite);
    }

    @Override
    public void write(int c) throws IOException {
        // A single byte becomes a one-element array, so each write(int) is its own buffer entry
        // and may trigger a notification.
        write(new byte[] {(byte) c});
    }

    @Override
    public void write(byte[] data) throws IOException {
        boolean notify;

        try {
            // The put may wait while the buffer is full. The returned flag is true only when the
            // buffer was empty before this put.
            notify = fBuffer.checkEmptyAndPut(data);
        } catch (InterruptedException e) {
            // Interruption surfaces as InterruptedIOException, the IOException subtype
            // OutputStream callers can handle.
            throw new InterruptedIOException("Interrupted while waiting for buffer to drain.");
        }

        // Notify the reader only when the buffer was empty before this put.
        if (notify) {
            try {
                Log.LOGGER.log(DistcompLevel.SIX, "Notifying " + fReader + " of new bytes for " + fTaskCWOStreamId);
                // A failure to notify is logged and becomes an IOException, so the writer learns
                // that the reader was not told about the bytes.
                fReader.notifyBytesAvailable(fTaskCWOStreamId);
            } catch (MJSException e) {
                Log.LOGGER.log(DistcompLevel.ONE, "Failed to notify task: " + fTaskCWOStreamId +
                        " of new bytes", e);
                throw new IOException("Failed to notify reader of new bytes", e);
            }
        }
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        // The slice is copied into its own array, so the buffer entry holds exactly the bytes from
        // off to off + len.
        write(Arrays.copyOfRange(bytes, off, off + len));
    }

    @Override
    public void flush() throws IOException {
        super.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            // Close waits until the buffer is empty. If interrupted, the wait is abandoned and
            // logged, the interrupt flag is restored, and close carries on.
            fBuffer.awaitEmpty();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.LOGGER.log(DistcompLevel.ONE, "NotifyingWritablePipedStream interrupted during close", e);
        }
        flush();
        super.close();
    }
    
    /**
     * Accessor to the internal buffer.
     * @return This NotifyingWritablePipedStream's immediate buffer.
     */
    ConcurrentBuffer<byte[]> getBuffer() {
        return fBuffer;
    }
}
