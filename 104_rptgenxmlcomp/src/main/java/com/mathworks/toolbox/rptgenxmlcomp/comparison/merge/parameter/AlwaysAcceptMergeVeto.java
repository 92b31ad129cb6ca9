/*
 * Keeps no state, ignores every update and approves every parameter difference, so a controller
 * using it relies on its other checks alone.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

/**
 * Default {@link ParamDiffMergeVeto} that always accepts parameter merge differences.
 */
public class AlwaysAcceptMergeVeto<T extends Difference<LightweightParameter>, U extends Difference<LightweightNode> & Mergeable<LightweightNode>>
        implements ParamDiffMergeVeto<T, U>
{
    @Override
    public void update( Iterable<T> parameterDifferences, U parentDifference )
    {
        // nop
    }

    @Override
    public boolean canMerge( T parameterDiff )
    {
        // The controller ANDs this with the merge action generator's answer, so returning true
        // leaves that generator in charge.
        return true;
    }
}
