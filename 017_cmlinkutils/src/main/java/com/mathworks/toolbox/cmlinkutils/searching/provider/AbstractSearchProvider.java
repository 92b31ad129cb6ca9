package com.mathworks.toolbox.cmlinkutils.searching.provider;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A search provider with commonly shared code between the relevant implementers.
 */
public abstract class AbstractSearchProvider<T> implements SearchProvider<T> {
    /**
     * Copy-on-write so listeners may add or remove themselves during broadcastUpdated without
     * ConcurrentModificationException.
     */
    private Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    /**
     * {@inheritDoc}
     */
    public void addListener(final Listener listener) {
        fListeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeListener(final Listener listener) {
        fListeners.remove(listener);
    }

    /**
     * Broadcast to listeners added with {@link #addListener} that
     * this provider has been updated and its contents changed.
     */
    protected void broadcastUpdated() {
        // Iterates a snapshot, so a listener removed mid-broadcast may still be notified this
        // round.
        for (final Listener listener : fListeners) {
            listener.contentsUpdated();
        }
    }
}
