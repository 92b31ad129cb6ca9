/*
 * Checks whether a node's immediate parent has at least one of a set of parameter name/value
 * pairs. The constructors copy either one pair or a whole collection into a private list.
 * isConditionSatisfied checks each pair against the parent in order and returns true at the first
 * match. Only one level up is examined.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.Collection;

public class ParentParameterValueDeterminant implements NodeCustomizationDeterminant {

    /**
     * A private copy, so later changes to the caller's collection do not affect matching. If it is
     * empty, the condition never holds.
     */
    private final Collection<Pair<String, String>> fParametersToMatch;

    public ParentParameterValueDeterminant( final Pair<String, String> pair ) {
        this.fParametersToMatch = new ArrayList<Pair<String, String>>();
        this.fParametersToMatch.add( pair );
    }

    public ParentParameterValueDeterminant( final Collection<Pair<String, String>> parametersToMatch ) {
        this.fParametersToMatch = new ArrayList<Pair<String, String>>();
        // An empty collection is accepted here, unlike in the tag-name determinants.
        this.fParametersToMatch.addAll( parametersToMatch );
    }

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        // A root node has no parent and so never satisfies the condition.
        if( node.getParent() == null ) {
            return false;
        }
        else {
            final LightweightNode parentNode = node.getParent();
            for( Pair<String, String> parameterValuePair : fParametersToMatch ) {
                final String paramName = parameterValuePair.getFirst();
                final String paramValue = parameterValuePair.getSecond();
                final LightweightParameter parameter = LightweightNodeUtils.getParameter( parentNode, paramName );
                // For example, with pairs ("A","1") and ("B","2") and a parent holding B=2, the
                // first pair fails because A is absent, and the second pair matches, so the result
                // is true.
                if( parameter != null ) {
                    if( parameter.getValue().equals( paramValue ) ) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
