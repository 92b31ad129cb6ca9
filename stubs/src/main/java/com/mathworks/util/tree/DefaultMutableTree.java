package com.mathworks.util.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the host's mutable tree (com.mathworks.util.tree.DefaultMutableTree): a root and,
 * for each node, its children in the order they were added.
 */
public class DefaultMutableTree<T> implements Tree<T> {
    private final T fRoot;
    private final Map<T, List<T>> fChildren = new IdentityHashMap<T, List<T>>();

    public DefaultMutableTree(T root) {
        fRoot = root;
    }

    public T getRoot() {
        return fRoot;
    }

    public List<T> getChildren(T node) {
        List<T> children = fChildren.get(node);
        return children == null ? Collections.<T>emptyList() : Collections.unmodifiableList(children);
    }

    public void addChild(T parent, T child) {
        List<T> children = fChildren.get(parent);
        if (children == null) {
            children = new ArrayList<T>();
            fChildren.put(parent, children);
        }
        children.add(child);
    }
}
