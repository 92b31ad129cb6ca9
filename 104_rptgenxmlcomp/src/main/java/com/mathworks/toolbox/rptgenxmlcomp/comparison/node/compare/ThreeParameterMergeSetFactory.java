/*
 * Declares one factory operation that builds the merge set for the parameter-level differences of
 * a single node in a three-way merge. It takes the node's difference, a node-level diff result,
 * the parameter-level diff result and the comparison services.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public interface ThreeParameterMergeSetFactory {

    /**
     * ThreeWayMergeNodeComparison calls this once, inside its task, after the parameter diff
     * result is computed. It passes its parent node result as the second argument and the new
     * parameter diff as the third, and reuses the returned set in both the metrics and the final
     * result.
     */
    public MergeSet<LightweightParameter, ThreeWayMergeParameterDifference> create(ThreeWayMergeDifference<LightweightNode> nodeDifference,
                                                                                   DiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> baseMinesDiffResult,
                                                                                   DiffResult<LightweightParameter, ThreeWayMergeParameterDifference> baseTheirsMinesDiffResult,
                                                                                   ComparisonServiceSet comparisonServiceSet);
}
