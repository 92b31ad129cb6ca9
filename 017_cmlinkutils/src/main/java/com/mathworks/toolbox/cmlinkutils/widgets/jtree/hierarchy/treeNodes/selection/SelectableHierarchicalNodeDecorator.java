package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNodeDecorator;
import com.mathworks.toolbox.shared.computils.util.Unique;

/**
 * A decorating hierarchical node which is {@link Selectable}.
 * @param <T> the type of contents stored in this node.
 * @param <E> the type of exception thrown by this node and children of this node.
 */
public class SelectableHierarchicalNodeDecorator<T extends Unique, E extends Exception> extends HierarchicalNodeDecorator<T, E> implements Selectable {

    /**
     * Volatile so a state written on one thread is seen by readers on other threads; a read
     * followed by a write is still not atomic.
     */
    private volatile SelectionState fSelectable;

    /**
     * The starting state is taken as given; null is not rejected.
     */
    public SelectableHierarchicalNodeDecorator(final HierarchicalNode<T, E> node, final SelectionState normalEnabled) {
        super(node);
        fSelectable = normalEnabled;
    }

    /** {@inheritDoc} */
    @Override
    public SelectionState getSelectionState() {
        return fSelectable;
    }

    /** {@inheritDoc} */
    @Override
    public void setSelectionState(final SelectionState selectionState) {
        fSelectable = selectionState;
    }

}
