/*
 * Runs the double-click actions a provider picks for the current selection, performing only those
 * whose canPerform accepts the selected nodes.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;

import java.util.Collection;

public class HierarchicalNodeJTreeDoubleClickActionProvider<E extends Exception> {

    private final HierarchicalNodeDoubleClickActionProvider<E> fDoubleClickActionProvider;
    private final ExceptionHandler                             fExceptionHandler;

    /**
     * Package-private, so instances can only be made from within this package.
     */
    HierarchicalNodeJTreeDoubleClickActionProvider(final HierarchicalNodeDoubleClickActionProvider<E> doubleClickActionProvider, final ExceptionHandler exceptionHandler) {
        this.fDoubleClickActionProvider = doubleClickActionProvider;
        this.fExceptionHandler = exceptionHandler;
    }

    public void handleDoubleClick(final Collection<HierarchicalNode<?, E>> selectedNodes) {
        // Actions are checked and run in the order the provider returns them, and each receives
        // the same selected collection.
        for (final HierarchicalNodeDoubleClickAction<?, E> action : fDoubleClickActionProvider.selectDoubleClickActions(selectedNodes)) {
            if (action.canPerform(selectedNodes)) {
                try {
                    action.performAction(selectedNodes);
                } catch (final Exception e) {
                    fExceptionHandler.handle(e);
                }
            }
        }
    }
}
