/*
 * Stand-in for the host comparison tool's cells of a two-way parameter table
 * (com.mathworks.comparisons.gui.hierarchical.param.TwoParameterCellCustomization): made from the
 * merge sides, the services, how a parameter shows and its ID; nothing here asks it for more.
 */
package com.mathworks.comparisons.gui.hierarchical.param;

import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;

import java.util.function.Function;

public class TwoParameterCellCustomization<S> {
    public TwoParameterCellCustomization(MergeUISideCustomization<?, ?> sides, UIServiceSet services,
            Function<S, NameValuePair> displayValue, Function<S, String> toID) {
    }
}
