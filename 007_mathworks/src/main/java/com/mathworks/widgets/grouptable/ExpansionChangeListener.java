package com.mathworks.widgets.grouptable;

/**
 * A listener for interested changes to the context.
 */
public interface ExpansionChangeListener<T> {
    /**
     * Notifies the listener that the set of children of this context has changed.
     */
    void childrenChanged(GroupingTableTransaction<T> transaction);

    /**
     * Notifies the listener that the hasChildren attribute has changed.
     */
    void hasChildrenChanged();
}
