/*
 * Keeps a node's children in a map keyed by an ID made from each child value, and rebuilds that
 * map on demand. updateList compares a fresh value list from the subclass with the cached IDs,
 * keeps matches, generates nodes for new IDs and disposes nodes whose IDs are gone. It then
 * publishes the new map and notifies listeners.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CachingHierarchicalNode<T extends Unique, CT extends Unique, E extends Exception> implements HierarchicalNode<T,E> {

    /**
     * Copy-on-write, so a listener added during a broadcast does not break the loop.
     */
    private final Collection<HierarchyChangeListener> fListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
    /**
     * updateList replaces this map whole rather than editing it in place, so readers see either
     * the old children or the fully updated ones.
     */
    private volatile Map<String,HierarchicalNode<CT,E>> fChildCache = new ConcurrentHashMap<String,HierarchicalNode<CT,E>>();

    protected CachingHierarchicalNode(){
    }

    protected abstract List<CT> generateValueList() throws E;

    protected abstract HierarchicalNode<CT,E> generateChildNodeFor(final CT unique);

    protected String getIDFor(final HierarchicalNode<CT,? extends Exception> node){
        return getIDFor(node.getContents());
    }

    private String getIDFor(final CT unique){
        // The ID is the UUID followed by the name: UUID a1 and name Foo give a1Foo, and renaming
        // to Bar gives a1Bar, so updateList disposes the old node and generates a new one.
        return unique.getUUID() + getNameFor(unique);
    }

    protected abstract String getNameFor(final CT unique);

    public void dispose() {
        for (final HierarchicalNode<CT,E> node : getTypedChildren()) {
            node.dispose();
        }
    }

    public void addListener(final HierarchyChangeListener listener) {
        fListeners.add(listener);
    }

    public final List<HierarchicalNode<?,E>> getChildren() throws E {
        return new ArrayList<HierarchicalNode<?,E>>(getTypedChildren());
    }

    private List<HierarchicalNode<CT,E>> getTypedChildren(){
        // Order follows map iteration, not the order of generateValueList.
        return new ArrayList<HierarchicalNode<CT,E>>(fChildCache.values());
    }

    public synchronized void updateList() throws E {
        // Works on a copy, so the live map stays untouched until the swap at the end.
        final Map<String,HierarchicalNode<CT, E>> updatedCache = new HashMap<String,HierarchicalNode<CT, E>>(fChildCache);
        final List<CT> newUniqueValues = generateValueList();

        final Collection<HierarchicalNode<CT, E>> nodesToAdd = new ArrayList<HierarchicalNode<CT, E>>();
        final Collection<HierarchicalNode<CT, E>> nodesToRemove = new ArrayList<HierarchicalNode<CT, E>>();
        // Every cached ID, minus each one seen in the new list, leaves the IDs to drop.
        final Collection<String> deletedUniqueValueIDs = new HashSet<String>(updatedCache.keySet());

        for(final CT unique : newUniqueValues){
            final String pathID = getIDFor(unique);
            deletedUniqueValueIDs.remove(pathID);
            if(updatedCache.containsKey(pathID)){
                // nothing to do here, we have already cached the node
            }
            else{
                // Two uncached values sharing an ID each get a node, and the later one replaces
                // the earlier in the map.
                nodesToAdd.add(generateChildNodeFor(unique));
            }
        }

        for(final String pathID : deletedUniqueValueIDs){
            nodesToRemove.add(updatedCache.get(pathID));
        }

        // Nodes are keyed by their own contents, so a generated node's getContents must yield the
        // same ID as the value it came from.
        applyInsertions(updatedCache, nodesToAdd);
        applyDeletions(updatedCache, nodesToRemove);

        fChildCache = updatedCache;
        // Runs after the swap, so a listener reading getChildren sees the new children.
        broadCastChildUpdate();
    }

    public void broadCastChildUpdate(){
        for (final HierarchyChangeListener listener : fListeners) {
            listener.childrenChanged();
        }
    }

    private void applyInsertions(final Map<String,HierarchicalNode<CT, E>> updatedCache, final Collection<HierarchicalNode<CT, E>> nodesToAdd){
        for(final HierarchicalNode<CT, E> newNode : nodesToAdd){
            updatedCache.put(getIDFor(newNode), newNode);
        }
    }

    private void applyDeletions(final Map<String,HierarchicalNode<CT,E>> updatedCache, final Collection<HierarchicalNode<CT,E>> nodesToRemove){
        for(final HierarchicalNode<CT,E> oldNode : nodesToRemove){
            oldNode.dispose();
            updatedCache.remove(getIDFor(oldNode));
        }
    }
}
