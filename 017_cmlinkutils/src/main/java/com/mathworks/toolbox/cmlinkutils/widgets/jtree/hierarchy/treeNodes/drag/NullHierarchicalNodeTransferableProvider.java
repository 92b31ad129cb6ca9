package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.Transferable;
import java.util.Collection;

/**
 * A null implementation of {@link HierarchicalNodeTransferableProvider} where the {@link #provide(Collection)} always returns <code>null</code>
 *
 * @param <E>
 *            the type of exceptions thrown while getting the {@link Transferable}
 */
public class NullHierarchicalNodeTransferableProvider<E extends Exception>
        implements HierarchicalNodeTransferableProvider<E>
{
    @Override
    public Transferable provide(Collection<HierarchicalNode<?, E>> selectedNodes)
    {
        // A null result means this provider offers no drag data. An augmented provider then moves
        // on to its next provider.
        return null;
    }
}
