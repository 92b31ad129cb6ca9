/*
 * Decides whether two node snippets count as unchanged, for the generic two-source state logic.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceStateDeterminant;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class TwoNodeStateDeterminant extends TwoSourceStateDeterminant<LightweightNode>{
    
    @Override
    public boolean areSame(LightweightNode left, LightweightNode right) {
        // Same means both sides are absent, or both are present and neither is edited. One side
        // missing always counts as different.
        if ((left == null && right == null) || (left != null && right != null && !left.isEdited() && !right.isEdited())) {
            return true;
        } else {
            return false;
        }
    }

}
