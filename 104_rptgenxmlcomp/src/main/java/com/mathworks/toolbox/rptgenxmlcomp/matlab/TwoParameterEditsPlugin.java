/*
 * Builds an edits view from a comparison result by turning the snippet on each side of every
 * difference into one parameter for that side. A caller-supplied function maps a snippet to a
 * name-value pair, which is then copied into an immutable edits parameter.
 */
package com.mathworks.toolbox.rptgenxmlcomp.matlab;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.param.NameValuePair;
import com.mathworks.comparisons.matlab.edits.EditsView;
import com.mathworks.comparisons.matlab.edits.EditsViewPlugin;
import com.mathworks.comparisons.matlab.edits.ImmutableEditsView;
import com.mathworks.comparisons.util.Side;

import java.util.function.Function;

public class TwoParameterEditsPlugin<S> implements EditsViewPlugin<Comparison<DiffResult<S,Difference<S>>>>
{
    private final Function<S, NameValuePair> fSnippetToNameValue;

    public TwoParameterEditsPlugin(final Function<S, NameValuePair> snippetToNameValue)
    {
        fSnippetToNameValue = snippetToNameValue;
    }

    @Override
    public EditsView create(final Comparison<DiffResult<S, Difference<S>>> comparison)
    {
        final DiffResult<S, Difference<S>> result = ComparisonUtils.getResultOrEmpty(comparison);
        final ImmutableEditsView.Builder builder = new ImmutableEditsView.Builder();
        // Differences are visited in the order the result returns them, so parameters reach the
        // builder in that order.
        for (final Difference<S> diff : result.getDifferences())
        {
            addParametersForDiff(builder, diff);
        }
        return builder.build();
    }

    private void addParametersForDiff(final ImmutableEditsView.Builder builder, final Difference<S> diff)
    {
        // Side.values() covers every side of the enum. When the mapping function returns null for
        // a side's snippet, from turns it into a null parameter, which is still passed to
        // addParameter for that side.
        for (final Side side: Side.values())
        {
            builder.addParameter(ImmutableEditsParameter.from(fSnippetToNameValue.apply(diff.getSnippet(side))), side);
        }
    }
}
