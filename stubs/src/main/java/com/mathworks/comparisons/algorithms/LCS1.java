/*
 * Stand-in for the host comparison tool's "LCS1" matcher (com.mathworks.comparisons.algorithms.LCS1):
 * pairs the longest common subsequence of two lists, order kept, under the compare function's equals.
 */
package com.mathworks.comparisons.algorithms;

import java.util.List;

public class LCS1<T> implements MatchingAlgorithm<T> {
    @Override
    public MatchingResult<T> match(List<T> left, List<T> right, CompareFunction<T> compareFunction) {
        int n = left.size();
        int m = right.size();
        int[][] lengths = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lengths[i][j] = compareFunction.equals(left.get(i), right.get(j))
                        ? lengths[i + 1][j + 1] + 1
                        : Math.max(lengths[i + 1][j], lengths[i][j + 1]);
            }
        }
        boolean[] leftMatched = new boolean[n];
        boolean[] rightMatched = new boolean[m];
        MatchedPairs<T> pairs = new MatchedPairs<>();
        int i = 0;
        int j = 0;
        while (i < n && j < m) {
            if (compareFunction.equals(left.get(i), right.get(j))) {
                pairs.add(left.get(i), right.get(j));
                leftMatched[i++] = true;
                rightMatched[j++] = true;
            } else if (lengths[i][j] == lengths[i + 1][j]) {
                i++;
            } else {
                j++;
            }
        }
        return new MatchingResult<>(left, right, leftMatched, rightMatched, pairs);
    }
}
