/*
 * Stand-in for the host comparison tool's filter of the differences of a comparison
 * (com.mathworks.comparisons.filter.comparison.DiffComparisonFilter).
 */
package com.mathworks.comparisons.filter.comparison;

public interface DiffComparisonFilter<D, C> extends ComparisonFilter<C> {
    /** Whether the difference stays in view. */
    boolean include(D difference);
}
