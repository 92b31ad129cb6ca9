/*
 * Adapts a three-source parameter difference for merging by adding a merge target. The delegate
 * answers for base, theirs and mine. The target side is answered from the parent node's merge
 * difference, so a parameter has a target source only when its node has a target snippet.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.three.BaseThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class ThreeWayMergeParameterDifference extends BaseThreeWayMergeDifference<LightweightParameter> implements
        HasParent<ThreeWayMergeDifference<LightweightNode>> {

    private final ThreeSourceParameterDifference fDelegate;
    private final ThreeWayMergeDifference<LightweightNode> fParent;

    public ThreeWayMergeParameterDifference(ThreeSourceParameterDifference delegate,
                                            ThreeWayMergeDifference<LightweightNode> parent) {
        super(delegate);
        fDelegate = delegate;
        fParent = parent;
    }

    @Override
    public ComparisonSource getSource(ComparisonSide side) {
        // Merge choices other than TARGET are translated with SideUtil.getChoice into a side the
        // delegate understands; any other side type goes to the delegate unchanged.
        if (side instanceof ThreeWayMergeChoice) {
            if (side.equals(ThreeWayMergeChoice.TARGET)) {
                return getTargetSource();
            }
            return fDelegate.getSource(SideUtil.getChoice((ThreeWayMergeChoice) side));
        }
        return fDelegate.getSource(side);
    }

    /**
     * Works like ThreeParameterDifference.getSource: null when the node has no target snippet,
     * else the parent's target source.
     */
    private ComparisonSource getTargetSource() {
        if (fParent.getSnippet(ThreeWayMergeChoice.TARGET) == null) {
            return null;
        }
        return fParent.getSource(ThreeWayMergeChoice.TARGET);
    }

    @Override
    public ThreeWayMergeDifference<LightweightNode> getParent() {
        return fParent;
    }

    /**
     * The copy shares the same delegate and parent objects.
     */
    @Override
    public Difference<LightweightParameter> copy() {
        return new ThreeWayMergeParameterDifference(fDelegate, fParent);
    }
}
