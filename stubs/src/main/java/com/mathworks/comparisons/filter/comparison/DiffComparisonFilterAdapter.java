/*
 * Stand-in for the host comparison tool's comparison filter made from a difference filter
 * (com.mathworks.comparisons.filter.comparison.DiffComparisonFilterAdapter).
 */
package com.mathworks.comparisons.filter.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.difference.DifferenceFilter;

import java.util.Map;

public class DiffComparisonFilterAdapter<D, C> implements DiffComparisonFilter<D, C> {
    private final DifferenceFilter<D> fFilter;
    private final Map<D, ? extends Comparison<?>> fSubComparisons;
    private final Class<?> fPluginClass;
    private final FilterDefinition fDefinition;

    public DiffComparisonFilterAdapter(DifferenceFilter<D> filter, Map<D, ? extends Comparison<?>> subComparisons,
                                       Class<?> pluginClass, FilterDefinition definition) {
        fFilter = filter;
        fSubComparisons = subComparisons;
        fPluginClass = pluginClass;
        fDefinition = definition;
    }

    @Override
    public boolean include(D difference) {
        return fFilter.include(difference);
    }

    public FilterDefinition getDefinition() {
        return fDefinition;
    }
}
