/*
 * Supplies one fixed icon for nodes of exactly one class. The class check lives in
 * TypedIconProvider, which returns null for every other class.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import javax.swing.Icon;

public class FixedTypedIconProvider<T extends HierarchicalNode<? extends Unique, ? extends Exception>>
        extends TypedIconProvider<T>
{
    private final Icon fIcon;

    public FixedTypedIconProvider(Class<T> type, Icon icon)
    {
        super(type);
        fIcon = icon;
    }

    @Override
    protected Icon provideIcon(T element)
    {
        return fIcon;
    }

}
