/*
 * The contract HierarchicalNodeJTreeNode uses to build a tree node for each child model node,
 * passing along the parent, shared model reference, exception handler and sort order.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

public interface HierarchicalNodeJTreeNodeFactory<E extends Exception>
{
    HierarchicalNodeJTreeNode<E> create(HierarchicalNodeJTreeNode<E> parent, HierarchicalNode<?, E> node,
                                        AtomicReference<HierarchicalNodeJTreeModel> treeModel,
                                        ExceptionHandler exceptionHandler,
                                        Comparator<HierarchicalNode<?, E>> comparator);

    /**
     * Reports whether the nodes this factory creates carry check-box selection state.
     */
    boolean isSelectable();
}
