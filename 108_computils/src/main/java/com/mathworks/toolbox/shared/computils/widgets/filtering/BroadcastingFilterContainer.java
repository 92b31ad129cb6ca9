/*
 * Keeps listeners in a copy-on-write list and lets subclasses notify each one synchronously
 * through broadcastFilterChange; dispose drops all of them.
 */
package com.mathworks.toolbox.shared.computils.widgets.filtering;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BroadcastingFilterContainer<T, S, E extends Exception> implements FilterContainer<T, S, E> {

    private final Collection<Listener> fListeners;

    public BroadcastingFilterContainer() {
        // Copy-on-write lets a listener add or remove listeners during a broadcast without
        // disturbing the loop in progress.
        fListeners = new CopyOnWriteArrayList<Listener>();
    }

    @Override
    public void add(Listener l) {
        fListeners.add(l);
    }

    @Override
    public void remove(Listener l) {
        fListeners.remove(l);
    }

    protected void broadcastFilterChange() {
        for (Listener l : fListeners) {
            l.filterChanged();
        }
    }

    @Override
    public void dispose() {
        fListeners.clear();
    }
}
