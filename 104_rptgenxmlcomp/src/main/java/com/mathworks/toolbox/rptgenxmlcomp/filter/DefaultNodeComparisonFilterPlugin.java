/*
 * Builds the comparison filter plugin for node differences carrying LightweightParameter values.
 * It keeps the inherited default filters and adds one custom filter factory. Instances come only
 * from forTwoWayNodes, which supplies a two-way merge UI customization. When
 * addCustomFilterFactories runs, it takes the sub-comparisons from the comparison's result and
 * registers them with a NodeDifferenceFilterTransformer through a TransformerFactoryAdapter.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.comparison.ComparisonFilterFactoryBuilder;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.model.ComparisonFilterPlugin;
import com.mathworks.comparisons.filter.model.DefaultComparisonFilterPlugin;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.merge.TwoWayMergeUICustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Collection;

public class DefaultNodeComparisonFilterPlugin<D extends Difference<LightweightParameter>> extends DefaultComparisonFilterPlugin<LightweightParameter, D> {
    /**
     * Private, so forTwoWayNodes is the only way to create an instance with its fixed UI
     * customization.
     */
    private DefaultNodeComparisonFilterPlugin(MergeUISideCustomization customization) {
        super(customization);
    }

    protected void addCustomFilterFactories(final ComparisonFilterFactoryBuilder<LightweightParameter, D> builder,
                                            final Comparison<DiffResult<LightweightParameter, D>> comparison,
                                            final Collection<DiffComparisonFilter<D, Comparison<DiffResult<LightweightParameter, D>>>> filters) {

        // The raw DiffResult type is used, so getSubComparisons is called without the generic
        // typing of the comparison.
        final DiffResult diffResult = ComparisonUtils.getResultOrEmpty(comparison);
        // Each call builds a fresh transformer and adapter and registers them on the builder
        // passed in.
        builder.withCustomFactory(new TransformerFactoryAdapter<>(NodeDifferenceFilterTransformer.newInstance(),
                                                                  ComparisonFilterPlugin.class,
                                                                  diffResult.getSubComparisons()));
    }

    /**
     * The declared return type is the base plugin class, so callers never depend on this subclass
     * directly.
     */
    public static <D extends Difference<LightweightParameter>> DefaultComparisonFilterPlugin<LightweightParameter, D> forTwoWayNodes() {
        // D is inferred at the call site, which lets one factory method serve any node difference
        // type.
        return new DefaultNodeComparisonFilterPlugin<D>(new TwoWayMergeUICustomization(false));
    }
}
