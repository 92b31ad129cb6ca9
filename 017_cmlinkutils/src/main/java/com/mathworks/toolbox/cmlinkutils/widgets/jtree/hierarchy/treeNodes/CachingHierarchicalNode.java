/*
 * Tree node that keeps its children in a map keyed by a string id and rebuilds it incrementally.
 * updateList asks the subclass for the current child values, creates nodes only for ids not yet
 * cached, disposes and drops cached nodes whose ids no longer appear, then swaps in the new map
 * and tells listeners the children changed. Readers copy the values of whichever map is current,
 * and the old map is never edited during an update, so a reader sees either the old or the new
 * children, not a mix.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CachingHierarchicalNode<T extends Unique,CT extends Unique,E extends Exception> implements HierarchicalNode<T,E> {
    private final Collection<HierarchyChangeListener> fListeners;
    /**
     * Replaced as a whole by updateList rather than edited in place, hence volatile.
     */
    private volatile Map<String,HierarchicalNode<CT,E>> fChildCache;
    private volatile boolean fIsDisposed = false;

    protected CachingHierarchicalNode() {
        this.fListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
        this.fChildCache = new ConcurrentHashMap<String, HierarchicalNode<CT,E>>();
    }
    
    protected abstract List<CT> generateValueList() throws E;
    protected abstract HierarchicalNode<CT,E> generateChildNodeFor(final CT value);

    protected String getIDFor(final HierarchicalNode<CT, ? extends Exception> node) {
        return getIDFor(node.getContents());
    }

    /**
     * The id is the UUID followed by the name, e.g. UUID "a1" and name "x" give "a1x"; values
     * sharing a UUID but with different names get separate entries.
     */
    protected String getIDFor(final CT value) {
        return value.getUUID() + getNameFor(value);
    }

    protected abstract String getNameFor(final CT value);

    public void dispose() {
        fIsDisposed = true;
        for (final HierarchicalNode<CT,E> child : getTypedChildren()) {
            // Skips caching children already marked disposed; the flag is set before recursing, so
            // a node reached twice is not disposed again.
            if((!(child instanceof CachingHierarchicalNode)) || !((CachingHierarchicalNode) child).fIsDisposed){
                child.dispose();
            }
        }
    }

    public void addListener(final HierarchyChangeListener listener) {
        fListeners.add(listener);
    }

    public final List<HierarchicalNode<?, E>> getChildren() throws E {
        return new ArrayList<HierarchicalNode<?,E>>(getTypedChildren());
    }

    private List<HierarchicalNode<CT,E>> getTypedChildren(){
        return new ArrayList<HierarchicalNode<CT,E>>(fChildCache.values());
    }


    public synchronized void updateList() throws E {
        final Map<String,HierarchicalNode<CT,E>> newCache = 
                new ConcurrentHashMap<String,HierarchicalNode<CT,E>>(fChildCache);

        final List<CT> valueList = generateValueList();

        final Collection<HierarchicalNode<CT,E>> nodesToAdd = new ArrayList<HierarchicalNode<CT,E>>();
        final Collection<HierarchicalNode<CT,E>> nodesToRemove = new ArrayList<HierarchicalNode<CT,E>>();
        // Ids still left in this set after the loop below are the ones whose values disappeared.
        final Collection<String> oldUidSet = new HashSet<String>(newCache.keySet());

        for (final CT value : valueList) {
            final String newId = getIDFor(value);
            oldUidSet.remove(newId);

            // Ids already cached keep their existing node, so child nodes survive across updates;
            // a new id repeated in the value list gets a node generated twice, and the later put
            // wins.
            if(!newCache.containsKey(newId)){
                nodesToAdd.add(generateChildNodeFor(value));
            }
        }

        for(final String oldId : oldUidSet){
            nodesToRemove.add(newCache.get(oldId));
        }
        
        // Changes go into the copy; readers keep seeing the previous map until the assignment
        // below.
        applyInsertions(newCache,nodesToAdd);
        applyDeletions(newCache,nodesToRemove);
        fChildCache = newCache;

        broadCastChildUpdate();
    }

    public void broadCastChildUpdate() {
        for (final HierarchyChangeListener listener : fListeners) {
            listener.childrenChanged();
        }
    }

    private void applyInsertions(Map<String,HierarchicalNode<CT,E>> newCache,
                                 Collection<HierarchicalNode<CT,E>> nodesToAdd)
    {
        for (HierarchicalNode<CT, E> nodeToAdd : nodesToAdd) {
            if (nodeToAdd != null) {
                // The key is recomputed from the node's contents, so it must match the id of the
                // value it came from, otherwise the next update regenerates that value and removes
                // the stale entry.
                newCache.put(getIDFor(nodeToAdd), nodeToAdd);
            }
        }
    }

    private void applyDeletions(
            final Map<String,HierarchicalNode<CT,E>> newCache,
            final Collection<HierarchicalNode<CT,E>> nodesToRemove) {

        for(HierarchicalNode<CT,E> node : nodesToRemove){
            node.dispose();
            newCache.remove(getIDFor(node));
        }
    }
}
