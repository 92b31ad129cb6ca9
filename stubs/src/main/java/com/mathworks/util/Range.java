package com.mathworks.util;

/*
 * Stand-in for the host library's com.mathworks.util.Range (in no part): a pair of positions,
 * given in any order. Called members only.
 */
public class Range implements Cloneable {
    private int fStart;
    private int fEnd;

    public Range(int start, int end) {
        fStart = start;
        fEnd = end;
    }

    public int getMin() {
        return Math.min(fStart, fEnd);
    }

    public int getMax() {
        return Math.max(fStart, fEnd);
    }

    public void setStart(int start) {
        fStart = start;
    }

    public void setEnd(int end) {
        fEnd = end;
    }

    public Range() {
        this(0, 0);
    }

    public int getStart() {
        return fStart;
    }

    public int getEnd() {
        return fEnd;
    }

    public void setValues(int start, int end) {
        fStart = start;
        fEnd = end;
    }

    public void copyFrom(Range r) {
        fStart = r.fStart;
        fEnd = r.fEnd;
    }

    /** True when the range holds no position: start equals end. */
    public boolean isEmpty() {
        return fStart == fEnd;
    }

    /** Whether the positions start..end (a single position when equal) meet this range. */
    public boolean intersect(int start, int end) {
        return Math.max(getMin(), Math.min(start, end)) <= Math.min(getMax(), Math.max(start, end));
    }

    /** Sets result to the overlap of this range and other (empty when they do not overlap). */
    public void intersect(Range other, Range result) {
        int s = Math.max(getMin(), other.getMin());
        int e = Math.min(getMax(), other.getMax());
        if (e < s) e = s;
        result.setValues(s, e);
    }

    /** Sets result to the span covering this range and [start, end). */
    public void union(int start, int end, Range result) {
        result.setValues(Math.min(getMin(), Math.min(start, end)), Math.max(getMax(), Math.max(start, end)));
    }

    public Object clone() {
        return new Range(fStart, fEnd);
    }
}
