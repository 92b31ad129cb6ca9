package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

/**
 * Provides the ability to veto the merge of {@link Difference}s of {@link LightweightParameter}s.
 */
public interface ParamDiffMergeVeto<T extends Difference<LightweightParameter>, U extends Difference<LightweightNode> & Mergeable<LightweightNode>>
{
    /**
     * Update the implementation of the interface. Typically this will be called on
     * initialization and when a parameter difference is merged.
     *
     * @param parameterDifferences current parameter differences that needs to be compared
     * @param parentDifference {@link U} for the given parameter
     */
    void update( Iterable<T> parameterDifferences, U parentDifference );

    /**
     * Validate if the difference is ok to merge.
     *
     * @param parameterDifference {@link T} that needs to be validated
     * @return {@code true} if the difference can be merged
     */
    boolean canMerge( T parameterDifference );
}
