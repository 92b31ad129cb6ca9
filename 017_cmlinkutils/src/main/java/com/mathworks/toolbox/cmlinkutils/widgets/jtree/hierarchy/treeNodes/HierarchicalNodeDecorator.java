/*
 * Wrapper that forwards every HierarchicalNode call unchanged to a delegate, letting subclasses
 * override single methods while the rest pass through. Listeners are registered on the delegate
 * and dispose disposes the delegate, so the wrapper holds no state beyond the delegate reference.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.List;

public class HierarchicalNodeDecorator<T extends Unique,E extends Exception> implements HierarchicalNode<T,E> {

    private final HierarchicalNode<T,E> fDelegate;

    public HierarchicalNodeDecorator(final HierarchicalNode<T,E> delegate) {
        fDelegate = delegate;
    }

    public List<HierarchicalNode<?, E>> getChildren() throws E {
        return fDelegate.getChildren();
    }

    public T getContents() {
        return fDelegate.getContents();
    }

    public boolean isLeaf() {
        return fDelegate.isLeaf();
    }

    public String getName() {
        return fDelegate.getName();
    }

    public String getEditableName() throws E {
        return fDelegate.getEditableName();
    }

    public Class<? extends T> getType() {
        return fDelegate.getType();
    }

    public void rename(final String name) throws E {
        fDelegate.rename(name);
    }

    public boolean canEdit() {
        return fDelegate.canEdit();
    }

    public boolean hideEdit() {
        return fDelegate.hideEdit();
    }

    public void addListener(HierarchyChangeListener listener) {
        // Listeners receive the delegate's notifications; the wrapper itself fires none.
        fDelegate.addListener(listener);
    }

    public void dispose() {
        fDelegate.dispose();
    }
}
