package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;

import java.awt.datatransfer.Transferable;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag source for a hierarchical tree view. Exported data comes from the view's current selection.
 */
public class HierarchicalNodeTransferHandler<E extends Exception> extends TransferHandler {

    private final HierarchicalNodeTreeView<E> fHierarchicalNodeTreeView;
    private final HierarchicalNodeTransferableProvider<E> fTransferableProvider;

    public HierarchicalNodeTransferHandler(final HierarchicalNodeTreeView<E> hierarchicalNodeTreeView, final HierarchicalNodeTransferableProvider<E> transferableProvider) {
        fHierarchicalNodeTreeView = hierarchicalNodeTreeView;
        fTransferableProvider = transferableProvider;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copying is offered, so a drag never moves nodes out of the tree.
        return COPY;
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    protected Transferable createTransferable(JComponent c) {
        // Must run on the event dispatch thread. It reads the selection at the moment the drag
        // starts.
        final Collection<HierarchicalNode<?, E>> selectedNodes = fHierarchicalNodeTreeView.getSelectedNodes();
        final Transferable providedTransferable = fTransferableProvider.provide(selectedNodes);
        // A null from the provider falls back to TransferHandler's default behaviour.
        if (providedTransferable != null) {
            return providedTransferable;
        }
        return super.createTransferable(c);
    }

}
