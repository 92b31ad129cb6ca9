/*
 * Stand-in for the host comparison tool's difference of a two-way comparison
 * (com.mathworks.comparisons.difference.two.TwoSourceDifference).
 */
package com.mathworks.comparisons.difference.two;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;

public interface TwoSourceDifference<S> extends Difference<S>, Mergeable<S> {
    S getLeftSnippet();

    S getRightSnippet();

    void setTargetSnippetChoice(ComparisonSide side, S targetSnippet);

    S getTargetSnippet();

    ComparisonSide getTargetSnippetChoice();

    @Override
    TwoSourceDifference<S> copy();
}
