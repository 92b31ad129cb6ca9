/*
 * Evaluator that permits every delete, insert and merge for any nodes, including null ones, since
 * it never reads its arguments.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class TrueNodeMergeEvaluator implements MergeEvaluator<LightweightNode> {
    
    public boolean canDelete(LightweightNode node) {
        return true;
    }

    public boolean canInsert(LightweightNode node) {
        return true;
    }

    public boolean canMerge(LightweightNode source, LightweightNode target) {
        return true;
    }

}
