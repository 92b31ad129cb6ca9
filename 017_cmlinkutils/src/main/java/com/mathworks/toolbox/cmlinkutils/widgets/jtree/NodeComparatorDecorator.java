package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Comparator;

/**
 * Forwards every comparison unchanged to the wrapped comparator, so it orders exactly as the
 * delegate does.
 */
public class NodeComparatorDecorator<E extends Exception> implements Comparator<HierarchicalNode<?, E>> {

    private final Comparator<HierarchicalNode<?, E>> fDelegate;

    public NodeComparatorDecorator(final Comparator<HierarchicalNode<?, E>> comparator) {
        fDelegate = comparator;
    }

    public int compare(final HierarchicalNode<?, E> o1, final HierarchicalNode<?, E> o2) {
        return fDelegate.compare(o1, o2);
    }
}
