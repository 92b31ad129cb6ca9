/*
 * Connects the untyped handler contract to a typed transform. canHandle accepts a node only if its
 * runtime class is exactly the given type, and convert then casts the node and passes it to
 * transform, which subclasses implement.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import javax.swing.Icon;

public abstract class TypedNodeIconHandler<T extends HierarchicalNode<? extends Unique, ? extends Exception >>
        implements NodeIconHandler, SafeTransformer<T, Icon> {

    private final Class<T> fType;

    protected TypedNodeIconHandler(Class<T> type) { fType = type; }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> hier) {
        // Unchecked cast, so callers must check canHandle first, as HandlerBasedIconProducer does.
        return transform((T) hier);
    }

    @Override
    public boolean canHandle(HierarchicalNode<? extends Unique, ? extends Exception> hier) {
        // Exact class match, so a handler for class A rejects an instance of a subclass of A.
        return hier.getClass().equals(fType);
    }

}
