/*
 * Builds the tree node wrapper for one hierarchical node, choosing between a plain wrapper and a
 * selectable one according to a flag fixed at construction. When the flag is set, a new node
 * starts selected only if its parent is a Selectable that is currently SELECTED, so children added
 * under a checked parent appear checked. Each created node has populateChildren called on it
 * before it is returned. Its children are in turn created through this same factory, so the whole
 * subtree below the node is built at once.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection.HierarchicalNodeSelectableJTreeNode;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

public class HierarchicalNodeConditionallySelectableJTreeNodeFactory<E extends Exception> implements HierarchicalNodeJTreeNodeFactory<E> {

    /**
     * Fixed for the factory's lifetime; it decides both which node class create builds and what
     * isSelectable reports.
     */
    private final boolean fSelectable;

    /**
     * Creates a non-selectable factory
     */
    public HierarchicalNodeConditionallySelectableJTreeNodeFactory() {
        fSelectable = false;
    }

    /**
     * Creates a factory
     *
     * @param isSelectable true if this factory should create selectable nodes
     */
    public HierarchicalNodeConditionallySelectableJTreeNodeFactory(boolean isSelectable) {
        this.fSelectable = isSelectable;
    }

    @Override
    public HierarchicalNodeJTreeNode<E> create(HierarchicalNodeJTreeNode<E> parent,
                                               HierarchicalNode<?, E> hierarchicalNode,
                                               AtomicReference<HierarchicalNodeJTreeModel> treeModel,
                                               ExceptionHandler exceptionHandler,
                                               Comparator<HierarchicalNode<?, E>> comparator) {
        HierarchicalNodeJTreeNode result;
        if (fSelectable) {
            SelectionState selectionState = SelectionState.NOT_SELECTED;
            // Any other parent state leaves the child NOT_SELECTED. So does a parent that is not
            // Selectable, such as a plain HierarchicalNodeJTreeNode or null.
            if (parent instanceof Selectable && ((Selectable) parent).getSelectionState() == SelectionState.SELECTED) {
                selectionState = SelectionState.SELECTED;
            }
            result = new HierarchicalNodeSelectableJTreeNode<E>(this, parent, hierarchicalNode, treeModel, exceptionHandler, comparator, selectionState);
        } else {
            result = new HierarchicalNodeJTreeNode<E>(this, parent, hierarchicalNode, treeModel, exceptionHandler, comparator);
        }
        result.populateChildren();
        return result;
    }

    @Override
    public boolean isSelectable() {
        return fSelectable;
    }
}
