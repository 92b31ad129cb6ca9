/*
 * Wraps a two-source parameter difference for a two-way merge. It passes the delegate and the
 * merge target source to the base class and keeps the owning node's merge difference as its
 * parent. The delegate and target source are also kept so that copy can rebuild an equal wrapper
 * around the same objects.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.two.BaseTwoWayMergeDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoWayMergeDifference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class TwoWayMergeParameterDiff extends BaseTwoWayMergeDifference<LightweightParameter> implements
        HasParent<TwoWayMergeDifference<LightweightNode>> {

    private final TwoSourceDifference<LightweightParameter> fDelegate;
    private final ComparisonSource fTargetSource;
    private final TwoWayMergeDifference<LightweightNode> fParent;

    public TwoWayMergeParameterDiff(TwoSourceDifference<LightweightParameter> delegate,
                                    TwoWayMergeDifference<LightweightNode> parent, ComparisonSource targetSource) {
        super(delegate, targetSource);
        fDelegate = delegate;
        fTargetSource = targetSource;
        fParent = parent;
    }

    @Override
    public TwoSourceDifference<LightweightParameter> copy() {
        return new TwoWayMergeParameterDiff(fDelegate, fParent, fTargetSource);
    }

    /**
     * Both snippet getters go through getSnippet with a Side, so left and right are answered by
     * the base class's side lookup rather than by calling the delegate's getters here.
     */
    @Override
    public LightweightParameter getLeftSnippet() {
        return getSnippet(Side.LEFT);
    }

    @Override
    public LightweightParameter getRightSnippet() {
        return getSnippet(Side.RIGHT);
    }

    @Override
    public TwoWayMergeDifference<LightweightNode> getParent() {
        return fParent;
    }
}
