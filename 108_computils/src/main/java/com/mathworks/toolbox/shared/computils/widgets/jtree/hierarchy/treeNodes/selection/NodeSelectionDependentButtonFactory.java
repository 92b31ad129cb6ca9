/*
 * Creates buttons for menu items and keeps each one enabled only while the selection, or the root
 * node, has a node of the item's value type. createInstance builds the factory and registers its
 * OnSelect listener with the tree view, so each selection event calls refresh. createButtonFor
 * wraps an item in an ActionButton and adds it to the managed list. refresh rebuilds the set of
 * supported types and sets every managed button's enabled flag. Pressing a button runs the item on
 * the current selection, or on the root alone when nothing is selected.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JButton;

/**
 * Creates buttons that can only be enabled depending on the node selection.
 */
public class NodeSelectionDependentButtonFactory<E extends Exception>
{
    private final HierarchicalNodeTreeView<E> fTreeView;
    private final ExceptionHandler fExceptionHandler;

    /**
     * Created by the constructor but registered only by createInstance; an instance built directly
     * with the constructor never refreshes on selection changes.
     */
    private final HierarchicalNodeTreeView.SelectionListener<E> fSelectionListener;
    private final Collection<ActionButton> fManagedButtons = new ArrayList<ActionButton>();


    /**
     * @param exceptionHandler Used to handle exceptions thrown when performing actions
     */
    NodeSelectionDependentButtonFactory ( final HierarchicalNodeTreeView<E> treeView,
                                          final ExceptionHandler exceptionHandler )
    {
        fTreeView = treeView;
        fExceptionHandler = exceptionHandler;

        fSelectionListener = new OnSelect();
    }


    public static <E extends Exception> NodeSelectionDependentButtonFactory<E> createInstance ( final HierarchicalNodeTreeView<E> treeView,
                                                                                                final ExceptionHandler exceptionHandler )
    {
        final NodeSelectionDependentButtonFactory<E> instance = new NodeSelectionDependentButtonFactory<E>( treeView, exceptionHandler );

        treeView.addListener( instance.fSelectionListener );

        return instance;
    }


    /**
     * Ensures that button states (enabled/disabled) are accurate given the current conditions.
     */
    public void refresh ( )
    {
        final Collection<Class<?>> supportedSelection = getSupportedTypesForCurrentSelection();

        for ( final ActionButton actionButton : fManagedButtons )
        {
            // Example: root type R and two selected nodes of type A give {R, A}, so a button whose
            // item has value type A or R is enabled and one with type B is disabled.
            actionButton.setEnabled( supportedSelection.contains( actionButton.getSupportedNodeType() ) );
        }
    }


    /**
     * @return All of the node types supported by the current selection (or root node if there is no selection)
     */
    private Collection<Class<?>> getSupportedTypesForCurrentSelection ( )
    {
        final Collection<Class<?>> supportedTypes = new HashSet<Class<?>>();


        // The root node type is always supported.
        supportedTypes.add( fTreeView.getRootNode().getType() );


        // getSelection falls back to the root, so with no selection the set holds only the root
        // type.
        for ( final HierarchicalNode<?, E> selectedNode : getSelection() )
        {
            supportedTypes.add( selectedNode.getType() );
        }


        return supportedTypes;
    }


    /**
     * @return the nodes that are selected, if empty, it selects the root node.
     */
    private Collection<HierarchicalNode<?, E>> getSelection ( )
    {
        // The tree view's own collection is returned when non-empty; only the empty case builds a
        // new one-element list.
        Collection<HierarchicalNode<?, E>> selectedNodes = fTreeView.getSelectedNodes();

        if ( selectedNodes.isEmpty() )
        {
            selectedNodes = new ArrayList<HierarchicalNode<?, E>>();

            selectedNodes.add( fTreeView.getRootNode() );
        }

        return selectedNodes;
    }


    public JButton createButtonFor ( final HierarchicalNodeMenuItem<? extends Unique, E> action )
    {
        final ActionButton button = new ActionButton( action );

        // refresh is not called here, so this factory does not set the new button's enabled state
        // until the next selection event or explicit refresh.
        fManagedButtons.add( button );

        return button;
    }


    private final class OnSelect implements HierarchicalNodeTreeView.SelectionListener<E>
    {
        @Override
        public void nodeSelected ( final Iterable<HierarchicalNode<?, E>> selectedNodes )
        {
            refresh();
        }
    }


    private class ActionButton extends MJButton
    {
        private final HierarchicalNodeMenuItem<? extends Unique, E> fActionDefinition;


        private ActionButton ( final HierarchicalNodeMenuItem<? extends Unique, E> action )
        {
            fActionDefinition = action;


            // The item's ID becomes the Swing component name and its name becomes the visible
            // text.
            setName( action.getID() );
            setText( action.getName() );


            addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed ( final ActionEvent actionEvent )
                {
                    try
                    {
                        // The selection is read at click time, not when the button was created,
                        // and the root is used if nothing is selected.
                        action.performAction( getSelection() );
                    }
                    catch ( final Exception ex )
                    {
                        // Catches the item's checked exception and any runtime exception alike, so
                        // a failing action goes to the handler instead of propagating out of the
                        // listener.
                        fExceptionHandler.handle( ex );
                    }
                }
            } );
        }


        /**
         * @return The type of node supported by this button
         */
        private Class<? extends Unique> getSupportedNodeType()
        {
            return fActionDefinition.getValueType();
        }
    }
}
