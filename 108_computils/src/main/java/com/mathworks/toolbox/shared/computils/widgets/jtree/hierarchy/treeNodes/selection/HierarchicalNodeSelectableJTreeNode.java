/*
 * Adds a check-box selection state to a HierarchicalNodeJTreeNode so it can serve as a Selectable
 * in a check-box tree. All tree-node behaviour comes from the superclass constructor. This class
 * only stores the state given at construction and returns or replaces it on request.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeJTreeModel;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeJTreeNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeJTreeNodeFactory;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A selectable hierarchical node JTree node.
 *
 */
public class HierarchicalNodeSelectableJTreeNode<E extends Exception> extends HierarchicalNodeJTreeNode<E> implements Selectable
{
    /**
     * Holds the current state; reads and writes through the AtomicReference are atomic and visible
     * across threads without extra locking.
     */
    private final AtomicReference<SelectionState> fSelectionStateReference = new AtomicReference<SelectionState>();


    public HierarchicalNodeSelectableJTreeNode ( final HierarchicalNodeJTreeNodeFactory<E> factory,
                                                 final HierarchicalNodeJTreeNode<E> parent,
                                                 final HierarchicalNode<?, E> value,
                                                 final AtomicReference<HierarchicalNodeJTreeModel> modelReference,
                                                 final ExceptionHandler exceptionHandler,
                                                 final Comparator<HierarchicalNode<?, E>> sortComparator,
                                                 final SelectionState initialState )
    {
        super( factory, parent, value, modelReference, exceptionHandler, sortComparator );

        // A null initialState is stored as is, so getSelectionState returns null until
        // setSelectionState is called.
        fSelectionStateReference.set( initialState );
    }


    /**
     * @return the checkable state for this node
     */
    @Override
    public SelectionState getSelectionState()
    {
        return fSelectionStateReference.get();
    }

    /**
     * Sets the selection state
     *
     * @param state selection state
     */
    public void setSelectionState( SelectionState state )
    {
        // Only stores the value; nothing here repaints the tree or notifies listeners of the
        // change.
        fSelectionStateReference.set( state );
    }
}
