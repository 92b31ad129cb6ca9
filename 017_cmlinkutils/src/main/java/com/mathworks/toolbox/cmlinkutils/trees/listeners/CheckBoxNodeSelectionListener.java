package com.mathworks.toolbox.cmlinkutils.trees.listeners;

import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.HierarchicalNodeSelectableJTreeNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import org.apache.commons.collections15.Factory;

/**
 *
 * Listener called when the jtree checkbox nodes are selected.
 *
 * The listener creates {@link NodePicker}s through a {@link Factory}.
 * Each node is visited, and if the selection state is SELECTED (or NOT_SELECTED)
 * and the node's object is of the node picker's supported type, it is
 * selected (or unselected) in the node picker.
 *
 */
public class CheckBoxNodeSelectionListener<T,E extends Exception>
            implements HierarchicalNodeTreeView.CheckBoxSelectionListener<E>{

    private final Factory<NodePicker<T>> iFactory;

    public CheckBoxNodeSelectionListener(Factory<NodePicker<T>> factory){

        iFactory = factory;

    }

    @Override
    public void nodeSelected(Iterable<HierarchicalNodeSelectableJTreeNode<E>> tree) {

        // A fresh picker is created for every event, and finished is called on it once, after all
        // nodes are visited, even when the tree is empty.
        NodePicker<T> selectionListener = iFactory.create();

        for(HierarchicalNodeSelectableJTreeNode<E> node : tree){

            // Nodes in any other selection state are skipped, so their objects are neither
            // selected nor unselected.
            if(node.getSelectionState() == SelectionState.SELECTED){

                selectNode(node.getNode(), selectionListener);

            }else if(node.getSelectionState() == SelectionState.NOT_SELECTED){

                unselectNode(node.getNode(), selectionListener);

            }

        }

        selectionListener.finished();

    }

    /**
     * Mirrors selectNode. The object is offered for removal only when its runtime class is the
     * picker's supported type or a subtype of it.
     */
    private void unselectNode(HierarchicalNode<?,E> node, NodePicker<T> previousSelection) {

        Class<? extends T> supportedClass = previousSelection.getSupportedType();

        Unique nodeObject = node.getContents();

        // Does the node implement the correct interface?
        if(supportedClass.isAssignableFrom(nodeObject.getClass())){

            previousSelection.unselect(nodeObject);

        }

    }

    /**
     * Selects the node
     *
     * If the node's object implements T (the supported type of the node picker),
     * the object is offered through {@link NodePicker#select(Unique)}.
     *
     * @param node - The node whose object is offered to the node picker.
     * @param previousSelection - The node picker receiving the object.
     */
    private void selectNode(HierarchicalNode<?,E> node, NodePicker<T> previousSelection){

        // The check uses the object's runtime class, so a subtype of the supported type is
        // accepted too.
        Class<? extends T> supportedClass = previousSelection.getSupportedType();

        Unique nodeObject = node.getContents();

        // Does the node implement the correct interface?
        if(supportedClass.isAssignableFrom(nodeObject.getClass())){

            previousSelection.select(nodeObject);

        }

    }

}
