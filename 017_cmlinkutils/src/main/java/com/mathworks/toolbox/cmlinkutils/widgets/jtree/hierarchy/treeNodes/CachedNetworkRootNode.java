/*
 * Root of a tree whose children are looked up in a shared map of network nodes keyed by string
 * rather than created fresh. updateList first lets the subclass rebuild that map, then refreshes
 * its own child cache, then fills every network node's child list, and only then updates each
 * node. Registered listeners are told whenever a node is taken out of the map.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CachedNetworkRootNode<T extends Unique, CT extends Unique,E extends Exception>
        extends CachingHierarchicalNode<T,CT,E> {

    private final Collection<Listener<CT,E>> fListeners;

    protected CachedNetworkRootNode() {
        this.fListeners = new CopyOnWriteList<Listener<CT,E>>();
    }

    protected final Map<String,CachedNetworkNode<CT,E>> fNetwork
            = new ConcurrentHashMap<String, CachedNetworkNode<CT,E>>();

    public synchronized void updateList() throws E {
        refreshNetwork();
        super.updateList();

        // Two separate passes: every node's child list is filled before any node rebuilds its own
        // child cache.
        for(CachedNetworkNode<CT,E> node : fNetwork.values()){
            node.populateChildList();
        }

        for(CachedNetworkNode<CT,E> node : fNetwork.values()){
            node.updateList();
        }
    }


    protected abstract String getKeyFor(CT value);

    protected abstract void refreshNetwork() throws E;

    public void add(final Listener<CT,E> listener){
        this.fListeners.add(listener);

    }

    public void dispose(){
        fListeners.clear();
    }

    protected void remove(final String id){
        final CachedNetworkNode<CT,E> node = fNetwork.remove(id);
        // Listeners are notified before the node runs its clean-up.
        broadcastNodeRemoved(node);
        node.performCleanUp();
    }

    private void broadcastNodeRemoved(CachedNetworkNode<CT,E> node) {
        for(Listener<CT, E> listener : fListeners){
            listener.nodeRemoved(node);
        }
    }


    protected HierarchicalNode<CT,E> generateChildNodeFor(final CT value) {
        final String id = getKeyFor(value);
        // Returns null when the key is absent; the insertion step in CachingHierarchicalNode skips
        // null nodes, so such a value gets no child.
        return fNetwork.get(id);
    }

    public interface Listener<CT extends Unique, E extends Exception>{
        public void nodeRemoved(final CachedNetworkNode<CT,E> removedNode);

    }
}
