package com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.TreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalResources;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;

/**
 * Base implementation class for {@link TreeTraversal} implementations.
 */
public abstract class TreeTraversalImpl implements TreeTraversal {

    /**
     * Constructor which can be used by any subclass to set the 
     * document and node to traverse against.
     * Checks are made before allowing an instance to be created.
     * 
     * @param documentTraversalArg The value must not be null and an exception is thrown if it is.
     * @param rootArg The root node to traverse the tree from, or/and its entirety.
     * The value must not be null and an exception is thrown if it is.
     * Note that its value will only be used by implemented classes.
     */
    public TreeTraversalImpl(final DocumentTraversal documentTraversalArg, final Node rootArg) {
        // The super call runs before subclasses call createTreeWalker or createNodeIterator, so a
        // null argument fails here with a descriptive message; neither argument is stored.
        if(documentTraversalArg == null) {
            throw new NullPointerException(LocalResources.getString("exception.treetraversalnodocumentsupplied"));
        }
        
        if(rootArg == null) {
            throw new NullPointerException(LocalResources.getString("exception.treetraversalnorootsupplied"));
        }
    }

}
