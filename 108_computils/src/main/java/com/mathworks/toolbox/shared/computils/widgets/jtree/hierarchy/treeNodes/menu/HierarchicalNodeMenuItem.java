/*
 * Describes one action offered for selected tree nodes, with the data that providers and buttons
 * read to choose it, label it and run it.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;

import javax.swing.Icon;

/**
 * Definition for a menu action.
 */
public interface HierarchicalNodeMenuItem<T extends Unique, E extends Exception>
{
    /**
     * Used as the map key by BasicHierarchicalNodeMenuProvider and as the enabling type by
     * NodeSelectionDependentButtonFactory.
     */
    Class<T> getValueType();

    boolean needsSwing();

    String getName();

    String getID();


    /**
     * Performs the action.
     */
    void performAction ( final Collection<HierarchicalNode<?, E>> selectedNodes ) throws E;


    boolean canPerform ( final Collection<HierarchicalNode<?, E>> selectedNodes );

    boolean isApplicable ( final Collection<HierarchicalNode<?, E>> selectedNodes );

    Icon getIcon();
}
