package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Provides data for the generation of a {@link MergeAction} by a {@link MergeActionGenerator}.
 */
public interface MergeActionData<T extends Difference<LightweightNode>> {

    /**
     * Get the source comparison side, either left or right. If the
     * {@link MergeActionGenerator} supports merge in either direction, this value should be used to determine 
     * the originating side of the merge.
     */
    ComparisonSide getSourceComparisonSide();

    /**
     * Get the source comparison source. Depending on the {@link MergeActionGenerator}'s supported merge direction
     * this may represent the left or right source document.
     */
    ComparisonSource getSourceComparisonSource();

    /**
     * Get the target comparison source. Depending on the {@link MergeActionGenerator}'s supported merge direction 
     * this may represent the left or right source document.
     * 
     * @return may be null
     */
    ComparisonSource getTargetComparisonSource();

    /**
     * Get the difference.
     */
    T getDifference();

}
