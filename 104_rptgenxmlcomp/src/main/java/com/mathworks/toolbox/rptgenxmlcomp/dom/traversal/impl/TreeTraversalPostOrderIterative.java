package com.mathworks.toolbox.rptgenxmlcomp.dom.traversal.impl;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Process the tree in a depth first manner using children before their parents.
 * process children in order from left to right; then
 * process node
 */
public class TreeTraversalPostOrderIterative extends TreeTraversalImpl {
    /** Used to navigate through the nodes in the tree - via methods */
    private final TreeWalker mTreeWalker;
    /** Directions of movement in the tree */
    private enum MoveType { DOWN, RIGHT, UP }
    /** Flag indicating the traversal has finished */
    private boolean mFinished = false;

    /** Constructor which creates an instance of an atualised class,
     *  which call this constructor, with an instance of {@link TreeWalker} this class can
     * {@link #goToNextNode()} with. </p>
     * <code>
     * documentTraversal.createTreeWalker(rootArg, whatToShowArg, nodeFilterArg, true);
     * </code>
     * @param documentTraversalArg Document traversal of the node(s) provided.
     * @param rootArg The root node from which to start the traversal.
     * @param whatToShowArg Constant which determines which node types to be shown
     * @param nodeFilterArg Node filter to apply.
     */
    public TreeTraversalPostOrderIterative(DocumentTraversal documentTraversalArg, Node rootArg, 
                                           int whatToShowArg, NodeFilter nodeFilterArg) {
        // After this the current node is the deepest first descendant of the root, the first node
        // in post order.
        super(documentTraversalArg, rootArg);
        // Create the Tree Walker used to navigate the tree
        mTreeWalker = documentTraversalArg.createTreeWalker(rootArg, whatToShowArg, nodeFilterArg, true);
        // Move all the way down so mTreeWalker is at the first node in post order
        goAllDown();
    }

    /** {@inheritDoc} */
    public Node getCurrentNode() {
        // The flag is needed because the walker remains on the root after finishing.
        if (mFinished) {
            // Once mFinished, return null and await another reset.
            return null;
        } else {
            return mTreeWalker.getCurrentNode();
        }
    }

    /** Go on to the next node based on current traversal type
     */
    public void goToNextNode() {
        if (!mFinished) {
            // The next sibling's leftmost leaf comes first; only without a sibling does it move to
            // the parent, which is thus visited after all its children. At the root both moves
            // return null, ending the traversal. Example: root R with children A (child a1) and B
            // gives a1, A, B, R.
            if (stepOneRightAndAllDown()) {
                // Moved to the deepest first descendant of the next sibling
            } else if (stepOneUp()) {
                // Moved up to the parent
            } else {
                // Finished - run out of moves
                mFinished = true;
            }
        }
    }

    /** {@inheritDoc} */
    public void reset() {
        // Resets the finished flag
        mFinished = false;
        // Resets the node to the beginning, and moves all the way left and down 
        mTreeWalker.setCurrentNode(mTreeWalker.getRoot());
        // Move all the way down so mTreeWalker is at the first node in post order
        goAllDown();
    }


    /**
     * Go down until out of down moves. Upon leaving, a right or up move will result.
     */ 
    private boolean goAllDown() {
        // Returns true if at least one step down was made; the callers here ignore the result.
        boolean startStatus;
        boolean movedSomewhere = false;
        do {
            startStatus = stepOneDown();
            movedSomewhere = startStatus || movedSomewhere; // only need to set true once
        } while (startStatus); // drop through when current node is childless
        return movedSomewhere;
    }

    /**
     * Move one step right and then all the way down. All move methods return status.
     */ 
    private boolean stepOneRightAndAllDown() { 
        boolean rightOK;
        boolean movedSomewhere = false;
        rightOK = stepOneRight(); 
        movedSomewhere = rightOK || movedSomewhere;
        // Descends only after a successful right step; otherwise the walker must stay put so
        // stepOneUp starts from this node.
        if (movedSomewhere) {
            goAllDown();
        }
        return movedSomewhere;
    }
    
    /**
     * A TreeWalker moves only when the result is non-null, so a failed step leaves the position
     * unchanged.
     */
    private boolean stepOneDown() {
        // Just return the status from the TreeWalker firstChild traversal
        return mTreeWalker.firstChild() != null;
    }

	private boolean stepOneUp() {
	    // Just return the status from the TreeWalker parentNode traversal
        boolean movedSomewhere = false;
        if (mTreeWalker.parentNode() != null) {
            movedSomewhere = true;
        }
        return movedSomewhere;
	}

	private boolean stepOneRight() {
	    // Just return the status from the TreeWalker nextSibling traversal
        boolean movedSomewhere = false;
        if (mTreeWalker.nextSibling() != null) {
            movedSomewhere = true;
        }
        return movedSomewhere;
	}
}
