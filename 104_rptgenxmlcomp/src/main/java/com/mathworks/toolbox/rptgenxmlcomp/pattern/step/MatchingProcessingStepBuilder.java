/*
 * Mutable settings holder read by the MatchingProcessingStep constructor; all four fields start
 * null and are filled through setters. The comparison pattern must be set, since the step rejects
 * a null one. A null primary or secondary algorithm falls back to the step's LCS1 or
 * KeepFirstMatch defaults, and a null compare function falls back to a CompareLabelNodes function
 * built from the pattern.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern.step;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonPattern;

/**
 * Holds the settings used to construct a matching processing step
 */
public class MatchingProcessingStepBuilder
{
    /**
     * The step copies these values when it is constructed, so changing the builder afterwards does
     * not affect steps already built.
     */
    private ComparisonPattern fComparisonPattern;
    private MatchingAlgorithm<ComparisonNode> fPrimaryMatchingAlgorithm;
    private MatchingAlgorithm<ComparisonNode> fSecondaryMatchingAlgorithm;
    private CompareFunction<ComparisonNode> fCompareFunction;

    public MatchingProcessingStepBuilder(){}

    public ComparisonPattern getComparisonPattern() {
        return fComparisonPattern;
    }

    public void setComparisonPattern(final ComparisonPattern comparisonPattern) {
        fComparisonPattern = comparisonPattern;
    }

    public CompareFunction<ComparisonNode> getCompareFunction() {
        return fCompareFunction;
    }

    public void setCompareFunction(final CompareFunction<ComparisonNode> compareFunction) {
        fCompareFunction = compareFunction;
    }

    public void setPrimaryMatchingAlgorithm(final MatchingAlgorithm<ComparisonNode> algorithm) {
        fPrimaryMatchingAlgorithm = algorithm;
    }

    public MatchingAlgorithm<ComparisonNode> getPrimaryMatchingAlgorithm() {
        return fPrimaryMatchingAlgorithm;
    }

    public void setSecondaryMatchingAlgorithm(final MatchingAlgorithm<ComparisonNode> algorithm) {
        fSecondaryMatchingAlgorithm = algorithm;
    }

    public MatchingAlgorithm<ComparisonNode> getSecondaryMatchingAlgorithm() {
        return fSecondaryMatchingAlgorithm;
    }
}
