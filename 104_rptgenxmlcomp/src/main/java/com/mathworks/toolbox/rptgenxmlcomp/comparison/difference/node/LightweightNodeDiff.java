/*
 * A two-sided difference between LightweightNodes that keeps each side's node and source, copies
 * itself from those four values, and judges intrinsic change with a TwoNodeStateDeterminant.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.BaseLightweightDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Instance of the TwoSourceDifference interface for LightweightNodes.
 */

public class LightweightNodeDiff extends BaseLightweightDiff {

    public LightweightNodeDiff(LightweightNode leftNode, LightweightNode rightNode,
                               ComparisonSource leftSource, ComparisonSource rightSource) {
        super(leftNode, rightNode, leftSource, rightSource);
    }

    @Override
    public LightweightNodeDiff copy() {
        return new LightweightNodeDiff(getLeftSnippet(), getRightSnippet(), getLeftSource(), getRightSource());
    }

    /**
     * Fetches the snippets for both given sides and reports a change when
     * TwoNodeStateDeterminant.areSame finds them not the same. If either side has no snippet, as
     * for an inserted or deleted node, it throws IllegalArgumentException instead of answering.
     */
    public boolean hasIntrinsicChanges(ComparisonSide side1, ComparisonSide side2) {
        LightweightNode leftSnippet = getSnippet(side1);
        LightweightNode rightSnippet = getSnippet(side2);
        if (leftSnippet != null && rightSnippet != null) {
            return !new TwoNodeStateDeterminant().areSame(leftSnippet, rightSnippet);
        } else {
            throw new IllegalArgumentException("Snippet cannot be null");
        }
    }
}
