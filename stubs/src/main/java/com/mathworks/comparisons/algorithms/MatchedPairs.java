/*
 * Stand-in for the host comparison tool's matched pairs with a cursor (com.mathworks.comparisons.algorithms.MatchedPairs).
 */
package com.mathworks.comparisons.algorithms;

import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.List;

public class MatchedPairs<T> {
    private final List<T> fLeft = new ArrayList<>();
    private final List<T> fRight = new ArrayList<>();
    private int fCursor = 0;

    public void add(T left, T right) {
        fLeft.add(left);
        fRight.add(right);
    }

    public int size() {
        return fLeft.size();
    }

    public void reset() {
        fCursor = 0;
    }

    /** The current pair's element on the side, or null past the last pair. */
    public T getCurrent(Side side) {
        if (fCursor >= fLeft.size()) {
            return null;
        }
        return side == Side.LEFT ? fLeft.get(fCursor) : fRight.get(fCursor);
    }

    public void goToNext() {
        fCursor++;
    }
}
