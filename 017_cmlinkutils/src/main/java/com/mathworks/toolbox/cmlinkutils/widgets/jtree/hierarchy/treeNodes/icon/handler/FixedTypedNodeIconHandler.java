package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import javax.swing.Icon;

/**
 * A fixed icon {@link TypedNodeIconHandler}
 *
 * @see #convert(HierarchicalNode)
 *
 * @param <T>
 *            the type of the hierarchical node
 */
public class FixedTypedNodeIconHandler<T extends HierarchicalNode<? extends Unique, ? extends Exception>>
        extends TypedNodeIconHandler<T>
{
    private final Icon fIcon;

    public FixedTypedNodeIconHandler(Class<T> type, Icon icon)
    {
        super(type);
        fIcon = icon;
    }

    /**
     * Returns one icon for every node. The type check lives in canHandle, which must pass before
     * convert is called.
     */
    @Override
    public Icon transform(T element)
    {
        return fIcon;
    }

}
