package com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl;

import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Perform a breadthFirst traversal of the Document Tree from left to right.
 * The traversal is built on a TreeWalker; the first child of each visited node
 * is queued so that the next layer is processed once all siblings are done.
 */
public class TreeTraversalBreadthFirst extends TreeTraversalImpl  {
    /** Supports breadth first traversal */
    private final TreeWalker mTreeWalker;
    /** The traversal has finished */
    private boolean mFinished = false;
    /** The list of nodes which have been dropped to as the current node */
    private LinkedList<Node> mNodesToProcess = new LinkedList<Node>();

    /**
     * Constructor which creates an instance of {@link TreeWalker} this class can
     * {@link #goToNextNode()} with. </p>
     * <code>
     * documentTraversal.createTreeWalker(rootArg, whatToShowArg, nodeFilterArg, true);
     * </code>
     * @param documentTraversalArg Document traversal of the node(s) provided.
     * @param rootArg The root node from which to start the traversal.
     * @param whatToShowArg Constant which determines which node types to be shown
     * @param nodeFilterArg Node filter to apply.
     */
    public TreeTraversalBreadthFirst(final DocumentTraversal documentTraversalArg, 
                                     final Node rootArg, final int whatToShowArg, 
                                     final NodeFilter nodeFilterArg) {
        super(documentTraversalArg, rootArg);
        // The traversal starts on the root itself; entity references are expanded, so their
        // content is walked too.
        mTreeWalker = documentTraversalArg.createTreeWalker(rootArg, whatToShowArg, nodeFilterArg, true);
        
        // Current node is root - put the first child on the list to process.
        queueFirstChild();
    }

    /** {@inheritDoc} */
    public Node getCurrentNode() {
        // After finishing, the walker still sits on the last node, so the flag is what makes this
        // return null.
        if (mFinished) {
            // Once mFinished, return null and await another reset.
            return null;
        } else {
            return mTreeWalker.getCurrentNode();
        }
    }

    /** {@inheritDoc} */
    public void goToNextNode() {
        if (!mFinished) {
            Node nextNode;
            // The walker never moves past its root, so at the root this returns null and the queue
            // is used. Only first children are queued and siblings are reached by moving right, so
            // the FIFO queue yields layer order. Example: root R with children A, B and A having
            // child a1 gives R, A, B, a1.
            if (mTreeWalker.nextSibling() != null) {
                // Moved to the next sibling - queue its first child for the next layer
                queueFirstChild();
            } else {
                // There is no more siblings remaining - Go to the next node in the layer below
                if ((nextNode = mNodesToProcess.poll()) != null) {
                    // Node to process
                    mTreeWalker.setCurrentNode(nextNode);

                    // Add the first child of the new node to the list
                    queueFirstChild();
                } else {
                    // mFinished - no siblings and no more nodes to go to on the layer below 
                    mFinished = true;
                }
            }
        }
    }

    /** {@inheritDoc} */
    public void reset() {
        // getRoot returns the root given at creation, whatever node is current.
        final Node newRoot = mTreeWalker.getRoot();
        // Set the position of the TreeWalker back to root
        mTreeWalker.setCurrentNode(newRoot);
        // Resets the finished flag
        mFinished = false;
        // Discard nodes queued by an unfinished traversal
        mNodesToProcess.clear();
        // Add the first child of the root to the list
        queueFirstChild();
    }
    
    /**
     * Adds the first Child of the current node to the list of nodes to be processed,
     * and returns back to the original position in the TreeWalker.
     */
    private void queueFirstChild() {
        // Check whether the current node has a child
        Node firstChild = mTreeWalker.firstChild();
        // firstChild moved the walker, so parentNode must restore it for goToNextNode to continue
        // along the sibling row; if the filter skipped nodes, firstChild may land deeper, and
        // parentNode still returns to the starting node as its nearest shown ancestor.
        if(firstChild != null) {
            // there was a firstChild
            mTreeWalker.parentNode();
            mNodesToProcess.addLast(firstChild);
        }
    }
}
