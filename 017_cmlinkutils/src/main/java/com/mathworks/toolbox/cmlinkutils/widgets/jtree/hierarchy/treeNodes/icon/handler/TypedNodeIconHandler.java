package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;

import javax.swing.Icon;

/**
 * Transforms a {@link HierarchicalNode} into an {@link Icon} based on the type of the hierarchical node
 *
 * @param <T>
 *            the type to done the transformation from.
 */
public abstract class TypedNodeIconHandler<T extends HierarchicalNode<? extends Unique, ? extends Exception>>
        implements NodeIconHandler, SafeTransformer<T, Icon>
{
    private final Class<T> fType;

    protected TypedNodeIconHandler(Class<T> type)
    {
        fType = type;
    }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> element)
    {
        // No type check is done here. Callers must check canHandle first, as the handler-based
        // producer does.
        return transform((T) element);
    }

    @Override
    public boolean canHandle(HierarchicalNode<? extends Unique, ? extends Exception> node)
    {
        // Exact class equality, so instances of subclasses of the type are not handled.
        return node.getClass().equals(fType);
    }

}
