/*
 * Stand-in for the host comparison tool's list matcher (com.mathworks.comparisons.algorithms.MatchingAlgorithm).
 */
package com.mathworks.comparisons.algorithms;

import java.util.List;

public interface MatchingAlgorithm<T> {
    MatchingResult<T> match(List<T> left, List<T> right, CompareFunction<T> compareFunction);
}
