/*
 * Declares the single test each determinant performs: given a lightweight node, report whether
 * that node meets its condition.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public interface NodeCustomizationDeterminant {
    public boolean isConditionSatisfied( final LightweightNode node );
}
