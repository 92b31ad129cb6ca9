/*
 * Builds an AWT Transferable for a collection of nodes; the implementations shown return null when
 * they offer none.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.Transferable;
import java.util.Collection;

public interface HierarchicalNodeTransferableProvider<E extends Exception> {
    Transferable provide( Collection<HierarchicalNode<?,E>> nodes);
}
