/*
 * Stand-in for the host comparison tool's matching result (com.mathworks.comparisons.algorithms.MatchingResult).
 */
package com.mathworks.comparisons.algorithms;

import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.List;

public class MatchingResult<T> {
    private final MatchedPairs<T> fPairs;
    private final List<T> fUnmatchedLeft;
    private final List<T> fUnmatchedRight;

    public MatchingResult(List<T> left, List<T> right, boolean[] leftMatched, boolean[] rightMatched, MatchedPairs<T> pairs) {
        fPairs = pairs;
        fUnmatchedLeft = unmatched(left, leftMatched);
        fUnmatchedRight = unmatched(right, rightMatched);
    }

    private static <T> List<T> unmatched(List<T> items, boolean[] matched) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!matched[i]) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    public MatchedPairs<T> getMatchedPairs() {
        return fPairs;
    }

    public int getNumberOfMatchedPairs() {
        return fPairs.size();
    }

    public List<T> getUnmatched(Side side) {
        return side == Side.LEFT ? fUnmatchedLeft : fUnmatchedRight;
    }
}
