package com.mathworks.widgets.messagepanel;

/**
 * An <code>Object</code> which captures the textual message contents as well as the line number
 * to which the message refers, and a priority. The meaning of the priority value is optionally know
 * to a user.
 *
 */
public class DefaultMessage {

    private final String fText;
    private final int fLineNumber;
    private final int fPriority;

    public DefaultMessage(String text, int lineNumber) {
        this(text, lineNumber, 0);
    }

    /**
     * Text must be non-empty and the line number must be >= 0; the priority may be any value and
     * defaults to 0.
     */
    public DefaultMessage(String text, int lineNumber, int priority) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("text cannot be null or empty: " + text);
        }
        if (lineNumber < 0) {
            throw new IllegalArgumentException("lineNumber must be >= 0: " + lineNumber);
        }

        fText = text;
        fLineNumber = lineNumber;
        fPriority = priority;
    }

    public String getText() {
        return fText;
    }

    public int getLineNumber() {
        return fLineNumber;
    }

    public int getPriority() {
        return fPriority;
    }

    public boolean equals(Object obj) {

        boolean equal = false;

        if (obj instanceof DefaultMessage) {
            DefaultMessage dmo = (DefaultMessage) obj;
            // Equality ignores priority, so messages with the same text and line but different
            // priorities are equal.
            equal = dmo.fLineNumber == fLineNumber && dmo.fText.equals(fText);
        }

        return equal;
    }

    public int hashCode() {
        // The hash uses only the fields compared in equals.
        int result = 17;
        result = 37 * result + fLineNumber;
        result = 17 * result + fText.hashCode();
        return result;
    }

    public String toString() {
        return fText + " [" + fLineNumber + "]";
    }
}
