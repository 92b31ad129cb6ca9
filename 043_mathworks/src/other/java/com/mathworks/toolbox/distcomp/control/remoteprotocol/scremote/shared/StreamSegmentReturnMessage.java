/*
 * Carries one output stream segment back to the client as a return message, keyed by the sequence
 * number passed to the superclass.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io.StreamSegment;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;

/**
 * A message sent when a stream segment arrives.
 */
final public class StreamSegmentReturnMessage extends ReturnMessage {
    public static final String STDOUT_NAME = "stdout";
    public static final String STDERR_NAME = "stderr";
    
    private final StreamSegment fStreamSegment;

    public StreamSegmentReturnMessage(final long sequenceNumber,
                                      final StreamSegment streamSegment) {
        super(sequenceNumber);
        // The segment is stored as given, and getStreamSegment returns that same reference.
        fStreamSegment = streamSegment;
    }

    public StreamSegment getStreamSegment() {
        return fStreamSegment;
    }
    
    @Override
    public String toString() {
	    // Reports the inherited fOriginalSequenceNumber field rather than a field of this class,
	    // followed by the segment's own string form.
	    return "StreamSegmentReturnMessage{" +
	    		"fOriginalSequenceNumber=" + fOriginalSequenceNumber +
	    		" fStreamSegment=" + fStreamSegment +
	    		'}';
    }
}
