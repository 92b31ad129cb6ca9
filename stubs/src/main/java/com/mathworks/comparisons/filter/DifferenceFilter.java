/*
 * Stand-in for the host comparison tool's older name of a difference filter
 * (com.mathworks.comparisons.filter.DifferenceFilter).
 */
package com.mathworks.comparisons.filter;

public interface DifferenceFilter<D> extends com.mathworks.comparisons.filter.difference.DifferenceFilter<D> {
}
