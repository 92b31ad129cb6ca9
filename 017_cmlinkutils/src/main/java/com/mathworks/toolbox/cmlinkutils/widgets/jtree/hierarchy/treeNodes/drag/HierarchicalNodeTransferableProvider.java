package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.Transferable;
import java.util.Collection;

/**
 * Implementations of this interface are responsible for providing {@link Transferable} that represents the data handled
 *
 * @param <E>
 *            the type of exceptions thrown while getting the {@link Transferable}
 */
public interface HierarchicalNodeTransferableProvider<E extends Exception>
{
    /**
     * Provide a transferable for the selected nodes
     * 
     * @param selectedNodes
     *            the selected nodes
     * @return the transferable that contains the necessary data drag from the non-empty selected nodes
     */
    Transferable provide(Collection<HierarchicalNode<?, E>> selectedNodes);
}
