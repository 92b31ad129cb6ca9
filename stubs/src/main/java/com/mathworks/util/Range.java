package com.mathworks.util;

/*
 * Stand-in for the host library's com.mathworks.util.Range (in no part): a pair of positions,
 * given in any order. Called members only.
 */
public class Range {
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
}
