package com.mathworks.toolbox.shared.computils.collections;

import java.util.Collection;
import java.util.Stack;

/**
 * Pre-order depth-first tree traversal algorithm.
 */
public class TreeTraversal
{
    /**
     * Interface for visitors which operate on each node.
     */
    public interface Visitor<T, E extends Exception>
    {
        void visit(T node) throws E;
    }

    /**
     * Interface for child-locators.
     * Given a tree node, retrieves the children of that node.
     */
    public interface ChildLocator<T, E extends Exception>
    {
        Collection<T> getChildren(T node) throws E;
    }

    /**
     * Traverse the given tree from the root node.
     * This traversal algorithm is pre-order depth-first; so the root will be visited first, followed
     * by the last child of the root, then the last child of that child, and so on.
     *
     * @param root The root node from which to begin the traversal.
     * @param childLocator The location strategy for moving down the tree.
     *                     This traversal might loop forever if the children form a cycle!
     * @param visitor The visitor for operating on each node.
     * @throws E if the child locator or the visitor throws.
     */
    public static <T, E extends Exception> void traverse(final T root,
                                                         final ChildLocator<T, E> childLocator,
                                                         final Visitor<T, E> visitor) throws E
    {
        // An explicit stack keeps deep trees from overflowing the call stack.
        final Stack<T> toVisit = new Stack<T>();
        toVisit.push(root);

        while(!toVisit.empty()) {
            // Visit the next node
            final T treeNode = toVisit.pop();
            // A node is visited before its children are fetched, so the visitor runs before
            // getChildren is called for that node.
            visitor.visit(treeNode);

            // Locate its children
            final Collection<T> children = childLocator.getChildren(treeNode);
            // Children are pushed in iteration order and popped last first, so siblings are
            // visited in reverse order. A node reachable through two parents is visited once per
            // path. A null children collection throws.
            for (T child : children) {
                // Add each child to the stack so that it may be visited
                toVisit.push(child);
            }
        }
    }
}
