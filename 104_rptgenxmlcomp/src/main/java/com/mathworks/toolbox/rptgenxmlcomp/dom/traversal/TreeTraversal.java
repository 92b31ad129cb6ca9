package com.mathworks.toolbox.rptgenxmlcomp.dom.traversal;

import org.w3c.dom.Node;

/**
 * A TreeTraversal is a helper object used to iterate through a Document Tree
 * of many types in many ways. TreeTraversal is used instead of
 * {@link NodeIterator} and {@link TreeWalker} so that a specific implementation
 * can be used to traverse in a depth first order, or any other traversal order.
 * That way, if another traversal method is introduced, only
 * new implementations of this interface and {@link TreeTraversalRegister} are
 * needed - there is no need to change all it's users.
 */
public interface TreeTraversal {

    /**
     * Gets the Node that is currently being processed.
     * @return <code>Node</code> - returns the current Node if this traversal is not currently 
     * finished; returns <code>null</code> if traversal has finished.
     */
    public Node getCurrentNode();

    /**
     * Finds the next node to be traversed.
     * This method must be called before attempting to access the next Node.
     */
    public void goToNextNode();
    
    /** Resets the Node traversal to point at the root Node */
    public void reset();
}
