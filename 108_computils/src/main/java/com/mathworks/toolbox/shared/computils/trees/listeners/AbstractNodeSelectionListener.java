package com.mathworks.toolbox.shared.computils.trees.listeners;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections15.Factory;

/**
 * Provides an abstract method for using data contained within the nodes of a HierarchicalNodeTreeView
 */
public abstract class AbstractNodeSelectionListener<T, E extends Exception> {

    protected final Collection<HierarchicalNode<?, E>> iNodes = new HashSet<HierarchicalNode<?, E>>();
    protected final Factory<NodePicker<T>> iFactory;

    public AbstractNodeSelectionListener(final Factory<NodePicker<T>> factory) {
        iFactory = factory;
    }

    /**
     * A fresh picker is created on every call, so pickers keep no state between selections.
     * finished() is called even when no nodes are held.
     */
    public void nodeSelected() {
        final NodePicker<T> nodePicker = iFactory.create();

        // iNodes is a HashSet, so nodes are examined in no fixed order. Subclasses call this while
        // synchronized on iNodes.
        for (final HierarchicalNode<?, E> node : iNodes) {
            selectNode(node, nodePicker);
        }
        nodePicker.finished();
    }

    private void selectNode(
        final HierarchicalNode<?, ? extends Exception> node,
        final NodePicker<T> nodePicker) {

        //noinspection unchecked
        final Unique contents = node.getContents();
        // Contents must be non-null. Nodes whose contents are not of the picker's type are skipped
        // silently.
        if (nodePicker.getSupportedType().isAssignableFrom(contents.getClass())) {
            nodePicker.examine(contents);
        }
    }

    public interface NodePicker<T> {

        /**
         * @return The type of node this NodePicker supports
         */
        public Class<T> getSupportedType();

        /**
         * Examine the given node with this NodePicker.
         *
         * @param unique The object to examine.
         */
        public void examine(Unique unique);

        /**
         * To be called once all nodes have been selected.
         */
        public void finished();
    }
}
