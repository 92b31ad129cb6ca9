/*
 * A condition that holds for every node, null included, since it never inspects its argument.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class TrueDeterminant implements NodeCustomizationDeterminant {

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        return true; // nothing to be done here.
    }
}
