/*
 * Stand-in for the host comparison tool's state of the report filters
 * (com.mathworks.comparisons.filter.ComparisonFilterState).
 */
package com.mathworks.comparisons.filter;

import java.util.Collection;

public interface ComparisonFilterState {
    Collection<FilterDefinition> getFilters();

    boolean isEnabled(FilterDefinition filter);

    boolean isVisible(FilterDefinition filter);

    boolean getShow();
}
