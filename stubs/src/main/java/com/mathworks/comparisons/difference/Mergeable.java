/*
 * Stand-in for the host comparison tool's difference with a merge target
 * (com.mathworks.comparisons.difference.Mergeable).
 */
package com.mathworks.comparisons.difference;

public interface Mergeable<S> {
    void setTargetSnippetChoice(ComparisonSide side, S targetSnippet);

    S getTargetSnippet();

    ComparisonSide getTargetSnippetChoice();
}
