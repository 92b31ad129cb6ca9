package com.mathworks.toolbox.coder.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable container for an integer range [{@code start}, {@code end}] without any current support for discontiguous
 * ranges. For example, 1..3, 2..4, 5..10. {@code end} should be greater than or equal to {@code start}.
 */
public final class IntegerRange implements Comparable<IntegerRange> {
    /**
     * parse returns this shared instance whenever either parsed bound is zero.
     */
    public static final IntegerRange ZERO_RANGE = new IntegerRange(0, 0);
    /**
     * This accepts only two unsigned decimal integers in brackets with optional whitespace, such
     * as " [ 2 , 5 ] ". Signs, decimals and a third element do not match.
     */
    private static final Pattern MATLAB_PATTERN =
            Pattern.compile("^[\\s]*\\[[\\s]*([\\d]+)[\\s]*,[\\s]*([\\d]+)[\\s]*\\][\\s]*$");

    private final int fStart;
    private final int fEnd;

    /**
     * There is no check that end is at least start; reversed bounds are stored as given.
     */
    public IntegerRange(final int start, final int end) {
        fStart = start;
        fEnd = end;
    }

    public int getStart() {
        return fStart;
    }

    public int getEnd() {
        return fEnd;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final IntegerRange intRange = (IntegerRange)o;
        if (fEnd != intRange.fEnd) {
            return false;
        }
        if (fStart != intRange.fStart) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = fStart;
        // For example, the range 1..3 hashes to 31 * 1 + 3 = 34.
        result = 31 * result + fEnd;
        return result;
    }

    @Override
    public int compareTo(final IntegerRange integerRange) {
        // Ranges order by start, then by end: [1,5] < [2,3] < [2,4].
        if (fStart != integerRange.getStart()) {
            return Integer.compare(fStart, integerRange.getStart());
        }
        return Integer.compare(fEnd, integerRange.getEnd());
    }

    /**
     * Parses a row vector of two integers '[0, 0]'
     * @param matlabRange the text to parse
     * @return An {@link IntegerRange} if parsed successfully, otherwise {@code null}.
     */
    @Nullable
    public static IntegerRange parse(final String matlabRange) {
        // The pattern is anchored at both ends, so find() only succeeds on a whole-string match.
        final Matcher matcher = MATLAB_PATTERN.matcher(matlabRange);
        if (!matcher.find()) {
            return null;
        }
        try {
            // Digits beyond the int range throw NumberFormatException, so "[9999999999, 1]" gives
            // null.
            final int start = Integer.parseInt(matcher.group(1));
            final int end = Integer.parseInt(matcher.group(2));
            // Either bound being zero collapses the whole range, so "[0, 7]" gives ZERO_RANGE.
            if (start == 0 || end == 0) {
                return ZERO_RANGE;
            }
            return new IntegerRange(start, end);
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
