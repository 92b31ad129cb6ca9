/*
 * Checks whether the node itself has a parameter whose name and value equal one stored pair. It
 * looks at no parents or children.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.Pair;

public class ParameterValueDeterminant implements NodeCustomizationDeterminant {
    /**
     * The first element is the parameter name and the second is the expected value. The pair is
     * stored as given.
     */
    private final Pair<String, String> fParameterToMatch;

    public ParameterValueDeterminant( final Pair<String, String> pair ) {
        this.fParameterToMatch = pair;
    }

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        // The Pair consist of parameter name and value.
        final String parameterName = fParameterToMatch.getFirst();
        final String parameterValue = fParameterToMatch.getSecond();

        final LightweightParameter parameter = LightweightNodeUtils.getParameter( node, parameterName );
        // Short-circuiting on null avoids calling getValue on a missing parameter. The value
        // comparison is exact and case-sensitive.
        return parameter != null && parameter.getValue().equals( parameterValue );
    }
}
