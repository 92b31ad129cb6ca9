/*
 * Stand-in for the host review view's factory of a comparison's view filters
 * (com.mathworks.comparisons.review.json.FilterMapFactory).
 */
package com.mathworks.comparisons.review.json;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;

import java.util.Map;

public interface FilterMapFactory<S> {
    /** Each filter the view offers, by its definition. */
    Map<FilterDefinition, DiffComparisonFilter<TwoSourceDifference<S>, Comparison<?>>> createFilterMap(Comparison<S> comparison);
}
