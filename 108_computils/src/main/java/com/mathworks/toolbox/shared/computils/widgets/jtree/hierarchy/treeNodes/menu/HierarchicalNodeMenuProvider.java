package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;

/**
 * Selects the {@link HierarchicalNodeMenuItem} menu items for a collection of nodes.
 *
 */
public interface HierarchicalNodeMenuProvider<E extends Exception>
{
    /**
     * @param nodes Nodes to be acted on
     * @return Menu items to display
     */
    Collection<HierarchicalNodeMenuItem<?, E>> selectMenuItems ( Collection<HierarchicalNode<?, E>> nodes );
}
