package com.mathworks.toolbox.parallel.util.collections;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A thread-safe circular queue of strings that has a maximum combined capacity.
 * Oldest items are removed when the capacity is exceeded.
 */
public final class CircularStringBuilder {

    private final Deque<String> fStrings = new ArrayDeque<String>();
    private final int fMaxCapacity;
    private int fCurrentCapacity = 0;
    private boolean fIsOutputTruncated = false;

    public CircularStringBuilder() {
        this(Integer.MAX_VALUE);
    }

    public CircularStringBuilder(final int maxCapacity) {
        fMaxCapacity = maxCapacity;
    }

    public synchronized void append(final String string) {
        // ArrayDeque rejects null elements, so appending null throws before any state changes.
        fStrings.addLast(string);
        fCurrentCapacity += string.length();

        // Trims from the front until the total length fits. A string longer than the excess is cut
        // instead of dropped. Example: max 10 holding "abcdef" and "ghijkl" (12) has an excess of
        // 2, so "abcdef" becomes "cdef" and the total is 10.
        while (fCurrentCapacity > fMaxCapacity) {
            // Once set, the flag stays true until clear(), even after the oversized strings are
            // gone.
            fIsOutputTruncated = true;
            final int toRemove = fCurrentCapacity - fMaxCapacity;
            final String removedString = fStrings.remove();
            final int length = removedString.length();

            if (length > toRemove) {
                fStrings.addFirst(removedString.substring(toRemove));
                fCurrentCapacity -= toRemove;
            } else {
                fCurrentCapacity -= length;
            }
        }
    }

    public synchronized void clear() {
        fStrings.clear();
        fCurrentCapacity = 0;
        fIsOutputTruncated = false;
    }

    /**
     * Gets the string as a <code>TruncatableString</code>.
     *
     * @return The current state of the circular queue as a <code>TruncatableString</code>.
     */
    public synchronized TruncatableString getString() {
        // Presized to the exact total, since fCurrentCapacity always equals the summed lengths.
        final StringBuilder stringBuilder = new StringBuilder(fCurrentCapacity);
        for (final String string : fStrings) {
            stringBuilder.append(string);
        }
        return new TruncatableString(fIsOutputTruncated, stringBuilder.toString());
    }

    /**
     * A wrapper around a string with a flag indicating whether the
     * string has been truncated (older elements were not appended
     * to the string as they had to be removed due to the queue's
     * capacity being exceeded).
     */
    public static final class TruncatableString {
        private final boolean fIsOutputTruncated; // Has the output been truncated
        private final String fOutput;

        private TruncatableString(final boolean isOutputTruncated, final String output) {
            fIsOutputTruncated = isOutputTruncated;
            fOutput = output;
        }

        public boolean isOutputTruncated() {
            return fIsOutputTruncated;
        }

        public String getOutput() {
            return fOutput;
        }
    }
}
