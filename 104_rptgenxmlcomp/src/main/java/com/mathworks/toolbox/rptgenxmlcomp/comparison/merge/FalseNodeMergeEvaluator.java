package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * MergeEvaluator that rejects every delete, insert and merge.
 * It is the default evaluator of {@link AbstractMergeActionGenerator}.
 */
public class FalseNodeMergeEvaluator implements MergeEvaluator<LightweightNode> {

    /**
     * Every answer is false, so a generator using this evaluator reports any difference as
     * unmergeable.
     */
    @Override
    public boolean canDelete(LightweightNode node) {
        return false;
    }

    @Override
    public boolean canInsert(LightweightNode node) {
        return false;
    }

    @Override
    public boolean canMerge(LightweightNode node1, LightweightNode node2) {
        return false;
    }

}
