/*
 * Stand-in for the host comparison tool's "KeepFirstMatch" matcher (com.mathworks.comparisons.algorithms.KeepFirstMatch):
 * each left element, in order, takes the first right element still free that the compare function calls equal.
 */
package com.mathworks.comparisons.algorithms;

import java.util.List;

public class KeepFirstMatch<T> implements MatchingAlgorithm<T> {
    @Override
    public MatchingResult<T> match(List<T> left, List<T> right, CompareFunction<T> compareFunction) {
        boolean[] leftMatched = new boolean[left.size()];
        boolean[] rightMatched = new boolean[right.size()];
        MatchedPairs<T> pairs = new MatchedPairs<>();
        for (int i = 0; i < left.size(); i++) {
            for (int j = 0; j < right.size(); j++) {
                if (!rightMatched[j] && compareFunction.equals(left.get(i), right.get(j))) {
                    pairs.add(left.get(i), right.get(j));
                    leftMatched[i] = true;
                    rightMatched[j] = true;
                    break;
                }
            }
        }
        return new MatchingResult<>(left, right, leftMatched, rightMatched, pairs);
    }
}
