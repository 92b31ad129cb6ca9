/*
 * Keeps a list of search-provider listeners and lets subclasses notify each of them that contents
 * changed; subclasses still supply create, getSize and dispose.
 */
package com.mathworks.toolbox.shared.computils.searching.provider;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Useful abstract class implementing default behaviors
 * 
 * @param <T>
 */
public abstract class AbstractSearchProvider<T> implements SearchProvider<T> {

    /**
     * Copy-on-write list: broadcasts iterate a snapshot, so listeners may unregister
     * mid-broadcast.
     */
    private Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public void addListener(final Listener listener) {
        fListeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        fListeners.remove(listener);
    }

    protected void broadcastUpdated() {
        for (final Listener listener : fListeners) {
            listener.contentsUpdated();
        }
    }

}
