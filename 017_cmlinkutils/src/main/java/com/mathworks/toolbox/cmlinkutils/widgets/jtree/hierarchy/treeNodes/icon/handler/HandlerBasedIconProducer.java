/*
 * Turns a node into an icon by asking its handlers in turn. The first handler whose canHandle
 * accepts the node produces the icon.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.collections.CopyOnWriteList;

import javax.swing.Icon;

/**
 * A {@link HierarchicalNode} icon producer that uses the current list handlers.
 */
public class HandlerBasedIconProducer implements IconProducer
{

    private final CopyOnWriteList<NodeIconHandler> fHandlers;

    protected HandlerBasedIconProducer()
    {
        fHandlers = new CopyOnWriteList<NodeIconHandler>();
    }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> source)
    {
        // Handlers are checked in the order addHandler added them, so an earlier handler wins when
        // two accept the same node.
        for (final NodeIconHandler handler : fHandlers)
        {
            if (handler.canHandle(source))
            {
                return handler.convert(source);
            }
        }
        // Null means no handler accepted the node. CachedIconProvider, for one, swaps null for its
        // default icon.
        return null;
    }

    /**
     * Returns this so calls can be chained while setting the producer up.
     */
    public HandlerBasedIconProducer addHandler(NodeIconHandler handler)
    {
        fHandlers.add(handler);
        return this;
    }
}
