/*
 * Stand-in for the host comparison tool's filter state shown to the user
 * (com.mathworks.comparisons.filter.user.ComparisonFilterState).
 */
package com.mathworks.comparisons.filter.user;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;

import java.util.Collection;

public interface ComparisonFilterState {
    Collection<FilterDefinition> getFilters();

    boolean isEnabled(FilterDefinition filter);

    boolean isVisible(FilterDefinition filter);
}
