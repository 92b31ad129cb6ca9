/*
 * Stand-in for the host comparison tool's difference between the snippets of several sources
 * (com.mathworks.comparisons.difference.Difference).
 */
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.source.ComparisonSource;

import java.util.Collection;

public interface Difference<S> {
    void addListener(DifferenceListener listener);

    void removeListener(DifferenceListener listener);

    Collection<S> getSnippets();

    S getSnippet(ComparisonSource source);

    S getSnippet(ComparisonSide side);

    ComparisonSource getSource(ComparisonSide side);

    void setSnippet(ComparisonSource source, S snippet);

    boolean isPartOfDifference(S snippet);

    boolean hasIntrinsicChanges(ComparisonSide side, ComparisonSide otherSide);

    Difference<S> copy();
}
