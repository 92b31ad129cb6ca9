package com.mathworks.toolbox.shared.computils.trees.listeners;

import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import org.apache.commons.collections15.Factory;

/**
 * Listens to a HierarchicalNodeTreeView tree for selections, and runs the given nodePicker
 * to perform an action on that node.
 */
public class NodeSelectionListener<T, E extends Exception>
    extends AbstractNodeSelectionListener<T, E>
    implements HierarchicalNodeTreeView.SelectionListener<E> {

    public NodeSelectionListener(final Factory<NodePicker<T>> factory) {
        super(factory);
    }


    public void nodeSelected(final Iterable<HierarchicalNode<?, E>> nodes) {
        // Locked so the set cannot change between clearing, refilling and picking.
        synchronized (iNodes) {
            // Each event replaces the whole selection. An empty event clears it, and the picker
            // still gets finished().
            iNodes.clear();
            for (final HierarchicalNode<?, E> node : nodes) {
                iNodes.add(node);
            }
            super.nodeSelected();
        }
    }
}
