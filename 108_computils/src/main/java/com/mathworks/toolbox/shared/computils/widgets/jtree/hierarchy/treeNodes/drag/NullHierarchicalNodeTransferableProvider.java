/*
 * Provider that never supplies a Transferable: provide always returns null, so inside a combined
 * provider the next provider gets to answer.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.Transferable;
import java.util.Collection;

public class NullHierarchicalNodeTransferableProvider<E extends Exception> implements HierarchicalNodeTransferableProvider<E>{

    public Transferable provide( Collection<HierarchicalNode<?,E>> nodes) {
        return null;
    }
}
