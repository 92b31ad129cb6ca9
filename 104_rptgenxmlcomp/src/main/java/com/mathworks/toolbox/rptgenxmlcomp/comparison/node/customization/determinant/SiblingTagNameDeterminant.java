/*
 * Checks whether the node's parent has any child with a given tag name. The search stops at the
 * first match.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class SiblingTagNameDeterminant implements NodeCustomizationDeterminant {
    private final String fNameToMatch;

    public SiblingTagNameDeterminant( final String nameToMatch ) {
        fNameToMatch = nameToMatch;
    }

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        final LightweightNode parentNode = node.getParent();
        if( parentNode == null ) {
            return false;
        }
        boolean doesSiblingTagExists = false;
        // The parent's children include the node itself, so a node whose own tag matches satisfies
        // this even when it has no other siblings. A root node returns false.
        for( LightweightNode child : parentNode.getChildren() ) {
            if( fNameToMatch.equals( child.getTagName() ) ) {
                doesSiblingTagExists = true;
                break;
            }
        }
        return doesSiblingTagExists;
    }

}
