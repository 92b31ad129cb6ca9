/*
 * Checks only whether a node has a parameter of a given name, whatever its value, by looking it up
 * with LightweightNodeUtils.getParameter.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;

public class ParameterExistsDeterminant implements NodeCustomizationDeterminant {
    private final String fParameterName;

    public ParameterExistsDeterminant( final String parameterName ) {
        fParameterName = parameterName;
    }

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        // A null lookup result is what signals absence. Any parameter that is found counts.
        return (LightweightNodeUtils.getParameter( node, fParameterName ) != null );
    }

}
