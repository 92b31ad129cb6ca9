/*
 * Stand-in for the host comparison tool's default parameter sub-view of a kind of comparison
 * (com.mathworks.comparisons.gui.hierarchical.param.DefaultTwoParameterTreeSubUIPlugin): a parameter
 * view that keeps every difference, with the two-way merge sides.
 */
package com.mathworks.comparisons.gui.hierarchical.param;

import com.mathworks.comparisons.filter.difference.AlwaysIncludeDifferenceFilter;
import com.mathworks.comparisons.gui.hierarchical.merge.TwoWayMergeUICustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIFactory;
import com.mathworks.comparisons.gui.hierarchical.sub.TreeSubUIPlugin;
import com.mathworks.comparisons.gui.hierarchical.table.ParameterSubUIFactory;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;

import java.util.function.Function;

public class DefaultTwoParameterTreeSubUIPlugin<S> implements TreeSubUIPlugin<Object> {
    private final Function<S, String> fToID;
    private final Function<S, NameValuePair> fDisplayValue;

    public DefaultTwoParameterTreeSubUIPlugin(Function<S, String> toID, Function<S, NameValuePair> displayValue) {
        fToID = toID;
        fDisplayValue = displayValue;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public SubUIFactory<Object> createSubUIFactory(UIServiceSet services) {
        TwoWayMergeUICustomization sides = new TwoWayMergeUICustomization(true);
        return (SubUIFactory) new ParameterSubUIFactory(services, sides,
                new TwoParameterCellCustomization<>(sides, services, fDisplayValue, fToID),
                new AlwaysIncludeDifferenceFilter<>(), fDisplayValue);
    }
}
