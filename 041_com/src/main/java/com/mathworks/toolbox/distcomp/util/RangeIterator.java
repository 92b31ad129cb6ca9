/*
 * Yields integers from start toward end in fixed steps, computing each value on the fly instead of
 * storing it, so the range can run upward or downward. next returns a single cursor and advances
 * it, and hasNext checks that cursor against the inclusive bounds.
 */
package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * {@link Iterator} for a range of numbers.
 *
 */
public class RangeIterator implements Iterator<Integer>, Serializable {

    private static final long serialVersionUID = -8260440349890938660L;

    private final int fStart;
    private final int fEnd;
    private final int fStep;

    private int fCurrent;


    /**
     * Create new RangeIterator.
     *
     * @param start if start and end are equal, you need to make sure that step is different from 0.
     */
    public RangeIterator(final int start, final int end, final int step) {
        assert step != 0;
        // The sign of step must match the direction so the cursor moves toward end; with step 0
        // the cursor would never move and hasNext would stay true.
        assert (end == start) || (end > start && step > 0) || (end < start && step < 0);

        fStart = start;
        fEnd = end;
        fStep = step;
        fCurrent = fStart;
    }


    @Override
    public boolean hasNext() {
        // End is returned only if a step lands on it exactly: start 1, end 10, step 4 yields 1, 5
        // and 9, and then 13 falls outside the bounds.
        return Math.min(fStart, fEnd) <= fCurrent && fCurrent <= Math.max(fStart, fEnd);
    }

    @Override
    public Integer next() {
        if (!hasNext()) {
            throw new NoSuchElementException("RangeIterator has returned all the numbers in the range [" + fStart + ", " + fEnd + "] with step size: " + fStep);
        }
        int result = fCurrent;
        fCurrent += fStep;
        return result;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("RangeIterator does not support removal, numbers are not stored, but computed on the fly.");
    }
}
