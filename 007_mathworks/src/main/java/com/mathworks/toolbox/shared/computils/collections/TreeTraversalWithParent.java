package com.mathworks.toolbox.shared.computils.collections;

import java.util.Collection;
import java.util.Stack;

/**
 * Pre-order depth-first tree traversal algorithm.
 */
public class TreeTraversalWithParent
{
    private static class ParentChildPair<T>
    {
        private final T fParent;
        private final T fChild;

        private ParentChildPair(T parent, T child) {
            fParent = parent;
            fChild = child;
        }

        public T getParent() {
            return fParent;
        }

        public T getChild() {
            return fChild;
        }
    }

    /**
     * Interface for visitors which operate on each node.
     */
    public interface ParentalVisitor<T, E extends Exception>
    {
        void visit(T parent, T child) throws E;
    }

    /**
     * Traverse the given tree from the root node.
     * This traversal algorithm is pre-order depth-first; so the root will be visited first (with a
     * {@code null} parent), followed by the last child of the root, then the last child of that child, and so on.
     *
     * @param root The root node from which to begin the traversal.
     * @param childLocator The location strategy for moving down the tree.
     *                     This traversal might loop forever if the children form a cycle!
     * @param visitor The visitor for operating on each node.
     * @throws E if the child locator or the visitor throws.
     */
    public static <T, E extends Exception> void traverse(final T root,
                                                         final TreeTraversal.ChildLocator<T, E> childLocator,
                                                         final ParentalVisitor<T, E> visitor) throws E
    {
        final Stack<ParentChildPair<T>> toVisit = new Stack<ParentChildPair<T>>();
        // The root is paired with a null parent, so visitors must handle a null parent for the
        // first call.
        toVisit.push(new ParentChildPair<T>(null, root));

        while(!toVisit.empty()) {
            // Visit the next node
            final ParentChildPair<T> parentChildPair = toVisit.pop();
            // The parent passed here is the node whose children produced this one, not a stored
            // back-reference.
            visitor.visit(parentChildPair.getParent(), parentChildPair.getChild());

            // Locate its children
            final T child = parentChildPair.getChild();
            final Collection<T> children = childLocator.getChildren(child);
            // Each child is paired with the node that returned it. Because the stack pops the last
            // pushed pair first, siblings are visited in reverse iteration order.
            for (T nextChild : children) {
                // Add each child to the stack so that it may be visited
                toVisit.push(new ParentChildPair<T>(child, nextChild));
            }
        }
    }
}
