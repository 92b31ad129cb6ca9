package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;

/**
 * Action provider for hierarchical nodes. Implementations of this interface allow different actions to be done on double click of a node.
 *
 * @param <E>
 *            the type of exception thrown in the action.
 */
public interface HierarchicalNodeDoubleClickActionProvider<E extends Exception>
{
    /**
     * Select the actions available to the list of selected nodes
     *
     * @param selectedNodes
     *            the nodes selected, the type returned from {@link Object#getClass()} on element of this list should for all elements of this list all be the same.
     * @return the valid actions for the selected node, can be an empty list
     */
    Collection<HierarchicalNodeDoubleClickAction<?, E>> selectDoubleClickActions(Collection<HierarchicalNode<?, E>> selectedNodes);
}
