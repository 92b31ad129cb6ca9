/*
 * Provider that offers no double-click actions, whatever the selection.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;
import java.util.Collections;

public class NullHierarchicalNodeDoubleClickActionProvider<E extends Exception> implements HierarchicalNodeDoubleClickActionProvider<E>{

    public Collection<HierarchicalNodeDoubleClickAction<?, E>> selectDoubleClickActions( Collection<HierarchicalNode<?,E>> nodes) {
        // Collections.emptySet is immutable, so callers cannot add to this result.
        return Collections.emptySet();
    }
}
