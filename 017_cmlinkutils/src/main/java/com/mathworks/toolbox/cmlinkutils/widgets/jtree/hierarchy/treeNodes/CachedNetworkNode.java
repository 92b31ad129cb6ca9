/*
 * Base for a tree node in a shared network that keeps its own thread-safe list of child values,
 * which subclasses fill through populateChildList; it refuses renaming and editing, and its final
 * dispose does nothing, so per-node teardown goes through performCleanUp.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CachedNetworkNode<T extends Unique,E extends Exception> extends  CachingHierarchicalNode<T,T,E> {

    protected final CopyOnWriteArrayList<T> fChildList;

    protected CachedNetworkNode(){
        fChildList = new CopyOnWriteArrayList<T>();
    }

    public String getEditableName() throws E {
        return null;  // Not used
    }

    public void rename(final String name) throws E {
        throw new UnsupportedOperationException();
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    public boolean isLeaf() {
        // Reads as a leaf until populateChildList has put at least one value in the list.
        return fChildList.isEmpty();
    }

    public abstract void populateChildList() throws E;


    public final void dispose(){

    }

    public void performCleanUp(){

    }

}
