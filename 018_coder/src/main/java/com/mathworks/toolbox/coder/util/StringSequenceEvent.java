/*
 * Describes one change to a StringSequence: where it happened, how many characters it covers and
 * its kind, plus a copy of the affected text taken when the event is constructed.
 */
package com.mathworks.toolbox.coder.util;

public class StringSequenceEvent {

    public enum EnumEventType {
        INSERT, REMOVE, UPDATE
    }

    private final StringSequence stringSequence;
    private final int offset;
    private final int length;
    private final EnumEventType eventType;
    private final String stringSection;

    public StringSequenceEvent(final StringSequence stringSequence, final int offset,
        final int length, final EnumEventType eventType) {
        this.stringSequence = stringSequence;
        this.offset = offset;
        this.length = length;
        this.eventType = eventType;
        // The text is read from the sequence here, so the sequence must hold the described range
        // at this moment; later changes to the sequence do not alter this string, and an
        // out-of-range offset or length throws.
        stringSection =
            this.stringSequence.getSubSequence(getOffset(), getLength()).toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Produces three lines, each ended with the platform line separator.
        stringBuilder.append("String sequence: " + stringSequence);
        stringBuilder.append(System.getProperty("line.separator"));
        stringBuilder.append("Offset: ");
        stringBuilder.append(getOffset());
        stringBuilder.append(", length: ");
        stringBuilder.append(getLength());
        stringBuilder.append(", event type: ");
        stringBuilder.append(getEventType());
        stringBuilder.append(System.getProperty("line.separator"));
        stringBuilder.append("String section: ");
        stringBuilder.append(getStringSection());
        stringBuilder.append(System.getProperty("line.separator"));

        return stringBuilder.toString();
    }

    public StringSequence getStringSequence() {
        return stringSequence;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public EnumEventType getEventType() {
        return eventType;
    }

    public String getStringSection() {
        return stringSection;
    }
}
