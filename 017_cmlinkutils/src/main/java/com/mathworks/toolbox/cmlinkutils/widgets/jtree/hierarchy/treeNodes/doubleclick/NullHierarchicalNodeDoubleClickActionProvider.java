package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;
import java.util.Collections;

/**
 * A null action provider for hierarchical node double click actions. This always return {@link Collections#emptySet()}
 *
 * @param <E>
 *            the type of exceptions thrown while performing the action
 */
public class NullHierarchicalNodeDoubleClickActionProvider<E extends Exception>
        implements HierarchicalNodeDoubleClickActionProvider<E>
{
    @Override
    public Collection<HierarchicalNodeDoubleClickAction<?, E>> selectDoubleClickActions(Collection<HierarchicalNode<?, E>> selectedNodes)
    {
        // Always returns an empty set, so callers get no actions and need no null check. The set
        // is immutable, so callers must not add to it.
        return Collections.emptySet();
    }
}
