/*
 * Tree node whose children are rebuilt from scratch on each update, in the order the subclass's
 * value list gives. updateList clears the list, creates one node per value together with its
 * zero-based position, then notifies listeners. Nothing is cached or disposed between updates.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FixedOrderListHierarchialNode<T extends Unique, CT extends Unique, E extends Exception> implements HierarchicalNode<T,E> {

    private final Collection<HierarchyChangeListener> fListeners;
    private final List<HierarchicalNode<CT,E>> fChildren;

    protected FixedOrderListHierarchialNode() {
        this.fListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
        this.fChildren = new CopyOnWriteArrayList<HierarchicalNode<CT,E>>();
    }

    protected abstract List<CT> generateValueList() throws E;

    public void addListener(final HierarchyChangeListener listener) {
        fListeners.add(listener);
    }

    public void dispose() {
        fListeners.clear();
    }

    public void broadCastChildUpdate() {
        for (final HierarchyChangeListener listener : fListeners) {
            listener.childrenChanged();
        }
    }

    public synchronized void updateList() throws E {
        // Between this clear and the end of the loop, getChildren can return a partial or empty
        // list.
        fChildren.clear();

        int index = 0;
        for (CT value : generateValueList()) {
            fChildren.add(createNodeFor(value,index++));
        }

        broadCastChildUpdate();
    }

    protected abstract HierarchicalNode<CT,E> createNodeFor(CT value, int index);

    public List<HierarchicalNode<?, E>> getChildren() throws E {
        return new ArrayList<HierarchicalNode<?,E>>(fChildren);
    }


    /**
     * Always reports non-leaf, even when it has no children.
     */
    public boolean isLeaf() {
        return false;

    }

    public String getEditableName() throws E {
        return null;  // Not used
    }

    /**
     * Renaming is silently ignored.
     */
    public void rename(final String name) throws E {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }
}
