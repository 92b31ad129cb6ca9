/*
 * Immutable span of document offsets, with the length computed from end minus start. Intervals
 * sort by start and then by end, and only equal intervals compare as 0.
 */
package com.mathworks.toolbox.coder.model;

import org.jetbrains.annotations.NotNull;

public final class Interval implements Comparable<Interval> {
    private final int fStart;
    private final int fEnd;
    private final int fLength;

    public Interval(final int start, final int end) {
        fStart = start;
        fEnd = end;
        fLength = end - start;
    }

    public int getEnd() {
        return fEnd;
    }

    public int getStart() {
        return fStart;
    }

    public int getLength() {
        return fLength;
    }

    /**
     * Half-open test: the start is inside and the end is outside. Example: [5,10) contains 9 but
     * not 10.
     */
    public boolean contains(int currentPosition) {
        return currentPosition >= fStart && currentPosition < fEnd;
    }

    /**
     * Inclusive on both sides, so an interval contains itself.
     */
    public boolean contains(Interval callSite) {
        return fStart <= callSite.getStart() && fEnd >= callSite.getEnd();
    }

    //intervals are sorted based on start points - smallest start to the largest.
    public int compareTo(@NotNull final Interval o) {
        // A null argument sorts first. For the same start, the interval with the smaller end comes
        // first. Example: [3,5] sorts before [3,8].
        if (o == null) {
            return 1;
        } else if (this.equals(o)) {
            return 0;
        } else if (this.fStart < o.getStart()) {
            return -1;
        } else if (this.fStart == o.getStart()) {
            return this.fEnd < o.getEnd() ? -1 : 1;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Interval)) return false;

        Interval interval = (Interval) o;

        return fEnd == interval.getEnd() && fStart == interval.getStart();

    }

    @Override
    public int hashCode() {
        int result = fStart;
        result = 31 * result + fEnd;
        return result;
    }
}
