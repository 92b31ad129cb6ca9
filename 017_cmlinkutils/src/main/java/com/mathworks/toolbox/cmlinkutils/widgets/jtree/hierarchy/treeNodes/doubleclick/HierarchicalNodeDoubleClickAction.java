package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.Collection;

/**
 * Action provider for hierarchical nodes. Implementations of this interface allow different actions to be done on double click of a node.
 *
 * @param <T>
 *            the result type of the {@link HierarchicalNode} being handled
 * @param <E>
 *            the type of exception thrown while fulfilling the action
 */
public interface HierarchicalNodeDoubleClickAction<T extends Unique, E extends Exception>
{
    /**
     * @return the type of result type this action is meant to be used with. If this doesn't match the result type, the {@link #getValueType()} method will be used to filter out an inappropraite action.
     */
    Class<T> getValueType();

    /**
     * Does this action require execution of anything to be done on the Swing thread.
     *
     * @return whether the node needs the Swing thread to execute the action
     */
    boolean needsSwing();

    /**
     * Perform the action on the node if {@link #canPerform(Collection)} returns true of the selected node.
     *
     * @param selectedNodes
     *            the list of selected node since creating the action
     */
    void performAction(Collection<HierarchicalNode<?, E>> selectedNodes) throws E;

    /**
     * Can this action actually be performed on the selected nodes.
     *
     * @param selectedNodes
     *            the list of selected node since creating the action
     * @return whether or not {@link #performAction(Collection)} should be called.
     */
    boolean canPerform(Collection<HierarchicalNode<?, E>> selectedNodes);

    /**
     * Is this action applicable to the current selected nodes.
     * 
     * @param selectedNodes
     *            the list of selected node since creating the action
     */
    boolean isApplicable(Collection<HierarchicalNode<?, E>> selectedNodes);

}
