/*
 * Stand-in for the host comparison tool's maker of a difference filter from a filter definition
 * (com.mathworks.comparisons.filter.difference.DifferenceFilterTransformer): the first handler
 * whose test accepts the definition makes the filter.
 */
package com.mathworks.comparisons.filter.difference;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DifferenceFilterTransformer<S, D extends Difference<S>>
        implements Transformer<FilterDefinition, DifferenceFilter<D>> {
    private final Map<Predicate<FilterDefinition>, Transformer<FilterDefinition, DifferenceFilter<D>>> fHandlers =
            new LinkedHashMap<>();

    protected void addHandlers(Map<Predicate<FilterDefinition>, Transformer<FilterDefinition, DifferenceFilter<D>>> handlers) {
        fHandlers.putAll(handlers);
    }

    @Override
    public DifferenceFilter<D> transform(FilterDefinition definition) {
        for (Map.Entry<Predicate<FilterDefinition>, Transformer<FilterDefinition, DifferenceFilter<D>>> handler : fHandlers.entrySet()) {
            if (handler.getKey().evaluate(definition)) {
                return handler.getValue().transform(definition);
            }
        }
        return null;
    }
}
