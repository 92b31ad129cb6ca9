package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.Collection;

import javax.swing.Icon;

/**
 * Represents the definition of and operation surrounding an entity which should be presented in a context menu.
 *
 *
 */
public interface HierarchicalNodeMenuItem<T extends Unique, E extends Exception> {
    /**
     * The type of the value stored in the component that this action can operate on.
     * @return the value type associated with this item.
     */
    Class<T> getValueType();

    /**
     * Indicates that when this action is activated it needs to perform Swing UI operations (like displaying
     * dialogs).
     * @return {@link Boolean#TRUE} if there are Swing related operations carried out by this action;
     * {@link Boolean#FALSE} otherwise.
     */
    boolean needsSwing();

    /**
     * Retrieves the name of this item when it is displayed to the user.
     * @return the name of the item.
     */
    String getName();

    /**
     * A unique identifier for this item.
     * @return a unique identifier for this item.
     */
    String getID();

    /**
     * Performs the action associated with this menu.
     * @param nodes the nodes to perform the operation on.
     * @throws E if the operation failed to complete.
     */
    void performAction(final Collection<HierarchicalNode<?, E>> nodes) throws E;

    /**
     * Determines if the node selection provided is permissable for this operation.
     * @param nodes the nodes to perform the operation on.
     * @return {@link Boolean#TRUE} if the operation can be invoked; {@link Boolean#FALSE} otherwise.
     * @see #isApplicable(java.util.Collection)
     */
    boolean canPerform(final Collection<HierarchicalNode<?, E>> nodes);

    /**
     * Determines if the item should be displayed to the user for this node selection.
     * @param nodes the nodes to consider.
     * @return {@link Boolean#TRUE} if the item should be displayed to the user; {@link Boolean#FALSE} otherwise.
     * @see #canPerform(java.util.Collection)
     */
    boolean isApplicable(final Collection<HierarchicalNode<?, E>> nodes);

    /**
     * The icon associated with this menu.  May return {@code null} if there is no icon.
     * @return the icon or {@code null}.
     */
    Icon getIcon();
}
