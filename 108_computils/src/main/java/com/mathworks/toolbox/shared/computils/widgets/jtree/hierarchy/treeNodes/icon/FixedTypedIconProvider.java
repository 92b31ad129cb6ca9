/*
 * Supplies the same Icon for every node whose class exactly equals the type given to the
 * constructor; TypedIconProvider.convert does that class check and returns null for any other
 * node, including subclasses.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import javax.swing.Icon;

/**
 * Provides a fixed icon for a specific node type.
 */
public class FixedTypedIconProvider <T extends HierarchicalNode<? extends Unique, ? extends Exception>> extends TypedIconProvider<T>
{
    private final Icon fIcon;


    public FixedTypedIconProvider ( final Class<T> type, Icon icon )
    {
        super( type );
        fIcon = icon;
    }


    @Override
    protected Icon provideIcon ( final T node )
    {
        return fIcon;
    }
}
