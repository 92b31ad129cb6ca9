/*
 * Adapts a definition-to-filter Transformer to the DiffComparisonFilterFactory interface. create
 * asks the transformer for a DifferenceFilter and wraps it in a DiffComparisonFilterAdapter along
 * with the sub-comparison map, the plugin class and the original definition.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.comparison.ComparisonFilter;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilterAdapter;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilterFactory;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.filter.difference.DifferenceFilter;
import com.mathworks.comparisons.filter.model.BaseComparisonFilterPlugin;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

public class TransformerFactoryAdapter<S, D extends Difference<S>, R extends DiffResult<S, D>, C extends Comparison<R>> implements DiffComparisonFilterFactory<S, D, R, C>
{
    private final Transformer<FilterDefinition, DifferenceFilter<D>> fFilterTransformer;
    private final Class<BaseComparisonFilterPlugin<Comparison<?>, ComparisonFilter<Comparison<?>>>> fFilterPluginClass;
    /**
     * Passed on to each adapter after a cast to a raw Map.
     */
    private final Map<D, ? extends Comparison<?>> fSubComparisons;

    /**
     * The raw Class argument is stored in a generically typed field through unchecked conversion.
     */
    public TransformerFactoryAdapter(Transformer<FilterDefinition, DifferenceFilter<D>> filterTransformer, Class filterPluginClass, final Map<D, ? extends Comparison<?>> subComparisons)
    {
        fFilterTransformer = filterTransformer;
        fFilterPluginClass = filterPluginClass;
        fSubComparisons = subComparisons;
    }

    public DiffComparisonFilter<D, C> create(FilterDefinition filterDefinition, Collection<DiffComparisonFilter<D, C>> upstreamFilters)
    {
        DifferenceFilter<D> differenceFilter = fFilterTransformer.transform(filterDefinition);
        // A null filter means the transformer does not handle this definition, so null is returned
        // instead of an adapter.
        if (differenceFilter != null)
        {
            return (DiffComparisonFilter<D, C>) new DiffComparisonFilterAdapter(differenceFilter, (Map) fSubComparisons, fFilterPluginClass, filterDefinition);
        }
        return null;
    }
}
