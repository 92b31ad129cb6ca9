package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The unit of transmitting streams across the wire.
 * The intended use is that streams for different processes be identifiable
 * by unique names, and that each stream chunks its contents into a sequence
 * of StreamSegments.  The sequence are numbered to aid with reassembly.
 */
public final class StreamSegment implements Serializable
{
    /**
     * A unique name for this stream.
     */
    private final String fStreamName;

    /**
     * The sequence number (offset) from the start of the stream for this segment.
     */
    private final long fSegmentNumber;

    /**
     * The abstract 8-bit data transmitted in the stream.
     */
    private final byte[] fStreamContents;

    /**
     * Whether this is the last segment of its stream.
     */
    private final boolean fIsLastSegment;


    /**
     * @param streamName name of the destination stream
     * @param segmentNumber sequence number of this segment
     * @param streamContents payload for this segment
     * @param isLastSegment whether this is the last segment of the stream
     */
    StreamSegment(final String streamName,
                  final long segmentNumber,
                  final byte[] streamContents,
                  final boolean isLastSegment) {
        // The payload array is stored as given, not copied.
        fStreamName = streamName;
        fSegmentNumber = segmentNumber;
        fStreamContents = streamContents;
        fIsLastSegment = isLastSegment;
    }

    public String getStreamName()
    {
        return fStreamName;
    }

    long getSegmentNumber()
    {
        return fSegmentNumber;
    }

    byte[] getStreamContents()
    {
        // Returns the stored array itself. Changing its bytes changes this segment's equals() and
        // hashCode().
        return fStreamContents;
    }

    boolean isLastSegment()
    {
        return fIsLastSegment;
    }

    public String toString() {
        return "StreamSegment{" +
               "StreamName='" + fStreamName + '\'' +
               ", SegmentNumber=" + fSegmentNumber +
               ", StreamContents.length=" + fStreamContents.length +
               ", fIsLastSegment=" + fIsLastSegment +
               '}';

    }

    /**
     * Equality covers all four fields and compares contents by value. This matches the fields
     * combined in hashCode().
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final StreamSegment that = (StreamSegment) o;

        if (fIsLastSegment != that.fIsLastSegment) {
            return false;
        }
        if (fSegmentNumber != that.fSegmentNumber) {
            return false;
        }
        if (!Arrays.equals(fStreamContents, that.fStreamContents)) {
            return false;
        }
        if (fStreamName != null ? !fStreamName.equals(that.fStreamName) : that.fStreamName != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result = fStreamName != null ? fStreamName.hashCode() : 0;
        // Folds the 64-bit number into 32 bits by XOR of its halves. Segment 5 contributes 5,
        // while segment 4294967297 (high half 1, low half 1) contributes 0, the same as segment 0.
        result = 31 * result + (int) (fSegmentNumber ^ (fSegmentNumber >>> 32));
        result = 31 * result + (fStreamContents != null ? Arrays.hashCode(fStreamContents) : 0);
        result = 31 * result + (fIsLastSegment ? 1 : 0);
        return result;
    }

    /**
     * Orders segments of one stream by segment number only. Equal numbers compare as 0 whatever
     * the payload or last flag, so this ordering is not consistent with equals(). Segments with
     * different names throw IllegalArgumentException, so a queue using this comparator must hold a
     * single stream's segments.
     */
    static final class StreamSegmentComparator implements Comparator<StreamSegment>
    {
        @Override
        public int compare(StreamSegment segment1, StreamSegment segment2) {
            if (segment1 == segment2) {
                return 0;
            }
            if (!segment1.getStreamName().equals(segment2.getStreamName()))
                throw new IllegalArgumentException("StreamSegments can not be compared " +
                                                   "if they have different names, " +
                                                   "like " + segment1
                                                           + " and " + segment2);
            // Compared explicitly because the difference of two longs does not fit the int result.
            if (segment1.getSegmentNumber() < segment2.getSegmentNumber())
                return -1;
            else if (segment1.getSegmentNumber() > segment2.getSegmentNumber())
                return 1;
            else
                return 0;
        }
    }
}
