package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.google.common.collect.ImmutableList;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.TwoNodeDiffMetricsPlugin;
import com.mathworks.comparisons.filter.model.ComparisonFilterPlugin;
import com.mathworks.comparisons.filter.model.MergeComparisonFilterPlugin;
import com.mathworks.comparisons.gui.hierarchical.param.DefaultTwoParameterTreeSubUIPlugin;
import com.mathworks.comparisons.gui.hierarchical.param.ParameterFindPlugin;
import com.mathworks.comparisons.gui.hierarchical.sub.TreeSubUIPlugin;
import com.mathworks.comparisons.merge.MergePlugin;
import com.mathworks.comparisons.merge.TwoUnMergeableDiffComparison;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.review.json.NameValueJsonSubViewFactory;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.BaseNodeComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.filter.DefaultNodeComparisonFilterPlugin;
import com.mathworks.toolbox.rptgenxmlcomp.filter.DefaultNodeMergeFilterPlugin;
import com.mathworks.toolbox.rptgenxmlcomp.gui.parameter.LightweightParameterUtils;
import com.mathworks.toolbox.rptgenxmlcomp.matlab.TwoParameterEditsPlugin;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A default implementation for the nodes comparison type. In most cases this type will be sufficient for comparing
 * two nodes to each other. The general workflow for comparing information in the lightweight domain is:
 * <p/>
 * 1. Generate differences between nodes (first order)
 * 2. For any 'edited' nodes (matched), generate differences between parameters (second order)
 * <p/>
 * Once generated, the leaf differences (in most cases, parameter names and values) can be compared
 * and ultimately shown to the user. There are no differences of matched nodes - only parameters of matched nodes.
 */
public class DefaultTwoNodeComparisonType extends BaseNodeComparisonType {

    /**
     * Instances are created only through Builder.build().
     */
    private DefaultTwoNodeComparisonType(final Collection<?> plugins) {
        super(plugins);
    }

    @Override
    public String getDescription() {
        return "LightweightNode comparison";
    }

    public static class Builder {
        private MergePlugin<?, ?> fMergePlugin;
        private TreeSubUIPlugin<?> fTreeSubUIPlugin;
        private ComparisonFilterPlugin<?, ?> fComparisonFilterPlugin;
        private MergeComparisonFilterPlugin<?, ?> fMergeComparisonFilterPlugin;
        /**
         * The common plugins are added in the constructor and no setter removes them, so every
         * built type includes all four of them.
         */
        private final ImmutableList.Builder<? super Object> fCommonPlugins = new ImmutableList.Builder<>();

        /**
         * The defaults give an unmergeable merge plugin, a parameter tree keyed by parameter ID
         * that shows display values, and two-way node filters. Each of the four setters replaces
         * one of these defaults.
         */
        public Builder() {
            fMergePlugin = TwoUnMergeableDiffComparison.createPlugin();
            fTreeSubUIPlugin = new DefaultTwoParameterTreeSubUIPlugin(LightweightParameterUtils.toID(),
                    LightweightParameterUtils.toDisplayValue());
            fComparisonFilterPlugin = DefaultNodeComparisonFilterPlugin.forTwoWayNodes();
            fMergeComparisonFilterPlugin = DefaultNodeMergeFilterPlugin.forTwoWayNodes();
            fCommonPlugins.add(new TwoNodeDiffMetricsPlugin());
            // The argument order is display value, then ID, which is the reverse of the tree
            // sub-UI plugin above.
            fCommonPlugins.add(new NameValueJsonSubViewFactory(LightweightParameterUtils.toDisplayValue(),
                    LightweightParameterUtils.toID()));
            fCommonPlugins.add(new ParameterFindPlugin(LightweightParameterUtils.toDisplayValue()));
            fCommonPlugins.add(new TwoParameterEditsPlugin<>(LightweightParameterUtils.toNameValue()));
        }

        /**
         * The argument is not checked for null; a null is added to the plugin list as it is.
         */
        public Builder setMergePlugin(final MergePlugin<?, ?> mergePlugin) {
            // Base implementation uses a simple 'unmergeable' plugin
            fMergePlugin = mergePlugin;
            return this;
        }

        public Builder setTreeSubUIPlugin(final TreeSubUIPlugin<?> treeSubUIPlugin) {
            fTreeSubUIPlugin = treeSubUIPlugin;
            return this;
        }

        public Builder setComparisonFilterPlugin(final ComparisonFilterPlugin<?, ?> comparisonFilterPlugin) {
            fComparisonFilterPlugin = comparisonFilterPlugin;
            return this;
        }

        public Builder setMergeComparisonFilterPlugin(final MergeComparisonFilterPlugin<?, ?> mergeComparisonFilterPlugin) {
            fMergeComparisonFilterPlugin = mergeComparisonFilterPlugin;
            return this;
        }

        /**
         * Common plugins come first, followed by the four replaceable plugins in a fixed order.
         * Each call creates a new type from the Builder's current settings.
         */
        public ComparisonType build() {
            final Collection<Object> plugins = new ArrayList<>(fCommonPlugins.build());
            plugins.add(fMergePlugin);
            plugins.add(fTreeSubUIPlugin);
            plugins.add(fComparisonFilterPlugin);
            plugins.add(fMergeComparisonFilterPlugin);
            return new DefaultTwoNodeComparisonType(plugins);
        }
    }
}
