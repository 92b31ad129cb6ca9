/*
 * Stand-in for the host comparison tool's filter of a comparison's view
 * (com.mathworks.comparisons.filter.comparison.ComparisonFilter).
 */
package com.mathworks.comparisons.filter.comparison;

public interface ComparisonFilter<C> {
}
