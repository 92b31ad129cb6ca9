/*
 * Checks whether a node's own tag name is one of a nonempty set of names. The constructors reject
 * null and empty input, and isConditionSatisfied also rejects a null node before checking
 * membership.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.comparisons.util.CheckNullArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collection;

public class TagNameDeterminant implements NodeCustomizationDeterminant {
    /**
     * Allowed tag names, copied from the constructor input so that later changes by the caller
     * have no effect.
     */
    private final Collection<String> fNamesToMatch;

    public TagNameDeterminant( final String nameToMatch ) {
        CheckNullArgument.check( nameToMatch, "nameToMatch" );
        this.fNamesToMatch = new ArrayList<String>();
        this.fNamesToMatch.add( nameToMatch );
    }

    public TagNameDeterminant( final Collection<String> namesToMatch ) {
        CheckNullArgument.check( namesToMatch, "namesToMatch" );

        if( namesToMatch.isEmpty() ) {
            throw new IllegalArgumentException( "Collection can not be empty" );
        }

        this.fNamesToMatch = new ArrayList<String>();
        this.fNamesToMatch.addAll( namesToMatch );
    }
    
    

    @Override
    public boolean isConditionSatisfied( final LightweightNode node ) {
        CheckNullArgument.check( node, "node" );
        final String tagName = node.getTagName();
        // Membership uses equals, so the names {"block","line"} accept a node tagged "line" but
        // not one tagged "Line".
        return fNamesToMatch.contains( tagName );
    }

}
