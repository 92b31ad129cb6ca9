package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Factory for {@link HierarchicalNodeJTreeNode}s.
 *
 * @param <E> the class of the exception the hierarchical node may throw
 */
public interface HierarchicalNodeJTreeNodeFactory<E extends Exception> {

    /**
     * Constructs a single node
     *
     * @param parent            the parent of this node
     * @param hierarchicalNode  the {@link HierarchicalNode} this TreeNode represents.
     * @param exceptionHandler  Handler in case of an exception being thrown when interacting with hierarchical node heirachy
     * @param comparator        Comparator to use to order children
     */
    HierarchicalNodeJTreeNode<E> create(final HierarchicalNodeJTreeNode<E> parent,
                                        final HierarchicalNode<?, E> hierarchicalNode,
                                        final AtomicReference<HierarchicalNodeJTreeModel> treeModel,
                                        final ExceptionHandler exceptionHandler,
                                        final Comparator<HierarchicalNode<?, E>> comparator);

    /**
     * Whether created nodes carry a checkbox selection state. Each node creates its descendants
     * through the factory it was given, so one factory instance governs a whole subtree.
     */
    boolean isSelectable();
}
