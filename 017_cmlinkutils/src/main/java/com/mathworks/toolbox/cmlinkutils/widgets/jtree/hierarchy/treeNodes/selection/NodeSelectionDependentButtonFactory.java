package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;

/**
 * Makes buttons which become enable/disable as the selection changes in a registered display model.
 *
 * @param <E> the type of exception for any operations on the components that may fail.
 */
public class NodeSelectionDependentButtonFactory<E extends Exception> {

    private final HierarchicalNodeTreeView<E> fTreeView;
    private final ExceptionHandler fExceptionHandler;
    private final HierarchicalNodeTreeView.SelectionListener<E> fSelectionListener;

    private final Collection<ActionButton> fManagedButtons;

    /**
     * The listener is built here but registered only in createInstance, after construction ends,
     * so the view never calls into a partly built factory.
     */
    private NodeSelectionDependentButtonFactory(final HierarchicalNodeTreeView<E> treeView, final ExceptionHandler handler) {
        fManagedButtons = new ArrayList<>();
        fTreeView = treeView;
        fExceptionHandler = handler;
        fSelectionListener = new OnSelect();
    }

    /**
     * Creates an instance of the button factory and registers with the specified display model to be informed of
     * selection changes in the model.
     *
     * @param model the model which will be consulted for selection changes.
     * @param exceptionHandler the handler to use when buttons throw exceptions while running actions on the data model.
     * @param <E> the type of exception that actions will report.
     * @return a non-{@code null} factory.
     */
    public static <E extends Exception> NodeSelectionDependentButtonFactory<E> createInstance(final HierarchicalNodeTreeView<E> model,
                                                                                   final ExceptionHandler exceptionHandler) {
        final NodeSelectionDependentButtonFactory<E> factory = new NodeSelectionDependentButtonFactory<>(model, exceptionHandler);
        model.addListener(factory.fSelectionListener);
        return factory;
    }

    /**
     * Refreshes the status of the buttons (enable/disable the button based on the current selection, type of nodes contained in the selection).
     */
    public void refresh() {
        // A button is enabled only if its value type is the root type or the type of a selected
        // node, and its action's canPerform accepts the selection.
        final Collection<Class<?>> supportedTypes = getSupportedTypesForCurrentSelection();

        for(final ActionButton button : fManagedButtons) {
                // Each call to getSelection queries the tree view again.
                button.setEnabled(supportedTypes.contains(button.getSupportedNodeType()) && button.fActionDefinition.canPerform(getSelection()));
        }
    }

    private Collection<Class<?>> getSupportedTypesForCurrentSelection() {
        final Collection<Class<?>> types = new HashSet<>();
        // The root's type always counts, even when other nodes are selected.
        types.add(fTreeView.getRootNode().getType());

        for(final HierarchicalNode<?, E> node : getSelection()) {
                types.add(node.getType());
        }

        return types;
    }

    private Collection<HierarchicalNode<?, E>> getSelection() {
        Collection<HierarchicalNode<?, E>> selectedNodes = fTreeView.getSelectedNodes();

        // With nothing selected, the root node alone stands in, both for enabling buttons and for
        // performing actions. A new list is made so the view's collection is not changed.
        if (selectedNodes.isEmpty()) {//no check boxes have been selected so use the root node
            selectedNodes = new ArrayList<>();
            selectedNodes.add(fTreeView.getRootNode());
        }
        return selectedNodes;
    }

    /**
     * Creates a button that will be enabled or disabled based on the data model's current selection.
     * @param action the action to perform when the button is pushed and the action to consult regarding when the button is enabled/disabled.
     * @return a non-{@code null} button instance.
     */
    public JButton createButtonFor(final HierarchicalNodeMenuItem<? extends Unique, E> action) {
        // The new button's enabled state is not set until the next refresh or selection event.
        final ActionButton button = new ActionButton(action);
        fManagedButtons.add(button);

        return button;
    }

//*******************************************************************************************************************
//components

    //button tailored to this class
    private class ActionButton extends MJButton {
        private final HierarchicalNodeMenuItem<? extends Unique, E> fActionDefinition;

        private ActionButton(final HierarchicalNodeMenuItem<? extends Unique, E> action) {
            fActionDefinition = action;
            setName(action.getID());
            setText(action.getName());

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        // The selection is read at click time, not taken from the last refresh.
                        action.performAction(getSelection());
                    } catch (final Exception e) {
                            // Any exception, including unchecked ones, goes to the handler instead
                            // of escaping the listener.
                            fExceptionHandler.handle(e);
                    }
                }
            });
        }

        private Class<? extends Unique> getSupportedNodeType() {
            return fActionDefinition.getValueType();
        }
    }

    private final class OnSelect implements HierarchicalNodeTreeView.SelectionListener<E> {
        @Override
        public void nodeSelected(final Iterable<HierarchicalNode<?, E>> nodes) {
            refresh();
        }
    }


}
