/*
 * Stand-in for the host comparison tool's filter state of a comparison that has none yet
 * (com.mathworks.comparisons.filter.NullComparisonFilterState).
 */
package com.mathworks.comparisons.filter;

import java.util.Collection;
import java.util.Collections;

public class NullComparisonFilterState implements ComparisonFilterState {
    @Override
    public Collection<FilterDefinition> getFilters() {
        return Collections.emptyList();
    }

    @Override
    public boolean isEnabled(FilterDefinition filter) {
        return false;
    }

    @Override
    public boolean isVisible(FilterDefinition filter) {
        return false;
    }

    @Override
    public boolean getShow() {
        return false;
    }
}
