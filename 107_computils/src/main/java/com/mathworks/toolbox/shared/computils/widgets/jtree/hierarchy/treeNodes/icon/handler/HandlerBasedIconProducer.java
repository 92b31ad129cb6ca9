/*
 * Chooses an icon for a node by scanning registered handlers in the order they were added. Each
 * handler first decides whether it applies through canHandle, and only then is asked to convert.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.util.collections.CopyOnWriteList;

import javax.swing.Icon;

/**
 * Produces icons by asking each added handler in turn; the first handler that can handle a node supplies its icon.
 */
public class HandlerBasedIconProducer implements IconProducer {

    private final CopyOnWriteList<NodeIconHandler> fHandlers = new CopyOnWriteList<NodeIconHandler>();

    /**
     * A protected constructor means instances come from subclasses or from within this package.
     */
    protected HandlerBasedIconProducer() {}

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> hier) {
        // Order matters: if handlers A and then B both accept a node, A's icon is returned and B
        // is never consulted.
        for (NodeIconHandler handler : fHandlers) {
            if (handler.canHandle(hier))
                return handler.convert(hier);
        }
        // Null when no handler accepts the node, including when no handlers have been added.
        return null;
    }

    public HandlerBasedIconProducer addHandler(NodeIconHandler handler) {
        fHandlers.add(handler);
        // Returning this lets registrations be chained, as in addHandler(a).addHandler(b).
        return this;
    }
}
