/*
 * Checks whether any ancestor of a node, from its parent up to the root, has a given tag name. It
 * follows parent links until it finds a match or reaches a null parent.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

public class AncestorTagNameDeterminant implements NodeCustomizationDeterminant {

    private final String fNameToMatch;

    public AncestorTagNameDeterminant( final String nameToMatch ) {
        fNameToMatch = nameToMatch;
    }

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        LightweightNode ancestorNode = node.getParent();
        while( ancestorNode != null ) {
            // Calling equals on the stored name means an ancestor with a null tag simply fails to
            // match.
            if( fNameToMatch.equals( ancestorNode.getTagName())) {
                return true;
            }
            ancestorNode = ancestorNode.getParent();
        }
        return false;
    }

}
