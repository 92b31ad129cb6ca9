/*
 * Stand-in for the host comparison tool's maker of comparison filters from filter definitions
 * (com.mathworks.comparisons.filter.comparison.DiffComparisonFilterFactory).
 */
package com.mathworks.comparisons.filter.comparison;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;

import java.util.Collection;

public interface DiffComparisonFilterFactory<S, D, R, C> {
    /** The filter for the definition, or null where the factory does not know it. */
    DiffComparisonFilter<D, C> create(FilterDefinition filterDefinition, Collection<DiffComparisonFilter<D, C>> upstreamFilters);
}
