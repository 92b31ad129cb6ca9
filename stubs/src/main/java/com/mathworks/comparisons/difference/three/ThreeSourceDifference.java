/*
 * Stand-in for the host comparison tool's difference of a three-way comparison
 * (com.mathworks.comparisons.difference.three.ThreeSourceDifference).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.Difference;

public interface ThreeSourceDifference<S> extends Difference<S> {
    ThreeSourceDifferenceState getState();
}
