/*
 * Stand-in for the host comparison tool's filter of differences
 * (com.mathworks.comparisons.filter.difference.DifferenceFilter).
 */
package com.mathworks.comparisons.filter.difference;

public interface DifferenceFilter<D> {
    /** Whether the difference stays in view. */
    boolean include(D difference);
}
