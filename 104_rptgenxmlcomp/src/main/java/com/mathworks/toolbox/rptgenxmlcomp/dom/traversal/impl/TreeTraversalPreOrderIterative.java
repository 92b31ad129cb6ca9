package com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Process the tree in a depth first manner using parents before their children.
 * process node
 * process children in order from left to right
 */
public class TreeTraversalPreOrderIterative extends TreeTraversalImpl {
	private final NodeIterator mNodeIterator;
	private Node mCurrentNode;
	
    /**
     * Constructor which creates an instance of an actualised class,
     * which call this constructor, with an instance of {@link NodeIterator} this class can
     * {@link #goToNextNode()} with. </p>
     * <code>
     * documentTraversal.createNodeIterator(rootArg, whatToShowArg, nodeFilterArg, true);
     * </code>
     * 
     * @param documentTraversalArg Document traversal of the node(s) provided.
     * @param rootArg The root node from which to start the traversal.
     * @param whatToShowArg Constant which determines which node types to be shown
     * @param nodeFilterArg Node filter to apply.
     */
    public TreeTraversalPreOrderIterative(DocumentTraversal documentTraversalArg, Node rootArg, 
                                          int whatToShowArg, NodeFilter nodeFilterArg) {
        super(documentTraversalArg, rootArg);
        mNodeIterator = documentTraversalArg.createNodeIterator(rootArg, whatToShowArg, nodeFilterArg, true);
        // The first nextNode returns the first shown node in pre-order, normally the root; it is
        // null if the filter shows nothing.
        mCurrentNode = mNodeIterator.nextNode();
    }	

    /** {@inheritDoc} */
    public Node getCurrentNode() {
        return mCurrentNode;
    }

    /** {@inheritDoc} */
    public void goToNextNode() {
    	// Becomes null once the iterator is exhausted and stays null on further calls.
    	mCurrentNode = mNodeIterator.nextNode();
    }

    /** {@inheritDoc} */
    public void reset() {
        // The NodeIterator does not provide a reset method, so loop round using the previousNode
        // method till the root is reached (it null).
        while(mNodeIterator.previousNode() != null);
        // After stepping back past every node the iterator sits before the first one, so nextNode
        // returns the first node again.
        mCurrentNode = mNodeIterator.nextNode();
    }
}
