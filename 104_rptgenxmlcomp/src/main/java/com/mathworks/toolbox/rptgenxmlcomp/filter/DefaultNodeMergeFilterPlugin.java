/*
 * Builds the merge-side counterpart of the node comparison filter plugin, for differences that are
 * both Difference and Mergeable over LightweightParameter. It adds one custom factory to the
 * inherited merge filters: a NodeDifferenceFilterTransformer wrapped in a
 * TransformerFactoryAdapter, fed with the sub-comparisons of the merge comparison's result. The
 * only way to create an instance is forTwoWayNodes, which pairs a two-way merge UI customization
 * with a NoAutoMerge action.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.filter.comparison.DiffComparisonFilter;
import com.mathworks.comparisons.filter.comparison.MergeFilterFactoryBuilder;
import com.mathworks.comparisons.filter.model.ComparisonFilterPlugin;
import com.mathworks.comparisons.filter.model.DefaultMergeFilterPlugin;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.merge.TwoWayMergeUICustomization;
import com.mathworks.comparisons.merge.AutoMergeAction;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.NoAutoMerge;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.Collection;

public class DefaultNodeMergeFilterPlugin<D extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> extends DefaultMergeFilterPlugin<LightweightParameter, D> {
    /**
     * Private, so the UI customization and merge action are always the pair chosen in
     * forTwoWayNodes.
     */
    private DefaultNodeMergeFilterPlugin(MergeUISideCustomization customization,
                                         AutoMergeAction<LightweightParameter, D> mergeAction) {
        super(customization, mergeAction);
    }

    protected void addCustomFilterFactories(final MergeFilterFactoryBuilder<LightweightParameter, D> builder,
                                            final MergeDiffComparison<LightweightParameter, D> comparison,
                                            final Collection<DiffComparisonFilter<D, MergeDiffComparison<LightweightParameter, D>>> filters) {
        // The result is held under its raw type, as in the comparison plugin, before its
        // sub-comparisons are read.
        final DiffResult diffResult = ComparisonUtils.getResultOrEmpty(comparison);
        builder.withCustomFactory(new TransformerFactoryAdapter<>(NodeDifferenceFilterTransformer.newInstance(),
                                                                  ComparisonFilterPlugin.class,
                                                                  diffResult.getSubComparisons()));
    }

    public static <D extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> DefaultMergeFilterPlugin<LightweightParameter, D> forTwoWayNodes() {
        // NoAutoMerge is cast to the raw AutoMergeAction type. That lets it fill the parameter
        // typed AutoMergeAction<LightweightParameter, D> for whatever D the caller infers, at the
        // cost of an unchecked conversion.
        return new DefaultNodeMergeFilterPlugin<D>(new TwoWayMergeUICustomization(false), (AutoMergeAction) new NoAutoMerge());
    }
}
