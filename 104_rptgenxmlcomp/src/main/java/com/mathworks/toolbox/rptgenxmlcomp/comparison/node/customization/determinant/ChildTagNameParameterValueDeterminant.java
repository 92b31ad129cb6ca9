/*
 * Checks whether a node has a direct child with a given tag name that also carries a parameter
 * with a given value. isConditionSatisfied scans the children in order and passes each child whose
 * tag matches to hasExpectedParameters. It returns true at the first child that passes both
 * checks. Only immediate children are examined, not deeper descendants.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.Pair;

import java.util.ArrayList;
import java.util.Collection;

public class ChildTagNameParameterValueDeterminant implements NodeCustomizationDeterminant {

    private final String fTagNameToMatch;
    /**
     * Name/value pairs to look for on a child. The constructor adds exactly one pair, and any one
     * matching pair is enough.
     */
    private final Collection<Pair<String, String>> fParametersToMatch;

    public ChildTagNameParameterValueDeterminant( final String tagName, final Pair<String, String> pair ) {
        fTagNameToMatch = tagName;
        this.fParametersToMatch = new ArrayList<Pair<String, String>>();
        this.fParametersToMatch.add( pair );
    }

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        for( LightweightNode child : node.getChildren() ) {
            // The tag check runs first, so parameters are only looked up on children whose tag
            // name matches.
            if( child.getTagName().equals( fTagNameToMatch ) && hasExpectedParameters( child ) ) {
                return true;
            }
        }
        return false;
    }

    private boolean hasExpectedParameters( final LightweightNode child ) {
        for( Pair<String, String> parameterValuePair : fParametersToMatch ) {
            final String paramName = parameterValuePair.getFirst();
            final String paramValue = parameterValuePair.getSecond();
            final LightweightParameter parameter = LightweightNodeUtils.getParameter( child, paramName );
            // For example, the pair ("Type","Block") matches a child whose Type parameter is
            // "Block" but not one whose Type is "block" or one with no Type parameter.
            if( parameter != null && parameter.getValue().equals( paramValue ) ) {
                return true;
            }
        }
        return false;
    }
}
