package com.mathworks.util.tree;

import java.util.List;

/**
 * Stand-in for the host's generic tree view of a node hierarchy. Called members only.
 */
public interface Tree<T> {
    T getRoot();

    /** An implementation gives either this or getChildCount and getChild. */
    default List<T> getChildren(T node) {
        List<T> children = new java.util.ArrayList<T>();
        for (int i = 0; i < getChildCount(node); i++) {
            children.add(getChild(node, i));
        }
        return children;
    }

    default int getChildCount(T node) {
        return getChildren(node).size();
    }

    default T getChild(T node, int index) {
        return getChildren(node).get(index);
    }
}
