package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;

/**
 * API for selecting menu items suitable for a selection of nodes.
 *
 *
 */
public interface HierarchicalNodeMenuProvider<E extends Exception> {

    /**
     * Selects a collection of menu items which are suitable for the selection of nodes.
     * @param nodesToConsider the nodes to consider when selecting menu items.
     * @return a collection of items that can operate on the specified nodes; will never be {@code null}.
     */
    Collection<HierarchicalNodeMenuItem<?, E>> selectMenuItems(final Collection<HierarchicalNode<?, E>> nodesToConsider);
}
