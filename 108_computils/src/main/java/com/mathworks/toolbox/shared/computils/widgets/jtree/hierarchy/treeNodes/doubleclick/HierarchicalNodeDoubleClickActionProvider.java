/*
 * Chooses which double-click actions apply to a collection of selected nodes; the implementations
 * shown return an empty collection when none apply.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;

public interface HierarchicalNodeDoubleClickActionProvider<E extends Exception> {
    Collection<HierarchicalNodeDoubleClickAction<?, E>> selectDoubleClickActions( Collection<HierarchicalNode<?,E>> nodes );
}
