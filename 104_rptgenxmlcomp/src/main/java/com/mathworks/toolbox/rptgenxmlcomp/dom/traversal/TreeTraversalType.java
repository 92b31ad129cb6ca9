package com.mathworks.toolbox.rptgenxmlcomp.dom.traversal;

/**
 * Defined types of traversal allowed.
 * The type of traversal will define the behavior of the  
 * {@link TreeTraversal#goToNextNode()} and {@link TreeTraversal#getCurrentNode()}
 * methods when {@link TreeTraversal#reset()} is called an unlimited amount of times.
 * Different implementations of these methods can be provided by different implementations
 * of {@link TreeTraversal}.
 */
public enum TreeTraversalType {
    /**
     * Tree is processed depth first with parents coming before their children.
     * Order is:
     * <ol>
     * <li>- process node</li>
     * <li>- process children in order from left to right</li>
     * </ol>
     */
    PREORDER,

    /**
     * Tree is processed depth first with children coming before their parents.
     * Order is:
     * <ol>
     * <li>- process children in order from left to right</li>
     * <li>- process node</li>
     * </ol>
     */
    POSTORDER,

    /**
     * Tree is process breadth first from left to right.
     * Order is:
     * <ol>
     * <li>- process siblings from left to right</li>
     * <li>- go to next depth/layer in list of nodes</li>
     * </ol>
     */
    BREADTHFIRST;

}
