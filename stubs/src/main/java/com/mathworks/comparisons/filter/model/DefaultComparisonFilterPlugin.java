/*
 * Stand-in for the host comparison tool's filter plug-in of a comparison of differences
 * (com.mathworks.comparisons.filter.model.DefaultComparisonFilterPlugin): the subclass adds the
 * factories that turn definitions into filters.
 */
package com.mathworks.comparisons.filter.model;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.comparison.ComparisonFilterFactoryBuilder;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilterFactory;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;

import java.util.ArrayList;
import java.util.Collection;

public abstract class DefaultComparisonFilterPlugin<S, D extends Difference<S>>
        extends BaseComparisonFilterPlugin<Comparison<DiffResult<S, D>>, DiffComparisonFilter<D, Comparison<DiffResult<S, D>>>> {
    private final MergeUISideCustomization fCustomization;

    protected DefaultComparisonFilterPlugin(MergeUISideCustomization customization) {
        fCustomization = customization;
    }

    protected abstract void addCustomFilterFactories(ComparisonFilterFactoryBuilder<S, D> builder,
                                                     Comparison<DiffResult<S, D>> comparison,
                                                     Collection<DiffComparisonFilter<D, Comparison<DiffResult<S, D>>>> filters);

    @Override
    public Collection<DiffComparisonFilter<D, Comparison<DiffResult<S, D>>>> createFilters(
            Comparison<DiffResult<S, D>> comparison, Collection<FilterDefinition> definitions) {
        ComparisonFilterFactoryBuilder<S, D> builder = new ComparisonFilterFactoryBuilder<>();
        Collection<DiffComparisonFilter<D, Comparison<DiffResult<S, D>>>> filters = new ArrayList<>();
        addCustomFilterFactories(builder, comparison, filters);
        for (FilterDefinition definition : definitions) {
            for (DiffComparisonFilterFactory<S, D, DiffResult<S, D>, Comparison<DiffResult<S, D>>> factory : builder.getFactories()) {
                DiffComparisonFilter<D, Comparison<DiffResult<S, D>>> filter = factory.create(definition, filters);
                if (filter != null) {
                    filters.add(filter);
                    break;
                }
            }
        }
        return filters;
    }
}
