package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io.StreamSegment;
import com.mathworks.toolbox.distcomp.pmode.shared.DefaultReturnMessage;

/**
 * Message which encapsulates a {@link StreamSegment} which represents a
 * section of output from some stream eg stdout or stderr.
 */
public final class StreamSegmentReturnMessage extends DefaultReturnMessage {

    /** Name of stderr in this protocol. */
    public final static String STDERR_NAME = "stderr";
    /** Name of stdout in this protocol. */
    public final static String STDOUT_NAME = "stdout";

    /** The StreamSegment containing this message. */
    private final StreamSegment fStreamSegment;

    /**
     * Construct a new {@link StreamSegmentReturnMessage} for the given sequence number
     * and {@link StreamSegment}.
     * @param originalSequenceNumber Sequence number of this message
     * @param streamSegment StreamSegment containing the data to send.
     */
    public StreamSegmentReturnMessage(final long originalSequenceNumber,
                                      final StreamSegment streamSegment) {
        // The sequence number goes to the superclass, which holds it as fOriginalSequenceNumber.
        super(originalSequenceNumber);
        // Stored as given with no null check. getStreamSegment returns this same object.
        fStreamSegment = streamSegment;
    }

    /**
     * Gets the {@link StreamSegment} that this
     * message contains.
     * @return StreamSegment containing stream.
     */
    public StreamSegment getStreamSegment() {
        return fStreamSegment;
    }

    @Override
    public String toString() {
        // Uses the sequence number field inherited from the superclass.
        return "StreamSegmentReturnMessage{" +
               "fOriginalSequenceNumber=" + fOriginalSequenceNumber +
               " fStreamSegment=" + fStreamSegment +
               '}';
    }
}
