/*
 * Base for icon producers that handle a single node class. convert checks the class and passes
 * matching nodes to the subclass's provideIcon.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import javax.swing.Icon;

public abstract class TypedIconProvider<T extends HierarchicalNode<? extends Unique, ? extends Exception>> implements IconProducer
{
    private final Class<T> fType;

    protected TypedIconProvider(Class<T> type)
    {
        fType = type;
    }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> element)
    {
        // Exact class equality, so subclasses of the type get null, not an icon.
        if (element.getClass().equals(fType))
        {
            // The cast holds because the runtime class equals the type itself.
            return provideIcon((T) element);
        }
        else
        {
            return null;
        }
    }

    protected abstract Icon provideIcon(T element);

}
