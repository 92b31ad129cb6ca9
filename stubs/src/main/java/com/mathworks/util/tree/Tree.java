package com.mathworks.util.tree;

import java.util.List;

/**
 * Stand-in for the host's generic tree view of a node hierarchy. Called members only.
 */
public interface Tree<T> {
    T getRoot();

    List<T> getChildren(T node);

    default int getChildCount(T node) {
        return getChildren(node).size();
    }

    default T getChild(T node, int index) {
        return getChildren(node).get(index);
    }
}
