/*
 * Adds a test to the icon-producing contract, so a producer can ask whether this handler applies
 * to a node before calling convert on it.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;

public interface NodeIconHandler extends IconProducer {

    public boolean canHandle(HierarchicalNode<? extends Unique, ? extends Exception> node);
}
