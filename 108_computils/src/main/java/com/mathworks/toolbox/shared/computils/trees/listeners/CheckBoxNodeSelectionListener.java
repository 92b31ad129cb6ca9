/*
 * Keeps a running set of checked nodes across check-box events, and after each event runs a fresh
 * NodePicker over the whole set.
 */
package com.mathworks.toolbox.shared.computils.trees.listeners;

import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection.HierarchicalNodeSelectableJTreeNode;

import org.apache.commons.collections15.Factory;

/**
 * Listens to a HierarchicalNodeTreeView checkBox tree for SelectionState.SELECTED events, and runs the given nodePicker
 * to perform an action on that node.
 */
public class CheckBoxNodeSelectionListener<T, E extends Exception>
    extends AbstractNodeSelectionListener<T, E>
    implements HierarchicalNodeTreeView.CheckBoxSelectionListener<E> {

    public CheckBoxNodeSelectionListener(final Factory<NodePicker<T>> factory) {
        super(factory);
    }

    public void nodeSelected(final Iterable<HierarchicalNodeSelectableJTreeNode<E>> nodes) {

        // Locking iNodes makes the update and the picker pass atomic, so concurrent events cannot
        // change the set while it is being examined.
        synchronized (iNodes) {
            for (final HierarchicalNodeSelectableJTreeNode<E> node : nodes) {
                // The set is edited node by node rather than cleared. Nodes reported with any
                // other state are removed, and nodes not reported keep their earlier membership.
                if (node.getSelectionState() == SelectionState.SELECTED) {
                    iNodes.add(node.getNode());
                } else {
                    iNodes.remove(node.getNode());
                }
            }
            super.nodeSelected();
        }
    }
}
