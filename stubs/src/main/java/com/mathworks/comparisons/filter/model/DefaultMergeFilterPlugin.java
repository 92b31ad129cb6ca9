/*
 * Stand-in for the host comparison tool's filter plug-in of a merge
 * (com.mathworks.comparisons.filter.model.DefaultMergeFilterPlugin): the subclass adds the
 * factories that turn definitions into filters.
 */
package com.mathworks.comparisons.filter.model;

import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilterFactory;
import com.mathworks.comparisons.filter.comparison.MergeFilterFactoryBuilder;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.merge.AutoMergeAction;
import com.mathworks.comparisons.merge.MergeDiffComparison;

import java.util.ArrayList;
import java.util.Collection;

public abstract class DefaultMergeFilterPlugin<S, D extends Difference<S> & Mergeable<S>>
        extends BaseComparisonFilterPlugin<MergeDiffComparison<S, D>, DiffComparisonFilter<D, MergeDiffComparison<S, D>>>
        implements MergeComparisonFilterPlugin<MergeDiffComparison<S, D>, DiffComparisonFilter<D, MergeDiffComparison<S, D>>> {
    private final MergeUISideCustomization fCustomization;
    private final AutoMergeAction<S, D> fAutoMergeAction;

    protected DefaultMergeFilterPlugin(MergeUISideCustomization customization, AutoMergeAction<S, D> autoMergeAction) {
        fCustomization = customization;
        fAutoMergeAction = autoMergeAction;
    }

    protected abstract void addCustomFilterFactories(MergeFilterFactoryBuilder<S, D> builder,
                                                     MergeDiffComparison<S, D> comparison,
                                                     Collection<DiffComparisonFilter<D, MergeDiffComparison<S, D>>> filters);

    @Override
    public Collection<DiffComparisonFilter<D, MergeDiffComparison<S, D>>> createFilters(
            MergeDiffComparison<S, D> comparison, Collection<FilterDefinition> definitions) {
        MergeFilterFactoryBuilder<S, D> builder = new MergeFilterFactoryBuilder<>();
        Collection<DiffComparisonFilter<D, MergeDiffComparison<S, D>>> filters = new ArrayList<>();
        addCustomFilterFactories(builder, comparison, filters);
        for (FilterDefinition definition : definitions) {
            for (DiffComparisonFilterFactory<S, D, MergeDiffResult<S, D>, MergeDiffComparison<S, D>> factory : builder.getFactories()) {
                DiffComparisonFilter<D, MergeDiffComparison<S, D>> filter = factory.create(definition, filters);
                if (filter != null) {
                    filters.add(filter);
                    break;
                }
            }
        }
        return filters;
    }
}
