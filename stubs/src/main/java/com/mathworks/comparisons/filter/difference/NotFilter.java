/*
 * Stand-in for the host comparison tool's negated difference filter
 * (com.mathworks.comparisons.filter.difference.NotFilter).
 */
package com.mathworks.comparisons.filter.difference;

public class NotFilter<D> implements DifferenceFilter<D> {
    private final DifferenceFilter<D> fFilter;

    public NotFilter(DifferenceFilter<D> filter) {
        fFilter = filter;
    }

    @Override
    public boolean include(D difference) {
        return !fFilter.include(difference);
    }
}
