package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class defines an OutputStream that writes StreamSegments to a
 * StreamSegmentSink. Instances of this class can be closed to close the stream.
 * A final StreamSegment will be generated upon close and sent to the sink, and
 * no further data sent to this stream can be written. 
 */
public class StreamSegmentOutputStream extends OutputStream {

    /**
     * The default maximum number of bytes to write to a stream segment.
     */
    final private static int DEFAULT_MAX_BYTES = 8 * 1024;

    /**
     * A Sink to which StreamSegments will be written.
     */
    public interface StreamSegmentSink {
        void putStreamSegment(StreamSegment aWrite);
    }

    private final String fStreamName;
    private final int fMaxBufferSize;
    private final StreamSegmentSink fSink;
    private boolean fClosed = false;
    private ByteArrayOutputStream fByteArrayOutputStream;
    private long fSequenceNumber = 0;

    /**
     * Construct a Stream Segment Output stream.
     * 
     * @param aStreamName The name of this stream which is associated with all
     * the stream segments it generates.
     * @param aMaxBufferSize The maximum size of the data to send to the sink
     * in each stream segment.
     * @param aSink The object to which stream segments will be supplied.
     */
    public StreamSegmentOutputStream(String aStreamName, int aMaxBufferSize,
        StreamSegmentSink aSink)
    {
        fStreamName = aStreamName;
        fMaxBufferSize = aMaxBufferSize;
        fSink = aSink;
        // fMaxBufferSize also sizes the buffer, so a negative value makes ByteArrayOutputStream
        // throw here.
        fByteArrayOutputStream = new ByteArrayOutputStream(fMaxBufferSize);
    }

    /**
     * Construct a Stream Segment Output stream with the default buffer size.
     * 
     * @param aStreamName The name of this stream which is associated with all
     * the stream segments it generates.
     * @param aSink The object to which stream segments will be supplied.
     */
    public StreamSegmentOutputStream(String aStreamName, StreamSegmentSink aSink) {
        this(aStreamName, DEFAULT_MAX_BYTES, aSink);
    }
     
   /**
    * An IOException with an internationalized message, thrown when the
    * stream is used after it has been closed.
    */
   private static final class ClosedIOStreamSegmentException extends IOException {
       private final ScRemoteErrorCode fErrorMessageCreator;
       private final String fOutputStringName;

       /**
        * Construct a ClosedIOStreamSegmentException for the named stream.
        */
       ClosedIOStreamSegmentException(ScRemoteErrorCode scRemoteErrorCode, String anOutputStringName) {
           fErrorMessageCreator = scRemoteErrorCode;
           fOutputStringName = anOutputStringName;
       }

       /**
        * @return the message arguments, which hold the stream name.
        */
       Object[] getMessageArguments() {
           // The message names the closed stream.
           return new Object[] { fOutputStringName };
       }

       /**
        * Retrieves the error message from the specified ScRemoteErrorCode.
        * @return The error message
        */
       public String getMessage() {
           return fErrorMessageCreator.createMessage(getMessageArguments());
       }

       /**
        * Retrieves the localized error message from the specified ScRemoteErrorCode.
        * @return The localized error message
        */
       public String getLocalizedMessage() {
           return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
       }

       public String getMessageID() {
           return fErrorMessageCreator.getMessageID();
       }
   }

    /**
     * Check whether the StreamSegmentOutputStream has been closed. 
     * 
     * @throws IOException if the stream has been closed.
     */
    private synchronized void checkClosed() throws IOException {
        if (fClosed) {
            throw new ClosedIOStreamSegmentException(
                ScRemoteErrorCode.StreamSegmentOutputClosed, fStreamName);
        }
    }

    public synchronized void write(int b) throws IOException {
        checkClosed();
        fByteArrayOutputStream.write(b);
        flushIfNeeded();
    }

    private synchronized void flushIfNeeded() throws IOException {
        // write(int) adds one byte at a time, so every size-triggered segment holds exactly
        // fMaxBufferSize bytes, for example 8192 with the default. Inherited array writes also
        // come through write(int).
        if (fByteArrayOutputStream.size() >= fMaxBufferSize) {
           flush();
        }
    }

    /**
     * Sends the accumulated bytes to the sink.
     * 
     * @throws IOException if the stream has been closed.
     */
    public synchronized void flush() throws IOException {
        // flush() after close throws. The private flush(boolean) performs no check, which lets
        // close() send the final segment.
        checkClosed();
        super.flush();
        flush(false);
    }

    /**
     * Send the buffered bytes to the sink as a stream segment.
     * 
     * @param aIsFinalSegment has the last segment bit set.
     */
    private synchronized void flush(boolean aIsFinalSegment) {
        Log.LOGGER.finest("flush(" + aIsFinalSegment + ") with " + fByteArrayOutputStream.size());
        StreamSegment streamSegment = 
            new StreamSegment(
                fStreamName, 
                fSequenceNumber, 
                fByteArrayOutputStream.toByteArray(),
                aIsFinalSegment);
        fSink.putStreamSegment(streamSegment);
        // Numbers run 0, 1, 2, and so on, one per segment sent, matching what the input stream
        // expects first. A flush with nothing buffered still sends an empty segment and uses up a
        // number.
        ++fSequenceNumber;
        // The final segment's buffer is left in place, because no writes are accepted after
        // close().
        if (!aIsFinalSegment) {
            fByteArrayOutputStream = new ByteArrayOutputStream(fMaxBufferSize);
        }
        Log.LOGGER.finest("flushed(" + aIsFinalSegment + ") with " + fByteArrayOutputStream.size());
    }

    /**
     * Closes the stream, sending a final stream segment.
     * @throws IOException if the stream has been closed.
     */
    public synchronized void close() throws IOException {
        super.close();
        // A second close() throws here, so the final segment is sent only once.
        checkClosed();
        flush(true);
        // This is set only after the sink has accepted the final segment. If putStreamSegment
        // throws, the stream stays open.
        fClosed = true;
        Log.LOGGER.finest("closed " + fStreamName);
    }
}
