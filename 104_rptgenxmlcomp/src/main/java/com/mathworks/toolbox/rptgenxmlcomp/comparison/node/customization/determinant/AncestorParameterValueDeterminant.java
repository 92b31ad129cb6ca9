/*
 * Checks whether any ancestor of a node carries a parameter with a given name and exact value. The
 * search starts at the parent and goes up to the root, so the node itself is not checked.
 * isConditionSatisfied climbs the parent chain and asks canSatisfyParameterValuePair about each
 * ancestor, stopping at the first ancestor that matches.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.Collection;

public class AncestorParameterValueDeterminant implements NodeCustomizationDeterminant {
    /**
     * Name/value pairs to look for. The constructor stores exactly one pair, and an ancestor
     * matches if any one pair matches.
     */
    private final Collection<Pair<String, String>> fParametersToMatch;

    
    public AncestorParameterValueDeterminant( final Pair<String, String> pair ) {
        this.fParametersToMatch = new ArrayList<Pair<String, String>>();
        this.fParametersToMatch.add( pair );
    }

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        // A root node has no parent, so the loop never runs and the result is false.
        LightweightNode ancestorNode = node.getParent();
        while( ancestorNode != null ) {
            if( canSatisfyParameterValuePair( ancestorNode ) ) {
                return true;
            }
            ancestorNode = ancestorNode.getParent();
        }
        return false;
    }
    
    private boolean canSatisfyParameterValuePair( final LightweightNode node ) {
        for( Pair<String, String> parameterValuePair : fParametersToMatch ) {
            final String paramName = parameterValuePair.getFirst();
            final String paramValue = parameterValuePair.getSecond();
            final LightweightParameter parameter = LightweightNodeUtils.getParameter( node, paramName );
            // A missing parameter counts as no match rather than an error. The value comparison is
            // exact and case-sensitive.
            if( parameter != null && parameter.getValue().equals( paramValue ) ) {
                return true;
            }
        }
        return false;
    }

}
