/*
 * Stand-in for the host comparison tool's filter that keeps every difference
 * (com.mathworks.comparisons.filter.difference.AlwaysIncludeDifferenceFilter).
 */
package com.mathworks.comparisons.filter.difference;

public class AlwaysIncludeDifferenceFilter<D> implements DifferenceFilter<D> {
    @Override
    public boolean include(D difference) {
        return true;
    }
}
