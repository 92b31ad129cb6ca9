/*
 * Wraps a two-source node difference for a two-way merge. The base class gets the delegate and the
 * target source, while the left and right snippets are read straight from the delegate.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.difference.two.BaseTwoWayMergeDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class TwoWayMergeNodeDifference extends BaseTwoWayMergeDifference<LightweightNode> {
    private final TwoSourceDifference<LightweightNode> fDelegate;
    
    public TwoWayMergeNodeDifference(final TwoSourceDifference<LightweightNode> delegate, final ComparisonSource targetSource) {
        super(delegate, targetSource);
        fDelegate = delegate;
    }

    @Override
    public TwoWayMergeNodeDifference copy() {
        // The copy shares the same delegate and reuses the target source held by the base class,
        // so the wrapped difference itself is not duplicated.
        return new TwoWayMergeNodeDifference(fDelegate, getSource(TwoWayMergeChoice.TARGET));
    }

    @Override
    public LightweightNode getLeftSnippet() {
        return fDelegate.getLeftSnippet();
    }

    @Override
    public LightweightNode getRightSnippet() {
        return fDelegate.getRightSnippet();
    }  
}
