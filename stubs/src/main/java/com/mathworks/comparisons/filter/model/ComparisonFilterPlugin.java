/*
 * Stand-in for the host comparison tool's plug-in that filters a kind of comparison
 * (com.mathworks.comparisons.filter.model.ComparisonFilterPlugin).
 */
package com.mathworks.comparisons.filter.model;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;

import java.util.Collection;

public interface ComparisonFilterPlugin<C, F> {
    /** The filters of the comparison for the definitions that the plug-in knows. */
    Collection<F> createFilters(C comparison, Collection<FilterDefinition> definitions);
}
