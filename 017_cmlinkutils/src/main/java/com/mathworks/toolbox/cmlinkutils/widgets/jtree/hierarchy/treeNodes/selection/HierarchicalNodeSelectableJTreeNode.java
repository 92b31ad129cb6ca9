/*
 * Wraps a data-model node as a JTree node whose checkbox selection state is stored in the model
 * node itself. Instances come only from create, which checks that the model node implements
 * Selectable before calling the private constructor. The constructor keeps the same model node,
 * cast to Selectable, and both selection methods forward to it. No selection state is held in this
 * tree node.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeJTreeModel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeJTreeNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A JTree node whose selection state is held by the backing model node.  The backing model must implement {@link Selectable}.
 *
 * @param <E> the type of exception thrown by the backing data model.
 */
public class HierarchicalNodeSelectableJTreeNode<E extends Exception> extends HierarchicalNodeJTreeNode<E> implements Selectable {

    /**
     * Same object as the model node handed to the superclass, seen through the Selectable
     * interface.
     */
    private final Selectable fSelectable;

    private HierarchicalNodeSelectableJTreeNode(final HierarchicalNodeJTreeNodeFactory<E> factory,
                          final HierarchicalNodeJTreeNode<E> parent,
                          final HierarchicalNode<?, E> modelNode,
                          final AtomicReference<HierarchicalNodeJTreeModel> model,
                          final ExceptionHandler handler,
                          final Comparator<HierarchicalNode<?, E>> comparator) {
        super(factory, parent, modelNode, model, handler, comparator);
        // This cast cannot fail, because create is the only caller and has already checked the
        // type.
        fSelectable = (Selectable) modelNode;
    }

    public static <E extends Exception> HierarchicalNodeSelectableJTreeNode create(final HierarchicalNodeJTreeNodeFactory<E> factory,
                                                            final HierarchicalNodeJTreeNode<E> parent,
                                                            final HierarchicalNode<?, E> modelNode,
                                                            final AtomicReference<HierarchicalNodeJTreeModel> model,
                                                            final ExceptionHandler handler,
                                                            final Comparator<HierarchicalNode<?, E>> comparator) {
        // instanceof is false for null, so a null model node ends in IllegalArgumentException
        // rather than a NullPointerException from the cast.
        if (modelNode instanceof Selectable) {
            return new HierarchicalNodeSelectableJTreeNode<>(factory, parent, modelNode, model, handler, comparator);
        } else {
            throw new IllegalArgumentException("Selectable JTreeNodes need to be backed by a Selectable node in the data model.");
        }
    }

    /** {@inheritDoc} */
    @Override
    public SelectionState getSelectionState() {
        return fSelectable.getSelectionState();
    }

    /** {@inheritDoc} */
    @Override
    public void setSelectionState(final SelectionState selectionState) {
        // The new state is stored only in the model node; this method fires no tree event itself.
        fSelectable.setSelectionState(selectionState);
    }
}
