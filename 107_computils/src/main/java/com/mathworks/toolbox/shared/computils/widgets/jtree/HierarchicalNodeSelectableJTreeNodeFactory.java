/*
 * Builds selectable tree nodes, each of which starts in the one selection state fixed when the
 * factory was made. Each new node is handed this factory along with its parent, the shared tree
 * model reference, the exception handler and the comparator. It then has its children filled in
 * before it is returned to the caller.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection.HierarchicalNodeSelectableJTreeNode;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

public class HierarchicalNodeSelectableJTreeNodeFactory<E extends Exception> implements HierarchicalNodeJTreeNodeFactory<E>
{

    private final SelectionState fInitialSelectionState;

    public HierarchicalNodeSelectableJTreeNodeFactory(final boolean initialSelectState)
    {
        // True maps to SELECTED and false to NOT_SELECTED; no other state can be the initial one.
        if (initialSelectState)
        {
            fInitialSelectionState = SelectionState.SELECTED;
        }
        else
        {
            fInitialSelectionState = SelectionState.NOT_SELECTED;
        }
    }

    public HierarchicalNodeJTreeNode<E> create(final HierarchicalNodeJTreeNode<E> parent,
                                               final HierarchicalNode<?, E> hierarchicalNode,
                                               final AtomicReference<HierarchicalNodeJTreeModel> treeModel,
                                               final ExceptionHandler exceptionHandler,
                                               final Comparator<HierarchicalNode<?, E>> comparator)
    {
        final HierarchicalNodeJTreeNode<E> treeNode = new HierarchicalNodeSelectableJTreeNode<E>(this,
                                                                                                 parent,
                                                                                                 hierarchicalNode,
                                                                                                 treeModel,
                                                                                                 exceptionHandler,
                                                                                                 comparator,
                                                                                                 fInitialSelectionState);
        // Populating here means the caller gets a node that already holds its child tree nodes,
        // and no tree model events are fired for them.
        treeNode.populateChildren();
        return treeNode;
    }

    public boolean isSelectable()
    {
        // Reports false whatever initial selection state was given.
        return false;
    }
}
