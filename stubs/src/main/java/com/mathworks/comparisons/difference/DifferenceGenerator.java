/*
 * Stand-in for the host comparison tool's producer of differences
 * (com.mathworks.comparisons.difference.DifferenceGenerator).
 */
package com.mathworks.comparisons.difference;

public interface DifferenceGenerator<S, D extends Difference<S>> {
    DifferenceSet<S, D> generateDifferences();
}
