/*
 * Stand-in for the host comparison tool's union of difference filters
 * (com.mathworks.comparisons.filter.difference.OrFilter).
 */
package com.mathworks.comparisons.filter.difference;

import java.util.ArrayList;
import java.util.Collection;

public class OrFilter<D> implements DifferenceFilter<D> {
    private final Collection<DifferenceFilter<D>> fFilters;

    public OrFilter(Collection<? extends DifferenceFilter<D>> filters) {
        fFilters = new ArrayList<>(filters);
    }

    @Override
    public boolean include(D difference) {
        for (DifferenceFilter<D> filter : fFilters) {
            if (filter.include(difference)) {
                return true;
            }
        }
        return false;
    }
}
