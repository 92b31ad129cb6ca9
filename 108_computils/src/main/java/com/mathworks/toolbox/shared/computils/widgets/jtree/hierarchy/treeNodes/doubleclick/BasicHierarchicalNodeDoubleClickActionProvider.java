/*
 * Groups double-click actions by the value type each declares. For a node selection, it returns
 * the registered actions for the nodes' types that accept the whole selection. The constructor
 * builds the lookup once, and selectDoubleClickActions gathers candidates per node, drops repeats
 * and filters with isApplicable.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicHierarchicalNodeDoubleClickActionProvider<E extends Exception> implements HierarchicalNodeDoubleClickActionProvider<E>{

    /**
     * Keyed by each action's getValueType; actions sharing a key keep their registration order.
     */
    private final Map<Class<?>, List<HierarchicalNodeDoubleClickAction<? extends Unique, E>>> fDoubleClickActions = new HashMap<Class<?>, List<HierarchicalNodeDoubleClickAction<? extends Unique, E>>>();

    /**
     * Passing no actions leaves the map empty, so every selection gets an empty result.
     */
    public BasicHierarchicalNodeDoubleClickActionProvider(final HierarchicalNodeDoubleClickAction<? extends Unique, E>... doubleClickActions) {
        for(final HierarchicalNodeDoubleClickAction<? extends Unique, E> action : doubleClickActions){
            List<HierarchicalNodeDoubleClickAction<? extends Unique, E>> actionsForNodeType = fDoubleClickActions.get(action.getValueType());
            if(actionsForNodeType == null){
                actionsForNodeType = new ArrayList<HierarchicalNodeDoubleClickAction<? extends Unique, E>>();
            }
            actionsForNodeType.add( action);
            fDoubleClickActions.put(action.getValueType(), actionsForNodeType);
        }
    }

    public Collection<HierarchicalNodeDoubleClickAction<?, E>> selectDoubleClickActions(final Collection<HierarchicalNode<?, E>> allNodes) {
        final Collection<HierarchicalNodeDoubleClickAction<?,E>> applicableDoubleClickActions = new ArrayList<HierarchicalNodeDoubleClickAction<?,E>>();
        Collection<HierarchicalNodeDoubleClickAction<?,E>> allDoubleClickActions = new ArrayList<HierarchicalNodeDoubleClickAction<?,E>>();

        for(HierarchicalNode<?, E> node : allNodes){
            // Lookup is by exact class, so a node typed as a subclass of a registered value type
            // finds nothing.
            List<HierarchicalNodeDoubleClickAction<? extends Unique, E>> value = fDoubleClickActions.get(node.getType());
            if(value == null){
                continue;
            }

            for(HierarchicalNodeDoubleClickAction<? extends Unique, E> action : value){
                // Drops repeats by equals when several selected nodes share a type, keeping
                // first-seen order: three nodes of one type with two actions give two candidates,
                // not six.
                if(!allDoubleClickActions.contains(action)){
                    allDoubleClickActions.add(action);
                }
            }
        }

        for(final HierarchicalNodeDoubleClickAction<?,E> action : allDoubleClickActions){
            // Each candidate is checked against the whole selection, including nodes of other
            // types.
            if(action.isApplicable(allNodes)){
                applicableDoubleClickActions.add(action);
            }
        }

        return applicableDoubleClickActions;
    }
}
