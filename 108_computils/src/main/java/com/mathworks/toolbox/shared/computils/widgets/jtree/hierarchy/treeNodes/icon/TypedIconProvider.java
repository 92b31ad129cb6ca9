package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import javax.swing.Icon;

/**
 * Provides an icon for a specific node type.
 */
public abstract class TypedIconProvider <T extends HierarchicalNode<? extends Unique, ? extends Exception>> implements IconProducer
{
    /**
     * This is compared by equality with the runtime class of each node.
     */
    private final Class<T> fType;


    protected TypedIconProvider ( Class<T> type )
    {
        fType = type;
    }


    protected abstract Icon provideIcon ( final T node );


    /**
     * Gets an icon for the given node if the node is of the supported type.
     *
     * @return the icon for the node, or <tt>null</tt> if the node is not of the supported type.
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public Icon convert ( HierarchicalNode<? extends Unique, ? extends Exception> node )
    {
        // The class must equal the type exactly, so a subclass of the type gets null, as does any
        // other class. The unchecked cast is only reached after this equality test.
        return node.getClass().equals( fType ) ? provideIcon( (T) node ) : null;
    }
}
