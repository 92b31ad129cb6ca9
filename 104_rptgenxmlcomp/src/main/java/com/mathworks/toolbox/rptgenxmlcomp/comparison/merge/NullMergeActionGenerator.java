/*
 * Merge action generator that treats nothing as mergeable and answers every action request with a
 * NullMergeAction, ignoring the merge data, parameter pair and diff results it is given.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.Pair;

public class NullMergeActionGenerator<T extends Difference<LightweightNode>> implements MergeActionGenerator<T> {

    public boolean canMerge(MergeActionData<T> mergeActionData) {
        return false;
    }

    public MergeAction generateMergeNodeAction(MergeActionData<T> mergeActionData,
                                               DiffResult<LightweightNode, T> diffResults) {
        // A new action is created on each call, so no instance is shared between callers.
        return new NullMergeAction();
    }

    public MergeAction generateMergeParameterAction(MergeActionData<T> mergeActionData,
                                                    Pair<LightweightParameter, LightweightParameter> parameterPair,
                                                    DiffResult<LightweightNode, T> diffResult) {
        return new NullMergeAction();
    }
}
