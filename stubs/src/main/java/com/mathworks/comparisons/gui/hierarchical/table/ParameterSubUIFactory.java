/*
 * Stand-in for the host comparison tool's maker of the view of a parameter sub-comparison
 * (com.mathworks.comparisons.gui.hierarchical.table.ParameterSubUIFactory): each side shows, one a
 * line, "name = value" of its parameters in the differences that the filter keeps.
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.filter.difference.DifferenceFilter;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.param.NameValuePair;
import com.mathworks.comparisons.gui.hierarchical.param.TwoParameterCellCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubComparisonUI;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIFactory;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;

import java.util.function.Function;
import javax.swing.JLabel;

public class ParameterSubUIFactory<S, D extends Difference<S>> implements SubUIFactory<Comparison<? extends DiffResult<S, D>>> {
    private final DifferenceFilter<D> fFilter;
    private final Function<S, NameValuePair> fDisplayValue;

    public ParameterSubUIFactory(UIServiceSet services, MergeUISideCustomization<?, ?> sides,
            TwoParameterCellCustomization<S> cells, DifferenceFilter<D> filter, Function<S, NameValuePair> displayValue) {
        fFilter = filter;
        fDisplayValue = displayValue;
    }

    @Override
    public SubComparisonUI createUI(Comparison<? extends DiffResult<S, D>> comparison) {
        DiffResult<S, D> result = ComparisonUtils.getResultOrEmpty(comparison);
        return side -> {
            StringBuilder text = new StringBuilder("<html>");
            for (D difference : result.getDifferences()) {
                S parameter = difference.getSnippet(side);
                if (parameter != null && fFilter.include(difference)) {
                    NameValuePair shown = fDisplayValue.apply(parameter);
                    text.append(shown.getName()).append(" = ").append(shown.getValue()).append("<br>");
                }
            }
            return new JLabel(text.append("</html>").toString());
        };
    }
}
