/*
 * Groups menu items by the value type they declare, then picks the items that fit a selection of
 * nodes. The constructor fills a map from each value type to the list of items registered for it.
 * selectMenuItems looks up each selected node's type and gathers the distinct items in first-seen
 * order. It then keeps only those whose isApplicable accepts the whole selection.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicHierarchicalNodeMenuProvider<E extends Exception> implements HierarchicalNodeMenuProvider<E> {

    private final Map<Class<?>, List<HierarchicalNodeMenuItem<? extends Unique, E>>> fMenuItems;

    public BasicHierarchicalNodeMenuProvider(final HierarchicalNodeMenuItem<? extends Unique, E>... items) {
        fMenuItems = new HashMap<>();
        for (final HierarchicalNodeMenuItem<? extends Unique, E> item : items) {
            // Items that share a value type are added to one list, so several actions can serve
            // the same node type.
            List<HierarchicalNodeMenuItem<? extends Unique, E>> list = fMenuItems.get(item.getValueType());
            if (list == null) {
                list = new ArrayList<>();
            }

            list.add(item);
            fMenuItems.put(item.getValueType(), list);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Collection<HierarchicalNodeMenuItem<?, E>> selectMenuItems(final Collection<HierarchicalNode<?, E>> nodes) {
        final Collection<HierarchicalNodeMenuItem<? extends Unique, E>> uniqueItems = new ArrayList<>();

        for (final HierarchicalNode<?,E> node : nodes) {
            // HashMap lookup matches the Class exactly, so a node whose type is a subclass of a
            // registered value type finds no items.
            final List<HierarchicalNodeMenuItem<? extends Unique, E>> list = fMenuItems.get(node.getType());

            if (list == null) {
                continue; //not interested in this component type
            }

            for (final HierarchicalNodeMenuItem<? extends Unique, E> item : list) {
                // The check relies on the items' equals, so an item reached through several nodes
                // of one type, or registered twice, appears only once.
                if (!uniqueItems.contains(item)) {
                    uniqueItems.add(item);
                }
            }
        }

        final Collection<HierarchicalNodeMenuItem<?, E>> applicableItems = new ArrayList<>();        //now check that the set of nodes are suitable
        for (final HierarchicalNodeMenuItem<? extends Unique, E> item : uniqueItems) {
            // isApplicable receives the full selection, including nodes of types the item was not
            // registered for.
            if (item.isApplicable(nodes)) {
                applicableItems.add(item);
            }
        }

        // An empty node collection, or one with no registered types, gives an empty list, never
        // null.
        return applicableItems;
    }

}
