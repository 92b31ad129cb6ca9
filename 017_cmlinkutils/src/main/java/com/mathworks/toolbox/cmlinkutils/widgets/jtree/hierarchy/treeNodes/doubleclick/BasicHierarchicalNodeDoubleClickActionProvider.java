/*
 * Keeps double-click actions grouped by the node value type each one declares, and picks the ones
 * that suit the current selection. The constructor builds the map once. After that,
 * selectDoubleClickActions only reads it: it gathers the candidates for every selected node's
 * type, then keeps those whose isApplicable accepts the whole selection.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicHierarchicalNodeDoubleClickActionProvider<E extends Exception>
        implements HierarchicalNodeDoubleClickActionProvider<E>
{
    /**
     * Maps the class returned by getValueType to the actions registered for it, in constructor
     * argument order.
     */
    private final Map<Class<?>, List<HierarchicalNodeDoubleClickAction<? extends Unique, E>>> fDoubleClickActions = new HashMap<Class<?>, List<HierarchicalNodeDoubleClickAction<? extends Unique, E>>>();

    @SafeVarargs
    public BasicHierarchicalNodeDoubleClickActionProvider(HierarchicalNodeDoubleClickAction<? extends Unique, E>... actions)
    {
        for (HierarchicalNodeDoubleClickAction action : actions)
        {
            // An action whose type has no list yet gets a fresh one. Passing the same action twice
            // stores it twice, but selection drops the repeat.
            List list = fDoubleClickActions.get(action.getValueType());
            if (list == null)
            {
                list = new ArrayList<HierarchicalNodeDoubleClickAction<? extends Unique, E>>();
            }
            list.add(action);
            fDoubleClickActions.put(action.getValueType(), list);
        }
    }

    @Override
    public Collection<HierarchicalNodeDoubleClickAction<?, E>> selectDoubleClickActions(Collection<HierarchicalNode<?, E>> selectedNodes)
    {
        Collection<HierarchicalNodeDoubleClickAction<? extends Unique, E>> actions = new ArrayList<HierarchicalNodeDoubleClickAction<? extends Unique, E>>();
        for (HierarchicalNode<?, E> node : selectedNodes)
        {
            // The lookup is by exact Class equality, so a node whose getType is a subclass of a
            // registered type finds no actions.
            final List<HierarchicalNodeDoubleClickAction<? extends Unique, E>> values = fDoubleClickActions.get(node.getType());
            if (values == null)
            {
                continue;
            }
            for (HierarchicalNodeDoubleClickAction<? extends Unique, E> value : values)
            {
                // Removes actions shared by several selected nodes, keeping first-seen order. For
                // nodes A then B that both map to action X, X appears once.
                if (!actions.contains(value))
                {
                    actions.add(value);
                }
            }
        }
        final Collection<HierarchicalNodeDoubleClickAction<?, E>> validActions = new ArrayList<HierarchicalNodeDoubleClickAction<?, E>>();
        for (HierarchicalNodeDoubleClickAction<? extends Unique, E> action : actions)
        {
            // Applicability is judged against the full selection, not the single node that brought
            // the action in. The result is empty when no node type matches or no action applies.
            if (action.isApplicable(selectedNodes))
            {
                validActions.add(action);
            }
        }

        return validActions;
    }
}
