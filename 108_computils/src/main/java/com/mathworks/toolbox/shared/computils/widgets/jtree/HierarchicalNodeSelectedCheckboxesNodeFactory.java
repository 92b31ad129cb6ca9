/*
 * Creates check-box tree nodes only for model nodes that implement Selectable, and reports every
 * node it makes as selectable. Each node's check state is delegated to its model node, and its
 * children are built as soon as it is created.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection.HierarchicalNodeSelectableJTreeNode;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds check box tree nodes over model nodes that are themselves {@link Selectable}: a tree
 * node's check state is its model node's, read and set there. Each node's children are filled in
 * as soon as the node exists.
 */
public class HierarchicalNodeSelectedCheckboxesNodeFactory<E extends Exception> implements HierarchicalNodeJTreeNodeFactory<E>
{
    @Override
    public HierarchicalNodeJTreeNode<E> create(final HierarchicalNodeJTreeNode<E> parent,
                                               final HierarchicalNode<?, E> node,
                                               final AtomicReference<HierarchicalNodeJTreeModel> treeModel,
                                               final ExceptionHandler exceptionHandler,
                                               final Comparator<HierarchicalNode<?, E>> comparator)
    {
        // Any model node that is not Selectable, including at a deeper level reached through
        // populateChildren, makes creation fail with IllegalArgumentException.
        if (!(node instanceof Selectable))
        {
            throw new IllegalArgumentException("Selectable JTreeNodes need to be backed by a Selectable node in the data model.");
        }
        final Selectable selectable = (Selectable) node;
        // The starting state is passed to the constructor, but both accessors are overridden, so
        // reads and writes always reach the model node.
        final HierarchicalNodeJTreeNode<E> treeNode = new HierarchicalNodeSelectableJTreeNode<E>(
            this, parent, node, treeModel, exceptionHandler, comparator, selectable.getSelectionState())
        {
            @Override
            public SelectionState getSelectionState()
            {
                return selectable.getSelectionState();
            }

            @Override
            public void setSelectionState(final SelectionState state)
            {
                selectable.setSelectionState(state);
            }
        };
        // This recurses through the factory for each child, so the whole subtree below this node
        // is built before it is returned.
        treeNode.populateChildren();
        return treeNode;
    }

    @Override
    public boolean isSelectable()
    {
        return true;
    }
}
