/*
 * Stand-in for the host comparison tool's values kept per side
 * (com.mathworks.comparisons.difference.ComparisonCollection).
 */
package com.mathworks.comparisons.difference;

public interface ComparisonCollection<T> {
    T get(ComparisonSide side);
}
