package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * An OutputStream that breaks up the abstract stream into segments of
 * contiguous data.  Dependencies on messaging infrastructure are removed
 * by pushing StreamSegments into a delegate StreamSegmentSink.
 * <p/>
 * Buffered bytes are sent when the buffer is full, on flush(), and as the
 * last segment on close().
 */
public class StreamSegmentOutputStream extends OutputStream
{
    /**
     * Default max number of bytes per segment.
     */
    private static final int DEFAULT_MAX_BYTES = 8 * 1024;


    /**
     * A unique name for this stream.  This identity will survive
     * packetization.
     */
    private final String fStreamName;

    /**
     * Max number of bytes per segment.
     */
    private final int fMaxBufferSize;

    /**
     * The delegate that will take StreamSegments and transmit them.
     */
    private final StreamSegmentSink fSink;

    /**
     * This is a flag to avoid calling StreamSegmentSink.putStreamSegment(...)
     * after close() has been called.
     */
    private boolean fClosed = false;

    /**
     * This stream handles special-case aggregating bytes until streaming
     * StreamSegments to the sink.
     */
    private ByteArrayOutputStream fByteArrayOutputStream;

    /**
     * How many StreamSegments have been sent to this sink?
     */
    private long fSequenceNumber = 0;


    /**
     * Convenience usage.  Uses the default max packetization size.
     *
     * @param streamName name of this output stream
     * @param sink where StreamSegments will end up
     */
    public StreamSegmentOutputStream(final String streamName, final StreamSegmentSink sink)
    {
        this(streamName, DEFAULT_MAX_BYTES, sink);
    }

    /**
     * Initialize the output stream.
     *  
     * @param streamName name of this stream
     * @param maxBufferSize max number of bytes in a StreamSegment
     * @param sink where to use StreamSegments
     */
    public StreamSegmentOutputStream(final String streamName, final int maxBufferSize, final StreamSegmentSink sink)
    {
        fStreamName = streamName;
        fMaxBufferSize = maxBufferSize;
        fSink = sink;
        // Presized to one full segment.
        fByteArrayOutputStream = new ByteArrayOutputStream(maxBufferSize);
    }


    private synchronized void checkClosed() throws IOException
    {
        if (fClosed) {
            throw new IOException(this + " is closed.");
        }
    }

    public synchronized void write(final int i) throws IOException
    {
        checkClosed();
        fByteArrayOutputStream.write(i);
        flushIfNeeded();
    }

    private synchronized void flushIfNeeded() throws IOException
    {
        // write(int) adds one byte at a time, so full segments are exactly fMaxBufferSize bytes.
        // With the default, 20000 bytes go out as 8192 and 8192, then 3616 on flush() or close().
        if (fByteArrayOutputStream.size() >= fMaxBufferSize) {
            flush();            
        }
    }

    /**
     * Sends whatever is buffered, even nothing, so each call produces a segment with a new number,
     * possibly zero-length.
     */
    public synchronized void flush() throws IOException
    {
        checkClosed();
        super.flush();
        flush(false);
    }

    private synchronized void flush(final boolean isLastSegment) {
        Log.LOGGER.log(Level.FINEST, "flush(" + isLastSegment + ") with " + fByteArrayOutputStream.size());
        // The first segment is numbered 0, which is what the reader expects first. The number is
        // incremented only after the sink accepts the segment.
        final StreamSegment streamSegment = new StreamSegment(fStreamName, fSequenceNumber, fByteArrayOutputStream.toByteArray(), isLastSegment);
        fSink.putStreamSegment(streamSegment);
        /* increment after preparing the stream segment */
        ++fSequenceNumber;
        /* Start filling a new byte array if we are not terminating the stream */
        if (!isLastSegment) fByteArrayOutputStream = new ByteArrayOutputStream(fMaxBufferSize);
        // After the last segment the buffer is kept, but fClosed blocks further writes.
        Log.LOGGER.log(Level.FINEST, "flushed(" + isLastSegment + ") with " + fByteArrayOutputStream.size());
    }

    public synchronized void close() throws IOException
    {
        super.close();
        /* guarantee at least one write is performed downstream */
        checkClosed();
        // Always sends a last segment, even an empty one, so the reader sees the end of the
        // stream.
        flush(true);
        // Set only after the sink accepts the last segment. A second close() throws IOException
        // from checkClosed() instead of sending another last segment.
        fClosed = true;
        Log.LOGGER.log(Level.FINEST, "closed " + fStreamName);
    }

    public static interface StreamSegmentSink
    {
        /**
         * When we're done filling a StreamSegment, tell the world to do whatever it wants with it.
         *
         * @param streamSegment the filled segment
         */
        void putStreamSegment(StreamSegment streamSegment);
    }
}
