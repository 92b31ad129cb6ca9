/*
 * Picks the menu items for a set of selected nodes by node type. The constructor groups the given
 * items into lists keyed by each item's getValueType(). selectMenuItems looks up each node's
 * getType() in that map and merges the items it finds without repeats. It then keeps only those
 * whose isApplicable accepts the whole node collection.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a simple {@link HierarchicalNodeMenuItem} provider.  Menu items are selected by the types of the given nodes.
 *
 */
public class BasicHierarchicalNodeMenuProvider<E extends Exception> implements HierarchicalNodeMenuProvider<E>
{
    /**
     * Maps a value type to its items in constructor argument order; several items may share one
     * type.
     */
    private final Map<Class<?>, List<HierarchicalNodeMenuItem<? extends Unique, E>>> fMenuItems = new HashMap<Class<?>, List<HierarchicalNodeMenuItem<? extends Unique, E>>>();


    /**
     * @param menuItems items
     */
    public BasicHierarchicalNodeMenuProvider ( final HierarchicalNodeMenuItem<? extends Unique, E>... menuItems )
    {
        for ( final HierarchicalNodeMenuItem<? extends Unique, E> menuItem : menuItems )
        {
            List<HierarchicalNodeMenuItem<? extends Unique, E>> items = fMenuItems.get( menuItem.getValueType() );

            if ( items == null )
            {
                items = new ArrayList<HierarchicalNodeMenuItem<? extends Unique, E>>();
            }

            items.add( menuItem );

            // Needed when the list was just created; for a type already present it stores the same
            // list again.
            fMenuItems.put( menuItem.getValueType(), items );
        }
    }


    @Override
    public Collection<HierarchicalNodeMenuItem<?, E>> selectMenuItems ( Collection<HierarchicalNode<?, E>> nodes )
    {
        Collection<HierarchicalNodeMenuItem<?, E>> menuItems = new ArrayList<HierarchicalNodeMenuItem<?, E>>();


        for ( final HierarchicalNode<?, E> node : nodes )
        {
            // A node whose type has no registered items contributes nothing, and an empty node
            // collection yields an empty result.
            final List<HierarchicalNodeMenuItem<? extends Unique, E>> items = fMenuItems.get( node.getType() );

            if ( items != null )
            {
                for ( final HierarchicalNodeMenuItem<? extends Unique, E> item : items )
                {
                    // Without this, two selected nodes of the same type would add that type's
                    // items twice; items keep the order of the first node that brought each one.
                    if ( ! menuItems.contains( item ) )
                    {
                        menuItems.add( item );
                    }
                }
            }

        }


        // Filter out the inapplicable ones
        final Collection<HierarchicalNodeMenuItem<?, E>> applicableMenuItems = new ArrayList<HierarchicalNodeMenuItem<?, E>>();
        for ( HierarchicalNodeMenuItem<?, E> menuItem : menuItems )
        {
            if ( menuItem.isApplicable( nodes ) )
            {
                applicableMenuItems.add( menuItem );
            }
        }


        return applicableMenuItems;
    }
}
