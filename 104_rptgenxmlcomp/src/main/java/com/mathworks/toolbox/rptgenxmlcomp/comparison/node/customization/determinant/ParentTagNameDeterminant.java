/*
 * Checks whether a node's direct parent has one of a nonempty set of allowed tag names. The
 * constructors reject null and empty input up front, so isConditionSatisfied only has to handle a
 * missing parent.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant;

import com.mathworks.comparisons.util.CheckNullArgument;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collection;

public class ParentTagNameDeterminant implements NodeCustomizationDeterminant {
    /**
     * Allowed parent tag names, copied from the constructor input. The set is never empty after
     * construction.
     */
    private final Collection<String> fNamesToMatch;

    public ParentTagNameDeterminant( final String nameToMatch ) {
        CheckNullArgument.check( nameToMatch, "nameToMatch" );
        this.fNamesToMatch = new ArrayList<String>();
        this.fNamesToMatch.add( nameToMatch );
    }

    public ParentTagNameDeterminant( final Collection<String> namesToMatch ) {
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
        final LightweightNode parentNode = node.getParent();
        // A root node gives false. Membership uses equals against each stored name, so matching is
        // exact.
        return (( parentNode != null ) && fNamesToMatch.contains( parentNode.getTagName() ));
    }

}
