package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io.StreamSegment;

/**
 * Carries a segment of a command's standard input to the remote execution service, tagged with
 * the sequence number of the command it belongs to.
 */
public final class StreamSegmentMessage implements RemoteExecutionMessage {

    private final long fOriginalSequenceNumber;
    private final StreamSegment fStreamSegment;

    public StreamSegmentMessage(final long originalSequenceNumber, final StreamSegment streamSegment) {
        fOriginalSequenceNumber = originalSequenceNumber;
        fStreamSegment = streamSegment;
    }

    public long getOriginalSequenceNumber() {
        return fOriginalSequenceNumber;
    }

    public StreamSegment getStreamSegment() {
        return fStreamSegment;
    }

    @Override
    public String toString() {
        return "StreamSegmentMessage{fOriginalSequenceNumber=" + fOriginalSequenceNumber
               + " fStreamSegment=" + fStreamSegment + '}';
    }
}
