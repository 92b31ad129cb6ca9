package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;

/**
 * A handler to turn the {@link HierarchicalNode} into an icon {@link Icon}
 */
public interface NodeIconHandler extends IconProducer
{
    /**
     * @param node the hierarchical node to transform to an icon
     * @return whether this handler can handle the transformation from a {@link HierarchicalNode} to a {@link Icon}
     */
    boolean canHandle(HierarchicalNode<? extends Unique, ? extends Exception> node);
}
