/*
 * Stand-in for the host comparison tool's counts of a two-way result's differences by state
 * (com.mathworks.comparisons.compare.TwoDifferenceMetrics).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;

public interface TwoDifferenceMetrics {
    int countDifferences(TwoSourceDifferenceState state);
}
