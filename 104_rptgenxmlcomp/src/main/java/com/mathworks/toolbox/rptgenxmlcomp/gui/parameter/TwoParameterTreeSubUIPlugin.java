/*
 * Plugs two-way merge parameter differences into a hierarchical comparison tree as a parameter
 * table sub-UI. A static factory picks the difference filter for that table, either a default
 * AlwaysIncludeDifferenceFilter or one the caller passes in. The plugin keeps that filter and
 * hands it to every ParameterSubUIFactory it builds. Each factory labels parameters by display
 * string and value, and identifies cells by parameter ID.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.parameter;

import com.mathworks.comparisons.filter.difference.AlwaysIncludeDifferenceFilter;
import com.mathworks.comparisons.filter.difference.DifferenceFilter;
import com.mathworks.comparisons.gui.hierarchical.merge.TwoWayMergeUICustomization;
import com.mathworks.comparisons.gui.hierarchical.param.TwoParameterCellCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIFactory;
import com.mathworks.comparisons.gui.hierarchical.sub.TreeSubUIPlugin;
import com.mathworks.comparisons.gui.hierarchical.table.ParameterSubUIFactory;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.TwoWayMergeParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

/**
 * Implementation of {@link TreeSubUIPlugin} for application parameters.
 */
public class TwoParameterTreeSubUIPlugin implements TreeSubUIPlugin<MergeDiffComparison<LightweightParameter, TwoWayMergeParameterDiff>>
{

    /**
     * Filter deciding which parameter differences the table shows; it is set once and reused by
     * every factory this plugin creates.
     */
    private final DifferenceFilter<TwoWayMergeParameterDiff> fParameterTableUIFilter;

    private TwoParameterTreeSubUIPlugin(DifferenceFilter<TwoWayMergeParameterDiff> tableUIFilter)
    {
        fParameterTableUIFilter = tableUIFilter;
    }


    /**
     * Creates a TwoParameterTreeSubUIPlugin.
     * @return creates a TwoParameterTreeSubUIPlugin.
     */
    public static TwoParameterTreeSubUIPlugin newInstance()
    {
        // The raw cast lets the default filter be stored where a DifferenceFilter of
        // TwoWayMergeParameterDiff is expected; the check is unchecked at compile time.
        return new TwoParameterTreeSubUIPlugin((DifferenceFilter) new AlwaysIncludeDifferenceFilter());
    }

    /**
     * Creates a TwoParameterTreeSubUIPlugin.
     * @param frameMergeViewTableUIFilter the table specific difference filter.
     * @return creates a TwoParameterTreeSubUIPlugin.
     */
    public static TwoParameterTreeSubUIPlugin newInstance(DifferenceFilter<TwoWayMergeParameterDiff> frameMergeViewTableUIFilter)
    {
        // The given filter is stored as is, with no null check here.
        return new TwoParameterTreeSubUIPlugin(frameMergeViewTableUIFilter);
    }

    @Override
    public SubUIFactory<MergeDiffComparison<LightweightParameter, TwoWayMergeParameterDiff>> createSubUIFactory(UIServiceSet args)
    {
        // One customization instance goes to both the cell customization and the table factory, so
        // both use the same merge settings.
        final TwoWayMergeUICustomization customization = new TwoWayMergeUICustomization(true);
        // The raw cast adapts ParameterSubUIFactory to the plugin's comparison type; null
        // parameters map to a null pair or an empty ID.
        return (SubUIFactory) new ParameterSubUIFactory(args,
                                                        customization,
                                                        new TwoParameterCellCustomization(customization,
                                                                                          args,
                                                                                          LightweightParameterUtils.toDisplayValue(),
                                                                                          LightweightParameterUtils.toID()),
                                                        fParameterTableUIFilter,
                                                        LightweightParameterUtils.toDisplayValue());
    }
}
